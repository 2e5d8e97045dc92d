/*
 * Shows the bundled agreement page from the app assets in a full-screen WebView. The activity
 * finishes when the page navigates to any URL containing "close". Other links load inside the
 * view, and the back key steps back through the WebView history before the activity's default back
 * handling applies.
 */
package com.obsatix.android;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgreementActivity extends BaseActivity {
	WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("agreement", "layout"));
		mWebView = (WebView) findViewById(findId("webview", "id"));

		WebSettings webSettings = mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		
		webSettings.setJavaScriptEnabled(true);
		mWebView.loadUrl("file:///android_asset/agreement/agreement.htm");

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int density = dm.densityDpi;
		webSettings.setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
		
		mWebView.setWebChromeClient(new WebChromeClient() {

		});
		// Returning true cancels the navigation, so the "close" URL is never loaded; the activity
		// simply finishes.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean flag = false;
				// 页面请求含 "close" 的地址时关闭协议页
				if (url != null && url.contains("close")) {
					AgreementActivity.this.finish();
					flag = true;
				} else {
					// The base client returns false here, so the WebView loads every other URL
					// itself.
					flag = super.shouldOverrideUrlLoading(view, url);
				}
				return flag;
			}

		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed only while history exists; once the first page is reached, the
		// default handling finishes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (mWebView != null && mWebView.canGoBack()) {
				mWebView.goBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
