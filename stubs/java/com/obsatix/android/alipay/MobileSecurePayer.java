/*
 * STAND-IN for the Alipay secure-pay app (a billing service that can't be had here).
 * It takes the signed order text the way the app would, and always answers "not paid":
 * resultStatus 6001 (the user left the payment), sent to the caller's handler.
 */
package com.obsatix.android.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

public class MobileSecurePayer {

	public boolean pay(String orderInfo, Handler callback, int what, Activity activity) {
		if (orderInfo == null || !orderInfo.contains("sign=")) {
			return false;
		}
		Message msg = callback.obtainMessage(what, "resultStatus={6001};memo={操作已经取消。};result={}");
		callback.sendMessage(msg);
		return true;
	}
}
