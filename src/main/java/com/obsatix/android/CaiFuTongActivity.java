/*
 * Runs a two-step payment for the amount chosen with the inherited amount buttons: it requests an
 * order id from the server, then posts that order to get a payment URL. PayTask's onPreExecute
 * shows a progress dialog, and doInBackground makes both network calls and reports order success
 * or failure to Uuzu's alipayOrderListener. onProgressUpdate changes the dialog text between the
 * two steps, and onPostExecute dismisses the dialog and opens any returned URL in a
 * CaiFuTongDialog.
 */
package com.obsatix.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.obsatix.android.caifutong.CaiFuTongConfig;
import com.obsatix.android.dialog.CaiFuTongDialog;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.SubmitOrder;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;
import com.obsatix.android.util.UuzuUser;

import org.json.JSONObject;

public class CaiFuTongActivity extends BasePayActivity implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("caifutong", "layout"));
		findViews();
		setViews();
		// setListeners(this) sends the button clicks to onClick.
		setListeners(this);
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id ==findId("back", "id")){
			Util.dismissKeyBoard(CaiFuTongActivity.this, v);
			finish();
		}else if(id ==btn10.getId()){
			// Each amount button passes its own index from 1 to 5 to initButtons.
			initButtons(1);
		}else if(id ==btn50.getId()){
			initButtons(2);
		}else if(id ==btn100.getId()){
			initButtons(3);
		}else if(id ==btn500.getId()){
			initButtons(4);
		}else if(id ==btn1000.getId()){
			initButtons(5);
		}else if(id ==btn_submit.getId()){
			Log.e("btn_submit", "btn_submit");
			// A sum of 0 does nothing, a sum of 1 shows the two-yuan minimum toast, and 2 or more
			// starts a PayTask.
			if(getSum()!=0){
				if(getSum()<2){
					new MyToast(this, "单笔最小金额为2元").show();
				}else{
					new PayTask().execute();
				}
			}
		}
	}

	class PayTask extends AsyncTask<String, String, String>{
		ProgressDialog dialog;
		@Override
		protected String doInBackground(String... params) {
			AsyncUuzuRunner runner = new AsyncUuzuRunner();
			UuzuUser user = AccessPreferencesKeeper.readUserInfo(CaiFuTongActivity.this);
			String payResult = runner.getOrderId("2", serverId, CaiFuTongConfig.CHANNEL, getSum()+"",user.uuid, Uuzu.getInstance().op_id, Uuzu.getInstance().spreader_id, append);
			Log.e("CaiFuTongActivity orderResult", payResult);
			try {
				JSONObject json = new JSONObject(payResult);
				int status = json.getInt("status");
				if(status==0){
					String orderId = json.getJSONObject("data").getString("orderId");
					// publishProgress lets onProgressUpdate change the dialog text on the UI
					// thread between the two network calls.
					this.publishProgress("order");
					String orderXML = SubmitOrder.buildOrderXML(orderId, append);
					if(Uuzu.getInstance().alipayOrderListener!=null){
						Uuzu.getInstance().alipayOrderListener.getOrderSuccess(orderXML);
					}
					{
						// If posting the order gives a non-zero status, null is returned and the
						// listener is not told, since it already heard of the order's success.
						String payString = runner.postOrder(orderId);
						JSONObject j = new JSONObject(payString);
						int s = j.getInt("status");
						if(s==0){
							return j.getString("payUrl");
						}
					}
				}else{
					// Any status other than 0 passes the raw server response to getOrderFailed.
					if(Uuzu.getInstance().alipayOrderListener!=null){
						Uuzu.getInstance().alipayOrderListener.getOrderFailed(payResult);
					}
				}
			} catch (Exception e) {
				// Any exception, such as bad JSON or a missing stored user, reaches the listener
				// as its toString().
				e.printStackTrace();
				if(Uuzu.getInstance().alipayOrderListener!=null){
					Uuzu.getInstance().alipayOrderListener.getOrderFailed(e.toString());
				}
			}
			// A null result makes onPostExecute close the progress dialog without opening a
			// payment page.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(dialog!=null){
				dialog.dismiss();
				// Clearing the field means the dialog is never dismissed twice.
				dialog = null;
			}
			if(result!=null){
				CaiFuTongDialog dialog = new CaiFuTongDialog(CaiFuTongActivity.this);
				dialog.setUrl(result);
				dialog.show();
			}
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = ProgressDialog.show(CaiFuTongActivity.this, "", "正在获取订单...");
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
			// "order" is the only progress tag that changes the message.
			if(values[0].equals("order")){
				dialog.setMessage("正在加载财付通支付页面...");
			}
		}
	}
}
