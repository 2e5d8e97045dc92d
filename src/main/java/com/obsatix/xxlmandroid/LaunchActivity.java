/*
 * Initializes the ElvaNo SDK with the game id and app key from the version data, requests JSON
 * results and starts login. The login callback copies account, uuid and token into the shared game
 * preferences file and sets the logged-in flag, or clears that flag on failure.
 */
package com.obsatix.xxlmandroid;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvano.game.sdk.ElvaNoPlatform;
import com.elvano.game.sdk.listener.OnLoginCallBack;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏的启动界面: 检查游戏库更新后初始化SDK并登录,登录结果写入游戏的配置
 */
public class LaunchActivity extends BaseLaunchActivity {

	/** 只检查一次:下载中或登录界面关闭后回到这里时,不再重新检查和登录 */
	@Override
	protected void doCheckSoVersion() {
		if (!isCheckedSoVersion) {
			super.doCheckSoVersion();
		}
	}

	@Override
	protected void initSDK() {
		Map<String, String> version = getValuesFromVersion();
		ElvaNoPlatform.init(this, version.get(ConstKeys.GAME_ID), version.get("app_key"), true);
		// onLoginSuccess below parses the data as JSON with account, uuid and token keys, so this
		// format is required.
		ElvaNoPlatform.setResultFormat("json");
		doShowLogin();
	}

	@Override
	protected void doShowLogin() {
		ElvaNoPlatform.login(this, new OnLoginCallBack() {
			@Override
			public void onLoginSuccess(String data) {
				SharedPreferences.Editor editor = getSharedPreferences(
						"Cocos2dxPrefsFile", Context.MODE_PRIVATE).edit();
				try {
					JSONObject json = new JSONObject(data);
					editor.putString(ConstKeys.ACCOUNT, json.getString("account"));
					editor.putString(ConstKeys.UUID, json.getString("uuid"));
					editor.putString(ConstKeys.SESSION_ID, json.getString("token"));
				} catch (JSONException e) {
					// The editor is never committed on this path, so values already put above are
					// dropped.
					onLoginFailed(data);
					return;
				}
				editor.putString(ConstKeys.SPREADER_ID, ElvaNoPlatform.getSpreaderId());
				editor.putBoolean(ConstKeys.LOGINED, true);
				editor.commit();
			}

			@Override
			public void onLoginFailed(String data) {
				getSharedPreferences("Cocos2dxPrefsFile", Context.MODE_PRIVATE)
						.edit().putBoolean(ConstKeys.LOGINED, false).commit();
			}
		});
	}
}
