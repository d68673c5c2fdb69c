/*
 * Shows one makeup activity: it reads an activity id from the launching Intent, fetches the
 * details as JSON, and fills a banner, a rules WebView, related-question and related-item buttons,
 * an optional city picker with per-city HTML, and booking controls. A second request fills a
 * horizontal gallery of linked products, and the share button hands the loaded activity to
 * OnekeyShare. Almost all state hangs off activity_bean and cityInfos, which stay null until the
 * detail request succeeds, so share, booking and city handlers depend on that response. onCreate
 * must run init() before loadProduct(), because loadProduct reads activityId, which initData sets.
 * Booking has two routes: a direct phone-number POST, and a POST that runs only after the profile
 * screen returns a city.
 */
package com.zalnelix.phone.android.makeupsecond.activity.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalPhotoActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BuyWebActivity;
import com.zalnelix.phone.android.makeupsecond.activity.NomalWebActivity;
import com.zalnelix.phone.android.makeupsecond.activity.entity.ActivityCityInfoEntity;
import com.zalnelix.phone.android.makeupsecond.activity.entity.ActivityDetailEntity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskDetail;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductSearchResultActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductDetailBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductSearchType;
import com.zalnelix.phone.android.makeupsecond.share.common.MakeupShareContentCustomizeCallback;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动详情
 */
public class ActivityDetailActivity extends BaseActivity {

	@ViewInject(R.id.activity_scrollView_detail)
	private ScrollView scrollView;

	@ViewInject(R.id.activity_view_line)
	private View viewLine;
	@ViewInject(R.id.activity_pic_framlayout)
	private FrameLayout pic_framlayout;
	@ViewInject(R.id.activity_img_activity_detail)
	private ImageView imgActivity;

	@ViewInject(R.id.activity_edtText_phone_number_activity_detail)
	private EditText phone;

	@ViewInject(R.id.activity_btn_reserve_activity_detail)
	private Button btnReserve;

	@ViewInject(R.id.activity_txt_activity_regulation)
	private WebView txtRegulation;

	// 活动城市切换区域
	@ViewInject(R.id.activity_layout_switch_activity_city_info)
	private View layoutSwitchActivityCityInfo;

	@ViewInject(R.id.activity_txt_switch_activity_city_info)
	private TextView txtSwitchActivityCityInfo;

	@ViewInject(R.id.activity_img_switch_activity_city_info)
	private ImageView imgSwitchActivityCityInfo;

	// 活动城市介绍区域
	@ViewInject(R.id.activity_layout_city_choose)
	private View layouCityChoose;

	@ViewInject(R.id.activity_sippner_city)
	private Spinner spinnerCity;

	@ViewInject(R.id.activity_img_old_timely_tag)
	private ImageView imgOldTimelyTag;

	// 活动城市内容区域
	@ViewInject(R.id.activity_layout_city_info)
	private View layoutActivityCityInfo;

	@ViewInject(R.id.activity_webview_activity_detail)
	private WebView webViewActivityContent;
	//title
	@ViewInject(R.id.activity_title)
	TextView activity_title;
	@ViewInject(R.id.buy_gallery_layout)
	LinearLayout buy_gallery_layout;
	@ViewInject(R.id.relate_button)
	Button relate_button;
	@ViewInject(R.id.ask_button)
	Button ask_button;	
	@ViewInject(R.id.buy_divider)
	View buy_divider;
	@ViewInject(R.id.product_images)
	Gallery product_images;
	/**
	 * Backing list for the product gallery; loadProduct only appends to it and then notifies
	 * imgAdapter, so it starts empty and grows once per successful product response.
	 */
	List<ProductDetailBean> imagesList = new ArrayList<ProductDetailBean>();
	ImagesAdapter imgAdapter;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsAvatar;
	private LinearLayout loadLayout, errorLayout;
	private HttpUtils httpUtils;
	/**
	 * Per-city details from the activity entity; null until the detail response arrives, and
	 * indexed by cityChoosenIndex whenever city HTML is rendered or a booking is sent.
	 */
	private ActivityCityInfoEntity[] cityInfos;
	/**
	 * Position chosen in spinnerCity. It starts at 0, so a booking sent before the spinner reports
	 * a selection uses the first city.
	 */
	private int cityChoosenIndex;
	/**
	 * Sized to cityInfos and reset to false for each city when the spinner is filled.
	 */
	private boolean[] isCityInfoLoadedArray;
	/**
	 * Request code used when the share button sends a logged-out user to the login screen.
	 */
	private static final int REQUEST_CODE_LOGIN = 1001;
	/**
	 * Parsed activity details. It stays null until the detail request succeeds, which the share
	 * handler checks before reading any of its fields.
	 */
	ActivityDetailEntity activity_bean;

	@ViewInject(R.id.activity_layout_reserve)
	private LinearLayout layoutReserve;

	/** 显示正在加载的gif */
	@ViewInject(R.id.load_img)
	private GifView load_img;

