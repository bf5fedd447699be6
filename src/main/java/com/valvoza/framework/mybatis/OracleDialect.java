/*
 * Turns a mapped statement's SQL into Oracle-specific text. The datagrid rewrite reads display,
 * merge, filter, fixed-parameter and custom-expression settings from the parameter object and
 * wraps the query in successive outer selects. Ordering is handed to OrderSqlBuilder, and paging
 * nests the query under rownum bounds. Statement ids ending in "Count" switch each datagrid step
 * to a count variant built over the companion list query passed in as grp_Countsql. Column names
 * and operators from the settings are checked with BaseDomain.isColumnName and COMPARES before
 * being written into the SQL, while values go through param(...).
 */
package com.valvoza.framework.mybatis;

import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.util.AppConstant;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * @ClassName: OracleDialect
 * @Description: TODO(Oracle分页方言处理)
 */
public class OracleDialect extends Dialect {

	/**
	 * 类实现单例，定义一个私有静态变量, instance 保存它的唯一实例
	 */
	private static OracleDialect instance = null;

	// 过滤条件允许的比较符
	private static final List<String> COMPARES = Arrays.asList("=", "<>", "!=", ">", ">=", "<", "<=", "like", "not like");

	/**
	 * 构造函数
	 */
	OracleDialect() {

	}

	/**
	 * 方法实现单例，定义一个共有静态方法，可以访问到类内部的唯一实例
	 * 
	 * @return
	 */
	public static OracleDialect getInstance() {
		// Lazily creates the shared instance on first call; the interceptor builds its own
		// instance with new instead of calling this.
		if (instance == null) {
			instance = new OracleDialect();
		}
		return instance;
	}

	/**
	 * Reports false even though getLimitString builds a paging query; the interceptor calls
	 * getLimitString without consulting this flag.
	 */
	public boolean supportsLimit() {
		return false;
	}

	@Override
	public String getLimitString(String sql, int offset, int limit) {
		sql = sql.trim();

		StringBuffer pagingSelect = new StringBuffer(sql.length() + 150);
		// Example offset 20, limit 10: the inner filter keeps rownum <= 30 and the outer one keeps
		// rownum_ > 20, giving rows 21 to 30. rownum is aliased to rownum_ in the middle select
		// because a bare rownum > 20 at one query level never matches.
		pagingSelect
				.append("SELECT /*+ FIRST_ROWS("
						+ limit
						+ ") */  * FROM (SELECT row_.*, rownum rownum_ FROM ( ");

		pagingSelect.append(sql);
		pagingSelect.append(" ) row_     where rownum <="
				+ (offset + limit) + " ) WHERE rownum_ >" + offset);

		return pagingSelect.toString();
	}

	@Override
	public String getString(String sql) {
		// Oracle needs no syntax conversion, so only surrounding whitespace is removed.
		return sql.trim();
	}

	private String trim(String sql) {
		sql = sql.trim();
		if (sql.endsWith(";")) {
			sql = sql.substring(0, sql.length() - 1);
		}
		return sql;
	}

	@Override
	public String getOrderSql(String sql, String sqlid, Object paraobj) {
		return OrderSqlBuilder.getOrderSql(sql, sqlid, paraobj);
	}

