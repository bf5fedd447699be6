/*
 * Wraps a JDBC Connection with a transaction flag and hides SQLExceptions: most methods print the
 * stack trace and return null or do nothing. setTransaction(true) turns auto-commit off, and while
 * the flag is set close() is a no-op, so such a connection must be ended with closeOnTrans, which
 * commits and then closes. Once closed, the wrapped connection is set to null, after which the
 * statement factories return null and commit and rollback do nothing.
 * createDynamicPreparedStatement uses MySqlParser to turn #{name} placeholders into ? markers and
 * binds either one simple value or the matching fields of an object.
 */
package com.valvoza.framework.jdbc;

import java.lang.reflect.Field;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * MyConnection
 */
public class MyConnection {
    private static final Log log = LogFactory.getLog(MyConnection.class);

    private Connection connection;

    /**
     * False by default, so a new wrapper closes normally.
     */
    private boolean isTransaction;

    /**
     * 
     * 自定义connection构造方法
     * 
     * @param connection
     *            Connection
     */
    public MyConnection(Connection connection) {
        this.connection = connection;
    }

    /***
     * 取得原始connection
     * 
     * @return Connection
     */
    public Connection getConnection() {
        return connection;
    }

    /**
     * 设置connection
     * 
     * @param connection
     *            Connection
     */
    public void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * 判断是否在事务中
     * 
     * @return boolean
     */
    public boolean isTransaction() {
        return isTransaction;
    }

