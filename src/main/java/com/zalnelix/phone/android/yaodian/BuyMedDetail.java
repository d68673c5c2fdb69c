/*
 * Product detail screen. onCreate checks the network, starts a worker thread and reads the "data"
 * extra, whose "id" drives LoadDataTask. That task fetches the full product, stores it as
 * detailData, then fills the title, price, image flipper and HTML description. The count tasks and
 * the buy, cart and hub listeners are static nested classes. They reach this screen's private
 * state through its static accessors, so detailData must be set before the image task or a button
 * uses it. Adding to the cart posts to the server from the worker thread and reports back on the
 * UI thread.
 */
package com.zalnelix.phone.android.yaodian;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.yaodian.util.DetailListener;
import com.zalnelix.phone.android.yaodian.util.HttpUtil;
import com.zalnelix.phone.android.yaodian.util.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.ResultChecker;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.analysis.utils.NetworkUtil;

/**
 * Product detail screen. It registers with the shared GlobalContext, flips product images on horizontal
 * flings and saves the cart on destroy.
 */
public class BuyMedDetail extends BaseActivity implements
		DetailListener, GestureDetector.OnGestureListener
{
    private static final int DEFAULT_FLAG = 1;
	public static final String TAG = "HealthDetail";
	public static final int REQUEST_CODE = 1001;
	/**
	 * The product passed in by the list screen; only its "id" is used, to build the detail URL.
	 */
	private HashMap data;
	/**
	 * The full product from the server, null until LoadDataTask succeeds; the image task and
	 * goodsRow read it.
	 */
	private HashMap detailData;
	// 图片加载器
	private ImageLoader imageLoader;
	// 数据库
	private DataStore dataStore = null;
	// 当前登录的用户信息
	private UserInfo userInfo = null;
	// 购物车中商品数量的显示TextView
	private TextView cartCountView = null;
	// 认领商品数量的显示TextView
	private TextView claimCountView = null;
	// 游走图片
	private ViewFlipper imageFlipper;
	// 游走监听器
	private GestureDetector gestureDetector;
	// 底部菜单Layout
	private LinearLayout footerLayout;
	/**
	 * Taken from GlobalCache in initData and written through dataStore in onDestroy.
	 */
	private ArrayList cartItems = null;
	private GlobalContext sessionManager;
	/**
	 * Bound to handlerThread's looper, so the add-to-cart POST runs off the main thread.
	 */
	private Handler workerHandler;
	/**
	 * Started in onCreate before its looper is read, and quit in onDestroy.
	 */
	private final HandlerThread handlerThread = new HandlerThread(
			"AppHandlerThread");
	private ScrollView scrollView;
	private ProgressDialog progressDialog;
	private WebView webView;

	/**
	 * Form-encodes the text as UTF-8, so "a b" becomes "a+b"; if the encoding is unsupported it
	 * returns "".
	 */
	private String encodeUrl(String query)
	{
		String encoded = "";
		try
		{
			encoded = URLEncoder.encode(query, "utf-8");
		}
		catch (UnsupportedEncodingException e)
		{
			;
		}
		return encoded;
	}

	/**
	 * 
	 * 初始化标题栏
	 * 
	 */
	private void initTitleBar()
	{
		TextView titleView = (TextView) findViewById(R.id.title_content);
		titleView.setText("化妆商城");

		ImageButton actionButton = (ImageButton) findViewById(R.id.title_action_button);
		actionButton.setImageResource(R.drawable.button_back_selector);
		actionButton.setVisibility(View.VISIBLE);
		actionButton.setOnClickListener(new TitleBackListener(this));
	}

	/**
	 * These static accessors let the static nested tasks and listeners read and write this
	 * screen's private fields through the host each one holds.
	 */
	public static ProgressDialog setProgressDialog(BuyMedDetail dett,
			ProgressDialog dialog)
	{
		return dett.progressDialog = dialog;
	}

	public static HashMap getDetailData(BuyMedDetail dett)
	{
		return dett.detailData;
	}

	public static void bindDetailFor(BuyMedDetail dett, HashMap data)
	{
		dett.bindDetail(data);
	}

	public static HashMap setDetailData(BuyMedDetail dett, HashMap data)
	{
		return dett.detailData = data;
	}

	public static Handler getWorkerHandler(BuyMedDetail dett)
	{
		return dett.workerHandler;
	}

	public static UserInfo getUserInfo(BuyMedDetail dett)
	{
		return dett.userInfo;
	}

	public static DataStore getDataStore(BuyMedDetail dett)
	{
		return dett.dataStore;
	}

	public static HashMap getData(BuyMedDetail dett)
	{
		return dett.data;
	}

	public static ViewFlipper getImageFlipper(BuyMedDetail dett)
	{
		return dett.imageFlipper;
	}

	public static LinearLayout getFooterLayout(BuyMedDetail dett)
	{
		return dett.footerLayout;
	}

	public static ImageLoader getImageLoader(BuyMedDetail dett)
	{
		return dett.imageLoader;
	}

	public static ProgressDialog getProgressDialog(BuyMedDetail dett)
	{
		return dett.progressDialog;
	}

	public static TextView getCartCountView(BuyMedDetail dett)
	{
		return dett.cartCountView;
	}

	public static ScrollView getScrollView(BuyMedDetail dett)
	{
		return dett.scrollView;
	}

	public static TextView getClaimCountView(BuyMedDetail dett)
	{
		return dett.claimCountView;
	}

	public static void triggerTitleBar(BuyMedDetail dett)
	{
		dett.initTitleBar();
	}

	/**
	 * 
	 * 创建每个商品的详细信息
	 * 
	 */
	private void bindDetail(HashMap product)
	{
		initViews();
		// 购买按钮
		Button buyButton = (Button) findViewById(R.id.button_buy);
		// 标题
		TextView titleView = (TextView) findViewById(R.id.detail_title);
		// 市场价
		TextView priceView = (TextView) findViewById(R.id.price_new);
		LinearLayout infoLayout = (LinearLayout) findViewById(R.id.detail_infogroup);
		// 加入购物车按钮
		Button addCartButton = (Button) findViewById(R.id.button_add2cart);

		Log.i("Log", (String) product.get("image"));
		titleView.setText((CharSequence) product.get("name"));
		// The price string is shown as sent, after a ￥ sign.
		priceView.setText("￥" + (String) product.get("sellprice"));
		buyButton.setOnClickListener(new BuyClickListener(BuyMedDetail.this));
		addCartButton.setOnClickListener(new AddCartClickListener(BuyMedDetail.this));

		loadWebDetail(product);
	}

	/**
	 * 
	 * 加载商品详情网页
	 * 
	 */
	private void loadWebDetail(HashMap product)
	{
		webView = (WebView) BuyMedDetail.this.findViewById(R.id.web_product);
		webView.setWebViewClient(new DetailWebViewClient(BuyMedDetail.this));
		webView.setWebChromeClient(new DetailChromeClient(BuyMedDetail.this));
		webView.requestFocus();

		WebSettings settings = webView.getSettings();
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

		// 设置webview支持javascript
		settings.setJavaScriptEnabled(true);
		// 禁止webview文件存取
		settings.setAllowFileAccess(false);
		// 设置webview支持缩放
		settings.setBuiltInZoomControls(true);
		// 设置webview支持概览模式
		settings.setUseWideViewPort(false);
		// 不保存密码
		settings.setSavePassword(false);
		// 不保存表单数据
		settings.setSaveFormData(false);
		// 尺寸
		settings.setTextSize(WebSettings.TextSize.LARGEST);
		settings.setSupportZoom(true);

		// 获得屏幕分辨率，根据分辨率设置宽度
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// For example, a 320-pixel-wide screen starts at 30 percent and a 480-pixel-wide screen at
		// 60 percent.
		int id = dm.widthPixels < 400 ? 30 : 60;
		webView.setInitialScale(id);

		webView.setHorizontalScrollBarEnabled(false);

		// Loaded as inline HTML with about:blank as its base, so nothing is fetched for the page
		// itself.
		webView.loadDataWithBaseURL("about:blank", (String) product.get("speci"), "text/html", "utf-8", null);

	}

	/**
	 * 
	 * 初始化视图
	 * 
	 */
	private void initViews()
	{
		gestureDetector = new GestureDetector(this);
		this.imageFlipper = new ViewFlipper(this);

		startDetailLoad();

		// 图片容器
		LinearLayout imageLayout = (LinearLayout) findViewById(R.id.detail_imagegroup);
		imageLayout.addView(imageFlipper);
	}

	/**
	 * 
	 * 初始化各种计数器
	 * 
	 */
	private void initCounters()
	{
		cartCountView = (TextView) findViewById(R.id.detail_cartcount);
		cartCountView.setText("(0)条");
		LinearLayout layout = (LinearLayout) findViewById(R.id.detail_cartgroup);
		new LoadCartCountTask(BuyMedDetail.this).execute(new String[0]);
		layout.setOnClickListener(new OpenCartListener(BuyMedDetail.this));

		claimCountView = (TextView) findViewById(R.id.detail_reservecount);
		claimCountView.setText("(0)件");
		LinearLayout layout1 = (LinearLayout) findViewById(R.id.detail_reservegroup);
		new LoadClaimCountTask(BuyMedDetail.this).execute(new String[0]);
		layout1.setOnClickListener(new OpenClaimListener(BuyMedDetail.this));
	}

	/**
	 * 
	 * 初始化数据，包括购物车，同步数据
	 * 
	 */
	private void initData()
	{
		footerLayout = (LinearLayout) findViewById(R.id.footer_layout);
		cartItems = GlobalCache.getInstance().getCartItems();
		scrollView = (ScrollView) findViewById(R.id.detail_main);
		imageLoader = ImageLoader.getInstance(this);
		new LoadDataTask(BuyMedDetail.this).execute(new Void[0]);
	}

	/**
	 * 
	 * 加载每个商品细节信息
	 * 
	 */
	private void startDetailLoad()
	{
		new LoadDetailTask(this).execute(new String[0]);
	}

	/**
	 * 
	 * 实例化数据
	 * 
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buymed_detail);
		if (!NetworkUtil.getNetStatus(this))
		{
			Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT)
					.show();
			return;
		}
		this.dataStore = DataStore.getInstance();
		userInfo = GlobalCache.getInstance().getUserInfo();
		sessionManager = GlobalContext.getInstance();
		// Registers this activity with the shared GlobalContext for its callbacks.
		sessionManager.getActs().add(this);
		this.handlerThread.start();
		this.workerHandler = new Handler(this.handlerThread.getLooper());
		// The extra must be a serializable HashMap that holds "id".
		this.data = (HashMap) getIntent().getSerializableExtra("data");
		GlobalContext.getInstance().registerAct(this);
		initData();
		initCounters();
		if (this.detailData != null)
		{
			initTitleBar();
			bindDetail(this.detailData);
		}

	}

	/**
	 * 
	 * 销毁时保存购物车数据
	 * 
	 */
	protected void onDestroy()
	{
		// 无网络时onCreate提前返回，dataStore未初始化
		if (dataStore != null)
		{
			dataStore.save(this.cartItems);
		}
		this.handlerThread.quit();
		GlobalContext.getInstance().unregisterAct(this);
		super.onDestroy();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Only the horizontal distance counts, with a 120-pixel threshold. For example, pressing
		// at x=300 and lifting at x=150 gives 150, which shows the next image; moving from 150 to
		// 300 gives -150, which shows the previous one. Velocity is ignored.
		if ((e1.getX() - e2.getX()) > 120) { // 当e1（按下时）的location比e2的大时，认为是向左滑动。
	            this.imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.layout.go_in));
	            this.imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.layout.zoom_out));
	            this.imageFlipper.showNext();
	            return true;
	        }
	        if ((e1.getX() - e2.getX()) < -120) {
	            this.imageFlipper.setInAnimation(AnimationUtils.loadAnimation(this, R.layout.go_out));
	            this.imageFlipper.setOutAnimation(AnimationUtils.loadAnimation(this, R.layout.zoom_in));

	            this.imageFlipper.showPrevious();
	            return true;
	        }
	        return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public View getContentView() {
		return null;
	}

	@Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (gestureDetector != null) {
            if (gestureDetector.onTouchEvent(event)) {
                event.setAction(MotionEvent.ACTION_CANCEL);
            }
        }
        return super.dispatchTouchEvent(event);
    }

	/** The product's fields as strings (a JSON array or object as its text), or null when the reply is no object. */
	static HashMap readProduct(String url) {
		String resp = HttpUtil.get(url);
		try {
			JSONObject json = new JSONObject(resp.trim());
			HashMap product = new HashMap();
			for (Iterator keys = json.keys(); keys.hasNext();) {
				String key = (String) keys.next();
				product.put(key, json.optString(key, ""));
			}
			return product;
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Puts "detail" into the first placeholder of url_goods and appends the id; for example, id 42
	 * ends the URL with "&id=42".
	 */
	static String productUrl(BuyMedDetail host) {
		return MessageFormat.format(host.getString(R.string.url_goods), "detail") + "&id=" + getData(host).get("id");
	}

	/**
	 * Puts the user's uid and "cart" into the two placeholders of url_userinfo; userInfo must be
	 * non-null.
	 */
	static String cartUrl(BuyMedDetail host) {
		return MessageFormat.format(host.getString(R.string.url_userinfo), getUserInfo(host).uid, "cart");
	}

	/** Loads the product of the "data" extra and shows it. */
	static class LoadDataTask extends AsyncTask<Void, Void, HashMap> {
		private final BuyMedDetail host;

		LoadDataTask(BuyMedDetail host) {
			this.host = host;
		}

		@Override
		protected void onPreExecute() {
			setProgressDialog(host, ProgressDialog.show(host, null, host.getString(R.string.loading), true, true));
		}

		@Override
		protected HashMap doInBackground(Void... params) {
			return readProduct(productUrl(host));
		}

		@Override
		protected void onPostExecute(HashMap product) {
			getProgressDialog(host).dismiss();
			if (product == null) {
				Toast.makeText(host, R.string.network_error, Toast.LENGTH_SHORT).show();
				return;
			}
			// detailData is stored before binding, because bindDetail starts the image task, which
			// reads it.
			setDetailData(host, product);
			triggerTitleBar(host);
			bindDetailFor(host, product);
		}
	}

	/** Puts the product's images (its "images", comma-separated) in the flipper. */
	static class LoadDetailTask extends AsyncTask<String, Void, String[]> {
		private final BuyMedDetail host;

		LoadDetailTask(BuyMedDetail host) {
			this.host = host;
		}

		@Override
		protected String[] doInBackground(String... params) {
			HashMap product = getDetailData(host);
			String images = product == null ? "" : (String) product.get("images");
			return images == null || images.length() == 0 ? new String[0] : images.split(",");
		}

		@Override
		protected void onPostExecute(String[] urls) {
			for (String url : urls) {
				ImageView image = new ImageView(host);
				// Each view shows the loading drawable until the image loader fills it from its
				// URL.
				image.setImageResource(R.drawable.image_loading);
				getImageFlipper(host).addView(image);
				getImageLoader(host).display(url, image);
			}
		}
	}

	/** Shows how many goods the user's cart holds; none without a log in. */
	static class LoadCartCountTask extends AsyncTask<String, Void, Integer> {
		private final BuyMedDetail host;

		LoadCartCountTask(BuyMedDetail host) {
			this.host = host;
		}

		@Override
		protected Integer doInBackground(String... params) {
			if (!ResultChecker.isNotEmpty(getUserInfo(host).uid)) {
				return 0;
			}
			try {
				return new JSONArray(HttpUtil.get(cartUrl(host)).trim()).length();
			} catch (Exception e) {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer count) {
			getCartCountView(host).setText("(" + count + ")条");
		}
	}

	/** Shows how many of the product have been claimed (its "reserve"). */
	static class LoadClaimCountTask extends AsyncTask<String, Void, String> {
		private final BuyMedDetail host;

		LoadClaimCountTask(BuyMedDetail host) {
			this.host = host;
		}

		@Override
		protected String doInBackground(String... params) {
			// Fetches the product again on its own, independent of LoadDataTask; a failed fetch
			// shows "0".
			HashMap product = readProduct(productUrl(host));
			return product == null ? "0" : (String) product.get("reserve");
		}

		@Override
		protected void onPostExecute(String count) {
			getClaimCountView(host).setText("(" + count + ")件");
		}
	}

	/** The product as one goods row of an order: id, name, spec, price and quantity 1. */
	static HashMap goodsRow(BuyMedDetail host) {
		HashMap product = getDetailData(host);
		HashMap goods = new HashMap();
		goods.put("goods_id", product.get("id"));
		goods.put("goods_name", product.get("name"));
		goods.put("speci", product.get("spec"));
		goods.put("price", product.get("sellprice"));
		goods.put("goods_image", product.get("image"));
		goods.put("quantity", "1");
		return goods;
	}

	/** Without a log in, opens the log in; else runs the action. */
	static boolean needsLogin(BuyMedDetail host) {
		if (ResultChecker.isNotEmpty(getUserInfo(host).uid)) {
			return false;
		}
		host.startActivity(new Intent(host, UserLogin.class));
		return true;
	}

	/** Buys the product at once: the order form with this one row. */
	static class BuyClickListener implements View.OnClickListener {
		private final BuyMedDetail host;

		BuyClickListener(BuyMedDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			if (needsLogin(host)) {
				return;
			}
			ArrayList goods = new ArrayList();
			goods.add(goodsRow(host));
			Intent intent = new Intent();
			// Sends the order form a list with this single row, with buy_flag set to "1".
			intent.setClassName(host, "com.zalnelix.phone.android.yaodian.BuymedBuyNow");
			intent.putExtra("buy_flag", "1");
			intent.putExtra("data", goods);
			host.startActivity(intent);
		}
	}

	/** Adds the product to the user's cart on the server, then counts the cart again. */
	static class AddCartClickListener implements View.OnClickListener {
		private final BuyMedDetail host;

		AddCartClickListener(BuyMedDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			if (needsLogin(host)) {
				return;
			}
			// The same row plus "act"="add" is posted from the worker thread, and the result is
			// handled back on the UI thread.
			final HashMap data = goodsRow(host);
			data.put("act", "add");
			getWorkerHandler(host).post(new Runnable() {
				public void run() {
					final String resp = HttpUtil.post(cartUrl(host), data);
					host.runOnUiThread(new Runnable() {
						public void run() {
							// Success means a non-empty reply that does not start with "-"; for
							// example, "1" counts as added and "-1" as failed. The cart is counted
							// again either way.
							boolean added = ResultChecker.isNotEmpty(resp) && !resp.trim().startsWith("-");
							Toast.makeText(host, added ? "已加入购物车" : "加入购物车失败", Toast.LENGTH_SHORT).show();
							new LoadCartCountTask(host).execute(new String[0]);
						}
					});
				}
			});
		}
	}

	/** The cart and the claims are tabs of the shop's hub, which (like the order form) this screen names. */
	static void openHub(BuyMedDetail host, int tab) {
		Intent intent = new Intent();
		intent.setClassName(host, "com.zalnelix.phone.android.yaodian.BuyMedicine");
		intent.putExtra("selected", tab);
		host.startActivity(intent);
	}

	static class OpenCartListener implements View.OnClickListener {
		private final BuyMedDetail host;

		OpenCartListener(BuyMedDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			openHub(host, 1);
		}
	}

	static class OpenClaimListener implements View.OnClickListener {
		private final BuyMedDetail host;

		OpenClaimListener(BuyMedDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			openHub(host, 2);
		}
	}

	static class TitleBackListener implements View.OnClickListener {
		private final BuyMedDetail host;

		TitleBackListener(BuyMedDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.finish();
		}
	}

	/** Keeps links of the detail page in the page; the page's end scrolls the detail back to its top. */
	static class DetailWebViewClient extends WebViewClient {
		private final BuyMedDetail host;

		DetailWebViewClient(BuyMedDetail host) {
			this.host = host;
		}

		/**
		 * Scrolls the outer detail view back to the top once the description has finished loading.
		 */
		@Override
		public void onPageFinished(WebView view, String url) {
			getScrollView(host).scrollTo(0, 0);
		}
	}

	static class DetailChromeClient extends WebChromeClient {
		DetailChromeClient(BuyMedDetail host) {
		}
	}
}
