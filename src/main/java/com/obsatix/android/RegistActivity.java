/*
 * Registration form for a platform account. Submit validates the inputs through
 * BindRegisterActivity.checkInput and sends the request through AsyncUuzuRunner with this activity
 * as callback. onComplete stores the returned email, password and uuid as the current user; both
 * outcomes go through handler, which shows a toast and closes on success, or a note dialog with
 * the error text on failure.
 */
package com.obsatix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.obsatix.android.callback.OnCallBackListener;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册通行证,成功后保存为当前用户
 */
public class RegistActivity extends BaseActivity implements OnCallBackListener, View.OnClickListener {
	private EditText et_email, et_password, et_confirm_pwd, et_telphone;
	private CheckBox cb;
	private TextView tv_agreement;

	/**
	 * Message codes for handler; FAILED messages carry the error text in obj.
	 */
	private final int SUCCESS = 1, FAILED = 2;

	/**
	 * Created with the activity, so handleMessage runs on the main thread whichever thread sends
	 * the message.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				new MyToast(RegistActivity.this, "注册成功").show();
				finish();
				break;
			case FAILED:
				Util.showNoteDialog(RegistActivity.this, (String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("regist", "layout"));
		et_email = (EditText) findViewById(findId("email_et", "id"));
		et_password = (EditText) findViewById(findId("password_et", "id"));
		et_confirm_pwd = (EditText) findViewById(findId("confirm_password_et", "id"));
		et_telphone = (EditText) findViewById(findId("telephone_et", "id"));
		cb = (CheckBox) findViewById(findId("rule_cb", "id"));
		tv_agreement = (TextView) findViewById(findId("agreement", "id"));
		String text = tv_agreement.getText().toString();
		// Colours the agreement text from index 7 to its end; the layout text needs at least 7
		// characters or setSpan throws.
		tv_agreement.setText(Util.getSpannableString(text, 7, text.length(), 0xffff6600));

		((TextView) findViewById(findId("title", "id"))).setText(findId("register_title", "string"));
		findViewById(findId("back", "id")).setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		findViewById(findId("submit_btn", "id")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == findId("back", "id")) {
			Util.dismissKeyBoard(this, v);
			finish();
		} else if (id == tv_agreement.getId()) {
			startActivity(new Intent(this, AgreementActivity.class));
		} else if (id == findId("submit_btn", "id")) {
			String email = et_email.getText().toString();
			String password = et_password.getText().toString();
			String confirm_pwd = et_confirm_pwd.getText().toString();
			// The telephone field is not validated here and is sent as typed, possibly empty.
			if (BindRegisterActivity.checkInput(this, email, password, confirm_pwd, cb.isChecked())) {
				Util.dismissKeyBoard(this, v);
				Uuzu uuzu = Uuzu.getInstance();
				new AsyncUuzuRunner().onRegist(this, email, password, et_telphone.getText().toString(),
						uuzu.op_id, uuzu.spreader_id, this);
			}
		}
	}

	@Override
	public void onComplete(String result) {
		AsyncUuzuRunner.closeDialog();
		try {
			JSONObject data = new JSONObject(result).getJSONObject("data");
			// remember is true, so the returned password is stored with the email and uuid.
			AccessPreferencesKeeper.keepAccessUserInfo(this, data.getString("email"), data.getString("password"),
					data.getString("uuid"), true);
			handler.sendEmptyMessage(SUCCESS);
		} catch (JSONException e) {
			// A reply missing data or any of its three fields is reported like a server error,
			// with the localized get-data-error text.
			onUuzukError(getResources().getString(findId("get_data_error", "string")));
		}
	}

	@Override
	public void onUuzukError(String e) {
		AsyncUuzuRunner.closeDialog();
		Message msg = new Message();
		msg.what = FAILED;
		msg.obj = e;
		handler.sendMessage(msg);
	}
}
