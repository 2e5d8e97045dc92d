/*
 * Opens the platform login screen through UuzuProxy.showLoginView and checks what it saves and
 * reports. A good login gives the listener XML user data and stores the password and passport.
 * With remember-password unchecked, the stored password becomes empty while the user stays type 1.
 * Local checks run in a fixed order before the server is asked, and a saved guest is sent to the
 * bind-register screen instead.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckBox;

import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.UuzuProxy;
import com.obsatix.android.util.UuzuUser;

import org.junit.Test;

/** Platform login. */
public class MainActivityTest extends PlatformTest {

	private Activity open() {
		UuzuProxy.showLoginView(host, listener);
		waitUntil(() -> startedClass(host) != null);
		return follow(host);
	}

	@Test
	public void loginRemembersThePasswordAndTellsTheListener() throws Exception {
		register("fan@game.example", "secret1");
		Activity screen = open();
		assertEquals(MainActivity.class, screen.getClass());
		type(screen, "passport", "fan@game.example");
		type(screen, "password", "secret1");
		click(screen, "login_btn");
		waitUntil(() -> screen.isFinishing());
		assertTrue(heard.get(0), heard.get(0).contains("<email>fan@game.example</email>"));
		UuzuUser user = AccessPreferencesKeeper.readUserInfo(host);
		assertEquals("secret1", user.getPassword());
		// readUserAuth returns the remembered passport in its first slot.
		assertEquals("fan@game.example", AccessPreferencesKeeper.readUserAuth(host)[0]);

		Activity again = open();
		// The next login screen starts with the remembered passport.
		assertEquals("fan@game.example", text(again, "passport"));
		((CheckBox) again.findViewById(id("remember_password_cb"))).setChecked(false);
		click(again, "login_btn");
		waitUntil(() -> again.isFinishing());
		assertEquals("", AccessPreferencesKeeper.readUserInfo(host).getPassword());
		assertEquals(1, Util.getUserType(AccessPreferencesKeeper.readUserInfo(host)));
	}

	@Test
	public void fieldChecksWrongPasswordForgetPasswordAndBack() throws Exception {
		register("fan2@game.example", "secret2");
		Activity screen = open();
		click(screen, "login_btn");
		// Each click fixes one field, so the toasts show the check order: empty passport, illegal
		// passport, empty password, then illegal password characters.
		assertEquals("通行证不能为空", toast());
		type(screen, "passport", "bad name!");
		click(screen, "login_btn");
		assertEquals("账号不合法", toast());
		type(screen, "passport", "fan2@game.example");
		click(screen, "login_btn");
		assertEquals("密码不能为空", toast());
		type(screen, "password", "pass-word");
		click(screen, "login_btn");
		assertEquals("密码只能为数字或字母", toast());
		type(screen, "password", "wrong22");
		click(screen, "login_btn");
		waitUntil(() -> "密码错误".equals(dialogText("note")));
		// Only a well-formed pair reaches the server, whose wrong-password text comes to the
		// listener after loginFailed.
		assertEquals("loginFailed 密码错误", heard.get(0));

		click(screen, "forget_password_btn");
		assertNotNull(dialogText("forget_password_message"));
		click(screen, "back");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void aGuestIsSentToBinding() throws Exception {
		saveUser(register("", "guestpw1"));
		assertEquals(BindRegisterActivity.class, open().getClass());
	}
}
