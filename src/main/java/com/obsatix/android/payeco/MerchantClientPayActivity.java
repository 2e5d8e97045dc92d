/*
 * Activity that also serves as its own click listener, with fields for a dialog id, an UpPay
 * object, a layout, a context, a pay-end broadcast receiver, a download thread and a progress
 * dialog. Its constructor, lifecycle overrides, onClick, onCreateDialog, closeProgress and the
 * nested receiver's constructor and onReceive each throw java.lang.Error as soon as they run, so
 * none of the fields is assigned by this code.
 */
package com.obsatix.android.payeco;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.obsatix.android.BaseActivity;

import unnamed.UpPay;

/**
 * Implementing View.OnClickListener lets the activity pass itself as the handler for its own
 * views.
 */
public class MerchantClientPayActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Stays at Java's default of 0, since no statement in the class assigns it.
	 */
	private int PAY_DIALOG;

	private UpPay upPay;

	private String TAG;

	RelativeLayout payByPayecoLayout;

	Context mContext;

	private MerchantClientPayActivity mActivity;

	public MerchantClientPayActivity() {
		throw new Error("Unresolved compilation problems: \n\tThe import com.payeco cannot be resolved\n\tThe import com.payeco cannot be resolved\n\tThe import com.payeco cannot be resolved\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tPayecoPluginLoadingActivity cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		throw new Error("Unresolved compilation problem: \n");
	}

	private void initViews() {
		throw new Error("Unresolved compilation problems: \n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n");
	}

	@Override
	public void onClick(View v) {
		throw new Error("Unresolved compilation problems: \n\tPayecoPluginLoadingActivity cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n");
	}

	@Override
	public void onDestroy() {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Typed as the inner receiver class below, so any instance of it needs an enclosing activity.
	 */
	private PayecoBroadcastReceiver mPayecoPayEndReceiver;

	/**
	 * Private action name for the pay-end broadcast; other classes must repeat the literal to
	 * match it.
	 */
	private static final String PAYECO_PLUGIN_PAYEND_ACTION = "com.payeco.plugin.payend.broadcast";

	/**
	 * Non-static inner class, so each receiver holds a reference to the activity that created it
	 * and can reach its fields.
	 */
	public class PayecoBroadcastReceiver extends BroadcastReceiver {
		public PayecoBroadcastReceiver() {
			throw new Error("Unresolved compilation problems: \n\tThe import com.payeco cannot be resolved\n\tThe import com.payeco cannot be resolved\n\tThe import com.payeco cannot be resolved\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tPayecoPluginLoadingActivity cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			throw new Error("Unresolved compilation problems: \n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n");
		}
	}

	/**
	 * Protected, so subclasses and classes in this package can reach the download thread and its
	 * progress dialog.
	 */
	protected Thread mDownLoadThread;

	protected ProgressDialog mDowloadDialog;

	/**
	 * Overrides the legacy Activity dialog factory, which Android calls with the id passed to
	 * showDialog.
	 */
	@Override
	protected Dialog onCreateDialog(int index) {
		throw new Error("Unresolved compilation problem: \n");
	}

	/**
	 * Package-private, so other classes in this package can call it.
	 */
	void closeProgress(Dialog dialog) {
		throw new Error("Unresolved compilation problem: \n");
	}

}
