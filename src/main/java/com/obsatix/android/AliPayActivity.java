/*
 * Recharge screen: the user picks a preset amount or types one, then taps submit. Submitting first
 * fetches an order id from the server in GetOrderIdTask. It then builds a signed order string from
 * the current amount and that id, and hands it to MobileSecurePayer. The payment result comes back
 * as an AlixId.RQF_PAY message on mHandler. The handler closes the progress dialog that
 * callAliPayAPI opened, checks the signature, and reports success or the status code. The amount
 * field, the note text and the button highlights are kept in step through initButtons and the text
 * watcher.
 */
package com.obsatix.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsatix.android.alipay.AlixId;
import com.obsatix.android.alipay.BaseHelper;
import com.obsatix.android.alipay.MobileSecurePayHelper;
import com.obsatix.android.alipay.MobileSecurePayer;
import com.obsatix.android.alipay.PartnerConfig;
import com.obsatix.android.alipay.ResultChecker;
import com.obsatix.android.alipay.Rsa;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.MyLog;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.SubmitOrder;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;
import com.obsatix.android.util.UuzuUser;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AliPayActivity extends BaseActivity implements View.OnClickListener {
	private ProgressDialog mProgress = null;

	/**
	 * Preset buttons for 10, 50, 100, 500 and 1000; only the one matching the current amount is
	 * shown highlighted.
	 */
	private Button btn10, btn50, btn100, btn500, btn1000;

	private EditText et_other_sum;
	private TextView tv_note;
	private Button btn_submit;
	/**
	 * serverId, sum and append are read from the launching intent in setViews; serverId and append
	 * are forwarded unchanged to the order request.
	 */
	String serverId = "";
	String sum = "";
	String append = "";

	/**
	 * Created as a field, so it is bound to the looper of the thread that constructs the activity,
	 * which is where pay results are delivered.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				// resultStatus 为 "9000" 则代表支付成功
				switch (msg.what) {
				case AlixId.RQF_PAY:
					closeProgress();
					{
						try {
							// 获取交易状态码
							String tradeStatus = "resultStatus={";
							// The status is the text between "resultStatus={" and "};memo="; for
							// "resultStatus={9000};memo={...}" the start is the marker index plus
							// 14 and tradeStatus becomes "9000".
							int imemoStart = strRet.indexOf("resultStatus=");
							imemoStart += tradeStatus.length();
							int imemoEnd = strRet.indexOf("};memo=");
							tradeStatus = strRet.substring(imemoStart, imemoEnd);
							// 先验签通知
							ResultChecker resultChecker = new ResultChecker(strRet);
							int retVal = resultChecker.checkSign();
							// 验签失败
							if (retVal == ResultChecker.RESULT_CHECK_SIGN_FAILED) {
								BaseHelper.showDialog(AliPayActivity.this, "提示", "签名失败",
										findId("ic_dialog_alert", "drawable"));
							} else {
								if (tradeStatus.equals("9000")) {
									new MyToast(AliPayActivity.this, "充值成功,游戏到账有些延迟,请您稍候").show();
									sendBroadcast(new Intent(EXIT_Action));
								} else {
									// 显示支付失败的状态码
									BaseHelper.showDialog(AliPayActivity.this, "提示",
											"支付失败。交易状态码:" + tradeStatus, findId("infoicon", "drawable"));
								}
							}

						} catch (Exception e) {
							// If the reply lacks the expected markers, substring throws and the
							// raw reply text is shown instead.
							e.printStackTrace();
							// 其他信息直接显示
							BaseHelper.showDialog(AliPayActivity.this, "提示", strRet,
									findId("infoicon", "drawable"));
						}
					}
					break;
				}
				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 检测安全支付服务
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();

		setContentView(findId("alipay", "layout"));
		findViews();
		setViews();
		setListener();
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
		btn10.setText(getFormatString(findId("sum", "string"), "10"));
		btn50.setText(getFormatString(findId("sum", "string"), "50"));
		btn100.setText(getFormatString(findId("sum", "string"), "100"));
		btn500.setText(getFormatString(findId("sum", "string"), "500"));
		btn1000.setText(getFormatString(findId("sum", "string"), "1000"));

		// A missing or non-numeric sum makes parseInt throw, so the note falls back to "0" and no
		// preset is highlighted.
		serverId = getIntent().getStringExtra("serverId");
		sum = getIntent().getStringExtra("sum");
		try {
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
			// The note shows ten times the amount, e.g. 50 becomes "500".
			tv_note.setText(getSpan(money * 10 + ""));
		} catch (Exception e) {
			e.printStackTrace();
			tv_note.setText(getSpan("0"));
		}
		append = getIntent().getStringExtra("append");
		et_other_sum.setText(sum);
		et_other_sum.setSelection(et_other_sum.getText().toString().length());
	}

	/**
	 * Setting the field text fires the watcher, which updates the note before getSum reads the
	 * value back. A button is highlighted only when both the index and the parsed amount agree.
	 */
	private void initButtons(int index) {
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
		int sum = getSum();

		final int blue_drawable = findId("btn_small_blue", "drawable");
		final int white_drawable = findId("btn_small_white", "drawable");
		btn10.setBackgroundResource((index == 1 && sum == 10) ? blue_drawable : white_drawable);
		btn50.setBackgroundResource((index == 2 && sum == 50) ? blue_drawable : white_drawable);
		btn100.setBackgroundResource((index == 3 && sum == 100) ? blue_drawable : white_drawable);
		btn500.setBackgroundResource((index == 4 && sum == 500) ? blue_drawable : white_drawable);
		btn1000.setBackgroundResource((index == 5 && sum == 1000) ? blue_drawable : white_drawable);

		int white = getResources().getColor(findId("white", "color"));
		int blue = getResources().getColor(findId("blue", "color"));
		btn10.setTextColor((index == 1 && sum == 10) ? white : blue);
		btn50.setTextColor((index == 2 && sum == 50) ? white : blue);
		btn100.setTextColor((index == 3 && sum == 100) ? white : blue);
		btn500.setTextColor((index == 4 && sum == 500) ? white : blue);
		btn1000.setTextColor((index == 5 && sum == 1000) ? white : blue);

		// Keeps the cursor at the end of the newly set text.
		et_other_sum.setSelection(et_other_sum.getText().toString().length());
	}

	private void setListener() {
		findViewById(findId("back", "id")).setOnClickListener(this);

		et_other_sum.addTextChangedListener(watcher);

		btn10.setOnClickListener(this);
		btn50.setOnClickListener(this);
		btn100.setOnClickListener(this);
		btn500.setOnClickListener(this);
		btn1000.setOnClickListener(this);

		btn_submit.setOnClickListener(this);
	}

	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				int money = Integer.parseInt(s.toString());
				tv_note.setText(getSpan(money * 10 + ""));
			} catch (Exception e) {
				tv_note.setText(getSpan("0"));
				e.printStackTrace();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private String getFormatString(int resId, Object... f) {
		return String.format(getResources().getString(resId), f);
	}

	/**
	 * Assumes the formatted "you_get_money" text puts the amount at index 5. For sum "500" the
	 * colour covers indices 5 to 8, while bold runs from 5 to the end of the text. A shorter
	 * resource string would make setSpan throw.
	 */
	private SpannableStringBuilder getSpan(String sum) {
		String s = getFormatString(findId("you_get_money", "string"), sum);
		int length = s.length();
		SpannableStringBuilder style = new SpannableStringBuilder(s);
		int color = getResources().getColor(findId("brown", "color"));
		style.setSpan(new ForegroundColorSpan(color), 5, sum.length() + 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(Typeface.BOLD), 5, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * Returns 0 for empty or non-numeric input, which onClick treats as "no amount entered".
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

	@Override
	public void onClick(View v) {
		int id = v.getId();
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
			int sum = getSum();
			// Zero covers empty and unparsable input. Anything below 2, including negative
			// numbers, gets the minimum-amount message.
			if (sum == 0) {
				new MyToast(this, "请输入您要充值的金额").show();
				return;
			} else if (sum < 2) {
				new MyToast(this, "单笔最小金额为2元").show();
				return;
			}

			// 检测安全支付服务
			MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
			boolean isMobile_spExist = mspHelper.detectMobile_sp();
			if (isMobile_spExist) {

				// 检查是否配置了partner和seller
				if (!checkInfo()) {
					BaseHelper.showDialog(this, "提示", "缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
							findId("infoicon", "drawable"));
				} else {
					UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
					Util.dismissKeyBoard(this, v);
					// The eight parameters are positional and map in this order to getOrderId in
					// doInBackground: a fixed "2", server id, channel, amount, user uuid, op_id,
					// spreader_id and append.
					new GetOrderIdTask().execute("2", serverId, PartnerConfig.CHANNEL, sum + "", user.uuid, Uuzu.getInstance().op_id,
							Uuzu.getInstance().spreader_id, append);
				}
			}
		}

	}

	/**
	 * Called from onPostExecute once an order id exists. It reads the amount from the field again
	 * at this point, not the value checked at submit.
	 */
	private void callAliPayAPI(String orderId) {
		try {
			String orderInfo = getOrderInfo(getSum(), orderId);
			String signType = getSignType();
			String strsign = sign(signType, orderInfo);
			MyLog.e("sign:", strsign);
			// The signature is URL-encoded before being quoted into the string, then sign and
			// sign_type are appended after the signed content. The result ends in
			// &sign="..."&sign_type="RSA".
			strsign = URLEncoder.encode(strsign);
			orderInfo += "&" + "sign=" + "\"" + strsign + "\"" + "&" + getSignType();
			MyLog.e("orderInfo:", orderInfo);

			MobileSecurePayer msp = new MobileSecurePayer();
			boolean bRet = msp.pay(orderInfo, mHandler, AlixId.RQF_PAY, this);

			// The progress dialog is shown only when the pay call reports it started; mHandler
			// dismisses it through closeProgress when the result arrives.
			if (bRet) {
				// show the progress bar to indicate that we have started
				// paying.
				closeProgress();
				mProgress = BaseHelper.showProgress(this, null, "正在支付", false, true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new MyToast(this, findId("remote_call_failed", "string")).show();
		}
	}

	/**
	 * Nulling the field makes repeated calls no-ops; both mHandler and onKeyDown rely on this.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private boolean checkInfo() {
		String partner = "YOUR_PARTNER_ID";
		String seller = "YOUR_PARTNER_ID";
		if (partner == null || partner.length() <= 0 || seller == null || seller.length() <= 0)
			return false;

		return true;
	}

	/**
	 * signType is not used; the content is always signed by Rsa.sign.
	 */
	String sign(String signType, String content) {
		return Rsa.sign(content, "YOUR_RSA_PRIVATE_KEY");
	}

	String getSignType() {
		return "sign_type=" + "\"" + "RSA" + "\"";
	}

	/**
	 * Builds key="value" pairs joined by "&". This exact text is what sign() signs, so any change
	 * to it changes the signature. total_fee is the whole-number amount, e.g. "100".
	 */
	String getOrderInfo(int sum, String orderId) {
		// 签约合作者身份ID
		String orderInfo = "partner=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		// 签约卖家支付宝账号
		orderInfo += "&";
		orderInfo += "seller=" + "\"" + "YOUR_PARTNER_ID" + "\"";

		// 商户网站唯一订单号
		orderInfo += "&";
		orderInfo += "out_trade_no=" + "\"" + orderId + "\"";

		// 商品名称
		orderInfo += "&";
		orderInfo += "subject=" + "\"" + "youzucharge" + "\"";

		// 商品详情
		orderInfo += "&";
		orderInfo += "body=" + "\"" + "uuzuYuanBao" + "\"";

		// 商品金额
		orderInfo += "&";
		orderInfo += "total_fee=" + "\"" + sum + "\"";

		// 服务器异步通知页面路径
		orderInfo += "&";
		orderInfo += "notify_url=" + "\"" + AsyncUuzuRunner.PAY_SERVER + PartnerConfig.RETURN_URL + "\"";

		MyLog.e("strOrderInfo", orderInfo);
		return orderInfo;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while paying only dismisses the progress dialog and consumes the key; the activity
		// stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK && mProgress != null) {
			mProgress.dismiss();
			mProgress = null;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fetches an order id off the main thread. The response is expected to be JSON with "status"
	 * and, on status 0, data.orderId.
	 */
	class GetOrderIdTask extends AsyncTask<String, String, String> {

		ProgressDialog dialog;
		Context context;

		@Override
		protected String doInBackground(String... params) {
			String result = new AsyncUuzuRunner().getOrderId(params[0], params[1], params[2], params[3], params[4], params[5],
					params[6], params[7]);
			if (result != null)
				MyLog.e("GetOrderIdTask doInBackground", result);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The dialog opened in onPreExecute is closed first on every outcome.
			dialog.dismiss();
			if (result == null) {
				new MyToast(context, "获取订单失败").show();
			} else {
				try {
					JSONObject json = new JSONObject(result);
					final int status = json.getInt("status");
					if (status == 0) {
						JSONObject data = json.getJSONObject("data");
						String orderId = data.getString("orderId");
						// Payment starts before the order-success listener is notified with the
						// order XML.
						callAliPayAPI(orderId);
						String orderXML = SubmitOrder.buildOrderXML(orderId, append);
						if (Uuzu.getInstance().alipayOrderListener != null) {
							Uuzu.getInstance().alipayOrderListener.getOrderSuccess(orderXML);
						}
					} else {
						if (Uuzu.getInstance().alipayOrderListener != null) {
							// A non-zero status passes the raw server response to the listener,
							// without a toast.
							Uuzu.getInstance().alipayOrderListener.getOrderFailed(result);
						}
					}
				} catch (Exception e) {
					// Malformed JSON or missing keys land here and show the same failure toast as
					// a null result.
					e.printStackTrace();
					new MyToast(context, "获取订单失败").show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			// context and dialog are set here on the main thread before doInBackground runs, and
			// onPostExecute depends on both.
			context = AliPayActivity.this;
			dialog = ProgressDialog.show(context, "", "正在获取订单...");
			super.onPreExecute();
		}

	}
}
