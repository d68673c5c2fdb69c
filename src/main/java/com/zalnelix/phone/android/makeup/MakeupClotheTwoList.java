/*
 * Shows a paged list of outfits for the category named in the caller's intent, and lets the user
 * replace it with keyword search results. onCreate reads the extras, builds the list with a
 * load-more footer, wires the listeners, creates the loader, then starts the first ClotheLoadTask.
 * Each task asks QueryUtil for pageSize rows starting at page*pageSize and appends them to items,
 * which the SimpleAdapter displays directly. The static nested listeners and task reach the screen
 * through its static accessors and a few direct field writes, sharing page, hasMore, loadNext and
 * loadTask. Only the most recently constructed task applies its result, and scrolling requests a
 * page only while hasMore is true and loadNext is false.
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
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.mobclick.android.MobclickAgent;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;

public class MakeupClotheTwoList extends Activity {
	/** The screens opened from here are named, not linked, as each comes into the build on its own. */
	static final String PACKAGE = "com.zalnelix.phone.android.makeup.";
   
	public static final String TAG = "ColonelList";
	/**
	 * Zero-based index of the next page to request; a load asks for rows from page*pageSize, so
	 * page 2 with pageSize 10 starts at row 20. It advances only when a load's result is applied.
	 */
	private int page = 0;
	private int pageSize = 10;

	private QueryUtil listLoader = null;
	private SimpleAdapter adapter = null;
	private ArrayList items = null;
	private HashMap resultMap;
	private ArrayList cachedItems = null;
	private ListView listView = null;
	private View footerView = null;
	/**
	 * Starts true, but initState sets it false, so scrolling loads nothing until the first page
	 * arrives. After that it is true only if the last page came back full.
	 */
	private boolean hasMore = true;
	/**
	 * True from the moment a ClotheLoadTask is constructed until the current task applies its
	 * result. The scroll listener starts no new load while it is set.
	 */
	private boolean loadNext = false;
	private AutoCompleteTextView keywordText;
	private Button searchButton;
	private String keyword;
	private String type = null;
	private String name;
	private ImageView backImage;
	private Button loadMoreButton;
	/**
	 * The most recently constructed task. An older task whose result arrives after a newer one has
	 * started sees that it is no longer this one, and discards its rows.
	 */
	private ClotheLoadTask loadTask = null;


	/**
	 * Row keys shown by the adapter, paired in order with toIds: "dest" holds the title and
	 * "isNew" the badge. Rows also carry an "info" key, which is not displayed but is read on
	 * click.
	 */
	private final String[] fromKeys = new String[] { "dest", "isNew" };
	private final int[] toIds = new int[] { R.id.makeup_clothe_itemtext,
			R.id.IsNewTag };
	private String searchKey = null;
	private Boolean forward = true;
	private ImageView homeImage;
	private String subName = null;
	private String favType = null;
	private String uid = "";

	/**
	 * Static accessors take the screen as their first argument, and each setter returns the value
	 * it stored.
	 */
	public static Boolean setForward(MakeupClotheTwoList list, Boolean forward) {
		list.forward = forward;
		return forward;
	}

	public static String getType(MakeupClotheTwoList list) {
		return list.type;
	}

	public static String setKeyword(MakeupClotheTwoList list, String keyword) {
		list.keyword = keyword;
		return keyword;
	}

	public static boolean setHasMore(MakeupClotheTwoList list, boolean hasMore) {
		list.hasMore = hasMore;
		return hasMore;
	}

	public static String getName(MakeupClotheTwoList list) {
		return list.name;
	}

	public static String getSubName(MakeupClotheTwoList list) {
		return list.subName;
	}

	public static String getFavType(MakeupClotheTwoList list) {
		return list.favType;
	}

	public static String getUid(MakeupClotheTwoList list) {
		return list.uid;
	}

	public static boolean getHasMore(MakeupClotheTwoList list) {
		return list.hasMore;
	}

	public static Boolean getForward(MakeupClotheTwoList list) {
		return list.forward;
	}

	public static AutoCompleteTextView getKeywordText(MakeupClotheTwoList list) {
		return list.keywordText;
	}

	public static String getKeyword(MakeupClotheTwoList list) {
		return list.keyword;
	}

	public static ImageView getBackImage(MakeupClotheTwoList list) {
		return list.backImage;
	}

	public static int getPage(MakeupClotheTwoList list) {
		return list.page;
	}

	public static int getPageSize(MakeupClotheTwoList list) {
		return list.pageSize;
	}

	public static QueryUtil getListLoader(MakeupClotheTwoList list) {
		return list.listLoader;
	}

	public static View getFooterView(MakeupClotheTwoList list) {
		return list.footerView;
	}

	public static ArrayList getItems(MakeupClotheTwoList list) {
		return list.items;
	}

	// Returns the current page, then advances it
	public static int incrementPage(MakeupClotheTwoList list) {
		return list.page++;
	}

	public static SimpleAdapter getAdapter(MakeupClotheTwoList list) {
		return list.adapter;
	}

	public static Button getLoadMoreButton(MakeupClotheTwoList list) {
		return list.loadMoreButton;
	}

	/*
	 * 状态初始化
	 */
	private void initState() {
		// The SimpleAdapter built in initList displays this same list. Rows are later added to or
		// cleared from this instance, never a new one, so notifyDataSetChanged is enough to
		// redraw.
		items = new ArrayList<HashMap>();

		// Blocks scroll-driven loads until the first page's result decides whether more pages
		// exist.
		hasMore = false;

	}

	// 数据加载
	private void initList() {
		page = 0;

		// 设置标题
		TextView titleText = (TextView) findViewById(R.id.makeup_title);
		// The title prefers the intent's "name2" extra over "name".
		if (subName != null) {
			titleText.setText(subName);
		} else {
			titleText.setText(name);
		}

		// 数据准备
		adapter = new SimpleAdapter(this, items, R.layout.makeup_clothe_twolist_row, fromKeys,
				toIds);

		listView = (ListView) findViewById(R.id.list);
		footerView = LayoutInflater.from(this).inflate(R.layout.makeup_loadmorebar, null);
		// The load-more bar is a footer, so it sits at list position items.size(). It is added
		// before setAdapter, which older Android versions require.
		listView.addFooterView(footerView);
		// A zero cache color hint keeps the list transparent while scrolling, so the layout's
		// background shows through.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);

		// 增加事件处理
		listView.setOnItemClickListener(new ClotheItemClickListener(MakeupClotheTwoList.this));
		listView.setOnScrollListener(new ClotheScrollListener(MakeupClotheTwoList.this));

	}

	// 设置点击事件

	private void initSearch() {
		searchButton = (Button) findViewById(R.id.homesearch);
		keywordText = (AutoCompleteTextView) findViewById(R.id.keyword);
		searchButton.setOnClickListener(new ClotheSearchClickListener(MakeupClotheTwoList.this));
	}

	private void initButtons() {

		// The load-more button lives inside the footer, so this must run after initList has
		// inflated footerView.
		loadMoreButton = (Button) footerView.findViewById(R.id.loadmore);
		backImage = (ImageView) findViewById(R.id.makeup_back);
		backImage.setOnClickListener(new ClotheBackClickListener(MakeupClotheTwoList.this));
		homeImage = (ImageView) findViewById(R.id.back);
		homeImage.setOnClickListener(new ClotheHomeClickListener(MakeupClotheTwoList.this));
	}

	/*
	 * 用于获取上一页传过来的数据 并没有生命周期
	 */
	private void readIntent() {
		try {

			Intent intent = getIntent();
			// getStringExtra yields null for any missing extra. A failure here is only logged, and
			// the fields keep their previous values.
			this.favType = intent.getStringExtra("favtype");
			this.type = intent.getStringExtra("type");
			this.name = intent.getStringExtra("name");
			this.subName = intent.getStringExtra("name2");

		} catch (Exception exc) {
			Log.e(TAG, exc.getMessage(), exc);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makeup_view);
		// The extras must be read before initList, which uses name and subName for the title.
		readIntent();
		
		// The stored user id, or an empty string when none is saved.
		uid = PreferenceHelper.getString(this, "uid", "");
		initState();
		initList();
		initSearch();
		initButtons();
		// The loader must exist before the first task's doInBackground calls getListLoader.
		listLoader = QueryUtil.getInstance(this);
		// The task's constructor raises loadNext and registers itself before execute, and its
		// first query uses page 0.
		new ClotheLoadTask(MakeupClotheTwoList.this).execute(new String[0]);
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflator = getMenuInflater();
		inflator.inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
        super.onDestroy();
	}


	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every item is reported as handled, including ids not listed here.
		switch (item.getItemId()) {
		
		case R.id.menu_setting:
			startActivity(new Intent(MakeupClotheTwoList.this, Setting.class));
			break;
		case R.id.menu_notification:
			ServiceManager.viewNotificationSettings(MakeupClotheTwoList.this);
			break;
		case R.id.menu_logout:
			// The negative button has no listener, so cancelling only dismisses the dialog.
			new AlertDialog.Builder(MakeupClotheTwoList.this).setTitle("退出")
					.setMessage("确定退出？")
					.setPositiveButton("确定", new ClotheLogoutListener(MakeupClotheTwoList.this))
					.setNegativeButton("取消", null).show();
			break;

		}
		return true;

	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		// Reports this screen's pause, and in onResume its resume, to MobclickAgent after the
		// framework call.
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");
        super.onStart();
		
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");
        super.onStop();
	}

	/** Loads the next page of outfits of the category, or of the search, and appends the rows. */
	static class ClotheLoadTask extends AsyncTask<String, Void, ColonelInfoAndNum> {
		private final MakeupClotheTwoList host;

		ClotheLoadTask(MakeupClotheTwoList host) {
			this.host = host;
			// Raised in the constructor, so the flag is already set as soon as the task object
			// exists. This task also replaces any earlier one as the task whose result counts.
			host.loadNext = true;
			host.loadTask = this;
		}

		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// A search keyword, once set, replaces the category name as the query's name argument.
			String name = getKeyword(host) != null ? getKeyword(host) : getName(host);
			// For example, page 3 with pageSize 10 asks for 10 rows starting at offset 30. The
			// page is read here and advanced only in onPostExecute.
			return getListLoader(host).queryColonelList(getPage(host) * getPageSize(host), getPageSize(host),
					getType(host), name, getSubName(host), null, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			// A task superseded by a newer one, for example by a search started mid-load, drops
			// its result and leaves loadNext to the newer task.
			if (host.loadTask != this) {
				return;
			}
			host.loadNext = false;
			// A null result counts as zero rows.
			int n = result == null ? 0 : result.num;
			for (int i = 0; i < n; i++) {
				ColonelInfo info = result.colonellist[i];
				HashMap row = new HashMap();
				row.put("dest", info.title);
				// The badge is the drawable id as text when isNew is "1", and an empty string
				// otherwise.
				row.put("isNew", "1".equals(info.isNew) ? String.valueOf(R.drawable.has_new) : "");
				row.put("info", info);
				getItems(host).add(row);
			}
			// The page advances once for each applied result, whether or not rows came back.
			incrementPage(host);
			// A full page means more may follow: 10 rows with pageSize 10 keep scroll loading on,
			// while 7 rows or none stop it.
			setHasMore(host, n == getPageSize(host));
			// The footer text reports a network failure for a null result; otherwise it says
			// whether more pages remain.
			getLoadMoreButton(host).setText(result == null ? "网络连接失败" : getHasMore(host) ? "加载更多" : "没有更多了");
			getAdapter(host).notifyDataSetChanged();
		}
	}

	/** Opens the outfit in the row. */
	static class ClotheItemClickListener implements AdapterView.OnItemClickListener {
		private final MakeupClotheTwoList host;

		ClotheItemClickListener(MakeupClotheTwoList host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// The footer sits at position items.size(), so taps on it are ignored.
			if (position >= getItems(host).size()) {
				return;
			}
			// The detail screen is opened by class name under PACKAGE. It receives the row's
			// ColonelInfo as "universityClass", together with this screen's favtype, type and
			// name.
			Intent intent = new Intent().setClassName(host, PACKAGE + "MakeupClotheDetail");
			intent.putExtra("favtype", getFavType(host));
			intent.putExtra("type", getType(host));
			intent.putExtra("name", getName(host));
			intent.putExtra("universityClass", (ColonelInfo) ((HashMap) getItems(host).get(position)).get("info"));
			host.startActivity(intent);
		}
	}

	/** Loads the next page when the list is scrolled to its footer. */
	static class ClotheScrollListener implements AbsListView.OnScrollListener {
		private final MakeupClotheTwoList host;

		ClotheScrollListener(MakeupClotheTwoList host) {
			this.host = host;
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// Loads when the visible range reaches the last position, footer included. For
			// example, first 5 plus 6 visible against a total of 11 qualifies, but only while more
			// pages exist and no load is running.
			if (first + visible >= total && getHasMore(host) && !host.loadNext) {
				new ClotheLoadTask(host).execute();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
		}
	}

	/** Searches the outfits for the typed words, listing them from the first page. */
	static class ClotheSearchClickListener implements View.OnClickListener {
		private final MakeupClotheTwoList host;

		ClotheSearchClickListener(MakeupClotheTwoList host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			String text = getKeywordText(host).getText().toString().trim();
			// A blank or whitespace-only entry shows a prompt and changes nothing.
			if (text.length() == 0) {
				Toast.makeText(host, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			setKeyword(host, text);
			// Switches the query to search mode and restarts from page 0 with an empty list. The
			// new task becomes the current one, so any earlier load still in flight is discarded
			// when it returns.
			host.type = "ClotheSearch";
			host.page = 0;
			getItems(host).clear();
			getAdapter(host).notifyDataSetChanged();
			new ClotheLoadTask(host).execute();
		}
	}

	/**
	 * Closes this screen. ClotheHomeClickListener reuses its host field.
	 */
	static class ClotheBackClickListener implements View.OnClickListener {
		final MakeupClotheTwoList host;

		ClotheBackClickListener(MakeupClotheTwoList host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.finish();
		}
	}

	/** Goes back to the hub. */
	static class ClotheHomeClickListener extends ClotheBackClickListener {
		ClotheHomeClickListener(MakeupClotheTwoList host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			// Starts the hub by class name before finishing this screen.
			host.startActivity(new Intent().setClassName(host, PACKAGE + "HomeNew"));
			host.finish();
		}
	}

	/** Closes every registered screen and this one. */
	static class ClotheLogoutListener implements DialogInterface.OnClickListener {
		private final MakeupClotheTwoList host;

		ClotheLogoutListener(MakeupClotheTwoList host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each registered entry is cast to Activity, so the list may hold only activities.
			// This screen is finished afterwards whether or not it is registered.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}
}
