/*
 * Runs the change-password screen, opened from the platform login screen or launched directly, for
 * a registered and saved user. The first test fixes one field per click to pin the order of local
 * checks, then expects the new password to be saved. The second shows the server's
 * wrong-old-password text and leaves the stored password unchanged.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.obsatix.android.util.AccessPreferencesKeeper;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Change password, opened from the login screen. */
public class ChangePasswordActivityTest extends PlatformTest {

	@Test
	public void checksInOrderThenTheNewPasswordIsSaved() throws Exception {
		saveUser(register("change@game.example", "oldpass1"));
		MainActivity login = Robolectric.buildActivity(MainActivity.class).setup().get();
		click(login, "change_password_btn");
		Activity screen = follow(login);
		// The email field starts with the saved user's email.
		assertEquals("change@game.example", text(screen, "email_et"));
		click(screen, "submit_btn");
		assertEquals("请输入旧密码", toast());
		type(screen, "old_password_et", "old");
		click(screen, "submit_btn");
		// 'old' has three characters and 'newpa' has five, both under the minimum of six.
		assertEquals("旧密码长度不能小于6", toast());
		type(screen, "old_password_et", "oldpass1");
		type(screen, "new_password_et", "newpa");
		click(screen, "submit_btn");
		assertEquals("密码长度不能小于6", toast());
		type(screen, "new_password_et", "newpass1");
		type(screen, "confirm_new_password_et", "newpass2");
		click(screen, "submit_btn");
		assertEquals("两次输入的密码不一致", toast());
		type(screen, "confirm_new_password_et", "newpass1");
		click(screen, "submit_btn");
		waitUntil(() -> screen.isFinishing());
		// The success toast comes as the screen finishes.
		assertEquals("修改密码成功", toast());
		assertEquals("newpass1", AccessPreferencesKeeper.readUserInfo(host).getPassword());
	}

	@Test
	public void aWrongOldPasswordShowsTheServersText() throws Exception {
		saveUser(register("change2@game.example", "oldpass2"));
		Activity screen = launch(ChangePasswordActivity.class);
		type(screen, "old_password_et", "notmine1");
		type(screen, "new_password_et", "newpass2");
		type(screen, "confirm_new_password_et", "newpass2");
		click(screen, "submit_btn");
		waitUntil(() -> "原密码错误".equals(dialogText("note")));
		// A server refusal keeps the screen open.
		assertTrue(!screen.isFinishing());
		assertEquals("oldpass2", AccessPreferencesKeeper.readUserInfo(host).getPassword());
	}
}
