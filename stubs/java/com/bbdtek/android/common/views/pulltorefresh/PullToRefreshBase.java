// Replacement for the bbdtek pull-to-refresh widget: a vertical LinearLayout holding the
// refreshable view, with a pull-down header and a pull-up footer built in code.
package com.bbdtek.android.common.views.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	public static enum Mode {
		PULL_FROM_START, BOTH
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	static class LoadingLayout extends TextView {
		private CharSequence mPullLabel;
		private CharSequence mReleaseLabel;
		private CharSequence mRefreshingLabel;

		LoadingLayout(Context context, CharSequence pull, CharSequence release, CharSequence refreshing) {
			super(context);
			mPullLabel = pull;
			mReleaseLabel = release;
			mRefreshingLabel = refreshing;
			int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
			setPadding(pad, pad, pad, pad);
			setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
			setText(pull);
		}

		void setPullLabel(CharSequence label) {
			mPullLabel = label;
		}

		void show(boolean release) {
			setText(release ? mReleaseLabel : mPullLabel);
		}

		void showRefreshing() {
			setText(mRefreshingLabel);
		}
	}

	public static class LoadingLayoutProxy {
		private final LoadingLayout[] mLayouts;

		LoadingLayoutProxy(LoadingLayout... layouts) {
			mLayouts = layouts;
		}

		public void setPullLabel(CharSequence label) {
			for (LoadingLayout layout : mLayouts) {
				layout.setPullLabel(label);
			}
		}
	}

	private static final int NONE = 0;
	private static final int START = 1;
	private static final int END = 2;

	private final T mRefreshableView;
	final LoadingLayout mHeaderLayout;
	final LoadingLayout mFooterLayout;
	private final int mTouchSlop;
	private final int mThreshold;
	private Mode mMode = Mode.PULL_FROM_START;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private int mDragging = NONE;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeaderLayout = new LoadingLayout(context, "下拉刷新", "松开刷新", "正在刷新...");
		mFooterLayout = new LoadingLayout(context, "上拉加载更多", "松开加载更多", "正在加载...");
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		mFooterLayout.setVisibility(GONE);
		addView(mFooterLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullStart();

	protected abstract boolean isReadyForPullEnd();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setMode(Mode mode) {
		mMode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	public LoadingLayoutProxy getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
		if (includeStart && includeEnd) {
			return new LoadingLayoutProxy(mHeaderLayout, mFooterLayout);
		}
		if (includeStart) {
			return new LoadingLayoutProxy(mHeaderLayout);
		}
		if (includeEnd) {
			return new LoadingLayoutProxy(mFooterLayout);
		}
		return new LoadingLayoutProxy();
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
		mHeaderLayout.show(false);
		mFooterLayout.show(false);
		mFooterLayout.setVisibility(GONE);
	}

	// Called by a subclass when scrolling has reached the end of its content.
	protected void onEndReached() {
		if (!mRefreshing && mDragging == NONE && mMode == Mode.BOTH) {
			startRefreshing(END);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mDragging = NONE;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mRefreshing || mDragging != NONE) {
				break;
			}
			float dy = ev.getY() - mInitialY;
			if (dy > mTouchSlop && isReadyForPullStart()) {
				mDragging = START;
				mInitialY = ev.getY();
			} else if (dy < -mTouchSlop && mMode == Mode.BOTH && isReadyForPullEnd()) {
				mDragging = END;
				mInitialY = ev.getY();
				mFooterLayout.show(false);
				mFooterLayout.setVisibility(VISIBLE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = NONE;
			break;
		}
		return mDragging != NONE;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragging == NONE) {
			return false;
		}
		float distance = (ev.getY() - mInitialY) / 2;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (mDragging == START) {
				setHeaderHeight((int) Math.max(0, distance));
				mHeaderLayout.show(distance >= mThreshold);
			} else {
				mFooterLayout.show(-distance >= mThreshold);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int dragging = mDragging;
			mDragging = NONE;
			boolean past = ev.getAction() == MotionEvent.ACTION_UP
					&& (dragging == START ? distance >= mThreshold : -distance >= mThreshold);
			if (past) {
				startRefreshing(dragging);
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}

	private void startRefreshing(int end) {
		mRefreshing = true;
		if (end == START) {
			setHeaderHeight(mThreshold);
			mHeaderLayout.showRefreshing();
		} else {
			mFooterLayout.showRefreshing();
			mFooterLayout.setVisibility(VISIBLE);
		}
		if (mListener != null) {
			if (end == START) {
				mListener.onPullDownToRefresh(this);
			} else {
				mListener.onPullUpToRefresh(this);
			}
		}
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderLayout.getLayoutParams();
		lp.height = height;
		mHeaderLayout.setLayoutParams(lp);
	}
}
