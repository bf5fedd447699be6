/*
 * Implements the generic entity DAO on MyBatis. Most methods build a mapped-statement id from the
 * entity class's fully qualified name plus a fixed suffix (for example com.x.User + ".insert") and
 * pass it, with the entity or a parameter map, to the SqlSession from SqlSessionDaoSupport. Key
 * handling goes through the entity's own getPrimaryKeyValue/setPrimaryKeyValue, and saveOrUpdate
 * chooses insert or update by whether that key is null. Paged queries first count with a companion
 * statement whose id comes from CountStatementUtil, then fetch one page through RowBounds. The
 * uniqueness check bypasses MyBatis and runs plain JDBC on a connection from the configured
 * DataSource.
 */
package com.valvoza.framework.dao.impl;

import com.valvoza.framework.dao.BaseDAO;
import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.exception.DAOException;
import com.valvoza.framework.mybatis.CountStatementUtil;
import com.valvoza.framework.util.Pager;
import com.valvoza.framework.util.UUIDGenerator;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.RowBounds;
import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.springframework.jdbc.datasource.DataSourceUtils;
import org.springframework.util.Assert;

/**
 * 基础DAO实现,负责连接数据库及提供标准的增删改查功能实现
 */
public class BaseDAOImpl<T extends BaseDomain> extends SqlSessionDaoSupport implements BaseDAO<T> {

    /* log */
    private static final Log log = LogFactory.getLog(BaseDAOImpl.class);

    /**
     * 根据主键读取实体对象
     * 
     * @param entityClass
     *            实体类型
     * @param id
     *            主键
     * @return 实体对象
     */
    @Override
    @SuppressWarnings("unchecked")
    public T get(Class entityClass, Serializable id) {
        // Needs a mapped statement named <class name>.getByPrimaryKey; selectOne returns null when
        // no row matches and MyBatis throws when more than one does.
        return getSqlSession().selectOne(entityClass.getName() + POSTFIX_GET_PRIMARYKEY, id);
    }

    @Override
    public T get(T entity) {
        Serializable pk = getPrimaryKeyValue(entity);
        // The lookup uses the entity's runtime class, so a subclass instance is looked up under
        // the subclass's statement namespace.
        return this.get(entity.getClass(), pk);
    }

    /**
     * 获得多个实体
     * 
     * @return 实体集合
     */
    @Override
    @SuppressWarnings("unchecked")
    public List<T> getAll(Class<T> entityClass) {
        // Passes null as the parameter, so the .select statement must cope with having no
        // criteria; findByObject and pagedQuery(Class, ...) reuse the same statement with a
        // criteria object.
        return getSqlSession().selectList(entityClass.getName() + POSTFIX_SELECT, null);
    }

    /**
     * 保存实体
     * 
     * @param entity
     *            实体的数据
     * @return 实体主键值
     */
    @Override
    public Serializable insert(T entity) {
        getSqlSession().insert(entity.getClass().getName() + POSTFIX_INSERT, entity);
        // The key is read back from the entity after the insert, so a key written into the entity
        // during the insert is what gets returned.
        return getPrimaryKeyValue(entity);
    }

    /**
     * 更新实体
     * 
     * @param entity
     *            实体对象
     * @return 主键
     */
    @Override
    public Serializable update(T entity) {
        // The row count MyBatis returns is dropped: callers get the entity's key, not whether any
        // row changed.
        getSqlSession().update(entity.getClass().getName() + POSTFIX_UPDATE, entity);
        return getPrimaryKeyValue(entity);
    }

    @Override
    public int update(final String statementName, final Object entity) {
    	// Unlike update(T), this takes a full statement id and returns the affected-row count.
    	return getSqlSession().update(statementName,entity);
    }

    /**
     * 若主键为NULL则进行保存实体,反之进行更新操作
     * 
     * @param entity
     *            实体对象
     * @return 主键
     */
    @Override
    public Serializable saveOrUpdate(T entity) {
        Serializable pk = getPrimaryKeyValue(entity);
        // A null key means a new entity: a UUIDGenerator sequence is stored in the entity before
        // the insert, so the .insert statement sees it and the same value is returned. Any
        // non-null key, even one with no row yet, goes to update.
        if (pk == null) {
            pk = UUIDGenerator.getInstanse().getSequence();
            setPrimaryKeyValue(entity, pk);
            this.insert(entity);
        } else {
            this.update(entity);
        }
        return pk;
    }

