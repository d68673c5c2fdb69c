package com.zalnelix.phone.android.yaodian;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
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
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.makeup.view.GalleryFlow;
import com.mobclick.android.MobclickAgent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppContext;
import unnamed.ActivityTracker;
import unnamed.DataStore;
import unnamed.DataTask;
import unnamed.ImageLoader;
import unnamed.LoadTask;
import unnamed.Logger;
import unnamed.NetworkUtil;
import unnamed.OrderAdapter;
import unnamed.OrderTask;
import unnamed.ResultChecker;
import unnamed.SearchHistory;
import unnamed.ReduceClickListener;
import unnamed.AddClickListener;
import unnamed.ClearClickListener;
import unnamed.SubmitClickListener;
import unnamed.EditClickListener;
import unnamed.ToggleClickListener;
import unnamed.GalleryClickListener;
import unnamed.DeleteClickListener;
import unnamed.CheckoutClickListener;
import unnamed.ImageCallback;
import unnamed.StatusItemClickListener;
import unnamed.ActionClickListener;
import unnamed.GoodsItemClickListener;
import unnamed.BackClickListener;
import unnamed.SearchFocusListener;
import unnamed.SearchClickListener;
import unnamed.SearchItemClickListener;
import unnamed.SearchDropdownListener;
import unnamed.SearchTextClickListener;
import unnamed.SearchButtonListener;
import unnamed.MoreClickListener;
import unnamed.TabChangeListener;
import unnamed.GallerySelectListener;
import unnamed.StatusLoadTask;

public class BuyMedicine extends TabActivity {
	private static final String TAG = "BuyMedicine";
	
	private ProgressDialog progressDialog;
	private AlertDialog alertDialog;

	private String[] tabTags = new String[] { "type", "car", "med", "help" };
	private String[] tabTitles = new String[] { "我要购物", "购物车", "我的订单", "帮助中心" };
	private int[] tabIcons = new int[] { R.drawable.level_1_2, R.drawable.level_2_2,
			R.drawable.level_3_2, R.drawable.level_4_2 };
	private TabHost tabHost;
	private TabWidget tabWidget;
	private ImageLoader dataCache = null;
	private SearchHistory searchHistory = null;
	public Bitmap defaultBitmap = null;
	Bitmap loadingBitmap = null;
	private OrderTask imageLoader;
	private int pageCount = 10;
	private boolean dataLoaded = false;
	private OrderAdapter orderAdapter = null;
	private GalleryFlow galleryFlow = null;
	private TextView countView = null;
	private TextView totalView = null;
	private RelativeLayout galleryContainer = null;
	private ArrayList orderList = new ArrayList(); //当前订单列表
	private ArrayList cartItems = new ArrayList(); //当前购物列表
	private int renderedCount = 0; //当前购物列表显示到多少
	private ArrayList removedItems = new ArrayList(); //当前删除的元素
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
	private DataTask activityManager;
	private Boolean showBadge = true; //是否显示角标
	private int totalQuantity = 0; //购物车共多少商品
	private int maxPageSize = 10; //刷新页面最大记录数
	private UserInfo userInfo = null; //初始化用户信息数据
	private ArrayList recommendItems = new ArrayList(); //帮助列表数据
	private DataStore cacheManager = null;
	

	private View createTabView(String tabTitle, int iconId) {
		// The view is inflated with no parent, so the layout params passed in initTabs decide its
		// size.
		View view = getLayoutInflater().inflate(R.layout.unamed_tab, null);
		ImageView icon = (ImageView) view.findViewById(R.id.tabIcon);
		TextView title = (TextView) view.findViewById(R.id.tabTitle);

		icon.setImageDrawable(getResources().getDrawable(iconId));
		title.setText(tabTitle);

		return view;
	}

	//加载订单列表
	public void openOrderList(String type) {
		Intent intent = new Intent(BuyMedicine.this, ViewOrderList.class);
		// The order list screen gets the status type under the "status" extra.
		intent.putExtra("status", type);
		startActivity(intent);
	}

