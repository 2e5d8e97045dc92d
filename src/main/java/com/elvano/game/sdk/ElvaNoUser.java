/*
 * Plain holder of a saved account, password and uuid, each defaulting to an empty string.
 */
package com.elvano.game.sdk;

public class ElvaNoUser {
	String account = "";
	String password = "";
	public String uuid = "";

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}
}
