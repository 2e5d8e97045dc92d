/*
 * Prepaid-card payment screen. The spinner picks a card amount, the form takes card number and
 * password, and PayTask first requests an order id for the stored user, then submits the card for
 * that order and shows the server's desc. Order results also go to the optional
 * alipayOrderListener on Uuzu, and publishProgress switches the progress text between the two
 * requests.
 */
package com.obsatix.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.SubmitOrder;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;
import com.obsatix.android.util.UuzuUser;

import org.json.JSONObject;

/**
 * 神州行充值卡支付:选择卡面额,输入卡号和密码,生成订单后把充值卡交给支付服务器
 */
public class ShenZhouActivity extends BaseActivity implements View.OnClickListener {
	/** 渠道号 */
	public static final String CHANNEL = "30";

	private Spinner sp_money;
	private EditText et_card_number, et_pwd;
	private TextView tv_pay_money;
	/**
	 * Intent extras; append goes into the order request and back to the listener in the order XML.
	 */
	String serverId = "";
	String append = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("shenzhoufu", "layout"));
		serverId = getIntent().getStringExtra("serverId");
		append = getIntent().getStringExtra("append");

		sp_money = (Spinner) findViewById(findId("money", "id"));
		et_card_number = (EditText) findViewById(findId("card_number", "id"));
		et_pwd = (EditText) findViewById(findId("pwd", "id"));
		tv_pay_money = (TextView) findViewById(findId("pay_money", "id"));

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, findId("money", "array"),
				findId("shenzhoufu_sinnper", "layout"));
		sp_money.setAdapter(adapter);
		sp_money.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Spinner items must parse as integers; the shown figure is the amount times 10,
				// so "50" displays 500.
				tv_pay_money.setText(String.format(getResources().getString(findId("you_get_money", "string")),
						Integer.parseInt(getMoney()) * 10 + ""));
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		findViewById(findId("back", "id")).setOnClickListener(this);
		findViewById(findId("pay_btn", "id")).setOnClickListener(this);
	}

	/** 所选的卡面额 */
	private String getMoney() {
		return sp_money.getSelectedItem().toString();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == findId("back", "id")) {
			Util.dismissKeyBoard(this, v);
			finish();
		} else if (id == findId("pay_btn", "id")) {
			// Both fields are trimmed, so whitespace-only input counts as empty.
			String number = et_card_number.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			if (number.equals("")) {
				new MyToast(this, findId("input_card_number", "string")).show();
			} else if (pwd.equals("")) {
				new MyToast(this, findId("input_card_password", "string")).show();
			} else {
				Util.dismissKeyBoard(this, v);
				new PayTask().execute(getMoney(), number, pwd);
			}
		}
	}

	class PayTask extends AsyncTask<String, String, String> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(ShenZhouActivity.this, "", "正在获取订单...");
		}

		@Override
		protected String doInBackground(String... params) {
			AsyncUuzuRunner runner = new AsyncUuzuRunner();
			UuzuUser user = AccessPreferencesKeeper.readUserInfo(ShenZhouActivity.this);
			Uuzu uuzu = Uuzu.getInstance();
			// params follow execute(getMoney(), number, pwd): [0] amount, [1] card number, [2]
			// card password.
			String orderResult = runner.getOrderId("2", serverId, CHANNEL, params[0], user.uuid, uuzu.op_id,
					uuzu.spreader_id, append);
			try {
				JSONObject json = new JSONObject(orderResult);
				// A non-zero status forwards the raw reply to the listener and returns desc, which
				// the user sees.
				if (json.getInt("status") != 0) {
					if (uuzu.alipayOrderListener != null) {
						uuzu.alipayOrderListener.getOrderFailed(orderResult);
					}
					return json.getString("desc");
				}
				String orderId = json.getJSONObject("data").getString("orderId");
				if (uuzu.alipayOrderListener != null) {
					uuzu.alipayOrderListener.getOrderSuccess(SubmitOrder.buildOrderXML(orderId, append));
				}
				// Switches the dialog text on the UI thread before the card request.
				publishProgress("order");
				// 充值卡交给支付服务器,显示服务器的答复
				return new JSONObject(runner.postShenZhouOrder(orderId, params[1], params[2], params[0]))
						.getString("desc");
			} catch (Exception e) {
				// Any exception here, from parsing, building the XML or the card submission, ends
				// in null; the listener gets getOrderFailed only when orderResult itself is null.
				e.printStackTrace();
				if (orderResult == null && uuzu.alipayOrderListener != null) {
					uuzu.alipayOrderListener.getOrderFailed(e.toString());
				}
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(String... values) {
			dialog.setMessage("正在提交充值卡...");
		}

		@Override
		protected void onPostExecute(String result) {
			dialog.dismiss();
			// null becomes a fixed order-failure text; otherwise the order or card desc is shown.
			Util.showNoteDialog(ShenZhouActivity.this, result == null ? "获取订单失败" : result);
		}
	}
}
