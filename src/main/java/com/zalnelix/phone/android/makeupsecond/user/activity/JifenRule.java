/*
 * Shows the points rule text. The rule name "score_rule" is put into the HttpURLString.jifen_rule
 * URL pattern and fetched over GET with response caching turned off. AnalysisJsonUtil.getJingRule
 * extracts the rule text from the reply, and initWebView renders it inside a fixed HTML page. The
 * loading view is visible from the start of the request until its callback, and the WebView is
 * destroyed in onDestroy.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

public class JifenRule extends Activity {
	@ViewInject(R.id.jifen_back)
	ImageButton back;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_rule);
		ViewUtils.inject(this);
		wv = (WebView) findViewById(R.id.jifenrule_webView1);
		// Views must be injected and wv found before this call, because the callbacks use
		// loading_layout and initWebView uses wv.
		JifenforHttp("score_rule");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	public void JifenforHttp(String name) {
		String url = HttpURLString.jifen_rule;
		try {
			// MessageFormat puts the URL-encoded name into {0} and an empty string into {1}.
			// URLEncoder leaves letters and "_" unchanged, so "score_rule" goes in as is.
			url = MessageFormat.format(url,
					name == null ? "" : URLEncoder.encode(name, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 20000 is the connection timeout in milliseconds; a cache expiry of 0 makes xUtils fetch
		// fresh text on every call.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(JifenRule.this, url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loading_layout.setVisibility(View.GONE);
					}

					@Override
					public void onStart() {
						loading_layout.setVisibility(View.VISIBLE);
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						loading_layout.setVisibility(View.GONE);
						String rule = AnalysisJsonUtil
								.getJingRule(info.result);

						initWebView(rule);

					}
				});
	}

	public void initWebView(String data) {
		WebSettings settings = wv.getSettings();
		settings.setJavaScriptEnabled(true);// support Javascript
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);// 正常大小
		wv.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		wv.setHorizontalScrollBarEnabled(true);
		settings.setSupportZoom(false);// 不支持放大缩小
		settings.setBuiltInZoomControls(false);
		settings.setDefaultTextEncodingName("utf-8");
		// The viewport width is set to the screen width in pixels, so the page lays out to the
		// device width.
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		String head = "<meta name=\"viewport\" content=\"width="
				+ screenWidth
				+ ", initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />";

		String htmlHead = "<html><head>" + head
				+ "<style>img{max-width:100%} </style></head><body style='"
				+ "margin:0;padding:10;text-align:justify" + "'>";
		String htmlFoot = "</body></html>";

		// Html.fromHtml strips the markup to plain text, then htmlEncode escapes characters such
		// as "<" and "&". The WebView therefore shows the rule as literal text inside the styled
		// page rather than running its tags.
		String content = TextUtils.htmlEncode(Html.fromHtml(data).toString());
		Log.d("mytest", "html-------->" + htmlHead + data + htmlFoot);
		wv.loadDataWithBaseURL(null, htmlHead + content + htmlFoot, "text/html",
				"UTF-8", null);
		wv.setWebViewClient(getViewClient());

	}

	private WebViewClient getViewClient() {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the link in this same WebView and returning true keeps navigation inside
				// the screen instead of handing it to another app.
				view.loadUrl(url);
				return true;
			}
		};
	}

	@Override
	protected void onDestroy() {
		// removeAllViews before destroy releases the WebView's children; wv is null only if
		// onCreate did not get as far as findViewById.
		if (wv != null) {
			wv.removeAllViews();
			wv.destroy();
		}
		super.onDestroy();
	}

}
