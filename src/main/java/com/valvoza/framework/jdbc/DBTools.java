/*
 * Static JDBC connection helper. The static block copies the URL and credentials from JdbcConstant
 * and loads the configured driver class; getConnection then opens a DriverManager connection and
 * wraps it in MyConnection, while the four-argument form builds an Oracle thin URL instead. Both
 * return null when the connection fails, after logging. closeAll takes any mix of objects and
 * closes result sets, then statements, then MyConnections.
 */
package com.valvoza.framework.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBTools {
    private static final Log log = LogFactory.getLog(DBTools.class);

    private static String url = null;

    private static String username = null;

    private static String password = null;

    /***
     * 加载驱动
     */
    static {
        url = JdbcConstant.JDBC_URL;
        username = JdbcConstant.JDBC_USERNAME;
        password = JdbcConstant.JDBC_PASSWORD;
        try {

            // A missing driver is only logged; later getConnection calls then fail and return
            // null.
            Class.forName(JdbcConstant.JDBC_DRIVER);
        } catch (ClassNotFoundException e) {
            log.error("错误:加载数据库驱动异常，请检查！", e);
        }

    }

    /**
     * 取得数据库连接
     * 
     * @return MyConnection
     */
    public static MyConnection getConnection() {

        MyConnection myconn = null;// 自定义连接

        try {
            Connection conn = DriverManager.getConnection(url, username, password);

            myconn = new MyConnection(conn);

        } catch (SQLException e) {
            log.error("错误 :创建数据库连接发生异常，请检查！", e);
        }
        // Null whenever DriverManager threw, so callers must check before use.
        return myconn;
    }

    /***
     * 多数据库连接
     * 
     * @param url
     *            String
     * @param sid
     *            String
     * @param user
     *            String
     * @param pass
     *            String
     * @return MyConnection
     */
    public static MyConnection getConnection(String url, String sid, String user, String pass) {
        MyConnection myconn = null;// 自定义连接
        // The url parameter shadows the static field and holds the host: "dbhost" with sid "ORCL"
        // gives "jdbc:oracle:thin:@dbhost:1521:ORCL", with the port fixed at 1521.
        String url_tmp = "jdbc:oracle:thin:@" + url + ":1521:" + sid;
        try {
            Connection conn = DriverManager.getConnection(url_tmp, user, pass);

            myconn = new MyConnection(conn);

        } catch (SQLException e) {
            log.error("错误 :创建数据库连接发生异常，请检查！url=" + url_tmp + ", username=" + user, e);
        }
        return myconn;
    }

    /**
     * 关闭连接的多态方法，所有关闭连接资源均从此处调用
     * 
     * @param objs
     *            Object...
     */
    public static void closeAll(Object... objs) {
        // 先关闭结果集
        for (Object obj : objs) {
            // Three passes enforce the close order whatever the argument order: closeAll(conn,
            // stmt, rs) still closes rs first. Null arguments fail every instanceof test and are
            // skipped.
            if (obj instanceof ResultSet) {
                close((ResultSet) obj);
            }
        }
        // 再关闭sql语句
        for (Object obj : objs) {
            if (obj instanceof Statement) {
                close((Statement) obj);
            }
        }

        // 最后关闭连接
        for (Object obj : objs) {
            if (obj instanceof MyConnection) {
                close((MyConnection) obj);
            }
        }
    }

    /**
     * 关闭经自定义后的连接
     * 
     * @param conn
     *            MyConnection
     */
    private static void close(MyConnection conn) {
        if (conn != null) {
            // MyConnection.close does nothing while its transaction flag is set, so such a
            // connection stays open here.
            conn.close();
        }
    }

    /**
     * 关闭结果集
     * 
     * @param rs
     *            ResultSet
     */
    private static void close(ResultSet rs) {
        if (rs != null) {
            try {
                rs.close();
            } catch (SQLException e) {
                // The exception is logged and swallowed so the remaining objects still get closed.
                log.error("关闭结果集发生异常！");
            }
        }
    }

    /**
     * 关闭sql语句
     * 
     * @param stmt
     *            Statement
     */
    private static void close(Statement stmt) {
        if (stmt != null) {
            try {
                stmt.close();
            } catch (SQLException e) {
                log.error("关闭SQL语句发生异常！");
            }
        }
    }

}
