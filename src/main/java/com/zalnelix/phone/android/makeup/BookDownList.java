/*
 * Shows a paged list of downloadable books from the book server, filtered by search text,
 * category, region and state. onCreate builds the views, starts loaders that append server
 * category and city names after the fixed "全部" and "全国" entries, and runs the first InitLoadTask.
 * Each InitLoadTask asks for one page at the current page number, turns the reply into row maps
 * and advances the page only on success. The scroll listener asks for the next page when the list
 * bottom is reached, hasMore is set and no load is running. A search or any spinner choice goes
 * through reload, which cancels the running load, empties the list and restarts at page 0. The
 * listeners and tasks are static nested classes that hold the activity and reach its state through
 * the static accessors; tapping a row opens BookInfo with that row's BookInfos.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.google.gson.Gson;
import com.mobclick.android.MobclickAgent;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.makeup.bean.BookInfos;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeup.util.AsyncImageViewLoader;
import com.zalnelix.phone.android.makeup.util.ColonelApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.DataStore;

/**
 * 书籍下载
 */
public class BookDownList extends Activity {
    /** debug 标签 */
    public static final String TAG = "ColonelList";

    /** 当前页码 */
    private int page = 0;

    /** 每页加载列表数 */
    private int pageSize = 10;

    /** 列表加载器 */
    private QueryUtil listLoader = null;

    /** 列表数据适配器 */
    private BookListAdapter listAdapter = null;
    private HashMap itemMap;
    private AutoCompleteTextView searchInput;
    private Button searchButton;
    private String searchText;
    private String listTitle;
    private ImageView backButton;
    private Button nextButton;
    private ImageView headImage;
    private Spinner regionSpinner;
    private Spinner stateSpinner;
    private Spinner categorySpinner;
    private ArrayAdapter regionAdapter;
    private ArrayAdapter stateAdapter;
    private ArrayAdapter categoryAdapter;
    private ImageView sideImage;

    /** 列表数据 */
    private ArrayList listData = null;

    private ArrayList tempList = null;

    /** 列表控件 */
    private ListView listView = null;

    /** 列表页脚 */
    private View footerView = null;

    /** 是否有下一页 */
    private boolean hasMore = true;

    /** 列表是否加载中 */
    private boolean loading = false;

    /** 当前列表加载任务 */
    private InitLoadTask loadTask = null;

    /** 列表类型 */
    private String listType = null;

    /** 列表表头键 */
    private final String[] itemKeys = { "img", "name", "down_count", "introduction" };

    /** 列表绑定项 */
    private final int[] itemViewIds = { R.id.cover, R.id.name, R.id.downloadNum, R.id.introduction };

    /** 下拉列表表头键 */
    private final String[] spinnerKeys = { "name" };

    /** 下拉列表绑定项 */
    private final int[] spinnerViewIds = { 2131165399 };

    /** 下拉项 */
    private String spinnerItem = null;
    /**
     * Every completed InitLoadTask sets this to false, whether or not the load succeeded.
     */
    private Boolean firstLoad = Boolean.valueOf(true);
    private String secondName = null;

    private ImageView extraImage = null;

    /** 临时数据 */
    private HashMap tempMap = null;
    private ArrayList tempData = null;

    /** 地区选择 tmp */
    private ArrayList regionList = null;

    /** 分类选择 tmp */
    private ArrayList categoryList = null;

    /** 地区选择 */
    private String selectedRegion = "全国";

    /** 状态 tmp */
    private String selectedState = "正在进行";

    /** 分类选择 tmp */
    private String selectedCategory = "全部";

    /** 当前选中分类项 */
    private int categoryPosition = 0;

    /** 当前选中地区项 */
    private int regionPosition = 0;

    /** 当前选中状态项 */
    private int statePosition = 0;

    /** 加载时选中地区项 */
    private int loadedRegionPosition = 0;

    /** 数据 */
    private DataStore dataStore = null;

    /**
     * 初始化
     */
    private void initData() {
        // The adapter wraps this list, not a copy, so it must exist before initListView runs;
        // pages are appended to it in place.
        listData = new ArrayList();
        regionList = new ArrayList();
        // The first entries equal the starting values of selectedRegion and selectedCategory, so
        // spinner position 0 matches the starting filter; server names are appended after them.
        regionList.add("全国");
        categoryList = new ArrayList();
        categoryList.add("全部");
        // Stays false until a load returns a full page, so scrolling cannot request a further page
        // before then.
        this.hasMore = false;
    }

