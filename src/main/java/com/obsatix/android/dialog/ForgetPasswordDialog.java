/*
 * Shows fixed help text on recovering a password and on how to get support, and closes when its ok
 * button is pressed.
 */
package com.obsatix.android.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.obsatix.android.util.Util;

public class ForgetPasswordDialog extends Dialog implements View.OnClickListener {

	/**
	 * Uses a theme chosen by the caller instead of the style resource named dialog.
	 */
	public ForgetPasswordDialog(Context context, int theme) {
		super(context, theme);
	}

	public ForgetPasswordDialog(Context context) {

		super(context, Util.findId(context, "dialog", "style"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Context ctx = getContext();
		setContentView(Util.findId(ctx, "forget_password_dialog", "layout"));
		TextView tv = (TextView) this.findViewById(Util.findId(ctx,
				"forget_password_message", "id"));
		
		// Html.fromHtml turns the br tags into line breaks and the font tags into red text spans,
		// and the result is set as the message.
		tv.setText(Html.fromHtml("请通过电脑访问<font color=\"#ff0000\">passport.example</font>找回密码<br>"
						+ "如果有其他问题，请通过以下方式联系我们:<br>"
						+ "客服电话：<font color=\"#ff0000\">400 000 0000</font><br>"
						+ "在线客服：<font color=\"#ff0000\">support.example/online/login</font>"));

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
