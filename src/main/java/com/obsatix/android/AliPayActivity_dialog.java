/*
 * Lets the user pick or type a top-up amount, shows the matching reward, and starts a payment. On
 * submit it checks the amount and whether the secure-pay component is present, then GetOrderIdTask
 * asks the server for an order id and a pay URL off the main thread and opens the URL in an
 * AliPayDialog. A second path, callAliPayAPI, signs an order string and hands it to
 * MobileSecurePayer, which reports back through mHandler. mProgress is the progress dialog shared
 * by that path, mHandler and the Back key.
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
import android.util.Log;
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
import com.obsatix.android.dialog.AliPayDialog;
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

public class AliPayActivity_dialog extends BaseActivity implements View.OnClickListener {
	/**
	 * Set only after MobileSecurePayer.pay accepts the order; cleared by closeProgress, by the
	 * RQF_PAY result, or by the Back key.
	 */
	private ProgressDialog mProgress = null;
	private TextView tv_note;
	private Button btn10;
	private Button btn50;
	private Button btn100;
	private Button btn500;
	private Button btn1000;
	private Button btn_submit;
	private EditText et_other_sum;
	/**
	 * Taken from the launching intent in setViews; serverId and append are passed on to the order
	 * request.
	 */
	String serverId="";
	String sum = "";
	String append="";

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Runs the secure-pay detection at startup; the result is ignored here and checked again
		// on submit.
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
		mspHelper.detectMobile_sp();
		setContentView(findId("alipay","layout"));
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
		
		// These extras are read before the try, so a missing or non-numeric "sum" leads the parse
		// below to throw and the note to show 0.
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
			default:
				break;
			}
			// The note shows ten times the amount: a sum of 50 shows "500".
			tv_note.setText(getSpan(""+(money*10)));
		} catch (Exception e) {
			e.printStackTrace();
			tv_note.setText(getSpan("0"));
		}
		append = getIntent().getStringExtra("append");
		// Setting the text fires the watcher, which recomputes the same note; the selection then
		// puts the cursor after the last digit.
		et_other_sum.setText(sum);
		et_other_sum.setSelection(et_other_sum.getText().toString().length());
	}

	/**
	 * Writes the preset amount for index 1 to 5 into the field, then highlights a button only when
	 * its index matches and the parsed field value equals its amount. An index outside 1 to 5
	 * leaves the text unchanged and paints every button white with blue text.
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
		default:
			break;
		}

		// Reads the field back after setText, so a button is highlighted only if the field now
		// holds exactly its amount.
		int sum = getSum();
		int blue_drawable = findId("btn_small_blue", "drawable");
		int white_drawable = findId("btn_small_white", "drawable");
		btn10.setBackgroundResource((index == 1 && sum == 10) ? blue_drawable
				: white_drawable);
		btn50.setBackgroundResource((index == 2 && sum == 50) ? blue_drawable
				: white_drawable);
		btn100.setBackgroundResource((index == 3 && sum == 100) ? blue_drawable
				: white_drawable);
		btn500.setBackgroundResource((index == 4 && sum == 500) ? blue_drawable
				: white_drawable);
		btn1000.setBackgroundResource((index == 5 && sum == 1000) ? blue_drawable
				: white_drawable);

		int white = getResources().getColor(findId("white", "color"));
		int blue = getResources().getColor(findId("blue", "color"));
		btn10.setTextColor((index == 1 && sum == 10) ? white : blue);
		btn50.setTextColor((index == 2 && sum == 50) ? white : blue);
		btn100.setTextColor((index == 3 && sum == 100) ? white : blue);
		btn500.setTextColor((index == 4 && sum == 500) ? white : blue);
		btn1000.setTextColor((index == 5 && sum == 1000) ? white : blue);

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

	private String getFormatString(int resId, Object... f) {
		return String.format(getResources().getString(resId), f);
	}

	/**
	 * Recomputes the reward note on every edit; empty or non-numeric text, such as a cleared
	 * field, shows 0.
	 */
	private TextWatcher watcher = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				int money = Integer.parseInt(s.toString());
				tv_note.setText(getSpan((money*10)+""));
			} catch (Exception e) {
				tv_note.setText(getSpan("0"));
				e.printStackTrace();
			}
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	/**
	 * Formats the reward text, colours the amount and bolds everything from index 5 to the end.
	 * The fixed offset assumes the amount starts at character 5 of the formatted string; for "100"
	 * the colour covers characters 5 to 8.
	 */
	private SpannableStringBuilder getSpan(String sum) {
		String s = getFormatString(findId("you_get_money", "string"), sum);
		int length = s.length();
		SpannableStringBuilder style = new SpannableStringBuilder(s);
		int color = getResources().getColor(findId("brown", "color"));
		style.setSpan(new ForegroundColorSpan(color), 5, 5 + sum.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(Typeface.BOLD), 5, length,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * Returns 0 for empty or non-numeric text, so callers cannot tell a typed 0 from a blank
	 * field.
	 */
	private int getSum() {
		int sum;
		try {
			sum = Integer.parseInt(et_other_sum.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
			sum = 0;
		}
		return sum;
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == findId("back", "id")) {
			Util.dismissKeyBoard(this, v);
			this.finish();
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
			// A result of 0 covers both an empty or non-numeric field and a typed 0; the next
			// check rejects 1 and negative amounts.
			if (sum == 0) {
				new MyToast(this, "请输入您要充值的金额").show();
			} else if (sum < 2) {
				new MyToast(this, "单笔最小金额为2元").show();
			} else {
				MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(this);
				boolean isMobile_spExist = mspHelper.detectMobile_sp();
				// Nothing happens on submit unless detectMobile_sp reports the component present.
				if (isMobile_spExist) {
					if (!checkInfo()) {

						BaseHelper
								.showDialog(
										this,
										"提示",
										"缺少partner或者seller，请在src/com/alipay/android/appDemo4/PartnerConfig.java中增加。",
										findId("infoicon", "drawable"));
						return;
					} else {
						UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
						Util.dismissKeyBoard(this, v);
						// The eight parameters are positional: doInBackground passes params[0] to
						// params[7] to getOrderId in this order, so a reorder here changes the
						// request.
						new GetOrderIdTask().execute("2", serverId, PartnerConfig.CHANNEL, sum+"", user.uuid, Uuzu.getInstance().op_id,Uuzu.getInstance().spreader_id,append);
						
					}
				}

			}

		}
	}

	/**
	 * Handles the RQF_PAY result posted by MobileSecurePayer.pay. Other message codes fall through
	 * to the superclass.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {

				String strRet = (String) msg.obj;
				switch (msg.what) {
				case AlixId.RQF_PAY: {
					closeProgress();
					try {
						// 获取交易状态码
						String tradeStatus = "resultStatus={";
						// Takes the text between "resultStatus={" and "};memo="; for
						// "resultStatus={9000};memo=..." this yields "9000". If the end marker is
						// missing, substring throws and the catch shows the raw result.
						int imemoStart = strRet.indexOf("resultStatus=");
						imemoStart += tradeStatus.length();
						int imemoEnd = strRet.indexOf("};memo=");
						tradeStatus = strRet.substring(imemoStart, imemoEnd);

						// 先验签通知
						ResultChecker resultChecker = new ResultChecker(strRet);
						// Any result other than RESULT_CHECK_SIGN_FAILED counts as a passed check.
						if (resultChecker.checkSign() != ResultChecker.RESULT_CHECK_SIGN_FAILED) {

							if (tradeStatus.equals("9000")) {

								new MyToast(AliPayActivity_dialog.this, "充值成功,游戏到账有些延迟,请您稍候").show();
								// A 9000 status sends EXIT_Action as a broadcast after the toast.
								sendBroadcast(new Intent(EXIT_Action));
							}else {
								
								BaseHelper.showDialog(AliPayActivity_dialog.this,
										"提示", "支付失败。交易状态码:" + tradeStatus,
										findId("infoicon", "drawable"));
							}
						} else {

							BaseHelper.showDialog(AliPayActivity_dialog.this,
									"提示", "签名失败",
									findId("ic_dialog_alert", "drawable"));

						}

					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(AliPayActivity_dialog.this, "提示",
								strRet, findId("infoicon", "drawable"));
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
	/**
	 * Builds the order for the current field amount, signs it, URL-encodes the signature and
	 * appends it with the sign type in quoted key="value" form. pay reports back to mHandler under
	 * RQF_PAY. Any exception shows a remote-call-failed toast.
	 */
	private void callAliPayAPI(String order) {
		

		try {
			String orderInfo = getOrderInfo(getSum(),order);
			String signType = getSignType();
			String strsign = sign(signType, orderInfo);
			
			MyLog.e("sign:", strsign);
			strsign = URLEncoder.encode(strsign);
			orderInfo += "&sign=" + "\"" + strsign + "\"" + "&" + getSignType();
			MyLog.e("orderInfo:", orderInfo);
			

			MobileSecurePayer msp = new MobileSecurePayer();
			boolean bRet = msp.pay(orderInfo, mHandler, AlixId.RQF_PAY, this);

			if (bRet) {
				// show the progress bar to indicate that we have started
				// paying.
				closeProgress();
				mProgress = BaseHelper.showProgress(this, null, "正在支付", false,
						true);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			new MyToast(this, findId("remote_call_failed", "string")).show();
		}
	}

	/**
	 * Safe to call repeatedly: it acts only when a dialog is held and then clears the reference.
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

	/**
	 * Returns false only when the partner or seller string is null or empty.
	 */
	private boolean checkInfo() {
		String partner = "YOUR_ALIPAY_PARTNER_ID";
		String seller = "YOUR_ALIPAY_PARTNER_ID";
		if ((partner == null || partner.length() <= 0)
				|| (seller == null || seller.length() <= 0))
			return false;
		return true;
	}

	/**
	 * sign the order info. 对订单信息进行签名
	 * 
	 * @param signType
	 *            签名方式
	 * @param content
	 *            待签名订单信息
	 * @return
	 */
	String sign(String signType, String content) {
		return Rsa.sign(content, "YOUR_RSA_PRIVATE_KEY");
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 * @return
	 */
	String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	String getOrderInfo(int money,String orderId) {
		// Joins quoted key="value" pairs with "&". For money 50 and order id "A1" it contains
		// out_trade_no="A1" and total_fee="50". notify_url is PAY_SERVER followed by RETURN_URL.
		String strOrderInfo = "partner=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
		strOrderInfo += "&";
		strOrderInfo += "seller=" + "\"" + "YOUR_ALIPAY_PARTNER_ID" + "\"";
		strOrderInfo += "&";
		strOrderInfo += "out_trade_no=" + "\"" + orderId + "\"";
		strOrderInfo += "&";
		strOrderInfo += "subject=" + "\"youzucharge\"";
		strOrderInfo += "&";
		strOrderInfo += "body=" + "\"uuzuYuanBao\"";
		strOrderInfo += "&";
		strOrderInfo += "total_fee=" + "\"" + money + "\"";
		strOrderInfo += "&";
		strOrderInfo += "notify_url=" + "\"" + AsyncUuzuRunner.PAY_SERVER
				+ PartnerConfig.RETURN_URL + "\"";
		MyLog.e("strOrderInfo", strOrderInfo);
		return strOrderInfo;
	}
	
	
	/**
	 * Shows a progress dialog before it starts and dismisses it when it finishes. Returns the pay
	 * URL, or null on any failure.
	 */
	class GetOrderIdTask extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		Context context = AliPayActivity_dialog.this;

		protected String doInBackground(String... params) {
			AsyncUuzuRunner runner = new AsyncUuzuRunner();
			for (String param : params) {
				Log.e("param", param);
			}
			String orderResult = new AsyncUuzuRunner().getOrderId(params[0],
					params[1], params[2], params[3], params[4], params[5],
					params[6],params[7]);
			Log.e("alipay orderResult", orderResult);
			try {
				// The first reply must have status 0 and data.orderId; any other status notifies
				// alipayOrderListener of failure with the raw reply.
				JSONObject orderJson = new JSONObject(orderResult);
				int status = orderJson.getInt("status");
				if (status == 0) {
					JSONObject data = orderJson.getJSONObject("data");
					String orderId = data.getString("orderId");

					publishProgress("order");
					// On success the listener gets the order XML built from the order id and
					// append, before the pay request is sent.
					String orderXML = SubmitOrder.buildOrderXML(orderId, append);

					if (Uuzu.getInstance().alipayOrderListener != null) {
						Uuzu.getInstance().alipayOrderListener.getOrderSuccess(orderXML);
					}
					
					String url = runner.postAliPayOrder(orderId);
					
					// The pay reply is parsed as JSON and payUrl is returned only when its status
					// is 0; otherwise null is returned without a listener call.
					JSONObject j = new JSONObject(url);
					if(j.getInt("status") == 0){
						url = j.getString("payUrl");
						return url;
					}
					
				} else {
					
					if (Uuzu.getInstance().alipayOrderListener != null) {
						Uuzu.getInstance().alipayOrderListener.getOrderFailed(orderResult);
					}
				}
			} catch (Exception e1) {
				e1.printStackTrace();
				if (Uuzu.getInstance().alipayOrderListener != null) {
					Uuzu.getInstance().alipayOrderListener.getOrderFailed(e1.toString());
				}
			}
			return null;
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (dialog != null) {
				dialog.dismiss();
				dialog = null;
			}
			// Nothing is shown on null, so a failed request only closes the progress dialog.
			if (result != null) {
				
				AliPayDialog alipayDialog = new AliPayDialog(AliPayActivity_dialog.this);
				alipayDialog.setUrl(result);
				alipayDialog.show();
			}
		}

		protected void onPreExecute() {
			dialog = ProgressDialog
					.show(context, "", "正在获取订单...");
			super.onPreExecute();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b=true;
		// While a payment progress dialog is held, Back dismisses it and consumes the key,
		// returning true, instead of leaving the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(mProgress!=null){
				mProgress.dismiss();
				mProgress = null;
			}else{
				b=super.onKeyDown(keyCode, event);
			}
		}else{
			b=super.onKeyDown(keyCode, event);
		}
		return b;
	}
}
