/*
 * Stores the ApplicationContext in a static field when Spring calls setApplicationContext, so code
 * outside the container can look up beans by name.
 */
package com.valvoza.framework.spring;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * 按名称取得Spring容器中的bean；容器启动时把自身交给它（在applicationContext.xml中声明）
 */
public class MyBeanFactory implements ApplicationContextAware {

	private static ApplicationContext context;

	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		context = applicationContext;
	}

	/**
	 * Precondition: the container has already injected itself, because context is null until then.
	 */
	public static Object getBean(String name) {
		return context.getBean(name);
	}
}
