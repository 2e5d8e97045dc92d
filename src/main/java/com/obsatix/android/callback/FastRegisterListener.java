/*
 * Callback for fast registration: success or failure with a message, or cancellation without one.
 */
package com.obsatix.android.callback;

public interface FastRegisterListener {
	public void onSuccess(String msg);
	public void onFailed(String msg);
	public void onCancel();
}
