/*
 * Shows a paged, pull-to-refresh feed of articles from a homepage API, with up to three special
 * cards mixed into the rows: promotions, a pager of recommended users, and topic sets.
 * loadArticals fetches a page and parseResult turns the JSON into ArticalBean rows and card
 * models. parseResult also records in one, two and three the list indices where the cards landed.
 * BeautyListAdapter, the item click handler and setBean use those indices to pick a layout and a
 * cast. Login broadcasts, follow and delete requests and WeChat share callbacks all lead back into
 * the same reload path.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ant.liao.GifView;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalSearchActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.activity.SearchFunction;
import com.zalnelix.phone.android.makeupsecond.activity.Welcome;
import com.zalnelix.phone.android.makeupsecond.ask.activity.PhotoAlbumActivity;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCateBean;
import com.zalnelix.phone.android.makeupsecond.bean.RecommendTeacherModel;
import com.zalnelix.phone.android.makeupsecond.bean.SubjectModel;
import com.zalnelix.phone.android.makeupsecond.bean.TuiGuangModel;
import com.zalnelix.phone.android.makeupsecond.beauty.util.MyContext;
import com.zalnelix.phone.android.makeupsecond.index.activity.IndexCameraActivity;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserFansBean;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CameraDialog;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeautyListActivity extends BaseActivity {

	/**
	 * Request code that requestLogin passes to startActivityForResult; onActivityResult matches it
	 * and reloads the feed after a successful login.
	 */
	private static int REQUEST_CODE_LOGIN = 1001;

	@ViewInject(R.id.beauty_list_title)
	private TextView titleTv;
	@ViewInject(R.id.beauty_list_title_rl)
	private RelativeLayout titleRl;
	// 分类
	@ViewInject(R.id.beauty_list_title_cate)
	private Button cateBtn;

	@ViewInject(R.id.beauty_list_title_more)
	private Button moreBtn;
	@ViewInject(R.id.article_list)
	PullToRefreshListView article_list;
	@ViewInject(R.id.index_loading_layout)
	private LinearLayout loadingLayout;

	/**
	 * Bound to the same view id as moreBtn, so both fields refer to one button.
	 */
	@ViewInject(R.id.beauty_list_title_more)
	private Button center_cate;

	@ViewInject(R.id.cate_full_bg)
	LinearLayout cateBg;
	@ViewInject(R.id.cate_full_bg__img)
	ImageView cateBgImg;

	@ViewInject(R.id.beauty_list_title_search)
	private Button searchBtn;

	@ViewInject(R.id.camera_button)
	Button camera_button;

	CommonDialog dialog;
	CommonDialog ydDialog;

	@ViewInject(R.id.totop)
	LinearLayout totop_layout;
	@ViewInject(R.id.beauty_up_view_img)
	ImageView up_img;
	@ViewInject(R.id.beauty_up_view)
	LinearLayout beauty_up_view;

	HashMap<String, ArrayList<UserFansBean>> friendMap = new HashMap<String, ArrayList<UserFansBean>>();

	ArrayList<UserFansBean> darenlist = new ArrayList<UserFansBean>();

	boolean canZan = true;
	/**
	 * Set to false while a delete request is running, and back to true when that request succeeds
	 * or fails.
	 */
	boolean canDel = true;
	boolean canLike = true;

	String title = null;

	CameraDialog cameraDialog = null;

	private MyContext context;

	private ImageLoader imageloader;
	/**
	 * isloading and isover gate the pull-up handler. A new page is requested only when no request
	 * is running and the last response did not come back empty.
	 */
	private boolean isloading = false;

	private boolean isover = false;
	/**
	 * Offset paging: start is recomputed from articals.size() on every load and forced to "0" on
	 * refresh, while row is the fixed page size sent to the server.
	 */
	private String start = "0";
	private String row = "10";
	private int firstItem = 0;
	private int scrollNum = 0;
	/**
	 * Feed request in flight. loadArticals cancels it before starting another, so only the newest
	 * response changes the list.
	 */
	private HttpHandler<String> httpHandler;

	private ArrayList<ArticalCateBean> articalCates = new ArrayList<ArticalCateBean>();

	private String cateId = "";

	private boolean hasCityWide = false;

	CommonDialog confirmDialog;

	/**
	 * Values for Message.what posted by OneKeyShareCallback and handled by the main-looper handler
	 * below.
	 */
	private static final int CANCEL = 0;
	private static final int SUCCESS = 1;
	private static final int FAIL = 2;

	@ViewInject(R.id.home_search_lnear)
	private LinearLayout home_search_l;
	@ViewInject(R.id.artical_flayout)
	private FrameLayout f_main_layout;

	private TuiGuangModel tuiGuangModel;
	private RecommendTeacherModel recommendTeacherModel;
	private SubjectModel subjectModel;

	/**
	 * Mixed feed data: ArticalBean rows plus at most three card models. The adapter is built over
	 * this same list object, so clears and additions here appear after notifyDataSetChanged.
	 */
	public List<Object> articals = new ArrayList<Object>();

	@ViewInject(R.id.search_has_new)
	ImageView search_new;// 搜索有新消息
	private Boolean isNewVersion = false;
	private String app_open_times = "";
	/**
	 * Indices in articals of the three special cards, where 1000 means the slot is free.
	 * parseResult fills one, then two, then three. Pull-down refresh, a login result and the login
	 * broadcast reset all three to 1000.
	 */
	private int one = 1000;
	private int two = 1000;
	private int three = 1000;
	private String UID;
	private int oneFlag = 0;

	Cursor cu;

	HttpHandler<String> attHandler;
	CommonDialog attDialog;
	private CommonDialog attentionDialog;
	HttpHandler<String> isnewuserHandler;
	HttpHandler<String> delHandler;
	private boolean isNewUserflag;
	public BeautyListAdapter listAdapter;

	SQLiteDatabase sdb;
	/**
	 * Bound to the main looper, so share callbacks that post here can show toasts from the UI
	 * thread. msg.obj carries the article id; String.valueOf turns a null id into the text "null".
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			String articleID = String.valueOf(msg.obj);
			switch (msg.what) {
			case CANCEL:
				MUToast.makeText(getApplicationContext(), "取消微信分享", MUToast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				MUToast.makeText(getApplicationContext(), "微信分享成功", MUToast.LENGTH_SHORT).show();
				// 分享成功请求网络
				HttpUtils httpUtils = HttpHelper.getHttpUtils();
				// Cache expiry zero stops this GET from being answered from the HTTP cache, so
				// every successful share reaches the server.
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.configCurrentHttpCacheExpiry(0);
				String url = "http://api.service.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
				// {0} becomes the article id and {1} the uid field from BaseActivity. Both
				// callbacks ignore the response.
				url = MessageFormat.format(url, articleID, uid);
				url = StringUtil.addUrlVersion(getApplicationContext(), url);
				httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

				});
				break;
			case FAIL:
				MUToast.makeText(getApplicationContext(), "微信分享失败", MUToast.LENGTH_SHORT).show();
				break;
			}
			Logger.i("微信分享返回");
		}

	};
	private MyReceiver mr;
	private ArrayList<View> viewList = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Injection has to follow setContentView so the @ViewInject fields find their views, and
		// invisibleOnScreen then uses those fields.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_beauty_list1);
		ViewUtils.inject(this);
		invisibleOnScreen();
	}

	/**
	 * Shows the loading layout, then runs the setup only while articals is empty, so a later call
	 * with data present changes nothing else. The title depends on whether a login id is stored,
	 * and a logged-in user also starts the new-user check.
	 */
	public void invisibleOnScreen() {
		loadingLayout.setVisibility(View.VISIBLE);
		if (articals != null && articals.size() == 0) {
			titleRl.setVisibility(View.GONE);
			UID = PreferenceUtil.getAgency(this).getShared(getApplicationContext(), "login_userid", "");
			if (UID != null && !UID.equals("")) {
				// 判断是否为新用户
				isNewUser();
				titleTv.setText("我的关注");
			} else {
				titleTv.setText("化妆宝典");
			}
			// The receiver must exist before initReceiver registers it; onDestroy later releases
			// it through PreferenceUtil.
			mr = new MyReceiver();
			initReceiver();
			initDialog();
			aboutVerson();
			initView();
			// The first load uses refresh, which clears the list and starts paging at offset 0.
			loadArticals(cateId, true);
		}
	}

	/**
	 * Listens for the "loginstatechange" broadcast, which MyReceiver answers by re-reading the
	 * login id and reloading the feed.
	 */
	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("loginstatechange");
		registerReceiver(mr, filter);
	}

	/**
	 * Handles taps on the floating search bar; the list header built in initView repeats the same
	 * logic. Both send an analytics event and open the login screen first when the uid field is
	 * empty.
	 */
	@OnClick({ R.id.home_search_lnear })
	private void toSearch(View v) {
		EventHook.getInstance(getApplicationContext()).sendEventMsg("点击首页搜索框搜索",
				PreferenceUtil.getAgency(this).getShared(getApplicationContext(), "login_userid", ""), "");
		if (uid == null || "".equals(uid)) {
			Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
			startActivity(intent);
		} else {
			Intent toSeachFuncition = new Intent(BeautyListActivity.this, SearchFunction.class);
			startActivity(toSeachFuncition);
		}

	}

	/**
	 * Builds the list header, adapter, refresh and click handlers, and the scroll logic that shows
	 * or hides the floating search bar and the back-to-top button.
	 */
	private void initView() {
		// 检索编辑框
		ListView l1 = article_list.getRefreshableView();
		View serachView = LayoutInflater.from(BeautyListActivity.this).inflate(R.layout.serach_edit, null);
		LinearLayout search_line = (LinearLayout) serachView.findViewById(R.id.home_search_lnear);
		search_line.setVisibility(View.VISIBLE);
		search_line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EventHook.getInstance(getApplicationContext()).sendEventMsg("点击首页搜索框搜索",
						PreferenceUtil.getAgency(BeautyListActivity.this).getShared(getApplicationContext(),
								"login_userid", ""),
						"");
				if (uid == null || "".equals(uid)) {
					Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
					startActivity(intent);
				} else {
					Intent toSeachFuncition = new Intent(BeautyListActivity.this, SearchFunction.class);
					startActivity(toSeachFuncition);
				}

			}
		});
		// This header comes before the article rows. The item click handler therefore subtracts
		// two from the list position to get an index into articals.
		l1.addHeaderView(serachView);

		// The adapter shares the articals list rather than a copy, so loadArticals only has to
		// mutate that list and notify.
		listAdapter = new BeautyListAdapter(articals);
		article_list.setAdapter(listAdapter);
		// BOTH enables pull-down to reload from offset 0 and pull-up to append the next page.
		article_list.setMode(PullToRefreshBase.Mode.BOTH);
		// Calling getImageLoader here also fills the imageloader field that the adapter and card
		// builders read directly, so it has to run before any row is drawn.
		article_list.setOnScrollListener(new PauseOnScrollListener(getImageLoader(), true, true));
		article_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase pulltorefresheview) {
				// The slot reset comes after the call but still lands before parseResult runs,
				// because the response arrives asynchronously.
				loadArticals(cateId, true);
				one = 1000;
				two = 1000;
				three = 1000;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase pulltorefresheview) {

				// A pull-up while a load is running or after the server returned an empty page
				// only closes the refresh indicator, so the same offset is not requested twice.
				if (!isloading && !isover) {
					loadArticals(cateId, false);
					home_search_l.setVisibility(View.GONE);
				} else {
					article_list.onRefreshComplete();
				}
			}

		});
		// 返回顶部
		totop_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Setting the adapter again puts the list back at its first row, and scrollTo
				// clears any view offset. The button then hides until scrolling past the fourth
				// row shows it again.
				article_list.setAdapter(listAdapter);
				article_list.scrollTo(0, 0);
				totop_layout.setVisibility(View.GONE);
			}
		});
		// 跳转
		article_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) {
				// Index = position − 2. For example, with one == 13, a tap at position 15 maps to
				// index 13 and is ignored, because card rows handle taps on their own images.
				Object object = articals.get(position - 2);
				Log.i("sysout", one + "  " + two + " " + three + "  " + position);

				if (position - 2 != one && position - 2 != two && position - 2 != three) {
					ArticalBean bean = (ArticalBean) object;
					Intent i = new Intent(getApplicationContext(), ArticalDetailActivity.class);
					// A forwarded article opens the article it points to (fwd_article_id), not the
					// forwarding entry's own id.
					if (bean.fwd_flag.equals("1")) {
						i.putExtra("aid", bean.fwd_article_id);
					} else {
						i.putExtra("aid", bean.getId());
					}

					startActivity(i);

				} else {
					return;
				}
			}
		});
		// Second scroll listener on the list. It drives paging at the bottom, the back-to-top
		// button and the floating search bar.
		article_list.setOnScrollListener(new OnScrollListener() {
			int index = 0;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The count includes header rows, so this fires when the very last row is visible.
				// loadArticals cancels any request already running before it starts this one.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					loadArticals(cateId, false);
				}
				scrollNum = view.getLastVisiblePosition();
				// Once the last visible position is past 3, the back-to-top button appears, and it
				// hides again near the top.
				if (scrollNum > 3) {
					totop_layout.setVisibility(View.VISIBLE);
				} else {
					totop_layout.setVisibility(View.GONE);
				}
				switch (scrollState) {
				case OnScrollListener.SCROLL_STATE_IDLE:
					// 当前滚动状态为空闲
					int scrolled = view.getLastVisiblePosition();
					if (scrolled > index) {
						home_search_l.setVisibility(View.GONE);
					} else if (scrolled < index) {
						if (firstItem != 0) {
							home_search_l.setVisibility(View.VISIBLE);
						}
					}
					break;
				case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					// 滑动状态触发
					index = view.getLastVisiblePosition();
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstItem is read by the idle branch. At the very top the list header search is
				// on screen, so the floating bar is hidden.
				firstItem = firstVisibleItem;
				if (firstVisibleItem == 0) {
					home_search_l.setVisibility(View.GONE);
				}
			}
		});
	}

	private void initDialog() {
		// Precondition: the launching intent must carry a Bundle extra "bundle" holding a
		// MyContext under "context", and the dialogs are built on the context it returns.
		context = (MyContext) getIntent().getBundleExtra("bundle").getSerializable("context");
		dialog = new CommonDialog(context.getContext());
		ydDialog = new CommonDialog(context.getContext());
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在删除");
		cameraDialog = new CameraDialog(context.getContext());
		cameraDialog.setTitle("提示");
		cameraDialog.setMessage("请选择");
		cameraDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraDialog.dismiss();
				// The album screen is opened with a selection limit of one photo.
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
		// The camera chooser slides in at the bottom of the screen using the mystyle animation.
		Window window = cameraDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setWindowAnimations(R.style.mystyle);
	}

	/**
	 * Sets isNewVersion when no "version" key has been stored in this preferences file, and then
	 * stores the current version name. Any exception, including a failed package lookup, is caught
	 * and printed.
	 */
	private void aboutVerson() {
		try {
			String nowVersion = getVersionName();
			SharedPreferences prefversion = getApplicationContext()
					.getSharedPreferences("com.zalnelix.phone.android.makeupsecond.fragment", MODE_PRIVATE);
			SharedPreferences.Editor editor = null;
			String readOldPreVersion = null;
			if (prefversion != null) {
				editor = prefversion.edit();
				// 读取之前版本号
				readOldPreVersion = prefversion.getString("version", "null");
			}
			// The default "null" string is how a missing key is detected, so a stored version that
			// is literally "null" would also count as new.
			if (readOldPreVersion == null || readOldPreVersion.equals("null")) {
				isNewVersion = true;
				LogUtils.e("当前版本号升级哦！！！OOOOOOOOOOOOOOOOOOOOOOOOOOO" + isNewVersion);
			}
			// The first commit saves nothing new. The put and the second commit store the current
			// version, so the next launch no longer sees the key as missing.
			editor.commit();
			editor.putString("version", nowVersion);
			editor.commit();
			LogUtils.e("当前的版本号=======" + nowVersion);
			LogUtils.e("数据库读取当前的版本号=======" + readOldPreVersion);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	// 获取版本号
	private String getVersionName() throws Exception {
		// Reads versionName of the app's own package. A lookup failure propagates to the catch in
		// aboutVerson.
		PackageManager packageManager = getApplicationContext().getPackageManager();
		PackageInfo packInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
		String version = packInfo.versionName;
		return version;
	}

	/**
	 * Lazily caches the ImageLoader singleton in the field that the row builders use.
	 */
	public ImageLoader getImageLoader() {
		if (imageloader == null) {
			imageloader = ImageLoader.getInstance();
		}

		return imageloader;
	}

	/**
	 * Switches the title bar into back-button mode: search, category and camera controls are
	 * hidden, and moreBtn becomes a back arrow that finishes the activity.
	 */
	public void goneView() {
		searchBtn.setVisibility(View.GONE);
		cateBtn.setVisibility(View.GONE);
		moreBtn.setBackgroundResource(R.drawable.icon_back);
		moreBtn.setVisibility(View.VISIBLE);
		moreBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		article_list.setOnTouchListener(null);
		camera_button.setVisibility(View.GONE);
	}

	/**
	 * Fetches one page of the feed. refresh restarts from offset 0 and replaces the list on
	 * success; otherwise the page is appended. Every call cancels the previous request first, so
	 * overlapping scroll and refresh triggers keep only the latest.
	 */
	public void loadArticals(String cateId, boolean refresh) {

		if (httpHandler != null) {
			httpHandler.cancel();
		}
		HttpUtils http = new HttpUtils(30 * 1000);
		// The offset is the current list size, card models included. After 20 rows, the next
		// request asks for start=20 and row=10.
		start = articals.size() + "";
		if (refresh) {
			start = "0";
		}
		String url = "http://api.service.example/new/api/index.php/homepage_api/new_homepage";
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		RequestParams params = new RequestParams();

		// 化妆宝典文章
		params.addBodyParameter("start", start);
		params.addBodyParameter("row", row);
		// uid is sent only when logged in, which is what changes the server's feed for a signed-in
		// user.
		if (uid != null && !"".equals(uid)) {
			params.addBodyParameter("uid", uid);
		}

		try {
			// The body parameters are serialized and appended to the URL, so the GET carries them
			// as a query, for example "&start=20&row=10&uid=…". On an IOException the URL is sent
			// without them.
			url += "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}

		httpHandler = http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				// On failure the flags and indicators are cleared so that a later pull can retry;
				// the list is left unchanged.
				Logger.e(msg, error);
				isloading = false;
				loadingLayout.setVisibility(View.GONE);
				article_list.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
				if (refresh) {
					hasCityWide = false;
				}
				isloading = true;
				isover = false;
				if (refresh && articals.size() == 0) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				isloading = false;
				loadingLayout.setVisibility(View.GONE);
				if (refresh) {
					articals.clear();
					listAdapter.notifyDataSetChanged();
				}
				if (responseInfo.result != null && !"".equals(responseInfo.result)) {
					List<Object> templist = parseResult(responseInfo.result);
					if (templist != null && templist.size() > 0) {
						articals.addAll(templist);
					} else if (articals.size() != 0) {
						isover = true;
						MUToast.makeText(BeautyListActivity.this, "已无更多数据", 1000).show();
					}
					listAdapter.notifyDataSetChanged();
				}
				article_list.onRefreshComplete();
				loadingLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Turns the response into feed items. It returns null for the text "noresult", for code "-1",
	 * or for a null input. A JSONException returns whatever was collected before it.
	 */
	ArrayList<Object> parseResult(String result) {
		ArrayList<Object> list = null;
		if (result != null && !result.trim().equals("noresult")) {
			JSONArray data = null;
			list = new ArrayList<Object>();
			try {
				JSONObject jsons = new JSONObject(result);
				String code = jsons.getString("code");
				if (!code.equals("-1")) {

					JSONObject jdata = jsons.getJSONObject("data");

					if (jdata.has("article_list")) {
						data = jdata.getJSONArray("article_list");

					}
					Gson gson = new Gson();
					// A missing "article_list" leaves data null, and the loop simply adds nothing.
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject object = (JSONObject) data.get(i);

						// Entries without a homepage_type are plain articles. Types "1", "2" and
						// "3" map to TuiGuangModel, RecommendTeacherModel and SubjectModel.
						if (object.isNull("homepage_type")) {
							ArticalBean bean = (ArticalBean) gson.fromJson(object.toString(),
									new TypeToken<ArticalBean>() {
									}.getType());
							list.add(bean);

						} else {

							// Cards fill the first free slot. Example: articals holds 10 rows and
							// this page has 3 articles before a type "1" entry, so one = 10 + 3 =
							// 13 and the card sits at index 13.
							if (one == 1000) {
								if ("1".equals(object.getString("homepage_type"))) {
									tuiGuangModel = (TuiGuangModel) gson.fromJson(object.toString(),
											new TypeToken<TuiGuangModel>() {
											}.getType());
									if (tuiGuangModel != null) {
										if (tuiGuangModel.popularize_list.size() != 0) {
											// The index is taken before add, so it equals the
											// position the card is about to occupy.
											one = articals.size() + list.size();
											list.add(tuiGuangModel);
										} else {
											oneFlag++;
										}

									}
								} else if ("2".equals(object.getString("homepage_type"))) {
									recommendTeacherModel = (RecommendTeacherModel) gson.fromJson(object.toString(),
											new TypeToken<RecommendTeacherModel>() {
											}.getType());

									if (recommendTeacherModel != null && recommendTeacherModel.user_recommend_list != null) {
										// A recommendation card is kept only if some category has
										// a non-null entry with a non-empty uid_arr; the card is
										// added once and the loop stops.
										for (int n = 0; n < recommendTeacherModel.user_recommend_list.size(); n++) {
											if (recommendTeacherModel.user_recommend_list.get(n) != null && recommendTeacherModel.user_recommend_list.get(n).uid_arr.size() != 0) {
												one = articals.size() + list.size();
												list.add(recommendTeacherModel);
												break;

											} else {
												if (one != 1000) {
													break;
												}
												if (n == recommendTeacherModel.user_recommend_list.size() - 1 && one == 1000) {
													oneFlag++;
												}
											}
										}
									}
								} else if ("3".equals(object.getString("homepage_type"))) {
									subjectModel = (SubjectModel) gson.fromJson(object.toString(),
											new TypeToken<SubjectModel>() {
											}.getType());

									if (subjectModel != null) {
										if (subjectModel.subject_list.size() != 0) {
											list.add(subjectModel);
											// Here the card is added first, so the size minus one
											// gives the same index as in the other branches.
											one = articals.size() + list.size() - 1;
										} else {
											oneFlag++;
										}

									}

								}
							} else if (two == 1000) {
								if ("1".equals(object.getString("homepage_type"))) {
									tuiGuangModel = (TuiGuangModel) gson.fromJson(object.toString(),
											new TypeToken<TuiGuangModel>() {
											}.getType());
									if (tuiGuangModel != null) {
										if (tuiGuangModel.popularize_list.size() != 0) {
											two = articals.size() + list.size();
											list.add(tuiGuangModel);
										} else {
											oneFlag++;
										}

									}
								} else if ("2".equals(object.getString("homepage_type"))) {
									recommendTeacherModel = (RecommendTeacherModel) gson.fromJson(object.toString(),
											new TypeToken<RecommendTeacherModel>() {
											}.getType());

									if (recommendTeacherModel != null && recommendTeacherModel.user_recommend_list != null) {
										for (int n = 0; n < recommendTeacherModel.user_recommend_list.size(); n++) {
											if (recommendTeacherModel.user_recommend_list.get(n) != null && recommendTeacherModel.user_recommend_list.get(n).uid_arr.size() != 0) {
												two = articals.size() + list.size();
												list.add(recommendTeacherModel);
												break;

											} else {
												if (two != 1000) {
													break;
												}
												if (n == recommendTeacherModel.user_recommend_list.size() - 1 && two == 1000) {
													oneFlag++;
												}
											}
										}
									}
								} else if ("3".equals(object.getString("homepage_type"))) {
									subjectModel = (SubjectModel) gson.fromJson(object.toString(),
											new TypeToken<SubjectModel>() {
											}.getType());

									if (subjectModel != null) {
										if (subjectModel.subject_list.size() != 0) {
											list.add(subjectModel);
											two = articals.size() + list.size() - 1;
										} else {
											oneFlag++;
										}
									}

								}
							} else if (three == 1000) {
								if ("1".equals(object.getString("homepage_type"))) {
									tuiGuangModel = (TuiGuangModel) gson.fromJson(object.toString(),
											new TypeToken<TuiGuangModel>() {
											}.getType());
									if (tuiGuangModel != null) {
										if (tuiGuangModel.popularize_list.size() != 0) {
											three = articals.size() + list.size();
											list.add(tuiGuangModel);
										} else {
											oneFlag++;
										}

									}
								} else if ("2".equals(object.getString("homepage_type"))) {
									recommendTeacherModel = (RecommendTeacherModel) gson.fromJson(object.toString(),
											new TypeToken<RecommendTeacherModel>() {
											}.getType());

									if (recommendTeacherModel != null && recommendTeacherModel.user_recommend_list != null) {
										for (int n = 0; n < recommendTeacherModel.user_recommend_list.size(); n++) {
											if (recommendTeacherModel.user_recommend_list.get(n) != null
													&& recommendTeacherModel.user_recommend_list.get(n).uid_arr.size() != 0) {
												three = articals.size() + list.size();
												list.add(recommendTeacherModel);
												break;
											} else {
												if (three != 1000) {
													break;
												}
												if (n == recommendTeacherModel.user_recommend_list.size() - 1 && three == 1000) {
													oneFlag++;
												}
											}
										}
									}
								} else if ("3".equals(object.getString("homepage_type"))) {
									subjectModel = (SubjectModel) gson.fromJson(object.toString(),
											new TypeToken<SubjectModel>() {
											}.getType());
									if (subjectModel != null) {
										if (subjectModel.subject_list.size() != 0) {
											list.add(subjectModel);
											three = articals.size() + list.size() - 1;
										} else {
											oneFlag++;
										}
									}

								}
							}
						}
					}

				} else {
					list = null;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Shows the text as a short MUToast on the application context.
	 */
	@Override
	public void toastShort(CharSequence msg) {
		MUToast.makeText(getApplicationContext(), msg, MUToast.LENGTH_SHORT).show();
	}

	/**
	 * Asks the server to delete one of the user's articles while ydDialog is shown. Any parsed
	 * response then triggers a refresh. Code "-1" shows a failure toast; any other code sends an
	 * analytics event.
	 */
	public void delArticle(final String aid) {
		String url = "http://api.service.example/new/api/index.php/article_api/del_my_article?article_id={0}&uid={1}";
		try {
			// The id and uid are URL-encoded, and null becomes an empty string. An encoding error
			// keeps the raw pattern with its placeholders.
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"),
					(uid == null ? "" : URLEncoder.encode(uid, "UTF-8")), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		delHandler = http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				canDel = true;
				ydDialog.dismiss();
			}

			@Override
			public void onStart() {
				// canDel turns false and the progress dialog shows before the request goes out.
				// Both callbacks dismiss the dialog and set canDel back to true.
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
						JSONObject jo = new JSONObject(responseInfo.result);
						if (jo.getString("code").equals("-1")) {
							MUToast.makeText(getApplicationContext(), "删除失败", MUToast.LENGTH_SHORT).show();
						} else {
							EventHook.getInstance(getApplicationContext()).sendEventMsg("删除我的文章", uid, aid);
						}
						// The refresh reloads from offset 0, so a deleted article disappears
						// without removing it from the list by hand.
						loadArticals(cateId, true);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				}
			}
		});
	}

	// 按照当前分辨率，px值和dip值可以相互转换
	private int convertDipOrPx(Context context, int dip) {
		// Scales by display density and rounds half away from zero. At density 1.5, 3 gives 4.5 +
		// 0.5 = 5, and −3 gives −4.5 − 0.5 = −5.
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 1 : -1) * 0.5f);
	}

	private void requestLogin() {
		// Started for a result so onActivityResult can reload the feed after login.
		Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful login the feed reloads as the new user, and the card slots are freed
		// for the new response.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			loadArticals(cateId, true);
			one = 1000;
			two = 1000;
			three = 1000;
		}
		// Request code 1 with RESULT_OK opens the article search screen.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Intent intent = new Intent(getApplicationContext(), ArticalSearchActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * List adapter over the shared articals list. Indices stored in one, two and three get card
	 * layouts; every other index is drawn as an ArticalBean row.
	 */
	public class BeautyListAdapter extends BaseAdapter {
		int fullImgHieght = 0;
		private List<Object> article;
		private DisplayImageOptions optionsFull;
		private DisplayImageOptions optionsHalf;
		private DisplayImageOptions optionsUser;
		private DisplayImageOptions optionsAvatar;

		/**
		 * Builds reusable image options. RGB_565 stores two bytes per pixel instead of four, and
		 * the input widths of full screen or half screen let the loader scale images down on
		 * decode.
		 */
		BeautyListAdapter(List<Object> article) {
			this.article = article;
			WindowManager manager = getWindowManager();
			fullImgHieght = getResources().getDimensionPixelSize(R.dimen.makeup_beautylist_img_height);

			optionsFull = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(manager.getDefaultDisplay().getWidth()).build();

			optionsHalf = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(manager.getDefaultDisplay().getWidth() / 2).build();

			optionsUser = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(manager.getDefaultDisplay().getWidth()).build();

			// Avatar options show the default avatar while loading and set no input width.
			optionsAvatar = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_default)
					.cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();
		}

		public void refresh() {
			notifyDataSetChanged();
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

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Precondition: any index that is not one, two or three must hold an ArticalBean, or
			// the casts below throw ClassCastException.
			final Object bean = article.get(position);
			Log.i("sysout", one + "");
			Log.i("sysout", two + "");
			Log.i("sysout", three + "");
			if (position != one && position != two && position != three) {
				// A fresh layout and holder are inflated on every call; convertView is never
				// reused, so each row starts from its XML state.
				final ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(BeautyListActivity.this).inflate(R.layout.attention_item, null);
				holder.userAvatar = (ImageView) convertView.findViewById(R.id.attention_user_avatar);
				holder.beautyItemImg = (ImageView) convertView.findViewById(R.id.attention_item_img);
				holder.beautyItemTitle = (TextView) convertView.findViewById(R.id.attention_item_title);
				holder.beautyItemUserType = (ImageView) convertView.findViewById(R.id.attention_item_user_type);
				holder.beautyUserName = (TextView) convertView.findViewById(R.id.attention_username);
				holder.beautyFrameLayout = (FrameLayout) convertView.findViewById(R.id.attention_frame_layout);
				holder.loading_img_full = (GifView) convertView.findViewById(R.id.load_image_full);
				holder.loading_img_full.setGifImage(R.drawable.anim);
				// The GifView loading spinner is kept in the image's tag so that the load listener
				// can hide it once the bitmap arrives.
				holder.beautyItemImg.setTag(holder.loading_img_full);

				holder.viedio_btn = (ImageView) convertView.findViewById(R.id.item_img_play_btn);
				holder.beautyState = (ImageView) convertView.findViewById(R.id.attention_state);
				holder.beautyRecommend = (ImageView) convertView.findViewById(R.id.attention_recommend);
				holder.beautyItemUserType1 = (ImageView) convertView.findViewById(R.id.attention_item_user_type1);
				holder.beautyItemUserType2 = (ImageView) convertView.findViewById(R.id.attention_item_user_type2);

				holder.loading_img_full.setVisibility(View.VISIBLE);
				holder.beautyItemImg.setVisibility(View.GONE);

				holder.userAvatar.setVisibility(View.GONE);
				holder.beautyItemUserType.setVisibility(View.GONE);
				holder.viedio_btn.setVisibility(View.GONE);
				holder.beautyState.setVisibility(View.GONE);
				holder.beautyRecommend.setVisibility(View.VISIBLE);

				// Type "1" uses a half-height image and type "2" a square one. With screenWidth
				// 1080, the heights are (1080 − 20) / 2 = 530 and 1060.
				if ("1".equals(((ArticalBean) article.get(position)).img_full_type)) {
					holder.beautyItemImg.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
							(screenWidth - 20) / 2);
					holder.beautyItemImg.setLayoutParams(params1);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							(screenWidth - 20) / 2);
					holder.beautyFrameLayout.setLayoutParams(params2);
					if (!"".equals(((ArticalBean) article.get(position)).imgFull)) {
						imageloader.displayImage(
								Utils.transImgUrl(((ArticalBean) article.get(position)).imgFull, screenWidth, true),
								holder.beautyItemImg, optionsFull, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										((GifView) view.getTag()).setVisibility(View.GONE);
										((ImageView) view).setImageBitmap(loadedImage);
									}
								});
					}
				} else if ("2".equals(((ArticalBean) article.get(position)).img_full_type)) {
					holder.beautyItemImg.setVisibility(View.VISIBLE);
					FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,
							screenWidth - 20);
					holder.beautyItemImg.setLayoutParams(params1);
					LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT,
							screenWidth - 20);
					holder.beautyFrameLayout.setLayoutParams(params2);
					if (!"".equals(((ArticalBean) article.get(position)).imgFull)) {
						imageloader.displayImage(
								Utils.transImgUrl(((ArticalBean) article.get(position)).imgFull, screenWidth, true),
								holder.beautyItemImg, optionsFull, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										((GifView) view.getTag()).setVisibility(View.GONE);
										((ImageView) view).setImageBitmap(loadedImage);
									}
								});
					}
				}
				// An empty avatar URL leaves the avatar hidden. Otherwise tapping it opens that
				// author's profile page.
				if (!"".equals(((ArticalBean) article.get(position)).author.avatar)) {
					imageloader.displayImage(((ArticalBean) article.get(position)).author.avatar, holder.userAvatar);
					holder.userAvatar.setVisibility(View.VISIBLE);
					final String id = ((ArticalBean) article.get(position)).author.id;
					holder.userAvatar.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getApplicationContext(), UserPerHomePageActivity.class);
							intent.putExtra("otheruid", id);
							startActivity(intent);
						}
					});
				}
				if ("1".equals(((ArticalBean) article.get(position)).video_flag)) {
					holder.viedio_btn.setVisibility(View.VISIBLE);
				}
				// The follow button appears only for authors whose follow_flag is "0". The uid
				// field is re-read from preferences so the click sees the current login.
				if (((ArticalBean) article.get(position)).author != null
						&& "0".equals(((ArticalBean) article.get(position)).author.follow_flag)) {
					holder.beautyState.setVisibility(View.VISIBLE);
					uid = PreferenceUtil.getAgency(BeautyListActivity.this).getShared(BeautyListActivity.this,
							"login_userid", "");
					holder.beautyState.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (uid == null || "".equals(uid)) {
								Intent intent = new Intent(BeautyListActivity.this, UserLoginActivity.class);
								startActivity(intent);
							} else {
								attHttp(holder.beautyState, position, bean, uid);
							}

						}
					});

				}

				if (((ArticalBean) article.get(position)).author.user_title != null) {
					for (ArticalCateBean bean1 : ((ArticalBean) article.get(position)).author.user_title) {
						"V".equals(bean1.cate_name);
					}
				}
				if ("1".equals(((ArticalBean) article.get(position)).recommend_flag)) {
					holder.beautyRecommend.setVisibility(View.VISIBLE);
				}

				// A user title with cate_id "2" sets the VIP badge image on the user-type icon.
				if (((ArticalBean) article.get(position)).author.user_title != null) {
					for (ArticalCateBean cateBean : ((ArticalBean) article.get(position)).author.user_title) {
						if ("2".equals(cateBean.cate_id)) {
							holder.beautyItemUserType.setImageResource(R.drawable.vip);
						}
					}
				}
				holder.beautyItemTitle.setText(((ArticalBean) article.get(position)).title);
				holder.beautyUserName.setText(((ArticalBean) article.get(position)).author.nickname);
			} else {
				// Card rows pick their layout by runtime type. Promotions and topics share
				// tuiguang_item, and recommendations use recommend_item with a ViewPager.
				if (position == one) {
					final ViewHolder holder = new ViewHolder();
					if (bean instanceof TuiGuangModel) {
						convertView = LayoutInflater.from(BeautyListActivity.this).inflate(R.layout.tuiguang_item, null);
						initTuiGuangView(convertView, holder, bean, optionsFull);
					} else if (bean instanceof RecommendTeacherModel) {
						convertView = LayoutInflater.from(BeautyListActivity.this).inflate(R.layout.recommend_item,
								null);
						initRecommendView(convertView, holder, bean, optionsFull);
					} else if (bean instanceof SubjectModel) {
						convertView = LayoutInflater.from(BeautyListActivity.this).inflate(R.layout.tuiguang_item, null);
						initSubjectView(convertView, holder, bean, optionsFull);
					}
				} else {
					if (position == two) {
						final ViewHolder holder = new ViewHolder();
						if (bean instanceof TuiGuangModel) {
							convertView = LayoutInflater.from(BeautyListActivity.this).inflate(R.layout.tuiguang_item,
									null);
							initTuiGuangView(convertView, holder, bean, optionsFull);
						} else if (bean instanceof RecommendTeacherModel) {
							convertView = LayoutInflater.from(BeautyListActivity.this)
									.inflate(R.layout.recommend_item, null);
							initRecommendView(convertView, holder, bean, optionsFull);
						} else if (bean instanceof SubjectModel) {
							convertView = LayoutInflater.from(BeautyListActivity.this).inflate(R.layout.tuiguang_item,
									null);
							initSubjectView(convertView, holder, bean, optionsFull);
						}
					} else {
						if (position == three) {
							final ViewHolder holder = new ViewHolder();
							if (bean instanceof TuiGuangModel) {
								convertView = LayoutInflater.from(BeautyListActivity.this)
										.inflate(R.layout.tuiguang_item, null);
								initTuiGuangView(convertView, holder, bean, optionsFull);
							} else if (bean instanceof RecommendTeacherModel) {
								convertView = LayoutInflater.from(BeautyListActivity.this)
										.inflate(R.layout.recommend_item, null);
								initRecommendView(convertView, holder, bean, optionsFull);
							} else if (bean instanceof SubjectModel) {
								convertView = LayoutInflater.from(BeautyListActivity.this)
										.inflate(R.layout.tuiguang_item, null);
								initSubjectView(convertView, holder, bean, optionsFull);
							}
						}
					}

				}
			}
			return convertView;
		}
	}

	/**
	 * Marks every article by the given nickname as followed, skipping the three card indices, so
	 * all of that author's rows stop showing the follow button on the next redraw.
	 */
	protected void setBean(String nickname) {
		for (int i = 0; i < articals.size(); i++) {
			if (i == one || i == two || i == three) {
				continue;
			} else {
				if (((ArticalBean) articals.get(i)).author.nickname.equals(nickname)) {
					((ArticalBean) articals.get(i)).author.follow_flag = "1";
				}
			}
		}
	}

	/**
	 * Fetches how often this user has opened the app and sets isNewUserflag when the count is
	 * exactly "1". Any earlier check still running is cancelled first, and a failure or code "-1"
	 * leaves the flag unchanged.
	 */
	public void isNewUser() {

		if (isnewuserHandler != null) {
			isnewuserHandler.cancel(true);
		}
		String url = "http://api.service.example/new/api/index.php/app_open_api/fetch_app_open_times?uid={0}";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		// A local uid from UserService is used here; it shadows the inherited uid field for this
		// request and its log line.
		String uid = UserService.getService().getCurrentUid(getApplicationContext());
		url = MessageFormat.format(url, uid);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		isnewuserHandler = httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				try {

					JSONObject jobj = new JSONObject(responseInfo.result);
					if (!jobj.getString("code").equals("-1")) {
						JSONObject obj = jobj.getJSONObject("data");
						app_open_times = obj.getString("app_open_times");
						LogUtils.e("是否为新用户===" + responseInfo.result + "===" + app_open_times
								+ "----------uid" + uid);
						if (app_open_times.equals("1")) {
							isNewUserflag = true;
						} else {
							isNewUserflag = false;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

		});

	}

	/**
	 * Holder for one inflated row. A new one is made on every getView, and only the fields for
	 * that row's layout get set.
	 */
	class ViewHolder {

		ViewPager recommendViewpager;
		TextView recommendAdd;
		TextView recommendTitleTag;
		ImageView datImg1;
		ImageView datImg2;
		ImageView datImg3;
		ImageView datImg4;
		ImageView datImg5;
		ImageView tuiGuangImg1;
		GifView load_image_full1;
		ImageView tuiGuangImg2;
		GifView load_image_full2;
		ImageView tuiGuangImg3;
		GifView load_image_full3;
		ImageView tuiGuangImg4;
		GifView load_image_full4;
		TextView tuiGuangTitle;
		ImageView userAvatar;
		ImageView beautyItemImg;
		TextView beautyItemTitle;
		FrameLayout beautyFrameLayout;
		ImageView beautyItemUserType;
		ImageView beautyItemUserType2;
		ImageView beautyItemUserType1;
		TextView beautyUserName;
		ImageView beautyState;
		ImageView beautyRecommend;
		GifView loading_img_full;
		LinearLayout tuguangContentLayout;
		LinearLayout tuiguangLayout;
		ImageView leftBack;
		ImageView rightGo;

		ImageView viedio_btn;

	}

	/**
	 * Fills a promotion card with its title from the first entry and up to four tappable images.
	 * Each image opens its target through setNewOnclick using related_url and related_type.
	 */
	public void initTuiGuangView(View convertView, ViewHolder holder, final Object bean,
			DisplayImageOptions optionsFull) {
		holder.tuiGuangImg1 = (ImageView) convertView.findViewById(R.id.tuiguang_img1);
		holder.load_image_full1 = (GifView) convertView.findViewById(R.id.load_image_full1);
		holder.load_image_full1.setGifImage(R.drawable.anim);
		holder.tuiGuangImg1.setTag(holder.load_image_full1);
		holder.tuiGuangImg2 = (ImageView) convertView.findViewById(R.id.tuiguang_img2);
		holder.load_image_full2 = (GifView) convertView.findViewById(R.id.load_image_full2);
		holder.load_image_full2.setGifImage(R.drawable.anim);
		holder.tuiGuangImg2.setTag(holder.load_image_full2);
		holder.tuiGuangImg3 = (ImageView) convertView.findViewById(R.id.tuiguang_img3);
		holder.load_image_full3 = (GifView) convertView.findViewById(R.id.load_image_full3);
		holder.load_image_full3.setGifImage(R.drawable.anim);
		holder.tuiGuangImg3.setTag(holder.load_image_full3);
		holder.tuiGuangImg4 = (ImageView) convertView.findViewById(R.id.tuiguang_img4);
		holder.load_image_full4 = (GifView) convertView.findViewById(R.id.load_image_full4);
		holder.load_image_full4.setGifImage(R.drawable.anim);
		holder.tuiGuangImg4.setTag(holder.load_image_full4);
		holder.tuiGuangTitle = (TextView) convertView.findViewById(R.id.tuiguang_title);
		holder.tuiGuangTitle.setText(((TuiGuangModel) bean).popularize_list.get(0).popularize_title);
		// Tile size depends on screen width. At 1080 px each square is (1080 − 180) / 4 = 225; at
		// 720 px it is (720 − 140) / 4 = 145.
		if (screenWidth > 720) {
			holder.tuguangContentLayout = (LinearLayout) convertView.findViewById(R.id.tuguang_content_layout);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (screenWidth - 180) / 4);
			holder.tuguangContentLayout.setLayoutParams(param);
			FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((screenWidth - 180) / 4,
					(screenWidth - 180) / 4);

			holder.tuiGuangImg1.setLayoutParams(param1);
			holder.tuiGuangImg2.setLayoutParams(param1);
			holder.tuiGuangImg3.setLayoutParams(param1);
			holder.tuiGuangImg4.setLayoutParams(param1);
		} else {
			holder.tuguangContentLayout = (LinearLayout) convertView.findViewById(R.id.tuguang_content_layout);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (screenWidth - 140) / 4);
			holder.tuguangContentLayout.setLayoutParams(param);
			FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((screenWidth - 140) / 4,
					(screenWidth - 140) / 4);

			holder.tuiGuangImg1.setLayoutParams(param1);
			holder.tuiGuangImg2.setLayoutParams(param1);
			holder.tuiGuangImg3.setLayoutParams(param1);
			holder.tuiGuangImg4.setLayoutParams(param1);
		}
		// One to three entries hide the unused tiles together with their spinners. Empty image
		// URLs fall back to the round default avatar.
		if (((TuiGuangModel) bean).popularize_list.size() == 1) {
			holder.tuiGuangImg2.setVisibility(View.GONE);
			holder.tuiGuangImg3.setVisibility(View.GONE);
			holder.tuiGuangImg4.setVisibility(View.GONE);
			((GifView) holder.tuiGuangImg2.getTag()).setVisibility(View.GONE);
			((GifView) holder.tuiGuangImg3.getTag()).setVisibility(View.GONE);
			((GifView) holder.tuiGuangImg4.getTag()).setVisibility(View.GONE);

			if (((TuiGuangModel) bean).popularize_list.get(0) != null) {
				holder.tuiGuangImg1.setOnClickListener(new setNewOnclick(
						((TuiGuangModel) bean).popularize_list.get(0).related_url,
						((TuiGuangModel) bean).popularize_list.get(0).related_type));
				if (!"".equals(((TuiGuangModel) bean).popularize_list.get(0).related_img)) {
					imageloader.displayImage(
							Utils.transImgUrl(((TuiGuangModel) bean).popularize_list.get(0).related_img, screenWidth,
									true),
							holder.tuiGuangImg1, optionsFull, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									((GifView) view.getTag()).setVisibility(View.GONE);
									((ImageView) view).setImageBitmap(loadedImage);
								}
							});
				} else {
					((GifView) holder.tuiGuangImg1.getTag()).setVisibility(View.GONE);
					holder.tuiGuangImg1.setImageResource(R.drawable.avatar_default_yuan);
				}
			}
		} else {
			if (((TuiGuangModel) bean).popularize_list.size() == 2) {
				holder.tuiGuangImg3.setVisibility(View.GONE);
				holder.tuiGuangImg4.setVisibility(View.GONE);
				((GifView) holder.tuiGuangImg3.getTag()).setVisibility(View.GONE);
				((GifView) holder.tuiGuangImg4.getTag()).setVisibility(View.GONE);

				if (((TuiGuangModel) bean).popularize_list.get(0) != null) {
					holder.tuiGuangImg1.setOnClickListener(new setNewOnclick(
							((TuiGuangModel) bean).popularize_list.get(0).related_url,
							((TuiGuangModel) bean).popularize_list.get(0).related_type));
					if (!"".equals(((TuiGuangModel) bean).popularize_list.get(0).related_img)) {
						imageloader.displayImage(
								Utils.transImgUrl(((TuiGuangModel) bean).popularize_list.get(0).related_img,
										screenWidth, true),
								holder.tuiGuangImg1, optionsFull, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										((GifView) view.getTag()).setVisibility(View.GONE);
										((ImageView) view).setImageBitmap(loadedImage);
									}
								});
					} else {
						((GifView) holder.tuiGuangImg1.getTag()).setVisibility(View.GONE);
						holder.tuiGuangImg1.setImageResource(R.drawable.avatar_default_yuan);
					}
				}
				if (((TuiGuangModel) bean).popularize_list.get(1) != null) {
					holder.tuiGuangImg2.setOnClickListener(new setNewOnclick(
							((TuiGuangModel) bean).popularize_list.get(1).related_url,
							((TuiGuangModel) bean).popularize_list.get(1).related_type));
					if (!"".equals(((TuiGuangModel) bean).popularize_list.get(1).related_img)) {
						imageloader.displayImage(
								Utils.transImgUrl(((TuiGuangModel) bean).popularize_list.get(1).related_img,
										screenWidth, true),
								holder.tuiGuangImg2, optionsFull, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										((GifView) view.getTag()).setVisibility(View.GONE);
										((ImageView) view).setImageBitmap(loadedImage);
									}
								});
					} else {
						((GifView) holder.tuiGuangImg2.getTag()).setVisibility(View.GONE);
						holder.tuiGuangImg2.setImageResource(R.drawable.avatar_default_yuan);
					}
				}
			} else {
				if (((TuiGuangModel) bean).popularize_list.size() == 3) {
					holder.tuiGuangImg4.setVisibility(View.GONE);
					((GifView) holder.tuiGuangImg4.getTag()).setVisibility(View.GONE);
					if (((TuiGuangModel) bean).popularize_list.get(0) != null) {
						holder.tuiGuangImg1.setOnClickListener(new setNewOnclick(
								((TuiGuangModel) bean).popularize_list.get(0).related_url,
								((TuiGuangModel) bean).popularize_list.get(0).related_type));
						if (!"".equals(((TuiGuangModel) bean).popularize_list.get(0).related_img)) {
							imageloader.displayImage(
									Utils.transImgUrl(((TuiGuangModel) bean).popularize_list.get(0).related_img,
											screenWidth, true),
									holder.tuiGuangImg1, optionsFull, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											((GifView) view.getTag()).setVisibility(View.GONE);
											((ImageView) view).setImageBitmap(loadedImage);
										}
									});
						} else {
							((GifView) holder.tuiGuangImg1.getTag()).setVisibility(View.GONE);
							holder.tuiGuangImg1.setImageResource(R.drawable.avatar_default_yuan);
						}
					}
					if (((TuiGuangModel) bean).popularize_list.get(1) != null) {
						holder.tuiGuangImg2.setOnClickListener(new setNewOnclick(
								((TuiGuangModel) bean).popularize_list.get(1).related_url,
								((TuiGuangModel) bean).popularize_list.get(1).related_type));
						if (!"".equals(((TuiGuangModel) bean).popularize_list.get(1).related_img)) {
							imageloader.displayImage(
									Utils.transImgUrl(((TuiGuangModel) bean).popularize_list.get(1).related_img,
											screenWidth, true),
									holder.tuiGuangImg2, optionsFull, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											((GifView) view.getTag()).setVisibility(View.GONE);
											((ImageView) view).setImageBitmap(loadedImage);
										}
									});
						} else {
							((GifView) holder.tuiGuangImg2.getTag()).setVisibility(View.GONE);
							holder.tuiGuangImg2.setImageResource(R.drawable.avatar_default_yuan);
						}
					}

					if (((TuiGuangModel) bean).popularize_list.get(2) != null) {
						holder.tuiGuangImg3.setOnClickListener(new setNewOnclick(
								((TuiGuangModel) bean).popularize_list.get(2).related_url,
								((TuiGuangModel) bean).popularize_list.get(2).related_type));
						if (!"".equals(((TuiGuangModel) bean).popularize_list.get(2).related_img)) {
							imageloader.displayImage(
									Utils.transImgUrl(((TuiGuangModel) bean).popularize_list.get(2).related_img,
											screenWidth, true),
									holder.tuiGuangImg3, optionsFull, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											((GifView) view.getTag()).setVisibility(View.GONE);
											((ImageView) view).setImageBitmap(loadedImage);
										}
									});
						} else {
							((GifView) holder.tuiGuangImg3.getTag()).setVisibility(View.GONE);
							holder.tuiGuangImg3.setImageResource(R.drawable.avatar_default_yuan);
						}
					}
				} else {
					// Four or more entries: only the first four are shown.
					if (((TuiGuangModel) bean).popularize_list.get(0) != null) {
						holder.tuiGuangImg1.setOnClickListener(new setNewOnclick(
								((TuiGuangModel) bean).popularize_list.get(0).related_url,
								((TuiGuangModel) bean).popularize_list.get(0).related_type));
						if (!"".equals(((TuiGuangModel) bean).popularize_list.get(0).related_img)) {
							imageloader.displayImage(
									Utils.transImgUrl(((TuiGuangModel) bean).popularize_list.get(0).related_img,
											screenWidth, true),
									holder.tuiGuangImg1, optionsFull, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											((GifView) view.getTag()).setVisibility(View.GONE);
											((ImageView) view).setImageBitmap(loadedImage);
										}
									});
						} else {
							((GifView) holder.tuiGuangImg1.getTag()).setVisibility(View.GONE);
							holder.tuiGuangImg1.setImageResource(R.drawable.avatar_default_yuan);
						}
					}
					if (((TuiGuangModel) bean).popularize_list.get(1) != null) {
						holder.tuiGuangImg2.setOnClickListener(new setNewOnclick(
								((TuiGuangModel) bean).popularize_list.get(1).related_url,
								((TuiGuangModel) bean).popularize_list.get(1).related_type));
						if (!"".equals(((TuiGuangModel) bean).popularize_list.get(1).related_img)) {
							imageloader.displayImage(
									Utils.transImgUrl(((TuiGuangModel) bean).popularize_list.get(1).related_img,
											screenWidth, true),
									holder.tuiGuangImg2, optionsFull, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											((GifView) view.getTag()).setVisibility(View.GONE);
											((ImageView) view).setImageBitmap(loadedImage);
										}
									});
						} else {
							((GifView) holder.tuiGuangImg2.getTag()).setVisibility(View.GONE);
							holder.tuiGuangImg2.setImageResource(R.drawable.avatar_default_yuan);
						}
					}
					if (((TuiGuangModel) bean).popularize_list.get(2) != null) {
						holder.tuiGuangImg3.setOnClickListener(new setNewOnclick(
								((TuiGuangModel) bean).popularize_list.get(2).related_url,
								((TuiGuangModel) bean).popularize_list.get(2).related_type));
						if (!"".equals(((TuiGuangModel) bean).popularize_list.get(2).related_img)) {
							imageloader.displayImage(
									Utils.transImgUrl(((TuiGuangModel) bean).popularize_list.get(2).related_img,
											screenWidth, true),
									holder.tuiGuangImg3, optionsFull, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											((GifView) view.getTag()).setVisibility(View.GONE);
											((ImageView) view).setImageBitmap(loadedImage);
										}
									});
						} else {
							((GifView) holder.tuiGuangImg3.getTag()).setVisibility(View.GONE);
							holder.tuiGuangImg3.setImageResource(R.drawable.avatar_default_yuan);
						}
					}
					if (((TuiGuangModel) bean).popularize_list.get(3) != null) {
						holder.tuiGuangImg4.setOnClickListener(new setNewOnclick(
								((TuiGuangModel) bean).popularize_list.get(3).related_url,
								((TuiGuangModel) bean).popularize_list.get(3).related_type));
						if (!"".equals(((TuiGuangModel) bean).popularize_list.get(3).related_img)) {
							imageloader.displayImage(
									Utils.transImgUrl(((TuiGuangModel) bean).popularize_list.get(3).related_img,
											screenWidth, true),
									holder.tuiGuangImg4, optionsFull, new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											((GifView) view.getTag()).setVisibility(View.GONE);
											((ImageView) view).setImageBitmap(loadedImage);
										}
									});
						} else {
							((GifView) holder.tuiGuangImg4.getTag()).setVisibility(View.GONE);
							holder.tuiGuangImg4.setImageResource(R.drawable.avatar_default_yuan);
						}
					}
				}
			}

		}
	}

	/**
	 * Fills a topic card with the same four-tile layout. Each tile opens an article by id through
	 * setNewOnclick with type "0", and the card title comes from the first entry's activity_name.
	 */
	public void initSubjectView(View convertView, ViewHolder holder, final Object bean,
			DisplayImageOptions optionsFull) {
		holder.tuiGuangImg1 = (ImageView) convertView.findViewById(R.id.tuiguang_img1);
		holder.load_image_full1 = (GifView) convertView.findViewById(R.id.load_image_full1);
		holder.load_image_full1.setGifImage(R.drawable.anim);
		holder.tuiGuangImg1.setTag(holder.load_image_full1);
		holder.tuiGuangImg2 = (ImageView) convertView.findViewById(R.id.tuiguang_img2);
		holder.load_image_full2 = (GifView) convertView.findViewById(R.id.load_image_full2);
		holder.load_image_full2.setGifImage(R.drawable.anim);
		holder.tuiGuangImg2.setTag(holder.load_image_full2);
		holder.tuiGuangImg3 = (ImageView) convertView.findViewById(R.id.tuiguang_img3);
		holder.load_image_full3 = (GifView) convertView.findViewById(R.id.load_image_full3);
		holder.load_image_full3.setGifImage(R.drawable.anim);
		holder.tuiGuangImg3.setTag(holder.load_image_full3);
		holder.tuiGuangImg4 = (ImageView) convertView.findViewById(R.id.tuiguang_img4);
		holder.load_image_full4 = (GifView) convertView.findViewById(R.id.load_image_full4);
		holder.load_image_full4.setGifImage(R.drawable.anim);
		holder.tuiGuangImg4.setTag(holder.load_image_full4);
		holder.tuiGuangTitle = (TextView) convertView.findViewById(R.id.tuiguang_title);
		if (screenWidth > 720) {
			holder.tuguangContentLayout = (LinearLayout) convertView.findViewById(R.id.tuguang_content_layout);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (screenWidth - 180) / 4);
			holder.tuguangContentLayout.setLayoutParams(param);
			FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((screenWidth - 180) / 4,
					(screenWidth - 180) / 4);
			holder.tuiGuangImg1.setLayoutParams(param1);
			holder.tuiGuangImg2.setLayoutParams(param1);
			holder.tuiGuangImg3.setLayoutParams(param1);
			holder.tuiGuangImg4.setLayoutParams(param1);
		} else {
			holder.tuguangContentLayout = (LinearLayout) convertView.findViewById(R.id.tuguang_content_layout);
			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (screenWidth - 140) / 4);
			holder.tuguangContentLayout.setLayoutParams(param);
			FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams((screenWidth - 140) / 4,
					(screenWidth - 140) / 4);
			holder.tuiGuangImg1.setLayoutParams(param1);
			holder.tuiGuangImg2.setLayoutParams(param1);
			holder.tuiGuangImg3.setLayoutParams(param1);
			holder.tuiGuangImg4.setLayoutParams(param1);
		}
		// Reads entry 0 without a size check. parseResult keeps only SubjectModels with a
		// non-empty subject_list, so the entry exists.
		holder.tuiGuangTitle.setText(((SubjectModel) bean).subject_list.get(0).activity_name);
		if (((SubjectModel) bean).subject_list.size() == 1) {
			holder.tuiGuangImg1.setOnClickListener(
					new setNewOnclick(((SubjectModel) bean).subject_list.get(0).article_id, "0"));
			holder.tuiGuangImg2.setVisibility(View.GONE);
			((GifView) holder.tuiGuangImg2.getTag()).setVisibility(View.GONE);
			((GifView) holder.tuiGuangImg3.getTag()).setVisibility(View.GONE);
			((GifView) holder.tuiGuangImg4.getTag()).setVisibility(View.GONE);
			holder.tuiGuangImg3.setVisibility(View.GONE);
			holder.tuiGuangImg4.setVisibility(View.GONE);
			if (!"".equals(((SubjectModel) bean).subject_list.get(0).img_full)) {
				imageloader.displayImage(
						Utils.transImgUrl(((SubjectModel) bean).subject_list.get(0).img_full, screenWidth, true),
						holder.tuiGuangImg1, optionsFull, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								((GifView) view.getTag()).setVisibility(View.GONE);
								((ImageView) view).setImageBitmap(loadedImage);
							}
						});
			} else {
				holder.tuiGuangImg1.setImageResource(R.drawable.avatar_default_yuan);
			}
		} else {
			if (((SubjectModel) bean).subject_list.size() == 2) {
				holder.tuiGuangImg1.setOnClickListener(
						new setNewOnclick(((SubjectModel) bean).subject_list.get(0).article_id, "0"));
				holder.tuiGuangImg2.setOnClickListener(
						new setNewOnclick(((SubjectModel) bean).subject_list.get(1).article_id, "0"));
				holder.tuiGuangImg3.setVisibility(View.GONE);
				holder.tuiGuangImg4.setVisibility(View.GONE);
				((GifView) holder.tuiGuangImg3.getTag()).setVisibility(View.GONE);
				((GifView) holder.tuiGuangImg4.getTag()).setVisibility(View.GONE);
				if (!"".equals(((SubjectModel) bean).subject_list.get(0).img_full)) {
					imageloader.displayImage(
							Utils.transImgUrl(((SubjectModel) bean).subject_list.get(0).img_full, screenWidth, true),
							holder.tuiGuangImg1, optionsFull, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									((GifView) view.getTag()).setVisibility(View.GONE);
									((ImageView) view).setImageBitmap(loadedImage);
								}
							});
				} else {
					holder.tuiGuangImg1.setImageResource(R.drawable.avatar_default_yuan);
				}
				if (!"".equals(((SubjectModel) bean).subject_list.get(1).img_full)) {
					imageloader.displayImage(
							Utils.transImgUrl(((SubjectModel) bean).subject_list.get(1).img_full, screenWidth, true),
							holder.tuiGuangImg2, optionsFull, new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									((GifView) view.getTag()).setVisibility(View.GONE);
									((ImageView) view).setImageBitmap(loadedImage);
								}
							});
				} else {
					holder.tuiGuangImg2.setImageResource(R.drawable.avatar_default_yuan);
				}
			} else {
				if (((SubjectModel) bean).subject_list.size() == 3) {
					holder.tuiGuangImg1.setOnClickListener(
							new setNewOnclick(((SubjectModel) bean).subject_list.get(0).article_id, "0"));
					holder.tuiGuangImg2.setOnClickListener(
							new setNewOnclick(((SubjectModel) bean).subject_list.get(1).article_id, "0"));
					holder.tuiGuangImg3.setOnClickListener(
							new setNewOnclick(((SubjectModel) bean).subject_list.get(2).article_id, "0"));
					holder.tuiGuangImg4.setVisibility(View.GONE);
					((GifView) holder.tuiGuangImg4.getTag()).setVisibility(View.GONE);
					if (!"".equals(((SubjectModel) bean).subject_list.get(0).img_full)) {
						imageloader
								.displayImage(
										Utils.transImgUrl(((SubjectModel) bean).subject_list.get(0).img_full,
												screenWidth, true),
										holder.tuiGuangImg1, optionsFull, new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												((GifView) view.getTag()).setVisibility(View.GONE);
												((ImageView) view).setImageBitmap(loadedImage);
											}
										});
					} else {
						holder.tuiGuangImg1.setImageResource(R.drawable.avatar_default_yuan);
					}
					if (!"".equals(((SubjectModel) bean).subject_list.get(1).img_full)) {
						imageloader
								.displayImage(
										Utils.transImgUrl(((SubjectModel) bean).subject_list.get(1).img_full,
												screenWidth, true),
										holder.tuiGuangImg2, optionsFull, new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												((GifView) view.getTag()).setVisibility(View.GONE);
												((ImageView) view).setImageBitmap(loadedImage);
											}
										});
					} else {
						holder.tuiGuangImg2.setImageResource(R.drawable.avatar_default_yuan);
					}
					if (!"".equals(((SubjectModel) bean).subject_list.get(2).img_full)) {
						imageloader
								.displayImage(
										Utils.transImgUrl(((SubjectModel) bean).subject_list.get(2).img_full,
												screenWidth, true),
										holder.tuiGuangImg3, optionsFull, new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												((GifView) view.getTag()).setVisibility(View.GONE);
												((ImageView) view).setImageBitmap(loadedImage);
											}
										});
					} else {
						holder.tuiGuangImg3.setImageResource(R.drawable.avatar_default_yuan);
					}
				} else if (((SubjectModel) bean).subject_list.size() == 4) {
					holder.tuiGuangImg1.setOnClickListener(
							new setNewOnclick(((SubjectModel) bean).subject_list.get(0).article_id, "0"));
					holder.tuiGuangImg2.setOnClickListener(
							new setNewOnclick(((SubjectModel) bean).subject_list.get(1).article_id, "0"));
					holder.tuiGuangImg3.setOnClickListener(
							new setNewOnclick(((SubjectModel) bean).subject_list.get(2).article_id, "0"));
					holder.tuiGuangImg4.setOnClickListener(
							new setNewOnclick(((SubjectModel) bean).subject_list.get(3).article_id, "0"));
					if (!"".equals(((SubjectModel) bean).subject_list.get(0).img_full)) {
						imageloader
								.displayImage(
										Utils.transImgUrl(((SubjectModel) bean).subject_list.get(0).img_full,
												screenWidth, true),
										holder.tuiGuangImg1, optionsFull, new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												((GifView) view.getTag()).setVisibility(View.GONE);
												((ImageView) view).setImageBitmap(loadedImage);
											}
										});
					} else {
						holder.tuiGuangImg1.setImageResource(R.drawable.avatar_default_yuan);
					}
					if (!"".equals(((SubjectModel) bean).subject_list.get(1).img_full)) {
						imageloader
								.displayImage(
										Utils.transImgUrl(((SubjectModel) bean).subject_list.get(1).img_full,
												screenWidth, true),
										holder.tuiGuangImg2, optionsFull, new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												((GifView) view.getTag()).setVisibility(View.GONE);
												((ImageView) view).setImageBitmap(loadedImage);
											}
										});
					} else {
						holder.tuiGuangImg2.setImageResource(R.drawable.avatar_default_yuan);
					}
					if (!"".equals(((SubjectModel) bean).subject_list.get(2).img_full)) {
						imageloader
								.displayImage(
										Utils.transImgUrl(((SubjectModel) bean).subject_list.get(2).img_full,
												screenWidth, true),
										holder.tuiGuangImg3, optionsFull, new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												((GifView) view.getTag()).setVisibility(View.GONE);
												((ImageView) view).setImageBitmap(loadedImage);
											}
										});
					} else {
						holder.tuiGuangImg3.setImageResource(R.drawable.avatar_default_yuan);
					}
					if (!"".equals(((SubjectModel) bean).subject_list.get(3).img_full)) {
						imageloader
								.displayImage(
										Utils.transImgUrl(((SubjectModel) bean).subject_list.get(3).img_full,
												screenWidth, true),
										holder.tuiGuangImg4, optionsFull, new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												((GifView) view.getTag()).setVisibility(View.GONE);
												((ImageView) view).setImageBitmap(loadedImage);
											}
										});
					} else {
						holder.tuiGuangImg4.setImageResource(R.drawable.avatar_default_yuan);
					}
				}
			}

		}
	}

	/**
	 * Click target for card tiles. The second argument is a type code, not a URL: "0" opens an
	 * article, "1" a product, "2" an activity, and "3" a web page whose address is the URL-decoded
	 * id. Any other code does nothing.
	 */
	private class setNewOnclick implements OnClickListener {
		String id;
		String url;

		public setNewOnclick(String id, String url) {
			this.id = id;
			this.url = url;
		}

		@Override
		public void onClick(View v) {
			if ("0".equals(url)) {
				Intent intent = new Intent(BeautyListActivity.this, ArticalDetailActivity.class);
				intent.putExtra("aid", id);
				startActivity(intent);
			} else if ("1".equals(url)) {
				Intent intent = new Intent();
				intent.setClassName(BeautyListActivity.this, "com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail");
				intent.putExtra("product_id", id);
				startActivity(intent);
			} else if ("2".equals(url)) {
				Intent intent = new Intent();
				intent.setClassName(BeautyListActivity.this,
						"com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity");
				intent.putExtra("activityID", id);
				startActivity(intent);
			} else if ("3".equals(url)) {
				Intent intent = new Intent();
				intent.setClassName(BeautyListActivity.this,
						"com.zalnelix.phone.android.makeupsecond.activity.NomalWebActivity");
				// The web address arrives URL-encoded in the id and is decoded with the platform
				// default charset before it is handed on.
				intent.putExtra("url", URLDecoder.decode(id));
				startActivity(intent);
			}
		}
	}

	/**
	 * Opens the profile of the user whose id it holds; used for avatars in the recommendation
	 * pager.
	 */
	private class setOnclick implements OnClickListener {

		String id;

		public setOnclick(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getApplicationContext(), UserPerHomePageActivity.class);
			intent.putExtra("otheruid", id);
			startActivity(intent);
		}
	}

	/**
	 * Page listener for the recommendation pager. It keeps the category label, the page dots and
	 * the "more" link in step with the selected page.
	 */
	private class onPagerOnclicks implements OnPageChangeListener {

		private ImageView datImg1;
		private ImageView datImg2;
		private ImageView datImg3;
		private ImageView datImg4;
		private ImageView datImg5;
		private TextView recommendTitleTag;
		private RecommendTeacherModel bean;
		private TextView recommendAdd;

		public onPagerOnclicks(ImageView datImg1, ImageView datImg2, ImageView datImg3, ImageView datImg4,
				ImageView datImg5, TextView recommendTitleTag, Object bean, TextView recommendAdd) {
			super();
			this.datImg1 = datImg1;
			this.datImg2 = datImg2;
			this.datImg3 = datImg3;
			this.datImg4 = datImg4;
			this.datImg5 = datImg5;
			this.recommendTitleTag = recommendTitleTag;
			this.bean = (RecommendTeacherModel) bean;
			this.recommendAdd = recommendAdd;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int page) {
			// The "more" link appears only when the selected page index equals the last index of
			// user_recommend_list.
			if (bean.user_recommend_list.size() - 1 == page) {
				recommendAdd.setVisibility(View.VISIBLE);
				recommendAdd.setText("发现更多");
			} else {
				recommendAdd.setVisibility(View.GONE);
			}
			recommendTitleTag.setText(bean.user_recommend_list.get(page).cate_name);
			// All dots are reset before one is marked, so exactly one dot is highlighted for pages
			// 0 to 4.
			initShowTab(datImg1, datImg2, datImg3, datImg4, datImg5);
			selectTab(datImg1, datImg2, datImg3, datImg4, datImg5, page);
		}

	}

	/**
	 * Builds a recommendation card: one pager page per category with users, page dots trimmed to
	 * the page count, and a "more" link that requires a login before opening search.
	 */
	public void initRecommendView(final View convertView, final ViewHolder holder, final Object bean,
			DisplayImageOptions optionsFull) {
		holder.datImg1 = (ImageView) convertView.findViewById(R.id.img_dat1);
		holder.datImg2 = (ImageView) convertView.findViewById(R.id.img_dat2);
		holder.datImg3 = (ImageView) convertView.findViewById(R.id.img_dat3);
		holder.datImg4 = (ImageView) convertView.findViewById(R.id.img_dat4);
		holder.datImg5 = (ImageView) convertView.findViewById(R.id.img_dat5);
		holder.recommendTitleTag = (TextView) convertView.findViewById(R.id.recommend_title_tag);
		holder.recommendAdd = (TextView) convertView.findViewById(R.id.recommend_add);
		holder.recommendAdd.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				EventHook.getInstance(getApplicationContext()).sendEventMsg("首页文章板块的眼睛按钮点击",
						PreferenceUtil.getAgency(BeautyListActivity.this).getShared(getApplicationContext(),
								"login_userid", ""),
						"");
				String uid = UserService.getService().getCurrentUid(getApplicationContext());
				if (uid == null || "".equals(uid)) {
					Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(getApplicationContext(), ArticalSearchActivity.class);
					startActivity(intent);
				}
			}

		});

		holder.recommendViewpager = (ViewPager) convertView.findViewById(R.id.recommend_viewpager);
		holder.recommendViewpager.setOnPageChangeListener(new onPagerOnclicks(holder.datImg1, holder.datImg2,
				holder.datImg3, holder.datImg4, holder.datImg5, holder.recommendTitleTag, bean, holder.recommendAdd));
		ArrayList<View> viewList = new ArrayList<View>();
		// Categories with an empty uid_arr get no page, so page indices match list indices only
		// while every category has users.
		for (int i = 0; i < ((RecommendTeacherModel) bean).user_recommend_list.size(); i++) {
			if (((RecommendTeacherModel) bean).user_recommend_list.get(i).uid_arr.size() != 0) {
				View view = LayoutInflater.from(BeautyListActivity.this).inflate(R.layout.recommend_viewpager_item,
						null);
				setView(view, bean, optionsFull, i);
				viewList.add(view);
			}
		}
		// Five dots exist in the layout. Dots beyond the page count are hidden, so one page shows
		// one dot and four pages show four.
		if (viewList.size() == 1) {
			holder.datImg2.setVisibility(View.GONE);
			holder.datImg3.setVisibility(View.GONE);
			holder.datImg4.setVisibility(View.GONE);
			holder.datImg5.setVisibility(View.GONE);
		} else if (viewList.size() == 2) {
			holder.datImg3.setVisibility(View.GONE);
			holder.datImg4.setVisibility(View.GONE);
			holder.datImg5.setVisibility(View.GONE);
		} else if (viewList.size() == 3) {
			holder.datImg4.setVisibility(View.GONE);
			holder.datImg5.setVisibility(View.GONE);
		} else if (viewList.size() == 4) {
			holder.datImg5.setVisibility(View.GONE);
		}

		// Keeping every page offscreen stops the pager from destroying the prebuilt views while
		// the card is shown.
		holder.recommendViewpager.setOffscreenPageLimit(viewList.size());
		ViewPagerAdapter adapter = new ViewPagerAdapter(viewList);
		holder.recommendViewpager.setAdapter(adapter);
	}

	/**
	 * Fills one pager page with up to four recommended users: avatar, nickname, tag and a tap that
	 * opens the profile. A null avatar shows the round default instead.
	 */
	private void setView(View view, Object bean, DisplayImageOptions optionsFull, final int position) {
		ImageView img1 = (ImageView) view.findViewById(R.id.user_avatar1);
		ImageView img2 = (ImageView) view.findViewById(R.id.user_avatar2);
		ImageView img3 = (ImageView) view.findViewById(R.id.user_avatar3);
		ImageView img4 = (ImageView) view.findViewById(R.id.user_avatar4);

		ImageView userAvarBg1 = (ImageView) view.findViewById(R.id.user_avar_bg1);
		ImageView userAvarBg2 = (ImageView) view.findViewById(R.id.user_avar_bg2);
		ImageView userAvarBg3 = (ImageView) view.findViewById(R.id.user_avar_bg3);
		ImageView userAvarBg4 = (ImageView) view.findViewById(R.id.user_avar_bg4);

		// Avatar squares at 1080 px are (1080 − 200) / 4 = 220. The same size applies to the
		// avatar background frames.
		LayoutParams params = new FrameLayout.LayoutParams((screenWidth - 200) / 4, (screenWidth - 200) / 4);
		img1.setLayoutParams(params);
		img2.setLayoutParams(params);
		img3.setLayoutParams(params);
		img4.setLayoutParams(params);

		userAvarBg1.setLayoutParams(params);
		userAvarBg2.setLayoutParams(params);
		userAvarBg3.setLayoutParams(params);
		userAvarBg4.setLayoutParams(params);
		TextView name1 = (TextView) view.findViewById(R.id.recommend_user_name1);
		TextView name2 = (TextView) view.findViewById(R.id.recommend_user_name2);
		TextView name3 = (TextView) view.findViewById(R.id.recommend_user_name3);
		TextView name4 = (TextView) view.findViewById(R.id.recommend_user_name4);

		TextView cate1 = (TextView) view.findViewById(R.id.recommend_user_cate1);
		TextView cate2 = (TextView) view.findViewById(R.id.recommend_user_cate2);
		TextView cate3 = (TextView) view.findViewById(R.id.recommend_user_cate3);
		TextView cate4 = (TextView) view.findViewById(R.id.recommend_user_cate4);

		// Slot 0 is read without a size check. initRecommendView calls this only for categories
		// whose uid_arr is non-empty.
		if (((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(0) != null) {
			if (((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(0).user_info.avatar == null) {
				img1.setBackgroundResource(R.drawable.avatar_default_yuan);
			} else {
				imageloader.displayImage(
						((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(0).user_info.avatar,
						img1);
			}
			name1.setText(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(0).user_info.nickname);
			cate1.setText(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(0).user_info.tag_name);
			img1.setOnClickListener(
					new setOnclick(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr
							.get(0).user_info.id));
		}
		// Slots 2 to 4 are filled only when the list is long enough and the entry is not null;
		// otherwise they keep their layout defaults.
		if (((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.size() > 1
				&& ((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(1) != null) {
			if (((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(1).user_info.avatar == null) {
				img2.setBackgroundResource(R.drawable.avatar_default_yuan);
			} else {
				imageloader.displayImage(
						((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(1).user_info.avatar,
						img2);
			}
			name2.setText(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(1).user_info.nickname);
			cate2.setText(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(1).user_info.tag_name);
			img2.setOnClickListener(
					new setOnclick(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr
							.get(1).user_info.id));
		}
		if (((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.size() > 2
				&& ((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(2) != null) {
			if (((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(2).user_info.avatar == null) {
				img3.setBackgroundResource(R.drawable.avatar_default_yuan);
			} else {
				imageloader.displayImage(
						((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(2).user_info.avatar,
						img3);
			}
			name3.setText(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(2).user_info.nickname);
			cate3.setText(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(2).user_info.tag_name);
			img3.setOnClickListener(
					new setOnclick(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr
							.get(2).user_info.id));
		}
		if (((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.size() > 3
				&& ((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(3) != null) {
			if (((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(3).user_info.avatar == null) {
				img4.setBackgroundResource(R.drawable.avatar_default_yuan);
			} else {
				imageloader.displayImage(
						((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(3).user_info.avatar,
						img4);
			}
			name4.setText(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(3).user_info.nickname);
			cate4.setText(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr.get(3).user_info.tag_name);
			img4.setOnClickListener(
					new setOnclick(((RecommendTeacherModel) bean).user_recommend_list.get(position).uid_arr
							.get(3).user_info.id));
		}

	}

	/**
	 * Pager adapter over prebuilt views; each view serves as its own page key.
	 */
	private class ViewPagerAdapter extends PagerAdapter {

		ArrayList<View> list;

		public ViewPagerAdapter(ArrayList<View> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Works because instantiateItem returns the view itself as the key.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(list.get(position));
		}

		/**
		 * Adds the prebuilt view to the pager and returns it. destroyItem removes the same view,
		 * which stays in the list so it can be added again.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager) container).addView(list.get(position));
			return list.get(position);
		}
	}

	/**
	 * Marks the dot for tabIndex as pressed. Indices outside 0 to 4 change nothing.
	 */
	public void selectTab(ImageView datImg1, ImageView datImg2, ImageView datImg3, ImageView datImg4, ImageView datImg5,
			int tabIndex) {
		if (tabIndex == 0) {
			datImg1.setImageResource(R.drawable.dat_press);
		} else if (tabIndex == 1) {
			datImg2.setImageResource(R.drawable.dat_press);
		} else if (tabIndex == 2) {
			datImg3.setImageResource(R.drawable.dat_press);
		} else if (tabIndex == 3) {
			datImg4.setImageResource(R.drawable.dat_press);
		} else if (tabIndex == 4) {
			datImg5.setImageResource(R.drawable.dat_press);
		}
	}

	/**
	 * Sets all five dots back to the normal image before selectTab marks the current one.
	 */
	public void initShowTab(ImageView datImg1, ImageView datImg2, ImageView datImg3, ImageView datImg4,
			ImageView datImg5) {
		datImg1.setImageResource(R.drawable.dat_normal);
		datImg2.setImageResource(R.drawable.dat_normal);
		datImg3.setImageResource(R.drawable.dat_normal);
		datImg4.setImageResource(R.drawable.dat_normal);
		datImg5.setImageResource(R.drawable.dat_normal);
	}

	/**
	 * Time of the last back press that showed the exit hint; starts at 0, so the first press
	 * always shows the hint.
	 */
	private long firstTime = 0;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {

			long secondTime = System.currentTimeMillis();
			boolean tag;

			// Example: a press at t shows the hint and records t. A press at t + 1500 ms is within
			// 2000 ms and exits; a press at t + 2500 shows the hint again.
			if (secondTime - firstTime > 2000) {
				// 如果两次按键时间间隔大于2秒，则不退出
				MUToast.makeText(this, "再按一次退出程序", MUToast.LENGTH_SHORT).show();
				firstTime = secondTime;// 更新firstTime
				tag = true;
				return tag;
			} else {
				// 两次按键小于2秒时，退出程序
				Intent intent = new Intent();
				intent.setClass(BeautyListActivity.this, Welcome.class);
				// CLEAR_TOP with the "exit" extra brings Welcome back to the top of the task, and
				// this activity then finishes.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("exit", "1");// 点击退出
				startActivity(intent);
				finish();
			}
		}
		// Reached by non-back keys and after an exit, and handed to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Releases the receiver, closes open dialogs, drops pending share messages and cancels running
	 * requests, so callbacks do not touch views of a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		if (mr != null) {
			PreferenceUtil.getAgency(this).unRegister(this, mr);
		}
		if (cameraDialog != null) {
			cameraDialog.dismiss();
		}
		if (ydDialog != null) {
			ydDialog.dismiss();
		}
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		if (dialog != null) {
			dialog.dismiss();
		}
		if (handler != null) {
			// Passing null removes every pending message, so share toasts and reports queued
			// before destruction are dropped.
			handler.removeCallbacksAndMessages(null);
		}
		if (isnewuserHandler != null) {
			isnewuserHandler.cancel();
		}
		if (httpHandler != null) {
			httpHandler.cancel();
		}

		super.onDestroy();
	}

	/**
	 * Reacts to a login change: it re-reads the login id into the uid field, updates the title,
	 * reloads from offset 0 and frees the card slots.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context arg0, Intent arg1) {
			uid = PreferenceUtil.getAgency(BeautyListActivity.this).getShared(getApplicationContext(), "login_userid",
					"");
			if (uid != null && !uid.equals("")) {
				isNewUser();
				titleTv.setText("我的关注");
			} else {
				titleTv.setText("化妆宝典");
			}
			loadArticals(cateId, true);
			// As with pull-down, the reset lands before the async response is parsed.
			one = 1000;
			two = 1000;
			three = 1000;
		}

	}

	/**
	 * Share result listener. It forwards only WeChat and WeChat Moments results to the main-looper
	 * handler, tagged with the article id; other platforms are ignored.
	 */
	private class OneKeyShareCallback implements PlatformActionListener {
		private String articleTitle;
		private String articleID;

		public OneKeyShareCallback(String articleTitle, String articleID) {
			this.articleID = articleID;
			this.articleTitle = articleTitle;
		}

		@Override
		public void onCancel(Platform plat, int action) {
			// Share callbacks are not assumed to run on the UI thread, so results reach the screen
			// only through handler messages.
			if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
				Message msg = Message.obtain();
				msg.what = CANCEL;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> arg2) {
			if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
				EventHook.getInstance(getApplicationContext()).sendEventMsg("微信" + plat.getName() + "分享", uid,
						articleTitle + "---" + articleID);
				
				 Message
				 msg=Message.obtain();
				 msg.what=SUCCESS;
				 msg.obj=articleID;
				 handler.sendMessage(msg);
				 
			}

		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
				Message msg = Message.obtain();
				msg.what = FAIL;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}
		}

	}

	/**
	 * Sends a follow request from the given uid to the article's author, with a progress dialog.
	 * Code "-1" or a network failure shows a failure toast; code "0" confirms and updates the
	 * rows.
	 */
	private void attHttp(final ImageView btn, final int position, final Object bean, String uid) {
		String url = "http://api.service.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}";
		url = MessageFormat.format(url, uid, ((ArticalBean) bean).author.id);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		attDialog = new CommonDialog(BeautyListActivity.this);
		attDialog.setTitle("提示");
		attHandler = httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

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
				if (responseInfo.result != null) {
					try {
						JSONObject jo = new JSONObject(responseInfo.result);
						String code = jo.getString("code");
						if (code.equals("-1")) {
							attDialog.dismiss();
							toastShort("操作失败");
						} else if (code.equals("0")) {
							attDialog.dismiss();
							// The confirmation dialog is built on MainActivity.context, with a
							// transparent window and custom content; tapping its image closes it.
							attentionDialog = new CommonDialog(MainActivity.context);
							Window windows = attentionDialog.getWindow();
							windows.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							windows.setContentView(R.layout.com_activity_toast1);
							attentionDialog.show();
							TextView text = (TextView) windows.findViewById(R.id.message);
							ImageView img = (ImageView) windows.findViewById(R.id.sucess);
							text.setText("成功关注" + ((ArticalBean) bean).author.nickname);
							img.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									attentionDialog.dismiss();
								}
							});
							// Marks every row by this author as followed, hides the tapped button
							// at once, and redraws so the other rows lose theirs too.
							setBean(((ArticalBean) bean).author.nickname);
							btn.setVisibility(View.GONE);
							listAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});
	}

}
