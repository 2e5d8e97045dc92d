/*
 * Drives the SDK login flow the way a game does: accounts are seeded through the SDK's own
 * requests, login opens a screen, and views are typed into and clicked by id name. Results come
 * from the JSON strings the shared callback appends to logins, with the first login at index 0.
 * How many accounts are bound to the device's phone number decides between the login screen and
 * the account-choice screen.
 */
package com.elvano.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** ElvaNo login and the account choice. */
public class ElvaNoLoginTest extends ElvaNoTest {

	/**
	 * A first login reports account, uuid and token and saves the account; a second one comes
	 * prefilled and gets the same uuid back.
	 */
	@Test
	public void loginRunsLoginBindGameAndTokenThenClosesTheScreens() throws Exception {
		account("player01", "secret1", null);
		Activity screen = login();
		assertEquals(ElvaNoLoginActivity.class, screen.getClass());
		type(screen, "account", "player01");
		type(screen, "password", "secret1");
		click(screen, "login_btn");
		waitUntil(() -> screen.isFinishing());
		JSONObject data = new JSONObject(logins.get(0));
		assertEquals("player01", data.getString("account"));
		assertFalse(data.getString("uuid").isEmpty());
		assertFalse(data.getString("token").isEmpty());
		// The token must not occur in any captured log message.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, String.valueOf(item.msg).contains(data.getString("token")));
		}
		assertEquals("player01", AccessPreferencesKeeper.readUserInfo(host).getAccount());
		ElvaNoPlatform.pay(host, "s1", "10", "x", null);
		Activity payCenter = follow(host);
		// The pay center reads the account that the login saved.
		assertEquals("当前账号：player01", text(payCenter, "now_account"));

		Activity again = login();
		assertEquals("player01", text(again, "account"));
		assertEquals("secret1", text(again, "password"));
		click(again, "login_btn");
		waitUntil(() -> logins.size() == 2);
		assertEquals(data.getString("uuid"), new JSONObject(logins.get(1)).getString("uuid"));
	}

	@Test
	public void emptyFieldsWrongPasswordAndBack() {
		account("player02", "secret2", null);
		Activity screen = login();
		// Empty fields are refused on the screen itself, before any request is made.
		click(screen, "login_btn");
		assertEquals("通行证或密码不能为空", text(screen, "error_msg"));
		assertEquals(View.VISIBLE, screen.findViewById(id("error_msg")).getVisibility());
		type(screen, "account", "player02");
		type(screen, "password", "wrong99");
		click(screen, "login_btn");
		waitUntil(() -> "密码错误".equals(dialogText("note")));
		assertTrue(logins.isEmpty());
		click(screen, "back");
		assertTrue(screen.isFinishing());
	}

	@Test
	public void phoneNumberDecidesBetweenLoginScreenAndAccountChoice() {
		account("single01", "secret3", "13800000002");
		setPhone("+8613800000002");
		assertEquals(ElvaNoLoginActivity.class, login().getClass());
		// The +86 prefix is stripped before the number is kept in Setting.TELPHONE.
		assertEquals("13800000002", Setting.TELPHONE);

		account("multi001", "secret4", "13800000003");
		account("multi002", "secret5", "13800000003");
		setPhone("13800000003");
		Activity choice = login();
		assertEquals(SelectElvaNoPassport.class, choice.getClass());
		// The choice screen starts with the first of the two bound accounts.
		assertEquals("multi001", text(choice, "account"));
	}

	@Test
	public void chosenAccountIsBoundToThePhoneAndOpensLogin() throws Exception {
		account("pick0001", "secret6", "13800000004");
		account("pick0002", "secret7", "13800000004");
		account("pick0003", "secret8", null);
		setPhone("13800000004");
		SelectElvaNoPassport choice = (SelectElvaNoPassport) login();
		click(choice, "switch_account");
		assertTrue(choice.popUp.isShowing());
		ListView list = (ListView) choice.popUp.popView.findViewById(id("listview"));
		assertEquals(2, list.getAdapter().getCount());
		// Position 1 selects the second entry, pick0002; pick0003 is not listed because it is not
		// bound to the phone.
		choice.onItemClick(list, null, 1, 1);
		assertEquals("pick0002", text(choice, "account"));
		assertFalse(choice.popUp.isShowing());

		type(choice, "account", "pick0003");
		click(choice, "ok");
		waitUntil(() -> startedClass(choice) != null);
		Activity screen = follow(choice);
		assertEquals("pick0003", text(screen, "account"));
		// Confirming an unlisted account binds it to the phone, which raises the count from two to
		// three.
		assertEquals(3, new JSONObject(ElvaNoRequest.checkTel(GAME_ID, "13800000004", "1"))
				.getJSONObject("data").getInt("count"));
	}
}
