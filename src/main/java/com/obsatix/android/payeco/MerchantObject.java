/*
 * Empty Serializable type with no fields or methods of its own.
 */
package com.obsatix.android.payeco;

import java.io.Serializable;

public class MerchantObject implements Serializable {

}
