/*
 * Wraps android.util.Base64 with DEFAULT flags, which line-wrap encoded output; the string
 * variants convert through the platform default charset.
 */
package com.obsatix.android.payeco;

import android.util.Base64;

public class Base64Coder {
	public static String encodeString(String s) {
		return new String(Base64.encode(s.getBytes(), Base64.DEFAULT));
	}

	public static String encodeLines(byte[] in) {
		return new String(Base64.encode(in, Base64.DEFAULT));
	}

	public static byte[] decodeLines(String s) {
		return Base64.decode(s, Base64.DEFAULT);
	}

	public static String decodeString(String s) {
		return new String(Base64.decode(s, Base64.DEFAULT));
	}
}
