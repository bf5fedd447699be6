/*
 * Maps generic entity CRUD, lookup and paging onto MyBatis statements whose ids are the entity's
 * fully qualified class name followed by a fixed suffix, run through the session from the
 * DynamicSqlSessionDaoSupport parent. Key values are read and written through the entity's own
 * getPrimaryKeyValue and setPrimaryKeyValue, so saveOrUpdate picks insert or update by whether the
 * key is null. Paged queries first count with a companion statement whose id CountStatementUtil
 * derives from the select id, then fetch one window with RowBounds. Uniqueness checks use JDBC
 * metadata on a connection taken from the configured data source.
 */
package com.valvoza.framework.dao.impl;

import com.valvoza.framework.dao.BaseDAO;
import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.exception.DAOException;
import com.valvoza.framework.mybatis.CountStatementUtil;
import com.valvoza.framework.mybatis.DynamicSqlSessionDaoSupport;
import com.valvoza.framework.util.Pager;
import com.valvoza.framework.util.UUIDGenerator;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.RowBounds;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.util.Assert;

public class DynamicDAOImpl<T extends BaseDomain> extends DynamicSqlSessionDaoSupport implements BaseDAO<T>{
	private static final Log log = LogFactory.getLog(DynamicDAOImpl.class);
	
	@SuppressWarnings("unchecked")
	@Override
	public T get(Class entityClass, Serializable id) {
		return this.getSqlSession().selectOne(entityClass.getName()+POSTFIX_GET_PRIMARYKEY,id);

	}

	@SuppressWarnings("unchecked")
	@Override
	public T get(T entity) {
		Serializable pk = getPrimaryKeyValue(entity);
		// Uses the runtime class, so a subclass entity resolves to statements under the subclass
		// name; a composite key reaches the statement as the Serializable array BaseDomain builds.
		return get(entity.getClass(),pk);
	}

	@Override
	public List<T> getAll(Class<T> entityClass) {
		// Runs the same select statement as findByObject, but with no parameter object.
		return this.getSqlSession().selectList(entityClass.getName()+POSTFIX_SELECT, null);
	}
	
	public Serializable insert(T entity){
		this.getSqlSession().insert(entity.getClass().getName()+POSTFIX_INSERT, entity);
		// The key is read after the insert, so it returns a value the statement stored into the
		// entity as well as one set beforehand.
		return getPrimaryKeyValue(entity);
	}

	public Serializable update(T entity){
		this.getSqlSession().update(entity.getClass().getName()+POSTFIX_UPDATE,entity);
		return getPrimaryKeyValue(entity);
	}
	
	public int update(String statementName, Object entity){
		return this.getSqlSession().update(statementName,entity);
	}

	@Override
	public Serializable saveOrUpdate(T entity) {		
		// A null key, or an empty String key that getPrimaryKeyValue turns into null, marks a new
		// row; the UUID sequence is set on the entity before the insert so the row and the
		// returned value match. A composite key comes back as an array, never null, so such
		// entities always go to update.
		Serializable pk = getPrimaryKeyValue(entity);
		if(pk ==null){
			pk = UUIDGenerator.getInstanse().getSequence();
			setPrimaryKeyValue(entity, pk);
			insert(entity);
		}else{
			update(entity);
		}
		
		return pk;
	}
	
	/**
	 * Each element is saved with its own statements in iteration order; an exception partway
	 * leaves earlier elements already written, with nothing undone here.
	 */
	public void saveOrUpdate(Collection<T> coll){
		Iterator<T> iterator = coll.iterator();
		T entity =null;
		while(iterator.hasNext()){
			entity=iterator.next();
			saveOrUpdate(entity);
		}
	}
	
	public void removeBySql(T entity, String statementName, Object parameter){		
		// statementName is a suffix appended to the entity's class name, not a full statement id
		// as in find or update(String, Object).
		this.getSqlSession().delete(entity.getClass().getName()+statementName,parameter);
		
	}

