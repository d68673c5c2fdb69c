/*
 * Loads one bitmap per call on a new background thread and hands it to the caller's callback on
 * the thread that made the call. Each result, null included, is appended as a soft reference to
 * GlobalCache's shared list-view image list; this class only appends to that list.
 */
package com.zalnelix.phone.android.makeup.util;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class AsyncImageListViewLoader {

	private Bitmap bitmap = null;
	private ArrayList<SoftReference<Bitmap>> imageCache = null;

	public AsyncImageListViewLoader() {
		imageCache = GlobalCache.getInstance().getListViewImageCache();
	}

	public static final String TAG = "AsyncImageLoader";

	public Drawable loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		// Created without a Looper argument, so it binds to the calling thread's Looper:
		// loadDrawable must run on a thread that has one, such as the UI thread, and imageLoaded
		// runs there.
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
				// Every instance shares this list, so appends from several load threads are
				// serialized on it.
				synchronized (imageCache) {
					imageCache.add(new SoftReference<Bitmap>(drawable));
				}
				Message msg = handler.obtainMessage(0, drawable);
				handler.sendMessage(msg);
				Log.i(TAG, "run() sendMessage");
			}
		}.start();
		// The image reaches the caller only through the callback.
		return null;
	}

	protected Bitmap loadImageFromUrl(String url) {
		Bitmap drawable = null;
		try {
			// Passes 1 as the second argument; any exception leaves null, which is still cached
			// and delivered.
			drawable = WebImageBuilder.returnBitMap(url, 1);
		} catch (Exception e) {
		}
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap imageDrawable, String imageUrl);
	}
}