    /**
     * 初始化视图
     */
    private void initListView() {

        // 当前页页码
        int isLeft = 0;
        // Page numbering starts at 0; a load asks for this page and advances it once the page arrives.
        this.page = isLeft;
        TextView textView = (TextView) this
                .findViewById(R.id.dest_actionbar_title);
        textView.setText("书籍下载");
        // Rows are HashMaps whose "img", "name", "down_count" and "introduction" values fill the
        // cover, name, download-count and introduction views, in the order of itemKeys and
        // itemViewIds.
        this.listAdapter = new BookListAdapter(this, this.listData,
                R.layout.lib_dest_list_item2, this.itemKeys, this.itemViewIds);

        // 列表控件
        this.listView = (ListView) this.findViewById(R.id.dest_list);
        // The footer is inflated with no parent and added before setAdapter, which older ListView
        // versions require for footers.
        this.footerView = LayoutInflater.from(this).inflate(R.layout.lib_dest_list_foot,
                null);
        this.listView.addFooterView(this.footerView);
        // A transparent cache hint stops the list from painting a solid colour behind rows while
        // it scrolls.
        this.listView.setCacheColorHint(0x00000000);
        this.listView.setAdapter(this.listAdapter);
        this.listView.setOnItemClickListener(new ListItemClickListener(this));
        this.listView.setOnScrollListener(new ListScrollListener(this));
    }

    /**
     * 初始化搜索视图
     */
    private void initSearchView() {
        final RelativeLayout BL = (RelativeLayout) findViewById(2131165381);
        // 搜索按钮
        searchButton = (Button) this.findViewById(R.id.searchBody);

        // 搜索文字输入
        searchInput = (AutoCompleteTextView) this.findViewById(R.id.search);
        searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
        searchButton.setOnClickListener(new SearchClickListener(this));
    }

    private void initButtons() {
        // 加载更多按钮
        this.nextButton = (Button) footerView.findViewById(R.id.Next);

        // 返回按钮
        this.backButton = (ImageView) this.findViewById(R.id.back);
        this.backButton.setOnClickListener(new ListBackListener(this));
    }

    /**
     * 取得或初始化参数
     */
    private void initParams() {

        // A failure here is only logged and leaves the fields null; the query built by
        // InitLoadTask uses none of these extras.
        try {
            Intent intent = this.getIntent();
            this.listType = intent.getStringExtra("type");
            this.listTitle = intent.getStringExtra("name");
            secondName = intent.getStringExtra("name2");
        } catch (Exception err) {
            Log.e(TAG, err.getMessage(), err);
        }
    }

    /**
     * 状态下拉框
     */
    private void initStateSpinner() {
        // ArrayAdapter shows this list, and StatusSelectListener also reads it by position to get
        // the chosen label; "正在进行" at index 0 equals the starting selectedState.
        ArrayList rulList = new ArrayList();
        rulList.add("正在进行");
        rulList.add("已结束");
        this.stateSpinner = (Spinner) findViewById(R.id.dest_state_spinner);
        this.stateSpinner.setVisibility(View.VISIBLE);
        this.stateAdapter = new ArrayAdapter(this, R.layout.lib_spinner_text, rulList);
        this.stateAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.stateSpinner.setAdapter(this.stateAdapter);
        this.stateSpinner.setSelection(0, true);
        this.stateSpinner.setOnItemSelectedListener(new StatusSelectListener(this,rulList));
    }

    /**
     * 地区下拉框
     */
    private void initRegionSpinner() {

        // The loader starts before the adapter below is built; its onPostExecute runs later on the
        // UI thread and appends to the regionList that adapter wraps.
        new RegionLoadTask(this).execute(new String[0]);

        LinearLayout dest_region = (LinearLayout) this.findViewById(R.id.dest_region);
        dest_region.setVisibility(View.VISIBLE);

        // 加载地区下拉框
        this.regionSpinner = (Spinner) this.findViewById(R.id.dest_type_spinner);
        this.regionSpinner.setVisibility(View.VISIBLE);
        // ArrayAdapter keeps the list it is given, so cities appended by RegionLoadTask appear
        // after notifyDataSetChanged.
        this.regionAdapter = new ArrayAdapter(this, R.layout.lib_spinner_text, this.regionList);
        this.regionAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.regionSpinner.setAdapter(this.regionAdapter);
        this.regionSpinner.setSelection(0, true);
        this.regionSpinner.setOnItemSelectedListener(new RegionSelectListener(this));
    }

