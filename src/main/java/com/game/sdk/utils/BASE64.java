/*
 * Standard Base64 with '=' padding. encode packs each group of up to three bytes into four
 * characters from alphabet. decode maps each character back through codes, collecting six bits at
 * a time and emitting a byte whenever eight bits are available.
 */
package com.game.sdk.utils;

/**
 * 对字符串进行BASE64编码
 */

public class BASE64 {

	private static char[] alphabet = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/="
			.toCharArray();
	private static byte[] codes;

	static {
		// codes holds each alphabet character's 6-bit value and -1 for every other character, '='
		// included, so decode skips those characters.
		codes = new byte[256];
		for (int i = 0; i < 256; i++)
			codes[i] = -1;
		for (int i = 'A'; i <= 'Z'; i++)
			codes[i] = (byte) (i - 'A');
		for (int i = 'a'; i <= 'z'; i++)
			codes[i] = (byte) (26 + i - 'a');
		for (int i = '0'; i <= '9'; i++)
			codes[i] = (byte) (52 + i - '0');
		codes['+'] = 62;
		codes['/'] = 63;
	}

	public static char[] encode(byte[] data) {
		// Four characters per started 3-byte group, e.g. 5 bytes give ((5+2)/3)*4 = 8 characters.
		// Index 64 of alphabet is '=', which fills the places of missing bytes.
		char[] out = new char[((data.length + 2) / 3) * 4];
		int temp = 0;
		for (int i = 0, index = 0; i < data.length; i += 3) {
			temp = (0xFF & data[i]);
			boolean hasSecondByte = false, hasThirdByte = false;
			temp <<= 8;
			if (i + 1 < data.length) {
				hasSecondByte = true;
				temp |= (0xFF & data[i + 1]);
			}
		
			temp <<= 8;
			if (i + 2 < data.length) {
				temp |= (0xFF & data[i + 2]); hasThirdByte = true;				
			}
			out[index + 3] = alphabet[hasThirdByte ? temp & 0x3F : 64];
			temp >>= 6;
			out[index + 2] = alphabet[hasSecondByte ? temp & 0x3F : 64];
			out[index + 1] = alphabet[(temp >> 6) & 0x3F];

			out[index] = alphabet[(temp >> 12) & 0x3F];

			index += 4;
		}
		return out;
	}

	public static byte[] decode(char[] data) {
		int len = ((data.length + 3) / 4) * 3;
		if (data.length > 0 && data[data.length - 1] == '=') {
			len--;
		}
		if (data.length > 1 && data[data.length - 2] == '=') {
			len--;
		}
		byte[] out = new byte[len];
		int shift = 0;
		int accum = 0;
		int index = 0;
		for (int ix = 0; ix < data.length; ix++) {
			int value = codes[data[ix] & 0xFF];
			if (value >= 0) {
				accum <<= 6;
				shift += 6;
				accum |= value;
				if (shift >= 8) {
					shift -= 8;
					out[index++] = (byte) ((accum >> shift) & 0xff);
				}
			}
		}
		// Raised as an Error when the decoded byte count differs from the length derived from
		// input size and padding, e.g. when the input contains skipped characters such as
		// whitespace.
		if (index != out.length) {
			throw new Error("miscalculated data length!");
		}
		return out;
	}
}
