/*
 * Extends SimpleAdapter's binding with a ViewBinder. An image view gets a Bitmap or Drawable value
 * directly. For a text value starting with "http" it shows a default bitmap at once and the
 * downloaded one later. Other views fall back to SimpleAdapter's own binding.
 */
package com.zalnelix.phone.android.makeup.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;

import java.util.List;
import java.util.Map;

/**
 * The rows of the product, try and article lists: a SimpleAdapter whose image views also take a
 * Bitmap or Drawable value, or an image URL, which AsyncImageListViewLoader fetches.
 */
public class ProductListAdapter extends SimpleAdapter {

	public ProductListAdapter(Context context, List<? extends Map<String, ?>> data, int resource,
			String[] from, int[] to) {
		super(context, data, resource, from, to);
		setViewBinder(new SimpleAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Object value, String text) {
				// Returning false hands the view back to SimpleAdapter's default binding.
				if (!(view instanceof ImageView)) {
					return false;
				}
				final ImageView image = (ImageView) view;
				if (value instanceof Bitmap) {
					image.setImageBitmap((Bitmap) value);
				} else if (value instanceof Drawable) {
					image.setImageDrawable((Drawable) value);
				} else if (text.startsWith("http")) {
					// A recycled row may be bound to another URL before this one arrives.
					image.setTag(text);
					image.setImageBitmap(GlobalCache.getInstance().getDefaultBitmap());
					new AsyncImageListViewLoader().loadDrawable(text, new AsyncImageListViewLoader.ImageCallback() {
						@Override
						public void imageLoaded(Bitmap bitmap, String url) {
							// The tag is compared with the URL the callback reports. If the row
							// was rebound to B.jpg before A.jpg arrived, the tag holds B.jpg and
							// A.jpg is dropped.
							if (bitmap != null && url.equals(image.getTag())) {
								image.setImageBitmap(bitmap);
							}
						}
					});
				} else {
					return false;
				}
				return true;
			}
		});
	}
}
