/*
 * Tests the pay center that ElvaNoPlatform.pay opens, normally for the account PayTest registered
 * and saved before each test. Each test reaches it through payCenter, reads and clicks its views
 * by id name, and checks the toast or the intent it started. The balance arrives from the server
 * later, so tests poll it with waitUntil.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.elvano.game.sdk.ElvaNoPlatform;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.Uuzu;

import org.junit.Test;

/** The pay center. */
public class PayCenterTest extends PayTest {

	@Test
	public void accountAndBalanceAreShownAndEachChannelGetsTheOrderData() throws Exception {
		// Crediting before the pay center opens means its first balance query already returns 100.
		server.credit(user.getString("email"), 100);
		Activity center = payCenter();
		assertEquals(PayCenterActivity.class, center.getClass());
		assertEquals("当前账号：" + user.getString("email"), text(center, "now_account"));
		waitUntil(() -> text(center, "balance").equals("U币余额：100"));
		String[][] channels = { { "zhifubao01", "AliPayActivity" }, { "caifutong", "CaiFuTongActivity" },
				{ "mo9", "Mo9PayActivity" }, { "shenzhoufu", "ShenZhouActivity" }, { "payeco", "PayecoActivity" },
				{ "uuzu01", "UBiExchangeActivity" } };
		// getNextStartedActivity also removes the intent it returns, so each pass sees only the
		// start caused by its own click.
		for (String[] c : channels) {
			click(center, c[0]);
			Intent next = shadowOf(center).getNextStartedActivity();
			assertEquals("com.obsatix.android." + c[1], next.getComponent().getClassName());
			// These are the server id s1 and the extra that payCenter passed to
			// ElvaNoPlatform.pay, handed on unchanged.
			assertEquals("s1", next.getStringExtra("serverId"));
			assertEquals(EXTRA, next.getStringExtra("append"));
		}
		click(center, "check_pay_history");
		assertEquals(ChargeHistoryActivity.class.getName(), startedClass(center));
	}

	@Test
	public void beforeLoginTheGameIsRefused() {
		AccessPreferencesKeeper.keepAccessUserInfo(host, "", "", "", false);
		ElvaNoPlatform.pay(host, "s1", "10", "extra1", orderListener);
		assertEquals("请先登陆", toast());
		assertNull(startedClass(host));
	}

	@Test
	public void aGuestSeesATemporaryAccountWithoutUCoinsAndIsOfferedBinding() throws Exception {
		saveUser(register("", "guestpw1"));
		Activity center = payCenter();
		assertEquals("当前账号：临时账号", text(center, "now_account"));
		// A guest's U-coin row is hidden with INVISIBLE, so it keeps its place and findViewById
		// still finds it.
		assertEquals(View.INVISIBLE, center.findViewById(id("uuzu01_layout")).getVisibility());
		assertTrue(text(center, "balance").contains("绑定账号"));
		click(center, "balance");
		assertEquals(BindRegisterActivity.class.getName(), startedClass(center));
	}

	@Test
	public void historyIsClosedInOrientationTwo() {
		Activity center = payCenter();
		// the balance query and the next test's request share the SDK's one-connection client
		waitUntil(() -> text(center, "balance").equals("U币余额：0"));
		// orientation is a shared field of the Uuzu singleton, so finally sets it back for the
		// tests that run later.
		Uuzu.getInstance().orientation = 2;
		try {
			click(center, "check_pay_history");
			assertEquals("历史记录暂时不开放", toast());
			assertNull(startedClass(center));
		} finally {
			Uuzu.getInstance().orientation = 1;
		}
	}
}
