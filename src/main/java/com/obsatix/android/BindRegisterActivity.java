/*
 * Screen for registering an account bound to the current device user: input is validated by
 * checkInput, then an update request sends the stored user's uuid and password together with the
 * new email, password, phone and the op/spreader ids. onComplete saves the returned credentials,
 * builds a small XML string with email and uuid for the bind listener, and posts SUCCESS;
 * onUuzukError notifies the listener and posts FAILED. The handler, created on the main thread,
 * does the UI work: on SUCCESS it logs in again for type-1 users to refresh the stored auth, then
 * finishes.
 */
package com.obsatix.android;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Xml;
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
import com.obsatix.android.util.UuzuProxy;
import com.obsatix.android.util.UuzuUser;

import java.io.IOException;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class BindRegisterActivity extends BaseActivity implements
		OnCallBackListener, View.OnClickListener {
	private EditText et_email, et_password, et_confirm_pwd, et_telphone;
	private CheckBox cb;
	private TextView tv_left_hint, tv_right_hint, tv_title, tv_back,
			tv_agreement;

	/**
	 * Message codes consumed by handler.
	 */
	private final int SUCCESS = 16, FAILED = 17;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// 防止不小心 登陆状态
				UuzuUser user = AccessPreferencesKeeper
						.readUserInfo(BindRegisterActivity.this);

				// Only user type 1 triggers a fresh login, whose callback stores uuzu_UNICKNAME
				// and uuzu_UAUTH; login errors are ignored, and finish() runs without waiting for
				// the result.
				if (Util.getUserType(user) == 1) {
					new AsyncUuzuRunner().onLogin(BindRegisterActivity.this,
							user.getEmail(), user.getPassword(),
							new OnCallBackListener() {

								@Override
								public void onUuzukError(String e) {

								}

								@Override
								public void onComplete(String result) {
									try {
										JSONObject jsonobject = new JSONObject(
												result).getJSONObject("data");
										String uuzu_UNICKNAME = jsonobject
												.getString("uuzu_UNICKNAME");
										String uuzu_UAUTH = jsonobject
												.getString("uuzu_UAUTH");
										AccessPreferencesKeeper.keepUserAuth(
												BindRegisterActivity.this,
												uuzu_UNICKNAME, uuzu_UAUTH);
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							});
				}

				finish();
				break;
			case FAILED:
				// msg.obj carries the error text passed to onUuzukError.
				Util.showNoteDialog(BindRegisterActivity.this, (String) msg.obj);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("bind_regist", "layout"));
		findViews();
		setViews();
	}

	private void findViews() {
		tv_left_hint = (TextView) findViewById(findId("left_hint", "id"));
		tv_right_hint = (TextView) findViewById(findId("right_hint", "id"));
		tv_title = (TextView) findViewById(findId("title", "id"));
		tv_back = (TextView) findViewById(findId("back", "id"));
		tv_agreement = (TextView) findViewById(findId("agreement", "id"));
		et_email = (EditText) findViewById(findId("email_et", "id"));
		et_password = (EditText) findViewById(findId("password_et", "id"));
		et_confirm_pwd = (EditText) findViewById(findId("confirm_password_et",
				"id"));
		et_telphone = (EditText) findViewById(findId("telephone_et", "id"));
		cb = (CheckBox) findViewById(findId("rule_cb", "id"));

		String text = tv_agreement.getText().toString();
		// Colors the agreement text from index 7 to its end with the ARGB color 0xffff6600.
		tv_agreement.setText(Util.getSpannableString(text, 7, text.length(),
				0xffff6600));
	}

	private void setViews() {
		tv_title.setText(findId("bind_regist_title", "string"));
		tv_right_hint.setText(Html.fromHtml("<u>"
				+ tv_right_hint.getText().toString() + "</u>"));
		// The "regist" view is hidden on this screen.
		findViewById(findId("regist", "id")).setVisibility(View.GONE);
		tv_right_hint.setOnClickListener(this);
		tv_back.setOnClickListener(this);
		tv_agreement.setOnClickListener(this);
		tv_back.setText(findId("back_btn", "string"));
		findViewById(findId("submit_btn", "id")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == tv_back.getId()) {
			Util.dismissKeyBoard(this, v);
			finish();
		} else if (id == tv_right_hint.getId()) {
			startActivity(new Intent(this, BindUuzuActivity.class));
			Util.dismissKeyBoard(this, v);
			finish();
		} else if (id == tv_agreement.getId()) {
			startActivity(new Intent(this, AgreementActivity.class));
		} else if (id == findId("submit_btn", "id")) {// 提交按钮点击
			String email = et_email.getText().toString();
			String password = et_password.getText().toString();
			String confirm_pwd = et_confirm_pwd.getText().toString();
			String tel = et_telphone.getText().toString();
			if (checkInput(this, email, password, confirm_pwd, cb.isChecked())) {
				Util.dismissKeyBoard(this, v);
				UuzuUser user = UuzuProxy.getUuzuUser(this);
				Uuzu uuzu = Uuzu.getInstance();
				// The stored user's uuid and password identify the account; the entered email and
				// password become its new credentials, and this activity receives the callbacks.
				new AsyncUuzuRunner().onUpdate(this, user.uuid,
						user.getPassword(), email, password, tel, uuzu.op_id,
						uuzu.spreader_id, this);

			}
		}
	}

	/** 注册的输入检查(绑定注册和RegistActivity共用),不通过时提示并返回false */
	static boolean checkInput(BaseActivity a, String email, String password,
			String confirm_pwd, boolean agreed) {
		// Checks run in order and only the first failure shows a toast; the email must pass
		// isEmail or isLegitimate and have at least 6 characters, and the password must pass
		// isLegitimate, have at least 6 characters and match the confirmation.
		if (email.equals("")) {
			// 请输入账户名
			new MyToast(a, a.findId("input_email", "string")).show();
		} else if (!Util.isEmail(email) && !Util.isLegitimate(email)) {
			new MyToast(a, "账号不合法").show();
		} else if (email.length() < 6) {
			new MyToast(a, "账号长度不得小于6").show();
		} else if (password.equals("")) {
			new MyToast(a, a.findId("input_new_password", "string")).show();
		} else if (!Util.isLegitimate(password)){
			new MyToast(a, "密码只能为数字或字母").show();
		} else if (password.length() < 6) {
			new MyToast(a, "密码长度不得小于6").show();
		} else if (confirm_pwd.equals("")) {
			new MyToast(a, a.findId("input_new_password_again", "string"))
					.show();
		} else if (!confirm_pwd.equals(password)) {
			new MyToast(a, a.findId("password_not_same", "string")).show();
		}else if(!agreed){
			new MyToast(a, "请确认您阅读过用户协议").show();
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onComplete(String result) {
		// The request dialog is closed before the response is parsed.
		AsyncUuzuRunner.closeDialog();
		String uuid;
		try {
			JSONObject jsonobject = new JSONObject(result).getJSONObject("data");
			uuid = jsonobject.getString("uuid");
			String email = jsonobject.getString("email");
			String password = jsonobject.getString("password");
			AccessPreferencesKeeper.keepAccessUserInfo(this, email, password,
					uuid, true);

			// Produces an XML document declared as utf-8 with a root element holding email and
			// uuid child elements, passed to onBindSuccess when a listener is set.
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", null);
			serializer.startTag("", "root");

			serializer.startTag("", "email");
			serializer.text(email);
			serializer.endTag("", "email");

			serializer.startTag("", "uuid");
			serializer.text(uuid);
			serializer.endTag("", "uuid");

			serializer.endTag("", "root");
			serializer.endDocument();

			if (Uuzu.getInstance().loginAndBindListener != null)
				Uuzu.getInstance().loginAndBindListener.onBindSuccess(writer.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// SUCCESS is posted even when parsing or serializing failed, so the screen still finishes.
		handler.sendEmptyMessage(SUCCESS);
	}

	@Override
	public void onUuzukError(String e) {
		// The listener is told of the failure before the dialog closes and the error dialog is
		// queued.
		if (Uuzu.getInstance().loginAndBindListener != null)
			Uuzu.getInstance().loginAndBindListener.onBindFailed(e);
		AsyncUuzuRunner.closeDialog();
		Message msg = new Message();
		msg.what = FAILED;
		msg.obj = e;
		handler.sendMessage(msg);
	}

}