	public void remove(T entity) {
		// Passes the whole entity to the delete statement, whereas removeById passes only the key
		// value.
		this.getSqlSession().delete(entity.getClass().getName()+POSTFIX_DELETE,entity);
	}
	
	public void removeById(Class entityClass, Serializable id) {
		this.getSqlSession().delete(entityClass.getName()+POSTFIX_DELETE_PRIAMARYKEY,id);
	}
	
	public void removeById(T entity) {
		Serializable id = getPrimaryKeyValue(entity);
		this.removeById(entity.getClass(),id);
	}
	
	public void remove(Collection<T> coll){
		Iterator<T> iterator = coll.iterator();
		T entity =null;
		while(iterator.hasNext()){
			entity=iterator.next();
			this.remove(entity);
		}
	}
	
	public void removeById(Collection<T> coll){
		Iterator<T> iterator = coll.iterator();
		T entity =null;
		while(iterator.hasNext()){
			entity=iterator.next();
			this.removeById(entity);
		}
	}	
	
	public List<T> findByMap(Class<T> entityClass, Map map) {
		return this.getSqlSession().selectList(entityClass.getName()+POSTFIX_SELECTMAP,map);
	}
	
	public List<T> findByObject(Class<T> entityClass, Object entity) {
		return this.getSqlSession().selectList(entityClass.getName()+POSTFIX_SELECT,entity);
	}
	
	public List<T> findByLike(Class<T> entityClass, Object entity) {
		return this.getSqlSession().selectList(entityClass.getName()+POSTFIX_SELECT_LIKE,entity);
	}
	
	public List<T> findBy(Class<T> entityClass,String name, Object value){
		// Assert.hasText throws IllegalArgumentException for a null or blank name before any query
		// runs; the map then carries the single name/value pair to the statement.
		Assert.hasText(name);
		Map map = new HashMap();
		map.put(name, value);
		return this.getSqlSession().selectList(entityClass.getName()+POSTFIX_FIND_MAP,map);
		
	}
	
	@SuppressWarnings("unchecked")
	public T findUniqueBy(Class<T> entityClass,String name, Object value){
		Assert.hasText(name);
		Map map = new HashMap();
		try{
			map.put(name, value);
			// selectOne throws when more than one row matches; that and any other failure are
			// logged and turned into null, so null means either no match or an error.
			return this.getSqlSession().selectOne(entityClass.getName()+POSTFIX_FIND_MAP,map);
		} catch (Exception e){
			logger.error("Error when propertie on entity,"+e.getMessage(),e.getCause());
			return null;
		}
	}
	
	public List<T> findByLike(Class<T> entityClass,String name, String value){
		Assert.hasText(name);
		Map map = new HashMap();
		
		map.put(name, value);
		// The findLikeBy entry with value "True" reaches the statement as a parameter beside the
		// property entry.
		map.put("findLikeBy","True");
		return this.getSqlSession().selectList(entityClass.getName()+POSTFIX_FIND_LIKE_MAP,map);
		
	}
	
	/**
	 * Takes a full statement id, not a suffix.
	 */
	public List find(String statementName, Object parameter){
		return this.getSqlSession().selectList(statementName,parameter);
	}
	
	public Object findForObject(String statementName, Object parameter){
		return this.getSqlSession().selectOne(statementName,parameter);
	}
	
