/*
 * Dropdown popup that lists accounts in the ListView named "listview". Callers provide the adapter
 * and the item click listener through the setters. It is built with a fixed width and focus, uses
 * a named drawable as its background, and closes when touched outside.
 */
package com.elvano.game.sdk.pop;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.elvano.game.sdk.Setting;

public class SelectAccountPop extends BasePopUp {
	ListView listview;

	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		listview.setOnItemClickListener(l);
	}

	public void setAdapter(BaseAdapter adapter) {
		listview.setAdapter(adapter);
	}

	public SelectAccountPop(Activity activity, int pop_layoutId, int w) {
		super(activity, pop_layoutId, w);

		listview = (ListView) popView.findViewById(Setting.findId(activity, "listview", "id"));
		this.popUp.setOutsideTouchable(true);
		this.popUp.setBackgroundDrawable(activity.getResources().getDrawable(activity.getResources().getIdentifier("elvano_editbox_dropdown_background", "drawable", activity.getPackageName())));
		this.popUp.setTouchInterceptor(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				boolean ret = false;
				// popUp.dismiss() is called directly, not BasePopUp.dismiss, so the
				// OnClosedListener isn't notified; returning true consumes the event.
				if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					popUp.dismiss();
					ret = true;
				}

				return ret;
			}
		});

	}

}
