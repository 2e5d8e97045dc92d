/*
 * Shows a payment page in a WebView inside a dialog, and ends the payment flow by broadcasting
 * BaseActivity.EXIT_Action. The page comes from url, which setUrl must fill before the dialog is
 * first shown, because onCreate loads it only once. The flow ends in one of two ways. If the page
 * navigates to a URL containing tenPayWireless/close, the dialog broadcasts and dismisses. If the
 * user cancels, it broadcasts only after a confirmation alert.
 */
package com.obsatix.android.dialog;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obsatix.android.BaseActivity;
import com.obsatix.android.util.MyLog;
import com.obsatix.android.util.Util;

public class AliPayDialog extends Dialog{
	WebView mWebView;
	ProgressBar pb;
	/**
	 * Holds the page to load first. It is then overwritten with each URL the page navigates to, so
	 * afterwards it names the latest page.
	 */
	String url = "";

	public void setUrl(String url) {
		this.url = url;
	}

	public AliPayDialog(Context context) {
		// The theme is the style resource named dialog, looked up by name and type through
		// Util.findId.
		super(context, Util.findId(context, "dialog", "style"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context ctx = getContext();
		setContentView(Util.findId(ctx, "alipay_dialog", "layout"));
		pb = (ProgressBar) this.findViewById(Util.findId(ctx, "pb", "id"));
		mWebView = (WebView) this.findViewById(Util.findId(ctx, "webview", "id"));
		WebSettings mWebSettings = mWebView.getSettings();
		mWebSettings.setUseWideViewPort(true);// 设定支持viewport
		mWebSettings.setLoadWithOverviewMode(true); // 设定支持屏幕缩放
		mWebSettings.setSupportZoom(false);// 设定不支持缩放
		mWebSettings.setBuiltInZoomControls(false); // 是否显示缩放按钮，默认false
		mWebSettings.setJavaScriptEnabled(true);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				AliPayDialog.this.url = url;
				MyLog.e("shouldOverrideUrlLoading", url);
				// A null URL skips the check. A URL containing the close marker anywhere ends the
				// flow directly, without the alert that cancel shows.
				if(url != null && url.contains("tenPayWireless/close")){
					getContext().sendBroadcast(new Intent(BaseActivity.EXIT_Action));
					dismiss();
				}
				// The default WebViewClient answer is false, so the WebView still loads every URL
				// itself, including the close URL.
				return super.shouldOverrideUrlLoading(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				System.out.println("mWebView.getScale(); = "
						+ mWebView.getScale() + ",mWebView.getWidth = "
						+ mWebView.getWidth());

				// 加载完成后隐藏进度条
				if (newProgress == 100
						&& pb.getVisibility() == View.VISIBLE) {
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
				// Focus is requested again on every progress step, not only when loading finishes.
				view.requestFocus();
			}
		});
	}

	@Override
	public void cancel() {
		// Runs when the dialog is cancelled, for example by the back key. super.cancel dismisses
		// the dialog first, and then a non-cancelable alert appears. Only its OK button sends the
		// exit broadcast.
		super.cancel();
		Log.e("Cancel", "Cancel");
		String msg = "交易结束";
		new AlertDialog.Builder(getContext()).setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getContext().sendBroadcast(new Intent(BaseActivity.EXIT_Action));
					}
				}).setCancelable(false).show();
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
}