	@Override
	public boolean isNotUnique(Object entity,String tableName,String names) {
		Connection con = null;
		// the session's connection is closed as soon as getConnection returns, so the data source's is used
		DataSource dataSource = this.getSqlSession().getConfiguration().getEnvironment().getDataSource();
		try{
			con = DataSourceUtils.getConnection(dataSource);
			// Only the first primary-key row is read; column 4 of getPrimaryKeys is the column
			// name. With no rows, next() fails and getRow() is 0, so a table without a key reports
			// unique.
			ResultSet dbMetaData = con.getMetaData().getPrimaryKeys(con.getCatalog(), null, tableName);
	        dbMetaData.next();
	        if(dbMetaData.getRow() <=0)
	        	return true;
	        else{
	            String primarykey = dbMetaData.getString(4);
	            // indexOf is a substring test: names "name,code" with key "id" gives -1 and passes
	            // "id" to countSame; "uid" would also contain "id". Uniqueness holds when the
	            // count is zero.
	            if(names.indexOf(primarykey)<=-1)
	            	return BaseDAOImpl.countSame(con, entity, tableName, names, primarykey) == 0;
	            return BaseDAOImpl.countSame(con, entity, tableName, names, null) == 0;
	        }		
		}catch (Exception e) {
			logger.error(e.getMessage(),e);
			return false;
		}finally{
			DataSourceUtils.releaseConnection(con, dataSource);
		}
	}
	
	public Pager pagedQuery(Class entityClass, Object parameterObject, int pageNo, int pageSize){
		return pagedQuery(entityClass.getName()+POSTFIX_SELECT,parameterObject,pageNo,pageSize);
	}

	public Pager pagedQuery(String statementName, Object parameterObject, int pageNo,
			int pageSize){
		// The total comes from the count statement, run separately before the page fetch.
		int totalRecord=this.getCount(statementName, parameterObject);
		// pageNo counts from 1: page 3 with size 10 skips 20 rows and returns up to 10.
		List<T> result = this.getSqlSession().selectList(statementName, parameterObject,new RowBounds((pageNo-1)*pageSize,pageSize));
		return new Pager(pageNo,totalRecord,result,pageSize);
		
	}
	
	public List<T> pagedList(String statementName, Object parameterObject, int pageNo,
			int pageSize){
		return this.getSqlSession().selectList(statementName, parameterObject,new RowBounds((pageNo-1)*pageSize,pageSize));
		
	}
	
	public List pagedQueryByDate(String statementName, Object parameterObject, int pageNo,
			int pageSize){
		return this.getSqlSession().selectList(statementName, parameterObject,new RowBounds((pageNo-1)*pageSize,pageSize));
		
	}
	
	public int getCount(String statementName, Object parameterObject) {
		// prepareCountQuery only reports a missing count statement, so selectOne still runs with
		// the derived id; a null count is read as 0.
		prepareCountQuery(statementName);
		Integer count = getSqlSession().selectOne(
				CountStatementUtil.getCountStatementId(statementName),
				parameterObject);
		return (count != null) ? count.intValue() : 0;
	}
	
	protected void prepareCountQuery(String selectQuery){
		String countQuery=CountStatementUtil.getCountStatementId(selectQuery);
		// Scans every mapped statement for the derived count id; any match returns early.
		Collection<MappedStatement> msts=this.getSqlSession().getConfiguration().getMappedStatements();
		int cnt = 0;
		
		for (Object mst : msts) {
			if(mst instanceof MappedStatement){
				if(((MappedStatement)mst).getId().equals(countQuery)){
					cnt++;
				}
					
			}
		}
		if(cnt>0)
			return;
		
		// Without a match a DAOException naming the expected id is built and its stack trace
		// printed, and the caller continues.
		try {
			throw new DAOException(
					"There is no statement named " + countQuery
							+ " in this SqlMap.");
		} catch (DAOException e) {
			e.printStackTrace();
		}
	}
	
	@SuppressWarnings("unchecked")
	private Serializable getPrimaryKeyValue(T entity){
		// The entity receives itself, so its primaryKeyName() decides which property is read.
		return entity.getPrimaryKeyValue(entity);
	}
	
	@SuppressWarnings("unchecked")
	private void setPrimaryKeyValue(T entity, Serializable pk) {
		entity.setPrimaryKeyValue(entity,pk);
	}

	@Override
	public DataSource getDataSource() {
		return null;
	}

	@Override
	public Map<String, Object> queryForMap(String statementName, Object parameterObject,
			String keyProperty) {
		// MyBatis selectMap keys each result row by its keyProperty value.
		return this.getSqlSession().selectMap(statementName, parameterObject,keyProperty);
	}

	

}
