/*
 * Lists the chapters of one book, taken from the sectionList of the BookInfos passed by BookInfo
 * rather than from the network. Chapters are shown pageSize at a time: each SectionInitTask
 * advances the page, skips the chapters of earlier pages, optionally filters by name, and sets
 * hasMore. Scrolling to the bottom loads the next page when more remain and no load is running.
 * Tapping a chapter opens BookDetail with the book id, chapter id and chapter name; other buttons
 * return, go home or exit.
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
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.BookInfos;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.QueryUtil;

/**
 * 书籍章节
 */
public class BookSection extends Activity {
	/** debug 标签 */
	public static final String TAG = "ColonelList";

	/** 当前页码 */
	private int page = 0;

	/** 每页加载列表数 */
	private int pageSize = 10;

	/** 列表加载器 */
	private QueryUtil listLoader = null;

	/** 列表数据适配器 */
	private SimpleAdapter listAdapter = null;
	private HashMap itemMap;
	private AutoCompleteTextView searchInput;
	private Button searchButton;
	private String searchText;
	private String listTitle;
	private ImageView backButton;
	private Button nextButton;
	private ImageView homeButton;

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

	/** 列表类型 */
	private String listType = null;

	/** 列表表头键 */
	private final String[] itemKeys = { "dest", "isNew" };

	/** 列表绑定项 */
	private final int[] itemViewIds = { R.id.section_name, R.id.latest_flag };

	private String selectedItem = null;
	private Boolean firstLoad = Boolean.valueOf(true);
	private String secondName = null;
	/** 收藏类型 */
	private String favType = null;

	private BookInfos bookInfos = null;

	/** 字段访问方法 */
	public static Boolean setFirstLoad(BookSection section, Boolean x) {
		// Static accessors used by the nested listener and task classes; each setter returns the
		// value it stored.
		section.firstLoad = x;
		return x;
	}

	public static String getListType(BookSection section) {
		return section.listType;
	}

	public static String setSearchText(BookSection section, String o) {
		section.searchText = o;
		return o;
	}

	public static boolean setHasMore(BookSection section, boolean k) {
		section.hasMore = k;
		return k;
	}

	public static String getListTitle(BookSection section) {
		return section.listTitle;
	}

	public static String getFavType(BookSection section) {
		return section.favType;
	}

	public static BookInfos getBookInfos(BookSection section) {
		return section.bookInfos;
	}

	public static boolean getHasMore(BookSection section) {
		return section.hasMore;
	}

	public static Boolean getFirstLoad(BookSection section) {
		return section.firstLoad;
	}

	public static AutoCompleteTextView getSearchInput(BookSection section) {
		return section.searchInput;
	}

	public static String getSearchText(BookSection section) {
		return section.searchText;
	}

	public static ImageView getBackButton(BookSection section) {
		return section.backButton;
	}

	public static int getPage(BookSection section) {
		return section.page;
	}

	public static int getPageSize(BookSection section) {
		return section.pageSize;
	}

	public static View getFooterView(BookSection section) {
		return section.footerView;
	}

	public static ArrayList getListData(BookSection section) {
		return section.listData;
	}

	/** 返回当前页码后页码加一 */
	public static int incrementPage(BookSection section) {
		return section.page++;
	}

	public static SimpleAdapter getListAdapter(BookSection section) {
		return section.listAdapter;
	}

	public static Button getNextButton(BookSection section) {
		return section.nextButton;
	}

	/**
	 * 初始化
	 */
	private void initData() {
		listData = new ArrayList();
		// hasMore stays false until the first task has counted the chapters.
		this.hasMore = false;
	}

