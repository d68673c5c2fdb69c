// Replacement for xUtils 2.x: one request of HttpUtils.send, run on a background thread with its callbacks posted to the main thread.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import org.apache.http.HttpEntity;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class HttpHandler<T> implements Runnable {
	private static final Map<String, Object[]> cache = new HashMap<String, Object[]>();

	private final HttpMethod method;
	private final String url;
	private final RequestParams params;
	private final RequestCallBack<T> callBack;
	private final int timeout;
	private final long cacheExpiry;
	private final Handler main = new Handler(Looper.getMainLooper());
	private volatile HttpURLConnection connection;
	private boolean cancelled;
	private boolean finished;

	public HttpHandler(HttpMethod method, String url, RequestParams params, RequestCallBack<T> callBack, int timeout, long cacheExpiry) {
		this.method = method;
		this.url = url;
		this.params = params;
		this.callBack = callBack;
		this.timeout = timeout;
		this.cacheExpiry = cacheExpiry;
	}

	public void cancel() {
		cancel(true);
	}

	public void cancel(boolean mayInterruptIfRunning) {
		synchronized (this) {
			if (cancelled || finished) {
				return;
			}
			cancelled = true;
		}
		HttpURLConnection c = connection;
		if (mayInterruptIfRunning && c != null) {
			c.disconnect();
		}
		main.post(new Runnable() {
			@Override
			public void run() {
				callBack.onStopped();
			}
		});
	}

	private synchronized boolean isCancelled() {
		return cancelled;
	}

	private synchronized boolean finish() {
		if (cancelled) {
			return false;
		}
		finished = true;
		return true;
	}

	@Override
	public void run() {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!isCancelled()) {
					callBack.onStart();
				}
			}
		});
		try {
			boolean useCache = method == HttpMethod.GET && cacheExpiry > 0;
			String body = useCache ? fromCache() : null;
			if (body == null && !isCancelled()) {
				body = request();
				if (useCache) {
					synchronized (cache) {
						cache.put(url, new Object[] { body, System.currentTimeMillis() + cacheExpiry });
					}
				}
			}
			// The body is always read as a String and cast to T in this stub, unlike xUtils, which
			// can also hand a downloaded File to onSuccess.
			@SuppressWarnings("unchecked")
			final ResponseInfo<T> info = new ResponseInfo<T>((T) body);
			main.post(new Runnable() {
				@Override
				public void run() {
					if (finish()) {
						callBack.onSuccess(info);
					}
				}
			});
		} catch (final Exception e) {
			final HttpException error = e instanceof HttpException ? (HttpException) e : new HttpException(e);
			final String msg = e.getMessage() != null ? e.getMessage() : e.toString();
			main.post(new Runnable() {
				@Override
				public void run() {
					if (finish()) {
						callBack.onFailure(error, msg);
					}
				}
			});
		}
	}

	private String fromCache() {
		synchronized (cache) {
			Object[] entry = cache.get(url);
			if (entry == null) {
				return null;
			}
			if ((Long) entry[1] < System.currentTimeMillis()) {
				cache.remove(url);
				return null;
			}
			return (String) entry[0];
		}
	}

	private String request() throws IOException, HttpException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		connection = conn;
		try {
			conn.setConnectTimeout(timeout);
			conn.setReadTimeout(timeout);
			conn.setRequestMethod(method.name());
			if (method == HttpMethod.POST && params != null) {
				HttpEntity entity = params.getEntity();
				final long total = entity.getContentLength();
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
				if (total >= 0) {
					conn.setFixedLengthStreamingMode(total);
				} else {
					conn.setChunkedStreamingMode(0);
				}
				OutputStream counting = new FilterOutputStream(conn.getOutputStream()) {
					private long current;

					@Override
					public void write(int b) throws IOException {
						out.write(b);
						current++;
					}

					@Override
					public void write(byte[] b, int off, int len) throws IOException {
						out.write(b, off, len);
						current += len;
						loading(total, current, true);
					}
				};
				entity.writeTo(counting);
				counting.close();
			}
			int status = conn.getResponseCode();
			if (status < 200 || status >= 300) {
				throw new HttpException(status + " " + conn.getResponseMessage());
			}
			long total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					body.write(buffer, 0, n);
					loading(total, body.size(), false);
				}
			} finally {
				in.close();
			}
			return body.toString(charset(conn.getContentType()));
		} finally {
			conn.disconnect();
			connection = null;
		}
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "");
				}
			}
		}
		return "UTF-8";
	}

	/**
	 * Progress is posted after every buffer written or read in this stub, unlike xUtils, which
	 * throttles onLoading by the callback's rate.
	 */
	private void loading(final long total, final long current, final boolean isUploading) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!isCancelled()) {
					callBack.onLoading(total, current, isUploading);
				}
			}
		});
	}
}
