/*
 * Reports whether the device has a connected network, by asking the system connectivity service
 * for its active network.
 */
package com.zalnelix.phone.android.analysis.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	/**
	 * 网络是否已连接
	 * 
	 * @param context
	 * @return 是否有可用网络连接
	 */
	public static boolean getNetStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cm.getActiveNetworkInfo();
		// With no active network the call gives null, which counts as not connected.
		return networkInfo != null && networkInfo.isConnected();
	}
}
