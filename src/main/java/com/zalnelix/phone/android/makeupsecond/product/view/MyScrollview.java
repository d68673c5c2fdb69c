/*
 * Forwards each vertical scroll change to one optional listener. Setting a new listener replaces
 * the old one, and null turns reporting off.
 */
package com.zalnelix.phone.android.makeupsecond.product.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时报告纵向滚动位置的ScrollView
 */
public class MyScrollview extends ScrollView {

	public interface OnScrollListener {
		void onScroll(int scrollY);
	}

	private OnScrollListener mListener;

	public MyScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollListener(OnScrollListener listener) {
		mListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (mListener != null) {
			// t is the new scrollY, passed after the superclass has updated its own state.
			mListener.onScroll(t);
		}
	}
}
