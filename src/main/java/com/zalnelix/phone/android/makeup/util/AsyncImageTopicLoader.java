/*
 * Loads bitmaps on background threads for one of two screens, chosen by the string given to the
 * constructor, which also selects the GlobalCache list that results are appended to as soft
 * references. Results reach the caller's callback on the thread that called loadDrawable.
 */
package com.zalnelix.phone.android.makeup.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class AsyncImageTopicLoader {

	private Bitmap bitmap = null;
	private ArrayList<SoftReference<Bitmap>> imageCache = null;
	private String who;
	public static final String TAG = "AsyncImageLoader";

	public AsyncImageTopicLoader(String who) {
		this.who = who;
		// Only "topic" and "topicDetail" select a cache list, and loadDrawable relies on one of
		// them having been given.
		if ("topic".equals(who)) {
			imageCache = GlobalCache.getInstance().getTopicImageCache();
		} else if ("topicDetail".equals(who)) {
			imageCache = GlobalCache.getInstance().getTopicDetailImageCache();
		}
	}

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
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
				// Serializes appends from concurrent load threads on the shared list.
				synchronized (imageCache) {
					imageCache.add(new SoftReference<Bitmap>(drawable));
				}
				Message msg = handler.obtainMessage(0, drawable);
				handler.sendMessage(msg);
				Log.i(TAG, "run() sendMessage");
			}
		}.start();
		return null;
	}

	protected Bitmap loadImageFromUrl(String url) {
		Bitmap drawable = null;
		try {
			// Any failure is swallowed, and null is cached and delivered.
			drawable = WebImageBuilder.returnBitMap(url, 0);
		} catch (Exception e) {
		}
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
