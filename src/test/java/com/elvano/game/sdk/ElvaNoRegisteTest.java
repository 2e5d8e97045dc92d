/*
 * Tests the registration screen in its account mode and its phone mode. open() makes the game's
 * login call first, so the shared callback is in place, and then builds the registration activity
 * on its own. A successful registration logs in and reports through logins. The account checks are
 * pinned in order by fixing one field per click. Phone registration is tried with the device's own
 * number, which needs no code, and with another number, which needs the code the test server sent.
 */
package com.elvano.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Registration by account and by phone. */
public class ElvaNoRegisteTest extends ElvaNoTest {

	/**
	 * The screen that login() returns is not used; only the login call matters here.
	 */
	private ElvaNoRegisteActivity open() {
		login();
		return Robolectric.buildActivity(ElvaNoRegisteActivity.class,
				new Intent(app(), ElvaNoRegisteActivity.class)).setup().get();
	}

	@Test
	public void accountRegistrationLogsInWithThePacksSpreader() throws Exception {
		ElvaNoRegisteActivity screen = open();
		type(screen, "account_normal", "newbie01");
		type(screen, "password_normal", "secret1");
		click(screen, "regist");
		waitUntil(() -> screen.isFinishing());
		assertEquals("newbie01", new JSONObject(logins.get(0)).getString("account"));
		// 1001 is the spreader id that init reads, and the server stored it with the new account.
		assertEquals("1001", server.spreaderOf("newbie01"));
	}

	@Test
	public void accountChecksRunInOrderAndATakenAccountShowsTheServersText() {
		account("taken001", "secret2", null);
		ElvaNoRegisteActivity screen = open();
		click(screen, "regist");
		assertEquals("通行证不能为空", text(screen, "error_msg_normal"));
		// A space and '!' are refused as characters, and this one check answers with a toast
		// instead of the error line.
		type(screen, "account_normal", "bad name!");
		click(screen, "regist");
		assertEquals("账号不合法", toast());
		type(screen, "account_normal", "short");
		click(screen, "regist");
		assertEquals("密码不能为空", text(screen, "error_msg_normal"));
		type(screen, "password_normal", "secret2");
		click(screen, "regist");
		// 'short' has five characters and is refused; 'taken001' has eight and passes, just as
		// 'secret2' with seven passes the password length check below.
		assertEquals("账号长度必须大于六位", text(screen, "error_msg_normal"));
		type(screen, "account_normal", "taken001");
		type(screen, "password_normal", "12345");
		click(screen, "regist");
		assertEquals("密码长度必须大于六位", text(screen, "error_msg_normal"));
		type(screen, "password_normal", "pass-word");
		click(screen, "regist");
		assertEquals("密码只能为数字或字母", text(screen, "error_msg_normal"));
		type(screen, "password_normal", "secret2");
		click(screen, "regist");
		waitUntil(() -> "账号已存在".equals(dialogText("note")));
		assertTrue(logins.isEmpty());
	}

	@Test
	public void theDevicesOwnNumberRegistersWithoutACode() throws Exception {
		setPhone("13700000002");
		ElvaNoRegisteActivity screen = open();
		click(screen, "registe_by_phone");
		assertEquals("13700000002", text(screen, "telphone"));
		// The code row is hidden because the number filled in is the device's own.
		assertEquals(android.view.View.GONE, screen.findViewById(id("verify_layout")).getVisibility());
		type(screen, "password", "secret4");
		click(screen, "regist");
		waitUntil(() -> !logins.isEmpty());
		assertEquals("13700000002", new JSONObject(logins.get(0)).getString("account"));
		ElvaNo e = ElvaNo.getInstance();
		JSONObject binds = new JSONObject(ElvaNoRequest.checkTel(e.game_id, "13700000002", e.op_id));
		// The new number is bound to exactly one account, whose name is the number itself.
		assertEquals("[\"13700000002\"]", binds.getJSONObject("data").getJSONArray("account").toString());
	}

	@Test
	public void phoneRegistrationSendsACodeCountsDownAndRegisters() throws Exception {
		login();
		// The controller is kept so the screen can be paused, stopped and destroyed at the end,
		// while its countdown is still running.
		ActivityController<ElvaNoRegisteActivity> controller = Robolectric.buildActivity(
				ElvaNoRegisteActivity.class, new Intent(app(), ElvaNoRegisteActivity.class)).setup();
		ElvaNoRegisteActivity screen = controller.get();
		click(screen, "registe_by_phone");
		assertEquals(android.view.View.VISIBLE, screen.findViewById(id("registe_by_phone_layout")).getVisibility());
		type(screen, "account", "13700000001");
		click(screen, "btn_get_msg");
		waitUntil(() -> "59秒".equals(text(screen, "btn_get_msg")));
		assertTrue(!screen.findViewById(id("btn_get_msg")).isClickable());
		// The typed code always differs from the one the server sent, so the server's wrong-code
		// note follows.
		type(screen, "msg_et", "000000".equals(server.smsCode("13700000001")) ? "111111" : "000000");
		type(screen, "password", "secret3");
		click(screen, "regist");
		waitUntil(() -> "验证码错误".equals(dialogText("note")));
		type(screen, "msg_et", server.smsCode("13700000001"));
		click(screen, "regist");
		waitUntil(() -> !logins.isEmpty());
		assertEquals("13700000001", new JSONObject(logins.get(0)).getString("account"));
		controller.pause().stop().destroy();
	}
}
