/*
 * Runs the password-change form: submit checks the account and password fields in a fixed order,
 * shows the first failing rule as a toast, and only when all pass asks a new runner to change the
 * password with this activity as the callback. onComplete saves the returned uuid, password and
 * email to preferences, posts a success toast and closes the screen; onUuzukError posts the error
 * text for a note dialog. Both callbacks first close the runner's shared dialog.
 */
package com.obsatix.android;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsatix.android.callback.OnCallBackListener;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.MyLog;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.UuzuCode;
import com.obsatix.android.util.UuzuUser;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements
		View.OnClickListener, OnCallBackListener {

	/**
	 * Labels mark each field; edit boxes hold the input.
	 */
	private EditText et_email, et_old_pw, et_new_pw, et_confirm_pw;
	private Button submit_btn;
	private TextView tv_email, tv_old_pw, tv_new_pw, tv_confirm_pw;

	/**
	 * Created on the main thread, so toasts and dialogs posted from the callbacks run on the UI
	 * thread. CHANGE_PASSWORD_SUCCESS means success and CHANGE_PASSWORD_FAILED means error, with the
	 * message in obj.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case UuzuCode.CHANGE_PASSWORD_SUCCESS:
				new MyToast(ChangePasswordActivity.this, "修改密码成功").show();
				break;
			case UuzuCode.CHANGE_PASSWORD_FAILED:
				Util.showNoteDialog(ChangePasswordActivity.this, (String) msg.obj);
				break;
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("change_password", "layout"));

		findViews();
		setViews();
		setText();
	}

	private void findViews() {
		tv_email = (TextView) findViewById(findId("email_tv", "id"));
		tv_old_pw = (TextView) findViewById(findId("old_password_tv", "id"));
		tv_new_pw = (TextView) findViewById(findId("new_password_tv", "id"));
		tv_confirm_pw = (TextView) findViewById(findId("confirm_new_password_tv", "id"));
		
		et_email = (EditText) findViewById(findId("email_et", "id"));
		et_old_pw = (EditText) findViewById(findId("old_password_et", "id"));
		et_new_pw = (EditText) findViewById(findId("new_password_et", "id"));
		et_confirm_pw = (EditText) findViewById(findId("confirm_new_password_et",
				"id"));
		submit_btn = (Button) findViewById(findId("submit_btn", "id"));
	}

	private void setViews() {
		// The account field is prefilled from the stored user, so usually only passwords need
		// typing.
		UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
		et_email.setText(user.getEmail());

		// Each label's text is rebuilt with a red span over range 0 to 1.
		tv_email.setText(Util.getSpannableString(tv_email.getText().toString(), 0, 1, Color.RED));
		tv_old_pw.setText(Util.getSpannableString(tv_old_pw.getText().toString(), 0, 1, Color.RED));
		tv_new_pw.setText(Util.getSpannableString(tv_new_pw.getText().toString(), 0, 1, Color.RED));
		tv_confirm_pw.setText(Util.getSpannableString(tv_confirm_pw.getText().toString(), 0, 1, Color.RED));
		
		submit_btn.setOnClickListener(this);
		findViewById(findId("back", "id")).setOnClickListener(this);
	}

	private void setText() {

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == submit_btn.getId()) {
			String email = et_email.getText().toString();
			String old_pwd = et_old_pw.getText().toString();
			String new_pwd = et_new_pw.getText().toString();
			String confirm_pwd = et_confirm_pw.getText().toString();
			// The first failing check wins, so an empty old password is reported before any
			// new-password problem.
			if (email.equals("")) {
				new MyToast(this, findId("input_email", "string")).show();
			} else if (!Util.isEmail(email) && !Util.isLegitimate(email)) {
				new MyToast(this, "账号不合法").show();
			} else if (email.contains(" ")) {
				new MyToast(this, "通行证含有非法字符").show();
			} else if (old_pwd.equals("")) {
				new MyToast(this, findId("input_old_password", "string")).show();
			} else if (old_pwd.length() < 6) {
				new MyToast(this, findId("old_password_length_small", "string")).show();
			} else if (!Util.isLegitimate(old_pwd)) {
				new MyToast(this, "旧密码含有非法字符").show();
			} else if (new_pwd.equals("")) {
				new MyToast(this, findId("input_new_password", "string")).show();
			} else if (new_pwd.length() < 6) {
				new MyToast(this, "密码长度不能小于6").show();
			} else if (!Util.isLegitimate(new_pwd)) {
				new MyToast(this, "新密码含有非法字符").show();
			} else if (confirm_pwd.equals("")) {
				new MyToast(this, findId("input_new_password_again", "string")).show();
			} else if (!new_pwd.equals(confirm_pwd)) {
				new MyToast(this, findId("password_not_same", "string")).show();
			} else {
				// The result comes back through onComplete or onUuzukError on this activity.
				AsyncUuzuRunner runner = new AsyncUuzuRunner();
				runner.onChangePassword(this, email, old_pwd, new_pwd, this);
			}
		} else if (v.getId() == findId("back", "id")) {
			Util.dismissKeyBoard(this, v);
			finish();
		}
	}

	@Override
	public void onComplete(String result) {
		// The response carries the new password, so it is not written to the log
		MyLog.e("ChangePassword", "onComplete");
		AsyncUuzuRunner.closeDialog();
		try {
			// Reads the nested "data" object; a missing object or key throws, is printed, and
			// nothing is saved.
			JSONObject j = new JSONObject(result).getJSONObject("data");
			String uuid = j.getString("uuid");
			String password = j.getString("password");
			String email = j.getString("email");
			AccessPreferencesKeeper.keepAccessUserInfo(this, email, password, uuid, true);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Queued to the handler so the toast shows once the current call returns, while finish
		// closes the screen.
		handler.sendEmptyMessage(UuzuCode.CHANGE_PASSWORD_SUCCESS);
		this.finish();
	}

	@Override
	public void onUuzukError(String e) {
		AsyncUuzuRunner.closeDialog();
		// The error text travels in obj and is shown by the handler's note dialog.
		Message msg = new Message();
		msg.what = UuzuCode.CHANGE_PASSWORD_FAILED;
		msg.obj = e;
		handler.sendMessage(msg);
	}
}
