/*
 * Holds one mutable public static channel code string, set to "34".
 */
package com.obsatix.android.payeco;

public class PayecoConfig {
	 public static String CHANNEL ="34";
 
}