    /**
     * 保存或是更新多个实体对象
     * 
     * @param entityList
     *            实体对象集合
     */
    @Override
    public void saveOrUpdate(Collection<T> entityList) {
        // Each element is handled separately through saveOrUpdate(T); an empty collection does
        // nothing.
        Iterator<T> iterator = entityList.iterator();
        T entity = null;
        while (iterator.hasNext()) {
            entity = iterator.next();
            this.saveOrUpdate(entity);
        }
    }

    @Override
    public void removeBySql(T entity, String statementName, Object parameter) {
        // statementName is a suffix here, appended to the entity's class name: ".deleteByStatus"
        // gives <class>.deleteByStatus. The entity supplies only its class, and parameter is what
        // the statement receives.
        getSqlSession().delete(entity.getClass().getName() + statementName, parameter);
    }

    /**
     * 删除实体对象
     * 
     * @param entity
     *            提交删除的实体对象
     */
    @Override
    public void remove(T entity) {
        // Passes the whole entity to the .delete statement, which decides which properties form
        // the condition, whereas removeById passes only the key.
        getSqlSession().delete(entity.getClass().getName() + POSTFIX_DELETE, entity);
    }

    /**
     * 根据主键删除实体对象
     * 
     * @param entityClass
     *            实体类型
     * @param id
     *            主键
     */
    @Override
    public void removeById(Class entityClass, Serializable id) {
        getSqlSession().delete(entityClass.getName() + POSTFIX_DELETE_PRIAMARYKEY, id);
    }

    /**
     * 删除实体对象
     * 
     * @param entity
     *            提交删除的实体对象
     */
    @Override
    public void removeById(T entity) {
        Serializable id = this.getPrimaryKeyValue(entity);
        this.removeById(entity.getClass(), id);
    }

    /**
     * 删除多个对象
     * 
     * @param entityList
     *            提交删除的实体集合
     */
    @Override
    public void remove(Collection<T> entityList) {
        Iterator<T> iterator = entityList.iterator();
        T entity = null;
        while (iterator.hasNext()) {
            entity = iterator.next();
            this.remove(entity);
        }
    }

    /**
     * 删除多个对象
     * 
     * @param entityList
     *            提交删除的实体集合
     */
    @Override
    public void removeById(Collection<T> entityList) {
        Iterator<T> iterator = entityList.iterator();
        T entity = null;
        while (iterator.hasNext()) {
            entity = iterator.next();
            this.removeById(entity);
        }
    }

    /**
     * 根据多个属性值查询实体
     * 
     * @param entityClass
     *            实体类型
     * @param map
     *            查询条件属性值Map型
     * @return 查询实体集合
     */
    @Override
    public List<T> findByMap(Class<T> entityClass, Map map) {
        return getSqlSession().selectList(entityClass.getName() + POSTFIX_SELECTMAP, map);
    }

    @Override
    public List<T> findByObject(Class<T> entityClass, Object entity) {
        return getSqlSession().selectList(entityClass.getName() + POSTFIX_SELECT, entity);
    }

    @Override
    public List<T> findByLike(Class<T> entityClass, Object entity) {
        return getSqlSession().selectList(entityClass.getName() + POSTFIX_SELECT_LIKE, entity);
    }

    /**
     * 根据属性名和属性值查询对象.
     * 
     * @return 符合条件的对象列表
     */
    @Override
    public List<T> findBy(Class<T> entityClass, String name, Object value) {
        // Assert.hasText rejects a null, empty or blank property name with
        // IllegalArgumentException before any query runs; the name becomes the map key the
        // .findByMap statement reads.
        Assert.hasText(name);
        Map map = new HashMap();
        map.put(name, value);
        return getSqlSession().selectList(entityClass.getName() + POSTFIX_FIND_MAP, map);
    }

    /**
     * 按属性查找唯一对象, 匹配方式为相等.
     */
    @Override
    public T findUniqueBy(Class<T> entityClass, String name, Object value) {
        Assert.hasText(name);
        Map map = new HashMap();
        // Any exception from selectOne, including more than one matching row, is logged and turned
        // into null, so null means either no row or a failed query; logger is the one inherited
        // from Spring's DaoSupport.
        try {
            map.put(name, value);
            return getSqlSession().selectOne(entityClass.getName() + POSTFIX_FIND_MAP, map);
        } catch (Exception e) {
            logger.error("Error when propertie on entity," + e.getMessage(), e.getCause());
            return null;
        }

    }

