/*
 * Starts one embedded Jetty on a loopback port and serves two contexts: /app from src/test/webapp,
 * and /bare, a web app generated at start whose web.xml registers only MyServletContextListener.
 * The tests send real HTTP requests through the http helper, which returns the status, Location,
 * Set-Cookie and body. login calls GridAction.portalLogin to get a session cookie whose session
 * carries the user, the authorisation ids and the language. The server and BuzConstant.AUTH_DAF
 * are static and shared: start must run before any test and stop afterwards, and both clear the
 * map.
 */
package com.valvoza.framework.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valvoza.framework.action.BaseAction;
import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.util.BuzConstant;
import com.valvoza.framework.util.Pager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.util.IOUtils;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.handler.ContextHandlerCollection;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The filters, the listener and BaseAction in an embedded Jetty on loopback: the web application
 * src/test/webapp registers them in its web.xml, with Struts 2's filter in front of the actions.
 */
public class WebTest {

	/**
	 * Started once in start and stopped in stop; every test sends requests to it.
	 */
	private static Server server;
	private static WebAppContext app;
	/**
	 * Context with no daf_ files, used to show that the listener starts cleanly and loads nothing.
	 */
	private static WebAppContext bare;
	/**
	 * Holds the port Jetty actually bound, known only after the server starts.
	 */
	private static String base;

