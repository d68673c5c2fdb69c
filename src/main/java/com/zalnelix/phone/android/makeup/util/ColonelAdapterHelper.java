/*
 * Fetches a favourites picture off the main thread. A new thread asks ColonelApiClient for the
 * kept copy and downloads through HttpUtils when there is none. It saves what decodes and posts
 * the result to a Handler that calls back on the caller's thread.
 */
package com.zalnelix.phone.android.makeup.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.lang.ref.SoftReference;

/**
 * Loads the pictures of the favourites tabs: the copy kept by ColonelApiClient when there is one,
 * else the URL, whose picture is then kept for next time.
 */
public class ColonelAdapterHelper {

	/**
	 * Returns at once; the bitmap, or null when it can't be had, reaches the callback on the calling
	 * thread.
	 */
	public void loadImage(final ColonelApiClient client, final String key, final String url,
			final ImageCallback callback) {
		// The Handler binds to the calling thread's Looper, so loadImage must be called from a
		// thread that has one, such as the main thread.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				callback.imageLoaded((Bitmap) message.obj, url);
			}
		};
		new Thread() {
			@Override
			public void run() {
				SoftReference<Bitmap> kept = client.getCoverRef(key);
				Bitmap bmp = kept == null ? null : kept.get();
				if (bmp == null) {
					byte[] data = HttpUtils.download(url);
					if (data != null) {
						bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
						// Only bytes that decode to a bitmap are saved, so a failed or non-image
						// download is never kept.
						if (bmp != null) {
							client.save(key, data);
						}
					}
				}
				handler.sendMessage(handler.obtainMessage(0, bmp));
			}
		}.start();
	}

	public interface ImageCallback {
		public void imageLoaded(Bitmap bitmap, String imageUrl);
	}
}
