/*
 * Shows a caller-supplied text in a dialog that is 80% of the screen wide, and closes when its ok
 * button is pressed.
 */
package com.obsatix.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.obsatix.android.util.Util;

/***
 * 文字说明对话框
 * 
 * 
 */
public class NoteDialog extends Dialog implements View.OnClickListener {
	/**
	 * Read only in onCreate, so setText or the text constructor must run before the dialog is
	 * first shown. Changes made after that do not reach the shown view.
	 */
	String text;

	public void setText(String text) {
		this.text = text;
	}

	/**
	 * Uses a theme chosen by the caller instead of the style resource named dialog.
	 */
	public NoteDialog(Context context, int theme) {
		super(context, theme);
	}

	public NoteDialog(Context context) {

		super(context, Util.findId(context, "dialog", "style"));
	}

	public NoteDialog(Context context, String text) {
		super(context, Util.findId(context, "dialog", "style"));
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context ctx = getContext();
		setContentView(Util.findId(ctx, "note_dialog", "layout"));

		WindowManager wm = this.getWindow().getWindowManager();
		Display display = wm.getDefaultDisplay();
		WindowManager.LayoutParams lp = this.getWindow().getAttributes();
		// For a display 1080 pixels wide, 1080 * 0.8 = 864.0, which is cast to 864. The cast drops
		// any fraction.
		lp.width = (int) ((double) display.getWidth() * 0.8);// 宽度为屏幕宽度80%
		this.getWindow().setAttributes(lp);

		TextView tv = (TextView) this.findViewById(Util.findId(ctx, "note",
				"id"));
		// A null text leaves the view showing nothing.
		tv.setText(text);
		this.findViewById(Util.findId(ctx, "ok", "id")).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The clicked view's id is compared with the resource named ok, which is looked up again
		// on each click.
		if (v.getId() == Util.findId(getContext(), "ok", "id")) {
			this.dismiss();
		}
	}
}
