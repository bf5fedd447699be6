package com.valvoza.framework.mybatis;

public enum DialectInstance {
	MySql("mysql"), Oracle("oracle"), SqlServer("sqlserver");

	private Dialect dialect;

	public Dialect getDialect() {
		return dialect;
	}

	public void setDialect(Dialect dialect) {
		this.dialect = dialect;
	}

	DialectInstance(String type) {
		if ("mysql".equals(type.trim())) {
			this.dialect = MysqlDialect.getInstance();
		} else if ("oracle".equals(type.trim())) {
			this.dialect = OracleDialect.getInstance();
		} else if ("sqlserver".equals(type.trim())) {
			this.dialect = SqlServerDialect.getInstance();
		}
	}
}
