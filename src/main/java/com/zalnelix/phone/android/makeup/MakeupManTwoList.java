/*
 * Shows one category's items, or the results of a typed search, as a list that grows ten rows at a
 * time. onCreate reads the category from the intent, builds the list with a footer row and starts
 * a ColonelLoadTask. Each task asks QueryUtil for the page at pageIndex and appends rows to items,
 * which the SimpleAdapter displays. The nested listener classes reach the activity's private state
 * through the static accessors and share canLoad, loadingMore and loadTask, so only the latest
 * load counts. A tap on a row opens the detail screen with that row's ColonelInfo, and the menu
 * offers settings, notification settings and a confirmed exit.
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

import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

public class MakeupManTwoList extends Activity {
	/** The screens opened from here are named, not linked, as each comes into the build on its own. */
	static final String PACKAGE = "com.zalnelix.phone.android.makeup.";
	public static final String LOG_TAG = "ColonelList";
	/**
	 * True only after a load returned a full page; the scroll listener needs it before fetching
	 * more.
	 */
	private boolean canLoad = true;
	/**
	 * The next page to request; the row offset sent is pageIndex * pageSize, so page 2 starts at
	 * row 20.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;

	private ImageView menuButton;
	private QueryUtil manager = null;
	private View footerView = null;
	private SimpleAdapter adapter = null;
	private ArrayList items = null;
	private String itemName;
	private String subtitle = null;
	private ImageView backView;
	/**
	 * Set when a ColonelLoadTask is built and cleared when the current one finishes, so scrolling
	 * cannot start a second load meanwhile.
	 */
	private boolean loadingMore = false;
	/**
	 * Holds the most recently built task; results of any older task are dropped when they arrive.
	 */
	private ColonelLoadTask loadTask = null;
	private ListView listView = null;
	/**
	 * Once a search sets it, it replaces itemName as the name sent with every later page.
	 */
	private String keyword;
	private HashMap params;
	private String uid = "";
	private GlobalContext service;
	private AutoCompleteTextView searchBox;
	private String type = null;// 用作传递的类型参数
	/**
	 * keys and viewIds are parallel: the row map's value under keys[i] fills view viewIds[i] of
	 * the row layout.
	 */
	private final String[] keys = { "dest", "isNew"};
	private final int[] viewIds = { 2131165404, 2131165714};
	private Button searchButton, footerButton;
	private String title = null;
	private Boolean flag = true;
	private ArrayList pendingItems = null;
	private String favType = null;

	/**
	 * These static accessors let the nested listener and task classes read and write the private
	 * fields; each setter returns the value it stored.
	 */
	public static Boolean setFlag(MakeupManTwoList mTwoList, Boolean b) {
		mTwoList.flag = b;
		return mTwoList.flag;
	}

	public static String getType(MakeupManTwoList mTwoList) {
		return mTwoList.type;
	}

	// 关键字
	public static String setKeyword(MakeupManTwoList mTwoList, String keyword) {
		mTwoList.keyword = keyword;
		return mTwoList.keyword;
	}

	/**
	 * The list starts empty with canLoad false, so scrolling cannot load anything before the first
	 * page arrives.
	 */
	private void initItems() {
		items = new ArrayList();
		canLoad = false;
	}

	public static boolean setCanLoad(MakeupManTwoList mTwoList, boolean b) {
		mTwoList.canLoad = b;
		return mTwoList.canLoad;
	}

	public static String getItemName(MakeupManTwoList mTwoList) {
		return mTwoList.itemName;
	}

	private void setupListView() {
		pageIndex = 0;
		TextView headText = (TextView) findViewById(R.id.headtext);
		if (subtitle != null) {
			headText.setText(subtitle);
		} else {
			headText.setText(itemName);
		}
		// The adapter is given items itself, so rows appended later appear after
		// notifyDataSetChanged without a new adapter.
		adapter = new SimpleAdapter(this, items, R.layout.item_colonellist, keys, viewIds);
		listView = (ListView) findViewById(R.id.listview);
		// The footer comes after every item row, so a position equal to items.size() is the
		// footer; the click listener relies on this.
		footerView = LayoutInflater.from(this).inflate(R.layout.morendata, null);
		listView.addFooterView(footerView);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnScrollListener(new ScrollListener(this));
	}

	public static String getSubtitle(MakeupManTwoList mTwoList) {
		return mTwoList.subtitle;
	}

	private void initSearchBox() {
		searchButton = (Button) findViewById(R.id.searchbutton);
		searchBox = (AutoCompleteTextView) findViewById(R.id.searchedit);
		searchButton.setOnClickListener(new SearchClickListener(this));
	}

	public static String getFavType(MakeupManTwoList mTwoList) {
		return mTwoList.favType;
	}

	private void initButtons() {
		// The button lives in the footer inflated by setupListView, so initButtons must run after
		// it.
		footerButton = (Button) footerView.findViewById(R.id.loadmore);
		backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new BackClickListener(this));
		menuButton = (ImageView) findViewById(R.id.menubutton);
		menuButton.setOnClickListener(new MenuClickListener(this));
	}

	public static String getUid(MakeupManTwoList mTwoList) {
		return mTwoList.uid;
	}

	/**
	 * A missing extra comes back as null; favType, type, itemName and subtitle are later passed
	 * unchanged to the detail screen.
	 */
	private void readIntentExtras( ) {
		try {
			Intent intent = getIntent();
			favType = intent.getStringExtra("favtype");
			type = intent.getStringExtra("type");
			itemName = intent.getStringExtra("name");
			subtitle = intent.getStringExtra("name2");
		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	public static boolean isCanLoad(MakeupManTwoList mTwoList) {
		return mTwoList.canLoad;
	}

	public static Boolean getFlag(MakeupManTwoList mTwoList) {
		return mTwoList.flag;
	}

	public static AutoCompleteTextView getSearchBox(MakeupManTwoList mTwoList) {
		return mTwoList.searchBox;
	}

	public static String getKeyword(MakeupManTwoList mTwoList) {
		return mTwoList.keyword;
	}

	public static ImageView getBackView(MakeupManTwoList mTwoList) {
		return mTwoList.backView;
	}

	public static int getPageIndex(MakeupManTwoList mTwoList) {
		return mTwoList.pageIndex;
	}

	public static int getPageSize(MakeupManTwoList mTwoList) {
		return mTwoList.pageSize;
	}

	public static QueryUtil getManager(MakeupManTwoList mTwoList) {
		return mTwoList.manager;
	}

	public static View getFooterView(MakeupManTwoList mTwoList) {
		return mTwoList.footerView;
	}

	public static ArrayList getItems(MakeupManTwoList mTwoList) {
		return mTwoList.items;
	}

	/**
	 * Post-increment: returns the old index and advances it by one; the load task ignores the
	 * returned value.
	 */
	public static int nextPageIndex(MakeupManTwoList mTwoList) {
		return mTwoList.pageIndex++;
	}

	public static SimpleAdapter getAdapter(MakeupManTwoList mTwoList) {
		return mTwoList.adapter;
	}

	public static Button getFooterButton(MakeupManTwoList mTwoList) {
		return mTwoList.footerButton;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.colonellist);
		// Falls back to an empty string when no uid was ever stored.
		uid = PreferenceHelper.getString(this, "uid", "");
		readIntentExtras();
		initItems();
		setupListView();
		initSearchBox();
		initButtons();
		// Must be set before the first task runs, because its doInBackground reads the manager.
		manager = QueryUtil.getInstance(this);
		// The task's constructor marks the activity as loading and registers itself as the current
		// task.
		new ColonelLoadTask(this).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.listmenu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menuManage:
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case R.id.menuAlerts:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.menuLogout:
			// Only the positive button acts; the negative one has no listener and just closes the
			// dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出").setMessage("确定退出？").setPositiveButton("确定", new LogoutListener(this))
					.setNegativeButton("取消", null).show();
			break;
		}
		// Every item, matched or not, is reported as handled.
		return true;
	}

	@Override
	public void onPause() {
		Log.i(LOG_TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		Log.i(LOG_TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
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

	/** Loads the next page of items of the category, or of the search, and appends the rows. */
	static class ColonelLoadTask extends AsyncTask<Void, Void, ColonelInfoAndNum> {
		private final MakeupManTwoList host;

		ColonelLoadTask(MakeupManTwoList host) {
			this.host = host;
			host.loadingMore = true;
			host.loadTask = this;
		}

		@Override
		protected ColonelInfoAndNum doInBackground(Void... params) {
			// After a search the keyword takes the place of the category name; type and subtitle
			// go along as they stand.
			String name = getKeyword(host) != null ? getKeyword(host) : getItemName(host);
			// Example: on the third load pageIndex is 2, so rows 20 to 29 are requested.
			return getManager(host).queryColonelList(getPageIndex(host) * getPageSize(host), getPageSize(host),
					getType(host), name, getSubtitle(host), null, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			// A search builds a new task while an older one may still run; the older result is
			// dropped here so it cannot append rows of the previous query.
			if (host.loadTask != this) {
				return;
			}
			host.loadingMore = false;
			// A null result counts as zero rows, so nothing is appended and canLoad turns false.
			int n = result == null ? 0 : result.num;
			// Only the first num entries of colonellist are read, so the array must hold at least
			// num items.
			for (int i = 0; i < n; i++) {
				ColonelInfo info = result.colonellist[i];
				HashMap row = new HashMap();
				row.put("dest", info.title);
				// An isNew of "1" shows the 新 mark; any other value leaves the cell empty.
				row.put("isNew", "1".equals(info.isNew) ? "新" : "");
				row.put("info", info);
				getItems(host).add(row);
			}
			// The index advances after each finished current task, so the next load asks for the
			// following page.
			nextPageIndex(host);
			// A full page means more may follow: 10 rows keep canLoad true, while 7 rows or none
			// end the paging.
			setCanLoad(host, n == getPageSize(host));
			// The checks run in order: a null result first, then whether more can load, else the
			// end of the list.
			getFooterButton(host).setText(result == null ? "网络连接失败" : isCanLoad(host) ? "加载更多" : "没有更多了");
			getAdapter(host).notifyDataSetChanged();
		}
	}

	/** Opens the item in the row. */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final MakeupManTwoList host;

		ItemClickListener(MakeupManTwoList host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Positions at or past items.size() belong to the footer row, which opens nothing.
			if (position >= getItems(host).size()) {
				return;
			}
			Intent intent = new Intent().setClassName(host, PACKAGE + "MakeupManDetail");
			intent.putExtra("favtype", getFavType(host));
			intent.putExtra("type", getType(host));
			intent.putExtra("name", getItemName(host));
			intent.putExtra("name2", getSubtitle(host));
			// The row's ColonelInfo travels under "universityClass", so it must be a type putExtra
			// accepts.
			intent.putExtra("universityClass", (ColonelInfo) ((HashMap) getItems(host).get(position)).get("info"));
			host.startActivity(intent);
		}
	}

	/** Loads the next page when the list is scrolled to its footer. */
	static class ScrollListener implements AbsListView.OnScrollListener {
		private final MakeupManTwoList host;

		ScrollListener(MakeupManTwoList host) {
			this.host = host;
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// total counts the footer too: with 10 rows plus the footer, first 3 and visible 8
			// reach 11 and load the next page. canLoad and loadingMore stop repeat calls while a
			// page is in flight or after the last page.
			if (first + visible >= total && isCanLoad(host) && !host.loadingMore) {
				new ColonelLoadTask(host).execute();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
		}
	}

	/** Searches the items for the typed words, listing them from the first page. */
	static class SearchClickListener implements View.OnClickListener {
		final MakeupManTwoList host;

		SearchClickListener(MakeupManTwoList host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			String text = getSearchBox(host).getText().toString().trim();
			// A blank or whitespace-only entry only shows a prompt and leaves the current list as
			// it is.
			if (text.length() == 0) {
				Toast.makeText(host, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			setKeyword(host, text);
			// From here on type is "SearchList", and the keyword is sent with every page,
			// including pages loaded by scrolling.
			host.type = "SearchList";
			host.pageIndex = 0;
			// The list is emptied and redrawn before the new task starts, so old rows do not stay
			// above the search results.
			getItems(host).clear();
			getAdapter(host).notifyDataSetChanged();
			new ColonelLoadTask(host).execute();
		}
	}

	/**
	 * Extends SearchClickListener only to reuse its host field; a tap finishes the screen without
	 * searching.
	 */
	static class BackClickListener extends SearchClickListener {
		BackClickListener(MakeupManTwoList host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			host.finish();
		}
	}

	/** The menu button opens the options menu. */
	static class MenuClickListener extends SearchClickListener {
		MenuClickListener(MakeupManTwoList host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			host.openOptionsMenu();
		}
	}

	/** Closes every registered screen and this one. */
	static class LogoutListener implements DialogInterface.OnClickListener {
		private final MakeupManTwoList host;

		LogoutListener(MakeupManTwoList host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each entry of the shared activity list is cast to Activity and finished before this
			// screen itself.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}
}
