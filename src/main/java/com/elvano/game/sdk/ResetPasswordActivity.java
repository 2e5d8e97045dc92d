/*
 * Resets a password with an SMS code sent to the mobile number passed in the intent. The get-code
 * button runs SendMsgTask, which requests a code and then locks the button for a 60-second
 * countdown; the reset button checks the inputs and runs ResetTask. Both tasks read replies
 * through errorOf and show failures through showFailure; on success ResetTask saves the new
 * credentials and opens the login screen with the account.
 */
package com.elvano.game.sdk;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obsatix.android.BaseActivity;
import com.elvano.game.sdk.pop.NoteDialog;

import org.json.JSONObject;

/**
 * 通过手机短信验证码重置密码,然后在登录界面用新密码登录
 */
public class ResetPasswordActivity extends BaseActivity implements OnSetWidgets, View.OnClickListener {

	/**
	 * Intent extra "mobile"; shown on screen and sent with both requests, and null if the caller
	 * omitted the extra.
	 */
	private String mobile;
	private EditText et_msg, et_password;
	private Button btn_get_msg, btn_reset;
	private TextView tv_error_msg, tv_back;
	/**
	 * Progress dialog shown by ResetTask before its request and dismissed when the reply arrives.
	 */
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("com_elvano_reset_password", "layout"));
		mobile = getIntent().getStringExtra("mobile");
		findViews();
		setViews();
		setListeners();
	}

	@Override
	public void findViews() {
		tv_back = (TextView) findViewById(findId("back", "id"));
		et_msg = (EditText) findViewById(findId("msg_et", "id"));
		et_password = (EditText) findViewById(findId("password", "id"));
		btn_get_msg = (Button) findViewById(findId("btn_get_msg", "id"));
		btn_reset = (Button) findViewById(findId("reset", "id"));
		tv_error_msg = (TextView) findViewById(findId("error_msg", "id"));
	}

	@Override
	public void setViews() {
		TextView title = (TextView) findViewById(findId("title", "id"));
		title.setText(findId("com_elvano_game_reset_password_title", "string"));
		((TextView) findViewById(findId("tv_phone", "id"))).setText(mobile);
	}

	@Override
	public void setListeners() {
		tv_back.setOnClickListener(this);
		btn_get_msg.setOnClickListener(this);
		btn_reset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tv_back.getId()) {
			finish();
		} else if (v.getId() == btn_get_msg.getId()) {
			new SendMsgTask().execute();
		} else if (v.getId() == btn_reset.getId()) {
			String msg = et_msg.getText().toString();
			String password = et_password.getText().toString();
			// Checks run in this order and stop at the first failure; the length check accepts 6
			// characters and rejects 5, and the last check allows only ASCII letters and digits.
			if (msg.equals("")) {
				showErrorText("短信验证不能为空");
			} else if (password.equals("")) {
				showErrorText("密码不能为空");
			} else if (password.length() < 6) {
				showErrorText("密码长度必须大于六位");
			} else if (!com.obsatix.android.util.Util.isLegitimate(password)) {
				showErrorText("密码只能为数字或字母");
			} else {
				tv_error_msg.setVisibility(View.INVISIBLE);
				new ResetTask().execute(msg, password);
			}
		}
	}

	private void showErrorText(String text) {
		tv_error_msg.setText(text);
		tv_error_msg.setVisibility(View.VISIBLE);
	}

	/** 服务器的desc,没有时为null */
	private static String errorOf(String result) {
		// Returns null only when the reply parses and status is 0; a non-zero status gives the
		// server's desc, and unparsable JSON or a missing key gives an empty string, which callers
		// show as the generic failure text.
		try {
			JSONObject json = new JSONObject(result);
			return json.getInt("status") == 0 ? null : json.getString("desc");
		} catch (Exception e) {
			return "";
		}
	}

	private void showFailure(String desc) {
		if (desc == null || desc.equals("")) {
			desc = getResources().getString(findId("com_elvano_game_dialog_failed", "string"));
		}
		new NoteDialog(this, desc).show();
	}

	class SendMsgTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			ElvaNo elvano = ElvaNo.getInstance();
			return ElvaNoRequest.sendVerifyMsg(mobile, elvano.game_id, elvano.op_id);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null reply is treated like an unparsable one: failure with the generic text.
			String desc = result == null ? "" : errorOf(result);
			if (desc != null) {
				showFailure(desc);
				return;
			}
			Toast.makeText(ResetPasswordActivity.this, "发送信息成功,请稍后", Toast.LENGTH_LONG).show();
			btn_get_msg.setClickable(false);
			btn_get_msg.setBackgroundResource(findId("elvano_btn_get_gray", "drawable"));
			// 60000 ms with 1000 ms ticks; the +999 rounds up, so 59001 ms left shows 60 and 59000
			// shows 59.
			new CountDownTimer(60 * 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					btn_get_msg.setText((millisUntilFinished + 999) / 1000 + "秒");
				}

				@Override
				public void onFinish() {
					btn_get_msg.setText("重新获取");
					btn_get_msg.setClickable(true);
					btn_get_msg.setBackgroundResource(findId("elvano_btn_get", "drawable"));
				}
			}.start();
		}
	}

	class ResetTask extends AsyncTask<String, String, String> {
		String password;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ResetPasswordActivity.this, "", "正在重置密码...");
		}

		@Override
		protected String doInBackground(String... params) {
			// params come from execute(msg, password): [0] is the SMS code, [1] the new password,
			// kept in a field for onPostExecute.
			password = params[1];
			ElvaNo elvano = ElvaNo.getInstance();
			// This request takes op_id before game_id, the reverse of sendVerifyMsg.
			return ElvaNoRequest.setNewPassword(params[0], mobile, password, elvano.op_id, elvano.game_id);
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			String desc = result == null ? "" : errorOf(result);
			if (desc != null) {
				showFailure(desc);
				return;
			}
			try {
				// 保存新密码,在登录界面用它登录
				String account = new JSONObject(result).getJSONObject("data").getString("account");
				ElvaNoUser user = AccessPreferencesKeeper.readUserInfo(ResetPasswordActivity.this);
				// The old uuid is kept only when the reset account is the one already stored;
				// another account gets an empty uuid instead of inheriting it.
				AccessPreferencesKeeper.keepAccessUserInfo(ResetPasswordActivity.this, account, password,
						account.equals(user.getAccount()) ? user.uuid : "");
				Intent intent = new Intent(ResetPasswordActivity.this, ElvaNoLoginActivity.class);
				intent.putExtra("account", account);
				startActivity(intent);
				finish();
			} catch (Exception e) {
				// A reply without data.account ends here and shows the generic failure text.
				showFailure("");
			}
		}
	}
}
