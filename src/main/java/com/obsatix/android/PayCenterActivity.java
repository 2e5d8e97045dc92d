/*
 * Payment hub that reads serverId, sum and append from its launching Intent and forwards them to
 * whichever payment screen is tapped. The account and balance lines are built as colored spans
 * from string resources. For user type 1, GetUBiTask fetches the balance. For user type 2, the
 * exchange row is hidden and the balance line becomes a prompt that opens the bind screen. The
 * balance field can be overwritten by the fetch task, onRestart and onActivityResult. The exchange
 * and bind screens both use request code 2, so their results are told apart only by resultCode.
 */
package com.obsatix.android;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.MyLog;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.Uuzu;
import com.obsatix.android.util.UuzuUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付中心
 */
public class PayCenterActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_balance,tv_now_account;
	private ImageView iv_mo9,iv_zhifubao01,iv_shenzhoufu,
					  iv_uuzu01,iv_caifutong,iv_payeco;
	private Button btn_check_history;
	/**
	 * 绑定成功
	 */
	public final static int BIND_OK = 4;
	/**
	 * 绑定失败
	 */
	public final static int BIND_FAILED = 5;
	/**
	 * Shown in tv_balance and passed to the exchange screen as "ubi"; it stays "0" until a fetch
	 * or a returned result replaces it.
	 */
	String balance = "0";
	
	/**
	 * These three are filled from Intent extras in onCreate. getStringExtra returns null for an
	 * absent extra, and that null is forwarded as it is.
	 */
	String serverId = "";
	String sum = "";
	String append = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.e("payCenter","onCreate");
		setContentView(findId("paycenter", "layout"));
		serverId = getIntent().getStringExtra("serverId");
		sum = getIntent().getStringExtra("sum");
		append = getIntent().getStringExtra("append");
		
		findViews();
		setViews();
		setListener();
		// Only user type 1 fetches a balance; other types keep the layout's text or the bind
		// prompt set by setViews.
		UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
		if(Util.getUserType(user) == 1){
			new GetUBiTask().execute();
		}
	}
	/**
	 * 寻找控件
	 */
	private void findViews(){
		iv_mo9 = (ImageView) findViewById(findId("mo9", "id"));
		iv_zhifubao01 = (ImageView)findViewById(findId("zhifubao01","id"));
		iv_shenzhoufu = (ImageView)findViewById(findId("shenzhoufu","id"));
		iv_uuzu01 = (ImageView)findViewById(findId("uuzu01","id"));
		iv_caifutong = (ImageView)findViewById(findId("caifutong","id"));
		btn_check_history = (Button)findViewById(findId("check_pay_history","id"));
		tv_now_account = (TextView) findViewById(findId("now_account","id"));
		tv_balance = (TextView) findViewById(findId("balance","id"));
		iv_payeco = (ImageView) findViewById(findId("payeco", "id"));
	}
	/**
	 * 设置控件
	 */
	private void setViews(){
		UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
		// An empty email marks a temporary account. The account line then shows a fixed
		// placeholder and the balance line becomes an HTML bind prompt, which onRestart later
		// detects by its text.
		if(!user.getEmail().equals("")){//不是临时用户
			tv_now_account.setText(getNowAccountSpan(user.getEmail()));
		}else{
			tv_now_account.setText(getNowAccountSpan("临时账号"));
			tv_balance.setText(Html.fromHtml("建议您<font color=\"#ff6600\"><u>绑定账号</u></font>以获得更好的服务"));
		}
		// INVISIBLE hides the exchange row but keeps its space in the layout.
		if(Util.getUserType(user) == 2){//临时用户隐藏游族游币充值
			findViewById(findId("uuzu01_layout","id")).setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 设置目前用户的账号文字
	 * @param email
	 */
	private SpannableStringBuilder getNowAccountSpan(String email){
		// Fills the resource format string with the email. The first five characters are treated
		// as the label and get the hint color.
		String temp = String.format(getResources().getString(findId("now_account", "string")), email);
		SpannableStringBuilder ssb = new SpannableStringBuilder(temp);
		int color = getResources().getColor(findId("hint","color"));
		// The fixed range 0 to 5 needs at least five characters in the formatted text; setSpan
		// throws for an end beyond the text length.
		ssb.setSpan(new ForegroundColorSpan(color), 0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		if(email.equals("临时账号")){
			// For the placeholder account, everything after the label is drawn in opaque orange.
			ssb.setSpan(new ForegroundColorSpan(0xFFFF6600), 5,temp.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}
	/**
	 * 设置游族游币的文字
	 * @param balance
	 */
	private SpannableStringBuilder getBalanceSpan(String balance){
		String temp = String.format(getResources().getString(findId("balance", "string")), balance);
		SpannableStringBuilder ssb = new SpannableStringBuilder(temp);
		int color = getResources().getColor(findId("hint","color"));
		// Colors the label the same way as the account line; the balance value keeps the default
		// color.
		ssb.setSpan(new ForegroundColorSpan(color), 0,5,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}
	/**
	 * 注册监听器
	 */
	private void setListener(){
		findViewById(findId("back","id")).setOnClickListener(this);
		iv_zhifubao01.setOnClickListener(this);
		iv_shenzhoufu.setOnClickListener(this);
		iv_uuzu01.setOnClickListener(this);
		iv_caifutong.setOnClickListener(this);
		btn_check_history.setOnClickListener(this);
		// The balance line is clickable so a temporary user can tap the bind prompt; onClick
		// matches it through the balance id.
		tv_balance.setOnClickListener(this);
		iv_mo9.setOnClickListener(this);
		iv_payeco.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		// Image views are matched through their fields, while back and balance are matched through
		// findId. The first matching branch wins.
		int id = v.getId();
		
		if (id == iv_zhifubao01.getId()) {
			Intent intent = new Intent(this,AliPayActivity.class);
			intent.putExtra("serverId", serverId);
			intent.putExtra("sum", sum);
			intent.putExtra("append", append);
			startActivity(intent);
		}else if (id==iv_shenzhoufu.getId()) {
			Intent intent = new Intent(this,ShenZhouActivity.class);
			intent.putExtra("append", append);
			intent.putExtra("serverId", serverId);
			startActivity(intent);
		}else if(id == iv_uuzu01.getId()){//游族游币兑换
			UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
			// A type-2 user gets a toast instead; any other type opens the exchange screen with
			// the current balance.
			if(Util.getUserType(user) == 2){
				new MyToast(this, "对不起,临时用户暂时不支持此功能,请先绑定游族账号").show();
			}else{
				Intent intent = new Intent(this,UBiExchangeActivity.class);
				intent.putExtra("ubi",balance);
				intent.putExtra("append", append);
				intent.putExtra("serverId", serverId);
				// Request code 2 is shared with the bind screen; onActivityResult ignores
				// requestCode and branches only on resultCode.
				startActivityForResult(intent, 2);
			}
		}else if(id == iv_mo9.getId()){
			Intent intent = new Intent(this,Mo9PayActivity.class);
			intent.putExtra("append", append);
			intent.putExtra("sum", sum);
			intent.putExtra("serverId", serverId);
			startActivity(intent);	
		}else if(id == iv_caifutong.getId()){
			Intent intent = new Intent(this,CaiFuTongActivity.class);
			intent.putExtra("append", append);
			intent.putExtra("sum", sum);
			intent.putExtra("serverId", serverId);
			startActivity(intent);	
		}else if(id == iv_payeco.getId()){
			Intent intent = new Intent(this,PayecoActivity.class);
			intent.putExtra("append", append);
			intent.putExtra("sum", sum);
			intent.putExtra("serverId", serverId);
			startActivity(intent);	
		}else if (id == btn_check_history.getId()) {
			// Landscape blocks the history screen and shows a toast instead.
			if(Uuzu.getInstance().orientation == Configuration.ORIENTATION_LANDSCAPE){
				new MyToast(this, "历史记录暂时不开放").show();
				return;
			}
			startActivity(new Intent(this,ChargeHistoryActivity.class));
		}else if (id == findId("back","id")) {
			finish();
		}else if (id == findId("balance", "id")){
			UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
			int userType = Util.getUserType(user);
			// Only type 2 opens the bind screen; type 1 and any other type do nothing on this tap.
			if(userType!= 1){
				if(userType == 2){
					Intent intent = new Intent(this,BindRegisterActivity.class);
					startActivityForResult(intent, 2);
				}
			}
		}
	}
	/**
	 * Fetches the balance in the background, keyed by email when there is one and by uuid
	 * otherwise, and shows it on the UI thread.
	 */
	class GetUBiTask extends AsyncTask<String,String,String>{

		@Override
		protected String doInBackground(String... params) {
			UuzuUser user = AccessPreferencesKeeper.readUserInfo(PayCenterActivity.this);
			String result = null;
			if(!user.getEmail().equals("")){
				result = new AsyncUuzuRunner().getUBiInfo(user.getEmail());
			}else{
				result = new AsyncUuzuRunner().getUBiInfo(user.uuid);
			}
			return result;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null response, a non-zero status or malformed JSON leaves the displayed balance
			// unchanged; a JSONException is only printed.
			if(result != null){
				try {
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if(status == 0){
						balance = json.getJSONObject("data").getString("balance");
						tv_balance.setText(getBalanceSpan(balance));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}
		
	}
	@Override
	protected void onRestart() {
		super.onRestart();
		UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
		if(Util.getUserType(user) == 1){
			findViewById(findId("uuzu01_layout","id")).setVisibility(View.VISIBLE);
			tv_now_account.setText(getNowAccountSpan(user.getEmail()));
			MyLog.e("tv_balance",tv_balance.getText().toString());
			if(tv_balance.getText().toString().contains("绑定账号")){
				balance = "0.00";
				tv_balance.setText(getBalanceSpan(balance));
			}
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyLog.e("resultCode", "resultCode = "+resultCode);
		// resultCode 2 carries the new balance under "ubi"; if that extra is missing, the old
		// value stays.
		if(resultCode == 2){
			String temp = data.getStringExtra("ubi");
			MyLog.e("onActivityResult ubi", temp);
			if(temp!= null){
				balance = temp;
				tv_balance.setText(getBalanceSpan(balance));
			}
		}else if(resultCode == BIND_OK){
			UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
			tv_now_account.setText(getNowAccountSpan(user.getEmail()));
			tv_balance.setText(getBalanceSpan("0.00"));
		}
	}
	@Override
	public void finish() {
		Log.e("PayCenterFinish", "PayCenterFinish");
		super.finish();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("LibraryTest","LibraryTest");
		return super.onKeyDown(keyCode, event);
	}
}