	/**
	 * 初始化视图
	 */
	private void initListView() {

		// 当前页页码
		int isLeft = 0;
		// SectionInitTask turns the page number into how many matching chapters to skip, so 0
		// starts at the first chapter.
		this.page = isLeft;
		TextView textView = (TextView) this
				.findViewById(R.id.dest_actionbar_title);
		// Reads bookInfos, so initParams must run before this method.
		textView.setText(bookInfos.name);
		// Rows fill the chapter name from "dest" and the latest-chapter flag from "isNew".
		this.listAdapter = new SimpleAdapter(this, this.listData,
				R.layout.book_section_list_item2, this.itemKeys, this.itemViewIds);

		// 列表控件
		this.listView = (ListView) this.findViewById(R.id.dest_list);
		this.footerView = LayoutInflater.from(this).inflate(R.layout.lib_dest_list_foot,
				null);
		// The footer is added before setAdapter, which older ListView versions require.
		this.listView.addFooterView(this.footerView);
		this.listView.setCacheColorHint(0x00000000);
		this.listView.setAdapter(this.listAdapter);
		this.listView.setOnItemClickListener(new SectionItemClickListener(this));
		this.listView.setOnScrollListener(new SectionScrollListener(this));
	}

	/**
	 * 初始化搜索视图
	 */
	private void initSearchView() {
		// 去掉搜索
		RelativeLayout BL = (RelativeLayout) findViewById(2131165381);
		// The search container is hidden, but the button listener below is still attached.
		BL.setVisibility(View.GONE);

		// 搜索按钮
		this.searchButton = (Button) this.findViewById(R.id.searchBody);

		// 搜索文字输入
		searchInput = (AutoCompleteTextView) this.findViewById(R.id.search);
		this.searchButton.setOnClickListener(new SectionSearchListener(this));
	}

	/**
	 * 初始化按钮
	 */
	private void initButtons() {
		// 加载更多按钮
		this.nextButton = (Button) footerView.findViewById(R.id.Next);

		// 返回按钮
		this.backButton = (ImageView) this.findViewById(R.id.back);
		this.backButton.setOnClickListener(new SectionBackListener(this));

		// 首页按钮
		homeButton = (ImageView) this.findViewById(R.id.home_btn);
		homeButton.setOnClickListener(new SectionHomeListener(this));
	}

