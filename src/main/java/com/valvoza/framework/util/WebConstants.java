package com.valvoza.framework.util;

/**
 * This class contains constants that are used throughout the application.
 * 此类包含的常数在整个应用程序中使用
 */
public class WebConstants {
    // Session 变量开始

    /**
     * 当前登录系统的用户对象
     */
    public static final String SESSION_LOGIN_USER = "user";

    /**
     * 当前登录系统的用户机构对象
     */
    public static final String SESSION_LOGIN_USER_ORGIDT = "orgidt";

    /**
     * 当前系统时间
     */
    public static final String SESSION_SYSTEM_DATE = "sysdate";

    /**
     * 业务处理日期
     */
    public static final String SESSION_PROCESS_DATE = "processdate";

    /**
     * 当前session id
     */
    public static String CURRENT_SESSION_ID = "";

    /**
     * 登录系统信息
     */
    public static final String SESSION_COMMON = "Common";

    // Session 变量结束
    // ~ 用户相关数据字典开始
    /**
     * 用户安全配置
     */
    public static final long USER_PWD_VALID_DAYS = 90;

    /**
     * 用户初始化密码
     */
    public static final String USER_INIT_PWD = "888888";

    /**
     * 用户锁定
     */
    public static final String USER_LOCKED = "001";

    /**
     * 状态不合法
     */
    public static final String USER_STAT_INVALID = "002";

    /**
     * 用户不存在
     */
    public static final String USER_NOT_EXIST = "003";

    /**
     * 使用初始化文本密码
     */
    public static final String USER_INIT_PWD_TEXT = "004";

    /**
     * 密码错误
     */
    public static final String USER_PWD_ERROR = "005";
    /**
    * 密码过期
    */
    public static final String USER_PWD_EXPIRE = "006";
    /**
     * 服务连接异常
     */
    public static final String USER_CONNECT_EXCEPTION = "007";
    /**
     * 登录成功
     */
    public static final String USER_LOGIN_SUCCESS = "200";
    // ~ 公用的本地活得数据开始
    /**
     * 保存Save
     */
    public static final String SAVE = "save";

    /**
     * 编辑Edit
     */
    public static final String EDIT = "edit";

    /**
     * 删除Delete
     */
    public static final String DELETE = "delete";

    /**
     * 更新Update
     */
    public static final String UPDATE = "update";

    /**
     * 列表List
     */
    public static final String LIST = "list";

    /**
     * View
     */
    public static final String VIEW = "view";

    /**
     * Search
     */
    public static final String SEARCH = "search";

    /**
     * NEXT
     */
    public static final String NEXT = "next";
    /**
     * login
     */
    public static final String LOGIN = "login";

    /**
     * Logout
     */
    public static final String LOGOUT = "logout";

    /**
     * Select
     */
    public static final String SELECT = ".select";

    /**
     * pager
     */
    public static final String PAGER = "pager";

    /**
     * error
     */
    public static final String ERROR = "error";

    /**
     * success
     */
    public static final String SUCCESS = "success";

    /**
     * exception
     */
    public static final String EXCEPTION = "exception";

    /**
     * inserted
     */
    public static final String INSERTED = "inserted";

    /**
     * deleted
     */
    public static final String DELETED = "deleted";

    /**
     * updated
     */
    public static final String UPDATED = "updated";

    /**
     * index
     */
    public static final String INDEX = "index";

    /**
     * restoreLocale
     */
    public static final String RESTORE_LOCALE = "restoreLocale";

    /**
     * locale
     */
    public static final String LOCALE_LOGIN_NAME = "login";

    /**
     * input
     */
    public static final String INPUT = "input";

    /**
     * manage
     */
    public static final String MANAGE = "manage";

    /**
     * ajax result
     */
    public static final String AJAX_RESULT = "result";

    /**
     * ajax*succ*
     */
    public static final String AJAX_SUCC = "succ";

    /**
     * ajax*fail*
     */
    public static final String AJAX_FAIL = "fail";

    /**
     * ajax*valid*
     */
    public static final String AJAX_VALID = "valid";

    /**
     * ajax*invalid*
     */
    public static final String AJAX_INVALID = "invalid";

    /**
     * ajax*true*
     */
    public static final String AJAX_TRUE = "true";

    /**
     * ajax*false*
     */
    public static final String AJAX_FALSE = "false";
    /**
     * 保存 之后 保存页面
     */
    public static final String SAVE_FORWARD = "inserted";
    /**
     * 删除 之后跳转的页面
     */
    public static final String DELETE_FORWARD = "deleted";
    /**
     * 到编辑界面
     */
    public static final String TO_EDIT_FORWARD = "edit";
    /**
     * 跳转到列表界面
     */
    public static final String LIST_FORWARD = "list";
    // ~ 公用的本地活得数据结束
}
