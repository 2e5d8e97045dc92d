package com.obsatix.android.caifutong;

/**
 * 财付通的接口信息类
 * 
 * 
 */
public class CaiFuTongConfig {
	//channel
	 public static final String CHANNEL = "29";

}
