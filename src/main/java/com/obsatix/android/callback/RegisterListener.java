/*
 * Callback receiving a message string when registration succeeds; it has no failure case.
 */
package com.obsatix.android.callback;

public interface RegisterListener {
	public void onRegisterSuccess(String msg);
}
