/*
 * Base for the SDK's screens: it fixes orientation from the shared Uuzu instance, hides the title
 * bar, and finishes itself when a broadcast with EXIT_Action arrives. findId gives subclasses
 * name-based resource lookup.
 */
package com.obsatix.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.Uuzu;

public class BaseActivity extends Activity {

	/**
	 * A broadcast with this action finishes every BaseActivity whose receiver is currently
	 * registered, i.e. each one that has reached onResume and not been destroyed.
	 */
	public static String EXIT_Action = "com.obsatix.android.finish";
	protected BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only ORIENTATION_LANDSCAPE gives landscape; any other value, including undefined, locks
		// portrait.
		if (Uuzu.getInstance().orientation == Configuration.ORIENTATION_LANDSCAPE)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Subclasses must call super.onCreate before setContentView, so this request comes before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(EXIT_Action);
		// Registered on each resume and released only in onDestroy.
		registerReceiver(broadcastReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 退出时，关闭网络请求的对话框
		AsyncUuzuRunner.closeDialog();
		unregisterReceiver(broadcastReceiver);
	}

	public int findId(String name, String type) {
		int id = getResources().getIdentifier(name, type, getPackageName());
		return id;
	}

}
