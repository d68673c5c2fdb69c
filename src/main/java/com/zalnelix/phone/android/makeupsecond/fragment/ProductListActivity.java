/*
 * Hosts a pull-to-refresh list whose two header views hold an auto-paging image carousel and a
 * three-tab bar: nearby shops, star kit articles and a product library. invisibleOnScreen must run
 * before any tab click or refresh. It builds the headers once and picks the starting mode: shop
 * mode when a city and coordinates are known, article mode otherwise. The tab methods then swap
 * adapters on the same nearshop_listView, and nearShopListener(flag) rebinds its refresh, click
 * and scroll handlers. Request callbacks fill the shared lists shopbeans, articals and totalBeans
 * and clear the isloading and isover flags. Likes by users who are not logged in are mirrored in a
 * local SQLite table named unloginzan.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ant.liao.GifView;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.activity.Welcome;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.product.activity.CityLocationActivity;
import com.zalnelix.phone.android.makeupsecond.product.activity.NearShopActivity;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.product.adapter.NearShopAdapter;
import com.zalnelix.phone.android.makeupsecond.product.adapter.ProductListAdapterOld;
import com.zalnelix.phone.android.makeupsecond.product.bean.AutoImageBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.LoacationBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.NearShopBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.product.view.MyViewpager;
import com.zalnelix.phone.android.makeupsecond.share.common.MakeupShareContentCustomizeCallback;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.JifenRule;
import com.zalnelix.phone.android.makeupsecond.user.activity.MyLuckyColorActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import m.framework.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductListActivity extends BaseActivity {
	/**
	 * One flag per tab: index 0 is shops, 1 is articles and 2 is products. The header tab
	 * listeners in shop mode set a flag before calling the click method, so that click skips
	 * restoring the saved scroll position. Each click method resets its own flag to false.
	 */
	private Boolean isItem[] = {false, false, false};
	/**
	 * The first visible list position saved for each tab by the scroll listener in
	 * nearShopListener, using the same indexing as isItem. The tab click methods pass it to
	 * list1.setSelection to return to where that tab was left.
	 */
	private int item[] = new int[3];
	private int isflags = 0;
	/**
	 * True while a shop, article or product request is running and false once it ends. The pull-up
	 * handlers check it so a second page request does not start on top of one still running.
	 */
	private boolean isloading = false; 
    /**
     * Set when an article or product page comes back empty while the list already has items. It
     * stops further article pull-ups until the next request's onStart clears it.
     */
    private boolean isover = false; 
    /**
     * Location snapshot from GoLoaction. Its city name and coordinates fill the location-based
     * shop list URL.
     */
    private LoacationBean be;
    private boolean mIsBeingDragged;
    private float mLastMotionX;
    private float mLastMotionY;
    private float xDistance;
    private float yDistance;
    // 商品
	@ViewInject(R.id.product_listView)
	PullToRefreshListView lstView;
	/**
	 * Header copy of the product tab, found in product_head1 rather than injected. The tab click
	 * methods recolor it together with the injected mainproduct so both tab bars always match; the
	 * taozhuang and nearshop pairs work the same way.
	 */
	private TextView product;
	@ViewInject(R.id.product)
	private TextView mainproduct;
	ImageView product_image;
	@ViewInject(R.id.product_image)
	ImageView mainproduct_image;
	/**
	 * Product library rows shown through ProductListAdapterOld. initData replaces them on refresh
	 * and appends each later page.
	 */
	private List<ProductListItemBean> totalBeans = new ArrayList<ProductListItemBean>();
	private ProductListAdapterOld adapter;
	@ViewInject(R.id.product_img_ar)
	ImageView ar_imgv;
	@ViewInject(R.id.product_btn_search)
	Button btnSearch;
	// 套装
	@ViewInject(R.id.taozhuang_listView)
	PullToRefreshListView taozhuang_lstView;
	private TextView taozhuang;
	@ViewInject(R.id.taozhuang)
	private TextView maintaozhuang;
	ImageView taozhuang_image;
	@ViewInject(R.id.taozhuang_image)
	ImageView maintaozhuang_image;
	// 附近商铺
	RelativeLayout content_auto;
	RelativeLayout loadi;
	RelativeLayout err;
	RelativeLayout succe;
	RelativeLayout wanzheng;
	@ViewInject(R.id.wanzheng)
	RelativeLayout mainwanzheng;
	@ViewInject(R.id.inivs)
	private LinearLayout inivs;
	@ViewInject(R.id.loading_layout)
	private LinearLayout loadingLayout;
	@ViewInject(R.id.request_error_layout)
	private LinearLayout requestErrorLayout;
	
	// 标记正在点赞
	boolean canZan = true;
	/**
	 * canDel and canLike gate the delete and like clicks the same way canZan gates favorites: each
	 * is false from its request's onStart until success or failure, so repeated taps are ignored
	 * while a call is in flight.
	 */
	boolean canDel = true;
	boolean canLike = true;
	/**
	 * Message codes for handler. CANCEL, SUCCESS and FAIL come from OneKeyShareCallback with the
	 * article id in obj; NEXT comes from the carousel paging thread.
	 */
	private static final int SUCCESS = 1;
	private static final int CANCEL = 0;
	private static final int FAIL = 2;
	private static final int NEXT = 3;
	/**
	 * Page size used for shop paging arithmetic and the product row count. Article requests ask
	 * for 5 rows instead.
	 */
	private static final int ROW = 10;
	/**
	 * Used both for the login screen and the city picker, so onActivityResult treats any result
	 * carrying data as a city choice.
	 */
	private static final int REQUEST_CODE_LOGIN = 1001;
	LinearLayout dots_content;
	/**
	 * Article rows shared by reference with BeautyListAdapter. doFavor2, doLike, doShare,
	 * doComment and attHttp index into it by adapter position.
	 */
	public List<ArticalBean> articals = new ArrayList<ArticalBean>();
	private List<ImageView> dots;
	/**
	 * Set in invisibleOnScreen and used to size images. Full article images are screenWidth square
	 * or screenWidth by screenWidth/2, half images are screenWidth/2 square, and the carousel is
	 * screenWidth/2 tall; on a 1080-pixel screen that gives 1080, 540 and 540.
	 */
	private int screenWidth = 0;
	/**
	 * Current carousel page, written by the page-change listener and read by the NEXT message to
	 * pick the following page.
	 */
	private int auto_img_page = 0;
	/**
	 * Carousel slides parsed from the slide list response. The field stays null until the first
	 * successful load, and MyImgAdapter and the NEXT message both index into it.
	 */
	private AutoImageBean beans[];
	/**
	 * Logged-in user id read from preferences, or an empty string when nobody is logged in.
	 * Several click handlers reread it before use because login can change while the screen is
	 * open; the request URLs embed it.
	 */
	String uid;
	// 套装
	public BeautyListAdapter listAdapter;
	private View head;
	
	@ViewInject(R.id.city_change_linear)
    private LinearLayout cityChangeLinear;
	@ViewInject(R.id.city_tv)
	private TextView cityTv;
	
	public MyViewpager auto_img_viewpager;
	
	/**
	 * Inner ListView of nearshop_listView. It is non-null only after the headers are built, and
	 * that null check keeps invisibleOnScreen from adding the headers twice.
	 */
	private ListView list1;
	private NearShopAdapter nearada;
	@ViewInject(R.id.nearshop_listView)
	PullToRefreshListView nearshop_listView;
	TextView nearshop;
	@ViewInject(R.id.nearshop)
	TextView mainnearshop;
	ImageView nearshop_image;
	@ViewInject(R.id.nearshop_image)
	ImageView mainnearshop_image;
	/**
	 * Nearby shop rows. A shop refresh replaces the whole list with a new one, and later pages
	 * append to it.
	 */
	private List<NearShopBean> shopbeans = new ArrayList<NearShopBean>();
	// 图片加载器
	ImageLoader imageloader;

	/**
	 * Shared database handle and cursor for the logged-out like callbacks, which close them in
	 * their finally blocks.
	 */
	SQLiteDatabase sdb;
	Cursor cu;

	// Made when the receiver is registered, so onDestroy unregisters only a registered one.
	private ChangeReceiver cr;
	// 是否手动定位
	private boolean isshoudongdingwei = false;
	/**
	 * True in shop mode, whether chosen by location or by a city-change broadcast. initView uses
	 * it to pick the first adapter, and the item click handler only opens shop rows while it is
	 * set.
	 */
	private boolean isDingWei = false;
	
	/**
	 * Only inflates the layout and binds the annotated fields. Headers, adapters, the receiver and
	 * all requests are set up later by invisibleOnScreen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makeup_fragment_product1);
		ViewUtils.inject(this);
	}

	/**
	 * Runs on the main looper, so share callbacks and the carousel thread can post here and the
	 * view work still happens on the UI thread. On SUCCESS it reports the share for the article id
	 * in msg.obj. On NEXT it advances the carousel and wraps around: with 4 slides, page 3 goes to
	 * 0 and page 1 goes to 2.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// NEXT messages carry no obj, so articleID becomes the text "null" there; only the
			// SUCCESS branch reads it.
			String articleID = String.valueOf(msg.obj);
			switch (msg.what) {
			case CANCEL:
				MUToast.makeText(ProductListActivity.this, "取消微信分享", MUToast.LENGTH_SHORT).show();
				break;
				
			case SUCCESS:
				MUToast.makeText(ProductListActivity.this, "微信分享成功", MUToast.LENGTH_SHORT).show();
				// 重新请求该文章的share接口
				HttpUtils httpUtils = HttpHelper.getHttpUtils();
				// Cache expiry 0 on both settings keeps this GET from being answered out of the
				// xUtils HTTP cache, so each share is sent to the server. The response is not
				// read.
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.configCurrentHttpCacheExpiry(0);
				String url = "http://api.makeup.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
				url = MessageFormat.format(url, articleID,uid);
				url = StringUtil.addUrlVersion(ProductListActivity.this, url);
				httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						
					}
					
					@Override
					public void onFailure(HttpException error, String msg) {
						
					}
				});
				break;
			case FAIL:
				MUToast.makeText(ProductListActivity.this, "微信分享失败", MUToast.LENGTH_SHORT).show();
				break;
			case NEXT:
				// beans is read here, so a NEXT tick needs a loaded carousel; ticks only start
				// once MyImgAdapter has been set up with beans.
				if(auto_img_page==beans.length-1){
				   auto_img_viewpager.setCurrentItem(0);
				}
				else{
				auto_img_viewpager.setCurrentItem(auto_img_page+1);
				}
				break;
			}
			// This logs for every message, including the NEXT tick every five seconds.
			Logger.i("微信分享返回");
		}
	};
	CommonDialog ydDialog;
	CommonDialog confirmDialog;
	CommonDialog attDialog;

	/**
	 * Chooses the starting mode and builds the headers. If the city, latitude or longitude is
	 * empty it takes article mode, but only while articals is empty. Otherwise it takes shop mode,
	 * but only while shopbeans is empty. Either branch also requires list1 to be null, so the
	 * inflation, listener wiring and receiver registration run at most once; later calls do
	 * nothing.
	 */
	public void invisibleOnScreen(){
		be = GoLoaction();
        // A null field is not equal to "" here, so only fields holding exactly an empty string
        // push the screen into article mode.
        if("".equals(be.getCityname())||"".equals(be.getLatitude())||"".equals(be.getLongitude())){
        	if (articals != null && articals.size() == 0) {
        		isDingWei = false;
            if (list1 == null) {
            	
			head = LayoutInflater.from(this).inflate(R.layout.product_head, null);
			View headview1 = LayoutInflater.from(this).inflate(R.layout.product_head1, null);
			auto_img_viewpager = (MyViewpager) head.findViewById(R.id.auto_img_viewpager);
			dots_content = (LinearLayout) head.findViewById(R.id.dots_content);
			content_auto = (RelativeLayout) head.findViewById(R.id.content_auto);
			loadi=(RelativeLayout) head.findViewById(R.id.loadi);
			err=(RelativeLayout) head.findViewById(R.id.err);
			succe=(RelativeLayout) head.findViewById(R.id.succe);
			product = (TextView) headview1.findViewById(R.id.product);
			taozhuang = (TextView) headview1.findViewById(R.id.taozhuang);
			// In article mode the header tab listeners leave isItem alone, so every switch through
			// them restores that tab's saved scroll position.
			product.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					hottxtClick(product);
				}
			});
			taozhuang.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					newtxtClick(taozhuang);
				}
			});
			nearshop = (TextView) headview1.findViewById(R.id.nearshop);
			nearshop_image = (ImageView) headview1.findViewById(R.id.nearshop_image);
			nearshop.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					nearshopClick(nearshop);
				}
			});
			product_image = (ImageView) headview1.findViewById(R.id.product_image);
			wanzheng = (RelativeLayout) headview1.findViewById(R.id.wanzheng);
	        // The header's wanzheng block starts hidden in article mode and visible in shop mode.
	        // The city-change receiver later forces both copies visible.
	        wanzheng.setVisibility(View.GONE);
	        
			// 将自定义的View设置进listview
			list1 = nearshop_listView.getRefreshableView();
			// The carousel header goes in first and the tab bar second, so both sit above every
			// data row of whichever adapter is installed later.
			list1.addHeaderView(head);
			list1.addHeaderView(headview1);
			
			taozhuang.setTextColor(getResources().getColor(R.color.red));
			maintaozhuang.setTextColor(getResources().getColor(R.color.red));
			maintaozhuang_image.setVisibility(View.VISIBLE);
			taozhuang_image = (ImageView) headview1.findViewById(R.id.taozhuang_image);
			mainwanzheng.setVisibility(View.GONE);
			taozhuang_image.setVisibility(View.VISIBLE);
			
			// imageloader, uid and the screen size must be set before initView and the loads,
			// because the adapters and request callbacks read them.
			imageloader = ImageLoader.getInstance();
			uid = PreferenceUtil.getAgency(this).getShared(getApplicationContext(), "login_userid", "");
			screenWidth = getWindowManager().getDefaultDisplay().getWidth();
			screenHeight = getWindowManager().getDefaultDisplay().getHeight();
			initReceiver();
			initDialog();
			initView();
			// The article list and the carousel load in parallel, on separate request handlers.
			loadArticals(true);
			
			loadAutoImage();
			}
        	}
        }else{
        	// 加载数据
			if (shopbeans != null && shopbeans.size() == 0) {
				// Set before initView so it installs NearShopAdapter and the shop listeners rather
				// than the article adapter.
				isDingWei = true;
				if (list1 == null) {
					head = LayoutInflater.from(this).inflate(R.layout.product_head, null);
					View headview1 = LayoutInflater.from(this).inflate(R.layout.product_head1, null);
					auto_img_viewpager = (MyViewpager) head.findViewById(R.id.auto_img_viewpager);
					dots_content = (LinearLayout) head.findViewById(R.id.dots_content);
					content_auto = (RelativeLayout) head.findViewById(R.id.content_auto);
					nearshop = (TextView) headview1.findViewById(R.id.nearshop);
					nearshop_image = (ImageView) headview1.findViewById(R.id.nearshop_image);
					loadi=(RelativeLayout) head.findViewById(R.id.loadi);
					err=(RelativeLayout) head.findViewById(R.id.err);
					succe=(RelativeLayout) head.findViewById(R.id.succe);
					product = (TextView) headview1.findViewById(R.id.product);
					taozhuang = (TextView) headview1.findViewById(R.id.taozhuang);
					
					product.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Setting the flag before the call makes hottxtClick skip the scroll
							// restore for this click. Clicks that reach the @OnClick copies leave
							// it false and restore the position.
							isItem[2] = true;
							hottxtClick(product);
						}
					});
					taozhuang.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							isItem[1] = true;
							newtxtClick(taozhuang);
						}
					});
					nearshop.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							nearshopClick(nearshop);
							isItem[0] = true;
						}
					});
					wanzheng = (RelativeLayout) headview1.findViewById(R.id.wanzheng);
			        wanzheng.setVisibility(View.VISIBLE);
			        taozhuang = (TextView) headview1.findViewById(R.id.taozhuang);
			        taozhuang_image = (ImageView) headview1.findViewById(R.id.taozhuang_image);
			        
			        nearshop.setTextColor(getResources().getColor(R.color.red));
					nearshop_image.setVisibility(View.VISIBLE);
					mainnearshop.setTextColor(getResources().getColor(R.color.red));
					mainnearshop_image.setVisibility(View.VISIBLE);
					
					product_image = (ImageView) headview1.findViewById(R.id.product_image);
					nearshop = (TextView) headview1.findViewById(R.id.nearshop);
					nearshop_image = (ImageView) headview1.findViewById(R.id.nearshop_image);
					// 将自定义的View设置进listview
					list1 = nearshop_listView.getRefreshableView();
					
					list1.addHeaderView(head);
					list1.addHeaderView(headview1);
					imageloader = ImageLoader.getInstance();
					uid = PreferenceUtil.getAgency(this).getShared(getApplicationContext(), "login_userid", "");
					screenWidth = getWindowManager().getDefaultDisplay().getWidth();
					screenHeight = getWindowManager().getDefaultDisplay().getHeight();
					initReceiver();
					initDialog();
					initView();
					// 加载附近商铺
				  loadNearshop();
				  
					// 加载自动图片
					loadAutoImage();
				}
			}
        }
	}
	
	// 获取定位信息
	private LoacationBean GoLoaction(){
		// Each value comes from the ActivityUtil static when that static is non-null and otherwise
		// from UserService's stored value. The three are chosen separately, so the city can come
		// from one source and the coordinates from another.
		LoacationBean bean = new LoacationBean();
		String cityname;
		if(ActivityUtil.location_code!=null){
		 cityname = ActivityUtil.location_code;
		}else{
		cityname = UserService.getService().getCurrentCityId(this);
		}
		String Longitude;
		String Latitude;
		if(ActivityUtil.location_longitude!=null){
			 Longitude = ActivityUtil.location_longitude;
			}else{
				Longitude = UserService.getService().getCurrentCitylongitude(this);
			}
		if(ActivityUtil.location_latitude!=null){
		     Latitude = ActivityUtil.location_latitude;
		}else{
			 Latitude = UserService.getService().getCurrentCitylatitude(this);
		}
		bean.setCityname(cityname);
		bean.setLatitude(Latitude);
		bean.setLongitude(Longitude);
		return bean;
	}
	
	/**
	 * Always a refresh: page 1, with the list and adapter recreated.
	 */
	private void loadNearshop() {
		loadnearshopDatas(true);
	}
	/**
	 * 按定位请求附近商铺
	 * @param isref
	 */
	private void loadnearshopDatas(final boolean isref) {
		// With isref true it clears shopbeans, installs a fresh NearShopAdapter and requests page
		// 1. With isref false it only requests more when the row count is a multiple of ROW,
		// treating a short last page as the end. For example, 20 rows requests page 3, while 25
		// rows just closes the pull indicator.
		String page;
		String row = "10";
		if (isref) {
			// shopbeans is only ever assigned new lists, so the else branch only sets the page
			// without resetting the adapter.
			if (shopbeans != null) {
				shopbeans.clear();
				page="1";
				nearada = new NearShopAdapter(ProductListActivity.this, screenWidth);
				nearshop_listView.setAdapter(nearada);
				nearshop_listView.setMode(PullToRefreshBase.Mode.BOTH);
				nearshop_listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
				nearshop_listView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
				// Rebinds the refresh, click and scroll handlers for the shop tab, because setting
				// the adapter does not change which tab the listeners serve.
				nearShopListener(1);
			}else{
				page="1";	
			}
			
			String url = "http://api.makeup.example/new/api/index.php/lbs_api/shops_list?local_city={0}&center={1}&page={2}&row={3}";
			// The center parameter joins longitude and latitude with %2c, a URL-encoded comma. For
			// example, 116.3 and 39.9 become 116.3%2c39.9. page and row are already strings, so
			// MessageFormat inserts them unchanged.
			url = MessageFormat.format(url,be.getCityname(),be.getLongitude()+"%2c"+be.getLatitude(),page,row);
		
			// local_city 城市id
			// center 附近经纬度
			// page 页码
			// row 每页多少条数据
			HttpUtils http = new HttpUtils(30000);
			// Cancels the previous shop request on the shared handle, so only the newest response
			// writes shopbeans. loaddats uses the same handle, so a city-based load also replaces
			// a location-based one.
			if (httpHandler2 != null) {
				httpHandler2.cancel(true);
			}
			httpHandler2 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					// isloading is raised from the progress callback rather than onStart.
					isloading = true;
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println("请求附近商铺的信息成功");
					JSONObject json;
					// A null or empty body is skipped, but the refresh indicator is still closed
					// below.
					if (responseInfo.result != null && !"".equals(responseInfo.result)) {
						try {
							json = new JSONObject(responseInfo.result);
							String code = json.getString("code");
							if ("0".equals(code)) {
								JSONArray datas = json.getJSONObject("data").getJSONArray("datas");
								Gson gson = new Gson();
							NearShopBean[] tmp	=gson.fromJson(datas.toString(), NearShopBean[].class);
							List<NearShopBean> list = Arrays.asList(tmp);
							// A refresh swaps in a new list, and nearada is given that list so the
							// adapter and the field point at the same rows.
							shopbeans = new ArrayList<NearShopBean>(list);
							nearada.setDatas(shopbeans);
							nearada.notifyDataSetChanged();
							} else {
								System.out.println("请求附近商 code不为0");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						System.out.println("请求附近商铺无信息");
					}
					// Reached after every success path, including a non-zero code and a JSON
					// error, so the pull indicator always closes.
					isloading = false;
					nearshop_listView.onRefreshComplete();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("请求附近商铺的信息失败");
					isloading = false;
					nearshop_listView.onRefreshComplete();
				}
			});
		} else {
			// ROW rows make a full page. A remainder means the last response was short, so no
			// further page exists.
			int startSize = shopbeans.size();// 目前已有条数
			int rows = ROW;// 每次加载的行数
			if (startSize % rows != 0) {
				// Nothing is requested, but the indicator is closed after 1000 ms so the pull
				// gesture still gets visible feedback.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						nearshop_listView.onRefreshComplete();
					}
				}, 1000);
			} else {
				// Next page number, one-based: 10 rows gives page 2 and 30 rows gives page 4.
				page = (shopbeans.size()/10 +1)+"";
				String url = "http://api.makeup.example/new/api/index.php/lbs_api/shops_list?local_city={0}&center={1}&page={2}&row={3}";
				url = MessageFormat.format(url,be.getCityname(),be.getLongitude()+"%2c"+be.getLatitude(),page,row);
				HttpUtils http = new HttpUtils(30000);
				if (httpHandler2 != null) {
					httpHandler2.cancel(true);
				}
				
				httpHandler2 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						isloading = true;
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("请求附近商铺的信息成功");
						JSONObject json;
						if (responseInfo.result != null && !"".equals(responseInfo.result)) {
							try {
								json = new JSONObject(responseInfo.result);
								String code = json.getString("code");
								if ("0".equals(code)) {
									JSONArray datas = json.getJSONObject("data").getJSONArray("datas");
									Gson gson = new Gson();
								NearShopBean[] tmp	=gson.fromJson(datas.toString(), NearShopBean[].class);
								List<NearShopBean> list = Arrays.asList(tmp);
								List<NearShopBean> tmp1= new ArrayList<NearShopBean>(list);
								// Later pages append to the existing list rather than replacing
								// it, so earlier rows stay in place.
								shopbeans.addAll(tmp1);
								nearada.setDatas(shopbeans);
								nearada.notifyDataSetChanged();

								} else {
									System.out.println("请求附近商 code不为0");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							System.out.println("请求附近商铺无信息");
						}
						isloading = false;
						nearshop_listView.onRefreshComplete();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("请求附近商铺的信息失败");
						isloading = false;
						nearshop_listView.onRefreshComplete();
					}
				});
			}
		}
	}

	private int screenHeight;

	/**
	 * Registers ChangeReceiver for the change_city action. The instance is kept in cr so onDestroy
	 * can unregister it.
	 */
	private void initReceiver() {

		// 注册切换城市的广播接收者
		IntentFilter filter = new IntentFilter();
		// Only this action is filtered; a broadcast with this action switches the screen to
		// city-based shop loading.
		filter.addAction("change_city");

		cr = new ChangeReceiver();
		registerReceiver(cr, filter);

	}

	/**
	 * Article adapter over a list passed by reference, so appends and clears on articals show up
	 * on notifyDataSetChanged. Rows are recycled through ViewHolder, and each bind resets
	 * visibility before applying per-article state.
	 */
	public class BeautyListAdapter extends BaseAdapter {
		private PopupWindow sharePopupView;
		private List<ArticalBean> article;
		private DisplayImageOptions optionsFull;
		private DisplayImageOptions optionsHalf;
		private DisplayImageOptions optionsUser;
		int fullImgHieght = 0;

		/**
		 * Builds three image option sets. optionsHalf decodes at half the display width;
		 * optionsFull and optionsUser are configured the same, at full width.
		 */
		BeautyListAdapter(List<ArticalBean> article) {
			this.article = article;
			WindowManager manager = getWindowManager();
			fullImgHieght = getResources().getDimensionPixelSize(
					R.dimen.makeup_beautylist_img_height);
			optionsFull = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(manager.getDefaultDisplay().getWidth())
					.build();
			optionsHalf = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(manager.getDefaultDisplay().getWidth()/2)
					.build();
		
			optionsUser = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.setInputWidth(manager.getDefaultDisplay().getWidth())
			.build();
		}

		@Override
		public int getCount() {
			return article.size();
		}

		@Override
		public Object getItem(int position) {
			return article.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		/**
		 * Public wrapper for notifyDataSetChanged, called by the logged-out like callbacks once
		 * the local table changes.
		 */
		public void refresh() {
			notifyDataSetChanged();
		}

		/**
		 * Binds one article row. It inflates and caches views on first use, resets visibility
		 * because the view may be recycled, and picks delete, color or follow controls by author.
		 * Click listeners capture this row's article and position. The image layout depends on
		 * article_source and img_full_type, and the like state comes from the server when logged
		 * in and from SQLite otherwise.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ProductListActivity.this).inflate(
						R.layout.home_beauty_list_item, null);
				holder.authorAvatar = (ImageView) convertView.findViewById(R.id.item_author_avatar);
			    holder.user_layout = (LinearLayout) convertView.findViewById(R.id.user_layout);
				holder.authorView = (TextView) convertView.findViewById(R.id.item_author);
				holder.addTimeView = (TextView) convertView.findViewById(R.id.item_time);
				holder.item_author_city = (TextView) convertView.findViewById(R.id.item_author_city);
				holder.item_fwd = (TextView) convertView.findViewById(R.id.item_fwd);
				holder.imgsLayout = (LinearLayout) convertView.findViewById(R.id.item_ll_imgs);
				holder.item_del = (TextView) convertView.findViewById(R.id.item_del);
				holder.imgLeft = (ImageView) convertView.findViewById(R.id.item_img_left);
                holder.load_image_left = (GifView) convertView.findViewById(R.id.load_image_left);
                holder.load_image_left.setGifImage(R.drawable.anim);
                // Each image view's tag holds its loading GIF, so the image loader callback can
                // hide the right spinner through view.getTag() without touching the holder.
                holder.imgLeft.setTag(holder.load_image_left);
                holder.imgRight = (ImageView) convertView.findViewById(R.id.item_img_right);
                holder.load_image_right = (GifView) convertView.findViewById(R.id.load_image_right);
                holder.load_image_right.setGifImage(R.drawable.anim);
                holder.imgRight.setTag(holder.load_image_right);
                holder.imgFull = (ImageView) convertView.findViewById(R.id.item_img_full);
                holder.full_framelayout = (FrameLayout) convertView.findViewById(R.id.full_framelayouts);
                holder.item_img_play_btn = (ImageView) convertView.findViewById(R.id.item_img_play_btn);
                holder.fl_left = (FrameLayout) convertView.findViewById(R.id.fl_left);
			    holder.fl_right = (FrameLayout) convertView.findViewById(R.id.fl_right);
                holder.load_image_full = (GifView) convertView.findViewById(R.id.load_image_full);
                holder.load_image_full.setGifImage(R.drawable.anim);
                holder.imgFull.setTag(holder.load_image_full);
				convertView.setTag(holder);
				holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
				holder.item_zan_ll = (LinearLayout) convertView.findViewById(R.id.item_zan_ll);
				holder.item_zan_count = (TextView) convertView.findViewById(R.id.item_zan_count);
				holder.item_img_zan = (ImageView) convertView.findViewById(R.id.item_img_zan);
				holder.favorView = (TextView) convertView.findViewById(R.id.item_favor_count);
				holder.imgFavor = (ImageView) convertView.findViewById(R.id.item_img_favor);
				holder.shareView = (TextView) convertView.findViewById(R.id.item_share_count);
				holder.favorLayout = (LinearLayout) convertView.findViewById(R.id.item_favor_ll);
				holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
				holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.item_share_ll);
				holder.item_gone=(LinearLayout) convertView.findViewById(R.id.item_gone);
				holder.fenxiang_layout=(LinearLayout) convertView.findViewById(R.id.fenxiang_layout);
				holder.zhuanfa_layout=(LinearLayout) convertView.findViewById(R.id.zhuanfa_layout);
				holder.title_layout=(LinearLayout) convertView.findViewById(R.id.title_layout);
				holder.attention_item=(Button) convertView.findViewById(R.id.attention_item);
				holder.att_linear=(LinearLayout) convertView.findViewById(R.id.att_linear);
				holder.add_img =(ImageView)convertView.findViewById(R.id.add_icon);
				holder.liulan_textview=(TextView)convertView.findViewById(R.id.liulan_textview);
				holder.signature_textView=(TextView)convertView.findViewById(R.id.signature_textView);
				
			
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// The listeners below capture this artical and position. A recycled row gets new
			// listeners on each bind, so clicks always act on the row currently shown.
			final ArticalBean artical = article.get(position);
			
			if (artical.getAuthor() != null) {
				holder.item_author_city.setText(artical.getAuthor().local_city_name);
			}
			if(artical.fwd_flag.equals("1")){
				holder.item_fwd.setVisibility(View.VISIBLE);
			}else{
				holder.item_fwd.setVisibility(View.GONE);
			}
			holder.liulan_textview.setText("浏览 "+artical.count_view);
			if (artical.getAuthor() != null) {
				holder.signature_textView.setText(artical.getAuthor().signature);
				holder.addTimeView.setText(artical.getAuthor().elf_grade_name);
			}
			holder.addTimeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ProductListActivity.this,JifenRule.class);
					startActivity(intent);
				}
			});
			// Defaults for a recycled row; the author branches below turn back on only what this
			// article needs.
			holder.item_gone.setVisibility(View.GONE);
			holder.item_del.setVisibility(View.GONE);
			holder.attention_item.setVisibility(View.GONE);
			holder.att_linear.setVisibility(View.GONE);
			holder.add_img.setVisibility(View.GONE);
			holder.load_image_full.setVisibility(View.VISIBLE);
			holder.load_image_left.setVisibility(View.VISIBLE);
			holder.load_image_right.setVisibility(View.VISIBLE);
			holder.title_layout.setVisibility(View.VISIBLE);
			// uid is reread each bind so the own-article test reflects the current login state.
			uid = PreferenceUtil.getAgency(ProductListActivity.this).getShared(ProductListActivity.this, "login_userid", "");
			holder.authorAvatar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// 跳转到其他人个人页面
					if (artical.getAuthor() != null) {
						// 跳转到他人个人主页
						Intent intent = new Intent(ProductListActivity.this, UserPerHomePageActivity.class);
						intent.putExtra("otheruid",artical.getAuthor().getUid());
						startActivity(intent);
					}
				}
			});
			// Own articles always show the delete control; the branch below also sets its text and
			// click action.
			if(artical.author!=null&&artical.author.getUid()!=null&&artical.author.getUid().equals(uid)){
				holder.item_del.setVisibility(View.VISIBLE);
			}
			
			// For another author's article, item_del shows the author's color name and opens the
			// lucky color page. When the author is not followed and the viewer is logged in, the
			// follow button replaces the color and grade labels.
			if (artical.author != null && artical.author.getUid() != null) {
				if (artical.author.getUid().equals(uid)) {
					holder.item_del.setText("删除");
					holder.item_del.setVisibility(View.VISIBLE);
					holder.attention_item.setVisibility(View.GONE);
					holder.att_linear.setVisibility(View.GONE);
					holder.add_img.setVisibility(View.GONE);
					holder.item_del.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Ignored while a delete is in flight. Login is checked again because
							// it may have ended since the row was bound.
							if (canDel) {
								// 判断是否有uid
								uid = PreferenceUtil.getAgency(ProductListActivity.this).getShared(ProductListActivity.this, "login_userid", "");
								if (uid == null || "".equals(uid)) {
									Intent intent = new Intent(ProductListActivity.this, UserLoginActivity.class);
									startActivity(intent);
								} else {
									confirmDialog = new CommonDialog(ProductListActivity.this);
									confirmDialog.setTitle("提示");
									confirmDialog.setMessage("确定删除?");
									confirmDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											confirmDialog.dismiss();
										}
									});
									confirmDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
										
										@Override
										public void onClick(DialogInterface dialog, int which) {
											confirmDialog.dismiss();
											// delArticle reloads the whole article list on a
											// server reply.
											delArticle(artical.getId());
										}
									});
									confirmDialog.show();
								}
							}
						}
					});
				}else{
					holder.item_del.setText(artical.getAuthor().color_name);
					holder.item_del.setVisibility(View.VISIBLE);
					holder.item_del.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ProductListActivity.this,MyLuckyColorActivity.class);
							intent.putExtra("color_seq", artical.getAuthor().elf_color_seq);
							intent.putExtra("flag", "friend");
							startActivity(intent);
						}
					});
					// follow_flag "0" means not yet followed; attHttp sets it to "1" on success so
					// the next bind drops the button.
					if (artical.author != null && artical.author.getFollow_flag() != null) {
						if (artical.getAuthor().getFollow_flag().equals("0")) {
							if(UserService.getService().isLogin(ProductListActivity.this)){
								holder.attention_item.setVisibility(View.VISIBLE);
								holder.att_linear.setVisibility(View.VISIBLE);
								holder.add_img.setVisibility(View.VISIBLE);	
								holder.item_del.setVisibility(View.GONE);
								holder.addTimeView.setVisibility(View.GONE);
							}else{
								holder.att_linear.setVisibility(View.GONE);
								holder.add_img.setVisibility(View.GONE);
								holder.attention_item.setVisibility(View.GONE);		
								holder.item_del.setVisibility(View.VISIBLE);
								holder.addTimeView.setVisibility(View.VISIBLE);
							}
							holder.attention_item.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View v) {

									attHttp(holder.attention_item, position, artical.author.getUid());
								
								}
							});
						}else{
							holder.item_del.setVisibility(View.VISIBLE);
							holder.addTimeView.setVisibility(View.VISIBLE);
						}				
					}
				}
			}
		
			holder.favorLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Logged-out users are sent to login; otherwise the favorite request updates
					// this row's views directly through favorLayout.
					if (canZan) {
						// 判断是否有uid
						uid = PreferenceUtil.getAgency(ProductListActivity.this).getShared(ProductListActivity.this, "login_userid", "");
						if (uid == null || "".equals(uid)) {
							Intent intent = new Intent(ProductListActivity.this, UserLoginActivity.class);
							startActivity(intent);
						} else {
							doFavor2(holder.favorLayout, artical.getId(), position);
						}
					}
				}
			});
			
			holder.item_zan_ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// When logged out, the like is kept in the local unloginzan table and the
					// server is told without a user id. A stored isZan of 1 means cancel, anything
					// else means like, and no row means like. The database is opened and closed on
					// each tap.
					if (canLike) {
						// 判断是否有uid
						uid = PreferenceUtil.getAgency(ProductListActivity.this).getShared(ProductListActivity.this, "login_userid", "");
						if (uid == null || "".equals(uid)) {
							MyDBHelper mdb = new MyDBHelper(ProductListActivity.this,"mydb",null ,1);
							SQLiteDatabase sdb = mdb.getWritableDatabase();
							Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[]{artical.article_id});
							if(cu.moveToFirst()){
								Unloginzan uz = new Unloginzan();
								// Each matching row overwrites uz, so with duplicate rows the last
								// one decides.
								while(!cu.isAfterLast()){
									uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
									uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
									uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
									cu.moveToNext();
								}
								if(uz.iszan==1){
									CancelUnLoginLike(artical.article_id, 0);
								}else{
									doUnLoginLike(artical.article_id, 1);
								}		
							}else{
								doUnLoginLike(artical.article_id, 1);
							}
							cu.close();
							sdb.close();
						} else {
							// Logged-in likes go to doLike, which flips is_like and the count from
							// the server reply.
							doLike(holder.item_zan_ll, artical.getId(), position);
						}
					}
				}
			});
			
			holder.commentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					doComment(holder.commentLayout, position, false);
				}
			});
			

			holder.shareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the hidden panel holding the forward and share buttons.
					if (holder.item_gone.isShown()) {
						holder.item_gone.setVisibility(View.GONE);
					} else {
						holder.item_gone.setVisibility(View.VISIBLE);
					}
				}
			});
			// The forward button opens the detail page in forward mode, or the login screen first
			// when logged out.
			holder.zhuanfa_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!UserService.getService().isLogin(ProductListActivity.this)){
						requestLogin();
					}else{
					doComment(holder.commentLayout, position, true);
					}
				}
			});
			holder.fenxiang_layout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!UserService.getService().isLogin(ProductListActivity.this)){
						requestLogin();
					}else{
					doShare(holder.shareLayout,position);
					}
				}
			});
			if (artical.getAuthor() != null) {
				AuthorInfoBean authorInfo = artical.getAuthor();
				if (authorInfo == null) {
					holder.authorView.setText(R.string.app_name);
					holder.authorAvatar.setImageResource(R.drawable.avatar_default);
					
				} else {
					// The default avatar is set before loading, so a recycled row does not show
					// the previous author's face while the new one downloads.
					holder.authorAvatar.setImageResource(R.drawable.avatar_default);
					imageloader.displayImage(authorInfo.getAvatar(), holder.authorAvatar);
					holder.authorView.setText(authorInfo.getDisplayName());
				}
			}
			
			// For article_source "6" a full image is shown square, screenWidth by screenWidth with
			// optionsUser. Without one, the left and right halves are each shown at screenWidth/2
			// square, and an empty half is hidden.
			if("6".equals(artical.article_source)){
				if(!StringUtil.isEmpty(artical.getImgFull())){
					holder.imgFull.setVisibility(View.VISIBLE);
			 		holder.imgsLayout.setVisibility(View.GONE);
			 		// The image and its frame both get the size so the loading GIF overlay matches
			 		// the picture.
			 		android.widget.FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
			 		
			 		holder.imgFull.setLayoutParams(params2);
			 		android.widget.RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
			 		holder.full_framelayout.setLayoutParams(paramsr2);
			 		 
			 		imageloader.displayImage(artical.getImgFull(), holder.imgFull, optionsUser, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView) view.getTag()).setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});
				}else{
					holder.imgFull.setVisibility(View.GONE);
					holder.load_image_full.setVisibility(View.GONE);
					holder.imgsLayout.setVisibility(View.VISIBLE);
					if(!StringUtil.isEmpty(artical.getImgHalfLeft())){
						holder.imgLeft.setVisibility(View.VISIBLE);
						// The frame and the image share one size, e.g. 540 by 540 on a 1080-pixel
						// screen.
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
						holder.fl_left.setLayoutParams(params2);
						
						android.widget.FrameLayout.LayoutParams paramsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
					    holder.imgLeft.setLayoutParams(paramsr2);
					   
						imageloader.displayImage(artical.getImgHalfLeft(), holder.imgLeft, optionsHalf, new SimpleImageLoadingListener() {
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								((GifView) view.getTag()).setVisibility(View.GONE);
								((ImageView) view).setImageBitmap(loadedImage);
							}
						});
					}else{
						holder.imgLeft.setVisibility(View.GONE);
					}
					if(!StringUtil.isEmpty(artical.getImgHalfRight())){
						holder.imgRight.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
						holder.fl_right.setLayoutParams(params2);
						
						android.widget.FrameLayout.LayoutParams paramsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
					    holder.imgRight.setLayoutParams(paramsr2);
						imageloader.displayImage(artical.getImgHalfRight(), holder.imgRight, optionsHalf, new SimpleImageLoadingListener() {
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								((GifView) view.getTag()).setVisibility(View.GONE);
								((ImageView) view).setImageBitmap(loadedImage);
							}
						});	 
					}else{
						holder.imgRight.setVisibility(View.GONE);
					}
				}
			}else{
			// For other sources an empty full image means the two half images. Otherwise
			// img_full_type "1" gives a wide banner screenWidth by screenWidth/2 with optionsFull,
			// and any other type gives a square with optionsUser.
			if(StringUtil.isEmpty(artical.getImgFull())){
				holder.imgFull.setVisibility(View.GONE);
				holder.load_image_full.setVisibility(View.GONE);
				holder.imgsLayout.setVisibility(View.VISIBLE);
				if(!StringUtil.isEmpty(artical.getImgHalfLeft())){
					holder.imgLeft.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
					holder.fl_left.setLayoutParams(params2);
					
					android.widget.FrameLayout.LayoutParams paramsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
				    holder.imgLeft.setLayoutParams(paramsr2);
				   
					imageloader.displayImage(artical.getImgHalfLeft(), holder.imgLeft, optionsHalf, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView) view.getTag()).setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});
				}else{
					holder.imgLeft.setVisibility(View.GONE);
				}
				
				
				if(!StringUtil.isEmpty(artical.getImgHalfRight())){
					holder.imgRight.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
					holder.fl_right.setLayoutParams(params2);
					
					android.widget.FrameLayout.LayoutParams paramsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
				    holder.imgRight.setLayoutParams(paramsr2);
					imageloader.displayImage(artical.getImgHalfRight(), holder.imgRight, optionsHalf, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView) view.getTag()).setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});	 
				}else{
					holder.imgRight.setVisibility(View.GONE);
				}
			}else{
				
				holder.imgFull.setVisibility(View.VISIBLE);
				holder.load_image_full.setVisibility(View.VISIBLE);
				holder.imgsLayout.setVisibility(View.GONE);
				 // With a 1080-pixel screen, type "1" gives 1080 by 540 and other types give 1080
				 // by 1080.
				 if(("1".equals(artical.img_full_type))){			
					 android.widget.FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth/2);
				 	holder.imgFull.setLayoutParams(params2);
				 	
				 	android.widget.RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth/2);
			 		holder.full_framelayout.setLayoutParams(paramsr2);
			 		
				 	imageloader.displayImage(artical.getImgFull(), holder.imgFull, optionsFull, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView) view.getTag()).setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});
				}else{ 
					android.widget.FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
					holder.imgFull.setLayoutParams(params2);
					android.widget.RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,screenWidth);
			 		holder.full_framelayout.setLayoutParams(paramsr2);
			 		
			 		imageloader.displayImage(artical.getImgFull(), holder.imgFull, optionsUser, new SimpleImageLoadingListener() {
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView) view.getTag()).setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});
				}
			  }
			}
			holder.titleView.setText(artical.getTitle());
			// The heart icon follows the server's favorite flag, which doFavor2 updates in place
			// after each toggle.
			if(!artical.getUserFlag().isFavor()){
				holder.imgFavor.setImageResource(R.drawable.heart_no_icon);
			}else{
				holder.imgFavor.setImageResource(R.drawable.heart_icon);
			}
            if(artical.video_flag.equals("1")){
            	holder.item_img_play_btn.setVisibility(View.VISIBLE);
            }else{
            	holder.item_img_play_btn.setVisibility(View.GONE);
            }
            // Logged-in users see is_like from the server. Logged-out users see the icon and count
            // stored locally after their last anonymous like, or the server count when no row
            // exists.
            if(uid!=null&&!"".equals(uid)){
            	if ("1".equals(artical.userFlag.is_like)) {
            		holder.item_img_zan.setImageResource(R.drawable.zan);
                } else {
                	holder.item_img_zan.setImageResource(R.drawable.zan_no);
                }
            }else{
            	MyDBHelper mdb = new MyDBHelper(ProductListActivity.this,"mydb",null ,1);
				SQLiteDatabase sdb = mdb.getWritableDatabase();
				Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[]{artical.article_id});
				if(cu.moveToFirst()){
					Unloginzan uz = new Unloginzan();
					while(!cu.isAfterLast()){
						uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
						cu.moveToNext();
					}
					if(uz.iszan==1){
						holder.item_img_zan.setImageResource(R.drawable.zan);
						holder.item_zan_count.setText(uz.count_like);
					}else{
						holder.item_img_zan.setImageResource(R.drawable.zan_no);
						holder.item_zan_count.setText(uz.count_like);
					}		
				}else{
					holder.item_img_zan.setImageResource(R.drawable.zan_no);
					holder.item_zan_count.setText(artical.count_like);
				}
				cu.close();
				sdb.close();
            }
			// Logged-in rows always show the server count, which doLike keeps current in articals.
			if(uid!=null&&!"".equals(uid)){
			  holder.item_zan_count.setText(artical.count_like);
			}
			holder.favorView.setText(artical.getFavorCount());
			// The share count label is always blanked.
			holder.shareView.setText("");
			
			return convertView;
		}

		/**
		 * Caches the row's view lookups so recycled rows skip findViewById; getView fills the
		 * fields it uses on first inflation.
		 */
		class ViewHolder {
			ImageView authorAvatar;
			TextView authorView;
			TextView addTimeView;
			TextView titleView;
			LinearLayout favorLayout;
			LinearLayout item_gone;
			TextView favorView;
			LinearLayout shareLayout;
			LinearLayout zhuanfa_layout;
			TextView shareView;
			LinearLayout commentLayout;
			ImageView imgFavor;
			ImageView imgLeft;
			GifView load_image_left;
			GifView load_image_right;
			ImageView imgRight;
			TextView authorTv1;
			ImageView avatarIv1;
			TextView addTimeTv1;
			TextView authorTv2;
			ImageView avatarIv2;
			TextView addTimeTv2;
			TextView authorTv3;
			ImageView avatarIv3;
			TextView addTimeTv3;
			TextView authorTv4;
			ImageView avatarIv4;
			TextView addTimeTv4;
			TextView authorTv5;
			ImageView avatarIv5;
			TextView addTimeTv5;
			TextView commentTv1;
			TextView commentTv2;
			TextView commentTv3;
			TextView commentTv4;
			TextView commentTv5;
			LinearLayout item_zan_ll;
			TextView item_zan_count;
			ImageView item_img_zan;
			LinearLayout imgsLayout;
			LinearLayout fenxiang_layout;
			TextView item_del;
			TextView item_fwd;
			Button attention_item;
			ImageView imgFull;
			GifView load_image_full;
			FrameLayout full_framelayout;
			ImageView item_img_play_btn;
			ImageView add_img;
			TextView liulan_textview;
			LinearLayout title_layout;
			LinearLayout user_layout;
			LinearLayout att_linear;
			TextView item_author_city;
			TextView signature_textView;
			FrameLayout fl_left;
			FrameLayout fl_right;
		}
	}
    
	/**
	 * 加载头视图数据
	 */
	private void loadAutoImage() {
		// Cancels any earlier carousel request, then fetches the slide list. On code "0" it stores
		// beans, builds a new MyImgAdapter and the dots, and tracks the page. On a failed request
		// it shows the error overlay.
		HttpUtils http = new HttpUtils(30000);
		if (httpHandler1 != null) {
			httpHandler1.cancel(true);
		}
		
		String url = "http://api.makeup.example/new/api/index.php/lbs_api/slide_list";

		httpHandler1 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				System.out.println("轮播图图片请求成功");
				JSONObject json;
				if (responseInfo.result != null && !"".equals(responseInfo.result)) {
					try {
						json = new JSONObject(responseInfo.result);
						if (json.getString("code").equals("0")) {
							String data = json.getJSONArray("data").toString();
							Gson gson = new Gson();
							// beans must be assigned before MyImgAdapter is created, since the
							// adapter computes MARK from its length at construction.
							beans = gson.fromJson(data, AutoImageBean[].class);
							MyImgAdapter adap = new MyImgAdapter();
                            // Keeps every slide alive. The last position is therefore created
                            // early, which starts the paging thread in instantiateItem, and
                            // destroyItem rarely runs.
                            auto_img_viewpager.setOffscreenPageLimit(beans.length);
                            adap.notifyDataSetChanged();
                            // Clears pages left by the previous adapter before the new one is
                            // attached.
                            auto_img_viewpager.removeAllViews();
							auto_img_viewpager.setAdapter(adap);
							auto_img_viewpager.setdas(beans);
							// Dots are rebuilt for the new slide count, with the first one
							// focused.
							initdot();
							// Moves the focused dot and records the page, so the NEXT tick
							// continues from where a manual swipe left off.
							auto_img_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
								
								@Override
								public void onPageSelected(int position) {
									changeDots(position);
									auto_img_page=position;
								}
								
								@Override
								public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
									
								}
								
								@Override
								public void onPageScrollStateChanged(int state) {
									
								}
							});
						} else {
							System.out.println("轮播图图片请求成功，但是code不为0");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onStart() {
				super.onStart();
				System.out.println("轮播图图片请求开始");
			}

			// loadi, err and succe are the carousel header's loading, error and loaded overlays;
			// only one is shown at a time.
			@Override
			public void onFailure(HttpException error, String msg) {
				System.out.println("轮播图图片请求失败");
				loadi.setVisibility(View.GONE);
				err.setVisibility(View.VISIBLE);
				succe.setVisibility(View.GONE);
			}
		});
	}

	
		/**
		 * Pager adapter with one page per slide. MARK is fixed to the last index when the adapter
		 * is created, and firstopenthread lets the paging thread start only once per adapter
		 * instance, the first time the last page is created.
		 */
		private class MyImgAdapter extends PagerAdapter {
			
			/**
			 * Computed once from beans, so a reload must build a new adapter, as loadAutoImage
			 * does.
			 */
			private final int MARK = beans.length-1;
			
			private boolean firstopenthread = true;
			public MyImgAdapter() {
				
			}
			
			@Override
			public int getCount() {
					return beans.length;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}
			
			private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.white_no)
			.cacheInMemory(true).cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();

			/**
			 * Removes the page view added in instantiateItem.
			 */
			@Override
			public void destroyItem(View container, int position, Object object) {
				((ViewPager)container).removeView((View)object);                                     
				System.out.println("viewpager delete item view...");
			}
			

			@Override
			public Object instantiateItem(View container, final int position) {
            // The carousel frame is half the screen width tall, e.g. 540 pixels on a 1080-pixel
            // screen.
            content_auto.getLayoutParams().height=screenWidth/2;
				View imageLayout = getLayoutInflater().inflate(R.layout.auto_img_layout, null);
				ImageView img = (ImageView) imageLayout.findViewById(R.id.auto_image);
				// The page index is kept on the image view's tag.
				img.setTag(position);
			
			// Every page's load updates the shared overlays. Any failure shows the error state and
			// any success shows the loaded state, so whichever callback arrives last wins.
			imageloader.displayImage(beans[position].getSlide_pic(),img,options,new SimpleImageLoadingListener(){
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					System.out.println("图片加载失败");
					loadi.setVisibility(View.GONE);
					err.setVisibility(View.VISIBLE);
					succe.setVisibility(View.GONE);
				}
				

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					super.onLoadingStarted(imageUri, view);
					System.out.println("图片加载开始");
				}

				@Override
				public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					System.out.println("完成图片加载");
					loadi.setVisibility(View.GONE);
					err.setVisibility(View.GONE);
						succe.setVisibility(View.VISIBLE);
				}
			});
			
			
				// 最后一页加载时启动自动翻页线程
				if(position==MARK&&firstopenthread){
					firstopenthread = false;
					// Any thread from an earlier adapter is interrupted first, so refreshing the
					// carousel does not leave several threads posting NEXT.
					if (autoPageThread != null) {
						autoPageThread.interrupt();
					}
					// Sleeps 5000 ms and posts NEXT in a loop. An interrupt during the sleep
					// throws and ends the loop, which is how this and onDestroy stop it. The page
					// change happens in handler on the main thread, not here.
					autoPageThread = new Thread(new Runnable() {
						@Override
						public void run() {
							while (!Thread.currentThread().isInterrupted()) {
								try {
									Thread.sleep(5000);
									Message msg = Message.obtain();
									msg.what = NEXT;
									handler.sendMessage(msg);
								} catch (InterruptedException e) {
									break;
								}
							}

						}
					});
					autoPageThread.start();
				}
				
				((ViewPager)container).addView(imageLayout, 0);
				return imageLayout;
			}
			
			
		}
		
		//初始化圆点的值
		private void initdot() {
			// One dot per slide, 5 dp square with 5 dp margins on every side, the first one
			// focused. The container is emptied first because this runs on every carousel load.
			dots = new ArrayList<ImageView>();
				dots_content.removeAllViews();
			for (int i = 0; i < beans.length; i++) {
				ImageView img = new ImageView(this);
				int marg = Utils.dipToPx(this, 5);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(marg, marg);
				params.setMargins(marg, marg, marg, marg);
				
				img.setLayoutParams(params);
				//圆点加背景图
				 
				if (i == 0) {
					img.setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					img.setBackgroundResource(R.drawable.page_indicator);
				}
				
				dots.add(img);
				dots_content.addView(img);
			}
		}
		//改变圆圈的位置
		private void changeDots(int dex) {
			// Focuses the dot at the selected page and unfocuses the rest; dots has exactly one
			// entry per slide.
			for (int i = 0; i < dots.size(); i++) {
				if (dex == i) {
					dots.get(i).setBackgroundResource(R.drawable.page_indicator_focused);
				} else {
					dots.get(i).setBackgroundResource(R.drawable.page_indicator);
				}
			}
		}
	

	/**
	 * ar 按钮点击，暂无操作
	 * 
	 * @param v
	 */
	@OnClick(R.id.product_img_ar)
	public void arClick(View v) {
	}
	/**
	 * The picker's reply arrives in onActivityResult, which reads its city extra.
	 */
	@OnClick(R.id.city_change_linear)
	public void cityChange(View v) {

		Intent intent = new Intent(ProductListActivity.this, CityLocationActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);

	}

	/**
	 * 商品区域套装方法
	 * 
	 * @param view
	 */
	@OnClick(R.id.taozhuang)
	public void newtxtClick(View view) {
		// Switches to the article tab. Both tab-bar copies are recolored and the floating bar is
		// hidden. Articles load only if none are held, and a new BeautyListAdapter is installed
		// each time. The scroll position is restored unless a header listener set isItem[1]. The
		// listeners are rebound for flag 2 and an analytics event is sent.
		taozhuang.setTextColor(getResources().getColor(R.color.red));
		taozhuang_image.setVisibility(View.VISIBLE);

		maintaozhuang.setTextColor(getResources().getColor(R.color.red));
		maintaozhuang_image.setVisibility(View.VISIBLE);

		product.setTextColor(getResources().getColor(R.color.black));
		product_image.setVisibility(View.INVISIBLE);

		mainproduct.setTextColor(getResources().getColor(R.color.black));
		mainproduct_image.setVisibility(View.INVISIBLE);

		nearshop.setTextColor(getResources().getColor(R.color.black));
		nearshop_image.setVisibility(View.INVISIBLE);
		mainnearshop.setTextColor(getResources().getColor(R.color.black));
		mainnearshop_image.setVisibility(View.INVISIBLE);
		// inivs is the injected tab bar that the scroll listener shows once the list scrolls past
		// the headers; it is hidden until the next scroll.
		inivs.setVisibility(View.GONE);
		// The request's callbacks read listAdapter when the reply arrives, so they reach the
		// adapter created on the next line.
		if (articals.size() == 0) {
			loadArticals(true);
		}
		listAdapter =  new BeautyListAdapter(articals);		
		nearshop_listView.setAdapter(listAdapter);
		nearshop_listView.setMode(PullToRefreshBase.Mode.BOTH);
		nearshop_listView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		
		if(!isItem[1]){
			// Returns to the first visible position recorded the last time this tab was active.
			list1.setSelection(item[1]);
		}
		
		isItem[1] = false;
		nearShopListener(2);
		EventHook.getInstance(getApplicationContext()).sendEventMsg("明星套装点击", PreferenceUtil.getAgency(this).getShared(getApplicationContext(), "login_userid", ""), "");
	}

	/**
	 * 商品区域附近商铺
	 * 
	 * @param view
	 */
	@OnClick(R.id.nearshop)
	public void nearshopClick(View view) {
		// Switches to the shop tab using the rows already held in shopbeans. No request is sent
		// here; a pull-down reloads them.
		taozhuang.setTextColor(getResources().getColor(R.color.black));
		taozhuang_image.setVisibility(View.INVISIBLE);
		product.setTextColor(getResources().getColor(R.color.black));
		product_image.setVisibility(View.INVISIBLE);
		nearshop.setTextColor(getResources().getColor(R.color.red));
		nearshop_image.setVisibility(View.VISIBLE);
		
		maintaozhuang.setTextColor(getResources().getColor(R.color.black));
		maintaozhuang_image.setVisibility(View.INVISIBLE);
		mainproduct.setTextColor(getResources().getColor(R.color.black));
		mainproduct_image.setVisibility(View.INVISIBLE);
		mainnearshop.setTextColor(getResources().getColor(R.color.red));
		mainnearshop_image.setVisibility(View.VISIBLE);
		nearada = new NearShopAdapter(ProductListActivity.this, screenWidth);
		nearada.setDatas(shopbeans);
		nearshop_listView.setAdapter(nearada);
		nearshop_listView.setMode(PullToRefreshBase.Mode.BOTH);
		nearshop_listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
		nearshop_listView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		
		if(!isItem[0]){
			list1.setSelection(item[0]);
		}
		isItem[0] = false;
		nearShopListener(1);
		inivs.setVisibility(View.GONE);
	}
	/**
	 * 商品区域产品库方法
	 * 
	 * @param view
	 */
	@OnClick(R.id.product)
	public void hottxtClick(View view) {
		// Switches to the product tab. It loads the first page only when totalBeans is empty and
		// installs a new ProductListAdapterOld over the same list each time. The initData callback
		// reads adapter when the reply arrives, so it notifies this new adapter.
		taozhuang.setTextColor(getResources().getColor(R.color.black));
		taozhuang_image.setVisibility(View.INVISIBLE);
		maintaozhuang.setTextColor(getResources().getColor(R.color.black));
		maintaozhuang_image.setVisibility(View.INVISIBLE);
		product.setTextColor(getResources().getColor(R.color.red));
		product_image.setVisibility(View.VISIBLE);
		mainproduct.setTextColor(getResources().getColor(R.color.red));
		mainproduct_image.setVisibility(View.VISIBLE);
		nearshop.setTextColor(getResources().getColor(R.color.black));
		nearshop_image.setVisibility(View.INVISIBLE);
		mainnearshop.setTextColor(getResources().getColor(R.color.black));
		mainnearshop_image.setVisibility(View.INVISIBLE);
		inivs.setVisibility(View.GONE);
		if (totalBeans.size() == 0) {
			initData(true);
		}
		adapter = new ProductListAdapterOld(getApplicationContext(), totalBeans, true);
		nearshop_listView.setAdapter(adapter);
		if(!isItem[2]){
			list1.setSelection(item[2]);
		}
		isItem[2] = false;
		nearshop_listView.setMode(PullToRefreshBase.Mode.BOTH);
		nearShopListener(3);
		EventHook.getInstance(getApplicationContext()).sendEventMsg("产品库点击", PreferenceUtil.getAgency(ProductListActivity.this)
				.getShared(getApplicationContext(), "login_userid",""), "");
	}
	/**
	 * Toggles MainActivity's sliding menu: an open menu closes, otherwise the secondary menu
	 * opens.
	 */
	@OnClick(R.id.product_btn_search)
	public void proSearch(View v) {
		if (MainActivity.slidingMenu.isMenuShowing()) {
			MainActivity.slidingMenu.showContent();
		} else {
			MainActivity.slidingMenu.showSecondaryMenu();
		}
	}
	
	/**
	 * Binds the list's listeners for one tab: flag 1 is shops, 2 is articles and 3 is products.
	 * Each call replaces the refresh, item click and scroll listeners, so this must be called
	 * whenever the adapter changes tabs.
	 */
	private void nearShopListener(final int flag) {
		nearshop_listView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		nearshop_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
              
				// Pull-down reloads the current tab from the first page. Shops load by location
				// until a city-change broadcast sets isshoudongdingwei, and by the chosen city
				// after that; the carousel reloads too.
				switch (flag) {
				case 1: 
					if (!isshoudongdingwei) {
					loadnearshopDatas(true);
					}else{
				 loaddats(true); 
					}break;
				case 2: 
					loadArticals(true);break;
				case 3: 
					initData(true);break;
				}
				// The error and loaded overlays are hidden before the carousel request so a
				// previous result does not stay on screen.
				RelativeLayout err = (RelativeLayout) head.findViewById(R.id.err);
				err.setVisibility(View.GONE);
				
				 RelativeLayout succe =(RelativeLayout) head.findViewById(R.id.succe);
					succe.setVisibility(View.INVISIBLE);
				
				//请求轮播图
				loadAutoImage();
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
				// Pull-up loads the next page only when no request is running. Articles also stop
				// once isover is set, closing the indicator at once.
				switch (flag) {
				case 1: 
					if (!isshoudongdingwei) {
					   if (!isloading) {
						loadnearshopDatas(false);
					 }
					}else{
				 	  if (!isloading) {		
					loaddats(false); 
					 }
					}break;
				case 2: if (!isloading&&!isover) {
				             loadArticals(false);
					} else {
						nearshop_listView.onRefreshComplete();
					} break;
				case 3: if (!isloading) {
					initData(false);
				}break;
				}
			}
		});
		nearshop_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (2 == position) {
					return;
				}
				// Shop rows open only in shop mode. The shop case reads the NearShopBean from the
				// clicked row view's tag, while the article and product cases get their bean from
				// the parent adapter, which accounts for the header rows.
				if (isDingWei) {
					switch (flag) {
					case 1: { // 附近商铺
						Intent intent = new Intent(getApplicationContext(), NearShopActivity.class);
						NearShopBean be=(NearShopBean) view.getTag();
						intent.putExtra("shop_id", be.getShop_id());
						startActivity(intent);
						break;
					}
					case 2: {
						Object data = parent.getItemAtPosition(position);
						ArticalBean artical = (ArticalBean) data;
						Intent intent = new Intent(ProductListActivity.this, ArticalDetailActivity.class);
						intent.putExtra("aid", artical.getId());
						startActivity(intent);
						break;
					}
					case 3: {
						ProductListItemBean bean = (ProductListItemBean) parent.getItemAtPosition(position);
						Intent intent = new Intent(getApplicationContext(), ProductDetail.class);
						intent.putExtra("product_id", bean.getId());
						startActivity(intent);
						break;
					}
					}
				} else {
					switch (flag) {
					case 2: {
						Object data = parent.getItemAtPosition(position);
						ArticalBean artical = (ArticalBean) data;
						Intent intent = new Intent(ProductListActivity.this, ArticalDetailActivity.class);
						intent.putExtra("aid", artical.getId());
						startActivity(intent);
						break;
					}
					case 3: {
						ProductListItemBean bean = (ProductListItemBean) parent.getItemAtPosition(position);
						Intent intent = new Intent(getApplicationContext(), ProductDetail.class);
						intent.putExtra("product_id", bean.getId());
						startActivity(intent);
						break;
					}
					}
				}
			}
		});
		nearshop_listView.setOnScrollListener(new AbsListView.OnScrollListener() 
		{
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) 
			{
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) 
			{
				// The floating tab bar is shown once the first visible position reaches 2 and
				// hidden again above it.
				if(firstVisibleItem>=2)
				{
					inivs.setVisibility(View.VISIBLE);
				}else
				{
					inivs.setVisibility(View.GONE);
				}
				// Saves the scroll position for the tab this listener serves, for the tab click
				// methods to restore.
				switch (flag) {
				case 1: 
					item[0] = firstVisibleItem;
					break;
				case 2: 
					item[1] = firstVisibleItem;
					break;
				case 3: 
					item[2] = firstVisibleItem;
					break;
				}
				
			}
		});

	}

	


	/**
	 * 设置当前城市
	 */
	private void setCity() {
		// Prefers the address in ActivityUtil and falls back to the stored current city name.
		String cityName;
		if (ActivityUtil.location_adr != null) {
			cityName = ActivityUtil.location_adr;
		} else {
			cityName = UserService.getService().getCurrentCityName(getApplicationContext());
		}

		cityTv.setText(cityName);
	}

	/**
	 * isDingWei, imageloader and screenWidth must already be set, since the adapter choice and the
	 * image sizes depend on them.
	 */
	private void initView() {
		setCity();
		nearshop_listView.setMode(PullToRefreshBase.Mode.BOTH);
		nearshop_listView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		if (isDingWei) {
			nearada = new NearShopAdapter(ProductListActivity.this, screenWidth);
			nearshop_listView.setAdapter(nearada);
			nearShopListener(1);
		} else {
			listAdapter = new BeautyListAdapter(articals);
			nearshop_listView.setAdapter(listAdapter);
			nearShopListener(2);
		}

	}
	
	
	/**
	 * The deleting dialog, shown by delArticle while its request runs. It is built with the
	 * application context.
	 */
	private void initDialog() {
		ydDialog = new CommonDialog(getApplicationContext());
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在删除");
	}

	  HttpHandler<String> likeHandler;

	// 接收切换城市的广播
	class ChangeReceiver extends BroadcastReceiver {

		/**
		 * Handles a city change by switching to manual city mode. It sets the label, marks shop
		 * mode with isshoudongdingwei so later pulls call loaddats, highlights the shop tab,
		 * resets the carousel overlays and reloads the carousel and shops. It reads header views,
		 * which exist because the receiver is only registered after they are built.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("mytest", "qiehuan");
			String cityName = UserService.getService().getChangeCityName(ProductListActivity.this);

			cityTv.setText(cityName);

			isDingWei = true;

			isshoudongdingwei = true;
			// Stored for loaddats, which sends it as local_city for this and every later
			// city-based page.
			changeCityid = UserService.getService().getChangeCityId(ProductListActivity.this);
			taozhuang.setTextColor(getResources().getColor(R.color.black));
			taozhuang_image.setVisibility(View.INVISIBLE);
			taozhuang_lstView.setVisibility(View.INVISIBLE);
			product.setTextColor(getResources().getColor(R.color.black));
			product_image.setVisibility(View.INVISIBLE);
			lstView.setVisibility(View.INVISIBLE);
			nearshop.setTextColor(getResources().getColor(R.color.red));
			nearshop_image.setVisibility(View.VISIBLE);
			nearshop_listView.setVisibility(View.VISIBLE);
	        wanzheng.setVisibility(View.VISIBLE);
	        mainwanzheng.setVisibility(View.VISIBLE);
	        RelativeLayout err = (RelativeLayout) head.findViewById(R.id.err);
			err.setVisibility(View.GONE);
			
			 RelativeLayout succe =(RelativeLayout) head.findViewById(R.id.succe);
				succe.setVisibility(View.INVISIBLE);
			
			//请求轮播图
			loadAutoImage();
			loaddats(true);
		}
	}

	private String changeCityid;

	/**

	 * 按地区请求附近商铺

	 */

	private void loaddats(final boolean isref) {
		// Same paging rules as loadnearshopDatas: page 1 on refresh, otherwise the next page only
		// after a full page of ROW rows. It filters by changeCityid instead of coordinates, and it
		// highlights the shop tab on every call.
		wanzheng.setVisibility(View.VISIBLE);
		taozhuang.setTextColor(getResources().getColor(R.color.black));
		taozhuang_image.setVisibility(View.GONE);
		maintaozhuang.setTextColor(getResources().getColor(R.color.black));
		maintaozhuang_image.setVisibility(View.GONE);
		product.setTextColor(getResources().getColor(R.color.black));
		product_image.setVisibility(View.GONE);
		mainproduct.setTextColor(getResources().getColor(R.color.black));
		mainproduct_image.setVisibility(View.GONE);
		
		nearshop.setTextColor(getResources().getColor(R.color.red));
		nearshop_image.setVisibility(View.VISIBLE);
		mainnearshop.setTextColor(getResources().getColor(R.color.red));
		mainnearshop_image.setVisibility(View.VISIBLE);
		String page;
		String row = "10";
		if (isref) {
			if (shopbeans != null) {
				shopbeans.clear();
				page="1";
				nearada = new NearShopAdapter(ProductListActivity.this, screenWidth);
				nearshop_listView.setAdapter(nearada);
				nearshop_listView.setMode(PullToRefreshBase.Mode.BOTH);
				nearshop_listView.getLoadingLayoutProxy(false, true).setPullLabel("上拉加载...");
				nearshop_listView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
				nearShopListener(1);
			}else{
				page="1";
			}
			
			String url = "http://api.makeup.example/new/api/index.php/lbs_api/shops_list?local_city={0}&page={1}&row={2}";
			// Only the city id, page and row go into the URL; no center is sent in this mode.
			url = MessageFormat.format(url,changeCityid,page,row);
			HttpUtils http = new HttpUtils(30000);
			if (httpHandler2 != null) {
				httpHandler2.cancel(true);
			}
						httpHandler2 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onLoading(long total, long current, boolean isUploading) {
					isloading = true;
					super.onLoading(total, current, isUploading);
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					System.out.println("请求附近商铺的信息成功");
					JSONObject json;
					if (responseInfo.result != null && !"".equals(responseInfo.result)) {
						try {
							json = new JSONObject(responseInfo.result);
							String code = json.getString("code");
							if ("0".equals(code)) {
								JSONArray datas = json.getJSONObject("data").getJSONArray("datas");
								Gson gson = new Gson();
							NearShopBean[] tmp	=gson.fromJson(datas.toString(), NearShopBean[].class);
							List<NearShopBean> list = Arrays.asList(tmp);
							shopbeans = new ArrayList<NearShopBean>(list);
							nearada.setDatas(shopbeans);
							nearada.notifyDataSetChanged();
							Log.e("err", "wwwwwwwwwwwwwwwwwwwwwwwwwwwwwwwww");
							} else {
								System.out.println("请求附近商 code不为0");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					} else {
						System.out.println("请求附近商铺无信息");
					}
					isloading = false;
					nearshop_listView.onRefreshComplete();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					System.out.println("请求附近商铺的信息失败");
					isloading = false;
					nearshop_listView.onRefreshComplete();
				}
			});
		} else {
			int startSize = shopbeans.size();// 目前已有条数
			int rows = ROW;// 每次加载的行数
			// A short last page ends paging: 15 rows here just closes the indicator after one
			// second.
			if (startSize % rows != 0) {
				new Handler().postDelayed(new Runnable() {
					public void run() {
						nearshop_listView.onRefreshComplete();
					}
				}, 1000);
			} else {
				page = (shopbeans.size()/10 +1)+"";
				String url = "http://api.makeup.example/new/api/index.php/lbs_api/shops_list?local_city={0}&page={1}&row={2}";
				url = MessageFormat.format(url,changeCityid,page,row);
				HttpUtils http = new HttpUtils(30000);
				if (httpHandler2 != null) {
					httpHandler2.cancel(true);
				}
				httpHandler2 = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onLoading(long total, long current, boolean isUploading) {
						isloading = true;
						super.onLoading(total, current, isUploading);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						System.out.println("请求附近商铺的信息成功");
						JSONObject json;
						if (responseInfo.result != null && !"".equals(responseInfo.result)) {
							try {
								json = new JSONObject(responseInfo.result);
								String code = json.getString("code");
								if ("0".equals(code)) {
									JSONArray datas = json.getJSONObject("data").getJSONArray("datas");
									Gson gson = new Gson();
								NearShopBean[] tmp	=gson.fromJson(datas.toString(), NearShopBean[].class);
								List<NearShopBean> list = Arrays.asList(tmp);
								List<NearShopBean> tmp1= new ArrayList<NearShopBean>(list);
								shopbeans.addAll(tmp1);
								nearada.setDatas(shopbeans);
								nearada.notifyDataSetChanged();

								} else {
									System.out.println("请求附近商 code不为0");
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} else {
							System.out.println("请求附近商铺无信息");
						}
						isloading = false;
						nearshop_listView.onRefreshComplete();
					}
					@Override
					public void onFailure(HttpException error, String msg) {
						System.out.println("请求附近商铺的信息失败");
						isloading = false;
						nearshop_listView.onRefreshComplete();
					}
				});
			}
		}
	
	}
	/**
	 * Offset paging for products. A refresh starts at 0, and a pull-up starts at the current row
	 * count, so 20 rows asks for start 20 with row 10.
	 */
	private void initData(boolean isref) {
		String start;
		int row = ROW;
		if (isref) {
			start = "0";
		} else {
			start = totalBeans.size() + "";
		}
		String url = "http://api.makeup.example/new/api/index.php/product_api/product_list?start={0}&row={1}";
		url = MessageFormat.format(url, start, row);
		// start 开始条数
		// row 每页多少条

		HttpUtils httpUtils = new HttpUtils();
		// Cache expiry 0 on both settings so each page is fetched fresh.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		Log.d("dev_tag", "url" + url);
		dedaHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				nearshop_listView.onRefreshComplete();
				loadingLayout.setVisibility(View.GONE);
				isloading = false;
			}

			@Override
			public void onStart() {
				super.onStart();
				isloading = true;
				isover = false;
				// The full-screen loading layout only appears for a refresh of an empty list;
				// pulls over existing rows rely on the pull indicator.
				if (isref) {
					if (totalBeans.size() == 0) {
						loadingLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadingLayout.setVisibility(View.GONE);
				isloading = false;
				if (responseInfo != null && responseInfo.result != null) {
					JSONObject json = JSONUtil.strToJson(responseInfo.result);
					if (json != null) {
						String code = json.optString("code");
						if (!"0".equals(code)) {
							int size = totalBeans.size();
							
							return;
						} else {
							JSONArray data = json.optJSONArray("data");
							List<ProductListItemBean> beans = new ArrayList<ProductListItemBean>();
							if (data != null) {
								for (int i = 0; i < data.length(); i++) {
								 Gson gson = new Gson();
								 // Each array element is parsed separately into a
								 // ProductListItemBean.
								 ProductListItemBean bean = gson.fromJson(data.optJSONObject(i).toString(), ProductListItemBean.class);
								 beans.add(bean);
								}
							}
							if (beans != null && beans.size() > 0) {
								// A refresh replaces every row with the new page; a pull-up
								// appends.
								if (isref) {
									totalBeans.clear();
									adapter.notifyDataSetChanged();
									totalBeans.addAll(beans);
									adapter.notifyDataSetChanged();
									
								} else {
									totalBeans.addAll(beans);
									adapter.notifyDataSetChanged();
								}
							} else {
								// 上拉没有数据
								if (totalBeans.size() != 0) {
									// An empty page with rows already shown means the end was
									// reached, so isover is set and a notice is shown. An empty
									// first page shows nothing.
									isover = true;
									MUToast.makeText(ProductListActivity.this, "已无更多内容", 1000).show();
									
								}
							}
						}
					}
				}
				nearshop_listView.onRefreshComplete();
			}
		});
	}

	/**
	 * Deletes one of the viewer's articles. aid and uid are URL-encoded, or empty when null; the
	 * third argument has no placeholder and is ignored. The deleting dialog is shown during the
	 * request. Any code other than "-1" is logged as a success, and the article list reloads from
	 * the first page either way.
	 */
	public void delArticle(String aid) {
		String url = "http://api.makeup.example/new/api/index.php/article_api/del_my_article?article_id={0}&uid={1}";
		try {
			url = MessageFormat.format(url, ((aid == null) ? "" : URLEncoder.encode(aid, "UTF-8")), (uid == null) ? ""
					: URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);// 超时时间
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		delHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				canDel = true;
				ydDialog.dismiss();
			}

			@Override
			public void onStart() {
				canDel = false;
				ydDialog.show();
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ydDialog.dismiss();
				canDel = true;
				if (responseInfo.result != null) {
					try {
						JSONObject jsons = new JSONObject(responseInfo.result);
						if (jsons.getString("code").equals("-1")) {
							MUToast.makeText(ProductListActivity.this, "删除失败", MUToast.LENGTH_SHORT).show();
						} else {
							EventHook.getInstance(ProductListActivity.this).sendEventMsg("删除我的文章", uid, aid);
						}
						 loadArticals(true); 
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}
	
	private HttpHandler<String> httpHandler;

	/**
	 * Loads a page of 5 articles. A refresh clears the list at once and again when the reply
	 * arrives, then starts at 0; otherwise it starts at the current size, so 10 held articles asks
	 * for start 10. Any earlier article request is cancelled first. The uid is appended only when
	 * logged in, so the server can fill per-user like and favorite flags.
	 */
	protected void loadArticals(boolean refresh) {
		if (refresh) {
			articals.clear();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
		HttpUtils http = new HttpUtils(30000);
		int start = 0;
		start = articals.size();
		if (refresh) {
			start = 0;
		}
		// Five rows per page, with prod_kit fixed to 1.
		String url = MessageFormat.format("http://api.makeup.example/new/api/index.php/homepage_api/index?start={0}&row={1}&prod_kit={2}", start, 5, "1");
		if (UserService.getService().isLogin(ProductListActivity.this)) {
			url += "&uid=" + UserService.getService().getCurrentUid(this);
		}
		url = StringUtil.addUrlVersion(ProductListActivity.this, url);
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				loadingLayout.setVisibility(View.GONE);
				requestErrorLayout.setVisibility(View.VISIBLE);
				nearshop_listView.onRefreshComplete();
				isloading = false;
			}

			@Override
			public void onStart() {
				super.onStart();
				isloading = true;
				isover = false;
				requestErrorLayout.setVisibility(View.GONE);
				// The loading layout only shows for a refresh while no articles are held.
				if (refresh) {
					if (articals.size() == 0) {
						loadingLayout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isloading = false;
				loadingLayout.setVisibility(View.GONE);
				requestErrorLayout.setVisibility(View.GONE);
				if (responseInfo.result != null && !"".equals(responseInfo.result)) {
					if (refresh) {
						// Clearing again here drops rows appended between the request and the
						// reply, so a refresh shows only this reply's items.
						articals.clear();
						listAdapter.notifyDataSetChanged();
					}
					List<ArticalBean> templist = parseResult(responseInfo.result);
					if (templist != null && templist.size() > 0) {

						articals.addAll(templist);
					} else {
						// An empty page after earlier pages marks the end; an empty first page
						// leaves isover false.
						if (articals.size() != 0) {
							isover = true;
							MUToast.makeText(ProductListActivity.this, "已无更多内容", 1000).show();
						}
					}
					listAdapter.notifyDataSetChanged();
				}
				nearshop_listView.onRefreshComplete();
			}

		});
	}

	/**
	 * Returns null for a null input, the text noresult, code "-1", a reply without article_list,
	 * or a JSON error before parsing. Otherwise it returns the parsed articles, which is an empty
	 * list if Gson throws; that error is logged.
	 */
	ArrayList<ArticalBean> parseResult(String result) {
		JSONObject jsons = null;
		String data = null;
		ArrayList<ArticalBean> list = null;
		if (result != null && !result.trim().equals("noresult")) {
			try {
				jsons = new JSONObject(result);
				if (jsons.getString("code").equals("-1")) {
					return list;
				}
				JSONObject dataObj = jsons.getJSONObject("data");
				if (dataObj.has("article_cate_list")) {
					jsons.getJSONObject("data").getJSONArray("article_cate_list").toString();
				}
				if (dataObj.has("article_list")) {
					data = jsons.getJSONObject("data").getJSONArray("article_list").toString();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Gson gson = new Gson();
			if (jsons != null && null != data) {
				list = new ArrayList<ArticalBean>();
				try {
					ArticalBean[] temp = gson.fromJson(data, ArticalBean[].class);
					list.addAll(Arrays.asList(temp));
				} catch (Throwable e) {
					Log.e("NewestActivityFragmentInShare", "解析文章列表出错", e);
				}
			}
		}
		return list;
	}
 
	/**
	 * httpHandler1 holds the carousel request, httpHandler2 the shop list request for both
	 * location and city modes, and autoPageThread the carousel ticker; onDestroy cancels or
	 * interrupts all of them.
	 */
	private HttpHandler<String> httpHandler1;
	private Thread autoPageThread;
	  private HttpHandler<String> httpHandler2;
	/**
	 * Follows the row's author. The local uid comes from UserService rather than the field.
	 * attDialog shows during the request. On code "0" the button is hidden and follow_flag is set
	 * to "1" in articals at that position, so the rebind keeps follow controls hidden.
	 */
	private void attHttp(final Button btn,final int position,String id){
		String uid = UserService.getService().getCurrentUid(this);
		String url = "http://api.makeup.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}";
		url = MessageFormat.format(url, uid,id);
		url = StringUtil.addUrlVersion(this, url);
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		attDialog = new CommonDialog(this);
		attDialog.setTitle("提示");
		attHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				attDialog.setMessage("正在关注……");
				attDialog.show();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				attDialog.dismiss();
				toastShort("操作失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ydDialog.dismiss();
				if (responseInfo.result != null) {
					try {
						JSONObject jsons = new JSONObject(responseInfo.result);
						String code = jsons.getString("code");
						if (code.equals("-1")) {
							attDialog.dismiss();
							toastShort("操作失败");
						} else if (code.equals("0")) {
							attDialog.dismiss();
							toastShort("关注成功");
							btn.setVisibility(View.GONE);
							articals.get(position).author.follow_flag = "1";
							listAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}
	HttpHandler<String> attHandler;
	
	HttpHandler<String> dedaHandler;

	/**
	 * 收藏或取消收藏
	 */
	public void doFavor2(final View view, String aid, final int listPosition) {
		// Toggles a favorite for one article. The server reply decides the new state:
		// last_operate_type "add_favor" means now favorited, and anything else means removed. The
		// count and icon are written into the passed row view and into articals at listPosition,
		// then the adapter is refreshed so recycled rows agree.
		String url = HttpURLString.INDEX_ART_FAV;
		try {
			url = MessageFormat.format(url, ((aid == null) ? "" : URLEncoder.encode(aid, "UTF-8")), (uid == null) ? ""
					: URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);// 超时时间
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		favorHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				canZan = true;
			}

			@Override
			public void onStart() {
				canZan = false;
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				canZan = true;
				if (responseInfo.result != null) {
					try {
						JSONObject jsons = new JSONObject(responseInfo.result);
						if (!jsons.getString("code").equals("-1")) {
							JSONObject jsons1 = jsons.getJSONObject("data");
							if (jsons1 != null) {
								String last_operate_type = jsons1.getString("last_operate_type");
								TextView item_favor_count = (TextView) view.findViewById(R.id.item_favor_count);
								item_favor_count.setText(jsons1.getString("count_favor"));
								ImageView img = (ImageView) view.findViewById(R.id.item_img_favor);
								articals.get(listPosition).setFavorCount(jsons1.getString("count_favor"));
								if ("add_favor".equals(last_operate_type)) {
									EventHook.getInstance(ProductListActivity.this).sendEventMsg("文章添加收藏", uid,
											jsons1.getString("article_id"));
									articals.get(listPosition).getUserFlag().setFavor(true);
									img.setImageResource(R.drawable.heart_icon);
								} else {
									EventHook.getInstance(ProductListActivity.this).sendEventMsg("文章取消收藏", uid,
											jsons1.getString("article_id"));
									articals.get(listPosition).getUserFlag().setFavor(false);
									img.setImageResource(R.drawable.heart_no_icon);
								}
								listAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * 跳转到登录页面
	 * */
	private void requestLogin() {
		// Uses REQUEST_CODE_LOGIN, the same code the city picker uses.
		Intent intent = new Intent(this, UserLoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/**
	 * 去评论
	 * */
	public void doComment(View v, int position, boolean zhuanfa) {
		// Opens the article detail with the comment area shown; zhuanfa is true only when it comes
		// from the forward button.
		if (!UserService.getService().isLogin(this)) {
			requestLogin();
		} else {
			ArticalBean artical = articals.get(position);
			Intent intent = new Intent(this, ArticalDetailActivity.class);
			intent.putExtra("aid", artical.getId());
			intent.putExtra("zhuanfa", zhuanfa);
			intent.putExtra("showCommentLayout", true);
			startActivity(intent);
		}
	}

	/**
	 * 分享方法 ，点击自动调用
	 */
	public void doShare(View view, int position) {
		// Needs a logged-in user. It sets up ShareSDK with Sina Weibo single sign-on and builds a
		// one-key share of the article. The image is the full picture, or the left half when the
		// full one is an empty string. Results go to OneKeyShareCallback, which only posts WeChat
		// and Moments outcomes to handler.
		ArticalBean artical = articals.get(position);
		if (!UserService.getService().isLogin(this)) {
			requestLogin();
			return;
		} else {
			ShareSDK.initSDK(getApplicationContext());
			ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME).SSOSetting(true);
			OnekeyShare oks = new OnekeyShare();
			oks.setAddress(artical.getTitle() + "---" + artical.getId());
			oks.setTitle(artical.getTitle());
			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));

			oks.setImageUrl("".equals(artical.getImgFull()) ? artical.getImgHalfLeft():artical.getImgFull());
			oks.setUrl(ActivityUtil.makeupDownloadUrl + artical.getId());
			oks.setText("我在化妆宝典APP看到《" + artical.getTitle() + "》的文章，快来看看吧!");

			oks.setFlag("artical");
			// 快捷分享的操作结果通过OneKeyShareCallback回调
			oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical.getId()));
			oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());
			oks.show(this);
		}
	}

	/**
	 * 点赞
	 */
	public void doLike(final View view, String aid, final int listPosition) {
		// Toggles a like for a logged-in user. The reply decides the state: "add_like" sets
		// is_like to "1", and anything else sets it to "0". The count comes from the server and is
		// stored in articals, so getView shows the same values on rebind.
		String url = HttpURLString.ARTICLE_ZAN;
		try {
			url = MessageFormat.format(url, ((aid == null) ? "" : URLEncoder.encode(aid, "UTF-8")), (uid == null) ? ""
					: URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);// 超时时间
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		likeHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				canLike = true;
			}

			@Override
			public void onStart() {
				canLike = false;
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				canLike = true;
				if (responseInfo.result != null) {
					try {
						JSONObject jsons = new JSONObject(responseInfo.result);
						if (!jsons.getString("code").equals("-1")) {
							JSONObject jsons1 = jsons.getJSONObject("data");
							if (jsons1 != null) {
								String last_operate_type = jsons1.getString("last_operate_type");
								TextView item_zan_count = (TextView) view.findViewById(R.id.item_zan_count);
								item_zan_count.setText(jsons1.getString("count_like"));
								ImageView img = (ImageView) view.findViewById(R.id.item_img_zan);
								articals.get(listPosition).count_like =(jsons1.getString("count_like"));
								if ("add_like".equals(last_operate_type)) {
									EventHook.getInstance(ProductListActivity.this).sendEventMsg("文章赞", uid,
											jsons1.getString("article_id"));
									articals.get(listPosition).getUserFlag().is_like = ("1");
									img.setImageResource(R.drawable.zan);
								} else {
									EventHook.getInstance(ProductListActivity.this).sendEventMsg("文章取消赞", uid,
											jsons1.getString("article_id"));
									articals.get(listPosition).getUserFlag().is_like = ("0");
									img.setImageResource(R.drawable.zan_no);
								}
								listAdapter.notifyDataSetChanged();
							}
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}

		/**
		 * 未登录点赞
		 */
		public void doUnLoginLike(String aid, int isZan) {
			// Sends an anonymous like. On a reply other than code "-1" it inserts or updates the
			// article's unloginzan row with isZan and the server's count_like, then refreshes the
			// adapter so getView reads the new row. A failed request changes nothing locally.
			String url = HttpURLString.ARTICLE_UNLOGIN_ZAN;
			try {
				url = MessageFormat.format(url, ((aid == null) ? "" : URLEncoder.encode(aid, "UTF-8")), (uid == null) ? ""
						: URLEncoder.encode(uid, "UTF-8"), "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpUtils http = new HttpUtils(20000);// 超时时间
			http.configCurrentHttpCacheExpiry(0);
			http.configDefaultHttpCacheExpiry(0);
			url = StringUtil.addUrlVersion(this, url);
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
				}
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
							  MyDBHelper mdb = new MyDBHelper(ProductListActivity.this,"mydb",null ,1);
							  sdb = mdb.getWritableDatabase();
							try{
							try {
								JSONObject jsons = new JSONObject(responseInfo.result);
								String code = jsons.getString("code");
								JSONObject jsons1 = jsons.getJSONObject("data");
								if (!code.equals("-1")) {
								
									// The cursor is kept in the field so the finally block can
									// close it even when parsing fails after the query.
									cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[]{aid});
									if(!cu.moveToFirst()){
										ContentValues cv = new ContentValues();
										cv.put("artical_id", aid);
										cv.put("isZan", isZan);
										cv.put("count_like", jsons1.getString("count_like"));
										sdb.insert("unloginzan", null, cv);
										listAdapter.refresh();
									}else{
										ContentValues cv = new ContentValues();
										cv.put("artical_id", aid);
										cv.put("isZan", isZan);
										cv.put("count_like", jsons1.getString("count_like"));
										sdb.update("unloginzan", cv, "artical_id=?",
												new String[] { aid });
										listAdapter.refresh();
									}
									cu.close();
									sdb.close();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							}finally{
								if (cu != null) {
									cu.close();
								}
								sdb.close();
							}
				}
			});
				
		}

		
		/**
		 * 取消未登录点赞
		 */
		public void CancelUnLoginLike(String aid, int isZan) {
			// Cancels an anonymous like by updating the existing unloginzan row with isZan 0 and
			// the server's count. It is only called when such a row holds isZan 1, so no insert is
			// needed.
			String url = HttpURLString.ARTICLE_UNLOGIN_CANCELZAN;
			try {
				url = MessageFormat.format(url, ((aid == null) ? "" : URLEncoder.encode(aid, "UTF-8")), (uid == null) ? ""
						: URLEncoder.encode(uid, "UTF-8"), "");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			HttpUtils http = new HttpUtils(20000);// 超时时间
			http.configDefaultHttpCacheExpiry(0);
			url = StringUtil.addUrlVersion(this, url);
			http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                @Override
				public void onStart() {
					super.onStart();
				}
				@Override
				public void onFailure(HttpException error, String msg) {
					
				}
			
				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
				      MyDBHelper mdb = new MyDBHelper(ProductListActivity.this,"mydb",null ,1);
					   sdb = mdb.getWritableDatabase();
					try {	  
						JSONObject jsons = new JSONObject(responseInfo.result);
						String code = jsons.getString("code");
						JSONObject jsons1 = jsons.getJSONObject("data");
						if (!code.equals("-1")) {
							ContentValues cv = new ContentValues();
							cv.put("artical_id", aid);
							cv.put("isZan", isZan);
							cv.put("count_like", jsons1.getString("count_like"));
							sdb.update("unloginzan", cv, "artical_id=?",new String[] { aid });
							listAdapter.refresh();
							sdb.close();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}finally{
						sdb.close();
					}
					listAdapter.refresh();
					sdb.close();
				}
			});
		}


		// 把Dp转换成Px
		public static int convertDipOrPx(Context context, int dip) {
			// Rounds half away from zero. At density 1.5, 5 dip gives 7.5 + 0.5 = 8, and -5 dip
			// gives -7.5 - 0.5 = -8.
			float scale = context.getResources().getDisplayMetrics().density;
			return (int) (dip * scale + 0.5f * (dip >= 0 ? 1 : -1));
		}

		/**
		 * 分享回调
		 * */
		private class OneKeyShareCallback implements PlatformActionListener {
			/**
			 * Carries the article id and title into the share result. Only WeChat and WeChat
			 * Moments results post a message, with the id in obj; results from other platforms are
			 * ignored.
			 */
			private String articleID;
			private String articleTitle;

			public OneKeyShareCallback(String articleTitle, String articleID) {
				this.articleID = articleID;
				this.articleTitle = articleTitle;
			}

			@Override
			public void onCancel(Platform plat, int action) {
				if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
					Message msg = Message.obtain();
					msg.what = CANCEL;
					msg.obj = articleID;
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onComplete(Platform plat, int action, HashMap<String, Object> data) {
				if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
					// The event name is built from the platform object's string form.
					EventHook.getInstance(ProductListActivity.this).sendEventMsg(plat + "分享", uid,
							articleTitle + "---" + articleID);
					Message msg = Message.obtain();
					msg.what = SUCCESS;
					msg.obj = articleID;
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onError(Platform plat, int action, Throwable throwable) {
				if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
					Message msg = Message.obtain();
					msg.what = FAIL;
					msg.obj = articleID;
					handler.sendMessage(msg);
				}

			}

		}

		boolean isUnloginCancel = false;

		/**
		 * Back closes an open sliding menu first. Otherwise the first press shows a toast and
		 * records the time, and a second press within 2000 ms exits through Welcome with exit=1
		 * and CLEAR_TOP. For example, presses at 0 and 1500 ms exit, but a press at 2500 ms toasts
		 * again. The menu key toggles the menu.
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				if (MainActivity.slidingMenu.isMenuShowing()) {
					MainActivity.slidingMenu.showContent();
					return true;
				} else {
					long secondTime = System.currentTimeMillis();
					if (secondTime - firstTime > 2000) {
						MUToast.makeText(this, "再按一次退出程序", MUToast.LENGTH_SHORT).show();
						firstTime = secondTime;
						return true;
					} else {
						Intent intent = new Intent();
						intent.setClass(this, Welcome.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("exit", "1");
						startActivity(intent);
						this.finish();
					}
				}
			} else if (keyCode == KeyEvent.KEYCODE_MENU) {
				if (MainActivity.slidingMenu.isMenuShowing()) {
					MainActivity.slidingMenu.showContent();
				} else {
					MainActivity.slidingMenu.showSecondaryMenu();
				}
				return true;
			}
			return super.onKeyDown(keyCode, event);
		}

       /**
        * Time of the last back press that showed the toast. Starting at 0 means the first press
        * always toasts.
        */
       private long firstTime = 0;
		/**
		 * Unregisters the city receiver if one was registered, interrupts the carousel thread, and
		 * clears pending handler messages. Every stored request is then cancelled, so none of
		 * their callbacks reach this screen's views after it is gone.
		 */
		@Override
		protected void onDestroy() {
			if (cr != null) {
				PreferenceUtil.getAgency(this).unRegister(this, cr);
			}
			if (autoPageThread != null) {
				autoPageThread.interrupt();
			}
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			if (dedaHandler != null) {
				dedaHandler.cancel();
			}
			if (attHandler != null) {
				attHandler.cancel();
			}
			if (delHandler != null) {
				delHandler.cancel();
			}
			if (favorHandler != null) {
				favorHandler.cancel();
			}
			if (likeHandler != null) {
				likeHandler.cancel();
			}
			if (httpHandler != null) {
				httpHandler.cancel();
			}
			if (httpHandler1 != null) {
				httpHandler1.cancel();
			}
			if (httpHandler2 != null) {
				httpHandler2.cancel();
			}
			super.onDestroy();
		}
		HttpHandler<String> delHandler;
		HttpHandler<String> favorHandler;
		/**
		 * Any result with data under REQUEST_CODE_LOGIN is read as a city choice: the label takes
		 * the city extra and the main wanzheng block is shown.
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == REQUEST_CODE_LOGIN && data != null) {
				String cityName = data.getStringExtra("city");
				cityTv.setText(cityName);
				
				mainwanzheng.setVisibility(View.VISIBLE);
				
			}
		}

		

}
