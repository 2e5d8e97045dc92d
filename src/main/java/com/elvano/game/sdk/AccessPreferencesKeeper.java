/*
 * Wraps the platform's preference store so ElvaNo code reads and writes users as ElvaNoUser
 * instead of UuzuUser.
 */
package com.elvano.game.sdk;

import android.content.Context;

import com.obsatix.android.util.UuzuUser;

/**
 * ElvaNo的用户保存在平台的用户信息里(账号即平台的通行证),
 * 这样支付、客服、论坛等交给平台的功能也能看到登录的用户
 */
public class AccessPreferencesKeeper {

	public static ElvaNoUser readUserInfo(Context context) {
		UuzuUser saved = com.obsatix.android.util.AccessPreferencesKeeper.readUserInfo(context);
		ElvaNoUser user = new ElvaNoUser();
		// The platform's email field carries the ElvaNo account.
		user.account = saved.getEmail();
		user.password = saved.getPassword();
		user.uuid = saved.uuid;
		return user;
	}

	public static void keepAccessUserInfo(Context context, String account, String password, String uuid) {
		// rememberPassword is fixed to true, so the password is always stored.
		com.obsatix.android.util.AccessPreferencesKeeper.keepAccessUserInfo(context, account, password, uuid, true);
	}
}
