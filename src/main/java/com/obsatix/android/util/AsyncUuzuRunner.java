/*
 * Builds signed GET requests for account, currency and payment endpoints and runs them over one
 * shared HTTP client. Each URL is a base (SERVER or PAY_SERVER) plus a path and query, ending in a
 * verify value that Util.getVerify computes from raw key=value pairs. Asynchronous methods show
 * the shared progress dialog, then start a thread that builds the URL and passes it with the
 * caller's listener to getResultFromServer; onFastLogin runs its own request so it can also post
 * Handler messages. Synchronous methods return the response body or null. Every use of client is
 * wrapped in synchronized (mLock).
 */
package com.obsatix.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obsatix.android.callback.FastLoginListener;
import com.obsatix.android.callback.OnCallBackListener;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class AsyncUuzuRunner {

	/**
	 * Base prefixed to every server-relative path such as "login?" or "register?"; it starts
	 * empty, so requests resolve against whatever value is assigned before the URL is built.
	 */
	public static String SERVER = "";

	/**
	 * Path appended to PAY_SERVER by getOrderId; it ends with '?' so the parameters follow
	 * directly.
	 */
	public static String ORDER_SERVER = "payment/orderApi/save?";

	/**
	 * Base for getOrderId and the post*Order methods, concatenated directly with paths that have
	 * no leading slash.
	 */
	public static String PAY_SERVER = "";
	/**
	 * One client shared by all instances and threads; each request made here holds mLock while it
	 * uses it.
	 */
	public static DefaultHttpClient client = new DefaultHttpClient();

	/**
	 * One dialog shared across all instances; async methods create it only when none is showing,
	 * and closeDialog clears it.
	 */
	public static ProgressDialog dialog;

	/**
	 * Monitor that serializes use of client, because several background threads can issue requests
	 * at once.
	 */
	public static Object mLock = new Object();

	/**
	 * Dismisses and nulls the shared dialog; if dismiss throws, the exception is printed and the
	 * field keeps its old value.
	 */
	public static void closeDialog() {
		try {
			if (dialog != null) {
				dialog.dismiss();
			}
			dialog = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 日志输出前隐藏URL中的密码参数
	private static String maskPassword(String url) {
		// Replaces each password value up to the next '&', e.g. "a=1&password=abc&b=2" becomes
		// "a=1&password=***&b=2"; because the pattern is unanchored it also hides old_password,
		// new_password, re_password and card_password.
		return url.replaceAll("(password=)[^&]*", "$1***");
	}

	// URL中的参数值编码
	private static String encode(String value) {
		// Query values are encoded here, while the verify strings are built from the same values
		// unencoded.
		return Util.encode(value);
	}

	/*************************************************************************************************/

	/**
	 * 异步调用发起,用户登录操作.
	 * 
	 * @param context
	 * @param email
	 * @param password
	 * @param listener
	 */
	public void onLogin(Context context, final String email,
			final String password, final OnCallBackListener listener) {
		// Reuses a dialog already on screen; otherwise ProgressDialog.show needs a thread with a
		// Looper, normally the UI thread.
		if (dialog == null || dialog.isShowing() == false) {
			dialog = ProgressDialog.show(context, "", "正在登录中...");
		}
		// The request runs on a new thread, so the listener is called from that background thread,
		// not the caller's.
		new Thread() {
			public void run() {
				String game_id = Uuzu.getInstance().appId;
				String query = "email=" + encode(email) + "&op_id="
						+ Uuzu.getInstance().op_id + "&spreader_id="
						+ Uuzu.getInstance().spreader_id + "&password="
						+ encode(password) + "&game_id=" + game_id;
				// The signature covers the raw email and password, not the encoded forms in the
				// query, and takes the pairs in its own order.
				String verify = Util.getVerify("op_id="
						+ Uuzu.getInstance().op_id, "spreader_id="
						+ Uuzu.getInstance().spreader_id, "email=" + email,
						"password=" + password, "game_id=" + game_id);
				// verify is appended last, after the encoded query.
				String url = SERVER + "login?" + query + "&verify=" + verify;
				MyLog.e("url", maskPassword(url));
				getResultFromServer(url, listener);
			}
		}.start();
	}

	/**
	 * 异步调用发起,快速登录操作.
	 * 
	 * @param activity
	 * @param uuid
	 * @param password
	 * @param listener
	 * @param handler
	 */
	public void onFastLogin(Activity activity, final String uuid,
			final String password, final FastLoginListener listener,
			final Handler handler) {
		if (dialog == null || !dialog.isShowing()) {
			dialog = ProgressDialog.show(activity, "", "正在登录中...");
		}

		new Thread() {
			public void run() {
				Uuzu uuzu = Uuzu.getInstance();
				String game_id = uuzu.appId;
				MyLog.e("Uuzu.getInstance().appId", uuzu.appId + "");
				// The query order differs from the order the pairs are passed to getVerify.
				String url = SERVER
						+ "login?"
						+ "uuid="
						+ encode(uuid)
						+ "&op_id="
						+ uuzu.op_id
						+ "&spreader_id="
						+ uuzu.spreader_id
						+ "&password="
						+ encode(password)
						+ "&game_id="
						+ game_id
						+ "&verify="
						+ Util.getVerify("op_id=" + uuzu.op_id,
								"spreader_id=" + uuzu.spreader_id, "uuid="
										+ uuid, "password=" + password,
								"game_id=" + game_id);

				MyLog.e("onFastLogin", maskPassword(url));

				String json = null;

				// The outer finally closes the dialog however the request ends, including when a
				// listener or handler call throws.
				try {
					try {
						// Only the HTTP exchange holds mLock; parsing and callbacks run after it
						// is released.
						synchronized (mLock) {
							HttpGet httpGet = new HttpGet(url);
							HttpResponse httpResponse = client.execute(httpGet);

							// 请求成功
							if (httpResponse.getStatusLine().getStatusCode() == 200) {
								json = EntityUtils.toString(httpResponse
										.getEntity());
							}
							// Consuming the entity releases the connection so the shared client
							// can serve the next request.
							EntityUtils.consume(httpResponse.getEntity());
						}
						// A non-200 status leaves json null and takes the same failure path as an
						// empty body.
						if (json != null && json.length() != 0) {
							MyLog.e("UUZU_SDK", json);

							JSONObject jobj = new JSONObject(json);
							int status = jobj.getInt("status");
							// Status 0 means success; a null result from buildLoginResultXML is
							// turned into a JSONException so it falls into the catch and is
							// reported as a failure.
							if (status == 0) {
								String loginXML = UuzuProxy.buildLoginResultXML(json);
								if (loginXML == null) {
									throw new JSONException("登录数据不完整");
								}
								listener.onFastLoginSuccess(loginXML);
								// what 1 tells the handler the login succeeded; what 2 marks
								// failure, with the text to show in obj.
								handler.sendEmptyMessage(1);
							} else {
								listener.onFastLoginFailed(json);
								Message msg = new Message();
								msg.what = 2;
								// obj carries the server's desc value; if desc is absent, get
								// throws and the catch reports the generic failure.
								msg.obj = jobj.get("desc");
								handler.sendMessage(msg);
							}
						} else {
							MyLog.e("UUZU_SDK", maskPassword(url) + "\n" + "request failed");
							listener.onFastLoginFailed("获取数据失败...");
							Message msg = new Message();
							msg.what = 2;
							msg.obj = "获取数据失败...";
							handler.sendMessage(msg);
						}
					} catch (Exception e) {
						// Network, parse and listener exceptions all end in the same generic
						// failure message for the listener and the handler.
						e.printStackTrace();
						listener.onFastLoginFailed("获取数据失败...");
						Message msg = new Message();
						msg.what = 2;
						msg.obj = "获取数据失败...";
						handler.sendMessage(msg);
					}
				} finally {
					closeDialog();
				}
			}
		}.start();
	}

	public void onPay() {
	}

	/**
	 * 异步调用发起,用户注册操作.
	 * 
	 * @param context
	 * @param email
	 * @param password
	 * @param phone
	 * @param op_id
	 * @param spreader_id
	 * @param listener
	 */
	public void onRegist(Context context, String email, String password,
			String phone, String op_id, String spreader_id,
			OnCallBackListener listener) {
		// Generates a uuid with Util.getUUID and delegates to the full overload below.
		String uuid = Util.getUUID();
		onRegist(context, uuid, email, password, phone, op_id, spreader_id,
				listener);
	}

	public void onRegist(Context context, final String uuid,
			final String email, final String password, final String phone,
			final String op_id, final String spreader_id,
			final OnCallBackListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			dialog = ProgressDialog.show(context, "", "正在处理中...");
		}
		new Thread() {
			public void run() {
				Uuzu uz = Uuzu.getInstance();
				String verify = "";
				String url = SERVER + "register?";

				// phone must be non-null; an empty phone is still sent as a bare phone= and signed
				// as "phone=". op_id and spreader_id come from the arguments here, not from Uuzu.
				if (!phone.equals("")) {
					verify = Util.getVerify("uuid=" + uuid, "email=" + email,
							"password=" + password, "game_id=" + uz.appId,
							"phone=" + phone, "op_id=" + op_id, "spreader_id="
									+ spreader_id);

					url += "uuid=" + encode(uuid) + "&email=" + encode(email)
							+ "&password=" + encode(password) + "&game_id="
							+ uz.appId + "&phone=" + encode(phone) + "&op_id="
							+ encode(op_id) + "&spreader_id="
							+ encode(spreader_id) + "&verify=" + verify;
				} else {
					verify = Util.getVerify("uuid=" + uuid, "email=" + email,
							"phone=", "password=" + password, "game_id="
									+ uz.appId, "op_id=" + op_id,
							"spreader_id=" + spreader_id);

					url += "uuid=" + encode(uuid) + "&email=" + encode(email)
							+ "&phone=" + "&password=" + encode(password)
							+ "&game_id=" + uz.appId + "&op_id=" + encode(op_id)
							+ "&spreader_id=" + encode(spreader_id)
							+ "&verify=" + verify;

				}
				MyLog.e("Register", maskPassword(url));
				getResultFromServer(url, listener);
			}
		}.start();
	}

	/**
	 * 同步调用发起,获取UBI账户信息.
	 * 
	 * @param account
	 * @return
	 */
	public String getUBiInfo(String account) {
		// query holds the raw account for the signature, while the URL carries the encoded one.
		String query = "account=" + account;
		String url;
		String verify = Util.getVerify(query, "game_id="
				+ Uuzu.getInstance().appId);
		url = SERVER + "remainUMoney?" + "account=" + encode(account) + "&game_id="
				+ Uuzu.getInstance().appId + "&verify=" + verify;

		MyLog.e("getUBiInfo url", url);
		String result = null;
		try {
			// Runs on the caller's thread and holds mLock for the whole exchange; a non-200 status
			// or any exception yields null.
			synchronized (mLock) {
				HttpGet httpGet = new HttpGet(url);
				HttpResponse httpResponse = client.execute(httpGet);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = EntityUtils.toString(httpResponse.getEntity());
					MyLog.e("getUBiInfo", result);
				}
				EntityUtils.consume(httpResponse.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 同步调用发起,获取版本更新的信息.
	 * 
	 * @param op_id
	 * @param spreader_id
	 * @return
	 */
	public String checkVersion(String op_id, String spreader_id) {
		String url = "";

		url = SERVER + "checkVersion?";

		String game_id = Uuzu.getInstance().appId;

		String verify = "";
		verify = Util.getVerify("op_id=" + op_id, "game_id=" + game_id,
				"spreader_id=" + spreader_id);

		// op_id and spreader_id are put into the URL as given, without encoding.
		url += "op_id=" + op_id + "&spreader_id=" + spreader_id + "&game_id="
				+ game_id + "&verify=" + verify;

		MyLog.e("checkVersion", url);

		// Returns null when the status is not 200 or the request throws.
		String result = getResultFromServer(url);
		if (result != null) {
			MyLog.e("checkVersion result", result);
		} else {
			MyLog.e("checkVersion result", "checkVersion result is null");
		}
		return result;

	}

	/**
	 * 异步调用发起,快速注册操作.
	 * 
	 * @param context
	 * @param listener
	 */
	public void onFastRegist(Context context,
			final OnCallBackListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			dialog = ProgressDialog.show(context, "", "正在处理中...");
		}

		new Thread() {
			public void run() {

				Uuzu uz = Uuzu.getInstance();
				// The password (8 characters) and the uuid are generated here; this method does
				// not return either of them.
				String password = Util.getRandomPassword(8);
				String url = SERVER + "register?";
				String uuid = Util.getUUID();

				String verify = Util.getVerify("uuid=" + uuid, "password="
						+ password, "game_id=" + uz.appId, "op_id=" + uz.op_id,
						"spreader_id=" + uz.spreader_id);

				url += "uuid=" + encode(uuid) + "&password=" + encode(password)
						+ "&game_id=" + uz.appId + "&op_id=" + uz.op_id
						+ "&spreader_id=" + uz.spreader_id + "&verify=" + verify;

				MyLog.e("onFastRegist", maskPassword(url));
				getResultFromServer(url, listener);
			}
		}.start();
	}

	/**
	 * 异步调用发起,修改用户密码的操作.
	 * 
	 * @param context
	 * @param email
	 * @param oldpassword
	 * @param newPassword
	 * @param listener
	 */
	public void onChangePassword(final Context context, final String email,
			final String oldpassword, final String newPassword,
			final OnCallBackListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			dialog = ProgressDialog.show(context, "", "正在处理中...");
		}
		new Thread() {

			public void run() {

				// uuid is read from local preferences instead of being passed in; context is final
				// so the thread can use it.
				String uuid = AccessPreferencesKeeper.getLocalUuid(context);
				Uuzu uz = Uuzu.getInstance();
				String url = SERVER + "changePwd?";

				// re_password repeats newPassword in both the signature and the query.
				String verify = Util.getVerify("uuid=" + uuid, "email=" + email,
						"old_password=" + oldpassword, "new_password="
								+ newPassword, "re_password=" + newPassword,
						"game_id=" + uz.appId);

				url += "uuid=" + encode(uuid) + "&email=" + encode(email)
						+ "&old_password=" + encode(oldpassword)
						+ "&new_password=" + encode(newPassword)
						+ "&re_password=" + encode(newPassword) + "&game_id="
						+ uz.appId + "&verify=" + verify;

				MyLog.e("ChangePassword", maskPassword(url));

				getResultFromServer(url, listener);
			}
		}.start();
	}

	/**
	 * 异步调用发起,完成游客账户绑定的操作.
	 * 
	 * @param context
	 * @param uuid
	 * @param oldpassword
	 * @param email
	 * @param new_password
	 * @param phone
	 * @param op_id
	 * @param spreader_id
	 * @param listener
	 */
	public void onUpdate(Context context, final String uuid,
			final String oldpassword, final String email,
			final String new_password, final String phone, final String op_id,
			final String spreader_id, final OnCallBackListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			dialog = ProgressDialog.show(context, "", "正在处理中...");
		}
		new Thread() {
			public void run() {
				Uuzu uz = Uuzu.getInstance();
				String verify = "";
				String url = SERVER + "update?";

				// phone must be non-null; the two branches pass the pairs to getVerify in
				// different orders, and an empty phone is signed as "phone=".
				if (phone.equals("")) {
					MyLog.e("onUpdate Phone", "no Phone");
					verify = Util.getVerify("uuid=" + uuid, "phone=",
							"password=" + oldpassword, "new_password="
									+ new_password, "game_id=" + uz.appId,
							"email=" + email, "op_id=" + op_id,
							"spreader_id=" + spreader_id);

					url += "uuid=" + encode(uuid) + "&password="
							+ encode(oldpassword) + "&phone=" + "&new_password="
							+ encode(new_password) + "&game_id=" + uz.appId
							+ "&email=" + encode(email) + "&op_id="
							+ encode(op_id) + "&spreader_id="
							+ encode(spreader_id) + "&verify=" + verify;
				} else {
					MyLog.e("onUpdate Phone", "Phone");

					verify = Util.getVerify("op_id=" + op_id, "spreader_id="
							+ spreader_id, "uuid=" + uuid, "phone=" + phone,
							"password=" + oldpassword, "new_password="
									+ new_password, "game_id=" + uz.appId,
							"email=" + email);
					url += "uuid=" + encode(uuid) + "&password="
							+ encode(oldpassword) + "&new_password="
							+ encode(new_password) + "&game_id=" + uz.appId
							+ "&email=" + encode(email) + "&op_id="
							+ encode(op_id) + "&spreader_id" + "="
							+ encode(spreader_id) + "&phone=" + encode(phone)
							+ "&verify=" + verify;
				}

				MyLog.e("onUpdate", maskPassword(url));
				getResultFromServer(url, listener);
			}
		}.start();
	}

	public void onBindEmail(Context context, final String uuid,
			final String oldpassword, final String email,
			final String new_password, final String phone,
			final OnCallBackListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			dialog = ProgressDialog.show(context, "", "正在处理中...");
		}
		new Thread() {
			public void run() {
				Uuzu uz = Uuzu.getInstance();
				String verify = "";
				String url = SERVER + "bind?";

				// The password parameter carries new_password; an empty phone is sent and signed
				// as a bare phone=.
				if (phone.equals("")) {
					MyLog.e("onBind Phone", "no Phone");
					verify = Util.getVerify("uuid=" + uuid, "phone=",
							"password=" + new_password, "game_id=" + uz.appId,
							"email=" + email);

					url += "uuid=" + encode(uuid) + "&phone=" + "&password="
							+ encode(new_password) + "&game_id=" + uz.appId
							+ "&email=" + encode(email) + "&verify=" + verify;
				} else {
					MyLog.e("onBind Phone", "Phone");
					verify = Util.getVerify("uuid=" + uuid, "phone=" + phone,
							"password=" + new_password, "game_id=" + uz.appId,
							"email=" + email);

					url += "uuid=" + encode(uuid) + "&password="
							+ encode(new_password) + "&game_id=" + uz.appId
							+ "&email=" + encode(email) + "&phone="
							+ encode(phone) + "&verify=" + verify;
				}
				MyLog.e("onBindEmail", maskPassword(url));
				getResultFromServer(url, listener);
			}
		}.start();
	}

	public String getOrderId(String type, String server_id, String channel,
			String money, String passport, String op_id, String spreader_id,
			String append) {
		String url = PAY_SERVER + ORDER_SERVER;

		Uuzu uuzu = Uuzu.getInstance();
		// The signature uses the key game= instead of game_id=, matching the query below, and
		// covers the raw values.
		String verify = Util.getVerify("type=" + type, "game=" + uuzu.appId,
				"server=" + server_id, "channel=" + channel, "passport="
						+ passport, "money=" + money, "op_id=" + op_id,
				"spreader_id=" + spreader_id, "extra=" + append);

		// Only server_id, passport and extra are encoded; type, channel, money, op_id and
		// spreader_id go in as given.
		url += "type=" + type + "&game=" + Uuzu.getInstance().appId
				+ "&server=" + encode(server_id) + "&channel=" + channel + "&money="
				+ money + "&passport=" + encode(passport) + "&op_id=" + op_id
				+ "&spreader_id=" + spreader_id + "&extra=" + encode(append)
				+ "&verify=" + verify;

		MyLog.e("getOrder", url);
		return getResultFromServer(url);

	}

	public void uBiExchange(Context context, final String account,
			final String u_money, final String server_id,
			final String append, final OnCallBackListener listener) {
		if (dialog == null || dialog.isShowing() == false) {
			dialog = ProgressDialog.show(context, "", "正在交易中...");
		}
		new Thread() {
			public void run() {
				Uuzu uuzu = Uuzu.getInstance();
				String url = SERVER + "exchange?";

				// Signed pairs use the raw account, server_id and extra, while the query encodes
				// them.
				String verify = Util.getVerify("account=" + account,
						"spreader_id=" + uuzu.spreader_id, "op_id="
								+ uuzu.op_id,
						"game_id=" + Uuzu.getInstance().appId, "server_id="
								+ server_id, "u_money=" + u_money, "extra="
								+ append);

				url += "account=" + encode(account) + "&op_id=" + uuzu.op_id
						+ "&game_id=" + Uuzu.getInstance().appId
						+ "&server_id=" + encode(server_id) + "&extra=" + encode(append)
						+ "&u_money=" + u_money + "&spreader_id" + "="
						+ uuzu.spreader_id + "&verify=" + verify;

				MyLog.e("uBiExchange ", url);

				getResultFromServer(url, listener);

			}
		}.start();
	}

	public String chargeHistory(String account, String startTime,
			String endTime, String page, String limit) {
		// Runs synchronously; startTime, endTime, page and limit go into the URL unencoded.
		String url = SERVER + "chargeList?";

		String verify = Util.getVerify("account=" + account, "startTime="
				+ startTime, "endTime=" + endTime, "game_id="
				+ Uuzu.getInstance().appId, "limit=" + limit, "page=" + page);

		url += "account=" + encode(account) + "&startTime=" + startTime + "&endTime="
				+ endTime + "&page=" + page + "&limit=" + limit + "&game_id="
				+ Uuzu.getInstance().appId + "&verify=" + verify;

		MyLog.e("uBiExchange ", url);

		return getResultFromServer(url);

	}

	public String postOrder(String order) {
		// orderId is appended without encoding; the result is the raw body, or null from
		// getResultFromServer.
		String url = PAY_SERVER + "payment/tenPayWireless/submit?orderId="
				+ order;

		MyLog.e("postOrder url", url);
		String result = getResultFromServer(url);

		MyLog.e("postOrder result", result);
		return result;
	}

	public String postAliPayOrder(String order) {
		String url = PAY_SERVER + "payment/postAliPay/submit?orderId=" + order;

		MyLog.e("postOrder url", url);
		String result = getResultFromServer(url);

		MyLog.e("postOrder result", result);
		return result;
	}

	public String postMo9Order(String order) {
		String url = PAY_SERVER + "payment/mo9/submit?orderId=" + order;

		MyLog.e("postMo9Order url", url);
		String result = getResultFromServer(url);

		MyLog.e("postMo9Order result", result);
		return result;
	}

	public String postShenZhouOrder(String order, String cardNumber,
			String cardPassword, String cardMoney) {
		// The card password is encoded here and hidden in the log by maskPassword, since its key
		// ends in password=.
		String url = PAY_SERVER + "payment/shenzhoufu/submit?orderId=" + order
				+ "&card_number=" + encode(cardNumber) + "&card_password="
				+ encode(cardPassword) + "&card_money=" + cardMoney;

		MyLog.e("postShenZhouOrder url", maskPassword(url));
		String result = getResultFromServer(url);

		MyLog.e("postShenZhouOrder result", result);
		return result;
	}

	/**
	 * Runs on the caller's thread and holds mLock from the request through the callbacks, so a
	 * slow listener delays every other request. listener may be null, in which case the outcome is
	 * only logged.
	 */
	public void getResultFromServer(final String url,
			final OnCallBackListener listener) {
		// 可能有多个线程调用到，对于client对象，应该进行保护，否则可能会异常。
		synchronized (mLock) {
			String json = null;

			try {
				HttpGet httpGet = new HttpGet(url);
				// 请求超时
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
						20000);
				HttpResponse httpResponse = client.execute(httpGet);

				// 请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					json = EntityUtils.toString(httpResponse.getEntity());
				}
				// The entity is consumed before the body is parsed, so the connection is released
				// even if parsing fails.
				EntityUtils.consume(httpResponse.getEntity());
				// A non-200 status leaves json null and is reported the same way as an empty body.
				if (json == null || json.length() == 0) {
					MyLog.e("UUZU_SDK", maskPassword(url) + "\n" + "request failed");
					if (listener != null) {
						listener.onUuzukError("访问服务器失败，请稍后再试...");
					}
				} else {
					MyLog.e("UUZU_SDK", json);
					JSONObject jobj = new JSONObject(json);

					// A body that is not JSON, or has no integer status, throws into the catch and
					// is reported as the exception text.
					int status = jobj.getInt("status");
					if (status == 0) {
						if (listener != null) {
							listener.onComplete(json);
						}
					} else {
						if (listener != null) {
							// A non-zero status passes the server's desc to onUuzukError; a
							// missing desc throws into the catch.
							listener.onUuzukError(jobj.getString("desc"));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

				if (listener != null) {
					listener.onUuzukError(e.toString());
				}
			}

		}

	}

	/**
	 * Returns the body on status 200, and null on any other status or exception; the status code
	 * is only logged.
	 */
	public String getResultFromServer(final String url) {
		// 可能有多个线程调用到，对于client对象，应该进行保护，否则可能会异常。
		synchronized (mLock) {
			String json = null;
			try {
				HttpGet httpGet = new HttpGet(url);
				// 请求超时
				client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT,
						20000);
				HttpResponse httpResponse = client.execute(httpGet);

				// 请求成功
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					json = EntityUtils.toString(httpResponse.getEntity());

				} else {
					MyLog.e("response code", httpResponse.getStatusLine()
							.getStatusCode() + "");
				}
				EntityUtils.consume(httpResponse.getEntity());
			} catch (Exception e) {
				e.printStackTrace();

			}
			return json;
		}

	}

}
