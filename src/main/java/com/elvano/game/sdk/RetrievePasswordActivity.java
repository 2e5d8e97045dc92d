/*
 * Password recovery screen: the user enters an account, and checkTelTask sends it with the game
 * and op ids to the server. A status of 0 opens ResetPasswordActivity with that account as the
 * mobile extra; other replies show the server's message or a generic failure. The other-way link
 * opens a ForgetPasswordDialog instead.
 */
package com.elvano.game.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsatix.android.BaseActivity;
import com.elvano.game.sdk.pop.ForgetPasswordDialog;
import com.elvano.game.sdk.pop.NoteDialog;

import org.json.JSONObject;

public class RetrievePasswordActivity extends BaseActivity implements OnSetWidgets, View.OnClickListener {

	private TextView tv_back;
	private TextView tv_other_way;
	public EditText et_account;
	private Button btn_verify;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("com_elvano_retrieve_password", "layout"));

		findViews();
		setViews();
		setListeners();

	}

	@Override
	public void onClick(View v) {
		if (v.getId() == tv_back.getId()) {
			finish();
		}else if(v.getId() == tv_other_way.getId()){
			ForgetPasswordDialog pop = new ForgetPasswordDialog(RetrievePasswordActivity.this);
			pop.show();
		}else if(v.getId() == btn_verify.getId()){
			String account = et_account.getText().toString();
			// An empty account is ignored without feedback; the parameter order game_id, account,
			// op_id matches what doInBackground passes to checkTel.
			if(!account.equals("")){
				checkTelTask task = new checkTelTask(RetrievePasswordActivity.this);
				task.execute(ElvaNo.getInstance().game_id,account,ElvaNo.getInstance().op_id);
			}
		}
	}

	@Override
	public void findViews() {
		tv_back = (TextView) findViewById(findId("back", "id"));
		tv_other_way = (TextView) findViewById(findId("other_way", "id"));
		et_account = (EditText) findViewById(findId("account", "id"));
		btn_verify = (Button) findViewById(findId("verify", "id"));
	}

	@Override
	public void setViews() {
		TextView title = (TextView) findViewById(findId("title", "id"));
		title.setText(findId("com_elvano_game_find_back_password", "string"));
		
		String s = getResources().getString(findId("com_elvano_game_retrieve_password_by_other_way", "string"));
		// The formatted resource string receives this highlighted, underlined link text as its
		// argument.
		String o = "<font color=\"#fa931d\"><u>其他方式</u></font>";
		tv_other_way.setText(Html.fromHtml(String.format(s, o)));
		
		// Pre-fills the account with the phone number held in Setting.TELPHONE when one is set.
		if(Setting.TELPHONE != null && !Setting.TELPHONE.equals("")){
			et_account.setText(Setting.TELPHONE);
		}
	}

	@Override
	public void setListeners() {
		tv_back.setOnClickListener(this);
		tv_other_way.setOnClickListener(this);
		btn_verify.setOnClickListener(this);
	}
	
	/**
	 * Static, so the task refers to the screen only through the Context passed in, which it uses
	 * for dialogs and for starting the next screen.
	 */
	private static class checkTelTask extends AsyncTask<String, Integer, String>{

		private Context context;
		private ProgressDialog dialog;
		
		public checkTelTask(Context ctx) {
			context = ctx;
		}

		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask runs these in that order,
		 * so the account checked is the one passed on.
		 */
		String mobile;
		@Override
		protected String doInBackground(String... params) {
			mobile = params[1];
			return ElvaNoRequest.checkTel(params[0], params[1], params[2]);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(result == null){
				NoteDialog d = new NoteDialog(context, context.getResources().getString(Setting.findId(context, "com_elvano_game_dialog_failed", "string")));
				d.show();
			}else{
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if(status == 0){
						Intent intent = new Intent(context,ResetPasswordActivity.class);
						intent.putExtra("mobile", mobile);
						context.startActivity(intent);
					}else{
						String desc = json.getString("desc");
						// A failure reply with an empty desc falls back to the generic failure
						// text.
						if(desc == null || desc.equals("")){
							desc = context.getResources().getString(Setting.findId(context, "com_elvano_game_dialog_failed", "string"));
						}
						NoteDialog d = new NoteDialog(context, desc);
						d.show();
					}
				} catch (Exception e) {
					// Any parse error or missing field ends in the same generic failure dialog.
					e.printStackTrace();
					new NoteDialog(context, context.getResources().getString(Setting.findId(context, "com_elvano_game_dialog_failed", "string"))).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, "", "正在检查账号...");
			// Not cancelable, so the dialog stays until onPostExecute dismisses it.
			dialog.setCancelable(false);
			super.onPreExecute();
		}
		
		
		
	}	
	
}
