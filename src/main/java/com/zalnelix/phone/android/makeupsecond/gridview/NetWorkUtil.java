/*
 * Static helpers that ask the system ConnectivityManager for the active network and report whether
 * one is available, and whether that network is Wi-Fi.
 */
package com.zalnelix.phone.android.makeupsecond.gridview;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {
	/**
	 * 
	 * @param context
	 *            上下文
	 * @return true网络连接功能可用，false网络连接功能不可用
	 */
	public static boolean netWorkConnection(Context context) {
		boolean isNetConnected = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo gives null when there is no default network, and the empty branch
		// then leaves the result false. Only isAvailable is tested, so an available network that
		// is not yet connected still counts as true.
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		if (mNetworkInfo == null) {
		} else if (mNetworkInfo.isAvailable()) {
			isNetConnected = true;
		}

		return isNetConnected;
	}
	
	/**
	 * @param context
	 * @return true 正在使用wifi
	 */
	public static boolean isWifi(Context context) {
		boolean isWifi = false;
		ConnectivityManager mConnectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
		// All three checks must pass, so a null, unavailable or non-Wi-Fi network gives false.
		if ((mNetworkInfo != null) && mNetworkInfo.isAvailable()
				&& (mNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI)) {
			isWifi = true;
		}

		return isWifi;
	}
}
