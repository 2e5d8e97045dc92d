/*
 * Lazily creates one shared settings instance: init records the game id and app key and reads the
 * channel ids from an asset, and the login screens later read these fields and the login callback
 * through getInstance().
 */
package com.elvano.game.sdk;

import android.app.Activity;

import com.elvano.game.sdk.listener.OnLoginCallBack;
import com.elvano.game.sdk.pop.NoteDialog;

import java.io.IOException;
import java.io.InputStream;

public class ElvaNo {

	private static ElvaNo elvano = null;
	public String game_id;
	public String op_id;
	public String spreader_id;
	public String appKey;
	public String return_format = "xml";
	
	public OnLoginCallBack loginCallBack;

	private ElvaNo() {
	}

	public static ElvaNo getInstance() {
		if (elvano == null) {
			elvano = new ElvaNo();
		}
		return elvano;
	}
	
	/**
	 * Chooses the request base URL, then runs the plain init, so the three-argument init keeps
	 * whatever URL was set before.
	 */
	public void init(Activity activity, String game_id, String appKey,boolean isTestServer){
		if(isTestServer){
			ElvaNoRequest.SERVER_URL = "http://testapi.gamesdk.example/sdk/mobile/";
		}else{
			ElvaNoRequest.SERVER_URL = "http://api.gamesdk.example/sdk/mobile/";
		}
		init(activity, game_id, appKey);
	}

	public void init(Activity activity, String game_id, String appKey) {
		this.game_id = game_id;
		this.appKey = appKey;
		
		StringBuffer out = new StringBuffer();
		byte[] b = new byte[1024];

		// The packid asset is read as comma-separated text whose first two fields become op_id and
		// spreader_id; a missing asset or a text without a comma shows a note dialog, and in the
		// latter case op_id is already set.
		try (InputStream in = activity.getAssets().open("packid")) {
			for (int n; (n = in.read(b)) != -1;) {
				out.append(new String(b, 0, n));
			}

			String[] arr = out.toString().split(",");
			op_id = arr[0];
			spreader_id = arr[1];
		} catch (IOException | ArrayIndexOutOfBoundsException e) {
			e.printStackTrace();
			NoteDialog dialog = new NoteDialog(activity, "assets文件夹下缺少配置文件");
			dialog.show();
		}

	}

}
