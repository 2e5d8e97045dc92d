/*
 * Covers two pay channels opened through PayTest's channel helper: the ShenZhou prepaid card and
 * Payeco. Each test checks the local input rules, then checks that a submit makes an order the
 * server records under the channel's code, 30 for the card and 34 for Payeco. The card ends in a
 * note saying the order awaits operator confirmation; Payeco ends in a note saying the user
 * cancelled.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;

/** The ShenZhou prepaid card and Payeco. */
public class CardPayTest extends PayTest {

	@Test
	public void shenZhouCardGoesToThePayServerWithItsOrder() {
		ShenZhouActivity screen = channel(ShenZhouActivity.class, "10");
		((Spinner) screen.findViewById(id("money"))).setSelection(2);
		waitUntil(() -> text(screen, "pay_money").equals("您将获得：300元宝"));
		click(screen, "pay_btn");
		assertEquals("请输入充值卡卡号", toast());
		type(screen, "card_number", "1234567890");
		click(screen, "pay_btn");
		assertEquals("请输入充值卡密码", toast());
		type(screen, "pwd", "0987654321");
		click(screen, "pay_btn");
		waitUntil(() -> dialogText("note") != null);
		String id = orderId(orders.get(0));
		assertEquals("30", server.channelOf(id));
		assertEquals("充值卡已提交，订单" + id + "等待运营商确认", dialogText("note"));
	}

	@Test
	public void payecoOrderGoesThroughTheMerchantAndThePluginAnswersUnpaid() {
		PayecoActivity screen = channel(PayecoActivity.class, "100");
		assertEquals(0xFFFFFFFF, ((TextView) screen.findViewById(id("btn100"))).getCurrentTextColor());
		click(screen, "btn500");
		click(screen, "submit_btn");
		waitUntil(() -> dialogText("note") != null);
		String id = orderId(orders.get(0));
		assertEquals("34", server.channelOf(id));
		// After submit, the screen holds the merchant name, the chosen amount of 500 and a
		// certificate string.
		assertEquals("XXLMG", screen.merchantName);
		assertEquals("500", screen.merchantOrderAmt);
		assertTrue(screen.merchantPublicCert.length() > 100);
		assertEquals("支付未完成：用户取消支付", dialogText("note"));
	}

	@Test
	public void payecoAmountRules() {
		PayecoActivity screen = channel(PayecoActivity.class, "50");
		assertEquals(0xFFFFFFFF, ((TextView) screen.findViewById(id("btn50"))).getCurrentTextColor());
		assertEquals("您将获得：500元宝", text(screen, "sum_note"));
		type(screen, "sum", "1");
		click(screen, "submit_btn");
		assertEquals("单笔最小金额为2元", toast());
		type(screen, "sum", "");
		click(screen, "submit_btn");
		assertEquals("请输入您要充值的金额", toast());
		assertTrue(orders.isEmpty());
	}
}
