/*
 * Lists try-out products page by page, filtered by a brand spinner, a status spinner and an
 * optional search keyword. onCreate builds both spinners, starts a CategoryLoadTask that fills in
 * the brand names, and starts the first ProductLoadTask. Every filter change or search goes
 * through reload, which empties the list, resets paging and bumps loadGeneration so that tasks
 * started earlier drop their results. canLoad blocks a second page while one is in flight, and
 * flag records whether the last page was full; scrolling to the footer or tapping it needs both. A
 * tap on a product opens MakeupTryDetail with its ColonelInfo.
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
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

public class MakeupShop extends Activity {
	public static final String LOG_TAG = "MakeupShop";
	/**
	 * False from the moment a page request starts until its result is applied.
	 */
	private boolean canLoad = true;
	/**
	 * The page the next ProductLoadTask will request; the task advances it before sending.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	private ImageView menuButton;

	private QueryUtil manager = null;
	private View footerView = null;
	private ProductListAdapter adapter = null;
	private ArrayList items = null;
	private ArrayList pendingItems = null;
	private String itemName;
	private ImageView backView;
	private boolean loadingMore = false;
	private ListView listView = null;
	private String keyword;
	private HashMap params;
	private GlobalContext service;
	private AutoCompleteTextView searchBox;
	private String type = null;// 用作传递的类型参数
	/**
	 * keys and viewIds are parallel: the row map's value under keys[i] fills view viewIds[i] of
	 * the row layout.
	 */
	private final String[] keys = { "img", "tuan", "name", "nowprice" };
	private final int[] viewIds = { R.id.productimg, R.id.dest, R.id.name, R.id.nowprice };
	private Button searchButton, footerButton;
	private final String[] nameKeys = { "name" };
	private final int[] nameViewIds = { R.id.shopname };
	private String title = null;
	/**
	 * True while the last page came back full, so more may follow; a failed load sets it false.
	 */
	private Boolean flag = true;
	private String subtitle = null;
	private ImageView filterButton = null, iconView;
	private ArrayList results = null;
	private ArrayList categories = null;
	/**
	 * Holds the selected brand; its start value equals the first spinner entry, so the initial
	 * selection does not reload.
	 */
	private String allCategory = "全部";
	/**
	 * Holds the selected status text, sent with every page request; it starts equal to the first
	 * status option.
	 */
	private String ongoingStatus = "正在进行";

	private int categoryIndex = 0, statusIndex = 0, sortIndex = 0, filterIndex = 0;
	private Spinner categorySpinner;
	private ArrayAdapter categoryAdapter;
	private Spinner statusSpinner;
	private ArrayAdapter statusAdapter;
	private DataStore cacheManager = null;
	/**
	 * Counts reloads: each ProductLoadTask remembers the value at construction and discards its
	 * result if the count has changed since.
	 */
	private int loadGeneration = 0;

	/**
	 * These static accessors let the nested task and listener classes reach the private fields;
	 * each setter returns the value it stored.
	 */
	public static int setSortIndex(MakeupShop shop, int sortIndex) {
		shop.sortIndex = sortIndex;
		return shop.sortIndex;
	}

	public static Boolean setFlag(MakeupShop shop, Boolean b) {
		shop.flag = b;
		return shop.flag;
	}

	public static String getType(MakeupShop shop) {
		return shop.type;
	}

	public static String setKeyword(MakeupShop shop, String keyword) {
		shop.keyword = keyword;
		return shop.keyword;
	}

	/**
	 * The brand spinner starts with "全部" alone, so it has an entry before the brand list arrives.
	 */
	private void initItems() {
		items = new ArrayList();
		categories = new ArrayList();
		categories.add("全部");
		canLoad = false;
	}

	public static boolean setCanLoad(MakeupShop shop, boolean b) {
		shop.canLoad = b;
		return shop.canLoad;
	}

	public static int setFilterIndex(MakeupShop shop, int filterIndex) {
		shop.filterIndex = filterIndex;
		return shop.filterIndex;
	}

	public static String setOngoingStatus(MakeupShop shop, String status) {
		shop.ongoingStatus = status;
	    return shop.ongoingStatus;
	}

	private void setupListView() {
		pageIndex = 0;
		TextView headText = (TextView) findViewById(R.id.headtext);
		headText.setText("东东试用");
		adapter = new ProductListAdapter(this, items, R.layout.item_makeupshop, keys, viewIds);
		listView = (ListView) findViewById(R.id.listview);
		// The footer sits below every product, so positions at or past items.size() belong to it;
		// the click listener relies on this.
		footerView = LayoutInflater.from(this).inflate(R.layout.morendata, null);
		listView.addFooterView(footerView);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ShopItemClickListener(this));
		listView.setOnScrollListener(new ShopScrollListener(this));
	}

	public static boolean isCanLoad(MakeupShop shop) {
		return shop.canLoad;
	}

	public static int getFilterIndex(MakeupShop shop) {
		return shop.filterIndex;
	}

	public static int setStatusIndex(MakeupShop shop, int b) {
		shop.statusIndex = b;
		return shop.statusIndex;
	}

	public static String setAllCategory(MakeupShop shop, String category) {
		shop.allCategory = category;
		return shop.allCategory;
	}

	private void initSearchBox() {
		RelativeLayout searchBar = (RelativeLayout) findViewById(R.id.searchbar);
		searchButton = (Button) findViewById(R.id.searchbutton);
		searchBox = (AutoCompleteTextView) findViewById(R.id.searchedit);
		searchBox.setOnFocusChangeListener(new FocusListener(this));
		searchButton.setOnClickListener(new ShopSearchClickListener(this));
	}

	public static int setPageIndex(MakeupShop shop, int pageIndex) {
		shop.pageIndex = pageIndex;
		return shop.pageIndex;
	}

	public static AutoCompleteTextView getSearchBox(MakeupShop shop) {
		return shop.searchBox;
	}

	private void initButtons() {
		filterButton = (ImageView) findViewById(R.id.filterbutton);
		filterButton.setVisibility(View.VISIBLE);
		filterButton.setOnClickListener(new FilterClickListener(this));
		// The button is found inside the footer inflated by setupListView, so initButtons must
		// follow it.
		footerButton = (Button) footerView.findViewById(R.id.loadmore);
		backView = (ImageView) findViewById(R.id.back);
		backView.setOnClickListener(new ShopBackClickListener(this));
		menuButton = (ImageView) findViewById(R.id.menubutton);
		menuButton.setOnClickListener(new ShopMenuClickListener(this));
	}

	public static int setCategoryIndex(MakeupShop shop, int catIndex) {
		shop.categoryIndex = catIndex;
		return shop.categoryIndex;
	}

	public static Button getSearchButton(MakeupShop shop) {
		return shop.searchButton;
	}

	private void readIntentExtras() {
		try {
			Intent intent = getIntent();
			type = intent.getStringExtra("type");
			itemName = intent.getStringExtra("name");
			subtitle = intent.getStringExtra("name2");
		} catch (Exception e) {
			Log.e("MakeupShop", e.getMessage(), e);
		}
	}

	public static Boolean getFlag(MakeupShop shop) {
		return shop.flag;
	}

	private void initStatusSpinner() {
		ArrayList statusOptions = new ArrayList();
		statusOptions.add("正在进行");
		statusOptions.add("已结束");
		statusSpinner = (Spinner) findViewById(R.id.statusspinner);
		statusSpinner.setVisibility(View.VISIBLE);
		statusAdapter = new ArrayAdapter(this, R.layout.statusitem, statusOptions);
		statusAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		statusSpinner.setAdapter(statusAdapter);
		// The selection is set before the listener; any later report of position 0 matches
		// ongoingStatus and does not reload.
		statusSpinner.setSelection(0, true);
		statusSpinner.setOnItemSelectedListener(new StatusSelectListener(this, statusOptions));
	}

	public static String getKeyword(MakeupShop shop) {
		return shop.keyword;
	}

	private void initCategorySpinner() {
		// The task starts before categoryAdapter is assigned, but its onPostExecute runs on the
		// main thread after onCreate returns, when the adapter exists.
		new CategoryLoadTask(this).execute();
		categorySpinner = (Spinner) findViewById(R.id.categoryspinner);
		categoryAdapter = new ArrayAdapter(this, R.layout.statusitem, categories);
		categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		categorySpinner.setAdapter(categoryAdapter);
		categorySpinner.setSelection(0, true);
		categorySpinner.setOnItemSelectedListener(new CategorySelectListener(this));
	}

	public static ImageView getFilterButton(MakeupShop shop) {
		return shop.filterButton;
	}

	public static ImageView getBackView(MakeupShop shop) {
		return shop.backView;
	}

	public static int getPageIndex(MakeupShop shop) {
		return shop.pageIndex;
	}

	public static int getPageSize(MakeupShop shop) {
		return shop.pageSize;
	}

	public static String getAllCategory(MakeupShop shop) {
		return shop.allCategory;
	}

	public static String getOngoingStatus(MakeupShop shop) {
		return shop.ongoingStatus;
	}

	public static String getItemName(MakeupShop shop) {
		return shop.itemName;
	}

	public static QueryUtil getManager(MakeupShop shop) {
		return shop.manager;
	}

	public static View getFooterView(MakeupShop shop) {
		return shop.footerView;
	}

	public static ArrayList getItems(MakeupShop shop) {
		return shop.items;
	}

	public static int nextPageIndex(MakeupShop shop) {
		return shop.pageIndex++;
	}

	public static ProductListAdapter getAdapter(MakeupShop shop) {
		return shop.adapter;
	}

	public static Button getFooterButton(MakeupShop shop) {
		return shop.footerButton;
	}

	public static ArrayList getCategories(MakeupShop shop) {
		return shop.categories;
	}

	public static ArrayAdapter getCategoryAdapter(MakeupShop shop) {
		return shop.categoryAdapter;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makeupshop);
		// Set first because both load tasks started below read it.
		manager = QueryUtil.getInstance(this);
		cacheManager = DataStore.getInstance();
		readIntentExtras();
		// Must precede the spinners and the list, which wrap the categories and items lists it
		// creates.
		initItems();
		initStatusSpinner();
		initCategorySpinner();
		setupListView();
		initSearchBox();
		initButtons();
		// execute runs onPreExecute at once on this thread, and that writes to footerButton, so
		// initButtons has to come first.
		new ProductLoadTask(this).execute();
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
		cacheManager.save(results);
	}

	// 手机键盘返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back always starts Home and closes this screen instead of the default behaviour; this
		// branch never reads the event, so callers may pass null.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent();
			i.setClass(this, Home.class);
			startActivity(i);
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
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
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("退出").setMessage("确定退出？").setPositiveButton("确定", new ShopLogoutListener(this))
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

	/** Loads the list again from page 0 with the current filters and keyword. */
	static void reload(MakeupShop shop) {
		// The generation is bumped first, so any task still running discards its page when it
		// finishes.
		shop.loadGeneration++;
		getItems(shop).clear();
		getAdapter(shop).notifyDataSetChanged();
		// Page 0 is set before the new task's onPreExecute reads it, so the first request starts
		// at row 0.
		setPageIndex(shop, 0);
		// flag is reset so paging can resume after a failed or final page.
		setFlag(shop, true);
		new ProductLoadTask(shop).execute();
	}

	/**
	 * Loads the next page of try-outs: picture, brand, title and value, with the whole item under
	 * "info".
	 */
	static class ProductLoadTask extends AsyncTask<Void, Void, ColonelInfoAndNum> {
		private final MakeupShop shop;
		private final int generation;
		private int start;

		ProductLoadTask(MakeupShop shop) {
			this.shop = shop;
			this.generation = shop.loadGeneration;
		}

		@Override
		protected void onPreExecute() {
			// canLoad turns false at once, so the scroll and footer handlers cannot start a second
			// page while this one loads.
			setCanLoad(shop, false);
			getFooterButton(shop).setText("正在加载...");
			// Computed on the main thread at start: with pageIndex 2 and pageSize 10, start is 20
			// and pageIndex becomes 3.
			start = nextPageIndex(shop) * getPageSize(shop);
		}

		@Override
		protected ColonelInfoAndNum doInBackground(Void... params) {
			String keyword = getKeyword(shop);
			// Without a keyword the "tryList" query is used, with one "tryListSearch"; brand,
			// status and keyword are passed as they stand.
			return getManager(shop).queryColonelList(start, getPageSize(shop),
					keyword == null ? "tryList" : "tryListSearch", getAllCategory(shop), getOngoingStatus(shop), keyword, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			// A reload since this task was built makes its page stale; it is dropped, and the
			// newer task sets canLoad and the footer.
			if (generation != shop.loadGeneration) {
				return;
			}
			// On a null result flag turns false and canLoad stays false from onPreExecute, so no
			// further page loads until reload.
			if (result == null) {
				setFlag(shop, false);
				getFooterButton(shop).setText("网络不给力，请稍后再试");
				return;
			}
			// Every entry of colonellist becomes a row, in order; num is used only to judge
			// whether the page was full.
			for (ColonelInfo info : result.colonellist) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("img", info.cosmetics_imgurl);
				row.put("tuan", info.cosmetics_brand);
				row.put("name", info.title);
				// The value text puts cosmetics_name between 价值 and 元.
				row.put("nowprice", "价值" + info.cosmetics_name + "元");
				row.put("info", info);
				getItems(shop).add(row);
			}
			getAdapter(shop).notifyDataSetChanged();
			// Example: num 10 keeps flag true and shows 更多; num 4 shows 已经是全部了, or 暂无试用 when the
			// list is still empty.
			setFlag(shop, result.num >= getPageSize(shop));
			setCanLoad(shop, true);
			getFooterButton(shop).setText(result.num >= getPageSize(shop) ? "更多"
					: getItems(shop).isEmpty() ? "暂无试用" : "已经是全部了");
		}
	}

	/** Adds the brands that have try-outs after "全部". */
	static class CategoryLoadTask extends AsyncTask<Void, Void, ColonelInfoAndNum> {
		private final MakeupShop shop;

		CategoryLoadTask(MakeupShop shop) {
			this.shop = shop;
		}

		@Override
		protected ColonelInfoAndNum doInBackground(Void... params) {
			// The arguments are passed as they stand; only the title of each returned entry is
			// used.
			return getManager(shop).queryColonelList(0, 0, "getBrandList", "", "", "try", "");
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			// Without a result the spinner keeps only 全部.
			if (result == null) {
				return;
			}
			for (ColonelInfo info : result.colonellist) {
				getCategories(shop).add(info.title);
			}
			getCategoryAdapter(shop).notifyDataSetChanged();
		}
	}

	/** Opens the tapped try-out; the footer row loads the next page. */
	static class ShopItemClickListener implements AdapterView.OnItemClickListener {
		private final MakeupShop shop;

		ShopItemClickListener(MakeupShop shop) {
			this.shop = shop;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or past items.size() are the footer; tapping it loads the next page
			// only when the last page was full and no load is running.
			if (position >= getItems(shop).size()) {
				if (getFlag(shop) && isCanLoad(shop)) {
					new ProductLoadTask(shop).execute();
				}
				return;
			}
			// The row keeps its ColonelInfo under "info"; the detail screen gets it under
			// "productClass", along with its title and id.
			ColonelInfo info = (ColonelInfo) ((HashMap) getItems(shop).get(position)).get("info");
			Intent intent = new Intent(shop, MakeupTryDetail.class);
			intent.putExtra("type", getType(shop));
			intent.putExtra("name", info.title);
			intent.putExtra("id", info.id);
			intent.putExtra("productClass", info);
			shop.startActivity(intent);
		}
	}

	/** Loads the next page when the footer scrolls into view. */
	static class ShopScrollListener implements AbsListView.OnScrollListener {
		private final MakeupShop shop;

		ShopScrollListener(MakeupShop shop) {
			this.shop = shop;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// total includes the footer, so total > 1 skips a list holding only the footer; with
			// 10 products plus the footer, first 2 and visible 9 reach 11 and load the next page.
			if (total > 1 && first + visible >= total && getFlag(shop) && isCanLoad(shop)) {
				new ProductLoadTask(shop).execute();
			}
		}
	}

	/** Position 0 is "正在进行", 1 "已结束"; a new status reloads the list. */
	static class StatusSelectListener implements AdapterView.OnItemSelectedListener {
		private final MakeupShop shop;
		private final ArrayList statusOptions;

		StatusSelectListener(MakeupShop shop, ArrayList statusOptions) {
			this.shop = shop;
			this.statusOptions = statusOptions;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String status = (String) statusOptions.get(position);
			// The index is recorded for every selection, but only a status different from the
			// current one reloads; picking 正在进行 again does nothing.
			setStatusIndex(shop, position);
			if (!status.equals(getOngoingStatus(shop))) {
				setOngoingStatus(shop, status);
				reload(shop);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** A new brand reloads the list. */
	static class CategorySelectListener implements AdapterView.OnItemSelectedListener {
		private final MakeupShop shop;

		CategorySelectListener(MakeupShop shop) {
			this.shop = shop;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String category = (String) getCategories(shop).get(position);
			setCategoryIndex(shop, position);
			// As with status, picking the brand already in use records the index without
			// reloading.
			if (!category.equals(getAllCategory(shop))) {
				setAllCategory(shop, category);
				reload(shop);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** The filter button shows or hides the two filter spinners. */
	static class FilterClickListener implements View.OnClickListener {
		private final MakeupShop shop;

		FilterClickListener(MakeupShop shop) {
			this.shop = shop;
		}

		@Override
		public void onClick(View v) {
			// The status spinner's visibility decides for both: if it is visible, both are hidden
			// and filterIndex becomes 0; otherwise both are shown and it becomes 1.
			int shown = shop.statusSpinner.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
			setFilterIndex(shop, shown == View.VISIBLE ? 1 : 0);
			shop.statusSpinner.setVisibility(shown);
			shop.categorySpinner.setVisibility(shown);
		}
	}

	/** The search box selects its words when it gets the focus, so typing replaces them. */
	static class FocusListener implements View.OnFocusChangeListener {
		private final MakeupShop shop;

		FocusListener(MakeupShop shop) {
			this.shop = shop;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				getSearchBox(shop).selectAll();
			}
		}
	}

	/** Searches the try-outs for the typed words; an empty box lists them all again. */
	static class ShopSearchClickListener implements View.OnClickListener {
		private final MakeupShop shop;

		ShopSearchClickListener(MakeupShop shop) {
			this.shop = shop;
		}

		@Override
		public void onClick(View v) {
			String keyword = getSearchBox(shop).getText().toString().trim();
			// A blank box sets the keyword to null, which switches the query back to tryList for
			// this and every later page.
			setKeyword(shop, keyword.length() == 0 ? null : keyword);
			reload(shop);
		}
	}

	/** Back goes where the back key goes. */
	static class ShopBackClickListener implements View.OnClickListener {
		private final MakeupShop shop;

		ShopBackClickListener(MakeupShop shop) {
			this.shop = shop;
		}

		@Override
		public void onClick(View v) {
			shop.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	static class ShopMenuClickListener implements View.OnClickListener {
		private final MakeupShop shop;

		ShopMenuClickListener(MakeupShop shop) {
			this.shop = shop;
		}

		@Override
		public void onClick(View v) {
			shop.openOptionsMenu();
		}
	}

	/** 确定 on the exit dialog finishes every open screen of the app. */
	static class ShopLogoutListener implements DialogInterface.OnClickListener {
		private final MakeupShop shop;

		ShopLogoutListener(MakeupShop shop) {
			this.shop = shop;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Each entry of the shared activity list is cast to Activity; this screen is finished
			// after the rest.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			shop.finish();
		}
	}
}
