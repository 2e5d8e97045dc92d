package com.obsatix.android.callback;

/**
 * On success the caller receives the order XML (orderId and extras); on failure, a message.
 */
public interface OnAlipayOrderListener {
	public void getOrderSuccess(String orderXML);
	
	public void getOrderFailed(String msg);
}
