/*
 * Account picker opened with a JSON array of account names in the result extra. The first account
 * is shown by default, and the account text or the switch button toggles a drop-down listing all
 * of them; picking one replaces the shown account. Confirming binds Setting.TELPHONE to the shown
 * account in BindMobileTask and, on success, opens the login screen with that account pre-filled.
 */
package com.elvano.game.sdk;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.obsatix.android.BaseActivity;
import com.elvano.game.sdk.pop.NoteDialog;
import com.elvano.game.sdk.pop.SelectAccountPop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectElvaNoPassport extends BaseActivity implements
		View.OnClickListener, OnSetWidgets, AdapterView.OnItemClickListener {

	Button btn_select;
	Button btn_ok;
	TextView tv_accounts;
	String[] account_arr;
	SelectAccountPop popUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("com_elvano_select_passport", "layout"));
		
		// Each array entry is read as a string; if parsing fails account_arr stays null, the
		// screen shows no account and the drop-down is empty.
		String result = getIntent().getStringExtra("result");
		try {
			JSONArray arr = new JSONArray(result);
			account_arr = new String[arr.length()];
			for(int i = 0; i < arr.length(); i++){
				account_arr[i] = arr.getString(i);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		findViews();
		setViews();
		setListeners();
	}

	@Override
	public void findViews() {
		btn_select = (Button) findViewById(findId("switch_account", "id"));
		btn_ok = (Button) findViewById(findId("ok", "id"));
		tv_accounts = (TextView) findViewById(findId("account", "id"));
	}

	@Override
	public void setViews() {
		findViewById(findId("back", "id")).setVisibility(View.GONE);
		TextView title = (TextView) findViewById(findId("title", "id"));
		title.setText(findId("com_elvano_game_switch_account_title", "string"));
		
		if(account_arr != null){
			tv_accounts.setText(account_arr[0]);
		}
	}

	@Override
	public void setListeners() {
		tv_accounts.setOnClickListener(this);
		btn_select.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == btn_ok.getId()) {
			String text = tv_accounts.getText().toString();
			// Nothing is sent while no account is shown.
			if(!text.equals("")){
				bindMobile(text);
			}
		} else if (v.getId() == btn_select.getId()) {
			showPop();
		} else if (v.getId() == tv_accounts.getId()) {
			showPop();
		}
	}

	private void showPop(){
		// Toggles the drop-down: a tap while it is open closes it, otherwise a new pop sized to
		// the account view's width is built and anchored below it.
		if (popUp != null && popUp.isShowing()) {
			popUp.dismiss();
		} else {
			popUp = new SelectAccountPop(SelectElvaNoPassport.this,
					findId("com_elvano_select_accout_listview", "layout"),
					tv_accounts.getWidth());
			MyAdapter adapter = new MyAdapter(SelectElvaNoPassport.this);
			popUp.setAdapter(adapter);
			popUp.setOnItemClickListener(SelectElvaNoPassport.this);
			popUp.showAsDropDown(tv_accounts);
		}
	}
	
	private void bindMobile(String account){
		BindMobileTask task = new BindMobileTask(SelectElvaNoPassport.this);
		// Parameters in the order bindMobile expects: phone number, account, game id, op id.
		task.execute(Setting.TELPHONE,account,ElvaNo.getInstance().game_id,ElvaNo.getInstance().op_id);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (popUp != null && popUp.isShowing()) {
			popUp.dismiss();
		}
	}

	/**
	 * Lists every parsed account; getCount is 0 when none were parsed.
	 */
	class MyAdapter extends BaseAdapter {

		LayoutInflater inflater;

		public MyAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return account_arr == null?0:account_arr.length;
		}

		/**
		 * Items are identified by position only; getView reads the name straight from account_arr.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View result;
			if (convertView == null) {
				result = inflater.inflate(findId("com_elvano_dropdown_item",
						"layout"), null);
			} else {
				result = convertView;
			}
			// recycled views must show the account of their new position
			((TextView) result).setText(account_arr[position]);
			return result;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The chosen name becomes the account that confirming will bind.
		tv_accounts.setText(account_arr[position]);
		if (popUp != null && popUp.isShowing()) {
			popUp.dismiss();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("onKeyDown", "onKeyDown");
		
		// With the drop-down open, the back key only closes it and is consumed; otherwise normal
		// back handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
				&& popUp != null && popUp.isShowing()) {
			Log.e("keyCode", "keyCode");
			popUp.dismiss();
			return true;
		}else{
			Log.e("onKeyDown", "onKeyDown02");
			return super.onKeyDown(keyCode, event);
		}
	}
	
	class BindMobileTask extends AsyncTask<String, String, String>{

		ProgressDialog dialog;
		
		Context ctx;
		
		public BindMobileTask(Context c) {
			ctx = c;
		}

		/**
		 * Returns the bound account on status 0, and null for no reply, a non-zero status or any
		 * parse error, so onPostExecute needs only a null check.
		 */
		@Override
		protected String doInBackground(String... params) {
			String result = ElvaNoRequest.bindMobile(params[0], params[1], params[2], params[3]);
			if(result != null){
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if(status == 0)
						return params[1];
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			return null;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is kept on the task and dismissed in onPostExecute.
			dialog = ProgressDialog.show(ctx, "", "loading...");
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			if(result != null){
				// The login screen receives the account as its account extra; there, an account
				// different from the saved one replaces it and clears the password field.
				Intent intent = new Intent(ctx,ElvaNoLoginActivity.class);
				intent.putExtra("account", result);
				ctx.startActivity(intent);
			}else{
				NoteDialog d = new NoteDialog(ctx,ctx.getResources().getString(Setting.findId(ctx, "com_elvano_game_dialog_failed", "string")));
				d.show();
			}
		}
		
		
		
	}
	
	
}
