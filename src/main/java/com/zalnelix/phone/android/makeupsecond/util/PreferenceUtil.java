package com.zalnelix.phone.android.makeupsecond.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 默认SharedPreferences的读写
 */
public class PreferenceUtil {

	private static PreferenceUtil agency;

	private PreferenceUtil() {
	}

	public static synchronized PreferenceUtil getAgency(Context context) {
		if (agency == null) {
			agency = new PreferenceUtil();
		}
		return agency;
	}

	public String getShared(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public void updateSetting(SharedPreferences sp, String key, String value) {
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		ed.commit();
	}

	public void updateSetting(Context context, String key, boolean value) {
		SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
		ed.putBoolean(key, value);
		ed.commit();
	}

	/**
	 * 注销广播接收者
	 */
	public void unRegister(Context context, BroadcastReceiver receiver) {
		context.unregisterReceiver(receiver);
	}
}
