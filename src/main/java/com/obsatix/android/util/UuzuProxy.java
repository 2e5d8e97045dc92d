/*
 * Gives a host game static entry points into the SDK. The init variants fill the Uuzu singleton.
 * The other methods read the saved user through AccessPreferencesKeeper, then either start an SDK
 * activity or run login requests through AsyncUuzuRunner. Listeners are stored on the singleton
 * before an activity starts, so that screen can report back through them. onFastGame picks its
 * path from the saved user's type, and successful logins reach the caller as the XML built by
 * buildLoginResultXML.
 */
package com.obsatix.android.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;
import android.widget.Toast;

import com.obsatix.android.BBSActivity;
import com.obsatix.android.BindRegisterActivity;
import com.obsatix.android.KeFuActivity;
import com.obsatix.android.MainActivity;
import com.obsatix.android.PayCenterActivity;
import com.obsatix.android.callback.FastLoginListener;
import com.obsatix.android.callback.LoginAndBindListener;
import com.obsatix.android.callback.OnAlipayOrderListener;
import com.obsatix.android.callback.OnCallBackListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlSerializer;

public class UuzuProxy {
	public static void init(String game_id, String apiKey, String op_id, String spreader_id, boolean isTestServer){
		// Always uses portrait orientation.
		Uuzu.getInstance().init(game_id, apiKey, op_id, spreader_id, isTestServer, Configuration.ORIENTATION_PORTRAIT);
	}
	
	public static void init(Activity activity, String game_id, String apiKey, boolean isTestServer, int orientation){
		// The orientation is set even when the asset-based init below returns early.
		init(activity, game_id, apiKey, isTestServer);
		Uuzu.getInstance().orientation = orientation;
	}
	
	/**
	 * Reads the "packid" asset as comma-separated text; its first two fields become op_id and
	 * spreader_id, e.g. "10,20" gives "10" and "20". A missing file or fewer than two fields shows
	 * a note dialog and leaves the singleton uninitialised.
	 */
	public static void init(Activity activity, String game_id, String apiKey, boolean isTestServer){
		StringBuffer out = new StringBuffer();
        try (InputStream in = activity.getAssets().open("packid")) {
        	byte[] b = new byte[1024];
            for (int n; (n = in.read(b)) != -1;) {
                out.append(new String(b, 0, n));
            }
        } catch (IOException e) {
            e.printStackTrace();
            Util.showNoteDialog(activity, "assets文件夹下缺少配置文件");
            return;
        }
        String[] arr = out.toString().split(",");
        if (arr.length < 2) {
            Util.showNoteDialog(activity, "assets文件夹下缺少配置文件");
            return;
        }
        MyLog.e("arr[0]", arr[0]+"--"+arr[1]);
		init(game_id, apiKey,arr[0],arr[1], isTestServer);
	}
	
	public static void showLoginView(Activity activity, LoginAndBindListener loginAndBindListener){
		UuzuUser uuzuUser = AccessPreferencesKeeper.readUserInfo(activity);
		int userType = Util.getUserType(uuzuUser);
		// Types 3 and 1 open MainActivity with the listener stored; every other type goes to the
		// bind screen.
		if(userType==3||userType==1){
			Uuzu.getInstance().loginAndBindListener = loginAndBindListener;
			Intent intent = new Intent(activity, MainActivity.class);
			activity.startActivity(intent);
		}else{
			showBindView(activity, loginAndBindListener);
		}
	}
	
	public static int getUserstatus(Activity activity) {
	   UuzuUser uuzuUser = AccessPreferencesKeeper.readUserInfo(activity);
	   return Util.getUserType(uuzuUser);
	}
	
	public static String getUserEmail(Activity activity) {
	   UuzuUser uuzuUser = AccessPreferencesKeeper.readUserInfo(activity);
	   return uuzuUser.getEmail();
	}
	
	public static void openKeFu(Activity activity, String codeKey, String role_name, String server_id){
		Intent intent = new Intent(activity,KeFuActivity.class);
		intent.putExtra("codeKey", codeKey);
		intent.putExtra("server_id", server_id);
		intent.putExtra("role_name", role_name);
		activity.startActivity(intent);
	}
	
