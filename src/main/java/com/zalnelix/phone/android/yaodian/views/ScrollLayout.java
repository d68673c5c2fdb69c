/*
 * Places its children side by side, each as wide as itself, and shows one by scrolling by whole
 * widths. It keeps DragGridState's page, count and width current. Touches go to the children until
 * a move passes an eighth of the width with no cell drag under way; the release then turns at most
 * one page.
 */
package com.zalnelix.phone.android.yaodian.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

/**
 * HomeNew's pager: its children side by side, one screen wide each; a swipe (or scrollToPage)
 * shows the next or previous one and tells the page listener.
 */
public class ScrollLayout extends ViewGroup {

	private int currentPage = 0;
	private float downX;
	private DragGrid.OnPageListener pageListener;

	public ScrollLayout(Context context) {
		super(context);
	}

	public ScrollLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setPageListener(DragGrid.OnPageListener pageListener) {
		this.pageListener = pageListener;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	/**
	 * Shows page (kept within the pages there are) and tells the listener the page it came from.
	 */
	public void scrollToPage(int page) {
		// With no children the min gives -1 and the max lifts it to 0.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		int from = currentPage;
		currentPage = page;
		DragGridState.currentPage = page;
		DragGridState.pageSwitching = false;
		// Page 2 of a 480 px layout scrolls to x 960, at once and with no animation.
		scrollTo(page * getWidth(), 0);
		if (pageListener != null) {
			pageListener.onPageChange(from, page);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Each child gets the layout's own specs, so every page is measured as large as the
		// layout.
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(i * width, 0, (i + 1) * width, b - t);
		}
		DragGridState.pageWidth = width;
		DragGridState.pageCount = getChildCount();
		// Scrolling again after layout keeps the current page in view when the width changes.
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			downX = ev.getX();
		}
		// Only a move is taken, so taps reach the children; on a 480 px layout the move must pass
		// 60 px.
		return !DragGridState.dragging && ev.getAction() == MotionEvent.ACTION_MOVE
				&& Math.abs(ev.getX() - downX) > getWidth() / 8;
	}

	/**
	 * A swipe of more than a quarter of the width turns the page.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - downX;
			// dx is measured from the down point kept by onInterceptTouchEvent; on 480 px, a
			// release more than 120 px to the left goes to the next page.
			if (dx < -getWidth() / 4) {
				scrollToPage(currentPage + 1);
			} else if (dx > getWidth() / 4) {
				scrollToPage(currentPage - 1);
			}
		}
		return true;
	}
}
