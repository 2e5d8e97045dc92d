/*
 * Lets the user pick or type a top-up amount, then turns it into an order whose payment page opens
 * in a dialog. The five preset buttons and the edit box both hold the amount, and the text watcher
 * keeps the note line at ten times that amount. Submit starts PayTask, which asks the runner for
 * an order id, hands an order XML to the shared singleton's order listener, posts the order and
 * opens the returned payUrl in a CaiFuTongDialog. The intent extras serverId, sum and append are
 * read once in setViews and reused by the task.
 */
package com.obsatix.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsatix.android.caifutong.CaiFuTongConfig;
import com.obsatix.android.dialog.CaiFuTongDialog;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.SubmitOrder;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;
import com.obsatix.android.util.UuzuUser;

import org.json.JSONException;
import org.json.JSONObject;

public class CaiFuTongActivity_bak extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Message.what value that mHandler turns into a result dialog.
	 */
	static final int CAIFUTONG_PAY_RESULT = 31;
	
	/**
	 * Filled from intent extras in setViews; getStringExtra gives null for a missing extra, so
	 * these may be null afterwards.
	 */
	String serverId = "";
	String sum = "";
	String append = "";
	
	private Button btn10,btn50,btn100,btn500,btn1000;
	private Button btn_submit;
	private EditText et_other_sum;
	private TextView tv_note;

	/**
	 * Runs on the thread that created the activity, so it can show dialogs; msg.obj must be a JSON
	 * string.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CAIFUTONG_PAY_RESULT:
				String strRet = (String)msg.obj;
				String statusCode = null;
				String info = null;
				String result = null;				
				try
				{
					JSONObject jo = new JSONObject(strRet);
					if (jo != null)
					{
						// Keys are read in order and a missing one throws, so with no "info" key
						// statusCode is set while info and result stay null.
						statusCode = jo.getString("statusCode");
						info = jo.getString("info");
						result = jo.getString("result");					
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}	
				
				// Missing values appear as the text "null" in the dialog.
				String ret = "statusCode = " + statusCode + ", info = " + info + ", result = " + result;
				// Not cancelable, so the user must press the button to close it.
				new AlertDialog.Builder(CaiFuTongActivity_bak.this).setTitle("支付结果").setMessage(ret).setPositiveButton("确定", new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog, int which) {
						
					}
				}).setCancelable(false).create().show();	
				break;
			}
		}
	};

	/**
	 * Keeps the note line in step with the edit box: "25" shows 250, and empty or non-numeric text
	 * shows 0.
	 */
	public android.text.TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

			try {
				int money = Integer.parseInt(s.toString());
				tv_note.setText(getSpan(money * 10 + ""));
			} catch (Exception e) {
				tv_note.setText(getSpan("0"));
				e.printStackTrace();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Layouts and ids are looked up by name through findId rather than generated R fields.
		setContentView(findId("caifutong", "layout"));
		findViews();
		setViews();
		setListeners();
	}

	private void findViews() {
		btn10 = (Button) findViewById(findId("btn10", "id"));
		btn50 = (Button) findViewById(findId("btn50", "id"));
		btn100 = (Button) findViewById(findId("btn100", "id"));
		btn500 = (Button) findViewById(findId("btn500", "id"));
		btn1000 = (Button) findViewById(findId("btn1000", "id"));
		btn_submit = (Button) findViewById(findId("submit_btn", "id"));
		et_other_sum = (EditText) findViewById(findId("sum", "id"));
		tv_note = (TextView) findViewById(findId("sum_note", "id"));
	}

	private void setViews() {
		// Each label comes from the "sum" format string with its fixed amount.
		btn10.setText(getFormatString(findId("sum", "string") , 10 + ""));
		btn50.setText(getFormatString(findId("sum", "string") , 50 + ""));
		btn100.setText(getFormatString(findId("sum", "string") , 100 + ""));
		btn500.setText(getFormatString(findId("sum", "string") , 500 + ""));
		btn1000.setText(getFormatString(findId("sum", "string") , 1000 + ""));
		
		serverId = getIntent().getStringExtra("serverId");
		sum = getIntent().getStringExtra("sum");
		try {
			// Only the five preset amounts highlight a button; any other number leaves the buttons
			// unhighlighted but still sets the note.
			int money = Integer.parseInt(sum);
			switch (money) {
			case 10:
				initButtons(1);
				break;
			case 50:
				initButtons(2);
				break;
			case 100:
				initButtons(3);
				break;
			case 500:
				initButtons(4);
				break;
			case 1000:
				initButtons(5);
				break;
			}
			
			// Set directly because the watcher is added later in setListeners, so text set here
			// does not trigger it.
			tv_note.setText(getSpan(money * 10 + ""));
		} catch (Exception e) {
			e.printStackTrace();
			tv_note.setText(getSpan("0"));
		}
		
		append = getIntent().getStringExtra("append");
		// Restores the raw extra text after initButtons and puts the cursor at the end.
		et_other_sum.setText(sum);
		et_other_sum.setSelection(et_other_sum.getText().toString().length());
	}

	private void setListeners() {
		findViewById(findId("back", "id")).setOnClickListener(this);
		et_other_sum.addTextChangedListener(watcher);
		btn10.setOnClickListener(this);
		btn50.setOnClickListener(this);
		btn100.setOnClickListener(this);
		btn500.setOnClickListener(this);
		btn1000.setOnClickListener(this);
		btn_submit.setOnClickListener(this);	
	}

	/**
	 * Index 1 to 5 writes 10, 50, 100, 500 or 1000 into the box, then reads it back; a button is
	 * highlighted (blue background, white text) only when both its index and the parsed amount
	 * match, and every other button is reset.
	 */
	public void initButtons(int index) {
		switch (index) {
		case 1:
			et_other_sum.setText("10");
			break;
		case 2:
			et_other_sum.setText("50");
			break;
		case 3:
			et_other_sum.setText("100");
			break;
		case 4:
			et_other_sum.setText("500");
			break;
		case 5:
			et_other_sum.setText("1000");
			break;
		}

		// Read back from the box so highlighting follows the actual text, not only the index.
		int sum = getSum();
		int btn = findId("btn_small_blue", "drawable");
		int btn_bg = findId("btn_small_white", "drawable");
		btn10.setBackgroundResource(index == 1 && sum == 10 ? btn : btn_bg);
		btn50.setBackgroundResource(index == 2 && sum == 50 ? btn : btn_bg);
		btn100.setBackgroundResource(index == 3 && sum == 100 ? btn : btn_bg);
		btn500.setBackgroundResource(index == 4 && sum == 500 ? btn : btn_bg);
		btn1000
				.setBackgroundResource(index == 5 && sum == 1000 ? btn : btn_bg);

		int white = getResources().getColor(findId("white", "color"));
		int blue = getResources().getColor(findId("blue", "color"));
		btn10.setTextColor(index == 1 && sum == 10 ? white : blue);
		btn50.setTextColor(index == 2 && sum == 50 ? white : blue);
		btn100.setTextColor(index == 3 && sum == 100 ? white : blue);
		btn500.setTextColor(index == 4 && sum == 500 ? white : blue);
		btn1000.setTextColor(index == 5 && sum == 1000 ? white : blue);

		// Keeps the cursor after the last digit once the text is replaced.
		et_other_sum.setSelection(et_other_sum.getText().toString().length());
	}

	/**
	 * Returns 0 for empty, non-numeric or out-of-range text, which onClick treats as no amount.
	 */
	private int getSum() {
		int sum = 0;
		try {
			sum = Integer.parseInt(et_other_sum.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}
	
	/**
	 * Formats the you_get_money string with the amount, colors the amount brown starting at
	 * character 5 and bolds from 5 to the end; for "500" the color covers characters 5 to 7, so
	 * the formatted string must place the number at index 5.
	 */
	public SpannableStringBuilder getSpan(String sum) {
		String all = getFormatString(findId("you_get_money", "string"), sum);
		int start = 5;
		int end = all.length();
		SpannableStringBuilder style = new SpannableStringBuilder(all);
		int color = getResources().getColor(findId("brown", "color"));
		style.setSpan(new ForegroundColorSpan(color), start,
				start + sum.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), start,
				end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		return style;
	}

	/**
	 * Formats a string resource with the given arguments using the default locale.
	 */
	private String getFormatString(int strId, Object... formatArgs) {
		Resources res = getResources();
		return String.format(res.getString(strId), formatArgs);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Back is matched by looked-up id because it has no field.
		if (id == findId("back", "id")) {
			Util.dismissKeyBoard(this, v);
			finish();
		} else if (id == btn10.getId()) {
			initButtons(1);
		} else if (id == btn50.getId()) {
			initButtons(2);
		} else if (id == btn100.getId()) {
			initButtons(3);
		} else if (id == btn500.getId()) {
			initButtons(4);
		} else if (id == btn1000.getId()) {
			initButtons(5);
		} else if (id == btn_submit.getId()) {
			Log.e("btn_submit", "btn_submit");
			
			// An amount of 0 starts no task and shows no message.
			if (getSum()!=0)
			{
				new PayTask().execute();				
			}
		}
	}
	
	/**
	 * onPreExecute shows a progress dialog, doInBackground makes the network calls,
	 * onProgressUpdate relabels the dialog once an order id exists, and onPostExecute dismisses it
	 * and opens the pay URL; a null result opens nothing.
	 */
	class PayTask extends AsyncTask<String, String, String> {

		ProgressDialog dialog;

		@Override
		protected String doInBackground(String... strs) {
			AsyncUuzuRunner runner = new AsyncUuzuRunner();
			UuzuUser user = AccessPreferencesKeeper.readUserInfo(CaiFuTongActivity_bak.this);

			// The amount is taken from the edit box at this point, not from when submit was
			// pressed.
			String orderResult = runner.getOrderId("2", serverId,
					CaiFuTongConfig.CHANNEL, getSum() + "", user.uuid,
					Uuzu.getInstance().op_id, Uuzu.getInstance().spreader_id, append);
			
			Log.e("CaiFuTongActivity orderResult", orderResult);
			
			try {
				JSONObject json = new JSONObject(orderResult);
				int status = json.getInt("status");
				// Status 0 means an order id was issued; any other status is reported to the
				// listener with the raw response.
				if (status == 0) {
					String orderId = json.getJSONObject("data").getString(
							"orderId");
					// Switches the progress text before the second request.
					this.publishProgress("order");
					
					String orderXML = SubmitOrder.buildOrderXML(orderId, append);
					// The listener gets the order XML before the order is posted, so it hears of
					// success even if posting then fails.
					if (Uuzu.getInstance().alipayOrderListener != null) {
						Uuzu.getInstance().alipayOrderListener
								.getOrderSuccess(orderXML);
					}
					
					String result = runner.postOrder(orderId);
					JSONObject j = new JSONObject(result);
					// A non-zero status here reaches return null without a failure callback.
					if (j.getInt("status") == 0) {
						return j.getString("payUrl");
					}
				} else {
					if (Uuzu.getInstance().alipayOrderListener != null) {
						Uuzu.getInstance().alipayOrderListener
								.getOrderFailed(orderResult);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				if (Uuzu.getInstance().alipayOrderListener != null)
					Uuzu.getInstance().alipayOrderListener
							.getOrderFailed(e.toString());
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Cleared so a repeated call cannot dismiss it twice.
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			if (result != null) {
				// This local dialog hides the progress-dialog field inside this block.
				CaiFuTongDialog dialog = new CaiFuTongDialog(
						CaiFuTongActivity_bak.this);
				dialog.setUrl(result);
				dialog.show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(CaiFuTongActivity_bak.this, "",
					"正在获取订单...");
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// Only the "order" progress value changes the message.
			if (values[0].equals("order"))
				dialog.setMessage("正在加载财付通支付页面...");
		}
	}
}
