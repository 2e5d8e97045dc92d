/*
 * Opens the Alipay channel through PayTest's channel helper with a preset amount. With the Alipay
 * package installed, submitting makes an order that the server records under channel 26, and the
 * payment call then fails with a toast. Without the package, an install prompt shows and no order
 * is made.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** Alipay, up to where the placeholder merchant key ends it. */
public class AliPayActivityTest extends PayTest {

	@Test
	public void withTheAppInstalledAnOrderIsMadeAndReportedThenSigningFails() {
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.alipay.android.app";
		shadowOf(app().getPackageManager()).installPackage(alipay);
		AliPayActivity screen = channel(AliPayActivity.class, "10");
		click(screen, "btn50");
		assertEquals("50", text(screen, "sum"));
		// Choosing 50 shows 500 in the note.
		assertEquals("您将获得：500元宝", text(screen, "sum_note"));
		click(screen, "submit_btn");
		waitUntil(() -> !orders.isEmpty());
		String id = orderId(orders.get(0));
		assertEquals("26", server.channelOf(id));
		assertEquals("支付服务调用失败", toast());
	}

	@Test
	public void amountRulesAndTheInstallPrompt() {
		AliPayActivity screen = channel(AliPayActivity.class, "100");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0xFFFFFFFF, ((TextView) screen.findViewById(id("btn100"))).getCurrentTextColor());
		type(screen, "sum", "");
		click(screen, "submit_btn");
		assertEquals("请输入您要充值的金额", toast());
		type(screen, "sum", "1");
		click(screen, "submit_btn");
		assertEquals("单笔最小金额为2元", toast());
		// Cleared so the check below sees a dialog raised by this submit, not the prompt shown on
		// opening.
		ShadowAlertDialog.reset();
		type(screen, "sum", "2");
		click(screen, "submit_btn");
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(orders.isEmpty());
	}
}
