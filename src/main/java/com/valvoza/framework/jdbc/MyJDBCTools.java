/*
 * Maps JDBC result set values to Java values, choosing the getter from a type's simple name.
 * getRst4Field reads the column named after a field; getResult4Type reads the row the statement's
 * result set currently points at, taking column 1 for scalar types and otherwise creating an
 * instance through the no-argument constructor and filling one declared field per column via
 * getRst4Field. Neither method moves the cursor, so the row must already be positioned. Failures
 * in getRst4Field are logged and give null; getResult4Type wraps any failure in
 * FrameworkUtilException.
 */
package com.valvoza.framework.jdbc;

import com.valvoza.framework.exception.FrameworkUtilException;

import java.lang.reflect.Field;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <P>DESCRIPTION:数据库操作工具类</P>
 *
 */
public class MyJDBCTools {
    /**
     * Logs under the DBTools category, so these messages appear with DBTools output.
     */
    private static final Log log = LogFactory.getLog(DBTools.class);

    /**
     * 按字段名和字段类型从结果集中取值
     * 
     * @param rs
     *            ResultSet
     * @param field
     *            Field
     * @return Object
     */
    public static Object getRst4Field(ResultSet rs, Field field) {
        Object rst = null;
        if (rs == null || field == null) {
            return null;
        }
        String colnam = field.getName();

        // 正常获取内容
        try {
            String coltyp = field.getType().getSimpleName();
            if (coltyp.equals("String")) {
                rst = rs.getString(colnam);
            } else if (coltyp.equals("int") || coltyp.equals("Integer")) {
                // getInt returns 0 for SQL NULL, so an Integer field receives 0, never null.
                rst = rs.getInt(colnam);
            } else if (coltyp.equals("long")) {
                rst = rs.getLong(colnam);
            } else if (coltyp.equals("Date")) {
                rst = rs.getDate(colnam);
            } else if (coltyp.equals("float")) {
                rst = rs.getFloat(colnam);
            } else if (coltyp.equals("double")) {
                rst = rs.getDouble(colnam);
            } else if (coltyp.equals("Clob")) {
                rst = rs.getClob(colnam);
            } else if (coltyp.equals("Blob")) {
                rst = rs.getBlob(colnam);
            } else if (coltyp.equals("boolean")) {
                rst = rs.getBoolean(colnam);
            } else {
                // Any other type, including boxed Long or Double, falls back to getObject.
                rst = rs.getObject(colnam);
            }
        } catch (Exception e) {
            // A missing column or conversion error yields null; for a primitive field, the
            // caller's field.set then fails and getResult4Type wraps that.
            log.error("结果集获取失败：" + e.getMessage());
            e.printStackTrace();
        }
        return rst;

    }

    /**
     * 获得结果
     * 
     * @param stmt
     *            Statement
     * @param rst_class
     *            Class<?>
     * @return Object
     */
    public static Object getResult4Type(Statement stmt, Class<?> rst_class) throws FrameworkUtilException {
        if (stmt == null) {
            return null;
        }
        Object rst = null;
        ResultSet rs;
        ResultSetMetaData rsmd;
        // 正常获取内容
        try {
            // If the statement has no result set this is null and the next line throws, which
            // becomes a FrameworkUtilException.
            rs = stmt.getResultSet();

            rsmd = rs.getMetaData();
            String coltyp = rst_class.getSimpleName();
            if (coltyp.equals("String")) {
                rst = rs.getString(1);
            } else if (coltyp.equals("int") || coltyp.equals("Integer")) {
                rst = rs.getInt(1);
            } else if (coltyp.equals("long")) {
                rst = rs.getLong(1);
            } else if (coltyp.equals("Date")) {
                rst = rs.getDate(1);
            } else if (coltyp.equals("float")) {
                rst = rs.getFloat(1);
            } else if (coltyp.equals("double")) {
                rst = rs.getDouble(1);
            } else if (coltyp.equals("Clob")) {
                rst = rs.getClob(1);
            } else if (coltyp.equals("Blob")) {
                rst = rs.getBlob(1);
            } else if (coltyp.equals("boolean")) {
                rst = rs.getBoolean(1);
            } else {
                // Needs an accessible no-argument constructor.
                rst = rst_class.newInstance();
                for (int i = 1; i <= rsmd.getColumnCount(); i++) {
                    // Column names are lowercased to find the field: USER_ID needs a field named
                    // user_id, and any column without one aborts the whole mapping.
                    Field field = rst_class.getDeclaredField(rsmd.getColumnName(i).toLowerCase());// 获得rst_class中值
                    field.setAccessible(true);
                    field.set(rst, MyJDBCTools.getRst4Field(rs, field));
                }
            }
        } catch (Exception e) {
            log.error("SQL查询类型转换错误,如果您返回值类型与参数不是同一个类型，请调用query4List(String sql, Object param, Class rst_class)方法，参数【sql:sql,param:参数,rst_class:返回值类型】");
            throw new FrameworkUtilException(e);
        }
        return rst;
    }

}
