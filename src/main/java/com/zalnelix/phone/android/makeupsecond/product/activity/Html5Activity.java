/*
 * Opens the page whose address arrives as the "html_url" intent extra in a WebView with
 * JavaScript, DOM storage and zoom turned on. Links are loaded inside the same view, and the
 * header button closes the screen.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;

public class Html5Activity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.html_layout);
		getintent();
		initWebView(html_url);
	}
	
	/**
	 * Set by getintent before onCreate passes it to initWebView.
	 */
	private String html_url;
	
	private void getintent() {
		html_url = getIntent().getStringExtra("html_url");
	}
	

	private void initWebView(String data) {
		((TextView) findViewById(R.id.title_txt)).setText("化妆宝典");
		ImageButton img = (ImageButton) findViewById(R.id.main_reload);
		img.setVisibility(View.VISIBLE);
		img.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		WebView webView = (WebView) findViewById(R.id.webView);
		MyWebViewClient myWebViewClient = new MyWebViewClient();
		webView.setWebViewClient(myWebViewClient);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// 支持缩放
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		
		webView.loadUrl(data);
	}


	/**
	 * Loading the URL in the view and returning true keeps followed links inside this WebView
	 * instead of handing them to another app.
	 */
	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return true;
		}
	}

}
