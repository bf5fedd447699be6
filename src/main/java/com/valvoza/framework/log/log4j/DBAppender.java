/*
 * Log4j JDBC appender that stores logging events through prepared statements. setSql turns each
 * quoted literal and each #{name} of the configured SQL into a bound parameter. At flush, each
 * parameter's pattern is formatted for the event, and LogUtil fills its #{name} fields from the
 * event message. Connections come from the Spring-managed c3p0 pool unless setDriver has been
 * called, which switches to DriverManager with the appender's URL and credentials.
 */
package com.valvoza.framework.log.log4j;

import com.mchange.v2.c3p0.ComboPooledDataSource;
import com.valvoza.framework.log.util.LogUtil;
import com.valvoza.framework.spring.MyBeanFactory;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.PatternLayout;
import org.apache.log4j.helpers.LogLog;
import org.apache.log4j.jdbc.JDBCAppender;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

public class DBAppender extends JDBCAppender {
	private boolean isSysConnection = true;
	// each quoted value and each #{name} of the sql pattern, bound in its order as a parameter
	private final List<PatternLayout> params = new ArrayList<PatternLayout>();

	/**
	 * Example: "insert into t values('%p', #{user})" stores the patterns %p and #{user} and passes
	 * "insert into t values(?, ?)" on to JDBCAppender.
	 */
	public void setSql(String sql) {
		params.clear();
		StringBuffer statement = new StringBuffer();
		Matcher m = Pattern.compile("'([^']*)'|#\\{[^}]+}").matcher(sql);
		while (m.find()) {
			// Group 1 is the text inside the quotes; a #{name} match keeps its braces so
			// replaceMessageParam can fill it later.
			params.add(new PatternLayout(m.group(1) != null ? m.group(1) : m.group()));
			m.appendReplacement(statement, "?");
		}
		m.appendTail(statement);
		super.setSql(statement.toString());
	}

	protected String getLogStatement(LoggingEvent event) {
		return LogUtil.replaceMessageParam(this.getLayout().format(event),
				event.getMessage());
	}

	protected boolean exec(String sql, LoggingEvent event) throws SQLException {
		Connection con = null;
		PreparedStatement stmt = null;
		boolean rst = true;
		try {
			con = getConnection();
			// No free pooled connection: report false so flushBuffer keeps the event for a later
			// flush.
			if (con == null) {
				rst = false;
			}else{
				stmt = con.prepareStatement(sql);
				for (int i = 0; i < params.size(); i++) {
					// JDBC parameters are 1-based, so pattern i binds to position i+1.
					stmt.setString(i + 1, LogUtil.replaceMessageParam(params.get(i).format(event), event.getMessage()));
				}
				stmt.executeUpdate();
			}
		} finally {
			if (con != null) {
				if (stmt != null)
					stmt.close();
				closeConnection(con);
			}
		}
		return rst;
	}

	public void flushBuffer() {
		removes.ensureCapacity(buffer.size());
		Iterator i = buffer.iterator();
		while (i.hasNext()) {
			LoggingEvent logEvent = (LoggingEvent) i.next();
			// An event is removed from the buffer after success or after a SQLException, and kept
			// only when exec returned false.
			boolean isExec = true;
			try {
				String sql = getLogStatement(logEvent);
				if(!exec(sql, logEvent)){
					isExec = false;
				}
			} catch (SQLException e) {
				errorHandler.error("Failed to excute sql", e,
						ErrorCode.FLUSH_FAILURE);
			} finally {
				if(isExec)
					removes.add(logEvent);
			}
		}
		buffer.removeAll(removes);
		removes.clear();
	}

	protected Connection getConnection() throws SQLException {
		if (!isSysConnection) {
			if (!DriverManager.getDrivers().hasMoreElements()) {
				setDriver("sun.jdbc.odbc.JdbcOdbcDriver");
			}
			// closeConnection closes the connection after each statement, so reopen it
			if (connection == null || connection.isClosed()) {
				connection = DriverManager.getConnection(databaseURL,
						databaseUser, databasePassword);
			}
		} else {
			ComboPooledDataSource datasource =  (ComboPooledDataSource) MyBeanFactory
					.getBean("dataSource");
			// Returns null instead of waiting on the pool when it has no idle connection.
			if(datasource.getNumIdleConnections()==0){
				return null;
			}
			connection = datasource.getConnection();
		}
		return connection;
	}

	public void setDriver(String driverClass) {
		try {
			// Any driver setting, even one that fails to load, moves getConnection onto the
			// DriverManager path.
			isSysConnection = false;
			Class.forName(driverClass);
		} catch (Exception e) {
			errorHandler.error("Failed to load driver", e,
					ErrorCode.GENERIC_FAILURE);
		}
	}

	protected void closeConnection(Connection con) {
		try {
			con.close();
		} catch (SQLException e) {
			LogLog.warn("connot close the connection");
		}
	}

}
