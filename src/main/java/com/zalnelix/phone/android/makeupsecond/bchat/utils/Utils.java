/*
 * Bitmap helper that scales an image so its longer side matches a target length.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.utils;

import android.graphics.Bitmap;

public class Utils {

	/**
	 * 等比缩放到长边为size像素；已是该尺寸时返回原图
	 */
	public static Bitmap resizeBitmap(Bitmap bitmap, int size) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (Math.max(width, height) == size || width == 0 || height == 0) {
			return bitmap;
		}
		// The scale applies to both sides and can enlarge as well as shrink: 800x600 with size 400
		// gives scale 0.5 and 400x300. Each side stays at least 1 pixel, so 4000x2 scaled to 100
		// gives 100x1 rather than 100x0.
		float scale = (float) size / Math.max(width, height);
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}
}
