/*
 * A login screen. It fills the passport and password fields from saved preferences, validates
 * input and calls AsyncUuzuRunner.onLogin. Its callback parses the reply, saves the auth values
 * and user info, notifies Uuzu's loginAndBindListener and then posts to a Handler. The Handler
 * closes the progress dialog and either finishes the activity or shows the error. Other buttons
 * open the forgot-password dialog, the change-password activity or registration, or close the
 * screen.
 */
package com.obsatix.android;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.obsatix.android.callback.OnCallBackListener;
import com.obsatix.android.dialog.ForgetPasswordDialog;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;
import com.obsatix.android.util.UuzuCode;
import com.obsatix.android.util.UuzuProxy;
import com.obsatix.android.util.UuzuUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的
 * */
public class MainActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	ProgressDialog dialog;
	EditText et_passport;
	EditText et_password;
	CheckBox rememb_password_cb;// 记住密码
	
	/**
	 * Created with the activity, so messages are handled on that looper thread. The login
	 * callbacks post here rather than touching UI objects directly.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			AsyncUuzuRunner.closeDialog();
			String s = null;
			switch (msg.what) {
			case UuzuCode.LOGIN_SUCCESS:
				finish();
				break;
			case UuzuCode.LOGIN_FAILED:
				s = (String) msg.obj;
				Util.showNoteDialog(MainActivity.this, s);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		setContentView(findId("login", "layout"));
		findViews();
		setViews();
	}

	private void findViews() {
		et_passport = (EditText) findViewById(findId("passport", "id"));
		et_password = (EditText) findViewById(findId("password", "id"));
		rememb_password_cb = (CheckBox) findViewById(findId("remember_password_cb", "id"));
	}

	private void setViews() {
		UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
		// Prefilling is skipped when no user info has been saved.
		if (user != null) {
			et_passport.setText(user.getEmail());
			et_password.setText(user.getPassword());
		}
		findViewById(findId("regist_btn", "id")).setOnClickListener(this);
		findViewById(findId("login_btn", "id")).setOnClickListener(this);
		findViewById(findId("forget_password_btn", "id")).setOnClickListener(this);
		findViewById(findId("change_password_btn", "id")).setOnClickListener(this);// 更改密码 
		findViewById(findId("back", "id")).setOnClickListener(this);
		rememb_password_cb.setOnCheckedChangeListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
		if (user != null) {
			et_passport.setText(user.getEmail());
			et_password.setText(user.getPassword());
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == findId("forget_password_btn", "id")) {// 忘记密码
			ForgetPasswordDialog d = new ForgetPasswordDialog(this);
			d.show();
		}else if(findId("change_password_btn", "id") == id){
			startActivity(new Intent(this, ChangePasswordActivity.class));
		}else if (findId("regist_btn", "id") == id) {// 注册
			Intent intent = new Intent(this, RegistActivity.class);
			startActivity(intent);
		} else if (findId("login_btn", "id") == id) {// 登录
			String email = et_passport.getText().toString();
			String password = et_password.getText().toString();
			// Checks run in order: empty passport, passport that is neither an email nor
			// legitimate per Util.isLegitimate, empty password, then the password format. Only the
			// first failure is toasted, and login starts only if all pass.
			if (email.equals("")) {
				new MyToast(this, "通行证不能为空").show();
			} else if (!(Util.isEmail(email) || Util.isLegitimate(email))) {
				new MyToast(this, "账号不合法").show();
			} else if (password.equals("")) {
				new MyToast(this, "密码不能为空").show();
			} else if (!Util.isLegitimate(password)) {
				new MyToast(this, "密码只能为数字或字母").show();
			}else {
				Util.dismissKeyBoard(this, v);
				login(email, password);
			}
		} else if (id == findId("back", "id")) {
			Util.dismissKeyBoard(this, v);
			finish();
		}
	}

	private void login(String email, String password) {
		new AsyncUuzuRunner().onLogin(this, email, password, new OnCallBackListener() {

			@Override
			public void onUuzukError(String e) {
				// The failure path notifies the listener first, then closes the dialog and hands
				// the message to the handler, which shows it in a note dialog.
				if (Uuzu.getInstance().loginAndBindListener != null) {
					Uuzu.getInstance().loginAndBindListener.onLoginFailed(e);
				}
				AsyncUuzuRunner.closeDialog();
				Message msg = new Message();
				msg.what = UuzuCode.LOGIN_FAILED;
				msg.obj = e;
				handler.sendMessage(msg);
			}

			@Override
			public void onComplete(String result) {
				try {
					// A null XML result is turned into a JSONException, so incomplete data takes
					// the same error path as unparsable JSON.
					String loginXML = UuzuProxy.buildLoginResultXML(result);
					if (loginXML == null) {
						throw new JSONException("登录数据不完整");
					}
					JSONObject j = new JSONObject(result);
					j = j.getJSONObject("data");
					String email = j.getString("email");
					String password = j.getString("password");
					String uuid = j.getString("uuid");
					String uuzu_UNICKNAME = j.getString("uuzu_UNICKNAME");
					String uuzu_UAUTH = j.getString("uuzu_UAUTH");
					AccessPreferencesKeeper.keepUserAuth(MainActivity.this, uuzu_UNICKNAME, uuzu_UAUTH);
					// With the box unchecked, an empty password is stored with the flag false, so
					// the field is left blank on the next prefill.
					if (rememb_password_cb.isChecked()) {
						AccessPreferencesKeeper.keepAccessUserInfo(MainActivity.this, email, password, uuid, true);
					} else {
						AccessPreferencesKeeper.keepAccessUserInfo(MainActivity.this, email, "", uuid, false);
					}
					// 通知开发者
					if (Uuzu.getInstance().loginAndBindListener != null) {
						Uuzu.getInstance().loginAndBindListener.onLoginSuccess(loginXML);
					}
					// Reached only after both the preferences and the listener have been updated,
					// so the activity finishes with the login fully recorded.
					handler.sendEmptyMessage(UuzuCode.LOGIN_SUCCESS);
				} catch (JSONException e) {
					onUuzukError(getResources().getString(findId("get_data_error", "string")));
				}
			}
		});
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {}
}
