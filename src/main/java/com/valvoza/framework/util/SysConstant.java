/*
 * String constants shared as keys and patterns: session and placeholder names for the logged-in
 * user, placeholder names for relative dates, and regular expressions that find SQL keywords. The
 * regular expressions spell each letter as a two-case class such as [sS], so they match either
 * case even when compiled without a case-insensitive flag.
 */
package com.valvoza.framework.util;

public class SysConstant {
    public static final String USER_DATA_POLICY = "UserDataPolicy"; //用户数据权限saveSession的key
    /**
     * Placeholder names start with '@', which keeps them apart from plain keys such as
     * USER_DATA_POLICY.
     */
    public static final String REQUEST_URI = "@REQUEST_URI";       //请求路径
    public static final String LOGIN_IP = "@LOGIN_IP";            //登录ip
    public static final String LOGIN_USER_ID = "@LOGIN_USER_ID";     // 当前登录用户的用户id
    public static final String LOGIN_USER_NAME = "@LOGIN_USER_NAME";   // 当前登录用户的用户名称
    public static final String LOGIN_PASSWORD = "@DLOGIN_PASSWORD";  // 当前登录用户的密码
    public static final String LOGIN_DATETIME = "@LOGIN_DATETIME";   // 当前登录用户的登录时间
    public static final String LOGIN_USER_LOGID = "@LOGIN_USER_LOGID"; //当前登录用户的用户登录名
    public static final String LOGIN_ORG_ID = "@LOGIN_ORG_ID";      // 当前登录用户的机构id
    public static final String LOGIN_ORG_NAME = "@LOGIN_ORG_NAME";    // 当前登录用户的机构名称
    public static final String LOGIN_DEPT_ID = "@LOGIN_DEPT_ID";     // 当前登录用户的部门id
    public static final String LOGIN_DEPT_NAME = "@LOGIN_DEPT_NAME";   // 当前登录用户的部门名称
    public static final String LOGIN_STATION_ID = "@LOGIN_STATION_ID";   // 当前登录用户的岗位id
    public static final String LOGIN_STATION_NAME = "@LOGIN_STATION_NAME"; // 当前登录用户的岗位名称

    /**
     * 系统日期
     */
    public static final String DATETIME_MONTH_BEGIN = "@DATETIME_MONTH_BEGIN";    //当月开始
    /**
     * Date placeholders come in begin and end pairs for month and year, plus single points for
     * now, today and yesterday.
     */
    public static final String DATETIME_MONTH_END   = "@DATETIME_MONTH_END";      //当月结束
    public static final String DATETIME_LASTMONTH_BEGIN = "@DATETIME_LASTMONTH_BEGIN";    //上月开始
    public static final String DATETIME_LASTMONTH_END   = "@DATETIME_LASTMONTH_END";      //上月结束
    public static final String DATETIME_YEAR_BEGIN = "@DATETIME_YEAR_BEGIN";      //当年开始
    public static final String DATETIME_YEAR_END = "@DATETIME_YEAR_END";          //当年结束
    public static final String DATETIME_LASTYEAR_BEGIN = "@DATETIME_LASTYEAR_BEGIN";  //去年开始
    public static final String DATETIME_LASTYEAR_END = "@DATETIME_LASTYEAR_END";      //去年结束
    public static final String DATETIME_NOW  = "@DATETIME_NOW";                   //当前时间
    public static final String DATETIME_TODAY = "@DATETIME_TODAY";                //今天
    public static final String DATETIME_YESTERDAY = "@DATETIME_YESTERDAY";        //昨天


    /**
     * 用于匹配SQL语句关键字的正则表达式(不区分大小写).
     */
    public static final String REGEX_PARENTHESIS = "[\\(|\\)]";
    /**
     * Matches a run of letters, digits, underscores and dots, so a qualified name such as
     * "t.user_id" is one match.
     */
    public static final String REGEX_WORD = "[a-zA-Z_.0-9]+";
    /**
     * Anchored at input start by \A; allows leading spaces or one '(' and needs one character from
     * the class after SELECT, so "(select *" matches but "selected" does not.
     */
    public static final String REGEX_FIRST_KEYWORD_SELECT = "\\A(\\s*|\\()\\s*[sS][eE][lL][eE][cC][tT][\\s|?=\\(|*]";
    public static final String REGEX_FIRST_KEYWORD_DELETE = "\\A\\s*[dD][eE][lL][eE][tT][eE][\\s|?=\\(|*]";
    public static final String REGEX_FIRST_KEYWORD_UPDATE = "\\A\\s*[uU][pP][dD][aA][tT][eE][\\s|?=\\(|*]";

