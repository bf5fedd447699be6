package com.valvoza.framework.mybatis;

import java.util.ArrayList;
import java.util.List;

public abstract class Dialect {
	// values of the datagrid SQL, each written there as "?/*pN*/" (N its index) and bound by PaginationInterceptor
	private final List<String> params = new ArrayList<String>();

	protected String param(String value) {
		params.add(value);
		return "?/*p" + (params.size() - 1) + "*/";
	}

	public List<String> getParams() {
		return params;
	}

	public enum Type {
		MYSQL, ORACLE, DB2, MSSQL58, MSSQL12, SQLSERVER
	}

	public abstract String getLimitString(String sql, int offset, int limit);

	public abstract String getString(String sql);

	public abstract String getOrderSql(String sql, String sqlid, Object sqlParam);

	public abstract String getDatagridSql(String sql, String grp_Countsql,
			String sqlid, Object sqlParam);
}
