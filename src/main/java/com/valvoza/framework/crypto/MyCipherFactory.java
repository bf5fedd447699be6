/*
 * Hands out one shared MyCipher per algorithm name (DES, DESede or AES), creating it on first
 * request and caching it in a map; main is a small demo.
 */
package com.valvoza.framework.crypto;

import com.valvoza.framework.crypto.cipher.AesCipher;
import com.valvoza.framework.crypto.cipher.DesCipher;
import com.valvoza.framework.crypto.cipher.DesedeCipher;

import java.util.HashMap;
import java.util.Map;

public class MyCipherFactory {

	private static Map<String, MyCipher> mapping = new HashMap<String, MyCipher>();
	
	private MyCipherFactory() {}
	
	public static synchronized MyCipher getInstance(String algorithm) {
		
		// Guarded by the synchronized method. An unrecognised name stores and returns null, and
		// later calls re-run this branch because the stored value is still null.
		if (mapping.get(algorithm) == null) {
			MyCipher cipher = null;
			
			if (algorithm.equals("DES")) {
				cipher = new DesCipher();
 			} else if (algorithm.equals("DESede")) {
				cipher = new DesedeCipher();
			} else if (algorithm.equals("AES")) {
				cipher = new AesCipher();
			}
			
			mapping.put(algorithm, cipher);
		}
		
		return mapping.get(algorithm);
	}
	
	public static void main(String[] args) throws Exception {

		MyCipher m = MyCipherFactory.getInstance("DES");
		System.out.println(m.encrypt("12", "222"));
		System.out.println(m.decrypt("b2STekCVfbo=", "222"));
		
	}
	
}
