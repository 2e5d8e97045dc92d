package com.obsatix.android;

import android.app.Activity;
import android.content.Intent;

import com.elvano.game.sdk.ElvaNoPlatform;
import com.obsatix.android.callback.OnAlipayOrderListener;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;

/** A logged-in account, the game's order listener, and a way into the pay center. */
public abstract class PayTest extends PlatformTest {
	/** The game's extra: a space and Chinese text have to reach the servers as they are. */
	protected static final String EXTRA = "礼包 1";
	protected final List<String> orders = new ArrayList<>();
	protected JSONObject user;
	protected final OnAlipayOrderListener orderListener = new OnAlipayOrderListener() {
		public void getOrderSuccess(String url) {
			orders.add(url);
		}

		public void getOrderFailed(String msg) {
			orders.add("failed " + msg);
		}
	};

	@Before
	public void logIn() throws Exception {
		user = register(getClass().getSimpleName().toLowerCase() + System.nanoTime() + "@game.example", "secret1");
		saveUser(user);
	}

	protected Activity payCenter() {
		ElvaNoPlatform.pay(host, "s1", "10", EXTRA, orderListener);
		return follow(host);
	}

	/** Opens a channel screen with the extras that the pay center gives it. */
	protected <A extends Activity> A channel(Class<A> type, String sum) {
		ElvaNoPlatform.pay(host, "s1", sum, EXTRA, orderListener);
		return launch(type, new Intent(app(), type).putExtra("serverId", "s1").putExtra("sum", sum)
				.putExtra("append", EXTRA));
	}

	/** The order id in the listener's xml. */
	protected static String orderId(String xml) {
		Matcher m = Pattern.compile("<orderId>([^<]+)</orderId><extras>" + EXTRA + "</extras>").matcher(xml);
		return m.find() ? m.group(1) : null;
	}
}
