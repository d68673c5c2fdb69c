// Replacement for the waterfall XListView: the adapter's items in two columns inside a
// ScrollView, with a pull-down refresh header and a load-more footer built in code.
package waterfall.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import waterfall.huewu.pla.lib.internal.PLA_AdapterView;

public class XListView extends PLA_AdapterView<ListAdapter> {
	public static interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String HEADER_PULL = "下拉刷新";
	private static final String HEADER_RELEASE = "松开刷新";
	private static final String HEADER_REFRESHING = "正在刷新...";
	private static final String FOOTER_IDLE = "查看更多";
	private static final String FOOTER_LOADING = "正在加载...";

	private final ScrollView mScroll;
	private final LinearLayout mContent;
	private final TextView mHeader;
	private final LinearLayout[] mColumns = new LinearLayout[2];
	private final TextView mFooter;
	private final int mTouchSlop;
	private final int mThreshold;
	private ArrayList<View> mItemViews = new ArrayList<View>();
	private IXListViewListener mListener;
	private boolean mPullLoadEnable;
	private boolean mRefreshing;
	private boolean mLoading;
	private boolean mDragging;
	private float mInitialY;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		int pad = (int) (12 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mThreshold = (int) (60 * density);

		mScroll = new ScrollView(context) {
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				super.onScrollChanged(l, t, oldl, oldt);
				if (t + getHeight() >= mContent.getHeight()) {
					startLoadMore();
				}
			}
		};
		addView(mScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		mContent = new LinearLayout(context);
		mContent.setOrientation(LinearLayout.VERTICAL);
		mScroll.addView(mContent, new ScrollView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mHeader = new TextView(context);
		mHeader.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		mHeader.setPadding(pad, pad, pad, pad);
		mHeader.setText(HEADER_PULL);
		mContent.addView(mHeader, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));

		LinearLayout row = new LinearLayout(context);
		row.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < mColumns.length; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			row.addView(mColumns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		mContent.addView(row, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		mFooter = new TextView(context);
		mFooter.setGravity(Gravity.CENTER);
		mFooter.setPadding(pad, pad, pad, pad);
		mFooter.setText(FOOTER_IDLE);
		mFooter.setVisibility(GONE);
		mFooter.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mContent.addView(mFooter, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setPullLoadEnable(boolean enable) {
		mPullLoadEnable = enable;
		mFooter.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		mItemViews = new ArrayList<View>();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		fill();
	}

	public void stopRefresh() {
		if (mRefreshing) {
			mRefreshing = false;
			setHeaderHeight(0);
			mHeader.setText(HEADER_PULL);
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			mFooter.setText(FOOTER_IDLE);
		}
	}

	// Lays every item out again, each in the column that is shorter so far.
	private void fill() {
		// Makes and measures a view for every item at each data change, while the library's
		// XListView only makes and recycles views for the rows on screen.
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		ArrayList<View> views = new ArrayList<View>();
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		if (count > 0) {
			int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
			int widthSpec = MeasureSpec.makeMeasureSpec(width / mColumns.length, MeasureSpec.EXACTLY);
			int heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			int[] heights = new int[mColumns.length];
			for (int i = 0; i < count; i++) {
				View old = i < mItemViews.size() ? mItemViews.get(i) : null;
				View view = mAdapter.getView(i, old, mColumns[0]);
				int shortest = heights[1] < heights[0] ? 1 : 0;
				view.measure(widthSpec, heightSpec);
				heights[shortest] += view.getMeasuredHeight();
				mColumns[shortest].addView(view);
				final int position = i;
				view.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mOnItemClickListener != null) {
							mOnItemClickListener.onItemClick(XListView.this, v, position, mAdapter.getItemId(position));
						}
					}
				});
				views.add(view);
			}
		}
		mItemViews = views;
	}

	private void startLoadMore() {
		if (mPullLoadEnable && !mLoading) {
			mLoading = true;
			mFooter.setText(FOOTER_LOADING);
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	private void setHeaderHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeader.getLayoutParams();
		lp.height = height;
		mHeader.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!mRefreshing && !mDragging && ev.getY() - mInitialY > mTouchSlop && mScroll.getScrollY() == 0) {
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
		int height = (int) Math.max(0, (ev.getY() - mInitialY) / 2);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			setHeaderHeight(height);
			mHeader.setText(height >= mThreshold ? HEADER_RELEASE : HEADER_PULL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			if (ev.getAction() == MotionEvent.ACTION_UP && height >= mThreshold) {
				mRefreshing = true;
				setHeaderHeight(mThreshold);
				mHeader.setText(HEADER_REFRESHING);
				if (mListener != null) {
					mListener.onRefresh();
				}
			} else {
				setHeaderHeight(0);
				mHeader.setText(HEADER_PULL);
			}
			break;
		}
		return true;
	}
}
