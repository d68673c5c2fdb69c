/*
 * Gives this install a lasting random identifier. getDeviceUid reads DEVICE_UID from
 * pull_client_preferences and creates it on first use, and getDeviceInfo wraps it for posting;
 * both use the application context held by the single instance.
 */
package com.zalnelix.phone.android.analysis.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.zalnelix.phone.android.analysis.bean.DeviceInfo;

import java.util.UUID;

public class DeviceInfoUtil {
	private static DeviceInfoUtil instance = null;
	private Context context;

	private DeviceInfoUtil(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized DeviceInfoUtil getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceInfoUtil(context);
		}
		return instance;
	}

	/**
	 * 设备标识：第一次调用时生成，保存在 pull_client_preferences 中，以后不变
	 */
	public synchronized String getDeviceUid() {
		SharedPreferences sharedPrefs = context.getSharedPreferences("pull_client_preferences", Context.MODE_PRIVATE);
		String uid = sharedPrefs.getString("DEVICE_UID", "");
		// The method is synchronized, so two threads calling at once cannot each create and save a
		// different id.
		if (uid.equals("")) {
			// 32 hex characters once the dashes of the UUID text are removed.
			uid = UUID.randomUUID().toString().replace("-", "");
			sharedPrefs.edit().putString("DEVICE_UID", uid).commit();
		}
		return uid;
	}

	/**
	 * 当前设备信息，tag 为调用者的日志标签
	 */
	public DeviceInfo getDeviceInfo(String tag) {
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.uid = getDeviceUid();
		Log.d(tag, "device uid: " + deviceInfo.uid);
		return deviceInfo;
	}
}
