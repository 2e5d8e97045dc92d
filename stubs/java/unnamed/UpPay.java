/*
 * STAND-IN for the Payeco pay plugin (a billing service that can't be had here). It takes the
 * merchant's order message as the plugin would and always answers "not paid": a LanchPay.Rsp
 * message with respCode 0001, sent back as the pay-end broadcast that the caller names.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpPay {
	/** The extra of the pay-end broadcast that holds the plugin's answer. */
	public static final String RESULT = "upPay.Rsp";

	private final Context context;
	private final String payEndAction;

	public UpPay(Context context, String payEndAction) {
		this.context = context;
		this.payEndAction = payEndAction;
	}

	public void start(String orderXml, String merchantPublicCert) {
		String id = field(orderXml, "merchantOrderId");
		String amount = field(orderXml, "merchantOrderAmt");
		boolean valid = id != null && amount != null && merchantPublicCert != null && !merchantPublicCert.isEmpty();
		String rsp = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp application=\"LanchPay.Rsp\" version=\"1.1.0\">"
				+ "<merchantOrderId>" + id + "</merchantOrderId><merchantOrderAmt>" + amount + "</merchantOrderAmt>"
				+ "<respCode>" + (valid ? "0001" : "9999") + "</respCode><respDesc>"
				+ (valid ? "用户取消支付" : "订单信息错误") + "</respDesc></upomp>";
		context.sendBroadcast(new Intent(payEndAction).putExtra(RESULT, rsp));
	}

	private static String field(String xml, String name) {
		Matcher m = Pattern.compile("<" + name + ">([^<]*)</" + name + ">").matcher(xml == null ? "" : xml);
		return m.find() ? m.group(1) : null;
	}
}
