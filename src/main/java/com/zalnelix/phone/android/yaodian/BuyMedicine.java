/*
 * A four-tab shopping screen (shopping, cart, orders, help) built on TabActivity. onCreate builds
 * the tabs, the search box, the main views and the category gallery, then starts a LoadTask that
 * fetches categories into the gallery. Changing tabs through TabChangeListener loads the cart with
 * LoadTask or the order counts with StatusLoadTask, and sends a user without a uid to the login
 * screen instead. Server replies are JSON arrays that readRows turns into lists of string maps,
 * kept in orderList (categories) and cartItems (cart rows). Cart rows are addressed by their
 * position in cartItems, carried in view tags such as "item3" or "del3", and removedItems records
 * deleted positions as strings so that totals and checkout skip them.
 */
package com.zalnelix.phone.android.yaodian;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.Home;
import com.zalnelix.phone.android.makeup.MakeUp_Search;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.makeup.util.AsyncImageLoader;
import com.zalnelix.phone.android.makeup.view.GalleryFlow;
import com.zalnelix.phone.android.yaodian.util.ActivityTracker;
import com.zalnelix.phone.android.yaodian.util.HttpUtil;
import com.zalnelix.phone.android.yaodian.util.ImageLoader;
import com.mobclick.android.MobclickAgent;

import java.lang.reflect.Field;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeup.util.Logger;
import com.zalnelix.phone.android.analysis.utils.NetworkUtil;
import com.zalnelix.phone.android.makeup.util.ResultChecker;
import com.zalnelix.phone.android.makeup.util.SearchHistory;

/**
 * The nested static listeners and tasks reach this activity's private state only through the
 * static access, set and invoke helpers further down, each taking the activity as its first
 * argument.
 */
public class BuyMedicine extends TabActivity {
	private static final String TAG = "BuyMedicine";
	
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;

	/**
	 * Tab ids in display order: index i goes with tabTitles[i], tabIcons[i] and the content id in
	 * initTabs, and TabChangeListener matches "car" and "med" against these ids.
	 */
	private String[] tabTags = new String[] { "type", "car", "med", "help" };
	/**
	 * Also used as the header title, picked by the current tab's index in TabChangeListener.
	 */
	private String[] tabTitles = new String[] { "我要购物", "购物车", "我的订单", "帮助中心" };
	private int[] tabIcons = new int[] { R.drawable.level_1_2, R.drawable.level_2_2,
			R.drawable.level_3_2, R.drawable.level_4_2 };
	private TabHost tabHost;
	private TabWidget tabWidget;
	private ImageLoader dataCache = null;
	private SearchHistory searchHistory = null;
	public Bitmap defaultBitmap = null;
	Bitmap loadingBitmap = null;
	private AsyncImageLoader imageLoader;
	private int pageCount = 10;
	private boolean dataLoaded = false;
	private OrderAdapter orderAdapter = null;
	private GalleryFlow galleryFlow = null;
	private TextView countView = null;
	private TextView totalView = null;
	private RelativeLayout galleryContainer = null;
	/**
	 * Holds the shop's categories, not orders: LoadTask's category mode fills it, and the gallery
	 * adapter, the category dialog and gallery clicks all read it by position.
	 */
	private ArrayList orderList = new ArrayList(); //当前订单列表
	/**
	 * Server cart rows as string maps; a row's position here is the index carried in its views'
	 * tags, and deleting an item does not remove its map, so positions stay stable until the next
	 * cart load.
	 */
	private ArrayList cartItems = new ArrayList(); //当前购物列表
	/**
	 * renderCartItems starts drawing at this index, so only rows beyond it get new views; LoadTask
	 * resets it to 0 before drawing and sets it to the row count afterwards.
	 */
	private int renderedCount = 0; //当前购物列表显示到多少
	/**
	 * Deleted positions stored as strings, e.g. "2", and tested with contains(i + ""), so an
	 * Integer would never match.
	 */
	private ArrayList removedItems = new ArrayList(); //当前删除的元素
	/**
	 * The counts reply as a map; renderStatusTabs reads the keys dfk, dfh, dqr, ywc and yqx, and
	 * onRestart reloads it when it is empty on the orders tab.
	 */
	private HashMap statusCounts = new HashMap(); //订单页面数据
	private TextView titleView;
	private AutoCompleteTextView searchInput;
	private Button actionButton;
	private ImageView badgeView;
	private LinearLayout headerLayout;
	private LinearLayout footerLayout;
	private ListView goodsList;
	private ListView statusList;
	private SimpleAdapter recommendAdapter;
	private GlobalContext activityManager;
	private Boolean showBadge = true; //是否显示角标
	/**
	 * Sum of the "quantity" fields from the last cart load; LoadTask sets it to 0 and adds each
	 * row's quantity.
	 */
	private int totalQuantity = 0; //购物车共多少商品
	private int maxPageSize = 10; //刷新页面最大记录数
	private UserInfo userInfo = null; //初始化用户信息数据
	/**
	 * The five help titles under key "title", filled in initMainViews and shown in goodsList by
	 * the adapter set up in initGallery.
	 */
	private ArrayList recommendItems = new ArrayList(); //帮助列表数据
	private DataStore cacheManager = null;
	

	/**
	 * Builds a tab's indicator from the unamed_tab layout with its icon and title; initTabs adds
	 * it into the indicator view, because the tab itself is given an empty indicator label.
	 */
	private View createTabView(String tabTitle, int iconId) {
		View view = getLayoutInflater().inflate(R.layout.unamed_tab, null);
		ImageView icon = (ImageView) view.findViewById(R.id.tabIcon);
		TextView title = (TextView) view.findViewById(R.id.tabTitle);

		icon.setImageDrawable(getResources().getDrawable(iconId));
		title.setText(tabTitle);

		return view;
	}

	//加载订单列表
	public void openOrderList(String type) {
		// The status code comes from StatusItemClickListener and reaches ViewOrderList as the
		// "status" extra.
		Intent intent = new Intent(BuyMedicine.this, ViewOrderList.class);
		intent.putExtra("status", type);
		startActivity(intent);
	}

