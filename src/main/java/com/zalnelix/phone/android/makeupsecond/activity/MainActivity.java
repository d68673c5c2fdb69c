/*
 * Hosts the app's main screen: a pager whose four pages are the window views of activities started
 * through a LocalActivityManager, a bottom tab bar with badge buttons, and a left and right
 * sliding menu. onCreate sets up the photo dialog, location, the sliding menus, the stored user
 * id, the manager and the pager, then starts a service, sends network requests and registers four
 * broadcast receivers that onDestroy unregisters. A location broadcast carries the city name into
 * getCityCode, which matches it against the server's city list, stores the city id and posts it to
 * the server when a user id is known. The field currentTab decides the badge drawable, and several
 * static fields are shared with other classes.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailBean;
import com.zalnelix.phone.android.makeupsecond.ask.activity.PhotoAlbumActivity;
import com.zalnelix.phone.android.makeupsecond.bean.CityBean;
import com.zalnelix.phone.android.makeupsecond.fragment.AskListActivity;
import com.zalnelix.phone.android.makeupsecond.fragment.HomePagerActivity;
import com.zalnelix.phone.android.makeupsecond.fragment.MoreFragment;
import com.zalnelix.phone.android.makeupsecond.fragment.ProductListActivity;
import com.zalnelix.phone.android.makeupsecond.fragment.UserMainActivity;
import com.zalnelix.phone.android.makeupsecond.index.activity.IndexCameraActivity;
import com.zalnelix.phone.android.makeupsecond.message.bean.NotificationBean;
import com.zalnelix.phone.android.makeupsecond.message.util.MessageDb;
import com.zalnelix.phone.android.makeupsecond.product.fragment.ProductSearchFragment;
import com.zalnelix.phone.android.makeupsecond.slidingmenu.SlidingFragmentActivity;
import com.zalnelix.phone.android.makeupsecond.slidingmenu.SlidingMenu;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.DensityUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.MyApplication;
import com.zalnelix.phone.android.makeupsecond.util.NetUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CameraDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.ViewPagerNoScroll;
import com.zalnelix.phone.android.update.business.AppUpdate;
import com.zalnelix.phone.android.update.utils.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick handles both the icon and the surrounding container of every tab, so each tab can be
 * tapped anywhere in its area.
 */
public class MainActivity extends SlidingFragmentActivity implements View.OnClickListener {

	@ViewInject(R.id.home_tab_iv)
	private ImageView homeIv;
	@ViewInject(R.id.ask_tab_iv)
	private ImageView askIv;
	@ViewInject(R.id.product_tab_iv)
	private ImageView productIv;
	@ViewInject(R.id.activity_tab_iv)
	private ImageView activityIv;
	@ViewInject(R.id.member_tab_iv)
	private ImageView memberIv;

	/**
	 * The container views route to the same tab index as the icons inside them.
	 */
	@ViewInject(R.id.main_home_tab)
	private RelativeLayout main_home_tab;
	@ViewInject(R.id.main_ask_tab)
	private RelativeLayout main_ask_tab;
	@ViewInject(R.id.main_product_tab)
	private LinearLayout main_pro_tab;
	@ViewInject(R.id.main_activity_tab)
	private RelativeLayout main_activity_tab;

	@ViewInject(R.id.main_member_tab)
	private RelativeLayout main_meb_tab;

	/**
	 * Holds the four tab pages built in initViewPage, in the order home, ask, product, user.
	 */
	@ViewInject(R.id.main_viewpager_all)
	ViewPagerNoScroll viewPageVp;

	@ViewInject(R.id.main_bootmlayout)
	public LinearLayout bootmlayout;

	/**
	 * Assigned in initSlidingMenu, so each new MainActivity replaces the menu that other classes
	 * reach through this static field.
	 */
	public static SlidingMenu slidingMenu;
	/**
	 * Starts true, so the first onResume selects a tab; onResume sets it back to false once it has
	 * done so.
	 */
	public static boolean unlogin_exit = true;
	/**
	 * Updated with the pager's current index on every page change through actionActivityOnScreen.
	 */
	public static int currentT = 0;
	ProductSearchFragment searchFragment;