	/** Stands in for the application's pages: says which page passed the filters. */
	public static class EchoServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			// A "session" parameter lets a test get a session that has no logged-in user.
			if (req.getParameter("session") != null) {
				req.getSession(true);
			}
			resp.setContentType("text/plain;charset=UTF-8");
			// The body reports the servlet path and the decoded q, so a test sees both which page
			// got through and how the parameter was decoded.
			resp.getWriter().print("passed " + req.getServletPath() + " q=" + req.getParameter("q"));
		}
	}

	/** An application's action on top of BaseAction. */
	public static class GridAction extends BaseAction {
		/**
		 * Filled from the lang request parameter that login puts in the URL, then stored as the
		 * session's language.
		 */
		private String lang;

		public void setLang(String lang) {
			this.lang = lang;
		}

		/**
		 * Stores the session keys that later requests depend on. "user" lets them past the session
		 * check, and "u9" and "r2" come back through setCommonAttr in grid.
		 */
		public String portalLogin() throws IOException {
			session.setAttribute("user", "u9");
			session.setAttribute("authUserId", "u9");
			session.setAttribute("authRoleId", "r2");
			session.setAttribute("i18nDefault", lang);
			return write("logged in " + application.getContextPath());
		}

		/**
		 * setCommonAttr gives true for a real domain and false for null. The Pager has 45 records,
		 * so with 10 rows it has 5 pages, which is the "2/5" and "5/5" the tests expect. All
		 * fields are joined with "|" in a fixed order that the grid test splits on.
		 */
		public String grid() throws IOException {
			BaseDomain domain = new BaseDomain();
			boolean set = setCommonAttr(domain);
			Pager<String> pager = new Pager<String>(getPage(), 45, Arrays.asList("a"), getRows());
			return write(set + "|" + setCommonAttr(null) + "|" + domain.getFilterColumnList() + "|" + domain.getShowColumnList()
					+ "|" + domain.getMergeColumnList() + "|" + domain.getParamColumnList() + "|" + domain.getCustColExpr() + "|"
					+ domain.getOrderBy() + "|" + domain.getAuth_userid() + "|" + domain.getAuth_roleid() + "|" + getIpAddr() + "|"
					+ getFilePath() + "|" + toManage() + "|" + toInput() + "|" + getJson4Pager(pager));
		}

		/**
		 * Sets c1 for 60 seconds and expires "old". It reads back the c0 the client sent and a
		 * missing cookie, which gives null.
		 */
		public String cookie() throws IOException {
			setCookie("c1", "v1", 60);
			removeCookie("old");
			return write(getCookieValue("c0") + "|" + getCookieValue("none"));
		}

		private String write(String text) throws IOException {
			response.setContentType("text/plain;charset=UTF-8");
			response.getWriter().print(text);
			// NONE tells Struts to render no result page, since the body has already been written.
			return NONE;
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; start reads it back once the server is running.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		// Cleared here and in stop so that no entries in this class loader's copy of the map carry
		// over between test classes.
		BuzConstant.AUTH_DAF.clear();
		app = new WebAppContext("src/test/webapp", "/app");
		// The bare web app is written to target on each run, and its web.xml declares only the
		// listener.
		File empty = new File("target/bare-webapp/WEB-INF");
		empty.mkdirs();
		FileWriter webXml = new FileWriter(new File(empty, "web.xml"));
		webXml.write("<web-app><listener><listener-class>com.valvoza.framework.lisener.MyServletContextListener"
				+ "</listener-class></listener></web-app>");
		webXml.close();
		// its classes root is target/classes, with no daf_ files
		bare = new WebAppContext("target/bare-webapp", "/bare");
		bare.setExtraClasspath("target/classes");
		// Both contexts run under one handler collection that routes by context path.
		server.setHandler(new ContextHandlerCollection(app, bare));
		server.start();
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
		BuzConstant.AUTH_DAF.clear();
	}

	/** @return status, Location, the Set-Cookie headers and the body */
	private static String[] http(String path, String cookie, String body, String... headers) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so the tests can check the 302 and its Location.
		conn.setInstanceFollowRedirects(false);
		if (cookie != null) {
			conn.setRequestProperty("Cookie", cookie);
		}
		// Extra headers come as name, value pairs; an odd count throws
		// ArrayIndexOutOfBoundsException.
		for (int i = 0; i < headers.length; i += 2) {
			conn.setRequestProperty(headers[i], headers[i + 1]);
		}
		// A body turns the request into a form POST. URL-encoded text is ASCII, so ISO-8859-1
		// sends its bytes unchanged.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(body.getBytes("ISO-8859-1"));
			out.close();
		}
		int status = conn.getResponseCode();
		// Statuses of 400 and above are read from the error stream, which may be null; the body is
		// then empty.
		InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
		// Without a Set-Cookie header the list is null and the slot holds the string "null".
		List<String> cookies = conn.getHeaderFields().get("Set-Cookie");
		return new String[] { String.valueOf(status), conn.getHeaderField("Location"), String.valueOf(cookies),
				in == null ? "" : new String(IOUtils.toByteArray(in), "UTF-8") };
	}

	private static String sessionCookie(String[] response) {
		String setCookie = response[2];
		// Cuts out the "JSESSIONID=value" pair up to the next semicolon. It throws
		// StringIndexOutOfBoundsException if no session cookie was set.
		return setCookie.substring(setCookie.indexOf("JSESSIONID="), setCookie.indexOf(';', setCookie.indexOf("JSESSIONID=")));
	}

	private static String login(String lang) throws IOException {
		String[] login = http("/app/portalLogin.action?lang=" + lang, null, null);
		assertEquals("logged in /app", login[3]);
		return sessionCookie(login);
	}

	@Test
	public void jspFilterDecodesRequestsWithItsEncoding() throws Exception {
		// The same characters are sent as UTF-8 to /index.jsp and as GBK to /gbk/index.jsp. Both
		// echo back correctly, so the encoding used for decoding depends on the path.
		assertEquals("passed /index.jsp q=中文", http("/app/index.jsp", null, "q=" + URLEncoder.encode("中文", "UTF-8"))[3]);
		assertEquals("passed /gbk/index.jsp q=中文", http("/app/gbk/index.jsp", null, "q=" + URLEncoder.encode("中文", "GBK"))[3]);
	}

	@Test
	public void sessionFilterSendsVisitorsWithoutUserToTheErrorPage() throws Exception {
		// With no session at all, a protected page redirects to sessionerror.jsp.
		String[] noSession = http("/app/report/page.jsp", null, null);
		assertEquals("302", noSession[0]);
		assertTrue(noSession[1], noSession[1].endsWith("/app/sessionerror.jsp"));
		// These paths pass without a session: index and error pages, Relogin.jsp under a
		// subfolder, and index.jsp in any folder.
		for (String open : new String[] { "/index.jsp", "/sessionerror.jsp", "/a/b/Relogin.jsp", "/x/index.jsp" }) {
			assertEquals("passed " + open + " q=null", http("/app" + open, null, null)[3]);
		}
		// A session alone is not enough: without the "user" attribute, page.jsp still redirects
		// while index.jsp passes.
		String anonymous = sessionCookie(http("/app/index.jsp?session=new", null, null));
		String[] withoutUser = http("/app/page.jsp", anonymous, null);
		assertEquals("302", withoutUser[0]);
		assertTrue(withoutUser[1].endsWith("/app/sessionerror.jsp"));
		assertEquals("passed /index.jsp q=null", http("/app/index.jsp", anonymous, null)[3]);
		assertEquals("passed /page.jsp q=null", http("/app/page.jsp", login("en"), null)[3]);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> authDaf(WebAppContext context) throws Exception {
		Class<?> constants = context.getClassLoader().loadClass("com.valvoza.framework.util.BuzConstant");
		return (Map<String, String>) constants.getField("AUTH_DAF").get(null);
	}

	@Test
	public void listenerLoadsTheAuthorisationFilesAtStart() throws Exception {
		Map<String, String> daf = authDaf(app);
		assertEquals("ORG@orgidt", daf.get("com.valvoza.test.Web.root"));
		assertEquals("DEPT@res_org&org#res_dept&dept", daf.get("com.valvoza.test.Grid.selectAuth"));
		// Three entries in total come from the daf_ files in /app, while the bare context starts
		// with an empty map.
		assertEquals(3, daf.size());
		assertTrue(bare.isAvailable());
		assertTrue(authDaf(bare).isEmpty());
	}

	@Test
	public void baseActionCopiesGridParametersAndSessionUserIntoTheDomain() throws Exception {
		String session = login("en");
		// The grid's paging, sorting and column parameters are sent as a form body. The filter
		// value keeps its ### separators.
		String grid = "page=2&rows=10&sort=content,id&order=desc,asc&showColumnList=a,b&mergeColumnList=normal,sum"
				+ "&filterColumnList=a###=###1###x&paramColumnList=null&custColExpr=expr";
		// getIpAddr gives the x-forwarded-for value in preference to the loopback address.
		String[] page = http("/app/grid.action", session, grid, "x-forwarded-for", "127.0.0.9");
		// A limit of 15 keeps the pager JSON whole in the last part even if it contains "|".
		String[] parts = page[3].split("\\|", 15);
		// sort and order are paired item by item into " content desc, id asc". The literal "null"
		// for paramColumnList passes through as text.
		assertEquals(Arrays.asList("true", "false", "a###=###1###x", "a,b", "normal,sum", "null", "expr", " content desc, id asc",
				"u9", "r2", "127.0.0.9", "files", "manage", "input"), Arrays.asList(parts).subList(0, 14));
		// Page 2 at 10 rows out of 45 records gives "2/5".
		assertTrue(parts[14], parts[14].contains("page&nbsp;2/5"));
		// Without sort or order, orderBy stays null. Without the forwarded header the loopback
		// address is reported. The "zh" session turns the pager text into Chinese.
		parts = http("/app/grid.action?paramColumnList=%5B%5D&page=5&rows=10", login("zh"), null)[3].split("\\|", 15);
		assertEquals("[]", parts[5]);
		assertEquals("null", parts[7]);
		assertEquals("127.0.0.1", parts[10]);
		assertTrue(parts[14], parts[14].contains("第5/5页"));
	}

	@Test
	public void baseActionSetsReadsAndRemovesCookies() throws Exception {
		// The client sends c0 alongside the session cookie.
		String[] response = http("/app/cookie.action", login("en") + "; c0=v0", null);
		assertEquals("v0|null", response[3]);
		assertTrue(response[2], response[2].matches(".*c1=v1; Path=/; Expires=[^;]+; Max-Age=60.*"));
		// The removed cookie is sent empty, with Max-Age 0 and an Expires date at the epoch.
		assertTrue(response[2], response[2].matches(".*old=; Path=/; Expires=Thu, 01-Jan-1970 00:00:00 GMT; Max-Age=0.*"));
	}
}
