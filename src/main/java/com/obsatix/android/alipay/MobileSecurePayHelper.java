/*
 * Checks that the Alipay secure-payment package is installed before paying. detectMobile_sp
 * returns at once; when the package is missing it shows a prompt whose confirm button calls
 * install, which copies the bundled installer from assets to the cache directory and opens it with
 * the system package installer.
 */
package com.obsatix.android.alipay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * 检测支付宝安全支付服务是否已安装,未安装时提示用户安装
 */
public class MobileSecurePayHelper {
	public static final String ALIPAY_PACKAGE = "com.alipay.android.app";

	Activity mActivity;

	public MobileSecurePayHelper(Activity activity) {
		this.mActivity = activity;
	}

	public boolean detectMobile_sp() {
		try {
			// Throws NameNotFoundException when the package is absent; flags 0 asks for no extra
			// info.
			mActivity.getPackageManager().getPackageInfo(ALIPAY_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			new AlertDialog.Builder(mActivity).setTitle("安装提示")
					.setMessage("为保证您的交易安全，需要您安装支付宝安全支付服务，才能进行付款。\n\n点击确定，立即安装。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							install();
						}
					}).setNegativeButton("取消", null).show();
			// Returns false while the prompt is still open; installing happens later, outside this
			// call.
			return false;
		}
	}

	/** 安装assets里附带的安全支付服务 */
	void install() {
		try {
			File apk = new File(mActivity.getCacheDir(), PartnerConfig.ALIPAY_PLUGIN_NAME);
			InputStream in = mActivity.getAssets().open(PartnerConfig.ALIPAY_PLUGIN_NAME);
			FileOutputStream out = new FileOutputStream(apk);
			byte[] buffer = new byte[8 * 1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
			mActivity.startActivity(intent);
		} catch (Exception e) {
			// Any failure in copying or launching ends in a short toast only.
			Toast.makeText(mActivity, "安装失败", Toast.LENGTH_SHORT).show();
		}
	}
}
