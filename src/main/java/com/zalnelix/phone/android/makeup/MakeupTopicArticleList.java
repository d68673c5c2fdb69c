/*
 * Lists the articles of one topic in pages of ten, using the title and id that MakeupTopic puts in
 * the intent, and loads more as the user scrolls to the footer or taps it. ArticleLoadTask reads
 * offset, search text and category id, queries QueryUtil off the UI thread, then appends rows and
 * sets the footer text and the visible flag, which decides whether more pages may be fetched. The
 * loading flag stops the scroll and footer paths from starting a second load, and searchGeneration
 * lets a search discard loads begun before it. Tapping an article shows its formatted content in a
 * dialog.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.mobclick.android.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.ProductListAdapter;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.util.DataStore;

public class MakeupTopicArticleList extends Activity {

	private Button searchButton;
	private AutoCompleteTextView searchInput;
	private ImageView homeIcon, backIcon;
	// 用户ID
	private String userId = "";

	public static final String LOG_TAG = "ColonelList";
	/**
	 * titleOverride, from the 'name2' extra, wins over titleText only in the title bar; the query
	 * always sends titleText.
	 */
	private String titleText, titleOverride, searchText;
	private ListView listView;
	private Button footerButton;
	// 查询参数
	private int offset = 0, pageSize = 10;
	/**
	 * Bumped by each search; a load task remembers the value it started with and drops its result
	 * if the two no longer match.
	 */
	private int searchGeneration = 0;
	private String listName = null;
	private QueryUtil store = null;
	private boolean finished = false, loading = true;
	// 列表项目
	private ArrayList articles = null, cachedItems = null;

	private View footerView = null;

	/**
	 * Turns false when a page comes back shorter than pageSize or a load fails, which stops the
	 * scroll and footer from starting more loads until a new search sets it true.
	 */
	private Boolean visible = true;
	private ProductListAdapter adapter;
	/**
	 * Paired in order with viewIds: the picture URL, the title and the formatted summary fill the
	 * cover, title and summary views of each row.
	 */
	private final String[] columnKeys = { "tupian", "mingcheng", "summary" };
	private final int[] viewIds = { R.id.cover, R.id.article_title,
			R.id.summary };

	private String categoryId = null, type = null;
	private ArrayList selected = null;
	private HashMap cache;
	private DataStore dataCache = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list);
		userId = PreferenceHelper.getString(this, "uid", "");

		// Order matters: readIntent fills the title fields initView shows, initView creates
		// footerView before initHeader looks up footerButton in it, and footerButton and store
		// must both exist before the load task starts.
		readIntent();

		initList();

		initView();

		initSearch();
		initHeader();

		dataCache = DataStore.getInstance();
		store = QueryUtil.getInstance(this);
		new ArticleLoadTask(this).execute(new String[0]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflate = getMenuInflater();
		inflate.inflate(R.menu.opinions_menu, menu);
		return true;
	}

	private void readIntent() {
		Intent intent;
		try {
			intent = getIntent();
			type = intent.getStringExtra("type");
			titleText = intent.getStringExtra("name");
			titleOverride = intent.getStringExtra("name2");
			categoryId = intent.getStringExtra("cid");
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	private void initList() {
		articles = new ArrayList();
		loading = false;
	}

	private void initView() {
		offset = 0;

		// 进度条
		LinearLayout pbLayout = (LinearLayout) findViewById(R.id.progress_layout);
		// The progress layout stays hidden; the footer's text reports loading instead.
		pbLayout.setVisibility(View.GONE);

		TextView titleView = (TextView) findViewById(R.id.title);
		if (titleOverride != null) {
			titleView.setText(titleOverride);
		} else {
			titleView.setText(titleText);
		}
		adapter = new ProductListAdapter(this, articles, R.layout.bbs_item,
				columnKeys, viewIds);

		listView = (ListView) findViewById(R.id.list);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.category_list_footer, null);
		// The footer is added before setAdapter, as older Android versions require, so it sits at
		// position articles.size() in click callbacks.
		listView.addFooterView(footerView);
		// A cache color hint of 0 keeps the background showing through while the list scrolls.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new ArticleItemClickListener(this));

		listView.setOnScrollListener(new ArticleScrollListener(this));
	}

	private void initSearch() {
		searchButton = (Button) findViewById(R.id.search_button);
		searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);

		searchButton.setOnClickListener(new ArticleSearchClickListener(this));
	}

	private void initHeader() {
		footerButton = (Button) footerView.findViewById(R.id.button_more);
		homeIcon = (ImageView) findViewById(R.id.icon_home);
		homeIcon.setOnClickListener(new ArticleHomeClickListener(this));
		backIcon = (ImageView) findViewById(R.id.icon_back);
		backIcon.setOnClickListener(new ArticleBackClickListener(this));
	}

	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy()");
		super.onDestroy();
		// Runs after super, and the release itself happens on a background thread.
		new ArticleDestroyTask(this).execute(new String[0]);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.item1:
			startActivity(new Intent(this, Setting.class));
			break;
		case R.id.item2:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.item3:
			new AlertDialog.Builder(MakeupTopicArticleList.this).setTitle("退出")
					.setMessage("确定退出？").setPositiveButton("确定",
							new ArticleExitListener(this)).setNegativeButton("取消", null)
					.show();
			break;
		}
		// Returns true for every item, including ids that match no case.
		return true;
	}
	
	@Override
	public void onStart() {
		Log.i(LOG_TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(LOG_TAG, "onStop()");
		super.onStop();
	}

	public void onResume() {
		Log.i(LOG_TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		Log.i(LOG_TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	// Accessors used by the listener and task classes
	public static Boolean setVisible(MakeupTopicArticleList list, Boolean visible) {
		list.visible = visible;
		return visible;
	}

	public static String getType(MakeupTopicArticleList list) {
		return list.type;
	}

	public static String setSearchText(MakeupTopicArticleList list, String searchText) {
		list.searchText = searchText;
		return searchText;
	}

	public static boolean setLoading(MakeupTopicArticleList list, boolean loading) {
		list.loading = loading;
		return loading;
	}

	public static String getCategoryId(MakeupTopicArticleList list) {
		return list.categoryId;
	}

	public static String getUserId(MakeupTopicArticleList list) {
		return list.userId;
	}

	public static boolean isLoading(MakeupTopicArticleList list) {
		return list.loading;
	}

	public static Boolean getVisible(MakeupTopicArticleList list) {
		return list.visible;
	}

	public static AutoCompleteTextView getSearchInput(MakeupTopicArticleList list) {
		return list.searchInput;
	}

	public static String getSearchText(MakeupTopicArticleList list) {
		return list.searchText;
	}

	public static ImageView getHomeIcon(MakeupTopicArticleList list) {
		return list.homeIcon;
	}

	public static Button getSearchButton(MakeupTopicArticleList list) {
		return list.searchButton;
	}

	public static DataStore getDataCache(MakeupTopicArticleList list) {
		return list.dataCache;
	}

	public static int getOffset(MakeupTopicArticleList list) {
		return list.offset;
	}

	public static int getPageSize(MakeupTopicArticleList list) {
		return list.pageSize;
	}

	public static String getTitleText(MakeupTopicArticleList list) {
		return list.titleText;
	}

	public static QueryUtil getStore(MakeupTopicArticleList list) {
		return list.store;
	}

	public static View getFooterView(MakeupTopicArticleList list) {
		return list.footerView;
	}

	public static ArrayList getArticles(MakeupTopicArticleList list) {
		return list.articles;
	}

	public static int incrementOffset(MakeupTopicArticleList list) {
		// Post-increment: returns the page index before advancing it, and ArticleLoadTask
		// multiplies it by pageSize to get the first row to fetch.
		return list.offset++;
	}

	public static ProductListAdapter getAdapter(MakeupTopicArticleList list) {
		return list.adapter;
	}

	public static Button getFooterButton(MakeupTopicArticleList list) {
		return list.footerButton;
	}

	/**
	 * Loads the next page of the topic's articles (those whose title holds the search words, when
	 * there are some): picture, title and summary, with the whole article under "info".
	 */
	static class ArticleLoadTask extends AsyncTask<String, Void, ColonelInfoAndNum> {
		private final MakeupTopicArticleList list;
		private final int generation;
		/**
		 * Set on the UI thread in onPreExecute, so the offset is already advanced before any later
		 * task can read it.
		 */
		private int start;

		ArticleLoadTask(MakeupTopicArticleList list) {
			this.list = list;
			// Captured when the task is built, before any later search can bump the counter.
			this.generation = list.searchGeneration;
		}

		@Override
		protected void onPreExecute() {
			setLoading(list, true);
			getFooterButton(list).setText("正在加载...");
			// With pageSize 10, the first load gets start 0 and leaves offset at 1, the second
			// gets start 10, and so on.
			start = incrementOffset(list) * getPageSize(list);
		}

		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			String cid = getCategoryId(list);
			String q = getSearchText(list);
			if (q != null) {
				try {
					// The search words travel inside the cid argument, for example cid '12' and
					// words 'lip gloss' give '12&q=lip+gloss'.
					cid += "&q=" + URLEncoder.encode(q, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					cid += "&q=" + q;
				}
			}
			// A null result means the query failed; onPostExecute turns it into a retry message.
			return getStore(list).queryColonelList(start, getPageSize(list), "topicArticleList", getTitleText(list), cid, "", "");
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			// A stale task returns before touching loading or the rows, leaving both to the task
			// started by the newer search.
			if (generation != list.searchGeneration) {
				return;
			}
			setLoading(list, false);
			if (result == null) {
				setVisible(list, false);
				getFooterButton(list).setText("网络不给力，请稍后再试");
				return;
			}
			for (ColonelInfo info : result.colonellist) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("tupian", info.cosmetics_imgurl);
				row.put("mingcheng", info.title);
				// The summary is the content as DataStore.formatContent renders it; the tap dialog
				// shows the same text.
				row.put("summary", getDataCache(list).formatContent(info.content));
				row.put("info", info);
				getArticles(list).add(row);
			}
			getAdapter(list).notifyDataSetChanged();
			// A full page (num of 10 or more) keeps loading enabled and shows 更多; a shorter one
			// stops it, showing 暂无文章 if the list is still empty and 已经是全部了 otherwise.
			setVisible(list, result.num >= getPageSize(list));
			getFooterButton(list).setText(result.num >= getPageSize(list) ? "更多"
					: getArticles(list).isEmpty() ? "暂无文章" : "已经是全部了");
		}
	}

	/** Frees the list thumbnails when the screen goes. */
	static class ArticleDestroyTask extends AsyncTask<String, Void, Void> {
		private final MakeupTopicArticleList list;

		ArticleDestroyTask(MakeupTopicArticleList list) {
			this.list = list;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread, after the activity has already passed super.onDestroy.
			getDataCache(list).release();
			return null;
		}
	}

	/** Shows the tapped article whole; the footer row loads the next page. */
	static class ArticleItemClickListener implements AdapterView.OnItemClickListener {
		private final MakeupTopicArticleList list;

		ArticleItemClickListener(MakeupTopicArticleList list) {
			this.list = list;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer follows the rows, so any position at or beyond articles.size() is the
			// footer; it loads the next page only when more are expected and no load is running.
			if (position >= getArticles(list).size()) {
				if (getVisible(list) && !isLoading(list)) {
					new ArticleLoadTask(list).execute(new String[0]);
				}
				return;
			}
			ColonelInfo info = (ColonelInfo) ((HashMap) getArticles(list).get(position)).get("info");
			// The rows list keeps the whole ColonelInfo under 'info', so the dialog needs no
			// query.
			new AlertDialog.Builder(list).setTitle(info.title)
					.setMessage(getDataCache(list).formatContent(info.content))
					.setPositiveButton("确定", null).show();
		}
	}

	/** Loads the next page when the footer scrolls into view. */
	static class ArticleScrollListener implements AbsListView.OnScrollListener {
		private final MakeupTopicArticleList list;

		ArticleScrollListener(MakeupTopicArticleList list) {
			this.list = list;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// total counts the footer, so total > 1 needs at least one article; first 5, visible
			// 6, total 11 reaches the end and loads the next page.
			if (total > 1 && first + visible >= total && getVisible(list) && !isLoading(list)) {
				new ArticleLoadTask(list).execute(new String[0]);
			}
		}
	}

	/** Lists the topic's articles whose title holds the typed words; an empty box lists all. */
	static class ArticleSearchClickListener implements View.OnClickListener {
		private final MakeupTopicArticleList list;

		ArticleSearchClickListener(MakeupTopicArticleList list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			String words = getSearchInput(list).getText().toString().trim();
			setSearchText(list, words.length() == 0 ? null : words);
			// The generation is bumped first so that a load still running discards its result
			// instead of appending stale rows.
			list.searchGeneration++;
			getArticles(list).clear();
			getAdapter(list).notifyDataSetChanged();
			// Starting over from offset 0 and visible true means the new search fetches its first
			// page even if the old list had reached its end.
			list.offset = 0;
			setVisible(list, true);
			new ArticleLoadTask(list).execute(new String[0]);
		}
	}

	static class ArticleHomeClickListener implements View.OnClickListener {
		private final MakeupTopicArticleList list;

		ArticleHomeClickListener(MakeupTopicArticleList list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			// CLEAR_TOP brings an existing HomeNew to the front and finishes the screens above it.
			list.startActivity(new Intent(list, HomeNew.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			list.finish();
		}
	}

	/** Back returns to the topics. */
	static class ArticleBackClickListener implements View.OnClickListener {
		private final MakeupTopicArticleList list;

		ArticleBackClickListener(MakeupTopicArticleList list) {
			this.list = list;
		}

		@Override
		public void onClick(View v) {
			list.finish();
		}
	}

	/** 确定 on the exit dialog finishes every open screen of the app. */
	static class ArticleExitListener implements DialogInterface.OnClickListener {
		private final MakeupTopicArticleList list;

		ArticleExitListener(MakeupTopicArticleList list) {
			this.list = list;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			// Called after the loop whether or not this screen is among the registered activities.
			list.finish();
		}
	}
}
