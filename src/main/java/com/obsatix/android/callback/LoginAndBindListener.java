/*
 * Callback reporting login and binding outcomes separately, each case carrying a message string.
 */
package com.obsatix.android.callback;

public interface LoginAndBindListener {
	public void onLoginSuccess(String msg);
	public void onLoginFailed(String msg);
	public void onBindSuccess(String msg);
	public void onBindFailed(String msg);
}
