/*
 * Collects a top-up amount through the base class's preset buttons and input, then on submit
 * creates a server order in the background and opens the returned payment page in a Mo9Dialog.
 * onClick maps each preset button to an index for initButtons and checks getSum() before starting
 * PayTask. PayTask creates the order, reports success or failure to the shared
 * alipayOrderListener, then posts the orderId to get a payUrl. Its progress dialog is created in
 * onPreExecute, relabelled in onProgressUpdate and dismissed in onPostExecute, all on the UI
 * thread.
 */
package com.obsatix.android;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.obsatix.android.dialog.Mo9Dialog;
import com.obsatix.android.mo9.Mo9Config;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.SubmitOrder;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;
import com.obsatix.android.util.UuzuUser;

import org.json.JSONObject;

public class Mo9PayActivity extends BasePayActivity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(findId("mo9", "layout"));
        findViews();
        setViews();
        setListeners(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == findId("back", "id")) {
            Util.dismissKeyBoard(this, v);
            finish();
        } else if (id == btn10.getId()) {
            // Preset buttons map to indices 1 to 5 in this order; what each index selects is
            // decided by initButtons in the base class.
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
            // A sum of zero does nothing and shows no toast. A sum of 1 shows the minimum-amount
            // toast, and 2 or more starts PayTask.
            if (getSum() != 0) {
                if (getSum() < 2) {
                    new MyToast(Mo9PayActivity.this, "单笔最小金额为2元").show();
                } else {
                    new PayTask().execute();
                }
            }
        }

    }

    /**
     * Runs two server requests off the UI thread: one creates the order, and the other exchanges
     * its orderId for a payment URL. A non-null return means the URL is ready to show.
     */
    class PayTask extends AsyncTask<String, String, String> {
        ProgressDialog dialog;

        @Override
        protected String doInBackground(String... params) {
            AsyncUuzuRunner runner = new AsyncUuzuRunner();
            UuzuUser user = AccessPreferencesKeeper.readUserInfo(Mo9PayActivity.this);
            // Sends the literal "2", the channel constant and the amount as a decimal string, with
            // the stored user's uuid and the op_id and spreader_id held by the Uuzu singleton.
            String orderResult = runner.getOrderId("2", serverId, Mo9Config.CHANNEL,
                    getSum() + "", user.uuid, Uuzu.getInstance().op_id,
                    Uuzu.getInstance().spreader_id, append);
            if (orderResult != null) {
                Log.e("Mo9PayActivity orderResult", orderResult);
            }
            try {
                // A parse error, a missing key or a failure in the second request all reach the
                // catch block, which reports getOrderFailed with the exception text.
                JSONObject json = new JSONObject(orderResult);
                int status = json.getInt("status");
                if (status == 0) {
                    String orderId = json.getJSONObject("data").getString("orderId");
                    // Changes the progress message once an orderId exists; onProgressUpdate
                    // applies it on the UI thread.
                    publishProgress("order");
                    // 将订单号和附加信息组装成XML，通知订单监听者
                    String orderXML = SubmitOrder.buildOrderXML(orderId, append);
                    if (Uuzu.getInstance().alipayOrderListener != null) {
                        // Success is reported as soon as the order exists, before the payment URL
                        // is fetched. If postMo9Order or its parsing then throws, the listener
                        // also receives getOrderFailed.
                        Uuzu.getInstance().alipayOrderListener.getOrderSuccess(orderXML);
                    }
                    String result = runner.postMo9Order(orderId);
                    JSONObject j = new JSONObject(result);
                    // A non-zero status from the second request falls through to return null, with
                    // no listener callback.
                    if (j.getInt("status") == 0) {
                        return j.getString("payUrl");
                    }
                } else {
                    if (Uuzu.getInstance().alipayOrderListener != null) {
                        Uuzu.getInstance().alipayOrderListener.getOrderFailed(orderResult);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (Uuzu.getInstance().alipayOrderListener != null) {
                    Uuzu.getInstance().alipayOrderListener.getOrderFailed(e.toString());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Cleared after dismissal so the field no longer points at a closed dialog.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (result != null) {
                // This local variable hides the progress-dialog field. It shows the payment page
                // at the returned URL.
                Mo9Dialog dialog = new Mo9Dialog(Mo9PayActivity.this);
                dialog.setUrl(result);
                dialog.show();
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = ProgressDialog.show(Mo9PayActivity.this, "", "正在获取订单...");
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
            // Only the "order" tag changes the message; any other value is ignored.
            if (values[0].equals("order")) {
                dialog.setMessage("正在加载mo9支付页面...");
            }
        }

    }
}