    /**
     * 分类下拉框
     */
    private void initCategorySpinner() {
        // As with regions, CategoryLoadTask appends to categoryList, which this adapter wraps, and
        // then refreshes the adapter.
        new CategoryLoadTask(this).execute(new String[0]);
        this.categorySpinner = (Spinner) this.findViewById(R.id.dest_level_spinner);
        this.categoryAdapter = new ArrayAdapter(this, R.layout.lib_spinner_text, this.categoryList);
        this.categoryAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.categorySpinner.setAdapter(this.categoryAdapter);
        this.categorySpinner.setSelection(0, true);
        this.categorySpinner.setOnItemSelectedListener(new CategorySelectListener(this));
    }

    /** 字段访问方法 */
    public static int setStatePosition(BookDownList list, int i) {
        // Static accessors used by the nested listener and task classes; each setter returns the
        // value it stored.
        list.statePosition = i;
        return i;
    }

    public static Boolean setFirstLoad(BookDownList list, Boolean z) {
        list.firstLoad = z;
        return z;
    }

    public static String getListType(BookDownList list) {
        return list.listType;
    }

    public static String setSearchText(BookDownList list, String o) {
        list.searchText = o;
        return o;
    }

    public static boolean setHasMore(BookDownList list, boolean k) {
        list.hasMore = k;
        return k;
    }

    public static int setLoadedRegionPosition(BookDownList list, int i) {
        list.loadedRegionPosition = i;
        return i;
    }

    public static String setSelectedState(BookDownList list, String s) {
        list.selectedState = s;
        return s;
    }

    public static boolean getHasMore(BookDownList list) {
        return list.hasMore;
    }

    public static int getLoadedRegionPosition(BookDownList list) {
        return list.loadedRegionPosition;
    }

    public static int setRegionPosition(BookDownList list, int i) {
        list.regionPosition = i;
        return i;
    }

    public static String setSelectedRegion(BookDownList list, String s) {
        list.selectedRegion = s;
        return s;
    }

    public static int setPage(BookDownList list, int b) {
        list.page = b;
        return b;
    }

    public static AutoCompleteTextView getSearchInput(BookDownList list) {
        return list.searchInput;
    }

    public static String setSelectedCategory(BookDownList list, String s) {
        list.selectedCategory = s;
        return s;
    }

    public static int setCategoryPosition(BookDownList list, int i) {
        list.categoryPosition = i;
        return i;
    }

    public static Button getSearchButton(BookDownList list) {
        return list.searchButton;
    }

    public static Boolean getFirstLoad(BookDownList list) {
        return list.firstLoad;
    }

    public static String getSearchText(BookDownList list) {
        return list.searchText;
    }

    public static DataStore getDataStore(BookDownList list) {
        return list.dataStore;
    }

    public static int getPage(BookDownList list) {
        return list.page;
    }

    public static int getPageSize(BookDownList list) {
        return list.pageSize;
    }

    public static String getSelectedRegion(BookDownList list) {
        return list.selectedRegion;
    }

    public static String getSelectedState(BookDownList list) {
        return list.selectedState;
    }

    public static String getListTitle(BookDownList list) {
        return list.listTitle;
    }

    public static String getSelectedCategory(BookDownList list) {
        return list.selectedCategory;
    }

    public static QueryUtil getListLoader(BookDownList list) {
        return list.listLoader;
    }

    public static View getFooterView(BookDownList list) {
        return list.footerView;
    }

    public static ArrayList getListData(BookDownList list) {
        return list.listData;
    }

    /** 返回当前页码后页码加一 */
    public static int incrementPage(BookDownList list) {
        return list.page++;
    }

    public static BookListAdapter getListAdapter(BookDownList list) {
        return list.listAdapter;
    }

    public static ArrayList getRegionList(BookDownList list) {
        return list.regionList;
    }

    public static ArrayAdapter getRegionAdapter(BookDownList list) {
        return list.regionAdapter;
    }

    public static ArrayList getCategoryList(BookDownList list) {
        return list.categoryList;
    }

