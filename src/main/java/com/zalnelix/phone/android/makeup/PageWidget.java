/*
 * A fixed-size view that paints one bitmap at its top-left corner and redraws whenever setBitmaps
 * swaps it; toggleBottomBar flips the bar passed in between visible and gone.
 */
package com.zalnelix.phone.android.makeup;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * The reader's page: a screen-sized view that draws the page bitmap BookDetail renders; a tap in
 * its middle third shows or hides the bottom bar.
 */
public class PageWidget extends View {

	private Bitmap current;
	private RelativeLayout bottomBar;

	public PageWidget(Context context, int width, int height, RelativeLayout bottomBar) {
		super(context);
		this.bottomBar = bottomBar;
		// LinearLayout params, so the given size applies when the parent is a LinearLayout.
		setLayoutParams(new LinearLayout.LayoutParams(width, height));
	}

	public void setBitmaps(Bitmap current, Bitmap next) {
		this.current = current;
		invalidate();
	}

	public void toggleBottomBar() {
		// GONE, not INVISIBLE, so the hidden bar also gives up its space in the layout.
		bottomBar.setVisibility(bottomBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until the first bitmap arrives.
		if (current != null) {
			canvas.drawBitmap(current, 0, 0, null);
		}
	}
}
