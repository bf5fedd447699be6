package com.valvoza.framework.mybatis;

public abstract class Dialect {
	public enum Type {
		MYSQL, ORACLE, DB2, MSSQL58, MSSQL12, SQLSERVER
	}

	public abstract String getLimitString(String sql, int offset, int limit);

	public abstract String getString(String sql);

	public abstract String getOrderSql(String sql, String order, Object sqlParam);

	public abstract String getDatagridSql(String sql, String result,
			String sqlid, Object sqlParam);
}
