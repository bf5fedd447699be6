/*
 * Runs BaseServiceImpl against the Grid mapped statements over a five-row table and checks each
 * SQL rewrite by the rows it returns: page slicing, order checks, merge-list grouping, column
 * expressions, parameter and "###" filters, and per-user row limits. One Spring context and the
 * AUTH_DAF rules are set up once and shared by every test, so tests that add a rule or switch the
 * dialect restore it in finally. Three tests also call DatagridSqlBuilder, AuthSqlBuilder and
 * SqlServerDialect directly and compare the SQL they build.
 */
package com.valvoza.framework.mybatis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.service.impl.BaseServiceImpl;
import com.valvoza.framework.util.BuzConstant;
import com.valvoza.framework.util.Pager;
import com.valvoza.framework.util.Resources;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** The Oracle dialect through BaseServiceImpl and PaginationInterceptor, on H2 in Oracle mode. */
public class OracleDialectTest {

	private static final String GRID = "com.valvoza.test.Grid.";

	private static ClassPathXmlApplicationContext context;

	private final BaseServiceImpl<BaseDomain> service = new BaseServiceImpl<BaseDomain>();

	@BeforeClass
	public static void boot() throws Exception {
		context = new ClassPathXmlApplicationContext("oracle/oracle-context.xml");
		// The folder must exist on the file system for File to work; its daf_ files hold the
		// row-limit rules that selectAuth and selectAuthMark need.
		File dir = new File(OracleDialectTest.class.getResource("/com/valvoza/appcase").toURI());
		BuzConstant.AUTH_DAF.putAll(Resources.getAllAttributesByResourceList("daf_", dir.getPath(), "com.valvoza.appcase"));
	}

	@AfterClass
	public static void close() {
		// AUTH_DAF is static, so clearing it keeps these rules out of other test classes in the
		// same JVM.
		BuzConstant.AUTH_DAF.clear();
		context.close();
	}

