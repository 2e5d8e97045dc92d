/*
 * Builds request signatures with ElvaNo's appKey and formats the login result handed to the game
 * as JSON or XML.
 */
package com.elvano.game.sdk;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;


public class Util {

	/**
	 * 参数按"name=value"排序后用&连接,加上ElvaNo的appKey取MD5
	 */
	public static String getVerify(String... pairs) {
		return com.obsatix.android.util.Util.getVerifyWithKey(ElvaNo.getInstance().appKey, pairs);
	}

	/**
	 * 登录成功后返回给游戏的数据,格式由 ElvaNoPlatform.setResultFormat 决定
	 */
	public static String getLoginCallbackData(String account, String uuid, String token) {
		// Only the exact string "json" selects JSON; any other value, including null, gives XML.
		if ("json".equals(ElvaNo.getInstance().return_format)) {
			try {
				return new JSONObject().put("account", account).put("uuid", uuid).put("token", token).toString();
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
		// htmlEncode escapes markup characters, so an account "a&b" is written as "a&amp;b".
		return "<?xml version='1.0' encoding='utf-8' ?><root><account>" + TextUtils.htmlEncode(account)
				+ "</account><uuid>" + TextUtils.htmlEncode(uuid) + "</uuid><token>" + TextUtils.htmlEncode(token)
				+ "</token></root>";
	}
}
