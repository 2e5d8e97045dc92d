/*
 * Shared recharge screen logic: findViews binds four preset amount buttons, a submit button, an
 * amount field and a note view by resource name; setViews labels the presets and reads serverId,
 * sum and append from the launching Intent; setListeners sends every click to one listener and
 * attaches the watcher. The note shows the entered amount times 10 times poundage, and initButtons
 * highlights the preset that the field matches.
 */
package com.obsatix.android.payeco;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obsatix.android.BaseActivity;

/**
 * 充值界面的父类
 *
 */
public class BasePayActivity extends BaseActivity{
	static final int PAY_RESULT = 31;	
	public Button btn50;
	public Button btn100;
	public Button btn500;
	public Button btn1000;
	public Button btn_submit;
	public EditText et_other_sum;
	public float poundage =1;    // 充值收费比例
	
	public String serverId = ""; // 服务器id
	public String sum = ""; // 传递过来的充值金额
	
	public String append = "";
	
	public TextView tv_note;
	/**
	 * Recomputes the note after every edit of the amount field, e.g. text "50" with poundage 1
	 * gives 50*10*1 = 500. Empty, non-numeric or out-of-int-range text makes parseInt throw, and
	 * the note falls back to 0.
	 */
	public TextWatcher watcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				int t = Integer.parseInt(s.toString());
				tv_note.setText(getSpan("" + (int) (t * 10 * poundage)));
				
				
			} catch (Exception e) {
				tv_note.setText(getSpan("" + 0));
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

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	/**
	 * Must run before setViews and setListeners, which dereference every field filled here.
	 */
	public void findViews() {
		btn50 = (Button) findViewById(findId("btn50", "id"));
		btn100 = (Button) findViewById(findId("btn100", "id"));
		btn500 = (Button) findViewById(findId("btn500", "id"));
		btn1000 = (Button) findViewById(findId("btn1000", "id"));
		btn_submit = (Button) findViewById(findId("submit_btn", "id"));
		et_other_sum = (EditText) findViewById(findId("sum", "id"));
		tv_note = (TextView) findViewById(findId("sum_note", "id"));
	}

	private String getFormatString(int resId, Object... o) {
		return String.format(getResources().getString(resId), o);
	}

	public void setViews() {
		btn50.setText(getFormatString(findId("sum", "string"), "50"));
		btn100.setText(getFormatString(findId("sum", "string"), "100"));
		btn500.setText(getFormatString(findId("sum", "string"), "500"));
		btn1000.setText(getFormatString(findId("sum", "string"), "1000"));

		serverId = getIntent().getStringExtra("serverId");
		sum = getIntent().getStringExtra("sum");
		
		try {
			// A missing sum extra passes null, which parseInt rejects, so the catch shows 0 and no
			// preset is highlighted.
			int t = Integer.parseInt(sum);
			switch (t) {
			case 50:
				initButtons(1);
				break;
			case 100:
				initButtons(2);
				break;
			case 500:
				initButtons(3);
				break;
			case 1000:
				initButtons(4);
				break;
			default:
				break;
			}
			tv_note.setText(getSpan("" + (int) (t * 10 * poundage)));
		} catch (Exception e) {
			e.printStackTrace();
			tv_note.setText(getSpan("" + 0));
		}

		append = getIntent().getStringExtra("append");

		// The field then gets the raw extra, so a non-preset amount still appears, and the cursor
		// moves to the end of the text.
		et_other_sum.setText(sum);
		et_other_sum.setSelection(et_other_sum.getText().toString().length());
	}

	public void setListeners(View.OnClickListener listener) {
		findViewById(findId("back", "id")).setOnClickListener(listener);
		et_other_sum.addTextChangedListener(watcher);
		btn50.setOnClickListener(listener);
		btn100.setOnClickListener(listener);
		btn500.setOnClickListener(listener);
		btn1000.setOnClickListener(listener);
		btn_submit.setOnClickListener(listener);
	}
	/**
	 * Formats the you_get_money string with s, colors characters 5 to 5+s.length() brown and bolds
	 * from 5 to the end, so the template must put the value at offset 5. For s = "500" the brown
	 * span covers 5..8; a shorter formatted string makes setSpan throw.
	 */
	public SpannableStringBuilder getSpan(String s) {

		String str = getFormatString(findId("you_get_money", "string"), s);
		int num = str.length();
		SpannableStringBuilder builder = new SpannableStringBuilder(str);
		int brown = getResources().getColor(findId("brown", "color"));
		builder.setSpan(new ForegroundColorSpan(brown), 5, s.length() + 5,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		builder.setSpan(new StyleSpan(Typeface.BOLD), 5, num,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return builder;
	}

	/**
	 * Writes the preset for index 1..4, re-reads it with getSum, and marks a button blue with
	 * white text only when both index and parsed amount match it; all others, or all four for any
	 * other index, get white backgrounds and blue text.
	 */
	public void initButtons(int index) {
		switch (index) {
		case 1:
			et_other_sum.setText("50");
			break;
		case 2:
			et_other_sum.setText("100");
			break;
		case 3:
			et_other_sum.setText("500");
			break;
		case 4:
			et_other_sum.setText("1000");
			break;
		default:
			break;
		}
		int sum = getSum();
		int blue = findId("btn_small_blue", "drawable");
		int white = findId("btn_small_white", "drawable");
		btn50.setBackgroundResource(index == 1 && sum == 50 ? blue : white);
		btn100.setBackgroundResource(index == 2 && sum == 100 ? blue : white);
		btn500.setBackgroundResource(index == 3 && sum == 500 ? blue : white);
		btn1000.setBackgroundResource(index == 4 && sum == 1000 ? blue : white);
		int frontWhite = getResources().getColor(findId("white", "color"));
		int frontBlue = getResources().getColor(findId("blue", "color"));
		btn50.setTextColor(index == 1 && sum == 50 ? frontWhite : frontBlue);
		btn100.setTextColor(index == 2 && sum == 100 ? frontWhite : frontBlue);
		btn500.setTextColor(index == 3 && sum == 500 ? frontWhite : frontBlue);
		btn1000.setTextColor(index == 4 && sum == 1000 ? frontWhite : frontBlue);
		et_other_sum.setSelection(et_other_sum.getText().toString().length());
	}

	/**
	 * Returns 0 when the field is empty, non-numeric or beyond int range.
	 */
	public int getSum() {
		int sum = 0;
		try {
			sum = Integer.parseInt(et_other_sum.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sum;
	}
}
