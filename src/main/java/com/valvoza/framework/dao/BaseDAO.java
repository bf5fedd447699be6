package com.valvoza.framework.dao;

import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.util.Pager;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

/**
 * 框架的BASE-DAO接口，负责定义基础增删改查功能
 */
public interface BaseDAO<T extends BaseDomain> {

    /**
     * Statement ids are built as the entity class's full name plus one of these postfixes, e.g.
     * "com.x.User.getByPrimaryKey". Each mapper must declare its statements under that namespace.
     */
    String POSTFIX_GET_PRIMARYKEY = ".getByPrimaryKey";

    String POSTFIX_INSERT = ".insert";

    String POSTFIX_UPDATE = ".update";

    String POSTFIX_DELETE = ".delete";

    String POSTFIX_DELETE_PRIAMARYKEY = ".deleteByPrimaryKey";

    String POSTFIX_SELECT = ".select";

    String POSTFIX_SELECT_LIKE = ".selectByLike";

    String POSTFIX_SELECTMAP = ".selectByMap";

    String POSTFIX_SELECTSQL = ".selectBySql";

    String POSTFIX_COUNT = ".count";

    String POSTFIX_FIND_LIKE_MAP = ".findLikeByMap";

    String POSTFIX_FIND_MAP = ".findByMap";

    /**
     * 根据主键获得实体对象
     * 
     * @param entityClass
     *            实体类型
     * @param id
     *            主键
     * @return 实体对象读取成功返回实体实例否则返回null
     */
    T get(Class entityClass, Serializable id);

    /**
     * 根据主键获得实体对象
     * 
     * @param entity
     * @return
     */
    T get(T entity);

    /**
     * 取得所有实体
     * 
     * @return
     */
    List<T> getAll(Class<T> entityClass);

    /**
     * 保存实体
     * 
     * @param entity
     *            实体对象
     * @return 执行结果
     */
    Serializable insert(T entity);

    /**
     * 更新实体对象
     * 
     * @param entity
     *            实体对象
     * @return 执行结果
     */
    Serializable update(T entity);

    /**
     * Runs the named statement as given, with no class prefix, and returns the number of affected
     * rows.
     */
    int update(String statementName, Object entity);

    /**
     * 根据实体主键的值是否存在确定insert/update实体对象
     * 
     * @param entity
     *            实体对象
     * @return 执行结果
     */
    Serializable saveOrUpdate(T entity);

    /**
     * 保存或是更新多个实体对象
     * 
     * @param coll
     *            实体对象集合
     */
    void saveOrUpdate(Collection<T> coll);

    /**
     * 删除实体对象
     * 
     * @param entity
     *            实体对象
     */
    void remove(T entity);

    /**
     * 根据实体主键删除实体对象
     * 
     * @param entityClass
     *            实体类型
     * @param id
     *            主键
     */
    void removeById(Class entityClass, Serializable id);

    /**
     * 根据实体主键删除实体对象
     * 
     * @param entity
     *            实体对象
     */
    void removeById(T entity);

    /**
     * 删除多个实体对象
     * 
     * @param coll
     *            实体对象集合
     */
    void remove(Collection<T> coll);

    /**
     * 根据主键删除多个实体对象
     * 
     * @param coll
     *            实体对象集合
     */
    void removeById(Collection<T> coll);

    /**
     * 按照Map条件查询(返回实体集合)
     * 
     * @param entityClass
     *            实体类型
     * @param map
     *            查询条件map
     * @return 返回接果集列表
     */
    List<T> findByMap(Class<T> entityClass, Map map);

    /**
     * Uses the entity class's ".select" statement with the object as its condition.
     */
    List<T> findByObject(Class<T> entityClass, Object entity);

    /**
     * Uses the entity class's ".selectByLike" statement with the object as its condition.
     */
    List<T> findByLike(Class<T> entityClass, Object entity);

    /**
     * The statement name is used as given, with no class prefix.
     */
    List find(String statementName, Object parameter);

    /**
     * 根据对象属性值查询实体列表
     * 
     * @param entityClass
     *            实体类型
     * @param name
     *            属性名称
     * @param value
     *            属性值
     * @return 该属性值的实体，无则返回空列表
     */
    List<T> findBy(Class<T> entityClass, String name, Object value);

    /**
     * 根据对象属性值查询实体
     * 
     * @param entityClass
     * @param name
     * @param value
     * @return
     */
    T findUniqueBy(Class<T> entityClass, String name, Object value);

    /**
     * 根据对象属性值进行模糊查询实体
     * 
     * @param entityClass
     *            实体类型
     * @param name
     *            属性名称
     * @param value
     *            属性值
     * @return 该属性值的实体，无则返回空列表
     */
    List<T> findByLike(Class<T> entityClass, String name, String value);

    /**
     * 根据条件查询单个对象
     * 
     * @param statementName
     * @param parameter
     * @return
     */
    Object findForObject(String statementName, Object parameter);

    /**
     * 验证实体是值是否存在
     * 
     * @param entity
     * @param names
     * @param tableName
     * @return 确定实体是否存在，如果返回true，则不存在否则已经存在
     */
    boolean isNotUnique(Object entity, String tableName, String names);

    /**
     * 分页查询独立的实体列表(查询条件为实体对象)
     * 
     * @param entityClass
     *            实体类型
     * @param parameterObject
     *            实体对象(作为查询条件参数)
     * @param pageNo
     *            页号
     * @param pageSize
     *            页大小
     * @return 结果集
     */
    Pager pagedQuery(Class entityClass, Object parameterObject, int pageNo, int pageSize);

    /**
     * 分页查询独立的实体列表(查询条件为实体对象)
     * 
     * @param statementName
     *            查询语句名称
     * @param parameterObject
     *            实体对象(作为查询条件参数)
     * @param pageNo
     *            页号
     * @param pageSize
     *            页大小
     * @return 结果集
     */
    Pager pagedQuery(String statementName, Object parameterObject, int pageNo, int pageSize);

    /**
     * Returns one page of rows only, without a total count. pageNo starts at 1.
     */
    List pagedQueryByDate(String statementName, Object parameterObject, int pageNo, int pageSize);

    /**
     * 查询符合条件的记录总数
     * 
     * @param statementName
     *            查询语句名称
     * @param parameterObject
     *            查询条件对象(一般为javabean/map对象)
     * @return 符合条件的记录总数，无则返回0
     */
    int getCount(String statementName, Object parameterObject);

    /**
     * Access to the data source behind this DAO.
     */
    DataSource getDataSource();

    /**
     * statementName is appended to the entity's class name, so it must start with a dot, e.g.
     * ".deleteByCode".
     */
    void removeBySql(T entity, String statementName, Object parameter);

    /**
     * Builds a map keyed by each row's keyProperty value.
     */
    Map<String,Object> queryForMap(String statementName, Object parameterObject, String keyProperty);
    
    /**
     * Returns one page without running a count query. pageNo starts at 1, e.g. pageNo 3 with
     * pageSize 10 skips 20 rows.
     */
    List<T> pagedList(String statementName, Object parameterObject, int pageNo, int pageSize);
}
