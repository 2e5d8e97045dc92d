/*
 * Builds a short toast centred on screen from either literal text or a string resource id, and
 * shows it only when show() is called.
 */
package com.obsatix.android.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

/**
 * Silences lint's warning about a makeText result not shown at once, since showing is left to
 * show().
 */
@SuppressLint("ShowToast")
public class MyToast {
	Toast toast;
	public MyToast(Context context,String text){
		toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}
	public MyToast(Context context,int stringId){
		toast = Toast.makeText(context, stringId, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
	}
	public void show(){
		toast.show();
	}
}
