/*
 * Exercises BaseServiceImpl on the query_log table through the shipped Spring context: create,
 * read, update and delete calls, uniqueness checks, paging with the Pager's JSON and link text,
 * order checks, and moving one service instance to another database. Every test starts from a
 * table that empty() clears. The last test builds its own H2 databases and reads one directly over
 * JDBC to see what has been committed.
 */
package com.valvoza.framework.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvoza.framework.service.impl.BaseServiceImpl;
import com.valvoza.framework.util.Pager;
import com.valvoza.mybi.test.Query_log;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** BaseServiceImpl on the shipped Spring context, against MariaDB with the mysql dialect. */
public class BaseServiceTest {

	static final String LOG = "com.valvoza.mybi.test.Query_log.";

	private static ClassPathXmlApplicationContext context;

	/**
	 * JUnit makes a new instance for each test, so each test gets its own service.
	 */
	private final BaseServiceImpl<Query_log> service = new BaseServiceImpl<Query_log>();

	@BeforeClass
	public static void boot() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
	}

	@AfterClass
	public static void close() {
		context.close();
	}

	@Before
	public void empty() {
		// Removes every row before each test, so the counts asserted in each test start from zero.
		service.remove(service.getAll(Query_log.class));
	}

	/**
	 * A null id leaves the key for saveOrUpdate to generate.
	 */
	static Query_log row(String id, String content) {
		Query_log row = new Query_log();
		row.setId(id);
		row.setContent(content);
		return row;
	}

	static List<String> contents(Collection<Query_log> rows) {
		List<String> contents = new ArrayList<String>();
		for (Query_log row : rows) {
			contents.add(row.getContent());
		}
		return contents;
	}

	/**
	 * Parses the JSON from getPager2JsonStr and takes its datapage link text.
	 */
	static String datapage(String json) {
		return JSONObject.fromObject(json).getString("datapage");
	}

	private void insertRows(int count) {
		List<Query_log> rows = new ArrayList<Query_log>();
		for (int i = 1; i <= count; i++) {
			// Two-digit numbers make text order match number order, so row09 sorts before row10.
			rows.add(row(null, String.format("row%02d", i)));
		}
		service.saveOrUpdate(rows);
	}

	@Test
	public void createsReadsUpdatesAndRemovesRows() {
		Query_log fresh = row(null, "first");
		// A null id is filled with a generated 32-character key, written back into the object and
		// returned.
		Serializable id = service.saveOrUpdate(fresh);
		assertEquals(32, id.toString().length());
		assertEquals(id, fresh.getId());
		assertEquals("first", service.get(Query_log.class, id).getContent());

		assertEquals("k2", service.insert(row("k2", "second")));
		fresh.setContent("first, changed");
		// With the id now set, saveOrUpdate updates the row and returns the same id.
		assertEquals(id, service.saveOrUpdate(fresh));
		assertEquals("first, changed", service.get(row(id.toString(), null)).getContent());
		service.update(row("k2", "second, changed"));
		// The named update statement returns its affected row count, 1.
		assertEquals(1, service.update(LOG + "update", row("k2", "second, again")));

		assertEquals(2, service.getAll(Query_log.class).size());
		Map<String, Object> byContent = new HashMap<String, Object>();
		byContent.put("content", "second, again");
		assertEquals("k2", service.findByMap(Query_log.class, byContent).get(0).getId());
		assertEquals("k2", service.findBy(Query_log.class, "content", "second, again").get(0).getId());
		assertEquals("k2", service.findUniqueBy(Query_log.class, "id", "k2").getId());
		// A null value finds no row and yields null.
		assertNull(service.findUniqueBy(Query_log.class, "id", null));
		assertEquals(Arrays.asList("first, changed"), contents(service.findByLike(Query_log.class, "content", "first")));
		// Like on an object matches its set fields: both contents hold a comma.
		assertEquals(2, service.findByLike(Query_log.class, row(null, ",")).size());
		assertEquals(1, service.findByObject(Query_log.class, row("k2", null)).size());
		assertEquals(2, service.find(LOG + "select", null).size());
		assertEquals(2, service.findForObject(LOG + "selectCount", null));
		assertEquals(2, service.getCount(LOG + "select", null));
		// The map is keyed by each row's id property.
		Map<String, Object> byId = service.queryForMap(LOG + "select", null, "id");
		assertEquals("second, again", ((Query_log) byId.get("k2")).getContent());

		service.removeById(Query_log.class, "k2");
		assertNull(service.get(Query_log.class, "k2"));
		service.removeById(fresh);
		assertEquals(0, service.getAll(Query_log.class).size());
		service.saveOrUpdate(Arrays.asList(row("a", "1"), row("b", "2"), row("c", "3")));
		service.removeById(Arrays.asList(row("a", null)));
		service.remove(row("b", null));
		// The ".deleteByPrimaryKey" statement with id "c" removes the last of the three rows.
		service.removeBySql(row(null, null), ".deleteByPrimaryKey", "c");
		assertEquals(0, service.getAll(Query_log.class).size());
	}

	@Test
	public void checksWhetherOtherRowsHoldTheSameValues() {
		service.insert(row("a", "dup"));
		// Returns false when another row already holds the value, and true when no row does or
		// only the row itself does; for id, existing a gives false and new z true.
		assertEquals(false, service.getBaseDAO().isNotUnique(row("c", "dup"), "query_log", "content"));
		assertEquals(true, service.getBaseDAO().isNotUnique(row("a", "dup"), "query_log", "content"));
		assertEquals(true, service.getBaseDAO().isNotUnique(row("c", "new"), "query_log", "content"));
		assertEquals(false, service.getBaseDAO().isNotUnique(row("a", null), "query_log", "id"));
		assertEquals(true, service.getBaseDAO().isNotUnique(row("z", null), "query_log", "id"));
	}

	@Test
	public void pagesThroughPaginationInterceptor() {
		insertRows(45);
		Query_log byContent = new Query_log();
		byContent.setOrderBy("content", "asc");
		Pager<Query_log> first = service.pagedQuery(LOG + "select", byContent, 1, 20);
		assertEquals(45, first.getTotalRecord());
		// 45 rows at 20 per page make pages of 20, 20 and 5, so three pages.
		assertEquals(3, first.getTotalPage());
		assertEquals(20, first.getPagedata().size());
		assertEquals("row01", contents(first.getPagedata()).get(0));
		// Paging by class with the same order gives the same slice; page 2 starts at row21 and has
		// pages on both sides.
		Pager<Query_log> middle = service.pagedQuery(Query_log.class, byContent, 2, 20);
		assertEquals("row21", contents(middle.getPagedata()).get(0));
		assertTrue(middle.isHasPrevious() && middle.isHasNext());
		Pager<Query_log> last = service.pagedQuery(LOG + "select", byContent, 3, 20);
		assertEquals(Arrays.asList("row41", "row42", "row43", "row44", "row45"), contents(last.getPagedata()));
		assertEquals(5, service.pagedList(LOG + "select", byContent, 3, 20).size());
		// pagedList and pagedQueryByDate return only the five rows of page 3.
		assertEquals(5, service.pagedQueryByDate(LOG + "select", byContent, 3, 20).size());

		assertTrue(middle.getPager2Json().startsWith("{\"pager\":{\"totalRecord\":45,\"totalPage\":3,\"currentPage\":2,\"pageSize\":20},\"datalist\":[{"));
		assertTrue(middle.getPager2Json().contains("\"content\":\"row21\""));
		// The default link function is cx; on the first page Home and Prev are plain text.
		assertEquals("Total&nbsp;45&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Home&nbsp;&nbsp;Prev&nbsp;&nbsp;<a href=javascript:cx(2)>Next</a>&nbsp;&nbsp;"
				+ "<a href=javascript:cx(3)>Last</a>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Page&nbsp;1/3", datapage(first.getPager2JsonStr("en")));
		// The second argument replaces cx, here with load; on the middle page all four links are
		// active.
		assertEquals("Total&nbsp;45&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;<a href=javascript:load(1)>Home</a>&nbsp;&nbsp;<a href=javascript:load(1)>Prev</a>&nbsp;&nbsp;"
				+ "<a href=javascript:load(3)>Next</a>&nbsp;&nbsp;<a href=javascript:load(3)>Last</a>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;page&nbsp;2/3",
				datapage(middle.getPager2JsonStr("en", "load")));
		// On the last page Next and Last are plain text.
		assertEquals("共45条&nbsp;<a href=javascript:cx(1)>首页</a>&nbsp;<a href=javascript:cx(2)>上一页</a>&nbsp;下一页&nbsp;末页&nbsp;第3/3页",
				datapage(last.getPager2JsonStr("zh")));
		assertEquals(5, JSONObject.fromObject(last.getPager2JsonStr("zh")).getJSONArray("datalist").size());

		// No row has id none, so the page is empty and shows 0/0 with no links.
		Pager<Query_log> none = service.pagedQuery(LOG + "select", row("none", null), 1, 20);
		assertEquals(0, none.getTotalRecord());
		assertTrue(none.getPagedata().isEmpty());
		assertEquals("Total&nbsp;0&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Home&nbsp;&nbsp;Prev&nbsp;&nbsp;Next&nbsp;&nbsp;Last&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Page&nbsp;0/0",
				datapage(none.getPager2JsonStr("en")));
		// A null language falls back to the same text form as "zh".
		assertEquals("共0条&nbsp; 首页&nbsp;上一页&nbsp;下一页&nbsp;末页&nbsp;第0/0页", datapage(none.getPager2JsonStr(null)));
	}

	@Test
	public void pagerWithoutPageSizeUsesTheConfiguredOne() {
		// Page 9 of 45 records at the configured size of 20 is clamped to the last page, 3.
		Pager<String> pager = new Pager<String>(9, 45, Arrays.asList("x"));
		assertEquals(20, pager.getPageSize());
		assertEquals(3, pager.getTotalPage());
		assertEquals(3, pager.getCurrentPage());
		// A negative page is raised to 1 even with no records.
		assertEquals(1, new Pager<String>(-2, 0).getCurrentPage());
		// Five records at five per page make one page.
		assertEquals(1, new Pager<String>(1, 5, 5).getTotalPage());
		assertTrue(datapage(new Pager<String>(1, 5, 5).getPager2JsonStr("en")).endsWith("Last&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;Page&nbsp;1/1"));
	}

	@Test
	public void sortsWithMysqlDialect() {
		insertRows(3);
		Query_log desc = new Query_log();
		desc.setOrderBy("content", "desc");
		assertEquals(Arrays.asList("row03", "row02", "row01"), contents(service.find(LOG + "select", desc)));
		// The mysql dialect pages the sorted query, so size 2 gives row03 and row02.
		assertEquals(Arrays.asList("row03", "row02"), contents(service.pagedQuery(LOG + "select", desc, 1, 2).getPagedata()));
		Map<String, Object> byMap = new HashMap<String, Object>();
		byMap.put("orderBy", "content desc");
		assertEquals(Arrays.asList("row03", "row02", "row01"), contents(service.findByMap(Query_log.class, byMap)));
		// The extra "(select 1)" makes the order invalid, so it is cleared and all rows come back
		// unsorted; a trailing quote in a map order does not fail the query either.
		desc.setOrderBy("content desc, (select 1)", "asc");
		assertNull(desc.getOrderBy());
		assertEquals(3, service.find(LOG + "select", desc).size());
		byMap.put("orderBy", "content desc'");
		assertEquals(3, service.findByMap(Query_log.class, byMap).size());
	}

	private static Map<String, String> h2(String name) {
		Map<String, String> connection = new HashMap<String, String>();
		connection.put("driverClassName", "org.h2.Driver");
		// Each name is its own in-memory H2 database in MySQL mode; DB_CLOSE_DELAY=-1 keeps it
		// alive between connections, so rowsIn sees the service's data, and INIT runs the
		// query_log script.
		connection.put("url", "jdbc:h2:mem:" + name + ";MODE=MySQL;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:sql/query_log.sql'");
		connection.put("username", "sa");
		connection.put("password", "");
		return connection;
	}

	private static int rowsIn(Map<String, String> connection) throws Exception {
		// A separate JDBC connection sees only committed rows.
		Connection conn = DriverManager.getConnection(connection.get("url"), "sa", "");
		try {
			ResultSet rs = conn.createStatement().executeQuery("select count(*) from query_log");
			rs.next();
			return rs.getInt(1);
		} finally {
			conn.close();
		}
	}

	@Test
	public void movesOneServiceToAnotherDatabaseAndBack() throws Exception {
		BaseServiceImpl<Query_log> moved = new BaseServiceImpl<Query_log>();
		BaseServiceImpl<Query_log> other = new BaseServiceImpl<Query_log>();
		Map<String, String> first = h2("dyn1");
		moved.bulidDynamicService(first);
		other.bulidDynamicService(h2("dyn2"));
		// The service keeps a map equal to the one it was moved with.
		assertEquals(first, moved.getConnMap());

		moved.saveOrUpdate(row(null, "moved"));
		assertEquals(Arrays.asList("moved"), contents(moved.getAll(Query_log.class)));
		assertEquals(1, moved.pagedQuery(LOG + "select", null, 1, 10).getTotalRecord());
		// Rows written to dyn1 show neither in dyn2 nor in the default database.
		assertEquals(0, other.getAll(Query_log.class).size());
		assertEquals(0, service.getAll(Query_log.class).size());

		moved.startDynamicTransaction();
		moved.insert(row("t1", "a"));
		moved.update(row("t1", "b"));
		moved.insert(row("t2", "c"));
		// Inside the dynamic transaction the two inserts and the update are not yet committed, so
		// a separate connection counts only the first row; after endDynamicTransaction it counts
		// 3.
		assertEquals(1, rowsIn(first));
		moved.endDynamicTransaction();
		assertEquals(3, rowsIn(first));
		assertEquals("b", moved.get(Query_log.class, "t1").getContent());
		Map<String, Object> same = new HashMap<String, Object>();
		same.put("ID", "t9");
		same.put("CONTENT", "b");
		// t9 with content b gives false because t1 already holds b; t1 itself gives true.
		assertEquals(false, moved.getBaseDAO().isNotUnique(same, "QUERY_LOG", "CONTENT"));
		same.put("ID", "t1");
		assertEquals(true, moved.getBaseDAO().isNotUnique(same, "QUERY_LOG", "CONTENT"));

		moved.restoreDefaultConnection();
		// Back on the default connection the map is cleared and the default table, emptied before
		// the test, has no rows.
		assertNull(moved.getConnMap());
		assertEquals(0, moved.getAll(Query_log.class).size());
	}
}
