package com.zalnelix.phone.android.makeupsecond.gridview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.GridView;

import java.util.List;

/**
 * 可下拉刷新、滚到底部加载下一页的九宫格；每页数据由ICommViewListener在后台线程取得，再在主线程交回
 */
public class TotiPotentGridView extends PullToRefreshView {

	public interface ICommViewListener {
		List<Object> doInBackGround(int currentPage);

		void callBackListData(List<Object> list);

		void onHeadRefresh();
	}

	private ICommViewListener mListener;
	private boolean mPullEnabled = true;
	private boolean mLoading;
	private int mCurrentPage;

	public TotiPotentGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				isPullToRefresh = true;
				mCurrentPage = 0;
				if (mListener != null) {
					mListener.onHeadRefresh();
				}
				load(true);
			}

			@Override
			public void onLoading() {
				if (!mLoading) {
					mCurrentPage++;
					load(false);
				}
			}
		});
	}

	public void setCommViewListener(ICommViewListener listener) {
		mListener = listener;
	}

	public GridView getGridView() {
		return getRefreshableView();
	}

	public void setPullToreshareEnable(boolean enable) {
		mPullEnabled = enable;
	}

	public void initData() {
		mCurrentPage = 0;
		load(false);
	}

	@Override
	protected boolean isReadyForPull() {
		return mPullEnabled && super.isReadyForPull();
	}

	private void load(final boolean refresh) {
		if (mListener == null) {
			if (refresh) {
				onRefreshComplete();
			}
			return;
		}
		final ICommViewListener listener = mListener;
		final int page = mCurrentPage;
		mLoading = true;
		new AsyncTask<Void, Void, List<Object>>() {
			@Override
			protected List<Object> doInBackground(Void... params) {
				return listener.doInBackGround(page);
			}

			@Override
			protected void onPostExecute(List<Object> result) {
				mLoading = false;
				if (result != null) {
					listener.callBackListData(result);
				} else if (page > 0 && mCurrentPage == page) {
					mCurrentPage--;
				}
				if (refresh) {
					onRefreshComplete();
				}
			}
		}.execute();
	}
}
