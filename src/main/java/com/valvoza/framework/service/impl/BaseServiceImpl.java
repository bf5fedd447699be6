/*
 * Implements BaseService by handing most calls to a BaseDAO chosen on each call by getBaseDAO. By
 * default that is the bean named baseDao from MyBeanFactory; after bulidDynamicService succeeds,
 * it is a DynamicDAOImpl bound to a MyBatis session factory built for the connection settings in a
 * map. The fields connMap and baseDAO together form that switch: bulidDynamicService sets both,
 * restoreDefaultConnection clears both, and the dynamic transaction calls act on the installed
 * DAO. getColunmBySql bypasses the DAO and reads column metadata over a JDBC connection from
 * DBTools.
 */
package com.valvoza.framework.service.impl;

import com.valvoza.framework.dao.BaseDAO;
import com.valvoza.framework.dao.impl.DynamicDAOImpl;
import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.jdbc.DBTools;
import com.valvoza.framework.jdbc.MyConnection;
import com.valvoza.framework.mybatis.DynamicSqlSessionConfiguration;
import com.valvoza.framework.service.BaseService;
import com.valvoza.framework.spring.MyBeanFactory;
import com.valvoza.framework.util.Pager;

import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.mapping.Environment;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;
import org.apache.ibatis.transaction.jdbc.JdbcTransactionFactory;
import org.springframework.jdbc.datasource.DriverManagerDataSource;

public class BaseServiceImpl<T extends BaseDomain> implements BaseService<T> {

	protected static final Log log = LogFactory.getLog(BaseServiceImpl.class);

	/**
	 * Settings of the switched connection; non-null only between a successful bulidDynamicService
	 * and restoreDefaultConnection, and returned as is by getConnMap.
	 */
	private Map<String, String> connMap;

	/**
	 * DAO installed by bulidDynamicService or setBaseDAO; getBaseDAO returns it only while connMap
	 * is also set.
	 */
	private BaseDAO baseDAO;

	/**
	 * Picks the DAO for each call: the field only when both connMap and baseDAO are non-null,
	 * otherwise the baseDao bean, looked up again on every call. For example, after setBaseDAO(x)
	 * alone connMap is still null, so calls still go to the bean rather than to x.
	 */
	public BaseDAO getBaseDAO() {
		if (connMap != null && baseDAO != null) {
			return baseDAO;
		} else {
			return (BaseDAO) MyBeanFactory.getBean("baseDao");
		}
	}

	public void setBaseDAO(BaseDAO baseDAO) {
		this.baseDAO = baseDAO;
	}

	@Deprecated
	public T get(Class<?> entityClass, Serializable id) {
		return (T) this.getBaseDAO().get(entityClass, id);

	}

	@Deprecated
	public T get(T entity) {
		return (T) this.getBaseDAO().get(entity);
	}

	public List<T> getAll(Class<?> entityClass) {
		return this.getBaseDAO().getAll(entityClass);
	}

	public Serializable insert(T entity) {
		return this.getBaseDAO().insert(entity);
	}

	public Serializable update(T entity) {
		return this.getBaseDAO().update(entity);
	}

	public int update(String statementName, Object entity) {
		return this.getBaseDAO().update(statementName, entity);
	}

	public Serializable saveOrUpdate(T entity) {
		return this.getBaseDAO().saveOrUpdate(entity);
	}

	public void saveOrUpdate(Collection<T> coll) {
		this.getBaseDAO().saveOrUpdate(coll);
	}

	public void remove(T entity) {
		this.getBaseDAO().remove(entity);
	}

	@Deprecated
	public void removeById(Class<?> entityClass, Serializable id) {
		this.getBaseDAO().removeById(entityClass, id);
	}

	@Deprecated
	public void removeById(T entity) {
		this.getBaseDAO().removeById(entity);
	}

	public void remove(Collection<T> coll) {
		this.getBaseDAO().remove(coll);
	}

	@Deprecated
	public void removeById(Collection<T> coll) {
		this.getBaseDAO().removeById(coll);
	}

	public List<T> findByMap(Class<?> entityClass, Map map) {
		return this.getBaseDAO().findByMap(entityClass, map);
	}

	public List<T> findByObject(Class<?> entityClass, Object entity) {
		return this.getBaseDAO().findByObject(entityClass, entity);
	}

	public List<T> findByLike(Class<?> entityClass, Object entity) {
		return this.getBaseDAO().findByLike(entityClass, entity);
	}

	public List find(String statementName, Object parameter) {
		return this.getBaseDAO().find(statementName, parameter);
	}

	public List<T> findBy(Class<?> entityClass, String name, Object value) {
		return this.getBaseDAO().findBy(entityClass, name, value);
	}

	public T findUniqueBy(Class<?> entityClass, String name, Object value) {
		return (T) this.getBaseDAO().findUniqueBy(entityClass, name, value);
	}

	public List<T> findByLike(Class<?> entityClass, String name, String value) {
		return this.getBaseDAO().findByLike(entityClass, name, value);
	}

	public Object findForObject(String statementName, Object parameter) {
		return this.getBaseDAO().findForObject(statementName, parameter);
	}

	public Pager<T> pagedQuery(Class<?> entityClass, Object parameterObject,
			int pageNo, int pageSize) {
		return this.getBaseDAO().pagedQuery(entityClass, parameterObject,
				pageNo, pageSize);
	}

