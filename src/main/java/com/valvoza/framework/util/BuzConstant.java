/*
 * Holds mutable business-wide statics: the top organization id from resource key top_org, and an
 * initially empty map.
 */
package com.valvoza.framework.util;

import java.util.HashMap;
import java.util.Map;

public class BuzConstant {
	
	/**
	 * 顶层机构编号，取自resource配置中的top_org
	 */
	public static String TOP_ORGIDT = Resources.instance(AppConstant.CONF_RESOURCE).getAttributeValue("top_org");
	
	 public static Map<String,String> AUTH_DAF = new HashMap<String,String>();
}
