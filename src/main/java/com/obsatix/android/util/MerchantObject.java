/*
 * Declares a serializable type with no fields or methods.
 */
package com.obsatix.android.util;

import java.io.Serializable;

public class MerchantObject implements Serializable{
	
}
