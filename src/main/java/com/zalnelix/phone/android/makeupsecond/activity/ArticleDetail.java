/*
 * Shows one article: its HTML body in a web view used as the list header, its
 * like/favorite/comment/share counters, and a paged comment list below. onCreate reads the intent,
 * wires the buttons, then starts one of four detail tasks picked by the module string. A
 * successful detail fetch builds the header and fills the counters. Every detail fetch then runs
 * BrowseHistorySave, which starts the first comment page. Later comment pages load when the list
 * is scrolled to its end, using the size of data as the offset. The like and favorite buttons send
 * an action through ArticleActionAsyncTask, whose reply flips the icon and moves the local
 * counter.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.beauty.bean.Beauty;
import com.zalnelix.phone.android.makeupsecond.beauty.util.MakeupRequest;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.util.MainRequest;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 文章详情界面
 */
public class ArticleDetail extends BaseActivity {
	/**
	 * Used by every background task in this class except the comment fetch, which goes through
	 * mainrequest; both are set in onCreate before any task starts.
	 */
	private MakeupRequest request = null;
	
	/**
	 * Article id, name and module come from the launching intent; any of them stays null if the
	 * extra is absent.
	 */
	private String id = null;
	private String name = null;
	
	private LinearLayout loading_layout = null;
	private LinearLayout request_error_layout = null;
	
	private ImageView like_btn = null;
	/**
	 * Action label sent by the next ArticleActionAsyncTask; it is read when that task's background
	 * step runs, not when the task is created.
	 */
	private String action = null;
	private ImageView collect_btn = null;
	
	/**
	 * Chooses which detail request initData runs, and is passed to the action, history and comment
	 * requests.
	 */
	private String module = null;
	
	/** 
	 * 数据
	 */
	ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String,String>>();
	
	/** 
	 * 适配器
	 */
	SimpleAdapter adapter; 
	
	/** 
	 * 列表
	 */
	ListView list;
	
	/**
	 * webview
	 */
	WebView webInfoContent;
	
	/**
	 * True while a comment page request is running, so the scroll listener does not start a second
	 * request for the same offset.
	 */
	private Boolean isBoolean = false;
	/**
	 * Stays true until BrowseHistorySave finishes; until then, scrolling to the end never triggers
	 * paging.
	 */
	private Boolean isfirst = true;
	
	/**
	 * The order of the calls below matters: bitmapUtils must exist before the adapter draws rows,
	 * the list must be found before data arrives, and like_btn and collect_btn must be set before
	 * setZan uses them.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beauty_detail);
		
		// 初始化请求实例
		request = MakeupRequest.getAgency(this);
		mainrequest = MainRequest.getAgency(this);
		
		// 获取传递过来的参数
		getIntentInfo();
		
		initImgUtil();
		// 初始化view
		initView();
		initAdapter();
		initShare();
		initLike();
		initFavorite();
		initComment();
		initData();
		
		
	}
	
	
	/**
	 * Lazily creates the single shared butils instance; whichever of the two getters runs first
	 * fixes its bitmap config, and later calls to either getter return that same instance
	 * unchanged.
	 */
	public  BitmapUtils getBitmapUtilsHeight() {
		 if (butils == null) {   
			 butils = new BitmapUtils(getApplicationContext());
			 butils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
			 butils.configDiskCacheEnabled(true);
			 butils.configMemoryCacheEnabled(true);
	     }
		return butils;
	}
	
	public  BitmapUtils getBitmapUtilsLow() {
		 if (butils == null) {   
			 butils = new BitmapUtils(getApplicationContext());
			 butils.configDefaultBitmapConfig(Bitmap.Config.ARGB_4444);
			 butils.configDiskCacheEnabled(true);
			 butils.configMemoryCacheEnabled(true);
	     }
		return butils;
	}
	
	/**
	 * Public reference to the shared instance, set by initImgUtil and used by the adapter to load
	 * avatars.
	 */
	public BitmapUtils bitmapUtils;
	private BitmapUtils butils;
	
	/**
	 * Runs before the adapter is built, so butils is always created through the ARGB_4444 getter
	 * here.
	 */
	private void initImgUtil() {
		bitmapUtils = getBitmapUtilsLow();
	}
	
