/*
 * Lets the user bind an email or account name and a password to the account from UuzuProxy, after
 * checking the input locally. A submit click passes the input to AsyncUuzuRunner.onBindEmail, with
 * this activity as the callback. onComplete or onUuzukError then reports to Uuzu's
 * loginAndBindListener and posts a SUCCESS or FAILED message to the handler. On SUCCESS the
 * handler reads the stored user back and, when Util.getUserType gives 1, starts a login whose
 * returned nickname and auth are saved; the screen then closes.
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
import android.widget.CompoundButton;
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

public class BindUuzuActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, OnCallBackListener{

	EditText et_email,et_password;
	CheckBox cb;
	TextView tv_agreement;

	/**
	 * The handler acts only on these two message codes; their values only need to differ.
	 */
	private final int SUCCESS = 0x10;
	private final int FAILED = 0x11;

	/**
	 * A Handler built with no looper uses the looper of the thread that creates the activity, so
	 * finish() and the dialog run there even when the callbacks post from elsewhere.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS:
				// Reads back the user that onComplete saved with keepAccessUserInfo just before it
				// posted SUCCESS.
				UuzuUser user = AccessPreferencesKeeper.readUserInfo(BindUuzuActivity.this);
				int type = Util.getUserType(user);
				if(type==1){
					// The login is only started here; finish() runs right after without waiting,
					// and the login result only updates the stored auth.
					new AsyncUuzuRunner().onLogin(BindUuzuActivity.this,
							user.getEmail(), user.getPassword(), new OnCallBackListener() {
								@Override
								public void onUuzukError(String e) {
									//e为登录出现错误的回调信息
								}
								@Override
								public void onComplete(String response) {
									try {
										//response为登录成功后返回的json
										JSONObject json = new JSONObject(response);
										// If "data" or either key is missing, JSONException is
										// thrown and only printed, so the stored auth stays as it
										// was.
										JSONObject data = json.getJSONObject("data");
										String uuzu_UNICKNAME = data.getString("uuzu_UNICKNAME");//用户昵称
										String uuzu_UAUTH = data.getString("uuzu_UAUTH");//用户uuzu_UAUTH
										AccessPreferencesKeeper.keepUserAuth(BindUuzuActivity.this, uuzu_UNICKNAME, uuzu_UAUTH);
									} catch (JSONException e1) {
										e1.printStackTrace();
									}
								}
					});
				}
				// Closes the screen for every user type, whether or not a login was started.
				finish();
				break;
			case FAILED:
				// msg.obj holds the error string set in onUuzukError.
				Util.showNoteDialog(BindUuzuActivity.this, (String)msg.obj);
				break;
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("bind_uuzu", "layout"));
		findViews();
		setViews();
	};


	private void findViews() {
		findViewById(findId("submit_btn", "id")).setOnClickListener(this);
		findViewById(findId("back", "id")).setOnClickListener(this);
		findViewById(findId("right_hint", "id")).setOnClickListener(this);

		et_email = (EditText) findViewById(findId("passport", "id"));
		et_password = (EditText) findViewById(findId("password", "id"));

		cb = (CheckBox) findViewById(findId("rule_cb", "id"));

		tv_agreement = (TextView) findViewById(findId("agreement", "id"));
		String s = tv_agreement.getText().toString();
		// Styles the agreement text from index 7 to its end with the ARGB color 0xFFFF6600 through
		// Util.getSpannableString.
		tv_agreement.setText(Util.getSpannableString(s, 7, s.length(), 0xFFFF6600));

	}

	private void setViews(){
		TextView title = (TextView) findViewById(findId("title", "id"));
		title.setText(findId("bind_regist_title", "string"));

		TextView tv_right_hint = (TextView) findViewById(findId("right_hint", "id"));
		String content = tv_right_hint.getText().toString();
		// Wraps the current hint text in <u> tags so that Html.fromHtml shows it underlined; the
		// text goes in as it is, so any markup in it is parsed too.
		tv_right_hint.setText(Html.fromHtml("<u>"+content+"</u>"));
		tv_right_hint.setOnClickListener(this);

		// Hides the "regist" view on this binding screen.
		findViewById(findId("regist", "id")).setVisibility(View.GONE);

		tv_agreement.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// An if chain is used because findId returns values at run time, and a switch needs
		// constant case labels.
		if(id ==findId("right_hint", "id")){
			startActivity(new Intent(this,BindRegisterActivity.class));
			// Opens the register screen and closes this one, so Back does not return here.
			finish();
		}else if(id ==tv_agreement.getId()){
			startActivity(new Intent(this,AgreementActivity.class));
		}else if(id ==findId("submit_btn", "id")){
			String email = et_email.getText().toString().trim();
			String password = et_password.getText().toString().trim();

			UuzuUser user = UuzuProxy.getUuzuUser(this);

			// If the email or the password is empty, the click does nothing and shows no message.
			if(!email.equals("") && !password.equals("")){
				// The account is rejected only when it fails both isEmail and isLegitimate; the
				// password has only the isLegitimate check.
				if(!Util.isEmail(email) && !Util.isLegitimate(email)){
					new MyToast(this, "账号不合法").show();
				}else if(!Util.isLegitimate(password)){
					new MyToast(this, "密码只能为字母或数字").show();
				}else if(!cb.isChecked()){
					new MyToast(this, "请确认您阅读过用户协议").show();
				}else{
					Util.dismissKeyBoard(BindUuzuActivity.this, v);
					// Sends the current account's uuid and password together with the new email
					// and password; this activity receives onComplete or onUuzukError.
					new AsyncUuzuRunner().onBindEmail(this, user.uuid, user.getPassword(), email, password, "", this);
					
				}
			}
		}else if(id ==findId("back", "id")){
			Util.dismissKeyBoard(BindUuzuActivity.this, v);
			finish();
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

	}

	@Override
	public void onComplete(String response) {
		// The progress dialog is closed first, so it closes whether or not the response parses.
		AsyncUuzuRunner.closeDialog();
		try {
			// response为绑定邮箱成功后返回的json
			String email = et_email.getText().toString().trim();
			String password = et_password.getText().toString().trim();

			JSONObject json = new JSONObject(response);
			JSONObject data = json.getJSONObject("data");
			String uuid = data.getString("uuid");// uuzu用户id

			// Saves the email, the password and the returned uuid; the handler's SUCCESS branch
			// reads them back.
			AccessPreferencesKeeper.keepAccessUserInfo(this, email,password, uuid, true);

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

			if(Uuzu.getInstance().loginAndBindListener!=null){
				Uuzu.getInstance().loginAndBindListener.onBindSuccess(writer.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// This is outside the try, so SUCCESS is posted and the screen closes even when parsing or
		// the XML step fails.
		handler.sendEmptyMessage(SUCCESS);
	}

	@Override
	public void onUuzukError(String e) {
		AsyncUuzuRunner.closeDialog();
		// The listener gets the raw error string before the same text is shown in the note dialog.
		if(Uuzu.getInstance().loginAndBindListener!=null){
			Uuzu.getInstance().loginAndBindListener.onBindFailed(e);
		}
		Message msg = new Message();
		msg.what = FAILED;
		msg.obj = e;
		handler.sendMessage(msg);
	}
}
