/*
 * Wraps a SqlSessionFactory supplied at runtime in a SqlSessionManager, and hands that manager to
 * subclasses as their SqlSession.
 */
package com.valvoza.framework.mybatis;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionManager;

/**
 * DAO基类，连接由运行时给出的SqlSessionFactory（见BaseServiceImpl.bulidDynamicService）。
 * 事务外每次调用各自提交；startDynamicTransaction后的调用共用一个不自动提交的会话，
 * 直到endDynamicTransaction提交并关闭它。
 */
public abstract class DynamicSqlSessionDaoSupport {

	protected final Log logger = LogFactory.getLog(getClass());

	private SqlSessionManager sqlSessionManager;

	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
		// Must run before any other method, since the manager field stays null until then.
		this.sqlSessionManager = SqlSessionManager.newInstance(sqlSessionFactory);
	}

	public SqlSession getSqlSession() {
		return sqlSessionManager;
	}

	public void startDynamicTransaction() {
		// false turns off auto-commit for a session bound to the current thread, so later calls
		// through getSqlSession join it.
		sqlSessionManager.startManagedSession(false);
	}

	public void endDynamicTransaction() {
		sqlSessionManager.commit();
		// Closing also unbinds the thread's managed session, so later calls run in their own
		// sessions again.
		sqlSessionManager.close();
	}
}
