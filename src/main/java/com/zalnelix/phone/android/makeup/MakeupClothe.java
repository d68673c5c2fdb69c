/*
 * Shows a list of outfit categories with a search bar, a row of tabs and an options menu. onCreate
 * reads the intent extras, creates the empty lists, binds every view, and then starts a LoadTask
 * that fetches the category strings off the UI thread through QueryUtil. LoadTask turns each
 * string into a row map that the adapter displays. The static nested listener and task classes
 * hold the activity and reach its state only through the static accessor methods. A pageIndex of 0
 * together with the loading flag decides whether scrolling to the footer starts the load again.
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
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

/**
 * 服饰搭配列表
 */
public class MakeupClothe extends Activity {

	// 日志标签
	public static final String TAG = "ColonelList";

	// 分页
	private int pageIndex = 0;

	// 每页条数
	private int pageSize = 10;

	// 列表加载器
	private QueryUtil manager = null;

	// 数据适配器
	private SimpleAdapter adapter = null;

	// 数据列表
	private ArrayList dataList = null;

	/**
	 * Holds the raw "name--count" strings exactly as LoadTask received them, while dataList holds
	 * the parsed row maps that the adapter displays.
	 */
	private ArrayList itemList;

	private ArrayList resultList = null;

	// 列表视图
	private ListView listView = null;

	// 底部视图
	private View footerView = null;

	// 加载状态
	private boolean loading = true;

	// TOP图标
	private ImageView topIcon = null;

	// 类型
	private String type = null;

	// 名称
	private String name;

	private String secondName = null;

	private String cachedValue = null;

	/**
	 * Row map keys, matched by position to toIds: "dest" fills the first view of the row layout
	 * and "isNew" fills the second.
	 */
	private final String[] fromKeys = { "dest", "isNew" };

	/**
	 * Must keep the same length and order as fromKeys, because SimpleAdapter pairs the two arrays
	 * index by index.
	 */
	private final int[] toIds = { 2131165404, 2131165714 };

	private boolean hasMore = false;

	// 视图元素
	private Button footerButton;
	private AutoCompleteTextView searchInput;
	private Button searchButton;
	private LinearLayout categoryLayout, backgroundLayout, colorLayout, styleLayout,
			sortLayout, hiddenLayout;

	// 标题图片
	private ImageView headerImage;
	private ImageView imageButton;

	// 异步任务
	private GlobalContext service;

	private Boolean selected = true;

	/**
	 * Holds the last trimmed search text; SearchClickListener writes it before checking whether it
	 * is empty.
	 */
	private String pendingText;

	private HashMap dataMap;
	/**
	 * Read from the "uid" preference in onCreate; it stays empty when no user id is stored.
	 */
	private String userId = "";

	/**
	 * These static accessors are the only path the nested listener and task classes use to reach
	 * this activity's fields.
	 */
	public static LinearLayout getBackgroundLayout(MakeupClothe clothe) {
		return clothe.backgroundLayout;
	}

	/**
	 * Like the other setters here, it returns the value it stored, so a caller can set the field
	 * and use the value in one expression.
	 */
	public static Boolean setSelected(MakeupClothe clothe, Boolean selected) {
		clothe.selected = selected;
		return selected;
	}

	public static String setPendingText(MakeupClothe clothe, String text) {
		clothe.pendingText = text;
		return text;
	}

	/**
	 * The adapter keeps a reference to this same dataList object, so this method must run before
	 * setupListView, and later loads must add to the list rather than replace it. The loading flag
	 * is cleared here; LoadTask's constructor sets it again.
	 */
	private void initState() {
		itemList = new ArrayList();
		dataList = new ArrayList();
		loading = false;
	}

	public static boolean setLoading(MakeupClothe object, boolean loading) {
		object.loading = loading;
		return loading;
	}

	public static LinearLayout getCategoryLayout(MakeupClothe clothe) {
		return clothe.categoryLayout;
	}

	/**
	 * Gives each tab layout its click listener. The background tab starts with a drawable and the
	 * hidden tab starts GONE, so only TopIconClickListener can bring it back.
	 */
	private void bindViews() {
		categoryLayout = (LinearLayout) findViewById(2131165277);
		categoryLayout.setOnClickListener(new CategoryClickListener(this));

		backgroundLayout = (LinearLayout) findViewById(2131165275);
		backgroundLayout.setBackgroundDrawable(getResources().getDrawable(2130837599));
		backgroundLayout.setOnClickListener(new BackgroundClickListener(this));

		colorLayout = (LinearLayout) findViewById(2131165276);
		colorLayout.setOnClickListener(new ColorClickListener(this));

		styleLayout = (LinearLayout) findViewById(2131165272);
		styleLayout.setOnClickListener(new StyleClickListener(this));

		sortLayout = (LinearLayout) findViewById(2131165279);
		sortLayout.setOnClickListener(new SortClickListener(this));

		hiddenLayout = (LinearLayout) findViewById(2131165278);
		hiddenLayout.setVisibility(View.GONE);
		hiddenLayout.setOnClickListener(new HiddenClickListener(this));
	}

