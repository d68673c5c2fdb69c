/*
 * Tracks the device's connectivity in one static int that any caller can read through getNetState.
 * The broadcast callback and initState both go through the same synchronized update, so an initial
 * manual check and later broadcasts write the value one at a time. Wi-Fi is checked first, so when
 * Wi-Fi and mobile are both connected the state records Wi-Fi.
 */
package com.zalnelix.phone.android.makeupsecond.activity.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zalnelix.phone.android.update.utils.Logger;

/**
 * 网络变化监听
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

	/**
	 * 0 means no network, 1 Wi-Fi, 2 mobile; it keeps its last value when the context is null.
	 */
	private static int netState = 0; // 网络状态

	// 网络状态改变触发
	@Override
	public void onReceive(Context context, Intent intent) {
		changeNetState(context);
	}

	// 获取网络状态
	public static int getNetState() {
		return netState;
	}

	// 对网络状态初始化
	public static void initState(Context context) {
		changeNetState(context);
	}

	private static synchronized void changeNetState(Context context) {
		if (context != null) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo.State wifiState = cm.getNetworkInfo(
					ConnectivityManager.TYPE_WIFI).getState(); // 获取wifi网络状态
			if (NetworkInfo.State.CONNECTED == wifiState) { // 判断是否已连接
				netState = 1;
				Logger.i("WIFI网络"); //wifi网络
			} else
			if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null)
			{
				NetworkInfo.State mobileState = cm.getNetworkInfo(
						ConnectivityManager.TYPE_MOBILE).getState(); // 获取grps网络状态
				if (NetworkInfo.State.CONNECTED == mobileState) {// 判断是否已连接
					netState = 2;
					Logger.i("GRPS网络"); //grps网络
				} else
				{	
					Logger.i("无网络"); //无网络
					netState = 0;
				}
			} else
			{
				Logger.i("无网络"); //无网络
				netState = 0;
			}
		}
	}

}
