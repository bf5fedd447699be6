/*
 * Derives a count statement id from a select id, e.g. findUsers to findUsersCount.
 */
package com.valvoza.framework.mybatis;

public class CountStatementUtil {

	public static String getCountStatementId(String selectStatementId) {
		return selectStatementId + "Count";
	}
}