	/**
	 * 取得或初始化参数
	 */
	private void initParams() {

		// A failure is only logged; initListView and every task read bookInfos, so the extra must
		// be present.
		try {
			Intent intent = this.getIntent();
			this.favType = intent.getStringExtra("favtype");
			this.listType = intent.getStringExtra("type");
			this.listTitle = intent.getStringExtra("name");
			secondName = intent.getStringExtra("name2");
			// The extra key "bookInfos" matches what BookInfo.ReadClickListener sends.
			bookInfos = (BookInfos) intent.getSerializableExtra("bookInfos");
		} catch (Exception err) {
			Log.e(TAG, err.getMessage(), err);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Order matters: parameters first, then the list data that the adapter wraps, then the
		// views and buttons, then the first load.
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.book_section_view);
		this.initParams();
		this.initData();
		this.initListView();
		this.initSearchView();
		this.initButtons();
		this.listLoader = QueryUtil.getInstance(this);
		// Loads page 0 of the chapters.
		new SectionInitTask(this).execute(new String[0]);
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
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// 设置
		case R.id.setting:
			// Opens the settings screen over this one.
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
					.setPositiveButton("确定", new SectionExitListener(this))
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
	/** 章节：打开阅读 */
	static class SectionItemClickListener implements AdapterView.OnItemClickListener {
		private BookSection host;

		SectionItemClickListener(BookSection host) {
			this.host = host;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The footer row's position equals listData.size(), so tapping it does nothing.
			if (position >= getListData(host).size()) {
				return;
			}
			HashMap row = (HashMap) getListData(host).get(position);
			Intent intent = new Intent(host, BookDetail.class);
			// BookDetail gets the book id as "bId", the chapter id as "sId" and the chapter name
			// as "dest".
			intent.putExtra("bId", getBookInfos(host).id);
			intent.putExtra("sId", (String) row.get("id"));
			intent.putExtra("dest", (String) row.get("dest"));
			host.startActivity(intent);
		}
	}

	/** 滚到底且有下一页时加载 */
	static class SectionScrollListener implements AbsListView.OnScrollListener {
		private BookSection host;

		SectionScrollListener(BookSection host) {
			this.host = host;
		}

		public void onScroll(AbsListView view, int first, int visible, int total) {
			// The total count includes the footer row; loading stops repeated onScroll calls from
			// starting more tasks.
			if (first + visible >= total && total > 0 && getHasMore(host) && !host.loading) {
				new SectionInitTask(host).execute(new String[0]);
			}
		}

		public void onScrollStateChanged(AbsListView view, int state) {
		}
	}

	/** 按输入的文字筛选章节 */
	static class SectionSearchListener implements View.OnClickListener {
		private BookSection host;

		SectionSearchListener(BookSection host) {
			this.host = host;
		}

		public void onClick(View v) {
			setSearchText(host, getSearchInput(host).getText().toString().trim());
			// The list is emptied and the page reset at once, but the adapter is only refreshed
			// when the new task completes.
			getListData(host).clear();
			host.page = 0;
			new SectionInitTask(host).execute(new String[0]);
		}
	}

	static class SectionBackListener implements View.OnClickListener {
		private BookSection host;

		SectionBackListener(BookSection host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.finish();
		}
	}

	/** 首页：回到 HomeNew */
	static class SectionHomeListener implements View.OnClickListener {
		private BookSection host;

		SectionHomeListener(BookSection host) {
			this.host = host;
		}

		public void onClick(View v) {
			Intent intent = new Intent();
			intent.setClassName(host, "com.zalnelix.phone.android.makeup.HomeNew");
			// CLEAR_TOP brings an existing HomeNew in this task to the front and finishes the
			// activities above it.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			host.startActivity(intent);
			host.finish();
		}
	}

	/** 退出：关闭登记过的画面和本画面 */
	static class SectionExitListener implements DialogInterface.OnClickListener {
		private BookSection host;

		SectionExitListener(BookSection host) {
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

	/** 章节列表：书里带的章节，按搜索文字筛选，一页 pageSize 条 */
	static class SectionInitTask extends AsyncTask<String, Void, ArrayList> {
		private BookSection host;

		SectionInitTask(BookSection host) {
			this.host = host;
			// Set on the UI thread so the scroll listener sees the load at once; onPostExecute
			// clears it.
			host.loading = true;
		}

		@Override
		protected ArrayList doInBackground(String... params) {
			ArrayList rows = new ArrayList();
			BookInfos book = getBookInfos(host);
			String q = getSearchText(host);
			// The page advances here, at the start of the background call, and not in
			// onPostExecute. Page 1 with pageSize 10 skips the first 10 matching chapters.
			int skip = incrementPage(host) * getPageSize(host);
			int count = 0;
			// A null sectionList yields no rows and a count of 0, so hasMore becomes false.
			for (int i = 0; book.sectionList != null && i < book.sectionList.length; i++) {
				com.zalnelix.phone.android.makeup.bean.BookSection sec = book.sectionList[i];
				// With a non-empty search text, only chapters whose name contains it are counted;
				// unnamed chapters are left out.
				if (q != null && q.length() > 0 && (sec.name == null || !sec.name.contains(q))) {
					continue;
				}
				// Every matching chapter is counted, including those before the page and those
				// after it is full, so count ends as the total number of matches.
				if (count++ < skip || rows.size() == getPageSize(host)) {
					continue;
				}
				HashMap row = new HashMap();
				row.put("id", sec.id);
				row.put("dest", sec.name);
				// "最新" marks the last chapter in the book's own order, whatever the filter.
				row.put("isNew", i == book.sectionList.length - 1 ? "最新" : "");
				rows.add(row);
			}
			// With 25 matches and pageSize 10: page 1 skips 10 and takes 10, and 25 > 20 gives
			// true; page 2 skips 20 and takes 5, and 25 > 25 gives false.
			setHasMore(host, count > skip + rows.size());
			return rows;
		}

		@Override
		protected void onPostExecute(ArrayList rows) {
			host.loading = false;
			setFirstLoad(host, false);
			getListData(host).addAll(rows);
			getListAdapter(host).notifyDataSetChanged();
			// The footer's next button is hidden once the last matching chapter has been listed.
			getNextButton(host).setVisibility(getHasMore(host) ? View.VISIBLE : View.GONE);
		}
	}
}
