/*
 * Fetches bitmaps for image views on a new thread per call, keeps each result softly in
 * GlobalCache's view image list and hands it to the callback on the calling thread.
 */
package com.zalnelix.phone.android.makeup.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class AsyncImageViewLoader {
	private ArrayList<SoftReference<Bitmap>> imageCache = null;
	private Bitmap bitmap = null;

	public AsyncImageViewLoader() {
		imageCache = GlobalCache.getInstance().getViewImageCache();
	}

	public static final String TAG = "AsyncImageLoader";

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		// Takes the calling thread's Looper, so loadDrawable must run on a thread that has one.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};
		new Thread() {
			@Override
			public void run() {
				Bitmap drawable = loadImageFromUrl(imageUrl);
				synchronized (imageCache) {
					imageCache.add(new SoftReference<Bitmap>(drawable));
				}
				Message msg = handler.obtainMessage(0, drawable);
				handler.sendMessage(msg);
				Log.i(TAG, "run() sendMessage");
			}
		}.start();
		// The bitmap is delivered only through the callback.
		return null;
	}

	protected Bitmap loadImageFromUrl(String url) {
		Bitmap drawable = null;
		try {
			// Exceptions yield null, which run still caches and sends.
			drawable = WebImageBuilder.returnBitMap(url, 0);
		} catch (Exception e) {
		}
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
