/*
 * Dialog that shows fixed HTML text on recovering a password and on contact options, with an ok
 * button that closes it. Its style, layout, view ids and title string are all looked up by name
 * through Setting.findId, so the host app must provide resources with those names.
 */
package com.elvano.game.sdk.pop;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.elvano.game.sdk.Setting;

public class ForgetPasswordDialog extends Dialog implements View.OnClickListener {

	public ForgetPasswordDialog(Context context, int id) {
		super(context, id);

	}

	public ForgetPasswordDialog(Context context) {
		super(context, Setting.findId(context, "dialog", "style"));

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Context context = getContext();
		setContentView(Setting.findId(context, "com_elvano_forget_password_dialog", "layout"));
		TextView tv = (TextView) findViewById(Setting.findId(context, "forget_password_message", "id"));
		// Html.fromHtml renders the font tags as red text spans and each <br> as a line break.
		tv.setText(Html
				.fromHtml("请通过电脑访问<font color=\"#ff0000\">passport.example</font>找回密码<br>如果有其他问题，请通过以下方式联系我们:<br>客服电话：<font color=\"#ff0000\">400 000 0000</font><br>在线客服：<font color=\"#ff0000\">support.example/online/login</font>"));

		findViewById(Setting.findId(context, "ok", "id")).setOnClickListener(this);
		// GONE hides the back button and also removes the space it took.
		findViewById(Setting.findId(context, "back", "id")).setVisibility(View.GONE);

		TextView title = (TextView) findViewById(Setting.findId(context, "title", "id"));
		title.setText(context.getResources().getString(Setting.findId(context, "com_elvano_game_info_note", "string")));
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// The id is compared against a fresh name lookup because ids from findId aren't
		// compile-time constants.
		if (id == Setting.findId(getContext(), "ok", "id")) {
			dismiss();
		}
	}

}
