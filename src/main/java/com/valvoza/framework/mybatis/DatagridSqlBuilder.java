/*
 * Wraps a datagrid query so that chosen columns are grouped and the others aggregated. Column
 * names and per-column merge functions come as parallel comma lists, either from a BaseDomain or
 * from a Map when both keys are present. Missing, blank or uneven lists return the SQL unchanged.
 */
package com.valvoza.framework.mybatis;

import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.util.AppConstant;

import java.util.Map;

import org.apache.log4j.Logger;

public class DatagridSqlBuilder {

	protected static Logger log = Logger.getLogger(DatagridSqlBuilder.class);

	public static String getDatagridSql(String sql, String sqlid, Object paraobj) {
		String showColumnList = null;
		String mergeColumnList = null;
		if (paraobj != null && paraobj instanceof BaseDomain) {
			showColumnList = ((BaseDomain) paraobj).getShowColumnList();
			mergeColumnList = ((BaseDomain) paraobj).getMergeColumnList();
		} else if (paraobj != null && paraobj instanceof Map) {
			if (((Map) paraobj).get(AppConstant.PRESQL_SHOWCOLUMNLIST) != null
					&& ((Map) paraobj).get(AppConstant.PRESQL_MERGECOLUMNLIST) != null) {
				showColumnList = ((Map) paraobj).get(AppConstant.PRESQL_SHOWCOLUMNLIST)
						.toString();
				mergeColumnList = ((Map) paraobj).get(AppConstant.PRESQL_MERGECOLUMNLIST)
						.toString();
			}
		}
		// wrap the query: "normal" columns are grouped, the others aggregated
		if (showColumnList == null || mergeColumnList == null
				|| showColumnList.trim().equals("")
				|| mergeColumnList.trim().equals(""))
			return sql;
		String[] cols = showColumnList.split(",");
		String[] merges = mergeColumnList.split(",");
		// Counts are compared after split, which drops trailing empty entries, so "a,b," counts as
		// two.
		if (cols.length != merges.length)
			return sql;
		String grp_select = "";
		String grp_groupBy = "";
		for (int i = 0; i < cols.length; i++) {
			String col = cols[i];
			String merge = merges[i];
			// Pairs with an empty column or merge are skipped without shifting the pairing of the
			// rest.
			if (col == null || col.equals(""))
				continue;
			if (merge == null || merge.equals(""))
				continue;
			// Example: columns "dept,amount" with merges "normal,sum" give "select
			// dept,sum(amount) as amount from ( sql )  group by dept".
			if (merge.equals("normal")) {
				grp_select += (col + ",");
				grp_groupBy += (col + ",");
			} else {
				grp_select += (merge + "(" + col + ") as " + col + ",");
			}
		}
		if (!sqlid.endsWith("Count")) {
			sql = "select "
					+ grp_select.substring(0, grp_select.length() - 1)
					+ " from ( " + sql + " ) ";
			// with every column aggregated there is nothing to group by
			if (!grp_groupBy.equals(""))
				sql += (" group by " + grp_groupBy.substring(0,
						grp_groupBy.length() - 1));
		} else {
			// Count statements count the grouped rows, so the group by is placed inside the
			// parentheses.
			sql = "select count(1) from  ( " + sql;
			if (!grp_groupBy.equals(""))
				sql += (" group by " + grp_groupBy.substring(0,
						grp_groupBy.length() - 1));
			sql += ")";
		}
		return sql;
	}
}
