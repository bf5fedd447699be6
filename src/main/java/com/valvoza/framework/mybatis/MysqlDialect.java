/*
 * Adapts SQL text for MySQL/MariaDB. getLimitString appends a LIMIT clause. getOrderSql wraps the
 * query in an aliased derived table to apply a sort taken from the parameter object. getString
 * trims the SQL, and getDatagridSql returns it unchanged.
 */
package com.valvoza.framework.mybatis;

import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.util.AppConstant;

import java.util.Map;

/**
 * @ClassName: MysqlDialect
 * @Description: MySQL/MariaDB分页方言处理
 */
public class MysqlDialect extends Dialect {

	/**
	 * 类实现单例，定义一个私有静态变量, instance 保存它的唯一实例
	 */
	private static MysqlDialect instance = null;

	/**
	 * 构造函数
	 */
	MysqlDialect() {

	}

	/**
	 * 方法实现单例，定义一个共有静态方法，可以访问到类内部的唯一实例
	 * 
	 * @return
	 */
	public static MysqlDialect getInstance() {
		if (instance == null) {
			instance = new MysqlDialect();
		}
		return instance;
	}

	@Override
	public String getLimitString(String sql, int offset, int limit) {
		// Example: " select * from t " with offset 20 and limit 10 gives "select * from t limit
		// 20,10". offset is a row count to skip, not a page number.
		return sql.trim() + " limit " + offset + "," + limit;
	}

	@Override
	public String getString(String sql) {
		return sql.trim();
	}

	/**
	 * Same rule as OracleDialect, but MySQL needs an alias on the wrapped query.
	 */
	@Override
	public String getOrderSql(String sql, String sqlid, Object paraobj) {
		String orderBy = null;
		// The sort text comes from a BaseDomain's orderBy or from a Map's
		// AppConstant.PRESQL_ORDERBY entry. Any other parameter gets no sort.
		if (paraobj instanceof BaseDomain) {// 统一处理排序
			orderBy = ((BaseDomain) paraobj).getOrderBy();
		} else if (paraobj instanceof Map && ((Map) paraobj).get(AppConstant.PRESQL_ORDERBY) != null) {
			orderBy = ((Map) paraobj).get(AppConstant.PRESQL_ORDERBY).toString();
		}
		// Statements whose id ends in "Count" stay unsorted. The text must also pass
		// BaseDomain.isOrderBy before it is spliced into the SQL.
		if (orderBy != null && !orderBy.trim().equals("") && BaseDomain.isOrderBy(orderBy) && !sqlid.endsWith("Count")) {
			sql = "select * from ( " + sql + " ) t order by " + orderBy;
		}
		return sql;
	}

	@Override
	public String getDatagridSql(String sql, String grp_Countsql, String sqlid, Object paraobj) {
		return sql;
	}
}