	//渲染购物车
	private void renderCartItems(ArrayList list) {
		// Adds one row view for each map from renderedCount to the end of the list, so a second
		// call draws only rows added since; renderedCount is not advanced here, LoadTask sets it
		// afterwards. Each row is tagged "item" + its index, and its buttons carry the same index
		// behind a prefix, which indexOf strips to find the map again. Example: the third row gets
		// tags item2, del2, checkout2, reduce2, add2 and submit2.
		int length = list.size();
		for (int i = renderedCount; i < length; i++) {
			LinearLayout cartList = (LinearLayout) findViewById(R.id.cart_list);
			LayoutInflater inflater = LayoutInflater.from(this);
			View cartItem = inflater.inflate(R.layout.cartitem, null);
			cartItem.setTag("item" + i);
			TextView nameView = (TextView) cartItem.findViewById(R.id.item_name);
			TextView priceView = (TextView) cartItem.findViewById(R.id.item_price);
			TextView countView = (TextView) cartItem.findViewById(R.id.item_quantity);
			TextView subTotalView = (TextView) cartItem.findViewById(R.id.item_total);
			ImageView itemImage = (ImageView) cartItem.findViewById(R.id.item_img);
			Button contactBtn = (Button) cartItem.findViewById(R.id.up_call);
			Button deleteBtn = (Button) cartItem.findViewById(R.id.btn_del);
			deleteBtn.setTag("del" + i);
			Button checkoutBtn = (Button) cartItem.findViewById(R.id.btn_checkout);
			checkoutBtn.setTag("checkout" + i);
			ImageButton reduceBtn = (ImageButton) cartItem.findViewById(R.id.btn_reduce);
			reduceBtn.setTag("reduce" + i);
			ImageButton addBtn = (ImageButton) cartItem.findViewById(R.id.btn_add);
			addBtn.setTag("add" + i);
			ImageButton clearBtn = (ImageButton) cartItem.findViewById(R.id.btn_clean);
			Button submitBtn = (Button) cartItem.findViewById(R.id.btn_submit);
			submitBtn.setTag("submit" + i);
			Button editBtn = (Button) cartItem.findViewById(R.id.btn_edit);
			EditText countInput = (EditText) cartItem.findViewById(R.id.et_quantity);
			// Quantities are stored as strings; the editor box starts from the stored value.
			countInput.setText((String) ((HashMap) list.get(i)).get("quantity")); //数量
			
			reduceBtn.setOnClickListener(new ReduceClickListener(this, cartItem));
			addBtn.setOnClickListener(new AddClickListener(this, cartItem));
			clearBtn.setOnClickListener(new ClearClickListener(this));

			LinearLayout showBtnGroup = (LinearLayout) cartItem.findViewById(R.id.btnGroup);
			LinearLayout editGroup = (LinearLayout) cartItem.findViewById(R.id.btnEdit);

			submitBtn.setOnClickListener(new SubmitClickListener(this, cartItem));
			// The edit button takes the row back to its normal button group, and the contact
			// button opens the quantity editor; see EditClickListener and ToggleClickListener.
			editBtn.setOnClickListener(new EditClickListener(this, showBtnGroup, editGroup, cartItem));
			contactBtn.setOnClickListener(new ToggleClickListener(this, showBtnGroup, editGroup));
			deleteBtn.setOnClickListener(new DeleteClickListener(this));
			checkoutBtn.setOnClickListener(new CheckoutClickListener(this));

			nameView.setText((String) ((HashMap) list.get(i)).get("goods_name")); //商品名称
			priceView.setText((String) ((HashMap) list.get(i)).get("price")); //商品价格
			countView.setText((String) ((HashMap) list.get(i)).get("quantity")); //数量
			// Price and quantity must be numeric strings, since Float.parseFloat throws on a
			// missing or non-numeric value. Example: price "12.5" and quantity "2" give a subtotal
			// of 25.0.
			float price = Float.parseFloat((String) ((HashMap) list.get(i)).get("price"));
			float quantity = Float.parseFloat((String) ((HashMap) list.get(i)).get("quantity"));
			subTotalView.setText(price * quantity + "");

			String imageUrl = (String) ((HashMap) list.get(i)).get("goods_image");
			Logger.debug("图片:"+imageUrl);
			// An empty URL shows the default picture; otherwise the loading picture shows until
			// the callback replaces it.
			if ("".equals(imageUrl)) {
				itemImage.setImageBitmap(defaultBitmap);
			} else {
				itemImage.setImageBitmap(loadingBitmap);
				// A new loader is created for each row; the field keeps only the last one.
				imageLoader = new AsyncImageLoader();
				imageLoader.loadDrawable(imageUrl, new ImageCallback(this, itemImage));
			}

			cartList.addView(cartItem);
		}
	}

	//渲染订单列表
	private void renderStatusTabs(HashMap results) {
		// The list is looked up before the empty check, so the field is set even when nothing is
		// rendered.
		statusList = (ListView) findViewById(R.id.status_list);
		if (results == null || results.size() == 0) {
			return;
		}

		ArrayList list = new ArrayList();
		String[] location = new String[] { "待付款交易",  "待发货交易",  "待确认收货交易", "已完成交易", "已取消交易", "收货地址管理" };
		// Each count is shown in parentheses, e.g. a "dfk" value of "3" appears as "(3)"; the
		// address row has no count.
		String[] statusString = { "(" + (String) results.get("dfk") + ")","(" + (String) results.get("dfh") + ")", "(" + (String) results.get("dqr") + ")", "(" + (String) results.get("ywc") + ")","(" + (String) results.get("yqx") + ")", "" };
		// Stored in each row under "coun" but not bound to any view by the adapter below; the
		// address row gets "1".
		String[] orderCount = { (String) results.get("dfk"), (String) results.get("dfh"), (String) results.get("dqr"), (String) results.get("ywc"), (String) results.get("yqx"), "1" };

		// Six rows: positions 0 to 4 match the status codes in StatusItemClickListener, and
		// position 5 opens the address screen.
		for (int i = 0; i < location.length; i++) {
			HashMap listItem = new HashMap();
			listItem.put("name", location[i]);
			listItem.put("count", statusString[i]);
			listItem.put("coun", orderCount[i]);
			list.add(listItem);
		}
		SimpleAdapter notes = new SimpleAdapter(this, list,
				R.layout.status_list_item,
				new String[] { "name", "count" }, new int[] {
						R.id.status_name, R.id.status_count });
		statusList.setAdapter(notes);
		statusList.setOnItemClickListener(new StatusItemClickListener(this, list));
	}
	
