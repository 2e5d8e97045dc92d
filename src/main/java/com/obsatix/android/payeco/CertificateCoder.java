/*
 * Opens a PKCS#12 store from a path or stream and returns the private key of its first key entry,
 * using one password for both the store and the key.
 */
package com.obsatix.android.payeco;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Enumeration;

/**
 * 从PKCS#12证书文件中读取私钥
 */
public class CertificateCoder {

	public static PrivateKey getPrivateKey(String keyStorePath, String password) throws Exception {
		// This stream is closed in finally even when loading fails; the stream overload never
		// closes what it is given.
		InputStream in = new FileInputStream(keyStorePath);
		try {
			return getPrivateKey(in, password);
		} finally {
			in.close();
		}
	}

	public static PrivateKey getPrivateKey(InputStream keyStore, String password) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		ks.load(keyStore, password.toCharArray());
		Enumeration<String> aliases = ks.aliases();
		while (aliases.hasMoreElements()) {
			String alias = aliases.nextElement();
			if (ks.isKeyEntry(alias)) {
				return (PrivateKey) ks.getKey(alias, password.toCharArray());
			}
		}
		throw new IllegalArgumentException("no private key in the key store");
	}
}
