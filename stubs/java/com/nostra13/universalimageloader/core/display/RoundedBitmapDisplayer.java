// Replacement for Universal-Image-Loader: shows the bitmap with rounded corners.
package com.nostra13.universalimageloader.core.display;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.widget.ImageView;

/**
 * Paints a same-size ARGB_8888 copy clipped to rounded corners and sets that copy, leaving the
 * source bitmap unchanged.
 */
public class RoundedBitmapDisplayer implements BitmapDisplayer {
	private final int cornerRadius;

	public RoundedBitmapDisplayer(int cornerRadiusPixels) {
		this.cornerRadius = cornerRadiusPixels;
	}

	@Override
	public void display(Bitmap bitmap, ImageView imageView) {
		Bitmap rounded = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		new Canvas(rounded).drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), cornerRadius, cornerRadius, paint);
		imageView.setImageBitmap(rounded);
	}
}
