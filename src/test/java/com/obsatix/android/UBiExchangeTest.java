/*
 * Tests the U-coin exchange screen that the pay center's uuzu01 channel opens. Each test puts
 * U-coins on the server, opens the pay center and goes through exchange. The tests cover an
 * exchange that succeeds and reaches the game's order listener, the amount checks, and the balance
 * handed back to the pay center on back. They also cover a confirmation without its id, answered
 * by a local HttpServer set in AsyncUuzuRunner.SERVER.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;

import com.elvano.game.sdk.ElvaNoPlatform;
import com.elvano.game.sdk.listener.OnLoginCallBack;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;

/** U-coin exchange from the pay center. */
public class UBiExchangeTest extends PayTest {

	/**
	 * Waiting on the balance text makes sure the pay center's query has answered before uuzu01 is
	 * clicked.
	 */
	private Activity exchange(Activity center, String balance) {
		waitUntil(() -> text(center, "balance").equals("U币余额：" + balance));
		click(center, "uuzu01");
		return follow(center);
	}

	@Test
	public void theGamesOwnLoginExchangesTellsTheGameAndTheBalanceDrops() throws Exception {
		// This account is made through the game's own login and registration screens, not
		// saveUser, and is then credited under its account name.
		List<String> logins = new ArrayList<>();
		ElvaNoPlatform.login(host, new OnLoginCallBack() {
			public void onLoginSuccess(String data) {
				logins.add(data);
			}

			public void onLoginFailed(String data) {
				logins.add("failed " + data);
			}
		});
		Activity login = follow(host);
		click(login, "regist_btn");
		Activity register = follow(login);
		type(register, "account_normal", "coins001");
		type(register, "password_normal", "secret1");
		click(register, "regist");
		waitUntil(() -> !logins.isEmpty());
		server.credit("coins001", 120);
		Activity center = payCenter();
		Activity screen = exchange(center, "120");
		assertEquals("当前U币余额：120U币", text(screen, "balance"));
		// btn20 spends 20 U-coins, so the balance goes from 120 to 120 - 20 = 100, shown as 100.0
		// after the exchange.
		click(screen, "btn20");
		assertEquals("您将获得：200元宝", text(screen, "sum_note"));
		click(screen, "submit_btn");
		waitUntil(() -> screen.isFinishing());
		// The order id is the exchangeId the server returned, E followed by digits, and the extra
		// must arrive unchanged; orders.get(0) is the assert's message.
		assertTrue(orders.get(0), orders.get(0).matches(".*<orderId>E\\d+</orderId><extras>" + EXTRA + "</extras>.*"));
		assertEquals("当前U币余额：100.0U币", text(screen, "balance"));
		assertTrue(center.isFinishing());
		assertEquals("兑换成功,游戏到账有些延迟,请您稍候", toast());
	}

	@Test
	public void amountRulesTooLargeAnExchangeAndBackWithTheBalance() throws Exception {
		server.credit(user.getString("email"), 100);
		Activity center = payCenter();
		Activity screen = exchange(center, "100");
		type(screen, "sum", "");
		click(screen, "submit_btn");
		assertEquals("请输兑换金额", toast());
		type(screen, "sum", "1");
		click(screen, "submit_btn");
		assertEquals("单笔最小金额为2元", toast());
		type(screen, "sum", "200");
		click(screen, "submit_btn");
		waitUntil(() -> "U币余额不足".equals(dialogText("note")));
		assertTrue(orders.isEmpty());

		// Back returns UBI_RESULT with the balance in ubi. The test then sets ubi to 60.0 to check
		// that the pay center shows the value handed back rather than the server's 100.
		screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(UBiExchangeActivity.UBI_RESULT, shadowOf(screen).getResultCode());
		Intent result = shadowOf(screen).getResultIntent();
		assertEquals("100", result.getStringExtra("ubi"));
		result.putExtra("ubi", "60.0");
		shadowOf(center).receiveResult(new Intent(app(), UBiExchangeActivity.class), UBiExchangeActivity.UBI_RESULT,
				result);
		assertEquals("U币余额：60.0", text(center, "balance"));
	}

	@Test
	public void aConfirmationWithoutTheExchangeIdIsShownAsAFailure() throws Exception {
		server.credit(user.getString("email"), 100);
		Activity screen = exchange(payCenter(), "100");
		// Port 0 lets the system pick a free port, read back from getAddress below.
		HttpServer api = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		api.createContext("/", ex -> {
			byte[] body = "{\"status\":0,\"data\":{}}".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		api.start();
		String real = AsyncUuzuRunner.SERVER;
		// SERVER is static, so finally restores it for the later tests.
		AsyncUuzuRunner.SERVER = "http://127.0.0.1:" + api.getAddress().getPort() + "/";
		try {
			click(screen, "submit_btn");
			waitUntil(() -> "获取数据失败...".equals(dialogText("note")));
		} finally {
			AsyncUuzuRunner.SERVER = real;
			api.stop(0);
		}
		assertTrue(orders.isEmpty());
		assertEquals("当前U币余额：100U币", text(screen, "balance"));
		assertFalse(screen.isFinishing());
	}
}
