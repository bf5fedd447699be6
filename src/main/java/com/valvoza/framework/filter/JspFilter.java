package com.valvoza.framework.filter;

import com.valvoza.framework.util.Validator;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * <P>DESCRIPTION:jsp文件过滤</P>
 *
 */
public class JspFilter implements Filter {

    private static final Log log = LogFactory.getLog(JspFilter.class);

    /**
     * The request encoding; init replaces it with the "encoding" init parameter when one is given.
     */
    private String encoding = "UTF-8";

    private FilterConfig config;

    /**
     * 注销
     */
    public void destroy() {
        if (Validator.isNotNull(config)) {
            config = null;
        }
    }

    /**
     * 过滤
     * @param servletRequest
     * @param servletResponse
     * @param chain
     * @throws ServletException
     * @throws IOException
     */
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain chain)
            throws IOException, ServletException {
        HttpServletRequest request = (HttpServletRequest) servletRequest;
        HttpServletResponse response = (HttpServletResponse) servletResponse;
        // Must run before any parameter is read further down the chain, or the container has
        // already decoded the body with its default charset.
        request.setCharacterEncoding(encoding);
        chain.doFilter(request, response);
    }

    /**
     * 初始化
     * @param config
     * @throws ServletException
     */
    public void init(FilterConfig config) throws ServletException {
        this.config = config;
        // With no "encoding" init parameter the UTF-8 default stays.
        if (this.config.getInitParameter("encoding") != null) {
            encoding = this.config.getInitParameter("encoding");
        }
    }

}
