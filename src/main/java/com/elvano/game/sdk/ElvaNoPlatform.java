/*
 * Static entry points a game calls. Initialisation hands the game id, key and test flag to both
 * the ElvaNo singleton and UuzuProxy, and most other calls simply forward to UuzuProxy. Login
 * reads the device's line number into Setting.TELPHONE and stores the callback on the singleton.
 * It then either opens the login screen directly or first asks the server, on a background task,
 * how many accounts that number has. Login reads game_id and op_id from the singleton, so init has
 * to run before it.
 */
package com.elvano.game.sdk;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.obsatix.android.callback.OnAlipayOrderListener;
import com.obsatix.android.util.CheckVersion;
import com.obsatix.android.util.UuzuProxy;
import com.elvano.game.sdk.listener.OnLoginCallBack;
import com.elvano.game.sdk.pop.NoteDialog;

import org.json.JSONArray;
import org.json.JSONObject;

public class ElvaNoPlatform {
	
	/**
	 * Both overloads set up the singleton first; the second one only adds the orientation passed
	 * on to the proxy.
	 */
	public static void init(final Activity act, String game_id, String appKey,boolean isTest){
        ElvaNo.getInstance().init(act, game_id, appKey,isTest);
	    UuzuProxy.init(act, game_id, appKey,isTest);	    
	}
	
	public static void init(final Activity act, String game_id, String appKey,boolean isTest, int orientation){
        ElvaNo.getInstance().init(act, game_id, appKey,isTest);
	    UuzuProxy.init(act, game_id, appKey,isTest,orientation);	    
	}
			
	public static void login(Activity activity, final OnLoginCallBack callback){
			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			// getLine1Number can return null when no number is available, so it is normalised to
			// an empty string below; an empty value sends the user straight to manual login.
			Setting.TELPHONE = tm.getLine1Number();
			if(Setting.TELPHONE == null){
				Setting.TELPHONE = "";
			}
			// strip the 3-character country prefix from 14-character numbers
			if(Setting.TELPHONE.length() > 11 && Setting.TELPHONE.length() == 14){
				Setting.TELPHONE = Setting.TELPHONE.substring(3, Setting.TELPHONE.length());
				Log.e("Setting.TELPHONE", Setting.TELPHONE);
			}
			// The callback is stored before either branch so that whichever screen completes the
			// login can report through it.
			ElvaNo.getInstance().loginCallBack = callback;
			if(Setting.TELPHONE == null || Setting.TELPHONE.equals("")){
				Intent intent = new Intent(activity, ElvaNoLoginActivity.class);
				activity.startActivity(intent);
			}else{
				// The arguments are positional (game id, phone, op id) and match params[0..2] in
				// doInBackground.
				new checkTelTask(activity).execute(ElvaNo.getInstance().game_id,Setting.TELPHONE,ElvaNo.getInstance().op_id);
			}
	}
	
	/**
	 * Runs the account check off the UI thread and routes the user by its JSON reply. The progress
	 * dialog created in onPreExecute is dismissed in onPostExecute, so the two must stay paired.
	 */
	private static class checkTelTask extends AsyncTask<String, Integer, String>{

		private ProgressDialog dialog;
		private Context context;
		
		public checkTelTask(Context ctx){
			context = ctx;
		}
		@Override
		protected String doInBackground(String... params) {
			return ElvaNoRequest.checkTel(params[0], params[1], params[2]);
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			dialog.dismiss();
			// A null reply is shown with the generic failure string.
			if(result == null){
				new NoteDialog(context, context.getResources().getString(Setting.findId(context, "com_elvano_game_dialog_failed", "string"))).show();
			}else{
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if(status == 0){
						JSONObject j = json.getJSONObject("data");
						// With at most one account for the number, the normal login screen opens.
						// With more, the raw account array is passed as a JSON string extra so the
						// selection screen can list them.
						if(j.getInt("count") <= 1){
							Intent intent = new Intent(context, ElvaNoLoginActivity.class);
							context.startActivity(intent);
						}else{
							JSONArray array =j.getJSONArray("account");
							Intent intent = new Intent(context, SelectElvaNoPassport.class);
							intent.putExtra("result", array.toString());
							context.startActivity(intent);
						}
					}else{
						String desc = json.getString("desc");
						if(desc == null || desc.equals("")){
							desc = context.getResources().getString(Setting.findId(context, "com_elvano_game_dialog_failed", "string"));
							
						}
						new NoteDialog(context, desc).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
					new NoteDialog(context, context.getResources().getString(Setting.findId(context, "com_elvano_game_dialog_failed", "string"))).show();
				}
			}
			
		}
		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(context, "", "正在检查账号...");
			dialog.setCancelable(false);
			super.onPreExecute();
		}
		
	}
	
	public static void openKeFu(Activity activity, String codeKey, String role_name, String server_id){
		UuzuProxy.openKeFu(activity, codeKey, role_name ,server_id);
	}
	
	public static void showBBSView(Activity activity){
		UuzuProxy.showBBSView(activity);
	}
	/**
	 * 检查游戏更新
	 */
	public static void checkVersion(Activity act,CheckVersion.CheckUpdateListener checkUpdateListener){
		UuzuProxy.checkVersion(act, checkUpdateListener);
	}
	
	/**
	 * Only "xml" or "json", in any letter case, change the format, so "JSON" becomes "json". Null
	 * or any other value keeps the previous format.
	 */
	public static void setResultFormat(String format){
		if(format != null){
			if(format.toLowerCase().equals("xml")){
				ElvaNo.getInstance().return_format = "xml";
			}else if(format.toLowerCase().equals("json")){
				ElvaNo.getInstance().return_format = "json";
			}
		}
	}
	
	public static String getOPID(){
		return ElvaNo.getInstance().op_id;
	}
	
	public static String getSpreaderId(){
		return ElvaNo.getInstance().spreader_id;
	}
	
	public static void pay(Activity activity, String serverId, String sum, String extra, OnAlipayOrderListener listener){
		UuzuProxy.showPayView(activity, serverId, sum, extra, listener);
	}
	
}
