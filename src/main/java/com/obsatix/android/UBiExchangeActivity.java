/*
 * Runs a screen where a user picks a preset amount (2, 10, 20, 50 or 100) or types one, and sees
 * ten times that number as the amount they get. onCreate reads serverId and append from the
 * launching intent, then finds views, fills them and only then attaches listeners. The pay button
 * sends the amount, with the stored user's email, serverId and append, to
 * AsyncUuzuRunner.uBiExchange. Its callbacks post to the handler, which shows the result, lowers
 * the balance and sends EXIT_Action. Leaving by either back path returns the balance as the
 * activity result.
 */
package com.obsatix.android;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsatix.android.callback.OnCallBackListener;
import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.MyLog;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.SubmitOrder;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;
import com.obsatix.android.util.UuzuUser;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * U币兑换
 */
public class UBiExchangeActivity extends BaseActivity implements View.OnClickListener{
	private Button btn2, btn10, btn20, btn50, btn100, btnPay;
	private TextView tv_note, tv_balance;
	// 自定义金额
	private EditText et_other_sum;
	
	public static final int UBI_RESULT = 2;
	/**
	 * serverId and append come from the intent and pass unchanged to the exchange call; ubi holds
	 * the balance text, is lowered after a success and is handed back by closeActivity.
	 */
	String serverId = "", ubi = "", append = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("ubi_exchange","layout"));
		
		serverId = getIntent().getStringExtra("serverId");
		append = getIntent().getStringExtra("append");
		findViews();
		setViews();
		setListener();
	}
	
	private void findViews(){
		btn2 = (Button) findViewById(findId("btn2","id"));
		btn10 = (Button) findViewById(findId("btn10","id"));
		btn20 = (Button) findViewById(findId("btn20","id"));
		btn50 = (Button) findViewById(findId("btn50","id"));
		btn100 = (Button) findViewById(findId("btn100","id"));
		btnPay = (Button) findViewById(findId("submit_btn","id"));
		
		tv_note = (TextView) findViewById(findId("sum_note","id"));
		tv_balance = (TextView) findViewById(findId("balance","id"));
		
		et_other_sum = (EditText) findViewById(findId("sum","id"));
	}
	
	private void setViews(){
		// Preselects the 2 button; the watcher is not attached yet, so tv_note does not follow
		// this text change.
		initButtons(1);
		
		btn2.setText("2个");
		btn10.setText("10个");
		btn20.setText("20个");
		btn50.setText("50个");
		btn100.setText("100个");
		
		ubi = getIntent().getStringExtra("ubi");
		if(ubi != null){
			tv_balance.setText(getBalanceSpan(ubi));
		}
		
		// Set by hand because the watcher is not attached yet; the value matches the preselected 2
		// times 10.
		tv_note.setText(getSpan("20"));
	}
	
	private SpannableStringBuilder getBalanceSpan(String title){
		String firstString = String.format(getResources().getString(findId("ubi_balance","string")), title);
		SpannableStringBuilder span = new SpannableStringBuilder(firstString);
		int color = getResources().getColor(findId("text_color","color"));
		// Colors from character 7 up to two characters before the end, so the resource text must
		// keep a fixed seven-character prefix and a two-character suffix around the number.
		span.setSpan(new ForegroundColorSpan(color), 7, firstString.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return span;
	}
	
	/**
	 * Flags 1 to 5 put the matching preset into the field; any other flag leaves the text as it
	 * is. A button is highlighted only when its flag is chosen and the parsed field still equals
	 * its value.
	 */
	private void initButtons(int flag){
		switch (flag) {
		case 1:
			et_other_sum.setText("2");
			break;
		case 2:
			et_other_sum.setText("10");
			break;
		case 3:
			et_other_sum.setText("20");
			break;
		case 4:
			et_other_sum.setText("50");
			break;
		case 5:
			et_other_sum.setText("100");
			break;

		default:
			break;
		}
		int btn_check = findId("btn_small_blue","drawable");
		int btn_uncheck = findId("btn_small_white","drawable");
		
		int sum = getSum();
		btn2.setBackgroundResource(flag == 1&&sum==2 ? btn_check : btn_uncheck);
		btn10.setBackgroundResource(flag == 2&&sum==10 ? btn_check : btn_uncheck);
		btn20.setBackgroundResource(flag == 3&&sum==20 ? btn_check : btn_uncheck);
		btn50.setBackgroundResource(flag == 4&&sum==50 ? btn_check : btn_uncheck);
		btn100.setBackgroundResource(flag == 5&&sum==100 ? btn_check : btn_uncheck);
		
		int white = getResources().getColor(findId("white","color"));
		int blue = getResources().getColor(findId("blue","color"));
		btn2.setTextColor(flag == 1&&sum==2 ? white : blue);
		btn10.setTextColor(flag == 2&&sum==10 ? white : blue);
		btn20.setTextColor(flag == 3&&sum==20 ? white : blue);
		btn50.setTextColor(flag == 4&&sum==50 ? white : blue);
		btn100.setTextColor(flag == 5&&sum==100 ? white : blue);
		
		// Moves the cursor to the end of the new text so typing continues after it.
		et_other_sum.setSelection(et_other_sum.getText().toString().length());
	}
	
	private void setListener(){
		findViewById(findId("back","id")).setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn10.setOnClickListener(this);
		btn20.setOnClickListener(this);
		btn50.setOnClickListener(this);
		btn100.setOnClickListener(this);
		btnPay.setOnClickListener(this);
		
		et_other_sum.addTextChangedListener(watcher);
	}
	
	private String getFormatString(int resId, Object... objs){
		return String.format(getResources().getString(resId), objs);
	}
	
	private SpannableStringBuilder getSpan(String title){
		String firstString = getFormatString(findId("you_get_money","string"), title);
		int length = firstString.length();
		SpannableStringBuilder span = new SpannableStringBuilder(firstString);
		int color = getResources().getColor(findId("brown","color"));
		// Colors the title from character 5; for title "20" that covers characters 5 to 7. Bold
		// runs from 5 to the end.
		span.setSpan(new ForegroundColorSpan(color), 5, title.length() + 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		span.setSpan(new StyleSpan(Typeface.BOLD), 5, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return span;
	}
	
	private TextWatcher watcher = new TextWatcher() {
		
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			try {
				int i = Integer.parseInt(s.toString());
				// Shows ten times the typed number, so "5" gives "50". Empty or non-numeric text
				// falls to the catch and shows "0".
				tv_note.setText(getSpan(i*10+""));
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
	
	/**
	 * Returns 0 for empty or unparsable text, which the pay branch treats as no amount entered.
	 */
	public int getSum(){
		String edit_sum = et_other_sum.getText().toString();
		int sum = 0;
		try {
			sum = Integer.parseInt(edit_sum);
		} catch (Exception e) {
			e.printStackTrace();
			sum = 0;
		}
		return sum;
	}

	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == findId("back","id")){
			Util.dismissKeyBoard(this, v);
			closeActivity();
		}else if(vId == btn2.getId()){
			initButtons(1);
		}else if(vId == btn10.getId()){
			initButtons(2);
		}else if(vId == btn20.getId()){
			initButtons(3);
		}else if(vId == btn50.getId()){
			initButtons(4);
		}else if(vId == btn100.getId()){
			initButtons(5);
		}else if(vId == btnPay.getId()){
			int sum = getSum();
			// 0 covers both an empty field and a typed zero; the next branch catches negative
			// numbers.
			if(sum == 0){
				new MyToast(this, "请输兑换金额").show();
			}else if(sum< 2){
				new MyToast(this, "单笔最小金额为2元").show();
			}else{
				Util.dismissKeyBoard(this, v);
				UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
				
				// Both callbacks only post to the handler, so dialogs, toasts and view changes run
				// on the handler's thread and not inside the callback.
				new AsyncUuzuRunner().uBiExchange(this, user.getEmail(), sum + "", serverId, append, new OnCallBackListener(){
					
					@Override
					public void onUuzukError(String error) {
						AsyncUuzuRunner.closeDialog();
						MyLog.e("UBiExchange error", error);
						
						Message message = new Message();
						message.what = 1;
						message.obj = error;
						handler.sendMessage(message);
					}
					
					@Override
					public void onComplete(String result) {
						AsyncUuzuRunner.closeDialog();
						MyLog.e("UBiExchange onComplete", result);
						try {
							JSONObject json = new JSONObject(result);
							int status = json.getInt("status");
							// A nonzero status returns without a message, so the user sees neither
							// a success toast nor an error dialog.
							if(status != 0){
								return;
							}
							JSONObject data = json.getJSONObject("data");
							String orderId = data.getString("exchangeId");
							
							// 生成包含订单号和透传内容的xml
							String orderXML = SubmitOrder.buildOrderXML(orderId, append);
							//回调
							if(Uuzu.getInstance().alipayOrderListener != null){
								Uuzu.getInstance().alipayOrderListener.getOrderSuccess(orderXML);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							// Sends the error message and returns, so the success message below is
							// not also sent.
							onUuzukError("获取数据失败...");
							return;
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
						} catch (IllegalStateException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						// Also reached after a caught XML exception: the server has confirmed the exchange.
						handler.sendEmptyMessage(0);
					}
				});
			}
		}
	}
	
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				new MyToast(UBiExchangeActivity.this, "兑换成功,游戏到账有些延迟,请您稍候").show();
				try {
					// Subtracts the submitted amount from the balance, for example "30" minus 10
					// gives "20.0" because the result is a float. A null balance throws, so the
					// balance stays unchanged and no broadcast is sent.
					int sum = Integer.parseInt(et_other_sum.getText().toString());
					float f = Float.parseFloat(ubi);
					
					ubi = (f - sum) + "";
					tv_balance.setText(getBalanceSpan(ubi));
					
					Intent intent = new Intent(EXIT_Action);
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else if(msg.what == 1){
				Util.showNoteDialog(UBiExchangeActivity.this, (String)msg.obj);
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Routes the hardware back key through closeActivity so the updated balance is returned as
		// well.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			closeActivity();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void closeActivity(){
		Intent intent = getIntent();
		// Writes the balance back into the launching intent and returns it with result code
		// UBI_RESULT.
		intent.putExtra("ubi", ubi);
		setResult(UBI_RESULT, intent);
		finish();
	}
}
