/*
 * Tests the factory ciphers and both PasswordUtil classes. Each algorithm must come back as one
 * shared instance and give the same output twice without an IV. Output with an IV must differ from
 * that, and both forms must decrypt. Wrong IV lengths must throw, and passwords must survive a
 * round trip.
 */
package com.valvoza.framework.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import org.junit.Test;

public class CipherTest {

	@Test
	public void factoryCiphersRoundTripInEcbAndCbc() throws Exception {
		String[][] cases = { { "DES", "abcdefgh" }, { "DESede", "abcdefgh" }, { "AES", "abcdefghijklmnop" } };
		for (String[] c : cases) {
			MyCipher cipher = MyCipherFactory.getInstance(c[0]);
			// assertSame shows the factory keeps one cipher per algorithm name.
			assertSame(cipher, MyCipherFactory.getInstance(c[0]));
			String ecb = cipher.encrypt("data 数据", "key");
			// Without an IV the output is deterministic, as in ECB mode.
			assertEquals(ecb, cipher.encrypt("data 数据", "key"));
			assertEquals("data 数据", cipher.decrypt(ecb, "key"));
			String cbc = cipher.encrypt("data 数据", "key", c[1]);
			// A different result proves that the IV argument is actually used.
			assertNotEquals(ecb, cbc);
			assertEquals("data 数据", cipher.decrypt(cbc, "key", c[1]));
		}
	}

	@Test
	public void wrongKeyOrIvLengthFails() throws Exception {
		MyCipher des = MyCipherFactory.getInstance("DES");
		String enc = des.encrypt("secret", "right");
		try {
			// A wrong key either decrypts to other text or fails the padding check, and the test
			// accepts both outcomes.
			assertNotEquals("secret", des.decrypt(enc, "wrong"));
		} catch (javax.crypto.BadPaddingException expected) {
			// a wrong key mostly fails the padding check
		}
		for (String[] c : new String[][] { { "DES", "1234567890abcdef" }, { "AES", "12345678" } }) {
			try {
				MyCipherFactory.getInstance(c[0]).encrypt("x", "k", c[1]);
				fail(c[0] + " accepted IV " + c[1]);
			} catch (Exception expected) {
				// IV size must be 8 for DES and 16 for AES
			}
		}
	}

	@Test
	public void passwordUtilsTurnPasswordsIntoCipherTextAndBack() {
		String password = "Pass_word123";
		// The util package's PasswordUtil must produce text different from the password that
		// decodes back.
		String util = com.valvoza.framework.util.PasswordUtil.passwordToCiphertext(password);
		assertNotEquals(password, util);
		assertEquals(password, com.valvoza.framework.util.PasswordUtil.ciphertextToPassword(util));
		String crypto = PasswordUtil.passwordToCiphertext(password);
		assertEquals(password, PasswordUtil.ciphertextToPassword(crypto));
		// The crypto package's PasswordUtil output splits on "-" into one part per character, so
		// "Pass_word123" gives 12 parts.
		assertEquals(password.length(), crypto.split("-").length);
	}
}
