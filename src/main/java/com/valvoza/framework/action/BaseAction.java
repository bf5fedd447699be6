/*
 * Serves as the base for Struts 2 actions: prepare() caches the current request, response, session
 * and servlet context in fields, and most helpers read those fields, so prepare() must run first.
 * setCommonAttr copies the sorting and column settings held in the fields, plus the user and role
 * ids kept in the session, onto a BaseDomain query object by reflection. The other helpers return
 * result names, pick a forward path, look up the logged-in user, turn a Pager into JSON, manage
 * cookies on the root path and find the client IP from proxy headers.
 */
package com.valvoza.framework.action;

import com.valvoza.framework.domain.BaseDomain;
import com.valvoza.framework.util.AppConstant;
import com.valvoza.framework.util.Pager;
import com.valvoza.framework.util.Resources;
import com.valvoza.framework.util.WebConstants;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.Preparable;

import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts2.ServletActionContext;

/**
 * Action基类，继承之，简化常用功能操作的调用
 * 
 */
public class BaseAction extends ActionSupport implements Preparable {

	protected static final Log log = LogFactory.getLog(BaseAction.class);
	
	/**
	 * Result names returned by action methods; INPUT and ERROR repeat the values of the same-named
	 * Struts Action constants.
	 */
	protected static final String LIST = "list";
	protected static final String EDIT = "edit";
	protected static final String VIEW = "view";
	protected static final String EXCEPTION = "exception";
	protected static final String INSERTED = "inserted";
	protected static final String DELETED = "deleted";
	protected static final String UPDATED = "updated";
	protected static final String RESTORE_LOCALE = "restoreLocale";
	protected static final String INDEX = "index";
	protected static final String LOGOUT = "logout";
	protected static final String MANAGE = "manage";
	protected static final String UPDATE = "update";
	protected static final String INPUT = "input";
	protected static final String ERROR = "error";

	protected static final String AJAX_RESULT = "result";
	protected static final String AJAX_SUCC = "succ";
	protected static final String AJAX_FAIL = "fail";
	protected static final String AJAX_VALID = "valid";
	protected static final String AJAX_INVALID = "invalid";
	
	
	protected static final String AJAX_TRUE = "true";
	protected static final String AJAX_FALSE = "false";

	protected String forwardPath; // 页面跳转路径

	protected HttpServletRequest request; //请求
	protected HttpServletResponse response; //响应
	protected HttpSession session; //会话
	protected ServletContext application; //系统设置

	/**
	 * 页码，对应EasyUI数据表格里的page属性
	 */
	protected int page;

	/**
	 * 每页记录总数，对应EasyUI数据表格里的rows属性
	 */
	protected int rows;

	/**
	 * 排序项，对应EasyUI数据表格里的sort属性
	 */
	protected String sort;

	/**
	 * 排序类型，asc/desc，对应EasyUI数据表格里的order属性
	 */
	protected String order;
	
	/**
	 * 查询结果欲显示的列，若有connect by关键字，则加上alias＿前缀
	 */
	protected String showColumnList;
	/**
	 * 查询结果欲显示的栏位名称清单，跟showColumnList相反，在前台进行显示
	 */
	protected String showColumnDescList;
	/**
	 * 查询结果单元格合并字段
	 */
	protected String mergeColumnList;
	/**
	 * 查询栏位，若有connect by关键字，则加上alias＿前缀
	 */
	protected String filterColumnList;
	/**
	 * 查询参数栏位
	 */
	protected String paramColumnList;
	/**
	 * 自定义查询表达式，若有connect by关键字，则自行加上alias＿前缀
	 */
	protected String custColExpr;
	
	/**
	 * Set by setCommonAttr before any setter runs, so it holds the entity even when that call
	 * returns false.
	 */
	protected Object paramObj;
	
	/**
	 * 自定义类型转换辅助消息，保存格式：key=配置文件属性，value=前台URL参数
	 * @deprecated
	 */
	@Deprecated
	protected Map<String, Object> excelImpMap; 
	
	protected BaseAction() {}

	/**
	 * The session comes from the request, which creates one if none exists, and the servlet
	 * context comes from that session. Until this runs the four fields are null, so helpers such
	 * as setCommonAttr, isLogin, the cookie methods and getJson4Pager throw NullPointerException.
	 */
	@Override
	public void prepare() throws Exception {
		this.request = ServletActionContext.getRequest();
		this.response = ServletActionContext.getResponse();
		this.session = ServletActionContext.getRequest().getSession();
		this.application = session.getServletContext();
	}

