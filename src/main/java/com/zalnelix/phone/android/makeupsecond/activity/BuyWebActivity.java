/*
 * Shows the purchase page from the "buy_url" extra in a WebView with JavaScript on and caching
 * off. A loading layout covers the page from each page start until its finish. Back moves through
 * the WebView history before it closes the activity. onDestroy removes the WebView's children and
 * destroys it before the activity is torn down.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.user.util.UserHttpRequest;

public class BuyWebActivity extends BaseActivity {
    
	UserHttpRequest request;
	WebView webView1;
	LinearLayout errorlayout,loading;
	String url;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	// The layout must contain webView1, request_error_layout, loading_layout and the main_reload
	// and title_txt ids used by the BaseActivity helpers called next.
	setContentView(R.layout.nomal_web_layout);
	initTitleBackView();
	setTitle("产品购买");
	request = UserHttpRequest.getAgency(this);
	url = getIntent().getStringExtra("buy_url");
	initView();
	
    }
    
   
    
    
    private void initView() {
	webView1 = (WebView) findViewById(R.id.webView1);
	errorlayout = (LinearLayout) findViewById(R.id.request_error_layout);
	loading = (LinearLayout) findViewById(R.id.loading_layout);
	loading.setVisibility(View.VISIBLE);
	WebSettings webset = webView1.getSettings();
	webset.setJavaScriptEnabled(true);
	// LOAD_NO_CACHE together with the app cache switched off makes every visit fetch the page from
	// the network.
	webset.setCacheMode(WebSettings.LOAD_NO_CACHE);
	webset.setAppCacheEnabled(false);
	webView1.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
	webView1.setHorizontalScrollBarEnabled(false);

	webset.setSupportZoom(true); // 支持缩放
	webset.setBuiltInZoomControls(true);
	webset.setDefaultTextEncodingName("utf-8");
	 webView1.setHorizontalScrollbarOverlay(true);
	 // A null or empty URL loads nothing, and the loading layout shown above then stays visible.
	 if(url != null && !"".equals(url)){
	     webView1.loadUrl(url);
	 }
	webView1.setWebViewClient(getViewClient());
    }

    private WebViewClient getViewClient() {
	return new WebViewClient() {
	    @Override
	    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		view.loadUrl(url);
		return true;
	    }

	    @Override
	    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		loading.setVisibility(View.VISIBLE);
		webView1.setVisibility(View.GONE);
	    }

	    @Override
	    public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		loading.setVisibility(View.GONE);
		webView1.setVisibility(View.VISIBLE);
	    }
	};
    }
    
    @Override
    public void onBackPressed() {
	// 如果容器中得网页有后退得history就后退网页
	if (webView1 != null && webView1.canGoBack()) {
	    webView1.goBack();
	} else {
	    finish();
	}
    }
    
    @Override
    protected void onDestroy() {
	// Child views are removed and destroy is called before super.onDestroy, so the WebView's
	// resources are released while the activity still exists.
	if (webView1 != null) {
	    webView1.removeAllViews();
	    webView1.destroy();
	}
	super.onDestroy();
    }
}
