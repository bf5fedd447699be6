/*
 * Configures AbstractCipher for AES with a 128-bit key, and requires a 16-byte IV (the AES block
 * size) instead of the 8 bytes the base class checks.
 */
package com.valvoza.framework.crypto.cipher;

import javax.crypto.spec.IvParameterSpec;

/**
 * 提供 Aes 加密解密
 */
public class AesCipher extends AbstractCipher {

	public AesCipher(){
		this.algorithm="AES";
		this.kgenSize=128;
	}

	@Override
	protected IvParameterSpec getIvParameterSpec(String iv) throws Exception {
		byte[] byteIv=iv.getBytes(characterSet);
		if(byteIv.length !=16){
			throw new Exception("the size of IV must be 16"+" on AES but actually "+iv);
		}
		return new IvParameterSpec(byteIv);
	}


}
