package com.zalnelix.phone.android.makeupsecond.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

	private static final Pattern LAST_EXPRESSION = Pattern.compile("(" + ActivityUtil.biaoqing_zhengze + ")$");

	/**
	 * 列表图片的地址：thumb为true时请求宽度为width的图片，为false时用原图
	 */
	public static String transImgUrl(String url, int width, boolean thumb) {
		if (!thumb || url == null || url.length() == 0) {
			return url;
		}
		return url + (url.indexOf('?') >= 0 ? "&" : "?") + "w=" + width;
	}

	/**
	 * 输入框的删除键：光标前是表情代码时整个删掉，否则删一个字符
	 */
	public static void delEditText(EditText editText) {
		Editable text = editText.getText();
		int end = editText.getSelectionStart();
		if (end <= 0) {
			return;
		}
		int start = end - 1;
		Matcher m = LAST_EXPRESSION.matcher(text.subSequence(0, end));
		if (m.find()) {
			start = m.start();
		}
		text.delete(start, end);
	}

	/**
	 * 显示或隐藏软键盘
	 */
	public static void KeyBoardIsShow(Context context, Activity activity, EditText editText, boolean show) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else if (activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * 等比缩放到指定宽度
	 */
	public static Bitmap zoomImg(Bitmap bitmap, int newWidth) {
		if (bitmap == null || bitmap.getWidth() == 0 || newWidth <= 0) {
			return bitmap;
		}
		int newHeight = Math.max(1, Math.round(bitmap.getHeight() * (float) newWidth / bitmap.getWidth()));
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * 等比缩放到指定高度
	 */
	public static Bitmap zoomImgHeight(Bitmap bitmap, int newHeight) {
		if (bitmap == null || bitmap.getHeight() == 0 || newHeight <= 0) {
			return bitmap;
		}
		int newWidth = Math.max(1, Math.round(bitmap.getWidth() * (float) newHeight / bitmap.getHeight()));
		return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
	}

	/**
	 * 设备号：IMEI，取不到时用ANDROID_ID
	 */
	public static String getDeviceID(Context context) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (SecurityException e) {
			id = null;
		}
		if (id == null || id.length() == 0) {
			id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		return id;
	}
}
