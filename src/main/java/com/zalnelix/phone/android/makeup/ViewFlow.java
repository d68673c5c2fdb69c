/*
 * Lays every adapter view out at full size side by side and scrolls horizontally by the view's
 * width per page. Touches are intercepted once the finger moves past the touch slop, or at once
 * while a snap is still running; onTouchEvent then drags the content and, on release, picks the
 * nearest page or, for a fast fling, the neighbour in the fling's direction. snapTo animates there
 * with a Scroller that computeScroll drives, and the indicator hears of the new page when the snap
 * starts and of every scroll step.
 */
package com.zalnelix.phone.android.makeup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Scroller;

/**
 * Home's paged category grid: the adapter's views side by side, each as wide as the flow, swiped
 * one page at a time, with a FlowIndicator following.
 */
public class ViewFlow extends AdapterView<Adapter> {

	/**
	 * Pixels per second; a release faster than this turns the page even when less than half of it
	 * was dragged.
	 */
	private static final int SNAP_VELOCITY = 1000;
	private Adapter adapter;
	private FlowIndicator indicator;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int currentPage = 0;
	private float lastX;
	private boolean dragging = false;
	private int touchSlop;

	public ViewFlow(Context context) {
		this(context, null);
	}

	public ViewFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public Adapter getAdapter() {
		return adapter;
	}

	/**
	 * Builds one page per adapter item and shows the first.
	 */
	@Override
	public void setAdapter(Adapter adapter) {
		this.adapter = adapter;
		// All pages are built up front from the adapter and none are recycled.
		removeAllViewsInLayout();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			addViewInLayout(adapter.getView(i, null, this), -1,
					new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
		}
		currentPage = 0;
		scrollTo(0, 0);
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return getChildAt(currentPage);
	}

	@Override
	public void setSelection(int position) {
		snapTo(position);
	}

	public int getViewsCount() {
		return adapter == null ? 0 : adapter.getCount();
	}

	public void setFlowIndicator(FlowIndicator flowIndicator) {
		indicator = flowIndicator;
		indicator.setViewFlow(this);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Every child is forced to exactly this view's size, which is what makes one child fill
		// one page.
		int w = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
		int h = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(w, h);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
		}
		// Keeps the current page in view after a size change: with width 480 and page 2 the scroll
		// is 960.
		scrollTo(currentPage * width, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			// A touch down during a running snap is intercepted at once, so the user can catch the
			// page mid-animation.
			dragging = !scroller.isFinished();
		} else if (ev.getAction() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - lastX) > touchSlop) {
			dragging = true;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			lastX = ev.getX();
			break;
		case MotionEvent.ACTION_MOVE:
			int dx = (int) (lastX - ev.getX());
			lastX = ev.getX();
			// Clamped to the first and last page: with 3 pages 480 wide the scroll stays within 0
			// to 960.
			int max = Math.max(0, (getChildCount() - 1) * getWidth());
			scrollTo(Math.max(0, Math.min(max, getScrollX() + dx)), 0);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			float vx = velocityTracker.getXVelocity();
			// Nearest page by the scrolled centre: at scroll 300 with width 480, (300 + 240) / 480
			// = 1.
			int page = getWidth() == 0 ? currentPage : (getScrollX() + getWidth() / 2) / getWidth();
			// A positive velocity is a swipe to the right, which goes back a page; a fling counts
			// from currentPage, not from the nearest page.
			if (vx > SNAP_VELOCITY && currentPage > 0) {
				page = currentPage - 1;
			} else if (vx < -SNAP_VELOCITY && currentPage < getChildCount() - 1) {
				page = currentPage + 1;
			}
			snapTo(page);
			velocityTracker.recycle();
			velocityTracker = null;
			dragging = false;
			break;
		}
		return true;
	}

	private void snapTo(int page) {
		// With no children, min gives -1 and max lifts it to 0, so page 0 is always the result.
		page = Math.max(0, Math.min(page, getChildCount() - 1));
		currentPage = page;
		// Scrolls the remaining distance over 300 ms.
		scroller.startScroll(getScrollX(), 0, page * getWidth() - getScrollX(), 0, 300);
		invalidate();
		if (indicator != null) {
			indicator.onSwitched(getChildAt(page), page);
		}
	}

	@Override
	public void computeScroll() {
		// Called during drawing; each step scrolls and asks for another frame until the Scroller
		// finishes.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	@Override
	protected void onScrollChanged(int h, int v, int oldh, int oldv) {
		super.onScrollChanged(h, v, oldh, oldv);
		if (indicator != null) {
			indicator.onScrolled(h, v, oldh, oldv);
		}
	}
}