    /**
     * The lookahead (?!\A) rejects a match at position 0, so "in (select id" matches while a
     * leading "(select" is left to REGEX_FIRST_KEYWORD_SELECT.
     */
    public static final String REGEX_SUB_SELECT = "(?!\\A)\\(\\s*[sS][eE][lL][eE][cC][tT][\\s|?=\\(|*]";
    /**
     * FROM must follow whitespace or '*' and be followed by whitespace or '('; the lookahead
     * leaves the '(' unconsumed.
     */
    public static final String REGEX_FROM = "(\\s+|[*])[fF][rR][oO][mM](\\s+|(?=\\())";
    /**
     * After the spaces, the lookahead needs a character that is neither whitespace nor '(', so
     * "update  (" does not match even by backtracking.
     */
    public static final String REGEX_UPDATE = "\\s*[uU][pP][dD][aA][tT][eE]\\s+(?!(\\s|[(]))";
    public static final String REGEX_DELETE = "\\s*[dD][eE][lL][eE][tT][eE]\\s+(?!(\\s|[(]))";
    public static final String REGEX_DELETE_FROM = "[dD][eE][lL][eE][tT][eE]\\s+[fF][rR][oO][mM]\\s+(?!(\\s|[(]))";
    public static final String REGEX_CONNECTBY = "(\\)|\\s)[cC][oO][nN][nN][eE][cC][tT]\\s+[bB][yY](\\s+|(?=\\())";
    /**
     * A preceding ')' or whitespace is required, so "somewhere" does not match while "x)where("
     * does.
     */
    public static final String REGEX_WHERE = "(\\)|\\s)[wW][hH][eE][rR][eE](\\s+|(?=\\())";
    public static final String REGEX_HAVING = "(\\)|\\s)[hH][aA][vV][iI][nN][gG](\\s+|(?=\\())";
    public static final String REGEX_ORDERBY = "(\\)|\\s)[oO][rR][dD][eE][rR]\\s+[bB][yY](\\s+|(?=\\())";
    public static final String REGEX_GROUPBY = "(\\)|\\s)[gG][rR][oO][uU][pP]\\s+[bB][yY](\\s+|(?=\\())";
    public static final String REGEX_FOR_UPDATE = "(\\)|\\s+)[fF][oO][rR]\\s+[uU][pP][dD][aA][tT][eE](\\s+|(?=\\())";
    /**
     * REGEX_UNION also matches the "union " part of "union all"; only REGEX_UNION_ALL tells the
     * two apart.
     */
    public static final String REGEX_UNION = "(\\)|\\s+)[uU][nN][iI][oO][nN](\\s+|(?=\\())";
    public static final String REGEX_UNION_ALL = "(\\)|\\s+)[uU][nN][iI][oO][nN]\\s+[aA][lL][lL](\\s+|(?=\\())";
    public static final String REGEX_MINUS = "(\\)|\\s+)[mM][iI][nN][uU][sS](\\s+|(?=\\())";
    public static final String REGEX_INTERSECT = "(\\)|\\s+)[iI][nN][tT][eE][rR][sS][eE][cC][tT](\\s+|(?=\\())";
    /**
     * ON matches only when '(' follows after optional spaces, so "on t.id = x" gives no match.
     */
    public static final String REGEX_ON = "(\\)|\\s+)[oO][nN]\\s*(?=\\()";
    public static final String REGEX_JOIN = "(\\)|\\s+)[jJ][oO][iI][nN]\\s+(?!(\\s|[(]))";
    /**
     * REGEX_JOIN also matches the " join t" inside "left join t", since whitespace precedes JOIN
     * there.
     */
    public static final String REGEX_LEFT_JOIN = "(\\)|\\s+)[lL][eE][fF][tT]\\s+[jJ][oO][iI][nN](\\s+|(?=\\())";
    public static final String REGEX_RIGHT_JOIN = "(\\)|\\s+)[rR][iI][gG][hH][tT]\\s+[jJ][oO][iI][nN](\\s+|(?=\\())";
    public static final String REGEX_FULL_JOIN = "(\\)|\\s+)[fF][uU][lL][lL]\\s+[jJ][oO][iI][nN](\\s+|(?=\\())";

    /**
     * Not covered by REGEX_LEFT_JOIN, because OUTER comes between LEFT and JOIN.
     */
    public static final String REGEX_LEFT_OUTER_JOIN = "(\\)|\\s+)[lL][eE][fF][tT]\\s+[oO][uU][tT][eE][rR]\\s+[jJ][oO][iI][nN](\\s+|(?=\\())";
    public static final String REGEX_RIGHT_OUTER_JOIN = "(\\)|\\s+)[rR][iI][gG][hH][tT]\\s+[oO][uU][tT][eE][rR]\\s+[jJ][oO][iI][nN](\\s+|(?=\\())";
    public static final String REGEX_FULL_OUTER_JOIN = "(\\)|\\s+)[fF][uU][lL][lL]\\s+[oO][uU][tT][eE][rR]\\s+[jJ][oO][iI][nN](\\s+|(?=\\())";

    public static final String REGEX_INNER_JOIN = "(\\)|\\s+)[iI][nN][nN][eE][rR]\\s+[jJ][oO][iI][nN](\\s+|(?=\\())";

}