	public static final String CHANGECITY = "change_city";
	/**
	 * The true argument puts the manager in single mode, so only one hosted activity is resumed at
	 * a time.
	 */
	LocalActivityManager manager = null;
	/**
	 * Changed only in onClick; page changes reported by the pager listener leave it as it was.
	 * Index 3 selects the white badge drawable.
	 */
	private int currentTab = 0;
	/**
	 * Request handles are kept so onDestroy can cancel requests that are still running, and
	 * getActivityCount cancels its earlier one.
	 */
	HttpHandler downHandler = null;
	HttpHandler countHandler = null;
	HttpHandler activityHandler = null;
	Intent serviceIntent = null;
	private String uid;
	public MyReceiver mr;
	/**
	 * Tab index taken from the launching intent's selectNo extra, 0 when absent.
	 */
	int selectNo = 0;
	MoreFragment moreFragment;
	public FinishReceiver fr;
	public LocationReceiver lr;
	private LocationClient locationClient;
	private NetReceiver nr;
	public static final String LOCATION_SUC = "locationsuccess";
	@ViewInject(R.id.main_user_new)
	private Button user_new;
	@ViewInject(R.id.main_activity_new)
	private Button activity_new;
	/**
	 * Preferences file activityshare, whose key count holds the activity count last shown by the
	 * badge.
	 */
	private SharedPreferences activityShare;
	@ViewInject(R.id.main_ask_new)
	private Button ask_new;
	@ViewInject(R.id.main_home_new)
	private Button home_new;
	public static final String START_MAINACTIVITY = "start_mainactivity";
	/**
	 * Cancelled before each new city lookup, so only the latest location result is matched.
	 */
	private HttpHandler<String> cityHandler;
	CameraDialog cameraDialog = null;
	public static final String LOGIN_NOTIFY = "loginstatechange";
	/**
	 * Set to this activity in initDialog.
	 */
	public static Context context;// 获取context,application类

	/**
	 * The flag strings are keys handed to MessageDb.getInfo to read one notification count each.
	 */
	public static final String ABOUT_FLAG = "about_flag";// 与我相关：关于我的
	public static final String ASK_FLAG = "ask_flag";// 与我相关：我问
	public static final String ASK_MENTION_FLAG = "ask_mention_flag";// 与我相关：@我
	public static final String COMMENT_FLAG = "comment_flag";// 与我相关：哪些评论了我
	public static final String REPLY_FLAG = "reply_flag";// 与我相关：哪些回复了我
	public static final String FAVER_FLAG = "faver_lag";// 与我相关：收藏

	public static final String MAIL_FLAG = "mail_flag";// 新朋友：私信
	public static final String FANS_FALG = "fans_flag";// 新朋友：我的粉丝

	/**
	 * Broadcast action that makes MyReceiver recount the notifications.
	 */
	public static final String HAS_NOTIFICATION = "com.zalnelix.phone.has.notification";

