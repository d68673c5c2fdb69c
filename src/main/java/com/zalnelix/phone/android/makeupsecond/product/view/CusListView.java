/*
 * Only measurement is changed; scrolling and adapter handling stay as in ListView.
 */
package com.zalnelix.phone.android.makeupsecond.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 高度随内容展开的ListView，放在ScrollView里时显示全部行
 */
public class CusListView extends ListView {

	public CusListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An AT_MOST spec with a huge size makes ListView report the summed height of all rows.
		// Shifting by 2 keeps the size clear of the two mode bits of a MeasureSpec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
