/*
 * Fetches a URL with HttpURLConnection and returns its whole body as bytes, or null on any
 * failure.
 */
package com.zalnelix.phone.android.makeup.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a URL's body for GlobalContext's data cache.
 */
public class HttpUtils {

	private static final String TAG = "HttpUtils";

	/**
	 * The body of a 200 reply, or null when the request fails or answers another status.
	 */
	public static byte[] download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connecting and each read give up after 15 seconds, which ends in the catch and a
			// null result.
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			in.close();
			return out.toByteArray();
		} catch (Exception e) {
			Log.e(TAG, "download " + url, e);
			return null;
		} finally {
			// The finally runs on every path, the non-200 return included.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
