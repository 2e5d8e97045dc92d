/*
 * Callback delivering a result string on completion, or a message string on error.
 */
package com.obsatix.android.callback;

public interface OnCallBackListener {

	public void onComplete(String values);

	public void onUuzukError(String msg);

}
