/*
 * Shows one web page in a WebView with a loading layout and an error layout, taking the "url" and
 * "title" extras. Links open inside the same WebView, so back walks the page history before the
 * screen closes.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;

/**
 * 普通网页：显示"url"中的网页，标题取"title"
 */
public class NomalWebActivity extends BaseActivity {

	@ViewInject(R.id.webView1)
	WebView webView1;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	@ViewInject(R.id.request_error_layout)
	LinearLayout request_error_layout;
	String url;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nomal_web_layout);
		ViewUtils.inject(this);
		getIntentInfo();
		initTitleBackView();
		// A missing title shows as an empty title rather than null.
		setTitle(title == null ? "" : title);
		initWebView();
	}

	public void getIntentInfo() {
		try {
			url = getIntent().getStringExtra("url");
			title = getIntent().getStringExtra("title");
		} catch (Exception e) {
		}
	}

	private void initWebView() {
		WebSettings webset = webView1.getSettings();
		// JavaScript and zoom are on, and pages that declare no encoding are read as UTF-8.
		webset.setJavaScriptEnabled(true);
		webset.setSupportZoom(true);
		webset.setBuiltInZoomControls(true);
		webset.setDefaultTextEncodingName("utf-8");
		webView1.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link here and returning true keeps navigation in this WebView and
				// its back history instead of handing the link to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				loading_layout.setVisibility(View.VISIBLE);
				// A new page start hides an earlier error, so the error layout stays up only for
				// the page that failed.
				request_error_layout.setVisibility(View.GONE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				loading_layout.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				request_error_layout.setVisibility(View.VISIBLE);
			}
		});
		if (url != null && !"".equals(url)) {
			webView1.loadUrl(url);
		} else {
			// With no url nothing is loaded, so the error layout is shown at once.
			request_error_layout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		// 网页有历史时先后退网页
		if (webView1.canGoBack()) {
			webView1.goBack();
		} else {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Child views are removed and the WebView destroyed before super.onDestroy, while the
		// screen is being torn down.
		webView1.removeAllViews();
		webView1.destroy();
		super.onDestroy();
	}
}
