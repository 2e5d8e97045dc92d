/*
 * Tests the web pages that ElvaNoPlatform.openKeFu and showBBSView open, by following the started
 * activity and reading the last URL its webview loaded. The forum tests also call the page's
 * WebViewClient directly with login and back URLs, as a link click would. They then check where
 * that leads for a guest and for an account.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvano.game.sdk.ElvaNoPlatform;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.Util;

import org.json.JSONObject;
import org.junit.Test;

/** The support and forum pages. */
public class SupportTest extends PlatformTest {

	private static String url(Activity screen) {
		return shadowOf((WebView) screen.findViewById(id("webview"))).getLastLoadedUrl();
	}

	@Test
	public void supportPageCarriesTheRoleIdsAndTheirCode() throws Exception {
		JSONObject user = register("help@game.example", "secret1");
		saveUser(user);
		ElvaNoPlatform.openKeFu(host, "key9", "hero", "s1");
		Activity kefu = follow(host);
		String uid = user.getString("uuid");
		// code is the MD5 of the key, role name, op id 1, uid, game id 25 and server id, joined
		// with underscores in that order.
		assertEquals("http://qaapi.sdk.example/kefu/index.php?role_name=hero&op_id=1&uid=" + uid
				+ "&game_id=25&server_id=s1&code=" + Util.getMd5("key9_hero_1_" + uid + "_25_s1"), url(kefu));
	}

	@Test
	public void forumPageCarriesTheStoredAuthAndLeadsGuestsToBinding() throws Exception {
		ElvaNoPlatform.showBBSView(host);
		assertEquals("http://bbs.forum.example/group/game/id/25/", url(follow(host)));

		saveUser(register("", "guestpw1"));
		// The nickname holds a space and Chinese text and the auth holds a slash, so the expected
		// URL has them percent-encoded, with the space as +.
		AccessPreferencesKeeper.keepUserAuth(host, "游客 1", "a/b");
		ElvaNoPlatform.showBBSView(host);
		Activity bbs = follow(host);
		assertEquals("http://bbs.forum.example/group/game/id/25/uuzu_UNICKNAME/%E6%B8%B8%E5%AE%A2+1/uuzu_UAUTH/a%2Fb",
				url(bbs));
		WebView web = (WebView) bbs.findViewById(id("webview"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		// True means the webview does not load the login URL itself; for a guest the page starts
		// binding instead.
		assertTrue(client.shouldOverrideUrlLoading(web, "http://bbs.forum.example/login"));
		assertEquals(BindRegisterActivity.class.getName(), startedClass(bbs));
	}

	@Test
	public void forumLoginUrlOpensLoginForAnAccountAndBackCloses() throws Exception {
		saveUser(register("forum@game.example", "secret2"));
		ElvaNoPlatform.showBBSView(host);
		Activity bbs = follow(host);
		WebView web = (WebView) bbs.findViewById(id("webview"));
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "http://bbs.forum.example/login");
		assertEquals(MainActivity.class.getName(), startedClass(bbs));
		client.shouldOverrideUrlLoading(web, "http://bbs.forum.example/back");
		assertTrue(bbs.isFinishing());
	}
}
