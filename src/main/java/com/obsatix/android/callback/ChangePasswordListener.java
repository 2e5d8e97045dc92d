/*
 * Callback that receives one message string after a password change.
 */
package com.obsatix.android.callback;

public interface ChangePasswordListener {
	public void onChangePasswordListener(String msg);
}
