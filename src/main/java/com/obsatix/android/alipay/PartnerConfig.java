/*
 * Keeps the merchant partner and seller ids, the key strings, the return path, the channel number
 * and the plugin file name as static strings for the payment code.
 */
package com.obsatix.android.alipay;

/**
 * RETURN_URL is the only field here that is not final, so other code can replace it at run time.
 */
public class PartnerConfig {
	// 商户PID
	public static final String PARTNER = "YOUR_PARTNER_ID";
	// 商户付款帐号
	public static final String SELLER = "YOUR_SELLER_ID";
	// 商户私钥，pkcs8格式
	public static final String RSA_PRIVATE = "YOUR_RSA_PRIVATE_KEY";
	// 支付宝公钥
	public static final String RSA_ALIPAY_PUBLIC = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCWqLTfozMTw50q7swHJdyTET+yNfLgFXdVVMWbZCnME3Y3RyGHX4Slo+VuXocwIUbo32AKQBZG1HdpUphvCuVospVs8yyhdsl3MV8CN/YoZmtQIxwkQ23i7Yl3vSSRtM1DBnAIRpPBGsYuX1WWwsBXvyQ3vw7F/Er/jaw+Bywn8QIDAQAB";
	// 支付宝服务器同步通知页面
	public static String RETURN_URL = "payment/msAlipay/notifyUrl";
	// 渠道号
	public static final String CHANNEL = "26";
	/**
	 * 应用安全支付插件名称
	 */
	public static final String ALIPAY_PLUGIN_NAME = "AlipayMSP150_V3.5.2.0418.apk";
}