	//更新价钱
	public void updateTotalPrice() {
		// Sums price × quantity over every row whose index is not in removedItems. Example: row 0
		// at 10.0 × 2 and row 1 at 5.5 × 1, with "1" removed, gives 20.0. The total area is hidden
		// when there are no rows or the sum is 0, for example when every row has been removed.
		int length = cartItems.size();
		Float price = 0f;
		for (int i = 0; i < length; i++) {
			if (!removedItems.contains(i + ""))
				price += Float.parseFloat((String) ((HashMap) cartItems.get(i)).get("price"))
						* Integer.parseInt((String) ((HashMap) cartItems.get(i)).get("quantity"));
		}
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.total_price_layout);
		if (length == 0 || price == 0) {
			parentLayout.setVisibility(View.GONE);
		} else {
			TextView totalValue = (TextView) findViewById(R.id.total_price_text);
			totalValue.setText(price + "");
			parentLayout.setVisibility(View.VISIBLE);
		}
	}
	
	//删除购物车商品
	private void removeCartItem(String index) {
		// The index is recorded instead of removing the map, so the other rows keep their indexes
		// and tags.
		removedItems.add(index);
		LinearLayout list = (LinearLayout) findViewById(R.id.cart_list);
		// The row is found by the tag renderCartItems gave it.
		View view = list.findViewWithTag("item" + index);
		list.removeView(view);
		// The total is recomputed after the index is recorded, so the removed row is already
		// skipped.
		updateTotalPrice();
		Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
	}
	
	//更新购物车商品数量
	private void updateItemQuantity(String index, int quantity) {
		// Returns the row from the editor to its normal buttons and stores the new quantity string
		// in the row's map; SubmitClickListener updates the shown quantity and subtotal itself.
		View cartItem = ((LinearLayout) findViewById(R.id.cart_list)).findViewWithTag("item" + index);
		LinearLayout subViewLayout = (LinearLayout) cartItem.findViewById(R.id.btnGroup);
		LinearLayout editLayout = (LinearLayout) cartItem.findViewById(R.id.btnEdit);
		subViewLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.GONE);
		((HashMap) cartItems.get(Integer.parseInt(index))).put("quantity", quantity + "");
		Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
	}

	private void initGallery() {
		// goodsList must already be set by initMainViews, which onCreate calls first; otherwise
		// setAdapter below fails.
		galleryContainer = (RelativeLayout) findViewById(R.id.gallery_container);
		countView = (TextView) findViewById(R.id.gallery_map_text);
		totalView = (TextView) findViewById(R.id.gallery_total_text);
		galleryFlow = (GalleryFlow) findViewById(R.id.gallery);
		galleryFlow.setOnItemSelectedListener(new GallerySelectListener(this));
		galleryFlow.setOnItemClickListener(new GalleryClickListener(this));
		
		// Binds the help list to recommendItems, which initMainViews filled before this call.
		recommendAdapter = new SimpleAdapter(this, recommendItems,
				R.layout.s_goodsitem, new String[]{"title"}, new int[]{R.id.order_item});
		goodsList.setAdapter(recommendAdapter);
	}
	

	//购物车
	private void loadCart() {
		// Without a uid the login screen opens and no cart is loaded; onRestart may load it later.
		if (!ResultChecker.isNotEmpty(userInfo.uid)) {
			Intent intent = new Intent(this, UserLogin.class);
			startActivity(intent);
		} else {
			new LoadTask(this).execute(new String[] { "car" });
		}
	}

	//初始化组件
	private void initMainViews() {
		// Shown by LoadTask in onPreExecute and dismissed in onPostExecute; StatusLoadTask does
		// not use it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);
	    progressDialog.setMessage("正在提交数据");
	    progressDialog.setCancelable(true);

		// Help titles; GoodsItemClickListener passes a row's position to the help screen as "num".
		String[] ss = {"正品保证","订购方式", "支付方式", "配送说明", "售后服务"};
		for (int i = 0; i < ss.length; i++) {
			HashMap item = new HashMap();
			item.put("title", ss[i]);
			recommendItems.add(item);
		}

		// Both placeholders are decoded from the same drawable.
		defaultBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.nopic);
		loadingBitmap = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.nopic);

		headerLayout = (LinearLayout) findViewById(R.id.header);
		badgeView = (ImageView) findViewById(R.id.boss_badge);
		if(!showBadge){
			badgeView.setVisibility(View.GONE);
		}
		footerLayout = (LinearLayout) findViewById(R.id.footer);
		actionButton = (Button) findViewById(R.id.footer_action_button);
		actionButton.setOnClickListener(new ActionClickListener(this));

		// Despite its name this list shows the help titles, not goods.
		goodsList = (ListView) findViewById(R.id.order_list);
		// A cache color hint of 0 keeps the list from painting a solid background while scrolling.
		goodsList.setCacheColorHint(0);
		goodsList.setOnItemClickListener(new GoodsItemClickListener(this));
		// The shared image loader that OrderAdapter uses for category pictures.
		dataCache = ImageLoader.getInstance(this);
	}

	
	private void initSearch() {
		// Initial header text; TabChangeListener replaces it with the selected tab's title.
		titleView = (TextView) findViewById(R.id.popu_title);
		titleView.setText("精品推荐");

		ImageButton backBtn = (ImageButton) findViewById(R.id.backbtn);
		// The back button is hidden but still wired to BackClickListener.
		backBtn.setVisibility(View.GONE);
		backBtn.setImageResource(R.drawable.icon_back);
		backBtn.setOnClickListener(new BackClickListener(this));

		searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		searchInput.setHint("药品名字、药品或功效描述...");

		ImageView dropDownBtn = (ImageView) findViewById(R.id.dropdown_btn);
		// Suggestions come from the history saved at startup; SearchTextClickListener replaces
		// this adapter after clearing the history.
		ArrayAdapter adapter = new ArrayAdapter(BuyMedicine.this,android.R.layout.simple_dropdown_item_1line, getSearchItems());
		// Suggestions appear after the first typed character.
		searchInput.setThreshold(1);
		searchInput.setAdapter(adapter);
		searchInput.setOnFocusChangeListener(new SearchFocusListener(this));
		searchInput.setOnClickListener(new SearchClickListener(this));
		searchInput.setOnItemClickListener(new SearchItemClickListener(this,dropDownBtn));
		dropDownBtn.setClickable(true);
		dropDownBtn.setOnClickListener(new SearchDropdownListener(this,adapter));

		TextView clearText = (TextView) findViewById(R.id.clear_history);
		clearText.setOnClickListener(new SearchTextClickListener(this));

		ImageButton searchBtn = (ImageButton) findViewById(R.id.search_btn);
		searchBtn.setOnClickListener(new SearchButtonListener(this));

		Button goodsFilter = (Button) findViewById(R.id.filter_goods);
		goodsFilter.setOnClickListener(new MoreClickListener(this));
		
	}

	//初始化tab
	private void initTabs() {
		tabHost = getTabHost();
		tabWidget = getTabWidget();
		int[] tabContents = new int[] { R.id.type, R.id.car, R.id.med,
				R.id.help };

		// Inflates the main layout into the tab content area, so the ids type, car, med and help
		// exist before addTab uses them as content.
		LayoutInflater.from(this).inflate(R.layout.unamed_main,
				tabHost.getTabContentView(), true);

		for (int i = 0; i < tabTags.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(tabTags[i]).setIndicator("")
					.setContent(tabContents[i]));
			// The widget's child i is the indicator of the tab just added.
			ViewGroup tabView = (ViewGroup) tabWidget.getChildAt(i);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tabView.addView(createTabView(tabTitles[i], tabIcons[i]), params);
		}

		//通过反射替换TabWidget底部的分隔条
		Drawable leftImg = getResources().getDrawable(R.drawable.tab_without_frame);
		// Build.VERSION.SDK is a string, so it is parsed to compare with 7.
		Integer currentVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		if (currentVersion.intValue() <= 7) {
			try {
				Field bgLeft = tabWidget.getClass().getDeclaredField("mBottomLeftStrip");
				Field bgRight = tabWidget.getClass().getDeclaredField("mBottomRightStrip");
				if (!bgLeft.isAccessible()) {
					bgLeft.setAccessible(true);
				}
				if (!bgRight.isAccessible()) {
					bgRight.setAccessible(true);
				}
				bgLeft.set(tabWidget, leftImg);
				bgRight.set(tabWidget, leftImg);
			} catch (Exception e) {
				Log.e(TAG, "tabWidget", e);
			}
		} else {
			try {
				Field bgLeft = tabWidget.getClass().getDeclaredField("mLeftStrip");
				Field bgRight = tabWidget.getClass().getDeclaredField("mRightStrip");
				if (!bgLeft.isAccessible()) {
					bgLeft.setAccessible(true);
				}
				if (!bgRight.isAccessible()) {
					bgRight.setAccessible(true);
				}
				bgLeft.set(tabWidget, leftImg);
				bgRight.set(tabWidget, leftImg);
			} catch (Exception e) {
				Log.e(TAG, "tabWidget", e);
			}
		}

		// Marks the current tab at start; TabChangeListener repeats this on every change.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = tabWidget.getChildAt(i);
			if (tabHost.getCurrentTab() == i) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_tab_indicator));
			} else {
				view.setBackgroundResource(android.R.color.transparent);
			}
		}
		// The listener is set after the initial marking; if the "selected" extra is not 0,
		// onCreate's setCurrentTab fires it and so loads that tab.
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
	}
	
	/**
	 * Shows the history area with the spinner in place of the clear link.
	 */
	private void showLoadingIndicator() {
		LinearLayout searchKeyword = (LinearLayout) findViewById(R.id.ly_search_keyword);
		searchKeyword.setVisibility(View.VISIBLE);
		TextView clearText = (TextView) findViewById(R.id.clear_history);
		clearText.setVisibility(View.GONE);
		ProgressBar loadingIndicator = (ProgressBar) findViewById(R.id.loading_indicator);
		loadingIndicator.setVisibility(View.VISIBLE);
	}

	/**
	 * Hides the history area and spinner, and leaves the clear link visible for the next time the
	 * area opens.
	 */
	private void hideContentLayout() {
		LinearLayout searchKeyword = (LinearLayout) findViewById(R.id.ly_search_keyword);
		searchKeyword.setVisibility(View.GONE);
		TextView clearText = (TextView) findViewById(R.id.clear_history);
		clearText.setVisibility(View.VISIBLE);
		ProgressBar loadingIndicator = (ProgressBar) findViewById(R.id.loading_indicator);
		loadingIndicator.setVisibility(View.GONE);
	}

	
	/**
	 * Shows the history area and clear link without the spinner.
	 */
	private void showContentLayout() {
		LinearLayout searchKeyword = (LinearLayout) findViewById(R.id.ly_search_keyword);
		searchKeyword.setVisibility(View.VISIBLE);
		TextView clearText = (TextView) findViewById(R.id.clear_history);
		clearText.setVisibility(View.VISIBLE);
		ProgressBar loadingIndicator = (ProgressBar) findViewById(R.id.loading_indicator);
		loadingIndicator.setVisibility(View.GONE);
	}

	//应用启动时调用
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unamed);
		MobclickAgent.onError(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// userInfo is fetched once here; the later login checks all read the uid of this same
		// object.
		userInfo = GlobalCache.getInstance().getUserInfo();
		activityManager = GlobalContext.getInstance();
		// Registered here and unregistered in onDestroy.
		activityManager.getActs().add(this);
		cacheManager = DataStore.getInstance();
		initTabs();
		initSearch();
		initMainViews();
		// initGallery reads goodsList, so it must run after initMainViews.
		initGallery();
		ActivityTracker.getInstance().register(this);

		// Being offline only shows a warning; the category load below still starts.
		if (!NetworkUtil.getNetStatus(this)) {
	        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
	    }

		// The "selected" extra picks the starting tab, 0 by default.
		int selectedTab = getIntent().getIntExtra("selected", 0);
		tabHost.setCurrentTab(selectedTab);
		// Categories are loaded whatever tab is selected.
		new LoadTask(this).execute(new String[] { "type" });
	}

	
	@Override
	protected void onDestroy() {
		cacheManager.release();
		GlobalContext.getInstance().unregisterAct(this);
		ActivityTracker.getInstance().unregister(this);
		super.onDestroy();
	}

	//点击device的后退键的时候调用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key opens Home, finishes this activity and returns true to consume the key;
		// other keys get the default handling.
		boolean isExit = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent back = new Intent();
			back.setClass(this, Home.class);
			startActivity(back);
			finish();
			isExit = true;
		} else
			isExit = super.onKeyDown(keyCode, event);
		return isExit;
	}

	//获取匹配的搜索标签
	public String[] getSearchItems() {
		// Each history entry must be a MakeUp_Search.SearchKeyword, or the cast fails.
		ArrayList history = SearchHistory.load(this);
		String[] items = new String[history.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = ((MakeUp_Search.SearchKeyword) history.get(i)).getKeyword();
		}
		return items;
	}

	//Activity重新启动时调用
	@Override
	protected void onRestart() {
		// Only one branch runs: without a uid the first tab is shown; otherwise the counts are
		// reloaded if they are empty and the orders tab is current, or the cart is reloaded if it
		// is empty and the cart tab is current.
		if (!ResultChecker.isNotEmpty(userInfo.uid)) {
			getTabHost().setCurrentTab(0);
		} else if ((statusCounts.size() == 0 || statusCounts == null) && tabHost.getCurrentTab() == 2) {
			StatusLoadTask statusTask = new StatusLoadTask(this);
			statusTask.execute(new String[]{""});
		} else if ((cartItems.size() == 0 || cartItems == null) && tabHost.getCurrentTab() == 1) {
			new LoadTask(this).execute(new String[]{"car"});
		}
		super.onRestart();
	}

	//供外部监听器和异步任务访问的方法
	public static int accessPageCount(BuyMedicine medicine) {
		return medicine.pageCount;
	}

	public static void invokeShowContentLayout(BuyMedicine medicine) {
		medicine.showContentLayout();
	}

	public static ProgressDialog accessProgressDialog(BuyMedicine medicine) {
		return medicine.progressDialog;
	}

	/**
	 * Each setter returns the value it stored.
	 */
	public static int setRenderedCount(BuyMedicine medicine, int count) {
		medicine.renderedCount = count;
		return count;
	}

	public static SearchHistory setSearchHistory(BuyMedicine medicine, SearchHistory history) {
		medicine.searchHistory = history;
		return history;
	}

	public static AlertDialog setAlertDialog(BuyMedicine medicine, AlertDialog dialog) {
		medicine.alertDialog = dialog;
		return dialog;
	}

	public static ArrayList accessOrderList(BuyMedicine medicine) {
		return medicine.orderList;
	}

	public static HashMap setStatusCounts(BuyMedicine medicine, HashMap map) {
		medicine.statusCounts = map;
		return map;
	}

	public static OrderAdapter setOrderAdapter(BuyMedicine medicine, OrderAdapter adapter) {
		medicine.orderAdapter = adapter;
		return adapter;
	}

	public static void invokeRemoveCartItem(BuyMedicine medicine, String index) {
		medicine.removeCartItem(index);
	}

	public static void invokeUpdateItemQuantity(BuyMedicine medicine, String index, int quantity) {
		medicine.updateItemQuantity(index, quantity);
	}

	public static void invokeRenderCartItems(BuyMedicine medicine, ArrayList list) {
		medicine.renderCartItems(list);
	}

	public static boolean setDataLoaded(BuyMedicine medicine, boolean loaded) {
		medicine.dataLoaded = loaded;
		return loaded;
	}

	/**
	 * Returns the new total after adding the amount.
	 */
	public static int addTotalQuantity(BuyMedicine medicine, int amount) {
		return medicine.totalQuantity += amount;
	}

	public static TextView accessCountView(BuyMedicine medicine) {
		return medicine.countView;
	}

	public static void invokeRenderStatusTabs(BuyMedicine medicine, HashMap map) {
		medicine.renderStatusTabs(map);
	}

	public static TextView accessTotalView(BuyMedicine medicine) {
		return medicine.totalView;
	}

	public static ArrayList accessCartItems(BuyMedicine medicine) {
		return medicine.cartItems;
	}

	public static ArrayList accessRemovedItems(BuyMedicine medicine) {
		return medicine.removedItems;
	}

	public static AlertDialog accessAlertDialog(BuyMedicine medicine) {
		return medicine.alertDialog;
	}

	public static AutoCompleteTextView accessSearchInput(BuyMedicine medicine) {
		return medicine.searchInput;
	}

	public static SearchHistory accessSearchHistory(BuyMedicine medicine) {
		return medicine.searchHistory;
	}

	public static void invokeLoadCart(BuyMedicine medicine) {
		medicine.loadCart();
	}

	public static TabHost accessTabHost(BuyMedicine medicine) {
		return medicine.tabHost;
	}

	public static String[] accessTabTags(BuyMedicine medicine) {
		return medicine.tabTags;
	}

	public static Boolean accessShowBadge(BuyMedicine medicine) {
		return medicine.showBadge;
	}

	public static ImageView accessBadgeView(BuyMedicine medicine) {
		return medicine.badgeView;
	}

	public static String[] accessTabTitles(BuyMedicine medicine) {
		return medicine.tabTitles;
	}

	public static TextView accessTitleView(BuyMedicine medicine) {
		return medicine.titleView;
	}

	public static HashMap accessStatusCounts(BuyMedicine medicine) {
		return medicine.statusCounts;
	}

	public static UserInfo accessUserInfo(BuyMedicine medicine) {
		return medicine.userInfo;
	}

	public static int accessTotalQuantity(BuyMedicine medicine) {
		return medicine.totalQuantity;
	}

	public static int accessMaxPageSize(BuyMedicine medicine) {
		return medicine.maxPageSize;
	}

	public static ImageLoader accessDataCache(BuyMedicine medicine) {
		return medicine.dataCache;
	}

	public static LinearLayout accessHeaderLayout(BuyMedicine medicine) {
		return medicine.headerLayout;
	}

	public static void invokeHideContentLayout(BuyMedicine medicine) {
		medicine.hideContentLayout();
	}

	public static RelativeLayout accessGalleryContainer(BuyMedicine medicine) {
		return medicine.galleryContainer;
	}

	public static LinearLayout accessFooterLayout(BuyMedicine medicine) {
		return medicine.footerLayout;
	}

	public static GalleryFlow accessGalleryFlow(BuyMedicine medicine) {
		return medicine.galleryFlow;
	}

	public static OrderAdapter accessOrderAdapter(BuyMedicine medicine) {
		return medicine.orderAdapter;
	}

	/** The rows of a JSON array reply, each a map of its fields as strings; null when the reply is no array. */
	static ArrayList readRows(String resp) {
		// Returns null when ResultChecker rejects the reply or parsing fails, and callers treat
		// null as a network error; "[]" gives an empty list, not null.
		if (!ResultChecker.isValid(resp, true)) {
			return null;
		}
		try {
			// Surrounding whitespace is trimmed before parsing.
			JSONArray array = new JSONArray(resp.trim());
			ArrayList rows = new ArrayList();
			for (int i = 0; i < array.length(); i++) {
				JSONObject json = array.getJSONObject(i);
				HashMap row = new HashMap();
				for (Iterator keys = json.keys(); keys.hasNext();) {
					String key = (String) keys.next();
					// optString turns every value into a string, and a missing value into "".
					// Example: [{"cfid":3,"cfname":"A"}] becomes one map with cfid "3" and cfname
					// "A", so callers' casts to String hold.
					row.put(key, json.optString(key, ""));
				}
				rows.add(row);
			}
			return rows;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Fills the url_userinfo template's {0} with the user's uid and {1} with the app name, for
	 * example "cart" or "ordercount".
	 */
	static String userUrl(BuyMedicine host, String app) {
		return MessageFormat.format(host.getString(R.string.url_userinfo), accessUserInfo(host).uid, app);
	}

	/** Opens the product list of a category, or of a search when cfid is null. */
	static void openProducts(BuyMedicine host, String cfid, String name) {
		// A null cfid builds a search request for name; otherwise a category request with the id
		// and name.
		HashMap data = new HashMap();
		if (cfid == null) {
			data.put("type", "search");
			data.put("title_type", "搜索：");
			data.put("name", name);
		} else {
			data.put("type", "cate");
			data.put("cfid", cfid);
			data.put("cfname", name);
		}
		// The request map goes to BuyMedSecond as the serializable "data" extra.
		Intent intent = new Intent(host, BuyMedSecond.class);
		intent.putExtra("data", data);
		host.startActivity(intent);
	}

	/** "type" loads the shop's categories into the gallery; "car" loads the user's cart into the cart tab. */
	static class LoadTask extends AsyncTask<String, Void, ArrayList> {
		private final BuyMedicine host;
		private String mode;

		LoadTask(BuyMedicine host) {
			this.host = host;
		}

		@Override
		protected void onPreExecute() {
			accessProgressDialog(host).show();
		}

		@Override
		protected ArrayList doInBackground(String... params) {
			// The mode is kept for onPostExecute; any value other than "car" loads categories.
			mode = params[0];
			if ("car".equals(mode)) {
				return readRows(HttpUtil.get(userUrl(host, "cart")));
			}
			// The url_goods template is filled with "cate" to fetch categories.
			return readRows(HttpUtil.get(MessageFormat.format(host.getString(R.string.url_goods), "cate")));
		}

		@Override
		protected void onPostExecute(ArrayList rows) {
			// The dialog is dismissed before the error check, so it never stays up after a
			// failure.
			accessProgressDialog(host).dismiss();
			if (rows == null) {
				Toast.makeText(host, R.string.network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			if ("car".equals(mode)) {
				((LinearLayout) host.findViewById(R.id.cart_list)).removeAllViews();
				setRenderedCount(host, 0);
				accessCartItems(host).clear();
				accessRemovedItems(host).clear();
				host.totalQuantity = 0;
				accessCartItems(host).addAll(rows);
				for (Object row : rows) {
					// Each quantity must be an integer string, or Integer.parseInt throws here on
					// the UI thread.
					addTotalQuantity(host, Integer.parseInt((String) ((HashMap) row).get("quantity")));
				}
				// With renderedCount at 0 every row is drawn; setting it to the row count
				// afterwards means a repeat call draws nothing more.
				invokeRenderCartItems(host, accessCartItems(host));
				setRenderedCount(host, rows.size());
				host.updateTotalPrice();
				if (rows.size() == 0) {
					Toast.makeText(host, "购物车为空", Toast.LENGTH_SHORT).show();
				}
			} else {
				// The adapter wraps this same list object, so the category dialog and gallery
				// clicks index the same rows the gallery shows.
				accessOrderList(host).clear();
				accessOrderList(host).addAll(rows);
				setOrderAdapter(host, new OrderAdapter(host, accessOrderList(host)));
				accessGalleryFlow(host).setAdapter(accessOrderAdapter(host));
				// Shown with the selected position written by GallerySelectListener, e.g. "3"
				// beside "/12".
				accessTotalView(host).setText("/" + rows.size());
				setDataLoaded(host, true);
			}
		}
	}

	/** Loads how many orders the user has of each status into the orders tab. */
	static class StatusLoadTask extends AsyncTask<String, Void, HashMap> {
		private final BuyMedicine host;

		StatusLoadTask(BuyMedicine host) {
			this.host = host;
		}

		@Override
		protected HashMap doInBackground(String... params) {
			// The counts reply is a single JSON object, so it is wrapped in brackets for readRows,
			// and the first map is returned; an empty result also counts as failure.
			ArrayList rows = readRows("[" + HttpUtil.get(userUrl(host, "ordercount")) + "]");
			return rows == null || rows.size() == 0 ? null : (HashMap) rows.get(0);
		}

		@Override
		protected void onPostExecute(HashMap counts) {
			// On failure the previous counts and the orders list are left as they were.
			if (counts == null) {
				Toast.makeText(host, R.string.network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			setStatusCounts(host, counts);
			invokeRenderStatusTabs(host, counts);
		}
	}

	/** The categories in the gallery: each its picture, named by its description (GalleryFlow turns only ImageViews). */
	static class OrderAdapter extends BaseAdapter {
		private final BuyMedicine host;
		private final ArrayList rows;

		OrderAdapter(BuyMedicine host, ArrayList rows) {
			this.host = host;
			this.rows = rows;
		}

		public int getCount() {
			return rows.size();
		}

		public Object getItem(int position) {
			return rows.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			HashMap row = (HashMap) rows.get(position);
			// Each call builds a new ImageView that shows the default bitmap until dataCache's
			// display fills in the row's "image".
			ImageView image = new ImageView(host);
			image.setImageBitmap(host.defaultBitmap);
			accessDataCache(host).display((String) row.get("image"), image);
			image.setContentDescription((String) row.get("cfname"));
			// Every gallery item is a fixed 96 × 96 pixels.
			image.setLayoutParams(new Gallery.LayoutParams(96, 96));
			return image;
		}
	}

	/** Shows a cart item's picture once it is loaded. */
	static class ImageCallback implements AsyncImageLoader.ImageCallback {
		private final ImageView itemImage;

		/**
		 * The host is not kept; only the target view is.
		 */
		ImageCallback(BuyMedicine host, ImageView itemImage) {
			this.itemImage = itemImage;
		}

		public void imageLoaded(Drawable imageDrawable, String imageUrl) {
			if (imageDrawable != null) {
				itemImage.setImageDrawable(imageDrawable);
			}
		}
	}

	/** The index of the cart item a button belongs to: its tag less the given prefix. */
	static String indexOf(View button, String prefix) {
		// Example: tag "del4" with prefix "del" gives "4". The tag must be a String that starts
		// with the prefix.
		return ((String) button.getTag()).substring(prefix.length());
	}

	static EditText quantityInput(View cartItem) {
		return (EditText) cartItem.findViewById(R.id.et_quantity);
	}

	/**
	 * Reads the editor box and returns 0 for an empty or non-numeric value, for example after
	 * ClearClickListener emptied it.
	 */
	static int quantityOf(View cartItem) {
		try {
			return Integer.parseInt(quantityInput(cartItem).getText().toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** One fewer, down to 1. */
	static class ReduceClickListener implements View.OnClickListener {
		private final View cartItem;

		ReduceClickListener(BuyMedicine host, View cartItem) {
			this.cartItem = cartItem;
		}

		public void onClick(View v) {
			// Example: "5" becomes "4", while "1", "0" or an empty box all become "1".
			quantityInput(cartItem).setText(Math.max(1, quantityOf(cartItem) - 1) + "");
		}
	}

	static class AddClickListener implements View.OnClickListener {
		private final View cartItem;

		AddClickListener(BuyMedicine host, View cartItem) {
			this.cartItem = cartItem;
		}

		public void onClick(View v) {
			// An empty or non-numeric box becomes "1".
			quantityInput(cartItem).setText(quantityOf(cartItem) + 1 + "");
		}
	}

	/** Empties the quantity box beside it. */
	static class ClearClickListener implements View.OnClickListener {
		ClearClickListener(BuyMedicine host) {
		}

		/**
		 * Finds the quantity box among the clear button's parent's children, so both must sit in
		 * the same group.
		 */
		public void onClick(View v) {
			((EditText) ((View) v.getParent()).findViewById(R.id.et_quantity)).setText("");
		}
	}

	/** Saves the new quantity of a cart item (at least 1) on the server and in the cart. */
	static class SubmitClickListener implements View.OnClickListener {
		private final BuyMedicine host;
		private final View cartItem;

		SubmitClickListener(BuyMedicine host, View cartItem) {
			this.host = host;
			this.cartItem = cartItem;
		}

		public void onClick(View v) {
			// The new quantity comes from the editor box, not the stored map.
			final int quantity = quantityOf(cartItem);
			if (quantity < 1) {
				Toast.makeText(host, "数量至少为1", Toast.LENGTH_SHORT).show();
				return;
			}
			// The row's index comes from the submit button's tag, e.g. "submit2" gives "2".
			final String index = indexOf(v, "submit");
			final HashMap data = new HashMap();
			data.put("act", "upt");
			final HashMap item = (HashMap) accessCartItems(host).get(Integer.parseInt(index));
			data.put("goods_id", item.get("goods_id"));
			data.put("quantity", quantity + "");
			// The post runs on a new thread, and its result is applied on the UI thread through
			// runOnUiThread.
			new Thread() {
				public void run() {
					final String resp = HttpUtil.post(userUrl(host, "cart"), data);
					host.runOnUiThread(new Runnable() {
						public void run() {
							// An empty reply or one starting with "-" counts as failure, and then
							// the map and the views stay unchanged.
							if (!ResultChecker.isNotEmpty(resp) || resp.trim().startsWith("-")) {
								Toast.makeText(host, R.string.network_error, Toast.LENGTH_SHORT).show();
								return;
							}
							// The map is updated first, because updateTotalPrice below reads
							// quantities from it.
							invokeUpdateItemQuantity(host, index, quantity);
							((TextView) cartItem.findViewById(R.id.item_quantity)).setText(quantity + "");
							((TextView) cartItem.findViewById(R.id.item_total)).setText(Float.parseFloat((String) item.get("price")) * quantity + "");
							host.updateTotalPrice();
						}
					});
				}
			}.start();
		}
	}

	/** Leaves the quantity editor. */
	static class EditClickListener implements View.OnClickListener {
		private final LinearLayout showGroup;
		private final LinearLayout editGroup;

		/**
		 * The host and the row are not kept.
		 */
		EditClickListener(BuyMedicine host, LinearLayout showGroup, LinearLayout editGroup, View cartItem) {
			this.showGroup = showGroup;
			this.editGroup = editGroup;
		}

		public void onClick(View v) {
			showGroup.setVisibility(View.VISIBLE);
			editGroup.setVisibility(View.GONE);
		}
	}

	/** Opens the quantity editor. */
	static class ToggleClickListener implements View.OnClickListener {
		private final LinearLayout showGroup;
		private final LinearLayout editGroup;

		ToggleClickListener(BuyMedicine host, LinearLayout showGroup, LinearLayout editGroup) {
			this.showGroup = showGroup;
			this.editGroup = editGroup;
		}

		public void onClick(View v) {
			showGroup.setVisibility(View.GONE);
			editGroup.setVisibility(View.VISIBLE);
		}
	}

	/** Takes an item out of the cart, on the server and on the screen. */
	static class DeleteClickListener implements View.OnClickListener {
		private final BuyMedicine host;

		DeleteClickListener(BuyMedicine host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The index comes from the delete button's tag, e.g. "del2" gives "2".
			final String index = indexOf(v, "del");
			final HashMap data = new HashMap();
			data.put("act", "del");
			final HashMap item = (HashMap) accessCartItems(host).get(Integer.parseInt(index));
			data.put("goods_id", item.get("goods_id"));
			new Thread() {
				public void run() {
					final String resp = HttpUtil.post(userUrl(host, "cart"), data);
					host.runOnUiThread(new Runnable() {
						public void run() {
							if (!ResultChecker.isNotEmpty(resp) || resp.trim().startsWith("-")) {
								Toast.makeText(host, R.string.network_error, Toast.LENGTH_SHORT).show();
								return;
							}
							// The row is marked removed only after the server accepts the delete.
							invokeRemoveCartItem(host, index);
						}
					});
				}
			}.start();
		}
	}

	/** Checks out the cart: the order form with every item still in it. */
	static class CheckoutClickListener implements View.OnClickListener {
		private final BuyMedicine host;

		CheckoutClickListener(BuyMedicine host) {
			this.host = host;
		}

		public void onClick(View v) {
			// Collects the rows not marked removed, in their cart order.
			ArrayList goods = new ArrayList();
			for (int i = 0; i < accessCartItems(host).size(); i++) {
				if (!accessRemovedItems(host).contains(i + "")) {
					goods.add(accessCartItems(host).get(i));
				}
			}
			if (goods.size() == 0) {
				Toast.makeText(host, "购物车为空", Toast.LENGTH_SHORT).show();
				return;
			}
			Intent intent = new Intent(host, BuymedBuyNow.class);
			intent.putExtra("buy_flag", "0");
			intent.putExtra("data", goods);
			host.startActivity(intent);
		}
	}

	/** Opens the orders of the chosen status (11 unpaid, 20 paid, 30 shipped, 40 done, 0 cancelled), or the addresses. */
	static class StatusItemClickListener implements AdapterView.OnItemClickListener {
		private final BuyMedicine host;
		/**
		 * Matches rows 0 to 4 of renderStatusTabs; the sixth row, position 5, opens the address
		 * screen.
		 */
		private final String[] statuses = { "11", "20", "30", "40", "0" };

		StatusItemClickListener(BuyMedicine host, ArrayList list) {
			this.host = host;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (position < statuses.length) {
				host.openOrderList(statuses[position]);
			} else {
				host.startActivity(new Intent(host, UserAddress.class));
			}
		}
	}

	/** Shows every product: a search for nothing. */
	static class ActionClickListener implements View.OnClickListener {
		private final BuyMedicine host;

		ActionClickListener(BuyMedicine host) {
			this.host = host;
		}

		public void onClick(View v) {
			// A null cfid with an empty name opens a search for an empty name.
			openProducts(host, null, "");
		}
	}

	/** A help row opens its text. */
	static class GoodsItemClickListener implements AdapterView.OnItemClickListener {
		private final BuyMedicine host;

		GoodsItemClickListener(BuyMedicine host) {
			this.host = host;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(host, JxYdHelp.class);
			// The help row's map and position are passed on; the position matches the order of the
			// titles built in initMainViews.
			intent.putExtra("data", (HashMap) parent.getItemAtPosition(position));
			intent.putExtra("num", position);
			host.startActivity(intent);
		}
	}

	static class BackClickListener implements View.OnClickListener {
		private final BuyMedicine host;

		BackClickListener(BuyMedicine host) {
			this.host = host;
		}

		public void onClick(View v) {
			// Passing a null event is harmless because the back branch of onKeyDown never reads
			// it.
			host.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}

	/** The search box shows its history area while it has the focus. */
	static class SearchFocusListener implements View.OnFocusChangeListener {
		private final BuyMedicine host;

		SearchFocusListener(BuyMedicine host) {
			this.host = host;
		}

		/**
		 * Losing focus hides the history area again.
		 */
		public void onFocusChange(View v, boolean hasFocus) {
			if (hasFocus) {
				invokeShowContentLayout(host);
			} else {
				invokeHideContentLayout(host);
			}
		}
	}

	static class SearchClickListener implements View.OnClickListener {
		private final BuyMedicine host;

		SearchClickListener(BuyMedicine host) {
			this.host = host;
		}

		public void onClick(View v) {
			invokeShowContentLayout(host);
		}
	}

	/** A word from the history searches at once. */
	static class SearchItemClickListener implements AdapterView.OnItemClickListener {
		private final BuyMedicine host;

		SearchItemClickListener(BuyMedicine host, ImageView dropDownBtn) {
			this.host = host;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// A word picked from the history is searched without being added to the history again,
			// unlike the search button.
			openProducts(host, null, parent.getItemAtPosition(position).toString());
		}
	}

	static class SearchDropdownListener implements View.OnClickListener {
		private final BuyMedicine host;

		SearchDropdownListener(BuyMedicine host, ArrayAdapter adapter) {
			this.host = host;
		}

		public void onClick(View v) {
			// Opens the full suggestion list without any typing.
			accessSearchInput(host).showDropDown();
		}
	}

	/** Clears the search history. */
	static class SearchTextClickListener implements View.OnClickListener {
		private final BuyMedicine host;

		SearchTextClickListener(BuyMedicine host) {
			this.host = host;
		}

		public void onClick(View v) {
			// After deleting the history file, the suggestions are rebuilt from whatever
			// SearchHistory.load now returns.
			host.deleteFile(SearchHistory.FILE);
			accessSearchInput(host).setAdapter(new ArrayAdapter(host, android.R.layout.simple_dropdown_item_1line, host.getSearchItems()));
			invokeHideContentLayout(host);
		}
	}

	/** Searches the box's words, which go into the history; an empty box searches nothing. */
	static class SearchButtonListener implements View.OnClickListener {
		private final BuyMedicine host;

		SearchButtonListener(BuyMedicine host) {
			this.host = host;
		}

		public void onClick(View v) {
			String keyword = accessSearchInput(host).getText().toString().trim();
			if (keyword.length() == 0) {
				Toast.makeText(host, "请输入药品名称或功效", Toast.LENGTH_SHORT).show();
				return;
			}
			// The keyword is saved before the results screen opens.
			SearchHistory.add(host, keyword);
			openProducts(host, null, keyword);
		}
	}

	/** Lets the user choose a category from a list. */
	static class MoreClickListener implements View.OnClickListener {
		private final BuyMedicine host;

		MoreClickListener(BuyMedicine host) {
			this.host = host;
		}

		public void onClick(View v) {
			// Uses the categories loaded at the time of the click; before they load, the dialog
			// has no items.
			final ArrayList rows = accessOrderList(host);
			String[] names = new String[rows.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = (String) ((HashMap) rows.get(i)).get("cfname");
			}
			setAlertDialog(host, new AlertDialog.Builder(host).setTitle("药品分类")
					.setItems(names, new android.content.DialogInterface.OnClickListener() {
						public void onClick(android.content.DialogInterface dialog, int which) {
							// which indexes the same rows the names were built from.
							HashMap row = (HashMap) rows.get(which);
							openProducts(host, (String) row.get("cfid"), (String) row.get("cfname"));
						}
					}).show());
		}
	}

	/** A category in the gallery opens its products. */
	static class GalleryClickListener implements AdapterView.OnItemClickListener {
		private final BuyMedicine host;

		GalleryClickListener(BuyMedicine host) {
			this.host = host;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The gallery's position is also the index in orderList, since the adapter wraps that
			// list.
			HashMap row = (HashMap) accessOrderList(host).get(position);
			openProducts(host, (String) row.get("cfid"), (String) row.get("cfname"));
		}
	}

	/** Shows which of the gallery's categories is chosen. */
	static class GallerySelectListener implements AdapterView.OnItemSelectedListener {
		private final BuyMedicine host;

		GallerySelectListener(BuyMedicine host) {
			this.host = host;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// Positions are shown counting from 1: position 0 shows "1".
			accessCountView(host).setText(position + 1 + "");
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** Marks the chosen tab and loads what it shows: the cart and the orders need a log in. */
	static class TabChangeListener implements TabHost.OnTabChangeListener {
		private final BuyMedicine host;

		TabChangeListener(BuyMedicine host) {
			this.host = host;
		}

		public void onTabChanged(String tabId) {
			TabHost tabHost = accessTabHost(host);
			TabWidget tabWidget = tabHost.getTabWidget();
			for (int i = 0; i < tabWidget.getChildCount(); i++) {
				if (tabHost.getCurrentTab() == i) {
					tabWidget.getChildAt(i).setBackgroundDrawable(host.getResources().getDrawable(R.drawable.selected_tab_indicator));
				} else {
					tabWidget.getChildAt(i).setBackgroundResource(android.R.color.transparent);
				}
			}
			// The header shows the current tab's title from tabTitles.
			accessTitleView(host).setText(accessTabTitles(host)[tabHost.getCurrentTab()]);
			// The cart tab checks the login inside loadCart, the orders tab checks it here, and
			// the shopping and help tabs load nothing, since categories come only from onCreate.
			if ("car".equals(tabId)) {
				invokeLoadCart(host);
			} else if ("med".equals(tabId)) {
				if (!ResultChecker.isNotEmpty(accessUserInfo(host).uid)) {
					host.startActivity(new Intent(host, UserLogin.class));
				} else {
					new StatusLoadTask(host).execute(new String[] { "" });
				}
			}
		}
	}
}
