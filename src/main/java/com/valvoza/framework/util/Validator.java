/*
 * Static check helpers; isNotNull is a plain null test.
 */
package com.valvoza.framework.util;

/**
 * 校验工具类
 */
public class Validator {

	private Validator() {
	}

	public static boolean isNotNull(Object obj) {
		return obj != null;
	}
}
