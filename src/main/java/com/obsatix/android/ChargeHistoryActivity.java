/*
 * A paged charge-history screen. Each fetch asks AsyncUuzuRunner.chargeHistory for one page of
 * orders for the stored uuid, parses the JSON, appends Charge rows to a shared list and refreshes
 * the adapter. The footer view triggers the next fetch. The page counter and the list are the
 * state carried between fetches. Because rows are only appended, each new page shows below the
 * earlier ones.
 */
package com.obsatix.android;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obsatix.android.util.AccessPreferencesKeeper;
import com.obsatix.android.util.AsyncUuzuRunner;
import com.obsatix.android.util.Charge;
import com.obsatix.android.util.MyLog;
import com.obsatix.android.util.MyToast;
import com.obsatix.android.util.Util;
import com.obsatix.android.util.UuzuUser;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChargeHistoryActivity extends BaseActivity implements View.OnClickListener {
	/** 分页获取详情时,需要传递的参数,pageindex*/
	int page = 1;
	/** 列表内容*/
	List<Charge> list;
	ListView listview;
	MyAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(findId("charge_history", "layout"));
		listview = (ListView) findViewById(findId("listview", "id"));
		adapter = new MyAdapter();
		// The footer is added before setAdapter, which older Android versions require for
		// addFooterView to take effect.
		listview.addFooterView(getFooterView());
		listview.setAdapter(adapter);
		setViews();
		invalidateListView();
	}
	
	public void setViews(){
		findViewById(findId("back", "id")).setOnClickListener(this);
		TextView title = (TextView) findViewById(findId("title", "id"));
		title.setText(findId("charge_history_title", "string"));
	}
	/**
	 * 辅助方法,加载获取充值记录的异步线程(两种情况都用uuid获取记录)
	 */
	private void invalidateListView(){
		UuzuUser user = AccessPreferencesKeeper.readUserInfo(this);
		String email = user.getEmail();
		if(email == null || email.equals("")){//说明是用uuid获取记录
			// The arguments are uuid, two fixed "0" values, the current page as text and a page
			// size of 20, in the order doInBackground passes them to chargeHistory.
			new GetChargeHistory().execute(user.uuid, "0", "0", page+"", "20");
		}else{
			new GetChargeHistory().execute(user.uuid, "0", "0", page+"", "20");
		}
	}
	
	class GetChargeHistory extends AsyncTask<String, String, String >{
		Context context = ChargeHistoryActivity.this;
		@Override
		protected String doInBackground(String... params) {
			return new AsyncUuzuRunner().chargeHistory(params[0], params[1], params[2], params[3], params[4]);
		}
		
		@Override
		protected void onPostExecute(String result) {
			MyLog.e("GetChargeHistory  result==null", (result==null)+"");
			if(result == null){//说明没有获取到数据
				new MyToast(context, "获取数据失败").show();
			}else{//说明获取到了数据
				try {
					MyLog.e("GetChargeHistory", result);
					JSONObject json = new JSONObject(result);
					int status = json.getInt("status");
					if(status == 0){//状态码为成功
						JSONObject o = json.getJSONObject("data");
						JSONArray arr = o.getJSONArray("orders");
						// Returning here skips notifyDataSetChanged; nothing was added, so the
						// list on screen stays as it was.
						if(arr.length() == 0){
							new MyToast(context, "没有找到您的充值记录").show();
							return;
						}
						/*判断最后一条记录是否与已加载的最后一条相同,相同的话,说明已经到达结尾*/
						Charge ch = new Charge();
						JSONObject json2;
						json2 = arr.getJSONObject(arr.length()-1);
						ch.orderId = json2.getString("oid");
						if((list.size()!=0) && ch.equals(list.get(list.size()-1))){
							new MyToast(context, "已经到最后一条充值记录了").show();
							return;
						}
						
						// If a field is missing partway through, the JSONException leaves the rows
						// added so far in the list. The page is not incremented, and the adapter
						// is still notified below.
						for(int i=0; i<arr.length(); i++){
							JSONObject j = arr.getJSONObject(i);
							Charge c = new Charge();
							c.account = j.getString("account");
							c.time = j.getString("time");
							c.orderId = j.getString("oid");
							c.operator_id = j.getString("operator_id");
							c.channel = j.getString("channel");
							c.money = j.getString("money");
							c.u_money = j.getString("u_money");
							list.add(c);
							MyLog.e("Channel is null?", "c.channel->"+(c.channel==null));
						}
						page++;
						new MyToast(context, "获取数据成功").show();
					}else{
						new MyToast(context, "获取数据失败").show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					new MyToast(context, "获取数据失败").show();
				}
				adapter.notifyDataSetChanged();
			}
		}
		
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the list exists by the time
			// onPostExecute appends to it or reads its size.
			if(list == null){
				list = new ArrayList<Charge>();
			}
		}
	}
	
	class MyAdapter extends BaseAdapter{
		LayoutInflater inflater;
		public MyAdapter(){
			inflater = LayoutInflater.from(ChargeHistoryActivity.this);
		}
		
		@Override
		public int getCount() {
			// Guards against the adapter being asked for its count before the first fetch has
			// created the list.
			return list==null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Charge ch = list.get(position);
			ViewHolder holder;
			// A new row view is inflated only when the ListView has none to recycle. The TextView
			// lookups are cached in the tag, so recycled rows skip findViewById.
			if(convertView == null){
				convertView = inflater.inflate(findId("charge_history_item", "layout"), null);
				holder = new ViewHolder();
				holder.tv_orderId = (TextView) convertView.findViewById(findId("orderId", "id"));
				holder.tv_status = (TextView) convertView.findViewById(findId("status", "id"));
				holder.tv_money = (TextView) convertView.findViewById(findId("money", "id"));
				holder.tv_type = (TextView) convertView.findViewById(findId("type", "id"));
				holder.tv_time = (TextView) convertView.findViewById(findId("time", "id"));
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}			
			// The span covers characters 0 to 4, exactly the four-character order-number label, so
			// only the label takes the hint color. The money line below uses 0 to 3 for its
			// three-character label.
			holder.tv_orderId.setText(getSpan("订单号:"+ch.orderId, 0, 4));
			holder.tv_status.setText("充值成功");
			holder.tv_money.setText(getSpan("金额:" + ch.money, 0, 3));
			holder.tv_type.setText(ch.channel);
			holder.tv_time.setText(getFormatTime(ch.time));
			return convertView;
		}
	}
	
	static class ViewHolder{
		TextView tv_orderId;
		TextView tv_status;
		TextView tv_money;
		TextView tv_type;
		TextView tv_time;
	}
	
	/**
	 * Colors the half-open range start to end of s with the "hint" color resource. The end must
	 * not exceed s.length().
	 */
	private SpannableStringBuilder getSpan(String s, int start, int end){
		SpannableStringBuilder ssb = new SpannableStringBuilder(s);
		int color = getResources().getColor(findId("hint", "color"));
		ssb.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ssb;
	}
	
	/**
	 * The server time is read as seconds since the epoch and multiplied by 1000 for Date. For
	 * example, "90" becomes 90000 ms and is formatted in the device's default time zone. Text that
	 * is not a number throws NumberFormatException.
	 */
	private String getFormatTime(String second){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long time = Long.parseLong(second);
		Date d = new Date(time*1000);
		return sdf.format(d);
	}

	private View getFooterView(){
		View v = LayoutInflater.from(this).inflate(findId("charge_history_footerview", "layout"), null);
		TextView tv = (TextView) v.findViewById(findId("get_more_history", "id"));
		tv.setText("获取更多历史记录");
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap starts another GetChargeHistory using whatever page the counter holds
				// at that moment.
				invalidateListView();
			}
		});
		return v;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == findId("back", "id")){
			Util.dismissKeyBoard(this, v);
			finish();
		}
	}
}
