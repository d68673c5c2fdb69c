/*
 * Hosts a partner site's login page and turns its final redirect into a login for this app.
 * setupWebView attaches both web clients and loads the start page, and the ChromeClient keeps a
 * progress dialog up until loading completes. When the page navigates to a numeric address, the
 * WebClient updates the shared UserInfo and the saved preferences, closes the cached dialogs and
 * hands over to the ShareCallback, which ends the screen. The UserInfo and the dialog list are
 * shared objects from GlobalCache, so changes made here are seen by the screens that asked for the
 * login.
 */
package com.zalnelix.phone.android.makeup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.feedback.NotificationType;
import com.feedback.UMFeedbackService;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.CallBack;

/**
 * Shows a page in a WebView and builds a UserUtils from data held in the GlobalCache
 * singleton.
 */
public class MakeupOtherLogin extends Activity {

	public static final String LOG_TAG = "PostDetail";
	public static final int STATUS_ONE = 1;
	public static final int STATUS_TWO = 2;
	public static final int STATUS_THREE = 3;
	public static final int STATUS_FOUR = 4;
	public static final int STATUS_FIVE = 5;
	public static final int STATUS_SIX = 6;
	public static final String HTTP_PREFIX = "http://";
	public static final String ERROR_URL_MINUS_ONE = "http://-1";
	public static final String ERROR_URL_MINUS_TWO = "http://-2";
	public static final String ERROR_URL_MINUS_SEVEN = "http://-7";
	public static final String ERROR_URL_MINUS_SIX = "http://-6";
	public static final String ERROR_URL_ZERO = "http://0";
	private QueryUtil service = null;
	private String articleType;
	private boolean pageLoaded = false;
	private UserInfo userInfo;
	private TextView titleView;
	private Button actionButton;
	private ArrayList items;
	/**
	 * Shared by both web clients: it is shown while progress is below 100 and dismissed at 100 or
	 * when a page finishes.
	 */
	public ProgressDialog loadingDialog = null;
	private boolean ready = true;
	private UserUtils dataLoader;
	private WebView webView;
	private CallBack callback;

	public static UserUtils getLoader(MakeupOtherLogin mOtherLogin) {
		return mOtherLogin.dataLoader;
	}

	private void initCallback() {
		callback = new ShareCallback(this);
	}

	public static UserInfo getUserInfo(MakeupOtherLogin mOtherLogin) {
		return mOtherLogin.userInfo;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("SetJavaScriptEnabled")
	private void setupWebView() {
		webView = (WebView) findViewById(R.id.posttext);
		webView.setWebViewClient(new WebClient(this));
		webView.setWebChromeClient(new ChromeClient(this));
		loadingDialog = new ProgressDialog(this);
		loadingDialog.setMessage("正在加载");
		WebSettings settings = webView.getSettings();// 获取WEBkit浏览器属性设置

		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);// 调整页面适应屏幕
		settings.setJavaScriptEnabled(true);// 支持Java脚本执行
		settings.setAllowFileAccess(false);// 不允许访问文件
		settings.setBuiltInZoomControls(true);// 缩放
		settings.setUseWideViewPort(false);
		settings.setSavePassword(false);// 不记住密码
		settings.setSaveFormData(false);// 不记住表单
		settings.setDefaultFontSize(30);
		settings.setTextSize(WebSettings.TextSize.NORMAL);// 中等
		settings.setSupportZoom(true);// 文字控件支持缩放
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// The initial scale is a percentage: a 320-pixel-wide screen starts at 30 and a 480-pixel
		// one at 60.
		if (dm.widthPixels < 400) {
			webView.setInitialScale(30);
		} else if (dm.widthPixels >= 400) {
			webView.setInitialScale(60);
		}
		// hide the horizontal scroll bar
		webView.setHorizontalScrollBarEnabled(false);
		// The parameter is appended with "&", so the resource URL must already carry a query
		// string.
		webView.loadUrl(getString(R.string.thirdloginsuccess) + "&channel=android");

	}

