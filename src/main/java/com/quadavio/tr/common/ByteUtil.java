package com.quadavio.tr.common;

public class ByteUtil {

	/**
	 * Turns a hex string such as "AABB02" into its bytes, two characters a byte.
	 */
	public static byte[] hexStr2Bytes(String src) {
		// An odd-length string drops its last character, and a pair that is not hex throws
		// NumberFormatException.
		int length = src.length() / 2;
		byte[] bytes = new byte[length];
		for (int i = 0; i < length; i++) {
			bytes[i] = (byte) Integer.parseInt(src.substring(i * 2, i * 2 + 2), 16);
		}
		return bytes;
	}
}
