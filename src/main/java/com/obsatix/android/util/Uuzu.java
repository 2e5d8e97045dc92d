/*
 * Holds process-wide SDK settings in a lazily created singleton: app id and key, op and spreader
 * ids, login and payment listeners, the server choice and screen orientation. init() stores these
 * and points AsyncUuzuRunner's static SERVER and PAY_SERVER at the test or live hosts. Requests
 * built from those addresses therefore need init() to run first.
 */
package com.obsatix.android.util;

import android.content.res.Configuration;

import com.obsatix.android.callback.LoginAndBindListener;
import com.obsatix.android.callback.OnAlipayOrderListener;

public class Uuzu {
	private static Uuzu uz = null;
	
	public String appId;
	public String appKey;
	public String op_id;
	public String spreader_id;
	public LoginAndBindListener loginAndBindListener;
	public OnAlipayOrderListener alipayOrderListener;
	public boolean isTestServer = true;
	
	public int orientation = Configuration.ORIENTATION_PORTRAIT;
	
	private Uuzu(){
		
	}
	
	/**
	 * Creates the instance on the first call and returns that same one afterwards.
	 */
	public static Uuzu getInstance(){
		if(uz==null){
			uz = new Uuzu();
		}
		return uz;
	}

	private void initServerUrl(boolean isTestServer){
		if(isTestServer){
			AsyncUuzuRunner.SERVER = "http://qaapi.sdk.example/gameInterFace/default/";
			AsyncUuzuRunner.PAY_SERVER = "http://qapassport.sdk.example/";
		}else{
			AsyncUuzuRunner.SERVER = "http://api.sdk.example/gameInterFace/default/";
			AsyncUuzuRunner.PAY_SERVER = "http://passport.sdk.example/";
		}
		MyLog.e("AsyncUuzuRunner.SERVER", AsyncUuzuRunner.SERVER);
		MyLog.e("AsyncUuzuRunner.PAY_SERVER", AsyncUuzuRunner.PAY_SERVER);
	}

	public void init(String appId,String key, String op_id, String spreader_id, boolean isTestServer) {
		this.appId = appId;
		this.appKey = key;
		this.op_id=op_id;
		this.spreader_id=spreader_id;
		this.isTestServer = isTestServer;
		
		initServerUrl(isTestServer);
	}
	
	/**
	 * Runs the base init first, then overrides the default portrait orientation.
	 */
	public void init(String appId,String key, String op_id, String spreader_id, boolean isTestServer, int orientation) {
		init(appId, key, op_id, spreader_id, isTestServer);
		this.orientation = orientation;
	}
}
