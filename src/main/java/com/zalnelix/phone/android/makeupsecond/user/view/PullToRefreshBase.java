package com.zalnelix.phone.android.makeupsecond.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新容器：顶部是下拉时拉开的提示头，下面是可刷新的视图；滚到底部时通知加载更多
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener {
		void onRefresh();

		void onLoading();
	}

	private final T mRefreshableView;
	private final TextView mHeader;
	private final int mTouchSlop;
	private final int mThreshold;
	private OnRefreshListener mListener;
	private boolean mRefreshing;
	private boolean mDragging;
	private float mInitialY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER);
		mHeader.setText("下拉刷新");
		addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPull();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	public void onRefreshComplete() {
		mRefreshing = false;
		setHeaderHeight(0);
		mHeader.setText("下拉刷新");
	}

	// 子类在滚动到内容末尾时调用
	protected void onEndReached() {
		if (!mRefreshing && mListener != null) {
			mListener.onLoading();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && !mDragging && ev.getY() - mInitialY > mTouchSlop && isReadyForPull()) {
				mDragging = true;
				mInitialY = ev.getY();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mDragging) {
			return false;
		}
		int distance = (int) Math.max(0, (ev.getY() - mInitialY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(distance);
			mHeader.setText(distance >= mThreshold ? "松开刷新" : "下拉刷新");
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (ev.getAction() == MotionEvent.ACTION_UP && distance >= mThreshold) {
				mRefreshing = true;
				setHeaderHeight(mThreshold);
				mHeader.setText("正在刷新...");
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				onRefreshComplete();
			}
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}
}
