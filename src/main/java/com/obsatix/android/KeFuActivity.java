/*
 * Opens a customer-service web page inside a WebView. The base URL is read from the "kefu" asset.
 * Query parameters built from intent extras, the stored user, the Uuzu singleton and an MD5 code
 * over the same values are appended to it. A progress bar follows the page's load progress. If the
 * asset cannot be read, a note dialog is shown instead and no page is loaded.
 */
package com.obsatix.android;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;
import com.obsatix.android.util.UuzuUser;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;

public class KeFuActivity extends BaseActivity {
	WebView mWebView;
	ProgressBar pb;
	/** 客服url的前半部分 */
	static String keFuUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Like the progress feature below, this must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window w = getWindow();
		w.requestFeature(Window.FEATURE_PROGRESS);// 设置progressBar,必须在setContentView(layout); 之前
		setContentView(findId("bbs", "layout"));
		findViews();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void findViews() {
		pb = (ProgressBar) findViewById(findId("pb", "id"));
		mWebView = (WebView) findViewById(findId("webview", "id"));

		InputStream in = null;
		StringBuffer out = new StringBuffer();
		WebSettings settings = mWebView.getSettings();
		Intent intent = getIntent();
		String codeKey = intent.getStringExtra("codeKey");
		String role_name = intent.getStringExtra("role_name");
		String server_id = intent.getStringExtra("server_id");
		try {
			in = getAssets().open("kefu");
			byte[] b = new byte[1024];
			int n;
			// Reads the asset in 1024-byte chunks and decodes each chunk with the platform default
			// charset.
			while ((n = in.read(b)) != -1) {
				out.append(new String(b, 0, n));
			}
			keFuUrl = out.toString();
			UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
			Uuzu uuzu = Uuzu.getInstance();
			// Joins codeKey, role_name, op_id, uuid, appId and server_id with underscores, e.g.
			// "k_r_op_u_app_s". The MD5 is taken over the raw, unencoded values.
			String md5_source = codeKey + "_" + role_name + "_" + uuzu.op_id + "_" + user.uuid + "_" + uuzu.appId + "_" + server_id;
			String code = Util.getMd5(md5_source);
			Log.e("code", code);
			// Only role_name and server_id are URL-encoded. String.valueOf turns a missing extra
			// into the text "null" in the URL.
			String params =  "role_name="+URLEncoder.encode(String.valueOf(role_name))+"&op_id="+uuzu.op_id+"&uid="+user.uuid+"&game_id="+uuzu.appId+"&server_id="+URLEncoder.encode(String.valueOf(server_id))+"&code="+code;
			keFuUrl += params;
			Log.e("keFuUrl", keFuUrl);
			mWebView.loadUrl(keFuUrl);

			//下面的目的都是为了让内容适合全屏效果,要不会出现小图，在左上角的效果
			settings.setUseWideViewPort(true);  
			settings.setLoadWithOverviewMode(true);
			settings.setSupportZoom(false);//不支持放大缩小
			settings.setBuiltInZoomControls(false);//不显示放大缩小控件
			settings.setJavaScriptEnabled(true);
			
			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int progress) {
					System.out.println("mWebView.getScale(); = " + mWebView.getScale() + ",mWebView.getWidth = " + mWebView.getWidth());
					// Below 100 the bar is shown if hidden and updated; at 100 it is filled and
					// hidden.
					if (progress < 100) {
						if (pb.getVisibility() == View.GONE)
							pb.setVisibility(View.VISIBLE);
						pb.setProgress(progress);
					} else {
						pb.setProgress(100);
						pb.setVisibility(View.GONE);
					}
					super.onProgressChanged(view, progress);
					view.requestFocus();
				}
			});
			mWebView.setWebViewClient(new WebViewClient() {

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}

			});
		} catch (IOException e) {
			e.printStackTrace();
			// On a read failure no URL is loaded, so the WebView stays blank behind the dialog.
			Util.showNoteDialog(this, "assets文件夹下缺少kefu配置文件");
		}finally{
			// Closes the asset stream on both the success and the failure path.
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
