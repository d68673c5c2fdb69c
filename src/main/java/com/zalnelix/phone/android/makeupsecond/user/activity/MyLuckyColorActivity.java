/*
 * Shows one lucky-color record looked up by the color_seq passed in the intent. initTitle picks
 * the title mode from flag, getData fetches the detail JSON into the string fields, and initView
 * then paints the background, image and texts and renders color_content in a WebView. initView
 * runs only after a successful response because it reads those fields and parses color_bg as a
 * colour. Buttons open the same-color friend list with the loaded values, or the list of all lucky
 * colors, and each logs an event. Back steps through WebView history before finishing.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

public class MyLuckyColorActivity extends BaseActivity{
	//精灵编号
	@ViewInject(R.id.jingling_num)
	private TextView spirit_num;
	//查看同色好友
	@ViewInject(R.id.search_same)
	private LinearLayout search_same;
	//精灵
	@ViewInject(R.id.jingling_img)
	private ImageView spirit_img;
	//精灵色
	@ViewInject(R.id.jingling_color)
	private TextView spirit_color;
	//精灵天使名
	@ViewInject(R.id.jingling_name)
	private TextView spirit_name;
	//精灵色性格
	@ViewInject(R.id.jingling_luck)
	private TextView spirit_luck;
	//精灵色文章
	@ViewInject(R.id.mycolor_web)
	private WebView mycolor_web;
	//背景
	@ViewInject(R.id.bg_linear)
	private LinearLayout bg_linear;
	//加载中。。。
	@ViewInject(R.id.loading_layout)
	private LinearLayout loading_layout;
	//请求错误
	@ViewInject(R.id.request_error_layout)
	private LinearLayout request_error_layout;
	
	ImageLoader imageloader;
	
	/**
	 * color_seq and flag come from the launching intent; flag "friend" switches the title to the
	 * friend mode.
	 */
	String color_seq = "",flag="";
	//精灵数字，精灵名称色
	String num = "",color = "";
	//精灵天使名，精灵中文性格
	String name = "" ,luck = "";
	//精灵图航，精灵色
	String img = "",color_bg = "";
	//精灵文章
	String color_content = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myluckycolor_layout);
		ViewUtils.inject(this);
		imageloader = ImageLoader.getInstance();
		// flag must be read before initTitle, which compares it. getData is asynchronous, so the
		// views stay empty until the response arrives.
		color_seq = getIntent().getStringExtra("color_seq");
		flag = getIntent().getStringExtra("flag");
		initTitle();
		getData();
	
	}
	/**
	 * Called only from onSuccess after the fields are filled. Color.parseColor accepts forms such
	 * as "#FF8800" and throws IllegalArgumentException for anything it cannot parse.
	 */
	private void initView(){
		//颜色赋值
		bg_linear.setBackgroundColor(Color.parseColor(color_bg));
		imageloader.displayImage(img , spirit_img);
		spirit_num.setText(num);
		spirit_color.setText(color);
		spirit_name.setText(name);
		spirit_luck.setText(luck);
		search_same.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Passes the loaded num as color_seq, together with the colour name and hex.
				Intent intent = new Intent(MyLuckyColorActivity.this , SameColorActivity.class);
				intent.putExtra("color_name", color);
				intent.putExtra("color_hex", color_bg);
				intent.putExtra("color_seq", num);
				startActivity(intent);
				EventHook.getInstance(MyLuckyColorActivity.this).sendEventMsg(
						"查看同色好友", uid,"");
			}
		});
		
		// JavaScript on, no cache, zoom off and UTF-8 as the default encoding.
		WebSettings settings = mycolor_web.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setTextSize(WebSettings.TextSize.NORMAL);

		mycolor_web.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_INSET);
		mycolor_web.setHorizontalScrollBarEnabled(true);

		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(false);
		settings.setDefaultTextEncodingName("utf-8");

		// The viewport width equals the screen width in pixels, and images are capped at 100% so
		// they fit that width.
		int screenWidth =  getWindowManager().getDefaultDisplay().getWidth();
		String head = "<meta name=\"viewport\" content=\"width=" + screenWidth
				+ ", initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />";
		String htmlHead = "<html><head>" + head
				+ "<style>img{max-width:100%} </style></head><body style='margin:0;padding:10;text-align:justify'>";
		String htmlFoot = "</body></html>";
		// fromHtml(...).toString() decodes entities and drops tags, so escaped markup such as
		// &lt;p&gt; becomes a real <p> for the WebView, while literal tags are stripped.
		String content = Html.fromHtml(color_content).toString();
		mycolor_web.loadDataWithBaseURL(null, htmlHead + content + htmlFoot,
				"text/html", "UTF-8", null);
		mycolor_web.setWebViewClient(getViewClient());

		
	}
	/**
	 * Clicked links load inside the same WebView and return true, which builds the history that
	 * onBackPressed walks back through.
	 */
	private WebViewClient getViewClient() {
		return new WebViewClient() {
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		};
	}
	@Override
	public void onBackPressed() {
		
		if (mycolor_web != null && mycolor_web.canGoBack()) {
			mycolor_web.goBack();
		} else {
			super.finish();
		}
	}
	private void initTitle(){
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		Button btn_add = (Button) findViewById(R.id.main_exit);
		ImageButton back = (ImageButton) findViewById(R.id.main_reload);
		back.setVisibility(View.VISIBLE);
		// "friend" hides the right button; any other flag shows it with the luck_color background.
		if(flag.equals("friend")){
			title_txt.setText("朋友的幸运色");
			btn_add.setVisibility(View.GONE);
		}else{
			title_txt.setText("我的幸运色");
			btn_add.setBackgroundResource(R.drawable.luck_color);
			btn_add.setVisibility(View.VISIBLE);
		}
		title_txt.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		// Opens the all-colors screen; the listener is attached even when the button is hidden.
		btn_add.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyLuckyColorActivity.this , FriendColorActivity.class);
				startActivity(intent);
				EventHook.getInstance(MyLuckyColorActivity.this).sendEventMsg(
						"查看所有幸运色", uid,"");
			}
		});
	}
	/**
	 * GET with the default HttpUtils settings and no explicit timeout or cache expiry.
	 */
	private void getData() {
		String url = "http://api.makeup.example"
				+ "/new/api/index.php/elf_color_api/detail?color_seq="
				+ color_seq;
		HttpUtils http = new HttpUtils();
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loading_layout.setVisibility(View.GONE);
						request_error_layout.setVisibility(View.VISIBLE);

					}

					@Override
					public void onStart() {
						super.onStart();
						loading_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loading_layout.setVisibility(View.GONE);
						request_error_layout.setVisibility(View.GONE);
						// A null body shows the error layout and skips parsing.
						if (arg0.result == null) {
							request_error_layout.setVisibility(View.VISIBLE);
							return;
						}
						JSONObject jsons = new JSONObject();
						JSONObject data = new JSONObject();
						try {
							jsons = new JSONObject(arg0.result);
							// For code "-1" nothing is filled, and both the loading and error
							// layouts stay hidden.
							if (jsons.getString("code").equals("-1")) {
							} else {
								data = jsons.getJSONObject("data");
								if (jsons != null && data != null) {
									// Each getString throws JSONException for a missing key. The
									// catch only prints it, so initView is skipped and the fields
									// assigned before that key keep their new values.
									num = data.getString("color_seq").toString();
									color = data.getString("color_name").toString();
									name = data.getString("color_angel").toString();
									luck = data.getString("color_nature").toString();
									img = data.getString("color_logo").toString();
									color_bg = data.getString("color_hex").toString();
									color_content = data.getString("color_content").toString();
									initView();
								}else{
									request_error_layout.setVisibility(View.VISIBLE);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				});

	}

	@Override
	protected void onDestroy() {
		// Child views are removed and the WebView destroyed before super.onDestroy.
		if (mycolor_web != null) {
			mycolor_web.removeAllViews();
			mycolor_web.destroy();
		}
		super.onDestroy();
	}
}