    public static ArrayAdapter getCategoryAdapter(BookDownList list) {
        return list.categoryAdapter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Order matters: parameters first, then the list data that adapters wrap, then the list
        // view before initButtons, which reads the footer.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.lib_dest_list_view2);
        // Assigned before initRegionSpinner because RegionLoadTask reads listLoader in its
        // background call.
        this.listLoader = QueryUtil.getInstance(this);
        this.dataStore = DataStore.getInstance();
        this.initParams();
        this.initData();
        this.initListView();
        this.initButtons();
        this.initSearchView();
        this.initStateSpinner();
        this.initRegionSpinner();
        this.initCategorySpinner();
        // Loads page 0; later pages come from the scroll listener and restarts come from reload.
        new InitLoadTask(this).execute(new String[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        // Releases the DataStore on a background thread after the activity is torn down.
        new CleanupTask(this).execute(new String[0]);
    }

    public boolean onKeyDown(int keyCode, KeyEvent e) {
        boolean result = true;

        // Back closes this screen directly; every other key keeps its default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
        } else {
            result = super.onKeyDown(keyCode, e);
        }

        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
        // 设置
        case R.id.setting:
            startActivity(new Intent(this, Setting.class));
            break;

        // 辅助
        case R.id.noti_setting:
            ServiceManager.viewNotificationSettings(this);
            break;

        // 退出
        case R.id.exit:
            // A null listener on the negative button just dismisses the dialog.
            new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？")
                    .setPositiveButton("确定", new ListExitListener(this))
                    .setNegativeButton("取消", null).show();
            break;
        default:
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        // Analytics session calls are paired: paused here and resumed in onResume.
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
	/** 书：打开书籍详情 */
	static class ListItemClickListener implements AdapterView.OnItemClickListener {
		private BookDownList host;

		ListItemClickListener(BookDownList host) {
			this.host = host;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer row sits at position listData.size(); with 10 rows, tapping position 10
			// does nothing.
			if (position >= getListData(host).size()) {
				return;
			}
			HashMap row = (HashMap) getListData(host).get(position);
			Intent intent = new Intent();
			intent.setClassName(host, "com.zalnelix.phone.android.makeup.BookInfo");
			// The extra key "booInfos" matches the key BookInfo.initParams reads; the value is the
			// object Gson built for this row.
			intent.putExtra("booInfos", (BookInfos) row.get("book"));
			host.startActivity(intent);
		}
	}

	/** 滚到底且有下一页时加载下一页 */
	static class ListScrollListener implements AbsListView.OnScrollListener {
		private BookDownList host;

		ListScrollListener(BookDownList host) {
			this.host = host;
		}

		public void onScroll(AbsListView view, int first, int visible, int total) {
			// The total count includes the footer: with 10 rows, first 3 and visible 8 give 11 >=
			// 11, so a load starts. The loading check stops the frequent onScroll calls from
			// starting more tasks.
			if (first + visible >= total && total > 0 && getHasMore(host) && !host.loading) {
				new InitLoadTask(host).execute(new String[0]);
			}
		}

		public void onScrollStateChanged(AbsListView view, int state) {
		}
	}

	/** 搜索框得到焦点时选中已输入的文字 */
	static class SearchFocusListener implements View.OnFocusChangeListener {
		private BookDownList host;

		SearchFocusListener(BookDownList host) {
			this.host = host;
		}

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				getSearchInput(host).selectAll();
			}
		}
	}

	/** 按书名搜索，从第一页重新加载 */
	static class SearchClickListener implements View.OnClickListener {
		private BookDownList host;

		SearchClickListener(BookDownList host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The text is trimmed, and an empty box gives an empty q parameter.
			setSearchText(host, getSearchInput(host).getText().toString().trim());
			reload(host);
		}
	}

	/**
	 * Restarts the list from page 0 with the current filters; used by search and all three
	 * spinners.
	 */
	static void reload(BookDownList host) {
		if (host.loadTask != null) {
			// cancel(false) lets the running background call finish, but AsyncTask then calls
			// onCancelled instead of onPostExecute, so its rows are never added.
			host.loadTask.cancel(false);
		}
		getListData(host).clear();
		getListAdapter(host).notifyDataSetChanged();
		// The page must be reset before the new task is built, because the InitLoadTask
		// constructor captures the page number.
		setPage(host, 0);
		new InitLoadTask(host).execute(new String[0]);
	}

	static class ListBackListener implements View.OnClickListener {
		private BookDownList host;

		ListBackListener(BookDownList host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.finish();
		}
	}

	/** 退出：关闭登记过的画面和本画面 */
	static class ListExitListener implements DialogInterface.OnClickListener {
		private BookDownList host;

		ListExitListener(BookDownList host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Finishes each activity in the global list, then this one.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}

	static class StatusSelectListener implements AdapterView.OnItemSelectedListener {
		private BookDownList host;
		private ArrayList states;