	/**
	 * Builds the image options and the booking progress dialog, and attaches a login-gated apply
	 * listener. It then runs init() (views, then the detail request), initImageGallery() (adapter)
	 * and loadProduct() (product request), in that order.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_detail);
		ViewUtils.inject(this);

		imageloader = ImageLoader.getInstance();

		final WindowManager manager = getWindowManager();
		// Options for the banner and product images. RGB_565 stores 2 bytes per pixel instead of
		// ARGB_8888's 4, which halves bitmap memory; images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_no)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 默认为Bitmap.Config.ARGB_8888
				.imageScaleType(ImageScaleType.EXACTLY)
				.setInputWidth(manager.getDefaultDisplay().getWidth()).build();

		// Avatar options use the same caching and pixel format but show a default avatar while
		// loading.
		optionsAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 默认为Bitmap.Config.ARGB_8888
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// Progress dialog shared by yuyue: shown when its request starts and dismissed on success
		// or failure.
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在预约");

		// Default apply handler: with no uid it asks for login, otherwise it opens the
		// profile-completion dialog. The detail response may attach an equivalent listener again.
		activityApplyBt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(uid)) {
					toastShort("请登录");
					Intent intent = new Intent(ActivityDetailActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
				} else {
					showDiaolg();
				}
			}
		});
		
		init();
		initImageGallery();
		loadProduct();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

	}

	private void init() {
		initViews();
		initData();
	}

	/**
	 * Releases the content WebView and the banner drawable. It drops every pending handler
	 * message, so a share result that arrives late cannot toast on or post from a destroyed
	 * screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webViewActivityContent != null) {
			webViewActivityContent.removeAllViews();
			webViewActivityContent.destroy();
		}
		imgActivity.setImageResource(0);
		if (handler != null) {
			// Passing null removes all callbacks and messages, whatever their what code.
			handler.removeCallbacksAndMessages(null);
		}
		System.gc();
	}

	/**
	 * Renders the activity intro into txtRegulation inside a small HTML page with a viewport as
	 * wide as screenWidth and images capped at half the page width. Links are routed through
	 * getViewClient().
	 */
	@SuppressWarnings("deprecation")
	private void initRuleWebView(ActivityDetailEntity activity_bean) {
		WebSettings ws = txtRegulation.getSettings();
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setAppCacheEnabled(false);
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		txtRegulation.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		txtRegulation.setHorizontalScrollBarEnabled(false);
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(false);
		ws.setDefaultTextEncodingName("utf-8");
		txtRegulation.setBackgroundColor(Color.parseColor("#e8e8e8"));
		StringBuilder sb = new StringBuilder();
		// Html.fromHtml followed by toString decodes entities and drops the tags Html understands.
		// Escaped markup such as &lt;b&gt;x&lt;/b&gt; therefore becomes live <b>x</b> in the page,
		// while raw tags in the intro are stripped.
		Spanned spannedActivityContent = Html.fromHtml(activity_bean.getIntro());
		String activityContentBodyString = spannedActivityContent.toString();
		// With screenWidth 1080 the meta tag reads width=1080, so the page lays out at the
		// screen's pixel width with zoom allowed from 0.5x to 2x.
		String contentWidth = "<meta name=\"viewport\" content=\"width="
				+ screenWidth
				+ ", initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />";
		String htmlHeadString = "<html><head>" + contentWidth
				+ "<style> img{max-width:50%} ul{ margin:0; padding:0 }</style></head><body style='margin:0;padding:10px'>";
		String htmlFootString = "</body></html>";
		sb.append(htmlHeadString).append(activityContentBodyString)
				.append(htmlFootString);
		String text = sb.toString();
		// A null base URL is passed, so the page is loaded from the string with no site origin.
		txtRegulation.loadDataWithBaseURL(null, text, "text/html", "UTF-8",
				null);

		txtRegulation.setWebViewClient(getViewClient());
	}

	/**
	 * Shows the share button in the title bar. Clicking it closes the screen if the details never
	 * loaded, sends a logged-out user to login for a result, and otherwise logs an event and opens
	 * the one-key share panel for this activity.
	 */
	private void initRightBtn() {
		TextView right_btn = (TextView) this.findViewById(R.id.share_tv);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// activity_bean is still null when the detail request failed or has not yet
				// returned; the screen then finishes with a not-found toast.
				if (activity_bean == null) {
					ActivityDetailActivity.this.finish();
					MUToast.makeText(ActivityDetailActivity.this, "未找到该活动",
							Toast.LENGTH_SHORT).show();
					return;
				}
				if (!UserService.getService().isLogin(
						ActivityDetailActivity.this)) {
					requestLogin();
					return;
				}
				// The analytics event carries the stored login_userid, or an empty string when
				// none is saved.
				EventHook.getInstance(ActivityDetailActivity.this)
						.sendEventMsg(
								"点击活动分享",
								PreferenceUtil.getAgency(
										ActivityDetailActivity.this).getShared(
										ActivityDetailActivity.this,
										"login_userid", ""), "");

				// The SDK is initialised before any platform lookup; Sina Weibo is then switched
				// to single sign-on.
				ShareSDK.initSDK(getApplicationContext());
				Platform sharePlatform = ShareSDK
						.getPlatform(getApplicationContext(),
								SinaWeibo.NAME);
				sharePlatform.SSOSetting(true);

				OnekeyShare oks = new OnekeyShare();
			    // The address field carries the activity as name---id, e.g. a name "Spring" with
			    // id 42 gives "Spring---42".
			    oks.setAddress(activity_bean.getName()+"---"+activity_bean.getId());
				oks.setNotification(R.drawable.icon, getResources()
						.getString(R.string.app_name));
				// title标题，微信、QQ和QQ空间等平台使用
				oks.setTitle(activity_bean.getName());
				oks.setUrl("http://share.makeup-app.example/hz_share/activity.php?activity_id="
						+ activity_bean.getId());
				// imageUrl是网络图片路径
				oks.setImageUrl(activity_bean.getImg());
				// text是分享文本，所有平台都需要这个字段
				oks.setText("我在化妆宝典APP看到《" + activity_bean.getName()
						+ "》的活动，快来看看吧!");
				oks.setFlag("activity");
				// The callback keeps the name and id so a completed share can be logged against
				// this activity.
				OneKeyShareCallback oksc = new OneKeyShareCallback(activity_bean.getName(),activity_bean.getId());
				oks.setCallback(oksc);

				// The customize callback may change content per platform before sending.
				oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());

