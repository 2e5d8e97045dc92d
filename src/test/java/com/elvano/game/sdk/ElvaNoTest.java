package com.elvano.game.sdk;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.elvano.game.sdk.listener.OnLoginCallBack;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.robolectric.Robolectric;

import testsupport.AppTest;

import static org.robolectric.Shadows.shadowOf;

/** A game host with the SDK initialised, and what the game's login callback heard. */
public abstract class ElvaNoTest extends AppTest {
	protected Activity host;
	protected final List<String> logins = new ArrayList<>();
	protected final OnLoginCallBack callback = new OnLoginCallBack() {
		@Override
		public void onLoginSuccess(String data) {
			logins.add(data);
		}

		@Override
		public void onLoginFailed(String data) {
			logins.add("failed " + data);
		}
	};

	@Before
	public void initSdk() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		ElvaNoPlatform.init(host, GAME_ID, APP_KEY, true);
		ElvaNoPlatform.setResultFormat("json");
	}

	/** The game calls login; returns the screen that it opens. */
	protected Activity login() {
		ElvaNoPlatform.login(host, callback);
		waitUntil(() -> startedClass(host) != null);
		return follow(host);
	}

	protected void setPhone(String number) {
		TelephonyManager tm = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(number);
	}

	/** An account made through the SDK's own request, optionally bound to a phone. */
	protected static void account(String account, String password, String phone) {
		ElvaNo e = ElvaNo.getInstance();
		ElvaNoRequest.regiseByAccount(account, password, e.game_id, e.op_id, e.spreader_id);
		if (phone != null) {
			ElvaNoRequest.bindMobile(phone, account, e.game_id, e.op_id);
		}
	}
}