		StatusSelectListener(BookDownList host, ArrayList states) {
			this.host = host;
			this.states = states;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			setStatePosition(host, position);
			// The position indexes the same labels list the state adapter shows.
			setSelectedState(host, (String) states.get(position));
			reload(host);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	static class RegionSelectListener implements AdapterView.OnItemSelectedListener {
		private BookDownList host;

		RegionSelectListener(BookDownList host) {
			this.host = host;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			setRegionPosition(host, position);
			// The position indexes regionList, including cities appended after "全国".
			setSelectedRegion(host, (String) getRegionList(host).get(position));
			reload(host);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	static class CategorySelectListener implements AdapterView.OnItemSelectedListener {
		private BookDownList host;

		CategorySelectListener(BookDownList host) {
			this.host = host;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			setCategoryPosition(host, position);
			setSelectedCategory(host, (String) getCategoryList(host).get(position));
			reload(host);
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** 离开时释放列表缩略图 */
	static class CleanupTask extends AsyncTask<String, Void, Void> {
		private BookDownList host;

		CleanupTask(BookDownList host) {
			this.host = host;
		}

		@Override
		protected Void doInBackground(String... params) {
			// Runs off the UI thread after onDestroy.
			getDataStore(host).release();
			return null;
		}
	}

	/** 分类：书籍服务器的分类名，接在"全部"之后 */
	static class CategoryLoadTask extends AsyncTask<String, Void, ArrayList> {
		private BookDownList host;

		CategoryLoadTask(BookDownList host) {
			this.host = host;
		}

		@Override
		protected ArrayList doInBackground(String... params) {
			ArrayList names = new ArrayList();
			try {
				// Expects a JSON object whose "content" array holds category name strings. Any
				// failure logs and returns the names gathered so far, so the spinner may show only
				// "全部".
				JSONArray a = new JSONObject(GlobalUtil.getInstance().httpGet(host.getString(R.string.book_cate_url)))
						.getJSONArray("content");
				for (int i = 0; i < a.length(); i++) {
					names.add(a.getString(i));
				}
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
			}
			return names;
		}

		@Override
		protected void onPostExecute(ArrayList names) {
			// Appending on the UI thread keeps the adapter's list and its refresh on the same
			// thread.
			getCategoryList(host).addAll(names);
			getCategoryAdapter(host).notifyDataSetChanged();
		}
	}

	/** 地区：城市列表，接在"全国"之后 */
	static class RegionLoadTask extends AsyncTask<String, Void, ColonelInfoAndNum> {
		private BookDownList host;

		RegionLoadTask(BookDownList host) {
			this.host = host;
		}

		@Override
		protected ColonelInfoAndNum doInBackground(String... params) {
			// The reply may be null; onPostExecute checks for that before reading the city array.
			return getListLoader(host).queryColonelList(0, 0, "getCityList", "", "", "", "");
		}

		@Override
		protected void onPostExecute(ColonelInfoAndNum cities) {
			// With a null reply no cities are added, but the adapter is still refreshed.
			for (int i = 0; cities != null && i < cities.colonellist.length; i++) {
				getRegionList(host).add(cities.colonellist[i].title);
			}
			getRegionAdapter(host).notifyDataSetChanged();
			// Gives 1 when at least one city arrived: five cities make the list six long, so 1 is
			// stored; with none the size is 1 and 0 is stored.
			setLoadedRegionPosition(host, getRegionList(host).size() > 1 ? 1 : 0);
		}
	}

	/**
	 * 书籍列表的下一页：书籍服务器按搜索词、分类、地区和状态筛选，每行是一本书（"book" 为 BookInfos）。
	 */
	static class InitLoadTask extends AsyncTask<String, Void, ArrayList> {
		private BookDownList host;
		private int start;

		InitLoadTask(BookDownList host) {
			this.host = host;
			// Set here on the UI thread so the scroll listener sees the load at once, and
			// registered as loadTask so reload can cancel it.
			host.loading = true;
			// The page is captured now, so a later setPage does not change this task's request.
			this.start = getPage(host);
			host.loadTask = this;
		}

		@Override
		protected ArrayList doInBackground(String... params) {
			ArrayList rows = new ArrayList();
			try {
				// A null search text, as before any search, is sent as an empty q.
				String q = getSearchText(host) == null ? "" : getSearchText(host);
				// start is an item offset, not a page number: page 2 with pageSize 10 asks for
				// start=20&rows=10. Every filter value is URL-encoded as UTF-8.
				String url = host.getString(R.string.book_list_url) + "&start=" + start * getPageSize(host)
						+ "&rows=" + getPageSize(host) + "&q=" + URLEncoder.encode(q, "UTF-8")
						+ "&cate=" + URLEncoder.encode(getSelectedCategory(host), "UTF-8")
						+ "&state=" + URLEncoder.encode(getSelectedState(host), "UTF-8")
						+ "&region=" + URLEncoder.encode(getSelectedRegion(host), "UTF-8");
				String reply = GlobalUtil.getInstance().httpGet(url);
				JSONArray a = new JSONObject(reply).getJSONArray("content");
				Gson gson = new Gson();
				for (int i = 0; i < a.length(); i++) {
					JSONObject o = a.getJSONObject(i);
					HashMap row = new HashMap();
					row.put("img", o.optString("img"));
					row.put("name", o.optString("name"));
					// A missing down_count is shown as "下载：0".
					row.put("down_count", "下载：" + o.optString("down_count", "0"));
					row.put("introduction", o.optString("content"));
					// The whole JSON item is also turned into a BookInfos by Gson and kept under
					// "book" for the detail screen.
					row.put("book", gson.fromJson(o.toString(), BookInfos.class));
					rows.add(row);
				}
				// Only a full page means more may follow: 10 rows give true, 7 give false.
				setHasMore(host, rows.size() == getPageSize(host));
			} catch (Exception e) {
				Log.e(TAG, "" + e.getMessage());
				// null marks a failed request; hasMore keeps its earlier value.
				return null;
			}
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList rows) {
			host.loading = false;
			setFirstLoad(host, false);
			// On failure the page is not advanced, so the next load asks for the same page again.
			if (rows == null) {
				Toast.makeText(host, "网络不给力，请稍后再试", Toast.LENGTH_SHORT).show();
				rows = new ArrayList();
			} else {
				incrementPage(host);
			}
			getListData(host).addAll(rows);
			getListAdapter(host).notifyDataSetChanged();
			// The footer is hidden once a short page shows there is nothing more to load.
			getFooterView(host).setVisibility(getHasMore(host) ? View.VISIBLE : View.GONE);
		}
	}

	/** 书的列表：封面按 "img" 的地址异步载入，也按书的 id 留一份给书籍详情 */
	static class BookListAdapter extends SimpleAdapter {
		private BookDownList host;
		/**
		 * The same list object as listData, so positions here match the activity's rows.
		 */
		private List<? extends Map<String, ?>> rows;
		private AsyncImageViewLoader loader = new AsyncImageViewLoader();
		/**
		 * Maps a cover URL to its bitmap; a null value means the download has started but no
		 * bitmap has been stored.
		 */
		private HashMap<String, Bitmap> covers = new HashMap<String, Bitmap>();

		BookListAdapter(BookDownList host, List<? extends Map<String, ?>> rows, int layout, String[] from, int[] to) {
			super(host, rows, layout, from, to);
			this.host = host;
			this.rows = rows;
			setViewBinder(new ViewBinder() {
				// Returning true for ImageViews stops SimpleAdapter from binding the "img" URL
				// string to the cover; false for the rest keeps the default text binding.
				public boolean setViewValue(View view, Object data, String text) {
					return view instanceof ImageView;
				}
			});
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			final ImageView cover = (ImageView) v.findViewById(R.id.cover);
			final BookInfos book = (BookInfos) rows.get(position).get("book");
			final String url = (String) rows.get(position).get("img");
			// The tag records which URL this possibly recycled row now shows, so a late callback
			// for another URL is not drawn here.
			cover.setTag(url);
			// A null from covers clears the image a recycled row showed for another book.
			cover.setImageBitmap(covers.get(url));
			if (url != null && url.length() > 0 && !covers.containsKey(url)) {
				// Putting null before the request ensures each URL is requested only once, even
				// while the view is redrawn.
				covers.put(url, null);
				loader.loadDrawable(url, new AsyncImageViewLoader.ImageCallback() {
					public void imageLoaded(Bitmap bitmap, String imageUrl) {
						// A failed download leaves the null entry, so the URL is not requested
						// again.
						if (bitmap == null) {
							return;
						}
						covers.put(imageUrl, bitmap);
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument has no effect here.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
						// Saved under the book id, the same id BookInfo passes to getCoverRef to
						// show the cover.
						new ColonelApiClient(host).save(book.id, out.toByteArray());
						if (imageUrl.equals(cover.getTag())) {
							cover.setImageBitmap(bitmap);
						}
					}
				});
			}
			return v;
		}
	}
}