				// 启动分享
				oks.show(getApplicationContext());

			}
		});
	}

	/**
	 * Share result listener. Only Wechat and WechatMoments results are acted on; each one becomes
	 * a message on the main-thread handler, and results from other platforms are ignored.
	 */
	private class OneKeyShareCallback implements PlatformActionListener {

		private String articleTitle;
		private String articleID;

		public OneKeyShareCallback(String articleTitle, String articleID) {
			this.articleID = articleID;
			this.articleTitle = articleTitle;
		}

		/**
		 * A cancelled WeChat share posts CANCEL, which shows a cancel toast.
		 */
		@Override
		public void onCancel(Platform plat, int action) {// 取消后
			if (Wechat.NAME.equals(plat.getName())
					|| WechatMoments.NAME.equals(plat.getName())) {
				handler.sendEmptyMessage(CANCEL);
			}
		}

		/**
		 * On a completed WeChat share, logs an event tagged with the platform, uid and title---id,
		 * then posts SUCCESS so the share is recorded on the server.
		 */
		@Override
		public void onComplete(Platform plat, int arg1,
				HashMap<String, Object> arg2) { // 成功后

			if (Wechat.NAME.equals(plat.getName())
					|| WechatMoments.NAME.equals(plat.getName())) {
				EventHook.getInstance(ActivityDetailActivity.this)
						.sendEventMsg(
								plat + "分享",
								uid,
								articleTitle + "---" + articleID);
				handler.sendEmptyMessage(SUCCESS);
			}
		}

		/**
		 * A failed WeChat share posts FAIL, which shows a failure toast.
		 */
		@Override
		public void onError(Platform plat, int arg1, Throwable arg2) {// 分享失败后

			if (Wechat.NAME.equals(plat.getName())
					|| WechatMoments.NAME.equals(plat.getName())) {
				handler.sendEmptyMessage(FAIL);
			}
		}

	}

	/**
	 * Message codes between OneKeyShareCallback and handler.
	 */
	private static final int CANCEL = 0;
	private static final int SUCCESS = 1;
	private static final int FAIL = 2;

	/**
	 * Bound to the main looper, so toasts and the share-record request run on the UI thread
	 * whatever thread the share callbacks arrive on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FAIL:
				MUToast.makeText(ActivityDetailActivity.this, "微信分享失败",
						Toast.LENGTH_SHORT).show();
				break;
			case CANCEL:
				MUToast.makeText(ActivityDetailActivity.this, "取消微信分享",
						Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				MUToast.makeText(ActivityDetailActivity.this, "微信分享成功",
						Toast.LENGTH_SHORT).show();
				// Cache expiry is set to 0 for both default and current requests, so this
				// record-share GET always goes to the network.
				HttpUtils shareHttpUtils = HttpHelper.getHttpUtils();
				shareHttpUtils.configDefaultHttpCacheExpiry(0);
				shareHttpUtils.configCurrentHttpCacheExpiry(0);
				String activity_detail_url1 = "http://boss.makeup-app.example/new/api/index.php/activity_api/add_share?activity_id={0}&uid={1}";
				// MessageFormat fills {0} with the activity id and {1} with uid; for id "42" and
				// uid "7" the query becomes activity_id=42&uid=7. addUrlVersion then appends the
				// app's version data.
				activity_detail_url1 = MessageFormat.format(
						activity_detail_url1, activity_bean.getId(), uid);
				activity_detail_url1 = StringUtil
						.addUrlVersion(ActivityDetailActivity.this,
								activity_detail_url1);
				// The response is ignored, so a failed record gives the user no feedback.
				shareHttpUtils.send(HttpRequest.HttpMethod.GET,
						activity_detail_url1,
						new RequestCallBack<String>() {
							@Override
							public void onSuccess(
									ResponseInfo<String> responseInfo) {

							}

							@Override
							public void onFailure(HttpException error,
									String msg) {

							}
						});
				break;
			default:
				break;

			}
			// Logged for every message, including unknown codes.
			Logger.i("微信分享返回");
		};
	};

	/**
	 * Opens login for a result using REQUEST_CODE_LOGIN.
	 */
	private void requestLogin() {
		Intent intent = new Intent(this, UserLoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/**
	 * Sets the title, back and share buttons, finds the loading and error layouts, configures the
	 * city-content WebView, and wires the toggle that expands or collapses that WebView.
	 */
	private void initViews() {
		setTitle("课程详情");
		initTitleLeft();
		initRightBtn();

		// These layouts are driven by the detail request: loading is shown while it runs, and
		// error is shown on failure or on any missing part of the JSON.
		loadLayout = (LinearLayout) findViewById(R.id.loading_layout);
		errorLayout = (LinearLayout) findViewById(R.id.request_error_layout);

		// 设置活动城市信息区域
		txtSwitchActivityCityInfo.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		txtSwitchActivityCityInfo.getPaint().setAntiAlias(true);

		// 设置活动城市内容区域
		WebSettings ws = webViewActivityContent.getSettings();
		// These WebView settings match those of txtRegulation: JavaScript on, no cache, no zoom,
		// UTF-8, and a grey background.
		ws.setJavaScriptEnabled(true);
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setAppCacheEnabled(false);
		ws.setTextSize(WebSettings.TextSize.NORMAL);
		webViewActivityContent
				.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webViewActivityContent.setHorizontalScrollBarEnabled(false);
		ws.setSupportZoom(false);
		ws.setBuiltInZoomControls(false);
		ws.setDefaultTextEncodingName("utf-8");
		webViewActivityContent.setBackgroundColor(Color.parseColor("#e8e8e8"));
		// Toggle for the city content area. Expanding re-renders the selected city's HTML before
		// showing the WebView; collapsing just hides it and swaps the arrow icon.
		layoutSwitchActivityCityInfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Visibility GONE serves as the collapsed state; the spinner listener checks the
				// same condition to decide whether to re-render.
				if (View.GONE == webViewActivityContent.getVisibility()) { // 加载
					imgSwitchActivityCityInfo
							.setImageResource(R.drawable.activity_detail_show_visible);
					loadCityInfo();
					webViewActivityContent.setVisibility(View.VISIBLE);
				} else { // 缩回去
					imgSwitchActivityCityInfo
							.setImageResource(R.drawable.activity_detail_show_gone);
					webViewActivityContent.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Shows the title-bar back control, which simply finishes the screen.
	 */
	private void initTitleLeft() {
		View main_reload = findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Renders cityInfos[cityChoosenIndex] into webViewActivityContent using the same HTML wrapper
	 * as the rules view. It needs cityInfos filled by the detail response and an index within its
	 * length.
	 */
	private void loadCityInfo() {
		Logger.i("开始加载城市活动信息："
				+ cityInfos[cityChoosenIndex].getCityName());

		StringBuilder sb = new StringBuilder();
		// As with the intro, fromHtml plus toString decodes escaped markup in the city content
		// before it is embedded.
		Spanned spannedActivityContent = Html
				.fromHtml(cityInfos[cityChoosenIndex].getCityContent());
		String activityContentBodyString = spannedActivityContent.toString();
		String contentWidth = "<meta name=\"viewport\" content=\"width="
				+ screenWidth
				+ ", initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />";
		String htmlHeadString = "<html><head>" + contentWidth
				+ "<style> img{max-width:50%} ul{ margin:0; padding:0 }</style></head><body style='margin:0;padding:10px'>";
		String htmlFootString = "</body></html>";
		sb.append(htmlHeadString).append(activityContentBodyString)
				.append(htmlFootString);
		String text = sb.toString();
		webViewActivityContent.loadDataWithBaseURL(null, text, "text/html",
				"UTF-8", null);

		// The client is set again on every render; each call creates a new WebViewClient.
		webViewActivityContent.setWebViewClient(getViewClient());
	}

	/**
	 * Fetches products linked to the activity and feeds them to the gallery. The gallery block is
	 * shown only when the parsed list is non-empty and hidden when the list is empty or null.
	 */
	public void loadProduct() {
		String article_product_url = HttpURLString.INDEX_ACTIVITY_PRODUCT;
		// The second placeholder of the URL template is filled with this empty string.
		String django = "";
		try {
			// A null activityId becomes an empty id. Otherwise it is URL-encoded, so "a b" is sent
			// as "a+b".
			article_product_url = MessageFormat.format(
					article_product_url,
					activityId == null ? "" : URLEncoder.encode(activityId,
							"UTF-8"), django);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		// A separate client with a 2000 ms connection timeout; GET responses may be served from
		// its cache for up to 1000 ms.
		HttpUtils http = new HttpUtils(2000);
		http.configDefaultHttpCacheExpiry(1000);
		article_product_url = StringUtil.addUrlVersion(this,
				article_product_url);
		http.send(HttpRequest.HttpMethod.GET, article_product_url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						Log.d("tester", arg0.result);
						// An empty or null body leaves the gallery block in whatever visibility
						// the layout gave it.
						if (arg0.result != null && !"".equals(arg0.result)) {
							ArrayList<ProductDetailBean> list = AnalysisJsonUtil
									.articleProductList(arg0.result);
							// An empty or null list hides both the gallery row and its divider.
							if (list == null || list.size() == 0) {
								buy_gallery_layout.setVisibility(LinearLayout.GONE);
								buy_divider.setVisibility(LinearLayout.GONE);
							} else {
								buy_gallery_layout
										.setVisibility(LinearLayout.VISIBLE);
								buy_divider.setVisibility(View.VISIBLE);
								// Products are appended rather than replacing imagesList, so a
								// second successful response would show each item twice.
								imagesList.addAll(list);
								imgAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

				});
	}

	/** 显示图片兰播 */
	public void initImageGallery() {

		// Binds imagesList to the Gallery through ImagesAdapter with 10 px item spacing. This must
		// run before loadProduct's response arrives, because that response calls
		// imgAdapter.notifyDataSetChanged.
		imgAdapter = new ImagesAdapter();
		product_images.setAdapter(imgAdapter);
		product_images.setSpacing(10);
		imgAdapter.notifyDataSetChanged();

		// A tap opens the product screen for the tapped item; getItemAtPosition returns
		// imagesList.get(position) through the adapter's getItem.
		product_images.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// The cast holds because imagesList holds only ProductDetailBean objects.
				ProductDetailBean bean = (ProductDetailBean) arg0
						.getItemAtPosition(arg2);
				Intent intent = new Intent(ActivityDetailActivity.this,
						ProductDetail.class);
				intent.putExtra("product_id", bean.prod_id);
				ActivityDetailActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Loads the activity details and builds most of the screen from them. Without an activityID
	 * extra it shows the error layout and sends no request. Otherwise each stage of the JSON
	 * (body, object, data, activity_info[0]) must be present, or the error layout is shown and
	 * nothing else is built.
	 */
	private void initData() {
		httpUtils = HttpHelper.getHttpUtils();
		// The current request bypasses the cache; later GETs on this shared client may be cached
		// for 1000 ms.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(1000);
		String getActivityUrl = "http://boss.makeup-app.example/new/api/index.php/activity_api/activity?activity_id={0}&uid={1}";

		/** 活动id */
		activityId = getIntent().getStringExtra("activityID");

		// Both null and "" count as missing.
		if (TextUtils.isEmpty(getIntent().getStringExtra("activityID"))) {
			errorLayout.setVisibility(View.VISIBLE);
			toastShort("请传入活动ID");
			return;
		}
		// For activityID "42" and uid "7" the template yields activity_id=42&uid=7.
		getActivityUrl = MessageFormat.format(getActivityUrl,
				getIntent().getStringExtra("activityID"), uid);
		getActivityUrl = StringUtil.addUrlVersion(this, getActivityUrl);
		Log.d("mytest", "获取活动详情： "+getActivityUrl);
		httpUtils.send(HttpRequest.HttpMethod.GET, getActivityUrl,
				new RequestCallBack<String>() {

					// The loading layout is shown and any earlier error layout is hidden while the
					// request runs.
					@Override
					public void onStart() {
						loadLayout.setVisibility(View.VISIBLE);
						errorLayout.setVisibility(View.GONE);
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadLayout.setVisibility(View.GONE);
						errorLayout.setVisibility(View.VISIBLE);
					}

					// Expects a body shaped like {"data":{"activity_info":[{...}]}}. Only the
					// first array element is parsed into ActivityDetailEntity.
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loadLayout.setVisibility(View.GONE);
						if (arg0 == null) {
							errorLayout.setVisibility(View.VISIBLE);
							return;
						}
						String resp = arg0.result;
						if (resp == null) {
							errorLayout.setVisibility(View.VISIBLE);
							return;
						}
						JSONObject json = JSONUtil.strToJson(resp);
						if (json == null) {
							errorLayout.setVisibility(View.VISIBLE);
							return;
						}
						// optJSONObject and optJSONArray return null instead of throwing when a
						// key is absent or has the wrong type, which the null checks rely on.
						JSONObject data = json.optJSONObject("data");
						if (data == null) {
							errorLayout.setVisibility(View.VISIBLE);
							return;
						}
						JSONArray activityInfo = data.optJSONArray("activity_info");
						JSONObject detail = activityInfo == null ? null
								: activityInfo.optJSONObject(0);
						if (detail == null) {
							errorLayout.setVisibility(View.VISIBLE);
							return;
						}
						// Gson maps the JSON keys onto the entity's fields; keys the entity lacks
						// are ignored.
						Gson gson = new Gson();
						Log.d("mytest", "活动详情======"+detail.toString());
						final ActivityDetailEntity entity = gson.fromJson(
								detail.toString(), ActivityDetailEntity.class);

						if (entity == null) {
							errorLayout.setVisibility(View.VISIBLE);
							return;
						}
						// From here on the share handler can use the details.
						activity_bean = entity;
						// A related-question id of "0" or null hides the ask button. Any other
						// value opens AskDetail with that id and a from=activity extra.
						if ("0".equals(entity.relate_question_id)
								|| entity.relate_question_id == null) {
							ask_button.setVisibility(View.GONE);
						}else{
							ask_button.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									EventHook
											.getInstance(
													ActivityDetailActivity.this)
											.sendEventMsg(
													"活动详情活动问答按钮点击",
													PreferenceUtil
															.getAgency(
																	ActivityDetailActivity.this)
															.getShared(
																	ActivityDetailActivity.this,
																	"login_userid",
																	""), "");
									Intent intent = new Intent(
											ActivityDetailActivity.this,
											AskDetail.class);
									intent.putExtra("from", "activity");
									intent.putExtra("question_id",
											entity.relate_question_id);
									startActivity(intent);
								}
							});
						}
						// relate_type picks what the relate button opens: "0" or null hides it,
						// "1" opens the product with id relate_obj_id, and "2" opens a brand
						// search with that id as brandID. Other values leave the button as the
						// layout set it.
						if ("0".equals(entity.relate_type)
								|| entity.relate_type == null) {
							relate_button.setVisibility(View.GONE);
						}else if("1".equals(entity.relate_type)){
							//商品
							relate_button.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									EventHook
											.getInstance(
													ActivityDetailActivity.this)
											.sendEventMsg(
													"活动详情了解产品按钮点击",
													PreferenceUtil
															.getAgency(
																	ActivityDetailActivity.this)
															.getShared(
																	ActivityDetailActivity.this,
																	"login_userid",
																	""), "");
									Intent intent = new Intent(
											ActivityDetailActivity.this,
											ProductDetail.class);
									intent.putExtra("product_id", entity.relate_obj_id);
									startActivity(intent);
								}
							});
						}else if("2".equals(entity.relate_type)){
							//品牌
							relate_button.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View arg0) {
									EventHook
											.getInstance(
													ActivityDetailActivity.this)
											.sendEventMsg(
													"活动详情了解品牌按钮点击",
													PreferenceUtil
															.getAgency(
																	ActivityDetailActivity.this)
															.getShared(
																	ActivityDetailActivity.this,
																	"login_userid",
																	""), "");
									Intent intent = new Intent(
											ActivityDetailActivity.this,
											ProductSearchResultActivity.class);
									intent.putExtra("type",
											ProductSearchType.TYPE_BRAND
													.ordinal());
									intent.putExtra("brandID", entity.relate_obj_id);
									startActivity(intent);
								}
							});
						}
						// The title, the view event and the rules page are set before the banner
						// image starts loading.
						activity_title.setText(entity.getName());
						EventHook
								.getInstance(ActivityDetailActivity.this)
								.sendEventMsg(
										"查看活动详情",
										PreferenceUtil.getAgency(
												ActivityDetailActivity.this)
												.getShared(
														ActivityDetailActivity.this,
														"login_userid",
														""),
										entity.getName());
						initRuleWebView(entity);

						// The GIF spinner over the banner stays visible until the image finishes
						// loading.
						load_img.setGifImage(R.drawable.anim);

						LogUtils.e("图片的连接===" + entity.getDetailImg());

						// The banner frame and image get a height of half the screen width; for a
						// 1080 px screen that is 540 px, a 2:1 box.
						LinearLayout.LayoutParams paramsr = new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2);
						pic_framlayout.setLayoutParams(paramsr);

						FrameLayout.LayoutParams paramsr2 = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2);
						imgActivity.setLayoutParams(paramsr2);
						Log.d("mytest", "图片的连接===" + entity.getDetailImg());
						// The image URL is first passed through Utils.transImgUrl with the screen
						// width. On success the placeholder background is cleared and the GIF
						// hidden.
						imageloader.displayImage(Utils.transImgUrl(
								entity.getDetailImg(), screenWidth, true),
								imgActivity, options,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										((ImageView) view)
												.setBackgroundResource(0);
										load_img.setVisibility(View.GONE);
										((ImageView) view)
												.setImageBitmap(loadedImage);
									}

								});

						// "0"：活动已结束
						if ("0".equals(entity.getIsActive())) {
							// An ended activity hides every booking control and shows the
							// old-activity tag.
							layoutReserve.setVisibility(View.GONE);
							imgOldTimelyTag.setVisibility(View.VISIBLE);
							activityApplyBt.setVisibility(View.GONE);
							activityApplyll.setVisibility(View.GONE);
							txtReserveTip.setVisibility(View.GONE);
						} else {
							// When appt_flag is "1" the apply row is shown. If user_appt_flag is
							// also "1", the button gets the login-gated apply listener; otherwise
							// it gets a disabled background and is made unclickable.
							if ("1".equals(entity.appt_flag)) {
								if("1".equals(entity.user_appt_flag)){
									activityApplyBt.setOnClickListener(new OnClickListener() {

										@Override
										public void onClick(View v) {
											if (TextUtils.isEmpty(uid)) {
												toastShort("请登录");
												Intent intent = new Intent(ActivityDetailActivity.this,
														UserLoginActivity.class);
												startActivity(intent);
											} else {
												showDiaolg();
											}
										}
									});
								}else{
									activityApplyBt.setBackgroundResource(R.drawable.user_apply_no);
									activityApplyBt.setClickable(false);
								}
								txtReserveTip.setVisibility(View.VISIBLE);
								activityApplyBt.setVisibility(View.VISIBLE);
								activityApplyll.setVisibility(View.VISIBLE);
							} else {
								// When booking is not offered, the tip, reserve row and apply
								// controls are all hidden.
								txtReserveTip.setVisibility(View.GONE);
								layoutReserve.setVisibility(View.GONE);
								activityApplyBt.setVisibility(View.GONE);
								activityApplyll.setVisibility(View.GONE);
							}
							imgOldTimelyTag.setVisibility(View.GONE);
						}

						// cityFlag "1" shows the city chooser, the city content area and the
						// divider; any other value, including null, hides them.
						if ("1".equals(entity.getCityFlag())) {
							layouCityChoose.setVisibility(View.VISIBLE);
							layoutActivityCityInfo.setVisibility(View.VISIBLE);
							viewLine.setVisibility(View.VISIBLE);
						} else {
							layouCityChoose.setVisibility(View.GONE);
							layoutActivityCityInfo.setVisibility(View.GONE);
							viewLine.setVisibility(View.GONE);
						}

						// 获取城市活动信息，如果有，则设置城市选择
						cityInfos = entity.getActivityCityInfos();
						// The spinner is filled only when the entity has at least one city.
						// Otherwise cityInfos stays null or empty, and bookings are sent without a
						// city_name.
						if (null != cityInfos && cityInfos.length > 0) {
							String[] cities = new String[cityInfos.length];
							isCityInfoLoadedArray = new boolean[cityInfos.length];
							// The city names are copied in order, so spinner position i maps to
							// cityInfos[i].
							for (int i = 0; i < cityInfos.length; i++) {
								cities[i] = cityInfos[i].getCityName();
								isCityInfoLoadedArray[i] = false;
							}

							ArrayAdapter<String> cityAdapter = new ArrayAdapter<String>(
									ActivityDetailActivity.this,
									R.layout.spinner_item, cities);
							cityAdapter
									.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
							spinnerCity.setAdapter(cityAdapter);
							// Each selection stores its position. The city HTML is re-rendered
							// only while the content WebView is expanded; when collapsed, the new
							// city is rendered the next time the toggle expands it.
							spinnerCity
									.setOnItemSelectedListener(new OnItemSelectedListener() {

										@Override
										public void onItemSelected(
												AdapterView<?> parent,
												View view, int position, long id) {
											cityChoosenIndex = position;
											if (View.GONE != webViewActivityContent
													.getVisibility()) { // 如果activity
																		// 城市内容区域正在显示
												loadCityInfo();
											}
										}

										@Override
										public void onNothingSelected(
												AdapterView<?> parent) {
											toastShort("请选择活动城市");
										}
									});
							// Turns on the click sound for the spinner.
							spinnerCity.setSoundEffectsEnabled(true);
						}

						// Direct booking: needs a uid and a phone number that StringUtil.isPhone
						// accepts, then POSTs the activity id, uid, phone and, if cities exist,
						// the selected city.
						btnReserve.setOnClickListener(new OnClickListener() {

							@Override
							public void onClick(View v) {
								if (TextUtils.isEmpty(uid)) {
									toastShort("请登录");
									Intent intent = new Intent(
											ActivityDetailActivity.this,
											UserLoginActivity.class);
									startActivity(intent);
								} else if (!StringUtil.isPhone(phone.getText()
										.toString())) {
									// An invalid number only shows a toast; no request is sent.
									toastShort("请输入正确的手机号码");
								} else {
									RequestParams params = new RequestParams();
									params.addBodyParameter("activity_id",
											entity.getId());
									params.addBodyParameter("uid", uid);
									Logger.i("用户ID：" + uid);
									params.addBodyParameter("phone", phone
											.getText().toString());
									Logger.i("预约手机号："
											+ phone.getText().toString());
									EventHook
											.getInstance(
													ActivityDetailActivity.this)
											.sendEventMsg(
													"预约活动",
													PreferenceUtil
															.getAgency(
																	ActivityDetailActivity.this)
															.getShared(
																	ActivityDetailActivity.this,
																	"login_userid",
																	""),
													entity.getName());

									// The city comes from cityChoosenIndex, which is 0 until the
									// spinner reports a selection.
									if (null != cityInfos
											&& cityInfos.length != 0) {
										params.addBodyParameter("city_name",
												cityInfos[cityChoosenIndex]
														.getCityName());
									}

									// The booking POST goes through the shared httpUtils client
									// configured in initData.
									String uploadImgUrl = "http://boss.makeup-app.example/new/api/index.php/activity_api/activity_appt";
									uploadImgUrl = StringUtil.addUrlVersion(
											ActivityDetailActivity.this,
											uploadImgUrl);
									httpUtils
											.send(HttpRequest.HttpMethod.POST,
													uploadImgUrl,
													params,
													new RequestCallBack<String>() {

														@Override
														public void onSuccess(
																ResponseInfo<String> arg0) {
															Logger.i("预约结果返回值："
																	+ arg0.result);
															// Response code "0" shows success and "-1" shows
															// already booked. A body that is not JSON, or any
															// other code, falls through to the failure toast.
															if (null != arg0) {
																JSONObject json = JSONUtil
																		.strToJson(arg0.result);
																if (null == json) {
																	toastShort("预约失败");
																	return;
																}
																if ("0".equals(json
																		.optString("code"))) { // 预约成功
																	toastShort("预约成功");
																	return;
																} else if ("-1"
																		.equals(json
																				.optString("code"))) { // 已预约过
																	toastShort("您已经预约过了");
																	return;
																}
															}
															toastShort("预约失败");
														}

														@Override
														public void onFailure(
																HttpException arg0,
																String arg1) {
															Logger.e("onFailure:预约失败");
															toastShort("预约失败");
														}
													});
								}
							}
						});

					}
				});
	}

	private WebViewClient getViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Only URLs ending in .jpg or .png count as images. Both WebViews stop loading,
				// since either one may have raised the link.
				if (url.endsWith(".jpg") || url.endsWith(".png")) {
					viewPhoto(url);
					txtRegulation.stopLoading();
					webViewActivityContent.stopLoading();

					// Returning false lets the WebView continue with the image URL itself, while
					// the photo screen is also started.
					return false;
				} else if (url.startsWith("http://to_user")) {
					String id[] = url.split("id=");
					if (id.length == 2) {
						Intent intent = new Intent(
								ActivityDetailActivity.this,
								UserPerHomePageActivity.class);
						intent.putExtra("otheruid", id[1]);

						startActivity(intent);
					}

					// Returning true keeps the WebView on its current page.
					return true;
				} else if (url
						.startsWith("http://to_article")) {
					String id[] = url.split("id=");
					if (id.length == 2) {
						Intent intent = new Intent(
								ActivityDetailActivity.this,
								ArticalDetailActivity.class);
						intent.putExtra("aid", id[1]);

						startActivity(intent);
					}
					return true;
				} else if (url
						.startsWith("http://to_activity")) {
					String id[] = url.split("id=");
					if (id.length == 2) {
						Intent intent = new Intent(
								ActivityDetailActivity.this,
								ActivityDetailActivity.class);
						intent.putExtra("activityID", id[1]);

						startActivity(intent);
					}
					return true;
				} else if (url
						.startsWith("http://to_product")) {
					String id[] = url.split("id=");
					if (id.length == 2) {
						Intent intent = new Intent(ActivityDetailActivity.this,
								ProductDetail.class);
						intent.putExtra("product_id", id[1]);
						startActivity(intent);
					}
					return true;
				} else {
					// Other URLs open in a separate web screen rather than inside the embedded
					// page.
					Intent intent = new Intent(ActivityDetailActivity.this,
							NomalWebActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
				return true;
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		};
	}

	/**
	 * Consumes the back key. If the city WebView has history it steps back one page; otherwise the
	 * screen finishes. In both cases true is returned so the key goes no further.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webViewActivityContent.canGoBack()) {
				webViewActivityContent.goBack(); // goBack()表示返回WebView的上一页面

			} else {
				finish();// 结束当前页面
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Steps back in the city WebView when it has history, and also steps the rules WebView back if
	 * that one can. Otherwise the screen finishes.
	 */
	@Override
	public void onBackPressed() {
		if (webViewActivityContent != null
				&& webViewActivityContent.canGoBack()) {
			webViewActivityContent.goBack();
			if (txtRegulation.canGoBack()) {
				txtRegulation.goBack();
			}
		} else {
			finish();
		}
	}

	// 查看图片
	private void viewPhoto(String url) {
		// Opens the photo viewer with the tapped image URL and a view-picture title.
		Intent intent = new Intent(ActivityDetailActivity.this,
				ArticalPhotoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", "查看图片");
		startActivity(intent);
	}

	/**
	 * Cached child views for one gallery cell, stored as the cell's tag so recycled cells skip
	 * findViewById.
	 */
	static class ImageViewHolder {

		private GifView load_img;
		private ImageView img;
		private TextView price;
		private TextView nickname;
		private RelativeLayout butlayout;
		private TextView prod_name;
	}

	/**
	 * Gallery adapter over imagesList; item ids are simply positions.
	 */
	private class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one product cell: name, optional buy link, optional nickname, price and image.
		 * Each image's GIF spinner is hidden when its own image finishes loading.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ImageViewHolder holder;
			// A new cell is inflated only when no recycled view is passed; otherwise the holder
			// comes back from the view's tag.
			if (convertView == null) {
				holder = new ImageViewHolder();
				convertView = LayoutInflater.from(ActivityDetailActivity.this)
						.inflate(R.layout.index_product_img_item_gallery, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.activity_img);
				holder.load_img = (GifView) convertView
						.findViewById(R.id.load_img);
				holder.load_img.setGifImage(R.drawable.anim);
				// The image view carries its GIF spinner as its tag, so the image-load listener,
				// which only receives the view, can hide that cell's spinner.
				holder.img.setTag(holder.load_img);
				holder.price = (TextView) convertView
						.findViewById(R.id.product_price);
				holder.nickname = (TextView) convertView
						.findViewById(R.id.product_name);
				holder.butlayout = (RelativeLayout) convertView
						.findViewById(R.id.buy_layout);
				holder.prod_name = (TextView) convertView
						.findViewById(R.id.prod_all_name);

				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}

			// The spinner is shown again on every bind, because a recycled cell may have had it
			// hidden.
			holder.load_img.setVisibility(View.VISIBLE);
			if (imagesList.get(position).prod_name == null
					|| imagesList.get(position).prod_name.equals("")) {

			} else {
				holder.prod_name.setText(imagesList.get(position).prod_name);
			}
			// A null or empty buy_url hides the buy area. Otherwise tapping it logs an event and
			// opens the buy page with that URL.
			if (imagesList.get(position).buy_url == null
					|| imagesList.get(position).buy_url.equals("")) {
				holder.butlayout.setVisibility(View.GONE);
			} else {
				holder.butlayout.setVisibility(View.VISIBLE);
				holder.butlayout.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						EventHook
								.getInstance(ActivityDetailActivity.this)
								.sendEventMsg(
										"活动详情页-宝贝购买button点击",
										PreferenceUtil
												.getAgency(
														ActivityDetailActivity.this)
												.getShared(
														ActivityDetailActivity.this,
														"login_userid",
														""),
										imagesList.get(position).buy_url);
						Intent intent = new Intent(ActivityDetailActivity.this,
								BuyWebActivity.class);
						intent.putExtra("buy_url",
								imagesList.get(position).buy_url);
						startActivity(intent);
					}
				});
			}
			// An empty nickname hides the field, so a recycled cell does not keep the previous
			// product's nickname.
			if (imagesList.get(position).prod_nickname == null
					|| imagesList.get(position).prod_nickname.equals("")) {
				holder.nickname.setVisibility(View.GONE);
			} else {
				holder.nickname
						.setText(imagesList.get(position).prod_nickname);
				holder.nickname.setVisibility(View.VISIBLE);
			}

			// The price is shown after a yuan sign exactly as the bean holds it, e.g. "99" shows
			// as ￥99.
			holder.price.setText("￥"
					+ imagesList.get(position).prod_price);
			// Every cell uses the same banner options, so it shows the same placeholder while
			// loading.
			imageloader.displayImage(imagesList.get(position).prod_pic,
					(ImageView) holder.img, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((ImageView) view).setBackgroundResource(0);
							((GifView) view.getTag()).setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});
			return convertView;

		}
	}

	/**
	 * "我要报名"按钮
	 */
	@ViewInject(R.id.bt_activity_apply)
	private Button activityApplyBt;

	@ViewInject(R.id.ll_activity_apply)
	private LinearLayout activityApplyll;

	/**
	 * Set from the activityID extra in initData. loadProduct and yuyue send it to the server.
	 */
	public String activityId;

	/** "需报名"TextView */
	@ViewInject(R.id.activity_txt_reserve_tip)
	private TextView txtReserveTip;

	/**
	 * Asks the user to complete their profile before applying. The dialog's cancel-slot button is
	 * labelled to go and complete the profile, and opens the profile screen for
	 * REQUEST_CODE_PERFECT. The positive-slot button is labelled cancel and only dismisses.
	 */
	private void showDiaolg() {
		CommonDialog dialog = new CommonDialog(this);
		dialog.setTitle("");
		dialog.setMessage("请先完善并确认" + "\n" + "个人资料在提交申请");
		dialog.setCancelBtnTxt("去完善");
		dialog.setCancelBtnListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				Intent intent = new Intent(ActivityDetailActivity.this,
						UserInfoActiviteActivity.class);
				startActivityForResult(intent, REQUEST_CODE_PERFECT);
				dialog.dismiss();
			}
		});
		dialog.setPositiveBtnTxt("取消");
		dialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	/**
	 * Request code for the profile screen; a RESULT_OK return from it starts booking through
	 * yuyue.
	 */
	public static final int REQUEST_CODE_PERFECT = 1121;
	CommonDialog ydDialog = null;

	/**
	 * Only a RESULT_OK return for REQUEST_CODE_PERFECT leads to a booking, using the city extra
	 * that screen returns. Other request codes, including REQUEST_CODE_LOGIN, go only to super.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_PERFECT && resultCode == RESULT_OK) {
			String city = data.getStringExtra("city");

			yuyue(city);
		}
	}

	/**
	 * Books the activity with the city from the profile screen, using activityId and uid. On code
	 * "0" it shows a long toast, disables the apply button and closes the screen.
	 */
	public void yuyue(String city) {
		RequestParams params = new RequestParams();
		params.addBodyParameter("activity_id", activityId);
		params.addBodyParameter("uid", uid);
		params.addBodyParameter("city_name", city);
		String url = "http://boss.makeup-app.example/new/api/index.php/activity_api/immediately_activity_appt";

		// A new client with default settings is used here rather than the shared httpUtils.
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					// ydDialog is shown at start and on each progress callback, and dismissed on
					// success or failure.
					@Override
					public void onStart() {
						ydDialog.show();
				}

				@Override
				public void onLoading(long total, long current,
									  boolean isUploading) {
					ydDialog.show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> responseInfo) {
					ydDialog.dismiss();
					String result = responseInfo.result;
					Log.d("mytest", "result---"+result);
					// A body of "noresult" shows the failure toast. The JSON parse that follows
					// then throws a JSONException, which is caught and printed.
					if (result == null || result.trim().equals("noresult")) {
						MUToast.makeText(ActivityDetailActivity.this, "预约失败", Toast.LENGTH_SHORT).show();
					}
					try {
						JSONObject object = new JSONObject(result);
						String code = object.getString("code");
						// Only code "0" counts as success; any other code shows the failure toast
						// and leaves the screen open.
						if (code.equals("0")) {
							MyToast.makeText(ActivityDetailActivity.this,
									"提交申请已成功\n稍后会有短信/\n站内信发送给你哦！", 3000).show();
							activityApplyBt.setBackgroundResource(R.drawable.user_apply_no);
							activityApplyBt.setClickable(false);
							finish();
						} else {
							MUToast.makeText(ActivityDetailActivity.this, "预约失败", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}

				// A network failure only dismisses the progress dialog; no message is shown.
				@Override
				public void onFailure(HttpException error, String msg) {
					ydDialog.dismiss();
				}
			});
	}

}