	/**
	 * Applies up to four rewrites in a fixed order, each wrapping the previous result: custom
	 * column expressions, fixed parameter conditions, merge grouping, then free filters. sql
	 * tracks the query after the first two steps and rstsql the latest result, so the filter step
	 * can tell whether the merge step changed anything.
	 */
	@Override
	public String getDatagridSql(String sql, String grp_Countsql, String sqlid, Object paraobj) {
		// 显示列
		String showColumnList = null;
		// 合并列
		String mergeColumnList = null;
		// 过滤列
		String filterColumnList = null;
		// 固定过滤参数
		String paramColumnList = null;
		// 自定义列表达式
		String custColExpr = null;
		// Starting rstsql at sql means that with no settings at all the input comes back
		// unchanged.
		String rstsql = sql;

		// Settings come from BaseDomain getters or, for plain maps, from the AppConstant keys via
		// toString; any other parameter type leaves all five null and disables every step.
		if (paraobj != null && paraobj instanceof BaseDomain) {
			showColumnList = ((BaseDomain) paraobj).getShowColumnList();
			mergeColumnList = ((BaseDomain) paraobj).getMergeColumnList();
			filterColumnList = ((BaseDomain) paraobj).getFilterColumnList();
			paramColumnList = ((BaseDomain) paraobj).getParamColumnList();
			custColExpr = ((BaseDomain) paraobj).getCustColExpr();
		} else if (paraobj != null && paraobj instanceof Map) {
			if (((Map) paraobj).get(AppConstant.PRESQL_SHOWCOLUMNLIST) != null) {
				showColumnList = ((Map) paraobj).get(AppConstant.PRESQL_SHOWCOLUMNLIST).toString();
			}

			if (((Map) paraobj).get(AppConstant.PRESQL_MERGECOLUMNLIST) != null) {
				mergeColumnList = ((Map) paraobj).get(AppConstant.PRESQL_MERGECOLUMNLIST).toString();
			}
			if (((Map) paraobj).get(AppConstant.PRESQL_FILTERCOLUMNLIST) != null) {
				filterColumnList = ((Map) paraobj).get(AppConstant.PRESQL_FILTERCOLUMNLIST).toString();
			}
			if (((Map) paraobj).get(AppConstant.PRESQL_PARAMCOLUMNLIST) != null) {
				paramColumnList = ((Map) paraobj).get(AppConstant.PRESQL_PARAMCOLUMNLIST).toString();
			}

			if (((Map) paraobj).get(AppConstant.PRESQL_CUSTCOLEXPR) != null) {
				custColExpr = ((Map) paraobj).get(AppConstant.PRESQL_CUSTCOLEXPR).toString();
			}

		}

		// 如果显示列和自定义列表达式都不为空
		if (showColumnList != null && custColExpr != null && !showColumnList.trim().equals("")
				&& !custColExpr.trim().equals("")) {

			// col_select is built as a comma-terminated list: first the fixed-parameter columns
			// not already displayed, so the later where clause can still reference them in this
			// outer select, then every display column.
			String[] cols = showColumnList.split(",");

			String col_select = "";

			if (paramColumnList != null && !paramColumnList.equals("")) {
				JSONArray vt_paramArr = JSONArray.fromObject(paramColumnList);
				for (int j = 0; j < vt_paramArr.size(); j++) {
					JSONObject jsonObject = vt_paramArr.getJSONObject(j);
					Object colnam = jsonObject.get("name");
					Object colval = jsonObject.get("value");
					Object colcompare = jsonObject.get("compare");
					if (colnam != null && colval != null && colcompare != null && !colnam.equals("")
							&& !colval.equals("") && !colcompare.equals("")) {
						if (!Arrays.asList(cols).contains(colnam.toString()) && BaseDomain.isColumnName(colnam.toString())) {
							col_select += colnam.toString() + ",";
						}
					}
				}
			}

			for (int i = 0; i < cols.length; i++) {
				col_select += cols[i] + ",";
			}

			// 解析自定义表达式
			JSONArray jsonArray = JSONArray.fromObject(custColExpr);
			// Each entry has a field and an expr object; valtyp SINGLE uses expr.value verbatim,
			// CONDITION builds a case expression from conval rows. Example: one row with col amt,
			// compare >, compareVal 100, value big, and defaultVal small yields " (  case  when
			// amt > P  then big else small end ) ", where P is what param("100") returns.
			for (int i = 0; i < jsonArray.size(); i++) {
				JSONObject jobj = jsonArray.getJSONObject(i);
				String jobj_field = jobj.getString("field");
				String jobj_expr = "";
				JSONObject jobj_exprobj = JSONObject.fromObject(jobj.getString("expr"));
				String jobj_exprobj_valtyp = jobj_exprobj.getString("valtyp");
				if (jobj_exprobj_valtyp != null && jobj_exprobj_valtyp.equals(AppConstant.PRESQL_CUSTCOLTYP_SINGLE)) {
					jobj_expr = jobj_exprobj.getString("value");
				} else if (jobj_exprobj_valtyp != null && jobj_exprobj_valtyp.equals(AppConstant.PRESQL_CUSTCOLTYP_CONDITION)) {
					JSONArray convalarr = jobj_exprobj.getJSONArray("conval");
					jobj_expr = " ( ";
					if (convalarr.size() > 0) {
						jobj_expr += " case ";

						for (int j = 0; j < convalarr.size(); j++) {
							JSONObject conval = convalarr.getJSONObject(j);
							String conval_col = conval.getString("col");
							String conval_compare = conval.getString("compare");
							String conval_compareVal = conval.getString("compareVal");

							String conval_compare2 = conval.getString("compare2");
							String conval_compareVal2 = conval.getString("compareVal2");

							String conval_value = conval.getString("value");
							// like and not like wrap the compared value in % so it matches
							// anywhere in the column.
							if (conval_compare.equals("like") || conval_compare.equals("not like")) {
								jobj_expr += " when " + conval_col + " " + conval_compare + " " + param("%" + conval_compareVal
										+ "%") + " ";
							} else {
								jobj_expr += " when " + conval_col + " " + conval_compare + " " + param(conval_compareVal)
										+ " ";
							}

							// An optional second test on the same column is joined with and, e.g.
							// compare >= 1 with compare2 < 10 for a range.
							if ((conval_compare2 != null && !conval_compare2.equals(""))
									&& (conval_compareVal2 != null && !conval_compareVal2.equals(""))) {
								if (conval_compare2.equals("like") || conval_compare2.equals("not like")) {
									jobj_expr += " and " + conval_col + " " + conval_compare2 + " " + param("%" + conval_compareVal2
											+ "%") + " ";
								} else {
									jobj_expr += " and " + conval_col + " " + conval_compare2 + " " + param(conval_compareVal2)
											+ " ";
								}
							}
							jobj_expr += " then " + conval_value;
						}
						jobj_expr += " else " + jobj_exprobj.getString("defaultVal") + " end";
					} else {
						jobj_expr += "";
					}
					jobj_expr += " ) ";
				}

				// Prefixing the list with a comma and matching ",field," replaces only a whole
				// entry: "a,amt," with field amt becomes "a,(EXPR) as amt,". Fields not in the
				// list leave it unchanged.
				if (jobj_field != null && !jobj_field.equals("") && jobj_expr != null && !jobj_expr.equals("")) {
					// 只替换整列，不替换其他列名或表达式中的同名片段
					col_select = ("," + col_select).replace("," + jobj_field + ",", ",(" + jobj_expr + ") as " + jobj_field + ",")
							.substring(1);
				}
			}

			// 如果不是统计总条数的SQL
			if (!sqlid.endsWith("Count")) {
				// The substring drops the trailing comma left by the list building.
				sql = "select " + col_select.substring(0, col_select.length() - 1) + " from ( " + sql + " )";
				rstsql = sql;
			} else {
				// In count mode the projected list query grp_Countsql is counted instead of the
				// incoming count SQL, and grp_Countsql is rewritten too so later steps build on
				// the projected form.
				sql = "select count(1) from ( select " + col_select.substring(0, col_select.length() - 1)
						+ " from ( " + grp_Countsql + " )" + " )";
				rstsql = sql;

				grp_Countsql = "select * from ( select " + col_select.substring(0, col_select.length() - 1)
						+ " from ( " + grp_Countsql + " )" + " )";
			}
		}

		// 如果参数列表不为空
		if (paramColumnList != null && !paramColumnList.equals("")) {

			// Starting with "1=1" lets every condition be appended as " and ...".
			String paramWhere = " where 1=1";

			JSONArray arry = JSONArray.fromObject(paramColumnList);
			for (int i = 0; i < arry.size(); i++) {
				JSONObject jsonObject = arry.getJSONObject(i);
				Object colnam = jsonObject.get("name");
				Object colval = jsonObject.get("value");
				Object colcompare = jsonObject.get("compare");
				// Entries with a missing or empty name, value or compare, a name failing
				// isColumnName, or an operator outside COMPARES are skipped.
				if (colnam == null || colval == null || colcompare == null || colnam.equals("") || colval.equals("")
						|| colcompare.equals("") || !BaseDomain.isColumnName(colnam.toString())
						|| !COMPARES.contains(colcompare.toString())) {
					continue;
				}

				// 多值查询
				if (colval.toString().indexOf(",") > 0) {
					String[] vcolvals = colval.toString().split(",");
					for (int j = 0; j < vcolvals.length; j++) {
						if (j == 0) {
							paramWhere += " and (";
						} else {
							paramWhere += " or ";
						}
						if (colcompare.equals("like")) {
							paramWhere += colnam + " like " + param("%" + vcolvals[j] + "%");
						} else {
							paramWhere += colnam + " " + colcompare + param(vcolvals[j]);
						}

						if (j == vcolvals.length - 1) {
							paramWhere += " )";
						}
					}
				} else {// 单值查询
					if (colcompare.equals("like")) {
						paramWhere += " and " + colnam + " like " + param("%" + colval + "%");
					} else {
						paramWhere += " and " + colnam + "" + colcompare + param(colval.toString());
					}
				}
			}

			// Wrapping happens only when at least one condition was appended.
			if (paramWhere.indexOf("and") > 0) {
				if (!sqlid.endsWith("Count")) {
					sql = "select * from ( " + sql + " )" + paramWhere;
					rstsql = sql;
				} else {
					// Count mode counts the filtered grp_Countsql and keeps the filtered form for
					// the merge and filter steps.
					sql = "select count(1) from ( " + grp_Countsql + " )" + paramWhere;
					rstsql = sql;
					grp_Countsql = "select * from ( " + grp_Countsql + " )" + paramWhere;
				}
			}

		}
		// 如果显示列和合并列都不为空，则按合并列分组汇总
		if (showColumnList != null && mergeColumnList != null && !showColumnList.trim().equals("")
				&& !mergeColumnList.trim().equals("")) {
			// Display and merge lists pair by position; split drops trailing empty entries, so
			// "min,normal,normal,normal," against "nam,orgidt,orgnam,modate" gives four pairs. A
			// length mismatch returns sql at once, skipping the filter step as well.
			String[] cols = showColumnList.split(",");
			String[] merges = mergeColumnList.split(",");
			if (cols.length != merges.length) {
				return sql;
			}

			String grp_select = "";
			String grp_groupBy = "";
			int noGrpColCnt = 0;
			for (int i = 0; i < cols.length; i++) {
				String col = cols[i];
				String merge = merges[i];
				if (col == null || col.equals("") || merge == null || merge.equals("")) {
					continue;
				}
				// A normal column is selected and grouped as is; any other merge word is used as
				// an aggregate function name. The example pairs give select min(nam) as
				// nam,orgidt,orgnam,modate from (...) group by orgidt,orgnam,modate.
				if (merge.equals("normal")) {
					grp_select += col + ",";
					grp_groupBy += col + ",";
					noGrpColCnt++;
				} else {
					grp_select += merge + "(" + col + ") as " + col + ",";
				}
			}

			if (!grp_select.trim().equals("") && (!grp_groupBy.trim().equals("") || noGrpColCnt == 0)) {

				if (!sqlid.endsWith("Count")) {
					rstsql = "select " + grp_select.substring(0, grp_select.length() - 1) + " from ( " + sql + " ) ";

					// With no normal column there is no group by, so the aggregates collapse the
					// whole result into one row.
					if (noGrpColCnt != 0) {
						rstsql += " group by " + grp_groupBy.substring(0, grp_groupBy.length() - 1);
					}
				} else if (grp_Countsql != null && !grp_Countsql.equals("")) {
					// Count mode counts the grouped rows of grp_Countsql; it is skipped when no
					// companion SQL was found.
					rstsql = "select count(*) from ( ";
					rstsql += "select " + grp_select.substring(0, grp_select.length() - 1) + " from ( " + grp_Countsql
							+ " ) ";
					if (noGrpColCnt != 0) {
						rstsql += " group by " + grp_groupBy.substring(0, grp_groupBy.length() - 1);
					}
					rstsql += " ) ";
				}

			}
		}

		if (filterColumnList != null && !filterColumnList.equals("")) {
			String[] filterColumns = filterColumnList.split(",");
			String whereStr = " where 1=1 ";
			for (String filterColumn : filterColumns) {
				// Each filter entry is "column###operator###value###..." and must split into
				// exactly four parts; the fourth part is not read here.
				String[] tmpstr = filterColumn.split("###");
				if (tmpstr.length != 4) {// 参数不够则跳到下一个过滤条件
					continue;
				}
				String con_col = tmpstr[0];
				String con_compare = tmpstr[1];
				String con_val = tmpstr[2];
				if (con_col.equals("") || con_compare.equals("") || con_val.equals("")
						|| !BaseDomain.isColumnName(con_col) || !COMPARES.contains(con_compare)) {
					continue;
				}
				if (con_compare.equals("like")) {
					whereStr += " and " + con_col + " like " + param("%" + con_val + "%");
				} else {
					whereStr += " and " + con_col + "" + con_compare + param(con_val);
				}
			}

			// List mode filters whatever the earlier steps produced.
			if (!sqlid.endsWith("Count")) {
				rstsql = "select * from (" + rstsql + ") " + whereStr;
			} else {
				// When the merge step left the count query untouched, the filter is applied to
				// grp_Countsql and counted again; otherwise the where clause is appended after the
				// existing count query.
				if (rstsql.equals(sql)) {// *如果是默认还没有加条件的
					rstsql = "select count(1) from (" + grp_Countsql + ") " + whereStr;
				} else {// 如果SQL总数已经加了条件再加条件
					rstsql += whereStr;
				}
			}

		}

		return rstsql;
	}

	public static void main(String[] args) {
		BaseDomain bd = new BaseDomain();
		bd.setShowColumnList("nam,orgidt,orgnam,modate");
		bd.setMergeColumnList("min,normal,normal,normal,");
		bd.setMergeColumnList("min,normal,normal,normal,");
		new OracleDialect();
	}

}