	public Pager<T> pagedQuery(String statementName, Object parameterObject,
			int pageNo, int pageSize) {
		return this.getBaseDAO().pagedQuery(statementName, parameterObject,
				pageNo, pageSize);
	}
	 public List<T> pagedList(String statementName, Object parameterObject,int pageNo,int pageSize){
		 return this.getBaseDAO().pagedList(statementName, parameterObject,pageNo, pageSize);
	 }

	public List<T> pagedQueryByDate(String statementName, Object parameterObject,int pageNo,int pageSize) {
		return this.getBaseDAO().pagedQueryByDate(statementName, parameterObject,pageNo,pageSize);
	}
	
	public int getCount(String statementName, Object parameterObject) {
		return this.getBaseDAO().getCount(statementName, parameterObject);
	}

	public void removeBySql(T entity, String statementName, Object parameter) {
		this.getBaseDAO().removeBySql(entity, statementName, parameter);
	}

	/**
	 * Describes the columns a query would return without fetching rows: the query is wrapped and
	 * run once, and its result set metadata becomes one map per column with keys name, type and
	 * size.
	 */
	public List<Map<String, String>> getColunmBySql(String sql) {
		ResultSet rs = null;
		MyConnection conn = DBTools.getConnection();
		ResultSetMetaData dmd = null;
		Statement stmt = null;
		List<Map<String, String>> l = new ArrayList<Map<String, String>>();
		try {
			stmt = conn.createStatement();
			// For sql "select a, b from x" this builds "select * from (select a, b from x) t where
			// 1=0"; the always-false condition returns no rows but still exposes the column list.
			StringBuilder sb = new StringBuilder("select * from (").append(sql)
					.append(") t where 1=0");
			rs = stmt.executeQuery(sb.toString());
			dmd = rs.getMetaData();
			// JDBC column indexes start at 1, hence i + 1 in a zero-based loop.
			for (int i = 0; i < dmd.getColumnCount(); i++) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", dmd.getColumnName(i + 1));
				map.put("type", dmd.getColumnTypeName(i + 1));
				// Display size is stored as a string, so every map holds only String values.
				map.put("size", dmd.getColumnDisplaySize(i + 1)+"");
				l.add(map);
			}
		} catch (SQLException e) {
			log.error("sql="+sql);
			log.error("param="+sql);
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, closing the result set, statement and connection
			// through DBTools.
			DBTools.closeAll(rs, stmt, conn);
		}
		return l;
	}

	/**
	 * Manual check: a bare name is passed, so the query run is "select * from (V_PIM_ORG) t where
	 * 1=0", after which each column's name, type and size are printed.
	 */
	public static void main(String[] args) {
		BaseServiceImpl bsi = new BaseServiceImpl();
		List<Map<String, String>> l = bsi.getColunmBySql("V_PIM_ORG");
		for (Map map : l) {
			System.out.println("------------");
			System.out.println(map.get("name"));
			System.out.println(map.get("type"));
			System.out.println(map.get("size"));
		}
	}

	 public Map<String,Object> queryForMap(String statementName, Object parameterObject,String keyProperty){
		 return this.getBaseDAO().queryForMap(statementName, parameterObject, keyProperty);
	 }
	 
	 /**
	  * Builds a DAO for the connection in connectionMap. A DriverManagerDataSource is made from
	  * the map's driverClassName, url, username and password entries. It is wrapped in a MyBatis
	  * Environment with JDBC transactions and set on the Configuration bean named
	  * dynamicSqlSessionConfig, and a session factory is then built from that configuration.
	  */
	 public void bulidDynamicService(Map<String,String> connectionMap)
	 {
		 Configuration configuration = (Configuration)MyBeanFactory.getBean("dynamicSqlSessionConfig");
		 SqlSessionFactoryBuilder sqlSessionFactoryBuilder = new SqlSessionFactoryBuilder(); 
	     DriverManagerDataSource dataSource = new DriverManagerDataSource();
	     dataSource.setDriverClassName(connectionMap.get("driverClassName"));
	     dataSource.setUrl(connectionMap.get("url"));  
	     dataSource.setUsername(connectionMap.get("username"));  
	     dataSource.setPassword(connectionMap.get("password")); 
	     DynamicDAOImpl<T> dynamicDao = new DynamicDAOImpl<T>();
	     try {
	          // The environment id is the simple class name of DynamicSqlSessionConfiguration.
	          Environment environment = new Environment(DynamicSqlSessionConfiguration.class.getSimpleName(), new JdbcTransactionFactory(), dataSource);  
	          configuration.setEnvironment(environment); 
	          dynamicDao.setSqlSessionFactory(sqlSessionFactoryBuilder.build(configuration));
	          // Both fields are assigned only after the factory is built, so if any step in the
	          // try throws, the error is logged and the previous DAO selection stays in effect.
	          this.connMap = connectionMap;
	          this.baseDAO = dynamicDao;
	      }catch(Exception e)
	      {
	    	  log.error(e);
	      }
	 }
	 
	 public Map<String,String> getConnMap()
	 {
		 return this.connMap;
	 }

	 public void restoreDefaultConnection()
	 {
		 // With both fields null, getBaseDAO goes back to the baseDao bean.
		 this.connMap = null;
		 this.baseDAO = null;
	 }
	 
	 /**
	  * Precondition: baseDAO must hold the DynamicDAOImpl installed by bulidDynamicService;
	  * endDynamicTransaction casts it the same way.
	  */
	 public void startDynamicTransaction()
	 {
		 ((DynamicDAOImpl)this.baseDAO).startDynamicTransaction();
	 }	 
	
	 public void endDynamicTransaction()
	 {
		 ((DynamicDAOImpl)this.baseDAO).endDynamicTransaction();
	 }
}
