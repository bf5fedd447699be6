/*
 * Runs as a command-line tool that encrypts or decrypts one value with DES, triple DES or AES
 * through the cipher objects from MyCipherFactory and prints the result. The arguments are
 * algorithm, option, data, key and an optional IV; a non-empty IV selects the IV overloads of
 * MyCipher. --help prints usage, and any bad argument or cipher failure prints the stack trace and
 * usage, then exits with status 127.
 */
package com.valvoza.framework.crypto;

public class MainCipher {

	/**
	 * 构造函数，不允许实例化
	 */
	private MainCipher() {}

	/**
	 * 通用加解密函数
	 * 
	 * @param args
	 *            参数，具体请参考方法中的注释
	 */
	public static void main(String[] args) {

		// Only the algorithm is trimmed here. With no arguments it is empty, which then fails the
		// argument-count check below.
		String algorithm = args.length > 0 ? args[0].trim() : "";

		if ("--help".equalsIgnoreCase(algorithm)) {
			showHelpDocument();
			return;
		}

		try {
			// 算法 操作 要进行操作的数据 密钥 向量
			if (args.length == 4 || args.length == 5) {
				String option = args[1];
				String data = args[2];
				String key = args[3];
				String iv = "";

				if (args.length == 5) {
					iv = args[4].trim();
				}

				MyCipher cipher = null;

				// Names are matched case-sensitively, and "3DES" is mapped to the JCE name DESede.
				if ("DES".equals(algorithm)) {
					cipher = MyCipherFactory.getInstance("DES");
				} else if ("3DES".equals(algorithm)) {
					cipher = MyCipherFactory.getInstance("DESede");
				} else if ("AES".equals(algorithm)) {
					cipher = MyCipherFactory.getInstance("AES");
				} else {
					throw new Exception("invalid algorithm, must be one of DES, 3DES or AES");
				}

				String result = "";

				if ("+".equals(option)) {
					// A trailing IV argument that is blank after trimming falls back to the
					// two-argument call.
					if (iv != null && !iv.isEmpty()) {
						result = cipher.encrypt(data, key, iv);
					} else {
						result = cipher.encrypt(data, key);
					}
				} else if ("-".equals(option)) {
					if (iv != null && !iv.isEmpty()) {
						result = cipher.decrypt(data, key, iv);
					} else {
						result = cipher.decrypt(data, key);
					}
				} else {
					throw new Exception("invalid option, must be one of + or -");
				}
				
				System.out.println(result);
				
			} else {
				throw new Exception("invalid arguments");
			}
		} catch (Exception e) {
			e.printStackTrace();
			showHelpDocument();
			System.exit(127);
		}

	}

	/**
	 * 显示帮助文档
	 */
	private static void showHelpDocument() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("ARGUMENTS: ALGORITHM OPTION DATA KEY *IV" + System.getProperty("line.separator"));
		buffer.append("----------" + System.getProperty("line.separator"));
		buffer.append("ALGORITHM: DES/3DES/AES/--help" + System.getProperty("line.separator"));
		buffer.append("   OPTION: +/- ('+' means entrypt; '-' means detrypt)" + System.getProperty("line.separator"));
		buffer.append("     DATA: data for entrypt or detrypt" + System.getProperty("line.separator"));
		buffer.append("      KEY: key for entrypt or detrypt" + System.getProperty("line.separator"));
		buffer.append("       IV: can be null, for CBC mode" + System.getProperty("line.separator"));
		System.out.print(buffer.toString());
	}
}
