package com.valvoza.example;

import com.valvoza.framework.service.impl.BaseServiceImpl;
import com.valvoza.framework.util.Pager;
import com.valvoza.mybi.test.Query_log;

import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The library's example: boots the shipped Spring context, saves a few rows through
 * BaseServiceImpl, reads the first page sorted by content and prints the Pager JSON.
 */
public class PagingExample {

	public static void main(String[] args) {
		// Closed in finally, so the context also shuts down when a save or the query throws.
		ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext("applicationContext.xml");
		try {
			BaseServiceImpl<Query_log> service = new BaseServiceImpl<Query_log>();
			for (String fruit : new String[] { "apple", "cherry", "banana", "elder", "damson" }) {
				Query_log row = new Query_log();
				row.setContent("example " + fruit);
				System.out.println("saved " + service.saveOrUpdate(row) + " " + row.getContent());
			}
			Query_log query = new Query_log();
			// Sorted descending by content. Of the five rows saved here, elder, damson and cherry
			// come first.
			query.setOrderBy("content", "desc");
			Pager<Query_log> page = service.pagedQuery("com.valvoza.mybi.test.Query_log.select", query, 1, 3);
			System.out.println(page.getPager2Json());
		} finally {
			context.close();
		}
	}
}
