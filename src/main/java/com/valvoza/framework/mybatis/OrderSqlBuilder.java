/*
 * Appends an ORDER BY when the parameter object carries a sort setting, taken from
 * BaseDomain.getOrderBy or from the map entry under AppConstant.PRESQL_ORDERBY.
 */
package com.valvoza.framework.mybatis;

import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.util.AppConstant;

import java.util.Map;

import org.apache.log4j.Logger;

/**
 * @ClassName: OrderSqlBuilder
 * @Description: TODO(排序拦截器)
 */
public class OrderSqlBuilder {
	protected static Logger log = Logger.getLogger(OrderSqlBuilder.class);

	public static String getOrderSql(String sql, String sqlid, Object paraobj) {
		String orderBy = null;
		if (paraobj != null && paraobj instanceof BaseDomain) {// 统一处理排序
			orderBy = ((BaseDomain) paraobj).getOrderBy();
		} else if (paraobj != null && paraobj instanceof Map && ((Map) paraobj).get(AppConstant.PRESQL_ORDERBY) != null) {
			orderBy = ((Map) paraobj).get(AppConstant.PRESQL_ORDERBY).toString();
		}
		// The sort text is written as is, so it must pass BaseDomain.isOrderBy. Count ids are left
		// unsorted, and the outer select lets the order cover any datagrid wrappers added before.
		if (orderBy != null && !orderBy.trim().equals("") && BaseDomain.isOrderBy(orderBy) && !sqlid.endsWith("Count")) {
			sql = "select * from ( " + sql + " ) ";
			sql += " order by " + orderBy;
		}
		return sql;
	}
}
