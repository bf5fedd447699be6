/*
 * At web-application start-up, switches MyBatis logging to Log4J and fills the shared map
 * BuzConstant.AUTH_DAF, which AuthSqlBuilder later reads to add data-access filters to statements;
 * the shutdown and attribute-event methods do nothing.
 */
package com.valvoza.framework.lisener;

import com.valvoza.framework.util.AppConstant;
import com.valvoza.framework.util.BuzConstant;
import com.valvoza.framework.util.Resources;

import java.util.Map;

import javax.servlet.ServletContextAttributeEvent;
import javax.servlet.ServletContextAttributeListener;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.ibatis.logging.LogFactory;

public final class MyServletContextListener implements ServletContextListener,
		ServletContextAttributeListener {

	public void contextDestroyed(ServletContextEvent sce) {
	}

	public void contextInitialized(ServletContextEvent sce) {
		LogFactory.useLog4JLogging();
		// Root of the class path as a URL path; only %20 is turned back into a space, and any
		// other percent escapes stay as they are.
		String classPath = Resources.class.getClassLoader().getResource("")
				.getPath().replaceAll("%20", " ");
		Map<String, String> appcaseMap = Resources
				.getAllAttributesByResourceList(AppConstant.AUTH_FILE_BEGIN, classPath
						+ AppConstant.AUTH_FILE_APPCASEPATH, AppConstant.AUTH_FILE_APPCASEPATH_RES);
		if (appcaseMap != null)
			BuzConstant.AUTH_DAF.putAll(appcaseMap);

		// Loaded after the sub-path entries, so on a duplicate key this map's value replaces the
		// earlier one.
		Map<String, String> tmpmap = Resources.getAllAttributesByResourceList(
				AppConstant.AUTH_FILE_BEGIN, classPath, null);
		if (tmpmap != null)
			BuzConstant.AUTH_DAF.putAll(tmpmap);
	}

	public void attributeAdded(ServletContextAttributeEvent scae) {
	}

	public void attributeRemoved(ServletContextAttributeEvent scae) {
	}

	public void attributeReplaced(ServletContextAttributeEvent scae) {
	}
}
