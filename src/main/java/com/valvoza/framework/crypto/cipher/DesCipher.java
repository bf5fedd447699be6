/*
 * Configures AbstractCipher for DES with a 56-bit key and an 8-byte IV.
 */
package com.valvoza.framework.crypto.cipher;

/**
 * 提供 Des 加密解密
 */
public class DesCipher extends AbstractCipher {

	public DesCipher(){
		this.algorithm="DES";
		this.kgenSize=56;
	}

}
