package com.obsatix.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import com.obsatix.android.util.SubmitOrder;

import unnamed.UpPay;

/**
 * Extends BasePayActivity from the payeco package, which is a different base class from the
 * BasePayActivity that Mo9PayActivity extends in this package.
 */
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
  	 * Action name for the pay-end broadcast. It is private, so only this class refers to it.
  	 */
  	private static final String PAYECO_PLUGIN_PAYEND_ACTION = "com.obsatix.payeco.broadcast";
  	public String orderId;
    private SubmitOrder order;
    private Activity mActivity;
    private SubmitOrder orderResult;
    private PayecoBroadcastReceiver mPayecoPayEndReceiver;
    private UpPay upPay;

    public PayecoActivity() {
        throw new Error("Unresolved compilation problems: \n\tThe import com.payeco cannot be resolved\n\tThe import com.payeco cannot be resolved\n\tThe import com.payeco cannot be resolved\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tcom.payeco cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tPayecoPluginLoadingActivity cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n");
    }
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        throw new Error("Unresolved compilation problem: \n");
    }

    /**
     * An inner (non-static) receiver, so each instance is tied to a PayecoActivity instance.
     */
    public class PayecoBroadcastReceiver extends BroadcastReceiver {
		public PayecoBroadcastReceiver() {
			throw new Error("Unresolved compilation problems: \n\tThe import com.payeco cannot be resolved\n\tThe import com.payeco cannot be resolved\n\tThe import com.payeco cannot be resolved\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tcom.payeco cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tPayecoPluginLoadingActivity cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n");
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			throw new Error("Unresolved compilation problems: \n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n");
		}
	}
    
    @Override
    public void onClick(View v){
		throw new Error("Unresolved compilation problem: \n");
	}
    
    /**
     * 获取商户公钥
     */
    private String getPublicKey() {
        throw new Error("Unresolved compilation problem: \n");
    }
    
    /**
     * 获取商户对请求的签名
     * 
     * @param order
     */
    private String getCheckOrderSign(SubmitOrder order) {
        throw new Error("Unresolved compilation problem: \n");
    }
    
	/**
	 * A separate class from Mo9PayActivity.PayTask, despite the same name. Its String result field
	 * is shadowed by the onPostExecute parameter of the same name.
	 */
	class PayTask extends AsyncTask<String, String, String> {
		ProgressDialog dialog;
		String result;

		PayTask() {
			throw new Error("Unresolved compilation problems: \n\tThe import com.payeco cannot be resolved\n\tThe import com.payeco cannot be resolved\n\tThe import com.payeco cannot be resolved\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tcom.payeco cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tPayecoPluginLoadingActivity cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n");
		}

		@Override
		protected void onPreExecute() {
			throw new Error("Unresolved compilation problem: \n");
		}

		@Override
		protected String doInBackground(String... params) {
			throw new Error("Unresolved compilation problems: \n\tUpPay cannot be resolved to a type\n\tcom.payeco cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n");
		}

		@Override
		protected void onPostExecute(String result) {
			throw new Error("Unresolved compilation problems: \n\tPayecoPluginLoadingActivity cannot be resolved to a type\n\tUpPay cannot be resolved to a type\n\tXmlTool cannot be resolved\n\tUpPay cannot be resolved to a type\n");
		}

		@Override
		protected void onProgressUpdate(String... progress) {
			throw new Error("Unresolved compilation problem: \n");
		}
	}
    
    @Override
    public void onDestroy() {
        throw new Error("Unresolved compilation problem: \n");
    }
}
