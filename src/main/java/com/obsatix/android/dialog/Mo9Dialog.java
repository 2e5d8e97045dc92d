/*
 * Reuses the CaiFuTongDialog page dialog but ends the flow on a different close URL.
 */
package com.obsatix.android.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obsatix.android.BaseActivity;
import com.obsatix.android.util.MyLog;

public class Mo9Dialog extends CaiFuTongDialog{

	public Mo9Dialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The parent onCreate builds the view, loads url and attaches its own client. The client
		// set next replaces it, so only payment/mo9/close, not tenPayWireless/close, now triggers
		// the exit broadcast and dismiss.
		super.onCreate(savedInstanceState);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Mo9Dialog.this.url = url;
				MyLog.e("shouldOverrideUrlLoading", url);
				if(url != null && url.contains("payment/mo9/close")){
					getContext().sendBroadcast(new Intent(BaseActivity.EXIT_Action));
					dismiss();
				}
				// This super is the default WebViewClient, not the parent dialog's client, so the
				// WebView still loads the URL.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
	}
	
}
