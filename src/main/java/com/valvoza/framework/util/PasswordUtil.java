/*
 * Maps a string to a reversible code and back through two parallel 128-entry int tables filled
 * once in the static block. Encoding finds the index where a character's numeric code is stored in
 * passwdAsciiCode, emits the value at the same index of ciphertextAsciiCode as lowercase hex, and
 * joins the characters with "-". Decoding parses each hex part, finds its index in
 * ciphertextAsciiCode and returns the passwdAsciiCode value there as a character. The methods
 * reverse each other only while both tables stay aligned index for index, so any edit to one table
 * must be mirrored in the other.
 */
package com.valvoza.framework.util;

/**
 * 密码加密工具私有类
 */
public class PasswordUtil {
	/**
	 * Read by position, not by character: each stored value is a character code, and its index
	 * links it to the ciphertextAsciiCode entry at the same index. Entries the static block never
	 * assigns keep Java's default 0.
	 */
	private static int[] passwdAsciiCode = new int[128];
	/**
	 * Output side of the mapping: each value becomes one hex group of the encoded string. Decoding
	 * searches these values, so a value that appears twice makes decoding take the first index
	 * found.
	 */
	private static int[] ciphertextAsciiCode = new int[128];

	static {
		
		// Filled by explicit assignment at class load; a value matters only through its index
		// pairing with the other table, and changing either table changes every encoding already
		// stored.
		passwdAsciiCode[0] = 31;
		passwdAsciiCode[1] = 87;
		passwdAsciiCode[2] = 43;
		passwdAsciiCode[3] = 59;
		passwdAsciiCode[4] = 19;
		passwdAsciiCode[5] = 15;
		passwdAsciiCode[6] = 24;
		passwdAsciiCode[7] = 3;
		passwdAsciiCode[8] = 20;
		passwdAsciiCode[9] = 50;
		passwdAsciiCode[10] = 25;
		passwdAsciiCode[11] = 17;
		passwdAsciiCode[12] = 105;
		passwdAsciiCode[13] = 121;
		passwdAsciiCode[14] = 79;
		passwdAsciiCode[15] = 98;
		passwdAsciiCode[16] = 127;
		passwdAsciiCode[17] = 99;
		passwdAsciiCode[18] = 4;
		passwdAsciiCode[19] = 68;
		passwdAsciiCode[20] = 11;
		passwdAsciiCode[21] = 123;
		passwdAsciiCode[22] = 122;
		passwdAsciiCode[23] = 88;
		passwdAsciiCode[24] = 65;
		passwdAsciiCode[25] = 80;
		passwdAsciiCode[26] = 54;
		passwdAsciiCode[27] = 108;
		passwdAsciiCode[28] = 47;
		passwdAsciiCode[29] = 41;
		passwdAsciiCode[30] = 44;
		passwdAsciiCode[31] = 45;
		passwdAsciiCode[32] = 51;
		passwdAsciiCode[33] = 56;
		passwdAsciiCode[34] = 12;
		passwdAsciiCode[35] = 52;
		passwdAsciiCode[36] = 103;
		passwdAsciiCode[37] = 94;
		passwdAsciiCode[38] = 35;
		passwdAsciiCode[39] = 21;
		passwdAsciiCode[40] = 92;
		passwdAsciiCode[41] = 120;
		passwdAsciiCode[42] = 10;
		passwdAsciiCode[43] = 66;
		passwdAsciiCode[44] = 119;
		passwdAsciiCode[45] = 23;
		passwdAsciiCode[46] = 125;
		passwdAsciiCode[47] = 83;
		passwdAsciiCode[48] = 116;
		passwdAsciiCode[49] = 74;
		passwdAsciiCode[50] = 82;
		passwdAsciiCode[51] = 104;
		passwdAsciiCode[52] = 112;
		passwdAsciiCode[53] = 77;
		passwdAsciiCode[54] = 60;
		passwdAsciiCode[55] = 113;
		passwdAsciiCode[56] = 62;
		passwdAsciiCode[57] = 6;
		passwdAsciiCode[58] = 75;
		passwdAsciiCode[59] = 7;
		passwdAsciiCode[60] = 91;
		passwdAsciiCode[61] = 114;
		passwdAsciiCode[62] = 49;
		passwdAsciiCode[63] = 93;
		passwdAsciiCode[64] = 72;
		passwdAsciiCode[65] = 58;
		passwdAsciiCode[66] = 84;
		passwdAsciiCode[67] = 22;
		passwdAsciiCode[68] = 13;
		passwdAsciiCode[69] = 37;
		passwdAsciiCode[70] = 115;
		passwdAsciiCode[71] = 61;
		passwdAsciiCode[72] = 101;
		passwdAsciiCode[73] = 30;
		passwdAsciiCode[74] = 26;
		passwdAsciiCode[75] = 48;
		passwdAsciiCode[76] = 9;
		passwdAsciiCode[77] = 55;
		passwdAsciiCode[78] = 124;
		passwdAsciiCode[79] = 8;
		passwdAsciiCode[80] = 2;
		passwdAsciiCode[81] = 28;
		passwdAsciiCode[82] = 16;
		passwdAsciiCode[83] = 39;
		passwdAsciiCode[84] = 126;
		passwdAsciiCode[85] = 100;
		passwdAsciiCode[86] = 34;
		passwdAsciiCode[87] = 73;
		passwdAsciiCode[88] = 109;
		passwdAsciiCode[89] = 40;
		passwdAsciiCode[90] = 97;
		passwdAsciiCode[91] = 70;
		passwdAsciiCode[92] = 5;
		passwdAsciiCode[93] = 29;
		passwdAsciiCode[94] = 95;
		passwdAsciiCode[95] = 14;
		passwdAsciiCode[96] = 90;
		passwdAsciiCode[97] = 81;
		passwdAsciiCode[98] = 118;
		passwdAsciiCode[99] = 107;
		passwdAsciiCode[100] = 86;
		passwdAsciiCode[101] = 85;
		passwdAsciiCode[102] = 76;
		passwdAsciiCode[103] = 106;
		passwdAsciiCode[104] = 102;
		passwdAsciiCode[105] = 78;
		passwdAsciiCode[106] = 32;
		passwdAsciiCode[107] = 67;
		passwdAsciiCode[108] = 33;
		passwdAsciiCode[109] = 53;
		passwdAsciiCode[110] = 89;
		passwdAsciiCode[111] = 111;
		passwdAsciiCode[112] = 42;
		passwdAsciiCode[113] = 63;
		passwdAsciiCode[114] = 57;
		passwdAsciiCode[115] = 38;
		passwdAsciiCode[116] = 1;
		passwdAsciiCode[117] = 96;
		passwdAsciiCode[118] = 69;
		passwdAsciiCode[119] = 117;
		passwdAsciiCode[120] = 110;
		passwdAsciiCode[121] = 27;
		passwdAsciiCode[123] = 36;
		passwdAsciiCode[124] = 18;
		passwdAsciiCode[125] = 71;
		passwdAsciiCode[126] = 64;
		passwdAsciiCode[127] = 46;
		
		
		ciphertextAsciiCode[0] = 4;
		ciphertextAsciiCode[1] = 93;
		ciphertextAsciiCode[2] = 94;
		ciphertextAsciiCode[3] = 64;
		ciphertextAsciiCode[4] = 11;
		ciphertextAsciiCode[5] = 65;
		ciphertextAsciiCode[6] = 100;
		ciphertextAsciiCode[7] = 84;
		ciphertextAsciiCode[8] = 50;
		ciphertextAsciiCode[9] = 107;
		ciphertextAsciiCode[10] = 117;
		ciphertextAsciiCode[11] = 37;
		ciphertextAsciiCode[12] = 83;
		ciphertextAsciiCode[13] = 67;
		ciphertextAsciiCode[14] = 77;
		ciphertextAsciiCode[15] = 72;
		ciphertextAsciiCode[16] = 42;
		ciphertextAsciiCode[17] = 47;
		ciphertextAsciiCode[18] = 116;
		ciphertextAsciiCode[19] = 49;
		ciphertextAsciiCode[20] = 20;
		ciphertextAsciiCode[21] = 126;
		ciphertextAsciiCode[22] = 6;
		ciphertextAsciiCode[23] = 8;
		ciphertextAsciiCode[24] = 62;
		ciphertextAsciiCode[25] = 3;
		ciphertextAsciiCode[26] = 58;
		ciphertextAsciiCode[27] = 122;
		ciphertextAsciiCode[28] = 105;
		ciphertextAsciiCode[29] = 53;
		ciphertextAsciiCode[30] = 12;
		ciphertextAsciiCode[31] = 26;
		ciphertextAsciiCode[32] = 38;
		ciphertextAsciiCode[33] = 89;
		ciphertextAsciiCode[34] = 119;
		ciphertextAsciiCode[35] = 97;
		ciphertextAsciiCode[36] = 46;
		ciphertextAsciiCode[37] = 9;
		ciphertextAsciiCode[38] = 18;
		ciphertextAsciiCode[39] = 48;
		ciphertextAsciiCode[40] = 27;
		ciphertextAsciiCode[41] = 104;
		ciphertextAsciiCode[42] = 71;
		ciphertextAsciiCode[43] = 51;
		ciphertextAsciiCode[44] = 90;
		ciphertextAsciiCode[45] = 43;
		ciphertextAsciiCode[46] = 114;
		ciphertextAsciiCode[47] = 79;
		ciphertextAsciiCode[48] = 7;
		ciphertextAsciiCode[49] = 78;
		ciphertextAsciiCode[50] = 33;
		ciphertextAsciiCode[51] = 96;
		ciphertextAsciiCode[52] = 108;
		ciphertextAsciiCode[53] = 31;
		ciphertextAsciiCode[54] = 19;
		ciphertextAsciiCode[55] = 75;
		ciphertextAsciiCode[56] = 32;
		ciphertextAsciiCode[57] = 66;
		ciphertextAsciiCode[58] = 70;
		ciphertextAsciiCode[59] = 85;
		ciphertextAsciiCode[60] = 112;
		ciphertextAsciiCode[61] = 121;
		ciphertextAsciiCode[62] = 68;
		ciphertextAsciiCode[63] = 14;
		ciphertextAsciiCode[64] = 111;
		ciphertextAsciiCode[65] = 60;
		ciphertextAsciiCode[66] = 54;
		ciphertextAsciiCode[67] = 35;
		ciphertextAsciiCode[68] = 69;
		ciphertextAsciiCode[69] = 95;
		ciphertextAsciiCode[70] = 82;
		ciphertextAsciiCode[71] = 39;
		ciphertextAsciiCode[72] = 41;
		ciphertextAsciiCode[73] = 63;
		ciphertextAsciiCode[74] = 56;
		ciphertextAsciiCode[75] = 28;
		ciphertextAsciiCode[76] = 87;
		ciphertextAsciiCode[77] = 5;
		ciphertextAsciiCode[78] = 73;
		ciphertextAsciiCode[79] = 127;
		ciphertextAsciiCode[80] = 30;
		ciphertextAsciiCode[81] = 1;
		ciphertextAsciiCode[82] = 99;
		ciphertextAsciiCode[83] = 16;
		ciphertextAsciiCode[84] = 118;
		ciphertextAsciiCode[85] = 88;
		ciphertextAsciiCode[86] = 123;
		ciphertextAsciiCode[87] = 13;
		ciphertextAsciiCode[88] = 24;
		ciphertextAsciiCode[89] = 57;
		ciphertextAsciiCode[90] = 109;
		ciphertextAsciiCode[91] = 91;
		ciphertextAsciiCode[92] = 52;
		ciphertextAsciiCode[93] = 2;
		ciphertextAsciiCode[94] = 74;
		ciphertextAsciiCode[95] = 113;
		ciphertextAsciiCode[96] = 25;
		ciphertextAsciiCode[97] = 103;
		ciphertextAsciiCode[98] = 61;
		ciphertextAsciiCode[99] = 10;
		ciphertextAsciiCode[100] = 125;
		ciphertextAsciiCode[101] = 29;
		ciphertextAsciiCode[102] = 76;
		ciphertextAsciiCode[103] = 86;
		ciphertextAsciiCode[104] = 120;
		ciphertextAsciiCode[105] = 40;
		ciphertextAsciiCode[106] = 22;
		ciphertextAsciiCode[107] = 81;
		ciphertextAsciiCode[108] = 21;
		ciphertextAsciiCode[109] = 98;
		ciphertextAsciiCode[110] = 102;
		ciphertextAsciiCode[111] = 15;
		ciphertextAsciiCode[113] = 115;
		ciphertextAsciiCode[114] = 106;
		ciphertextAsciiCode[115] = 101;
		ciphertextAsciiCode[116] = 34;
		ciphertextAsciiCode[117] = 55;
		ciphertextAsciiCode[118] = 36;
		ciphertextAsciiCode[119] = 92;
		ciphertextAsciiCode[120] = 110;
		ciphertextAsciiCode[121] = 17;
		ciphertextAsciiCode[122] = 59;
		ciphertextAsciiCode[123] = 23;
		ciphertextAsciiCode[124] = 44;
		ciphertextAsciiCode[125] = 45;
		ciphertextAsciiCode[126] = 124;
		ciphertextAsciiCode[127] = 80;
	}
	
