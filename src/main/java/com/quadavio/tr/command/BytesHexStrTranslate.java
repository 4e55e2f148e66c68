package com.quadavio.tr.command;

public class BytesHexStrTranslate {

	private static final char[] HEX_CHAR = "0123456789ABCDEF".toCharArray();

	/**
	 * Writes each byte as two upper-case hex digits; ByteUtil.hexStr2Bytes reads it back.
	 */
	public static String bytesToHexFun1(byte[] bytes) {
		char[] buf = new char[bytes.length * 2];
		int index = 0;
		for (byte b : bytes) {
			// b >>> 4 widens the signed byte to int first, and & 0xf keeps only the high nibble,
			// so 0xA1 gives 'A' then '1'.
			buf[index++] = HEX_CHAR[b >>> 4 & 0xf];
			buf[index++] = HEX_CHAR[b & 0xf];
		}
		return new String(buf);
	}
}
