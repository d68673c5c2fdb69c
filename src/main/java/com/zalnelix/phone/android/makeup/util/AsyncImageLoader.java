/*
 * Fetches a Drawable from a URL on a new background thread, falling back to a fixed default image
 * when the first fetch fails, and delivers the result to the caller's callback on the calling
 * thread. Every result, null included, is also appended as a soft reference to GlobalCache's
 * shared drawable list.
 */
package com.zalnelix.phone.android.makeup.util;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

public class AsyncImageLoader {
	private ArrayList<SoftReference<Drawable>> imageCache = null;

	public AsyncImageLoader() {
		imageCache = GlobalCache.getInstance().getImageCache();
	}

	public static final String TAG = "AsyncImageLoader";

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		// Bound to the Looper of the thread calling loadDrawable, which therefore needs one;
		// imageLoaded runs on that thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.imageLoaded((Drawable) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Log.i(TAG, "loadDrawable run():" + imageUrl);
				Drawable drawable = null;
				try {
					drawable = loadImageFromUrl(imageUrl);
				} catch (RuntimeException e) {
					Log.e(TAG, "loadDrawable failed: " + imageUrl, e);
				}
				synchronized (imageCache) {
					imageCache.add(new SoftReference<Drawable>(drawable));
				}
				Message msg = handler.obtainMessage(0, drawable);
				handler.sendMessage(msg);
				Log.i(TAG, "run() sendMessage");
			}
		}.start();
		return null;
	}

	protected Drawable loadImageFromUrl(String url) {
		Drawable drawable = null;
		String defaultimgurl = "http://images.example/image/default_image.jpg";
		try {
			drawable = fetchDrawable(url);
		} catch (Exception e) {
			// 加载失败时改用默认图片
			try {
				drawable = fetchDrawable(defaultimgurl);
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				// The rethrown exception wraps the first failure, not the default image's failure.
				throw new RuntimeException(e);
			} catch (IOException e1) {
				Log.e(TAG, e.getMessage(), e);
				throw new RuntimeException(e);
			}
		}
		return drawable;
	}

	private static Drawable fetchDrawable(String url) throws IOException {
		InputStream is = new URL(url).openStream();
		try {
			return Drawable.createFromStream(is, "src");
		} finally {
			// Closes the stream even when decoding throws.
			is.close();
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, String imageUrl);
	}
}
