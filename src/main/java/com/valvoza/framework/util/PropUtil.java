/*
 * Reads one key from a .properties file on the classpath: it appends the suffix, loads the file
 * and returns the value. It returns null if the file is missing or unreadable or lacks the key,
 * and prints errors instead of throwing them.
 */
package com.valvoza.framework.util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropUtil {
	
	/**
	 * 读取classpath下指定properties文件中对应的键值
	 * 如token=mykey,通过下面的方法PropUtil.getValueByKey("conf","token")就可以返回mykey
	 * 	 
	 * @param filepath 相对classpath的文件名(不含.properties后缀)
	 * @param key 键
	 * @return 键值
	 */
	public static String getValueByKey(String filepath, String key) {
		InputStream conf = null;
		Properties prop = null;
		String rst = null;
		try {
			String path = filepath + ".properties";
			// Looks the resource up through the class loader of Resources, so the path is relative
			// to the classpath root, not to this package.
			conf = Resources.class.getClassLoader().getResourceAsStream(path);
			if (conf == null) {
				throw new FileNotFoundException(path);
			}
			prop = new Properties();
			prop.load(conf);
			rst = prop.getProperty(key);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conf != null) {
				try {
					conf.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return rst;
	}

}
