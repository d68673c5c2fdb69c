/*
 * Runs the article detail screen. onCreate reads the article id ("aid", or "id" when that is
 * absent) and the mode flags from the intent, then starts four independent loads: the detail, the
 * first comment page, the product gallery and the mentioned-product list. When the detail arrives,
 * getArticalDetail stores it in artical. On the first load it also builds the header image or
 * video, the forwarded text with @-mention links, the web-view body and the posted images, and
 * then updateArtical fills in the author and counts and may open the input. Like, dislike and
 * favor toggles go to the server when the stored login_userid is non-empty, and to local SQLite
 * tables keyed by article or comment id otherwise; zan_flag and cai_flag keep the like and dislike
 * buttons from both being active. Mention and reply markup is packed into "---"-separated tag
 * names, which UserTagHandler turns into GameSpan links whose taps open profiles, the reply input
 * or delete popups.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ant.liao.GifView;
import com.bbdtek.gather.ums.UmsAgent;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCommentBean;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.CaiDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unlogincai;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.message.activity.MentionFriendActivity;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.product.adapter.ProductListAdapterOld;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductDetailBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.share.common.MakeupShareContentCustomizeCallback;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.JifenRule;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.Expressions;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyListView;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.zalnelix.phone.android.makeupsecond.view.ProgressHUD;
import com.zalnelix.phone.android.makeupsecond.view.ScrollingTextView;
import com.zalnelix.phone.android.update.utils.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * 文章详情页
 *
 * Article detail screen. It shows the forwarded comment with mentions, the like and dislike state
 * (from the server when logged in, from local tables otherwise), a related product gallery, and
 * comment posting.
 *
 * Shows an article's detail: the images posted with it, the products it mentions, and a bottom
 * "dislike" (踩) toggle that goes to the server when logged in and is mirrored in the local
 * "caimydb" database when not.
 */
