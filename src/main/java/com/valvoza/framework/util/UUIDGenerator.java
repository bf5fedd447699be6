/*
 * Eager singleton whose getSequence returns a random UUID with its hyphens removed, giving 32 hex
 * characters per call.
 */
package com.valvoza.framework.util;

import java.util.UUID;

/**
 * 主键生成器，为新记录生成唯一的字符串主键
 */
public class UUIDGenerator {

	private static final UUIDGenerator instance = new UUIDGenerator();

	private UUIDGenerator() {
	}

	public static UUIDGenerator getInstanse() {
		return instance;
	}

	/**
	 * @return 32位不含"-"的UUID
	 */
	public String getSequence() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
