/*
 * Lists group buys page by page, filtered by area, status and brand spinners and an optional
 * keyword, and opens a detail screen for a tapped row. onCreate registers the activity with
 * GlobalContext and starts two background queries that append to the area and brand spinners. It
 * then builds the list with a footer whose button shows load state, and starts the first
 * GroupBuyListTask. Further pages load on a footer tap or when scrolling reaches the end, gated by
 * the loading flag and by networkAvailable, which doubles as a has-more flag. Every filter or
 * search change goes through reload, which clears the rows and bumps loadGeneration so results of
 * earlier tasks are dropped. On destroy the activity unregisters and a background task saves the
 * rows through DataStore.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.ProductListAdapter;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

/**
 * 美容团购页
 */
public class MakeupGroupBuyList extends Activity {
	public static final String LOG_TAG = "ColonelList";
	/**
	 * Index of the next page to request; nextPageIndex reads and advances it, and reload resets it
	 * to 0.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	
	private QueryUtil serviceClient = null;
	private ProductListAdapter listAdapter = null;
	private ArrayList items = null; // 保存当前商品列表
	private ArrayList cacheItems = null;
	private ListView listView = null;
	private View footerView = null;
	private boolean firstLoad = true; // 首次进入页面的标记
	/**
	 * True from a list task's onPreExecute until its onPostExecute for the current generation; it
	 * keeps the scroll and footer triggers from starting a second page load at the same time.
	 */
	private boolean loading = false;
	/**
	 * Bumped by reload; each list task copies it when built and drops its work if it has changed,
	 * so a page fetched for old filters never lands in the new list. It is volatile because
	 * doInBackground reads it off the main thread.
	 */
	private volatile int loadGeneration = 0;

	private String groupBuyType = null; // 团购类型
	/**
	 * Row-map keys bound in order to the view ids below; toRow fills each of these keys.
	 */
	private final String[] itemKeys = { "img", "tuan", "name", "nowprice",
			"discount", "updatetime" };
	private final int[] itemViewIds = { R.id.item_icon, R.id.tag,
			R.id.item_name, R.id.item_now_price, R.id.item_discount,
			R.id.item_time };
	private final String[] spinnerKeys = { "name" };
	private final int[] spinnerViewIds = { R.id.spinner_list };
	
	private ImageView homeImage;
	private Button moreButton;
	private ImageView backImage;
	private ImageView extraImage;
	private AutoCompleteTextView searchText;
	private Button searchButton; // 搜索按钮

	private String selectedKey = null;
	private Boolean networkAvailable = true;

	private String searchKeyword; // 搜索关键字

	private String categoryName;
	private String subCategoryName = null;
	private ImageView menuImage = null;
	
	private Spinner spinnerArea;
	private Spinner spinnerStatus;
	private Spinner spinnerSort;
	
	private HashMap dataMap;
	private HashMap cacheMap = null;
	private ArrayList pendingList = null;
	
	private ArrayList areaList = null; // 当前地区列表
	/**
	 * These defaults equal the first entry of each spinner's list, so the initial selections do
	 * not count as a change and trigger no reload.
	 */
	private String selectedArea = "全国"; // 当前地区
	private String selectedStatus = "进行中"; // 当前状态
	private String selectedSort = "全部"; // 当前排序方式
	
	private int nextPage = 0;
	private int loadedCount = 0;
	private int areaIndex = 0;
	private int statusIndex = 0; // 状态索引
	

	private DataStore adManager = null;
	
	private ArrayAdapter areaAdapter;
	private ArrayAdapter statusAdapter;
	private ArrayAdapter sortAdapter;
	private ArrayList sortList = null; // 当前排序列表
	
	private String userId = ""; // 用户ID

	/**
	 * The nested classes reach the activity's fields through these static getters and setters;
	 * each setter returns the value it stored.
	 */
	public static int setAreaIndex(MakeupGroupBuyList a, int s){
		a.areaIndex = s;
		return a.areaIndex;
	}

	public static Boolean setNetworkAvailable(MakeupGroupBuyList a, Boolean s){
		a.networkAvailable = s;
		return a.networkAvailable;
	}

	public static String getGroupBuyType(MakeupGroupBuyList a){
		return a.groupBuyType;
	}

	public static String setSearchKeyword(MakeupGroupBuyList a, String s){
		a.searchKeyword = s;
		return a.searchKeyword;
	}

