/*
 * Maps an integer mode to GlobalContext's cache-image call, whose second argument is true only for
 * mode 0.
 */
package com.zalnelix.phone.android.makeup.util;

import android.graphics.Bitmap;

import com.zalnelix.phone.android.makeup.bean.GlobalContext;

/**
 * The image fetch of the AsyncImage*Loader classes, through GlobalContext's memory and disk caches.
 */
public class WebImageBuilder {

	/**
	 * mode 0 downloads afresh and falls back on the disk cache; any other mode takes the cached copy
	 * first (the list views, which show the same thumbnails again and again).
	 */
	public static Bitmap returnBitMap(String url, int mode) {
		return GlobalContext.getInstance().getCacheImage(url, mode == 0);
	}
}
