/*
 * Delivers a string result through a success method or a failure method.
 */
package com.elvano.game.sdk.listener;

public interface OnElvaNoCallBack {
	void onSuccess(String data);

	void onFailed(String data);
}