    /**
     * 根据属性名和属性值模糊查询对象.
     */
    @Override
    public List<T> findByLike(Class<T> entityClass, String name, String value) {
        Assert.hasText(name);
        Map map = new HashMap();
        map.put(name, value);
        // Adds the fixed entry findLikeBy = "True" to the parameter map next to the property; the
        // .findLikeByMap statement receives both.
        map.put("findLikeBy", "True");
        return getSqlSession().selectList(entityClass.getName() + POSTFIX_FIND_LIKE_MAP, map);
    }

    /**
     * 根据条件查询LIST(列表或是集合返回情况)
     * 
     * @param statementName
     *            需要执行的查询SQL语句名称
     * @param parameter
     *            条件参数
     * @return 参数值实体列表
     */
    @Override
    public List find(String statementName, Object parameter) {
        return getSqlSession().selectList(statementName, parameter);
    }
    
    /**
     * 查询单个值
     * 
     * @param statementName
     * @param parameter
     * @return
     */
    @Override
    public Object findForObject(String statementName, Object parameter) {
        return getSqlSession().selectOne(statementName, parameter);
    }

    @Override
    public boolean isNotUnique(Object entity, String tableName, String names) {
        Connection con = null;
        // Returns true when no other row shares the values of the comma-separated columns in
        // names, and also when the table reports no primary key. It returns false when such a row
        // exists, or when any exception occurs, since isUnique is never changed.
        boolean isUnique = false;
        // the session's connection is closed as soon as getConnection returns, so the data source's is used
        DataSource dataSource = getSqlSession().getConfiguration().getEnvironment().getDataSource();
        try {
            con = DataSourceUtils.getConnection(dataSource);
            DatabaseMetaData dbMetaData = con.getMetaData();
            // Only the first row of the primary-key metadata is read; column 4 of getPrimaryKeys
            // is COLUMN_NAME, so a composite key contributes just one column.
            ResultSet rs = dbMetaData.getPrimaryKeys(con.getCatalog(), null, tableName);
            rs.next();
            // When the table reports no primary key, next() is false and getRow() gives 0, so the
            // check passes without counting.
            if (rs.getRow() <= 0) {
                return true;
            }
            String primarykey = rs.getString(4);
            // indexOf is a substring test on the names text. If the key column appears there, the
            // key is itself a compared column and the entity's own row is not excluded; otherwise
            // the row holding the entity's key is excluded, so an entity being updated does not
            // clash with itself.
            if (names.indexOf(primarykey) > -1) {
                return countSame(con, entity, tableName, names, null) == 0;
            } else {
                return countSame(con, entity, tableName, names, primarykey) == 0;
            }
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
        } finally {
            // The connection is released here on every path, including the early returns above.
            DataSourceUtils.releaseConnection(con, dataSource);
        }
        return isUnique;
    }

    /**
     * 统计表中names各列（逗号分隔）与entity取值相同的记录数；给出primarykey时不计entity自身
     */
    static int countSame(Connection con, Object entity, String tableName, String names, String primarykey) throws Exception {
        // For names "code, name" and key "id" this builds: select count(*) from T where 1=1 and
        // code = ? and name = ? and id <> ?; the leading 1=1 lets every condition start with
        // "and". Values are bound in the order they were added.
        String sql = "select count(*) from " + tableName + " where 1=1";
        List<Object> values = new ArrayList<Object>();
        for (String name : names.split(",")) {
            sql += " and " + name.trim() + " = ?";
            // Each trimmed name serves both as the column and as the bean property read through
            // PropertyUtils, so property names must match column names.
            values.add(PropertyUtils.getProperty(entity, name.trim()));
        }
        Object id = primarykey == null ? null : PropertyUtils.getProperty(entity, primarykey);
        // A null key, as on an entity not yet saved, adds no exclusion, so every matching row is
        // counted.
        if (id != null) {
            sql += " and " + primarykey + " <> ?";
            values.add(id);
        }
        PreparedStatement stmt = con.prepareStatement(sql);
        try {
            for (int i = 0; i < values.size(); i++) {
                stmt.setObject(i + 1, values.get(i));
            }
            ResultSet rs = stmt.executeQuery();
            rs.next();
            return rs.getInt(1);
        } finally {
            // Closing the statement also closes its result set, on every path.
            stmt.close();
        }
    }

