/*
 * Paged product list for one category or one search, opened with a "data" extra whose "type" picks
 * which. onCreate builds the list and its tagged footer, loads the page size from ConfigManager,
 * then starts LoadProductsTask. Each task claims the next page number before it runs, appends its
 * results and decides from the page size whether more pages exist. Tapping the footer or scrolling
 * to it loads the next page. Refresh raises loadGeneration so any reply still in flight is
 * dropped, then starts again from page 1.
 */
package com.zalnelix.phone.android.yaodian;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.mobclick.android.MobclickAgent;
import com.zalnelix.phone.android.yaodian.util.HttpUtil;
import com.zalnelix.phone.android.yaodian.util.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.analysis.utils.NetworkUtil;
import com.zalnelix.phone.android.makeup.util.AsyncImageLoader;

public class BuyMedSecond extends Activity
{
	private AsyncImageLoader productList;
	/**
	 * The "data" extra: "type" "search" uses "name" as the keyword; any other type uses "cfid" as
	 * the category, with "cfname" shown in the title.
	 */
	private HashMap productData;
	// 用与显示数据的List适配器
	private SimpleAdapter adapter = null;
	// 显示ListView
	private ListView listView = null;
	// listitem数据
	private ArrayList products = new ArrayList();
	// 显示内容的父布局
	private LinearLayout contentLayout = null;
	// 列表尾部的加载视图
	private LinearLayout footerView;
	// 是否有更多数据
	private boolean hasMore = true;
	// 载入图片类
	private ImageLoader imageLoader = null;
	private Bitmap placeholderBitmap;
	private Bitmap loadingBitmap;
	// 标题栏上的标题内容
	private TextView titleView;
	// 以上数据请求时URL的配置数据
	private HashMap config;
	private Intent intent;
	/**
	 * The last page requested, 0 before the first load; each task pre-increments it, so the first
	 * request is page 1.
	 */
	private int pageIndex = 0;
	/**
	 * Raised by refresh; a task remembers the value it started with and discards its reply if the
	 * value has changed.
	 */
	private int loadGeneration = 0;

	/**
	 * These static accessors let the static nested tasks and listeners reach this screen's private
	 * fields through their host.
	 */
	public static AsyncImageLoader setProductList(BuyMedSecond second,
			AsyncImageLoader productList)
	{
		return second.productList = productList;
	}

	public static void setVisibilityFor(BuyMedSecond second, View view,
			int visibility)
	{
		second.setViewVisibility(view, visibility);
	}

	public static int incrementPageIndex(BuyMedSecond second)
	{
		return ++second.pageIndex;
	}

	public static HashMap getProductData(BuyMedSecond second)
	{
		return second.productData;
	}

	public static AsyncImageLoader getProductList(BuyMedSecond second)
	{
		return second.productList;
	}

	public static boolean setHasMore(BuyMedSecond second, boolean hasMore)
	{
		return second.hasMore = hasMore;
	}

	public static ArrayList getProducts(BuyMedSecond second)
	{
		return second.products;
	}

	public static LinearLayout getContentLayout(BuyMedSecond second)
	{
		return second.contentLayout;
	}

	public static Bitmap getPlaceholderBitmap(BuyMedSecond second)
	{
		return second.placeholderBitmap;
	}

	public static Bitmap getLoadingBitmap(BuyMedSecond second)
	{
		return second.loadingBitmap;
	}

	public static boolean isHasMore(BuyMedSecond second)
	{
		return second.hasMore;
	}

	public static ImageLoader getImageLoader(BuyMedSecond second)
	{
		return second.imageLoader;
	}

	public static ListView getListView(BuyMedSecond second)
	{
		return second.listView;
	}

	public static SimpleAdapter getAdapter(BuyMedSecond second)
	{
		return second.adapter;
	}

	private void setViewVisibility(View view, int visibility)
	{
		if (view != null)
			view.setVisibility(visibility);
	}

	/**
	 * 获取商品清单显示加载配置
	 * 
	 */
	private void loadConfig()
	{
		// Gives the shared config, whose "pagesize" is the string "10".
		config = ConfigManager.getInstance().getConfig();
	}

