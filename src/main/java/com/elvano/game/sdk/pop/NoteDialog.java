/*
 * Dialog with the title "提示", a message and one ok button that dismisses it. The message comes
 * from the String constructor or from setText. text is read only in onCreate, which runs on first
 * show, so setText has to be called before then; later calls don't change what is displayed.
 */
package com.elvano.game.sdk.pop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.elvano.game.sdk.Setting;

public class NoteDialog extends Dialog implements View.OnClickListener {

	public void setText(String text) {
		this.text = text;
	}

	String text;

	public NoteDialog(Context context, int id) {
		super(context, id);

	}

	public NoteDialog(Context context) {
		super(context, Setting.findId(context, "dialog", "style"));

	}

	public NoteDialog(Context context, String text) {
		super(context, Setting.findId(context, "dialog", "style"));
		this.text = text;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getContext();
		setContentView(Setting.findId(context, "com_elvano_note_dialog", "layout"));
		getWindow().getWindowManager();

		WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		getWindow().setAttributes(p);

		// Centers the dialog window on the screen.
		getWindow().setGravity(Gravity.CENTER);

		TextView title = (TextView) findViewById(Setting.findId(context, "title", "id"));
		title.setText("提示");

		TextView tv = (TextView) findViewById(Setting.findId(context, "note", "id"));
		// A null text shows as an empty message.
		tv.setText(text);

		// INVISIBLE hides the back button but keeps its space, unlike GONE in
		// ForgetPasswordDialog.
		findViewById(Setting.findId(context, "back", "id")).setVisibility(View.INVISIBLE);
		findViewById(Setting.findId(context, "ok", "id")).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == Setting.findId(getContext(), "ok", "id")) {
			dismiss();
		}

	}

}
