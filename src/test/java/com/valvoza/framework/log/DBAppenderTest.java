/*
 * Configures two log4j loggers with DBAppender; both insert into a recreated frame_log table.
 * spring gets only the SQL, and own also gets driver, URL, user and password from jdbc.properties.
 * The tests check the %p, %c and %m fields and the #{key} values taken from Map or FrameLog
 * messages, plus LogUtil's lookups.
 */
package com.valvoza.framework.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valvoza.framework.jdbc.DBTools;
import com.valvoza.framework.jdbc.MyConnection;
import com.valvoza.framework.log.domain.FrameLog;
import com.valvoza.framework.log.util.LogUtil;
import com.valvoza.framework.spring.MyBeanFactory;
import com.valvoza.framework.util.PropUtil;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.sql.DataSource;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/** DBAppender configured through log4j properties, writing into MariaDB. */
public class DBAppenderTest {

	private static ClassPathXmlApplicationContext context;

	@BeforeClass
	public static void setUp() throws Exception {
		// The Spring context is started first, so MyBeanFactory holds it before any appender needs
		// a bean.
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		// the application's pool is in use before anything is logged
		((DataSource) MyBeanFactory.getBean("dataSource")).getConnection().close();
		MyConnection conn = DBTools.getConnection();
		conn.createStatement().executeUpdate("drop table if exists frame_log");
		conn.createStatement().executeUpdate("create table frame_log (lvl varchar(10), logger varchar(20), usr varchar(20), file varchar(50), msg varchar(100))");
		DBTools.closeAll(conn);
		// %p, %c and %m are log4j pattern fields. #{user} and #{file} are filled from the logged
		// object inside the SQL's quotes.
		String sql = "insert into frame_log values ('%p', '%c', '#{user}', '#{file}', '%m')";
		Properties config = new Properties();
		config.setProperty("log4j.logger.spring", "INFO, spring");
		config.setProperty("log4j.appender.spring", "com.valvoza.framework.log.log4j.DBAppender");
		config.setProperty("log4j.appender.spring.sql", sql);
		config.setProperty("log4j.logger.own", "INFO, own");
		config.setProperty("log4j.appender.own", "com.valvoza.framework.log.log4j.DBAppender");
		config.setProperty("log4j.appender.own.sql", sql);
		config.setProperty("log4j.appender.own.driver", PropUtil.getValueByKey("jdbc", "driver"));
		config.setProperty("log4j.appender.own.URL", PropUtil.getValueByKey("jdbc", "url"));
		config.setProperty("log4j.appender.own.user", PropUtil.getValueByKey("jdbc", "username"));
		config.setProperty("log4j.appender.own.password", PropUtil.getValueByKey("jdbc", "password"));
		// The settings replace the current log4j configuration until tearDown resets it.
		PropertyConfigurator.configure(config);
	}

	@AfterClass
	public static void tearDown() {
		LogManager.resetConfiguration();
		context.close();
	}

	/**
	 * Reads columns 1, 3, 4 and 5: level, user, file and message. Logger is column 2 and serves
	 * only as the filter.
	 */
	private static List<String> rows(String logger) throws Exception {
		MyConnection conn = DBTools.getConnection();
		ResultSet rs = conn.createDynamicPreparedStatement("select * from frame_log where logger = #{logger}", logger).executeQuery();
		List<String> rows = new ArrayList<String>();
		while (rs.next()) {
			// A null column prints as "null" here; the expected empty strings therefore show that
			// missing values are stored as empty text.
			rows.add(rs.getString(1) + "|" + rs.getString(3) + "|" + rs.getString(4) + "|" + rs.getString(5));
		}
		DBTools.closeAll(rs, conn);
		return rows;
	}

	@Test
	public void writesOneRowPerEventWithTheMessagesParameters() throws Exception {
		for (String name : new String[] { "spring", "own" }) {
			Logger logger = Logger.getLogger(name);
			Map<String, String> map = new HashMap<String, String>();
			// The quote in u'1 must reach the row intact despite the quotes around it in the SQL.
			map.put("user", "u'1");
			map.put("file", "a.txt");
			// A Map message supplies #{user} and #{file}, and its toString becomes %m.
			logger.info(map);
			FrameLog bean = new FrameLog();
			bean.setFile("b.txt");
			// A FrameLog fills #{file} from its field. It has no user, so the user column stays
			// empty.
			logger.warn(bean);
			// A plain string's #{user} is removed from the message, leaving "plain " with empty
			// user and file.
			logger.error("plain #{user}");
			logger.debug("below the level");
			List<String> rows = rows(name);
			// Three rows, because the debug event falls below the INFO threshold.
			assertEquals(3, rows.size());
			assertEquals("INFO|u'1|a.txt|" + map, rows.get(0));
			assertEquals("WARN||b.txt|" + bean, rows.get(1));
			assertEquals("ERROR|||plain ", rows.get(2));
		}
	}

	@Test
	public void logUtilReadsFieldsOfMapsAndBeans() {
		FrameLog bean = new FrameLog();
		// getLogFile returns null for an unset field, an empty Map entry and a plain string
		// message.
		assertNull(LogUtil.getLogFile(bean));
		bean.setFile("f.log");
		assertEquals("f.log", LogUtil.getLogFile(bean));
		assertEquals("f.log", LogUtil.getLogObjFiled(bean, "file"));
		Map<String, String> map = new HashMap<String, String>();
		map.put("file", "");
		assertNull(LogUtil.getLogFile(map));
		map.put("file", "m.log");
		assertEquals("m.log", LogUtil.getLogObjFiled(map, "file"));
		assertNull(LogUtil.getLogFile("text"));
		// An unknown field name gives null instead of an exception.
		assertNull(LogUtil.getLogObjFiled(bean, "missing"));
		// Known keys are replaced and missing ones removed: "#{file}: #{missing}" becomes "f.log:
		// ".
		assertEquals("f.log: ", LogUtil.replaceMessageParam("#{file}: #{missing}", bean));
	}
}
