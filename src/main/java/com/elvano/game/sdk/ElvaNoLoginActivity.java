/*
 * Login screen of the SDK: it pre-fills the account from saved preferences or from an account
 * passed by the account picker, checks that both fields are filled, and runs LoginTask in the
 * background. The task logs in, binds the game to the account when the server returns no uuid,
 * fetches a token, saves the user and passes the login data to the game's callback. Its string
 * result then picks one of three outcomes on the UI thread: a generic failure dialog, a server
 * message, or a broadcast that closes the screens.
 */
package com.elvano.game.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsatix.android.BaseActivity;
import com.elvano.game.sdk.pop.NoteDialog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ElvaNoLoginActivity extends BaseActivity implements
		View.OnClickListener, OnSetWidgets, View.OnFocusChangeListener {

	private EditText et_account;
	private EditText et_password;
	private Button btn_login;
	private Button btn_registe;
	private TextView tv_error_msg;
	private ProgressDialog dialog;
	private TextView tv_retrieve_password;
	private TextView tv_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("com_elvano_login", "layout"));

		findViews();
		setViews();
		setListeners();
	}

	@Override
	public void findViews() {
		btn_login = (Button) findViewById(findId("login_btn", "id"));
		btn_registe = (Button) findViewById(findId("regist_btn", "id"));
		et_account = (EditText) findViewById(findId("account", "id"));
		et_password = (EditText) findViewById(findId("password", "id"));
		tv_error_msg = (TextView) findViewById(findId("error_msg", "id"));
		tv_retrieve_password = (TextView) findViewById(findId(
				"tv_retrieve_password", "id"));
		tv_back = (TextView)findViewById(findId("back", "id"));
	}

	@Override
	public void setViews() {
		TextView title = (TextView) findViewById(findId("title", "id"));
		title.setText(findId("com_elvano_game_login_title", "string"));

		String s = getResources().getString(
				findId("com_elvano_game_passport", "string"));
		String o = "<font color=\"#fa931d\">登录</font>";
		title.setText(Html.fromHtml(String.format(s, o)));

		//从SharePreference里读取用户信息
		ElvaNoUser user = AccessPreferencesKeeper.readUserInfo(ElvaNoLoginActivity.this);
		// Saved credentials are used only when a non-empty account was stored.
		if (user.getAccount() != null && !user.getAccount().equals("")) {
			et_account.setText(user.getAccount());
			et_password.setText(user.getPassword());
		}
		// 选择账号界面传来的账号
		String account = getIntent().getStringExtra("account");
		// An account handed over by the picker overrides the saved one, and the password is
		// cleared because the saved password belongs to a different account.
		if (account != null && !account.equals(user.getAccount())) {
			et_account.setText(account);
			et_password.setText("");
		}
		
	}

	@Override
	public void setListeners() {
		btn_login.setOnClickListener(this);
		btn_registe.setOnClickListener(this);
		et_account.setOnFocusChangeListener(this);
		et_password.setOnFocusChangeListener(this);
		tv_retrieve_password.setOnClickListener(this);
		tv_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == btn_login.getId()) {
			String account = et_account.getText().toString();
			String password = et_password.getText().toString();
			// Empty fields never reach the server; the error text is shown inline instead.
			if (!account.equals("") && !password.equals("")) {
				LoginTask task = new LoginTask(ElvaNoLoginActivity.this);
				task.execute(account, password);
			} else {
				showErrorPop("通行证或密码不能为空");
			}

		} else if (v.getId() == btn_registe.getId()) {
			Intent intent = new Intent(ElvaNoLoginActivity.this,
					ElvaNoRegisteActivity.class);
			startActivity(intent);

		} else if (v.getId() == tv_retrieve_password.getId()) {
			Intent intent = new Intent(ElvaNoLoginActivity.this,RetrievePasswordActivity.class);
			startActivity(intent);
			
		} else if(v.getId() == tv_back.getId()){
			finish();
		}
	}

	private void showErrorPop(String text) {
		tv_error_msg.setText(text);
		tv_error_msg.setVisibility(View.VISIBLE);
	}

	private void showErrorPop(int resId) {
		String text = getResources().getString(resId);
		tv_error_msg.setText(text);
		tv_error_msg.setVisibility(View.VISIBLE);
	}

	/**
	 * Results are encoded as one string: null means a generic failure, a value starting with ERROR
	 * carries the message to show, and "ok" means the login finished and the callback ran.
	 */
	class LoginTask extends AsyncTask<String, Integer, String> {

		Context ctx;

		private String ERROR = "error:";

		public LoginTask(Context ctx) {
			super();
			this.ctx = ctx;
		}

		@Override
		protected String doInBackground(String... params) {
			String result = null;
			ElvaNo elvano = ElvaNo.getInstance();
			String loginResult = ElvaNoRequest.login(elvano.game_id, params[0],
					params[1], elvano.op_id, elvano.spreader_id);

			if (loginResult == null) {
				result = ERROR + "获取数据失败,请检查网络配置";
			} else {
				try {
					JSONObject json = new JSONObject(loginResult);
					int status = json.getInt("status");
					if (status == 0) {
						JSONObject json_data = json.getJSONObject("data");
						String code = json_data.getString("code");
						String account = json_data.getString("account");
						String uuid = json_data.getString("uuid");

						// An empty uuid means the account is not yet bound to the game, so a bind
						// with a fresh random UUID must succeed before a token is requested; any
						// bind failure ends the task with the network message.
						if (uuid == null || uuid.equals("")) {

							String bindResult = ElvaNoRequest.bindGame(account,
									elvano.game_id, UUID.randomUUID().toString(), code);

							if (bindResult == null) {
								result = ERROR + "获取数据失败,请检查网络配置";
								return result;
							} else {
								JSONObject bindJson = new JSONObject(bindResult);
								int bindStatus = bindJson.getInt("status");
								if (bindStatus != 0) {
									result = ERROR + "获取数据失败,请检查网络配置";
									return result;
								}
							}
						}

						// The token request reuses the code from the login reply.
						String tokenResult = ElvaNoRequest.getToken(account,
								elvano.game_id, code);
						if (tokenResult == null) {
							result = ERROR + "获取数据失败,请检查网络配置";
						} else {
							json = new JSONObject(tokenResult);
							int subStatus = json.getInt("status");
							if (subStatus == 0) {
								json_data = json.getJSONObject("data");
								// The uuid from the token reply replaces the one from login; it is
								// what gets saved, together with the typed password, and what is
								// reported to the game.
								uuid = json_data.getString("uuid");
								String token = json_data.getString("token");

								// 保存用户信息
								AccessPreferencesKeeper.keepAccessUserInfo(
										ElvaNoLoginActivity.this, account,
										params[1], uuid);

								String s = Util.getLoginCallbackData(account,
										uuid, token);
								// 把用户信息返回给游戏
								if (ElvaNo.getInstance().loginCallBack != null) {
									// The game callback runs on the background thread, not the UI
									// thread; with no callback registered the login still counts
									// as successful.
									ElvaNo.getInstance().loginCallBack
											.onLoginSuccess(s);
								}
								result = "ok";
							} else {
								String desc = json.getString("desc");
								result = ERROR + desc;
							}
						}
					} else {
						// A failed login with an empty desc falls back to the generic failure
						// dialog; a reply lacking desc or any other field read here throws
						// JSONException, which has the same effect.
						String desc = json.getString("desc");
						if (desc != null && !desc.equals("")) {
							result = ERROR + desc;
						} else {
							result = null;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					result = null;
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// dialog is the activity field set by onPreExecute, so it is dismissed before any
			// outcome is shown.
			dialog.dismiss();
			if (result == null) {
				NoteDialog d = new NoteDialog(
						ctx,
						ctx.getResources().getString(
								Setting.findId(ctx, "com_elvano_game_dialog_failed","string")));
				d.show();
			} else if (result.contains(ERROR)) {

				Log.e("onPostExecute", result + "");

				// Every error string built above starts with ERROR, so cutting off its length
				// leaves only the message, e.g. "error:abc" gives "abc".
				String text = result.substring(ERROR.length());

				NoteDialog d = new NoteDialog(ctx, text);
				d.show();
			} else if (result.equals("ok")) {//登录成功，关闭登录界面
				
				//关闭登录界面 也需要关闭其他界面
				Intent intent = new Intent(EXIT_Action);
				ElvaNoLoginActivity.this.sendBroadcast(intent);
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(ElvaNoLoginActivity.this, "",
					"正在登录中...");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes a progress dialog still showing if the activity ends while a login is running.
		if (dialog != null && dialog.isShowing())
			dialog.dismiss();
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Focusing the account field clears the hint; focusing the password field while the
		// account is empty shows the account-or-password hint, and any other focus change hides
		// it.
		if (v.getId() == et_account.getId()) {
			tv_error_msg.setVisibility(View.INVISIBLE);
		} else {
			if (et_account.getText().toString().equals("") && hasFocus)
				showErrorPop(findId("com_elvano_game_password_or_account_null",
						"string"));
			else
				tv_error_msg.setVisibility(View.INVISIBLE);
		}
	}
}
