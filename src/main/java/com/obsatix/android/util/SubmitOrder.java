/*
 * Holds order fields for the payment plugin and converts between them and XML: parse reads a reply
 * into a SubmitOrder, buildOrderXML writes the order id and extras sent to the game.
 */
package com.obsatix.android.util;

import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * 易联支付的订单:提交给商户服务器的订单信息,以及支付插件返回的结果
 */
public class SubmitOrder {
	public String merchantOrderId = "";
	public String merchantOrderAmt = "";
	public String merchantOrderDesc = "";
	public String respCode = "";
	public String respDesc = "";

	/** 从易联报文中读出同名的字段 */
	public static SubmitOrder parse(String xml) throws Exception {
		SubmitOrder order = new SubmitOrder();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		// Tags are matched by name at any depth; unknown tags are skipped, a repeated tag
		// overwrites the earlier value, and merchantOrderDesc is never filled here.
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String name = parser.getName();
			if (name.equals("merchantOrderId")) {
				// nextText returns the element's text and moves to its end tag.
				order.merchantOrderId = parser.nextText();
			} else if (name.equals("merchantOrderAmt")) {
				order.merchantOrderAmt = parser.nextText();
			} else if (name.equals("respCode")) {
				order.respCode = parser.nextText();
			} else if (name.equals("respDesc")) {
				order.respDesc = parser.nextText();
			}
		}
		return order;
	}

	/** 通知游戏的订单信息:订单号和透传参数 */
	public static String buildOrderXML(String orderId, String append) throws IOException {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		serializer.setOutput(writer);
		serializer.startDocument("utf-8", null);
		// Output is a root element holding orderId then extras, with text escaped by the
		// serializer.
		serializer.startTag("", "root");
		serializer.startTag("", "orderId");
		serializer.text(orderId);
		serializer.endTag("", "orderId");
		serializer.startTag("", "extras");
		serializer.text(append);
		serializer.endTag("", "extras");
		serializer.endTag("", "root");
		serializer.endDocument();
		return writer.toString();
	}
}
