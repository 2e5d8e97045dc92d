package com.obsatix.android.callback;

/**
 * On success the caller receives a url; on failure, a message.
 */
public interface OnAlipayOrderListener {
	public void getOrderSuccess(String url);
	
	public void getOrderFailed(String msg);
}