	private LayoutInflater mInflater;
	/**
	 * Builds the comment adapter over the shared data list; the overridden getView binds the four
	 * keys itself instead of relying on the from/to mapping.
	 */
	private void initAdapter() {
		
		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 参数5:每个列表项显示的属性名称
		String[] from = new String[] { "avatar", "username", "content", "times"};    
		// 参数6:每个列表项显示的属性的控件
		int[] to = new int[] { R.id.avaimg, R.id.usernametx, R.id.contenttx, R.id.timetx };    
		adapter = new SimpleAdapter(ArticleDetail.this, data, R.layout.comment_item_layout, from, to) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HashMap<String, String> data = (HashMap<String, String>) this.getItem(position);
				
				ViewHolder holder;
				// Inflates a row only when no recycled view is offered; the holder in the tag
				// avoids repeated findViewById calls on reused rows.
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.comment_item_layout, null);
					
					holder = new ViewHolder();
					
					holder.avaimg = (ImageView) convertView.findViewById(R.id.avaimg);
					holder.usernametx = (TextView) convertView.findViewById(R.id.usernametx);
					holder.contenttx = (TextView) convertView.findViewById(R.id.contenttx);
					holder.timetx = (TextView) convertView.findViewById(R.id.timetx);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				String avatarUrl = data.get("avatar");
				// Tags the image view with its URL before starting the load, so a recycled row is
				// marked with the avatar it now shows.
				holder.avaimg.setTag(avatarUrl);
				ImageView imageView = holder.avaimg;
				bitmapUtils.display(imageView, avatarUrl);
				holder.usernametx.setText(data.get("username"));
				holder.contenttx.setText(data.get("content"));
				holder.timetx.setText(data.get("times"));
				
