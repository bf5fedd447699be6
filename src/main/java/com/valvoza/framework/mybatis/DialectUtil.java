/*
 * Keeps the configured database name and its Dialect in static fields, written through instance
 * setters and read through static getters. init must run after setDialect, since it reads the
 * name.
 */
package com.valvoza.framework.mybatis;

import com.valvoza.framework.util.AppConstant;

public class DialectUtil {
	public static DialectUtil instance = null;

	private DialectUtil() {
	}

	private static String dialect; // mysql oracle sqlserver

	private static Dialect dialectClass;

	public void init() {
		// The comparison ignores the case of the configured name; an unmatched name leaves
		// dialectClass unchanged.
		if (dialect.toLowerCase().equals(AppConstant.MYSQL)) {
			dialectClass = DialectInstance.MySql.getDialect();
		} else if (dialect.toLowerCase().equals(AppConstant.ORACLE)) {
			dialectClass = DialectInstance.Oracle.getDialect();
		} else if (dialect.toLowerCase().equals(AppConstant.SQLSERVER)) {
			dialectClass = DialectInstance.SqlServer.getDialect();
		}
	}

	public static String getDialect() {
		return dialect.toLowerCase();
	}

	public void setDialect(String dialect) {
		DialectUtil.dialect = dialect;
	}

	public static Dialect getDialectClass() {
		return dialectClass;
	}

	public void setDialectClass(Dialect dialectClass) {
		DialectUtil.dialectClass = dialectClass;
	}

}