	/**
	 * 将查询栏位、排序及当前操作用户信息设置到实体类中
	 * @param obj
	 * @return 设置成功返回true，否则返回false
	 */
	@SuppressWarnings("rawtypes")
	protected boolean setCommonAttr(BaseDomain obj) {

		if (obj == null || !(obj instanceof BaseDomain)) {
			return false;
		}

		/* 记录参数实体类 */
		setParamObj(obj);
		
		// Each setter is looked up by name on the runtime class. If one is missing or rejects its
		// argument, the exception is caught and false is returned, while setters already invoked
		// keep their values.
		Class cls = obj.getClass();
		try {
			cls.getMethod("setFilterColumnList", String.class).invoke(obj, filterColumnList);
			cls.getMethod("setShowColumnList", String.class).invoke(obj, showColumnList);
			cls.getMethod("setMergeColumnList", String.class).invoke(obj, mergeColumnList);
			cls.getMethod("setCustColExpr", String.class).invoke(obj, custColExpr);
			// Skipped when null or when it holds the literal text "null", so the entity keeps its
			// own paramColumnList.
			if (paramColumnList != null && !paramColumnList.equals("null")) {
				cls.getMethod("setParamColumnList", String.class).invoke(obj, paramColumnList);
			}
			cls.getMethod("setOrderBy", String.class, String.class).invoke(obj, sort, order);
			// 　设置操作用户信息
			cls.getMethod("setAuth_userid", String.class).invoke(obj, session.getAttribute("authUserId"));
			cls.getMethod("setAuth_roleid", String.class).invoke(obj, session.getAttribute("authRoleId"));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	/**
	 * 封装管理页的返回值
	 * 
	 * @return manage
	 */
	public String toManage() {
		return MANAGE;
	}

	/**
	 * 封装输入页的返回值
	 * 
	 * @return input
	 */
	public String toInput() {
		return INPUT;
	}

	/**
	 * 返回跳转的页面地址
	 */
	protected String forward(String defaultForward) {
		// Blank counts as unset: "  " trims to empty and defaultForward is returned, while "
		// /a.jsp" is returned as is, leading space included.
		return forwardPath == null || "".equals(forwardPath.trim()) ? defaultForward : forwardPath;
	}

	/**
	 * 判断是否登录
	 */
	protected boolean isLogin() {
		return getCurrentUserinfo() == null ? false : true;
	}

	/**
	 * 获取当前登录用户
	 */
	protected BaseDomain getCurrentUserinfo() {
		// Login state is just the presence of this session attribute; a value of another type
		// makes the cast throw ClassCastException.
		return (BaseDomain) session.getAttribute(WebConstants.SESSION_COMMON);
	}

	/**
	 * 获取页面跳转路径
	 */
	protected String getForwardPath() {
		return this.forwardPath;
	}

	/**
	 * 设置页面跳转路径
	 */
	protected void setForwardPath(String forwardPath) {
		this.forwardPath = forwardPath;
	}

	/**
	 * 获取页码
	 */
	public int getPage() {
		return page;
	}

	/**
	 * 设置页码
	 * 
	 * @param page
	 */
	public void setPage(int page) {
		this.page = page;
	}

	/**
	 * 获取每页记录数
	 */

	public int getRows() {
		return rows;
	}

	/**
	 * 设置每页记录数
	 * 
	 * @param rows
	 */
	public void setRows(int rows) {
		this.rows = rows;
	}
	
	/**
	 * 获取文件保存路径
	 * @return 路径字符串
	 * @deprecated
	 */
	@Deprecated
	public String getFilePath() {
		return Resources.getResourceBundle(AppConstant.CONF_RESOURCE).getString("filepath");
	}


	/**
	 * 返回类型转换辅助消息，保存格式：key=配置文件属性，value=前台URL参数
	 */
	@Deprecated
	public Map<String, Object> getExcelImpMap() {
		return this.excelImpMap;
	}

	@Deprecated
	public void setExcelImpMap(Map<String, Object> excelImpMap) {
		this.excelImpMap = excelImpMap;
	}

	/**
	 * 获取排序项
	 */
	public String getSort() {
		return sort;
	}

	/**
	 * 获取排序类型
	 */
	public String getOrder() {
		return order;
	}

	/**
	 * 设置排序类型
	 */
	public void setOrder(String order) {
		this.order = order;
	}

	/**
	 * 设置排序项
	 */
	public void setSort(String sort) {
		this.sort = sort;
	}
	
	/**
	 * 获取查询结果欲显示的列
	 */
	public String getShowColumnList() {
		return showColumnList;
	}

	/**
	 * 设置查询结果欲显示的列
	 */
	public void setShowColumnList(String showColumnList) {
		this.showColumnList = showColumnList;
	}
	
	/**
	 * 获取查询结果欲显示的栏位名称清单，与showColumnList相反，仅供前端查询结果表格显示时用
	 */
	public String getShowColumnDescList() {
		return showColumnDescList;
	}

	/**
	 *设置查询结果欲显示的栏位名称清单，与showColumnList相反，仅供前端查询结果表格显示时用
	 */
	public void setShowColumnDescList(String showColumnDescList) {
		this.showColumnDescList = showColumnDescList;
	}
	
	/**
	 * 获取查询结果单元格合并字段
	 */
	public String getMergeColumnList() {
		return mergeColumnList;
	}

	/**
	 *设置查询结果单元格合并字段
	 */
	public void setMergeColumnList(String mergeColumnList) {
		this.mergeColumnList = mergeColumnList;
	}

	/**
	 * 获取查询栏位
	 */
	public String getFilterColumnList() {
		return filterColumnList;
	}

	/**
	 * 设置查询栏位
	 */
	public void setFilterColumnList(String filterColumnList) {
		this.filterColumnList = filterColumnList;
	}
	
	/**
	 * 获取查询参数栏位
	 */
	public String getParamColumnList() {
		return paramColumnList;
	}
	
	/**
	 * 设置查询参数栏位
	 */
	public void setParamColumnList(String paramColumnList) {
		this.paramColumnList = paramColumnList;
	}
	
	/**
	 * 获取自定义查询表达式
	 */
	public String getCustColExpr() {
		return custColExpr;
	}

	/**
	 * 设置自定义查询表达式
	 */
	public void setCustColExpr(String custColExpr) {
		this.custColExpr = custColExpr;
	}

	/**
	 * 将分页查询结果封装成Json字符串返回
	 * 
	 * @param pager
	 *            分页查询结果
	 * @return Json字符串
	 */
	public String getJson4Pager(Pager pager) {
		// The language in session attribute i18nDefault is passed to the pager, or null when it is
		// unset. The one-argument and two-argument forms differ only in passing queryFun.
		return pager.getPager2JsonStr((String)session.getAttribute("i18nDefault"));
	}

	/**
	 * 将分页查询结果封装成Json字符串返回，根据查询结果动态生成HandsonTable所需的栏位
	 * 
	 * @param pager
	 *            分页查询结果
	 * @param queryFun 动态生成handsonTable的js函数体
	 * @return Json字符串
	 */
	public String getJson4Pager(Pager pager, String queryFun) {
		return pager.getPager2JsonStr((String)session.getAttribute("i18nDefault"), queryFun);
	}
	
	/**
	 * 设置Cookie
	 * @param cookieName cookie名称
	 * @param cookieValue cookie值
	 * @param cookieAge cookie有效期(单位：秒)
	 */
	public void setCookie(String cookieName, String cookieValue, int cookieAge) {
		Cookie cookie = new Cookie(cookieName, cookieValue);
		// Age is in seconds; a negative value ends the cookie with the browser session, and 0
		// deletes it, as removeCookie does.
		cookie.setMaxAge(cookieAge);
		cookie.setPath("/");//注意此处，否则对于不同request路径来说，获取不到cookie
		response.addCookie(cookie);
	}
	
	/**
	 * 根据名称获取cookie的值
	 * @param cookieName cookie名称
	 * @return cookie值
	 */
	public String getCookieValue(String cookieName) {
		
		Cookie[] cookies = request.getCookies();
		String result = null;
		if (cookies == null) {
			return result;
		}
		// Returns the first cookie with a matching name and a non-empty value. A match with an
		// empty value is skipped and the search goes on, and null comes back when nothing matches
		// or the request has no cookies.
		for (Cookie cookie : cookies) {
			if (cookie.getName().equals(cookieName)) {
				if (!cookie.getValue().equals("")) {
					result = cookie.getValue();
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * 删除cookie
	 * @param cookieName cookie名称
	 */
	public void removeCookie(String cookieName) {
		
		Cookie cookie = new Cookie(cookieName, null);
		cookie.setMaxAge(0);
		// The path "/" must equal the one setCookie uses, or the browser would not replace that
		// cookie.
		cookie.setPath("/");
		response.addCookie(cookie);
	}

	public Object getParamObj() {
		return paramObj;
	}

	public void setParamObj(Object paramObj) {
		this.paramObj = paramObj;
	}

	/**
	 * 获取最新的sessoion
	 */
	protected HttpSession getHttpSession() {
		// Unlike the field cached by prepare, this asks the current request on each call, so it
		// sees a session created or replaced since then.
		return ServletActionContext.getRequest().getSession();
	}
	
	/**
	 * 获取当前客户端的IP地址
	 * @return IP地址
	 */
	protected String getIpAddr() {
        // This local variable hides the request field and comes from the action context, so the
        // method does not depend on prepare.
        HttpServletRequest request = ServletActionContext.getRequest();
        // Sources are tried in order, moving on while the value is null, empty or "unknown" in any
        // case: x-forwarded-for, Proxy-Client-IP, WL-Proxy-Client-IP, then the socket peer
        // address. For example, an x-forwarded-for of "Unknown" with Proxy-Client-IP absent falls
        // through to WL-Proxy-Client-IP. A multi-address x-forwarded-for is returned whole, commas
        // included.
        String ip = request.getHeader("x-forwarded-for");
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getHeader("WL-Proxy-Client-IP");
        }
        if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
            ip = request.getRemoteAddr();
        }
        return ip;
	}

}
