/*
 * Shows a two-tab screen: a grid of books found under Zalnelix/book in the app's files directory,
 * and a paged list of saved bookmarks. The tabs switch by tab, by header link or by a horizontal
 * swipe. onCreate builds the views in a fixed order and starts ShelfLoadTask, which onResume and
 * the search button also start. The task reads each book's info file in the background, then on
 * the UI thread attaches covers through ShelfUpdater, refills shelfBooks and reloads bookmarks
 * from page zero through loadBookmarks. The static nested listeners reach the activity's lists,
 * adapters, paging counters and views only through the static accessor methods.
 */
package com.zalnelix.phone.android.makeup;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.mobclick.android.MobclickAgent;
import com.zalnelix.phone.android.makeup.bean.BookInfos;
import com.zalnelix.phone.android.makeup.bean.BookMark;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.BookMarkStore;
import com.zalnelix.phone.android.makeup.util.ColonelApiClient;

/**
 * 书架界面
 */
public class BookShelf extends TabActivity {
	
	public static final String TAG = "ColonelList";

	/**
	 * Pixel limits for ShelfGestureListener.onFling: a fling that moves more than SCROLL_THRESHOLD
	 * vertically is ignored, and one must travel more than PAGE_WIDTH horizontally to change tabs.
	 */
	private static final int SCROLL_THRESHOLD = 250;
	private static final int ITEM_HEIGHT = 120;
	private static final int PAGE_WIDTH = 200;
	private static int counter = 1;

	static final HostnameVerifier HOSTNAME_VERIFIER = new BookShelfHostnameVerifier();

	private String shelfName; // 书架名称
	private ImageView backIcon; // 返回按钮
	private ImageView icon;
	private Button loadMoreButton;

	/**
	 * Next bookmark page to read; loadBookmarks reads from offset pageIndex * pageSize and then
	 * advances it, and ShelfLoadTask resets it to zero before a full reload.
	 */
	private int pageIndex = 0; // 页索引
	private int pageSize = 10; // 页大小

	private LinearLayout headerLayout;

	private LinearLayout historyLayout;
	private LinearLayout searchLayout;
	private LinearLayout favoriteLayout;
	private LinearLayout downloadLayout;
	private LinearLayout hiddenLayout;
	private SharedPreferences prefs;

	private QueryUtil loader = null; // 加载器
	/**
	 * Rows of the book grid, each a HashMap with "book" (BookInfos), "name" and "img" (cover
	 * bitmap or null). The same list object is handed to shelfAdapter, so it is cleared and
	 * refilled in place rather than replaced.
	 */
	private ArrayList shelfBooks = null; // 列表数据
	private ShelfAdapter shelfAdapter; // 列表适配器
	private ExpandableListView expandableList;

	// tabs
	private TabHost tabHost;
	private TabWidget tabWidget;
	private FrameLayout tabContent;
	private Animation animation;
	private GestureDetector gestureDetector;
	private ArrayList pendingList;
	private AutoCompleteTextView searchInput; // 搜索框
	private Button searchButton; // 搜索按钮
	private String keyword;
	private String title;

	/**
	 * Rows of the bookmark list with keys "id", "pid", "name" and "page"; bookmarkAdapter wraps
	 * this exact list, so loadBookmarks appends to it and ShelfLoadTask clears it.
	 */
	private ArrayList bookmarks = null; // 列表数据
	private ArrayList bookList = null;
	private ListView bookmarkList = null;
	private View footerView = null;

	private boolean firstLoad = true;
	private boolean refreshing = false;
	private Boolean enabled = true;
	
	private Button editButton = null;
	
	/**
	 * Only the "img" value is bound in the grid, into R.id.book_image, through ShelfAdapter's view
	 * binder.
	 */
	private final String[] gridFromKeys = new String[] { "img" };
	private final int[] gridToIds = new int[] { R.id.book_image };

	/**
	 * Bookmark rows bind "name" and "page" to the two text views of book_item_bookmark, pairing
	 * keys and ids by their position in these arrays.
	 */
	private final String[] listFromKeys = new String[] { "name", "page" };
	private final int[] listToIds = new int[] { R.id.book_name,
			R.id.book_page };
	private ArrayList history = null;
	private String sourceTag = null;
	private LinkedHashMap bookCache = null;

