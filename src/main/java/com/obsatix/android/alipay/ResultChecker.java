/*
 * Extracts the signed part and the signature from a payment result string and verifies them with
 * the public key in PartnerConfig.
 */
package com.obsatix.android.alipay;

/**
 * 验证支付宝返回结果的签名。返回结果形如
 * resultStatus={9000};memo={...};result={partner="..."&...&sign_type="RSA"&sign="..."}
 */
public class ResultChecker {
	public static final int RESULT_INVALID_PARAM = 0;
	public static final int RESULT_CHECK_SIGN_FAILED = 1;
	public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

	String mContent;

	public ResultChecker(String content) {
		this.mContent = content;
	}

	public int checkSign() {
		int start = mContent.indexOf("result={");
		int end = mContent.lastIndexOf("}");
		// 8 is the length of "result={"; end is the last '}' in the whole string.
		if (start < 0 || end < start + 8) {
			return RESULT_INVALID_PARAM;
		}
		String result = mContent.substring(start + 8, end);
		int signTypeAt = result.indexOf("&sign_type=");
		int signAt = result.indexOf("&sign=\"");
		if (signTypeAt < 0 || signAt < 0) {
			return RESULT_INVALID_PARAM;
		}
		// For result={a="1"&sign_type="RSA"&sign="XYZ"}, signed is a="1" and sign is XYZ; 7 is the
		// length of &sign=".
		String signed = result.substring(0, signTypeAt);
		String sign = result.substring(signAt + 7, result.lastIndexOf("\""));
		return Rsa.doCheck(signed, sign, PartnerConfig.RSA_ALIPAY_PUBLIC) ? RESULT_CHECK_SIGN_SUCCEED
				: RESULT_CHECK_SIGN_FAILED;
	}
}
