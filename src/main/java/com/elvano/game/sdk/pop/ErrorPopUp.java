/*
 * Popup that shows an error text in the TextView named "error_msg" inside the inflated layout.
 */
package com.elvano.game.sdk.pop;

import android.app.Activity;
import android.widget.TextView;

/*
 * 已经弃用
 */
@Deprecated
public class ErrorPopUp extends BasePopUp {
	TextView tv_error_msg;

	public ErrorPopUp(Activity activity, int pop_layoutId) {
		super(activity, pop_layoutId);
		// The id is resolved by name at runtime; if the layout lacks error_msg, tv_error_msg is
		// null and setText throws a NullPointerException.
		int id = activity.getResources().getIdentifier("error_msg", "id",
				activity.getPackageName());
		tv_error_msg = (TextView) popUp.getContentView().findViewById(id);
	}

	public ErrorPopUp(Activity activity, int pop_layoutId, int x, int y) {
		super(activity, pop_layoutId, x, y);
		int id = activity.getResources().getIdentifier("error_msg", "id",
				activity.getPackageName());
		tv_error_msg = (TextView) popUp.getContentView().findViewById(id);

	}

	public void setText(String error_msg) {
		tv_error_msg.setText(error_msg);
	}
}
