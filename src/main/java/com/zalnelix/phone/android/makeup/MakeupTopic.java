/*
 * Shows a grid of makeup topics, each a picture and a name, which the user can filter by words or
 * tap to open that topic's article list. onCreate builds the views and listeners, then starts
 * TopicLoadTask, which queries QueryUtil only while the topic list kept in GlobalCache is empty,
 * and appends the results to that list. showTopics rebuilds the grid's rows from the kept list
 * after each load, search or tap on the all tab. The static nested listeners and tasks reach the
 * activity's private state through its static accessors. The kept list is passed to DataStore when
 * the activity is destroyed.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeup.util.AsyncImageTopicLoader;
import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.DataStore;

public class MakeupTopic extends Activity {

	private Button searchButton;
	private AutoCompleteTextView searchInput;
	private LinearLayout rootLayout, firstCategory, secondCategory,
			thirdCategory, fourthCategory, hiddenLayout;
	private ImageView homeIcon;
	private Button retryButton;
	// 用户ID
	private String userId = "";
	private Button refreshButton;

	private LinearLayout emptyLayout = null;

	public static final String LOG_TAG = "ColonelList";

	private ImageView settingsIcon;

	private String topicName, searchText, categoryName;
	private SharedPreferences preferences;
	private ExpandableListView expandableList;
	// 查询参数
	private int pageSize = 10, pageNumber = 0;
	String listName = null;
	private QueryUtil storage = null;
	private boolean finished = false;
	// 列表项目
	private ArrayList topics = null, cachedItems = null;

	static final HostnameVerifier HOSTNAME_VERIFIER = new TopicHostnameVerifier();
	private ListView listView = null;
	private View footerView = null;
	private boolean loading = true;

	private Boolean visible = true;
	/**
	 * Wraps topics, the rows on screen, not topicList, so notifyDataSetChanged must follow each
	 * change to topics.
	 */
	private TopicGridAdapter adapter;
	private ArrayList items;
	/**
	 * Paired in order with viewIds: the 'img' value goes to the picture view through the adapter's
	 * view binder, and 'name' goes to the second view as text.
	 */
	private final String[] columnKeys = { "img", "name" };
	private final int[] viewIds = { R.id.image, 2131165726 };

	private ArrayList selected = null;
	private String categoryId = null;
	/**
	 * The same list object GlobalCache returns, so topics fetched on an earlier visit are still
	 * here and no new query is made; it holds every fetched ColonelInfo, while topics holds only
	 * the rows that pass the current search.
	 */
	private ArrayList topicList = null;
	private DataStore dataCache = null;
	private List drafts = null, pendingDrafts = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorite_grid);
		userId = PreferenceHelper.getString(this, "uid", "");
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);

		// Order matters: initData creates topics before initAdapter wraps it, the adapter exists
		// before initGridView sets it on the grid, and storage is set before the load task reads
		// it off the UI thread.
		readIntent();
		initData();
		storage = QueryUtil.getInstance(this);
		dataCache = DataStore.getInstance();
		initAdapter();
		initGridView();
		initSearch();
		initImages();

		initCategories();
		new TopicLoadTask(this).execute(new String[0]);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflate = getMenuInflater();
		inflate.inflate(R.menu.opinions_menu, menu);
		return true;
	}

	/**
	 * topicName stays null when the intent has no 'name' extra; an exception is only logged, so
	 * onCreate goes on.
	 */
	private void readIntent() {
		Intent intent;

		try {
			intent = getIntent();
			topicName = intent.getStringExtra("name");
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	int offset = 0;

	private void initData() {
		topics = new ArrayList();
		topicList = GlobalCache.getInstance().getTopicList();
		loading = false;
	}

	private void initAdapter() {
		// The last argument, 'topic', is passed to the AsyncImageTopicLoader the adapter creates
		// for its pictures.
		adapter = new TopicGridAdapter(
				this, topics, R.layout.makeup_topic_item, columnKeys, viewIds,
				"topic");
	}

	private void initGridView() {
		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("化妆专题");

		emptyLayout = (LinearLayout) findViewById(R.id.empty_list);
		emptyLayout.setVisibility(View.GONE);

		GridView gridView = (GridView) findViewById(2131165268);
		// A transparent selector means no highlight is drawn behind a pressed cell.
		gridView.setSelector(android.R.color.transparent);
		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new TopicItemClickListener(this));
	}

	private void initSearch() {
		searchButton = (Button) findViewById(R.id.search_button);
		searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);

		searchInput.setOnFocusChangeListener(new TopicSearchFocusListener(this));

		searchButton.setOnClickListener(new TopicSearchClickListener(this));
	}

	private void initImages() {
		homeIcon = (ImageView) findViewById(R.id.icon_home);
		homeIcon.setOnClickListener(new TopicHomeClickListener(this));

		retryButton = (Button) findViewById(R.id.button_retry);
		// Hidden until a load returns null; TopicLoadTask shows it and TopicRetryClickListener
		// hides it again.
		retryButton.setVisibility(View.GONE);
		retryButton.setOnClickListener(new TopicRetryClickListener(this));
	}

	private void initCategories() {
		rootLayout = (LinearLayout) findViewById(R.id.id_list_spr);
		rootLayout
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.top1_1_1));

		firstCategory = (LinearLayout) findViewById(R.id.all_tab);
		firstCategory.setOnClickListener(new TopicAllTabListener(this));
		secondCategory = (LinearLayout) findViewById(R.id.collect_tab);
		secondCategory.setOnClickListener(new TopicCollectTabListener(this));
		thirdCategory = (LinearLayout) findViewById(R.id.article_tab);
		thirdCategory.setOnClickListener(new TopicArticleTabListener(this));
		fourthCategory = (LinearLayout) findViewById(R.id.draft_tab);
		fourthCategory.setOnClickListener(new TopicDraftTabListener(this));
		hiddenLayout = (LinearLayout) findViewById(R.id.edit_tab_hidden);
		// Starts hidden but still takes part in selectTab.
		hiddenLayout.setVisibility(View.GONE);
		hiddenLayout.setOnClickListener(new TopicEditTabListener(this));
	}

	/**
	 * Back opens HomeNew and finishes this screen instead of returning to the previous one, and
	 * returning true consumes the key. TopicHomeClickListener calls this with a null event, which
	 * reaches super only for other keys.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, HomeNew.class);
			startActivity(intent);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy()");

		// Hands the shared list to DataStore before the activity goes; dataCache is null only if
		// onCreate never reached its assignment.
		if (dataCache != null)
			dataCache.saveTopicList(topicList);
		super.onDestroy();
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
		// MobclickAgent.onResume here and MobclickAgent.onPause in onPause are called as a pair
		// around each period the screen is in front.
		MobclickAgent.onResume(this);
	}

	public void onPause() {
		Log.i(LOG_TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Returns true for every item, including ids that match no case.
		switch (item.getItemId()) {
		case R.id.item1:
			startActivity(new Intent(this, Setting.class));
			break;
		case R.id.item2:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.item3:
			new AlertDialog.Builder(MakeupTopic.this).setTitle("退出")
					.setMessage("确定退出？").setPositiveButton("确定",
							new TopicExitListener(this)).setNegativeButton("取消", null)
					.show();
			break;
		}
		return true;
	}

	// Accessors used by the listener and task classes
	public static Boolean setVisible(MakeupTopic topic, Boolean visible) {
		topic.visible = visible;
		return visible;
	}

	public static String getUserId(MakeupTopic topic) {
		return topic.userId;
	}

	public static String setSearchText(MakeupTopic topic, String searchText) {
		topic.searchText = searchText;
		return searchText;
	}

	public static boolean setLoading(MakeupTopic topic, boolean loading) {
		topic.loading = loading;
		return loading;
	}

	public static AutoCompleteTextView getSearchInput(MakeupTopic topic) {
		return topic.searchInput;
	}

	public static Button getSearchButton(MakeupTopic topic) {
		return topic.searchButton;
	}

	public static Boolean getVisible(MakeupTopic topic) {
		return topic.visible;
	}

	public static String getSearchText(MakeupTopic topic) {
		return topic.searchText;
	}

	public static ImageView getHomeIcon(MakeupTopic topic) {
		return topic.homeIcon;
	}

	public static Button getRetryButton(MakeupTopic topic) {
		return topic.retryButton;
	}

	public static ArrayList getTopics(MakeupTopic topic) {
		return topic.topics;
	}

	public static TopicGridAdapter getAdapter(MakeupTopic topic) {
		return topic.adapter;
	}

	public static ArrayList getTopicList(MakeupTopic topic) {
		return topic.topicList;
	}

	public static DataStore getDataCache(MakeupTopic topic) {
		return topic.dataCache;
	}

	public static LinearLayout getRootLayout(MakeupTopic topic) {
		return topic.rootLayout;
	}

	public static LinearLayout getFirstCategory(MakeupTopic topic) {
		return topic.firstCategory;
	}

	public static LinearLayout getSecondCategory(MakeupTopic topic) {
		return topic.secondCategory;
	}

	public static LinearLayout getThirdCategory(MakeupTopic topic) {
		return topic.thirdCategory;
	}

	public static LinearLayout getFourthCategory(MakeupTopic topic) {
		return topic.fourthCategory;
	}

	public static LinearLayout getHiddenLayout(MakeupTopic topic) {
		return topic.hiddenLayout;
	}

	public static int getPageNumber(MakeupTopic topic) {
		return topic.pageNumber;
	}

	public static int getPageSize(MakeupTopic topic) {
		return topic.pageSize;
	}

	public static String getTopicName(MakeupTopic topic) {
		return topic.topicName;
	}

	public static QueryUtil getStorage(MakeupTopic topic) {
		return topic.storage;
	}

	/**
	 * Post-increment: returns the current page and then advances it, so the first fetch asks for
	 * page 0 and the next one for page 1.
	 */
	public static int incrementPageNumber(MakeupTopic topic) {
		return topic.pageNumber++;
	}

	public static LinearLayout getEmptyLayout(MakeupTopic topic) {
		return topic.emptyLayout;
	}

	/** Shows the kept topics whose name holds the search words (all of them without words). */
	static void showTopics(MakeupTopic topic) {
		String words = getSearchText(topic);
		// The rows are rebuilt from topicList each time rather than patched, so they always match
		// the current words.
		getTopics(topic).clear();
		for (Object o : getTopicList(topic)) {
			ColonelInfo info = (ColonelInfo) o;
			// A null search text lets every topic through; otherwise the match is a case-sensitive
			// substring test, so 'eye' keeps 'eye shadow' but drops 'Eye shadow'.
			if (words == null || info.title.contains(words)) {
				HashMap<String, Object> item = new HashMap<String, Object>();
				item.put("img", info.cosmetics_imgurl);
				item.put("name", info.title);
				// The whole ColonelInfo rides along so the click listener can read its title and
				// id; the adapter binds only 'img' and 'name'.
				item.put("info", info);
				getTopics(topic).add(item);
			}
		}
		getAdapter(topic).notifyDataSetChanged();
		// The empty layout shows when nothing matches, for example after a search that hits no
		// title.
		getEmptyLayout(topic).setVisibility(getTopics(topic).isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Fetches the topic categories into the shared topic list, unless it already holds them from
	 * an earlier visit; a failed fetch shows the retry button.
	 */
	static class TopicLoadTask extends AsyncTask<String, Void, ColonelInfoAndNum> {
		private final MakeupTopic topic;

		TopicLoadTask(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		protected void onPreExecute() {
			setLoading(topic, true);
		}

		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// A kept list means no query: a fresh, non-null result skips the retry path in
			// onPostExecute, and the kept list is shown again.
			if (!getTopicList(topic).isEmpty()) {
				return new ColonelInfoAndNum();
			}
			// Runs off the UI thread; each call asks for the next page through
			// incrementPageNumber, and onPostExecute treats a null result as a failed load.
			return getStorage(topic).queryColonelList(incrementPageNumber(topic), getPageSize(topic), "topic", "", "", "", "");
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			setLoading(topic, false);
			if (result == null) {
				getRetryButton(topic).setVisibility(View.VISIBLE);
				getEmptyLayout(topic).setVisibility(View.VISIBLE);
				return;
			}
			// Fetched topics go into the shared list unfiltered; showTopics applies the search
			// words afterwards.
			if (result.colonellist != null) {
				for (ColonelInfo info : result.colonellist) {
					getTopicList(topic).add(info);
				}
			}
			showTopics(topic);
		}
	}

	/** The grid's cells: a SimpleAdapter whose picture comes through the topic image loader. */
	static class TopicGridAdapter extends SimpleAdapter {
		/**
		 * One AsyncImageTopicLoader serves every cell of this adapter.
		 */
		TopicGridAdapter(MakeupTopic context, List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to, String who) {
			super(context, data, resource, from, to);
			final AsyncImageTopicLoader loader = new AsyncImageTopicLoader(who);
			setViewBinder(new SimpleAdapter.ViewBinder() {
				@Override
				public boolean setViewValue(View view, Object value, String text) {
					// Returning false leaves non-image views to SimpleAdapter's default text
					// binding.
					if (!(view instanceof ImageView)) {
						return false;
					}
					final ImageView image = (ImageView) view;
					// The URL is stored as the view's tag so that a download finishing after the
					// cell was reused for another row fails the tag check in imageLoaded and is
					// dropped.
					image.setTag(text);
					// The default picture shows until the download arrives, and it stays when the
					// value is not a web address.
					image.setImageBitmap(GlobalCache.getInstance().getDefaultBitmap());
					if (text.startsWith("http")) {
						loader.loadDrawable(text, new AsyncImageTopicLoader.ImageCallback() {
							@Override
							public void imageLoaded(Bitmap bitmap, String url) {
								if (bitmap != null && url.equals(image.getTag())) {
									image.setImageBitmap(bitmap);
								}
							}
						});
					}
					// True tells SimpleAdapter this image view needs no further binding.
					return true;
				}
			});
		}
	}

	/** Opens the article list of the tapped topic. */
	static class TopicItemClickListener implements AdapterView.OnItemClickListener {
		private final MakeupTopic topic;

		TopicItemClickListener(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes topics, the filtered rows on screen, not topicList; the 'type',
			// 'name' and 'cid' extras are what MakeupTopicArticleList.readIntent reads.
			ColonelInfo info = (ColonelInfo) ((HashMap) getTopics(topic).get(position)).get("info");
			Intent intent = new Intent(topic, MakeupTopicArticleList.class);
			intent.putExtra("type", "topicArticleList");
			intent.putExtra("name", info.title);
			intent.putExtra("cid", info.id);
			topic.startActivity(intent);
		}
	}

	/** Fetches the topics again after a failed load. */
	static class TopicRetryClickListener implements View.OnClickListener {
		private final MakeupTopic topic;

		TopicRetryClickListener(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			// Both are hidden first, so a second failure shows them again from onPostExecute.
			getRetryButton(topic).setVisibility(View.GONE);
			getEmptyLayout(topic).setVisibility(View.GONE);
			new TopicLoadTask(topic).execute(new String[0]);
		}
	}

	/** Marks the tapped tab as the chosen one. */
	static void selectTab(MakeupTopic topic, View tab) {
		// Exactly one of the five tabs ends up selected when tab is among them; any other view
		// leaves all five unselected.
		for (View v : new View[] {getFirstCategory(topic), getSecondCategory(topic), getThirdCategory(topic),
				getFourthCategory(topic), getHiddenLayout(topic)}) {
			v.setSelected(v == tab);
		}
	}

	/** The "all" tab shows every topic again, without search words. */
	static class TopicAllTabListener implements View.OnClickListener {
		private final MakeupTopic topic;

		TopicAllTabListener(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			selectTab(topic, v);
			// Only the stored words are cleared; the text in the search box stays.
			setSearchText(topic, null);
			showTopics(topic);
		}
	}

	/**
	 * Only marks its tab as chosen; the grid's rows stay as they are.
	 */
	static class TopicCollectTabListener implements View.OnClickListener {
		private final MakeupTopic topic;

		TopicCollectTabListener(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			selectTab(topic, v);
		}
	}

	/**
	 * Only marks its tab as chosen, without changing the rows.
	 */
	static class TopicArticleTabListener implements View.OnClickListener {
		private final MakeupTopic topic;

		TopicArticleTabListener(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			selectTab(topic, v);
		}
	}

	/**
	 * Only marks its tab as chosen, without changing the rows.
	 */
	static class TopicDraftTabListener implements View.OnClickListener {
		private final MakeupTopic topic;

		TopicDraftTabListener(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			selectTab(topic, v);
		}
	}

	/**
	 * Only marks the hidden tab as chosen, without changing the rows.
	 */
	static class TopicEditTabListener implements View.OnClickListener {
		private final MakeupTopic topic;

		TopicEditTabListener(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			selectTab(topic, v);
		}
	}

	/** The search box selects its words when it gets the focus, so typing replaces them. */
	static class TopicSearchFocusListener implements View.OnFocusChangeListener {
		private final MakeupTopic topic;

		TopicSearchFocusListener(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				// Selecting all the text on focus means the first key typed replaces the old
				// words.
				getSearchInput(topic).selectAll();
			}
		}
	}

	/** Shows the topics whose name holds the typed words. */
	static class TopicSearchClickListener implements View.OnClickListener {
		private final MakeupTopic topic;

		TopicSearchClickListener(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			// Blank or space-only input becomes null, which makes showTopics list every topic
			// again.
			String words = getSearchInput(topic).getText().toString().trim();
			setSearchText(topic, words.length() == 0 ? null : words);
			showTopics(topic);
		}
	}

	static class TopicHomeClickListener implements View.OnClickListener {
		private final MakeupTopic topic;

		TopicHomeClickListener(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(View v) {
			// Goes home the same way as the Back key, with no key event.
			topic.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/** 确定 on the exit dialog finishes every open screen of the app. */
	static class TopicExitListener implements DialogInterface.OnClickListener {
		private final MakeupTopic topic;

		TopicExitListener(MakeupTopic topic) {
			this.topic = topic;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			// Called after the loop whether or not this screen is among the registered activities.
			topic.finish();
		}
	}

	/** Accepts every host name (the topic pictures' servers). */
	static class TopicHostnameVerifier implements HostnameVerifier {
		@Override
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}
}
