/*
 * Horizontal snapping gallery that builds one child per adapter item and scrolls its content
 * through scrollX. populate rebuilds the children whenever the adapter or its data changes,
 * onMeasure and onLayout place them in a row separated by mSpacing, and the touch handlers drag,
 * fling and tap. settle and setSelection choose a position and animate to target(position) through
 * the Scroller, which computeScroll drains; notifySelected reports each new position once. In
 * centered mode every child is as wide as the gallery, and in left-aligned mode children keep
 * their own width.
 */
package com.zalnelix.phone.android.makeupsecond.activity.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.Scroller;

/**
 * 横向画廊：每项占满画廊宽度，项间留spacing，滑动后停在居中的一项，该项即选中项
 */
public class EcoGalleryOne extends EcoGalleryAdapterView<Adapter> {

	/**
	 * Fixed per instance; true only through the EcoGalleryLeft constructor.
	 */
	private final boolean mAlignLeft;
	private final Scroller mScroller;
	private final int mTouchSlop;
	private final int mMinFling;
	/**
	 * Any data change or invalidation rebuilds every child from the adapter.
	 */
	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			populate();
		}

		@Override
		public void onInvalidated() {
			populate();
		}
	};
	/**
	 * Posted from onLayout so the selection callback runs after the layout pass rather than inside
	 * it.
	 */
	private final Runnable mNotifier = new Runnable() {
		@Override
		public void run() {
			notifySelected();
		}
	};
	private Adapter mAdapter;
	private VelocityTracker mVelocityTracker;
	private int mSpacing;
	/**
	 * Current snapped position; after populate it is INVALID_POSITION exactly when there are no
	 * children.
	 */
	private int mSelected = INVALID_POSITION;
	/**
	 * Last position handed to the listener; it is compared with mSelected so each selection is
	 * reported only once.
	 */
	private int mReported = INVALID_POSITION;
	/**
	 * False between populate and the next onLayout. While it is false, setSelection defers to
	 * layout because child positions are not yet known.
	 */
	private boolean mLaidOut;
	/**
	 * True while a finger drags the content; onLayout leaves the scroll alone during a drag.
	 */
	private boolean mDragging;
	private float mDownX;
	/**
	 * Last x already applied to the scroll; it keeps the fractional part that integer scrolling
	 * drops.
	 */
	private float mLastX;

	public EcoGalleryOne(Context context, AttributeSet attrs) {
		this(context, attrs, false);
	}

	EcoGalleryOne(Context context, AttributeSet attrs, boolean alignLeft) {
		super(context, attrs);
		mAlignLeft = alignLeft;
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFling = configuration.getScaledMinimumFlingVelocity();
	}

	@Override
	public Adapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(Adapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		// Resets selection and scroll so the new data starts at the first item, and stops any
		// fling left from the old data.
		mSelected = INVALID_POSITION;
		mReported = INVALID_POSITION;
		mScroller.forceFinished(true);
		scrollTo(0, 0);
		populate();
	}

	public void setSpacing(int spacing) {
		mSpacing = spacing;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return mSelected == INVALID_POSITION ? null : getChildAt(mSelected);
	}

	@Override
	public void setSelection(int position) {
		// Positions outside the current children are ignored, including any call made before the
		// adapter's views exist.
		if (position < 0 || position >= getChildCount()) {
			return;
		}
		mSelected = position;
		// Once laid out, the change animates and is reported at once; otherwise onLayout later
		// jumps to the new position and posts the report.
		if (mLaidOut) {
			smoothScrollTo(target(position));
			notifySelected();
		} else {
			requestLayout();
		}
	}

	private void populate() {
		// Keeps the current children so the adapter can reuse them as convertView, matched by
		// index: item i gets old child i if there is one.
		View[] old = new View[getChildCount()];
		for (int i = 0; i < old.length; i++) {
			old[i] = getChildAt(i);
		}
		removeAllViewsInLayout();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
			LayoutParams lp = child.getLayoutParams();
			// Index -1 appends. The last argument stops each insertion from requesting layout; a
			// single requestLayout follows after the loop.
			addViewInLayout(child, -1, lp == null ? generateDefaultLayoutParams() : lp, true);
		}
		// Clamps the selection into the new item range. Shrinking from 5 items to 3 moves a
		// selection at 4 to 2, an empty adapter gives -1, and a first fill selects 0.
		if (mSelected >= count) {
			mSelected = count - 1;
		} else if (mSelected == INVALID_POSITION && count > 0) {
			mSelected = 0;
		}
		mLaidOut = false;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int innerWidth = Math.max(0, width - getPaddingLeft() - getPaddingRight());
		int verticalPadding = getPaddingTop() + getPaddingBottom();
		int maxHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LayoutParams lp = child.getLayoutParams();
			int childWidthSpec;
			// Centered children are forced to the inner width and the full height. Left-aligned
			// children use their own fixed width, or are measured unconstrained for wrap or match
			// values.
			if (!mAlignLeft) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(innerWidth, MeasureSpec.EXACTLY);
			} else if (lp.width >= 0) {
				childWidthSpec = MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY);
			} else {
				childWidthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			}
			int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, verticalPadding,
					mAlignLeft ? lp.height : LayoutParams.MATCH_PARENT);
			child.measure(childWidthSpec, childHeightSpec);
			maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
		}
		// Width always takes the spec size; height is the tallest child plus vertical padding,
		// resolved against the parent's spec.
		setMeasuredDimension(width, resolveSize(maxHeight + verticalPadding, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = getPaddingLeft();
		int innerHeight = bottom - top - getPaddingTop() - getPaddingBottom();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			int height = child.getMeasuredHeight();
			// Children are centered vertically, and x advances by width plus mSpacing: with
			// 400-pixel children and spacing 20, the lefts are 0, 420 and 840 plus the left
			// padding.
			int y = getPaddingTop() + (innerHeight - height) / 2;
			child.layout(x, y, x + width, y + height);
			x += width + mSpacing;
		}
		mLaidOut = true;
		// Snaps to the selection only when no animation or drag owns the scroll, so a relayout
		// during a fling does not cut it short.
		if (mScroller.isFinished() && !mDragging) {
			scrollTo(target(mSelected), 0);
		}
		if (mReported != mSelected) {
			post(mNotifier);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			// A touch that lands during a fling stops it and is intercepted at once as a drag,
			// taking the events away from the children.
			mDragging = !mScroller.isFinished();
			mScroller.forceFinished(true);
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(ev.getX());
			break;
		}
		// Until the slop is crossed the children keep the events, so taps still reach them.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The tracker is created lazily and released in endTouch after every up or cancel.
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = x;
			// Catching a running fling counts as dragging, so the release settles instead of
			// clicking.
			if (!mScroller.isFinished()) {
				mScroller.forceFinished(true);
				mDragging = true;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			startDragIfMoved(x);
			if (mDragging) {
				// dx is the integer part of the finger travel, and subtracting it from mLastX
				// carries the remainder. For example, mLastX 100.0 and x 97.6 give dx 2 and mLastX
				// 98.0, so the 0.4 counts toward the next move.
				int dx = (int) (mLastX - x);
				mLastX -= dx;
				// The scroll is clamped between 0 and maxScroll, so dragging never shows space
				// past the first or last item.
				scrollTo(Math.max(0, Math.min(getScrollX() + dx, maxScroll())), 0);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging) {
				// Velocity is in pixels per second, the unit settle compares with the system
				// minimum fling velocity.
				mVelocityTracker.computeCurrentVelocity(1000);
				settle(mVelocityTracker.getXVelocity());
			} else {
				// Converts the tap to content coordinates by adding the scroll, then clicks the
				// child under it if there is one.
				int position = childAt(x + getScrollX(), ev.getY() + getScrollY());
				if (position != INVALID_POSITION) {
					performItemClick(getChildAt(position), position, mAdapter.getItemId(position));
				}
			}
			endTouch();
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				// A cancelled drag snaps to the nearest item with no fling.
				settle(0);
			}
			endTouch();
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Called while drawing: while the Scroller still moves, its x is applied and another frame
		// is requested.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	private void startDragIfMoved(float x) {
		// A drag starts only after moving more than the touch slop. From then on the parent may no
		// longer intercept, so enclosing scroll views cannot take the gesture.
		if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
			mDragging = true;
			mLastX = x;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
	}

	private void endTouch() {
		mDragging = false;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	// 松手后停到一项：居中画廊快速滑动时前进或后退一项，靠左画廊按惯性估算停靠的一项
	private void settle(float velocity) {
		int position;
		if (mAlignLeft) {
			// Projects where the fling would coast by subtracting a quarter of the velocity: at
			// scrollX 300, a leftward velocity of -2000 aims at 800, and the item whose target is
			// closest to that is chosen.
			position = nearest(getScrollX() - (int) (velocity / 4));
		} else {
			position = nearest(getScrollX());
			// A fast fling that would still land on the current item moves one step instead:
			// forward for a leftward swipe (negative velocity), back for a rightward one.
			if (Math.abs(velocity) > mMinFling && position == mSelected) {
				position += velocity < 0 ? 1 : -1;
			}
			// Keeps the step in range. With no children this yields 0, which is why the child
			// count is checked below.
			position = Math.max(0, Math.min(position, getChildCount() - 1));
		}
		if (position == INVALID_POSITION || getChildCount() == 0) {
			return;
		}
		mSelected = position;
		smoothScrollTo(target(position));
		notifySelected();
	}

	private void smoothScrollTo(int x) {
		// Stops any running animation and starts from the current scroll, so the animation always
		// ends exactly at x.
		mScroller.forceFinished(true);
		mScroller.startScroll(getScrollX(), 0, x - getScrollX(), 0);
		invalidate();
	}

	private void notifySelected() {
		if (mReported != mSelected) {
			mReported = mSelected;
			fireItemSelected(mSelected);
		}
	}

	/**
	 * Gives the scroll x that snaps a position. Left-aligned mode puts the child's left edge at
	 * the padding, and centered mode puts its center at the gallery center; for example, width 400
	 * with a child at left 420 and width 400 gives 420. Invalid positions give 0, and every result
	 * is clamped to maxScroll.
	 */
	private int target(int position) {
		if (position < 0 || position >= getChildCount()) {
			return 0;
		}
		View child = getChildAt(position);
		int x = mAlignLeft ? child.getLeft() - getPaddingLeft() : child.getLeft() + child.getWidth() / 2 - getWidth() / 2;
		return Math.max(0, Math.min(x, maxScroll()));
	}

	/**
	 * Furthest scroll that still shows the last child's right edge plus the right padding, or 0
	 * when the content fits. For example, a last right of 1240 in a 400-wide gallery gives 840.
	 */
	private int maxScroll() {
		int count = getChildCount();
		if (count == 0) {
			return 0;
		}
		return Math.max(0, getChildAt(count - 1).getRight() + getPaddingRight() - getWidth());
	}

	/**
	 * Linear scan for the position whose snap target is closest; ties keep the earlier item, and
	 * there is no result (INVALID_POSITION) with no children.
	 */
	private int nearest(int scrollX) {
		int best = INVALID_POSITION;
		int bestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < getChildCount(); i++) {
			int distance = Math.abs(target(i) - scrollX);
			if (distance < bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}

	/**
	 * Hit test in content coordinates; the first child that contains the point wins.
	 */
	private int childAt(float x, float y) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
				return i;
			}
		}
		return INVALID_POSITION;
	}
}
