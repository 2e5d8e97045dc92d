/*
 * Holds one constant HTTP endpoint string for the merchant servlet.
 */
package com.obsatix.android.payeco;

public class PartnerConfig {

	public static final String URL_SERVER = "http://test.payeco.com:9080/payeco_imsi/servlet/MerchantServlet";

}