	public static ArrayList getItems(MakeupOtherLogin mOtherLogin) {
		return mOtherLogin.items;
	}

	private void readIntentExtras() {
		try {
			Intent intent = getIntent();
			articleType = intent.getStringExtra("atype");

		} catch (Exception e) {
			Log.e(LOG_TAG, e.getMessage(), e);
		}
	}

	/**
	 * initCallback must precede the UserUtils constructor, which receives the callback. The
	 * page starts loading in setupWebView before the controller exists.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postdetail);
		UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
		// items and userInfo come from the GlobalCache singleton, not from intent extras.
		items = GlobalCache.getInstance().getDialogList();
		userInfo = GlobalCache.getInstance().getUserInfo();
		setupWebView();
		// The WebClient reads login.callback only from WebView callbacks, which run on the main
		// thread after onCreate returns, so setting it after loadUrl still comes before any use.
		initCallback();
		dataLoader = new UserUtils(this, callback);
	}

	@Override
	protected void onDestroy() {
		Log.i(LOG_TAG, "onDestroy()");
		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i(LOG_TAG, "onPause()");
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		Log.i(LOG_TAG, "onResume()");
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		Log.i(LOG_TAG, "onStart()");
		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(LOG_TAG, "onStop()");
		super.onStop();
	}

	/**
	 * The partner site's login ends on "http://" + the result: a positive number is the new uid, which
	 * is kept as UserUtils keeps a login, and the open login dialogs close; 0 or a negative code is a
	 * refusal. Both end this screen.
	 */
	static class WebClient extends WebViewClient {
		private final MakeupOtherLogin login;

		WebClient(MakeupOtherLogin login) {
			this.login = login;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			String code = url.startsWith(HTTP_PREFIX) ? url.substring(HTTP_PREFIX.length()).replaceAll("/$", "") : "";
			if (!code.matches("-?\\d+")) {
				return false;
			}
			if (Integer.parseInt(code) > 0) {
				UserInfo info = getUserInfo(login);
				// The code is kept as the original string, so "12345" becomes the uid both in
				// memory and in the preferences.
				info.uid = code;
				info.login = true;
				// commit writes the preferences synchronously, before the dialogs close.
				login.getSharedPreferences("useraccount", Context.MODE_PRIVATE).edit().putBoolean("login", true)
						.putString("uid", code).commit();
				for (Object dialog : getItems(login)) {
					((Dialog) dialog).dismiss();
				}
				// Emptying the shared list leaves no dismissed dialogs in it for later users of
				// GlobalCache.
				getItems(login).clear();
				Toast.makeText(login, "登陆成功！", Toast.LENGTH_SHORT).show();
				login.callback.afterLogin();
			} else {
				Toast.makeText(login, "合作网站帐号登陆失败（" + code + "）", Toast.LENGTH_SHORT).show();
				login.finish();
			}
			// In both branches, returning true stops the WebView from loading the numeric URL.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			login.pageLoaded = true;
			login.loadingDialog.dismiss();
		}
	}

	/** The loading dialog shows while the page loads. */
	static class ChromeClient extends WebChromeClient {
		private final MakeupOtherLogin login;

		ChromeClient(MakeupOtherLogin login) {
			this.login = login;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The isShowing check keeps repeated progress updates below 100 from calling show
			// again.
			if (newProgress < 100 && !login.loadingDialog.isShowing()) {
				login.loadingDialog.show();
			} else if (newProgress == 100) {
				login.loadingDialog.dismiss();
			}
		}
	}

	/** A login or registration made here ends the screen, back where the login was asked for. */
	static class ShareCallback implements CallBack {
		private final MakeupOtherLogin login;

		ShareCallback(MakeupOtherLogin login) {
			this.login = login;
		}

		public void afterLogin() {
			login.finish();
		}

		/**
		 * Posting a message and logging out leave this screen open.
		 */
		public void afterPostMessage(String errorcode) {
		}

		public void afterLogout() {
		}

		public void afterReg() {
			login.finish();
		}
	}
}
