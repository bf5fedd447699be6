/*
 * Holds one Dialect per supported database, chosen in the constructor by matching the trimmed type
 * constant; a type that matches none leaves the dialect null.
 */
package com.valvoza.framework.mybatis;

import com.valvoza.framework.util.AppConstant;

public enum DialectInstance {
	MySql(AppConstant.MYSQL), Oracle(AppConstant.ORACLE), SqlServer(AppConstant.SQLSERVER);

	private Dialect dialect;

	public Dialect getDialect() {
		return dialect;
	}

	/**
	 * Enum constants are shared, so a replacement here is seen by every later getDialect caller.
	 */
	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	DialectInstance(String type) {
		if (AppConstant.MYSQL.equals(type.trim())) {
			this.dialect = MysqlDialect.getInstance();
		} else if (AppConstant.ORACLE.equals(type.trim())) {
			this.dialect = OracleDialect.getInstance();
		} else if (AppConstant.SQLSERVER.equals(type.trim())) {
			this.dialect = SqlServerDialect.getInstance();
		}
	}
}
