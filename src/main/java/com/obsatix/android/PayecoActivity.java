/*
 * Takes a top-up amount, creates a server order, and has a signing server turn it into a payment
 * message, which starts the UpPay plugin together with getPublicKey(). The plugin's result comes
 * back as a broadcast on a private action. A receiver registered in onCreate and unregistered in
 * onDestroy parses that result into a SubmitOrder. PayTask stores orderId and order in activity
 * fields and constructs a PerXml with the activity and the signed message before the plugin
 * starts. getPublicKey returns whatever merchantPublicCert holds at that moment, since this class
 * never assigns it.
 */
package com.obsatix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.obsatix.android.payeco.PartnerConfig;
import com.obsatix.android.payeco.PayecoConfig;
import com.obsatix.android.payeco.PerXml;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.SubmitOrder;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;
import com.obsatix.android.util.UuzuUser;

import java.net.URLEncoder;

import org.json.JSONObject;

import unnamed.UpPay;

public class PayecoActivity extends com.obsatix.android.payeco.BasePayActivity
 implements View.OnClickListener {
    public static final String TAG = "test";

    //商户订单信息
    public String merchantId; //商户号
    public String merchantPublicCert; //商户的公钥
    public String merchantName; //商户名称
    public String merchantOrderId; //交易流水号
    public String merchantOrderAmt; //交易金额
    public String merchantOrderDesc; //商品描述
    public String merchantOrderTime; //交易开始日期时间
    public String transTimeout; //交易超时时间
    public String backEndUrl; //接收通知的URL
    public String sign; //订单信息签名
    
  	/**
  	 * The receiver filter and UpPay use this same action, so the plugin's result broadcast reaches
  	 * this screen's receiver.
  	 */
  	private static final String PAYECO_PLUGIN_PAYEND_ACTION = "com.obsatix.payeco.broadcast";
  	public String orderId;
    private SubmitOrder order;
    private Activity mActivity;
    private SubmitOrder orderResult;
    private PayecoBroadcastReceiver mPayecoPayEndReceiver;
    private UpPay upPay;

    public PayecoActivity() {
    }
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findId("payeco", "layout"));
        mActivity = this;
        findViews();
        setViews();
        setListeners(this);
        mPayecoPayEndReceiver = new PayecoBroadcastReceiver();
        registerReceiver(mPayecoPayEndReceiver, new IntentFilter(PAYECO_PLUGIN_PAYEND_ACTION));
    }

    public class PayecoBroadcastReceiver extends BroadcastReceiver {
		public PayecoBroadcastReceiver() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// 支付插件的结果
			try {
				// Reads the plugin result under UpPay.RESULT; if parsing throws, a note dialog is
				// shown and the handler stops.
				orderResult = SubmitOrder.parse(intent.getStringExtra(UpPay.RESULT));
			} catch (Exception e) {
				Util.showNoteDialog(mActivity, "支付结果错误");
				return;
			}
			// Only respCode "0000" counts as success, which sends the inherited EXIT_Action
			// broadcast. Any other code shows respDesc in a note dialog.
			if ("0000".equals(orderResult.respCode)) {
				new MyToast(mActivity, "充值成功,游戏到账有些延迟,请您稍候").show();
				sendBroadcast(new Intent(EXIT_Action));
			} else {
				Util.showNoteDialog(mActivity, "支付未完成：" + orderResult.respDesc);
			}
		}
	}
    
    @Override
    public void onClick(View v){
		int id = v.getId();
		if (id == findId("back", "id")) {
			Util.dismissKeyBoard(this, v);
			finish();
		} else if (id == btn50.getId()) {
			initButtons(1);
		} else if (id == btn100.getId()) {
			initButtons(2);
		} else if (id == btn500.getId()) {
			initButtons(3);
		} else if (id == btn1000.getId()) {
			initButtons(4);
		} else if (id == btn_submit.getId()) {
			// A zero sum prompts for an amount and a sum below 2 shows the minimum toast. The
			// keyboard is dismissed only when the task starts.
			if (getSum() == 0) {
				new MyToast(this, "请输入您要充值的金额").show();
			} else if (getSum() < 2) {
				new MyToast(this, "单笔最小金额为2元").show();
			} else {
				Util.dismissKeyBoard(this, v);
				new PayTask().execute();
			}
		}
	}
    
    /**
     * 获取商户公钥
     */
    private String getPublicKey() {
        return merchantPublicCert;
    }
    
    /**
     * 获取商户对请求的签名
     * 
     * @param order
     */
    private String getCheckOrderSign(SubmitOrder order) {
        // 商户服务器对订单签名,返回易联的订单报文
        return new AsyncUuzuRunner().getResultFromServer(PartnerConfig.URL_SERVER + "?merchantOrderId="
                + order.merchantOrderId + "&merchantOrderAmt=" + order.merchantOrderAmt
                + "&merchantOrderDesc=" + order.merchantOrderDesc);
    }
    
	class PayTask extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		/**
		 * Holds the signed message. doInBackground also returns it, and onPostExecute uses its
		 * parameter rather than this field.
		 */
		String result;

		PayTask() {
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(mActivity, "", "正在获取订单...");
		}

		@Override
		protected String doInBackground(String... params) {
			UuzuUser user = AccessPreferencesKeeper.readUserInfo(mActivity);
			Uuzu uuzu = Uuzu.getInstance();
			// Uses the literal "2", this screen's channel constant, the amount as a decimal
			// string, and the user and singleton identifiers.
			String orderJson = new AsyncUuzuRunner().getOrderId("2", serverId, PayecoConfig.CHANNEL,
					getSum() + "", user.uuid, uuzu.op_id, uuzu.spreader_id, append);
			try {
				JSONObject json = new JSONObject(orderJson);
				// A non-zero status reports the raw response as a failure and returns null, so
				// onPostExecute shows the order-failed toast.
				if (json.getInt("status") != 0) {
					if (uuzu.alipayOrderListener != null) {
						uuzu.alipayOrderListener.getOrderFailed(orderJson);
					}
					return null;
				}
				// Once orderId is set, an exception later in this method no longer calls
				// getOrderFailed, because getOrderSuccess has already been sent.
				orderId = json.getJSONObject("data").getString("orderId");
				if (uuzu.alipayOrderListener != null) {
					uuzu.alipayOrderListener.getOrderSuccess(SubmitOrder.buildOrderXML(orderId, append));
				}
				publishProgress("order");
				order = new SubmitOrder();
				order.merchantOrderId = orderId;
				order.merchantOrderAmt = getSum() + "";
				// The description is URL-encoded because getCheckOrderSign joins it into a query
				// string; the id and amount are inserted as they are.
				order.merchantOrderDesc = URLEncoder.encode("游戏充值", "UTF-8");
				result = getCheckOrderSign(order);
				// 按固定位置取出商户订单的各字段
				new PerXml(PayecoActivity.this, result);
				// This signed message becomes onPostExecute's argument and is passed to
				// UpPay.start.
				return result;
			} catch (Exception e) {
				e.printStackTrace();
				if (uuzu.alipayOrderListener != null && orderId == null) {
					uuzu.alipayOrderListener.getOrderFailed(e.toString());
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// The progress dialog is dismissed before either outcome is handled.
			dialog.dismiss();
			if (result == null) {
				new MyToast(mActivity, "获取订单失败").show();
				return;
			}
			// A new UpPay is built for each payment with the private action, so its result
			// broadcast reaches PayecoBroadcastReceiver.
			upPay = new UpPay(mActivity, PAYECO_PLUGIN_PAYEND_ACTION);
			upPay.start(result, getPublicKey());
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			if (progress[0].equals("order")) {
				dialog.setMessage("正在加载易联支付...");
			}
		}
	}
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from onCreate; a result broadcast that arrives after this is
        // not handled by this screen.
        unregisterReceiver(mPayecoPayEndReceiver);
    }
}