	public static boolean setFirstLoad(MakeupGroupBuyList a, boolean s){
		a.firstLoad = s;
		return a.firstLoad;
	}

	public static int setStatusIndex(MakeupGroupBuyList a, int s){
		a.statusIndex = s;
		return a.statusIndex;
	}

	public static String getUserId(MakeupGroupBuyList a){
		return a.userId;
	}

	public static String setSelectedStatus(MakeupGroupBuyList a, String s){
		a.selectedStatus = s;
		return a.selectedStatus;
	}

	public static int setPageIndex(MakeupGroupBuyList a, int s){
		a.pageIndex = s;
		return a.pageIndex;
	}

	public static int setLoadedCount(MakeupGroupBuyList a, int s){
		a.loadedCount = s;
		return a.loadedCount;
	}

	public static String setSelectedArea(MakeupGroupBuyList a, String s){
		a.selectedArea = s;
		return a.selectedArea;
	}

	public static boolean getFirstLoad(MakeupGroupBuyList a){
		return a.firstLoad;
	}

	public static int getStatusIndex(MakeupGroupBuyList a){
		return a.statusIndex;
	}

	public static String setSelectedSort(MakeupGroupBuyList a, String s){
		a.selectedSort = s;
		return a.selectedSort;
	}

	public static int setNextPage(MakeupGroupBuyList a, int s){
		a.nextPage = s;
		return a.nextPage;
	}

	public static Boolean getNetworkAvailable(MakeupGroupBuyList a){
		return a.networkAvailable;
	}

	public static AutoCompleteTextView getSearchText(MakeupGroupBuyList a){
		return a.searchText;
	}

	public static String getSearchKeyword(MakeupGroupBuyList a){
		return a.searchKeyword;
	}

	public static ImageView getMenuImage(MakeupGroupBuyList a){
		return a.menuImage;
	}

	public static QueryUtil getServiceClient(MakeupGroupBuyList a){
		return a.serviceClient;
	}

	public static View getFooterView(MakeupGroupBuyList a){
		return a.footerView;
	}

	public static ArrayList getItems(MakeupGroupBuyList a){
		return a.items;
	}

	/**
	 * Post-increment: returns the page to fetch and advances the counter, so two tasks started one
	 * after the other ask for consecutive pages.
	 */
	public static int nextPageIndex(MakeupGroupBuyList a){
		return (a.pageIndex)++;
	}

	public static ProductListAdapter getListAdapter(MakeupGroupBuyList a){
		return a.listAdapter;
	}

	public static Button getMoreButton(MakeupGroupBuyList a){
		return a.moreButton;
	}

	public static ImageView getBackImage(MakeupGroupBuyList a){
		return a.backImage;
	}

	public static DataStore getAdManager(MakeupGroupBuyList a){
		return a.adManager;
	}

	public static int getPageIndex(MakeupGroupBuyList a){
		return a.pageIndex;
	}

	public static int getPageSize(MakeupGroupBuyList a){
		return a.pageSize;
	}

	public static String getSelectedArea(MakeupGroupBuyList a){
		return a.selectedArea;
	}

	public static String getSelectedStatus(MakeupGroupBuyList a){
		return a.selectedStatus;
	}

	public static String getCategoryName(MakeupGroupBuyList a){
		return a.categoryName;
	}

	public static String getSelectedSort(MakeupGroupBuyList a){
		return a.selectedSort;
	}

	/**
	 * Must run before the spinner and list setup, which wrap these same list objects in adapters;
	 * the background tasks later append to them in place.
	 */
	private void initLists() {
		items = new ArrayList();
		areaList = new ArrayList();
		areaList.add("全国");
		sortList = new ArrayList();
		sortList.add("全部");
		firstLoad = false;
	}

	public static ArrayList getAreaList(MakeupGroupBuyList a){
		return a.areaList;
	}

	public static ArrayAdapter getAreaAdapter(MakeupGroupBuyList a){
		return a.areaAdapter;
	}

	public static ArrayAdapter getSortAdapter(MakeupGroupBuyList a){
		return a.sortAdapter;
	}

	public static ArrayList getSortList(MakeupGroupBuyList a){
		return a.sortList;
	}

	/**
	 * Missing extras leave the fields null; groupBuyType is passed on unchanged to the detail
	 * screen.
	 */
	private void readIntentExtras() {
		try {
			Intent listIntent = getIntent();
			groupBuyType = listIntent.getStringExtra("type");
			categoryName = listIntent.getStringExtra("name");
			subCategoryName = listIntent.getStringExtra("name2");
		} catch (Exception e) {
			Log.e("ColonelList", e.getMessage(), e);
		}
	}