	public static LinearLayout getColorLayout(MakeupClothe clothe) {
		return clothe.colorLayout;
	}

	/**
	 * Resets pageIndex to 0 so that ScrollListener treats the list as not yet loaded. The footer
	 * is added before setAdapter, which older Android versions require. A cache colour hint of 0
	 * keeps the list background transparent while it scrolls.
	 */
	private void setupListView() {
		pageIndex = 0;
		TextView titleView = (TextView) this.findViewById(2131165236);
		titleView.setText("服饰搭配");
		adapter = new SimpleAdapter(this, dataList, 2130903152, this.fromKeys,
				this.toIds);
		listView = ((ListView) this.findViewById(2131165244));
		footerView = LayoutInflater.from(this).inflate(2130903089, null);
		listView.addFooterView(footerView);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new ItemClickListener(this));
		listView.setOnScrollListener(new ScrollListener(this));
	}

	public static LinearLayout getStyleLayout(MakeupClothe clothe) {
		return clothe.styleLayout;
	}

	/**
	 * 搜索栏初始化
	 */
	private void setupSearchBar() {

		searchButton = (Button) findViewById(2131165477);
		searchInput = (AutoCompleteTextView) findViewById(2131165476);
		searchButton.setOnClickListener(new SearchClickListener(this));
	}

	public static LinearLayout getSortLayout(MakeupClothe clothe) {
		return clothe.sortLayout;
	}

	/**
	 * 绑定 标题 和 底部
	 */
	private void setupHeaderViews() {

		topIcon = (ImageView) this.findViewById(2131165239);
		topIcon.setOnClickListener(new TopIconClickListener(this));

		// The button is looked up inside footerView, so this method must run after setupListView
		// has inflated that view.
		footerButton = ((Button) this.footerView.findViewById(2131165460));

		headerImage = ((ImageView) this.findViewById(2131165200));
		headerImage.setOnClickListener(new HeaderClickListener(this));

		imageButton = ((ImageView) this.findViewById(2131165475));
		imageButton.setOnClickListener(new ImageClickListener(this));

	}

	public static LinearLayout getHiddenLayout(MakeupClothe clothe) {
		return clothe.hiddenLayout;
	}

	/**
	 * An extra that is missing leaves its field null. Any exception is logged, and the activity
	 * goes on without these values.
	 */
	private void readIntentExtras() {
		try {
			Intent intent = this.getIntent();
			this.type = intent.getStringExtra("type");
			this.name = intent.getStringExtra("name");
			this.secondName = intent.getStringExtra("name2");
		} catch (Exception e) {
			Log.e("ColonelList", e.getMessage(), e);
		}
	}

	public static String getItemName(MakeupClothe clothe) {
		return clothe.name;
	}

	public static String getUserId(MakeupClothe clothe) {
		return clothe.userId;
	}

	public static boolean isLoading(MakeupClothe clothe) {
		return clothe.loading;
	}

	public static Boolean getSelected(MakeupClothe clothe) {
		return clothe.selected;
	}

	public static AutoCompleteTextView getSearchInput(MakeupClothe clothe) {
		return clothe.searchInput;
	}

	public static String getPendingText(MakeupClothe clothe) {
		return clothe.pendingText;
	}

	public static ImageView getTopIcon(MakeupClothe clothe) {
		return clothe.topIcon;
	}

	public static ImageView getHeaderImage(MakeupClothe clothe) {
		return clothe.headerImage;
	}

	public static ArrayList getItemList(MakeupClothe clothe) {
		return clothe.itemList;
	}

	public static QueryUtil getManager(MakeupClothe clothe) {
		return clothe.manager;
	}

	public static View getFooterView(MakeupClothe clothe) {
		return clothe.footerView;
	}

	public static ArrayList getDataList(MakeupClothe clothe) {
		return clothe.dataList;
	}

	/**
	 * Post-increment: it returns the old index and then adds one, so the first successful load
	 * moves pageIndex from 0 to 1 and stops further retries from ScrollListener.
	 */
	public static int nextPageIndex(MakeupClothe clothe) {
		return clothe.pageIndex++;
	}

	public static SimpleAdapter getAdapter(MakeupClothe clothe) {
		return clothe.adapter;
	}

	public static int getPageIndex(MakeupClothe clothe) {
		return clothe.pageIndex;
	}

	public static Button getFooterButton(MakeupClothe clothe) {
		return clothe.footerButton;
	}

	/**
	 * 重写 Activity的 OnCreate方法
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903093);

		// An empty default means that getUserId returns "" when the preference was never set.
		userId = PreferenceHelper.getString(this, "uid", "");

		// 从 Intent 读取参数
		readIntentExtras();

		// 初始化
		initState();

		// UI 绑定事件
		bindViews();
		setupListView();
		setupSearchBar();
		setupHeaderViews();

		// Must be assigned before LoadTask runs, because doInBackground reads it through
		// getManager.
		manager = QueryUtil.getInstance(this);

		// The constructor sets loading to true on the UI thread before execute, so a scroll event
		// that arrives during the fetch cannot start a second task.
		LoadTask loadTask = new LoadTask(this);
		String[] params = new String[0];
		loadTask.execute(params);

		return;
	}

	/**
	 * 创建选项菜单,加载菜单内容
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(2131558401, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		Log.i("ColonelList", "onDestroy()");
		super.onDestroy();
		return;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens HomeNew and finishes this screen instead of returning to the previous
		// activity; returning true consumes the key. Every other key goes to the default handling.
		boolean canceled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.setClass(this, HomeNew.class);
			this.startActivity(intent);
			this.finish();
		} else {
			canceled = super.onKeyDown(keyCode, event);
		}
		return canceled;
	}

	/**
	 * 处理选项菜单点击
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu ids come from the inflated options menu. Any item, including an id that is not
		// listed, returns true.
		switch (item.getItemId()) {
		case 2131165831:
			Intent settingIntent = new Intent(this, Setting.class);
			this.startActivity(settingIntent);
			break;
		case 2131165832:
			ServiceManager.viewNotificationSettings(this);
			break;
		case 2131165833:

			new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？").setPositiveButton("确定",
			// 确定事件
					new ExitDialogListener(this))
					.setNegativeButton("取消", null).show();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public void onPause() {
		Log.i("ColonelList", "onPause()");
		super.onPause();
		// Each pause is reported to MobclickAgent and paired with the onResume report below.
		MobclickAgent.onPause(this);
		return;
	}

	@Override
	public void onResume() {
		Log.i("ColonelList", "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
		return;
	}

	@Override
	public void onStart() {
		Log.i("ColonelList", "onStart()");
		super.onStart();
		return;
	}

	@Override
	public void onStop() {
		Log.i("ColonelList", "onStop()");
		super.onStop();
		return;
	}

	/** Loads the outfit categories ("name--count") into the list. */
	static class LoadTask extends AsyncTask<String, Void, ArrayList<String>> {
		private final MakeupClothe host;

		LoadTask(MakeupClothe host) {
			this.host = host;
			setLoading(host, true);
		}

		@Override
		protected ArrayList<String> doInBackground(String... params) {
			// The background call receives a new empty list and returns the category strings, or
			// null when the fetch fails.
			return getManager(host).getClotheOneClass(new ArrayList<String>());
		}

		@Override
		protected void onPostExecute(ArrayList<String> result) {
			setLoading(host, false);
			// On failure the footer stays visible with an error text and pageIndex stays 0, so
			// scrolling to the footer tries the load again.
			if (result == null) {
				getFooterButton(host).setText("网络连接失败");
				return;
			}
			getItemList(host).addAll(result);
			for (String entry : result) {
				// For example, "Dress--12" gives dest "Dress" and isNew "12", while an entry with
				// no "--" gives isNew "". An empty result adds no rows but still advances
				// pageIndex and hides the footer, so it is never retried.
				String[] parts = entry.split("--");
				HashMap row = new HashMap();
				row.put("dest", parts[0]);
				row.put("isNew", parts.length > 1 ? parts[1] : "");
				getDataList(host).add(row);
			}
			nextPageIndex(host);
			getFooterView(host).setVisibility(View.GONE);
			getAdapter(host).notifyDataSetChanged();
		}
	}

	/** Opens the outfits of the category in the row. */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final MakeupClothe host;

		ItemClickListener(MakeupClothe host) {
			this.host = host;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// The footer sits after the last row, so a tap on it arrives with position equal to
			// dataList.size() and is ignored.
			if (position >= getDataList(host).size()) {
				return;
			}
			Intent intent = new Intent(host, MakeupClotheTwoList.class);
			intent.putExtra("favtype", "clothe");
			intent.putExtra("type", "clotheTwoListGet");
			// The tapped row's "dest" text becomes the "name" extra, and "clotheTwoListGet" tells
			// the next screen which listing to fetch.
			intent.putExtra("name", (String) ((HashMap) getDataList(host).get(position)).get("dest"));
			host.startActivity(intent);
		}
	}

	/** Tries the load again when the list, still empty, is scrolled to its footer. */
	static class ScrollListener implements AbsListView.OnScrollListener {
		private final MakeupClothe host;

		ScrollListener(MakeupClothe host) {
			this.host = host;
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			// The condition holds when the footer is visible: with only the footer in the list,
			// first 0 + visible 1 >= total 1. A retry happens only while nothing has loaded yet
			// (pageIndex 0) and no task is running.
			if (first + visible >= total && getPageIndex(host) == 0 && !isLoading(host)) {
				new LoadTask(host).execute();
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
		}
	}

	/** Searches the outfits for the typed words. */
	static class SearchClickListener implements View.OnClickListener {
		private final MakeupClothe host;

		SearchClickListener(MakeupClothe host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// The text is trimmed and stored in pendingText before the empty check, so input made
			// only of spaces is rejected with a toast.
			String text = setPendingText(host, getSearchInput(host).getText().toString().trim());
			if (text.length() == 0) {
				Toast.makeText(host, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(host, MakeupClotheTwoList.class);
			intent.putExtra("favtype", "clothe");
			intent.putExtra("type", "ClotheSearch");
			intent.putExtra("name", text);
			host.startActivity(intent);
		}
	}

	/** A tab marks itself chosen and clears the others. */
	static class BackgroundClickListener implements View.OnClickListener {
		final MakeupClothe host;

		BackgroundClickListener(MakeupClothe host) {
			this.host = host;
		}

		@Override
		public void onClick(View v) {
			// The hidden tab is not in this array, so its background never changes here. The
			// comparison is by identity: the clicked view gets the selected drawable and every
			// other tab is cleared.
			LinearLayout[] tabs = { getCategoryLayout(host), getBackgroundLayout(host), getColorLayout(host),
					getStyleLayout(host), getSortLayout(host) };
			for (LinearLayout tab : tabs) {
				tab.setBackgroundDrawable(tab == v ? host.getResources().getDrawable(R.drawable.tab_selected_bg) : null);
			}
		}
	}

	/** The first tab opens the outfit categories page. */
	static class CategoryClickListener extends BackgroundClickListener {
		CategoryClickListener(MakeupClothe host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			// The super call highlights this tab before the categories screen opens.
			super.onClick(v);
			Intent intent = new Intent(host, ClotheShareCateDetail.class);
			intent.putExtra("favtype", "clothe");
			intent.putExtra("type", "clotheTwoListGet");
			intent.putExtra("name", "分类");
			host.startActivity(intent);
		}
	}

	/**
	 * The colour, style and sort tabs add nothing to the inherited behaviour; a click only moves
	 * the highlight.
	 */
	static class ColorClickListener extends BackgroundClickListener {
		ColorClickListener(MakeupClothe host) {
			super(host);
		}
	}

	static class StyleClickListener extends BackgroundClickListener {
		StyleClickListener(MakeupClothe host) {
			super(host);
		}
	}

	static class SortClickListener extends BackgroundClickListener {
		SortClickListener(MakeupClothe host) {
			super(host);
		}
	}

	/** Hides the hidden tab again. */
	static class HiddenClickListener extends BackgroundClickListener {
		HiddenClickListener(MakeupClothe host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			// This override does not call super, so tapping the hidden tab hides it without
			// changing any highlight.
			getHiddenLayout(host).setVisibility(View.GONE);
		}
	}

	/** Shows or hides the hidden tab. */
	static class TopIconClickListener extends BackgroundClickListener {
		TopIconClickListener(MakeupClothe host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			LinearLayout hidden = getHiddenLayout(host);
			// Flips the hidden tab between GONE and VISIBLE on each tap.
			hidden.setVisibility(hidden.getVisibility() == View.GONE ? View.VISIBLE : View.GONE);
		}
	}

	/** Back, as the back key does: to the hub. */
	static class HeaderClickListener extends BackgroundClickListener {
		HeaderClickListener(MakeupClothe host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			// Sends a synthetic back-key press through onKeyDown, so this header image behaves
			// exactly like the back key.
			host.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		}
	}

	/** The menu icon opens the options menu. */
	static class ImageClickListener extends BackgroundClickListener {
		ImageClickListener(MakeupClothe host) {
			super(host);
		}

		@Override
		public void onClick(View v) {
			host.openOptionsMenu();
		}
	}

	/** Closes every registered screen and this one. */
	static class ExitDialogListener implements DialogInterface.OnClickListener {
		private final MakeupClothe host;

		ExitDialogListener(MakeupClothe host) {
			this.host = host;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Finishes each activity in GlobalContext's list, with each entry cast to Activity,
			// and then finishes this screen.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}
}
