/*
 * Checks the charge history list against orders created and paid directly through the test server.
 * The list loads 20 rows per page, and its footer asks for the next page. With 45 paid orders, the
 * rows go 20, 40, then 45, and a fourth request only toasts that the last record was reached. An
 * empty history and a fetch made with the server stopped each end in a toast.
 */
package com.obsatix.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatix.android.util.AsyncUuzuRunner;

import org.json.JSONObject;
import org.junit.Test;

/** Charge history, a page of 20 at a time. */
public class ChargeHistoryTest extends PayTest {

	private int rows(Activity screen) {
		ListView list = (ListView) screen.findViewById(id("listview"));
		// The adapter's count includes the footer, so footers are subtracted to count only the
		// data rows.
		return list.getAdapter().getCount() - list.getFooterViewsCount();
	}

	/** The "more" footer. */
	private void more(Activity screen) {
		((View) screen.findViewById(id("get_more_history")).getParent()).performClick();
	}

	@Test
	public void pagesLoadWithMoreUntilTheEnd() throws Exception {
		for (int i = 0; i < 45; i++) {
			// Each order is for the current user's uuid and is paid at once, so every row shows a
			// successful charge.
			String order = new AsyncUuzuRunner().getOrderId("2", "s1", "26", "10", user.getString("uuid"), "1",
					"1001", "x");
			server.payOrder(new JSONObject(order).getJSONObject("data").getString("orderId"));
		}
		Activity center = payCenter();
		waitUntil(() -> text(center, "balance").equals("U币余额：0"));
		click(center, "check_pay_history");
		Activity screen = follow(center);
		waitUntil(() -> rows(screen) == 20);
		assertEquals("获取数据成功", toast());
		ListView list = (ListView) screen.findViewById(id("listview"));
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("充值成功", ((TextView) row.findViewById(id("status"))).getText().toString());
		more(screen);
		waitUntil(() -> rows(screen) == 40);
		more(screen);
		waitUntil(() -> rows(screen) == 45);
		more(screen);
		waitUntil(() -> "已经到最后一条充值记录了".equals(toast()));
		assertEquals(45, rows(screen));
	}

	@Test
	public void noOrdersAndAFailedFetchAreToasted() throws Exception {
		Activity screen = launch(ChargeHistoryActivity.class);
		waitUntil(() -> "没有找到您的充值记录".equals(toast()));
		stopServer();
		try {
			more(screen);
			waitUntil(() -> "获取数据失败".equals(toast()));
		} finally {
			// The server is restarted even if the wait fails, so later tests can still reach it.
			startServer();
		}
	}
}
