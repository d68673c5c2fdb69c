/*
 * Binds images from one shared AsyncImageLoader to ImageViews, showing a ready image at once and a
 * later one only if the view still wants that url.
 */
package com.zalnelix.phone.android.yaodian.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.zalnelix.phone.android.makeup.util.AsyncImageLoader;

/**
 * The shop's one image loader: makeup's AsyncImageLoader, shared by its screens and their adapters.
 */
public class ImageLoader extends AsyncImageLoader {
	private static ImageLoader instance;

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader();
		}
		return instance;
	}

	/** Shows the image at url in view once it is loaded; view keeps what it shows until then. */
	public void display(String url, final ImageView view) {
		if (url == null || url.length() == 0) {
			return;
		}
		// The tag is the latest url asked for; a callback for an earlier url, as in a reused list
		// row, finds a different tag and changes nothing.
		view.setTag(url);
		Drawable cached = loadDrawable(url, new ImageCallback() {
			public void imageLoaded(Drawable imageDrawable, String imageUrl) {
				if (imageDrawable != null && imageUrl.equals(view.getTag())) {
					view.setImageDrawable(imageDrawable);
				}
			}
		});
		if (cached != null) {
			view.setImageDrawable(cached);
		}
	}
}