	private LinearLayout emptyLayout = null;
	private Button retryButton = null;
	private LinearLayout shelfContainer = null;
	private LinearLayout bookmarkContainer = null;

	private BookmarkAdapter bookmarkAdapter = null;

	public int selectedIndex = 0;
	int tabIndex = 0;
	private ColonelApiClient manager = null;
	String pendingName = null;
	/**
	 * Opened in onCreate before initBookmarkList and closed in onDestroy; loadBookmarks pages
	 * through it.
	 */
	public BookMarkStore bookmarkStore = null;
	/**
	 * Created on the first ShelfLoadTask result and kept for the activity's life; onDestroy calls
	 * release on it.
	 */
	public ShelfUpdater updater = null;
	public TextView emptyText = null;
	/**
	 * Only used in initTabs to test the release string; it is assigned in onCreate before initTabs
	 * runs, and when it is null the tab strip drawables are left unchanged.
	 */
	private DataStore versionChecker = null;
	private List tabsList = null;
	private List itemsList = null;
	/**
	 * Reflected private strip fields of the TabWidget, filled in initTabs; which field names are
	 * looked up depends on the platform release.
	 */
	Field bottomLeftStripField;
	Field bottomRightStripField;

	public static FrameLayout getTabContent(BookShelf shelf) {
		return shelf.tabContent;
	}

	public static int getCounter() {
		return counter;
	}

	public static int setPageIndex(BookShelf shelf, int pageIndex) {
		shelf.pageIndex = pageIndex;
		return pageIndex;
	}

	public static Boolean setEnabled(BookShelf shelf, Boolean enabled) {
		shelf.enabled = enabled;
		return enabled;
	}

	public static String setKeyword(BookShelf shelf, String keyword) {
		shelf.keyword = keyword;
		return keyword;
	}

	public static ColonelApiClient getManager(BookShelf shelf) {
		return shelf.manager;
	}

	public static boolean setFirstLoad(BookShelf shelf, boolean firstLoad) {
		shelf.firstLoad = firstLoad;
		return firstLoad;
	}

	public static AutoCompleteTextView getSearchInput(BookShelf shelf) {
		return shelf.searchInput;
	}

	/**
	 * 初始化列表适配器
	 */
	private void initShelfAdapter() {
		this.shelfAdapter = new ShelfAdapter(this, shelfBooks,
				R.layout.book_item_shelf, gridFromKeys, gridToIds);
	}

	public static Button getSearchButton(BookShelf shelf) {
		return shelf.searchButton;
	}


	/**
	 * 初始化列表
	 */
	private void initLists() {
		// Both lists must exist before initBookmarkList and initShelfAdapter build the adapters,
		// because the adapters keep references to these exact objects.
		this.shelfBooks = new ArrayList();
		this.bookmarks = new ArrayList();
		this.firstLoad = false;
	}

	/**
	 * 初始化网格
	 */
	private int initGrid() {
		GridView gridView = (GridView) findViewById(R.id.book_grid);
		gridView.setSelector(android.R.color.transparent); // 去除GV默认底色
		gridView.setAdapter(this.shelfAdapter);
		// A tap opens the book's chapters; a long press offers to delete the book from disk and
		// from the grid.
		gridView.setOnItemClickListener(new ShelfItemClickListener(this));
		gridView.setOnItemLongClickListener(new ShelfItemLongClickListener(this));
		return 0;
	}

	public static Boolean getEnabled(BookShelf shelf) {
		return shelf.enabled;
	}

	public static String getKeyword(BookShelf shelf) {
		return shelf.keyword;
	}

	/**
	 * 初始化搜索框
	 */
	private void initSearch() {
		this.searchButton = ((Button) findViewById(R.id.search_button));
		this.searchInput = ((AutoCompleteTextView) findViewById(R.id.search_input));
		// Focusing the box selects its text so typing replaces the previous keyword; the button
		// stores the trimmed text as keyword and reloads the shelf.
		this.searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
		this.searchButton.setOnClickListener(new SearchClickListener(this));
	}

	public static ImageView getBackIcon(BookShelf shelf) {
		return shelf.backIcon;
	}

