/*
 * Integration tests of DBTools, MyConnection and MyJDBCTools. The jdbc_item table is recreated
 * once per class. #{name} placeholders are bound from plain values or bean fields, and rows are
 * mapped back to Item by column name. The tests cover transaction mode and getColunmBySql, run
 * both in a child JVM on in-memory H2 in Oracle mode and on the main database.
 */
package com.valvoza.framework.jdbc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.valvoza.framework.exception.FrameworkUtilException;
import com.valvoza.framework.service.impl.BaseServiceImpl;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.List;
import java.util.Map;

import org.apache.poi.util.IOUtils;
import org.junit.BeforeClass;
import org.junit.Test;

/** DBTools, MyConnection and MyJDBCTools against the MariaDB that jdbc.properties names. */
public class JdbcToolsTest {

	/**
	 * Fields match the jdbc_item columns by name and mix boxed, primitive, date and boolean types.
	 */
	public static class Item {
		private String name;
		private Integer num;
		private long big;
		private java.util.Date day;
		private boolean flag;
		private double amount;
	}

	/**
	 * Drops and recreates the table so every run starts from an empty table.
	 */
	@BeforeClass
	public static void createTable() throws Exception {
		MyConnection conn = DBTools.getConnection();
		conn.createStatement().executeUpdate("drop table if exists jdbc_item");
		conn.createStatement().executeUpdate(
				"create table jdbc_item (name varchar(20), num int, big bigint, day date, flag boolean, amount double)");
		DBTools.closeAll(conn);
	}

	private static int count(String name) throws Exception {
		MyConnection conn = DBTools.getConnection();
		// A single plain value binds to the one #{name} placeholder.
		PreparedStatement stmt = conn.createDynamicPreparedStatement("select count(*) from jdbc_item where name = #{name}", name);
		ResultSet rs = stmt.executeQuery();
		// count(*) always yields exactly one row.
		rs.next();
		int count = rs.getInt(1);
		DBTools.closeAll(rs, stmt, conn);
		return count;
	}

	/**
	 * Returns null when nothing matches. Otherwise it maps the first row, closes the result set
	 * and statement, and leaves conn open for the next query.
	 */
	private static Item first(MyConnection conn, String sql, Object param) throws Exception {
		PreparedStatement stmt = conn.createDynamicPreparedStatement(sql, param);
		stmt.execute();
		if (!stmt.getResultSet().next()) {
			return null;
		}
		Item item = (Item) MyJDBCTools.getResult4Type(stmt, Item.class);
		// With String.class the result equals the name column, which is first in every select
		// here.
		assertEquals(item.name, MyJDBCTools.getResult4Type(stmt, String.class));
		DBTools.closeAll(stmt.getResultSet(), stmt);
		return item;
	}

	@Test
	public void bindsNamedParametersFromValuesAndBeansAndMapsRowsBack() throws Exception {
		Item item = new Item();
		item.name = "bean";
		item.num = 7;
		// 9000000000 is beyond the int range, so the bigint column must be bound and read as a
		// long.
		item.big = 9000000000L;
		item.day = java.sql.Date.valueOf("2016-05-17");
		item.flag = true;
		item.amount = 2.5;
		MyConnection conn = DBTools.getConnection();
		String insert = "insert into jdbc_item values (#{name}, #{num}, #{big}, #{day}, #{flag}, #{amount})";
		// Each #{field} placeholder reads the bean field of the same name.
		assertEquals(1, conn.createDynamicPreparedStatement(insert, item).executeUpdate());

		String select = "select name, num, big, day, flag, amount from jdbc_item where ";
		// Each case binds one parameter type: String, Integer, long, double, float, Boolean,
		// sql.Date, util.Date at midnight, and a whole bean for two placeholders. 2.5 is exact in
		// binary, so the float form matches the double column.
		Object[][] cases = { { "name = #{name}", "bean" }, { "num = #{num}", 7 }, { "big = #{big}", 9000000000L },
				{ "amount = #{amount}", 2.5d }, { "amount = #{amount}", 2.5f }, { "flag = #{flag}", Boolean.TRUE },
				{ "day = #{day}", java.sql.Date.valueOf("2016-05-17") },
				{ "day = #{day}", new java.util.Date(java.sql.Date.valueOf("2016-05-17").getTime()) }, { "name = #{name} and num = #{num}", item } };
		for (Object[] c : cases) {
			Item row = first(conn, select + c[0], c[1]);
			assertNotNull(c[0].toString(), row);
			assertEquals(Integer.valueOf(7), row.num);
			assertEquals(9000000000L, row.big);
			assertEquals("2016-05-17", row.day.toString());
			assertTrue(row.flag);
			assertEquals(2.5, row.amount, 0);
		}
		// No row has flag false or big equal to 1, so first returns null.
		assertNull(first(conn, select + "flag = #{flag}", Boolean.FALSE));
		assertNull(first(conn, select + "big = #{big}", 1L));
		PreparedStatement stmt = conn.createDynamicPreparedStatement("select name, 1 as extra from jdbc_item where name = #{name}", "bean");
		stmt.execute();
		stmt.getResultSet().next();
		// extra has no field in Item, so mapping must throw FrameworkUtilException instead of
		// returning a partly filled bean.
		try {
			MyJDBCTools.getResult4Type(stmt, Item.class);
			fail("a column with no field maps a partly filled bean");
		} catch (FrameworkUtilException expected) {
		}
		// A null statement and field give null rather than an exception.
		assertNull(MyJDBCTools.getRst4Field(null, null));
		// Outside a transaction, closeAll closes the connection and clears it, so the later calls
		// return null.
		DBTools.closeAll(conn);
		assertNull(conn.getConnection());
		assertNull(conn.createStatement());
	}

