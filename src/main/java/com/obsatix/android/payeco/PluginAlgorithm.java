package com.obsatix.android.payeco;

import android.util.Log;

import java.io.InputStream;
import java.security.Signature;
import java.security.interfaces.RSAPrivateKey;

public class PluginAlgorithm {
	public static String signBase64(byte[] merOrderExt, String privatePath,
			String privatePwd) {
		try {
			RSAPrivateKey priKey = (RSAPrivateKey) CertificateCoder
					.getPrivateKey(privatePath, privatePwd);
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initSign(priKey);
			signature.update(merOrderExt);
			byte[] signDataByte = signature.sign();
			String signValueStr = Base64Coder.encodeLines(signDataByte);
			return signValueStr;
		} catch (Exception e) {
			Log.e("PinBlockUtil", e.getMessage());
		}

		return null;
	}

	public static String signBase64(byte[] merOrderExt, InputStream privatePath,
			String privatePwd) {
		try {
			RSAPrivateKey priKey = (RSAPrivateKey) CertificateCoder
					.getPrivateKey(privatePath, privatePwd);
			Signature signature = Signature.getInstance("MD5withRSA");
			signature.initSign(priKey);
			signature.update(merOrderExt);
			byte[] signDataByte = signature.sign();
			String signValueStr = Base64Coder.encodeLines(signDataByte);
			return signValueStr;
		} catch (Exception e) {
			Log.e("PinBlockUtil", e.getMessage());
		}

		return null;
	}
}
