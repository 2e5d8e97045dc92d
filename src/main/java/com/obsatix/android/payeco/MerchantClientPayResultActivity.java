/*
 * Activity holding a private UpPay field; its constructor, onCreate, initViews and onBackPressed
 * each throw java.lang.Error when run.
 */
package com.obsatix.android.payeco;

import android.os.Bundle;

import com.obsatix.android.BaseActivity;

import unnamed.UpPay;

public class MerchantClientPayResultActivity extends BaseActivity{
	private UpPay mPayResult;
	
	public MerchantClientPayResultActivity() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.payeco cannot be resolved\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		throw new Error("Unresolved compilation problems: \n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n");
	}
	
	private void initViews(){
		throw new Error("Unresolved compilation problems: \n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n");
	}
	
	/**
	 * Overrides the default back-key handling of Activity without calling super.
	 */
	@Override
	public void onBackPressed() {
		throw new Error("Unresolved compilation problem: \n");
	}
}
