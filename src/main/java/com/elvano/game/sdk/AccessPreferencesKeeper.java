package com.elvano.game.sdk;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在SharedPreferences里的ElvaNo用户信息
 */
public class AccessPreferencesKeeper {
	private static final String PREFS = "elvano_user";

	public static ElvaNoUser readUserInfo(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		ElvaNoUser user = new ElvaNoUser();
		user.account = sp.getString("account", "");
		user.password = sp.getString("password", "");
		user.uuid = sp.getString("uuid", "");
		return user;
	}

	public static void keepAccessUserInfo(Context context, String account, String password, String uuid) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("account", account)
				.putString("password", password).putString("uuid", uuid).commit();
	}
}
