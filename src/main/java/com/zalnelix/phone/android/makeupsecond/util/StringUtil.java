package com.zalnelix.phone.android.makeupsecond.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.zalnelix.phone.android.makeupsecond.user.action.UserService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class StringUtil {


	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");

	/**
	 * 在url后加上当前应用的版本号（version参数）
	 */
	public static String addUrlVersion(Context context, String url) {
		if (url == null) {
			return null;
		}
		String sep;
		if (url.endsWith("?") || url.endsWith("&")) {
			sep = "";
		} else if (url.indexOf('?') >= 0) {
			sep = "&";
		} else {
			sep = "?";
		}
		return url + sep + "version=" + urlencode(getVersion(context));
	}

	private static String version;

	/**
	 * 应用的版本名，取不到时为""；第一次取到后记住，没有context时（如还没附加到界面的fragment）用记住的
	 */
	public static String getVersion(Context context) {
		if (version == null && context != null) {
			try {
				version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
			}
		}
		return version == null ? "" : version;
	}

	public static boolean isEmpty(Object obj) {
		return obj == null || obj.toString().trim().length() == 0;
	}

	public static boolean valid(String str) {
		return valid(str, false);
	}

	/**
	 * 非null且非空串；trim为true时先去掉首尾空白
	 */
	public static boolean valid(String str, boolean trim) {
		if (str == null) {
			return false;
		}
		return (trim ? str.trim() : str).length() > 0;
	}

	/**
	 * null和"null"都变成""
	 */
	public static String escapeNull(String str) {
		if (str == null || "null".equals(str)) {
			return "";
		}
		return str;
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isPhone(String phone) {
		return phone != null && PHONE.matcher(phone.trim()).matches();
	}

	public static String format(String pattern, long millis) {
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	public static String urlencode(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 取前len个字符
	 */
	public static String splitIt(String str, int len) {
		if (str == null || str.length() <= len) {
			return str;
		}
		return str.substring(0, len);
	}

	/**
	 * 32位小写的MD5
	 */
	public static String MD5R(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] bytes = md5.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				sb.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return str;
		} catch (UnsupportedEncodingException e) {
			return str;
		}
	}

	/**
	 * 汉字取拼音首字母，其他字符原样保留
	 */
	public static String converterToFirstSpell(String chines) {
		if (chines == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (char c : chines.toCharArray()) {
			sb.append(PingYinUtil.getPingYin(String.valueOf(c)).charAt(0));
		}
		return sb.toString();
	}

	public static boolean isFirstInstall(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(UserService.PREF_FIRST_INSTALL, true);
	}

	public static void setOnFirst(Context context) {
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putBoolean(UserService.PREF_FIRST_INSTALL, false);
		ed.commit();
	}

	public static boolean isFirstWriteArtical(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(UserService.PREF_FIRST_WRITE_ARTICAL, true);
	}

	public static void setOnFirstEditArtical(Context context) {
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putBoolean(UserService.PREF_FIRST_WRITE_ARTICAL, false);
		ed.commit();
	}
}