	//渲染购物车
	private void renderCartItems(ArrayList list) {
		int length = list.size();
		// Rendering resumes at renderedCount, so only entries added since the last pass are
		// inflated. The caller must move renderedCount forward after each pass, or the same rows
		// are added again.
		for (int i = renderedCount; i < length; i++) {
			LinearLayout cartList = (LinearLayout) findViewById(R.id.cart_list);
			LayoutInflater inflater = LayoutInflater.from(this);
			View cartItem = inflater.inflate(R.layout.cartitem, null);
			// Each row and its buttons are tagged with the entry's position in the list.
			// removeCartItem and updateItemQuantity find rows by these tags, so positions must not
			// shift while rows are shown.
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
			// The quantity is written to both the edit box and the display text, so the edit box
			// starts at the current value.
			countInput.setText((String) ((HashMap) list.get(i)).get("quantity")); //数量
			
			reduceBtn.setOnClickListener(new ReduceClickListener(this, cartItem));
			addBtn.setOnClickListener(new AddClickListener(this, cartItem));
			clearBtn.setOnClickListener(new ClearClickListener(this));

			LinearLayout showBtnGroup = (LinearLayout) cartItem.findViewById(R.id.btnGroup);
			LinearLayout editGroup = (LinearLayout) cartItem.findViewById(R.id.btnEdit);

			submitBtn.setOnClickListener(new SubmitClickListener(this, cartItem));
			editBtn.setOnClickListener(new EditClickListener(this, showBtnGroup, editGroup, cartItem));
			contactBtn.setOnClickListener(new ToggleClickListener(this, showBtnGroup, editGroup));
			deleteBtn.setOnClickListener(new DeleteClickListener(this));
			checkoutBtn.setOnClickListener(new CheckoutClickListener(this));

			nameView.setText((String) ((HashMap) list.get(i)).get("goods_name")); //商品名称
			priceView.setText((String) ((HashMap) list.get(i)).get("price")); //商品价格
			countView.setText((String) ((HashMap) list.get(i)).get("quantity")); //数量
			// price and quantity must be numeric strings, or Float.parseFloat throws and the rest
			// of the rows are not rendered.
			float price = Float.parseFloat((String) ((HashMap) list.get(i)).get("price"));
			float quantity = Float.parseFloat((String) ((HashMap) list.get(i)).get("quantity"));
			// The subtotal is shown as a raw float string. For example, "12.5" times "2" shows
			// "25.0".
			subTotalView.setText(price * quantity + "");

			String imageUrl = (String) ((HashMap) list.get(i)).get("goods_image");
			Logger.debug("图片:"+imageUrl);
			// Only an empty string gets the default picture. A null url goes to the loader branch.
			if ("".equals(imageUrl)) {
				itemImage.setImageBitmap(defaultBitmap);
			} else {
				itemImage.setImageBitmap(loadingBitmap);
				// Each row starts its own loader. The field keeps only the last one.
				imageLoader = new OrderTask();
				imageLoader.loadImage(imageUrl, new ImageCallback(this, itemImage));
			}

			cartList.addView(cartItem);
		}
	}

	//渲染订单列表
	private void renderStatusTabs(HashMap results) {
		// statusList is assigned before the empty check, so the field is set even when no counts
		// came back and the list keeps its old adapter.
		statusList = (ListView) findViewById(R.id.status_list);
		if (results == null || results.size() == 0) {
			return;
		}

		ArrayList list = new ArrayList();
		String[] location = new String[] { "待付款交易",  "待发货交易",  "待确认收货交易", "已完成交易", "已取消交易", "收货地址管理" };
		// Labels wrap each count in parentheses. For example, "3" becomes "(3)".
		String[] statusString = { "(" + (String) results.get("dfk") + ")","(" + (String) results.get("dfh") + ")", "(" + (String) results.get("dqr") + ")", "(" + (String) results.get("ywc") + ")","(" + (String) results.get("yqx") + ")", "" };
		// The last row has no count in its label. Its "coun" value is fixed at "1", while the
		// other five take the server counts.
		String[] orderCount = { (String) results.get("dfk"), (String) results.get("dfh"), (String) results.get("dqr"), (String) results.get("ywc"), (String) results.get("yqx"), "1" };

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
		int length = cartItems.size();
		Float price = 0f;
		for (int i = 0; i < length; i++) {
			// Removed entries stay in cartItems and are skipped by their index string. For
			// example, "2" in removedItems leaves entry 2 out of the total.
			if (!removedItems.contains(i + ""))
				price += Float.parseFloat((String) ((HashMap) cartItems.get(i)).get("price"))
						* Integer.parseInt((String) ((HashMap) cartItems.get(i)).get("quantity"));
		}
		LinearLayout parentLayout = (LinearLayout) findViewById(R.id.total_price_layout);
		// The total bar is hidden both for an empty cart and when every entry was removed or the
		// sum is 0.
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
		// The index is recorded before the row is removed, so the total computed just below
		// already leaves this entry out.
		removedItems.add(index);
		LinearLayout list = (LinearLayout) findViewById(R.id.cart_list);
		View view = list.findViewWithTag("item" + index);
		list.removeView(view);
		updateTotalPrice();
		Toast.makeText(this, "删除成功", Toast.LENGTH_LONG).show();
	}
	
