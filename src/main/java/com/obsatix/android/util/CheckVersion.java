/*
 * Checks a server for a newer app version and, when one exists, walks the user through a mandatory
 * download and install. check() fetches JSON on a worker thread and compares the dotted version it
 * reports against the installed versionCode. It then posts message 1 or 2 to a Handler tied to the
 * thread that constructed this object, which shows either the update dialog or a no-storage
 * dialog. Choosing to upgrade runs DownLoadApkTask, which streams the APK into apkPath/apkName
 * and, on success, hands the file to the system installer and finishes the activity. The listener
 * gets noUpdate() on each path that ends without the update dialog.
 */
package com.obsatix.android.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckVersion {
	/**
	 * Download directory on external storage; the constructor creates it so DownLoadApkTask finds
	 * it already present.
	 */
	private String apkPath = Environment.getExternalStorageDirectory()+"/mjh/download";
	private String apkName = "mjh.apk";
	private String downloadUrl = "";
	private String version = "";
	private String op_id="";
	private String spread_id="";
	Activity activity;
	CheckUpdateListener checkUpdateListener;
	
	public CheckVersion(Activity activity,String op_id,String spread_id){
		this.op_id = op_id;
		this.spread_id = spread_id;
		this.activity = activity;
		File file = new File(apkPath);
    	if(!file.exists())
    		file.mkdirs();
    	chmod("755",apkPath); 
	}
	
	//读取sdcard,读写前必须进行赋予读写权限
	public void chmod(String permission, String path) {    
	    // Runtime.exec starts the chmod process without waiting for it, so this returns before the
	    // mode change is known to have happened, and its exit status is never read.
	    String command = "chmod -R " + permission + " " + path;   
	    Runtime run = Runtime.getRuntime();    
	    try {  
	        run.exec(command);    
	    } catch (IOException e) {    
	        e.printStackTrace();    
	    }  
	}  
	
	public void setCheckUpdateListener(CheckUpdateListener checkUpdateListener){
		this.checkUpdateListener = checkUpdateListener;
	}
	
	/**
	 * Runs on a new thread and writes version, downloadUrl and apkName, which the Handler-side
	 * dialog and the download task read afterwards.
	 */
	public void check(){
		new Thread(){
			public void run() {
				
				String jsonStr = new AsyncUuzuRunner().checkVersion(op_id, spread_id);
				if(jsonStr==null){
					if(checkUpdateListener!=null){
						checkUpdateListener.noUpdate();
					}
					return;
				}
				
				try {
					JSONObject jo = new JSONObject(jsonStr);
					int status = jo.getInt("status");
					// Only status 0 is treated as a reply with data; a missing "data", "version"
					// or "downloadURL" key throws JSONException and ends in noUpdate() below.
					if(status==0){
						jo = jo.getJSONObject("data");
						version = jo.getString("version");
						downloadUrl = jo.getString("downloadURL");
						if(hasNewVersion(version)){
							// Puts the version in front of the file name, e.g. version "2.1.3"
							// turns "mjh.apk" into "2.1.3_mjh.apk".
							apkName = version + "_" + apkName;
							String sdCardFlag = Environment.getExternalStorageState();
							// Without mounted external storage the APK cannot be saved, so message
							// 2 shows a dialog that finishes the activity.
							if(!Environment.MEDIA_MOUNTED.equals(sdCardFlag)){
								
								MyLog.e("sdCard", "不存在");
								
								handler.sendEmptyMessage(2);
								if(checkUpdateListener!=null){
									checkUpdateListener.noUpdate();
								}
							}else{
								MyLog.e("sdCard", "存在");
								handler.sendEmptyMessage(1);
							}
						}else{
							if(checkUpdateListener!=null){
								checkUpdateListener.noUpdate();
							}
						}
					}else{
						if(checkUpdateListener!=null){
							checkUpdateListener.noUpdate();
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					if(checkUpdateListener!=null){
						checkUpdateListener.noUpdate();
					}
				}
			};
		}.start();
	}
	
	/**
	 * Built as a field initializer during construction, so it uses the Looper of the constructing
	 * thread; that thread must have one, as the main thread does.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				showUpdateDialog();
				break;
			case 2:
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setMessage("sd不存在,无法进行更新").setNegativeButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						activity.finish();
					}
				}).show();
				break;
			}
		}
	};
	
	private boolean hasNewVersion(String version){
		try {
			MyLog.e("version", version);
			String[] arr = version.split("\\.");
			// Packs major.minor.patch as major*1000000 + minor*1000 + patch, e.g. "2.1.3" gives
			// 2001003. Fewer than three parts or a non-numeric part throws, is caught below, and
			// yields false.
			int versionCode = (int) (Integer.parseInt(arr[0])*1000000.0+Integer.parseInt(arr[1])*1000.0+Integer.parseInt(arr[2]));
			
			MyLog.e("new versionCode", versionCode+"");
			int ver = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
			MyLog.e("ver", ver+"");
			// Strictly greater: an equal code means no update.
			return versionCode>ver;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Removes any earlier file with the same name before offering the download. The dialog cannot
	 * be cancelled and has only the upgrade button, so the user can leave it only by upgrading.
	 */
	private void showUpdateDialog(){
		File file = new File(apkPath,apkName);
		MyLog.e("AlertDialog file", file.getPath()+"");
		if(file.exists())
    		file.delete();
		AlertDialog.Builder update = new AlertDialog.Builder(activity)
			.setCancelable(false)
			.setIcon(Util.findId(activity, "infoicon", "drawable"))
			.setTitle("升级提醒,此次更新为强制更新")
			.setMessage("检测到新版本:"+version)
			.setPositiveButton("现在升级",new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new DownLoadApkTask().execute();
				}
			});
			update.show();
	}
	
	/**
	 * 提示用户安装下载好的Apk
	 */
	private void install() {
		Intent i = new Intent();
		i.setAction(Intent.ACTION_VIEW);
		// Points an ACTION_VIEW intent at the downloaded file with the APK MIME type so the system
		// installer opens it; the activity is finished right after.
		i.setDataAndType(Uri.fromFile(new File(apkPath,apkName)), "application/vnd.android.package-archive");
		activity.startActivity(i);
		activity.finish();
	}
	
	/**
	 * Must be created on the UI thread because its constructor builds a ProgressDialog for the
	 * activity.
	 */
	class DownLoadApkTask extends AsyncTask<String, Integer, String> {
		private ProgressDialog dialog = null;
		/**
		 * Keeps the read loop running; onCancelled and onPostExecute clear it.
		 */
		boolean marker = true;
		private String SDCARD_NOT_EXIST = "sdcard not exist"; 

		public DownLoadApkTask() {
			dialog = onCreateDialog();
		}
		
		public ProgressDialog onCreateDialog() {
			ProgressDialog mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setMessage("正在下载");
			mProgressDialog.setMax(100);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
			return mProgressDialog;
		}
		
		@Override
		protected String doInBackground(String... params) {
			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
						URL url = new URL(downloadUrl);
						HttpURLConnection conn = (HttpURLConnection) url
								.openConnection();
						conn.connect();
						int length = conn.getContentLength();
						
						Log.e("length", length+"");
						
						InputStream is = conn.getInputStream();
						File file = new File(apkPath);
						// The directory must already be readable and writable; otherwise the
						// permission string is returned and shown as a toast in onPostExecute.
						if(file.canWrite() && file.canRead()){
							if (!file.exists())
								file.mkdirs();
							
							File apkFile = new File(apkPath,apkName);
							
							MyLog.e("apkFile", apkFile.getPath()+"--"+apkFile.getName());
							
							FileOutputStream fos = new FileOutputStream(apkFile);
							long count = 0;
							byte[] buffer = new byte[1024];
							while (marker) {
								int numread = is.read(buffer);
								if (numread <= 0) {
									break;
								}
								count += numread;
								// 写入文件
								fos.write(buffer, 0, numread);
								// Percent of the reported content length, e.g. 512000 of 1024000
								// bytes gives 50.
								int progress = (int) (((count * 1.0) / length) * 100);
								Log.e("count", count + "___" + length + "___" + progress);
								// 更新进度条
								publishProgress(progress);
							}// end while
							conn.disconnect();//关闭远程连接
							fos.close();
							is.close();
							return "ok";
						}else{
							Log.e("cannotWrite", "cannotWrite");
							return "没有权限";
						}
				} else {
					return SDCARD_NOT_EXIST;
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			// Reached only after a MalformedURLException or IOException, which onPostExecute
			// reports as a download failure.
			return "failed";
		}// end doInBackground

		@Override
		protected void onCancelled() {
			dialog.dismiss();
			marker = false;
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			marker = false;
			// The string returned from doInBackground picks the outcome; only "ok" leads to
			// install().
			if (result.equals(SDCARD_NOT_EXIST)) {
				Toast.makeText(activity, "SD卡不存在", Toast.LENGTH_LONG).show();
			}else if(result.equals("没有权限")){
				Toast.makeText(activity, "没有权限", Toast.LENGTH_LONG).show();
			} else if (result.equals("ok")) {
				install();
			} else {
				Toast.makeText(activity, "下载失败", Toast.LENGTH_LONG).show();
			}
		}

		@Override
		protected void onPreExecute() {
			dialog.show();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			dialog.setProgress(values[0]);
		}
		
	}//end inner class
	
	public interface CheckUpdateListener{
		void noUpdate();
		void hasUpdate();
	}
}
