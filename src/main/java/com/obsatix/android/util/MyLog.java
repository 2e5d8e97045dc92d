/*
 * Logs at error level; String.valueOf turns a null message into "null".
 */
package com.obsatix.android.util;

import android.util.Log;

public class MyLog {
	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
