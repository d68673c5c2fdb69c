/*
 * Shows the signed-in user's browsing history as a list that loads ten rows at a time and opens
 * the article detail screen when a row is tapped. initData asks GetMyBrowseInfosAsyncTask for
 * offset "0". Later, when the list is scrolled to its last row, the scroll listener asks for the
 * next page, using the current list size as the offset. The task fetches rows through
 * UserBrowseHistory off the main thread and appends them to infos_, which the anonymous adapter
 * reads directly. The flags isLoding and isFirstLoading are shared by the listener and the task,
 * so that only one request runs at a time and the full-screen loading layout appears only before
 * the first result.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.user.action.UserBrowseHistory;
import com.zalnelix.phone.android.makeupsecond.user.bean.MyBrowseBean;
import com.zalnelix.phone.android.makeupsecond.util.BitmapHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @ClassName: UserBrowseListActivity
 * @PackageName: com.zalnelix.phone.android.makeupsecond.user.activity
 * @Description: 用户浏览历史列表
 */
public class UserBrowseListActivity extends BaseActivity {
	
	private ListView lstView;
	private BaseAdapter adapter;
	private LinearLayout loadLayout;
	private LinearLayout errorLayout;
	/**
	 * Backing list for the adapter; it only grows by appending, and its size is the offset for the
	 * next page request.
	 */
	private List<MyBrowseBean> infos_ = new ArrayList<MyBrowseBean>();
	/**
	 * Set true in onPreExecute; while true, the scroll listener does not start another request.
	 */
	private boolean isLoding = false;
	/**
	 * Set after the first result arrives; from then on, later pages load without showing
	 * loadLayout.
	 */
	private boolean isFirstLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_browse_list);

		init();
	}

	/**
	 * 初始化
	 */
	private void init() {

		initViews();
		initData();
	}

	/**
	 * 初始化UI
	 */
	private void initViews() {
		setTitle("我的浏览");
		initTitleBackView();
		
		loadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		errorLayout = (LinearLayout) findViewById(R.id.request_error_layout);
		
		lstView = (ListView) findViewById(R.id.user_lstView_browse);
		lstView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				
			}
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on every scroll-state change, but it only acts while the last row is
				// visible.
				if(view.getLastVisiblePosition() == view.getCount() -1){
					// A size that is a multiple of 10 means the last page was full, so more rows
					// may exist. For example, with 20 rows it requests offset "20"; with 25 rows,
					// 25 % 10 = 5, so nothing is requested.
					if(!isLoding && infos_.size() % 10 == 0){
						new GetMyBrowseInfosAsyncTask().execute(uid,""+infos_.size(),"10");
					}
				}
			}
		});
		
		initAdaper();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Requests the first page: user id, offset 0 and a page size of 10, all passed as strings.
		new GetMyBrowseInfosAsyncTask().execute(uid, "0", "10");
	}

	private void initAdaper() {
		adapter = new BaseAdapter() {

			// Caches a row's child views in the row's tag, so recycled rows skip findViewById.
			class ViewHolder {
				TextView titletx;
				ImageView img;

			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(UserBrowseListActivity.this).inflate(R.layout.user_list_item_layout, null);
					holder = new ViewHolder();
					holder.img = (ImageView) convertView.findViewById(R.id.imgs);
					holder.titletx = (TextView) convertView.findViewById(R.id.titletx);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// The position indexes infos_ directly, which matches getCount returning
				// infos_.size().
				MyBrowseBean info = infos_.get(position);
				
				holder.img.setVisibility(View.VISIBLE);
				BitmapHelper.getBitmapUtils(UserBrowseListActivity.this).display(holder.img,info.getImg());
				holder.titletx.setText(info.getArticleTitle());
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				// The row position doubles as the item id.
				return position;
			}

			@Override
			public Object getItem(int position) {
				return infos_.get(position);
			}

			@Override
			public int getCount() {
				return infos_.size();
			}

		};
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns this adapter's getItem, which is the MyBrowseBean at
				// that position in infos_.
				MyBrowseBean data = (MyBrowseBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(UserBrowseListActivity.this, ArticalDetailActivity.class);
				intent.putExtra("aid", data.getArticleId());
				startActivity(intent);
			}
		});
	}
	
	/**
	 * 
	 * 获取我的浏览线程
	 *
	 */
	private class GetMyBrowseInfosAsyncTask extends AsyncTask<String, Void, List<MyBrowseBean>> {

		@Override
		protected List<MyBrowseBean> doInBackground(String... params) {
			// The parameters arrive in the order uid, offset, row count, as passed to execute.
			List<MyBrowseBean> list = UserBrowseHistory.getBrowseHostory(params[0],params[1],params[2]);
			return list;
		}

		@Override
		protected void onPostExecute(List<MyBrowseBean> result) {
			// The loading layout is hidden whatever the outcome.
			loadLayout.setVisibility(View.GONE);
			isFirstLoading = true;
			// A non-empty result is appended. An empty or null result shows a "no more data" toast
			// if rows are already listed; otherwise it shows the error layout.
			if (result != null && result.size() > 0) {
				isLoding = false;
				infos_.addAll(result);
				adapter.notifyDataSetChanged();
			}else{
				if (infos_ != null && infos_.size() > 0) {
					toastShort("没有更多数据");
				}else{
					errorLayout.setVisibility(View.VISIBLE);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before doInBackground, so the flag is set before any second
			// scroll event can check it.
			isLoding = true;
			if (!isFirstLoading) {
				loadLayout.setVisibility(View.VISIBLE);
			}
			super.onPreExecute();
		}

	}

}
