/*
 * Reads properties files from the classpath. An instance bound to a bundle name looks up keys
 * through PropUtil. getAllAttributesByResourceList lists a directory for matching file names and
 * merges the keys of each as a ResourceBundle.
 */
package com.valvoza.framework.util;

import java.io.File;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * 读取classpath下的properties配置文件
 */
public class Resources {

	private final String name;

	private Resources(String name) {
		this.name = name;
	}

	/**
	 * @param name 相对classpath的文件名(不含.properties后缀)
	 */
	public static Resources instance(String name) {
		return new Resources(name);
	}

	public String getAttributeValue(String key) {
		return PropUtil.getValueByKey(name, key);
	}

	public static ResourceBundle getResourceBundle(String name) {
		return ResourceBundle.getBundle(name);
	}

	/**
	 * 读取目录dir下所有以prefix开头的properties文件，合并其中的键值
	 * 
	 * @param prefix 文件名前缀，如daf_
	 * @param dir 文件所在目录
	 * @param bundlePackage 文件对应的包名，为null时文件位于classpath根目录
	 * @return 所有文件的键值
	 */
	public static Map<String, String> getAllAttributesByResourceList(String prefix, String dir, String bundlePackage) {
		Map<String, String> attributes = new HashMap<String, String>();
		// listFiles returns null when dir is missing or not a directory, and then the empty map is
		// returned.
		File[] files = new File(dir).listFiles();
		if (files == null) {
			return attributes;
		}
		for (File file : files) {
			String fileName = file.getName();
			if (file.isFile() && fileName.startsWith(prefix) && fileName.endsWith(".properties")) {
				// Example: "daf_user.properties" becomes "daf_user", or "conf.daf_user" when
				// bundlePackage is "conf".
				String bundleName = fileName.substring(0, fileName.length() - ".properties".length());
				// The directory only supplies names. The contents are loaded from the classpath,
				// so dir must match the bundle's classpath location.
				ResourceBundle bundle = getResourceBundle(bundlePackage == null ? bundleName : bundlePackage + "." + bundleName);
				Enumeration<String> keys = bundle.getKeys();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					// A key found in several files keeps the value from whichever file listFiles
					// returned last, and that order is unspecified.
					attributes.put(key, bundle.getString(key));
				}
			}
		}
		return attributes;
	}
}