	public static void onFastGame(final Activity activity, final FastLoginListener listener){
		// Created on the calling thread, which needs a Looper; it acts only on what 2, showing
		// msg.obj as a dialog, so the what 1 messages sent below have no effect here.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 2:
					Util.showNoteDialog(activity, (String)msg.obj);
					break;
				}
			}
		};
		
		final UuzuUser uuzuUser = AccessPreferencesKeeper.readUserInfo(activity);
		final AsyncUuzuRunner runner = new AsyncUuzuRunner();
		int userType = Util.getUserType(uuzuUser);
		System.out.println("userType = " + userType);
		// Type 3 first registers a quick account and then logs in with the uuid and password it
		// returns; type 2 logs in with the saved uuid; any other type logs in by email.
		if(userType==3){
			runner.onFastRegist(activity, new OnCallBackListener() {
				@Override
				public void onUuzukError(String msg) {
					AsyncUuzuRunner.closeDialog();
					listener.onFastLoginFailed(msg);
					Message msg2 = new Message();
					msg2.what = 2;
					msg2.obj = msg;
					handler.sendMessage(msg2);
				}

				@Override
				public void onComplete(String result) {
					try {
						MyLog.e("Util.NULL_USER", result);
						JSONObject jo = new JSONObject(result);
						jo = jo.getJSONObject("data");
						String uuid = jo.getString("uuid");
						String password = jo.getString("password");
						
						// The login request starts before the new credentials are saved, with an
						// empty email and a true flag.
						runner.onFastLogin(activity, uuid, password, listener, handler);
						
						AccessPreferencesKeeper.keepAccessUserInfo(activity, "", password, uuid, true);
						
					} catch (JSONException e) {
						e.printStackTrace();
						// A malformed reply goes through the same error path: the dialog closes,
						// the listener hears failure and a what 2 message shows the text.
						onUuzukError("获取数据失败...");
						return;
					}
					handler.sendEmptyMessage(1);
				}
			});
		}else if(userType==2){
				runner.onFastLogin(activity, uuzuUser.uuid, uuzuUser.getPassword(), listener, handler);
		}else{
			runner.onLogin(activity, uuzuUser.getEmail(), uuzuUser.getPassword(), new OnCallBackListener() {
				@Override
				public void onUuzukError(String msg) {
					AsyncUuzuRunner.closeDialog();
					listener.onFastLoginFailed(msg);
					Message msg2 = new Message();
					msg2.what = 2;
					msg2.obj = msg;
					handler.sendMessage(msg2);
				}
				
				@Override
				public void onComplete(String result) {
					AsyncUuzuRunner.closeDialog();
					// A null XML means the reply lacked data, token, email or uuid, so it is
					// reported as an error and the listener never gets success.
					String loginXML = buildLoginResultXML(result);
					if (loginXML == null) {
						onUuzukError("获取数据失败...");
						return;
					}
					listener.onFastLoginSuccess(loginXML);
					JSONObject jo;
					try {
						jo = new JSONObject(result);
						jo = jo.getJSONObject("data");
						String uuzu_UNICKNAME = jo.getString("uuzu_UNICKNAME");
						String uuzu_UAUTH = jo.getString("uuzu_UAUTH");
						// Stores nickname and auth for later; a JSON failure here is only logged,
						// because success has already been reported.
						AccessPreferencesKeeper.keepUserAuth(activity, uuzu_UNICKNAME, uuzu_UAUTH);
					} catch (JSONException e) {
						e.printStackTrace();
					}	
					handler.sendEmptyMessage(1);
				}
			});
		}
	}
	
	/**
	 * Turns a login reply's data.token, data.email and data.uuid into a utf-8 XML document whose
	 * root holds token, email and uuid elements in that order. Any parse or serializer exception
	 * makes it return null.
	 */
	public static String buildLoginResultXML(String result){
		String loginResultXML=null;
		try {
			JSONObject jo = new JSONObject(result);
			jo = jo.getJSONObject("data");
			String token = jo.getString("token");
			String email = jo.getString("email");
			String uuid = jo.getString("uuid");
			
			XmlSerializer serializer = Xml.newSerializer();
			StringWriter writer = new StringWriter();
			serializer.setOutput(writer);
			serializer.startDocument("utf-8", null);
			serializer.startTag("", "root");
			serializer.startTag("", "token");
			serializer.text(token);
			serializer.endTag("", "token");
			serializer.startTag("", "email");
			serializer.text(email);
			serializer.endTag("", "email");
			serializer.startTag("", "uuid");
			serializer.text(uuid);
			serializer.endTag("", "uuid");
			serializer.endTag("", "root");
			serializer.endDocument();
			
			loginResultXML=writer.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return loginResultXML;
	}
	
	public static void showBindView(Activity activity, LoginAndBindListener loginAndBindListener){
		Uuzu.getInstance().loginAndBindListener = loginAndBindListener;
		Intent intent = new Intent(activity, BindRegisterActivity.class);
		activity.startActivity(intent);
	}
	
	public static void showPayView(Activity activity, String serverId, String sum, String append, OnAlipayOrderListener alipayOrderListener){
		UuzuUser uuzuUser = AccessPreferencesKeeper.readUserInfo(activity);
		MyLog.e("showPayView", "showPayViewserverId = "+serverId+",sum="+sum);
		// A missing user, or one with both an empty email and an empty uuid, counts as not logged
		// in, so the pay screen is not started.
		if(uuzuUser==null||(uuzuUser.getEmail().equals("")&&uuzuUser.uuid.equals(""))){
			Toast.makeText(activity, "请先登陆", Toast.LENGTH_LONG).show();
			return;
		}
		Uuzu.getInstance().alipayOrderListener = alipayOrderListener;
		Intent intent = new Intent(activity, PayCenterActivity.class);
		intent.putExtra("serverId", serverId);
		intent.putExtra("sum", sum);
		intent.putExtra("append", append);
		activity.startActivity(intent);
	}
	
	public static UuzuUser getUuzuUser(Activity activity){
		return AccessPreferencesKeeper.readUserInfo(activity);
	}
	
	/**
	 * Reads op_id and spreader_id from the singleton, so init must come first. CheckVersion is
	 * built on the calling thread, which needs a Looper for its Handler.
	 */
	public static void checkVersion(Activity activity, CheckVersion.CheckUpdateListener checkUpdateListener){
		Uuzu uz = Uuzu.getInstance();
		CheckVersion check = new CheckVersion(activity,uz.op_id,uz.spreader_id);
		check.setCheckUpdateListener(checkUpdateListener);
		check.check();
	}
	
	public static void showBBSView(Activity activity){
		activity.startActivity(new Intent(activity, BBSActivity.class));
	}
	
	public static String getOPID(){
		// String.valueOf logs "null" when init has not set the id.
		Log.e("getOPID", String.valueOf(Uuzu.getInstance().op_id));
		return Uuzu.getInstance().op_id;
	}
	
	public static String getSpreaderId(){
		Log.e("getSpreaderId", String.valueOf(Uuzu.getInstance().spreader_id));
		return Uuzu.getInstance().spreader_id;
	}
}