    /**
     * @param parameterObject
     *            查询条件
     * @param pageSize
     *            每页记录数
     * @param pageNo
     *            当前页号(开始页号 1)
     */
    @SuppressWarnings("unchecked")
    @Override
    public Pager pagedQuery(Class entityClass, final Object parameterObject, final int pageNo, final int pageSize) {
        // Delegates with <class>.select, so a count statement must exist under the id
        // CountStatementUtil derives from that name.
        return pagedQuery(entityClass.getName() + POSTFIX_SELECT, parameterObject, pageNo, pageSize);
    }

    /**
     * @param statementName
     * @param parameterObject
     * @param pageNo
     * @param pageSize
     * @return
     */
    @SuppressWarnings("unchecked")
    @Override
    public Pager pagedQuery(final String statementName, final Object parameterObject, final int pageNo,
        final int pageSize) {
        // Count and page are two separate queries with the same parameter. pageNo is 1-based:
        // pageNo 3 with pageSize 20 skips 40 rows and fetches up to 20.
        int totalRecord = getCount(statementName, parameterObject);
        final List<T> result = getSqlSession().selectList(statementName, parameterObject,
            new RowBounds((pageNo - 1) * pageSize, pageSize));
        return new Pager<T>(pageNo, totalRecord, result, pageSize);
    }
    
    @SuppressWarnings("unchecked")
    @Override
	public List<T> pagedList(String statementName, Object parameterObject,int pageNo,int pageSize){
    	// Uses the same page arithmetic as pagedQuery but runs no count query; pageNo 1 starts at
    	// offset 0.
    	return getSqlSession().selectList(statementName, parameterObject, new RowBounds((pageNo-1)*pageSize, pageSize));
    }

    @SuppressWarnings("unchecked")
    @Override
    public List pagedQueryByDate(final String statementName, final Object parameterObject, final int pageNo,
        final int pageSize) {
        return getSqlSession().selectList(statementName, parameterObject,
            new RowBounds((pageNo - 1) * pageSize, pageSize));
    }

    @Override
    public int getCount(final String statementName, final Object parameterObject) {
        // When the count statement is missing, prepareCountQuery only prints a stack trace, and
        // MyBatis then throws when selectOne looks up that id.
        prepareCountQuery(statementName);
        final Integer count = getSqlSession().selectOne(CountStatementUtil.getCountStatementId(statementName),
            parameterObject);
        // A null count result is reported as 0, and Pager receives that total.
        if (count != null) {
            return count.intValue();
        } else {
            return 0;
        }
    }

    /**
     * 检查对应的计数查询语句是否存在，不存在时打印异常
     * 
     * @param selectQuery
     */
    protected void prepareCountQuery(String selectQuery) {
        String countQuery = CountStatementUtil.getCountStatementId(selectQuery);
        Collection<MappedStatement> msts = getSqlSession().getConfiguration().getMappedStatements();
        int cnt = 0;
        // Scans every mapped statement for an exact id match; the instanceof test guards the raw
        // element type.
        for (Object mst : msts) {
            if (mst instanceof MappedStatement && ((MappedStatement) mst).getId().equals(countQuery)) {
                cnt++;
            }
        }

        if (cnt > 0) {
            return;
        }

        try {
            // The DAOException is thrown and caught at once, so a missing count statement is
            // reported on standard error and never reaches the caller.
            throw new DAOException("There is no statement named " + countQuery + " in this SqlMap.");
        } catch (DAOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获得实体主键.
     */
    private Serializable getPrimaryKeyValue(T entity) {
        // The entity supplies its own key accessor, so the DAO needs no knowledge of which
        // property holds the key.
        return entity.getPrimaryKeyValue(entity);
    }

    /**
     * 设置实体主键
     */
    private void setPrimaryKeyValue(T entity, Serializable pk) {
        entity.setPrimaryKeyValue(entity, pk);
    }

    @Override
    public Map<String,Object> queryForMap(String statementName, Object parameterObject, String keyProperty) {
        // selectMap keys each result row by its keyProperty value; rows with the same key value
        // overwrite one another.
        return getSqlSession().selectMap(statementName, parameterObject, keyProperty);
    }
    
    @Override
    public DataSource getDataSource() {
	        // Returns null; isNotUnique takes its DataSource from the MyBatis configuration
	        // instead of calling this method.
	        return null;
	    }
}