	/**
	 * 初始化按钮
	 */
	private void initBackButtons() {
		backIcon = (ImageView) findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new BackClickListener(this));
		editButton = (Button) findViewById(R.id.icon);
		editButton.setOnClickListener(new EditClickListener(this));
	}

	public static LinearLayout getHeaderLayout(BookShelf shelf) {
		return shelf.headerLayout;
	}

	/**
	 * 读取页面跳转时传入的数据
	 */
	private void readIntentName() {
		try {
			// getStringExtra returns null when the extra is absent, so shelfName may stay null.
			this.shelfName = getIntent().getStringExtra("name");
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static LinearLayout getHistoryLayout(BookShelf shelf) {
		return shelf.historyLayout;
	}

	private void initLayouts() {
		headerLayout = (LinearLayout) findViewById(R.id.header);
		headerLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.header));
		historyLayout = (LinearLayout) findViewById(R.id.history);
		historyLayout.setOnClickListener(new HistoryClickListener(this));

		searchLayout = (LinearLayout) findViewById(R.id.search);
		searchLayout.setOnClickListener(new SearchLayoutClickListener(this));

		favoriteLayout = (LinearLayout) findViewById(R.id.favorite);
		favoriteLayout.setOnClickListener(new FavoriteClickListener(this));

		downloadLayout = (LinearLayout) findViewById(R.id.online);
		downloadLayout.setOnClickListener(new DownloadClickListener(this));
		hiddenLayout = (LinearLayout) findViewById(R.id.hidden);
		// The hidden strip starts gone, and its click handler only sets it gone again.
		hiddenLayout.setVisibility(View.GONE);
		hiddenLayout.setOnClickListener(new HiddenClickListener(this));

	}

	public static LinearLayout getSearchLayout(BookShelf shelf) {
		return shelf.searchLayout;
	}

	private void initTabs() {
		shelfContainer = (LinearLayout) findViewById(R.id.shelf_container);
		bookmarkContainer = (LinearLayout) findViewById(R.id.bookmark_container);
		bookmarkContainer.setVisibility(View.GONE);
		// getTabHost finds the TabHost in book_tab by the id TabActivity requires; both tabs'
		// content ids must exist in that layout.
		tabHost = getTabHost();
		tabWidget = tabHost.getTabWidget();
		tabContent = tabHost.getTabContentView();
		// The tag strings "shelf" and "bookMark" matter: ShelfTabChangeListener compares the tab
		// id with "bookMark" to decide which container to show.
		tabHost.addTab(tabHost.newTabSpec("shelf").setIndicator("我的书架")
				.setContent(R.id.tab_shelf));
		tabHost.addTab(tabHost.newTabSpec("bookMark").setIndicator("我的书签")
				.setContent(R.id.tab_bookmark));
		// The detector receives every touch through dispatchTouchEvent, so swipes are seen even
		// over the grid and the list.
		gestureDetector = new GestureDetector(new ShelfGestureListener(this));
		touchListener = new ShelfTouchListener(this);

		// Each indicator is restyled: 70 px tall, tab_1 background, and a white, centred 16 sp
		// title. The selected one is switched to tab_2 after the loop and on each tab change.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			tabWidget.getChildAt(i).getLayoutParams().height = 70;
			tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_1);
			TextView title = (TextView) tabWidget.getChildAt(i).findViewById(
					android.R.id.title);
			title.setTextColor(getResources().getColorStateList(
					android.R.color.white));
			title.setTextSize(16);
			title.setGravity(Gravity.CENTER);
			title.setPadding(0, 0, 0, 5);
			if(versionChecker!=null)
			{
				// Only the first three characters of the release string are compared as a number.
				// For example, "2.3.6" gives 2.3, which takes the later branch, while "2.1" takes
				// the first. A shorter release string, such as "15", takes neither.
				if (android.os.Build.VERSION.RELEASE.length() >= 3 && versionChecker.isNumeric(android.os.Build.VERSION.RELEASE.substring(0, 3))) {
					if(Float.valueOf(android.os.Build.VERSION.RELEASE.substring(0, 3))<=2.1){
						try {
							// Sets the widget's private bottom-strip drawables through reflection.
							// Any failure, such as a field that does not exist on the running
							// release, is printed and the default strips stay.
							bottomLeftStripField = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
							bottomRightStripField = tabWidget.getClass().getDeclaredField("mBottomRightStrip");
							if (!bottomLeftStripField.isAccessible()) {
								bottomLeftStripField.setAccessible(true);
							}
							if (!bottomRightStripField.isAccessible()) {
								bottomRightStripField.setAccessible(true);
							}
							bottomLeftStripField.set(tabWidget, getResources().getDrawable(R.drawable.tab_bottom_left));
							bottomRightStripField.set(tabWidget, getResources().getDrawable(R.drawable.tab_bottom_left));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else
					{
						try {
							// Later releases name the strip fields mLeftStrip and mRightStrip, and
							// the replacement drawable is set through those names.
							bottomLeftStripField = tabWidget.getClass().getDeclaredField("mLeftStrip");
							bottomRightStripField = tabWidget.getClass().getDeclaredField("mRightStrip");
							if (!bottomLeftStripField.isAccessible()) {
								bottomLeftStripField.setAccessible(true);
							}
							if (!bottomRightStripField.isAccessible()) {
								bottomRightStripField.setAccessible(true);
							}
							bottomLeftStripField.set(tabWidget, getResources().getDrawable(R.drawable.tab_bottom_left));
							bottomRightStripField.set(tabWidget, getResources().getDrawable(R.drawable.tab_bottom_left));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		}
		// Tab 0 is selected before the listener is attached, so its tab_2 background is set by
		// hand here rather than by ShelfTabChangeListener.
		tabHost.setCurrentTab(0);
		tabWidget.getChildAt(0).setBackgroundResource(R.drawable.tab_2);
		tabHost.setOnTabChangedListener(new ShelfTabChangeListener(this));

	}

	public static LinearLayout getFavoriteLayout(BookShelf shelf) {
		return shelf.favoriteLayout;
	}

	/**
	 * 初始化列表
	 */
	private void initBookmarkList() {
		emptyText = (TextView) findViewById(R.id.empty_text);
		// Bookmark paging starts at page zero; the footer with the load-more button is inflated
		// once and reused.
		this.pageIndex = 0;
		this.footerView = LayoutInflater.from(this).inflate(
				R.layout.footer_load_more, null);
		this.loadMoreButton = ((Button) this.footerView.findViewById(R.id.load_more_button));
		this.bookmarkAdapter = new BookmarkAdapter(this, this.bookmarks,
				R.layout.book_item_bookmark, this.listFromKeys,
				this.listToIds,bookmarkStore);
		this.bookmarkList = ((ListView) findViewById(R.id.bookmark_list));
		// The footer is added before setAdapter, which older ListView versions require; its
		// visibility also decides whether BookmarkScrollListener loads further pages.
		this.bookmarkList.addFooterView(this.footerView);
		// A cache colour hint of 0 keeps the list background transparent while scrolling instead
		// of filling it with a solid colour.
		this.bookmarkList.setCacheColorHint(0);
		this.bookmarkList.setAdapter(this.bookmarkAdapter);
		this.bookmarkList.setOnItemClickListener(new BookmarkItemClickListener(this));
		this.bookmarkList.setOnScrollListener(new BookmarkScrollListener(this));
	}

	public static LinearLayout getDownloadLayout(BookShelf shelf) {
		return shelf.downloadLayout;
	}

	public static LinearLayout getHiddenLayout(BookShelf shelf) {
		return shelf.hiddenLayout;
	}

	public static ArrayList getShelfBooks(BookShelf shelf) {
		return shelf.shelfBooks;
	}

	public static ShelfAdapter getShelfAdapter(BookShelf shelf) {
		return shelf.shelfAdapter;
	}

	public static GestureDetector getGestureDetector(BookShelf shelf) {
		return shelf.gestureDetector;
	}

	public static TabWidget getTabWidget(BookShelf shelf) {
		return shelf.tabWidget;
	}

	public static LinearLayout getShelfContainer(BookShelf shelf) {
		return shelf.shelfContainer;
	}

	public static LinearLayout getBookmarkContainer(BookShelf shelf) {
		return shelf.bookmarkContainer;
	}

	public static ArrayList getBookmarks(BookShelf shelf) {
		return shelf.bookmarks;
	}

	public static BookmarkAdapter getBookmarkAdapter(BookShelf shelf) {
		return shelf.bookmarkAdapter;
	}

	public static boolean isFirstLoad(BookShelf shelf) {
		return shelf.firstLoad;
	}

	public static int getPageIndex(BookShelf shelf) {
		return shelf.pageIndex;
	}

	public static int getPageSize(BookShelf shelf) {
		return shelf.pageSize;
	}

	public static View getFooterView(BookShelf shelf) {
		return shelf.footerView;
	}

	public static int nextPageIndex(BookShelf shelf) {
		// Post-increment: returns the page to read now and advances the counter, e.g. 0 is
		// returned and pageIndex becomes 1.
		return shelf.pageIndex++;
	}

	public static Button getLoadMoreButton(BookShelf shelf) {
		return shelf.loadMoreButton;
	}

	View.OnTouchListener touchListener;

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When the detector reports a handled gesture, such as a tab-switching fling, the event is
		// turned into a cancel before normal dispatch. The view under the finger then drops its
		// press instead of treating it as a tap.
		if (gestureDetector.onTouchEvent(ev)) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_tab);
		// The bookmark store and API client are created first: initBookmarkList passes
		// bookmarkStore to its adapter, and ShelfUpdater later reads covers from manager.
		bookmarkStore = new BookMarkStore(this, "bookMark");
		manager = new ColonelApiClient(this);

		versionChecker = DataStore.getInstance();
		
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		// Order matters: lists before adapters, initShelfAdapter before initGrid (which attaches
		// shelfAdapter), and all views before ShelfLoadTask, whose result updates them.
		initLists();
		initBookmarkList();
		initTabs();
		initShelfAdapter();
		initGrid();
		initBackButtons();
		initLayouts();
		initSearch();
		new ShelfLoadTask(this).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.option_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");
		// Store and updater are released only if they were created; updater exists only after a
		// ShelfLoadTask has finished.
		if (bookmarkStore != null) {
			bookmarkStore.close();
		}
		if (updater != null) {
			updater.release();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back always opens HomeNew and closes this screen instead of returning to the screen
			// underneath; returning true stops the default handling.
			Intent intent = new Intent();
			intent.setClass(this, HomeNew.class);
			startActivity(intent);
			finish();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.exit_menu:
			// Exit asks for confirmation; only the positive button runs ExitConfirmListener, and
			// cancel just closes the dialog.
			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？")
					.setPositiveButton("确定", new ExitConfirmListener(this))
					.setNegativeButton("取消", null).show();
			break;
		case R.id.updat_menu:
			ServiceManager.viewNotificationSettings(this);
			break;
		case R.id.set_menu:
			Intent set_intent = new Intent(this, Setting.class);
			startActivity(set_intent);
			break;
		}

		// Every item, including ids not handled above, is reported as consumed.
		return true;
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		// Reloads the shelf on every resume, so books added or deleted on other screens show up
		// when returning here. On first start this runs right after the load begun in onCreate.
		new ShelfLoadTask(this).execute();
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
	/** 接受任何主机名 */
	static class BookShelfHostnameVerifier implements HostnameVerifier {
		public boolean verify(String hostname, SSLSession session) {
			return true;
		}
	}

	/** 我的收藏：书签页 */
	static class FavoriteClickListener implements View.OnClickListener {
		private BookShelf shelf;

		FavoriteClickListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onClick(View v) {
			shelf.getTabHost().setCurrentTab(1);
		}
	}

	/** 在线书城：书籍下载 */
	static class DownloadClickListener implements View.OnClickListener {
		private BookShelf shelf;

		DownloadClickListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onClick(View v) {
			shelf.startActivity(new Intent(shelf, BookDownList.class));
		}
	}

	static class HiddenClickListener implements View.OnClickListener {
		private BookShelf shelf;

		HiddenClickListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onClick(View v) {
			getHiddenLayout(shelf).setVisibility(View.GONE);
		}
	}

	/** 最近阅读：书架页 */
	static class HistoryClickListener implements View.OnClickListener {
		private BookShelf shelf;

		HistoryClickListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onClick(View v) {
			shelf.getTabHost().setCurrentTab(0);
		}
	}

	static class SearchLayoutClickListener implements View.OnClickListener {
		private BookShelf shelf;

		SearchLayoutClickListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onClick(View v) {
			getSearchInput(shelf).requestFocus();
		}
	}

	/** 退出：关闭登记过的画面和书架 */
	static class ExitConfirmListener implements DialogInterface.OnClickListener {
		private BookShelf shelf;

		ExitConfirmListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Finishes every object registered in GlobalContext, then this screen; the cast
			// requires each registered object to be an Activity.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((android.app.Activity) act).finish();
			}
			shelf.finish();
		}
	}

	static class ShelfTouchListener implements View.OnTouchListener {
		private BookShelf shelf;

		ShelfTouchListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public boolean onTouch(View v, MotionEvent event) {
			// Hands the touch to the shared gesture detector and reports it consumed only when the
			// detector did.
			return getGestureDetector(shelf).onTouchEvent(event);
		}
	}

	/** 换页：选中的页签用 tab_2，书架和书签各显示自己的内容 */
	static class ShelfTabChangeListener implements TabHost.OnTabChangeListener {
		private BookShelf shelf;

		ShelfTabChangeListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onTabChanged(String tabId) {
			TabWidget tabs = getTabWidget(shelf);
			// tabIndex records the new tab so that only its indicator gets tab_2 and the rest get
			// tab_1.
			shelf.tabIndex = shelf.getTabHost().getCurrentTab();
			for (int i = 0; i < tabs.getChildCount(); i++) {
				tabs.getChildAt(i).setBackgroundResource(i == shelf.tabIndex ? R.drawable.tab_2 : R.drawable.tab_1);
			}
			// The shelf and bookmark containers are shown one at a time by hand, keyed on the
			// "bookMark" tag given in initTabs.
			boolean marks = "bookMark".equals(tabId);
			getShelfContainer(shelf).setVisibility(marks ? View.GONE : View.VISIBLE);
			getBookmarkContainer(shelf).setVisibility(marks ? View.VISIBLE : View.GONE);
		}
	}

	/** 书签：从书签的那一页打开书 */
	static class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
		private BookShelf shelf;

		BookmarkItemClickListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer row sits at position bookmarks.size(), so clicks on it or beyond are
			// ignored.
			if (position >= getBookmarks(shelf).size()) {
				return;
			}
			HashMap row = (HashMap) getBookmarks(shelf).get(position);
			Intent intent = new Intent(shelf, BookDetail.class);
			// The bookmark's book id and page go to BookDetail as "bId" and "currentCount", both
			// as strings.
			intent.putExtra("bId", (String) row.get("id"));
			intent.putExtra("currentCount", (String) row.get("pid"));
			shelf.startActivity(intent);
		}
	}

	/** 书签列表滚到底时加载下一页 */
	static class BookmarkScrollListener implements AbsListView.OnScrollListener {
		private BookShelf shelf;

		BookmarkScrollListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onScroll(AbsListView view, int first, int visible, int total) {
			// Loads the next page once the last row is on screen, e.g. first 5, visible 6, total
			// 11 (ten rows plus the footer) gives 11 >= 11. The footer check stops loading after a
			// short page has hidden it, and total > 0 skips an empty list.
			if (first + visible >= total && total > 0 && getFooterView(shelf).getVisibility() == View.VISIBLE) {
				loadBookmarks(shelf);
				getBookmarkAdapter(shelf).notifyDataSetChanged();
			}
		}

		public void onScrollStateChanged(AbsListView view, int state) {
		}
	}

	/** 书签的下一页（每页 pageSize 条），没有更多时收起页脚 */
	static void loadBookmarks(BookShelf shelf) {
		// Reads pageSize bookmarks starting at offset page * pageSize and advances pageIndex, e.g.
		// page 1 with size 10 reads rows 10 to 19.
		ArrayList<BookMark> marks = shelf.bookmarkStore.list(nextPageIndex(shelf) * getPageSize(shelf), getPageSize(shelf));
		for (BookMark mark : marks) {
			HashMap row = new HashMap();
			row.put("id", mark.id);
			row.put("pid", mark.pid);
			// The display name comes from the book's stored info file; when that cannot be read,
			// the bookmark id is shown instead.
			BookInfos book = BookDetail.BookLoader.read(new File(shelf.getFilesDir(), "Zalnelix/book/" + mark.id + "/info"));
			row.put("name", book != null ? book.name : mark.id);
			// pid holds a zero-based page number as a decimal string and is shown one-based: "4"
			// becomes 第5页. A pid that is not an integer makes parseInt throw.
			row.put("page", "第" + (Integer.parseInt(mark.pid) + 1) + "页");
			getBookmarks(shelf).add(row);
		}
		// A short page means no more bookmarks, so the footer hides: 7 of 10 hides it. Exactly 10
		// keeps it, and the next scroll reads a possibly empty page that then hides it.
		getFooterView(shelf).setVisibility(marks.size() < getPageSize(shelf) ? View.GONE : View.VISIBLE);
		// The empty message depends on the whole accumulated list, not just this page.
		shelf.emptyText.setVisibility(getBookmarks(shelf).isEmpty() ? View.VISIBLE : View.GONE);
	}

	/** 书架上的书：打开章节列表 */
	static class ShelfItemClickListener implements AdapterView.OnItemClickListener {
		private BookShelf shelf;

		ShelfItemClickListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The row's BookInfos goes into the intent as an extra, which putExtra accepts only
			// for Serializable or Parcelable values.
			HashMap row = (HashMap) getShelfBooks(shelf).get(position);
			Intent intent = new Intent(shelf, BookSection.class);
			intent.putExtra("bookInfos", (BookInfos) row.get("book"));
			shelf.startActivity(intent);
		}
	}

	/** 长按：确认后把书从书架上删掉 */
	static class ShelfItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private BookShelf shelf;

		ShelfItemLongClickListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final HashMap row = (HashMap) getShelfBooks(shelf).get(position);
			final BookInfos book = (BookInfos) row.get("book");
			// pendingName records the book offered for deletion.
			shelf.pendingName = book.name;
			new AlertDialog.Builder(shelf).setTitle("删除").setMessage("从书架上删除《" + book.name + "》？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Confirming deletes the entries directly inside the book's directory,
							// then the directory, which File.delete removes only once it is empty.
							// The directory must exist, because listFiles is iterated directly.
							File dir = new File(shelf.getFilesDir(), "Zalnelix/book/" + book.id);
							for (File f : dir.listFiles()) {
								f.delete();
							}
							dir.delete();
							// The row leaves the adapter's own list, so notifyDataSetChanged
							// redraws the grid without it.
							getShelfBooks(shelf).remove(row);
							getShelfAdapter(shelf).notifyDataSetChanged();
						}
					}).setNegativeButton("取消", null).show();
			return true;
		}
	}

	static class SearchFocusListener implements View.OnFocusChangeListener {
		private BookShelf shelf;

		SearchFocusListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				getSearchInput(shelf).selectAll();
			}
		}
	}

	/** 在书架上按书名找书 */
	static class SearchClickListener implements View.OnClickListener {
		private BookShelf shelf;

		SearchClickListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onClick(View v) {
			// An empty box sets an empty keyword, which ShelfLoadTask treats as no filter, so
			// every book is listed.
			setKeyword(shelf, getSearchInput(shelf).getText().toString().trim());
			new ShelfLoadTask(shelf).execute();
		}
	}

	/** 返回：和返回键一样回到 HomeNew */
	static class BackClickListener implements View.OnClickListener {
		private BookShelf shelf;

		BackClickListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onClick(View v) {
			// Reuses the Back key handling so that the header button and the key behave the same.
			shelf.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** 编辑：去书籍下载挑书放上书架 */
	static class EditClickListener implements View.OnClickListener {
		private BookShelf shelf;

		EditClickListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		public void onClick(View v) {
			shelf.startActivity(new Intent(shelf, BookDownList.class));
		}
	}

	/** 书架：下载过的书（可按关键字筛选），以及书签的第一页 */
	static class ShelfLoadTask extends AsyncTask<Void, Void, ArrayList> {
		private BookShelf shelf;

		ShelfLoadTask(BookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			ArrayList rows = new ArrayList();
			// Each child of Zalnelix/book is taken as one book directory; listFiles gives null
			// when the folder does not exist, and the loop condition then yields an empty shelf.
			File[] dirs = new File(shelf.getFilesDir(), "Zalnelix/book").listFiles();
			String keyword = getKeyword(shelf);
			for (int i = 0; dirs != null && i < dirs.length; i++) {
				BookInfos book = BookDetail.BookLoader.read(new File(dirs[i], "info"));
				// Skips books whose info cannot be read and, when a keyword is set, books whose
				// name lacks it. String.contains is a case-sensitive substring test, so "Sea"
				// keeps "The Sea" but not "THE SEA".
				if (book == null || keyword != null && keyword.length() > 0 && !book.name.contains(keyword)) {
					continue;
				}
				HashMap row = new HashMap();
				row.put("book", book);
				row.put("name", book.name);
				rows.add(row);
			}
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList rows) {
			// Runs on the UI thread. Covers are put into the new rows before the rows are copied
			// into shelfBooks, so the grid never shows a row without its "img" entry.
			if (shelf.updater == null) {
				shelf.updater = new ShelfUpdater(shelf);
			}
			shelf.updater.update(rows);
			getShelfBooks(shelf).clear();
			getShelfBooks(shelf).addAll(rows);
			getShelfAdapter(shelf).notifyDataSetChanged();
			getBookmarks(shelf).clear();
			// Bookmarks are rebuilt from page zero on each load, so the list reflects any change
			// since the last one.
			setPageIndex(shelf, 0);
			loadBookmarks(shelf);
			getBookmarkAdapter(shelf).notifyDataSetChanged();
			setFirstLoad(shelf, false);
		}
	}

	/** 左右滑动换页签 */
	static class ShelfGestureListener extends GestureDetector.SimpleOnGestureListener {
		private BookShelf shelf;

		ShelfGestureListener(BookShelf shelf) {
			this.shelf = shelf;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
			// A fling with no start event, or with more than 250 px of vertical travel, is treated
			// as a scroll and not as a tab swipe.
			if (e1 == null || Math.abs(e1.getY() - e2.getY()) > SCROLL_THRESHOLD) {
				return false;
			}
			// A right-to-left swipe of over 200 px moves from the shelf to the bookmarks, e.g. x
			// 400 to 150 is 250; a left-to-right one moves back. Returning true makes
			// dispatchTouchEvent cancel the event for the views below.
			if (e1.getX() - e2.getX() > PAGE_WIDTH && shelf.getTabHost().getCurrentTab() == 0) {
				shelf.getTabHost().setCurrentTab(1);
				return true;
			}
			if (e2.getX() - e1.getX() > PAGE_WIDTH && shelf.getTabHost().getCurrentTab() == 1) {
				shelf.getTabHost().setCurrentTab(0);
				return true;
			}
			return false;
		}
	}

	static class BookmarkAdapter extends SimpleAdapter {
		BookmarkAdapter(BookShelf shelf, ArrayList rows, int layout, String[] from, int[] to, BookMarkStore store) {
			super(shelf, rows, layout, from, to);
		}
	}

	/** 书架的格子：每本书的封面图（"img"） */
	static class ShelfAdapter extends SimpleAdapter {
		ShelfAdapter(BookShelf shelf, ArrayList rows, int layout, String[] from, int[] to) {
			super(shelf, rows, layout, from, to);
			// The binder only sees the "img" column, so every view is the grid's ImageView. A null
			// cover clears the image, and returning true stops SimpleAdapter's own binding.
			setViewBinder(new ViewBinder() {
				public boolean setViewValue(View view, Object data, String text) {
					((ImageView) view).setImageBitmap((Bitmap) data);
					return true;
				}
			});
		}
	}

	/**
	 * The shelf's covers: each book's kept cover (ColonelApiClient, by book id) goes into its row as
	 * "img"; release recycles the ones it handed out.
	 */
	public static class ShelfUpdater {
		private BookShelf shelf;
		private ArrayList<Bitmap> covers = new ArrayList<Bitmap>();

		ShelfUpdater(BookShelf shelf) {
			this.shelf = shelf;
		}

		void update(ArrayList rows) {
			for (Object o : rows) {
				HashMap row = (HashMap) o;
				// The client keeps covers behind soft references, which the garbage collector may
				// clear, so both a missing reference and a cleared one yield a null cover.
				SoftReference<Bitmap> ref = getManager(shelf).getCoverRef(((BookInfos) row.get("book")).id);
				Bitmap cover = ref == null ? null : ref.get();
				if (cover != null) {
					// Only non-null covers are recorded, so release never touches a null.
					covers.add(cover);
				}
				row.put("img", cover);
			}
		}

		/**
		 * Recycles every cover handed out so far and forgets them; the bitmaps must not be drawn
		 * afterwards, so this is called only from onDestroy.
		 */
		public void release() {
			for (Bitmap b : covers) {
				b.recycle();
			}
			covers.clear();
		}
	}
}
