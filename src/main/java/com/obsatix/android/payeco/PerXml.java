/*
 * The constructor slices a merchant order XML string by fixed markers and character offsets and
 * writes each field straight onto the given PayecoActivity; getValues does nothing.
 */
package com.obsatix.android.payeco;

import com.obsatix.android.PayecoActivity;

public class PerXml {
	public PerXml(PayecoActivity payeco,String xml){
		
		// 按固定位置从商户交易报文中截取各字段
		String[] str = xml.split("\"1.1.0\">");
		// Without a "1.1.0"> marker in the input, str[1] throws ArrayIndexOutOfBoundsException.
		String[] str2 = str[1].split("</backEndUrl>");
		String backEndUrlElement=str2[0];
		payeco.backEndUrl = backEndUrlElement.substring(12,backEndUrlElement.getBytes().length);
		String[] str3 = str2[1].split("</");
		int merchantNameStart= str3[1].getBytes().length -5;
		payeco.merchantName =str3[1].substring(merchantNameStart);
		payeco.merchantId = str3[0].replace("<merchantId>","");
		// Each offset skips the rest of the previous closing tag plus the next opening tag, e.g.
		// 36 is the length of merchantOrderAmt><merchantOrderDesc>, so any change in tag order or
		// spacing shifts every field.
		payeco.merchantOrderDesc= str3[3].substring(36);
		payeco.merchantOrderTime= str3[5].substring(35);
		payeco.merchantPublicCert = str3[6].substring(38);
		payeco.sign = str3[7].substring(26);
		payeco.transTimeout = str3[8].substring(19);
		payeco.merchantOrderAmt = str3[2].replace("merchantName><merchantOrderAmt>", "");
		
	}
	public void getValues(String xml){
		
	}
}
