/*
 * Tests the two web pay screens, CaiFuTongActivity and Mo9PayActivity, opened through
 * PayTest.channel with the extras the pay center gives them. payPage submits, waits for the
 * screen's dialog and takes the order id from the xml the order listener got. It then checks that
 * the server saved that order under the expected channel and that the dialog's webview loaded its
 * pay URL. Tests then give close URLs to the webview's client, or cancel the dialog, and check
 * which screens finish.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.webkit.WebView;

import com.obsatix.android.dialog.CaiFuTongDialog;
import com.obsatix.android.dialog.Mo9Dialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** CaiFuTong and Mo9 load their pay page and close on their own close url. */
public class WebPayTest extends PayTest {

	private WebView payPage(Activity screen, Class<? extends Dialog> dialogType, String channel) {
		click(screen, "submit_btn");
		waitUntil(() -> dialogType.isInstance(ShadowDialog.getLatestDialog()));
		String id = orderId(orders.get(0));
		assertEquals(channel, server.channelOf(id));
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(id("webview"));
		assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().endsWith("/pay?orderId=" + id));
		return web;
	}

	@Test
	public void caiFuTongPageClosesThePayScreensOnItsCloseUrl() {
		// The pay center is opened as well, so the test can check that the close URL finishes it
		// along with the channel screen.
		Activity center = payCenter();
		CaiFuTongActivity screen = channel(CaiFuTongActivity.class, "10");
		WebView web = payPage(screen, CaiFuTongDialog.class, "29");
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://qapassport.sdk.example/payment/tenPayWireless/close");
		// Idling the main looper runs any work the close posted before isFinishing is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
		assertTrue(center.isFinishing());
	}

	@Test
	public void cancellingThePayPageShowsTheEndNotice() {
		CaiFuTongActivity screen = channel(CaiFuTongActivity.class, "10");
		payPage(screen, CaiFuTongDialog.class, "29");
		ShadowDialog.getLatestDialog().cancel();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("交易结束", shadowOf(notice).getMessage().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void mo9PageClosesOnTheMo9CloseUrlOnly() {
		Mo9PayActivity screen = channel(Mo9PayActivity.class, "50");
		WebView web = payPage(screen, Mo9Dialog.class, "31");
		// The CaiFuTong close URL comes first, to show that this screen is finished only by its
		// own close path.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://qapassport.sdk.example/payment/tenPayWireless/close");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(!screen.isFinishing());
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://qapassport.sdk.example/payment/mo9/close");
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(screen.isFinishing());
	}
}
