/*
 * Shared logic for payment screens with five preset-amount buttons, a free-entry amount field and
 * a note showing what the user receives. findViews must run before setViews and setListeners,
 * which use the view fields it fills. The note shows amount × 10 × poundage truncated to an int,
 * set from the intent amount in setViews and recomputed by the text watcher on each edit.
 * initButtons fills the field for a preset and highlights the button whose amount matches.
 */
package com.obsatix.android;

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

public class BasePayActivity extends BaseActivity {
	static final int PAY_RESULT = 31;
	public Button btn10, btn50, btn100, btn500, btn1000, btn_submit;
	public EditText et_other_sum;
	public TextView tv_note;

	/**
	 * With the default 1, an entry of 50 shows 500 in the note.
	 */
	public float poundage = 1;// 汇率
	/**
	 * serverId, sum and append are filled from intent extras in setViews.
	 */
	String serverId = "";
	String sum = "";
	String append = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void findViews() {
		btn10 = (Button) findViewById(findId("btn10", "id"));
		btn50 = (Button) findViewById(findId("btn50", "id"));
		btn100 = (Button) findViewById(findId("btn100", "id"));
		btn500 = (Button) findViewById(findId("btn500", "id"));
		btn1000 = (Button) findViewById(findId("btn1000", "id"));
		btn_submit = (Button) findViewById(findId("submit_btn", "id"));
		et_other_sum = (EditText) findViewById(findId("sum", "id"));
		tv_note = (TextView) findViewById(findId("sum_note", "id"));
	}

	private String getFormatString(int resId, Object... f) {
		return String.format(getResources().getString(resId), f);
	}

	public void setViews() {
		// Each label formats the "sum" string resource with its amount.
		btn10.setText(getFormatString(findId("sum", "string"), "10"));
		btn50.setText(getFormatString(findId("sum", "string"), "50"));
		btn100.setText(getFormatString(findId("sum", "string"), "100"));
		btn500.setText(getFormatString(findId("sum", "string"), "500"));
		btn1000.setText(getFormatString(findId("sum", "string"), "1000"));
		serverId = getIntent().getStringExtra("serverId");
		sum = getIntent().getStringExtra("sum");
		// A null or non-numeric "sum" extra makes parseInt throw, so no preset is selected and the
		// note shows "0"; e.g. "100" selects preset 3 and shows 1000.
		try {
			int a = Integer.parseInt(sum);
			switch (a) {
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
			// The int cast truncates: a = 7 with poundage 0.15 gives 10.5, shown as 10.
			String get = (int) (a * 10 * poundage) + "";
			tv_note.setText(getSpan(get));
		} catch (Exception e) {
			e.printStackTrace();
			tv_note.setText(getSpan("0"));
		}
		append = getIntent().getStringExtra("append");
		// Setting the field fires the watcher again, and the selection call puts the cursor at the
		// end.
		et_other_sum.setText(sum);
		et_other_sum.setSelection(et_other_sum.getText().toString().length());
	}

	public void setListeners(View.OnClickListener listener) {
		findViewById(findId("back", "id")).setOnClickListener(listener);
		et_other_sum.addTextChangedListener(watcher);
		btn10.setOnClickListener(listener);
		btn50.setOnClickListener(listener);
		btn100.setOnClickListener(listener);
		btn500.setOnClickListener(listener);
		btn1000.setOnClickListener(listener);
		btn_submit.setOnClickListener(listener);
	}

	/**
	 * Colors the characters from index 5 up to 5 + sum.length() brown and bolds from index 5 to
	 * the end, so the "you_get_money" text must place the amount at index 5; e.g. "500" colors
	 * indices 5–7.
	 */
	public SpannableStringBuilder getSpan(String sum) {
		String money_get = BasePayActivity.this.getFormatString(
				findId("you_get_money", "string"), sum);
		SpannableStringBuilder style = new SpannableStringBuilder(money_get);
		int color = getResources().getColor(findId("brown", "color"));
		style.setSpan(new ForegroundColorSpan(color), 5, 5 + sum.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 5,
				money_get.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return style;
	}

	/**
	 * Index 1–5 writes that preset into the field; the field is then parsed back, and a button is
	 * highlighted only when the index matches and the parsed value equals its amount. Any other
	 * index leaves the text unchanged and styles all five as off. E.g. index 3 gives "100", and
	 * btn100 gets the blue background and white text.
	 */
	public void initButtons(int index) {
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
		int small_on = findId("btn_small_blue", "drawable");
		int small_off = findId("btn_small_white", "drawable");
		btn10.setBackgroundResource(index == 1 && sum == 10 ? small_on
				: small_off);
		btn50.setBackgroundResource(index == 2 && sum == 50 ? small_on
				: small_off);
		btn100.setBackgroundResource(index == 3 && sum == 100 ? small_on
				: small_off);
		btn500.setBackgroundResource(index == 4 && sum == 500 ? small_on
				: small_off);
		btn1000.setBackgroundResource(index == 5 && sum == 1000 ? small_on
				: small_off);

		int on = getResources().getColor(findId("white", "color"));
		int off = getResources().getColor(findId("blue", "color"));
		btn10.setTextColor(index == 1 && sum == 10 ? on : off);
		btn50.setTextColor(index == 2 && sum == 50 ? on : off);
		btn100.setTextColor(index == 3 && sum == 100 ? on : off);
		btn500.setTextColor(index == 4 && sum == 500 ? on : off);
		btn1000.setTextColor(index == 5 && sum == 1000 ? on : off);
		
		et_other_sum.setSelection(et_other_sum.getText().toString().length());
	}

	/**
	 * Returns 0 for empty, non-numeric or out-of-int-range text, since parseInt throws and the
	 * exception is swallowed.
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

	/**
	 * onTextChanged runs on every change, including programmatic setText; an empty field shows
	 * "0".
	 */
	public TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			try {
				int a = Integer.parseInt(s.toString());
				String str = (int) (a * 10 * poundage) + "";
				tv_note.setText(getSpan(str));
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
}
