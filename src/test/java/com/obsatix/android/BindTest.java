/*
 * Works on a saved guest, made by registering with an empty email, and on the bind screens that
 * UuzuProxy.showBindView opens. The guest either becomes a new email account, after which the
 * saved user has type 1, or is bound to an existing account through the screen behind the right
 * hint. The listener hears 'bind ...' on success and 'bindFailed' with the server's text on
 * failure. The agreement link opens a bundled asset page that finishes when asked to load its
 * close URL.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.UuzuProxy;

import org.junit.Test;

/** A guest becomes an account, or is bound to one; the agreement page. */
public class BindTest extends PlatformTest {

	private Activity open() throws Exception {
		saveUser(register("", "guestpw1"));
		UuzuProxy.showBindView(host, listener);
		return follow(host);
	}

	@Test
	public void guestIsTurnedIntoAnEmailAccount() throws Exception {
		Activity screen = open();
		assertEquals(BindRegisterActivity.class, screen.getClass());
		type(screen, "email_et", "bound@game.example");
		type(screen, "password_et", "secret1");
		click(screen, "submit_btn");
		// Without the confirmation field, submit stops at a toast asking for the new password
		// again.
		assertEquals("请再次输入新密码", toast());
		type(screen, "confirm_password_et", "secret1");
		click(screen, "submit_btn");
		waitUntil(() -> screen.isFinishing());
		assertTrue(heard.get(0), heard.get(0).startsWith("bind ") && heard.get(0).contains("bound@game.example"));
		assertEquals(1, Util.getUserType(AccessPreferencesKeeper.readUserInfo(host)));
	}

	@Test
	public void guestIsBoundToAnExistingAccountAndAFailureIsHeardAsOne() throws Exception {
		register("owner@game.example", "secret2");
		Activity bindRegister = open();
		click(bindRegister, "right_hint");
		Activity screen = follow(bindRegister);
		assertEquals(BindUuzuActivity.class, screen.getClass());
		type(screen, "passport", "owner@game.example");
		type(screen, "password", "wrong22");
		click(screen, "submit_btn");
		waitUntil(() -> !heard.isEmpty());
		assertEquals("bindFailed 通行证或密码错误", heard.get(0));
		// The same server text also appears in a note dialog.
		waitUntil(() -> "通行证或密码错误".equals(dialogText("note")));

		type(screen, "password", "secret2");
		click(screen, "submit_btn");
		waitUntil(() -> screen.isFinishing());
		assertTrue(heard.get(1), heard.get(1).startsWith("bind ") && heard.get(1).contains("owner@game.example"));
		// The saved user now carries the existing account's email.
		assertEquals("owner@game.example", AccessPreferencesKeeper.readUserInfo(host).getEmail());
	}

	@Test
	public void agreementOpensTheAssetPageAndItsCloseLinkClosesIt() throws Exception {
		Activity screen = open();
		click(screen, "agreement");
		Activity agreement = follow(screen);
		WebView web = (WebView) agreement.findViewById(id("webview"));
		assertEquals("file:///android_asset/agreement/agreement.htm", shadowOf(web).getLastLoadedUrl());
		// Passing the close URL to the page's WebViewClient is what finishes the screen.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://qaapi.sdk.example/agreement/close");
		assertTrue(agreement.isFinishing());
	}
}
