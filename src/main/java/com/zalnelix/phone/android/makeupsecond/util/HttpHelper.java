package com.zalnelix.phone.android.makeupsecond.util;

import com.lidroid.xutils.HttpUtils;

public class HttpHelper {

	private static HttpUtils httpUtils;

	public static synchronized HttpUtils getHttpUtils() {
		if (httpUtils == null) {
			httpUtils = new HttpUtils();
		}
		return httpUtils;
	}
}
