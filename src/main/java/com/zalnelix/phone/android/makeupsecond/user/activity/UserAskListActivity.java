/*
 * Shows the current user's questions as a paged list, each row with its first answer. Pages of ten
 * come from an HTTP GET and are appended to infos, which the adapter reads by reference, so each
 * page only needs addAll plus notifyDataSetChanged. A scroll to the bottom requests the next page,
 * but only when no request is running and the list holds a whole number of pages. Tapping a row
 * opens AskDetail for that question. The pending request is cancelled in onDestroy.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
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

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskDetail;
import com.zalnelix.phone.android.makeupsecond.ask.bean.QuestionListBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 我的提问、回答列表
 * 
 */
public class UserAskListActivity extends BaseActivity {
	/**
	 * Holds the latest request so onDestroy can cancel it; each loadAskData call overwrites it.
	 */
	HttpHandler<String> loadHandler;
	/**
	 * Page size: sent as the row count and used to tell whether the last page came back full.
	 */
	private final static int EVERY_TIME_LOADING_ROWS = 10;
	private ListView lstView;
	private LinearLayout loadLayout;
	private LinearLayout errorLayout;

	/**
	 * The same list object is handed to HotListAdapter, so appending here is what the list view
	 * shows.
	 */
	private ArrayList<QuestionListBean> infos = new ArrayList<QuestionListBean>();
	private HotListAdapter adapter;
	/**
	 * Set in onStart and cleared on success or failure; stops repeated scroll events from sending
	 * overlapping page requests.
	 */
	private boolean isLoding = false;
	/**
	 * Becomes true after the first success; from then on onStart no longer shows the loading
	 * layout, so the spinner only covers the first load.
	 */
	private boolean isFirstLoading = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_activity_ask_list);
		// Views must exist before data setup, because initAdapter and loadAskData use lstView and
		// the layouts.
		init();
	}

	/**
	 * 主入口
	 */
	private void init() {
		initViews();

		initData();
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {

		setTitle("我的提问");
		initTitleBackView();

		loadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		errorLayout = (LinearLayout) findViewById(R.id.request_error_layout);

		lstView = (ListView) findViewById(R.id.user_lstView_ask_list);
		lstView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// Loads more only at the last row, when idle, and after full pages. With 20 rows,
				// 20 % 10 == 0, so loadAskData(20) runs. With 27 rows the check fails and paging
				// stops. If the last page had exactly 10 rows, one more request is sent and its
				// empty result shows the toast.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !isLoding
						&& infos.size() % EVERY_TIME_LOADING_ROWS == 0) {
					// The current row count is the offset of the next page.
					loadAskData(infos.size());
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		initAdapter();
		// The first page starts at offset 0.
		loadAskData(0);
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		// The adapter keeps this list reference rather than a copy of it.
		adapter = new HotListAdapter(infos);
		lstView.setAdapter(adapter);
		lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// getItemAtPosition returns adapter.getItem, which is the bean at that index of
				// infos.
				QuestionListBean bean = (QuestionListBean) parent
						.getItemAtPosition(position);
				Intent intent = new Intent();
				intent.setClass(UserAskListActivity.this, AskDetail.class);
				intent.putExtra("question_id", bean.question_id);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取我的相关问题列表 start每页开始位置
	 */
	private void loadAskData(final int start) {
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		// A cache expiry of zero stops xUtils from answering GETs from its HTTP cache, so each
		// page is fetched fresh.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		// MessageFormat fills in uid, offset and page size for {0}, {1} and {2}.
		String url = MessageFormat
				.format("http://api.makeupapp.example/new/api/index.php/member_api/my_qna_question?uid={0}&start={1}&row={2}",
						uid, start, EVERY_TIME_LOADING_ROWS);
		url=StringUtil.addUrlVersion(this, url);
		Logger.i("获取提问URL：" + url);
		loadHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						isLoding = true;
						// After the first success this stays false, so later pages load without
						// the full-screen loading layout.
						if (!isFirstLoading) {
							loadLayout.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loadLayout.setVisibility(View.GONE);
						isLoding = false;
						// With rows already shown, a failure only shows a toast; with none, the
						// error layout replaces the empty list.
						if (infos != null && infos.size() > 0) {
							toastShort("没有更多数据");
						} else {
							errorLayout.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						isFirstLoading = true;
						isLoding = false;
						loadLayout.setVisibility(View.GONE);
						// A null or empty parse result is treated as "no more data", the same as a
						// failure.
						ArrayList<QuestionListBean> askInfos = AnalysisJsonUtil
								.getQuestionListFromJSON(arg0.result);
						if (askInfos != null && askInfos.size() > 0) {
							// New rows go after the existing ones in server order.
							infos.addAll(askInfos);
							adapter.notifyDataSetChanged();
						} else {
							if (infos != null && infos.size() > 0) {
								toastShort("没有更多数据");
							} else {
								errorLayout.setVisibility(View.VISIBLE);
							}

						}

					}

					// Runs when the request is cancelled; it only hides the spinner and leaves
					// isLoding unchanged.
					public void onStopped() {
						loadLayout.setVisibility(View.GONE);
					}
				});
	}

	/**
	 * Binds each QuestionListBean to a row that shows the question plus its first answer.
	 */
	class HotListAdapter extends BaseAdapter {

		ArrayList<QuestionListBean> list;
		ImageLoader imageLoader;

		private DisplayImageOptions optionsAvatar;

		/**
		 * Keeps the caller's list by reference, so getCount reflects later appends.
		 */
		public HotListAdapter(ArrayList<QuestionListBean> list) {
			this.list = list;
			imageLoader = ImageLoader.getInstance();

			// 头像通用的展示图片的话进行设置
			optionsAvatar = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.avatar_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			QuestionListBean bean = (QuestionListBean) getItem(position);
			// A row is inflated only when no recycled view is offered; its child views are cached
			// in a ViewHolder kept as the tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(UserAskListActivity.this)
						.inflate(R.layout.ask_answer_list_item_laout, null);
				holder = new ViewHolder();
				holder.question_imageView = (ImageView) convertView
						.findViewById(R.id.question_imageView);
				holder.question_textView = (TextView) convertView
						.findViewById(R.id.question_textView);
				holder.question_time_textView = (TextView) convertView
						.findViewById(R.id.question_time_textView);
				holder.question_count_textView = (TextView) convertView
						.findViewById(R.id.question_count_textView);
				holder.answer_imageView = (ImageView) convertView
						.findViewById(R.id.answer_imageView);
				holder.answer_textView = (TextView) convertView
						.findViewById(R.id.answer_textView);
				holder.answer_time_textView = (TextView) convertView
						.findViewById(R.id.answer_time_textView);
				holder.answer_layout = (LinearLayout) convertView
						.findViewById(R.id.answer_layout);
				holder.answer_author_textView = (TextView) convertView
						.findViewById(R.id.answer_author_textView);
				holder.question_author_textView = (TextView) convertView
						.findViewById(R.id.question_author_textView);
				holder.split_layout = (LinearLayout) convertView
						.findViewById(R.id.split_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Skipped when author_info or its avatar is null; no placeholder is set in that case.
			if (bean.author_info != null && bean.author_info.avatar != null) {
				imageLoader.displayImage(bean.author_info.avatar,
						holder.question_imageView, optionsAvatar);
			}

			holder.question_textView.setText(bean.question_content);

			if (bean.add_time != null) {
				// add_time is a string of seconds since the epoch; for example "1400000000"
				// becomes 1400000000000 ms. Long.parseLong throws on non-numeric text.
				Date date = new Date(Long.parseLong(bean.add_time) * 1000);
				holder.question_time_textView.setText(DateUtils
						.getFormattedTimeInterval(date));
			}

			if (bean.author_info != null) {
				// The nickname is used unless it is null or empty, in which case username is
				// shown.
				if (bean.author_info.nickname != null
						&& !"".equals(bean.author_info.nickname)) {
					holder.question_author_textView
							.setText(bean.author_info.nickname);
				} else {
					holder.question_author_textView
							.setText(bean.author_info.username);
				}
			}

			holder.question_count_textView.setText(bean.count_answer);

			// Only the first answer is displayed; with no answers the answer block and its divider
			// are hidden.
			if (bean.answer_list == null || bean.answer_list.length == 0
					|| bean.answer_list[0] == null
					|| bean.answer_list[0] == null) {
				holder.answer_layout.setVisibility(View.GONE);
				holder.split_layout.setVisibility(View.GONE);
			} else {
				// Set back to VISIBLE because a recycled row may have been hidden by a question
				// without answers.
				holder.answer_layout.setVisibility(View.VISIBLE);
				holder.split_layout.setVisibility(View.VISIBLE);
				if (bean.answer_list[0].author_info != null
						&& bean.answer_list[0].author_info.avatar != null) {
					imageLoader.displayImage(bean.answer_list[0].author_info.avatar,
							holder.answer_imageView, optionsAvatar);
				}
				
				holder.answer_textView.setText(bean.answer_list[0].answer_content);
				
				if (bean.answer_list[0].add_time != null) {
					// Same seconds-to-milliseconds conversion as the question time.
					Date date = new Date(Long.parseLong(bean.answer_list[0].add_time) * 1000);
					holder.answer_time_textView.setText(DateUtils
							.getFormattedTimeInterval(date));
				}
				if (bean.answer_list[0].author_info != null) {
					if (bean.answer_list[0].author_info.nickname != null
							&& !"".equals(bean.answer_list[0].author_info.nickname)) {
						holder.answer_author_textView
								.setText(bean.answer_list[0].author_info.nickname);
					} else {
						holder.answer_author_textView
								.setText(bean.answer_list[0].author_info.username);
					}
				}
			}
			
			return convertView;
		}

		/**
		 * Caches the row's child views so findViewById runs once per inflated row.
		 */
		class ViewHolder {
			ImageView question_imageView;
			TextView question_textView;
			TextView question_time_textView;
			TextView question_count_textView;
			TextView question_author_textView;
			LinearLayout answer_layout;
			LinearLayout split_layout;
			ImageView answer_imageView;
			TextView answer_textView;
			TextView answer_time_textView;
			TextView answer_author_textView;
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels an unfinished page request before the activity is torn down.
		if (loadHandler != null) {
			loadHandler.cancel();
		}
		super.onDestroy();
	}
}