	/**
	 * The footer is added as an extra row after the items, so it always sits at position
	 * items.size(), which the item click listener treats as the load-more row.
	 */
	private void setupTitleAndList() {
		this.pageIndex = 0;
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText("化妆团购");// 设置标题
		listAdapter = new ProductListAdapter(this, items,
				R.layout.makeup_group_buy_list_view_item, itemKeys, itemViewIds);// 设置列表
		listView = (ListView) findViewById(R.id.groupbuy_list_view);
		footerView = LayoutInflater.from(this).inflate(
				R.layout.product_list_footer, null);
		listView.addFooterView(footerView);
		// A zero (transparent) cache color hint lets the window background show through while the
		// list scrolls.
		listView.setCacheColorHint(0);
		listView.setAdapter(listAdapter);
		listView.setOnItemClickListener(new GroupBuyItemClickListener(
				this));
		listView.setOnScrollListener(new GroupBuyScrollListener(
				this));
	}

	/**
	 * The city query starts before areaAdapter exists. Its results are appended only in
	 * onPostExecute on the main thread, after onCreate returns, by which time the adapter is set.
	 */
	private void setupAreaSpinner() {
		/* 加载地区列表 */
		new GroupBuyAreaListTask(this).execute(new String[0]);
		LinearLayout spinnerBand = (LinearLayout) findViewById(R.id.spinner_band);
		spinnerBand.setVisibility(View.VISIBLE);
		spinnerArea = (Spinner) findViewById(R.id.spinner_list);
		spinnerArea.setVisibility(View.VISIBLE);
		areaAdapter = new ArrayAdapter(this,
				R.layout.simple_spinner_item_new, areaList);
		areaAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerArea.setAdapter(areaAdapter);
		// If this reports position 0 to the listener, "全国" equals selectedArea, so no reload
		// happens.
		spinnerArea.setSelection(0, true);
		spinnerArea.setOnItemSelectedListener(new GroupBuyAreaSelectedListener(
				this));
	}

	private void setupStatusSpinner() {
		ArrayList statusList = new ArrayList();
		statusList.add("进行中");
		statusList.add("已结束");
		spinnerStatus = (Spinner) findViewById(R.id.spinner_list_2);
		spinnerStatus.setVisibility(View.VISIBLE);
		statusAdapter = new ArrayAdapter(this,
				R.layout.simple_spinner_item_new, statusList);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerStatus.setAdapter(statusAdapter);
		// Position 0 equals the initial statusIndex of 0, so this selection causes no reload.
		spinnerStatus.setSelection(0, true);
		spinnerStatus.setOnItemSelectedListener(new GroupBuyStatusSelectedListener(
				this, statusList));
	}

	private void setupSortSpinner() {
		/* 加载排序列表 */
		new GroupBuySortListTask(this).execute(new String[0]);
		spinnerSort = (Spinner) findViewById(R.id.spinner_sort);
		sortAdapter = new ArrayAdapter(this,
				R.layout.simple_spinner_item_new, sortList);
		sortAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSort.setAdapter(sortAdapter);
		// "全部" equals the initial selectedSort, so this selection causes no reload.
		spinnerSort.setSelection(0, true);
		spinnerSort.setOnItemSelectedListener(new GroupBuySortSelectedListener(this));
	}

	private void bindSearchViews() {
		searchButton = (Button) findViewById(R.id.title_search_button);
		searchText = (AutoCompleteTextView) findViewById(R.id.search_key_autotext);
		searchButton.setOnClickListener(new GroupBuySearchListener(
				this));
	}

	private void bindButtonsAndImages() {
		menuImage = (ImageView) findViewById(R.id.btn_option_menu);
		menuImage.setVisibility(View.VISIBLE);
		menuImage.setOnClickListener(new GroupBuyMenuListener(this));
		// The more button lives in the footer, so this must follow setupTitleAndList, where
		// footerView is inflated.
		moreButton = (Button) footerView.findViewById(R.id.product_list_more);
		backImage = (ImageView) findViewById(R.id.btn_return);
		backImage.setOnClickListener(new GroupBuyBackListener(this));
		homeImage = (ImageView) findViewById(R.id.btn_return_home);
		homeImage.setOnClickListener(new GroupBuyHomeListener(this));
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makeup_group_buy_list_view);

