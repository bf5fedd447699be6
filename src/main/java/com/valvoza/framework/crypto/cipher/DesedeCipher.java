/*
 * Configures AbstractCipher for triple DES with a 168-bit key and an 8-byte IV.
 */
package com.valvoza.framework.crypto.cipher;

/**
 * 提供 DesTripe 加密解密
 */
public class DesedeCipher extends AbstractCipher {

	public DesedeCipher(){
		this.algorithm="DESede";
		this.kgenSize=168;
	}

}
