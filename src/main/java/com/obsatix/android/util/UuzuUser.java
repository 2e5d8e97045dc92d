/*
 * Stored platform user; email and password are set only from this package.
 */
package com.obsatix.android.util;

public class UuzuUser {
	public String uuid = "";
	String email = "";
	String password = "";

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}
}
