/*
 * Loads one bitmap per call on a new background thread, keeps it softly in GlobalCache's product
 * image list and passes it to the caller's callback on the calling thread.
 */
package com.zalnelix.phone.android.makeup.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class AsyncImageProductLoader {

	private Bitmap bitmap = null;
	/**
	 * Taken from the singleton when the instance is built, so every instance appends to the same
	 * list.
	 */
	private ArrayList<SoftReference<Bitmap>> imageCache = GlobalCache
			.getInstance().getProductImages();
	private String who;
	public static final String TAG = "AsyncImageLoader";

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		// Needs the calling thread to have a Looper; the callback runs on that thread.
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
		return null;
	}

	protected Bitmap loadImageFromUrl(String url) {
		Bitmap drawable = null;
		try {
			// Passes 0 as the second argument; a failure of any kind leaves null, which is still
			// cached and delivered.
			drawable = WebImageBuilder.returnBitMap(url, 0);
		} catch (Exception e) {
		}
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
