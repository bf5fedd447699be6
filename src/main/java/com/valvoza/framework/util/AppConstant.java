/*
 * Holds application-wide constants: literal keys, names and dialect strings, plus values read once
 * through Resources.instance when the class is first initialized. Most read values come from the
 * resource configuration; the database dialect comes from the jdbc configuration. Because those
 * reads run in static initializers, an exception in any of them fails initialization of the class.
 */
package com.valvoza.framework.util;

public class AppConstant {
	public static final String CONF_JDBC = "jdbc";
	public static final String CONF_RESOURCE = "resource";

	public static final String CONF_PAGE_CONTANT = "page_constant";
	
	/**
	 * Each path constant has a _RES twin naming the same location with dots instead of slashes and
	 * no leading slash.
	 */
	public static final String AUTH_FILE_BEGIN = "daf_";
	public static final String AUTH_FILE_APPCASEPATH = "/com/valvoza/appcase";
	public static final String AUTH_FILE_APPCASEPATH_RES = "com.valvoza.appcase";
	public static final String AUTH_FILE_MYBIPATH = "/com/valvoza/mybi";
	public static final String AUTH_FILE_MYBIPATH_RES = "com.valvoza.mybi";
	/**
	 * Not final, so it can be reassigned at runtime. It is parsed from pager.pagesize with
	 * Integer.parseInt: "20" gives 20, while a non-numeric value such as "abc", or null, throws
	 * NumberFormatException during class initialization.
	 */
	public static int PAGESIZE = Integer.parseInt(Resources.instance(
			AppConstant.CONF_RESOURCE).getAttributeValue("pager.pagesize")); // 表格行数

	public static final String CONF_RESOURCE_LOG4J_LEVEL = Resources.instance(
			AppConstant.CONF_RESOURCE).getAttributeValue("log4j_level"); // log4j级别

	public static final String CONF_RESOURCE_LOG4J_FILEDIR = Resources
			.instance(AppConstant.CONF_RESOURCE)
			.getAttributeValue("log4j_filedir"); // log4j输出路径

	public static final String I18N_COOKIE = Resources.instance(CONF_RESOURCE).getAttributeValue("i18n_cookie");//国际化cookie

	public static final String I18N_CHINESE = Resources.instance(CONF_RESOURCE).getAttributeValue("i18n_chinses");//国际化中文
	
	public static final String I18N_ENGLISH = Resources.instance(CONF_RESOURCE).getAttributeValue("i18n_english");//国际化英文
    
    public static final String ERROR_MESSAGE = "errorMessage";
    public static final String BACKPATH = "backpath";
    public static final String SUCCESS_MESSAGE = "successMessage";
    public static final String BASE_SERVICE = "baseService";
    
	public static final String DB_DIALECT = "dialect";//方言

	/**
	 * Read from key dialect (DB_DIALECT) of the jdbc configuration, unlike the other read values
	 * here, which come from the resource configuration.
	 */
	public static final String CURRENT_DB_TYPE = Resources.instance(AppConstant.CONF_JDBC).getAttributeValue(AppConstant.DB_DIALECT);//数据库方言
	public static final String MSSQL = "mssql";
	public static final String MSSQL2005 = "mssql2005";
	public static final Long MSSQL_MAX = 10000000000L;
	public static final String MYSQL = "mysql";
	public static final String POSTGRESQL = "postgresql";
	public static final String ORACLE = "oracle";
	public static final String SQLSERVER = "sqlserver";
	
	public static final String DEVELOP_USERID = "0";

	public static final String ADMIN_USERID = "1";
	
	public static final String SUPERADMIN_ROLEID = "0";
	
	public static final String PRESQL_USERID ="auth_userid";
	public static final String PRESQL_ROLEID ="auth_roleid";
	public static final String PRESQL_PLACEHOLDER ="@auth_conditions@";
	public static final String PRESQL_ORDERBY ="orderBy";
	public static final String PRESQL_SHOWCOLUMNLIST ="showColumnList";
	public static final String PRESQL_MERGECOLUMNLIST ="mergeColumnList";
	public static final String PRESQL_FILTERCOLUMNLIST ="filterColumnList";
	public static final String PRESQL_PARAMCOLUMNLIST ="paramColumnList";
	public static final String PRESQL_CUSTCOLEXPR ="custColExpr";
	public static final String PRESQL_CUSTCOLTYP_SINGLE ="single";
	public static final String PRESQL_CUSTCOLTYP_CONDITION ="condition";
	
	
}
