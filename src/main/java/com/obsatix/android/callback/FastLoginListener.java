/*
 * Callback reporting a fast login's outcome, each case carrying a message string.
 */
package com.obsatix.android.callback;

public interface FastLoginListener {
	public void onFastLoginSuccess(String msg);
	public void onFastLoginFailed(String msg);
}
