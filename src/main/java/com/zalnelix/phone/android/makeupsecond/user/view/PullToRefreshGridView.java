package com.zalnelix.phone.android.makeupsecond.user.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.GridView;

/**
 * 可下拉刷新的GridView；滚动到最后一项时通知加载更多
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView grid = new EndGridView(context, attrs);
		grid.setId(NO_ID);
		grid.setPadding(0, 0, 0, 0);
		return grid;
	}

	@Override
	protected boolean isReadyForPull() {
		GridView grid = getRefreshableView();
		if (grid.getChildCount() == 0) {
			return true;
		}
		return grid.getFirstVisiblePosition() == 0 && grid.getChildAt(0).getTop() >= grid.getPaddingTop();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	// 自己的滚动监听一直挂着，调用者设的滚动监听由它转发
	private class EndGridView extends GridView implements AbsListView.OnScrollListener {
		private AbsListView.OnScrollListener mOnScrollListener;
		private int mScrollState = SCROLL_STATE_IDLE;
		private boolean mEndNotified;

		EndGridView(Context context, AttributeSet attrs) {
			super(context, attrs);
			super.setOnScrollListener(this);
		}

		@Override
		public void setOnScrollListener(AbsListView.OnScrollListener listener) {
			mOnScrollListener = listener;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			mScrollState = scrollState;
			if (scrollState == SCROLL_STATE_IDLE) {
				mEndNotified = false;
			}
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if (mOnScrollListener != null) {
				mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			if (mScrollState != SCROLL_STATE_IDLE && totalItemCount > 0 && !mEndNotified
					&& firstVisibleItem + visibleItemCount >= totalItemCount) {
				mEndNotified = true;
				onEndReached();
			}
		}
	}
}