	/**
	 * Takes alternating keys and values, so param("orderBy", "id") gives {orderBy=id}; an odd
	 * count throws on the missing value.
	 */
	private static Map<String, Object> param(String... keyValues) {
		Map<String, Object> map = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			map.put(keyValues[i], keyValues[i + 1]);
		}
		return map;
	}

	/**
	 * Rows are maps keyed by upper-case column names such as "ID"; a missing value becomes the
	 * text "null".
	 */
	private static List<String> column(Collection<?> rows, String name) {
		List<String> values = new ArrayList<String>();
		for (Object row : rows) {
			values.add(String.valueOf(((Map<?, ?>) row).get(name)));
		}
		return values;
	}

	@Test
	public void pagesWithRownum() {
		// Page 2 of size 2 over ids 1 to 5 holds ids 3 and 4; five rows at two per page make three
		// pages, and the third holds only id 5.
		Pager<BaseDomain> page = service.pagedQuery(GRID + "select", param("orderBy", "id"), 2, 2);
		assertEquals(5, page.getTotalRecord());
		assertEquals(3, page.getTotalPage());
		assertEquals("[3, 4]", column(page.getPagedata(), "ID").toString());
		assertEquals("[5]", column(service.pagedQuery(GRID + "select", param("orderBy", "id"), 3, 2).getPagedata(), "ID").toString());
	}

	@Test
	public void sortsByDomainOrMapOrderAndIgnoresABadOne() {
		BaseDomain domain = new BaseDomain();
		// One direction per column: org descending, then amt ascending within each org.
		domain.setOrderBy("org, amt", "desc,ASC");
		assertEquals("[5, 3, 4, 1, 2]", column(service.find(GRID + "select", domain), "ID").toString());
		assertEquals("[5, 4, 3, 2, 1]", column(service.find(GRID + "select", param("orderBy", "id desc")), "ID").toString());
		// A semicolon leaves the order unset; so do an unknown direction and two columns given
		// only one direction.
		domain.setOrderBy("amt;drop table grid", "desc");
		assertNull(domain.getOrderBy());
		domain.setOrderBy("amt", "sideways");
		assertNull(domain.getOrderBy());
		domain.setOrderBy("amt,id", "desc");
		assertNull(domain.getOrderBy());
		// With no order the query still runs and returns all five rows, as it does when a map
		// order ends in a stray quote.
		assertEquals(5, service.find(GRID + "select", domain).size());
		assertEquals(5, service.find(GRID + "select", param("orderBy", "amt desc'")).size());
	}

	@Test
	public void groupsShownColumnsByMergeList() {
		// "normal" makes org a group-by column and "sum" totals amt, so five rows become one per
		// org: A 30, B 70, C 50.
		Map<String, Object> grid = param("showColumnList", "org,amt", "mergeColumnList", "normal,sum", "orderBy", "org");
		Pager<BaseDomain> page = service.pagedQuery(GRID + "select", grid, 1, 10);
		assertEquals(3, page.getTotalRecord());
		assertEquals("[A, B, C]", column(page.getPagedata(), "ORG").toString());
		assertEquals("[30, 70, 50]", column(page.getPagedata(), "AMT").toString());
		BaseDomain domain = new BaseDomain();
		// With no normal column there is no group by, so max over all rows gives one row, 50; with
		// both columns normal all five rows stay distinct.
		domain.setSqlGroup("amt", "max");
		assertEquals("[50]", column(service.find(GRID + "select", domain), "AMT").toString());
		domain.setSqlGroup("org,amt", "normal");
		assertEquals(5, service.find(GRID + "select", domain).size());
	}

	@Test
	public void appliesColumnExpressionsAndParameterFilters() {
		String expr = "[{\"field\":\"amt\",\"expr\":{\"valtyp\":\"single\",\"value\":\"amt*2\"}},"
				+ "{\"field\":\"nam\",\"expr\":{\"valtyp\":\"condition\",\"defaultVal\":\"'small'\",\"conval\":["
				+ "{\"col\":\"amt\",\"compare\":\">\",\"compareVal\":\"25\",\"compare2\":\"<\",\"compareVal2\":\"45\",\"value\":\"'mid'\"}]}}]";
		// The org entry "A,B" keeps the four rows of those orgs; the dept entry with an empty
		// value does not narrow them.
		Map<String, Object> grid = param("showColumnList", "nam,amt", "custColExpr", expr, "orderBy", "amt",
				"paramColumnList", "[{\"name\":\"org\",\"value\":\"A,B\",\"compare\":\"=\"},{\"name\":\"dept\",\"value\":\"\",\"compare\":\"=\"}]");
		Pager<BaseDomain> page = service.pagedQuery(GRID + "select", grid, 1, 10);
		assertEquals(4, page.getTotalRecord());
		// Original amts 10, 20, 30, 40 are doubled, while the condition reads the original amt:
		// only 30 and 40 fall between 25 and 45 and give mid.
		assertEquals("[20, 40, 60, 80]", column(page.getPagedata(), "AMT").toString());
		assertEquals("[small, small, mid, mid]", column(page.getPagedata(), "NAM").toString());
		// the statement's own parameter keeps its place between the expression's values and the filter's
		grid.put("over", "15");
		// amt over 15 drops the row with amt 10.
		assertEquals("[small, mid, mid]", column(service.find(GRID + "selectOver", grid), "NAM").toString());

		BaseDomain domain = new BaseDomain();
		domain.setParamColumnList("[{\"name\":\"nam\",\"value\":\"a\",\"compare\":\"like\"}]");
		domain.setOrderBy("id", "asc");
		// like matches names containing a, which are ann and dan; getCount applies the same
		// filter.
		assertEquals("[1, 4]", column(service.find(GRID + "select", domain), "ID").toString());
		assertEquals(2, service.getCount(GRID + "select", domain));
		// values are bound as parameters, so a quote is only a character
		assertEquals(0, service.find(GRID + "select", param("paramColumnList", "[{\"name\":\"nam\",\"value\":\"d'an\",\"compare\":\"=\"}]")).size());
		// an expression is put in place of its own column only
		expr = "[{\"field\":\"amt\",\"expr\":{\"valtyp\":\"single\",\"value\":\"amt+length(nam)\"}},"
				+ "{\"field\":\"nam\",\"expr\":{\"valtyp\":\"single\",\"value\":\"upper(nam)\"}}]";
		List<?> rows = service.find(GRID + "select", param("showColumnList", "nam,amt", "custColExpr", expr, "orderBy", "amt"));
		// Each name has three letters, so amts 10 to 50 become 13 to 53.
		assertEquals("[13, 23, 33, 43, 53]", column(rows, "AMT").toString());
		assertEquals("[ANN, BOB, CID, DAN, EVE]", column(rows, "NAM").toString());
	}

	@Test
	public void datagridSqlBuilderGroupsOnlyWhenAColumnIsNormal() {
		Map<String, Object> grid = param("showColumnList", "org,amt", "mergeColumnList", "max,sum");
		// No normal column, so every shown column is aggregated over the wrapped statement without
		// group by.
		assertEquals("select max(org) as org,sum(amt) as amt from ( select org, amt from grid ) ",
				DatagridSqlBuilder.getDatagridSql("select org, amt from grid", "x.select", grid));
		// A statement id ending in Count is wrapped in count(1); making a column normal adds group
		// by org inside, so groups are counted instead of rows.
		assertEquals("select count(1) from  ( select count(*) from grid)", DatagridSqlBuilder.getDatagridSql("select count(*) from grid", "x.selectCount", grid));
		grid.put("mergeColumnList", "normal,sum");
		assertEquals("select count(1) from  ( select count(*) from grid group by org)",
				DatagridSqlBuilder.getDatagridSql("select count(*) from grid", "x.selectCount", grid));
	}

	@Test
	public void filtersByFilterColumnList() {
		// Entries split on commas and fields on "###"; the short "bad###=" entry is expected to be
		// skipped. ann and dan contain n, but only dan has amt over 15.
		Map<String, Object> grid = param("filterColumnList", "nam###like###n###x,amt###>###15###x,bad###=", "orderBy", "id");
		Pager<BaseDomain> page = service.pagedQuery(GRID + "select", grid, 1, 10);
		assertEquals(1, page.getTotalRecord());
		assertEquals("[dan]", column(page.getPagedata(), "NAM").toString());
		grid.put("showColumnList", "org,amt");
		grid.put("mergeColumnList", "normal,sum");
		// Under grouping the filter tests the sums: A 30, B 70, C 50 leave B and C.
		grid.put("filterColumnList", "amt###>###40###x");
		grid.put("orderBy", "org");
		page = service.pagedQuery(GRID + "select", grid, 1, 10);
		assertEquals("[B, C]", column(page.getPagedata(), "ORG").toString());
		assertEquals(2, page.getTotalRecord());
		// A quote in a filter value just matches nothing.
		assertEquals(0, service.find(GRID + "select", param("filterColumnList", "nam###=###o'k###x")).size());
	}

	@Test
	public void limitsListedStatementsToTheUsersRows() {
		// With role 2, user u1 sees only ids 1 and 4, and the total count is limited the same way.
		Map<String, Object> user = param("auth_userid", "u1", "auth_roleid", "2", "orderBy", "id");
		Pager<BaseDomain> page = service.pagedQuery(GRID + "selectAuth", user, 1, 10);
		assertEquals("[1, 4]", column(page.getPagedata(), "ID").toString());
		assertEquals(2, page.getTotalRecord());
		// selectAuthMark has the same rule as selectAuth; u2 sees only id 5.
		assertEquals("[5]", column(service.find(GRID + "selectAuthMark", param("auth_userid", "u2")), "ID").toString());
		assertEquals(1, service.getCount(GRID + "selectAuthMark", param("auth_userid", "u2")));

		BaseDomain domain = new BaseDomain();
		domain.setAuth_userid("u2");
		assertEquals(1, service.find(GRID + "selectAuth", domain).size());
		// Users "1", "0" or empty, or role "0", are each expected to see all five rows, as is a
		// call without auth_userid; select has no rule, so user parameters change nothing there.
		for (String[] all : new String[][] { { "1", "2" }, { "0", "2" }, { "", "2" }, { "u1", "0" } }) {
			assertEquals(5, service.find(GRID + "selectAuth", param("auth_userid", all[0], "auth_roleid", all[1])).size());
			assertEquals(5, service.getCount(GRID + "selectAuthMark", param("auth_userid", all[0], "auth_roleid", all[1])));
		}
		assertEquals(5, service.find(GRID + "selectAuthMark", new HashMap<String, Object>()).size());
		assertEquals(5, service.find(GRID + "select", user).size());
	}

	@Test
	public void buildsAccessTableConditionsForSingleColumns() {
		// Entries split on ';'; each gives an object type before '@' and a column after it, and a
		// leading '!' turns in into not in.
		BuzConstant.AUTH_DAF.put("x.list", "ORG@orgidt;!DEPT@dept");
		try {
			// The quote in u'1 is doubled inside the SQL literal.
			String sql = AuthSqlBuilder.getAuthSql("select * from t", "x.list", param("auth_userid", "u'1"));
			assertEquals("select * from ( select * from t) originalTable where 1=1"
					+ " and orgidt in ( select * from TABLE(PKG_MYBI_CORE.getAccess_obj('ORG', 'u''1')) ) "
					+ " and dept not in ( select * from TABLE(PKG_MYBI_CORE.getAccess_obj('DEPT', 'u''1')) ) ", sql);
			// x.listCount takes the rule of x.list, and its count(*) select is rewritten to expose
			// the rule's columns to the outer conditions.
			assertTrue(AuthSqlBuilder.getAuthSql("select count(*) from t", "x.listCount", param("auth_userid", "u1"))
					.startsWith("select count(*) from ( select orgidt,dept,1 tmpcol from t) originalTable where 1=1 and orgidt in"));
			// With no rule the @auth_conditions@ marker is simply removed.
			assertEquals("select * from t where 1=1 ", AuthSqlBuilder.getAuthSql("select * from t where 1=1 @auth_conditions@", "x.other", "u1"));
		} finally {
			BuzConstant.AUTH_DAF.remove("x.list");
		}
	}

	@Test
	public void sqlServerDialectHandsDatagridSqlOnAndPagesWithRowNumber() {
		SqlServerDialect dialect = SqlServerDialect.getInstance();
		assertEquals("select a from t", dialect.getDatagridSql("select a from t", "", "x", param("showColumnList", "a")));
		// Offset 20 and limit 10: TOP takes 30 and rows numbered above 20 stay, which is rows 21
		// to 30.
		assertEquals("select * from ( SELECT TOP ( 30 ) ROW_NUMBER() OVER ( ORDER BY  (select 0)) AS rownum ,quy_temp.* from ( "
				+ "select a from t ) quy_temp   ) AS quy_temp1  where  quy_temp1.rownum >  20  ", dialect.getLimitString("select a from t", 20, 10));
		// || becomes +, to_char gets the dbo. prefix, sys_guid() becomes a dashless newid(), and
		// the outer spaces are trimmed.
		assertEquals("select a+b, dbo.to_char(d), replace(newid(),'-','')", dialect.getString(" select a||b, to_char(d), sys_guid() "));
		DialectUtil dialectUtil = context.getBean(DialectUtil.class);
		// The dialect is held by a bean of the shared context, so later tests depend on switching
		// it back to oracle.
		dialectUtil.setDialect("sqlserver");
		try {
			assertEquals(5, service.find(GRID + "select", param("orderBy", "id")).size());
		} finally {
			dialectUtil.setDialect("oracle");
		}
	}
}
