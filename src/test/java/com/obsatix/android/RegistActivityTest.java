/*
 * Tests registration opened from the MainActivity login screen. One test follows regist_btn, fills
 * the form and waits for RegistActivity to finish, then finds the account saved and shown on the
 * login screen. The other changes one field per submit, so each toast names the next check in
 * turn.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.CheckBox;

import com.obsatix.android.util.AccessPreferencesKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Registration from the login screen. */
public class RegistActivityTest extends PlatformTest {

	@Test
	public void newAccountIsSavedAndShownOnTheLoginScreen() {
		ActivityController<MainActivity> login = Robolectric.buildActivity(MainActivity.class).setup();
		click(login.get(), "regist_btn");
		Activity regist = follow(login.get());
		assertEquals(RegistActivity.class, regist.getClass());
		type(regist, "email_et", "new@game.example");
		type(regist, "password_et", "secret1");
		type(regist, "confirm_password_et", "secret1");
		click(regist, "submit_btn");
		waitUntil(() -> regist.isFinishing());
		assertEquals("new@game.example", AccessPreferencesKeeper.readUserInfo(host).getEmail());
		// The login screen is expected to show the saved account after a pause and resume.
		login.pause().resume();
		assertEquals("new@game.example", text(login.get(), "passport"));
		assertEquals("secret1", text(login.get(), "password"));
	}

	@Test
	public void checksInOrderAndATakenEmail() throws Exception {
		// Registering this email first makes the last submit, with every field valid, get the
		// taken-email answer from the server.
		register("taken@game.example", "secret2");
		Activity regist = launch(RegistActivity.class);
		click(regist, "submit_btn");
		assertEquals("请输入通行证", toast());
		type(regist, "email_et", "abc");
		click(regist, "submit_btn");
		assertEquals("账号长度不得小于6", toast());
		type(regist, "email_et", "taken@game.example");
		type(regist, "password_et", "secret2");
		click(regist, "submit_btn");
		assertEquals("请再次输入新密码", toast());
		type(regist, "confirm_password_et", "secret3");
		click(regist, "submit_btn");
		assertEquals("两次输入的密码不一致", toast());
		type(regist, "confirm_password_et", "secret2");
		((CheckBox) regist.findViewById(id("rule_cb"))).setChecked(false);
		click(regist, "submit_btn");
		assertEquals("请确认您阅读过用户协议", toast());
		((CheckBox) regist.findViewById(id("rule_cb"))).setChecked(true);
		click(regist, "submit_btn");
		// That answer comes in a dialog after the server replies, not as a toast, so the test
		// polls the dialog's note view.
		waitUntil(() -> "该通行证已被注册".equals(dialogText("note")));
	}
}
