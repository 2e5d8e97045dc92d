/*
 * Static helpers used across the platform screens. Request signing is built in layers: getVerify
 * supplies Uuzu's appKey to getVerifyWithKey, which sorts and joins the pairs and hashes them with
 * getMd5.
 */
package com.obsatix.android.util;

import android.app.Activity;
import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obsatix.android.dialog.NoteDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.UUID;

public class Util {
	private static final String LETTERS_AND_DIGITS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	public static int findId(Context context, String name, String type) {
		// getIdentifier returns 0 when no resource has this name and type.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static String getVerify(String... pairs) {
		return getVerifyWithKey(Uuzu.getInstance().appKey, pairs);
	}

	/**
	 * 参数按"name=value"排序后用&连接,加上appKey取MD5
	 */
	public static String getVerifyWithKey(String appKey, String... pairs) {
		// Cloned so the caller's array keeps its order; the sort is plain String order by char
		// values.
		String[] sorted = pairs.clone();
		Arrays.sort(sorted);
		// The key is appended with no separator: pairs "b=2", "a=1" and key K hash "a=1&b=2K".
		return getMd5(TextUtils.join("&", sorted) + appKey);
	}

	/** URL中的参数值编码,null编码为"null" */
	public static String encode(String value) {
		try {
			// URLEncoder writes a space as + and non-ASCII characters as UTF-8 percent escapes.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	public static String getMd5(String source) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(source.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff stops negative bytes from sign-extending, giving two lowercase
				// hex digits per byte and 32 in all.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static String getUUID() {
		return UUID.randomUUID().toString();
	}

	public static String getRandomPassword(int length) {
		SecureRandom random = new SecureRandom();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++) {
			// Each character is drawn uniformly from the 62 letters and digits; a length of 0 or
			// less gives an empty string.
			sb.append(LETTERS_AND_DIGITS.charAt(random.nextInt(LETTERS_AND_DIGITS.length())));
		}
		return sb.toString();
	}

	/**
	 * 1:有邮箱的正式账号 2:只有uuid的游客 3:没有用户
	 */
	public static int getUserType(UuzuUser user) {
		// An email wins over a uuid; a null user or one with both empty gives 3.
		if (user != null && !TextUtils.isEmpty(user.getEmail())) {
			return 1;
		} else if (user != null && !TextUtils.isEmpty(user.uuid)) {
			return 2;
		}
		return 3;
	}

	public static boolean isEmail(String s) {
		return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/** 只含字母和数字 */
	public static boolean isLegitimate(String s) {
		// Needs at least one character, so an empty string is false.
		return s != null && s.matches("[A-Za-z0-9]+");
	}

	public static void dismissKeyBoard(Activity activity, View v) {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	public static SpannableString getSpannableString(String text, int start, int end, int color) {
		SpannableString ss = new SpannableString(text);
		ss.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return ss;
	}

	public static void showNoteDialog(Context context, String text) {
		new NoteDialog(context, text).show();
	}
}
