/*
 * Signs a byte array with MD5withRSA using a private key that CertificateCoder loads from a path
 * or stream with a password, and returns the signature as Base64 text from
 * Base64Coder.encodeLines.
 */
package com.obsatix.android.payeco;

import android.util.Log;

import java.io.InputStream;
import java.security.PrivateKey;
import java.security.Signature;

public class PluginAlgorithm {
	public static String signBase64(byte[] merOrderExt, String privatePath,
			String privatePwd) {
		try {
			PrivateKey priKey = CertificateCoder
					.getPrivateKey(privatePath, privatePwd);
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initSign(priKey);
			signature.update(merOrderExt);
			byte[] signDataByte = signature.sign();
			return Base64Coder.encodeLines(signDataByte);
		} catch (Exception e) {
			// Any failure, from key loading through signing, is logged and becomes a null return,
			// so callers must check for null.
			Log.e("PinBlockUtil", e.getMessage());
		}

		return null;
	}

	public static String signBase64(byte[] merOrderExt, InputStream privatePath,
			String privatePwd) {
		try {
			PrivateKey priKey = CertificateCoder
					.getPrivateKey(privatePath, privatePwd);
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initSign(priKey);
			signature.update(merOrderExt);
			byte[] signDataByte = signature.sign();
			return Base64Coder.encodeLines(signDataByte);
		} catch (Exception e) {
			Log.e("PinBlockUtil", e.getMessage());
		}

		return null;
	}
}
