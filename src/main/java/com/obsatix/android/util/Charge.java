/*
 * Holds one charge record's string fields; equals matches two records by orderId.
 */
package com.obsatix.android.util;

public class Charge {
	public String channel;
	public String time;
	public String account;
	public String operator_id;
	public String money;
	public String u_money;
	public String orderId;

	public boolean equals(Charge c) {
		return c.orderId.equals(orderId);
	}
}
