/*
 * Runs an image filter on a bitmap on a background thread and shows the result in the ImageView
 * last registered for a list position. The map from position string to view is shared between the
 * caller and the handler: the worker sends a message whose what is the position and whose obj is
 * the bitmap, and the handler looks the view up by that key. loadDrawable always returns null, so
 * the bitmap arrives only through the handler.
 */
package com.zalnelix.phone.android.makeupsecond.index.adapter;

import HaoRan.ImageFilter.IImageFilter;
import HaoRan.ImageFilter.Image;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.util.HashMap;

public class AsyncFilterImg {
	private HashMap<String, ImageView> imageViews = new HashMap<String, ImageView>();

	public Bitmap loadDrawable(ImageView imageView, final int position,
			final IImageFilter filter, final Bitmap bitmap,
			final LoadCallBack callBack) {
		// The view most recently bound to a position is kept, since a list recycles its views.
		imageViews.put(position + "", imageView);
		// A Handler built with no Looper argument binds to the calling thread's looper, so
		// loadDrawable must run on a thread with a looper, and setImageBitmap then runs on that
		// thread.
		final Handler handler = new Handler() {
			public void handleMessage(Message message) {
				imageViews.get(message.what + "").setImageBitmap(
						(Bitmap) message.obj);
			}
		};

		new Thread() {
			public void run() {
				Image image = null;
				Message message;
				try {
					image = new Image(bitmap);
					if (filter != null) {
						image = filter.process(image);
						image.copyPixelsFromBuffer();
					}

					// The position goes in what, so the handler can find the view that is current
					// when the message arrives.
					message = handler.obtainMessage(position, image.getImage());
					handler.sendMessage(message);
				} catch (Exception e) {
					if (image != null && image.destImage.isRecycled()) {
						image.destImage.recycle();
						image.destImage = null;
						System.gc();
					}
				} finally {
					if (image != null && image.image.isRecycled()) {
						image.image.recycle();
						image.image = null;
						System.gc();
					}
				}

			}
		}.start();

		return null;
	}

	private interface LoadCallBack {
		Bitmap load(String data);
	}
}
