/*
 * MyBatis plugin that rewrites each statement's SQL just before StatementHandler.prepare runs. It
 * picks a dialect from DialectUtil, then passes the SQL through row-level authorization in
 * AuthSqlBuilder, the dialect's datagrid rewrite, parameter rebinding, ordering, syntax conversion
 * and physical paging. The result is written back into the delegate's BoundSql through MetaObject.
 * For ids ending in Count it first fetches the matching list statement's SQL so the datagrid step
 * can count over it.
 */
package com.valvoza.framework.mybatis;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;

/**
 * @ClassName: PaginationInterceptor
 * @Description: TODO(分页拦截器)
 */
@Intercepts( { @Signature(type = StatementHandler.class, method = "prepare", args = { Connection.class }) })
public class PaginationInterceptor implements Interceptor {
	protected static Logger log = Logger.getLogger(PaginationInterceptor.class);
	// a quoted literal (skipped), or a "?" with the "/*pN*/" of a datagrid value after it or not
	private static final Pattern PLACEHOLDER = Pattern.compile("'[^']*'|\\?(/\\*p(\\d+)\\*/)?");

	public Object intercept(Invocation invocation) throws Throwable {
		StatementHandler statementHandler = (StatementHandler) invocation.getTarget();
		// The delegate.* paths read private fields of the handler wrapped by the intercepted one.
		MetaObject metaStatementHandler = MetaObject.forObject(statementHandler);
		// 拿到原始SQL
		String originalSql = (String) metaStatementHandler.getValue("delegate.boundSql.sql");
		// 拿到MappedStatement
		MappedStatement mappedStatement = (MappedStatement) metaStatementHandler
				.getValue("delegate.mappedStatement");
		// 拿到RowBounds分页对象
		RowBounds rowBounds = (RowBounds) metaStatementHandler.getValue("delegate.rowBounds");
		// 拿到配置对象
		Configuration configuration = (Configuration) metaStatementHandler
				.getValue("delegate.configuration");

		// 如果没有指定分页方言,抛出异常
		Dialect.Type databaseType = null;
		// An unknown or missing dialect name makes valueOf throw; that exception is dropped in
		// favour of the clearer error below.
		try {
			databaseType = Dialect.Type
					.valueOf(DialectUtil.getDialect().toUpperCase());
		} catch (Exception e) {
			// ignore
		}
		if (databaseType == null) {
			throw new RuntimeException("the value of the dialect property in configuration.xml is not defined : "
					+ configuration.getVariables().getProperty("dialect"));
		}
		// 根据配置生成具体的分页SQL
		Dialect dialect = null;
		// A new dialect object is created on every call rather than using getInstance.
		switch (databaseType) {
		case ORACLE:
			dialect = new OracleDialect();
			break;
		case MYSQL:
			dialect = new MysqlDialect();
			break;
		case SQLSERVER:
			dialect = new SqlServerDialect();
			break;
		default:
			break;
		}
		// 分组合计
		String grp_Countsql = "";
		if (mappedStatement.getId().endsWith("Count")) {
			try {
				// Removing the five characters of "Count" finds the list statement, e.g.
				// "user.listCount" gives "user.list"; its SQL is built from the same parameter
				// object and authorized like the main SQL.
				String grpsqlid = mappedStatement.getId().substring(0, mappedStatement.getId().length() - 5);
				String tmp_grp_Countsql = configuration.getMappedStatement(grpsqlid)
						.getBoundSql(statementHandler.getBoundSql().getParameterObject()).getSql();

				grp_Countsql = AuthSqlBuilder.getAuthSql(tmp_grp_Countsql, grpsqlid,
						statementHandler.getParameterHandler().getParameterObject());
			} catch (Exception e) {
				// On failure grp_Countsql stays empty, and the datagrid count steps that need it
				// either skip or work on the empty text.
				e.printStackTrace();
			}
		}

		// 行级数据权限
		originalSql = AuthSqlBuilder.getAuthSql(originalSql, mappedStatement.getId(), statementHandler
				.getParameterHandler().getParameterObject());
		// 表格数据处理（字段合并、计算表达式、数值合计、处理过滤）
		originalSql = dialect.getDatagridSql(originalSql, grp_Countsql, mappedStatement.getId(),
				statementHandler.getParameterHandler().getParameterObject());
		// 表格处理中的值作为参数绑定："?/*pN*/" 取方言的第N个值，其余 "?" 依次取原有参数
		if (!dialect.getParams().isEmpty()) {
			BoundSql boundSql = statementHandler.getBoundSql();
			List<ParameterMapping> mappings = new ArrayList<ParameterMapping>();
			Iterator<ParameterMapping> given = boundSql.getParameterMappings().iterator();
			Matcher m = PLACEHOLDER.matcher(originalSql);
			while (m.find()) {
				if (m.group(2) != null) {
					String name = "_datagrid_p" + m.group(2);
					boundSql.setAdditionalParameter(name, dialect.getParams().get(Integer.parseInt(m.group(2))));
					mappings.add(new ParameterMapping.Builder(configuration, name, String.class).build());
				} else if (m.group().equals("?")) {
					mappings.add(given.next());
				}
			}
			// The new list replaces the BoundSql's mappings so the parameter handler binds values
			// in this order.
			metaStatementHandler.setValue("delegate.boundSql.parameterMappings", mappings);
		}
		// 排序
		originalSql = dialect.getOrderSql(originalSql, mappedStatement.getId(), statementHandler
				.getParameterHandler().getParameterObject());
		// 对特殊字符进行特殊处理
		originalSql = dialect.getString(originalSql);

		// 如果分页
		if (rowBounds != null && rowBounds != RowBounds.DEFAULT) {
			// 修改原sql
			metaStatementHandler.setValue("delegate.boundSql.sql",
					dialect.getLimitString(originalSql, rowBounds.getOffset(), rowBounds.getLimit()));
			// Paging is already in the SQL, so the RowBounds offset and limit are reset to no-op
			// values; otherwise MyBatis would skip and cap rows a second time on the paged result.
			metaStatementHandler.setValue("delegate.rowBounds.offset", RowBounds.NO_ROW_OFFSET);
			metaStatementHandler.setValue("delegate.rowBounds.limit", RowBounds.NO_ROW_LIMIT);
			if (log.isDebugEnabled()) {
				BoundSql boundSql = statementHandler.getBoundSql();
				log.info("生成分页SQL : " + boundSql.getSql());
			}
		} else {
			// Unpaged statements still run the authorized, datagrid, ordered and converted SQL.
			metaStatementHandler.setValue("delegate.boundSql.sql", originalSql);
		}

		return invocation.proceed();
	}

	public Object plugin(Object target) {
		return Plugin.wrap(target, this);
	}

	public void setProperties(Properties properties) {

	}

}