		userId = PreferenceHelper.getString(this, "uid", "");

		this.serviceClient = QueryUtil.getInstance(this);
		this.adManager = DataStore.getInstance();
		/* 将活动/Activity添加到ActivityStack堆栈 */
		GlobalContext.getInstance().registerAct(this);
		readIntentExtras(); // 读入Intent
		initLists(); // 初始化列表
		setupAreaSpinner(); // 地区
		setupStatusSpinner(); // 状态
		setupSortSpinner(); // 排序
		setupTitleAndList(); // 标题
		bindSearchViews(); // 搜索
		// Must come before the first list task: that task's onPreExecute runs inside execute() on
		// this thread and sets the more button's text.
		bindButtonsAndImages(); // Button/Image
		/* 异步获取列表数据 */
		new GroupBuyListTask(this).execute(new String[0]);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		// 导入菜单资源
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.content_menu, menu);
		return true;
	}

	/**
	 * The save task is started after super.onDestroy; it keeps this activity instance and reads
	 * its items list from a worker thread.
	 */
	protected void onDestroy() {
		Log.i("ColonelList", "onDestroy()");
		GlobalContext.getInstance().unregisterAct(this);
		super.onDestroy();
		new GroupBuyDestroyTask(this).execute(new String[0]);
	}

	/**
	 * Back opens HomeNew and finishes this screen. GroupBuyBackListener calls this method with a
	 * null event, which the back branch never reads.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			// 设置需要启动的activity类
			intent.setClass(MakeupGroupBuyList.this, HomeNew.class);
			// 调用startActivity方法来启动以上设置的activity
			startActivity(intent);
			// 调用自己的finish方法来销毁自己
			finish();

			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Items not matched below fall through and are still reported as handled.
	 */
	public boolean onOptionsItemSelected(MenuItem option) {
		AlertDialog.Builder builder;

		switch (option.getItemId()) {
		case R.id.setting_item:
			startActivity(new Intent(this, Setting.class));
			break;
		case R.id.feedback_item:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.exit_item:
			builder = new AlertDialog.Builder(this);
			builder.setTitle("退出");
			builder.setMessage("确定退出？");
			builder.setPositiveButton("确定", new GroupBuyExitListener(
					this));
			builder.setNegativeButton("取消", null);
			builder.show();
			break;
		}
		return true;
	}

	public void onPause() {
		Log.i(LOG_TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	public void onResume() {
		Log.i(LOG_TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	public void onStart() {
		Log.i(LOG_TAG, "onStart()");
		super.onStart();
	}

	public void onStop() {
		Log.i(LOG_TAG, "onStop()");
		super.onStop();
	}

	/**
	 * A row is one group buy: its first picture, a "new" tag, name, prices, discount and update time,
	 * with the whole item kept under "info" for the detail screen.
	 */
	static HashMap<String, Object> toRow(ColonelInfo info) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		// Only the first of the comma-separated picture URLs is shown; a null field leaves img
		// null.
		row.put("img", info.cosmetics_imgurl == null ? null : info.cosmetics_imgurl.split(",")[0]);
		// isNew "1" gives the new-tag drawable; any other value, null included, gives 0.
		row.put("tuan", "1".equals(info.isNew) ? R.drawable.has_new : 0);
		row.put("name", info.title);
		// cosmetics_type1 is shown as the current price and cosmetics_brand as the discount, so 99
		// and 8.5 give "现价:99元" and "8.5折".
		row.put("nowprice", "现价:" + info.cosmetics_type1 + "元");
		row.put("discount", info.cosmetics_brand + "折");
		row.put("updatetime", info.buytime);
		row.put("info", info);
		return row;
	}

	/** Starts the list over from page 0 with the current filters and keyword. */
	static void reload(MakeupGroupBuyList a) {
		getItems(a).clear();
		getListAdapter(a).notifyDataSetChanged();
		a.loadGeneration++;
		setPageIndex(a, 0);
		setNetworkAvailable(a, true);
		new GroupBuyListTask(a).execute(new String[0]);
	}

	/** Loads the next page of group buys for the chosen area, status, brand and keyword. */
	static class GroupBuyListTask extends AsyncTask<String, Void, ColonelInfoAndNum> {
		private final MakeupGroupBuyList host;
		/**
		 * Snapshot of loadGeneration, compared in both doInBackground and onPostExecute.
		 */
		private final int generation;

		GroupBuyListTask(MakeupGroupBuyList host) {
			this.host = host;
			this.generation = host.loadGeneration;
		}

		@Override
		protected void onPreExecute() {
			host.loading = true;
			getMoreButton(host).setText("正在加载...");
		}

		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// A task built before a reload skips the request entirely, so it neither fetches nor
			// advances pageIndex for the new list.
			if (generation != host.loadGeneration) {
				return null;
			}
			// The offset is page times size: with pageSize 10, the third call asks for rows from
			// 20.
			int start = nextPageIndex(host) * getPageSize(host);
			String keyword = getSearchKeyword(host);
			// A null keyword selects the plain listing type and any keyword the search type; area,
			// status and brand are sent either way.
			return getServiceClient(host).queryColonelList(start, getPageSize(host),
					keyword == null ? "groupByList" : "groupBuySearch", getSelectedArea(host),
					getSelectedStatus(host), keyword, getSelectedSort(host));
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			// Results of a task overtaken by reload are dropped without touching loading, which
			// the newer task now owns.
			if (generation != host.loadGeneration) {
				return;
			}
			host.loading = false;
			// A null result counts as a network failure: paging stops until a reload resets
			// networkAvailable.
			if (result == null) {
				setNetworkAvailable(host, false);
				getMoreButton(host).setText("网络不给力，请稍后再试");
				return;
			}
			for (ColonelInfo info : result.colonellist) {
				getItems(host).add(toRow(info));
			}
			getListAdapter(host).notifyDataSetChanged();
			// A short page is the last one.
			setNetworkAvailable(host, result.num >= getPageSize(host));
			// With pageSize 10, num 10 keeps paging on and shows 更多. Num 7 ends paging and shows
			// 已经是全部了, or 暂无团购 if no rows have been added at all.
			getMoreButton(host).setText(result.num >= getPageSize(host) ? "更多"
					: getItems(host).isEmpty() ? "暂无团购" : "已经是全部了");
		}
	}

	/** Adds the server's cities after "全国". */
	static class GroupBuyAreaListTask extends AsyncTask<String, Void, ColonelInfoAndNum> {
		private final MakeupGroupBuyList host;

		GroupBuyAreaListTask(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// The page arguments are 0 and the filters empty; each returned item's title becomes
			// an area entry.
			return getServiceClient(host).queryColonelList(0, 0, "getCityList", "", "", "", "");
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			if (result == null) {
				return;
			}
			// Cities go after "全国", so position 0 still means the whole country and spinner
			// positions line up with areaList.
			for (ColonelInfo info : result.colonellist) {
				getAreaList(host).add(info.title);
			}
			getAreaAdapter(host).notifyDataSetChanged();
		}
	}

	/** Adds the brands that have group buys after "全部". */
	static class GroupBuySortListTask extends AsyncTask<String, Void, ColonelInfoAndNum> {
		private final MakeupGroupBuyList host;

		GroupBuySortListTask(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// The sixth argument, the keyword slot in list queries, carries "groupbuy" here.
			return getServiceClient(host).queryColonelList(0, 0, "getBrandList", "", "", "groupbuy", "");
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			if (result == null) {
				return;
			}
			for (ColonelInfo info : result.colonellist) {
				getSortList(host).add(info.title);
			}
			getSortAdapter(host).notifyDataSetChanged();
		}
	}

	/** Hands the screen's rows to the shared colonel list. */
	static class GroupBuyDestroyTask extends AsyncTask<String, Void, Void> {
		private final MakeupGroupBuyList host;

		GroupBuyDestroyTask(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs on a worker thread after the activity is destroyed; the list holds the row maps
			// built by toRow.
			getAdManager(host).save(getItems(host));
			return null;
		}
	}

	/** Opens the detail of the tapped group buy; the footer row loads the next page. */
	static class GroupBuyItemClickListener implements AdapterView.OnItemClickListener {
		private final MakeupGroupBuyList host;

		GroupBuyItemClickListener(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// With no header views, a position at or past items.size() can only be the footer. A
			// tap there starts the next page unless paging has ended or a load is running.
			if (position >= getItems(host).size()) {
				if (getNetworkAvailable(host) && !host.loading) {
					new GroupBuyListTask(host).execute(new String[0]);
				}
				return;
			}
			// The row's "info" entry carries the whole ColonelInfo, which is passed to the detail
			// screen along with its title and id.
			ColonelInfo info = (ColonelInfo) ((HashMap) getItems(host).get(position)).get("info");
			Intent intent = new Intent(host, MakeupGroupBuyDetail.class);
			intent.putExtra("type", getGroupBuyType(host));
			intent.putExtra("name", info.title);
			intent.putExtra("id", info.id);
			intent.putExtra("productClass", info);
			host.startActivity(intent);
		}
	}

	/** Loads the next page when the footer scrolls into view. */
	static class GroupBuyScrollListener implements AbsListView.OnScrollListener {
		private final MakeupGroupBuyList host;

		GroupBuyScrollListener(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// total > 1 means at least one row besides the footer, and first + visible >= total
			// means the footer is on screen. With 10 rows plus the footer, first 5 and visible 6
			// give 11, so the next page loads.
			if (total > 1 && first + visible >= total && getNetworkAvailable(host) && !host.loading) {
				new GroupBuyListTask(host).execute(new String[0]);
			}
		}
	}

	/** A new area reloads the list. */
	static class GroupBuyAreaSelectedListener implements AdapterView.OnItemSelectedListener {
		private final MakeupGroupBuyList host;

		GroupBuyAreaSelectedListener(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes areaList directly, which holds because the adapter wraps that
			// same list.
			String area = (String) getAreaList(host).get(position);
			// The index is stored even when the area is unchanged; only a different name reloads.
			setAreaIndex(host, position);
			if (!area.equals(getSelectedArea(host))) {
				setSelectedArea(host, area);
				reload(host);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** Position 0 is "进行中", 1 "已结束"; a new status reloads the list. */
	static class GroupBuyStatusSelectedListener implements AdapterView.OnItemSelectedListener {
		private final MakeupGroupBuyList host;
		private final ArrayList statusList;

		GroupBuyStatusSelectedListener(MakeupGroupBuyList host, ArrayList statusList) {
			this.host = host;
			this.statusList = statusList;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Compared by index rather than name; statusIndex starts at 0, matching the initial
			// selection.
			if (position != getStatusIndex(host)) {
				setStatusIndex(host, position);
				setSelectedStatus(host, (String) statusList.get(position));
				reload(host);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** A new brand reloads the list. */
	static class GroupBuySortSelectedListener implements AdapterView.OnItemSelectedListener {
		private final MakeupGroupBuyList host;

		GroupBuySortSelectedListener(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes sortList directly because the adapter wraps that same list;
			// only a different brand name reloads.
			String sort = (String) getSortList(host).get(position);
			if (!sort.equals(getSelectedSort(host))) {
				setSelectedSort(host, sort);
				reload(host);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** Searches the group buys for the typed words; an empty box lists them all again. */
	static class GroupBuySearchListener implements View.OnClickListener {
		private final MakeupGroupBuyList host;

		GroupBuySearchListener(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			String keyword = getSearchText(host).getText().toString().trim();
			// An empty box sets the keyword to null, which switches the query back to the plain
			// listing; every click reloads, even with unchanged text.
			setSearchKeyword(host, keyword.length() == 0 ? null : keyword);
			reload(host);
		}
	}

	static class GroupBuyMenuListener implements View.OnClickListener {
		private final MakeupGroupBuyList host;

		GroupBuyMenuListener(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			host.openOptionsMenu();
		}
	}

	/** Back goes where the back key goes. */
	static class GroupBuyBackListener implements View.OnClickListener {
		private final MakeupGroupBuyList host;

		GroupBuyBackListener(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// Passes a null event; the back branch of onKeyDown never reads it.
			host.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	static class GroupBuyHomeListener implements View.OnClickListener {
		private final MakeupGroupBuyList host;

		GroupBuyHomeListener(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// FLAG_ACTIVITY_CLEAR_TOP brings an existing HomeNew forward and closes the screens
			// above it in the task, unlike the back path, which starts HomeNew with no flags.
			host.startActivity(new Intent(host, HomeNew.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			host.finish();
		}
	}

	/** 确定 on the exit dialog finishes every open screen of the app. */
	static class GroupBuyExitListener implements DialogInterface.OnClickListener {
		private final MakeupGroupBuyList host;

		GroupBuyExitListener(MakeupGroupBuyList host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// This screen registered with GlobalContext in onCreate, so the loop may reach it too;
			// host.finish() closes it either way.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}
}
