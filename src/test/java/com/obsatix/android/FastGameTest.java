/*
 * Runs UuzuProxy.onFastGame from three starting states. With nothing saved, it creates and saves a
 * guest with user type 2 and an eight-character password, and a second run logs that guest in by
 * uuid. A saved account logs in by email. When the account's stored password no longer matches,
 * the server's text reaches both the listener and a note dialog.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obsatix.android.callback.FastLoginListener;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.UuzuProxy;
import com.obsatix.android.util.UuzuUser;

import org.junit.Test;

/** Fast game for nobody, a guest and an account. */
public class FastGameTest extends PlatformTest {
	private final FastLoginListener fast = new FastLoginListener() {
		public void onFastLoginSuccess(String msg) {
			heard.add("ok " + msg);
		}

		public void onFastLoginFailed(String msg) {
			heard.add("failed " + msg);
		}
	};

	@Test
	public void nobodyBecomesAGuestWhoThenLogsInByUuid() {
		UuzuProxy.onFastGame(host, fast);
		waitUntil(() -> !heard.isEmpty());
		UuzuUser guest = AccessPreferencesKeeper.readUserInfo(host);
		assertEquals(2, Util.getUserType(guest));
		assertEquals(8, guest.getPassword().length());
		assertTrue(heard.get(0), heard.get(0).startsWith("ok ") && heard.get(0).contains(guest.uuid));

		UuzuProxy.onFastGame(host, fast);
		waitUntil(() -> heard.size() == 2);
		// The second run reports the guest's uuid inside XML.
		assertTrue(heard.get(1), heard.get(1).contains("<uuid>" + guest.uuid + "</uuid>"));
	}

	@Test
	public void anAccountLogsInByEmailAndAFailureIsHeardAndShown() throws Exception {
		saveUser(register("fast@game.example", "secret1"));
		UuzuProxy.onFastGame(host, fast);
		waitUntil(() -> !heard.isEmpty());
		assertTrue(heard.get(0), heard.get(0).contains("<email>fast@game.example</email>"));

		// Overwrites the saved password with one the server does not know, so the next run fails.
		AccessPreferencesKeeper.keepAccessUserInfo(host, "fast@game.example", "changed1", "x", true);
		UuzuProxy.onFastGame(host, fast);
		waitUntil(() -> "密码错误".equals(dialogText("note")));
		assertEquals("failed 密码错误", heard.get(1));
	}
}
