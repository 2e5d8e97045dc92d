/*
 * Holds one mutable public static channel code string, set to "31".
 */
package com.obsatix.android.mo9;

public class Mo9Config {
	public static String CHANNEL ="31";
}