				return convertView;
			}
			
		};
	}
	
	
	/**
	 * 获取传递过来的id
	 * 
	 */
	public void getIntentInfo() {
		// If the intent or its extras throw, the method returns and the fields stay null.
		try {
			// 获取启动该activity的intent,根据intent取出其中的附加信息
			Intent intent = getIntent();
			id = intent.getStringExtra("id");
			name = intent.getStringExtra("name");
			module = intent.getStringExtra("module");
		
		} catch (Exception e) {
			return;
		}
	}
	
	/**
	 * Maps the module name to one of four detail tasks; any other value, including null, starts no
	 * task, so nothing loads and no comments are fetched.
	 */
	private void initData() {
		if ("美妆潮流".equals(module)) {
			new BeautyListDetail().execute();
		} else if ("化妆护理".equals(module)) {
			new MakeupListDetail().execute();
		} else if ("服饰搭配".equals(module)) {
			new MatchListDetail().execute();
		} else if ("男士专区".equals(module)) {
			new ManListDetail().execute();
		}
		
	}

	/**
	 * 初始化赞的事件
	 * 
	 */
	public void initLike() {
		like_btn = (ImageView) findViewById(R.id.like_btn);
		like_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Without a user id every action button opens the login screen instead of acting.
				if(uid == null || "".equals(uid)) {
					Intent intent = new Intent(ArticleDetail.this, UserLoginActivity.class);
					startActivity(intent);
				} else {
					action = "赞";
					new ArticleActionAsyncTask().execute();
					// Records the like event with the stored login user id, or an empty string
					// when none is stored.
					EventHook.getInstance(ArticleDetail.this).sendEventMsg("文章喜爱", PreferenceUtil.getAgency(ArticleDetail.this).getShared(ArticleDetail.this, "login_userid", ""), id);
				} 
			}
		});
	}
	
	/**
	 * 初始化评论事件
	 * 
	 */
	public void initComment() {
		ImageView comment_btn = (ImageView) findViewById(R.id.comment_btn);
		comment_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(uid == null || "".equals(uid)) {
					Intent intent = new Intent(ArticleDetail.this, UserLoginActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(ArticleDetail.this, CommentActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("module", module);
					// The result comes back in onActivityResult under COMMENT_DATA, which reloads
					// the comment list.
					startActivityForResult(intent, COMMENT_DATA);
				}
			}
		});
	}
	
	
	/**
	 * 初始化收藏事件
	 * 
	 */
	private void initFavorite() {
		collect_btn = (ImageView) findViewById(R.id.collect_btn);
		collect_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if(uid == null || "".equals(uid)) {
					Intent intent = new Intent(ArticleDetail.this, UserLoginActivity.class);
					startActivity(intent);
				} else {
					action = "收藏";
					new ArticleActionAsyncTask().execute();
					EventHook.getInstance(ArticleDetail.this).sendEventMsg("文章收藏", PreferenceUtil.getAgency(ArticleDetail.this).getShared(ArticleDetail.this, "login_userid", ""), id);
				}
			}
		});
	}
	
	/**
	 * Copied from each successful detail result; nothing else in this class reads it.
	 */
	private String share_content = null;
	
	
	/**
	 * 初始化分享事件
	 * 
	 */
	public void initShare() {
		ImageView share_btn = (ImageView) findViewById(R.id.share_btn);
		share_btn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// A logged-in tap does nothing here; the share counter only changes through
				// onActivityResult with request code 58.
				if(uid == null || "".equals(uid)) {
					Intent intent = new Intent(ArticleDetail.this, UserLoginActivity.class);
					startActivity(intent);
				}
				
			}
		});
	}
	
	/**
	 * Request code that marks results returning from CommentActivity.
	 */
	private static final int COMMENT_DATA = 3029;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Results other than RESULT_OK are ignored for both request codes.
		if(resultCode == Activity.RESULT_OK) {
			switch(requestCode) {
			case COMMENT_DATA:
				if(COMMENT_DATA == requestCode && Activity.RESULT_OK == resultCode) {
					// Clearing data first makes the next getCommtent request offset "0", so the
					// list is refetched from the start and includes the new comment.
					this.data.clear();
					adapter.notifyDataSetChanged();
					new getCommtent().execute();
					
					// The counter is raised locally rather than refetched, for example from 4 to
					// 5, and shown as "(5)".
					commentnum = commentnum + 1;
					if (comment_tx != null) {
						comment_tx.setText("(" + commentnum + ")");
					}
					EventHook.getInstance(ArticleDetail.this).sendEventMsg("文章评论", PreferenceUtil.getAgency(ArticleDetail.this).getShared(ArticleDetail.this, "login_userid", ""), id);
				}
				break;
		
			case 58:
				if(Activity.RESULT_OK == resultCode) {
					action = "分享";
					sharenum = sharenum + 1;
					share_tx.setText("(" + sharenum + ")");
					EventHook.getInstance(ArticleDetail.this).sendEventMsg("文章分享", PreferenceUtil.getAgency(ArticleDetail.this).getShared(ArticleDetail.this, "login_userid", ""), id);
					// Sends the share action so the server records it; onPostExecute matches
					// neither the like nor the favorite branch, so the UI changes only through the
					// lines above.
					new ArticleActionAsyncTask().execute();
				}
				break;
			
			}
		}
	}
	
	
	/**
	 * 初始化view
	 * 
	 */
	private void initView() {
		// The intent's name is preferred as the title; the module name is used only when no name
		// was passed.
		if (name != null) {
			setTitle(name);
		} else {
			setTitle(module);
		}
		
		initTitleBackView();
		
		loading_layout = (LinearLayout) findViewById(R.id.loading_layout);
		request_error_layout = (LinearLayout) findViewById(R.id.request_error_layout);
		list = (ListView) findViewById(R.id.list);

		list.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The count includes the header view, so this fires when the last comment row is
				// visible, for example position 10 of a header plus 10 comments.
				if (view.getLastVisiblePosition() == view.getCount()-1) {

					if (!isBoolean && !isfirst) {
						new getCommtent().execute();
					}

				}
			}

			@Override
            public void onScroll(AbsListView view,int first,
                            int visible,int total) {
                  
            }
            
		});
		
		
	}
	
	/**
	 * Maps the screen density to a ZoomDensity constant name, for example 160 dpi to "MEDIUM".
	 * Unlisted densities keep "FAR".
	 */
	private void setZoom(WebSettings webSettings) {
		int screenDensity = getResources().getDisplayMetrics().densityDpi ;  
		String zoomSize = "FAR"; 
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_HIGH://240:
			zoomSize = "FAR"; 
			break;
		case DisplayMetrics.DENSITY_MEDIUM://160:
			zoomSize = "MEDIUM"; 
			break;
		case DisplayMetrics.DENSITY_LOW://120:
			zoomSize = "CLOSE"; 
			break;
		default:
			break;
		}

		boolean classLoaded = false;
		Class<?> zoomDensityClass = null;
		boolean valueLoaded = false;
		Enum<?> zoomDensity = null;
		// Both settings are applied by reflection inside one try block, so if the enum or
		// setDefaultZoom cannot be found, setTextZoom is also skipped and the error is swallowed.
		try {
			if (!classLoaded) {
				zoomDensityClass = Class.forName("android.webkit.WebSettings$ZoomDensity");
			}
			if (!valueLoaded) {
				zoomDensity = Enum.valueOf((Class<Enum>) zoomDensityClass, zoomSize);
			}

			Method method = WebSettings.class.getDeclaredMethod("setDefaultZoom", zoomDensityClass);
			if (method != null) {
				method.invoke(webSettings, zoomDensity);
			}

			method = WebSettings.class.getDeclaredMethod("setTextZoom", int.class);
			if (method != null) {
				// Text zoom scales with screen width against a 480-pixel base: a 720-pixel-wide
				// display gives 720*100/480 = 150 percent.
				method.invoke(webSettings, (ArticleDetail.this.getWindowManager().getDefaultDisplay().getWidth() * 100) / 480);
			}
		} catch (Exception e) {

		}
	}
	
	/**
	 * 全角转半角
	 * @param input
	 * @return
	 */
	public  static String ToDBC(String input) {
        // Converts full-width characters to their ASCII forms: the ideographic space 12288 becomes
        // a plain space, and 65281 to 65374 shift down by 65248, so full-width 'Ａ' (65313) becomes
        // 'A' (65).
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
 
            if (c[i] > 65280 && c[i] < 65375) {
                c[i] = (char) (c[i] - 65248);
            }
        }
        return new String(c);
    }

	/**
	 * 把[]、!、,换成全角，并去掉『』
	 * 
	 * @param str
	 * @return
	 * @throws PatternSyntaxException
	 */
	public static String StringFilter(String str) throws PatternSyntaxException {
		// The first replace is literal; in the replaceAll calls "]", "!" and "," are also matched
		// literally as regexes. For example "a[b]!," becomes "a【b】！，". The corner brackets 『』 are
		// then removed and the result trimmed.
		str = str.replace("[", "【").replaceAll("]", "】").replaceAll("!", "！").replaceAll(",", "，");
		String regEx = "[『』]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.replaceAll("").trim();
	}
	
	/**
	 * 把webview的内容显示在界面上
	 * 
	 */
	private void initWebView(Beauty bean) {
		
		// Inflates a fresh header layout for every call; the WebView found in it is a local
		// variable.
		LinearLayout itemlayout =  (LinearLayout)((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.wetest, null);
		WebView webInfoContent = ((WebView)itemlayout.findViewById(R.id.webView));
		webInfoContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		setPingLun( bean,  itemlayout);
		
		int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		
		// Fixes the viewport to the screen width and disables user scaling; the style caps images
		// at 90% width so wide images do not force horizontal scrolling.
		String head = "<meta name=\"viewport\" content=\"width="+ screenWidth + ",initial-scale=1,minimum-scale=1,maximum-scale=1,user-scalable=no\" />";
		String htmlHead = "<html><head>" + head + "<style> img{max-width:90%;} font{font-size:9pt;line-height:150%} ul{ margin:0; padding:0 }</style></head><body style='margin:0;padding:0'>";
		String htmlFoot = "</body></html>";
		String webContent = new StringBuilder(htmlHead).append(bean.contents).append(htmlFoot).toString();
	
		final WebSettings settings = webInfoContent.getSettings();
		settings.setTextSize(WebSettings.TextSize.NORMAL);
		settings.setLoadWithOverviewMode(true);
		// A null base URL means relative links in the article body have no base to resolve
		// against.
		webInfoContent.loadDataWithBaseURL(null, webContent,  "text/html", "UTF-8", null);
		webInfoContent.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// Every link click opens NomalWebActivity with the URL; returning true keeps the
				// embedded view from navigating away from the article.
				Intent intent = new Intent(ArticleDetail.this, NomalWebActivity.class);
				intent.putExtra("url", url);
				startActivity(intent);
				return true;
			}
		});
		// The header is added before setAdapter, the order older ListView versions require; the
		// adapter is attached only here, after a successful detail fetch.
		list.addHeaderView(itemlayout);
		list.setAdapter(adapter);

	}

	
	 /**
	  * Shows the comment total in the header. The text block is measured with unspecified specs to
	  * get its natural width, and root_layout is then set to that width and 1 pixel high, a line
	  * as wide as the text.
	  */
	 public void setPingLun(Beauty result, View view){
			LinearLayout text_layout = (LinearLayout)view.findViewById(R.id.text_layout);
			TextView textView_count = (TextView)view.findViewById(R.id.textView_count);
			LinearLayout root_layout = (LinearLayout)view.findViewById(R.id.root_layout);
			if (result.comment_count != null) {
				textView_count.setText("(共" + result.comment_count +"条)");
			}
			
		    int w_Width = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);    
		    int w_Height = View.MeasureSpec.makeMeasureSpec(0,View.MeasureSpec.UNSPECIFIED);    
		    text_layout.measure(w_Width, w_Height);
		    int width = text_layout.getMeasuredWidth();   

		    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(width, 1);
		    root_layout.setLayoutParams(param);
	 }
	
	private TextView comment_tx;
	private TextView like_tx;
	private TextView share_tx;
	private TextView collect_tx;
	/**
	 * Local counters parsed from the detail result and changed by action replies; the text views
	 * are updated from them.
	 */
	private int commentnum;
	private int likenum;
	private int sharenum;
	private int collectnum;
	/**
	 * 详情界面的赞，收藏信息
	 * 
	 * @param result
	 */
	public void setZan(Beauty result) {
		// Each count is shown as the server sent it, including "(null)" when a count is missing,
		// while the int counters below fall back to 0 for null or empty values.
		comment_tx = (TextView) findViewById(R.id.comment_tx);
		comment_tx.setText("(" + result.comment_count + ")");
		
		like_tx = (TextView) findViewById(R.id.like_tx);
		
		share_tx = (TextView) findViewById(R.id.share_tx);
		share_tx.setText("(" + result.fenxiang_count + ")");

		collect_tx = (TextView) findViewById(R.id.collect_tx);
		collect_tx.setText("(" + result.shoucang_count + ")");

		like_tx.setText("(" + result.zan_count + ")");

		if (result.comment_count != null && !result.comment_count.equals("")) {
			// Integer.parseInt throws NumberFormatException if the server sends a non-numeric
			// count.
			commentnum = Integer.parseInt(result.comment_count);
		} else {
			commentnum = 0;
		}
		
		if (result.zan_count != null && !result.zan_count.equals("")) {
			likenum = Integer.parseInt(result.zan_count);
		} else {
			likenum = 0;
		}
		
		if (result.fenxiang_count != null && !result.fenxiang_count.equals("")) {
			sharenum = Integer.parseInt(result.fenxiang_count);
		} else {
			sharenum = 0;
		}
		
		if (result.shoucang_count != null && !result.shoucang_count.equals("")) {
			collectnum = Integer.parseInt(result.shoucang_count);
		} else {
			collectnum = 0;
		}
		
		if (result != null) {
			// "1" shows the active icon and "0" the plain one; any other value leaves the icon
			// unchanged.
			if ("1".equals(result.zan)) {
				like_btn.setImageResource(R.drawable.tabwidget_like_focus);
			} else if ("0".equals(result.zan)) {
				like_btn.setImageResource(R.drawable.tabwidget_like);
			}
		}
		
		if (result != null) {
			if ("1".equals(result.shoucang)) {
				collect_btn.setImageResource(R.drawable.tabwidget_add_favor_focus);
			} else if ("0".equals(result.shoucang)) {
				collect_btn.setImageResource(R.drawable.tabwidget_add_favor);
			}
		}
	}
	
	/**
	 * 赞和收藏
	 */
	class ArticleActionAsyncTask extends AsyncTask< Void, Void, String[]> {

		@Override
		protected String[] doInBackground(Void... params) {
			// Returns a two-element reply in which index 1 names the action and index 0 reports
			// the new state; null means the request failed.
			return request.articleAction(module, uid, id, action);
		}

		@Override
		protected void onPostExecute(String[] result) {
			if (result != null) {
				if ("赞".equals(result[1])) {
					// "0" means the like was removed, so the counter goes down by one; any other
					// state means it was added, so the counter goes up.
					if ("0".equals(result[0])) {
						like_btn.setImageResource(R.drawable.tabwidget_like);
						likenum = likenum - 1;
						like_tx.setText("(" + likenum + ")");
					} else {
						like_btn.setImageResource(R.drawable.tabwidget_like_focus);
						likenum = likenum + 1;
						like_tx.setText("(" + likenum + ")");
					}
				} else if ("收藏".equals(result[1])) {
					if ("0".equals(result[0])) {
						collect_btn.setImageResource(R.drawable.tabwidget_add_favor);
						MUToast.makeText(ArticleDetail.this, "取消收藏成功", MUToast.LENGTH_SHORT).show();
						collectnum = collectnum - 1;
						collect_tx.setText("(" + collectnum + ")");
					} else {
						collect_btn.setImageResource(R.drawable.tabwidget_add_favor_focus);
						MUToast.makeText(ArticleDetail.this, "收藏成功", MUToast.LENGTH_SHORT).show();
						collectnum = collectnum + 1;
						collect_tx.setText("(" + collectnum + ")");
					}
					
				}
			} else {
				MUToast.makeText(ArticleDetail.this, "操作失败", MUToast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * 美妆潮流详情
	 */
	class BeautyListDetail extends AsyncTask<Void, Void, Beauty> {

		@Override
		protected Beauty doInBackground(Void... params) {
			return request.getBeautyDetail(id, uid);
		}

		@Override
		protected void onPostExecute(Beauty result) {
			// Runs for success and failure alike; on failure the error layout is shown, and the
			// history save and comment fetch still follow.
			loading_layout.setVisibility(View.GONE);
			if (result != null) {
				share_content = result.share_content;
				initWebView(result);
				setZan(result);
			} else {
				request_error_layout.setVisibility(View.VISIBLE);
			}
			
			// Chaining here starts the first comment page only after the detail result has been
			// handled.
			new BrowseHistorySave().execute();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Same flow as BeautyListDetail, except the article is fetched with getMakeupDetail.
	 */
	class MakeupListDetail extends AsyncTask<Void, Void, Beauty> {

		@Override
		protected Beauty doInBackground(Void... params) {
			return request.getMakeupDetail(id, uid);
		}

		@Override
		protected void onPostExecute(Beauty result) {
			loading_layout.setVisibility(View.GONE);
			if (result != null) {
				share_content = result.share_content;
				initWebView(result);
				setZan(result);
			} else {
				request_error_layout.setVisibility(View.VISIBLE);
			}
			
			new BrowseHistorySave().execute();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 服饰搭配详情
	 */
	class MatchListDetail extends AsyncTask<Void, Void, Beauty> {

		@Override
		protected Beauty doInBackground(Void... params) {
			return request.getMatchDetail(id, uid);
		}

		@Override
		protected void onPostExecute(Beauty result) {
			loading_layout.setVisibility(View.GONE);
			if (result != null) {
				share_content = result.share_content;
				initWebView(result);
				setZan(result);
			} else {
				request_error_layout.setVisibility(View.VISIBLE);
			}
			
			new BrowseHistorySave().execute();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 男士专区详情
	 */
	class ManListDetail extends AsyncTask<Void, Void, Beauty> {

		@Override
		protected Beauty doInBackground(Void... params) {
			return request.getManDetail(id, uid);
		}

		@Override
		protected void onPostExecute(Beauty result) {
			loading_layout.setVisibility(View.GONE);
			if (result != null) {
				share_content = result.share_content;
				initWebView(result);
				setZan(result);
			} else {
				request_error_layout.setVisibility(View.VISIBLE);
			}
			new BrowseHistorySave().execute();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			loading_layout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Records the article in browse history, then clears isfirst so scroll paging is enabled and
	 * starts the first comment page.
	 */
	class BrowseHistorySave extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			request.BrowseHistorySave(module, uid, id);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// From here on, reaching the end of the list can load further pages.
			isfirst = false;
			new getCommtent().execute();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Holds the four row views so recycled rows can be rebound without another lookup.
	 */
	static class ViewHolder {
		ImageView avaimg;
		TextView usernametx;
		TextView contenttx;
		TextView timetx;
	}
	
	private MainRequest mainrequest;

	class getCommtent extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(Void... params) {
			// Pages by offset and size: with 20 comments already in data it requests offset "20"
			// and up to "10" more.
			return mainrequest.getComment(id, module, String.valueOf(data.size()), "10");
		}
		
		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			// Null or empty results leave the list as it is, so scrolling past the last page just
			// repeats an empty request.
			if (result != null && result.size() != 0) {
				data.addAll(result);
				adapter.notifyDataSetChanged();
			}

			// Cleared on every outcome so that the next scroll to the end can request again.
			isBoolean = false;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			isBoolean = true;
		}
	}
	
	
	/**
	 * Treats each image source as a local file path; bounds are set to the image's own size so it
	 * can be laid out, and null is returned when the file can't be decoded.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {  

        public Drawable getDrawable(String source) {  
           
            Drawable drawable = null;  
            drawable = Drawable.createFromPath(source);       
            if (drawable != null) {  
                drawable.setBounds(0, 0,  
                        drawable.getIntrinsicWidth(),  
                		drawable.getIntrinsicHeight());  
            }  
            return drawable;  
        }  
    };

}
