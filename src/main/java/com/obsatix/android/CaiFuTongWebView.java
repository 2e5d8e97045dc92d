/*
 * Shows an order URL, passed as the "orderUrl" extra, in a full-screen WebView with JavaScript on,
 * zoom off and a wide viewport shown in overview mode so the page fits the screen width. Back
 * closes the screen, and destroying it sends the BaseActivity.EXIT_Action broadcast.
 */
package com.obsatix.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

@SuppressLint("SetJavaScriptEnabled")
public class CaiFuTongWebView extends BaseActivity{
	WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("caifutongwebview", "layout"));
		mWebView = (WebView)findViewById(findId("webview", "id"));
		String url = getIntent().getStringExtra("orderUrl");
		WebSettings settings = mWebView.getSettings();
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen rather than stepping through the page history.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() ==
				KeyEvent.ACTION_DOWN) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Sent on every destroy, including a restart after a configuration change.
		sendBroadcast(new Intent(BaseActivity.EXIT_Action));
	}
}
