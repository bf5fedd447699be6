/*
 * Adds row-level access filters to MyBatis SQL. getAuthSql looks up the rule string in
 * BuzConstant.AUTH_DAF, keyed by the statement id or by the select whose count id it is. It takes
 * the user and role ids from the parameter object. Unless the user is the developer or admin user
 * or holds the super-admin role, it fills PRESQL_PLACEHOLDER with " and col in (subquery)"
 * conditions, or wraps the whole query with them. The placeholder is removed from every returned
 * statement.
 */
package com.valvoza.framework.mybatis;

import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.util.AppConstant;
import com.valvoza.framework.util.BuzConstant;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class AuthSqlBuilder {

	protected static Logger log = Logger.getLogger(AuthSqlBuilder.class);

	public static String getAuthSql(String sql, String sqlid, Object paraobj) {
		boolean isAuth = false;
		String sqlid_res = null;
		String sqlcol_res = null;
		Iterator<String> iterator = BuzConstant.AUTH_DAF.keySet().iterator();
		while (iterator.hasNext()) {
			String str = iterator.next();
			// Every key is checked; if several match, the one iterated last supplies the rule.
			if (str.equals(sqlid)
					|| CountStatementUtil.getCountStatementId(str).equals(
							sqlid)) {
				isAuth = true;
				sqlid_res = str;
				sqlcol_res = BuzConstant.AUTH_DAF.get(str);
			}
		}
		if (isAuth && (paraobj instanceof BaseDomain || paraobj instanceof Map)) {
			String auth_logid = null;
			String auth_roleid = null;
			if (paraobj instanceof BaseDomain) {
				auth_logid = ((BaseDomain) paraobj).getAuth_userid();
				auth_roleid = ((BaseDomain) paraobj).getAuth_roleid();
			} else if (paraobj instanceof Map) {
				if (((Map<?, ?>) paraobj).get(AppConstant.PRESQL_USERID) != null)
					auth_logid = ((Map<?, ?>) paraobj).get(AppConstant.PRESQL_USERID)
							.toString();
				if (((Map<?, ?>) paraobj).get(AppConstant.PRESQL_ROLEID) != null)
					auth_roleid = ((Map<?, ?>) paraobj).get(AppConstant.PRESQL_ROLEID)
							.toString();
			}

			// Filtering applies only to a non-empty user id that is neither the developer nor the
			// admin id, with a role that is absent or is not the super-admin role.
			if (auth_logid != null && !auth_logid.equals("")
					&& !auth_logid.equals(AppConstant.DEVELOP_USERID) && !auth_logid.equals(AppConstant.ADMIN_USERID) && 
					(auth_roleid==null || !auth_roleid.equals(AppConstant.SUPERADMIN_ROLEID))) {
				// Matching the count id means this is the count statement, e.g. rule key findUsers
				// against sqlid findUsersCount.
				if (CountStatementUtil.getCountStatementId(sqlid_res).equals(
						sqlid)) {
					sql = getAuthCountString(sql, sqlcol_res, auth_logid);
				} else {
					sql = getAuthString(sql, sqlcol_res, auth_logid);
				}
			} else {
				sql = sql.replace(AppConstant.PRESQL_PLACEHOLDER, "");
			}
		}
		sql = sql.replace(AppConstant.PRESQL_PLACEHOLDER, "");
		return sql;
	}

	private static String getAuthCountString(String sql, String colstr,
			String userid) {
		StringBuffer authSelect = new StringBuffer();
		// Without a placeholder the count is rebuilt, and count(*) or count(1) becomes the filter
		// columns plus "1 tmpcol". For example, "select count(*) from t" with rule "org@dept_id"
		// gives "select count(*) from ( select dept_id,1 tmpcol from t) originalTable where 1=1
		// and dept_id in ( ... ) ".
		if (sql != null && sql.contains(AppConstant.PRESQL_PLACEHOLDER)) {
			authSelect.append(sql.replace(AppConstant.PRESQL_PLACEHOLDER,
					getAuthWhereSql(colstr, userid)));
		} else {
			authSelect.append("select count(*) from ( ");
			sql = sql
					.replace("count(*)", getAuthCol(colstr) + "1 tmpcol")
					.replace("COUNT(*)", getAuthCol(colstr) + "1 tmpcol")
					.replace("count(1)", getAuthCol(colstr) + "1 tmpcol")
					.replace("COUNT(1)", getAuthCol(colstr) + "1 tmpcol");
			authSelect.append(sql);
			authSelect.append(") originalTable");
			authSelect.append(" where 1=1");
			authSelect.append(getAuthWhereSql(colstr, userid));
		}
		return authSelect.toString();
	}

	private static String getAuthString(String sql, String colstr, String userid) {

		StringBuffer authSelect = new StringBuffer(sql.length() + 100);
		if (sql != null && sql.contains(AppConstant.PRESQL_PLACEHOLDER)) {
			authSelect.append(sql.replace(AppConstant.PRESQL_PLACEHOLDER,
					getAuthWhereSql(colstr, userid)));
		} else {
			authSelect.append("select * from ( ");
			authSelect.append(sql);
			authSelect.append(") originalTable");
			authSelect.append(" where 1=1");
			authSelect.append(getAuthWhereSql(colstr, userid));
		}
		return authSelect.toString();
	}

	/**
	 * Rule format: entries are split by ';', each "type@column" or
	 * "type@src&target#src&target...", and a leading '!' turns in into not in. Each entry must
	 * contain '@', otherwise col[1] is out of range; a rule with no '@' at all yields an empty
	 * string.
	 */
	private static String getAuthWhereSql(String colstr, String userid) {
		StringBuffer authSelect = new StringBuffer();
		if (colstr.indexOf("@") >= 0) {
			for (String str : colstr.split(";")) {
				boolean isNotin = false;
				if (str.length() > 0 && str.substring(0, 1).equals("!")) {
					isNotin = true;
					str = str.substring(1);
				}

				authSelect.append(" and ");
				String[] col = str.split("@");
				// Example "area@a&x#b&y": the targets x || y are compared with "select a || b"
				// from tp_sysmanage_user_res rows of type area. A '#' at position 0 falls to the
				// plain branch.
				if (col[1].indexOf("#") > 0) {
					String dimstr1 = "";
					String dimstr2 = "";
					int cnt = 0;
					for (String tmpstr : col[1].split("#")) {
						if (cnt > 0) {
							dimstr1 += " || ";
							dimstr2 += " || ";
						}
						dimstr1 += tmpstr.split("&")[0];
						dimstr2 += tmpstr.split("&")[1];
						cnt++;
					}
					if (isNotin) {
						authSelect.append(dimstr2 + " not in ( ");
					} else {
						authSelect.append(dimstr2 + " in ( ");
					}

					authSelect.append(getDimAuthSql(col[0], userid, dimstr1));
					authSelect.append(" ) ");
				} else {
					if (isNotin) {
						authSelect.append(col[1] + " not in ( ");
					} else {
						authSelect.append(col[1] + " in ( ");
					}

					authSelect.append(getAccessObjSql(col[0], userid));
					authSelect.append(" ) ");
				}
			}
		}
		return authSelect.toString();
	}

	/**
	 * Target columns of every rule entry, each followed by a comma, e.g. "dept_id," or "x,y,"; the
	 * trailing comma is why the count rewrite appends "1 tmpcol".
	 */
	private static String getAuthCol(String colstr) {
		List<String> authcol = new ArrayList<String>();
		String all_authcol = "";
		if (colstr.indexOf("@") >= 0) {
			for (String str : colstr.split(";")) {
				if (str.length() > 0 && str.substring(0, 1).equals("!")) {
					str = str.substring(1);
				}
				String[] col = str.split("@");
				if (col[1].indexOf("#") > 0) {
					for (String tmpstr : col[1].split("#")) {
						authcol.add(tmpstr.split("&")[1]);
					}
				} else {
					authcol.add(col[1]);
				}
			}
		}
		for (String tmpstr : authcol) {
			all_authcol += (tmpstr + ",");
		}
		return all_authcol;
	}

	private static String getDimAuthSql(String auth_typ, String userid,
			String col) {
		StringBuffer sql = new StringBuffer();
		sql.append("select " + col);
		sql.append("  from tp_sysmanage_user_res");
		// quotes in the user id are doubled so it stays inside the SQL literal
		sql.append(" where user_id = '" + userid.replace("'", "''") + "'");
		sql.append("   and restyp_code = '" + auth_typ + "'");
		return sql.toString();
	}

	/**
	 * Plain entries take their allowed values from the database table function
	 * PKG_MYBI_CORE.getAccess_obj for the type and user.
	 */
	private static String getAccessObjSql(String auth_typ, String userid) {
		StringBuffer sql = new StringBuffer();
		sql.append("select * from TABLE(PKG_MYBI_CORE.getAccess_obj('"
				+ auth_typ + "', '" + userid.replace("'", "''") + "'))");
		return sql.toString();
	}
}
