/*
 * Lists the user's article comments, loading twenty articles per request from the
 * my_article_comment endpoint. The first page loads from onCreate. Each later page is requested by
 * the scroll listener when the last row is visible, no request is pending, and the row count is a
 * multiple of twenty. Each response record becomes a CommentInfo holding the article and its first
 * comment; tapping a row opens that article. Failures and empty pages show a "no more data" toast
 * when rows already exist, and the error layout otherwise.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.update.utils.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的评论页面
 * 
 */
public class UserCommentListActivity extends BaseActivity {
	private static final int EVERY_TIME_LOADING_ROWS = 20;// 每次加载行数
	private BaseAdapter adapter;
	private LinearLayout loadLayout, errorLayout;
	private ListView lstView;// ListView控件
	private List<CommentInfo> infos = new ArrayList<CommentInfo>();
	HttpHandler<String> loadHandler;
	private boolean isLoding = false;
	/**
	 * Becomes true after the first successful response; from then on the loading layout is no
	 * longer shown for later pages.
	 */
	private boolean isFirstLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_comment_list);
		init();
	}

	private void init() {
		initViews();
		initData();
	}

	private void initViews() {
		setTitle("我的评论");
		initTitleBackView();
		loadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		errorLayout = (LinearLayout) findViewById(R.id.request_error_layout);
		lstView = (ListView) findViewById(R.id.user_lstView_comments);
		lstView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// A full page keeps the count a multiple of 20. For example, 40 rows request start
				// 40, while 37 rows stop paging. A record with no comment is skipped, so a page
				// can add fewer than 20 rows, and that also ends paging.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoding
						&& infos.size() % EVERY_TIME_LOADING_ROWS == 0) {
					loadCommentData(infos.size());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void initData() {
		initAdaper();
		// 这里加载第一页
		loadCommentData(0);
	}

	/**
	 * 加载评论数据
	 */
	private void loadCommentData(final int start) {
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		// A cache expiry of 0 makes each page request go to the server.
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.configDefaultHttpCacheExpiry(0L);
		String url = MessageFormat.format(
				"http://makeup-api.example/new/api/index.php/member_api/my_article_comment?uid={0}&start={1}&row={2}",
				uid, start, EVERY_TIME_LOADING_ROWS);
		url = StringUtil.addUrlVersion(this, url);
		Logger.i("获取评论URL：" + url);
		loadHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				isLoding = true;
				// The loading layout appears only until the first response succeeds.
				if (!isFirstLoading)
					loadLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// Hides the loading layout, then shows a toast when rows already exist, or the
				// error layout when the list is empty.
				loadLayout.setVisibility(View.GONE);
				isLoding = false;
				if (infos != null && infos.size() > 0) {
					toastShort("没有更多数据");
				} else {
					errorLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isFirstLoading = true;
				isLoding = false;
				loadLayout.setVisibility(View.GONE);
				JSONObject obj = JSONUtil.strToJson(responseInfo.result);
				if (obj == null || !"0".equals(obj.optString("code"))) {
					if (infos != null && infos.size() > 0) {
						toastShort("没有更多数据");
					} else {
						errorLayout.setVisibility(View.VISIBLE);
					}
				} else {
					// A success code without a data object is handled like an empty page, and it
					// returns without refreshing the adapter.
					obj = obj.optJSONObject("data");
					if (obj == null) {
						if (infos != null && infos.size() > 0) {
							toastShort("没有更多数据");
						} else {
							errorLayout.setVisibility(View.VISIBLE);
						}
						return;
					}
					JSONArray array = obj.optJSONArray("article_list");
					if ((array != null) && (array.length() > 0)) {
						for (int i = 0; i < array.length(); i++) {
							CommentInfo info = new CommentInfo();
							JSONObject record = array.optJSONObject(i);
							info.article_id = record.optString("article_id");
							info.article_title = record.optString("article_title");
							JSONArray arr = record.optJSONArray("comment_list");
							// Only the first entry of comment_list is used; an article with no
							// comments adds no row.
							JSONObject o = arr == null ? null : arr.optJSONObject(0);
							if (o == null) {
								continue;
							}
							info.comment_content = o.optString("comment_content");
							info.comment_time = o.optString("add_time");
							infos.add(info);
						}
					} else {
						if (infos != null && infos.size() > 0) {
							toastShort("没有更多数据");
						} else {
							errorLayout.setVisibility(View.VISIBLE);
						}
					}
					// Runs whenever the code is "0" and data is present, even if no row was added.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void initAdaper() {
		adapter = new BaseAdapter() {

			@Override
			public int getCount() {
				return infos.size();
			}

			@Override
			public Object getItem(int position) {
				return infos.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView txt = null;
				if (convertView == null) {
					convertView = LayoutInflater.from(UserCommentListActivity.this).inflate(R.layout.nomal_item_layout,
							null);
					txt = (TextView) convertView.findViewById(R.id.item_tx);
					// The tag caches the TextView so that recycled rows skip the findViewById
					// lookup.
					convertView.setTag(txt);
				} else {
					txt = (TextView) convertView.getTag();
				}
				CommentInfo info = infos.get(position);
				// comment_time must be decimal seconds; it is scaled to milliseconds for Date. For
				// example, "1500000000" becomes 1500000000000 ms.
				Date date = new Date(Long.parseLong(info.comment_time) * 1000);
				txt.setText(DateUtils.getFormattedTimeInterval(date, false) + " " + info.article_title + "\n"
						+ info.comment_content);
				return convertView;
			}
		};
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row object is the CommentInfo that the adapter's getItem returns.
				CommentInfo data = (CommentInfo) parent.getItemAtPosition(position);
				Intent intent = new Intent(UserCommentListActivity.this, ArticalDetailActivity.class);
				intent.putExtra("aid", data.article_id);
				UserCommentListActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Holds one row: the article id and title from the record, plus the content and add_time of
	 * its first comment.
	 */
	public class CommentInfo {
		public String article_id;
		public String article_title;
		public String comment_content;
		public String comment_time;
	}

	@Override
	protected void onDestroy() {
		// Cancels only the most recent page request so that its callback does not touch views
		// after destruction.
		if (loadHandler != null) {
			loadHandler.cancel();
		}
		super.onDestroy();
	}

}
