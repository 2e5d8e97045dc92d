/*
 * Integer ids for pay and install-check requests, plus a zero base.
 */
package com.obsatix.android.alipay;

public final class AlixId {
	public static final int RQF_PAY = 1;
	public static final int RQF_INSTALL_CHECK = 2;
	public static final int BASE_ID = 0;
}
