/*
 * Turns a text key into a symmetric key and uses it to encrypt or decrypt strings, either in ECB
 * mode or in CBC mode with a text IV, always with PKCS5 padding. Subclasses set only algorithm and
 * kgenSize in their constructors. Every operation derives the key through getSecretKeySpec,
 * encodes text with characterSet, and passes ciphertext around as Base64. Each call builds its own
 * Cipher, so calls share no cipher state, only the fields set at construction.
 */
package com.valvoza.framework.crypto.cipher;

import com.valvoza.framework.crypto.MyCipher;

import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

abstract class AbstractCipher implements MyCipher{
	// 算法名
	protected String algorithm;
	// 密钥长度
	protected int kgenSize;
	// 文字列的文字コード
	protected  String characterSet="UTF-8";
	// 随机数算法名
	protected  String rgnAlgorithm="SHA1PRNG";
	// 随机数提供者
	protected  String rgnProvider="SUN";

	protected String findCbcTransformation(){
		return algorithm+"/CBC/PKCS5Padding";
	}

	protected String findEcbTransformation(){
		return algorithm+"/ECB/PKCS5Padding";
	}
	/**
	 * 根据该公开字符串取得相对应的Key　　　　 <br>
	 * <br>
	 * 算法：KeyGenerator --SecureRandom --SeretKey
	 *
	 * @param key
	 *            加密的密钥
	 * @return 相对应的Key
	 */
	protected SecretKeySpec getSecretKeySpec(String key)
			throws NoSuchAlgorithmException, NoSuchProviderException  {

		KeyGenerator kgen = KeyGenerator.getInstance(algorithm);
		SecureRandom random = SecureRandom.getInstance(rgnAlgorithm,
				rgnProvider);
		// Seeding before the generator has produced any output makes SHA1PRNG from SUN
		// deterministic, so the same key string yields the same key bytes on every call; that is
		// what lets decrypt rebuild the key encrypt used. Note that getBytes() here uses the
		// platform default charset, not characterSet.
		random.setSeed(key.getBytes());
		kgen.init(kgenSize, random);
		SecretKey secretKey =  kgen.generateKey();
		byte[] enCodeFormat = secretKey.getEncoded();
		return new SecretKeySpec(enCodeFormat, algorithm);
	}

	/**
	 * 使用公开字符串来规格化向量
	 *
	 * @param iv
	 * @return
	 * @throws Exception
	 */
	protected IvParameterSpec getIvParameterSpec(String iv)
			throws Exception {

		byte[] byteIv=iv.getBytes(characterSet);
		// Eight bytes is the DES and DESede block size, and the count is of encoded bytes:
		// "12345678" passes in UTF-8, while four Chinese characters (12 bytes) throw.
		if(byteIv.length !=8){
			throw new Exception("the size of IV must be 8"+" but actually "+iv);
		}

		return new IvParameterSpec(byteIv);
	}

	protected String encodeBase64String(byte[] bytes){
		return Base64.encodeBase64String(bytes);
	}

	protected byte[] decodeBase64(String base64String){
		return Base64.decodeBase64(base64String);
	}

	/**
	 * 使用默认的方式来加密字符串　　　 <br>
	 * transformation：{@linkplain AbstractCipher#findEcbTransformation()}　<br>
	 * characterSet：{@value #characterSet}　 Base64同一性
	 *
	 * @param data
	 *            待加密的字符串
	 * @param key
	 *            加密的密钥
	 * @return 输出Base64的密文
	 */
	@Override
	public String encrypt(String data, String key)
			throws Exception   {
		String transformation=findEcbTransformation();
		Cipher cipher = Cipher.getInstance(transformation);

		cipher.init(Cipher.ENCRYPT_MODE, getSecretKeySpec(key));
		// PKCS5 padding rounds the output up to the next whole block: 5 bytes of text under AES
		// give 16 bytes, and exactly 16 bytes give 32, because a full padding block is added.
		byte[] result = cipher.doFinal(data.getBytes(characterSet));
		return  encodeBase64String(result);
	}

	/**
	 * 使用默认的方式来对密文进行解密　　 <br>
	 * transformation：{@linkplain AbstractCipher#findEcbTransformation()}　<br>
	 * characterSet：{@value #characterSet}　 Base64同一性
	 *
	 * @param data
	 *            需要解密的密文
	 * @param key
	 *            密钥
	 * @return 输出解密后的内容
	 */
	@Override
	public String decrypt(String data, String key)
			throws Exception   {
		String transformation=findEcbTransformation();

		// Base64 decoding comes first because encrypt emits Base64; the plaintext is rebuilt with
		// the same characterSet that encrypt used to encode it.
		byte[] byteData=decodeBase64(data);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, getSecretKeySpec(key));
		byte[] result = cipher.doFinal(byteData);
		return new String(result, characterSet);
	}

	/**
	 * 使用CBC加密算法来加密字符串　　　 <br>
	 * transformation：{@linkplain AbstractCipher#findCbcTransformation()}　初始化向量iv　<br>
	 * characterSet：{@value #characterSet}　Base64同一性
	 *
	 * @param data
	 *            待加密的字符串
	 * @param key
	 *            加密的密钥
	 * @return 输出Base64后的密文
	 */
	@Override
	public String encrypt(String data, String key,String iv)
			throws Exception   {
		String transformation=findCbcTransformation();
		Cipher cipher = Cipher.getInstance(transformation);
		// The IV length check comes from the subclass's getIvParameterSpec, so it follows that
		// algorithm's block size; decrypt must be given the same iv string.
		cipher.init(Cipher.ENCRYPT_MODE, getSecretKeySpec(key),getIvParameterSpec(iv));
		byte[] result = cipher.doFinal(data.getBytes(characterSet));
		return  encodeBase64String(result);
	}
	@Override
	public String decrypt(String data, String key, String iv)
			throws Exception   {
		String transformation=findCbcTransformation();

		byte[] byteData=decodeBase64(data);
		Cipher cipher = Cipher.getInstance(transformation);
		cipher.init(Cipher.DECRYPT_MODE, getSecretKeySpec(key),getIvParameterSpec(iv));
		byte[] result = cipher.doFinal(byteData);
		return new String(result, characterSet);
	}
}
