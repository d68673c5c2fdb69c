/*
 * Static entry points that hand every request to the GlobalUtil singleton; get and getRequest make
 * the same call, and post passes the map straight to httpPost.
 */
package com.zalnelix.phone.android.yaodian.util;

import com.zalnelix.phone.android.analysis.utils.GlobalUtil;

import java.util.Map;

/**
 * The shop's HTTP calls, made through the analysis SDK's GlobalUtil; each returns the reply's body, or null on an
 * error or a status other than 200.
 */
public class HttpUtil {

	public static String get(String url) {
		return GlobalUtil.getInstance().httpGet(url);
	}

	public static String getRequest(String url) {
		return GlobalUtil.getInstance().httpGet(url);
	}

	public static String post(String url, Map data) {
		return GlobalUtil.getInstance().httpPost(url, data);
	}
}
