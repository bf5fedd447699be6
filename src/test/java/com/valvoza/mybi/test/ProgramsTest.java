/*
 * Runs TestMybatis.main and PagingExample.main as whole programs against the database in the jdbc
 * properties, then checks the rows they leave in query_log. empty runs before each test and
 * deletes every row, so each count reflects only the program just run. count builds its query by
 * concatenating a fixed where fragment.
 */
package com.valvoza.mybi.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvoza.example.PagingExample;
import com.valvoza.framework.jdbc.DBTools;
import com.valvoza.framework.jdbc.MyConnection;
import com.valvoza.framework.util.PropUtil;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.sql.ResultSet;

import org.junit.Before;
import org.junit.Test;

/** TestMybatis and the example, run through their main methods against MariaDB. */
public class ProgramsTest {

	/**
	 * The where text is concatenated into the SQL, so only literal fragments from this class are
	 * passed.
	 */
	private static int count(String where) throws Exception {
		MyConnection conn = DBTools.getConnection();
		ResultSet rs = conn.createStatement().executeQuery("select count(*) from query_log where " + where);
		rs.next();
		int count = rs.getInt(1);
		DBTools.closeAll(rs, conn);
		return count;
	}

	@Before
	public void empty() throws Exception {
		MyConnection conn = DBTools.getConnection();
		conn.createStatement().executeUpdate("delete from query_log");
		DBTools.closeAll(conn);
	}

	@Test
	public void testMybatisInsertsAndCommitsBothRows() throws Exception {
		// Copies the jdbc settings into system properties for TestMybatis; the finally block
		// clears them even if main throws.
		for (String key : new String[] { "driver", "url", "username", "password" }) {
			System.setProperty("jdbc." + key, PropUtil.getValueByKey("jdbc", key));
		}
		try {
			TestMybatis.main(new String[0]);
		} finally {
			for (String key : new String[] { "driver", "url", "username", "password" }) {
				System.clearProperty("jdbc." + key);
			}
		}
		assertEquals(1, count("content = '123'"));
		assertEquals(1, count("content = '44'"));
		// Both inserted rows got 32-character ids.
		assertEquals(2, count("length(id) = 32"));
	}

	@Test
	public void exampleSavesRowsAndPrintsTheFirstSortedPage() throws Exception {
		PrintStream stdout = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Captures standard output as UTF-8, and the finally block restores the original stream.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			PagingExample.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String printed = out.toString("UTF-8");
		assertEquals(5, count("content like 'example %'"));
		// 5 saved rows at a page size of 3 make 2 pages, and the first page is printed.
		assertTrue(printed, printed.contains("{\"pager\":{\"totalRecord\":5,\"totalPage\":2,\"currentPage\":1,\"pageSize\":3}"));
		// The first page must list elder, damson and cherry in that order, so the sort is
		// descending by content.
		int elder = printed.indexOf("example elder"), damson = printed.indexOf("example damson", elder);
		assertTrue(printed, elder > 0 && damson > elder && printed.indexOf("example cherry", damson) > damson);
		// apple, which sorts last, must not appear as a record on the first page.
		assertTrue(printed, !printed.contains("example apple\"}"));
	}
}
