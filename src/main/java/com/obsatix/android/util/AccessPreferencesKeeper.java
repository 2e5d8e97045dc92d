/*
 * Keeps the current platform user and a nickname and auth pair in one private preferences file,
 * each field under its own key. Reads return an empty string for any key never written, and writes
 * use commit, so they are on disk when the call returns.
 */
package com.obsatix.android.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存在SharedPreferences里的平台用户信息
 */
public class AccessPreferencesKeeper {
	private static final String PREFS = "uuzu_user";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static UuzuUser readUserInfo(Context context) {
		SharedPreferences sp = prefs(context);
		UuzuUser user = new UuzuUser();
		user.email = sp.getString("email", "");
		user.password = sp.getString("password", "");
		user.uuid = sp.getString("uuid", "");
		return user;
	}

	public static void keepAccessUserInfo(Context context, String email, String password, String uuid,
			boolean rememberPassword) {
		// With rememberPassword false the stored password is overwritten with an empty string, not
		// left as before.
		prefs(context).edit().putString("email", email).putString("password", rememberPassword ? password : "")
				.putString("uuid", uuid).commit();
	}

	public static void keepUserAuth(Context context, String nickname, String auth) {
		prefs(context).edit().putString("uuzu_UNICKNAME", nickname).putString("uuzu_UAUTH", auth).commit();
	}

	/** [0]昵称 [1]auth */
	public static String[] readUserAuth(Context context) {
		SharedPreferences sp = prefs(context);
		return new String[] { sp.getString("uuzu_UNICKNAME", ""), sp.getString("uuzu_UAUTH", "") };
	}

	public static String getLocalUuid(Context context) {
		// Same value as readUserInfo(context).uuid.
		return prefs(context).getString("uuid", "");
	}
}
