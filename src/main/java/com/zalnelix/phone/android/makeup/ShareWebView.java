/*
 * Opens the page named by the Intent's "url" extra in a WebView inside this screen, with load
 * progress in the window's progress bar and the page title in the header. onCreate turns on the
 * progress feature before the layout is set, reads the URL, wires the back icon, then configures
 * and loads the WebView. ViewClient keeps followed links in the same view, and ChromeClient feeds
 * progress and title back to the screen. The back icon and the Back key both step back through the
 * page history before leaving. UserUtils is built last with a callback that toasts login and
 * registration results.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
 * 以 WebView 显示分享网页的页面
 */
public class ShareWebView extends Activity {
    public static final String LOG_TAG = "PostDetail";

    private WebView webView;

    private TextView titleText;

    private Button backButton;

    private UserUtils helper;

    private CallBack listener;

    private UserInfo userInfo;

    private ArrayList items;

    private QueryUtil feedbackHelper = null;

    /**
     * Set by ViewClient once a page finishes loading; nothing in this class resets it.
     */
    private boolean loadingFinished = false;
    private boolean firstLoad = true;

    public static ImageView getBackIcon(ShareWebView activity) {
        return activity.backIcon;
    }

    public static TextView getTitleView(ShareWebView activity) {
        return activity.titleView;
    }


    public static UserUtils getHelper(ShareWebView activity) {
        return activity.helper;
    }

    /**
     * Public so code holding the activity can show or dismiss it; nothing in this class creates
     * it.
     */
    public ProgressDialog progressDialog = null;

    public static UserInfo getUserInfo(ShareWebView activity) {
        return activity.userInfo;
    }

    public static ArrayList getItems(ShareWebView activity) {
        return activity.items;
    }

    private String url = null;

    private ImageView backIcon = null;

    private LinearLayout toolbar = null;

    private TextView titleView = null;

    /*
     * mode
     */
    public static final int MODE_ONE = 1;
    public static final int MODE_TWO = 2;
    public static final int MODE_THREE = 3;
    public static final int MODE_FOUR = 4;
    public static final int MODE_FIVE = 5;

    public static final int MODE_SIX = 6;


    /*
     * url
     */
    public final static String BASE_URL = "http://";

    public static final String URL_ERROR_MINUS_1 = BASE_URL + "-1";
    public static final String URL_ERROR_MINUS_2 = BASE_URL + "-2";
    public static final String URL_ERROR_MINUS_7 = BASE_URL + "-7";
    public static final String URL_ERROR_MINUS_6 = BASE_URL + "-6";
    public static final String URL_ERROR_ZERO = BASE_URL + "0";

    private String pageUrl;

    private void initBackButton() {
        backIcon = (ImageView) findViewById(R.id.back_icon);
        // The listener steps back in the WebView's history or closes the screen.
        backIcon.setOnClickListener(new WebBackClickListener(this));
    }

    /**
     * 创建分享回调
     */
    private void initListener() {
        // Must run before UserUtils is built in onCreate, since the listener is passed to its
        // constructor.
        listener = new WebShareListener(this);
    }

    private void readUrl() {
        Intent intent = null;
        try {
            intent = getIntent();
            // getStringExtra returns null when the extra is absent, and that null is what
            // initWebView loads.
            url = intent.getStringExtra("url");
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }


    private void initWebView() {
        // Must run after setContentView; ChromeClient writes page titles into titleView.
        titleView = (TextView) findViewById(R.id.title_text);
        webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new ViewClient(this));
        webView.setWebChromeClient(new ChromeClient(this));
        webView.requestFocus();
        WebSettings webSettings = webView.getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // JavaScript is on for the shown pages, while file access and saving of passwords and form
        // data stay off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        // Font size and text size are fixed here rather than taken from the page.
        webSettings.setDefaultFontSize(30);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setSupportZoom(true);
        // 根据屏幕宽度设置初始缩放比例
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Initial scale in percent: 60 on screens at least 400 pixels wide, otherwise 30; e.g. a
        // 320-pixel width gives 30 and 480 gives 60.
        int mDensity = 60;
        if (metrics.widthPixels < 400) {
            mDensity = 30;
        }
        webView.setInitialScale(mDensity);
        webView.setHorizontalScrollBarEnabled(false);

        webView.loadUrl(url);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestFeature has to come before setContentView or Android throws; it enables the
        // progress bar that ChromeClient drives.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        getWindow().setFeatureInt(Window.FEATURE_PROGRESS,
                Window.PROGRESS_VISIBILITY_ON);
        setContentView(R.layout.kx_share_webview);
        // The feedback library announces new replies with an alert dialog.
        UMFeedbackService.enableNewReplyNotification(this, NotificationType.AlertDialog);
        items = GlobalCache.getInstance().getDialogList();
        userInfo = GlobalCache.getInstance().getUserInfo();

        readUrl();
        initBackButton();
        initWebView();
        // Focus is asked for again after loading starts, so key input goes to the page.
        webView.requestFocus();
        initListener();
        // Built last because listener must already exist.
        helper = new UserUtils(this, listener);
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy()");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = true;
        // Back is consumed while the page has history; otherwise the default handling runs and the
        // screen closes.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            result = true;
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;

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



    /** Back steps through the page's history, and leaves the screen from its first page. */
    static class WebBackClickListener implements View.OnClickListener {
        private final ShareWebView host;

        WebBackClickListener(ShareWebView host) {
            this.host = host;
        }

        public void onClick(View v) {
            // Stepping back first means a user who followed links returns through them before the
            // screen closes.
            if (host.webView.canGoBack()) {
                host.webView.goBack();
            } else {
                host.finish();
            }
        }
    }

    /** Shows the loading progress in the title bar, and the page's title once it has one. */
    static class ChromeClient extends WebChromeClient {
        private final ShareWebView host;

        ChromeClient(ShareWebView host) {
            this.host = host;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // The window's progress runs from 0 to 10000 while WebView reports 0 to 100, so 45
            // becomes 4500.
            host.setProgress(newProgress * 100);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // Replaces the header text with each title the loaded page reports.
            getTitleView(host).setText(title);
        }
    }

    /** Opens the page's links in this same view. */
    static class ViewClient extends WebViewClient {
        private final ShareWebView host;

        ViewClient(ShareWebView host) {
            this.host = host;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true after loading the URL here keeps every followed link inside this
            // WebView instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            host.loadingFinished = true;
        }
    }

    /** What UserUtils reports back: only the outcome is shown. */
    static class WebShareListener implements CallBack {
        private final ShareWebView host;

        WebShareListener(ShareWebView host) {
            this.host = host;
        }

        public void afterLogin() {
            // Only login and registration show a toast; afterPostMessage and afterLogout do
            // nothing.
            Toast.makeText(host, "登录成功", Toast.LENGTH_SHORT).show();
        }

        public void afterPostMessage(String errorcode) {
        }

        public void afterLogout() {
        }

        public void afterReg() {
            Toast.makeText(host, "注册成功", Toast.LENGTH_SHORT).show();
        }
    }
}