	/**
	 * Reads eight stored notification counts and shows the user badge if any of them is above
	 * zero; every branch of the chain does the same thing, so the order of checks does not change
	 * the result.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			DbUtils db = DbUtils.create(MainActivity.this, "notification_table");
			NotificationBean fans_bean = MessageDb.getInstance(MainActivity.this).getInfo(MainActivity.this, FANS_FALG);// 新朋友里面的我的粉丝数量
			NotificationBean mail_bean = MessageDb.getInstance(MainActivity.this).getInfo(MainActivity.this, MAIL_FLAG);// 新朋友里面的私信数量
			NotificationBean com_bean = MessageDb.getInstance(MainActivity.this).getInfo(MainActivity.this,
					COMMENT_FLAG);
			NotificationBean about_bean = MessageDb.getInstance(MainActivity.this).getInfo(MainActivity.this, ABOUT_FLAG);
			NotificationBean ask_bean = MessageDb.getInstance(MainActivity.this).getInfo(MainActivity.this, ASK_FLAG);
			NotificationBean reply_bean = MessageDb.getInstance(MainActivity.this).getInfo(MainActivity.this, REPLY_FLAG);
			NotificationBean askmention_bean = MessageDb.getInstance(MainActivity.this).getInfo(MainActivity.this,
					ASK_MENTION_FLAG);
			NotificationBean faver_bean = MessageDb.getInstance(MainActivity.this).getInfo(MainActivity.this, FAVER_FLAG);
			// Example: comment count 0, fans count 2, the rest null: the fans branch shows the
			// badge, white when currentTab is 3, otherwise the normal drawable.
			if (com_bean != null && com_bean.num > 0) {
				if (currentTab == 3) {
					user_new.setBackgroundResource(R.drawable.has_new_white);
				} else {
					user_new.setBackgroundResource(R.drawable.has_new);
				}
				user_new.setVisibility(View.VISIBLE);
			} else if (about_bean != null && about_bean.num > 0) {
				if (currentTab == 3) {
					user_new.setBackgroundResource(R.drawable.has_new_white);
				} else {
					user_new.setBackgroundResource(R.drawable.has_new);
				}
				user_new.setVisibility(View.VISIBLE);
			} else if (ask_bean != null && ask_bean.num > 0) {
				if (currentTab == 3) {
					user_new.setBackgroundResource(R.drawable.has_new_white);
				} else {
					user_new.setBackgroundResource(R.drawable.has_new);
				}
				user_new.setVisibility(View.VISIBLE);
			} else if (reply_bean != null && reply_bean.num > 0) {
				if (currentTab == 3) {
					user_new.setBackgroundResource(R.drawable.has_new_white);
				} else {
					user_new.setBackgroundResource(R.drawable.has_new);
				}
				user_new.setVisibility(View.VISIBLE);
			} else if (askmention_bean != null && askmention_bean.num > 0) {
				if (currentTab == 3) {
					user_new.setBackgroundResource(R.drawable.has_new_white);
				} else {
					user_new.setBackgroundResource(R.drawable.has_new);
				}
				user_new.setVisibility(View.VISIBLE);
			} else if (fans_bean != null && fans_bean.num > 0) {
				if (currentTab == 3) {
					user_new.setBackgroundResource(R.drawable.has_new_white);
				} else {
					user_new.setBackgroundResource(R.drawable.has_new);
				}
				user_new.setVisibility(View.VISIBLE);
			} else if (mail_bean != null && mail_bean.num > 0) {
				if (currentTab == 3) {
					user_new.setBackgroundResource(R.drawable.has_new_white);
				} else {
					user_new.setBackgroundResource(R.drawable.has_new);
				}
				user_new.setVisibility(View.VISIBLE);
			} else if (faver_bean != null && faver_bean.num > 0) {
				if (currentTab == 3) {
					user_new.setBackgroundResource(R.drawable.has_new_white);
				} else {
					user_new.setBackgroundResource(R.drawable.has_new);
				}
				user_new.setVisibility(View.VISIBLE);
			} else {
				// Reached when every bean is null or has a count of zero or less.
				user_new.setVisibility(View.GONE);
			}
			db.close();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setBehindContentView(R.layout.sliding_menu_menu);
		setContentView(R.layout.makeup_activity_main);
		// Runs after setContentView, so the annotated views exist when they are injected.
		ViewUtils.inject(this);
		// Must come before init, because onClick on the post tab shows cameraDialog.
		initDialog();
		initLocation();
		initSlidingMenu();
		uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		// The manager is created and given dispatchCreate before init, because initViewPage starts
		// the tab activities through it.
		manager = new LocalActivityManager(this, true);
		manager.dispatchCreate(savedInstanceState);
		// Runs before init so selectNo is set when initViewPage selects the first tab.
		getIntentInfo();
		init();

		serviceIntent = new Intent(this, MessageService.class);
		startService(serviceIntent);
		getAppDownLoadUrl();
		// The app-open count request needs a user id in its URL, so it is sent only when one was
		// stored.
		if (!TextUtils.isEmpty(uid)) {
			loadCountOpenApp();
		}
		// The receivers are built before initReceiver registers them; onDestroy checks each for
		// null before unregistering.
		mr = new MyReceiver();
		fr = new FinishReceiver();
		lr = new LocationReceiver();
		nr = new NetReceiver();
		initReceiver();

		getActivityCount();
	}

	/**
	 * The cancel button opens the photo album and the positive button opens the camera; both
	 * dismiss the dialog first. The window settings are applied once here and hold for every later
	 * show.
	 */
	private void initDialog() {
		context = this;
		cameraDialog = new CameraDialog(this);
		cameraDialog.setTitle("提示");
		cameraDialog.setMessage("请选择");
		cameraDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraDialog.dismiss();
				// Sets the shared static selection count to 1 before each album launch from this
				// dialog.
				ActivityUtil.photoSelectNum = 1;
				Intent intent = new Intent(getApplicationContext(), PhotoAlbumActivity.class);
				intent.putExtra("from", "indexPhoto");
				startActivity(intent);
			}
		});
		cameraDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraDialog.dismiss();
				Intent intent = new Intent(getApplicationContext(), IndexCameraActivity.class);
				intent.putExtra("action", "camera");
				startActivity(intent);
			}
		});
		Window dialogWindow = cameraDialog.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		dialogWindow.setWindowAnimations(R.style.mystyle); // 添加动画

	}

	/**
	 * Posts the user id and a city id with a 20 second timeout. The city id comes from
	 * ActivityUtil.location_code when set, otherwise from the city UserService reports; a response
	 * code of -1 ends the callback and JSON errors are printed.
	 */
	private void recordCity(String uid) {
		String url = HttpURLString.RECORDCITY;
		HttpUtils http = new HttpUtils(20 * 1000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid", uid);
		String cityId;
		if (ActivityUtil.location_code != null) {
			cityId = ActivityUtil.location_code;
		} else {
			cityId = UserService.getService().getCurrentCityId(getApplicationContext());
		}
		params.addBodyParameter("local_city", cityId);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {
					JSONObject jsons = new JSONObject(responseInfo.result);
					String code = jsons.getString("code");
					if ("-1".equals(code)) {
						return;
					} else {
						jsons.getString("data");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(HttpException error, String msg) {
				Log.d("mytest", "记录城失败" + error + msg);
			}
		});
	}

	/**
	 * Fetches the city list with a 30 second timeout and looks for an entry whose name equals
	 * cityName exactly, comparing case by case with String.equals. The first match sets
	 * ActivityUtil.location_code and is saved; with no match nothing changes.
	 */
	private void getCityCode(final String cityName) {
		if (cityHandler != null) {
			cityHandler.cancel(true);
		}
		HttpUtils http = new HttpUtils(30 * 1000);
		String url = HttpURLString.CITYLIST_REQUEST;
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		Log.d("mytest", "获取城市" + ActivityUtil.location_adr);
		cityHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {

				// Empty or null responses end here without touching the stored city.
				if (responseInfo.result == null || "".equals(responseInfo.result)) {
					return;
				} else {
					String data = null;
					try {
						JSONObject jsons = new JSONObject(responseInfo.result);
						String code = jsons.getString("code");
						if ("-1".equals(code)) {
							return;
						} else {
							data = jsons.getJSONArray("data").toString();
						}
					} catch (JSONException e) {

						e.printStackTrace();
					}
					Gson gson = new Gson();
					// data stays null when the code is -1 or the JSON does not parse, so both
					// cases end here.
					if (data == null || "".equals(data)) {
						return;
					} else {
						CityBean[] beans = gson.fromJson(data, CityBean[].class);
						// Example: if the list holds two entries and the second has the located
						// name, its cityId is stored and the loop stops there.
						for (CityBean bean : beans) {
							if (bean.cityName.equals(cityName)) {
								ActivityUtil.location_code = bean.cityId;
								savePreCityId(bean.cityId);// 存储当前定位城的code
								return;
							}
						}
					}
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {

			}
		});
	}

	/**
	 * Writes the id to the default preferences with commit, which writes synchronously, then
	 * reports it to the server only when the uid read in onCreate is non-empty.
	 */
	private void savePreCityId(String cityId) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString("location_city", cityId);
		ed.commit();
		if (uid != null && !"".equals(uid)) {
			recordCity(uid);// 提交后台记录城市
		}
	}

	/**
	 * This method and the two after it each store one location value under their own key in the
	 * default preferences.
	 */
	private void savePreCityLongitude(String Longitude) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString("location_city_longitude", Longitude);
		ed.commit();
	}

	private void savePreCityLatitude(String Latitude) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString("location_city_latitude", Latitude);
		ed.commit();
	}

	private void savePreCityName(String cityName) {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = preferences.edit();
		ed.putString("location_city_name", cityName);
		ed.commit();
	}

	/**
	 * Reuses the application's location client with high accuracy, address lookup and gcj02
	 * coordinates, then starts it. Called from onCreate and again from NetReceiver whenever the
	 * network is usable, which is how the client restarts after onStop stops it.
	 */
	private void initLocation() {
		locationClient = ((MyApplication) getApplication()).mLocationClient;
		LocationClientOption options = new LocationClientOption();
		options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		options.setIsNeedAddress(true);
		options.setCoorType("gcj02");
		locationClient.setLocOption(options);
		locationClient.start();
	}

	/**
	 * Stops location updates while the activity is not visible; only a later initLocation call
	 * starts them again.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
		}

	}

	/**
	 * 初始化滑动菜单
	 */
	private void initSlidingMenu() {
		// The primary menu holds MoreFragment and the secondary menu holds ProductSearchFragment
		// with search, brand, category and function all shown and empty ids. These settings come
		// back for tab 3 in actionActivityOnScreen, while tab 2 switches to mode 2 with a 260dp
		// behind width.
		slidingMenu = getSlidingMenu();
		slidingMenu.setMode(0);
		slidingMenu.setTouchModeAbove(2);
		// The 100dp offset is converted to pixels for this screen through DensityUtil.
		slidingMenu.setBehindOffset(DensityUtil.dip2px(this, 100));
		slidingMenu.setSecondaryMenu(R.layout.sliding_menu_menu2);
		/** 初始化产品搜索fragment */
		searchFragment = new ProductSearchFragment();
		Bundle searchBundle = new Bundle();
		searchBundle.putBoolean("isSearchShow", true);// 是否显示搜索框
		searchBundle.putBoolean("isBrandShow", true);// 是否显示品牌
		searchBundle.putBoolean("isCategoryShow", true);// 是否显示分类
		searchBundle.putBoolean("isFunctionShow", true);// 是否显示功效
		searchBundle.putString("brand_id", "");
		searchBundle.putString("cate_id", "");
		searchBundle.putString("function_id", "");
		searchFragment.setArguments(searchBundle);

		// commitAllowingStateLoss lets the fragment change go through even if the activity state
		// has already been saved.
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame_two, searchFragment)
				.commitAllowingStateLoss();
		slidingMenu.setSecondaryOnOpenListner(new SlidingMenu.OnOpenListener() {

			@Override
			public void onOpen() {

			}
		});

		slidingMenu.setMenu(R.layout.sliding_menu_menu);
		moreFragment = new MoreFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, moreFragment).commitAllowingStateLoss();
		// The primary menu opens at start.
		slidingMenu.showMenu();
	}

	/**
	 * When the flag is set, tab 3 is mapped to tab 0 and any other tab is reselected. Example:
	 * currentTab 3 gives selectTab(0) while currentTab itself stays 3, so the badge keeps its
	 * white drawable.
	 */
	@Override
	protected void onResume() {
		if (unlogin_exit) {
			if (currentTab == 3) {
				selectTab(0);
			} else {
				selectTab(currentTab);
			}

			unlogin_exit = false;
		}

		super.onResume();
	}

	/**
	 * Registers the notification, finish, location and connectivity receivers; onDestroy
	 * unregisters all four through PreferenceUtil.
	 */
	private void initReceiver() {
		IntentFilter itf = new IntentFilter();
		itf.addAction(MainActivity.HAS_NOTIFICATION);
		registerReceiver(mr, itf);
		// 结束self
		IntentFilter si = new IntentFilter();
		si.addAction(MainActivity.START_MAINACTIVITY);
		registerReceiver(fr, si);
		// 接收定位
		IntentFilter ff = new IntentFilter();
		ff.addAction(MainActivity.LOCATION_SUC);
		registerReceiver(lr, ff);
		// 监听网络
		IntentFilter ifi = new IntentFilter();
		ifi.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(nr, ifi);

	}

	/**
	 * Any START_MAINACTIVITY broadcast finishes this activity.
	 */
	class FinishReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			finish();
		}
	}

	/**
	 * Reads the location that ActivityUtil's static fields hold; only a non-null address is used.
	 * The city id lookup runs asynchronously, while name, longitude and latitude are saved at
	 * once.
	 */
	class LocationReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (ActivityUtil.location_adr != null) {
				getCityCode(ActivityUtil.location_adr);
				savePreCityName(ActivityUtil.location_adr);
				savePreCityLongitude(ActivityUtil.location_longitude);
				savePreCityLatitude(ActivityUtil.location_latitude);
			}
		}

	}

	/**
	 * CONNECTIVITY_ACTION is a sticky broadcast, so registering for it can deliver the current
	 * state at once and run initLocation again just after onCreate.
	 */
	class NetReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context arg0, Intent arg1) {
			if (NetUtil.isNetOk(MainActivity.this)) {
				initLocation();
			}
		}
	}

	/**
	 * 获得Intent的信息
	 */
	private void getIntentInfo() {

		// A checkupdate action starts a manual update check as soon as the activity is created.
		Intent gintent = getIntent();
		selectNo = gintent.getIntExtra("selectNo", 0);
		String action = gintent.getStringExtra("action");
		if (action != null && "checkupdate".equals(action)) {
			AppUpdate.getInstance(this).handCheckUpdate();
		}
	}

	/**
	 * 初始化控件初始
	 */
	private void init() {
		// Builds the pages first, then attaches this activity as the click listener of every tab
		// icon and container.
		initViewPage();
		homeIv.setOnClickListener(this);
		askIv.setOnClickListener(this);
		productIv.setOnClickListener(this);
		activityIv.setOnClickListener(this);
		memberIv.setOnClickListener(this);
		main_home_tab.setOnClickListener(this);
		main_ask_tab.setOnClickListener(this);
		main_pro_tab.setOnClickListener(this);
		main_activity_tab.setOnClickListener(this);
		main_meb_tab.setOnClickListener(this);
	}

	/**
	 * The list order fixes the indices 0 to 3 that selectTab and actionActivityOnScreen switch on.
	 * The offscreen limit equals the page count, four, so every page stays attached. The listener
	 * is set after the first selectTab, so that first selection does not run
	 * actionActivityOnScreen.
	 */
	private void initViewPage() {
		ArrayList<View> list = new ArrayList<View>();
		Intent intent_home = new Intent(this, HomePagerActivity.class);
		Intent intent_ask = new Intent(this, AskListActivity.class);
		Intent intent_pro = new Intent(this, ProductListActivity.class);
		Intent intent_member = new Intent(this, UserMainActivity.class);
		list.add(getView("home", intent_home));
		list.add(getView("ask", intent_ask));
		list.add(getView("product", intent_pro));
		list.add(getView("user", intent_member));

		viewPageVp.setOffscreenPageLimit(list.size());
		viewPageVp.setAdapter(new MyPagerAdapter(list));
		selectTab(selectNo);

		viewPageVp.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * The id is the key later passed to manager.getActivity; the page shown is the started
	 * activity's decor view.
	 */
	private View getView(String id, Intent intent) {
		return manager.startActivity(id, intent).getDecorView();
	}

	/**
	 * Serves a fixed list of views; position is the list index, and instantiateItem returns the
	 * view itself, which is why isViewFromObject compares by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter {

		List<View> list = new ArrayList<View>();// 用ArrayList存放从各个activity中取得的view

		public MyPagerAdapter(ArrayList<View> list) {
			this.list = list;
		}

		/* 从viewpage中删除list集合中index位置的view */
		@Override
		public void destroyItem(View container, int position, Object object) {
			super.destroyItem(container, position, object);
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.removeView(list.get(position));
		}

		/* 向viewpage中加入list集合中index位置的view,并将其返回 */
		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager pViewPager = ((ViewPager) container);
			pViewPager.addView(list.get(position));
			return list.get(position);
		}

		/* 返回集合中view的数目 */
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void restoreState(Parcelable arg0, ClassLoader arg1) {
		}

		/**
		 * No pager state is saved, so restoreState has nothing to read.
		 */
		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}

	// 页面切换的监听类
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Updates the tab icons first, then runs the per-page hooks for the new page.
		 */
		@Override
		public void onPageSelected(int arg0) {
			selectTab(arg0);
			actionActivityOnScreen();
		}
	}

	/**
	 * Records the current index in currentT, resumes the manager's activity, then runs the page's
	 * hook. Tabs 2 and 3 also reconfigure the sliding menu; tabs 0 and 1 leave it as the previous
	 * page set it. Example: going from page 2 to page 1 keeps mode 2 and the 260dp behind width.
	 */
	public void actionActivityOnScreen() {
		currentT = viewPageVp.getCurrentItem();
		// Returns before any page hook runs when the manager has not been created.
		if (manager == null) {
			return;
		}
		manager.dispatchResume();
		if (viewPageVp != null) {
			switch (viewPageVp.getCurrentItem()) {
			case 0:
				Activity homeActivity = manager.getActivity("home");
				if (homeActivity != null) {
					boolean isHomePager = homeActivity instanceof HomePagerActivity;
				}
				break;

			case 1:

				Activity askActivity = manager.getActivity("ask");
				if (askActivity != null && askActivity instanceof AskListActivity) {
					((AskListActivity) askActivity).invisibleOnScreen();
				}
				break;
			case 2:
				Activity proActivity = manager.getActivity("product");
				if (proActivity != null && proActivity instanceof ProductListActivity) {
					((ProductListActivity) proActivity).invisibleOnScreen();
				}

				// 产品列表的滑动菜单
				slidingMenu.setTouchModeAbove(2);
				slidingMenu.setMode(2);
				slidingMenu.setBehindWidth(DensityUtil.dip2px(this, 260));
				break;

			case 3:
				Activity userActivity = manager.getActivity("user");
				if (userActivity != null && userActivity instanceof UserMainActivity) {
					((UserMainActivity) userActivity).init();
				}

				// 个人中心的滑动菜单
				slidingMenu.setTouchModeAbove(2);
				slidingMenu.setMode(0);
				slidingMenu.setBehindOffset(DensityUtil.dip2px(this, 100));
				break;
			}

		}
	}

	/**
	 * 根据选中的tab改变底部tab显示状态
	 * 
	 * @param index
	 */
	private void selectTab(int index) {
		// All four icons are reset first so only the selected one shows highlighted. The badge
		// drawable follows currentTab, not index, and each valid index sends an analytics event
		// with the stored user id; an index outside 0 to 3 leaves every icon unselected and sends
		// nothing.
		initTabShow();
		viewPageVp.setCurrentItem(index);
		if (currentTab == 3) {
			user_new.setBackgroundResource(R.drawable.has_new_white);
		} else {
			user_new.setBackgroundResource(R.drawable.has_new);
		}
		switch (index) {
		case 0:
			homeIv.setImageResource(R.drawable.shou3);
			// 统计自定义事件
			EventHook.getInstance(this).sendEventMsg("首页文章按钮点击",
					PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), "");

			break;
		case 1:
			askIv.setImageResource(R.drawable.shou4);
			// 统计自定义事件
			EventHook.getInstance(this).sendEventMsg("首页我要问按钮点击",
					PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), "");
			break;
		case 2:
			productIv.setImageResource(R.drawable.shou1);
			// 统计自定义事件
			EventHook.getInstance(this).sendEventMsg("首页产品库按钮点击",
					PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), "");
			break;
		case 3:
			memberIv.setImageResource(R.drawable.shou2);
			// 统计自定义事件
			EventHook.getInstance(this).sendEventMsg("首页精灵按钮点击",
					PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), "");
			break;
		}
	}

	/**
	 * 重置底部tab图标为未选中状态
	 */
	private void initTabShow() {
		// The post icon is not a page, so it is not part of this reset.
		homeIv.setImageResource(R.drawable.shou44);
		productIv.setImageResource(R.drawable.shou22);
		memberIv.setImageResource(R.drawable.shou33);
		askIv.setImageResource(R.drawable.shou11);
	}

	@Override
	public void onClick(View v) {
		// The post tab is the only case that does not switch pages: a logged-in user gets the
		// camera dialog, anyone else the login screen. The main_activity_tab container selects tab
		// 2, the same page as the product icon.
		switch (v.getId()) {
		// 首页
		case R.id.main_home_tab:
			currentTab = 0;
			selectTab(currentTab);
			break;
		case R.id.home_tab_iv:
			currentTab = 0;
			selectTab(currentTab);
			break;
		// 我要问
		case R.id.main_ask_tab:
			currentTab = 1;
			selectTab(currentTab);
			break;
		case R.id.ask_tab_iv:
			currentTab = 1;
			selectTab(currentTab);
			break;
		// 发文
		case R.id.activity_tab_iv:
			EventHook.getInstance(getApplicationContext()).sendEventMsg("首页发文按钮点击",
					PreferenceUtil.getAgency(this).getShared(getApplicationContext(), "login_userid", ""),
					"");
			// This local uid is read from UserService at click time and shadows the field read in
			// onCreate.
			String uid = UserService.getService().getCurrentUid(getApplicationContext());
			if (uid != null && !"".equals(uid)) {
				cameraDialog.show();
			} else {
				Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.main_activity_tab:
			currentTab = 2;
			selectTab(currentTab);
			break;
		// 产品库
		case R.id.product_tab_iv:
			currentTab = 2;
			selectTab(currentTab);
			break;
		// 个人
		case R.id.main_member_tab:
			currentTab = 3;
			selectTab(currentTab);
			break;
		case R.id.member_tab_iv:
			currentTab = 3;
			selectTab(currentTab);
			break;

		}
	}

	public static String BROCHANGEBACK = "changeback";

	/**
	 * 获取活动活动数量
	 */
	private void getActivityCount() {
		// Compares the number of activities returned with the count stored at the last badge;
		// caching is switched off so the list is fetched fresh each call.
		activityShare = getSharedPreferences("activityshare", Context.MODE_PRIVATE);
		final int activityCount = activityShare.getInt("count", 0);
		if (activityHandler != null) {
			activityHandler.cancel(true);
		}
		new HttpUtils();
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		String url = "http://api.server.example/new/api/index.php/activity_api/activity_list?newest=1?start={0}&row={1}";
		url = StringUtil.addUrlVersion(this, url);
		activityHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (arg0.result == null || "".equals(arg0.result)) {
					return;
				}
				ArrayList<ActivityDetailBean> list = AnalysisJsonUtil.activityNewList(arg0.result);
				// An empty or unparsable list leaves the badge and the stored count unchanged.
				if (list == null || list.size() == 0) {
					return;
				}
				int newCount = 0;
				// After the loop newCount equals list.size().
				for (int i = 0; i < list.size(); i++) {
					newCount++;
				}
				// Example: stored 3 and 5 entries returned: the badge is shown and 5 is stored; 3
				// or fewer returned: nothing changes.
				if (newCount > activityCount) {
					if (currentTab == 3) {
						activity_new.setBackgroundResource(R.drawable.has_new_white);
					} else {
						activity_new.setBackgroundResource(R.drawable.has_new);
					}
					activity_new.setVisibility(View.VISIBLE);
					activityShare.edit().putInt("count", newCount).commit();
				}
			}
		});
	}

	/**
	 * 获取app的下载地址
	 */
	public void getAppDownLoadUrl() {
		// Stores data.setting_list.android_apk_url in ActivityUtil.makeupDownloadUrl. A missing
		// data or setting_list leaves the old value, a missing key stores the empty string that
		// optString returns, and JSON errors are logged.
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		downHandler = httpUtils.send(HttpRequest.HttpMethod.GET, StringUtil.addUrlVersion(this,
				"http://api.server.example/new/api/index.php/app_setting_api/index?name=android_apk_url"),
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						try {
							JSONObject obj = new JSONObject(arg0.result);
							JSONObject data = obj.optJSONObject("data");
							if (data != null) {
								JSONObject setting = data.optJSONObject("setting_list");
								if (setting != null) {
									ActivityUtil.makeupDownloadUrl = setting.optString("android_apk_url");
								}
							}
						} catch (JSONException e) {
							Logger.e(e.getMessage());
						}
					}
				});
	}

	private void loadCountOpenApp() {
		// Caller guarantees a non-empty uid; MessageFormat puts it in place of {0}.
		String url = "http://api.server.example/new/api/index.php/app_open_api/open_app?uid={0}";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		url = MessageFormat.format(url, uid);
		url = StringUtil.addUrlVersion(this, url);
		countHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException e, String s) {

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The response is logged; a missing code, data or app_open_times field throws a
				// JSONException that is printed.
				LogUtils.e("打印统计app的次数====" + responseInfo.result + "===");
				try {
					JSONObject obj = new JSONObject(responseInfo.result);
					obj.getString("code");
					obj.getJSONObject("data").getString("app_open_times");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Time of the last back press that showed the exit toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long firstTime = 0;

	// 连续按两次返回键就退出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Example: a press at time t shows the toast; another at t+1500 is within 2000 ms, so
		// Welcome starts with CLEAR_TOP and exit set to 1 and this activity finishes; a press at
		// t+2500 shows the toast again and restarts the wait.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				MUToast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else {
				Intent intent = new Intent();
				intent.setClass(this, Welcome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("exit", "1");
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Cancels the requests still in flight, stops MessageService and unregisters the receivers
		// before the hosted activities are destroyed.
		if (downHandler != null) {
			downHandler.cancel();
		}
		if (countHandler != null) {
			countHandler.cancel();
		}
		if (activityHandler != null) {
			activityHandler.cancel();
		}
		if (cityHandler != null) {
			cityHandler.cancel();
		}
		// 结束服务
		stopService(serviceIntent);
		if (mr != null) {
			PreferenceUtil.getAgency(this).unRegister(this, mr);
		}
		// 结束self
		if (fr != null) {
			PreferenceUtil.getAgency(this).unRegister(this, fr);
		}
		if (lr != null) {
			PreferenceUtil.getAgency(this).unRegister(this, lr);
		}
		if (nr != null) {
			PreferenceUtil.getAgency(this).unRegister(this, nr);
		}
		// The four tab activities are destroyed with this one.
		manager.dispatchDestroy(isFinishing());
		System.gc();
		super.onDestroy();
	}

}