    /**
     * 设置是否在事务中
     * 
     * @param isTransaction
     *            boolean
     */
    public void setTransaction(boolean isTransaction) {
        // Passing false only clears the flag; auto-commit stays as it was. The flag is set even if
        // setAutoCommit failed.
        if (isTransaction && connection != null) {
            try {
                connection.setAutoCommit(false);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        this.isTransaction = isTransaction;
    }

    /**
     * 事务中关闭连接方法
     */
    public void closeOnTrans() {
        if (connection != null) {
            try {
                // Commits before closing; the connection is closed and cleared even if commit fails.
                try {
                    connection.commit();
                } finally {
                    connection.close();
                    connection = null;
                }
            } catch (SQLException e) {
                // A failed commit or close is printed and swallowed; the caller gets no signal.
                e.printStackTrace();
            }
        }

    }

    /**
     * 关闭连接方法
     */
    public void close() {
        if (connection != null && !isTransaction) {
            try {
                connection.close();
                // Cleared only after a successful close; if close throws, the reference stays.
                connection = null;
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 创建PreparedStatement
     * 
     * @param sql
     *            String
     * @return PreparedStatement
     */
    public PreparedStatement prepareStatement(String sql) {
        // After close or closeOnTrans the connection is null, so this returns null rather than
        // throwing.
        if (connection != null) {
            try {
                return connection.prepareStatement(sql);
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 创建Statement
     * 
     * @return Statement
     */
    public Statement createStatement() {
        if (connection != null) {
            try {
                return connection.createStatement();
            } catch (SQLException e) {
                e.printStackTrace();
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 根据sql中的#{name}参数动态创建PreparedStatement
     * 
     * @param sql
     *            String
     * @param param
     *            Object
     * @return PreparedStatement
     */
    public PreparedStatement createDynamicPreparedStatement(String sql, Object param) {
        // Stays null if anything fails before prepareStatement, and that null is returned.
        PreparedStatement stmt = null;
        String para_logstr = null;

        try {
            List<String> paraList = MySqlParser.getSqlParamList(sql);
            // With a null param the SQL is prepared as written, so any #{...} text stays in it
            // unreplaced.
            if (param == null || paraList == null || paraList.size() == 0) {// 无参数
                // If the connection is already null, the NullPointerException here is caught below
                // and null is returned.
                return connection.prepareStatement(sql);
            }
            para_logstr = paraList.get(0) + "=" + param;
            stmt = connection.prepareStatement(MySqlParser.replaceSqlParam(sql));

            // Simple class names decide the setter, boxed or primitive.
            String coltyp = param.getClass().getSimpleName();// 参数类型
            // A simple value is bound to position 1 only: for "a=#{a} and b=#{b}" with "x", the
            // first ? gets "x" and the second stays unbound.
            if (coltyp.equals("String")) {
                stmt.setString(1, param.toString());
            } else if (coltyp.equals("int") || coltyp.equals("Integer")) {
                stmt.setInt(1, Integer.parseInt(param.toString()));
            } else if (coltyp.equals("long") || coltyp.equals("Long")) {
                stmt.setLong(1, Long.parseLong(param.toString()));
            } else if (coltyp.equals("Date")) {
                // Matches any class whose simple name is Date, such as java.util.Date or
                // java.sql.Date, and keeps the millisecond value.
                stmt.setDate(1, new Date(((java.util.Date) param).getTime()));
            } else if (coltyp.equals("float") || coltyp.equals("Float")) {
                stmt.setFloat(1, Float.parseFloat(param.toString()));
            } else if (coltyp.equals("double") || coltyp.equals("Double")) {
                stmt.setDouble(1, Double.parseDouble(param.toString()));
            } else if (coltyp.equals("boolean") || coltyp.equals("Boolean")) {
                stmt.setBoolean(1, Boolean.parseBoolean(param.toString()));
            }

            else {// 是自定义类型
                // Each placeholder name must be a field declared on param's own class, since
                // getDeclaredField skips superclasses; a missing name throws, is caught below, and
                // the partly bound statement is returned. Placeholder i goes to position i + 1, so
                // repeated names are bound once per occurrence.
                para_logstr = "【";
                for (int i = 0; i < paraList.size(); i++) {
                    String str = paraList.get(i);// 参数的第i名称
                    Field field = param.getClass().getDeclaredField(str);
                    field.setAccessible(true);
                    String field_coltyp = field.getType().getSimpleName();
                    // 为stmt赋值
                    if (field_coltyp.equals("String")) {
                        // A null String field is bound as an empty string, not SQL NULL.
                        stmt.setString(i + 1, field.get(param) == null ? "" : field.get(param).toString());
                    } else if (field_coltyp.equals("int") || field_coltyp.equals("Integer")) {
                        // A null Integer field fails here on unboxing, which ends binding through
                        // the catch below.
                        stmt.setInt(i + 1, ((Number) field.get(param)).intValue());
                    } else if (field_coltyp.equals("long")) {
                        stmt.setLong(i + 1, field.getLong(param));
                    } else if (field_coltyp.equals("Date")) {
                        stmt.setDate(i + 1, new Date(((java.util.Date) field.get(param)).getTime()));
                    } else if (field_coltyp.equals("float")) {
                        stmt.setFloat(i + 1, field.getFloat(param));
                    } else if (field_coltyp.equals("double")) {
                        stmt.setDouble(i + 1, field.getDouble(param));
                    } else if (field_coltyp.equals("boolean")) {
                        stmt.setBoolean(i + 1, field.getBoolean(param));
                    }

                    // Field types outside the list above, such as Long or Double, are left unbound
                    // but still appear in the log string.
                    para_logstr += str + "=" + field.get(param) + ",";
                }
                para_logstr += "】";
            }
            log.info("设置参数" + para_logstr);
        } catch (Exception e) {
            // Errors are logged with the SQL and parameters and not rethrown; the caller only gets
            // what was bound so far.
            log.error("设置参数出现错误,请检查    sql：【" + sql + "】，参数：【" + para_logstr + "】");
            e.printStackTrace();
        }
        return stmt;
    }

    /****
     * 提交事物
     */
    public void commit() {
        if (connection != null) {
            try {
                connection.commit();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    /***
     * 回滚操作
     */
    public void rollback() {
        if (connection != null) {
            try {
                connection.rollback();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

}
