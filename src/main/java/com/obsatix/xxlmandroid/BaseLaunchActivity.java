/*
 * A launch screen that asks a server whether a newer native library exists and downloads it before
 * handing over to the subclass's initSDK. Each onResume with a connection starts doCheckSoVersion,
 * which reads the version.xml asset, records device data in preferences and sends the update query
 * through AsyncHttp. The query reply and any later download both finish in onProgressFinish, which
 * tells them apart by whether the content is empty. A JSON reply can start a download into
 * SO_FILE. A finished download is MD5-checked against its file name and retried at most twice
 * before giving up. A non-null progressDialog marks a check still in flight.
 */
package com.obsatix.xxlmandroid;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

@SuppressLint("NewApi")
public abstract class BaseLaunchActivity extends Activity implements
		AsyncHttpListener {

	private static final String TAG = BaseLaunchActivity.class.getSimpleName();

	protected ProgressBar mProcessProgressBar = null;
	protected TextView mSizeTextView = null;
	protected TextView mPercentTextView = null;
	protected TextView mCheckVersionTextView = null;
	protected LinearLayout mProcessLinearLayout = null;
	/**
	 * SO_DIR and SO_FILE are static, so they are shared by every instance; init resets SO_DIR to
	 * the private "so" directory.
	 */
	public static String SO_DIR = "";
	public static String SO_FILE = "";
	protected String versionCode;
	protected String soCode;
	protected String downloadUrl;
	/**
	 * The fields of the downloaded file name split on "_": [0] is the version code, [1] the so
	 * code and [2] the expected MD5.
	 */
	protected String[] soinfos;
	/**
	 * Set to true once the server's text reply is handled.
	 */
	protected boolean isCheckedSoVersion;
	private ProgressDialog progressDialog;
	/**
	 * This counter is never reset, so the limit of three mismatches covers the whole life of the
	 * activity.
	 */
	private int md5FailedTimes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.launch_activity);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The check runs on every resume. Without a connection, the check-version text is shown in
		// place of the progress row.
		if (CommonUtil.checkConnection(this)) {
			doCheckSoVersion();
		} else {
			Toast.makeText(this, R.string.network_unavailable, Toast.LENGTH_SHORT)
					.show();
			hideProcessLinearLayout();
		}
	}

	private void init() {
		mProcessProgressBar = (ProgressBar) findViewById(R.id.launch_activity_process_pb);
		mPercentTextView = (TextView) findViewById(R.id.launch_activity_percent_tv);
		mSizeTextView = (TextView) findViewById(R.id.launch_activity_size_tv);
		mCheckVersionTextView = (TextView) findViewById(R.id.launch_activity_check_version_tv);
		mProcessLinearLayout = (LinearLayout) findViewById(R.id.launch_activity_process_ll);
		// getDir creates the directory if it is missing.
		SO_DIR = getDir("so", MODE_PRIVATE).getAbsolutePath();
	}

	protected void doCheckSoVersion() {
		// onResume fires again after every pause, and this guard stops a second request while the
		// first is pending; hideLoading in onProgressFinish clears it.
		if (progressDialog != null) {
			return; // 检查进行中
		}
		showLoading();
		Map<String, String> version = getValuesFromVersion();
		String device_id = Settings.Secure.getString(getContentResolver(),
				Settings.Secure.ANDROID_ID);
		String s = "";
		// getExternalCacheDir returns null when external storage is unavailable, so the internal
		// cache is used instead.
		if (getExternalCacheDir() == null) {
			s = getCacheDir().getAbsolutePath() + "/";
		} else {
			s = getExternalCacheDir().getAbsolutePath() + "/";
		}
		SharedPreferences settings = getSharedPreferences(
				"Cocos2dxPrefsFile", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(ConstKeys.DEVICE_ID, device_id);
		editor.putString(ConstKeys.DEVICE_CACHE_PATH, s);
		// Every check resets the login and account-change flags to false; commit writes
		// synchronously.
		editor.putBoolean(ConstKeys.LOGINED, false);
		editor.putBoolean(ConstKeys.IS_SUCCESS_CHANGE_ACCOUNT, false);
		editor.commit();

		// Stored codes take priority over the asset values, so after a successful update the codes
		// taken from the downloaded name are the ones sent; an empty string means nothing is
		// stored yet.
		versionCode = settings.getString(ConstKeys.VERSION_CODE, "");
		if (TextUtils.isEmpty(versionCode)) {
			versionCode = version.get(ConstKeys.VERSION_CODE);
		}
		soCode = settings.getString(ConstKeys.SO_CODE, "");
		if (TextUtils.isEmpty(soCode)) {
			soCode = version.get(ConstKeys.SO_CODE);
		}
		// passport_url must exist in version.xml, because StringBuffer throws on a null start; any
		// other missing entry is appended as "null". The result looks like
		// "<passport_url>client/version/innerupdate?version_code=12&so_code=4&...".
		StringBuffer sb = new StringBuffer(version.get(ConstKeys.PASSPORT_URL))
				.append("client/version/innerupdate?")
				.append(ConstKeys.VERSION_CODE).append("=")
				.append(versionCode).append("&").append(ConstKeys.SO_CODE)
				.append("=").append(soCode).append("&")
				.append(ConstKeys.APPLY_ID).append("=")
				.append(version.get(ConstKeys.APPLY_ID)).append("&")
				.append(ConstKeys.CLIENT_ID).append("=")
				.append(version.get(ConstKeys.CLIENT_ID)).append("&")
				.append(ConstKeys.GAME_ID).append("=")
				.append(version.get(ConstKeys.GAME_ID)).append("&")
				.append(ConstKeys.DEVICE).append("=")
				.append(version.get(ConstKeys.DEVICE));
		// No file path is passed, so the reply arrives as text content.
		AsyncHttp adl = new AsyncHttp(this);
		adl.doGetRequest(sb.toString());
	}

	protected Map<String, String> getValuesFromVersion() {
		Map<String, String> value = new HashMap<String, String>();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		// try-with-resources closes the asset stream even when parsing fails.
		try (InputStream is = getResources().getAssets().open("version.xml")) {
			xmlPullParser.setInput(is, "UTF-8");
			int event = xmlPullParser.getEventType();
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_TAG:
					// Every start tag other than "version" adds an entry keyed by its first
					// attribute's value, with its text as the value; a tag whose first attribute
					// is game_id and whose text is 7 gives game_id→"7". On a parse or I/O error,
					// whatever was read so far is returned.
					if (!"version".equals(xmlPullParser.getName())) {
						value.put(xmlPullParser.getAttributeValue(0),
								xmlPullParser.nextText());
					}
					break;
				}
				event = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return value;
	}

	@Override
	public void onProgressUpdate(Integer... values) {
		NumberFormat numberFormat = NumberFormat.getPercentInstance();
		numberFormat.setMinimumFractionDigits(1);
		// For example, 524288 of 2097152 formats as a percentage with at least one decimal,
		// "25.0%", in the default locale.
		String percentNum = numberFormat.format((double) values[0]
				/ (double) values[1]);
		mPercentTextView.setText(percentNum);
		// For example, 2097152/1024/1024 gives "2.0", and the substring keeps one digit after the
		// dot, giving "2.0MB".
		String num = String.valueOf(((float) values[1] / 1024 / 1024));
		mSizeTextView.setText(new StringBuilder().append(
				getString(R.string.update_size)).append(
				num.substring(0, num.indexOf(".") + 2)).append("MB").toString());
		// 100L keeps the product in long so large byte counts do not overflow int; 524288 of
		// 2097152 gives 25.
		mProcessProgressBar.setProgress((int) (100L * values[0] / values[1]));
	}

	@Override
	public void onProgressFinish(AsyncHttp.Response result) {
		// The dialog is dismissed first so that a later resume can start a new check.
		hideLoading();
		Log.e(TAG, "onProgressFinish");
		if (result != null) {
			if (result.getStatusCode() == HttpURLConnection.HTTP_OK) {
				// Empty content means the body went to SO_FILE as a download rather than arriving
				// as the version reply.
				if (TextUtils.isEmpty(result.getContent())) {
					Log.e(TAG, "Download success");
					try {
						// The file's MD5 is compared with the name's third field, ignoring case;
						// on a match the name's codes are stored for the next query.
						if (MD5Util.getFileMD5String(new File(SO_FILE))
								.equalsIgnoreCase(soinfos[2])) {
							SharedPreferences settings = getSharedPreferences(
									"Cocos2dxPrefsFile",
									Context.MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							editor.putString(ConstKeys.VERSION_CODE,
									soinfos[0]);
							editor.putString(ConstKeys.SO_CODE, soinfos[1]);
							editor.commit();
							Toast.makeText(this, R.string.update_success, Toast.LENGTH_SHORT)
									.show();

							initSDK();
						} else if (++md5FailedTimes < 3) {
							showProcessLinearLayout();
							AsyncHttp adl = new AsyncHttp(this);
							adl.doGetRequest(downloadUrl, SO_FILE);
						} else {
							Toast.makeText(this, "failure", Toast.LENGTH_SHORT).show();
						}
					} catch (IOException e) {
						Log.e(TAG, e.getMessage());
					}

				} else {
					Log.e(TAG, result.getContent());
					isCheckedSoVersion = true;
					try {
						// The reply is a JSON array in which [0] == 0 means an update is on offer
						// and [1] is its download URL; any other [0] is shown as a toast.
						JSONArray arr = new JSONArray(result.getContent());
						if (arr.getInt(0) == 0) {
							Log.e(TAG, arr.getString(1));
							downloadUrl = arr.getString(1);
							// The name is the text after the last "/"; "12_5_<md5>_lib.so" splits
							// into {"12","5","<md5>","lib.so"}.
							String soName = downloadUrl.substring(
									downloadUrl.lastIndexOf("/") + 1,
									downloadUrl.length());
							// file name format: versionCode_soCode_md5_...
							soinfos = soName.split("_");
							// The whole directory is deleted and getDir recreates it empty, so
							// only the new file will sit there.
							CommonUtil.delete(new File(SO_DIR));
							SO_DIR = getDir("so", MODE_PRIVATE).getAbsolutePath();
							SO_FILE = new StringBuilder().append(SO_DIR)
									.append("/").append(soName).toString();
							// A download happens only when the version codes match and the offered
							// so code is higher: local 12/4 against 12_5 downloads, while local
							// 12/5 goes straight to initSDK. All four codes must parse as decimal
							// integers.
							if ((Integer.parseInt(versionCode) == Integer
									.parseInt(soinfos[0]))
									&& (Integer.parseInt(soCode) < Integer
											.parseInt(soinfos[1]))) {
								showProcessLinearLayout();
								AsyncHttp adl = new AsyncHttp(this);
								adl.doGetRequest(downloadUrl, SO_FILE);
							} else {
								initSDK();
							}
						} else {
							Toast.makeText(this, ""+arr.getInt(0),Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage());
					}
				}
			} else {
				// A non-200 status is shown as a toast and logged.
				Toast.makeText(this, ""+result.getStatusCode(),Toast.LENGTH_SHORT).show();
				Log.e(TAG, "http error code " + result.getStatusCode());
			}
		} else {
			Toast.makeText(this, "failure",Toast.LENGTH_SHORT).show();
			Log.e(TAG, "http failure");
		}
	}

	/**
	 * doShowLogin is an abstract hook that this class never calls.
	 */
	protected abstract void doShowLogin();

	/**
	 * Called after a verified download, or when the offered library needs no download.
	 */
	protected abstract void initSDK();

	protected void showProcessLinearLayout() {
		if (mCheckVersionTextView != null) {
			mCheckVersionTextView.setVisibility(View.GONE);
		}
		if (mProcessLinearLayout != null) {
			mProcessLinearLayout.setVisibility(View.VISIBLE);
		}
	}

	protected void hideProcessLinearLayout() {
		if (mCheckVersionTextView != null) {
			mCheckVersionTextView.setVisibility(View.VISIBLE);
		}
		if (mProcessLinearLayout != null) {
			mProcessLinearLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * A non-cancelable dialog; its non-null reference is the in-flight flag that doCheckSoVersion
	 * tests.
	 */
	protected void showLoading() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	protected void showLoading(String tips) {
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(tips);
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	/**
	 * Nulling the field is what lets doCheckSoVersion run again.
	 */
	protected void hideLoading() {
		if (progressDialog != null) {
			progressDialog.cancel();
			progressDialog = null;
		}
	}

}