	//更新购物车商品数量
	private void updateItemQuantity(String index, int quantity) {
		// index must be a decimal integer string that matches a row tag. The row switches back
		// from the edit group to the button group, and the new quantity is stored as a string.
		View cartItem = ((LinearLayout) findViewById(R.id.cart_list)).findViewWithTag("item" + index);
		LinearLayout subViewLayout = (LinearLayout) cartItem.findViewById(R.id.btnGroup);
		LinearLayout editLayout = (LinearLayout) cartItem.findViewById(R.id.btnEdit);
		subViewLayout.setVisibility(View.VISIBLE);
		editLayout.setVisibility(View.GONE);
		((HashMap) cartItems.get(Integer.parseInt(index))).put("quantity", quantity + "");
		Toast.makeText(this, "修改成功", Toast.LENGTH_LONG).show();
	}

	private void initGallery() {
		galleryContainer = (RelativeLayout) findViewById(R.id.gallery_container);
		countView = (TextView) findViewById(R.id.gallery_map_text);
		totalView = (TextView) findViewById(R.id.gallery_total_text);
		galleryFlow = (GalleryFlow) findViewById(R.id.gallery);
		galleryFlow.setOnItemSelectedListener(new GallerySelectListener(this));
		galleryFlow.setOnItemClickListener(new GalleryClickListener(this));
		
		recommendAdapter = new SimpleAdapter(this, recommendItems,
				R.layout.s_goodsitem, new String[]{"title"}, new int[]{R.id.order_item});
		goodsList.setAdapter(recommendAdapter);
	}
	

	//购物车
	private void loadCart() {
		// The cart needs a logged-in user. Without a uid the login screen opens instead, and no
		// load starts.
		if (!ResultChecker.isNotEmpty(userInfo.uid)) {
			Intent intent = new Intent(this, UserLogin.class);
			startActivity(intent);
		} else {
			new LoadTask(this).execute(new String[] { "car" });
		}
	}

	//初始化组件
	private void initMainViews() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(false);
	    progressDialog.setMessage("正在提交数据");
	    // The submit dialog can be dismissed with back.
	    progressDialog.setCancelable(true);

		String[] ss = {"正品保证","订购方式", "支付方式", "配送说明", "售后服务"};
		for (int i = 0; i < ss.length; i++) {
			HashMap item = new HashMap();
			item.put("title", ss[i]);
			recommendItems.add(item);
		}

		// Both bitmaps decode the same drawable, so missing and loading images look alike.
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

