/*
 * SQL Server dialect: pages with ROW_NUMBER and TOP, converts Oracle-style operators and functions
 * into SQL Server forms, and returns ordering and datagrid SQL unchanged.
 */
package com.valvoza.framework.mybatis;

public class SqlServerDialect extends Dialect {

	/**
	 * 类实现单例，定义一个私有静态变量, instance 保存它的唯一实例
	 */
	private static SqlServerDialect instance = null;

	/**
	 * 构造函数
	 */
	SqlServerDialect() {

	}

	/**
	 * 方法实现单例，定义一个共有静态方法，可以访问到类内部的唯一实例
	 * 
	 * @return
	 */
	public static SqlServerDialect getInstance() {
		if (instance == null) {
			instance = new SqlServerDialect();
		}
		return instance;
	}

	public boolean supportsLimit() { // 不支持
		return false;
	}

	@Override
	public String getLimitString(String sql, int offset, int limit) {
		StringBuffer pagingSelect = new StringBuffer(sql.length() + 100);
		pagingSelect.append("select * from ( ");
		// Example offset 20, limit 10: TOP (30) numbers rows 1 to 30 with ORDER BY (select 0),
		// which imposes no ordering, and the outer filter rownum > 20 keeps rows 21 to 30.
		pagingSelect
				.append("SELECT TOP ( "
						+ (limit + offset)
						+ " ) ROW_NUMBER() OVER ( ORDER BY  (select 0)) AS rownum "
						+ ",quy_temp.* from ( ");

		pagingSelect.append(sql);
		pagingSelect.append(" ) quy_temp " + "  ) AS quy_temp1 "
				+ " where  quy_temp1.rownum >  " + offset + "  ");

		return pagingSelect.toString();
	}

	@Override
	public String getString(String sql) { // 增加了不支持的函数 列表
		// Plain text substitution over the whole statement: || becomes +, to_char, to_date, decode
		// and decode5 are routed to dbo functions, and sys_guid() becomes newid() with its dashes
		// removed.
		return sql.replace("||", "+").replace("to_char(", "dbo.to_char(")
				.replace("to_date(", "dbo.to_date(").replace("sys_guid()", "replace(newid(),'-','')")
				.replace("decode(", "dbo.decode(").replace("decode5(", "dbo.decode5(")
				.trim();
	}

	private String trim(String sql) {
		sql = sql.trim();
		if (sql.endsWith(";")) {
			sql = sql.substring(0, sql.length() - 1);
		}
		return sql;
	}

	/**
	 * No ordering or datagrid rewrite is done for this dialect; both methods return the SQL as
	 * given.
	 */
	@Override
	public String getOrderSql(String sql, String sqlid, Object paraobj) {
		return sql;
	}

	@Override
	public String getDatagridSql(String sql, String grp_Countsql, String sqlid, Object paraobj) {
		return sql;
	}
}
