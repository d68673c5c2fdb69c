/*
 * A centred row of dots; each setter rebuilds every dot and reapplies the selected index, so
 * count, drawable and spacing may be set in any order.
 */
package com.zalnelix.phone.android.yaodian.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * A row of dots, one per page; the page shown has the selected dot.
 */
public class PageIndicator extends LinearLayout {

	private int dotCount = 0;
	private int dotSpacing = 0;
	private Drawable dotDrawable;
	private int activeDot = 0;

	public PageIndicator(Context context) {
		super(context);
	}

	public PageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotCount(int count) {
		dotCount = count;
		build();
	}

	public void setDotDrawable(Drawable drawable) {
		dotDrawable = drawable;
		build();
	}

	public void setDotSpacing(int spacing) {
		dotSpacing = spacing;
		build();
	}

	/**
	 * An index with no dot selects none, but it is kept for the next rebuild.
	 */
	public void setActiveDot(int index) {
		activeDot = index;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setSelected(i == index);
		}
	}

	private void build() {
		removeAllViews();
		setGravity(Gravity.CENTER);
		for (int i = 0; i < dotCount; i++) {
			ImageView dot = new ImageView(getContext());
			if (dotDrawable != null) {
				// A copy per dot from the constant state lets each dot show its own selected
				// state; without a constant state, all dots share one drawable.
				dot.setImageDrawable(dotDrawable.getConstantState() != null
						? dotDrawable.getConstantState().newDrawable() : dotDrawable);
			}
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			// Half on each side makes the gap between dots the full spacing: 10 gives 5 + 5, while
			// 9 gives 4 + 4.
			params.leftMargin = params.rightMargin = dotSpacing / 2;
			addView(dot, params);
		}
		setActiveDot(activeDot);
	}
}