		goodsList = (ListView) findViewById(R.id.order_list);
		goodsList.setCacheColorHint(0);
		goodsList.setOnItemClickListener(new GoodsItemClickListener(this));
		dataCache = ImageLoader.getInstance(this);
	}

	
	private void initSearch() {
		titleView = (TextView) findViewById(R.id.popu_title);
		titleView.setText("精品推荐");

		ImageButton backBtn = (ImageButton) findViewById(R.id.backbtn);
		backBtn.setVisibility(View.GONE);
		backBtn.setImageResource(R.drawable.icon_back);
		backBtn.setOnClickListener(new BackClickListener(this));

		searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
		searchInput.setHint("药品名字、药品或功效描述...");

		ImageView dropDownBtn = (ImageView) findViewById(R.id.dropdown_btn);
		ArrayAdapter adapter = new ArrayAdapter(BuyMedicine.this,android.R.layout.simple_dropdown_item_1line, getSearchItems());
		// Suggestions from the search history appear after one typed character. The adapter is
		// built once from the history read at this point.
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

		// The tab contents are inflated into the content view before any tab is added, because
		// setContent(id) looks the id up there. The lookups in initSearch, initMainViews and
		// initGallery also depend on this step.
		LayoutInflater.from(this).inflate(R.layout.unamed_main,
				tabHost.getTabContentView(), true);

		for (int i = 0; i < tabTags.length; i++) {
			tabHost.addTab(tabHost.newTabSpec(tabTags[i]).setIndicator("")
					.setContent(tabContents[i]));
			ViewGroup tabView = (ViewGroup) tabWidget.getChildAt(i);
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			tabView.addView(createTabView(tabTitles[i], tabIcons[i]), params);
		}

		//通过反射替换TabWidget底部的分隔条
		Drawable leftImg = getResources().getDrawable(R.drawable.tab_without_frame);
		Integer currentVersion = Integer.valueOf(android.os.Build.VERSION.SDK);
		// Build.VERSION.SDK is a numeric string. Up to level 7 the divider fields carry different
		// names, so each branch reaches its own private fields. If reflection fails, it is only
		// logged and the default divider stays.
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

		// Backgrounds are set only for the tab current at this point, tab 0. setCurrentTab in
		// onCreate runs after this, so a later tab change is left to TabChangeListener.
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			View view = tabWidget.getChildAt(i);
			if (tabHost.getCurrentTab() == i) {
				view.setBackgroundDrawable(getResources().getDrawable(R.drawable.selected_tab_indicator));
			} else {
				view.setBackgroundResource(android.R.color.transparent);
			}
		}
		tabHost.setOnTabChangedListener(new TabChangeListener(this));
	}
	
	/**
	 * Shows the keyword area with the spinner, with clear history hidden.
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
	 * Hides the keyword area and spinner and shows clear history.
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
	 * Shows the keyword area and clear history, with the spinner hidden.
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
		userInfo = AppContext.getInstance().getUserInfo();
		activityManager = DataTask.getInstance();
		activityManager.getActivities().add(this);
		cacheManager = DataStore.getInstance();
		// Order matters here. initTabs inflates the views the other init methods look up.
		// initMainViews sets goodsList and fills recommendItems before initGallery binds them to
		// an adapter.
		initTabs();
		initSearch();
		initMainViews();
		initGallery();
		ActivityTracker.getInstance().register(this);

		// With no network, a toast is shown and setup still continues.
		if (!NetworkUtil.isNetworkAvailable(this)) {
	        Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
	    }

		// The tab to open comes from the "selected" extra and defaults to 0. The "type" data loads
		// whichever tab is shown.
		int selectedTab = getIntent().getIntExtra("selected", 0);
		tabHost.setCurrentTab(selectedTab);
		new LoadTask(this).execute(new String[] { "type" });
	}

	
	@Override
	protected void onDestroy() {
		// The cache is released before the activity is torn down.
		cacheManager.release();
		super.onDestroy();
	}

	//点击device的后退键的时候调用
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isExit = false;
		// Back does not return through the task stack. It always starts Home and finishes this
		// activity, and the key is consumed.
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
		// The history is created on first use, so this works before or after initSearch.
		if (searchHistory == null) {
			searchHistory = SearchHistory.getInstance(this);
		}
		return searchHistory.getItems("0");
	}

	//Activity重新启动时调用
	@Override
	protected void onRestart() {
		// Without a logged-in uid, the activity falls back to the first tab. Otherwise the status
		// counts or the cart are reloaded only when their data is empty and their tab is showing.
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
	 * These static accessors and invokers let the listener and task classes read and replace this
	 * activity's private state. Each setter returns the value it stored, so a caller can assign
	 * and use it in one expression.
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

	public static int addTotalQuantity(BuyMedicine medicine, int amount) {
		// Adds to the running total and returns the new total.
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
}
