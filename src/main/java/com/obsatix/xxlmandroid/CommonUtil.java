/*
 * Checks for an active network connection and deletes files or directory trees.
 */
package com.obsatix.xxlmandroid;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

public class CommonUtil {

	public static boolean checkConnection(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 删除文件或整个文件夹 */
	public static void delete(File file) {
		// listFiles is null for a plain file or on an I/O error, so the recursion stops and only
		// the entry itself is deleted.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
