/*
 * Follows password recovery from start to finish. The retrieve screen checks the phone bound to an
 * account and opens the reset screen for it. After a wrong code and then the real SMS code from
 * the test server, the new password is set. A login screen then opens, filled with the account and
 * that password. A second test opens the other-way help dialog and closes it again.
 */
package com.elvano.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** The phone is checked, a code resets the password, and the user logs in with it. */
public class RetrievePasswordTest extends ElvaNoTest {

	@Test
	public void phoneCodeResetsThePasswordAndTheLoginUsesIt() throws Exception {
		account("forgot01", "oldpass1", "13600000001");
		Activity retrieve = launch(RetrievePasswordActivity.class);
		type(retrieve, "account", "13600000001");
		click(retrieve, "verify");
		waitUntil(() -> startedClass(retrieve) != null);
		Activity reset = follow(retrieve);
		assertEquals(ResetPasswordActivity.class, reset.getClass());
		assertEquals("13600000001", text(reset, "tv_phone"));

		click(reset, "btn_get_msg");
		// Waits until the server has issued a code and the button shows a seconds countdown.
		waitUntil(() -> server.smsCode("13600000001") != null && text(reset, "btn_get_msg").endsWith("秒"));
		type(reset, "password", "newpass1");
		click(reset, "reset");
		assertEquals("短信验证不能为空", text(reset, "error_msg"));
		// The typed code always differs from the one sent, so the server answers with its
		// wrong-code note.
		type(reset, "msg_et", "999999".equals(server.smsCode("13600000001")) ? "000000" : "999999");
		click(reset, "reset");
		waitUntil(() -> "验证码错误".equals(dialogText("note")));
		type(reset, "msg_et", server.smsCode("13600000001"));
		click(reset, "reset");
		waitUntil(() -> startedClass(reset) != null);

		Activity login = follow(reset);
		assertEquals("forgot01", text(login, "account"));
		assertEquals("newpass1", text(login, "password"));
		// login is called so that the shared callback reports the login made on the prefilled
		// screen.
		ElvaNoPlatform.login(host, callback);
		click(login, "login_btn");
		waitUntil(() -> !logins.isEmpty());
		assertEquals("forgot01", new JSONObject(logins.get(0)).getString("account"));
	}

	@Test
	public void otherWayOpensTheForgetPasswordDialog() {
		Activity retrieve = launch(RetrievePasswordActivity.class);
		click(retrieve, "other_way");
		assertNotNull(dialogText("forget_password_message"));
		ShadowDialog.getLatestDialog().findViewById(id("ok")).performClick();
		assertEquals(null, dialogText("forget_password_message"));
	}
}
