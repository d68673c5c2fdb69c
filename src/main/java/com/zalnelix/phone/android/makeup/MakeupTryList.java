/*
 * Shows a paged list of try-out offers that can be filtered by status, brand and search words,
 * with a load-more footer. onCreate builds the two spinners, the list and the title bar, then
 * starts the first TryListLoadTask. Every filter change or search goes through reload, which
 * resets the page to 0, marks the rows for replacement and starts a new task. Each load asks
 * QueryUtil for pageSize items starting at pageIndex times pageSize, turns them into adapter rows
 * with toRow, and sets the footer text and mHasNextPage from how many came back. The nested tasks
 * and listeners keep a reference to the activity and reach its state through the static accessors,
 * while isClickBtn keeps scrolling and footer taps from starting a second load while one runs.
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

public class MakeupTryList extends Activity {

	/** 调试用标识. */
	public static final String TAG = "ColonelList";
	/** 当前显示tab ID. */
	private int tabId = 0;
	
	/**
	 * Next page to request. TryListLoadTask reads it and steps it by one before querying, and
	 * reload puts it back to 0.
	 */
	private int pageIndex = 0;
	/**
	 * Also the paging threshold: a reply with at least this many items means another page may
	 * exist.
	 */
	private int pageSize = 10; // 每页加载多少条数据
	private QueryUtil mLoader = null;// 列表加载器
	private ProductListAdapter mListAdapter = null;
	/**
	 * Rows bound by mListAdapter, each built by toRow. They are cleared on a filtered reload and
	 * handed to DataStore when the screen is destroyed.
	 */
	private ArrayList<HashMap<String, Object>> mProductList = null; // ListView中数据列表
	private ArrayList<HashMap<String, Object>> mBuyList = null;
	private ListView mProductListView = null; // 列表
	private View mListFooterView = null; // 列表底部
	/**
	 * When true, the next successful load clears the rows before adding. initData starts it false
	 * and reload sets it true.
	 */
	private boolean newFilterFlag = true; // 是否重新以过滤条件重新加载
	/**
	 * True from a load's onPreExecute until its onPostExecute. The scroll and footer-click
	 * handlers check it so they do not start another load meanwhile.
	 */
	private boolean isClickBtn = false;
	private String mType = null;// 传入的 type
	/**
	 * mProductKey[i] is the row key whose value the adapter binds to view mProductId[i]. toRow
	 * fills exactly these keys, so both arrays and toRow must change together.
	 */
	private final String[] mProductKey = { "img", "tuan", "name", "nowprice" };
	private final int[] mProductId = { R.id.ListImageView, R.id.TuanImageView, R.id.ListTitleTextView, R.id.ListNewBuyButton };
	private String mProductName = null;
	private String mProductName2 = null;
	private final String[] mCategoryKey = { "name" };
	private final int[] mCategoryId = { R.id.FilterCategorySpinnerText };
	private String mCategory = null;
	private Boolean mHasNextPage = true; // 列表是否还有下一页
	private Button mSearchButton;
	/**
	 * Trimmed words from the search box, or null when the box was empty. Null selects the plain
	 * list query instead of the search query.
	 */
	private String mSearchString = null;
	private AutoCompleteTextView mSearchEditView;
	private ImageView mTitleIconView;
	private Spinner mCategorySpinner; //关于类别spinner 的选择
	private Spinner mTimeSpinner;
	private ArrayAdapter mCategoryAdapter; //关于类别spinner 的选择
	private ArrayList<String> mCategoryList; //全部关于类别spinner 集合
	private ImageView mMeunImageView;
	/**
	 * Selected brand, sent as a query filter. It starts as 全部, equal to category entry 0, so the
	 * spinner's first selection does not reload.
	 */
	private String data = "全部";
	/**
	 * Selected status, sent as a query filter. It is one of the time spinner's two entries, and
	 * 进行中 is entry 0.
	 */
	private String timeState = "进行中";
	/**
	 * Index of the selected status. StatusFilterListener reloads only when a different position is
	 * chosen.
	 */
	private int mTimeIndex = 0;
	private int mCategoryIndex = 0;
	private Button mFavoriteButton;
	private ImageView mBackView;
	private String S_uid = "";
	private DataStore mDBHelper = null;
	private ArrayAdapter<String> mTimeAdapter;
	/**
	 * The load started most recently, set in its onPreExecute, so that reload can cancel it.
	 */
	private TryListLoadTask mLoadTask = null;

	public static int setTabId(MakeupTryList activity, int value) {
		activity.tabId = value;
		return value;
	}

	public static Boolean setHasNextPage(MakeupTryList activity, Boolean value) {
		activity.mHasNextPage = value;
		return value;
	}

	public static String getType(MakeupTryList activity) {
		return activity.mType;
	}

	public static String setCategory(MakeupTryList activity, String value) {
		activity.mCategory = value;
		return value;
	}

	/**
	 * Must run before the spinners and list are built, because their adapters wrap these lists. 全部
	 * stays category entry 0 and brands loaded later are appended after it.
	 */
	private void initData() {
		mProductList = new ArrayList<HashMap<String, Object>>();
		mCategoryList = new ArrayList<String>();
		mCategoryList.add("全部");
		// The first load appends to the empty list, so it has nothing to clear.
		newFilterFlag = false;
	}

	public static boolean setNewFilterFlag(MakeupTryList activity, boolean value) {
		activity.newFilterFlag = value;
		return value;
	}

	public static int setPasterTabId(MakeupTryList activity, int value) {
		activity.mPasterTabId = value;
		return value;
	}
	
	public static String getUid(MakeupTryList activity) {
		return activity.S_uid;
	}
	
	public static String setTimeState(MakeupTryList activity, String value) {
		activity.timeState = value;
		return value;
	}

	/**
	 * Builds the list with its load-more footer. The footer is the row after the last product,
	 * which is how the item click listener tells it apart.
	 */
	private void initListView() {
		pageIndex = 0;
		((TextView)findViewById(R.id.TitleTextView)).setText("试用中心");
		mListAdapter = new ProductListAdapter(this, mProductList, R.layout.item_list_colonel, mProductKey, mProductId);
		mProductListView = (ListView)findViewById(R.id.ProductList);
		// Its load_more_loading button is picked up by initTitleBar as mFavoriteButton, so this
		// method must run first.
		mListFooterView = LayoutInflater.from(this).inflate(R.layout.item_list_download, null);
		mProductListView.addFooterView(mListFooterView);
		// A zero cache colour hint stops the list from painting a solid colour behind rows while
		// scrolling.
		mProductListView.setCacheColorHint(0);
		mProductListView.setAdapter(mListAdapter);
		mProductListView.setOnItemClickListener(new TryListItemClickListener(this));
		mProductListView.setOnScrollListener(new TryListScrollListener(this));	
	}

	private int mPasterTabId = 0;

	public static int setCategoryIndex(MakeupTryList activity, int value) {
		activity.mCategoryIndex = value;
		return value;
	}

	public static String setData(MakeupTryList activity, String value) {
		activity.data = value;
		return value;
	}

	private void initSearch() {
		mSearchButton = (Button)findViewById(R.id.SearchButton);
		mSearchEditView = (AutoCompleteTextView)findViewById(R.id.SearchEditText);
		mSearchButton.setOnClickListener(new SearchClickListener3(this));
	}

	public static boolean getNewFilterFlag(MakeupTryList activity) {
		return activity.newFilterFlag;
	}

	public static int getPasterTabId(MakeupTryList activity) {
		return activity.mPasterTabId;
	}

	public static int setPageIndex(MakeupTryList activity, int value) {
		activity.pageIndex = value;
		return value;
	}

	private void initTitleBar() {
		mTitleIconView = (ImageView)findViewById(R.id.TitleImageView);
		mTitleIconView.setVisibility(View.VISIBLE);
		mTitleIconView.setOnClickListener(new TitleIconClickListener(this));
		// This is the footer's button, not a title bar view. The load tasks write loading, more,
		// empty or end-of-list text on it.
		mFavoriteButton = (Button)mListFooterView.findViewById(R.id.load_more_loading);
		mBackView = (ImageView)findViewById(R.id.HomeNew);
		mBackView.setOnClickListener(new TryListBackClickListener(this));
		mMeunImageView = (ImageView)findViewById(R.id.HomeMeunImageView);
		mMeunImageView.setOnClickListener(new TryListMenuClickListener(this));
	}

	public static int setTimeIndex(MakeupTryList activity, int value) {
		activity.mTimeIndex = value;
		return value;
	}

	public static Boolean getHasNextPage(MakeupTryList activity) {
		return activity.mHasNextPage;
	}

	/**
	 * Reads the extras this screen was started with. type is passed on to the detail screen. A
	 * failure is logged and leaves the fields null.
	 */
	private void readIntent() {
		try { //获得传值 
			Intent i = getIntent();
			mType = i.getStringExtra("type");
			mProductName = i.getStringExtra("name");
			mProductName2 = i.getStringExtra("name2") ;
		}
		catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static AutoCompleteTextView getSearchEditView(MakeupTryList activity) {
		return activity.mSearchEditView;
	}

	//添加筛选timelist
	private void initTimeSpinner() {
		// 自定义时间spinnerlist
        ArrayList<String> timeList = new ArrayList<String>();
        timeList.add("进行中");
        timeList.add("已结束");
        
        mTimeSpinner  = (Spinner)findViewById(R.id.TryTimeSpinner); //自定义spinner 
        mTimeSpinner .setVisibility(View.VISIBLE);
        
        // 自定义adapter
        mTimeAdapter = new ArrayAdapter<String>(this, R.layout.spinner, timeList);
        // 自定义第二级下拉项样式
        mTimeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // 自定义添加adapter
        mTimeSpinner.setAdapter(mTimeAdapter);
        // Selecting 0 before attaching the listener, together with the listener's check against
        // mTimeIndex 0, keeps the first selection from reloading.
        mTimeSpinner .setSelection(0, true);
        mTimeSpinner .setOnItemSelectedListener(new StatusFilterListener(this, timeList));
	}

	public static String getCategory(MakeupTryList activity) {
		return activity.mCategory;
	}
	
    // 类别spinner，打开试用中心时初始化
	private void initCategorySpinner() {		
		// Brands load in the background and are appended to mCategoryList, which the adapter below
		// wraps. The spinner first shows only 全部 and grows when the task finishes.
		new CategoryLoadTask(this).execute();// 默认调用
		
		mCategorySpinner = (Spinner)findViewById(R.id.TryCategorySpinner);
		mCategoryAdapter = new ArrayAdapter<String>(this, R.layout.spinner, mCategoryList);
		mCategoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mCategorySpinner.setAdapter(mCategoryAdapter);
		mCategorySpinner.setSelection(0, true);
		// Position 0 is 全部, equal to data's starting value, so the initial selection does not
		// reload.
		mCategorySpinner.setOnItemSelectedListener(new CategoryFilterListener(this));
	}
	
	public static ImageView getTitleIconView(MakeupTryList activity) {
		return activity.mTitleIconView;
	}

	public static ImageView getBackView(MakeupTryList activity) {
		return activity.mBackView;
	}

	public static DataStore getDBHelper(MakeupTryList activity) {
		return activity.mDBHelper;
	}
	
	public static int getPageIndex(MakeupTryList activity) {
		return activity.pageIndex;
	}

	public static int getPageSize(MakeupTryList activity) {
		return activity.pageSize;
	}

	public static String getData(MakeupTryList activity) {
		return activity.data;
	}

	public static String getTimeState(MakeupTryList activity) {
		return activity.timeState;
	}
	
	public static String getProductName(MakeupTryList activity) {
		return activity.mProductName;
	}

	public static QueryUtil getLoader(MakeupTryList activity) {
		return activity.mLoader;
	}

	public static View getListFooterView(MakeupTryList activity) {
		return activity.mListFooterView;
	}
	
	public static ArrayList getProductList(MakeupTryList activity) {
		return activity.mProductList;
	}
	
	/** 返回当前页码后加一 */
	public static int incrementPageIndex(MakeupTryList activity) {
		// Post-increment: the caller gets the page before the step. With pageSize 10, the first
		// load asks from 0 and leaves pageIndex at 1, and the second asks from 10.
		return activity.pageIndex++;
	}

	public static ProductListAdapter getListAdapter(MakeupTryList activity) {
		return activity.mListAdapter;
	}
	
	public static Button getFavoriteButton(MakeupTryList activity) {
		return activity.mFavoriteButton;
	}

	public static ArrayList getCategoryList(MakeupTryList activity) {
		return activity.mCategoryList;
	}

	public static ArrayAdapter getCategoryAdapter(MakeupTryList activity) {
		return activity.mCategoryAdapter;
	}

	/** 创建方法 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_colonel_list);

		// The uid comes from preferences, with an empty default when none is stored.
		S_uid = PreferenceHelper.getString(this, "uid", "");
		mLoader = QueryUtil.getInstance(this);
		mDBHelper = DataStore.getInstance();
		// Registering lets the exit dialog finish this screen along with the others; onDestroy
		// unregisters it.
		GlobalContext.getInstance().registerAct(this);

		readIntent();
		// initData must come before the spinners and list, whose adapters wrap the lists it
		// creates.
		initData();

		initTimeSpinner();
		initCategorySpinner();
		initListView();
		initSearch();
		// initTitleBar needs the footer view made by initListView.
		initTitleBar();
		// The first load runs last because its onPreExecute writes to the footer button found in
		// initTitleBar.
		new TryListLoadTask(this).execute();
	}

	
	/** 菜单栏 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		GlobalContext.getInstance().unregisterAct(this);
		super.onDestroy();
		// After the screen goes away, the current rows are handed to DataStore on a background
		// thread.
		new TryListCleanupTask(this).execute();
	}

	/** 返回键回到首页 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back always opens the home hub, finishes this screen and reports the key as handled.
		// Other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			{
				Intent intent = new Intent();
				intent.setClass(this, HomeNew.class);
				this.startActivity(intent);
				this.finish();
				result = true;
			}
		}
		else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/** 菜单栏的点击事件：设置、消息设置、退出 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any item, known or not, is reported as handled by the return below.
		switch (item.getItemId()) {
		case R.id.itemSetting:
			startActivity(new Intent(this, Setting.class));
			break;
			
		case R.id.itemMessageSetting:
			ServiceManager.viewNotificationSettings(this);
			break;

		case R.id.itemExit:
			// Confirming finishes every registered screen; 取消 only closes the dialog.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？")
					.setPositiveButton("确定",new ExitConfirmListener3(this))
					.setNegativeButton("取消",null)
					.show();
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		// Pause and resume are also reported to the analytics agent.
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

	/**
	 * A row is one try-out: its picture, a "new" tag, its title and its value, with the whole item
	 * kept under "info" for the detail screen.
	 */
	static HashMap<String, Object> toRow(ColonelInfo info) {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("img", info.cosmetics_imgurl);
		// The new mark is a drawable id only when isNew is exactly "1"; otherwise 0 is stored.
		row.put("tuan", "1".equals(info.isNew) ? R.drawable.has_new : 0);
		row.put("name", info.title);
		// Value text is 价值 + cosmetics_name + 元. For example, a cosmetics_name of 99 gives 价值99元.
		row.put("nowprice", "价值" + info.cosmetics_name + "元");
		// The item click listener takes this object back out of the row to open the detail screen.
		row.put("info", info);
		return row;
	}

	/** Loads the list again from page 0; the old rows go when the new ones arrive. */
	static void reload(MakeupTryList activity) {
		setPageIndex(activity, 0);
		setHasNextPage(activity, true);
		setNewFilterFlag(activity, true);
		// cancel(false) lets a running query finish. AsyncTask does not call onPostExecute for a
		// cancelled task, so its rows are never added.
		if (activity.mLoadTask != null) {
			activity.mLoadTask.cancel(false);
		}
		// The new task's onPreExecute replaces mLoadTask with itself.
		new TryListLoadTask(activity).execute();
	}

	/** Loads the next page of try-outs for the chosen brand, status and search words. */
	static class TryListLoadTask extends AsyncTask<Void, Void, ColonelInfoAndNum> {
		private final MakeupTryList activity;

		TryListLoadTask(MakeupTryList activity) {
			this.activity = activity;
		}

		@Override
		protected void onPreExecute() {
			// Recorded so a later reload can cancel this task.
			activity.mLoadTask = this;
			activity.isClickBtn = true;
			getFavoriteButton(activity).setText("正在加载...");
		}

		@Override
		protected ColonelInfoAndNum doInBackground(Void... params) {
			// For example, pageIndex 2 and pageSize 10 give start 20 and leave pageIndex at 3.
			int start = incrementPageIndex(activity) * getPageSize(activity);
			String search = activity.mSearchString;
			// A null search selects the tryList query; otherwise tryListSearch is used with the
			// words. The brand and status filters go with both.
			return getLoader(activity).queryColonelList(start, getPageSize(activity),
					search == null ? "tryList" : "tryListSearch", getData(activity), getTimeState(activity), search, null);
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			activity.isClickBtn = false;
			// On failure the footer shows a network message and paging stops. The old rows stay,
			// and only reload starts paging again.
			if (result == null) {
				setHasNextPage(activity, false);
				getFavoriteButton(activity).setText("网络不给力，请稍后再试");
				return;
			}
			// Rows are replaced only here, so during a reload the old list stays visible until new
			// results arrive.
			if (getNewFilterFlag(activity)) {
				getProductList(activity).clear();
				setNewFilterFlag(activity, false);
			}
			for (ColonelInfo info : result.colonellist) {
				getProductList(activity).add(toRow(info));
			}
			getListAdapter(activity).notifyDataSetChanged();
			// The item count decides, not a page total. With pageSize 10, 10 items leave paging on
			// and 7 turn it off.
			setHasNextPage(activity, result.num >= getPageSize(activity));
			// The footer reads 更多 when more may follow, 暂无试用 when the list is empty, and 已经是全部了
			// otherwise.
			getFavoriteButton(activity).setText(result.num >= getPageSize(activity) ? "更多"
					: getProductList(activity).isEmpty() ? "暂无试用" : "已经是全部了");
		}
	}

	/** Adds the brands that have try-outs after "全部". */
	static class CategoryLoadTask extends AsyncTask<Void, Void, ColonelInfoAndNum> {
		private final MakeupTryList activity;

		CategoryLoadTask(MakeupTryList activity) {
			this.activity = activity;
		}

		@Override
		protected ColonelInfoAndNum doInBackground(Void... params) {
			// Zero start and size with getBrandList and try fetch the brand entries. Their titles
			// become spinner entries.
			return getLoader(activity).queryColonelList(0, 0, "getBrandList", "", "", "try", "");
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum result) {
			// On failure the spinner keeps only 全部.
			if (result == null) {
				return;
			}
			for (ColonelInfo info : result.colonellist) {
				getCategoryList(activity).add(info.title);
			}
			getCategoryAdapter(activity).notifyDataSetChanged();
		}
	}

	/** Hands the screen's rows to the shared cached list. */
	static class TryListCleanupTask extends AsyncTask<Void, Void, Void> {
		private final MakeupTryList activity;

		TryListCleanupTask(MakeupTryList activity) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Runs off the main thread, after the screen has been destroyed.
			getDBHelper(activity).saveList(getProductList(activity));
			return null;
		}
	}

	/** Opens the tapped try-out; the footer row loads the next page. */
	static class TryListItemClickListener implements AdapterView.OnItemClickListener {
		private final MakeupTryList activity;

		TryListItemClickListener(MakeupTryList activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions past the last product belong to the footer. Tapping it loads the next page
			// unless paging has stopped or a load is running.
			if (position >= getProductList(activity).size()) {
				if (getHasNextPage(activity) && !activity.isClickBtn) {
					new TryListLoadTask(activity).execute();
				}
				return;
			}
			// The row's info entry holds the ColonelInfo that toRow stored.
			ColonelInfo info = (ColonelInfo) ((HashMap) getProductList(activity).get(position)).get("info");
			Intent intent = new Intent(activity, MakeupTryDetail.class);
			// The detail screen gets the incoming type, the title, the id and the whole item.
			// putExtra accepts the item only because it is Serializable or Parcelable.
			intent.putExtra("type", getType(activity));
			intent.putExtra("name", info.title);
			intent.putExtra("id", info.id);
			intent.putExtra("productClass", info);
			activity.startActivity(intent);
		}
	}

	/** Loads the next page when the footer scrolls into view. */
	static class TryListScrollListener implements AbsListView.OnScrollListener {
		private final MakeupTryList activity;

		TryListScrollListener(MakeupTryList activity) {
			this.activity = activity;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// total above 1 keeps a footer-only list from loading on its own. first + visible
			// reaching total means the last row is on screen; for example, first 5, visible 6 and
			// total 11 trigger a load.
			if (total > 1 && first + visible >= total && getHasNextPage(activity) && !activity.isClickBtn) {
				new TryListLoadTask(activity).execute();
			}
		}
	}

	/** Position 0 is "进行中", 1 "已结束"; a new status reloads the list. */
	static class StatusFilterListener implements AdapterView.OnItemSelectedListener {
		private final MakeupTryList activity;
		private final ArrayList<String> timeList;

		StatusFilterListener(MakeupTryList activity, ArrayList<String> timeList) {
			this.activity = activity;
			this.timeList = timeList;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner can report the current position again, as on first layout; only a real
			// change reloads.
			if (position != activity.mTimeIndex) {
				setTimeIndex(activity, position);
				// The entry's own text is the status value sent with the query.
				setTimeState(activity, timeList.get(position));
				reload(activity);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** A new brand reloads the list. */
	static class CategoryFilterListener implements AdapterView.OnItemSelectedListener {
		private final MakeupTryList activity;

		CategoryFilterListener(MakeupTryList activity) {
			this.activity = activity;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The index is stored even when the brand is unchanged; only a different name reloads.
			String brand = (String) getCategoryList(activity).get(position);
			setCategoryIndex(activity, position);
			if (!brand.equals(getData(activity))) {
				setData(activity, brand);
				reload(activity);
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** Searches the try-outs for the typed words; an empty box lists them all again. */
	static class SearchClickListener3 implements View.OnClickListener {
		private final MakeupTryList activity;

		SearchClickListener3(MakeupTryList activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			String search = getSearchEditView(activity).getText().toString().trim();
			// An empty or blank box clears the search, so the next load uses the plain list query.
			activity.mSearchString = search.length() == 0 ? null : search;
			// A search always starts over from page 0, keeping the current brand and status.
			reload(activity);
		}
	}

	/** The title icon opens the shop's own try-outs (东东试用). */
	static class TitleIconClickListener implements View.OnClickListener {
		private final MakeupTryList activity;

		TitleIconClickListener(MakeupTryList activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.startActivity(new Intent(activity, MakeupShop.class));
		}
	}

	/** Back goes where the back key goes. */
	static class TryListBackClickListener implements View.OnClickListener {
		private final MakeupTryList activity;

		TryListBackClickListener(MakeupTryList activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Passes a null event, which the back branch of onKeyDown never reads.
			activity.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/**
	 * The menu image opens the same options menu as the menu key.
	 */
	static class TryListMenuClickListener implements View.OnClickListener {
		private final MakeupTryList activity;

		TryListMenuClickListener(MakeupTryList activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.openOptionsMenu();
		}
	}

	/** 确定 on the exit dialog finishes every open screen of the app. */
	static class ExitConfirmListener3 implements DialogInterface.OnClickListener {
		private final MakeupTryList activity;

		ExitConfirmListener3(MakeupTryList activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Every activity registered in GlobalContext is finished, then this one.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			activity.finish();
		}
	}
}
