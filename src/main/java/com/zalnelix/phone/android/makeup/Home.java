/*
 * Shows the app's home screen: a paged grid of category icons and names, a search box and four tab
 * shortcuts. onCreate runs its steps in a fixed order. It registers the activity in
 * GlobalContext's list, loads the rule map, drops hidden categories from the parallel icon and
 * name arrays, computes the page count from what is left, builds the ViewFlow pages, and only then
 * binds the views. Every category tap, whether from the grid or a tab, goes through openCategory,
 * which finds the name in CATEGORY_SCREENS and starts that screen by class name. The back key and
 * the menu's exit item both ask for confirmation and then finish every listed activity through
 * exitAll, while onDestroy takes this activity out of the list.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.SimpleAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.analysis.common.FeedbackService;
import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

@SuppressWarnings({"rawtypes"})
public class Home extends Activity
{
	public static final String LOG_TAG = "ColonelList";
	// Activity stack
	private GlobalContext activityStack;

	private LinearLayout bannerLayout;
	private LinearLayout shareLayout;
	private LinearLayout albumLayout;
	private LinearLayout groupLayout;
	private LinearLayout topicLayout;

	// UI widgets
	private ViewFlipper viewFlipper;
	private GestureDetector gestureDetector;

	private ExpandableListView expandableList;
	private List categoryList;
	private IconListAdapter colonelAdapter;

	private ViewFlow flowView;

	private int pageNumber = 0;
	private int pageSize = 10;

	// Communication helpers
	private QueryUtil sessionHelper = null;
	private ArrayList colonelItems = null;
	private ArrayList categoryItems;
	private ArrayList cachedItems = null;
	private ListView listView = null;
	private View contentView = null;
	// Cleared by initData and by LoadingLayoutClickListener; set from outside through setLoading.
	private boolean isLoading = true;
	private boolean isDirty = false;

	private LinearLayout loadingLayout;

	private AutoCompleteTextView searchInput;
	private String searchKeyword;
	private String lastKeyword;
	private Button searchButton;

	private String categoryName;

	// Parallel to itemViewIds: the "img" value of an item map goes into item_img and "name" into
	// item_name.
	private final String[] itemKeys = { "img", "name" };
	private final int[] itemViewIds = { R.id.item_img, R.id.item_name };

	private Boolean isAutoUpdate = true;

	private SharedPreferences prefs;

	private ImageView backButton;
	private ImageView menuIcon;
	private Button moreButton;
	// iconResIds and categoryNames are parallel: entry i of each belongs together, 15 of each.
	// filterIconsAndNames rebuilds both.
	private int[] iconResIds = { 2130837585, 2130837607, 2130837802, 2130837706, 2130837744, 2130837703,
			2130837803, 2130837606, 2130837586, 2130837577, 2130837660, 2130837705, 2130837801, 2130837587, 2130837696 };

	private String[] categoryNames = { "分享", "化妆分享", "周边", "书架", "团购",
			"试用", "专题", "化妆", "服饰", "点评", "男士", "收藏", "意见", "更多", "商城" };

	private ArrayList categoryData = null;
	private String currentCategory = null;
	private LinkedHashMap iconMap = null;

	private LinearLayout loadingContainer = null;
	private Button reloadButton = null;

	int selectedIndex = 0;
	String selectedName = null;

	// These setters return the value they store, so a caller can assign and use it in one step.
	public static Boolean setAutoUpdate(Home home, Boolean value) { home.isAutoUpdate = value; return value; }
	public static String setSearchKeyword(Home home, String value) { home.searchKeyword = value; return value; }
	public static boolean setLoading(Home home, boolean value) { home.isLoading = value; return value; }
	public static String[] getItemKeys(Home home) { return home.itemKeys; }
	public static int[] getItemViewIds(Home home) { return home.itemViewIds; }
	public static AutoCompleteTextView getSearchInput(Home home) { return home.searchInput; }
	public static Button getSearchButton(Home home) { return home.searchButton; }
	public static Boolean getAutoUpdate(Home home) { return home.isAutoUpdate; }
	public static String getSearchKeyword(Home home) { return home.searchKeyword; }
	public static LinearLayout getBannerLayout(Home home) { return home.bannerLayout; }
	public static LinearLayout getShareLayout(Home home) { return home.shareLayout; }
	public static LinearLayout getAlbumLayout(Home home) { return home.albumLayout; }
	public static LinearLayout getGroupLayout(Home home) { return home.groupLayout; }
	public static LinearLayout getTopicLayout(Home home) { return home.topicLayout; }
	public static LinearLayout getLoadingLayout(Home home) { return home.loadingLayout; }
	public static HashMap getSettingsMap(Home home) { return home.settingsMap; }
	public static GlobalContext getActivityStack(Home home) { return home.activityStack; }
	public static int[] getIconResIds(Home home) { return home.iconResIds; }
	public static String[] getCategoryNames(Home home) { return home.categoryNames; }
	public static ArrayList getColonelItems(Home home) { return home.colonelItems; }
	// Post-increment: the call returns the old page number. With pageNumber 0 it returns 0 and
	// leaves 1 behind.
	public static int incrementPageNumber(Home home) { return home.pageNumber++; }
	public static IconListAdapter getColonelAdapter(Home home) { return home.colonelAdapter; }

	/** On menu item selection */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The ids are raw numbers and have to match the generated ids of main_menu's items. Every
		// id, known or not, returns true below.
		switch (item.getItemId()) {
		case 2131165831: startActivity(new Intent(this, Setting.class));
		break;
		case 2131165832: ServiceManager.viewNotificationSettings(this);
		break;
		case 2131165833:
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？").setPositiveButton("确定", new HomeMenuExitListener(this)).setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
		return true;
	}

	static final HostnameVerifier hostnameVerifier = new HomeHostnameVerifier();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// The check defaults to on when the preference has never been saved.
		if(prefs.getBoolean("setting_auto_version_check", true)) {
			MobclickAgent.setUpdateOnlyWifi(false);
			MobclickAgent.update(this);
		}

		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);

		activityStack = GlobalContext.getInstance();
		// Registers this activity in the shared list. onDestroy takes it out again.
		activityStack.getActs().add(this);

		// Data
		initData();
		// Must follow initData, which loads settingsMap. computePageCount must come after this
		// step because it counts the filtered iconResIds, and buildFlowPages needs the pageCount
		// that it sets.
		filterIconsAndNames();
		computePageCount();
		buildFlowPages();

		// UI
		bindBackButton();
		bindSearchViews();
		bindLayouts();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// The back key is consumed and only opens the confirmation dialog. Leaving happens only
		// through HomeBackKeyExitListener; every other key gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			new AlertDialog.Builder(this)
			.setTitle("退出")
			.setMessage("确定退出？")
			.setPositiveButton("确定",
					new HomeBackKeyExitListener(this))
					.setNegativeButton("取消", null).show();
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy()");
		// Undoes the registration made in onCreate, so exitAll does not reach a destroyed Home.
		activityStack.getActs().remove(this);
		super.onDestroy();
	}

	@Override
	public void onStart() {
		Log.i(LOG_TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onResume() {
		Log.i(LOG_TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);       //统计时长
	}

	@Override
	public void onPause() {
		Log.i(LOG_TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onStop() {
		Log.i(LOG_TAG, "onStop()");
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	// Initialize data
	private void initData() {
		colonelItems = new ArrayList();
		// Rule data from GlobalContext; filterIconsAndNames reads it right after.
		settingsMap = GlobalContext.getInstance().getRuleData();
		isLoading = false;
	}

	// 根据设置过滤图标和分类名称
	private void filterIconsAndNames() {
		// A null or empty rule map leaves all fifteen icons and names untouched.
		if ((settingsMap != null) && (settingsMap.size() != 0)) {
			// LinkedHashMap keeps insertion order, so the rebuilt arrays keep the original order
			// and stay aligned. Entries must remain distinct, or the maps would merge duplicates
			// and the two arrays would drift apart.
			iconMapFiltered = new LinkedHashMap();
			nameMapFiltered = new LinkedHashMap();

			for (int i = 0; i < iconResIds.length; i++) {
				iconMapFiltered.put(iconResIds[i] + "", iconResIds[i]);
			}
			for (int i = 0; i < categoryNames.length; i++) {
				nameMapFiltered.put(categoryNames[i], categoryNames[i]);
			}

			Object str = this.settingsMap.get("隐藏团购");
			// Only the exact string "1" hides an entry. Calling equals on the literal also copes
			// with a missing key, whose value is null.
			if ("1".equals(str)) {
				// The icon removed here is the fifth entry of iconResIds, the same position that
				// "团购" holds in categoryNames; likewise the id removed below for "商城" is the
				// fifteenth.
				iconMapFiltered.remove("2130837744");
				nameMapFiltered.remove("团购");
			}
			str = this.settingsMap.get("隐藏商城");
			if ("1".equals(str)) {
				iconMapFiltered.remove("2130837696");
				nameMapFiltered.remove("商城");
			}

			// 将map中的数据写回两个数组中。
			iconResIds = new int[iconMapFiltered.size()];
			int j = 0;
			for (Iterator iconIterator = iconMapFiltered.entrySet()
					.iterator(); iconIterator.hasNext();) {
				if ((iconIterator != null) && (iconIterator.hasNext())) {
					Map.Entry entry = (Map.Entry) iconIterator.next();
					if (entry != null) {
						// The values were stored as Integers, so converting them with toString and
						// parseInt returns the same id.
						int temp = Integer.parseInt(entry.getValue()
								.toString());

						iconResIds[j] = temp;
						j++;
					}
				}
			}

			categoryNames = new String[nameMapFiltered.size()];
			j = 0;
			for (Iterator nameIterator = nameMapFiltered.entrySet()
					.iterator(); nameIterator.hasNext();) {
				if ((nameIterator != null) && (nameIterator.hasNext())) {
					Map.Entry entry = (Map.Entry) nameIterator
							.next();
					if (entry != null) {
						String nameValue = entry.getValue()
								.toString();
						categoryNames[j] = nameValue;
						j++;
					}
				}
			}
		}

	}

	private void initAdapter() {
		// Binds colonelItems through itemKeys and itemViewIds into colonel_list_item rows.
		this.colonelAdapter = new IconListAdapter(this, this.colonelItems,
				R.layout.colonel_list_item, this.itemKeys, this.itemViewIds);
	}

	// 计算分页数: 共几个分类，每页几个
	private void computePageCount() {
		// Ceiling division: fifteen categories at nine per page give 15 / 9 = 1 with remainder 6,
		// so two pages; thirteen give two pages as well, and nine would give exactly one.
		int cateNnm = iconResIds.length;
		int onePageNum = itemsPerPage;
		int categoryNum = cateNnm / onePageNum;
		if (cateNnm % onePageNum != 0) {
			pageCount = categoryNum + 1;
		} else
			pageCount = categoryNum;

	}

	private int buildFlowPages() {
		ArrayList pagePlaceholders = new ArrayList();
		// 查找相应的layout变量
		this.flowView = ((ViewFlow) findViewById(R.id.viewflow));
		HashMap pageMap = new HashMap();
		// Page i takes the indices from 9i up to but not including 9i + 9, stopping at the end of
		// the arrays. With fifteen entries, page 0 holds indices 0 to 8 and page 1 holds 9 to 14,
		// which is six items.
		for (int i = 0; i < this.pageCount; i++) {
			ArrayList pageItems = new ArrayList();
			int j = this.itemsPerPage * i;
			int k = this.itemsPerPage + j;
			for (int m = j; (m < this.iconResIds.length) && (m < k); m++) {
				HashMap itemMap = new HashMap();
				itemMap.put(this.itemKeys[0], Integer
						.valueOf(this.iconResIds[m]));
				itemMap.put(this.itemKeys[1], this.categoryNames[m]);
				pageItems.add(itemMap);
			}
			// Pages are keyed by their number as a string ("0", "1", ...). pagePlaceholders holds
			// one empty placeholder map per page.
			pageMap.put(i + "", pageItems);
			pagePlaceholders.add(new HashMap());
		}
		// Passes this activity both as the Context and as the Home that click handling uses. Page
		// content comes from pageMap; pagePlaceholders only sets the page count.
		this.flowView.setAdapter(new FlowPageAdapter(this, this, pagePlaceholders,
				R.layout.colonel_list_item, this.itemKeys, this.itemViewIds,
				pageMap));

		CircleFlowIndicator indvc = (CircleFlowIndicator) findViewById(R.id.viewflowindc);
		flowView.setFlowIndicator(indvc);
		// Always returns 0.
		return 0;
	}

	/** Find search views and bind their listeners */
	private void bindSearchViews() {
		searchButton = (Button) findViewById(2131165477);
		searchInput = (AutoCompleteTextView) findViewById(2131165476);
		// Gaining focus opens the search screen at once, so the box is not used for typing on this
		// screen.
		searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
		searchButton.setOnClickListener(new SearchClickListener(this));
	}

	/** Find back button and bind its listener */
	private void bindBackButton() {
		backButton = (ImageView) findViewById(2131165200);
		backButton.setOnClickListener(new HomeBackListener(this));
	}

	private void readIntentName() {
		try {
			// Reads the "name" extra. A failure is only logged and leaves categoryName as it was.
			categoryName = getIntent().getStringExtra("name");
		} catch (Exception e) {
			Log.e("ColonelList", e.getMessage(), e);
		}
	}

	/** Find tab layouts and bind their listeners */
	private void bindLayouts() {
		bannerLayout = (LinearLayout) findViewById(2131165277);
		bannerLayout.setBackgroundDrawable(getResources().getDrawable(2130837599));
		shareLayout = (LinearLayout) findViewById(2131165275);
		shareLayout.setOnClickListener(new ShareLayoutClickListener(this));
		albumLayout = (LinearLayout) findViewById(2131165276);
		albumLayout.setOnClickListener(new AlbumLayoutClickListener(this));
		groupLayout = (LinearLayout) findViewById(2131165272);
		groupLayout.setOnClickListener(new GroupLayoutClickListener(this));
		topicLayout = (LinearLayout) findViewById(2131165279);
		topicLayout.setOnClickListener(new TopicLayoutClickListener(this));
		loadingLayout = (LinearLayout) findViewById(2131165278);
		// The loading row starts hidden; its click listener hides it again and clears isLoading.
		loadingLayout.setVisibility(View.GONE);
		loadingLayout.setOnClickListener(new LoadingLayoutClickListener(this));
	}

	// Settings map
	private HashMap settingsMap = null;
	private LinkedHashMap iconMapFiltered = null;
	private LinkedHashMap nameMapFiltered = null;
	private long lastClickTime = 0L;
	// Field initializers run before onCreate, so the value 9 is in place even though it is
	// declared below the methods that use it.
	private int itemsPerPage = 9;
	private int pageCount = 0;
	private int currentPage = 1;
	private ImageView leftArrow = null;
	private ImageView rightArrow = null;
	private List filterList = null, recentList = null;

	/** The screen each category opens, by the category's name (商城 is the pharmacy shop's hub). */
	static final String[][] CATEGORY_SCREENS = { { "分享", "makeup.ShareGridView" }, { "化妆分享", "makeup.Share_MakeUp" },
			{ "周边", "makeup.AgentList" }, { "书架", "makeup.BookShelf" }, { "团购", "makeup.MakeupGroupBuyList" },
			{ "试用", "makeup.MakeupTryList" }, { "专题", "makeup.MakeupTopic" }, { "化妆", "makeup.UniversityClassFenlei" },
			{ "服饰", "makeup.MakeupClothe" }, { "点评", "makeup.MakeupCommentsCate" }, { "男士", "makeup.MakeupManOneCate" },
			{ "收藏", "makeup.ShareGridView" }, { "更多", "makeup.More" }, { "商城", "yaodian.BuyMedicine" } };

	/**
	 * Opens the screen of a category; 意见 opens the feedback conversation. The screens are named, not
	 * linked, because each comes into the build on its own.
	 */
	static void openCategory(Context context, String name) {
		// "意见" is the only name that does not come from CATEGORY_SCREENS; it opens the feedback
		// conversation instead.
		if ("意见".equals(name)) {
			FeedbackService.openFeedbackSDK(context);
			return;
		}
		// The table is scanned without stopping early. A name that is not in it starts nothing,
		// and the "name" extra lets screens shared by two names, such as ShareGridView, tell them
		// apart.
		for (String[] pair : CATEGORY_SCREENS) {
			if (pair[0].equals(name)) {
				// "化妆" becomes com.zalnelix.phone.android.makeup.UniversityClassFenlei. If no
				// activity of that class is declared, startActivity throws
				// ActivityNotFoundException.
				Intent intent = new Intent().setClassName(context, "com.zalnelix.phone.android." + pair[1]);
				intent.putExtra("name", name);
				context.startActivity(intent);
			}
		}
	}

	/** Finishes every registered screen, then this one. */
	static void exitAll(Home home) {
		// Home is itself in this list, since onCreate adds it, so it is finished inside the loop
		// and once more after it.
		for (Object act : getActivityStack(home).getActs()) {
			((Activity) act).finish();
		}
		home.finish();
	}

	/** The home trusts every host name of its secure connections. */
	static class HomeHostnameVerifier implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}

	/** Confirming the back key's exit dialog leaves the app. */
	static class HomeBackKeyExitListener implements DialogInterface.OnClickListener {
		private final Home home;
		HomeBackKeyExitListener(Home home) { this.home = home; }
		public void onClick(DialogInterface dialog, int which) {
			exitAll(home);
		}
	}

	/** Confirming the menu's exit dialog leaves the app. */
	static class HomeMenuExitListener implements DialogInterface.OnClickListener {
		private final Home home;
		HomeMenuExitListener(Home home) { this.home = home; }
		public void onClick(DialogInterface dialog, int which) {
			exitAll(home);
		}
	}

	/** The back image closes the home. */
	static class HomeBackListener implements View.OnClickListener {
		private final Home home;
		HomeBackListener(Home home) { this.home = home; }
		public void onClick(View v) {
			home.finish();
		}
	}

	/** A row of icon and name per item, from the item maps' keys into the given views. */
	static class IconListAdapter extends SimpleAdapter {
		IconListAdapter(Context context, ArrayList data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}

	/**
	 * One page of the ViewFlow per entry of pages: a three-column grid of the icons and names that
	 * pageMap holds under the page's number; a click opens that category.
	 */
	static class FlowPageAdapter extends BaseAdapter {
		private final Context context;
		private final Home home;
		private final ArrayList pages;
		private final int resource;
		private final String[] from;
		private final int[] to;
		private final HashMap pageMap;

		FlowPageAdapter(Context context, Home home, ArrayList pages, int resource, String[] from, int[] to,
				HashMap pageMap) {
			this.context = context;
			this.home = home;
			this.pages = pages;
			this.resource = resource;
			this.from = from;
			this.to = to;
			this.pageMap = pageMap;
		}

		public int getCount() { return pages.size(); }
		/**
		 * Returns the list of item maps for that page, looked up by the page's number as a string.
		 */
		public Object getItem(int position) { return pageMap.get(position + ""); }
		public long getItemId(int position) { return position; }

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new GridView is built on every call, and convertView is never reused. items is
			// final so the click listener can index into it.
			final ArrayList items = (ArrayList) pageMap.get(position + "");
			GridView grid = new GridView(context);
			grid.setNumColumns(3);
			grid.setAdapter(new IconListAdapter(context, items, resource, from, to));
			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
					// The clicked position indexes this page's items, and the "name" value
					// (itemKeys[1]) picks the category.
					openCategory(home, (String) ((HashMap) items.get(i)).get(getItemKeys(home)[1]));
				}
			});
			return grid;
		}
	}

	/** The search box opens the search screen when it takes the focus. */
	static class SearchFocusListener implements View.OnFocusChangeListener {
		private final Home home;
		SearchFocusListener(Home home) { this.home = home; }
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				home.startActivity(new Intent().setClassName(home, "com.zalnelix.phone.android.makeup.MakeUp_Search"));
			}
		}
	}

	/** Searches the box's words on the search screen. */
	static class SearchClickListener implements View.OnClickListener {
		private final Home home;
		SearchClickListener(Home home) { this.home = home; }
		public void onClick(View v) {
			// The trimmed text is stored in searchKeyword as well as sent as the "keyword" extra.
			// Empty input sends an empty string.
			String keyword = setSearchKeyword(home, getSearchInput(home).getText().toString().trim());
			home.startActivity(new Intent().setClassName(home, "com.zalnelix.phone.android.makeup.MakeUp_Search")
					.putExtra("keyword", keyword));
		}
	}

	/** The tabs open their category: 分享, 相册 (化妆分享), 团购 and 专题. */
	static class ShareLayoutClickListener implements View.OnClickListener {
		private final Home home;
		ShareLayoutClickListener(Home home) { this.home = home; }
		public void onClick(View v) { openCategory(home, "分享"); }
	}

	static class AlbumLayoutClickListener implements View.OnClickListener {
		private final Home home;
		AlbumLayoutClickListener(Home home) { this.home = home; }
		public void onClick(View v) { openCategory(home, "化妆分享"); }
	}

	static class GroupLayoutClickListener implements View.OnClickListener {
		private final Home home;
		GroupLayoutClickListener(Home home) { this.home = home; }
		public void onClick(View v) { openCategory(home, "团购"); }
	}

	static class TopicLayoutClickListener implements View.OnClickListener {
		private final Home home;
		TopicLayoutClickListener(Home home) { this.home = home; }
		public void onClick(View v) { openCategory(home, "专题"); }
	}

	/** The loading row, once clicked, hides and lets the next load start. */
	static class LoadingLayoutClickListener implements View.OnClickListener {
		private final Home home;
		LoadingLayoutClickListener(Home home) { this.home = home; }
		public void onClick(View v) {
			// Hides the row and clears isLoading, so a new load is allowed to start.
			getLoadingLayout(home).setVisibility(View.GONE);
			setLoading(home, false);
		}
	}

}
