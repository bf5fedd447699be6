/*
 * Bean for one query_log row, with a string id and content. Ordering state such as setOrderBy
 * comes from BaseDomain.
 */
package com.valvoza.mybi.test;

import com.valvoza.framework.domain.BaseDomain;

/**
 * query_log表的行（表结构见src/main/resources/sql/query_log.sql）
 */
public class Query_log extends BaseDomain {

	private String id;
	private String content;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
