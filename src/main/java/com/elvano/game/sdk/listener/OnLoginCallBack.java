/*
 * Delivers a login result string through a success method or a failure method.
 */
package com.elvano.game.sdk.listener;

public interface OnLoginCallBack {

	void onLoginSuccess(String data);

	void onLoginFailed(String data);
}
