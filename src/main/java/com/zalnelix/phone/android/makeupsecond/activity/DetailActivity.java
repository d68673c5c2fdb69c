/*
 * Shows one beauty and health article: the title comes from the starting intent, and the body is
 * fetched over HTTP and shown in a WebView that sits as the header of a list. onCreate injects the
 * views, reads the intent extras, sets up the list and starts the download, in that order. The
 * download callback builds the web header through initWebView. One GestureDetector is shared by
 * the list and the web view, so a fast rightward fling over either closes the screen. The
 * isvisable flag tracks whether the sliding tab panel in the header is shown.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.BeautyBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.ScrollingTextView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

/**
 *美妆保健界面
 */
public class DetailActivity extends BaseActivity {

	/**
	 * Raw id extra; downloadData puts it, URL-encoded, into the detail URL, and a null id gives an
	 * empty value there.
	 */
	private String id = null;
	/**
	 * Title extra; it stays null when the extra is absent, and then initView keeps the layout's
	 * own title text.
	 */
	private String name = null;
	private String module = null;
	WebView webInfoContent;
	/**
	 * Whether tablay is shown; it starts false, so the first tap on tabbtn plays the show
	 * animation.
	 */
	private boolean isvisable=false;//标志
	
	@ViewInject(R.id.listview)
	ListView listView;
	
	@OnClick(R.id.backButton)
	public void backOnclick(View view){
		finish();
	}
	

	@ViewInject(R.id.backButton)
	Button backbtn;
	
	@ViewInject(R.id.title_txt)
	ScrollingTextView title_tx;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_layout);
		// gestureDetector is a field initializer, so it already exists here even though it is
		// declared further down.
		gestureDetector.setIsLongpressEnabled(true);
		// Injection must follow setContentView because the annotated views are looked up in this
		// layout; listView and title_tx are used just below.
		ViewUtils.inject(this);
		getIntentInfo();
		initView();
		
		// Runs after getIntentInfo because the request needs id.
		downloadData();
	}

	/**
	 * Copies the extras into fields; any missing extra stays null, and exceptions are swallowed so
	 * the screen still opens.
	 */
	public void getIntentInfo() {
		try {
			Intent gintent = this.getIntent();
			this.id = gintent.getStringExtra("id");
			this.name = gintent.getStringExtra("name");
			this.module = gintent.getStringExtra("module");
		} catch (Exception e) {
		}
	}
	
	public void initView(){
		if(name != null){
			title_tx.setText(name);
		}

		
		//设置菜单滑动事件
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each gesture callback below returns false, so the detector reports the touch as
				// unhandled and the ListView still scrolls normally.
				return gestureDetector.onTouchEvent(event);
			}
		});
		
	}

	private GestureDetector gestureDetector = new GestureDetector(new GestureDetector.OnGestureListener() {

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {

		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {

		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// The first event can be null when this detector never saw the down event, and then no
			// distance can be measured.
			if(e1 == null || e2 == null ){
				return false;
			}else{
				// a fast swipe to the right closes the page
				if (e2.getX() - e1.getX() > 200.0F && velocityX > 500.0F) {
					// Both tests must pass: a 250 px move at 600 px/s closes the page, while a 150
					// px move or a 400 px/s fling does not.
					finish();
				}
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

	});
	
	/**
	 * Builds the article header from bean and installs the list adapter; it runs from the download
	 * success callback.
	 */
	public void initWebView(BeautyBean bean){
		LayoutInflater matherInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		LinearLayout itemlayout = (LinearLayout) matherInflater.inflate(R.layout.detail_web_layout, null);
		webInfoContent = (WebView) itemlayout.findViewById(R.id.webView);
		
		webInfoContent.setScrollBarStyle(0);

		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		// The viewport width equals the screen width in pixels and zoom is fixed at 1, so the page
		// lays out to the device width without user scaling; on a 720 px screen the tag reads
		// width=720.
		String head = "<meta name=\"viewport\" content=\"width="+ screenWidth+ ",initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />";

		String htmlHead = "<html><head>" + head+ "<style> img{max-width:90%;} font{font-size:9pt;line-height:150%} ul{ margin:0; padding:0 }</style></head><body style='margin:0;padding:0'>";

		String htmlFoot = "</body></html>";

		// 抽取出来的正文
		String webContent =htmlHead + bean.content + htmlFoot;
		
		webInfoContent.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		webInfoContent.getSettings().setLoadWithOverviewMode(true);

		// With a null base URL, relative links and images in bean.content have no base to resolve
		// against.
		webInfoContent.loadDataWithBaseURL(null, webContent, "text/html", "UTF-8", null);
		
		webInfoContent.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return true;
			}
		});
		
		webInfoContent.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return gestureDetector.onTouchEvent(event);
			}
			
		});
		
		// tabbtn toggles tablay with a slide animation and flips isvisable: sleft plays when
		// hiding and sright when showing.
		final ImageView tabbtn=(ImageView)itemlayout.findViewById(R.id.tabbtn);
		final LinearLayout tablay=(LinearLayout) itemlayout.findViewById(R.id.tablay);
		tabbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isvisable){
					Animation animation_up = AnimationUtils.loadAnimation(DetailActivity.this, R.anim.sleft);
					tablay.startAnimation(animation_up);
					tablay.setVisibility(View.GONE);
					isvisable = false;
				}else{
					Animation animation_up = AnimationUtils.loadAnimation(DetailActivity.this, R.anim.sright);
					tablay.startAnimation(animation_up);
					tablay.setVisibility(View.VISIBLE);
					isvisable = true;
				}
				
			}

		});
		// The header is added before setAdapter, the order that older Android versions require for
		// header views.
		listView.addHeaderView(itemlayout);
		contentListAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, contentItems);
		listView.setAdapter(contentListAdapter);
		
	}
	
	private ArrayAdapter<String> contentListAdapter;
	/**
	 * Fixed rows shown below the article header.
	 */
	private String[] contentItems ={"Content Item 1","Content Item 2","Content Item 3","Content Item 4","Content Item 5","Content Item 6","Content Item 7","Content Item 8","Content Item 9","Content Item 10","Content Item 11","Content Item 12","Content Item 13","Content Item 14","Content Item 15","Content Item 16"};

	
	/**
	 * Fetches the article by id and passes it to initWebView when the body is non-empty and parses
	 * to a BeautyBean; a failure or an empty answer leaves only the title on screen.
	 */
	public void downloadData(){
		String url = HttpURLString.MAKEDETAILURL;
		try {
			// Fills format argument 0 with the encoded id and argument 1 with an empty string; if
			// encoding throws, the URL stays unformatted.
			url = MessageFormat.format(url, (id==null)?"":URLEncoder.encode(id, "UTF-8"),(""==null)?"":URLEncoder.encode("", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		Log.e("url",url);
		
		// The HttpUtils client is created with a 20000 ms timeout.
		HttpUtils http = new HttpUtils(20000);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException error, String message) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo.result != null && !responseInfo.result.equals("")){
					BeautyBean bean = AnalysisJsonUtil.getBeautyDetailFromJSON(responseInfo.result);
					if(bean != null){
						initWebView(bean);
					}
				}

			}
		});
	}
	@Override
	protected void onDestroy() {
		// webInfoContent is set only after a successful download, hence the null check; removing
		// its children and destroying it before super releases the WebView.
		if (webInfoContent != null) {
			webInfoContent.removeAllViews();
			webInfoContent.destroy();

		}
		super.onDestroy();
	}

}
