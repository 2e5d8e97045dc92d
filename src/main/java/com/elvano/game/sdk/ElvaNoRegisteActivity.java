/*
 * Registration screen with two modes, phone with an SMS code and plain account, toggled by
 * isRegisteByPhone, which decides which panel, error label and tab colours are shown. Pressing
 * register validates the inputs for the current mode and runs RegisteTask. That task chains
 * register, auto-login, game binding and token fetch on a background thread, reports success to
 * the stored login callback and then broadcasts EXIT_Action. Requesting an SMS code starts
 * MyTimerTask, which sends the code and then posts a once-per-second countdown to the handler that
 * updates the button. Both flows share the dialog field, and marker, cleared in onDestroy, stops
 * the countdown loop.
 */
package com.elvano.game.sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.android.util.MyToast;
import com.obsatix.android.BaseActivity;
import com.elvano.game.sdk.pop.NoteDialog;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ElvaNoRegisteActivity extends BaseActivity implements
		OnSetWidgets, View.OnClickListener, View.OnFocusChangeListener {

	private EditText et_phone_number;
	private EditText et_msg;
	private EditText et_password;
	private TextView tv_error_msg;
	private TextView tv_error_msg_normal;
	private Button btn_have_account;
	private Button btn_registe;
	private Button btn_get_msg;
	private EditText et_account_normal,et_password_normal;
	View view_normal_registe,view_registe_by_phone;
	/**
	 * Starts false, so the account panel shows first. setActivityView must be called after each
	 * change to keep panels, error labels and tab colours in step.
	 */
	boolean isRegisteByPhone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("com_elvano_registe", "layout"));
		// Views must be looked up before setViews and setListeners use them, so this order
		// matters.
		findViews();
		setViews();
		setListeners();
		setActivityView();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == btn_have_account.getId()) {
			finish();
		} else if (id == btn_registe.getId()) {
			RegistAction();
		}else if(id == findId("registe_normal", "id")){
			view_registe_by_phone.setVisibility(View.GONE);
			view_normal_registe.setVisibility(View.VISIBLE);
			isRegisteByPhone = false;
			setActivityView();
			Log.e("isRegisteByPhone", "isRegisteByPhone = "+isRegisteByPhone);
		}else if(id == findId("registe_by_phone", "id")){
			view_registe_by_phone.setVisibility(View.VISIBLE);
			view_normal_registe.setVisibility(View.GONE);
			isRegisteByPhone = true;
			setActivityView();
			Log.e("isRegisteByPhone", "isRegisteByPhone = "+isRegisteByPhone);
		} else if(id == btn_get_msg.getId()){
				String mobile = et_phone_number.getText().toString();
				// An empty number does nothing. Otherwise a loading dialog stays up until the
				// handler receives the first countdown tick or a failure.
				if(!mobile.equals("")){
					dialog  = ProgressDialog.show(this, "", "loading...");
					MyTimerTask task = new MyTimerTask(mobile);
					task.start();
				}			
		}
	}

	@Override
	public void finish() {
		super.finish();
	}

	private void RegistAction() {
		RegisteTask task = new RegisteTask();
		ElvaNo elvano = ElvaNo.getInstance();
		// In phone mode, a number already read from the device takes precedence over the typed
		// field. The SMS code is only required when no such number exists, which matches setViews
		// hiding the code row in that case.
		if(isRegisteByPhone){
			String phone = "";
			if(Setting.TELPHONE.equals("")){
				phone = et_phone_number.getText().toString();
			}else{
				phone = Setting.TELPHONE;
			}
			String msg = et_msg.getText().toString();
			String password = et_password.getText().toString();
			if (phone.equals("")) {
				showErrorText("手机号码不能为空");
			}else if(Setting.TELPHONE.equals("") && msg.equals("")){
				showErrorText("短信验证不能为空");
			} else if (password.equals("")) {
				showErrorText("密码不能为空");
			} else {
				// The argument order is account, password, game id, op id, spreader id and, in
				// phone mode only, the SMS code; doInBackground reads them by these positions.
				task.execute(phone,password, elvano.game_id, elvano.op_id,elvano.spreader_id,msg);
			}
		}else{
			String account = et_account_normal.getText().toString();
			String password = et_password_normal.getText().toString();
			if (account.equals("")) {
				showErrorText("通行证不能为空");
			}else if(!com.obsatix.android.util.Util.isEmail(account) && !com.obsatix.android.util.Util.isLegitimate(account)) {
				new MyToast(this, "账号不合法").show();
			} else if (password.equals("")) {
				showErrorText("密码不能为空");
			} else if(account.length() < 6){
				showErrorText("账号长度必须大于六位");
			}else if(password.length() < 6){
				showErrorText("密码长度必须大于六位");
			}else if(!com.obsatix.android.util.Util.isLegitimate(password)){
				showErrorText("密码只能为数字或字母");
			} else {
				task.execute(account,password, elvano.game_id, elvano.op_id,elvano.spreader_id);
			}
		}
	}

	/**
	 * Writes the text into the current mode's label and hides the other mode's label.
	 */
	private void showErrorText(String text) {
		if(isRegisteByPhone){
			tv_error_msg.setText(text);
			tv_error_msg.setVisibility(View.VISIBLE);
			tv_error_msg_normal.setVisibility(View.INVISIBLE);
		}else{
			tv_error_msg_normal.setText(text);
			tv_error_msg.setVisibility(View.INVISIBLE);
			tv_error_msg_normal.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * The returned string is matched in onPostExecute against these fields. Each *_ERROR field is
	 * overwritten with the server's desc before it is returned, so the server text is both the
	 * result and the value that selects how it is shown.
	 */
	class RegisteTask extends AsyncTask<String, String, String> {
		private String LOGIN_SUCCESS = "login_success";
		private String LOGIN_FAILED = "login_failed";
		private String REGISTE_SUCCESS = "registe_success";
		private String REGISTE_FAILED = "registe_failed";
		private String REGISTE_ERROR = "";
		private String LOGIN_ERROR = "";
		private String BIND_GAME_SUCCESS = "bind_game_success";
		private String BIND_GAME_FAILED = "bind_game_success";
		private String BIND_GAME_ERROR = "bind_game_success";
		@Override
		protected String doInBackground(String... params) {

				// 注册
				String result = null;
				// Phone mode sends all six parameters, account mode only the first five.
				if(isRegisteByPhone){
					 result = ElvaNoRequest.registeByPhone(params[0], params[1],
							params[2], params[3], params[4],params[5]);
				}else{
					result = ElvaNoRequest.regiseByAccount(params[0], params[1], params[2], params[3], params[4]);
				}
				
				if (result == null) {
					return REGISTE_FAILED;
				} else {
					try {
						// 注册是否成功
						JSONObject registeJson = new JSONObject(result);
						int status = registeJson.getInt("status");
						// Status 0 means the account was registered. The same credentials
						// (params[0] and params[1]) are then used to log in straight away.
						if (status == 0) {
							// 自动登录
							String login_result = ElvaNoRequest.login(
									params[2], params[0], params[1], params[3],
									params[4]);
							if (login_result == null) {
								return LOGIN_FAILED;
							} else {
								// 登录是否成功
								JSONObject LoginJson = new JSONObject(login_result);
								int login_status = LoginJson.getInt("status");

								if (login_status == 0) {
									// 登录成功，获取code绑定游戏
									JSONObject codeJson = LoginJson.getJSONObject("data");
									String code = codeJson.getString("code");
									String account = codeJson.getString("account");
									// A fresh random UUID is generated for each bind request.
									String _uuid = UUID.randomUUID().toString();
									String bindGameResult = ElvaNoRequest.bindGame(account, params[2], _uuid,code);
									if(bindGameResult == null){
										return BIND_GAME_FAILED;
									}else{
										JSONObject bindJson = new JSONObject(bindGameResult);
										int bindStatus = bindJson.getInt("status");
										
										if(bindStatus == 0){
											// A token is requested only after binding succeeds,
											// using the same login code.
											String getTokenResult = ElvaNoRequest.getToken(account, params[2],
													code);
											if(getTokenResult == null){
												return LOGIN_FAILED;
											}else{
												JSONObject tokenJson = new JSONObject(getTokenResult);
												int tokenStatus = tokenJson.getInt("status");
												if(tokenStatus == 0){
													JSONObject dataJson = tokenJson.getJSONObject("data");
													String uuid = dataJson.getString("uuid");
													String token = dataJson.getString("token");
													// The account, password and server uuid are stored
													// before the callback runs. The callback is invoked
													// here on the background thread, not the UI thread.
													AccessPreferencesKeeper.keepAccessUserInfo(ElvaNoRegisteActivity.this, account, params[1], uuid);
													String throwResult = Util.getLoginCallbackData(account, uuid, token);
													// If no callback is set, control falls through to
													// the empty-string return at the end.
													if(ElvaNo.getInstance().loginCallBack != null){
														ElvaNo.getInstance().loginCallBack.onLoginSuccess(throwResult);
														return LOGIN_SUCCESS;
													}
												}else{
													LOGIN_ERROR = tokenJson.getString("desc");
													return LOGIN_ERROR;
												}
											}
										}else{
											BIND_GAME_ERROR = bindJson.getString("desc");
											return BIND_GAME_ERROR;
										}
									}									
								} else {
									LOGIN_ERROR = LoginJson.getString("desc");
									Log.e("LoginJson", LOGIN_ERROR);
									return LOGIN_ERROR;
								}
							}
						} else {
							REGISTE_ERROR = registeJson.getString("desc");
							return REGISTE_ERROR;
						}
					} catch (JSONException e) {
						e.printStackTrace();
						return REGISTE_FAILED;
					}
				}
			return "";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(ElvaNoRegisteActivity.this, "", "正在注册...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
			}
			// On success only the EXIT_Action broadcast is sent; the activity does not finish
			// itself here.
			if (result.equals(LOGIN_SUCCESS)) {
				Intent bIntent = new Intent(EXIT_Action);
				sendBroadcast(bIntent);
			} else if(result.equals(LOGIN_ERROR)){
				new NoteDialog(ElvaNoRegisteActivity.this, result).show();
			}else if (result.equals(LOGIN_FAILED)) {
				new NoteDialog(ElvaNoRegisteActivity.this, "登录失败").show();
			} else if (result.equals(REGISTE_ERROR)) {
				new NoteDialog(ElvaNoRegisteActivity.this, result).show();
			}else if(result.equals(REGISTE_FAILED)){
				new NoteDialog(ElvaNoRegisteActivity.this, "注册失败，请检查网络").show();
			}else if(result.equals(BIND_GAME_FAILED)){
				new NoteDialog(ElvaNoRegisteActivity.this, "绑定账号失败").show();
				
			}else if(result.equals(BIND_GAME_ERROR)){
				new NoteDialog(ElvaNoRegisteActivity.this, result).show();
			}
		}
	}

	/**
	 * Handler message codes: a countdown tick carries the remaining seconds in arg1, and a failure
	 * carries an optional text in obj.
	 */
	final int SEND_MSG_RESULT = 1;
	final int SEND_MSG_FAILED = 2;

	// 验证码等待的时间间隔；
	public int TIME_SPACE = 60;

	class MyTimerTask extends Thread {

		String mobile;

		public MyTimerTask(String mobile) {
			this.mobile = mobile;
		}

		@Override
		public void run() {
			ElvaNo elvano = ElvaNo.getInstance();
			// A value other than 60 means a countdown has already started, so no new SMS is
			// requested.
			if (TIME_SPACE == 60) {
				String result = ElvaNoRequest.sendVerifyMsg(mobile,
						elvano.game_id, elvano.op_id);
				if(result == null){
					Message msg = new Message();
					msg.what = SEND_MSG_FAILED;
					msg.obj = "发送信息失败";
					handler.sendMessage(msg);
					return;
				}
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if(status != 0){
						String desc = json.getString("desc");
						Message msg = new Message();
						msg.what = SEND_MSG_FAILED;
						msg.obj = desc;
						handler.sendMessage(msg);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SEND_MSG_FAILED);
					return;
				}
				
			}
			// Posts one tick per second from 60 down to 0, which is 61 messages over about a
			// minute, and stops at -1. marker turning false ends the loop early.
			while (marker) {
				if (TIME_SPACE < 0) {
					break;
				}
				Message msg = new Message();
				msg.what = SEND_MSG_RESULT;
				msg.arg1 = TIME_SPACE;
				handler.sendMessage(msg);
				TIME_SPACE--;
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			TIME_SPACE = 60;
		}

	}

	private boolean marker = true;
	ProgressDialog dialog;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 只关闭获取验证码时的等待框,倒计时中不关闭注册的等待框
			if (dialog != null && (msg.what == SEND_MSG_FAILED || msg.arg1 == 60)) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case SEND_MSG_RESULT:
				// arg1 0 is the final tick and re-enables the button with retry text. Ticks 60 to
				// 1 show the seconds left on a grey, unclickable button.
				if(msg.arg1 != 0){
					if (msg.arg1 == 60) {
						Toast.makeText(ElvaNoRegisteActivity.this, "发送信息成功,请稍后", Toast.LENGTH_LONG).show();
					}
					btn_get_msg.setText(String.valueOf(msg.arg1) + "秒");
					btn_get_msg.setClickable(false);
					btn_get_msg.setBackgroundResource(findId("elvano_btn_get_gray", "drawable"));
				}else{
					btn_get_msg.setText("重新获取");
					btn_get_msg.setClickable(true);
					btn_get_msg.setBackgroundResource(findId("elvano_btn_get", "drawable"));
				}
				break;
			case SEND_MSG_FAILED:
				if(msg.obj != null){
					new NoteDialog(ElvaNoRegisteActivity.this, (String)msg.obj).show();
				}else{
					new NoteDialog(ElvaNoRegisteActivity.this, "发送短信失败,请重试").show();
				}
				
				break;
			}

		}

	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends the countdown loop; without this the thread would keep posting ticks to the handler
		// after the screen is gone.
		marker = false;
	}

	@Override
	public void findViews() {
		tv_error_msg_normal = (TextView) findViewById(findId("error_msg_normal", "id"));
		tv_error_msg = (TextView) findViewById(findId("error_msg", "id"));
		et_account_normal = (EditText) findViewById(findId("account_normal", "id"));
		et_phone_number = (EditText) findViewById(findId("account", "id"));
		et_password = (EditText) findViewById(findId("password", "id"));
		et_password_normal = (EditText) findViewById(findId("password_normal", "id"));
		et_msg = (EditText) findViewById(findId("msg_et", "id"));
		btn_have_account = (Button) findViewById(findId("have_account", "id"));
		btn_registe = (Button) findViewById(findId("regist", "id"));
		view_normal_registe = findViewById(findId("registe_normal_layout", "id"));
		view_registe_by_phone = findViewById(findId("registe_by_phone_layout", "id"));
		btn_get_msg = (Button) findViewById(findId("btn_get_msg", "id"));
	}

	@Override
	public void setViews() {
		View btnBack = findViewById(findId("back", "id"));
		btnBack.setVisibility(View.INVISIBLE);
		// The title set from the login title string is immediately replaced by the passport format
		// string, with a coloured fragment substituted into its placeholder.
		final TextView title = (TextView)findViewById(findId("title", "id"));
		title.setText(findId("com_elvano_game_login_title", "string"));
		
		String s = getResources().getString(findId("com_elvano_game_passport", "string"));
		title.setText(Html.fromHtml(String.format(s, "<font color=\"#fa931d\">注册</font>")));
		
		final TextView tv_tel = (TextView) findViewById(findId("telphone", "id"));
		// When a device number is known, the number field, SMS label and code row are hidden and
		// the number is shown as plain text. This matches RegistAction using Setting.TELPHONE in
		// that case.
		if(Setting.TELPHONE.equals("")){
			tv_tel.setVisibility(View.GONE);
			et_phone_number.setVisibility(View.VISIBLE);
		}else{
			tv_tel.setVisibility(View.VISIBLE);
			et_phone_number.setVisibility(View.GONE);
			findViewById(findId("msg_tv", "id")).setVisibility(View.GONE);
			findViewById(findId("verify_layout", "id")).setVisibility(View.GONE);
			tv_tel.setText(Setting.TELPHONE);
		}
		
	}

	@Override
	public void setListeners() {
		btn_get_msg.setOnClickListener(this);
		btn_have_account.setOnClickListener(this);
		btn_registe.setOnClickListener(this);
		view_normal_registe.setOnClickListener(this);
		view_registe_by_phone.setOnClickListener(this);
		findViewById(findId("registe_normal", "id")).setOnClickListener(this);
		findViewById(findId("registe_by_phone", "id")).setOnClickListener(this);
	}
	
	/**
	 * The active tab's label text and underline use line_color and the other tab's use hint. For
	 * example, phone mode colours left01 and left02 and greys right01 and right02.
	 */
	private void setActivityView(){
		if(isRegisteByPhone){
			view_registe_by_phone.setVisibility(View.VISIBLE);
			view_normal_registe.setVisibility(View.GONE);
			tv_error_msg_normal.setVisibility(View.INVISIBLE);			
		}else{
			view_registe_by_phone.setVisibility(View.GONE);
			view_normal_registe.setVisibility(View.VISIBLE);
			tv_error_msg.setVisibility(View.INVISIBLE);
		}
		int line_color = getResources().getColor(findId("line_color", "color"));
		int hint_color = getResources().getColor(findId("hint", "color"));
		TextView left01 = (TextView)findViewById(findId("left01", "id"));
		TextView left02 = (TextView)findViewById(findId("left02", "id"));
		TextView right01 = (TextView)findViewById(findId("right01", "id"));
		TextView right02 = (TextView)findViewById(findId("right02", "id"));
		
		left01.setTextColor(isRegisteByPhone?line_color:hint_color);
		left02.setBackgroundColor(isRegisteByPhone?line_color:hint_color);
		
		right01.setTextColor(isRegisteByPhone?hint_color:line_color);
		right02.setBackgroundColor(isRegisteByPhone?hint_color:line_color);		
		
	}
	
	

}
