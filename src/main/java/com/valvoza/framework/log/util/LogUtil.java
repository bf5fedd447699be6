/*
 * Reads values out of a log event's message object, which may be a String, a Map or a bean with
 * getters. replaceMessageParam fills #{name} placeholders in a template; getLogFile and
 * getLogObjFiled return one named value, or null when it is absent or empty.
 */
package com.valvoza.framework.log.util;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogUtil {

	private LogUtil() {
	}

	@SuppressWarnings("rawtypes")
	public static String replaceMessageParam(String msgTemp, Object msgObj) {
		String v_param;
		Pattern p = Pattern.compile("(\\#\\{[^\\}]+})");
		// The matcher runs over the original template, while each name it finds is replaced
		// everywhere in msgTemp.
		Matcher m = p.matcher(msgTemp);
		while (m.find()) {
			v_param = m.group(0).substring(2, m.group(0).length() - 1);
			if (msgObj instanceof String) {
				msgTemp = msgTemp.replace("#{" + v_param + "}", "");
			} else if (msgObj instanceof Map) {
				if (((Map) msgObj).get(v_param) == null) {
					msgTemp = msgTemp.replace("#{" + v_param + "}", "");
				} else {
					msgTemp = msgTemp.replace("#{" + v_param + "}",
							((Map) msgObj).get(v_param).toString());
				}
			} else {
				// Bean case: #{userId} calls getUserId(), and a missing getter, a null result or
				// any invocation error leaves an empty string. msgObj must be non-null here, since
				// getClass() is outside the try.
				Class cls = msgObj.getClass();
				Method m1;
				try {

					m1 = cls.getMethod("get" + v_param.substring(0, 1).toUpperCase()
							+ v_param.substring(1));

					String v_clsval = m1.invoke(msgObj).toString();
					msgTemp = msgTemp.replace("#{" + v_param + "}", v_clsval);
				} catch (Exception e) {
					msgTemp = msgTemp.replace("#{" + v_param + "}", "");
				}
			}
		}
		return msgTemp;
	}

	@SuppressWarnings("rawtypes")
	public static String getLogFile(Object obj) {
		Method m;
		String rst = null;
		String v_field = "file";
		if (obj instanceof String) {
			rst = null;
		} else if (obj instanceof Map) {
			if (((Map) obj).get(v_field) == null || ((Map) obj).get(v_field).toString().equals("")) {
				rst = null;
			} else {
				rst = ((Map) obj).get(v_field).toString();
			}
		} else {
			Class<? extends Object> cls = obj.getClass();
			try {
				m = cls.getMethod("get" + v_field.substring(0, 1).toUpperCase()
						+ v_field.substring(1));
				if (m.invoke(obj) == null || m.invoke(obj).toString().equals("") ) {
					rst = null;
				} else {
					rst = m.invoke(obj).toString();
				}
			} catch (Exception e) {
				rst = null;
			}
		}
		return rst;
	}

	@SuppressWarnings("rawtypes")
	public static String getLogObjFiled(Object obj, String field) {
		Method m;
		String rst = null;
		if (obj instanceof String) {
			rst = null;
		} else if (obj instanceof Map) {
			if (((Map) obj).get(field) == null || ((Map) obj).get(field).toString().equals("")) {
				rst = null;
			} else {
				rst = ((Map) obj).get(field).toString();
			}
		} else {
			Class<? extends Object> cls = obj.getClass();
			try {
				m = cls.getMethod("get" + field.substring(0, 1).toUpperCase()
						+ field.substring(1));
				if (m.invoke(obj) == null || m.invoke(obj).toString().equals("") ) {
					rst = null;
				} else {
					rst = m.invoke(obj).toString();
				}
			} catch (Exception e) {
				rst = null;
			}
		}
		return rst;
	}
}