	/**
	 * In transaction mode, closeAll leaves the connection open and uncommitted. Rollback, commit
	 * and closeOnTrans decide what becomes visible.
	 */
	@Test
	public void keepsTransactionsOpenUntilCommitRollbackOrCloseOnTrans() throws Exception {
		MyConnection conn = DBTools.getConnection();
		conn.setTransaction(true);
		String insert = "insert into jdbc_item (name) values (#{name})";
		conn.createDynamicPreparedStatement(insert, "tx").executeUpdate();
		DBTools.closeAll(conn);
		assertNotNull(conn.getConnection());
		// count uses a separate connection, so it cannot see the uncommitted insert and returns 0.
		assertEquals(0, count("tx"));
		conn.rollback();
		conn.createDynamicPreparedStatement(insert, "tx").executeUpdate();
		conn.commit();
		// The rolled-back row is gone, and only the committed insert counts: 1.
		assertEquals(1, count("tx"));
		conn.createDynamicPreparedStatement(insert, "tx").executeUpdate();
		// closeOnTrans leaves the third insert committed and clears the connection, making the
		// count 2.
		conn.closeOnTrans();
		assertNull(conn.getConnection());
		assertEquals(2, count("tx"));
	}

	/** Prints getColunmBySql's answer; run in its own JVM with another jdbc.properties. */
	public static class Columns {
		/**
		 * Child-JVM entry point: for each SQL argument it prints name, type and size per column,
		 * then a "--" line.
		 */
		public static void main(String[] args) {
			for (String sql : args) {
				for (Map<String, String> column : new BaseServiceImpl<com.valvoza.framework.domain.BaseDomain>().getColunmBySql(sql)) {
					System.out.println(column.get("name") + " " + column.get("type") + " " + column.get("size"));
				}
				System.out.println("--");
			}
		}
	}

	@Test
	public void describesTheColumnsOfAQuery() throws Exception {
		File dir = new File("target/oracle-jdbc");
		dir.mkdirs();
		FileWriter props = new FileWriter(new File(dir, "jdbc.properties"));
		// INIT creates the table when the in-memory H2 database opens. MODE=Oracle together with
		// dialect=oracle exercises the Oracle path.
		props.write("driver=org.h2.Driver\nurl=jdbc:h2:mem:meta;MODE=Oracle;"
				+ "INIT=create table if not exists meta_t (id int, nam varchar(30))\nusername=sa\npassword=\ndialect=oracle\n");
		props.close();
		// The directory comes first on the child classpath, so its jdbc.properties shadows the
		// test one.
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				dir.getAbsolutePath() + File.pathSeparator + System.getProperty("java.class.path"), Columns.class.getName(),
				"select id, nam, nam || 'x' as tag from meta_t", "select nope from nowhere").start();
		InputStream in = p.getInputStream();
		String out = new String(IOUtils.toByteArray(in), "UTF-8");
		assertEquals(0, p.waitFor());
		// nam || 'x' on varchar(30) reports size 31. The failing query prints only the separator
		// and the process still exits 0.
		assertEquals("ID INTEGER 11\nNAM CHARACTER VARYING 30\nTAG CHARACTER VARYING 31\n--\n--\n", out);
		assertFalse(out.contains("NOPE"));
		// and on MariaDB, which needs the derived table's alias
		List<Map<String, String>> columns = new BaseServiceImpl<com.valvoza.framework.domain.BaseDomain>().getColunmBySql("select name, num from jdbc_item");
		assertEquals("name num", columns.get(0).get("name") + " " + columns.get(1).get("name"));
	}
}
