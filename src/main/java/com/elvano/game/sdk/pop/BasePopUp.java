/*
 * Wraps a PopupWindow whose content view is inflated from a layout resource through the given
 * Activity, sized either to wrap its content or to a fixed width. show places it at the x, y
 * offsets set by a constructor or by setXY, while the showAsDropDown variants anchor it to a view.
 * dismiss notifies the optional close listener and then closes the window.
 */
package com.elvano.game.sdk.pop;

import android.app.Activity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class BasePopUp {
	public View popView;
	public PopupWindow popUp;
	public Activity activity;
	int x;
	int y;
	private OnClosedListener closeListener;

	public void setOnClosedListener(OnClosedListener l) {
		this.closeListener = l;

	}

	public BasePopUp(Activity activity, int pop_layoutId) {
		this.activity = activity;
		popView = activity.getLayoutInflater().inflate(pop_layoutId,
				null, false);
		popUp = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Only this constructor makes the window focusable; SelectAccountPop builds on it.
	 */
	public BasePopUp(Activity activity, int pop_layoutId, int w) {
		this.activity = activity;
		popView = activity.getLayoutInflater().inflate(pop_layoutId,
				null, false);

		popUp = new PopupWindow(popView, w,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		popUp.setFocusable(true);

	}

	public BasePopUp(Activity activity, int pop_layoutId, int x, int y) {
		this.activity = activity;
		popView = activity.getLayoutInflater().inflate(pop_layoutId,
				null, false);
		popUp = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		this.x = x;
		this.y = y;
	}

	public void setXY(int x, int y) {
		this.x = x;
		this.y = y;

	}

	public boolean isShowing() {

		return popUp.isShowing();
	}

	/**
	 * With LEFT|TOP gravity, x and y are pixel offsets from the top-left of the window that holds
	 * view_id; both stay 0 unless set.
	 */
	public void show(Activity ac, int view_id) {
		if (popUp != null)
			popUp.showAtLocation((View) ac.findViewById(view_id), Gravity.LEFT
					| Gravity.TOP, x, y);
	}

	public void showAsDropDown(View v) {
		if (popUp != null)
			popUp.showAsDropDown(v);
	}

	public void showAsDropDown(View v, int x, int y) {
		if (popUp != null)
			popUp.showAsDropDown(v, x, y);
	}

	public void dismiss() {
		Log.e("PopUp", "dismiss popUp");
		// The listener runs before the window closes, even if it isn't showing; closing popUp
		// directly, as SelectAccountPop does on outside touches, skips it.
		if (closeListener != null) {
			closeListener.onClosed();
		}
		if (popUp != null)
			popUp.dismiss();
	}

	public interface OnClosedListener {
		abstract void onClosed();
	}

}
