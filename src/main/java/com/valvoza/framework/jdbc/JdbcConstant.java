/*
 * Reads the JDBC driver, URL, credentials and dialect from the "jdbc" properties through PropUtil
 * once, during class initialization, and derives a SID and a user/password@SID string from them.
 */
package com.valvoza.framework.jdbc;

import com.valvoza.framework.util.PropUtil;

/**
 * 
 * 常量类
 */
public class JdbcConstant {
    /***
     * CONF_* 配置文件
     */
    public static final String CONF_RESOURCE = "resource";

    public static final String CONF_JDBC = "jdbc";

    /***
     * JDBC_* 数据库信息
     */
    public static final String JDBC_DRIVER = PropUtil.getValueByKey(JdbcConstant.CONF_JDBC, "driver");

    public static final String JDBC_URL = PropUtil.getValueByKey(JdbcConstant.CONF_JDBC, "url");

    public static final String JDBC_USERNAME = PropUtil.getValueByKey(JdbcConstant.CONF_JDBC, "username");

    public static final String JDBC_PASSWORD = PropUtil.getValueByKey(JdbcConstant.CONF_JDBC, "password");

    public static final String JDBC_DIALECT = PropUtil.getValueByKey(JdbcConstant.CONF_JDBC, "dialect");

    public static final String JDBC_SID = JdbcConstant.JDBC_URL.substring(JdbcConstant.JDBC_URL.lastIndexOf(":") + 1);

    public static final String JDBC_CONN_USER = JdbcConstant.JDBC_USERNAME + "/" + JdbcConstant.JDBC_PASSWORD + "@"
            + JdbcConstant.JDBC_SID;

}