public class ArticalDetailActivity extends FragmentActivity implements
		AppConst, ServerConfig, Html.ImageGetter {

	/**
	 * Created once by getCommentAdapter and reused. loadComments sets it on the list again after
	 * every successful load, and the logged-out comment like callbacks call notifyDataSetChanged
	 * on it so rows reread the local like table.
	 */
	private BeautyCommentListAdapter commentAdapter;// 评论列表适配器引用
	@ViewInject(R.id.commentlist)
	MyListView commentlist;
	/**
	 * Holds the delete popup most recently built by initCommentpop or initZICommentpop. Every tap
	 * rebuilds it before checking isShowing, so the check always sees the fresh instance.
	 */
	private PopupWindow commentpop;
	//未登录点赞数据库
	Cursor cu;
	CommonDialog delDialog;
	/**
	 * Emoticon codes for each pager page, index-aligned with the matching expressionImages array.
	 * Page 0 uses the unsuffixed pair, and pages 1 to 5 use the arrays with suffixes 1 to 5.
	 */
	private String[] expressionImageNames;
	private String[] expressionImageNames1;
	private String[] expressionImageNames2;
	private String[] expressionImageNames3;
	private String[] expressionImageNames4;
	private String[] expressionImageNames5;
	/**
	 * Drawable resource ids for the emoticon cells. Entry i is drawn in cell i, and tapping that
	 * cell inserts the code at the same index of the names array.
	 */
	private int[] expressionImages;
	private int[] expressionImages1;
	private int[] expressionImages2;
	private int[] expressionImages3;
	private int[] expressionImages4;
	private int[] expressionImages5;
	/**
	 * One grid per emoticon page. gView1 is filled when the pager is built. gView2 to gView6 stay
	 * empty until GuidePageChangeListener fills them when their page is selected.
	 */
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;
	private GridView gView4;
	private GridView gView5;
	private GridView gView6;
	/**
	 * Page views in pager order. The pager adapter adds and removes these exact instances, so
	 * index n here is page n.
	 */
	private ArrayList<GridView> grids;

	/**
	 * Image loader singleton, set in onCreate before any list or gallery is bound.
	 */
	private ImageLoader imageloader;
	@ViewInject(R.id.input_et)
	private EditText inputEt;

	// Footer views
	private LinearLayout loadingLayout;// 加载更多时底部显示loading的条目
	/**
	 * Footer row of the comment list. Its progress bar's visibility doubles as the loading-more
	 * flag read by isLoadingMore, and its text shows load more, loading, no more or no comments.
	 */
	private LinearLayout loadmoreLayout; // 加载更多

	/**
	 * Six page dots under the emoticon pager. GuidePageChangeListener gives the selected page's
	 * dot the focused drawable and the other five the plain one.
	 */
	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;
	private ImageView page4;
	private ImageView page5;
	/**
	 * Database handle shared by the logged-out like callbacks. Each success callback opens it
	 * through MyDBHelper and closes it in its finally block.
	 */
	SQLiteDatabase sdb;
	/**
	 * Current login id from preferences, "" when logged out. Several handlers reread it before
	 * acting, so a login made on another screen is picked up on the next tap.
	 */
	String uid;
	/**
	 * Emoticon pager holding the six grid pages in grids.
	 */
	private ViewPager viewPager;
	/**
	 * Bottom like icon: zan_yes when liked, zan_nochose otherwise.
	 */
	@ViewInject(R.id.zan_bottom_imageView)
	ImageView zan_bottom_imageView;
	@ViewInject(R.id.zan_count)
	private TextView zan_count;

	/**
	 * Backing list of BeautyCommentListAdapter. A refresh clears and refills it, paging appends to
	 * it, and its size is the start offset of the next page request.
	 */
	List<ArticalCommentBean> comments = new ArrayList<ArticalCommentBean>();

	private String module;

	/**
	 * Content view and view injection come first because every init method below reads injected
	 * views. The four loads at the end run in parallel, so the comment and product callbacks may
	 * arrive before or after artical is set.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_beauty_detail);
		ViewUtils.inject(this);
		Intent intent = getIntent();
		// Callers pass the article id as "aid". "id" is read only when "aid" is absent.
		aid = intent.getStringExtra("aid");
		if (aid == null) {
			aid = intent.getStringExtra("id");
		}
		// zhuanfa, showCommentLayout and isRepley decide which input updateArtical opens once the
		// detail has loaded. comment_id, parent_comment_id and nickname identify the comment being
		// replied to.
		zhuanfa = intent.getBooleanExtra("zhuanfa", false);
		showCommentLayout = intent.getBooleanExtra("showCommentLayout", false);
		isRepley = intent.getBooleanExtra("isRepley", false);
		mycomment_id = intent.getStringExtra("comment_id");
		myparent_comment_id = intent.getStringExtra("parent_comment_id");
		nickname = intent.getStringExtra("nickname");
		module = intent.getStringExtra("module");
		// Empty string when nobody is logged in. This value drives the choice between server
		// requests and the local tables.
		uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		// Display width in pixels, used to size the header image and to scale posted images.
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		imageloader = ImageLoader.getInstance();
		// Options shared by product and posted images: a white placeholder while loading, memory
		// and disk caching, and RGB_565 bitmaps scaled to the exact view size.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.build();
		// Same settings for avatars, with the default avatar as the placeholder.
		optionsAvatar = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
				.build();
		// Shown while a comment deletion is in flight.
		delDialog = new CommonDialog(this);
		// Emoticons, the comment list and the product gallery must be set up before any load
		// returns, because the callbacks write into their adapters and footers.
		initExpression();
		initCommentList();
		initImageGallery();
		// true means the first detail response also builds the header, input handling, web content
		// and posted images.
		getArticalDetail(true);
		loadComments(true);
		loadProduct();
		getProduct();
	}

	/**
	 * Cancels the five stored requests so their callbacks cannot reach views of a destroyed
	 * screen, and clears pending share messages from the main-thread handler. Like, dislike and
	 * favor requests are not among the cancelled ones.
	 */
	@Override
	protected void onDestroy() {
		if (detailHandler != null) {
			detailHandler.cancel();
		}
		if (comHandler != null) {
			comHandler.cancel();
		}
		if (proHandler != null) {
			proHandler.cancel();
		}
		if (productHttphandler != null) {
			productHttphandler.cancel();
		}
		if (postCommentHandler != null) {
			postCommentHandler.cancel();
		}
		// A null token removes every queued message and callback of this handler.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Shows the dialog first and then replaces its window content with the points layout.
	 * jifen_count_img is looked up from that window and stored, so the caller can set its image
	 * after this returns. OK opens JifenRule and closes the dialog. Cancel only closes it.
	 */
	private void showJifenDialog() {
		final Dialog jifenDialog = new Dialog(this);
		jifenDialog.show();
		Window window = jifenDialog.getWindow();
		// A ColorDrawable of 0 is fully transparent, so only the layout's own background is drawn.
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.jifendialog_layout);
		jifen_count_img = (ImageView) window.findViewById(R.id.jifen_count_img);
		Button okBtn = (Button) window.findViewById(R.id.btn_ok);
		Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ArticalDetailActivity.this, JifenRule.class);
				startActivity(intent);
				jifenDialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				jifenDialog.dismiss();
			}
		});
	}

	/**
	 * Messages from OneKeyShareCallback: 0 cancel, 1 complete, 2 error.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		// This handler runs on the main looper, so the toasts below appear on the UI thread
		// whichever thread the share callback used.
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				MUToast.makeText(getApplicationContext(), "取消微信分享", Toast.LENGTH_SHORT).show();
				break;
			// After a completed share, the share is reported to the server with the article id and
			// the login id. The response is ignored whether it succeeds or fails.
			case 1:
				MUToast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_SHORT).show();
				HttpUtils httpUtils = HttpHelper.getHttpUtils();
				// Expiry 0 for both the default and the current request keeps a repeated share
				// report from being answered by a cached copy.
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.configCurrentHttpCacheExpiry(0);
				// BeautyShareRequest is a pattern whose arguments 0 and 1 are the article id and
				// the login id.
				String url = MessageFormat.format(BeautyShareRequest, aid, uid);
				url = StringUtil.addUrlVersion(getApplicationContext(), url);
				httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});
				break;
			case 2:
				MUToast.makeText(getApplicationContext(), "微信分享失败", Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/**
	 * Emoticons come in as <img src="resource id"/> from BitmapUtil.replaceFaceImg.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// The source is an emoticon resource id written in decimal. A source that is not a
			// number, or that names no resource, throws a RuntimeException and null is returned,
			// which leaves no image in the text.
			Drawable drawable;
			try {
				drawable = getResources().getDrawable(Integer.parseInt(source));
			} catch (RuntimeException e) {
				return null;
			}
			// A drawable without bounds has zero size and would not show. Using the intrinsic size
			// keeps each emoticon at its natural dimensions.
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	};
	/**
	 * Copies the six code and image arrays from Expressions and finds the six page dots and the
	 * pager. It must run after setContentView, since it looks views up.
	 */
	private void initExpression() {
		expressionImages = Expressions.expressionImgs;
		expressionImageNames = Expressions.expressionImgNames;
		expressionImages1 = Expressions.expressionImgs1;
		expressionImageNames1 = Expressions.expressionImgNames1;
		expressionImages2 = Expressions.expressionImgs2;
		expressionImageNames2 = Expressions.expressionImgNames2;
		expressionImages3 = Expressions.expressionImgs3;
		expressionImageNames3 = Expressions.expressionImgNames3;
		expressionImages4 = Expressions.expressionImgs4;
		expressionImageNames4 = Expressions.expressionImgNames4;
		expressionImages5 = Expressions.expressionImgs5;
		expressionImageNames5 = Expressions.expressionImgNames5;
		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		page3 = (ImageView) findViewById(R.id.page3_select);
		page4 = (ImageView) findViewById(R.id.page4_select);
		page5 = (ImageView) findViewById(R.id.page5_select);
		viewPager = (ViewPager) findViewById(R.id.feel_viewpager);
		initExpressionViewPager();
	}

	/**
	 * Builds six grid pages but fills only the first one here. The pager adapter serves views
	 * straight from grids, and GuidePageChangeListener fills the other pages when they are
	 * selected.
	 */
	private void initExpressionViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		// 生成28个表情
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// The first page always shows 28 cells, so expressionImages needs at least 28 entries.
		for (int i = 0; i < 28; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// A new bitmap is decoded on every tap. The modulo keeps the image index inside
				// the array, while the name lookup below uses the raw position.
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeResource(getResources(),
						expressionImages[arg2 % expressionImages.length]);
				ImageSpan imageSpan = new ImageSpan(ArticalDetailActivity.this,
						bitmap);
				SpannableString spannableString = new SpannableString(
						expressionImageNames[arg2]);
				// The cell coded "[a27]" deletes through Utils.delEditText and inserts nothing.
				if (spannableString.toString().equals("[a27]")) {
					Utils.delEditText(inputEt);
				} else {
					// The image span covers the whole code, so the field's text keeps the code
					// while the picture is drawn in its place. Exclusive ends keep typed text
					// outside the span.
					spannableString.setSpan(imageSpan, 0,
							expressionImageNames[arg2].length(),
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					inputEt.append(spannableString);
				}
			}
		});
		grids.add(gView1);
		gView2 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		grids.add(gView2);
		gView3 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		grids.add(gView3);
		gView4 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		grids.add(gView4);
		gView5 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		grids.add(gView5);
		gView6 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		grids.add(gView6);
		// Uses the View-container overloads of PagerAdapter. Each page's view is also its key
		// object, which is why isViewFromObject is a plain identity check.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
			}

			@Override
			public int getCount() {
				return grids.size();
			}

			// Removes the page's grid from the pager. The grid object stays in grids, and
			// instantiateItem adds it back when the page returns.
			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				((ViewPager) arg0).removeView(grids.get(arg1));

			}

			@Override
			public Object instantiateItem(View arg0, int arg1) {
				((ViewPager) arg0).addView(grids.get(arg1));
				// The grid is returned as the page key that isViewFromObject compares against.
				return grids.get(arg1);
			}
		};
		viewPager.setAdapter(mPagerAdapter);
		// A page change moves the focused dot and fills that page's grid.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * 初始化评论列表
	 */
	private void initCommentList() {
		// 优化滑动流畅度
		commentlist.setOnScrollListener(new PauseOnScrollListener(imageloader,
				true, true));
		// 底部加载更多条目
		loadingLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.bottom_load_layout, null, false);

		// loadingLayout is inflated but not added to the list here; loadComments only toggles its
		// visibility. loadmoreLayout becomes the list footer, and tapping it asks for the next
		// page through onLoadmore.
		loadmoreLayout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.common_loadmore_layout, null, false);
		View.OnClickListener click_more = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onLoadmore();
			}
		};
		loadmoreLayout.setOnClickListener(click_more);
		// The footer goes in before setAdapter, because older platform versions refuse footers
		// added after an adapter is set. The true flag makes the footer selectable so it receives
		// clicks.
		commentlist.addFooterView(loadmoreLayout, null, true);
		commentlist.setAdapter(getCommentAdapter());
	}

	/**
	 * 获取评论列表的适配器
	 */
	public BeautyCommentListAdapter getCommentAdapter() {
		// Created on first use so initCommentList and loadComments share one adapter instance.
		if (commentAdapter == null) {
			commentAdapter = new BeautyCommentListAdapter();
		}
		return commentAdapter;
	}

	/**
	 * Builds the delete-confirmation popup for the top-level comment at position but does not show
	 * it. The position must be a valid index in comments. The confirm button deletes by that
	 * comment's id and closes; the other button only closes.
	 */
	public void initCommentpop(final int position) {
		// 一个自定义的布局，作为显示的内容
		final ArticalCommentBean comment = comments.get(position);
		View popview = LayoutInflater.from(this).inflate(
				R.layout.popwindow_delete_view, null);
		TextView textview = (TextView) popview
				.findViewById(R.id.delete_title_tv);
		// Only the top-level popup sets this text. The reply variant keeps the layout's default
		// title.
		textview.setText("确定删除整条评论信息吗？");
		Button bt2 = (Button) popview.findViewById(R.id.popbt2);
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The deletion request starts first. The popup closes at once and does not wait
				// for the server.
				deleteComment(comment.getCommentId());
				commentpop.dismiss();
			}
		});
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentpop.dismiss();
			}
		});
		// 创建一个PopupWindow
		// 参数1：contentView 指定PopupWindow的内容
		// 参数2：width 指定PopupWindow的width
		// 参数3：height 指定PopupWindow的height
		commentpop = new PopupWindow(popview, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		// PopupWindow reacts to outside touches and the back key only when it has a background, so
		// a background drawable is set.
		commentpop.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
		// The mystyle style supplies the show and hide animations.
		commentpop.setAnimationStyle(R.style.mystyle); // 设置动画
	}

	/**
	 * Same popup as initCommentpop, but for a reply known only by its id, as passed from a
	 * GameSpan tap.
	 */
	public void initZICommentpop(final String comment_id) {
		// 一个自定义的布局，作为显示的内容
		View popview = LayoutInflater.from(this).inflate(
				R.layout.popwindow_delete_view, null);
		TextView textview = (TextView) popview
				.findViewById(R.id.delete_title_tv);
		Button bt2 = (Button) popview.findViewById(R.id.popbt2);
		bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteComment(comment_id);
				commentpop.dismiss();
			}
		});
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentpop.dismiss();
			}
		});
		// 创建一个PopupWindow
		// 参数1：contentView 指定PopupWindow的内容
		// 参数2：width 指定PopupWindow的width
		// 参数3：height 指定PopupWindow的height
		commentpop = new PopupWindow(popview, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		commentpop.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
		commentpop.setAnimationStyle(R.style.mystyle); // 设置动画
	}

	/**
	 * Needs a stored login id; without one it only shows the failure toast. The server takes the
	 * comment id and the login id as query parameters, and a response whose data is "success"
	 * reloads the first comment page.
	 */
	public void deleteComment(String comment_id) {
		if (uid == null || "".equals(uid)) {
			MUToast.makeText(getApplicationContext(), "删除失败", 1000).show();
			return;
		}
		String url = MessageFormat
				.format("http://api.example/new/api/index.php/article_api/del_my_comment?comment_id={0}&uid={1}",
						comment_id, uid);

		// 3000 ms connection timeout.
		HttpUtils http = new HttpUtils(3000);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		// delDialog is shown in onStart and dismissed on both failure and success, so it stays up
		// for the whole request.
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				MUToast.makeText(getApplicationContext(), "删除失败", 1000)
						.show();
				delDialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				delDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				delDialog.dismiss();
				// An empty body ends here with no message.
				if (arg0.result == null || "".equals(arg0.result))
					return;
				try {
					JSONObject jsons = new JSONObject(arg0.result);
					// Code "-1" means failure. Otherwise only a data value of "success" counts;
					// any other value leaves the screen unchanged, and a missing key throws
					// JSONException, which is only printed.
					if (jsons.getString("code").equals("-1")) {
						MUToast.makeText(ArticalDetailActivity.this, "删除失败",
								1000).show();
					} else if (jsons.getString("data").equals("success")) {
						// A refresh reload, so the deleted comment disappears and paging restarts
						// from offset 0.
						loadComments(true);
						MUToast.makeText(ArticalDetailActivity.this, "删除成功!",
								1000).show();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Logged-out like for either the article (isBottom true) or a comment (isBottom false, with
	 * the comment id passed as aid). After the server accepts it, the unloginzan table in mydb
	 * keeps isZan and the returned count under that id, so later visits show the state without a
	 * login.
	 */
	public void doUnLoginLike(final String aid, final int isZan, final boolean isBottom) {
		// The article like and the comment like use different endpoints.
		String url = isBottom ? HttpURLString.ARTICLE_UNLOGIN_ZAN
				: HttpURLString.ARTICAL_DETAILUNLOGIN_ZAN;
		try {
			// Each pattern takes the id, the login id and an empty third argument. For logged-out
			// callers the login id is "".
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder
					.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder
					.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// 20 second timeout, and cache expiry 0 so repeated toggles always reach the server.
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0l);
		url = StringUtil.addUrlVersion(ArticalDetailActivity.this, url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The database is opened inside the callback, which runs on the UI thread, and
				// only after a response has arrived.
				MyDBHelper mdb = new MyDBHelper(ArticalDetailActivity.this,
						"mydb", null, 1);
				sdb = mdb.getWritableDatabase();
				try {
					try {
						JSONObject jsons = new JSONObject(arg0.result);
						String code = jsons.getString("code");
						JSONObject jsons1 = jsons.getJSONObject("data");
						if (!code.equals("-1")) {
							cu = sdb.rawQuery(
									"select * from unloginzan where artical_id=?",
									new String[] { aid });
							// An existing row for the id is updated, and otherwise a new row is
							// inserted. Both paths store the same columns.
							if (cu.moveToFirst()) { // 判断数据库中有没有数据
								ContentValues cv = new ContentValues();
								cv.put("artical_id", aid);
								cv.put("isZan", isZan);
								// For the article, count_like is stored and shown at once. For a
								// comment, the server's count_favor goes into the same count_like
								// column, and the adapter is notified so the row rereads it.
								if (isBottom) {
									cv.put("count_like",
											jsons1.getString("count_like"));
									zan_count.setText(jsons1
											.getString("count_like"));
								} else {
									cv.put("count_like",
											jsons1.getString("count_favor"));
								}
								sdb.update("unloginzan", cv,
										"artical_id=?", new String[] { aid });
								if (isBottom) {
									zan_bottom_imageView
											.setImageResource(R.drawable.zan_yes);
									// Clearing cai_flag blocks doBottomCai while the article is
									// liked.
									cai_flag = false;
								} else {
									commentAdapter.notifyDataSetChanged();
								}
							} else {
								ContentValues cv = new ContentValues();
								cv.put("artical_id", aid);
								cv.put("isZan", isZan);
								if (isBottom) {
									cv.put("count_like",
											jsons1.getString("count_like"));
									zan_count.setText(jsons1
											.getString("count_like"));
								} else {
									cv.put("count_like",
											jsons1.getString("count_favor"));
								}
								sdb.insert("unloginzan", null, cv);
								if (isBottom) {
									zan_bottom_imageView
											.setImageResource(R.drawable.zan_yes);
									cai_flag = false;
								} else {
									commentAdapter.notifyDataSetChanged();
								}
							}
							cu.close();
							sdb.close();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} finally {
					// Runs whether or not the JSON steps succeed, closing the cursor and the
					// database opened above.
					if (cu != null) {
						cu.close();
					}
					sdb.close();
				}
			}
		});
	}

	/**
	 * Logged-out unlike for the article or a comment. It only updates the local row, which the
	 * callers look up first and find with isZan 1. It stores the isZan value passed in (0 from
	 * every caller) and the returned count.
	 */
	public void CancelUnLoginLike(final String aid, final int isZan, final boolean isBottom) {
		String url = isBottom ? HttpURLString.ARTICLE_UNLOGIN_CANCELZAN
				: HttpURLString.ARTICAL_DETAILUNLOGIN_CALZAN;
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder
					.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder
					.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0l);
		url = StringUtil.addUrlVersion(ArticalDetailActivity.this, url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				MyDBHelper mdb = new MyDBHelper(ArticalDetailActivity.this,
						"mydb", null, 1);
				sdb = mdb.getWritableDatabase();
				try {
					JSONObject jsons = new JSONObject(arg0.result);
					String code = jsons.getString("code");
					JSONObject jsons1 = jsons.getJSONObject("data");
					// "-1" leaves the local row and the icons unchanged.
					if (!code.equals("-1")) {
						ContentValues cv = new ContentValues();
						cv.put("artical_id", aid);
						cv.put("isZan", isZan);
						if (isBottom) {
							cv.put("count_like", jsons1.getString("count_like"));
							zan_count.setText(jsons1.getString("count_like"));
						} else {
							cv.put("count_like", jsons1.getString("count_favor"));
						}
						sdb.update("unloginzan", cv,
								"artical_id=?", new String[] { aid });
						if (isBottom) {
							zan_bottom_imageView
									.setImageResource(R.drawable.zan_nochose);
							// Setting cai_flag back to true lets doBottomCai act again.
							cai_flag = true;
						} else {
							commentAdapter.notifyDataSetChanged();
						}
						sdb.close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					sdb.close();
				}
			}
		});
	}

	//點讚
	public void LikeComment(final String comment_id, final View likeIcon,
			final View countText) {
		// 获取用户id
		uid = PreferenceUtil.getAgency(this).getShared(this,
				"login_userid", "");
		// An empty stored login_userid means no login, so the login screen opens instead of
		// sending the request.
		if (uid != null && !"".equals(uid)) {
			// The pattern takes the comment id, the login id and an empty third argument.
			String url = HttpURLString.WENZHANGCOMMENTZAN;
			try {
				url = MessageFormat.format(
						url,
						artical.getId() == null ? "" : URLEncoder.encode(
								comment_id, "UTF-8"),
						uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
						"");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Timeout is 20 seconds (20 * 1000 ms). Cache expiry 0 stops a repeated toggle from
			// being answered from cache.
			HttpUtils http = new HttpUtils(20 * 1000);
			http.configDefaultHttpCacheExpiry(0);
			url = StringUtil.addUrlVersion(this, url);
			// likeIcon and countText are the row's own views passed from the adapter, so the
			// response updates that row directly without rebinding the list.
			http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String result) {

						}

						@Override
						public void onStart() {
							super.onStart();

						}

						@Override
						public void onSuccess(ResponseInfo<String> respinse) {
							// A null body is ignored. A body that is not JSON throws, and the
							// exception is only printed.
							if (respinse.result != null) {
								try {
									JSONObject jsons = new JSONObject(
											respinse.result);
									String code = jsons.getString("code");
									// A "-1" code leaves the icon and count as they were.
									if (code.equals("-1")) {

									} else {
										JSONObject jsons1 = jsons
												.getJSONObject("data");
										if (jsons1 != null) {
											String last_operate_type = jsons1
													.getString("last_operate_type");
											// The server reports which way the toggle went.
											// "cancel_favor" shows the un-liked icon, and anything
											// else shows the liked icon. The count shown always
											// comes from count_favor.
											if (("cancel_favor")
													.equals(last_operate_type)) {
												EventHook.getInstance(
														ArticalDetailActivity.this)
														.sendEventMsg(
																"文章取消赞",
																uid,
																jsons1.getString("count_favor"));
												((ImageView) likeIcon)
														.setImageResource(R.drawable.wenzhangzan);
												((TextView) countText)
														.setText(jsons1
																.getString("count_favor"));
											} else {
												EventHook.getInstance(
														ArticalDetailActivity.this)
														.sendEventMsg(
																"文章赞",
																uid,
																jsons1.getString("count_favor"));
												((ImageView) likeIcon)
														.setImageResource(R.drawable.wenzhangzanle);
												((TextView) countText)
														.setText(jsons1
																.getString("count_favor"));
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} else {
			// 跳转到登录界面
			Intent intent = new Intent(this, UserLoginActivity.class);
			// Opened with plain startActivity, so nothing here reacts to the login result; the
			// user taps again after logging in.
			startActivity(intent);
		}
	}

	/**
	 * Log tag used when parsing the comments or the detail fails.
	 */
	public String TAG = "ArticalDetailActivity";



	/**
	 * Handle of the current comment request, kept so that a new load can cancel it.
	 */
	private HttpHandler<String> comHandler;


	/**
	 * Whether another page of comments may exist. It decides between the loading-more and
	 * no-more-data footers.
	 */
	boolean hasMoreData;


	/**
	 * 评论 加载
	 * 
	 * @param isRefresh
	 */

	public void loadComments(final boolean isRefresh) {
		// Only one comment request is kept in flight. Cancelling the previous one stops a late
		// response from appending a stale page.
		if (comHandler != null)
			comHandler.cancel(true);

		// Without an article id there is nothing to load, though the earlier request has already
		// been cancelled.
		if (aid == null || "".equals(aid))
			return;

		// pageSize ends up as 10 on every path below.
		final int start;
		int pageSize;

		if (comments.size() == 0)
			pageSize = 10;// 第一次默认加载10条
		else
			pageSize = 10;

		if (isRefresh) {
			start = 0;
			pageSize = 10;
		} else {
			// Paging is by offset. With 25 comments already loaded, the next request is
			// start=25&row=10. A refresh always asks for start=0.
			start = comments.size();
		}

		// Copied to a final local so the callback can compare against it.
		final int fpageSize = pageSize;

		String url = MessageFormat
				.format("http://api.example/new/api/index.php/article_api/comment?uid={0}&article_id={1}&start={2}&row={3}",
						uid, aid, start,
						pageSize);

		// Default timeout. The current request's cache expiry is 0, so comments are always fetched
		// fresh.
		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		comHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String result) {
						// On failure the list is shown again and the footer returns to load-more,
						// whatever the loading views showed before.
						loadingLayout.setVisibility(View.GONE);
						commentlist.setVisibility(View.VISIBLE);
						// After a failure, paging stays enabled so the user can trigger another
						// load.
						hasMoreData = true;

						resetLoadingMore();
					}

					@Override
					public void onStart() {
						super.onStart();

						// The first load replaces the list with a full-screen loading view. Later
						// pages only show the footer loading state.
						if (comments.size() == 0) {
							loadingLayout.setVisibility(View.VISIBLE);
							commentlist.setVisibility(View.GONE);
						} else
							setLoadingMore();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// The first-load view is hidden on every success, even when the body is
						// empty.
						loadingLayout.setVisibility(View.GONE);
						commentlist.setVisibility(View.VISIBLE);

						int received = 0;
						if (arg0.result != null && !"".equals(arg0.result)) {
							// The list is cleared only when a non-empty body arrives, so a refresh
							// with an empty response keeps the old comments.
							if (isRefresh) {
								comments.clear();
							}

							// parseResult returns null on a failure code or bad JSON. A refresh
							// has already cleared the list by then, so in that case the list ends
							// up empty.
							List<ArticalCommentBean> temp = parseResult(
									arg0.result, isRefresh);

							// received stays 0 for an empty body or a failed parse, and that marks
							// the end of the data below.
							if (temp != null) {
								comments.addAll(temp);
								received = temp.size();
							}
						}

						// With a page size of 10, more data is assumed only when the last page
						// came back full.
						if (fpageSize == 10)
							hasMoreData = received >= fpageSize;
						else
							hasMoreData = (comments.size() - 10) % 10 == 0;

						// For example, a full page of 10 keeps load-more available, and a page of
						// 4 shows no-more.
						if (hasMoreData) {
							resetLoadingMore();
						} else {
							setNomoreData();
						}

						// An empty list always ends with no-data shown and paging stopped,
						// whatever the branch above decided.
						if (comments.size() == 0) {
							hasMoreData = false;
							setNodata();
						}

						// A new adapter is set on every success, so the list is rebuilt from the
						// full comments list.
						commentlist.setAdapter(getCommentAdapter());
					}

				});
	}

	/** 测量视图的高度 */
	public static int getHeight(View arg) {
		// Size 0 is ignored in UNSPECIFIED mode, so the view measures to its natural height with
		// no parent limit.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// Measuring before layout fills getMeasuredHeight with the view's natural height.
		arg.measure(width, height);
		return arg.getMeasuredHeight();
	}

	/**
	 * Returns null for "noresult", code "-1", malformed JSON or a Gson failure. An empty
	 * comment_list gives an empty list.
	 */
	private List<ArticalCommentBean> parseResult(String result, // 返回结果
			boolean isRefresh // 是否刷新
	) {
		List<ArticalCommentBean> list = null;

		// The literal body "noresult", after trimming, is treated as no comments and gives null.
		if (result == null || result.trim().equals("noresult"))
			return null;

		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			String code = jsons.getString("code");
			if (code.equals("-1")) {
				return null;
			} else {
				JSONObject jsonData = jsons.getJSONObject("data");
				// A missing data object or comment_list throws, data stays null, and null is
				// returned.
				JSONArray jsonArray = jsonData.getJSONArray("comment_list");
				data = jsonArray.toString();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Gson gson = new Gson();
		// data stays null if the JSON could not be read, and that skips the Gson step.
		if (!(jsons == null || data == null)) {
			// 列表
			try {
				list = new ArrayList<ArticalCommentBean>();
				// Gson fills an array first, and the beans are copied into the list in server
				// order. A JSON null array gives a null array; reading its length then throws and
				// is caught below, so null is returned.
				ArticalCommentBean[] beans = gson.fromJson(data,
						ArticalCommentBean[].class);

				for (int i = 0; i < beans.length; i++) {
					list.add(beans[i]);
				}
			} catch (Throwable e) {
				// Any Throwable, Gson syntax errors included, is logged and turns the result into
				// null.
				Log.e(TAG, "解析文章评论出错", e);
				list = null;
			}
		}


		return list;
	}

	/**
	 * Play icon drawn over the header when the article has a video.
	 */
	@ViewInject(R.id.item_img_play_btn)
	ImageView item_img_play_btn;



	@ViewInject(R.id.big_imageView)
	ImageView big_imageView;

	/**
	 * Animated loading indicator over the header, hidden once the header bitmap is in.
	 */
	@ViewInject(R.id.load_image_big)
	GifView load_image_big;

	/**
	 * Frame around the header image. Its height is set from img_full_type.
	 */
	@ViewInject(R.id.full_framelayouts)
	FrameLayout full_framelayouts;

	/**
	 * Only called when the article has a full image. It sizes the header by img_full_type, loads
	 * the image at screen width, shows the play icon for video articles, reads the Wi-Fi state and
	 * sets a tap handler that either plays the video or opens the full image.
	 */
	private void initBigImage() {
		// new_flag "1" hides the header frame. The sizing and loading that follow the if/else
		// still run for every article.
		if (artical.new_flag.equals("1")) {
			full_framelayouts.setVisibility(View.GONE);
		} else {
			full_framelayouts.setVisibility(View.VISIBLE);
			// img_full_type "2" gives a square header (height = screenWidth). Any other value
			// gives half height, e.g. 1080 wide gives 540 high. The frame and the image inside it
			// are both sized.
			if ("2".equals(artical.img_full_type)) {
				// For example, with screenWidth 1080 the frame and image are 1080 high here,
				// against 540 in the other branch.
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(

				LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);

				full_framelayouts.setLayoutParams(linearParams);

				FrameLayout.LayoutParams frameParmas = new FrameLayout.LayoutParams(

				FrameLayout.LayoutParams.MATCH_PARENT, screenWidth);

				big_imageView.setLayoutParams(frameParmas);
			}else {
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(

						LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 2);

				full_framelayouts.setLayoutParams(linearParams);

				FrameLayout.LayoutParams frameParmas = new FrameLayout.LayoutParams(

						FrameLayout.LayoutParams.MATCH_PARENT, screenWidth / 2);

				big_imageView.setLayoutParams(frameParmas);
			}
			WindowManager manager = getWindowManager();
			// RGB_565 uses 2 bytes per pixel instead of 4, which halves the bitmap memory of the
			// large header image.
			DisplayImageOptions optionsUser = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(manager.getDefaultDisplay().getWidth())

					.build();// 设置图片显示类型
			// The URL goes through Utils.transImgUrl with the screen width before it reaches the
			// image loader.
			String transImg = Utils.transImgUrl(artical.getImgFull(),
					screenWidth, false);

			imageloader.displayImage(transImg, big_imageView, optionsUser,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							big_imageView.setImageBitmap(loadedImage);
							// The animated loading indicator is hidden only once a bitmap has
							// arrived, so it stays up if loading fails.
							load_image_big.setVisibility(View.GONE);
						}
					});
			// video_flag "1" marks a video article. Any other value hides the play icon.
			if (artical.video_flag.equals("1")) {
				item_img_play_btn.setVisibility(View.VISIBLE);
			} else {
				item_img_play_btn.setVisibility(View.GONE);
			}
			ConnectivityManager netmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// The Wi-Fi state is read once here and reused at click time. A change in connection
			// afterwards is not seen by the click handler.
			wifi = netmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
			// This tap handler is replaced by the one set at the end of the method, and that later
			// one is the handler in effect.
			big_imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (artical.video_flag.equals("1")) {
						if (wifi == NetworkInfo.State.CONNECTED
								|| wifi == NetworkInfo.State.CONNECTING) {
							EventHook
									.getInstance(ArticalDetailActivity.this)
									.sendEventMsg(
											"文章详情——视频点击",
											PreferenceUtil
													.getAgency(
															ArticalDetailActivity.this)
													.getShared(
															ArticalDetailActivity.this,
															artical.video_id,
															""), "");
							Intent toPlayActivity = new Intent(
									ArticalDetailActivity.this,
									PlayActivity.class);
							toPlayActivity.putExtra("video_id",
									artical.video_id);
							startActivity(toPlayActivity);
						} else {
							// Off Wi-Fi, playback waits for confirmation in a dialog. The field
							// keeps the dialog so its button listeners can dismiss it.
							deleteDialog = new Dialog(
									ArticalDetailActivity.this,
									R.style.YaoDianDialog);
							LinearLayout wifiView = (LinearLayout) LayoutInflater
									.from(ArticalDetailActivity.this).inflate(
											R.layout.wifi_liuliang, null);
							deleteDialog.setContentView(wifiView);
							Button btok = (Button) wifiView
									.findViewById(R.id.daren_btn_ok);
							btok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent toPlayActivity = new Intent(
											ArticalDetailActivity.this,
											PlayActivity.class);
									toPlayActivity.putExtra("video_id",
											artical.video_id);
									startActivity(toPlayActivity);
									deleteDialog.dismiss();
								}
							});

							Button btca = (Button) wifiView
									.findViewById(R.id.daren_btn_cancel);
							btca.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									deleteDialog.dismiss();
								}
							});

							deleteDialog.show();
						}
					} else {

						// Without a video, a tap opens the full image instead.
						viewPhoto(artical.getImgFull());
					}

				}
			});
		}
		// Sizing, loading, the play icon and the tap handler are all set again here for every
		// article, whatever new_flag holds.
		if ("2".equals(artical.img_full_type)) {
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(

			LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);

			full_framelayouts.setLayoutParams(linearParams);

			FrameLayout.LayoutParams frameParmas = new FrameLayout.LayoutParams(

			FrameLayout.LayoutParams.MATCH_PARENT, screenWidth);

			big_imageView.setLayoutParams(frameParmas);
		}else {
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(

					LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 2);

			full_framelayouts.setLayoutParams(linearParams);

			FrameLayout.LayoutParams frameParmas = new FrameLayout.LayoutParams(

					FrameLayout.LayoutParams.MATCH_PARENT, screenWidth / 2);

			big_imageView.setLayoutParams(frameParmas);
		}
		WindowManager manager = getWindowManager();
		DisplayImageOptions optionsUser = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.setInputWidth(manager.getDefaultDisplay().getWidth())

				.build();// 设置图片显示类型
		String transImg = Utils.transImgUrl(artical.getImgFull(),
				screenWidth, false);

		imageloader.displayImage(transImg, big_imageView, optionsUser,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						big_imageView.setImageBitmap(loadedImage);
						load_image_big.setVisibility(View.GONE);
					}
				});
		if (artical.video_flag.equals("1")) {
			item_img_play_btn.setVisibility(View.VISIBLE);
		} else {
			item_img_play_btn.setVisibility(View.GONE);
		}
		ConnectivityManager netmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Read at set-up time. The tap handler below compares against this stored state.
		wifi = netmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		// This is the last handler set on the header, so taps use this one.
		big_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (artical.video_flag.equals("1")) {
					// Connected or connecting Wi-Fi plays at once and logs the event with the
					// stored preference value keyed by the video id. Otherwise a dialog asks
					// first.
					if (wifi == NetworkInfo.State.CONNECTED
							|| wifi == NetworkInfo.State.CONNECTING) {
						EventHook
								.getInstance(ArticalDetailActivity.this)
								.sendEventMsg(
										"文章详情——视频点击",
										PreferenceUtil
												.getAgency(
														ArticalDetailActivity.this)
												.getShared(
														ArticalDetailActivity.this,
														artical.video_id,
														""), "");
						Intent toPlayActivity = new Intent(
								ArticalDetailActivity.this,
								PlayActivity.class);
						toPlayActivity.putExtra("video_id",
								artical.video_id);
						startActivity(toPlayActivity);
					} else {
						// A new dialog is built on every tap. The field lets its buttons reach the
						// current one.
						deleteDialog = new Dialog(
								ArticalDetailActivity.this,
								R.style.YaoDianDialog);
						LinearLayout wifiView = (LinearLayout) LayoutInflater
								.from(ArticalDetailActivity.this).inflate(
										R.layout.wifi_liuliang, null);
						deleteDialog.setContentView(wifiView);
						Button btok = (Button) wifiView
								.findViewById(R.id.daren_btn_ok);
						btok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent toPlayActivity = new Intent(
										ArticalDetailActivity.this,
										PlayActivity.class);
								toPlayActivity.putExtra("video_id",
										artical.video_id);
								startActivity(toPlayActivity);
								deleteDialog.dismiss();
							}
						});

						Button btca = (Button) wifiView
								.findViewById(R.id.daren_btn_cancel);
						btca.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								deleteDialog.dismiss();
							}
						});

						deleteDialog.show();
					}
				} else {

					viewPhoto(artical.getImgFull());
				}

			}
		});
	}

	/**
	 * Wi-Fi state captured in initBigImage and read by the header tap handler.
	 */
	NetworkInfo.State wifi;
	/**
	 * Off-Wi-Fi video confirmation dialog, kept so its buttons can dismiss it.
	 */
	Dialog deleteDialog;


	private String parseHtmlContent(final ArticalCommentBean temp) {
        // Newlines become <br/> before the mention tags are inserted, so line breaks survive HTML
        // rendering.
        String content = temp.getContent().replace("\n", "<br/>");
        StringBuffer s = new StringBuffer();
        if (content != null && temp.mention_nicknames != null
                && temp.mention_uids != null) {

            // Both lists are split on "|" so entries pair by index, which means mention_uids needs
            // at least as many entries as mention_nicknames.
            String[] uids = temp.mention_uids.split("\\|");
            String[] names = temp.mention_nicknames.split("\\|");
            for (int i = 0; i < names.length; i++) {
                // An empty name ends the scan, so no names after it are processed.
                if (names[i] == null || names[i].equals(""))
                    break;
                if (!content.contains("@" + names[i]))
                    continue;
                // This local shadows the uid field. It is the mentioned user's id, not the login
                // id.
                String uid = uids[i];
                // For example, uid "42" and name "amy" give the tag name "user---uid---42---amy".
                // GameSpan splits that on "---" into user, uid, 42 and amy, and opens profile 42.
                String xx = "uid---" + uid + "---" + names[i];
                String sssssss = "<user---" + xx + ">"
                        + "<font color=#93A6BC><bb>@</bb>" + names[i]
                        + "</font>" + "</user---" + xx + ">";
                // Only the first remaining occurrence is wrapped on each pass. A name listed twice
                // wraps its first two mentions.
                content = content.replaceFirst(Pattern.quote("@" + names[i]), Matcher.quoteReplacement(sssssss));
            }
        }

        // Emoticon codes matching ActivityUtil.biaoqing_zhengze are replaced after mention
        // tagging, on the already tagged text.
        s.append(BitmapUtil.replaceFaceImg(ArticalDetailActivity.this, content,
                ActivityUtil.biaoqing_zhengze));

        // The buffer holds only the converted content.
        return s.toString();
    }

	/**
	 * Product gallery, filled from imagesList by ImagesAdapter.
	 */
	@ViewInject(R.id.product_images)
	Gallery product_images;
	/**
	 * Request code for the @-friend picker, matched in onActivityResult.
	 */
	private int REQUEST_FRIEND = 1002;
	private RelativeLayout titleLayout;
	/**
	 * Set by initPopWindow.
	 */
	private PopupWindow sharePopupView;
	/**
	 * Top favor heart, changed by doFavor and initView.
	 */
	@ViewInject(R.id.fav_img)
	ImageView fav_img;
	/**
	 * Forwarded comment with mention links and emoticons. Hidden when the article has no
	 * fwd_comment.
	 */
	@ViewInject(R.id.forwd_textView)
	TextView forwd_textView;
	/**
	 * Bottom favor heart, changed by doBottomFavor and initView.
	 */
	@ViewInject(R.id.fav_bottom_imageView)
	ImageView fav_bottom_imageView;
	/**
	 * Bottom action bar. It is hidden when the input gains focus and shown again by doPostComment.
	 */
	@ViewInject(R.id.bottom_layout)
	LinearLayout bottom_layout;
	/**
	 * Bottom dislike icon: cai_yes when disliked, cai_nochose otherwise.
	 */
	@ViewInject(R.id.cai_bottom_imageView)
	private ImageView cai_bottom_imageView;
	
	// 底部喜欢
	@ViewInject(R.id.cai_count)
	private TextView cai_count;
	
	/**
	 * In initView the like state sets cai_flag, and the dislike state sets zan_flag.
	 */
	/**
	 * Set to false once the article is disliked and back to true when the dislike is cancelled.
	 */
	private boolean zan_flag;
	/**
	 * Must be true for doBottomCai to act at all.
	 */
	private boolean cai_flag;	
	
	/**
	 * Created in initImageGallery. loadProduct notifies it after appending to imagesList.
	 */
	ImagesAdapter imgAdapter;
	/**
	 * Shown with its divider only when the product request returns a non-empty list.
	 */
	@ViewInject(R.id.buy_gallery_layout)
	LinearLayout buy_gallery_layout;
	@ViewInject(R.id.buy_divider)
	View buy_diveder;
	
	/**
	 * Starts from the intent and is cleared by doComment and doBottomComment. postComment uses it
	 * to choose the reply parameters, and onPostCommentSuccess skips the comment count increase
	 * when it is set.
	 */
	private boolean isRepley;
	/**
	 * Its tag, "pinglun" or "zhuanfa", tells doPostComment whether to post a comment or a forward.
	 */
	@ViewInject(R.id.btn_send)
	private Button btnSend;
	/**
	 * Progress HUD shared by comment and forward posts. It is created on the first post and reused
	 * after that.
	 */
	private ProgressHUD hud;
	/**
	 * Handle shared by postComment and postZhuanfa, so either new post cancels whatever request
	 * this holds.
	 */
	private HttpHandler<String> postCommentHandler;	
	/**
	 * Id of the comment being replied to, passed in by the caller for reply mode.
	 */
	private String mycomment_id;
	/**
	 * Parent id of that comment. Empty or "0" means the target is top level.
	 */
	private String myparent_comment_id;
	/**
	 * One-shot target ids for the next non-reply post.
	 */
	String comment_id = "";
	/**
	 * Set by GameSpan when someone else's reply is tapped, then sent once as reply_comment_id.
	 */
	String reply_comment_id = "";
	/**
	 * Set by GameSpan from the tapped reply's parent id, then sent once as parent_comment_id.
	 */
	String parent_comment_id = "";
	/**
	 * Points image inside the dialog from showJifenDialog.
	 */
	ImageView jifen_count_img;
	
	/**
	 * Each map holds "nickname" and "id". postComment turns nicknames found in the text into
	 * mention_uids.
	 */
	ArrayList<HashMap<String, String>> about_list = new ArrayList<HashMap<String, String>>();

	/**
	 * One tag handler serves every Html.fromHtml call here. It turns user tags into GameSpan links
	 * and keeps the open tag's start index between calls, which works because all rendering runs
	 * on the UI thread and the tags never nest.
	 */
	UserTagHandler uTagHandler = new UserTagHandler();
	/**
	 * Called from the first detail load. It sends the view event, builds or hides the header,
	 * renders the forwarded comment, sets both favor hearts, and sets like and dislike state from
	 * the server's user flags or, when logged out, from the local mydb and caimydb tables. It then
	 * wires the title bar.
	 */
	private void initView() {
		EventHook.getInstance(this).sendEventMsg("文章浏览",PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), artical.getTitle());
		if (artical != null && artical.getId() != null) {
			// Without a full image the header frame is hidden and initBigImage is skipped.
			if (artical.getImgFull() != null && !"".equals(artical.getImgFull())) {
				initBigImage();
			}else{
				 
				full_framelayouts.setVisibility(View.GONE);
				} 
			if(artical.fwd_comment != null && !"".equals(artical.fwd_comment)){
				// Html.fromHtml collapses plain newlines, so they are turned into explicit breaks
				// first.
				String htmlContent = artical.fwd_comment.replace("\n", "<br/>");
				// Mentions are tagged only when both parallel lists came with the article.
				if(htmlContent != null && artical.fwd_mention_uids != null && artical.fwd_mention_nicknames != null){
					// Names and ids are paired by position, so the uid list needs at least as many
					// entries as the name list. The loop stops at the first empty name.
					String[] uidArr = artical.fwd_mention_uids.split("\\|");
					String[] nameArr = artical.fwd_mention_nicknames.split("\\|");
					for(int i=0;i<nameArr.length ;i++){
						if(nameArr[i] == null || nameArr[i].equals("")){
							break;
						}
						if(htmlContent.contains("@"+nameArr[i])){
							// wrap the mention in a user tag that uTagHandler turns into a link
							String tagStr = "uid---"+uidArr[i]+"---"+nameArr[i];
							String sss = "<user---"+tagStr+"><font color=#93A6BC><bb>@</bb>"+nameArr[i]+"</font></user---"+tagStr+">";
							// Only the first occurrence of each name is wrapped.
							htmlContent = htmlContent.replaceFirst(Pattern.quote("@"+nameArr[i]),Matcher.quoteReplacement(sss));
						}
					}
				
				}
				
				// Emoticon codes become image tags, imageGetter turns them into drawables, and
				// uTagHandler turns the user tags into links.
				forwd_textView.setText(Html.fromHtml(BitmapUtil.replaceFaceImg(this, htmlContent, ActivityUtil.biaoqing_zhengze),imageGetter, uTagHandler));
	            // Without a movement method, the clickable spans in the text never receive taps.
	            forwd_textView.setMovementMethod(new LinkMovementMethod());
	            // Left unfocusable so the text view does not take focus from the rest of the
	            // screen.
	            forwd_textView.setFocusable(false);
				forwd_textView.setVisibility(View.VISIBLE);
			} else{
				forwd_textView.setVisibility(View.GONE);
			}
			// Both hearts follow the server's favor flag.
			if (artical.getUserFlag().isFavor()) {
				fav_img.setImageResource(R.drawable.heart_icon);
				fav_bottom_imageView.setImageResource(R.drawable.heart_icon);
			} else {
				fav_img.setImageResource(R.drawable.heart_no_icon);
				fav_bottom_imageView.setImageResource(R.drawable.heart_no_icon);
			}
			// For example, is_like "1" with is_unlike "0" shows liked and not disliked, and ends
			// with cai_flag false and zan_flag true, so taps on dislike are ignored until the like
			// is removed.
			if (uid != null && !"".equals(uid)) {
				if ("1".equals(artical.userFlag.is_like)) {
					zan_bottom_imageView.setImageResource(R.drawable.zan_yes);
					cai_flag=false;
					zan_flag=true;
				} else if ("0".equals(artical.userFlag.is_like)) {
					zan_bottom_imageView.setImageResource(R.drawable.zan_nochose);
					cai_flag=true;
					zan_flag=false;
				}if ("1".equals(artical.userFlag.is_unlike)) {
					cai_bottom_imageView.setImageResource(R.drawable.cai_yes);
					zan_flag=false;
					cai_flag=true;
				} else if ("0".equals(artical.userFlag.is_unlike)) {
					cai_bottom_imageView.setImageResource(R.drawable.cai_nochose);
					zan_flag=true;
				}
			} else {
				// These locals shadow the cu and sdb fields, which this method leaves untouched.
				// Every cursor and database opened here is closed before the branch ends.
				MyDBHelper mdb = new MyDBHelper(this, "mydb", null, 1);
				SQLiteDatabase sdb = mdb.getReadableDatabase();
				Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?",
						new String[] { artical.article_id });
				// The loop keeps the values of the last matching row. The like count is only
				// updated when a row exists.
				if (cu.moveToFirst()) {// 判断游标是否为空
					Unloginzan uz = new Unloginzan();
					while (!cu.isAfterLast()) {
						uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
						cu.moveToNext();
					}
					// The stored local count replaces the server count set earlier in
					// getArticalDetail.
					zan_count.setText(uz.count_like);
					if (uz.iszan == 1) {
						zan_bottom_imageView.setImageResource(R.drawable.zan_yes);
						zan_flag = true;
						cai_flag = false;
					} else {
						zan_bottom_imageView.setImageResource(R.drawable.zan_nochose);
						zan_flag = false;
						cai_flag = true;
					}

				} else {
					zan_bottom_imageView
							.setImageResource(R.drawable.zan_nochose);
					zan_flag = false;
					cai_flag = true;
				}
				// Closed before the dislike lookup opens its own database.
				cu.close();
				sdb.close();
				
				// This runs after the like lookup; a dislike row sets zan_flag, and a disliked article
				// may have its dislike cancelled.
				CaiDBHelper caidb = new CaiDBHelper(this, "caimydb", null, 1);
				SQLiteDatabase sdb_cai = caidb.getReadableDatabase();
				// Dislike rows live in table unloginsan of caimydb, keyed by article id.
				Cursor cu_cai = sdb_cai.rawQuery("select * from unloginsan where artical_id=?",
						new String[] { artical.article_id});
				if(cu_cai.moveToFirst()){//判断游标是非为空
					Unlogincai uz_cai=new Unlogincai();
					while(!cu_cai.isAfterLast()){
						uz_cai.aid=cu_cai.getString(cu_cai.getColumnIndex("artical_id"));
						uz_cai.iscai=cu_cai.getInt(cu_cai.getColumnIndex("isCai"));
						uz_cai.count_unlike=cu_cai.getString(cu_cai.getColumnIndex("count_unlike"));
						cu_cai.moveToNext();
					}
					// The locally stored dislike count replaces the server one.
					cai_count.setText(uz_cai.count_unlike);
					if(uz_cai.iscai==1){
						cai_bottom_imageView.setImageResource(R.drawable.cai_yes);
						zan_flag=false;
						cai_flag=true;
					}else{
						cai_bottom_imageView.setImageResource(R.drawable.cai_nochose);
						zan_flag=true;
					}
				}else{
					cai_bottom_imageView
							.setImageResource(R.drawable.cai_nochose);
					zan_flag = true;
				}
				
				cu_cai.close();
				sdb_cai.close();
			}
			
			// Title bar: the article title, and a back button that only finishes the screen.
			titleLayout = (RelativeLayout)findViewById(R.id.common_title_layout);
			Button backBtn = (Button)titleLayout.findViewById(R.id.title_back_btn);
			ScrollingTextView titleTv = (ScrollingTextView)titleLayout.findViewById(R.id.title_tv);
			titleTv.setText(artical.getTitle());
			backBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}});
			
		} else {
			// finish() does not stop this method, so the toast still shows.
			finish();
			// The article was missing or had no id, so the screen closes with a message.
			MUToast.makeText(this, R.string.artical_invalid, MUToast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Wires the input field. Focus shows or hides the keyboard, the editor action posts, and text
	 * changes enable the send button and open the friend picker when "@" is the last character.
	 * Called once, after the first detail load.
	 */
	private void initInput() {
		inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					// The bottom bar is hidden on focus and is not shown again when focus leaves.
					bottom_layout.setVisibility(View.GONE);
					inputManager.showSoftInput(v, 0);
				} else {
					// Losing focus hides the keyboard for this field's window.
					inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
				}
			}
		});
		inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Trimmed so whitespace-only text never posts.
				String content = v.getText().toString().trim();
				if (!"".equals(content)) {
					// Only IME_NULL posts; other editor actions do nothing here. Returning false
					// keeps the default handling.
					if (actionId == EditorInfo.IME_NULL) {
						postComment(content, true);
					}
				}
				return false;
			}
		});
		inputEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// For example, "  " disables send and "a" enables it.
				if (s == null|| s.toString().trim().equals("")) {
					btnSend.setEnabled(false);
				} else {
					btnSend.setEnabled(true);
					int length = s.length();
					// This fires on any change that leaves '@' last, including deleting what
					// followed it. For example, "hi @x" edited back to "hi @" opens the picker
					// again.
					if(s.charAt(length-1)=='@'){
						Intent friendIntent = new Intent(ArticalDetailActivity.this,MentionFriendActivity.class);
						friendIntent.putExtra("flag", "mention");
						// The picked friend comes back in onActivityResult under REQUEST_FRIEND.
						startActivityForResult(friendIntent, REQUEST_FRIEND);
					}
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}
	
	/**
	 * Builds a focusable popup list with three text items, sized to the list's measured width.
	 * Tapping an item only dismisses the popup. The popup is not shown here.
	 */
	public void initPopWindow(){
		ListView cateList = new ListView(this);
		cateList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		cateList.setBackgroundResource(R.color.navigationbar_background);
		cateList.setCacheColorHint(0);
		cateList.setDividerHeight(0);
		
		String[] adapterData = new String[]{"转发","分享","取消"};
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,R.layout.home_category_item,R.id.item_cate_title,adapterData);
		cateList.setAdapter(arrayAdapter);
		// Measuring with no constraint gives the list its natural width, which sizes the popup
		// below.
		cateList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		cateList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String itemAtPosition = (String)arg0.getItemAtPosition(arg2);
				sharePopupView.dismiss();
				
			}});
		
		// Width comes from the measure above and height wraps the content. Focusable, so touches
		// outside reach the popup first.
		sharePopupView = new PopupWindow(cateList,cateList.getMeasuredWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,true);
		sharePopupView.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
	}
	
	private HttpHandler<String> proHandler;
	
	/**
	 * Fetches the products shown in the gallery, keyed by article id.
	 */
	public void loadProduct() {
		// Cancelling the earlier request keeps a slow response from also filling the gallery.
		if (proHandler != null) {
			proHandler.cancel(true);
		}
		String url = HttpURLString.INDEX_ARTICLE_PRODUCT;
		try {
			// UTF-8 is always supported, so the catch does not run. A null aid becomes an empty
			// first argument, and the second is always empty.
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 2000 ms timeout. Cache expiry is 1000 ms, so a repeat within a second may be served from
		// the cache.
		HttpUtils http = new HttpUtils(2000);
		http.configDefaultHttpCacheExpiry(1000L);
		url = StringUtil.addUrlVersion(this, url);
		proHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// An empty body or a failed request leaves the gallery visibility unchanged.
				if (arg0.result != null && !"".equals(arg0.result)) {
					// AnalysisJsonUtil.articleProductList parses the body. A null or empty list
					// hides the gallery and its divider.
					ArrayList<ProductDetailBean> list = AnalysisJsonUtil.articleProductList(arg0.result);
					if (list != null && list.size() != 0) {
						buy_gallery_layout.setVisibility(View.VISIBLE);
						buy_diveder.setVisibility(View.VISIBLE);
						// Results are appended, so a second successful load adds to the items
						// already shown.
						imagesList.addAll(list);
						imgAdapter.notifyDataSetChanged();
					} else {
						buy_gallery_layout.setVisibility(View.GONE);
						buy_diveder.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	/**
	 * Gallery centers its items, so a negative left margin pulls the first item toward the left
	 * edge.
	 */
	private void alignGalleryToLeft(Gallery gallery){
		// The usable width is the display width less 40 px.
		int wWidth = getWindowManager().getDefaultDisplay().getWidth()-40;
		// Item width and spacing come from dimension resources, in pixels.
		int itemWidth = getResources().getDimensionPixelSize(R.dimen.pro_gallery_width);
		int offset = getResources().getDimensionPixelSize(R.dimen.gallery_spacing);
		// For example, a display width of 720 gives wWidth 680. With itemWidth 200 and spacing 10,
		// offset = 340 - 30 = 310, so the margin is -310. When wWidth is not wider than an item,
		// e.g. 180 against 200, offset = 90 - 100 - 10 = -20 and the margin becomes +20.
		if (wWidth<=itemWidth) {
			offset=(wWidth/2)-(itemWidth/2)-offset;
		} else {
			offset=(wWidth/2)-3*offset;
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams(); 
		// The params object is changed in place, so this must run before the gallery is first laid
		// out, as initImageGallery does.
		mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}
	
	/**
	 * Aligns the gallery, attaches an adapter over imagesList (still empty at this point), and
	 * opens ProductDetail with the tapped product's prod_id.
	 */
	@SuppressLint("NewApi")
	public void initImageGallery(){
		alignGalleryToLeft(product_images);
		imgAdapter = new ImagesAdapter();
		product_images.setAdapter(imgAdapter);
		// 10 px between gallery items.
		product_images.setSpacing(10);
		imgAdapter.notifyDataSetChanged();
		product_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The cast relies on ImagesAdapter returning ProductDetailBean items.
				ProductDetailBean bean = (ProductDetailBean)arg0.getItemAtPosition(arg2);
				Intent intent = new Intent(ArticalDetailActivity.this,ProductDetail.class);
				intent.putExtra("product_id", bean.prod_id);
				startActivity(intent);
				
				
			}});
	}
	
	/**
	 * Posts a comment built from the input field's trimmed text: uid, article_id, comment_content,
	 * the "|"-joined ids of picked friends still named in the text, and the reply targets. Replies
	 * from the intent use mycomment_id and myparent_comment_id. Other posts send whichever
	 * one-shot ids are set and then clear them. With showView true, a success resets the input and
	 * reloads the comments.
	 */
	private void postComment(String comment, final boolean showView) {
		// Only one comment post is in flight at a time; a new one cancels the previous.
		if (postCommentHandler != null) {
			postCommentHandler.cancel(true);
		}
		String url = "http://api.example/new/api/index.php/article_api/add_comment";
		// 30 second timeout.
		HttpUtils http = new HttpUtils(30000);
		// Body parameters are encoded as UTF-8.
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid", UserService.getService().getCurrentUid(this));
		// The text is read from the field here, not from the comment argument.
		String content = inputEt.getText().toString().trim();
		String s = "";
		ArrayList<String> id_list = new ArrayList<String>();
		if(about_list.size()>0){
		for(int i=0;i<about_list.size();i++){
			Logger.i("about_list"+about_list);
			// Matching is by substring of the trimmed input, so a nickname contained in a longer
			// one also counts as mentioned.
			if(content.contains(about_list.get(i).get("nickname"))){
				id_list.add(about_list.get(i).get("id"));
			}
			
			
		}
		
		// join the mentioned user ids with "|"
		int length = id_list.size()-1;
		// For example, ids [7, 9, 12] give length 2, so the loop builds "7|9|" and the line below
		// appends "12", giving "7|9|12". One id gives length 0 and just that id. No match gives
		// -1, and no mention_uids parameter is sent.
		if(length>0){
		for(int i=0;i<length;i++){
			s= s+id_list.get(i)+"|";
			}}
		if(length>=0){
		s = s+id_list.get(length);
	
		params.addBodyParameter("mention_uids", s);
		}
		}
		// Reply mode, set from the intent, uses the ids the screen was opened with.
		if(isRepley){
			params.addBodyParameter("article_id", aid);
			if (!getResources().getString(R.string.input_comment_hint).equals(inputEt.getHint())) {
			}
			params.addBodyParameter("comment_content", content);
			// A non-empty parent id other than "0" means the target is itself a reply. Its parent
			// then becomes the thread and the target becomes reply_comment_id. Otherwise the
			// target is top level and becomes the parent.
			if(myparent_comment_id!=null && !myparent_comment_id.equals("") && !myparent_comment_id.equals("0")){
				params.addBodyParameter("parent_comment_id", myparent_comment_id);
				params.addBodyParameter("reply_comment_id", mycomment_id);
			}else{
				params.addBodyParameter("parent_comment_id", mycomment_id);
			}
		}else{
			params.addBodyParameter("article_id", aid);
			if (!getResources().getString(R.string.input_comment_hint).equals(inputEt.getHint())) {
			}
			// Each of these ids is sent once and then reset to "", so the next post starts without
			// them.
			if(comment_id != null && !comment_id.equals("")){
				params.addBodyParameter("parent_comment_id", comment_id);
				comment_id="";
			}
			if(parent_comment_id!=null && !parent_comment_id.equals("")){
				params.addBodyParameter("parent_comment_id", parent_comment_id);
				parent_comment_id="";
			}
			if(reply_comment_id!=null && !reply_comment_id.equals("")){
				params.addBodyParameter("reply_comment_id", reply_comment_id);
				reply_comment_id="";
			}
			Log.d("mytest", "id1--"+comment_id+"id2--"+parent_comment_id+"id3--"+reply_comment_id);
			params.addBodyParameter("comment_content", content);
		}
		url = StringUtil.addUrlVersion(this, url);
		// A POST, unlike the other calls here, so the text travels in the body.
		postCommentHandler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				// The HUD is built once and reused. Cancelling it also aborts the pending post.
				if (hud == null) {
					// Shown with empty text, then given the posting message below. It is
					// cancellable.
					hud = ProgressHUD.show(ArticalDetailActivity.this, "", true, true,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if (postCommentHandler != null) {
										postCommentHandler.cancel(true);
									}
									hud.dismiss();
								}
							});
				}
				hud.setMessage(getString(R.string.posting_comment));
				if(!hud.isShowing()) {
					hud.show();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// On failure the error is logged, the HUD is hidden and the user is told. The
				// input keeps its text.
				Logger.e(arg1, arg0);
				hud.dismiss();
				MUToast.makeText(ArticalDetailActivity.this, R.string.post_comment_fail, MUToast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				hud.dismiss();
				// "noresult" is treated like an empty body, and no toast is shown.
				if (arg0.result != null && !"".equals(arg0.result) && !"noresult".equalsIgnoreCase(arg0.result)) {
					try {
						JSONObject jsons = new JSONObject(arg0.result);
						String code = jsons.getString("code");
						// Only code "0" counts as success.
						if ("0".equals(code)) {
							// getString throws if new_flag is missing. The catch then skips the
							// success toast even though code was "0".
							if(jsons.getString("new_flag").toString().equals("new")){
								// new_flag "new" shows the points dialog and then fills its image.
								showJifenDialog();
								jifen_count_img.setImageResource(R.drawable.jifen_one);
							}
							// With showView false, a successful post shows nothing.
							if (showView) {
								onPostCommentSuccess();
								MUToast.makeText(ArticalDetailActivity.this, R.string.post_comment_success, MUToast.LENGTH_SHORT).show();
							}
						} else {
							MUToast.makeText(ArticalDetailActivity.this, R.string.post_comment_fail, MUToast.LENGTH_SHORT).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

    
    private DisplayImageOptions optionsAvatar;

    /**
     * Slide-out row of option buttons, toggled by doOperation.
     */
    @ViewInject(R.id.artical_detail_btns)
    private LinearLayout optionBtnLayout;

    @ViewInject(R.id.artical_author_avatar)
    private ImageView authorAvatarIv;

    @ViewInject(R.id.artical_author)
    private TextView authorNameTv;

    @ViewInject(R.id.author_city)
    private TextView author_city;

    @ViewInject(R.id.artical_time)
    private TextView authorTimeTv;

    @ViewInject(R.id.artical_favor_count)
    private TextView articalFavorCountTv;

    @ViewInject(R.id.artical_share_count)
    private TextView articalShareCountTv;


    @ViewInject(R.id.artical_comment_count)
    private TextView articalCommentCountTv;

    /**
     * Content loading panel, hidden when the detail request finishes either way.
     */
    @ViewInject(R.id.artical_content_loading_rl)
    private LinearLayout loadingRl;


    /**
     * Input row. The comment, reply and forward buttons show it, and it is hidden after a post.
     */
    @ViewInject(R.id.input_layout)
    private LinearLayout inputLayout;

    @ViewInject(R.id.detail_operation_imgbtn)
    private Button btnOption;


    /**
     * Visible only in forward mode.
     */
    @ViewInject(R.id.btn_facekb_switch)
    private Button btnSwitcher;



    /**
     * From the intent. When true, updateArtical opens the option row and an input after the detail
     * arrives.
     */
    private boolean showCommentLayout;



    @ViewInject(R.id.user_layout)
    LinearLayout user_layout;

    private String nickname;
    /**
     * Login request code. A successful login reloads the detail without rebuilding the views.
     */
    private int REQUEST_CODE_LOGIN = 1001;



    /**
     * 文章信息
     */
    private ArticalBean artical = null;

    /**
     * 文章id
     */
    private String aid = null;

    /**
     * From the intent, and set by doBottomZhuanFa. It chooses forward input in updateArtical.
     */
    private boolean zhuanfa = false;



    /**
     * Cleared while a favor request is running, so another tap on either favor button is ignored.
     */
    boolean canZan = true;


    /**
     * Reset to -1 whenever an input is opened.
     */
    private int currentReplyIndex = -1;


    /**
     * Forwards the article with the input text as fwd_comment and the picked friends still named
     * in the text as fwd_mention_uids. It shares the request handle and the HUD with postComment.
     */
    private void postZhuanfa() {
        if (postCommentHandler != null) {
            postCommentHandler.cancel(true);
        }
        String url = "http://boss.beautytreasure.cn/new/api/index.php/article_api/fwd_article";


        HttpUtils http = new HttpUtils(30000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uid",
                UserService.getService().getCurrentUid(ArticalDetailActivity.this)
        );

        params.addBodyParameter("article_id",
                artical.getId());
         String content = inputEt.getText().toString().trim();

        params.addBodyParameter("fwd_comment",content);


        if(getResources().getString(R.string.input_comment_hint).equals(inputEt.getHint())){

        }

        // ids of the picked friends whose nicknames are still in the text, joined with "|"
        String s = "";
        // Mention ids are collected and joined the same way as in postComment, and are sent under
        // fwd_mention_uids.
        ArrayList<String> id_list = new ArrayList<>();
        if(about_list.size()>0){
            for(int i=0;i<about_list.size();i++){
                Logger.i("about_list"+about_list);
                if(content.contains(about_list.get(i).get("nickname"))){
                    id_list.add(about_list.get(i).get("id"));
                }
            }
            int length = id_list.size() - 1;
            if(length>0){
                for(int i=0;i<length;i++){
                    s = s+id_list.get(i)+"|";
                }

            }

            // One match gives length 0 and sends just that id. No match gives -1, and the
            // parameter is left out.
            if (length >= 0) {
                s = s + id_list.get(length);

                params.addBodyParameter("fwd_mention_uids",
                        s);
            }

        }


        url =StringUtil.addUrlVersion(ArticalDetailActivity.this,url);
        postCommentHandler = http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        if (hud == null) {
                            hud = ProgressHUD.show(ArticalDetailActivity.this, "", true,
                                    true, new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            if (postCommentHandler != null) {
                                                postCommentHandler.cancel(true);
                                            }
                                            hud.dismiss();
                                        }
                                    }
                            );
                        }
                        hud.setMessage(getString(R.string.posting_comment));
                        if (!hud.isShowing()) {
                            hud.show();
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.e(msg, error);
                        hud.dismiss();
                        MUToast.makeText(ArticalDetailActivity.this,
                                R.string.post_comment_fail, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {

                        // On any response, even one with a failure code, the same text is also
                        // posted as a comment with showView false, so that post shows nothing on
                        // success.
                        postComment(inputEt.getText().toString().trim(),false);
                        if (responseInfo.result != null &&
                                !"".equals(responseInfo.result) &&
                                !"noresult".equalsIgnoreCase(responseInfo.result)) {
                            try {
                                JSONObject jobj = new JSONObject(responseInfo.result);
                                String code = jobj.getString("code");
                                if ("0".equals(code)) {
                                    MUToast.makeText(ArticalDetailActivity.this,
                                            R.string.post_comment_success, Toast.LENGTH_SHORT).show();
                                    // On code "0" the screen closes after the toast.
                                    finish();
                                } else {
                                    MUToast.makeText(ArticalDetailActivity.this,
                                            R.string.post_comment_fail, Toast.LENGTH_SHORT).show();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }

                    }
                }
        );
    }

    /**
     * Clears and hides the input and reloads the first comment page. For a top-level comment it
     * also raises the shown comment count by one, so "12" becomes "13".
     */
    private void onPostCommentSuccess() {

        //返回本来的评论界面
        inputEt.setText("");
        inputLayout.setVisibility(View.GONE);

        loadComments(true);


        if (!isRepley) {
            artical.setCommentCount("" + (Integer.parseInt(artical.getCommentCount()) + 1));
            articalCommentCountTv.setText(artical.getCommentCount());
        }

    }


    /**
     * Flips the local favor flag and moves the count by one. With hasFavor true "5" becomes "4",
     * and with false "5" becomes "6". The two ints are added first, and the empty string then
     * turns the sum into text.
     */
    private void onFavorSuccess(boolean hasFavor) {
        artical.getUserFlag().setFavor(!hasFavor);
        artical.setFavorCount(Integer.parseInt(artical.getFavorCount()) + (hasFavor ? -1 : 1) * 1 + "");
        articalFavorCountTv.setText(artical.getFavorCount());
    }


    /**
     * Fills in the author's avatar, name, city and time, the favor, share and comment counts, and
     * opens the requested input. It runs after every detail load, including the reload after a
     * login.
     */
    private void updateArtical() {
        AuthorInfoBean authorInfo = null;
        if (artical.getAuthor() != null) {
            authorInfo = artical.getAuthor();

        }

        // With no author, the default avatar and the app name are shown and no click handlers are
        // set.
        if (authorInfo == null) {
            authorAvatarIv.setImageResource(R.drawable.avatar_default);
            authorNameTv.setText(R.string.app_name);
        } else {
            imageloader.displayImage(authorInfo.getAvatar(), authorAvatarIv, optionsAvatar);
            authorNameTv.setText(authorInfo.getDisplayName());
            // The avatar and the whole user row both open the author's home page. The author is
            // read again at tap time.
            authorAvatarIv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (artical.getAuthor() != null) {
                        {
                            Intent intent = new Intent(ArticalDetailActivity.this, UserPerHomePageActivity.class);
                            intent.putExtra("otheruid", artical.getAuthor().getUid());
                            startActivity(intent);
                        }
                    }
                }
            });

            user_layout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (artical.getAuthor() != null) {
                        {
                            Intent intent = new Intent(ArticalDetailActivity.this, UserPerHomePageActivity.class);
                            intent.putExtra("otheruid", artical.getAuthor().getUid());
                            startActivity(intent);
                        }
                    }
                }
            });
        }
        authorTimeTv.setText(artical.getFormatedAddTime());
        if(artical.getAuthor()!=null){
            author_city.setText(artical.getAuthor().local_city_name);
        }
        loadingRl.setVisibility(View.GONE);
        articalFavorCountTv.setText(artical.getFavorCount());
        articalShareCountTv.setText(artical.getShareCount());
        articalCommentCountTv.setText(artical.getCommentCount());


        // For example, showCommentLayout true with zhuanfa false and isRepley true opens the
        // option row and then the reply input with the passed nickname.
        if (showCommentLayout) {
            doOperation(btnOption);

            if(zhuanfa){
                doZhuanFa();
             }else {

                if (isRepley) {
                doRepley(aid, mycomment_id, nickname);
             }else {
                doComment(null);
                }
            }
        }

    }

    /**
     * Opens the input for a reply, with a hint naming the user being answered when a nickname is
     * known.
     */
    private void doRepley(String replyto, String mycomment_id, String nickname) {
        inputLayout.setVisibility(View.VISIBLE);
        if (nickname != null) {
            inputEt.setHint("回复" + nickname + ":");
        } else {
            inputEt.setHint(R.string.input_comment_hint);
        }

        inputEt.requestFocus();
    }

    /**
     * Slides the option row in or out. Visibility and the arrow change only when the animation
     * ends, so a tap during the animation reads the old visibility and starts the same direction
     * again.
     */
    @OnClick(R.id.detail_operation_imgbtn)
    public void doOperation(View v) {
        if (optionBtnLayout.getVisibility() == View.GONE) {
            Animation appearAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
            appearAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    optionBtnLayout.setVisibility(View.VISIBLE);
                    btnOption.setBackgroundResource(R.drawable.round_triangle_right);
                }
            });
            // Cancels any running animation before the next one starts.
            optionBtnLayout.clearAnimation();
            optionBtnLayout.startAnimation(appearAnimation);
        } else {
            Animation disappearAnimation = AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);
            disappearAnimation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    optionBtnLayout.setVisibility(View.GONE);
                    btnOption.setBackgroundResource(R.drawable.round_triangle_left);
                }
            });
            optionBtnLayout.clearAnimation();
            optionBtnLayout.startAnimation(disappearAnimation);
        }
    }

    /**
     * Opens login for a result. onActivityResult reloads the detail on RESULT_OK.
     */
    private void requestLogin() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // false means counts, author and input state are refreshed, but the header, input wiring,
        // web content and images are not rebuilt.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            getArticalDetail(false);
        }

        // The picker returns nickname and friendid. The pair is kept so posts can turn names in
        // the text back into ids.
        if (requestCode == REQUEST_FRIEND && resultCode == RESULT_OK
                ) {

            HashMap <String ,String> about_map = new HashMap<>();
            String fname = data.getStringExtra("nickname");
            String fid = data.getStringExtra("friendid");
            about_map.put("nickname",fname);
            about_map.put("id",fid);
            about_list.add(about_map);
            // For example, text "hi @" and friend "amy" become "hi @amy;". That ends in ";", so
            // the text watcher does not open the picker again.
            inputEt.setText(inputEt.getText()+fname+";");
            inputEt.setSelection(inputEt.getText().length());

        }
    }

    /**
     * Bound to btn_send and also called from updateArtical. With a login it switches to comment
     * mode and toggles the input row; without one it opens login. The post itself happens in
     * doPostComment.
     */
    @OnClick(R.id.btn_send)
    public void doComment(View view) {

        isRepley = false;
        uid = PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(this, "login_userid", "");
        if (!"".equals(uid) && uid != null) {
            {
                zhuanfa = false;

                btnSend.setTag("pinglun");
                btnSwitcher.setVisibility(View.GONE);
                if (artical == null) {
                    finish();
                    MUToast.makeText(ArticalDetailActivity.this,
                            R.string.artical_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    if (inputLayout.isShown()) {
                        inputEt.clearFocus();
                        inputLayout.setVisibility(View.GONE);
                    } else {
                        currentReplyIndex = -1;
                        inputLayout.setVisibility(View.VISIBLE);
                        inputEt.setHint(R.string.input_comment_hint);
                        inputEt.requestFocus();
                    }
                }
            }
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The same toggle as doComment, but in forward mode: the send button is tagged "zhuanfa" and
     * the switcher is shown. It leaves zhuanfa and isRepley unchanged.
     */
    public void doZhuanFa() {
        uid = PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(this, "login_userid", "");
        if (!"".equals(uid) && uid != null) {
            {

                btnSend.setTag("zhuanfa");
                btnSwitcher.setVisibility(View.VISIBLE);

                if (artical == null) {
                    finish();
                    MUToast.makeText(ArticalDetailActivity.this,
                            R.string.artical_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    if (inputLayout.isShown()) {
                        inputEt.clearFocus();
                        inputLayout.setVisibility(View.GONE);
                    } else {
                        currentReplyIndex = -1;
                        inputLayout.setVisibility(View.VISIBLE);
                        inputEt.setHint(R.string.input_comment_hint);
                        inputEt.requestFocus();
                    }
                }


            }
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Like doComment, but it first clears the text and resets the hint, so the input opens empty.
     */
    @OnClick(R.id.bottom_comment)
    public void doBottomComment(View view) {
        isRepley =false;
        inputEt.setHint(R.string.input_comment_hint);
        inputEt.setText("");
        uid = PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(this, "login_userid", "");
        if (uid != null && !"".equals(uid)) {
            {
                zhuanfa = false;
                btnSend.setTag("pinglun");
                btnSwitcher.setVisibility(View.GONE);
                if (artical == null) {
                    finish();
                    MUToast.makeText(ArticalDetailActivity.this,
                            R.string.artical_not_found, Toast.LENGTH_SHORT).show();
                } else {
                    if (inputLayout.isShown()) {
                        inputEt.clearFocus();
                        inputLayout.setVisibility(View.GONE);
                    } else {
                        currentReplyIndex = -1;
                        inputLayout.setVisibility(View.VISIBLE);
                        inputEt.setHint(R.string.input_comment_hint);
                        inputEt.requestFocus();
                    }
                }
            }
        } else {
            Intent intent = new Intent(this, UserLoginActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Needs a login, and otherwise runs requestLogin. It shares the title, a link made of
     * ActivityUtil.makeupDownloadUrl plus the article id, and the full image, or the half image
     * when the full one is empty. OneKeyShareCallback reports the result to handler.
     */
    @OnClick(R.id.btn_share)
    public void doShare(View view) {
        if (artical == null) {
            finish();
            MUToast.makeText(ArticalDetailActivity.this,
                    R.string.artical_not_found, Toast.LENGTH_SHORT).show();
        } else if (UserService.getService().isLogin(this)) {

            ShareSDK.initSDK(this);
            // SSO is enabled for the Sina Weibo platform before the share sheet opens.
            ShareSDK.getPlatform(this, SinaWeibo.NAME).SSOSetting(true);

            OnekeyShare oks = new OnekeyShare();
            oks.setTitle(artical.getTitle());
            oks.setAddress(artical.getTitle() + "---" + artical.getId());

            oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));
            oks.setTitle(artical.getTitle());
            oks.setUrl(ActivityUtil.makeupDownloadUrl + artical.getId());
            oks.setImageUrl("".equals(artical.getImgFull())?artical.getImgHalfLeft():artical.getImgFull());
            oks.setText("我在化妆宝典APP看到《" + artical.getTitle() + "》的文章，快来看看吧!");
            oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical.getId()));
            oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());
            oks.show(this);
        } else {
            requestLogin();
        }
    }

    /**
     * The same share as doShare, but through the application context and with the "artical" flag
     * set on the share sheet.
     */
    @OnClick(R.id.bottom_share)
    public void doBottomShare(View view) {
        if (artical == null) {
            finish();
            MUToast.makeText(ArticalDetailActivity.this,
                    R.string.artical_not_found, Toast.LENGTH_SHORT).show();
        } else if (UserService.getService().isLogin(this)) {
            ShareSDK.initSDK(getApplicationContext());
            ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME).SSOSetting(true);
            OnekeyShare oks = new OnekeyShare();

            oks.setTitle(artical.getTitle());
            oks.setAddress(artical.getTitle() + "---" + artical.getId());

            oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));
            oks.setTitle(artical.getTitle());
            oks.setUrl(ActivityUtil.makeupDownloadUrl + artical.getId());
            oks.setImageUrl("".equals(artical.getImgFull())?artical.getImgHalfLeft():artical.getImgFull());
            oks.setText("我在化妆宝典APP看到《" + artical.getTitle() + "》的文章，快来看看吧!");
            oks.setFlag("artical");
            oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical.getId()));
            oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());

            oks.show(getApplicationContext());
        } else {
            requestLogin();
        }
    }

    /**
     * zhuanfa is set after doZhuanFa returns, even when doZhuanFa opened login instead.
     */
    @OnClick(R.id.bottom_zhuanfa)
    public void doBottomZhuanFa(View view) {
       doZhuanFa();
        zhuanfa = true;
    }

    /**
     * Top favor toggle. The server decides the direction: add_favor fills the top heart, any other
     * value empties it, and count_favor goes into the top count. When logged out, login opens
     * instead.
     */
    @OnClick(R.id.btn_favor)
    public void doFavor(View view) {
        if(canZan){
            uid = PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(this, "login_userid", "");
            if (uid != null && !"".equals(uid)) {

                String url = HttpURLString.INDEX_ART_FAV;

                try {
                    url = MessageFormat.format(url,
                            artical.getId() == null ? "" : URLEncoder.encode(artical.getId(), "UTF-8"),
                            uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
                            "");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                HttpUtils http = new HttpUtils(20000);
                http.configDefaultHttpCacheExpiry(0L);
                url = StringUtil.addUrlVersion(ArticalDetailActivity.this,url);
                http.send(HttpRequest.HttpMethod.GET, url,
                        new RequestCallBack<String>() {

                            @Override
                            public void onStart() {
                                // canZan is cleared when the request starts and set again in both
                                // outcomes, before the body is parsed.
                                canZan = false;
                                super.onStart();
                            }

                            @Override
                            public void onFailure(HttpException error, String msg) {
                                canZan = true;
                            }

                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                canZan = true;
                                if(responseInfo.result!=null){
                                    try {
                                        JSONObject jsons = new JSONObject(responseInfo.result);
                                        if(!jsons.getString("code").equals("-1")){

                                            JSONObject jsons1 = jsons.getJSONObject("data");
                                            if(jsons1!=null){
                                                String last_operate_type = jsons1.getString("last_operate_type");
                                                articalFavorCountTv.setText(jsons1.getString("count_favor"));
                                                if("add_favor".equals(last_operate_type)){
                                                    EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章添加收藏",uid,jsons1.getString("article_id"));
                                                    fav_img.setImageResource(R.drawable.heart_icon);
                                                }
                                                else {
                                                    EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章取消收藏",uid,jsons1.getString("article_id"));
                                                    fav_img.setImageResource(R.drawable.heart_no_icon);
                                                }

                                            }

                                        }

                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }
                );


            } else {
                Intent intent = new Intent(this, UserLoginActivity.class);
                startActivity(intent);
            }


        }


    }



    @ViewInject(R.id.artical_content)
    private TextView articalContentTv;
    @ViewInject(R.id.share_count)
    private TextView share_count;
    @ViewInject(R.id.zhuanfa_count)
    private TextView zhuanfa_count;
    // 底部收藏
    @ViewInject(R.id.shoucang_count)
    private TextView shoucang_count;

    @ViewInject(R.id.loading_layout) LinearLayout  loading_layout;
    @ViewInject(R.id.artical_contentw) WebView artical_contentw;

    @ViewInject(R.id.comment_count)
    private TextView comment_count;
	
	


	private HttpHandler<String> favorHandler;
	HttpHandler<String> zanHandler;

	
	private boolean firstLoad = true;
	
	@ViewInject(R.id.artical_detail_scrollView)
	private ScrollView scrollView;
	
	
	
    /**
     * Bottom favor toggle. It cancels a pending bottom request, calls the same endpoint as
     * doFavor, and updates the bottom heart and shoucang_count. canZan is shared with doFavor, so
     * either button blocks the other while a request runs.
     */
    @OnClick(R.id.fav_bottom_layout)
    public void doBottomFavor(View view){

    if (canZan) {
		
    	if(favorHandler!=null)
    	{
    		favorHandler.cancel(true);
    	}
		uid=PreferenceUtil.getAgency(this).getShared(this,"login_userid", "");	
		//有登录
		if(!(uid==null||"".equals(uid)))
		{
			
			//判断收藏与否
			//是：取消收藏
			//否：加入收藏
			String url = HttpURLString.INDEX_ART_FAV;
			try {
				url = MessageFormat.format(url, artical.getId() == null ? ""
						: URLEncoder.encode(artical.getId(), "UTF-8"), uid == null ? ""
						: URLEncoder.encode(uid, "UTF-8"), "");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			HttpUtils http = new HttpUtils(20000);
			http.configDefaultHttpCacheExpiry(0);// 缓存超时
			url = StringUtil.addUrlVersion(this, url);
	    	
			favorHandler=http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
		
				@Override
				public void onFailure(HttpException arg0, String arg1) {	
					canZan=true;
				}
		
				@Override
				public void onStart() {
					canZan=false;
					super.onStart();
				}
		
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					canZan=true;
					if (arg0.result != null) {
		
						JSONObject jsons = null, jsons1 = null;
						String last_operate_type;
						try {
							jsons = new JSONObject(arg0.result);
							if(!jsons.getString("code").equals("-1"))
							{
								jsons1 = jsons.getJSONObject("data");
								if(jsons1!=null){
									last_operate_type = jsons1.getString("last_operate_type");
									if ("add_favor".equals(last_operate_type)) {
										//刷新收藏界面
										EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章添加收藏", uid, jsons1.getString("article_id"));
										fav_bottom_imageView.setImageResource(R.drawable.heart_icon);
										shoucang_count.setText(jsons1.getString("count_favor"));
										
										
									} else {
										EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章取消收藏", uid, jsons1.getString("article_id"));
										fav_bottom_imageView.setImageResource(R.drawable.heart_no_icon);
										shoucang_count.setText(jsons1.getString("count_favor"));
									}
								}
							}
							
						} catch (JSONException e) {
		
							e.printStackTrace();
						}
		
					}
		
				}
			});		
		}else {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);	
		}  
    }
    }
    
    /**
     * Cleared while a logged-in like request is running.
     */
    boolean canLike = true;
    
	/**
	 * Bottom like toggle. It acts only while zan_flag is set (the article is not disliked) and no
	 * like request is running. When logged out, the local row picks like or unlike; when logged
	 * in, the server toggles and reports the direction.
	 */
	public void doBottomZan(View view)
	{	
		if (zan_flag&&canLike)  
		{
			uid=PreferenceUtil.getAgency(this).getShared(this,"login_userid", "");
			if(uid==null||"".equals(uid))
			{		
				MyDBHelper mdb =new MyDBHelper(this, "mydb", null, 1);		
				SQLiteDatabase sdb= mdb.getWritableDatabase();
				// The row is only read here. The like calls open their own database handles in
				// their callbacks.
				Cursor cu =sdb.rawQuery("select * from unloginzan where artical_id=?",new String[]{artical.article_id});
				//有记录
				Unloginzan uz = new Unloginzan();
				if(cu.moveToFirst()){
					
					while(!cu.isAfterLast()){
						
						uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
						cu.moveToNext();
					}					
					//已赞：取消赞
					if(uz.iszan==1)
					{EventHook.getInstance(this).sendEventMsg("文章详情页底部未登录取消赞", uid, artical.article_id);
						CancelUnLoginLike(artical.article_id,0,true);
						
					}else{
						//未赞：赞一个
						
						doUnLoginLike(artical.article_id,1,true);
					}
					
				}else {//没记录
					//赞一个
					
					doUnLoginLike(artical.article_id,1,true);	
					EventHook.getInstance(this).sendEventMsg("文章详情页底部未登录点赞", uid, artical.article_id);
				}	
				
				// Closed right after the calls start. Their callbacks open a fresh database.
				cu.close();
				sdb.close();
			}else {
				
				
				String url = HttpURLString.ARTICLE_ZAN;
	    		// A newer tap cancels the pending request, so only the last response updates the
	    		// icon.
	    		if(zanHandler!=null)
	    		{
	    			zanHandler.cancel(true);
	    		}
				try {
					url = MessageFormat.format(url, artical.getId() == null ? ""
							: URLEncoder.encode(artical.getId(), "UTF-8"), uid == null ? ""
							: URLEncoder.encode(uid, "UTF-8"), "");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	
				HttpUtils http = new HttpUtils(20000);
				http.configDefaultHttpCacheExpiry(0);// 缓存超时
				url = StringUtil.addUrlVersion(this, url);
				zanHandler=http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						canLike=true;
					}
			
					@Override
					public void onStart() {
						canLike=false;
						super.onStart();
					}
			
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						canLike=true;
						if (arg0.result != null) {
			
						JSONObject jsons = null, jsons1 = null;
						String last_operate_type;
					
							try {
								jsons = new JSONObject(arg0.result);
								if(!jsons.getString("code").equals("-1"))
								{
									jsons1 = jsons.getJSONObject("data");
									if(jsons1!=null){
										last_operate_type = jsons1.getString("last_operate_type");
										// add_like means the article is now liked, which blocks
										// dislike. Any other value is an unlike and allows dislike
										// again.
										if ("add_like".equals(last_operate_type)) {
											//刷新点赞界面
											EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章赞", uid, jsons1.getString("article_id"));
											zan_bottom_imageView.setImageResource(R.drawable.zan_yes);
											zan_count.setText(jsons1.getString("count_like"));
											cai_flag=false;
										} else {
											EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章取消赞", uid, jsons1.getString("article_id"));
											zan_bottom_imageView.setImageResource(R.drawable.zan_nochose);
											zan_count.setText(jsons1.getString("count_like"));
											cai_flag=true;
										}
									}
								}
								
							} catch (JSONException e) {
			
								e.printStackTrace();
							}				
											
						}			
					}
				});
			}	
		}
	}
	
	/**
	 * Send handler for the foot button. Login is checked through UserService here, and empty text
	 * shows the hint as a toast. The send button's tag picks forward or comment, and the bottom
	 * bar comes back either way.
	 */
	@OnClick(R.id.foot_button)
	public void doPostComment(View v)
	{

		if(!UserService.getService().isLogin(this))
		{
			requestLogin();
			return;
		}
		
		String content = inputEt.getText().toString().trim();
		if("".equals(content))
		{
			MUToast.makeText(this, R.string.input_comment_hint, MUToast.LENGTH_SHORT).show();
		}
		else
		{
			// Clearing focus hides the keyboard through the focus listener.
			inputEt.clearFocus();
			if("zhuanfa".equals(btnSend.getTag()))
			{
				//转发文章
				postZhuanfa();
			}
			else
			{
				//发表评论
				postComment(content, true);
				EventHook.getInstance(this).sendEventMsg("文章评论", UserService.getService().getCurrentUid(this), artical.getId());
			}
			
			bottom_layout.setVisibility(View.VISIBLE);
		}
	}	
	  
	/**
	 * Image getter for the activity itself. Every image in text rendered with it shows the loading
	 * drawable at its natural size.
	 */
	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable=getResources().getDrawable(R.drawable.loading);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        return drawable;
	}
	/**
	 * Parses the content twice. For example, "&lt;b&gt;hi&lt;/b&gt;" first becomes the text
	 * "<b>hi</b>", and the second pass renders a bold "hi", with images drawn by getDrawable
	 * above.
	 */
	private void resetContent()
	{
		
		articalContentTv.setText(Html.fromHtml(
				Html.fromHtml(
				artical.getContent())
				.toString(), this, null));
						
	}
	
	private HttpHandler<String> detailHandler;
	
	/**
	 * Loads the article by aid, adding uid when logged in so the response carries the user's
	 * flags. On success it sets the bottom counts and calls updateArtical; with refreshAll it
	 * first builds the views once. A missing article closes the screen.
	 */
	private void getArticalDetail(final boolean refreshAll)
	{
    	// Cancelling the earlier request keeps an older response from overwriting a newer one.
    	if(detailHandler!=null)
    	{
    		detailHandler.cancel(true);
    	}

		String url = MessageFormat.format("http://server.articles.example/new/api/index.php/article_api/new_article?article_id={0}", aid);

		if(UserService.getService().isLogin(this))
		{
			url += "&uid="+UserService.getService().getCurrentUid(this);
		}
		// 30 second timeout.
		HttpUtils http = new HttpUtils(30000);
		url = StringUtil.addUrlVersion(this, url);
		LogUtils.i("zdzdzdzdzdzdz" + url);
		detailHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loadingRl.setVisibility(View.GONE);	
				LogUtils.i(arg0.result);
				if (arg0.result != null && !"".equals(arg0.result)) {
					
					// artical is replaced only when parsing succeeds, so a bad response on a
					// reload keeps the previous article.
					parseResult(arg0.result);
					if (artical == null) {
						finish();
						MUToast.makeText(ArticalDetailActivity.this, R.string.artical_not_found, MUToast.LENGTH_SHORT).show();
					}else {						
						// Bottom counts: favor, like, dislike, comment, share and forward.
						shoucang_count.setText(artical.getFavorCount()); 
						zan_count.setText(artical.count_like);
						LogUtils.i(artical.count_like+"dk");
						cai_count.setText(artical.count_unlike);
						comment_count.setText(artical.getCommentCount());
						share_count.setText(artical.getShareCount());
						zhuanfa_count.setText(artical.fwd_times);
						if(refreshAll)
						{
							initView();
							initInput();
							initWebView(artical.getContent().replace("\n", "<br/>"));
							commentImg();
						}
						
						updateArtical();
					}

				
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				if(refreshAll)
				{
					// The full-screen loading view appears only for the first load, and
					// onPageFinished hides it.
					loading_layout.setVisibility(View.VISIBLE);
				}

			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Logger.e(arg1, arg0);
				// On failure both loading views go away and the screen stays as it was.
				loadingRl.setVisibility(View.GONE);
				loading_layout.setVisibility(View.GONE);
			}
			
		});
	}
	

	/**
	 * Renders artical's content, decoded once through Html.fromHtml, inside a fixed HTML shell
	 * whose viewport equals the window width and whose images are capped at full width.
	 */
	private void initWebView(String data){
        WebSettings settings = artical_contentw.getSettings();	        
        settings.setJavaScriptEnabled(true);	        
        // No cache, so every load uses the data passed in.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);	        
        settings.setAppCacheEnabled(false);	        
        settings.setTextSize(WebSettings.TextSize.NORMAL);	        
        artical_contentw.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        artical_contentw.setHorizontalScrollBarEnabled(false); // 滚动条隐藏		        
        settings.setSupportZoom(false); 	        
        settings.setBuiltInZoomControls(false);			       
        settings.setDefaultTextEncodingName("utf-8");  
        
        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        
        // For example, a 720 px wide window gives a viewport width of 720.
        String head = "<meta name=\"viewport\" content=\"width="+windowWidth+", initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />";
        
        String htmlHead = "<html><head>"+head+"<style>img{max-width:100%} </style></head><body style='margin:0;padding:0px 10px;text-align:justify'>";
		String htmlFoot = "</body></html>";
		// fromHtml followed by toString turns entity-escaped markup into real tags, so
		// "&lt;p&gt;hi&lt;/p&gt;" becomes "<p>hi</p>" for the WebView.
		String content = Html.fromHtml(artical.getContent()).toString();
		// The base URL is null, so relative links resolve against about:blank.
		artical_contentw.loadDataWithBaseURL(null, htmlHead+content+htmlFoot, "text/html", "UTF-8", null);
		// Set after the data is loaded. Later link taps are routed through the client below.
		artical_contentw.setWebViewClient(getViewClient());
	}
	
	private WebViewClient getViewClient(){
		return new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// Anything not starting with "http:", "https:" links included, loads inside this
				// WebView.
				if (!url.startsWith("http:")) {
					view.loadUrl(url);
				} else {
					
					// Image links open in the photo viewer unless the URL contains "_big".
					if (url.endsWith(".jpg") || url.endsWith(".png")) {
						if (!url.contains("_big")) { // 不加载大图
							viewPhoto(url);
						}
					} else if (url.startsWith("http://to_user")) {
						String[] split = url.split("id=");
						if (split.length == 2) {
							Intent intent = new Intent(ArticalDetailActivity.this,	UserPerHomePageActivity.class);
							intent.putExtra("otheruid", split[1]);
							startActivity(intent);
						}

					} else if (url.startsWith("http://to_article")) {
						String[] split = url.split("id=");
						if (split.length == 2) {
							Intent intent = new Intent(ArticalDetailActivity.this, ArticalDetailActivity.class);
							intent.putExtra("aid", split[1]);
							startActivity(intent);
						}

					} else if (url.startsWith("http://to_activity")) {
						String[] split = url.split("id=");
						if (split.length == 2) {
							Intent intent = new Intent(ArticalDetailActivity.this,
									ActivityDetailActivity.class);
							intent.putExtra("activityID", split[1]);
							startActivity(intent);
						}

					} else if (url.startsWith("http://to_product")) {
						String []split = url.split("id=");
						if (split.length == 2) {
							Intent intent = new Intent(ArticalDetailActivity.this, ProductDetail.class);
							intent.putExtra("product_id", split[1]);
							startActivity(intent);
						}
					} else {
						// Every other http link opens in NomalWebActivity.
						Intent intent = new Intent(
								ArticalDetailActivity.this,
								NomalWebActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}

				// true in every case, so the WebView never follows these links itself.
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				// Only the first finished page scrolls the screen to the top and hides the loading
				// view.
				if (firstLoad) {
					scrollView.scrollTo(0, 0);
					loading_layout.setVisibility(View.GONE);
					firstLoad=false;
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}
		};
	}
	
	@Override	
	public void onBackPressed() {	
		// Pages opened inside the WebView are backed out first. Only when there is no history does
		// the screen close.
		if (artical_contentw != null && artical_contentw.canGoBack()) {	
			artical_contentw.goBack();	
		}else {	
			finish();  
		}	
	}   
	
	// 查看图片
	private void viewPhoto(String imageUrl) {
		// Opens the photo viewer with the image URL and the article title.
		Intent intent = new Intent(this, ArticalPhotoActivity.class);
		intent.putExtra("url", imageUrl);
		intent.putExtra("title", artical.getTitle()); // 标题
		startActivity(intent);
	}
	
	
	private void parseResult(String result)
	{
		// A null or "noresult" body leaves artical unchanged.
		if(result==null||result.trim().equals("noresult"))
		{
			return;
		}
		JSONObject jsons=null;
		
		String data=null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1"))
			{
				return ;
			}else {
				// The article object sits at data.article_info.
				data = jsons.getJSONObject("data").getJSONObject("article_info").toString();
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Gson gson = new Gson();
		if(jsons!=null&&data!=null)
		{
			try{
				ArticalBean temp = gson.fromJson(data, ArticalBean.class);
				// A null result from Gson keeps the previous article.
				if(temp!=null)
				{
					artical = temp;
				}
			}
			catch(Throwable th)
			{
				Log.e(TAG, "解析文章详情出错", th);
			}
			
		}		
		
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		// UmsAgent is told about every resume and pause.
		UmsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmsAgent.onPause(this);
	}
    
    /**
     * Without more data a toast says so. Otherwise the next page loads, unless the footer already
     * shows loading.
     */
    public void onLoadmore()
    {
    	if(!hasMoreData)
    	{
    		Toast.makeText(this, R.string.nomore_comment, Toast.LENGTH_SHORT).show();
    	}
    	else
    	{
    		if(!isLoadingMore())
    		{
    			loadComments(false);
    		}
    	}
    }
    
    /**
     * The footer's progress bar is the only loading-more flag. This returns true while the bar is
     * visible, and false when the footer does not exist yet.
     */
    private boolean isLoadingMore()
    {
    	boolean loadingMore = false;
    	if(loadmoreLayout!=null)
    	{
			ProgressBar pb = (ProgressBar)loadmoreLayout.findViewById(R.id.loadmore_progressbar);
			if(pb.getVisibility()==View.VISIBLE)
			{
				loadingMore = true;
			}
			else
			{
				loadingMore = false;
			}
    	}
    	return loadingMore;
    }
    
    /**
     * Footer in loading state: spinner shown, loading text.
     */
    private void setLoadingMore()
    {
    	if(loadmoreLayout!=null)
    	{
			ProgressBar pb = (ProgressBar)loadmoreLayout.findViewById(R.id.loadmore_progressbar);
			pb.setVisibility(View.VISIBLE);
			TextView tx = ((TextView)loadmoreLayout.findViewById(R.id.loadmore_text));
			tx.setText(R.string.loadingmore);
    	}
    }
    
    /**
     * Footer back to idle: spinner hidden, load-more text.
     */
    private void resetLoadingMore()
    {
    	if(loadmoreLayout!=null)
    	{
			ProgressBar pb = (ProgressBar)loadmoreLayout.findViewById(R.id.loadmore_progressbar);
			pb.setVisibility(View.GONE);
			TextView tx = ((TextView)loadmoreLayout.findViewById(R.id.loadmore_text));
			tx.setText(R.string.loadmore);
    	}
    }
    
    /**
     * Footer at the end: spinner hidden, no-more-comments text.
     */
    private void setNomoreData()
    {
    	if(loadmoreLayout!=null)
    	{
			ProgressBar pb = (ProgressBar)loadmoreLayout.findViewById(R.id.loadmore_progressbar);
			pb.setVisibility(View.GONE);
			TextView tx = ((TextView)loadmoreLayout.findViewById(R.id.loadmore_text));
			tx.setText(R.string.nomore_comment);
    	}
    }

	/**
	 * Shared by the logged-out dislike callbacks. Each success callback reopens it and closes it
	 * in its finally block.
	 */
	SQLiteDatabase ydb_cai;
	/**
	 * Cursor field closed in the finally block of doUnLoginNoLike's callback.
	 */
	Cursor cu_cai;

	/**
	 * Nine fixed slots for the article's posted images, filled in order by commentImg.
	 */
	@ViewInject(R.id.imageView1)
	ImageView imageView1;
	@ViewInject(R.id.imageView2)
	ImageView imageView2;
	@ViewInject(R.id.imageView3)
	ImageView imageView3;
	@ViewInject(R.id.imageView4)
	ImageView imageView4;
	@ViewInject(R.id.imageView5)
	ImageView imageView5;
	@ViewInject(R.id.imageView6)
	ImageView imageView6;
	@ViewInject(R.id.imageView7)
	ImageView imageView7;
	@ViewInject(R.id.imageView8)
	ImageView imageView8;
	@ViewInject(R.id.imageView9)
	ImageView imageView9;

	// 产品列表
	private ProductListAdapterOld adapter;
	/**
	 * Mentioned products. getProduct appends to this list and initTagGrid binds it.
	 */
	private List<ProductListItemBean> productBeans = new ArrayList<ProductListItemBean>();
	/**
	 * Options set in onCreate, used for posted and product images.
	 */
	private DisplayImageOptions options;
	/**
	 * Mentioned-product request, cancelled in onDestroy.
	 */
	private HttpHandler productHttphandler;
	/**
	 * Target width passed to Utils.zoomImg when posted images are scaled.
	 */
	int screenWidth;

	/**
	 * 没有评论的时候显示
	 */
	private void setNodata() {
		// Nothing happens until the load-more footer exists.
		if (loadmoreLayout != null) {
			ProgressBar pb = (ProgressBar) loadmoreLayout
					.findViewById(R.id.loadmore_progressbar);
			// Spinner hidden, and the footer text becomes no-comments.
			pb.setVisibility(View.GONE);
			TextView tv = (TextView) loadmoreLayout
					.findViewById(R.id.loadmore_text);
			tv.setText(R.string.no_comment);
		}
	}

	/**
	 * Fills the nine fixed image slots in order, one per posted image. Nothing happens when the
	 * article has no posted images.
	 */
	private void commentImg() {
		// The article carries at most nine posted images here, one per slot.
		if (artical.user_post_imgs == null
				|| artical.user_post_imgs.length == 0) {
			return;
		}
		final ArrayList<ImageView> viewList = new ArrayList<ImageView>();
		viewList.add(imageView1);
		viewList.add(imageView2);
		viewList.add(imageView3);
		viewList.add(imageView4);
		viewList.add(imageView5);
		viewList.add(imageView6);
		viewList.add(imageView7);
		viewList.add(imageView8);
		viewList.add(imageView9);

		// Image j goes into slot j, so the first image lands in imageView1.
		for (int j = 0; j < artical.user_post_imgs.length; j++) {
			final String imgUrl = artical.user_post_imgs[j].img_url;
			Utils.transImgUrl(imgUrl, screenWidth, false);
			// The stored URL is loaded as it is. On completion the bitmap is scaled to screenWidth
			// by Utils.zoomImg and the slot is shown.
			imageloader.displayImage(imgUrl, viewList.get(j), options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((ImageView) view).setVisibility(View.VISIBLE);
							((ImageView) view).setImageBitmap(Utils.zoomImg(
									loadedImage, screenWidth));
						}
					});
			// The slot is shown at once, not only when loading finishes, so it can be tapped while
			// the image is still loading.
			viewList.get(j).setVisibility(View.VISIBLE);
			// Each tap opens that image's own URL, because imgUrl is a new final per iteration.
			viewList.get(j).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					viewPhoto(imgUrl);
				}
			});

		}

	};

	// 产品提及列表
	@ViewInject(R.id.about_product)
	private TextView aboutProduct;
	@ViewInject(R.id.lv_artical_product)
	private MyListView lvArticalProduct;


	// 获取产品列表
	public void getProduct() {
		// Timeout is 30000 ms.
		HttpUtils http = new HttpUtils(30000);
		// Fetches the products the article mentions and lists them under the content.
		String url = HttpURLString.ARTICAL_PRODUCT;
		// Used only to build the encoded query string appended below.
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("article_id", aid);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		try {
			// The form-encoded body is appended as a query string because the request is sent as
			// GET. If encoding fails, the request goes out without article_id.
			url = url + "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		LogUtils.i("cpcpcpcpcpccpcpcpccpcpcpccp" + url);
		// Sent as GET with article_id in the query string.
		productHttphandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only an empty or missing body shows a toast. A failed request is
						// silently ignored.
						if (null == arg0.result || "".equals(arg0.result)) {
							MUToast.makeText(ArticalDetailActivity.this,
									"获取产品列表失败", 1000).show();
							return;
						} else {
							try {
								JSONObject jsons = new JSONObject(arg0.result);
								String code = jsons.getString("code");
								// "-1" is the failure code. Any other code is read as a product
								// list.
								if (!"-1".equals(code)) {
									// data is an array of product objects. Each field is read with
									// getString, so a missing key throws and ends the loop, which
									// leaves the earlier items in the list and skips initTagGrid.
									JSONArray data = jsons.getJSONArray("data");
									ProductListItemBean bean;
									for (int i = 0; i < data.length(); i++) {
										LogUtils.i("//////////////"
												+ data.length());
										JSONObject json = (JSONObject) data
												.get(i);
										bean = new ProductListItemBean();
										// prod_id becomes the id that a tap later passes to
										// ProductDetail.
										bean.setId(json.getString("prod_id"));
										bean.setName(json
												.getString("prod_name"));
										bean.setPic(json.getString("prod_pic"));
										bean.setPrice(json
												.getString("prod_price"));
										bean.setFunction(json
												.getString("prod_func"));
										bean.setTotalStarCount(json
												.getString("total_stars"));
										bean.setStarTimes(json
												.getString("star_times"));
										bean.setBuy_url(json
												.getString("buy_url"));
										// Items are appended and the list is not cleared here, so
										// it keeps whatever it already held.
										productBeans.add(bean);
									}
									LogUtils.i("//////////////"
											+ productBeans.toString());
									// Runs again after every successful response so the list and
									// its label match productBeans.
									initTagGrid();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					}
				});

	}

	/**
	 * Labels the section. When productBeans has items, it binds a new adapter and opens
	 * ProductDetail for the tapped product.
	 */
	public void initTagGrid() {
		// An empty list only changes the label to "no related products". No adapter is set.
		if (null != productBeans && !productBeans.isEmpty()) {
			aboutProduct.setText("提到的产品");
			adapter = new ProductListAdapterOld(this, productBeans, true);
			lvArticalProduct.setAdapter(adapter);
			lvArticalProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View arg1,
						int arg2, long arg3) {
					ProductListItemBean bean = (ProductListItemBean) parent
							.getItemAtPosition(arg2);
					Intent intent = new Intent(ArticalDetailActivity.this,
							ProductDetail.class);
					intent.putExtra("product_id", bean.getId());
					startActivity(intent);
				}
			});
		} else {
			aboutProduct.setText("未提及关联产品");
		}

	}

	/**
	 * 防止重复点踩
	 */
	Boolean canCai = true;

	/**
	 * Logged-out dislike. On server success it stores isCai and the returned count in table
	 * unloginsan under the article id, inserting a row the first time and updating it after that.
	 */
	public void doUnLoginNoLike(final String aid, final int isCai,
			final boolean isBottom) {
		String url = "";
		// Only the bottom button has an endpoint, so the URL stays empty otherwise.
		if (isBottom) {
			url = HttpURLString.ARTICLE_UNLOGIN_CAI;
		}
		try {
			// The three format arguments are article id, user id and an empty string, with null
			// ids sent as "". The logged-out caller's uid is always "".
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder
					.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder
					.encode(uid, "UTF-8"), "");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// 20 second timeout.
		HttpUtils http = new HttpUtils(20 * 1000);
		// An expiry of 0 keeps the cache from answering a repeated toggle with an earlier result.
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {

						JSONObject jsons, jsons1;
						// The dislike database is opened inside the callback, on the UI thread.
						CaiDBHelper mdb = new CaiDBHelper(
								ArticalDetailActivity.this, "caimydb",
								null, 1);
						ydb_cai = mdb.getWritableDatabase();
						try {
							try {
								jsons = new JSONObject(arg0.result);
								String code = jsons.getString("code");
								jsons1 = jsons.getJSONObject("data");
								// "-1" leaves the local record untouched.
								if (!code.equals("-1")) {
									cu_cai = ydb_cai
											.rawQuery(
													"select * from unloginsan where artical_id=?",
													new String[] { aid });
									// With no row yet a new one is inserted, and otherwise the
									// same columns are updated.
									if (!cu_cai.moveToFirst()) {
										// 本地尚无记录，新增
										ContentValues cv = new ContentValues();
										cv.put("artical_id", aid);
										cv.put("isCai", isCai);
										if (isBottom) {
											cv.put("count_unlike",
													jsons1.getString("count_unlike"));
											cai_count.setText(jsons1.getString("count_unlike"));
										} else {
											// Outside the bottom button, the favor count is stored
											// in the count_unlike column.
											cv.put("count_unlike",
													jsons1.getString("count_favor"));
										}
										ydb_cai.insert("unloginsan", null, cv);
										if (isBottom) {
											cai_bottom_imageView
													.setImageResource(R.drawable.cai_yes);
											// zan_flag false blocks bottom likes while the article
											// is disliked.
											zan_flag = false;
										} else {
											commentAdapter
													.notifyDataSetChanged();
										}
									} else {
										ContentValues cv = new ContentValues();
										cv.put("artical_id", aid);

										cv.put("isCai", isCai);

										if (isBottom) {
											cv.put("count_unlike",
													jsons1.getString("count_unlike"));
											cai_count.setText(jsons1.getString("count_unlike"));
										} else {
											cv.put("count_unlike",
													jsons1.getString("count_favor"));
										}

										ydb_cai.update("unloginsan", cv,
												"artical_id=?",
												new String[] { aid });
										if (isBottom) {
											cai_bottom_imageView
													.setImageResource(R.drawable.cai_yes);
											zan_flag = false;
										} else {
											commentAdapter
													.notifyDataSetChanged();
										}

									}
									cu_cai.close();
									ydb_cai.close();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} finally {
							// The cursor is a field, so the finally block closes it and the
							// database even after a JSON error.
							if (cu_cai != null) {
								cu_cai.close();
							}
							ydb_cai.close();
						}
					}
				});
	}

	/**
	 * 未登录状态 取消文章踩
	 * 
	 * @param aid
	 * @param isCai
	 * @param isBottom
	 */
	public void CancelUnLoginNoLike(final String aid, final int isCai,
			final boolean isBottom) {
		// Mirrors doUnLoginNoLike but only updates. The local row is expected to exist because
		// this is only reached after a row with isCai 1 was found.
		String url = "";
		// As in doUnLoginNoLike, the URL stays empty when isBottom is false.
		if (isBottom) {
			url = HttpURLString.ARTICLE_UNLOGIN_CANCELCAI;
		}
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder
					.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder
					.encode(uid, "UTF-8"), "");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onStart() {
						super.onStart();

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jsons, jsons1;
						CaiDBHelper mdb = new CaiDBHelper(
								ArticalDetailActivity.this, "caimydb",
								null, 1);
						// Reopens the shared ydb_cai field, which the finally block closes.
						ydb_cai = mdb.getWritableDatabase();
						try {
							try {
								jsons = new JSONObject(arg0.result);
								String code = jsons.getString("code");
								jsons1 = jsons.getJSONObject("data");
								// On success the row gets isCai 0, the unselected icon, and
								// zan_flag set back to true.
								if (!code.equals("-1")) {
									ContentValues cv = new ContentValues();
									cv.put("artical_id", aid);
									cv.put("isCai", isCai);
									if (isBottom) {
										cv.put("count_unlike",
												jsons1.getString("count_unlike"));
										cai_count.setText(jsons1.getString("count_unlike"));
									} else {
										cv.put("count_unlike",
												jsons1.getString("count_favor"));
									}
									ydb_cai.update("unloginsan", cv,
											"artical_id=?",
											new String[] { aid });
									if (isBottom) {
										cai_bottom_imageView
												.setImageResource(R.drawable.cai_nochose);
										zan_flag = true;
									} else {
										commentAdapter.notifyDataSetChanged();
									}
									ydb_cai.close();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						} finally {
							ydb_cai.close();
						}
					}
				});
	}

	// 踩操作请求
	HttpHandler<String> caiHandler;

	/**
	 * 底部点踩
	 * 
	 * @param view
	 */
	public void doBottomCai(View view) {
		// Both flags must be true. canCai is false while a logged-in request is running.
		if (cai_flag && canCai) {
			// The login id is reread so that a login made elsewhere is used.
			uid = PreferenceUtil.getAgency(this).getShared(this,
					"login_userid", "");
			// The preference default is "", so an empty id means logged out.
			if (uid != null && !"".equals(uid)) {

				String url = HttpURLString.ARTICLE_CAI;
				// A newer tap replaces a pending request, so only the last response updates the
				// UI.
				if (caiHandler != null) {
					caiHandler.cancel(true);
				}
				try {
					url = MessageFormat.format(url, artical.getId() == null ? "" : URLEncoder
							.encode(artical.getId(), "UTF-8"), uid == null ? "" : URLEncoder
							.encode(uid, "UTF-8"), "");

				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// 20 s timeout with cache expiry 0, so each toggle reaches the server.
				HttpUtils http = new HttpUtils(20 * 1000);
				http.configDefaultHttpCacheExpiry(0);
				url = StringUtil.addUrlVersion(this, url);
				caiHandler = http.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
								canCai = true;
							}

							@Override
							public void onStart() {
								canCai = false;
								super.onStart();
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
								// Set again before parsing, so a bad body does not leave the
								// button blocked.
								canCai = true;
								if (arg0.result != null) {
									try {
										JSONObject jsons = new JSONObject(
												arg0.result);
										String code = jsons.getString("code");
										if (!code.equals("-1")) {
											JSONObject jsons1 = jsons
													.getJSONObject("data");
											if (jsons1 != null) {
												String last_operate_type = jsons1.getString("last_operate_type");
												// The server reports which way it toggled.
												// "add_unlike" means the article is now disliked,
												// and any other value is treated as a cancelled
												// dislike.
												if ("add_unlike".equals(last_operate_type)) {
													EventHook
															.getInstance(
																	ArticalDetailActivity.this)
															.sendEventMsg(
																	"文章踩",
																	uid,
																	jsons1.getString("article_id"));
													cai_bottom_imageView.setImageResource(R.drawable.cai_yes);
													cai_count
															.setText(jsons1
																	.getString("count_unlike"));
													zan_flag = false;
												} else {
													EventHook
															.getInstance(
																	ArticalDetailActivity.this)
															.sendEventMsg(
																	"文章取消踩",
																	uid,
																	jsons1.getString("article_id"));
													cai_bottom_imageView
															.setImageResource(R.drawable.cai_nochose);
													cai_count
															.setText(jsons1
																	.getString("count_unlike"));
													zan_flag = true;
												}
											}
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}

								}
							}
						});
			} else {
				// Logged out: the local row decides whether this tap adds a dislike or cancels it.
				CaiDBHelper mdb_cai = new CaiDBHelper(this, "caimydb", null, 1);
				// Opened writable, though this branch only reads from it.
				SQLiteDatabase sdb_cai = mdb_cai.getWritableDatabase();
				Unlogincai uc;
				Cursor cu_cai = sdb_cai.rawQuery(
						"select * from unloginsan where artical_id=?",
						new String[] { artical.article_id });
				if (cu_cai.moveToFirst()) {
					uc = new Unlogincai();
					// If several rows match, the last one read decides.
					while (!cu_cai.isAfterLast()) {
						uc.aid = cu_cai.getString(cu_cai
								.getColumnIndex("artical_id"));
						uc.iscai = cu_cai.getInt(cu_cai.getColumnIndex("isCai"));
						uc.count_unlike = cu_cai.getString(cu_cai
								.getColumnIndex("count_unlike"));
						cu_cai.moveToNext();
					}

					// isCai 1 means disliked, so the tap cancels it with 0. Any other value
					// dislikes it with 1.
					if (uc.iscai == 1) {
						// 取消
						EventHook.getInstance(this).sendEventMsg(
								"文章详情页底部未登录取消踩", uid, artical.article_id);
						// The cancel call only updates the row, which exists here because the
						// lookup above found it.
						CancelUnLoginNoLike(artical.article_id, 0, true);

					} else {
						// 点踩
						doUnLoginNoLike(artical.article_id, 1, true);
					}

				} else {
					// 数据库中没数据，点踩
					doUnLoginNoLike(artical.article_id, 1, true);
					EventHook.getInstance(this).sendEventMsg("文章详情页底部未登录点踩", uid, artical.article_id);

				}
				// The server calls only start requests, and their callbacks open their own
				// database handle, so this one can be closed here.
				cu_cai.close();
				sdb_cai.close();
			}
		}

	}


	
	/** 帖子评论列表 */
	public static class ViewHolder {
		/**
		 * Tap target for liking this comment.
		 */
		RelativeLayout like_layout;
		/**
		 * Tap target for deleting the comment.
		 */
		LinearLayout comment_delete_ll; // 评论按钮
		/**
		 * Background block holding the replies. It is hidden together with its top and bottom
		 * edges when there are none.
		 */
		LinearLayout answerlist_back;
		/**
		 * Inline reply list, bound to an ItemlistAdaptet that shows at most ten replies.
		 */
		MyListView item_listview;
		ImageView avatarIv;
		TextView nameTv;
		TextView timeTv;
		TextView contentTv;
		/**
		 * Reply icon. Tapping it opens the reply input.
		 */
		ImageView comment_iv;
		/**
		 * Reply count, which is also tappable.
		 */
		TextView comment_tv;
		/**
		 * Like heart, filled when the comment is liked.
		 */
		ImageView zan_iv;
		/**
		 * Like count.
		 */
		TextView zan_tv;
		/**
		 * Shown when there are more than ten replies. It opens AllArticalComment.
		 */
		Button see_all_answer;
		View bg_top,bg_bottom;
	}

	/**
	 * Binds one row per entry of comments: author, time, HTML content with mentions and emoticons,
	 * the reply block, like state, and handlers for delete, like, reply and see-all. Each handler
	 * captures this row's comment, so all of them are set again on every getView.
	 */
	public class BeautyCommentListAdapter extends BaseAdapter {
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled, so every view below is set in both branches; otherwise a reused
			// row keeps the previous comment's state.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ArticalDetailActivity.this)
						.inflate(R.layout.home_beauty_comment_item, null);
				holder.avatarIv = (ImageView) convertView
						.findViewById(R.id.comment_author_avatar);
				holder.nameTv = (TextView) convertView
						.findViewById(R.id.comment_author_name);
				holder.timeTv = (TextView) convertView
						.findViewById(R.id.comment_addtime);
				holder.contentTv = (TextView) convertView
						.findViewById(R.id.comment_content);
				holder.comment_iv = (ImageView) convertView
						.findViewById(R.id.comment_imageView);
				holder.comment_tv = (TextView) convertView
						.findViewById(R.id.comment_textView);
				holder.zan_tv = (TextView) convertView
						.findViewById(R.id.zan_textView);
				holder.zan_iv = (ImageView) convertView
						.findViewById(R.id.zan_imageView);
				holder.answerlist_back = (LinearLayout) convertView
						.findViewById(R.id.answerlist_back);
				holder.bg_top=convertView.findViewById(R.id.bg_top);
				holder.bg_bottom=convertView.findViewById(R.id.bg_bottom);
				holder.item_listview = (MyListView) convertView
						.findViewById(R.id.item_listview);
				holder.see_all_answer = (Button) convertView
						.findViewById(R.id.see_all_answer);
				holder.like_layout = (RelativeLayout) convertView
						.findViewById(R.id.like_layout);
				holder.comment_delete_ll=(LinearLayout)convertView.findViewById(R.id.comment_delete_ll);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// position comes from the list and lies within the current size of comments.
			final ArticalCommentBean comment = comments.get(position);
			// With null or no replies, the count shows "0" and the whole reply block with its top
			// and bottom backgrounds is hidden.
			if (comment.getReplies() == null
					|| comment.getReplies().length == 0) {
				holder.comment_tv.setText("0");
				holder.answerlist_back.setVisibility(View.GONE);
				holder.bg_bottom.setVisibility(View.GONE);
				holder.bg_top.setVisibility(View.GONE);
			} else {
				holder.comment_tv.setText(comment.getReplies().length + "");
				holder.answerlist_back.setVisibility(View.VISIBLE);
				holder.bg_bottom.setVisibility(View.VISIBLE);
				holder.bg_top.setVisibility(View.VISIBLE);
				// Up to 10 replies are shown inline. Above that, the "see all" button leads to the
				// full list.
				if (comment.getReplies().length <= 10) {
					holder.see_all_answer.setVisibility(View.GONE);
				}else {
					holder.see_all_answer.setVisibility(View.VISIBLE);
				}
				
				// A new adapter is built on every bind for the replies of this comment.
				ItemlistAdaptet ila = new ItemlistAdaptet(comment.getReplies());
				holder.item_listview.setAdapter(ila);
				
			}
			
			
			// Compares the comment author's uid with the login id. For a logged-out user uid is
			// "", so no author matches.
			holder.comment_delete_ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Only the comment's own author gets the popup. It is rebuilt for this
					// position before being toggled.
					if (comment.getAuthor() != null && comment.getAuthor().getUid().equals(uid)) {
						initCommentpop(position);
						if (commentpop.isShowing()) {
							commentpop.dismiss();
						}
						
						else {
							commentpop.showAtLocation(v, Gravity.BOTTOM, 0, 0); 
						}
					}
					else {
						MyToast.makeText(getApplicationContext(), "这不是您的评论，不能对其进行操作", 1000).show();
					}
				
				}
			});
			
			
			
			// When logged in, the heart comes from the server flag on the comment, and the count
			// is set further down from count_favor.
			if (uid != null && !"".equals(uid)) {
				// is_favor "1" shows the filled heart.
				if (comment.user_flag.is_favor.equals("1")) {
					holder.zan_iv.setImageResource(R.drawable.wenzhangzanle);
				} else {
					holder.zan_iv.setImageResource(R.drawable.wenzhangzan);
				}
			}
			
			
			
			else { 
				// When logged out, like state comes from the local unloginzan table. Its
				// artical_id column holds the comment id here. The database is opened and closed
				// on every bind.
				MyDBHelper mdb=new MyDBHelper(ArticalDetailActivity.this, "mydb", null, 1);
				SQLiteDatabase sdb=mdb.getWritableDatabase();
				//查询是否存在相应的键值
				Cursor cu=sdb.rawQuery("select * from unloginzan where artical_id=?",new String[]{comment.getCommentId()});
				if (cu.moveToFirst()) {
					//如果有，查出来
					Unloginzan uz=new Unloginzan();
					// If several rows match, the values of the last row win.
					while (!cu.isAfterLast()) {
						uz.aid=cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan=cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like=cu.getString(cu.getColumnIndex("count_like"));
						cu.moveToNext();
					}
					//判断isZan字段的值，判断是否显示心被点亮 
					if (uz.iszan==1) {
						//在客户端手动更改红心
						holder.zan_iv.setImageResource(R.drawable.wenzhangzanle);
						holder.zan_tv.setText(uz.count_like);

					}else {
						holder.zan_iv.setImageResource(R.drawable.wenzhangzan);
						holder.zan_tv.setText(uz.count_like);
					}
				}else {
					
					// With no local row, the heart is empty and the server count is shown.
					holder.zan_iv.setImageResource(R.drawable.wenzhangzan);
					holder.zan_tv.setText(comment.count_favor);
				}
				cu.close();
				sdb.close();
			}
			// When logged in, the count is always the server's count_favor.
			if (uid != null && !"".equals(uid)) {
				holder.zan_tv.setText(comment.count_favor);
			}
			// The anonymous listener needs a final reference. The holder variable is reassigned
			// above, so it cannot be captured directly.
			final ViewHolder holder1 = holder;
			// holder1 pins this row's views so LikeComment updates them.
			holder.like_layout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) { 
					// When logged in, LikeComment toggles on the server. When logged out, the
					// local row decides between like and unlike, keyed by the comment id.
					if (uid!=null&&!"".equals(uid)) {
						EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章详情页对评论赞和取消赞", uid, artical.article_id);
						LikeComment(comment.getCommentId(), holder1.zan_iv, holder1.zan_tv);
					} else{
						MyDBHelper mdb=new MyDBHelper(ArticalDetailActivity.this, "mydb", null, 1);
						SQLiteDatabase sdb=mdb.getWritableDatabase();
						//查询是否存在相应的键值
						Cursor cu=sdb.rawQuery("select * from unloginzan where artical_id=?",new String[]{comment.getCommentId()});
						if (cu.moveToFirst()) {
							//如果有，查出来
							Unloginzan uz=new Unloginzan();
							while (!cu.isAfterLast()) {
								uz.aid=cu.getString(cu.getColumnIndex("artical_id"));
								uz.iszan=cu.getInt(cu.getColumnIndex("isZan"));
								uz.count_like=cu.getString(cu.getColumnIndex("count_like"));								
								cu.moveToNext();
							}
							//判断isZan字段的值，是1则直接取消赞；否则，为赞
							if (uz.iszan==1) {
								EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章详情页对评论未登录取消赞", uid, artical.article_id);
								CancelUnLoginLike(comment.getCommentId(), 0, false);								
							}
							else {
								doUnLoginLike(comment.getCommentId(), 1, false);
							}
						}
						//为空，未登录情况下点赞
						else {
							doUnLoginLike(comment.getCommentId(), 1, false);
							EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章详情页对评论未登录点赞", uid, artical.article_id);
							}
						cu.close();
						sdb.close();
	                    
					}
					
				}
			});


			// authorInfo is captured for the avatar's tap handler.
			final AuthorInfoBean authorInfo = comment.getAuthor();
			// Without author info, the app name and default avatar are shown and the avatar gets
			// no click listener.
			if (authorInfo != null) {
				holder.nameTv.setText(authorInfo.getDisplayName());
				// A null avatar URL falls back to the default drawable instead of going to the
				// image loader.
				if (authorInfo.getAvatar() != null) {
					 imageloader.displayImage(authorInfo.getAvatar(), holder.avatarIv, optionsAvatar);
				} else {
					holder.avatarIv.setImageResource(R.drawable.avatar_default);
				}
				holder.avatarIv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ArticalDetailActivity.this,
								UserPerHomePageActivity.class);
						intent.putExtra("otheruid", authorInfo.getUid());
						startActivity(intent);
					}
				});
			} else {
				holder.nameTv.setText(R.string.app_name);
				holder.avatarIv.setImageResource(R.drawable.avatar_default);
			}
			// Formatted time from the bean.
			holder.timeTv.setText(comment.getFormatedAddTime());
			holder.contentTv.setText(Html.fromHtml(
					parseHtmlContent(comment), imageGetter,
					uTagHandler));
			// The movement method makes the spans from the tag handler clickable.
			holder.contentTv.setMovementMethod(new LinkMovementMethod());
			// The link movement method makes the TextView focusable. Clearing that stops it from
			// taking the row's focus and clicks away from the list.
			holder.contentTv.setFocusable(false);

			holder.comment_iv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// comment_id is set before the input opens. postComment sends it once as
					// parent_comment_id and then clears it.
					comment_id = comment.getCommentId();
					if (comment != null) {
						// Comments whose content starts with "回复" do not open the reply input.
						if (comment.getContent().startsWith("回复")) {

						} else {
							inputLayout.setVisibility(View.VISIBLE);
							inputEt.setText("");
							if (comment.getAuthor() != null) {
								inputEt.setHint("回复"+comment.getAuthor().getDisplayName()+":");
							} else {
								inputEt.setHint(R.string.input_comment_hint);
							}
							inputEt.requestFocus();
						}
					} else {
						onLoadmore();
					}
				}
			});
			holder.comment_tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					comment_id = comment.getCommentId();
					if (comment != null) {
						if (comment.getContent().startsWith("回复")) {
						} else {
							if (comment != null) {
								// The input opens only when replies are non-null and number fewer
								// than 10. At 10 or more, or with null replies, nothing happens.
								if (comment.getReplies() != null && comment.getReplies().length<10) {
									inputLayout.setVisibility(View.VISIBLE);
									inputEt.setText("");
									if (comment.getAuthor() != null) {
										inputEt.setHint("回复"+comment.getAuthor().getDisplayName()+":");
									} else {
										inputEt.setHint(R.string.input_comment_hint);
									}
									inputEt.requestFocus();
								}
							}
						}
					} else {
						onLoadmore();
					}
				}
			});

			
			// Opens the full reply list for this comment.
			holder.see_all_answer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent to_Allcomment=new Intent(ArticalDetailActivity.this,AllArticalComment.class);
					// The comment id goes as "answer_id" together with the article id, so the full
					// list can load this comment's replies.
					to_Allcomment.putExtra("answer_id", comment.getCommentId());
					to_Allcomment.putExtra("aid", aid);
					startActivity(to_Allcomment);
				}
			});
			
				
			return convertView;
		}

		@Override
		public int getCount() {
			return comments.size();
		}

		/**
		 * Returns the comment bean itself.
		 */
		@Override
		public Object getItem(int position) {
			return comments.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is just the position, so ids are not stable across reloads of the list.
			return position;
		}
	}
	/**
	 * Link span created by UserTagHandler for each user tag. mUrl holds the tag name with
	 * "---"-separated fields, and a tap either opens a profile or acts on a reply.
	 */
	private class GameSpan extends ClickableSpan implements OnClickListener {
		/**
		 * Full tag name, for example "user---uid---42---amy" or
		 * "user---12---amy---301---300---77".
		 */
		private String mUrl;

		GameSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {

			// Link targets are "---"-separated. A part at index 1 equal to "uid" means a profile
			// link with the user id at index 2. Otherwise indices 1 to 5 hold the article id,
			// nickname, reply comment id, parent comment id and replier user id, so such links
			// need at least six parts.
			String[] s = mUrl.split("---");
			if (s[1].equals("uid")) {
				Intent intent = new Intent(ArticalDetailActivity.this,
						UserPerHomePageActivity.class);
				intent.putExtra("otheruid", s[2]);
				startActivity(intent);
				EventHook.getInstance(ArticalDetailActivity.this)
				.sendEventMsg("对文章评论", uid, s[2]);
			} else {
				// For example, "user---12---amy---301---300---77" gives article 12, nickname amy,
				// reply comment 301, parent 300 and user 77.
				artical_id = s[1];
				comment_nickname = s[2];
				reply_comment_id = s[3];
				parent_comment_id = s[4];
				String user_id = s[5];
				// The login id is reread from preferences here, so a login done since the screen
				// opened is picked up before the check.
				uid=PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(ArticalDetailActivity.this, "login_userid", "");
				if (uid != null && !"".equals(uid)) {
					// Tapping your own reply opens the delete popup. Tapping anyone else's toggles
					// the reply input.
					if (user_id.equals(uid)) {
						// 解除评论
						initZICommentpop(reply_comment_id);
						// The popup was just rebuilt and is not showing, so it is shown, anchored
						// at the window bottom through inputEt.
						if (commentpop.isShowing()) {
							commentpop.dismiss();
						}

						else {
							commentpop.showAtLocation(inputEt, Gravity.BOTTOM,
									0, 0);
						}
					} else {
						EventHook.getInstance(ArticalDetailActivity.this)
								.sendEventMsg("对用户进行回复", uid, reply_comment_id);
						// The send button is tagged "pinglun" before the input is shown for a
						// reply.
						btnSend.setTag("pinglun");
					
						// An open input closes. A closed one opens empty, with a hint naming the
						// user.
						if (inputLayout.isShown()) { 
							inputEt.clearFocus();
							inputLayout.setVisibility(View.GONE);
						} else {
							inputEt.setText("");
							inputLayout.setVisibility(View.VISIBLE);
                         inputEt.setHint("回复"+comment_nickname);
							inputEt.requestFocus();
						}
					}
				} else {
					Intent intent = new Intent(ArticalDetailActivity.this,
							UserLoginActivity.class);
					startActivity(intent);
				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {

			// Link spans are drawn without underline.
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Article id from the last tapped reply link.
	 */
	public String artical_id = "";
	/**
	 * Nickname from the last tapped reply link, used in the reply hint.
	 */
	String comment_nickname = "";
	
	
	
	/**
	 * ImagesAdapter reads this list directly, with no copy. Changes appear only after the adapter
	 * is notified, and every position it binds must still exist here.
	 */
	List<ProductDetailBean> imagesList = new ArrayList<ProductDetailBean>();
	
	/**
	 * Binds one product card per entry of imagesList. Rows are recycled, so each bind must reset
	 * any visibility that a previous row may have changed.
	 */
	private class ImagesAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One card per product in imagesList.
			return imagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			ImageViewHolder holder;
			if (convertView == null) {

				// A new row looks its views up once and keeps them in the holder.
				holder = new ImageViewHolder();
				convertView = LayoutInflater.from(ArticalDetailActivity.this).inflate(
						R.layout.index_product_img_item_gallery, null);

				holder.img = (ImageView) convertView
						.findViewById(R.id.activity_img);
				holder.load_img = (GifView) convertView
						.findViewById(R.id.load_img);
				// setGifImage loads the animated spinner from the anim drawable.
				holder.load_img.setGifImage(R.drawable.anim);
				// The image view's tag holds its loading spinner, so the load callback can find
				// and hide the spinner from the view alone.
				holder.img.setTag(holder.load_img);
				holder.price = (TextView) convertView.findViewById(R.id.product_price);
				holder.nickname = (TextView) convertView.findViewById(R.id.product_name);
				holder.butlayout = (RelativeLayout) convertView.findViewById(R.id.buy_layout);
				holder.prod_name = (TextView) convertView.findViewById(R.id.prod_all_name);
				
				convertView.setTag(holder);
			} 
			else 
			{
				holder = (ImageViewHolder) convertView.getTag();
			}
			
			// A recycled row may have had its spinner hidden by an earlier completed load, so it
			// is shown again before the new image starts loading.
			holder.load_img.setVisibility(View.VISIBLE);
	
			
			// The full product name is written only when it is non-empty.
			if(imagesList.get(position).prod_name != null && imagesList.get(position).prod_name.equals("") == false)
			{
				holder.prod_name.setText(imagesList.get(position).prod_name);
			}
			
			// The buy area appears only when there is a non-null, non-empty buy_url. The click
			// listener is replaced on every bind, so it always uses this row's position rather
			// than the one the recycled view was first built for.
			if(imagesList.get(position).buy_url != null && imagesList.get(position).buy_url.equals("") == false)
			{
				holder.butlayout.setVisibility(View.VISIBLE);
				holder.butlayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Logs the buy tap with the stored login user id, which defaults to ""
						// when none is saved, and the target URL, before opening the in-app buy
						// page.
						EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章详情页-宝贝购买button点击", PreferenceUtil.getAgency(ArticalDetailActivity.this).getShared(ArticalDetailActivity.this, "login_userid", ""), imagesList.get(position).buy_url);
						
						Intent intent = new Intent(ArticalDetailActivity.this, BuyWebActivity.class);
						intent.putExtra("buy_url", imagesList.get(position).buy_url);
						startActivity(intent);
					}
				});
			}
			else
			{
				holder.butlayout.setVisibility(View.GONE);
			}
			
			// The short name is shown only when non-empty, and hidden otherwise.
			if(imagesList.get(position).prod_nickname != null && imagesList.get(position).prod_nickname.equals("") == false)
			{
				holder.nickname.setText(imagesList.get(position).prod_nickname);
				holder.nickname.setVisibility(View.VISIBLE);
			}
			else
			{
				holder.nickname.setVisibility(View.GONE);
			}
			
			// The price gets a yen-sign prefix.
			holder.price.setText("￥"+imagesList.get(position).prod_price);
			
			// On success the callback clears the placeholder background, hides the spinner found
			// through the view's tag, and shows the bitmap.
			imageloader.displayImage(imagesList.get(position).prod_pic,
					holder.img, options, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((ImageView) view).setBackgroundResource(0);
							((GifView)view.getTag()).setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});

			return convertView;
		}
	}
	/**
	 * Caches the row's child views so recycled rows skip repeated findViewById calls.
	 */
	static class ImageViewHolder {
		/**
		 * Product image, whose tag holds load_img.
		 */
		private ImageView img;
		private GifView load_img;
		private TextView price;
		private TextView nickname;
		private TextView prod_name;
		private RelativeLayout butlayout;
	}
	/**
	 * Keeps the six page dots in step with the pager. Selecting page n, for n from 1 to 5,
	 * rebuilds grid gView(n+1) from expressionImages n and expressionImageNames n. Page 0 only
	 * updates the dots.
	 */
	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Only page selection is handled. Scroll state and progress need no reaction.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Every case first sets its own dot focused and the other five plain.
			switch (arg0) {
			// Page 0's grid was filled when the pager was built, so only the dots change.
			case 0:

				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));

				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));

				// The adapter and listener are rebuilt each time this page is selected, not once.
				// Pages 1 to 4 always show 28 cells, so their image arrays need at least 28
				// entries or this loop throws ArrayIndexOutOfBoundsException.
				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem2 = new HashMap<String, Object>();
					listItem2.put("image", expressionImages1[i]);
					listItems2.add(listItem2);
				}

				SimpleAdapter simpleAdapter1 = new SimpleAdapter(
						ArticalDetailActivity.this, listItems2, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView2.setAdapter(simpleAdapter1);

				gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						// Position is always below 28 here. With an array of 28 or more, the
						// modulo leaves the index unchanged, for example 27 % 28 = 27. The name
						// lookup below uses position with no modulo, so the name array needs at
						// least as many entries as the grid has cells.
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages1[position
										% expressionImages1.length]);

						ImageSpan imageSpan = new ImageSpan(
								ArticalDetailActivity.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames1[position]);
						// The cell named "[b27]" works as a delete key through Utils.delEditText,
						// and nothing is inserted for it.
						if (spannableString.toString().equals("[b27]")) {
							Utils.delEditText(inputEt);
						} else {
							// The span covers the whole name code, so the field's text keeps the
							// textual code while the picture is drawn in its place.
							// SPAN_EXCLUSIVE_EXCLUSIVE stops text typed right before or after the
							// code from joining the span.
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames1[position].length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							inputEt.append(spannableString);
						}
					}

				});
				break;
			// Page 2 shows expressionImages2 in gView3.
			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));

				List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem3 = new HashMap<String, Object>();
					listItem3.put("image", expressionImages2[i]);
					listItems3.add(listItem3);
				}

				SimpleAdapter simpleAdapter3 = new SimpleAdapter(
						ArticalDetailActivity.this, listItems3, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView3.setAdapter(simpleAdapter3);

				gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages2[position
										% expressionImages2.length]);

						ImageSpan imageSpan = new ImageSpan(
								ArticalDetailActivity.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames2[position]);
						// On this page the delete cell is the one named "[c27]".
						if (spannableString.toString().equals("[c27]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames2[position].length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

							inputEt.append(spannableString);
						}
					}

				});
				break;
			// Page 3 shows expressionImages3 in gView4.
			case 3:
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));

				List<Map<String, Object>> listItems4 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem4 = new HashMap<String, Object>();
					listItem4.put("image", expressionImages3[i]);
					listItems4.add(listItem4);
				}
				SimpleAdapter simpleAdapter4 = new SimpleAdapter(
						ArticalDetailActivity.this, listItems4, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView4.setAdapter(simpleAdapter4);

				gView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages3[position
										% expressionImages3.length]);

						ImageSpan imageSpan = new ImageSpan(
								ArticalDetailActivity.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames3[position]);
						// On this page the delete cell is the one named "[d27]".
						if (spannableString.toString().equals("[d27]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames3[position].length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
							inputEt.append(spannableString);
						}
					}

				});
				break;
			// Page 4 shows expressionImages4 in gView5.
			case 4:
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));

				List<Map<String, Object>> listItems5 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem5 = new HashMap<String, Object>();
					listItem5.put("image", expressionImages4[i]);
					listItems5.add(listItem5);
				}

				SimpleAdapter simpleAdapter5 = new SimpleAdapter(
						ArticalDetailActivity.this, listItems5, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView5.setAdapter(simpleAdapter5);

				gView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages4[position
										% expressionImages4.length]);

						ImageSpan imageSpan = new ImageSpan(
								ArticalDetailActivity.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames4[position]);
						// On this page the delete cell is the one named "[e27]".
						if (spannableString.toString().equals("[e27]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames4[position].length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

							inputEt.append(spannableString);
						}
					}

				});
				break;
			// Page 5 shows expressionImages5 in gView6.
			case 5:
				page5.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));

				List<Map<String, Object>> listItems6 = new ArrayList<Map<String, Object>>();

				// The last page has only 20 cells, so expressionImages5 and expressionImageNames5
				// need at least 20 entries.
				for (int i = 0; i < 20; i++) {
					Map<String, Object> listItem6 = new HashMap<String, Object>();
					listItem6.put("image", expressionImages5[i]);
					listItems6.add(listItem6);
				}
				SimpleAdapter simpleAdapter6 = new SimpleAdapter(
						ArticalDetailActivity.this, listItems6, R.layout.singleexpression,
						new String[] { "image" }, new int[] { R.id.image });
				gView6.setAdapter(simpleAdapter6);

				gView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						Bitmap bitmap = null;
						// A new bitmap is decoded from resources on every tap. It is not cached
						// between taps.
						bitmap = BitmapFactory.decodeResource(getResources(),
								expressionImages5[position
										% expressionImages5.length]);

						ImageSpan imageSpan = new ImageSpan(
								ArticalDetailActivity.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames5[position]);
						// On this 20-cell page the delete cell is the one named "[f19]".
						if (spannableString.toString().equals("[f19]")) {
							Utils.delEditText(inputEt);
						} else {
							spannableString.setSpan(imageSpan, 0,
									expressionImageNames5[position].length(),
									Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

							inputEt.append(spannableString);
						}
					}

				});
				break;
			}
		}
	}




	/**
	 * Renders up to ten replies of one comment as HTML lines: the author link, then for a reply to
	 * a reply the reply word and the replied-to user's link, a colon, and the content with mention
	 * links and emoticons.
	 */
	class ItemlistAdaptet extends BaseAdapter {
		/**
		 * Replies of one comment, as given to the constructor.
		 */
		public ArticalCommentBean[] commentlist;
		
		public ItemlistAdaptet(ArticalCommentBean[] commentlist){
			this.commentlist = commentlist;
		}

		@Override
		public int getCount() {
			// At most 10 comments are shown, whatever the array length.
			if (commentlist.length <= 10){
				return commentlist.length;
			}else{
				return 10;
			}
			

		}

		@Override
		public Object getItem(int arg0) {
			// Returns the position, not the comment bean.
			return arg0;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// The inner ViewHolder caches the single text view.
			ViewHolder viewHolder;
			if(convertView == null){
				viewHolder =  new ViewHolder();
				convertView = LayoutInflater.from(ArticalDetailActivity.this).inflate(R.layout.item_item, null);
				viewHolder.comment_to_comment=(TextView) convertView.findViewById(R.id.comment_to_comment);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Typeface.create looks the family up by name. A device without that family gets the
			// default family in bold.
			Typeface typeFace = Typeface.create("微软雅黑", Typeface.BOLD); 
			viewHolder.comment_to_comment.setTypeface(typeFace);
			// 12 scaled pixels.
			viewHolder.comment_to_comment.setTextSize(12.0F);
			StringBuffer s = new StringBuffer();
			
			//回复文章id---昵称---回复的评论的id---上一级父评论的id---被回复的人的uid
	    	String tagStr;
			// The author nickname is escaped before it goes into the markup. Every reply must have
			// an author, since its nickname and uid are read here.
			String authorNickname = escapeHtml(commentlist[position].getAuthor().getNickname());
			// The tag name itself carries the ids, separated by "---", because Html.fromHtml hands
			// unknown tag names to UserTagHandler. A plain comment has five fields ending in the
			// author uid; the replied-to tag below ends in that user's uid.
			if(commentlist[position].reply_comment_id.equals("0")) {
	    		// For example, article 12, nickname "a my", comment 301, parent 300 and author 77
	    		// give "12---amy---301---300---77". Spaces are removed from the tag copy of the
	    		// name but kept in the shown text.
	    		tagStr = commentlist[position].getArticalId()+"---"+ String.valueOf(authorNickname).replace(" ", "")+"---"+ commentlist[position].getCommentId()+"---"+ commentlist[position].getParentCommentId()+"---"+commentlist[position].getAuthor().getUid();
				s.append("<user---"+tagStr+"><font color="+"#93A6BC"+">"+ authorNickname+"</font></user---"+tagStr+">");
				s.append(":");
	    	}else {
	    		tagStr = commentlist[position].getArticalId()+"---"+ String.valueOf(authorNickname).replace(" ", "")+"---"+ commentlist[position].getCommentId()+"---"+ commentlist[position].getParentCommentId()+"---"+commentlist[position].getAuthor().getUid();
				// The empty bb tag has no "user" in its name, so UserTagHandler ignores it and it
				// adds nothing to the text.
				s.append("<bb></bb><user---"+tagStr+"><font color="+"#93A6BC"+">"+ authorNickname+"</font></user---"+tagStr+">");
				s.append("回复");
				
				
				// 回复文章的评论
				String replyNickname = escapeHtml(commentlist[position].reply_comment_nickname);
				// The second link points at the replied-to user, with reply_comment_id and
				// reply_comment_uid in the comment-id and uid positions.
				String replyTagStr = commentlist[position].getArticalId()+"---"+ String.valueOf(replyNickname).replace(" ", "")+"---"+ commentlist[position].reply_comment_id+"---"+ commentlist[position].getParentCommentId()+"---"+ commentlist[position].reply_comment_uid;
				s.append("<user---"+replyTagStr+"><font color="+"#93A6BC"+">"+ replyNickname+"</font></user---"+replyTagStr+">");
				s.append(":");
	    	}
			
	    	// The content is HTML-encoded before any markup is added, so user text cannot form
	    	// tags. Newlines become <br/> only after encoding, so the break survives.
	    	String htmlContent = TextUtils.htmlEncode(commentlist[position].getContent());
			htmlContent = htmlContent.replace("\n", "<br/>");
	    	if(htmlContent != null && commentlist[position].mention_nicknames != null && commentlist[position].mention_uids != null){
				String uids[] = commentlist[position].mention_uids.split("\\|");
				String nicks[] = commentlist[position].mention_nicknames.split("\\|");
				// Nicknames and uids are paired by index, so mention_uids needs at least as many
				// entries as mention_nicknames. The loop stops at the first empty nickname.
				for (int i = 0; i < nicks.length; i++) {
					if(null == nicks[i] || nicks[i].equals("")) break;
					// The nickname is escaped to match the already-encoded content. Only the first
					// "@nick" is turned into a link.
					String nick = escapeHtml(nicks[i]);
					if (htmlContent.contains("@" + nick)) {
						// Mention tags carry "uid", the uid and the nickname, split by "---" like
						// the others.
						String uidTagStr = "uid---" + escapeHtml(uids[i]) + "---" + nick;
						// Mention tag fields are "uid", the escaped uid and the escaped nickname.
						String sss ="<user---"+uidTagStr+"><font color="+"#93A6BC"+"><bb>@"+"</bb>" + nick+"</font></user---"+uidTagStr+">";
						// 昵称和替换内容按字面处理
						htmlContent = htmlContent.replaceFirst(Pattern.quote("@" + nick), Matcher.quoteReplacement(sss));
					}
				}
	    	}
	    	
	    	// Face images are substituted after the mention markup is in place.
	    	s.append(BitmapUtil.replaceFaceImg(ArticalDetailActivity.this, htmlContent, ActivityUtil.biaoqing_zhengze));
	    	
	    	// fromHtml turns the string into spans: emoticons through imageGetter and user tags
	    	// through uTagHandler.
	    	viewHolder.comment_to_comment.setText(Html.fromHtml(s.toString(),imageGetter,uTagHandler));	
	    	viewHolder.comment_to_comment.setMovementMethod(new LinkMovementMethod());
			// Order matters: setting LinkMovementMethod makes the TextView focusable, so focus is
			// cleared afterwards to keep the list row's own clicks working.
			viewHolder.comment_to_comment.setFocusable(false);
			
			return convertView;
		}
		class ViewHolder{
			TextView comment_to_comment;
		}
	}
	

	/**
	 * Null passes through unchanged.
	 */
	private static String escapeHtml(String text) {
		// For example, "a<b" becomes "a&lt;b".
		return text == null ? null : TextUtils.htmlEncode(text);
	}
	
	
	/**
	 * Share result listener holding the article title and id for the completion event. Only WeChat
	 * and WeChat Moments results reach handler.
	 */
	private class OneKeyShareCallback implements PlatformActionListener {
		
		private String articleID;
		private String articleTitle;
		
		public OneKeyShareCallback(String articleTitle,String articleID) {
			this.articleID = articleID;
			this.articleTitle = articleTitle;
		}
		
		@Override
		public void onCancel(Platform plat, int action) {
			// Only WeChat platforms report back: message 0 means cancel, 1 means complete and 2
			// means error.
			if(Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())){
				handler.sendEmptyMessage(0);
			}
		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> res) {
			if(Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())){
				// plat is concatenated directly, so the event name uses the platform object's
				// string form.
				EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg(plat+"分享", uid, articleTitle+"---"+articleID);
				
				handler.sendEmptyMessage(1);
			};
		}

		@Override
		public void onError(Platform plat, int action, Throwable t) {
			if(Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())){
				handler.sendEmptyMessage(2);
			}
		
		}
	}

	/**
	 * Html.TagHandler that turns each pair of user tags into a GameSpan over the text emitted
	 * between them.
	 */
	public class UserTagHandler implements Html.TagHandler {
		/**
		 * Output length when the last user tag opened.
		 */
		private int startIndex = 0;
		/**
		 * Output length when it closed.
		 */
		private int stopIndex = 0;
		private WeakReference<ArticalDetailActivity> activityWeakReference;

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			// Any tag whose name contains "user" is handled, and a tag is only recognised through
			// this substring.
			if (tag.contains("user")) {
				// An opening tag records where the link text starts. The closing tag spans from
				// there to the current end.
				if (opening) {
					startGame(tag, output, xmlReader);
				} else {
					endGame(tag, output, xmlReader);
				}
			}
		}
		/**
		 * A single start index is kept, so user tags must never nest. The rows built here always
		 * close one before opening the next.
		 */
		public void startGame(String tag, Editable output, XMLReader xmlReader) {
            // The link text begins at the current end of the output.
            startIndex = output.length();
        }


        public void endGame(String tag, Editable output, XMLReader xmlReader) {
            // At the closing tag, the output end marks where the link text stops.
            stopIndex = output.length();
			// The span covers exactly the text emitted between the opening and closing tag, and
			// keeps the full tag string so the ids can be recovered later.
			output.setSpan(new GameSpan(tag),startIndex, stopIndex,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
	}

	
}
