/*
 * Runs MainCipher in a child JVM that shares this JVM's classpath, then checks the exit code and
 * standard output. Every algorithm, with and without an IV, must encrypt and then decrypt back to
 * the input. Bad arguments must print usage and exit 127, and --help must exit 0.
 */
package com.valvoza.framework.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.InputStream;

import org.apache.poi.util.IOUtils;
import org.junit.Test;

/** Runs MainCipher as its own process, as README shows it. */
public class MainCipherTest {

	private static String[] run(String... args) throws Exception {
		// Four slots come before the arguments: the java binary, -cp, the classpath and the main
		// class.
		String[] cmd = new String[args.length + 4];
		cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		cmd[1] = "-cp";
		cmd[2] = System.getProperty("java.class.path");
		cmd[3] = MainCipher.class.getName();
		System.arraycopy(args, 0, cmd, 4, args.length);
		// Only stdout is read; stderr stays separate, so error output never enters the compared
		// text.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(false).start();
		InputStream in = p.getInputStream();
		// Returns the exit code as a string plus the stdout decoded as UTF-8 and trimmed, which
		// drops the trailing newline.
		return new String[] { String.valueOf(p.waitFor()), new String(IOUtils.toByteArray(in), "UTF-8").trim() };
	}

	@Test
	public void encryptsAndDecryptsWithEachAlgorithmWithAndWithoutIv() throws Exception {
		String[][] cases = { { "DES" }, { "3DES" }, { "AES" }, { "DES", "12345678" }, { "3DES", "12345678" },
				{ "AES", "1234567890abcdef" } };
		for (String[] c : cases) {
			String iv = c.length > 1 ? c[1] : null;
			// When an IV is given it is the fifth argument, after algorithm, "+" for encrypt, data
			// and key.
			String[] enc = iv == null ? run(c[0], "+", "hello 中文", "k1") : run(c[0], "+", "hello 中文", "k1", iv);
			assertEquals("0", enc[0]);
			assertNotEquals("hello 中文", enc[1]);
			// "-" decrypts the ciphertext that the previous run printed.
			String[] dec = iv == null ? run(c[0], "-", enc[1], "k1") : run(c[0], "-", enc[1], "k1", iv);
			assertEquals(c[0], "hello 中文", dec[1]);
		}
	}

	@Test
	public void badInputPrintsHelpAndExits127() throws Exception {
		// Covers an unknown algorithm, an unknown option, missing data and key, and a 5-character
		// AES IV.
		for (String[] args : new String[][] { { "RC4", "+", "a", "k" }, { "DES", "*", "a", "k" }, { "DES", "+" },
				{ "AES", "+", "a", "k", "short" } }) {
			String[] r = run(args);
			assertEquals("127", r[0]);
			assertTrue(r[1].startsWith("ARGUMENTS: ALGORITHM OPTION DATA KEY *IV"));
		}
		String[] help = run("--help");
		assertEquals("0", help[0]);
		assertTrue(help[1].contains("ALGORITHM: DES/3DES/AES/--help"));
	}
}
