/*
 * Holds the TELPHONE value and resolves resource ids by name, which yields 0 when none matches.
 */
package com.elvano.game.sdk;

import android.content.Context;

public class Setting {
	/** 本机号码,ElvaNoPlatform.login 时读取 */
	public static String TELPHONE = "";

	public static int findId(Context context, String name, String type) {
		return com.obsatix.android.util.Util.findId(context, name, type);
	}
}
