/*
 * Shows a forum page in a WebView whose base address comes from an asset named "bbs", optionally
 * extended with the stored nickname and auth token as URL path segments. onCreate calls findView
 * once, which reads the asset, builds and loads the URL, then sets up zoom, progress reporting,
 * focus handling and link interception. Links whose address contains "login" open the
 * bind/register or main screen instead of loading, and links containing "back" step back through
 * WebView history or close the activity. When the activity restarts, onRestart reloads the page
 * with fresh credentials for user type 2, building on bbsUrl as taken from the asset.
 */
package com.obsatix.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.MyLog;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.UuzuUser;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLEncoder;

@SuppressLint("SetJavaScriptEnabled")
public class BBSActivity extends Activity {
	ProgressBar pb;
	WebView mWebView;
	/**
	 * Replaced by the asset text in findView and reused by onRestart; credential segments are
	 * appended straight after it with no separator, so the base text must supply any trailing
	 * slash.
	 */
	private String bbsUrl = "http://bbs.forum.example/group/game/id/25/";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 开启Android对于在标题栏显示进度条的支持。
		getWindow().requestFeature(Window.FEATURE_PROGRESS);
		// Resources are resolved by name at run time through findId, so a renamed layout or view
		// id yields 0 rather than a build error.
		setContentView(findId("bbs", "layout"));
		findView();
	}

	private void findView() {
		pb = (ProgressBar) findViewById(findId("pb", "id"));
		mWebView = (WebView) findViewById(findId("webview", "id"));
		WebSettings settings = mWebView.getSettings();
		// arr[0] is appended below as the nickname segment and arr[1] as the auth segment.
		String[] arr = AccessPreferencesKeeper.readUserAuth(this);

		StringBuilder sb = null;
		InputStream in = null;
		StringBuffer out = new StringBuffer();

		try {
			in = getAssets().open("bbs");

			byte[] b = new byte[1024];
			int n;
			while ((n = in.read(b)) != -1) {
				out.append(new String(b, 0, n));
			}

		} catch (IOException e) {
			e.printStackTrace();
			// When the asset is missing, the method returns here, before any URL load, so none of
			// the settings or clients below get installed.
			Util.showNoteDialog(this, "assets文件夹下缺少bbs配置文件");
			return;
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		if (out != null) {
			Log.e("test", "bbs url from assets " + out.toString());
			sb = new StringBuilder(out.toString());
			bbsUrl = out.toString();
		}

		// Segments are added only when both values are non-null and non-empty; e.g. nickname "a b"
		// and token "x" give base + "uuzu_UNICKNAME/a+b/uuzu_UAUTH/x", since the one-argument
		// URLEncoder.encode turns a space into '+'.
		if (arr[0] != null && !arr[0].equals("") && arr[1] != null
				&& !arr[1].equals(""))
		{
			sb.append("uuzu_UNICKNAME/");
			sb.append(URLEncoder.encode(arr[0]));
			sb.append("/");
			sb.append("uuzu_UAUTH/");
			sb.append(URLEncoder.encode(arr[1]));
			// 有账号信息 bind 或者 login 用户
			sb.toString();
		}
		String url = sb.toString();
		// Loading starts before the zoom, JavaScript and client setup below is applied.
		mWebView.loadUrl(url);
		MyLog.e("webview url", out.toString());
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;
		ZoomDensity zoomDensity = ZoomDensity.MEDIUM;
		// Low density maps to CLOSE, medium and high to MEDIUM, and any other density (for example
		// 320 dpi) to FAR.
		switch (density) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = ZoomDensity.MEDIUM;
			break;
		default:
			zoomDensity = ZoomDensity.FAR;
			break;
		}
		settings.setDefaultZoom(zoomDensity);

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				System.out.println("mWebView.getScale(); = "
						+ mWebView.getScale() + ",mWebView.getWidth = "
						+ mWebView.getWidth());

				// Below 100 the bar is shown if hidden and advanced; at 100 it is set full and
				// hidden again.
				if (newProgress < 100) {
					if (pb.getVisibility() == View.GONE) {
						pb.setVisibility(View.VISIBLE);
					}
					pb.setProgress(newProgress);
				} else {
					pb.setProgress(100);
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
				// Let the page take the focus
				view.requestFocus();
			}
		});

		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);

		settings.setJavaScriptEnabled(true);
		// On any focus change, the current scale is written via reflection into WebView's private
		// mDefaultScale field, or, if that field is absent, into the same field of the object held
		// in mZoomManager; if both attempts fail, only stack traces are printed.
		mWebView.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				try {
					// WebView
					Field field = WebView.class
							.getDeclaredField("mDefaultScale");
					field.setAccessible(true);
					field.setFloat(v, mWebView.getScale());
				} catch (Exception e) {
					e.printStackTrace();
					try {
						Field field = WebView.class
								.getDeclaredField("mZoomManager");
						field.setAccessible(true);
						Field zoom = field.getType()
								.getDeclaredField("mDefaultScale");
						zoom.setAccessible(true);
						zoom.setFloat(field.get(mWebView), mWebView.getScale());
					} catch (Exception ee) {
						ee.printStackTrace();
					}
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				Log.e("setWebViewClient", "setWebViewClient");
				MyLog.e("url", url);
				// The match is a substring test on the whole URL, so "login" anywhere (path or
				// query) is intercepted; returning true keeps the WebView from loading it.
				if (url != null && url.contains("login")) {
					// 有关于login
					UuzuUser user = AccessPreferencesKeeper
							.readUserInfo(BBSActivity.this);
					MyLog.e("shouldOverrideUrlLoading", "shouldOverrideUrlLoading");
					// User type 2 opens the bind/register screen; every other type opens the main
					// screen.
					if (Util.getUserType(user) == 2) {
						// 弹出bind,regist 界面
						startActivity(new Intent(BBSActivity.this,
								BindRegisterActivity.class));
					} else {
						// 弹出主界面
						startActivity(new Intent(BBSActivity.this,
								MainActivity.class));
					}
					return true;
				} else if (url != null && url.contains("back")) {
					// With history, the back link is consumed and the WebView goes back; without
					// it, the activity finishes and the URL falls through to default handling
					// below.
					if (mWebView.canGoBack()) {
						MyLog.e("contains", "back01");
						mWebView.goBack();
						return true;
					}else{
						MyLog.e("contains", "back02");
						finish();
					}
				}
				return super.shouldOverrideUrlLoading(view, url);
			}
		});

	}

	/**
	 * Returns 0 when no resource of that name and type exists in the app's package.
	 */
	public int findId(String name, String type) {
		int id = getResources().getIdentifier(name, type, getPackageName());
		return id;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		try {
			// Blocks the main thread for 200 ms before the stored credentials are read.
			Thread.sleep(200);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		String[] arr = AccessPreferencesKeeper.readUserAuth(this);
		UuzuUser user = AccessPreferencesKeeper.readUserInfo(BBSActivity.this);

		// 刷新bbs 页面 , 判断是否登陆或者绑定
		if (!arr[0].equals("") && !arr[1].equals("")) {

			// Reloading happens only when both credentials are non-empty and the user type is 2;
			// otherwise the current page stays as it is.
			if (Util.getUserType(user) == 2) {
				// 绑定的。获取新的账户信息
				StringBuilder sb = new StringBuilder(bbsUrl);
				sb.append("uuzu_UNICKNAME/");
				sb.append(URLEncoder.encode(arr[0]));
				sb.append("/");
				sb.append("uuzu_UAUTH/");
				sb.append(URLEncoder.encode(arr[1]));
				// 有账号信息
				String url = sb.toString();
				MyLog.e("onRestart url", bbsUrl);
				mWebView.loadUrl(url);
			}
		}
	}

}
