/*
 * Sends account requests (login, registration, phone binding, SMS codes, tokens and password
 * resets) to a server as blocking HTTP GETs and returns the raw response body. Each endpoint
 * method first passes its parameters as "name=value" strings to Util.getVerify. It then appends
 * the encoded parameters and that verify value to SERVER_URL plus an endpoint path, and passes the
 * URL to getResultFromServer. Both getResultFromServer overloads share one DefaultHttpClient and
 * hold mLock, so requests from different threads run one at a time, each blocking its caller.
 * SERVER_URL starts empty and has to be set before an endpoint call builds a URL.
 */
package com.elvano.game.sdk;

import android.app.ProgressDialog;
import android.util.Log;

import com.obsatix.android.callback.OnCallBackListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class ElvaNoRequest {
	/**
	 * Shared progress dialog; closeDialog dismisses and clears it.
	 */
	public static ProgressDialog dialog;
	/**
	 * Concatenated directly in front of endpoint names such as "login?", so it must end where a
	 * path segment can follow; a base ending in "/" gives base/login?game_id=...
	 */
	public static String SERVER_URL = "";
	/**
	 * One client reused by every request; its connection timeout is set again on each call.
	 */
	public static DefaultHttpClient client = new DefaultHttpClient();
	/**
	 * Guards the shared client, so only one request is in flight at a time.
	 */
	public static Object mLock = new Object();

	/**
	 * Applied to every query value, but never to the verify value.
	 */
	private static String encode(String value) {
		return com.obsatix.android.util.Util.encode(value);
	}

	// 日志输出前隐藏返回结果中的登录code和token
	private static String maskToken(String result) {
		// Group 1 keeps the key, the colon and the opening quote, and the value up to the next
		// quote is replaced, e.g. {"status":0,"token":"abc"} becomes {"status":0,"token":"***"}.
		return result.replaceAll("(\"(code|token)\"\\s*:\\s*\")[^\"]*", "$1***");
	}

	public static void closeDialog() {

		// dialog is cleared only after dismiss returns, so if dismiss throws, the reference stays
		// set and the exception is only printed.
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
		} catch (Exception e) {

			e.printStackTrace();
		}

	}

	/**
	 * Runs on the caller's thread and under mLock, including the callbacks. An empty body or a
	 * non-200 reply gives a fixed failure message, status 0 passes the whole body to onComplete,
	 * any other status passes its "desc", and any exception (network, bad JSON, missing "status")
	 * passes e.toString().
	 */
	public static void getResultFromServer(String url, OnCallBackListener l) {
		synchronized (mLock) {
			String result = null;
			try {

				HttpGet get = new HttpGet(url);

				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				HttpResponse response = client.execute(get);
				// Any other status code leaves result null and falls into the failure branch
				// below.
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity());

				}
				// Releases the connection so the shared client can reuse it; after toString the
				// entity has already been read.
				EntityUtils.consume(response.getEntity());

				if (result == null || result.length() == 0) {
					Log.e("UUZU_SDK", url + "\nrequest failed");

					if (l != null) {

						l.onUuzukError("访问服务器失败，请稍后再试...");
					}

				} else {
					Log.e("UUZU_SDK", maskToken(result));
					JSONObject obj = new JSONObject(result);
					// getInt throws if "status" is missing, which the catch reports; e.g.
					// {"status":1,"desc":"x"} calls onUuzukError("x").
					int status = obj.getInt("status");
					if (status == 0) {

						if (l != null) {
							l.onComplete(result);
						}
					} else {

						if (l != null) {
							l.onUuzukError(obj.getString("desc"));

						}

					}
				}

			} catch (Exception e) {

				e.printStackTrace();
				if (l != null) {
					l.onUuzukError(e.toString());
				}
			}
		}

	}

	/**
	 * Returns the body only on HTTP 200; other codes and any exception return null, which every
	 * endpoint method below checks before logging.
	 */
	public static String getResultFromServer(String url) {
		synchronized (mLock) {
			String result = null;
			try {

				HttpGet get = new HttpGet(url);

				client.getParams().setParameter(
						CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
				HttpResponse response = client.execute(get);
				if (response.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(response.getEntity());

				} else {
					Log.e("response code", response.getStatusLine()
							.getStatusCode() + "");
				}
				EntityUtils.consume(response.getEntity());

			} catch (Exception e) {

				e.printStackTrace();

			}
			return result;
		}
	}

	/**
	 * 注册的时候，检查手机号是不是已经被注册
	 */
	public static String checkTel(String game_id, String mobile, String op_id) {

		// getVerify gets the raw, unencoded values, while the URL carries the encoded ones.
		String verify = Util.getVerify("game_id=" + game_id, "mobile="
				+ mobile, "op_id=" + op_id);

		String url = SERVER_URL + "checkBinds?" + "game_id=" + encode(game_id)
				+ "&mobile=" + encode(mobile) + "&op_id=" + encode(op_id) + "&verify=" + verify;
		Log.e("checkTel url ", url);

		String result = getResultFromServer(url);
		if (result != null) {
			Log.e("checkTel", result);
		}
		return result;

	}

	/**
	 * 登录
	 */
	public static String login(String game_id, String account, String password,
			String op_id, String spreader_id) {
		String verify = Util.getVerify("game_id=" + game_id, "account="
				+ account, "password=" + password, "op_id=" + op_id,
				"spreader_id=" + spreader_id);

		String url = SERVER_URL + "login?" + "game_id=" + encode(game_id) + "&account="
				+ encode(account) + "&password=" + encode(password) + "&op_id=" + encode(op_id)
				+ "&spreader_id=" + encode(spreader_id) + "&verify=" + verify;

		// Only the base and path are logged, without the query string.
		Log.e("login url ", SERVER_URL + "login?");

		String result = getResultFromServer(url);
		if (result != null) {
			Log.e("login", maskToken(result));
		}
		return result;

	}

	public static String bindGame(String account, String game_id, String uuid,
			String code) {
		// The verify pairs are listed as account, game_id, code, uuid, while the query uses
		// game_id, code, account, uuid; each order is written out separately.
		String verify = Util.getVerify("account=" + account, "game_id="
				+ game_id, "code=" + code, "uuid=" + uuid);

		String url = SERVER_URL + "bindGame?" + "game_id=" + encode(game_id)
				+ "&code=" + encode(code) + "&account=" + encode(account) + "&uuid=" + encode(uuid)
				+ "&verify=" + verify;

		Log.e("bindGame url ", SERVER_URL + "bindGame?");

		String result = getResultFromServer(url);
		if (result != null) {
			Log.e("bindGame", result);
		}

		return result;

	}

	public static String bindMobile(String mobile, String account, String game_id,
			String op_id) {

		String verify = Util.getVerify("mobile=" + mobile, "account=" + account,
				"game_id=" + game_id, "op_id=" + op_id);

		// Same bindMobile endpoint as bindTelByAccount, but this call also sends account.
		String url = SERVER_URL + "bindMobile?" + "mobile=" + encode(mobile)
				+ "&game_id=" + encode(game_id) + "&account=" + encode(account) + "&op_id="
				+ encode(op_id) + "&verify=" + verify;

		Log.e("bindMobile url ", url);

		String result = getResultFromServer(url);
		if (result != null) {
			Log.e("bindMobile", result);
		}

		return result;

	}

	public static String getToken(String account, String game_id, String code) {

		String verify = Util.getVerify("game_id=" + game_id, "account="
				+ account, "code=" + code);

		String url = SERVER_URL + "getToken?" + "game_id=" + encode(game_id)
				+ "&code=" + encode(code) + "&account=" + encode(account) + "&verify=" + verify;

		Log.e("getToken url ", SERVER_URL + "getToken?");

		String result = getResultFromServer(url);
		if (result != null) {
			// The response is masked because it carries code or token fields.
			Log.e("getToken", maskToken(result));
		}
		return result;
	}

	// 通过手机注册
	public static String registeByPhone(String account, String password,
			String game_id, String op_id, String spreader_id, String mobile_code) {

		String verify = Util.getVerify("account=" + account, "password="
				+ password, "game_id=" + game_id, "op_id=" + op_id,
				"spreader_id=" + spreader_id, "mobile_code=" + mobile_code);

		// Same register endpoint as regiseByAccount; only the extra mobile_code parameter differs.
		String url = SERVER_URL + "register?" + "account=" + encode(account)
				+ "&password=" + encode(password) + "&game_id=" + encode(game_id) + "&op_id="
				+ encode(op_id) + "&spreader_id=" + encode(spreader_id) + "&mobile_code="
				+ encode(mobile_code) + "&verify=" + verify;

		Log.e("registeByPhone url ", SERVER_URL + "register?");

		String result = getResultFromServer(url);
		if (result != null) {
			Log.e("registeByPhone", result);
		}
		return result;

	}

	public static String setNewPassword(String mobile_code, String mobile,
			String new_password, String op_id, String game_id) {
		String verify = Util.getVerify("mobile_code=" + mobile_code, "mobile="
				+ mobile, "new_password=" + new_password, "op_id=" + op_id,
				"game_id=" + game_id);
		// Same setNewPassword endpoint as resetPassword, which also sends account.
		String url = SERVER_URL + "setNewPassword?" + "mobile_code="
				+ encode(mobile_code) + "&mobile=" + encode(mobile) + "&new_password="
				+ encode(new_password) + "&op_id=" + encode(op_id) + "&game_id=" + encode(game_id)
				+ "&verify=" + verify;
		Log.e("setNewPassword url ", SERVER_URL + "setNewPassword?");
		String result = getResultFromServer(url);
		if (result != null) {
			Log.e("setNewPassword", result);
		}
		return result;

	}

	// 注册
	public static String regiseByAccount(String account, String password,
			String game_id, String op_id, String spreader_id) {
		String verify = Util.getVerify("game_id=" + game_id, "account="
				+ account, "password=" + password, "op_id=" + op_id,
				"spreader_id=" + spreader_id);
		String url = SERVER_URL + "register?" + "game_id=" + encode(game_id)
				+ "&account=" + encode(account) + "&password=" + encode(password) + "&op_id="
				+ encode(op_id) + "&spreader_id=" + encode(spreader_id) + "&verify=" + verify;

		Log.e("regiseByAccount url ", SERVER_URL + "register?");

		String result = getResultFromServer(url);
		if (result != null) {
			Log.e("regiseByAccount", result);
		}
		return result;

	}

	public static String sendVerifyMsg(String mobile, String game_id, String op_id) {
		String verify = Util.getVerify("game_id=" + game_id, "mobile="
				+ mobile, "op_id=" + op_id);
		// Requests an SMS code for mobile; no account is involved.
		String url = SERVER_URL + "sendSMS?" + "game_id=" + encode(game_id)
				+ "&mobile=" + encode(mobile) + "&op_id=" + encode(op_id) + "&verify=" + verify;

		Log.e("sendVerifyMsg url ", url);

		String result = getResultFromServer(url);
		if (result != null) {
			Log.e("sendVerifyMsg", result);
		}
		return result;

	}

	// 绑定手机号
	public static String bindTelByAccount(String mobile, String game_id, String op_id) {
		String verify = Util.getVerify("game_id=" + game_id, "mobile="
				+ mobile, "op_id=" + op_id);
		// Hits bindMobile with game_id, mobile and op_id only.
		String url = SERVER_URL + "bindMobile?" + "game_id=" + encode(game_id)
				+ "&mobile=" + encode(mobile) + "&op_id=" + encode(op_id) + "&verify=" + verify;
		Log.e("bindTelByAccount url ", url);

		String result = getResultFromServer(url);

		if (result != null) {
			Log.e("bindTelByAccount", result);
		}
		return result;

	}

	// 通过用户名或者手机设置新的密码
	public static String resetPassword(String mobile_code, String mobile,
			String account, String new_password, String op_id, String game_id) {
		String verify = Util.getVerify("mobile_code=" + mobile_code, "mobile="
				+ mobile, "account=" + account, "new_password=" + new_password,
				"op_id=" + op_id, "game_id=" + game_id);

		String url = SERVER_URL + "setNewPassword?" + "mobile_code="
				+ encode(mobile_code) + "&mobile=" + encode(mobile) + "&account=" + encode(account)
				+ "&new_password=" + encode(new_password) + "&op_id=" + encode(op_id)
				+ "&game_id=" + encode(game_id) + "&verify=" + verify;
		Log.e("resetPassword url ", SERVER_URL + "setNewPassword?");
		String result = getResultFromServer(url);
		if (result != null) {
			Log.e("resetPassword", result);
		}
		return result;

	}

}
