// Replacement for the maker's analytics agent: each call posts event, deviceid and time to the stats URL on a background thread, ignoring failures.
package com.bbdtek.gather.ums;

import android.content.Context;

import com.bbdtek.gather.common.CommonUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends nothing until setBaseURL gives a URL; post reads the device id and time on the caller's
 * thread, then a daemon thread sends the form.
 */
public class UmsAgent {
	private static String baseURL;
	private static int reportPolicy;

	public static void setBaseURL(String url) {
		baseURL = url;
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		reportPolicy = policy;
	}

	public static void postClientData(Context context) {
		post(context, "postClientData");
	}

	public static void update(Context context) {
		post(context, "update");
	}

	public static void onResume(Context context) {
		post(context, "onResume");
	}

	public static void onPause(Context context) {
		post(context, "onPause");
	}

	private static void post(Context context, String event) {
		final String url = baseURL;
		if (url == null) {
			return;
		}
		final String body = "event=" + encode(event) + "&deviceid=" + encode(CommonUtil.getDeviceID(context))
				+ "&time=" + System.currentTimeMillis();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					conn.getResponseCode();
					conn.disconnect();
				} catch (Exception e) {
				}
			}
		});
		thread.setDaemon(true);
		thread.start();
	}

	private static String encode(String value) {
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}
}