	/**
	 * 根据Ascii码对照表，将明文密码转换成密文
	 * @param password	明文密码
	 * @return			以"-"分隔的十六进制密文
	 */
	public static String passwordToCiphertext(String password) {
		// A null password throws NullPointerException here; an empty password skips the loop and
		// returns an empty string.
		char[] passwordChars = password.toCharArray();
		StringBuffer buffer = new StringBuffer();
		int asciiCode = -1;
		// Every character's code must appear in passwdAsciiCode; position is set only on a match
		// and is not reset between characters.
		int position = -1;
		for (int i = 0; i < passwordChars.length; i++) {
			// The char widens to its UTF-16 code unit, so a match is possible only for codes equal
			// to a table value, none of which exceeds 127.
			asciiCode = passwordChars[i];
			// Linear scan for the first index holding this code, with at most 128 comparisons per
			// character.
			for (int j = 0; j < passwdAsciiCode.length; j++) {
				if (asciiCode == passwdAsciiCode[j]) {
					position = j;
					break;
				}
			}
			
			// No separator goes before the first group. toHexString adds no padding, so 10 becomes
			// "a" and 100 becomes "64"; the "-" is what lets decoding split groups of one or two
			// digits.
			if (i == 0) {
				buffer.append(Integer.toHexString(ciphertextAsciiCode[position]));
			} else {
				buffer.append("-" + Integer.toHexString(ciphertextAsciiCode[position]));	
			}
			
		}
		return buffer.toString();
	}
	/**
	 * 根据Ascii码对照表，将密文转换成明文
	 * @param ciphertext	以"-"分隔的十六进制密文
	 * @return	明文密码
	 */
	public static String ciphertextToPassword(String ciphertext) {
		// Splits on each "-"; an empty input yields one empty part, which the hex parse below
		// rejects with NumberFormatException.
		String[] ciphertextChars = ciphertext.split("-");
		StringBuffer buffer = new StringBuffer();
		int asciiCode = -1;
		int position = -1;
		for (int i = 0; i < ciphertextChars.length; i++) {
			// Parses base 16, so "64" gives 100; a part that is not valid hex throws
			// NumberFormatException out of the method.
			asciiCode = Integer.valueOf(ciphertextChars[i],16);
			// Same first-match linear scan as encoding, run against the output table; position
			// again carries over between parts, so each part must match a table value.
			for (int j = 0; j < ciphertextAsciiCode.length; j++) {
				if (asciiCode == ciphertextAsciiCode[j]) {
					position = j;
					break;
				}
			}
			
			// Casts the stored code back to a char; strings made by passwordToCiphertext come back
			// unchanged as long as neither table changes in between.
			buffer.append((char)passwdAsciiCode[position]);
		}
		return buffer.toString();
	}
}