	/**
	 * 
	 * 参数初始化
	 * 
	 * @param savedInstanceState
	 */
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buymed_listview);
		if (!NetworkUtil.getNetStatus(this))
		{
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		MobclickAgent.onError(this);

		intent = getIntent();
		this.productData = (HashMap) intent.getSerializableExtra("data");
		initViews();
		loadConfig();
		GlobalContext.getInstance().registerAct(this);
		productList = new AsyncImageLoader();
		placeholderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.product_default);
		loadingBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.product_default);

		// 标题设定
		if (((String) productData.get("type")).equals("search"))
			titleView.setText((String) productData.get("title_type")
					+ (String) productData.get("name"));
		else
			titleView.setText("类别 ："
					+ (String) productData.get("cfname"));

		new LoadProductsTask(this).execute(new Void[0]);
	}

	@Override
	protected void onDestroy() {
		GlobalContext.getInstance().unregisterAct(this);
		super.onDestroy();
	}

	/**
	 * 
	 * 更新尾部加载显示
	 * 
	 */
	public void showLoadMoreButton()
	{
		this.footerView.findViewWithTag("loading").setVisibility(View.GONE);
		this.footerView.findViewWithTag("loadingbar").setVisibility(View.GONE);
		this.footerView.findViewWithTag("loadmore")
				.setVisibility(View.VISIBLE);
	}

	/**
	 * 
	 * 更新尾部加载显示
	 * 
	 */
	public void showLoadingIndicator()
	{
		this.footerView.findViewWithTag("loading")
				.setVisibility(View.VISIBLE);
		this.footerView.findViewWithTag("loadingbar").setVisibility(
				View.VISIBLE);
		this.footerView.findViewWithTag("loadmore")
				.setVisibility(View.GONE);
	}

	/**
	 * 
	 * 初始化头尾部视图
	 * 
	 */
	private void initViews()
	{
		listView = (ListView) findViewById(R.id.product_listview);
		contentLayout = (LinearLayout) findViewById(R.id.footer_layout);
		// A transparent cache colour hint keeps the row background visible while scrolling.
		listView.setCacheColorHint(0);

		titleView = (TextView) findViewById(R.id.buymed_listview_title);
		titleView.setText(getTitle());

		// 返回按钮
		ImageButton actionButton = (ImageButton) findViewById(R.id.title_action_button);
		actionButton.setOnClickListener(new BackButtonListener(this));
		imageLoader = ImageLoader.getInstance(this);

		// 尾部加载视图
		footerView = new LinearLayout(this);
		footerView.setBackgroundResource(R.drawable.buymed_body_white);
		footerView.setTag("footer");
		footerView.setLayoutParams(new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		footerView.setGravity(Gravity.CENTER);
		TextView footerButton = new TextView(this);
		footerButton.setVisibility(View.VISIBLE);
		footerButton.setTag("loadmore");
		footerButton.setText("加载更多");
		footerButton.setGravity(Gravity.CENTER);
		footerButton.setTextColor(Color.BLACK);
		footerButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
		footerButton.setPadding(10, 20, 10, 20);
		TextView loadingView = new TextView(this);
		loadingView.setTag("loading");
		loadingView.setText(R.string.loading);
		loadingView.setGravity(Gravity.CENTER);
		loadingView.setTextColor(Color.BLACK);
		loadingView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14.0f);
		loadingView.setPadding(10, 20, 10, 20);
		ProgressBar progressBar = new ProgressBar(this);
		progressBar.setTag("loadingbar");
		progressBar.setLayoutParams(new AbsListView.LayoutParams(36, 36));
		ImageButton refreshButton = (ImageButton) findViewById(R.id.title_refresh_button);
		refreshButton.setOnClickListener(new RefreshClickListener(this));
		footerView.addView(progressBar);
		footerView.addView(footerButton);
		footerView.addView(loadingView);
		// The footer is selectable, so tapping it reaches ItemClickListener at the position just
		// past the last product.
		listView.addFooterView(footerView, null, true);
		// Both listeners get the footer spinner; it is visible only while a page is loading, and
		// they check it to avoid starting a second load.
		listView.setOnItemClickListener(new ItemClickListener(this, progressBar));
		listView.setOnScrollListener(new ScrollLoadListener(this, progressBar));
		// SimpleAdapter pairs keys and ids by index over the ids, so "name" fills product_title
		// and "sell" fills product_price; "company" has no id to fill.
		String[] from = { "name", "sell", "company" };
		int[] to = { R.id.product_title, R.id.product_price };
		this.adapter = new ProductAdapter(this, this, products,
				R.layout.buymed_rowlayout, from, to);
		listView.setAdapter(this.adapter);
	}

	/** How the product list loads: its page size. */
	static class ConfigManager {
		private static ConfigManager instance;
		private final HashMap config = new HashMap();

		/**
		 * Created on first use and shared by every caller; synchronized so two threads cannot each
		 * build one.
		 */
		static synchronized ConfigManager getInstance() {
			if (instance == null) {
				instance = new ConfigManager();
				instance.config.put("pagesize", "10");
			}
			return instance;
		}

		HashMap getConfig() {
			return config;
		}
	}

	/** Loads the next page of the category's (cfid) or the search's (name) products. */
	static class LoadProductsTask extends AsyncTask<Void, Void, ArrayList> {
		private final BuyMedSecond host;
		private int page;
		private int generation;

		LoadProductsTask(BuyMedSecond host) {
			this.host = host;
		}

		@Override
		protected void onPreExecute() {
			generation = host.loadGeneration;
			page = incrementPageIndex(host);
			setVisibilityFor(host, host.footerView, View.VISIBLE);
			host.showLoadingIndicator();
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			HashMap data = getProductData(host);
			// For example, page 2 of a search for "face cream" ends the URL with
			// "&page=2&pagesize=10&keyword=face+cream"; a category instead appends "&cid=" and its
			// id.
			String url = MessageFormat.format(host.getString(R.string.url_goods), "list") + "&page="
					+ page + "&pagesize=" + host.config.get("pagesize");
			try {
				if ("search".equals(data.get("type"))) {
					url += "&keyword=" + URLEncoder.encode((String) data.get("name"), "UTF-8");
				} else {
					url += "&cid=" + data.get("cfid");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String resp = HttpUtil.get(url);
			try {
				// The reply must be a JSON array of objects, each flattened to a map of strings;
				// any error, including a null reply, gives null.
				JSONArray array = new JSONArray(resp.trim());
				ArrayList list = new ArrayList();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					HashMap product = new HashMap();
					for (java.util.Iterator keys = json.keys(); keys.hasNext();) {
						String key = (String) keys.next();
						product.put(key, json.optString(key, ""));
					}
					list.add(product);
				}
				return list;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(ArrayList list) {
			// For example, a refresh during the page-3 load moves loadGeneration from 0 to 1, so
			// that reply is discarded.
			if (generation != host.loadGeneration) {
				return;
			}
			// A failed page is shown as a toast and treated as empty, which also ends paging.
			if (list == null) {
				Toast.makeText(host, R.string.network_error, Toast.LENGTH_SHORT).show();
				list = new ArrayList();
			}
			getProducts(host).addAll(list);
			getAdapter(host).notifyDataSetChanged();
			// A full page means more may follow. With a page size of 10, a reply of 10 items keeps
			// the footer, and a reply of 7 hides it.
			setHasMore(host, list.size() >= Integer.parseInt((String) host.config.get("pagesize")));
			host.showLoadMoreButton();
			setVisibilityFor(host, host.footerView, isHasMore(host) ? View.VISIBLE : View.GONE);
			if (getProducts(host).size() == 0) {
				Toast.makeText(host, "没有找到相关商品", Toast.LENGTH_SHORT).show();
			}
		}
	}

	static class ProductAdapter extends SimpleAdapter {
		ProductAdapter(BuyMedSecond host, Context context, List data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}

	/** A product row opens its detail; the footer loads the next page. */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final BuyMedSecond host;
		private final ProgressBar progressBar;

		ItemClickListener(BuyMedSecond host, ProgressBar progressBar) {
			this.host = host;
			this.progressBar = progressBar;
		}

		/**
		 * With no header views, positions below products.size() are products; for example, with 10
		 * products the footer is position 10.
		 */
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < getProducts(host).size()) {
				Intent intent = new Intent(host, BuyMedDetail.class);
				intent.putExtra("data", (HashMap) getProducts(host).get(position));
				host.startActivity(intent);
			} else if (isHasMore(host) && progressBar.getVisibility() != View.VISIBLE) {
				new LoadProductsTask(host).execute(new Void[0]);
			}
		}
	}

	/** Scrolling to the end loads the next page. */
	static class ScrollLoadListener implements AbsListView.OnScrollListener {
		private final BuyMedSecond host;
		private final ProgressBar progressBar;

		ScrollLoadListener(BuyMedSecond host, ProgressBar progressBar) {
			this.host = host;
			this.progressBar = progressBar;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// getCount includes the footer, so the last visible position equals getCount() - 1
			// exactly when the footer is on screen after scrolling stops.
			if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1
					&& isHasMore(host) && progressBar.getVisibility() != View.VISIBLE) {
				new LoadProductsTask(host).execute(new Void[0]);
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/** Loads the list again from its first page. */
	static class RefreshClickListener implements View.OnClickListener {
		private final BuyMedSecond host;

		RefreshClickListener(BuyMedSecond host) {
			this.host = host;
		}

		/**
		 * The generation is raised first so a load in flight drops its reply. The page index is
		 * reset so the next request is page 1, and the list is cleared before reloading.
		 */
		public void onClick(View v) {
			host.loadGeneration++;
			host.pageIndex = 0;
			getProducts(host).clear();
			getAdapter(host).notifyDataSetChanged();
			new LoadProductsTask(host).execute(new Void[0]);
		}
	}

	static class BackButtonListener implements View.OnClickListener {
		private final BuyMedSecond host;

		BackButtonListener(BuyMedSecond host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.finish();
		}
	}
}
