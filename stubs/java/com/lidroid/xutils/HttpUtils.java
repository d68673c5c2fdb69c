// Replacement for xUtils 2.x HTTP: GET and POST requests on background threads, answered on the main thread.
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {
	/**
	 * This stub uses an unbounded pool, while xUtils by default runs requests on a pool of three
	 * threads.
	 */
	private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "HttpUtils");
			t.setDaemon(true);
			return t;
		}
	});

	private final int connTimeout;
	private long defaultExpiry;
	private long currentExpiry = -1;

	public HttpUtils() {
		this(15000);
	}

	public HttpUtils(int connTimeout) {
		this.connTimeout = connTimeout;
	}

	public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
		defaultExpiry = expiry;
		return this;
	}

	public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
		currentExpiry = expiry;
		return this;
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack) {
		long expiry = currentExpiry >= 0 ? currentExpiry : defaultExpiry;
		currentExpiry = -1;
		HttpHandler<T> handler = new HttpHandler<T>(method, url, params, callBack, connTimeout, expiry);
		executor.execute(handler);
		return handler;
	}
}
