/*
 * Rejects requests that lack a logged-in user. doFilter reads the existing session without
 * creating one and looks for the attribute stored under WebConstants.SESSION_LOGIN_USER. When
 * there is no session or the attribute is null, and the last segment of the servlet path is not
 * one of four exempt page names, the client is redirected to sessionerror.jsp under the context
 * path and the chain stops. Every other request passes on unchanged; the filter keeps no state and
 * init and destroy do nothing.
 */
package com.valvoza.framework.filter;

import com.valvoza.framework.util.WebConstants;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 检查session中是否有登录用户，没有则跳转到sessionerror.jsp
 * 
 *  SessionFilter
 */

public class SessionFilter implements Filter {
    /**
     * init
     * 
     * @param filterConfig
     *            FilterConfig
     * @throws ServletException
     *             ServletException
     */
    public void init(FilterConfig filterConfig) throws ServletException {

    }

    /**
     * @param servletRequest
     *            ServletRequest
     * @param servletResponse
     *            ServletResponse
     * @param filterChain
     *            FilterChain
     * @throws IOException
     *             IOException
     * @throws ServletException
     *             ServletException
     */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        /**
         * 取得已有的session，不新建
         */
        HttpSession session = request.getSession(false);

        // Both branches apply the same exemption check; they differ only in whether a session
        // existed.
        if (session != null) {
            Object loginUser = session.getAttribute(WebConstants.SESSION_LOGIN_USER);// 取得session里的变量

            if (loginUser == null) { // 表示从session里取不到变量
                // 取得客户端发出请求的servlet页
                String uri = request.getServletPath();

                if (!isExcludedPage(uri)) {
                    // sessionerror.jsp is itself exempt, so following this redirect does not
                    // trigger another one.
                    response.sendRedirect(request.getContextPath() + "/" + "sessionerror.jsp");
                    // Returning skips the chain so the protected resource is not served after the
                    // redirect.
                    return;
                }
            }

        } else {
            // 取得客户端发出请求的servlet页
            String uri = request.getServletPath();

            // 如果没有登录页和首页的字段,则表示需要登录.
            if (!isExcludedPage(uri)) {
                response.sendRedirect(request.getContextPath() + "/" + "sessionerror.jsp");
                return;
            }
        }

        // Reached when a login user is present or the requested page is exempt.
        filterChain.doFilter(servletRequest, servletResponse);

    }

    /**
     * 判断请求的页面是否为无需登录的页面（登录页、首页等）
     * 
     * @param uri
     *            String
     * @return boolean
     */
    private static boolean isExcludedPage(String uri) {
        // A null path counts as not exempt, so the request is redirected.
        if (uri == null) {
            return false;
        }
        // Only the text after the last slash is compared, so the exemption holds in any directory:
        // "/admin/index.jsp" gives lastIndexOf 6 and name "index.jsp"; a path with no slash gives
        // -1 + 1 = 0 and is compared whole.
        String name = uri.substring(uri.lastIndexOf('/') + 1);
        return "index.jsp".equals(name) || "portalLogin.action".equals(name) || "sessionerror.jsp".equals(name)
                || "Relogin.jsp".equals(name);
    }

    /**
     * destroy
     */
    public void destroy() {

    }

}
