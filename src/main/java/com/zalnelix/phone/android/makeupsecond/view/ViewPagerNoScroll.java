/*
 * Pager that takes no touch input, so swiping does nothing and pages change only from code, while
 * page children still receive their touches.
 */
package com.zalnelix.phone.android.makeupsecond.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 不响应滑动的ViewPager，只能用setCurrentItem切页
 */
public class ViewPagerNoScroll extends ViewPager {

	public ViewPagerNoScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// False also leaves any touch the children don't handle to the parent views.
		return false;
	}
}
