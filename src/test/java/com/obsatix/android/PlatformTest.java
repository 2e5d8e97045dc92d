/*
 * Base of the SDK tests: before each test it builds a plain host Activity and initialises
 * ElvaNoPlatform on it with AppTest's game id and key. register goes through the SDK's own
 * AsyncUuzuRunner and waits for its answer. saveUser stores the result as the logged-in user, and
 * PayTest's login uses both. The listener writes each callback as a prefixed line to heard, in the
 * order they arrive.
 */
package com.obsatix.android;

import android.app.Activity;

import com.elvano.game.sdk.ElvaNoPlatform;
import com.obsatix.android.callback.LoginAndBindListener;
import com.obsatix.android.callback.OnCallBackListener;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.robolectric.Robolectric;

import testsupport.AppTest;

/** A game host with the SDK initialised, and what the game's listeners heard. */
public abstract class PlatformTest extends AppTest {
	protected Activity host;
	protected final List<String> heard = new ArrayList<>();
	protected final LoginAndBindListener listener = new LoginAndBindListener() {
		public void onLoginSuccess(String msg) {
			heard.add("login " + msg);
		}

		public void onLoginFailed(String msg) {
			heard.add("loginFailed " + msg);
		}

		public void onBindSuccess(String msg) {
			heard.add("bind " + msg);
		}

		public void onBindFailed(String msg) {
			heard.add("bindFailed " + msg);
		}
	};

	@Before
	public void initSdk() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		ElvaNoPlatform.init(host, GAME_ID, APP_KEY, true);
	}

	/** Registers through the SDK's own runner (an empty email makes a guest); returns the data. */
	protected JSONObject register(String email, String password) throws Exception {
		// A one-slot array, because the anonymous callback can only write to an effectively final
		// variable; waitUntil polls it.
		final String[] answer = new String[1];
		new AsyncUuzuRunner().onRegist(host, email, password, "", "1", "1001", new OnCallBackListener() {
			public void onComplete(String values) {
				answer[0] = values;
			}

			public void onUuzukError(String msg) {
				answer[0] = msg;
			}
		});
		waitUntil(() -> answer[0] != null);
		AsyncUuzuRunner.closeDialog();
		// Only the data object is returned; its email, password and uuid are the fields saveUser
		// reads.
		return new JSONObject(answer[0]).getJSONObject("data");
	}

	/** Saves a user as the SDK does after a login. */
	protected void saveUser(JSONObject data) throws Exception {
		AccessPreferencesKeeper.keepAccessUserInfo(host, data.getString("email"), data.getString("password"),
				data.getString("uuid"), true);
	}
}
