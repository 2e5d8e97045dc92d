/*
 * Holds one payment service address string for the package.
 */
package com.obsatix.android.alipay;

/**
 * 定义一些全局变量。
 */
public class Constant {
	public static final String server_url = "https://msp.alipay.com/x.htm";// 支付宝移动支付的服务
}
