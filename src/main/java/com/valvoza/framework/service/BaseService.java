/*
 * Declares the generic data-access contract a service offers for entity type T. It covers lookups,
 * inserts, updates and deletes, and queries by map, object, single field or LIKE pattern. It also
 * covers named-statement queries, counts and paging. It also declares a switchable connection:
 * bulidDynamicService points the service at a connection described by a map, getConnMap reports
 * that map, restoreDefaultConnection returns to the default, and startDynamicTransaction and
 * endDynamicTransaction act on the switched connection.
 */
package com.valvoza.framework.service;

import com.valvoza.framework.util.Pager;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface BaseService<T>
{
	/**
	 * Suffix strings, each beginning with a dot; nothing in this interface or in BaseServiceImpl
	 * reads them directly.
	 */
	public final static String GET_PRIMARYKEY = ".getByPrimaryKey";
	public final static String INSERT = ".insert";
	public final static String UPDATE = ".update";
	public final static String DELETE = ".delete";

	public final static String DELETE_PRIAMARYKEY = ".deleteByPrimaryKey";
	public final static String SELECT = ".select";
	public final static String SELECT_LIKE = ".selectByLike";
	public final static String SELECTMAP = ".selectByMap";
	public final static String SELECTSQL = ".selectBySql";
	public final static String COUNT = ".count";
	public final static String FIND_LIKE_MAP = ".findLikeByMap";
	public final static String FIND_MAP = ".findByMap";
	
	/**
	 * 已废弃，请勿使用
	 * @param entityClass
	 * @param id
	 * @return
	 */
	@Deprecated
	public T get(Class<?> entityClass,Serializable id);
	
	public T get(T entity);

	public List<T> getAll (Class<?> entityClass);

	/**
	 * BaseServiceImpl passes the DAO's Serializable result through unchanged, here and in update
	 * and saveOrUpdate.
	 */
	public Serializable insert(T entity);

	public Serializable update(T entity);
	
	/**
	 * Updates by statement name rather than by entity type; the int is whatever the DAO returns,
	 * passed straight through by BaseServiceImpl.
	 */
	public int update(String statementName, Object entity);
	
	public Serializable saveOrUpdate(T entity);
	
    public void saveOrUpdate(Collection<T> coll);
    
    public void remove(T entity);
    
    /**
     * 已废弃，请勿使用
     * @param entityClass
     * @param id
     */
    @Deprecated
    public void removeById(Class<?> entityClass,Serializable id);
    
    /**
     * 已废弃，请勿使用
     * @param entity
     */
    @Deprecated
    public void removeById(T entity);
    
    public void remove(Collection<T> coll);
    
    /**
     * 已废弃，请勿使用
     * @param coll
     */
    @Deprecated
    public void removeById(Collection<T> coll);
    
    public List<T> findByMap(Class<?> entityClass,Map map);
    
    public List<T> findByObject(Class<?> entityClass,Object entity);
    
    /**
     * 按对象拼凑的LIKE查询
     * @param entityClass
     * @param entity
     * @return
     */
    public List<T> findByLike(Class<?> entityClass,Object entity);
    
    /**
     * Queries by statement name; BaseServiceImpl returns the DAO's raw List as is.
     */
    public List<T> find(String statementName,Object parameter);
    
    public List<T> findBy(Class<?> entityClass,String name,Object value);
    
    public T findUniqueBy(Class<?> entityClass,String name,Object value);
    
    /**
     * 按单个字段的LIKE查询
     * @param entityClass
     * @param name
     * @param value
     */
    public List<T> findByLike(Class<?> entityClass,String name,String value);
    
    public Object findForObject(String statementName,Object parameter);
    
    /**
     * Paging comes in two forms: the pagedQuery overloads return a Pager, keyed either by entity
     * class or by statement name, while pagedQueryByDate and pagedList return only a plain List.
     */
    public Pager<T> pagedQuery(Class<?> entityClass, Object parameterObject,int pageNo,int pageSize);
    
    public Pager<T> pagedQuery(String statementName, Object parameterObject,int pageNo,int pageSize);
    
    public List<T> pagedQueryByDate(String statementName, Object parameterObject,int pageNo,int pageSize);
    
    public int getCount(String statementName, Object parameterObject);
    
    public void removeBySql(T entity,String statementName,Object parameter);
    
    /**
     * 通过sql，查询此sql，所指代表的查询列的基本情况
     * @return
     */
    public List<Map<String, String>> getColunmBySql(String sql);
    
    public Map<String,Object> queryForMap(String statementName, Object parameterObject, String keyProperty);

    public List<T> pagedList(String statementName, Object paramObject,int pageNo, int pageSize);
    
    //可以用于标注DAO框架中，在当前使用BaseService入口时
    //在基BaseServiceImpl层标注使用的链接，若为空，即表示缺省
    //缺省即使用spring中动态注入的。
    public Map<String,String> getConnMap();
    
    /**
     * In BaseServiceImpl the map must carry driverClassName, url, username and password; after a
     * successful call getConnMap returns this same map, and methods that go through getBaseDAO use
     * the new DAO.
     */
    public void bulidDynamicService(Map<String,String> connectionMap);
    
    /**
     * Undoes bulidDynamicService: BaseServiceImpl clears both the map and the DAO, so later calls
     * fall back to the default DAO bean.
     */
    public void restoreDefaultConnection();
    
    /**
     * In BaseServiceImpl this and endDynamicTransaction need a prior successful
     * bulidDynamicService, since they act on the DAO that call installs.
     */
    public void startDynamicTransaction();
    
    public void endDynamicTransaction() ;
    
}
