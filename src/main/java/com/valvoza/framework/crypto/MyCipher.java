/*
 * Declares text encryption and decryption with a string key, plus overloads that also take an IV.
 */
package com.valvoza.framework.crypto;

public interface MyCipher {

	String encrypt(String text, String sKey) throws Exception;
	String decrypt(String text, String sKey) throws Exception;
	
	String encrypt(String text, String sKey, String iv) throws Exception;
	String decrypt(String text, String sKey, String iv) throws Exception;
	
}
