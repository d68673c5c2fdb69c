/*
 * Lists reviewed products page by page, either a category named by the caller or the matches for a
 * keyword, and opens a product's detail on tap. onCreate reads uid, then the intent's type, name
 * and name2, builds a ProductListAdapter over items with a load-more footer, and starts the first
 * ProductLoadTask. Each task claims a page and clears forward in onPreExecute, fetches through
 * QueryUtil, and in onPostExecute appends rows, hides the footer once a short page arrives, and
 * sets forward again, so scrolling starts at most one load at a time. A search opens a new
 * instance of this same screen with type "commentSearch". When the screen is destroyed, a
 * background task releases the DataStore.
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
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.ProductListAdapter;
import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.ColonelInfoAndNum;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

public class MakeupCommentProductClass extends Activity {

	public static final String TAG = "ColonelList";
	/**
	 * Zero-based index of the next page to request. onPreExecute advances it before the query, and
	 * a failed load moves it back.
	 */
	private int page = 0;
	private int pageSize = 10;

	private QueryUtil listLoader = null;
	private ProductListAdapter adapter = null;
	private HashMap resultMap;
	private ArrayList items = null;
	private ArrayList cachedItems = null;
	private ListView listView = null;
	private View footerView = null;
	/**
	 * Starts true and is set false by initState; each result sets it true only for a page of at
	 * least pageSize rows.
	 */
	private boolean hasMore = true;
	private boolean loadNext = false;
	private AutoCompleteTextView keywordText;
	private Button searchButton;
	private String keyword;
	private String type = null;
	private String name;
	private ImageView backImage;
	private Button loadMoreButton;
	/**
	 * Row keys in order with toIds: picture URL, brand, product name, price and new badge. Rows
	 * also carry an undisplayed "info" key, which the click listener reads.
	 */
	private final String[] fromKeys = new String[] { "tupian", "pinpai", "mingcheng",
			"jiage", "isNew" };
	private final int[] toIds = new int[] { R.id.makeup_averagelist_imageitem,
			R.id.makeup_averagelist_goodcompany,
			R.id.makeup_averagelist_itemtext, R.id.makeup_averagelist_price,
			R.id.IsNewTag };
	private String searchKey = null;
	/**
	 * True while no load is running. ProductLoadTask clears it in onPreExecute and restores it in
	 * onPostExecute, and the scroll listener loads only while it is true.
	 */
	private Boolean forward = true;
	private ImageView homeImage;
	private String subName = null;
	/**
	 * Set in onCreate and released by ProductCleanupTask after the screen is destroyed.
	 */
	private DataStore dataStore = null;
	private ArrayList tempItems = null;
	private String uid = "";

	/**
	 * Setters return the value they store, so onClick can test the trimmed keyword and
	 * onPostExecute can test hasMore in the same expression that sets it.
	 */
	public static Boolean setForward(MakeupCommentProductClass mcpc, Boolean forward) {
		mcpc.forward = forward;
		return forward;
	}

	public static String getType(MakeupCommentProductClass mcpc) {
		return mcpc.type;
	}

	public static String setKeyword(MakeupCommentProductClass mcpc, String keyword) {
		mcpc.keyword = keyword;
		return keyword;
	}

	public static boolean setHasMore(MakeupCommentProductClass mcpc, boolean hasMore) {
		mcpc.hasMore = hasMore;
		return hasMore;
	}

	public static String getUid(MakeupCommentProductClass mcpc) {
		return mcpc.uid;
	}

	public static boolean getHasMore(MakeupCommentProductClass mcpc) {
		return mcpc.hasMore;
	}

	public static Boolean getForward(MakeupCommentProductClass mcpc) {
		return mcpc.forward;
	}

	public static AutoCompleteTextView getKeywordText(MakeupCommentProductClass mcpc) {
		return mcpc.keywordText;
	}

	public static String getKeyword(MakeupCommentProductClass mcpc) {
		return mcpc.keyword;
	}

	public static ImageView getBackImage(MakeupCommentProductClass mcpc) {
		return mcpc.backImage;
	}

	public static DataStore getDataStore(MakeupCommentProductClass mcpc) {
		return mcpc.dataStore;
	}

	public static int getPage(MakeupCommentProductClass mcpc) {
		return mcpc.page;
	}

	public static int getPageSize(MakeupCommentProductClass mcpc) {
		return mcpc.pageSize;
	}

	public static String getName(MakeupCommentProductClass mcpc) {
		return mcpc.name;
	}

	public static String getSubName(MakeupCommentProductClass mcpc) {
		return mcpc.subName;
	}

	public static QueryUtil getListLoader(MakeupCommentProductClass mcpc) {
		return mcpc.listLoader;
	}

	public static View getFooterView(MakeupCommentProductClass mcpc) {
		return mcpc.footerView;
	}

	public static ArrayList getItems(MakeupCommentProductClass mcpc) {
		return mcpc.items;
	}

	// Returns the current page, then advances it
	public static int incrementPage(MakeupCommentProductClass mcpc) {
		return mcpc.page++;
	}

	public static ProductListAdapter getAdapter(MakeupCommentProductClass mcpc) {
		return mcpc.adapter;
	}

	public static Button getLoadMoreButton(MakeupCommentProductClass mcpc) {
		return mcpc.loadMoreButton;
	}

	/*
	 * 状态初始化
	 */
	private void initState() {
		items = new ArrayList<HashMap>();

		// No scroll-driven load happens until the first result sets hasMore.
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
		adapter = new ProductListAdapter(this, items,
				R.layout.makeup_average_productlist_row, fromKeys, toIds);

		listView = (ListView) findViewById(R.id.list);
		footerView = LayoutInflater.from(this)
				.inflate(R.layout.makeup_loadmorebar, null);
		// The footer sits at list position items.size() and is added before setAdapter, which
		// older Android versions require.
		listView.addFooterView(footerView);
		// A zero cache color hint keeps the list transparent while scrolling.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		// 增加事件处理
		listView.setOnItemClickListener(new ProductItemClickListener(
				MakeupCommentProductClass.this));
		listView.setOnScrollListener(new ProductScrollListener(
				MakeupCommentProductClass.this));

	}

	// 设置点击事件

	private void initSearch() {
		searchButton = (Button) findViewById(R.id.homesearch);
		keywordText = (AutoCompleteTextView) findViewById(R.id.keyword);
		searchButton.setOnClickListener(new ProductSearchClickListener(MakeupCommentProductClass.this));
	}

	private void initButtons() {
		// Reads from footerView, so initList must run first.
		loadMoreButton = (Button) footerView.findViewById(R.id.loadmore);
		backImage = (ImageView) findViewById(R.id.makeup_back);
		backImage.setOnClickListener(new ProductBackClickListener(MakeupCommentProductClass.this));
		homeImage = (ImageView) findViewById(R.id.back);
		homeImage.setOnClickListener(new ProductHomeClickListener(MakeupCommentProductClass.this));
	}

	/*
	 * 用于获取上一页传过来的数据 并没有生命周期
	 */
	private void readIntent() {
		try {

			Intent intent = getIntent();
			// Missing extras become null, and an exception is only logged.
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
		
		// The stored user id, or an empty string when none is saved.
		uid = PreferenceHelper.getString(this, "uid", "");
		readIntent();

		initState();
		initList();
		initSearch();
		initButtons();
		dataStore = DataStore.getInstance();
		listLoader = QueryUtil.getInstance(this);
		// The loader and the DataStore are set above, before the first task starts at offset 0.
		new ProductLoadTask(MakeupCommentProductClass.this).execute(new String[0]);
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
		// The release runs in a background task started after super.onDestroy, so the main thread
		// does not wait for it.
		new ProductCleanupTask(this).execute(new String[0]);


	}

	// 点击返回键
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled here by finishing; returning true stops the default handling from also
		// running.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Every item, known or not, is reported as handled.
		switch (item.getItemId()) {
		
		case R.id.menu_setting:
			startActivity(new Intent(MakeupCommentProductClass.this, Setting.class));
			break;
		case R.id.menu_notification:
			ServiceManager.viewNotificationSettings(MakeupCommentProductClass.this);
			break;
		case R.id.menu_logout:
			new AlertDialog.Builder(MakeupCommentProductClass.this).setTitle("退出")
					.setMessage("确定退出？")
					.setPositiveButton("确定", new ProductLogoutListener(MakeupCommentProductClass.this)).setNegativeButton("取消", null)
					.show();
			break;

		}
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

	/** A product row opens its detail, which gets the row's ColonelInfo. */
	static class ProductItemClickListener implements AdapterView.OnItemClickListener {
		private final MakeupCommentProductClass host;

		ProductItemClickListener(MakeupCommentProductClass host) {
			this.host = host;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps on the footer, at position items.size(), are ignored.
			if (position >= getItems(host).size()) {
				return;
			}
			// The row's ColonelInfo, stored under "info" by ProductLoadTask, supplies the "id"
			// extra and is also passed whole as "productClass".
			ColonelInfo info = (ColonelInfo) ((HashMap) getItems(host).get(position)).get("info");
			Intent intent = new Intent(host, MakeupProductDetail.class);
			intent.putExtra("type", getType(host));
			intent.putExtra("name", getName(host));
			intent.putExtra("id", info.id);
			intent.putExtra("productClass", info);
			host.startActivity(intent);
		}
	}

	/** Reaching the footer loads the next page while there is one and no load is running. */
	static class ProductScrollListener implements AbsListView.OnScrollListener {
		private final MakeupCommentProductClass host;

		ProductScrollListener(MakeupCommentProductClass host) {
			this.host = host;
		}

		public void onScroll(AbsListView view, int first, int visible, int total) {
			// For example, first 5 plus 6 visible against a total of 11 reaches the end and starts
			// a load.
			if (total > 0 && first + visible >= total && getHasMore(host) && getForward(host)) {
				new ProductLoadTask(host).execute(new String[0]);
			}
		}

		public void onScrollStateChanged(AbsListView view, int state) {
		}
	}

	/** Searches the reviewed products for the keyword typed in the box. */
	static class ProductSearchClickListener implements View.OnClickListener {
		private final MakeupCommentProductClass host;

		ProductSearchClickListener(MakeupCommentProductClass host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The keyword is stored on the screen even when empty, but only a non-empty one opens
			// the results.
			String keyword = setKeyword(host, getKeywordText(host).getText().toString().trim());
			if (keyword.length() == 0) {
				Toast.makeText(host, "请输入关键字", Toast.LENGTH_SHORT).show();
				return;
			}
			// Opens another instance of this screen in "commentSearch" mode; this screen is not
			// finished.
			Intent intent = new Intent(host, MakeupCommentProductClass.class);
			intent.putExtra("type", "commentSearch");
			intent.putExtra("name", keyword);
			host.startActivity(intent);
		}
	}

	static class ProductBackClickListener implements View.OnClickListener {
		private final MakeupCommentProductClass host;

		ProductBackClickListener(MakeupCommentProductClass host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.finish();
		}
	}

	static class ProductHomeClickListener implements View.OnClickListener {
		private final MakeupCommentProductClass host;

		ProductHomeClickListener(MakeupCommentProductClass host) {
			this.host = host;
		}

		public void onClick(View v) {
			// Opens HomeNew, then finishes this screen.
			host.startActivity(new Intent(host, HomeNew.class));
			host.finish();
		}
	}

	/** The exit item's confirmation: every screen the app has open closes, this one too. */
	static class ProductLogoutListener implements DialogInterface.OnClickListener {
		private final MakeupCommentProductClass host;

		ProductLogoutListener(MakeupCommentProductClass host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Each registered entry is cast to Activity, so the list may hold only activities.
			for (Object act : GlobalContext.getInstance().getActs()) {
				((Activity) act).finish();
			}
			host.finish();
		}
	}

	/** Frees the list's pictures once the screen is gone. */
	static class ProductCleanupTask extends AsyncTask<String, Void, Void> {
		private final MakeupCommentProductClass host;

		ProductCleanupTask(MakeupCommentProductClass host) {
			this.host = host;
		}

		protected Void doInBackground(String... params) {
			getDataStore(host).release();
			return null;
		}
	}

	/**
	 * Loads the next page of products: a sub-category's (get_comment_product_lis) or a keyword's
	 * (search_comment_product_list), by the screen's type. A short page is the last one.
	 */
	static class ProductLoadTask extends AsyncTask<String, Void, ColonelInfoAndNum> {
		private final MakeupCommentProductClass host;
		/**
		 * The row offset claimed in onPreExecute, kept so that doInBackground queries the page
		 * this task reserved.
		 */
		private int start;

		ProductLoadTask(MakeupCommentProductClass host) {
			this.host = host;
		}

		protected void onPreExecute() {
			// Clearing forward first stops the scroll listener from starting another task while
			// this one runs.
			setForward(host, false);
			getLoadMoreButton(host).setText("正在加载...");
			// Takes the current page, then advances it. With pageSize 10, page 0 gives start 0 and
			// leaves page at 1; page 3 gives start 30.
			start = incrementPage(host) * getPageSize(host);
		}

		protected ColonelInfoAndNum doInBackground(String... params) {
			// A missing "name2" extra is sent as an empty string rather than null.
			String subName = getSubName(host) == null ? "" : getSubName(host);
			return getListLoader(host).queryColonelList(start, getPageSize(host), getType(host),
					getName(host), subName, "", "");
		}

		protected void onPostExecute(ColonelInfoAndNum result) {
			// The button text is reset on every outcome, success or failure.
			getLoadMoreButton(host).setText("加载更多");
			if (result == null) {
				Toast.makeText(host, "网络连接失败，请稍后再试", Toast.LENGTH_SHORT).show();
				// Gives back the page claimed in onPreExecute, so the next attempt requests the
				// same offset.
				host.page--;
				setForward(host, true);
				return;
			}
			for (ColonelInfo info : result.colonellist) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("tupian", info.cosmetics_imgurl);
				row.put("pinpai", info.cosmetics_brand);
				row.put("mingcheng", info.cosmetics_name);
				// When a price is present, 元 is appended to it, so "128" becomes "128元". A null or
				// empty price shows nothing.
				row.put("jiage", info.cosmetics_price == null || info.cosmetics_price.length() == 0 ? "" : info.cosmetics_price + "元");
				// The badge is the drawable id as an Integer for new products and 0 otherwise;
				// ProductListAdapter does the rendering.
				row.put("isNew", "1".equals(info.isNew) ? R.drawable.has_new : 0);
				row.put("info", info);
				getItems(host).add(row);
			}
			getAdapter(host).notifyDataSetChanged();
			// A page shorter than pageSize ends loading and hides the footer. Nothing here shows
			// the footer again, so it stays hidden for this screen.
			if (!setHasMore(host, result.num >= getPageSize(host))) {
				getFooterView(host).setVisibility(View.GONE);
			}
			// Checked after appending, so this shows only when no product has been loaded at all.
			if (getItems(host).isEmpty()) {
				Toast.makeText(host, "没有找到相关产品", Toast.LENGTH_SHORT).show();
			}
			// Loads may start again only after the rows and the footer are updated.
			setForward(host, true);
		}
	}
}
