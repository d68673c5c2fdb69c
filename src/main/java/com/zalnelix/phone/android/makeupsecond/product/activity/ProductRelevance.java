/*
 * Shows the articles and questions related to a keyword from the launching intent, as two
 * pull-to-refresh lists behind two tabs. Each list pages over HTTP through its own loader:
 * pull-down clears the list and reloads from offset zero, and pull-up appends the next page at the
 * current list size until an empty reply marks the end. The shared isBoolean flag stops either
 * list from starting a second page while one is pending. Article rows carry like, favorite,
 * comment and share actions; like and favorite send a toggle request and patch both the row and
 * its bean from the reply. Share results for WeChat come back through a main-thread Handler, and
 * onDestroy cancels the outstanding requests and any queued handler messages.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ant.liao.GifView;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase.Mode;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.core.BitmapSize;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskDetail;
import com.zalnelix.phone.android.makeupsecond.ask.bean.QuestionListBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.share.common.MakeupShareContentCustomizeCallback;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 宝贝关联
 */
public class ProductRelevance extends BaseActivity {

	// 等待进度对话框
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	// 页面整体显示异常
	@ViewInject(R.id.request_error_layout)
	LinearLayout request_error_layout;
	/**
	 * Tab labels; each click handler below recolors both labels and shows only its own list.
	 */
	@ViewInject(R.id.product_article)
	TextView product_article;
	@ViewInject(R.id.product_ask)
	TextView product_ask;
	/**
	 * Article list and question list; the tab handlers keep exactly one of them visible.
	 */
	@ViewInject(R.id.article_listview)
	PullToRefreshListView article_listview;
	@ViewInject(R.id.ask_listview)
	PullToRefreshListView ask_listview;

	/**
	 * Page size sent as the row count by both loaders; a pull-up asks for this many items starting
	 * at the current list size.
	 */
	private String row = "10"; // 每页条数
	private String rowAsk = "10";
	private float xDown = 0;
	private float yDown = 0;
	private float xMove = 0;
	private float yMove = 0;

	/**
	 * Backing list of the article adapter; its size is the offset of the next pull-up page, and
	 * the like, favor, comment and share handlers index into it by row position.
	 */
	private List<ArticalBean> articledatalist = new ArrayList<ArticalBean>();
	private ArticleListAdapter articlelistadapter;
	private AskListAdapter asklistadapter;
	/**
	 * Backing list of the question adapter; its size gives the offset of the next question page.
	 */
	private ArrayList<QuestionListBean> askdatalist = new ArrayList<QuestionListBean>();
	// 上拉加载下拉刷新任务，所以必须声明一个标志位确保不会重复加载已经获得的数据
	private boolean isBoolean = false;
	// 判断是不是已经到了最后一页了，不再加载了
	private boolean isOver = false;
	/**
	 * Counterpart of isOver for the question list: set when a page reply body is empty while the
	 * list already holds items, and cleared by a pull-down refresh.
	 */
	private boolean isAskOver = false;
	// 是否爬取过热点话题数据
	private boolean isHotFragmentLoaded = false;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * canZan gates the favorite toggle and canLike gates the like toggle; each is false from
	 * request start until its reply or failure, so taps during a pending toggle are ignored.
	 */
	private boolean canZan = true;
	private boolean canLike = true;
	private String order;
	/**
	 * Handles of the latest requests, kept so onDestroy can cancel them; each new request replaces
	 * the previous handle.
	 */
	HttpHandler<String> articalHandler, askHandler;
	HttpHandler<String> likeHandler, favorHandler;
	/**
	 * Search keyword from the intent extra; it becomes null when the extra is absent, and the URL
	 * builders then send an empty parameter.
	 */
	String keyword = "";

	/**
	 * Message codes for the share handler; OneKeyShareCallback posts the literal values 0, 1 and
	 * 2, which must stay equal to these constants.
	 */
	private static final int CANCEL = 0;
	private static final int SUCCESS = 1;
	private static final int FAIL = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_relevance_layout);
		ViewUtils.inject(this);
		getIntentInfo();
		setTitle("宝贝关联");
		initTitleBackView();
		initView();
		refArticleListdata(true);
		refAskListdata(false);
	}

	public void getIntentInfo() {
		// Any exception while reading the extra is swallowed, which leaves keyword at its previous
		// value.
		try {
			keyword = this.getIntent().getStringExtra("keyword");
		} catch (Exception e) {
		}
	}

	/**
	 * Highlights the article tab, dims the question tab, swaps list visibility and reports the
	 * click with the stored login user id, which is empty when logged out.
	 */
	@OnClick(R.id.product_article)
	public void product_articleClick(View view) {
		product_article.setBackgroundColor(getResources().getColor(R.color.ask_tab_focus));
		product_article.setTextColor(Color.WHITE);
		product_ask.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
		product_ask.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
		article_listview.setVisibility(View.VISIBLE);
		ask_listview.setVisibility(View.GONE);

		EventHook.getInstance(this).sendEventMsg("宝贝关联-相关文章button点击",
				PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), "");
	}

	/**
	 * Mirror of the article tab handler for the question tab.
	 */
	@OnClick(R.id.product_ask)
	public void product_askClick(View view) {
		product_ask.setBackgroundColor(getResources().getColor(R.color.ask_tab_focus));
		product_ask.setTextColor(Color.WHITE);
		product_article.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
		product_article.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
		ask_listview.setVisibility(View.VISIBLE);
		article_listview.setVisibility(View.GONE);

		EventHook.getInstance(this).sendEventMsg("宝贝关联-相关问答button点击",
				PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), "");
	}

	public void initView() {
		// Both adapters wrap the activity's own data lists, so the loaders only change those lists
		// and call notifyDataSetChanged. Mode.BOTH enables pull-down refresh and pull-up load-more
		// on each list.
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
		// Image loading pauses while either list is scrolled or flung, and resumes when it stops.
		article_listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		ask_listview.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
		article_listview.setMode(Mode.BOTH);
		articlelistadapter = new ArticleListAdapter(articledatalist);
		article_listview.setAdapter(articlelistadapter);
		article_listview.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refArticleListdata(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// When a page is already pending on either list, or the end has been reached, the
				// pull animation ends without a request.
				if (isBoolean) {
					article_listview.onRefreshComplete();
					return;
				}
				if (isOver) {
					article_listview.onRefreshComplete();
					return;
				}
				// Set before the request and cleared in onSuccess, so a second pull-up while a
				// page is loading returns at once instead of asking for the same offset twice.
				// This flag is shared with the ask list.
				isBoolean = true;
				refArticleListdata(false);
			}
		});
		article_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Uses parent.getItemAtPosition rather than indexing articledatalist directly, so
				// the lookup goes through the list view's own position mapping.
				Object obj = parent.getItemAtPosition(position);
				ArticalBean obj1 = (ArticalBean) obj;
				Intent intent = new Intent(ProductRelevance.this, ArticalDetailActivity.class);
				// The detail screen receives only the article id under "aid".
				intent.putExtra("aid", obj1.getId());
				startActivity(intent);
			}
		});

		ask_listview.setMode(Mode.BOTH);
		asklistadapter = new AskListAdapter(askdatalist);
		ask_listview.setAdapter(asklistadapter);
		ask_listview.setOnRefreshListener(new OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refAskListdata(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Because isBoolean is shared, this pull-up is also refused while an article page
				// is still loading.
				if (isBoolean) {
					ask_listview.onRefreshComplete();
					return;
				}
				if (isAskOver) {
					ask_listview.onRefreshComplete();
					return;
				}
				isBoolean = true;
				refAskListdata(false);
			}
		});
		ask_listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				QuestionListBean obj1 = (QuestionListBean) obj;

				Intent intent = new Intent(ProductRelevance.this, AskDetail.class);
				// The question detail screen receives only question_id.
				intent.putExtra("question_id", obj1.question_id);
				startActivity(intent);
			}
		});
	}

	/**
	 * 刷新文章数据
	 */
	public void refArticleListdata(boolean isRef) {
		// isRef true resets isOver, clears the list and requests offset 0; false requests from
		// articledatalist.size(). The placeholders get keyword, offset, row and the inherited uid,
		// each URL-encoded, with a null becoming empty. Example: with 20 items loaded and row
		// "10", a pull-up sends start 20 and gets the next ten items.
		String url = HttpURLString.INDEX_ARTICLE_SEARCH;
		int start = 0;
		if (!isRef) {
			start = articledatalist.size();
		} else {
			isOver = false;
			articledatalist.clear();
			// Notifying right after the clear empties the visible rows before the request starts.
			articlelistadapter.notifyDataSetChanged();
		}
		try {
			url = MessageFormat.format(url, keyword == null ? "" : URLEncoder.encode(keyword, "UTF-8"), ""
					+ start == null ? "" : URLEncoder.encode(start + "", "UTF-8"), row == null ? "" : URLEncoder.encode(
					row, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The timeout is 20000 ms, and a cache expiry of 0 makes each page request go to the
		// network instead of reusing a cached GET reply.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);

		url = StringUtil.addUrlVersion(this, url);
		articalHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isBoolean = false;
				// Failure releases the page flag and ends the pull animation, leaving the list as
				// it was.
				article_listview.onRefreshComplete();
				loading_layout.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {
				// The loading overlay appears for a refresh and for any load into an empty list,
				// so a pull-up on a non-empty list shows only the pull footer.
				if (isRef) {
					loading_layout.setVisibility(View.VISIBLE);
				}
				if (articledatalist.size() == 0) {
					loading_layout.setVisibility(View.VISIBLE);
				}
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loading_layout.setVisibility(View.GONE);
				// A non-empty body that parses to no items shows the error layout only when
				// nothing is loaded yet; an empty body on a non-empty list counts as the last page
				// and sets isOver, which blocks pull-ups until the next refresh.
				if (arg0.result != null && !arg0.result.equals("")) {
					List<ArticalBean> templist = AnalysisJsonUtil.IndexArticleParseResult(arg0.result);
					if (templist == null || templist.size() == 0) {
						if (articledatalist.size() == 0) {
							request_error_layout.setVisibility(View.VISIBLE);
						}
					} else {
						// New items are appended, so the next offset becomes the old size plus the
						// page length.
						articledatalist.addAll(templist);
						articlelistadapter.notifyDataSetChanged();
					}
				} else {
					if (articledatalist.size() != 0) {
						isOver = true;
					}
				}
				// isBoolean is cleared on success and on failure; otherwise pull-ups on both lists
				// would stay blocked.
				isBoolean = false;
				article_listview.onRefreshComplete();
				isHotFragmentLoaded = true;
			}
		});
	}

	/**
	 * 刷新问题数据
	 */
	public void refAskListdata(boolean isRef) {
		// Same paging as the article loader against the question endpoint, sending keyword, the
		// current askdatalist size as offset, and row; no uid is sent. The offset is read after
		// any refresh has cleared the list, so a refresh always asks from 0.
		String url = HttpURLString.PRODUCT_ASK;
		if (!isRef) {
			askdatalist.size();
		} else {
			isAskOver = false;
			askdatalist.clear();
			asklistadapter.notifyDataSetChanged();
		}
		try {
			url = MessageFormat.format(url, keyword == null ? "" : URLEncoder.encode(keyword, "UTF-8"), askdatalist
					.size()
					+ "" == null ? "" : URLEncoder.encode(askdatalist.size() + "", "UTF-8"),
					row == null ? "" : URLEncoder.encode(row, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);

		url = StringUtil.addUrlVersion(this, url);
		askHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Failure releases the shared page flag, ends the pull animation and hides the
				// overlay, leaving the question list untouched.
				isBoolean = false;
				ask_listview.onRefreshComplete();
				loading_layout.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {
				if (isRef) {
					loading_layout.setVisibility(View.VISIBLE);
				}
				if (askdatalist.size() == 0) {
					loading_layout.setVisibility(View.VISIBLE);
				}
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loading_layout.setVisibility(View.GONE);
				// Unlike the article loader, a reply with no parsed questions shows no error
				// layout; the list simply stays as it is.
				if (arg0.result != null && !arg0.result.equals("")) {
					ArrayList<QuestionListBean> templist = AnalysisJsonUtil.getQuestionListFromJSON(arg0.result);
					if (templist == null || templist.size() == 0) {
					} else {
						askdatalist.addAll(templist);
						asklistadapter.notifyDataSetChanged();
					}
				} else {// 这个是数据爬分页完的标志
					// An empty body while questions are already shown marks the end of paging for
					// this list only.
					if (askdatalist.size() != 0) {
						isAskOver = true;
					}
				}
				isBoolean = false;
				ask_listview.onRefreshComplete();
				loading_layout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Scales by the display density and rounds half away from zero: at density 1.5, 7 dip gives
	 * 10.5 + 0.5 = 11 px, and -3 dip gives -4.5 - 0.5 = -5 px.
	 */
	public static int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	/**
	 * Binds ArticalBean rows to the home_beauty_list_item layout and wires the like, favorite,
	 * comment and share actions per row. The constructor prepares two BitmapDisplayConfig size
	 * limits, one at full screen width and one at half width, both using the beauty-list image
	 * height passed through convertDipOrPx.
	 */
	public class ArticleListAdapter extends BaseAdapter {
		private List<ArticalBean> article;
		private BitmapDisplayConfig configFull;
		private BitmapDisplayConfig configHalf;

		ArticleListAdapter(List<ArticalBean> article) {
			this.article = article;
			configFull = new BitmapDisplayConfig();
			configHalf = new BitmapDisplayConfig();
			WindowManager manager = getWindowManager();
			int height = getResources().getDimensionPixelSize(R.dimen.makeup_beautylist_img_height);
			configFull.setBitmapMaxSize(new BitmapSize(manager.getDefaultDisplay().getWidth(), convertDipOrPx(
					ProductRelevance.this, height)));
			configHalf.setBitmapMaxSize(new BitmapSize(manager.getDefaultDisplay().getWidth() / 2, convertDipOrPx(
					ProductRelevance.this, height)));
		}

		@Override
		public int getCount() {
			return article.size();
		}

		@Override
		public Object getItem(int position) {
			return article.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ArticleViewHolder holder;
			// A newly inflated row looks up every child once and stores it in the holder. Each
			// GifView spinner is set as the tag of its ImageView, so the image listeners can find
			// and hide it through view.getTag().
			if (convertView == null) {
				holder = new ArticleViewHolder();
				convertView = LayoutInflater.from(ProductRelevance.this).inflate(R.layout.home_beauty_list_item, null);
				holder.authorAvatar = (ImageView) convertView.findViewById(R.id.item_author_avatar);
				holder.authorView = (TextView) convertView.findViewById(R.id.item_author);
				holder.addTimeView = (TextView) convertView.findViewById(R.id.item_time);

				holder.item_zan_count = (TextView) convertView.findViewById(R.id.item_zan_count);
				holder.item_img_zan = (ImageView) convertView.findViewById(R.id.item_img_zan);
				holder.item_zan_ll = (LinearLayout) convertView.findViewById(R.id.item_zan_ll);

				holder.imgsLayout = (LinearLayout) convertView.findViewById(R.id.item_ll_imgs);
				holder.imgLeft = (ImageView) convertView.findViewById(R.id.item_img_left);
				holder.imgRight = (ImageView) convertView.findViewById(R.id.item_img_right);
				holder.imgFull = (ImageView) convertView.findViewById(R.id.item_img_full);
				holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
				holder.load_image_right = (GifView) convertView.findViewById(R.id.load_image_right);
				holder.load_image_right.setGifImage(R.drawable.anim);
				holder.load_image_full = (GifView) convertView.findViewById(R.id.load_image_full);
				holder.load_image_full.setGifImage(R.drawable.anim);
				holder.load_image_left = (GifView) convertView.findViewById(R.id.load_image_left);
				holder.load_image_left.setGifImage(R.drawable.anim);
				holder.imgLeft.setTag(holder.load_image_left);
				holder.imgRight.setTag(holder.load_image_right);
				holder.imgFull.setTag(holder.load_image_full);
				holder.favorView = (TextView) convertView.findViewById(R.id.item_favor_count);
				holder.imgFavor = (ImageView) convertView.findViewById(R.id.item_img_favor);
				holder.shareView = (TextView) convertView.findViewById(R.id.item_share_count);
				holder.favorLayout = (LinearLayout) convertView.findViewById(R.id.item_favor_ll);
				holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
				holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.item_share_ll);
				convertView.setTag(holder);
			} else {
				holder = (ArticleViewHolder) convertView.getTag();
			}
			// A recycled row may have had its spinners hidden by an earlier load, so all three are
			// shown again before the new images start.
			holder.load_image_full.setVisibility(View.VISIBLE);
			holder.load_image_left.setVisibility(View.VISIBLE);
			holder.load_image_right.setVisibility(View.VISIBLE);
			final ArticalBean artical = article.get(position);
			final ArticleViewHolder holder1 = holder;
			// Listeners are set again on every bind, so a recycled row acts on the current
			// position and bean rather than the ones it was first built for.
			holder.favorLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A missing or empty stored login id sends the user to the login screen
					// instead of sending the favorite request.
					if (canZan == true) {
						uid = PreferenceUtil.getAgency(ProductRelevance.this).getShared(ProductRelevance.this,
								"login_userid", "");
						if (uid == null || "".equals(uid)) {
							Intent intent = new Intent(ProductRelevance.this, UserLoginActivity.class);
							startActivity(intent);
						} else {
							doFavor2(holder1.favorLayout, artical.getId(), position);
						}
					}
				}
			});
			// is_like "1" means liked; any other value, including null, shows the unliked icon.
			if ("1".equals(artical.userFlag.is_like)) {
				holder.item_img_zan.setImageResource(R.drawable.zan);
			} else {
				holder.item_img_zan.setImageResource(R.drawable.zan_no);
			}
			holder.item_zan_count.setText(artical.count_like);
			holder.item_zan_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (canLike) {
						uid = PreferenceUtil.getAgency(ProductRelevance.this).getShared(ProductRelevance.this,
								"login_userid", "");
						if (uid == null || "".equals(uid)) {
							Intent intent = new Intent(ProductRelevance.this, UserLoginActivity.class);
							startActivity(intent);
						} else {
							doLike(holder1.item_zan_ll, artical.getId(), position);
						}
					}
				}
			});
			holder.commentLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doComment(holder1.commentLayout, position);
				}
			});
			holder.shareLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					doShare(holder1.shareLayout, position);
				}
			});
			AuthorInfoBean authorInfo = artical.getAuthor();
			// A missing author falls back to the app name and the default avatar. Otherwise the
			// default avatar is set first, so a recycled row shows no stale avatar while the new
			// one loads.
			if (authorInfo == null) {
				holder.authorView.setText(R.string.app_name);
				holder.authorAvatar.setImageResource(R.drawable.avatar_default);
			} else {
				holder.authorAvatar.setImageResource(R.drawable.avatar_default);
				imageLoader.displayImage(authorInfo.getAvatar(), holder.authorAvatar);
				holder.authorView.setText(authorInfo.getDisplayName());
			}
			holder.addTimeView.setText(artical.getFormatedAddTime());
			// An empty full image selects the two-half layout, with each half hidden separately
			// when its URL is empty; otherwise only the full image is shown.
			if (StringUtil.isEmpty(artical.getImgFull())) {
				holder.imgFull.setVisibility(View.GONE);
				holder.imgsLayout.setVisibility(View.VISIBLE);
				if (!StringUtil.isEmpty(artical.getImgHalfLeft())) {
					holder.imgLeft.setVisibility(View.VISIBLE);
					imageLoader.displayImage(artical.getImgHalfLeft(), holder.imgLeft, options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									// Once the bitmap arrives, the spinner tagged on this
									// ImageView is hidden and the bitmap is set explicitly.
									super.onLoadingComplete(imageUri, view, loadedImage);
									((GifView) view.getTag()).setVisibility(View.GONE);
									((ImageView) view).setImageBitmap(loadedImage);
								}
							});
				} else {
					holder.imgLeft.setVisibility(View.GONE);
				}
				if (!StringUtil.isEmpty(artical.getImgHalfRight())) {
					holder.imgRight.setVisibility(View.VISIBLE);
					imageLoader.displayImage(artical.getImgHalfRight(), holder.imgRight, options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									((GifView) view.getTag()).setVisibility(View.GONE);
									((ImageView) view).setImageBitmap(loadedImage);
								}
							});
				} else {
					holder.imgRight.setVisibility(View.GONE);
				}
			} else {
				holder.imgFull.setVisibility(View.VISIBLE);
				holder.imgsLayout.setVisibility(View.GONE);
				imageLoader.displayImage(artical.getImgFull(), holder.imgFull, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								((GifView) view.getTag()).setVisibility(View.GONE);// 设置gif不可见
								((ImageView) view).setImageBitmap(loadedImage);
							}
						});
			}
			holder.titleView.setText(artical.getTitle());
			// The favor icon and counts come straight from the bean, which doLike and doFavor2
			// patch before notifying the adapter.
			if (!artical.getUserFlag().isFavor()) {
				holder.imgFavor.setImageResource(R.drawable.icon_nofavor_small);
			} else {
				holder.imgFavor.setImageResource(R.drawable.icon_favor_small);
			}
			holder.favorView.setText(artical.getFavorCount());
			holder.shareView.setText(artical.getShareCount());
			return convertView;
		}
	}

	/**
	 * Binds QuestionListBean rows to the question-and-answer layout, showing each question with
	 * only the first entry of its answer_list.
	 */
	class AskListAdapter extends BaseAdapter {
		ArrayList<QuestionListBean> list;

		public AskListAdapter(ArrayList<QuestionListBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			QuestionListBean obj1 = (QuestionListBean) this.getItem(position);
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductRelevance.this)
						.inflate(R.layout.ask_answer_list_item_laout, null);
				holder = new ViewHolder();
				holder.question_imageView = (ImageView) convertView.findViewById(R.id.question_imageView);
				holder.question_textView = (TextView) convertView.findViewById(R.id.question_textView);
				holder.question_time_textView = (TextView) convertView.findViewById(R.id.question_time_textView);
				holder.question_count_textView = (TextView) convertView.findViewById(R.id.question_count_textView);
				holder.answer_imageView = (ImageView) convertView.findViewById(R.id.answer_imageView);
				holder.answer_textView = (TextView) convertView.findViewById(R.id.answer_textView);
				holder.answer_time_textView = (TextView) convertView.findViewById(R.id.answer_time_textView);
				holder.answer_layout = (LinearLayout) convertView.findViewById(R.id.answer_layout);
				holder.answer_author_textView = (TextView) convertView.findViewById(R.id.answer_author_textView);
				holder.question_author_textView = (TextView) convertView.findViewById(R.id.question_author_textView);
				holder.split_layout = (LinearLayout) convertView.findViewById(R.id.split_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The default avatar is set before any load, so a recycled row does not keep the
			// previous question's avatar.
			if (obj1.author_info != null && obj1.author_info.avatar != null) {
				holder.question_imageView.setImageResource(R.drawable.avatar_default);
				imageLoader.displayImage(obj1.author_info.avatar, holder.question_imageView);
			} else {
				holder.question_imageView.setImageResource(R.drawable.avatar_default);
			}
			holder.question_textView.setText(obj1.question_content);
			if (obj1.add_time != null) {
				// add_time holds seconds, and multiplying by 1000 gives the milliseconds Date
				// expects, so "60" becomes 60000 ms. Long.parseLong throws on non-numeric text, so
				// the field must be digits.
				Date date = new Date(Long.parseLong(obj1.add_time) * 1000);
				String raw_update_date = DateUtils.getFormattedTimeInterval(date);
				holder.question_time_textView.setText(raw_update_date);
			}
			if (obj1.author_info != null) {
				// A non-empty nickname is shown; otherwise the username is shown.
				if (obj1.author_info.nickname != null && !"".equals(obj1.author_info.nickname)) {
					holder.question_author_textView.setText(obj1.author_info.nickname);
				} else {
					holder.question_author_textView.setText(obj1.author_info.username);
				}
			}
			// count_answer is set as text directly, so it must already be a string.
			holder.question_count_textView.setText(obj1.count_answer);
			// The answer block and its divider are hidden when there is no first answer.
			if (obj1.answer_list == null || obj1.answer_list.length == 0 || obj1.answer_list[0] == null
					|| obj1.answer_list[0] == null) {
				holder.answer_layout.setVisibility(View.GONE);
				holder.split_layout.setVisibility(View.GONE);
			} else {
				holder.answer_layout.setVisibility(View.VISIBLE);
				holder.split_layout.setVisibility(View.VISIBLE);
				if (obj1.answer_list[0].author_info != null && obj1.answer_list[0].author_info.avatar != null) {
					holder.answer_imageView.setImageResource(R.drawable.avatar_default);
					imageLoader.displayImage(obj1.answer_list[0].author_info.avatar, holder.answer_imageView);
				} else {
					holder.answer_imageView.setImageResource(R.drawable.avatar_default);
				}
				holder.answer_textView.setText(obj1.answer_list[0].answer_content);
				if (obj1.answer_list[0].add_time != null) {
					Date date = new Date(Long.parseLong(obj1.answer_list[0].add_time) * 1000);
					String raw_update_date = DateUtils.getFormattedTimeInterval(date);
					holder.answer_time_textView.setText(raw_update_date);
				}
				if (obj1.answer_list[0].author_info != null) {
					if (obj1.answer_list[0].author_info.nickname != null
							&& !"".equals(obj1.answer_list[0].author_info.nickname)) {
						holder.answer_author_textView.setText(obj1.answer_list[0].author_info.nickname);
					} else {
						holder.answer_author_textView.setText(obj1.answer_list[0].author_info.username);
					}
				}
			}
			return convertView;
		}

		/**
		 * Cached child views of one question row, filled once per inflated view and read back when
		 * the row is recycled.
		 */
		class ViewHolder {
			ImageView question_imageView;
			TextView question_textView;
			TextView question_time_textView;
			TextView question_count_textView;
			ImageView answer_imageView;
			TextView answer_textView;
			TextView question_author_textView;
			TextView answer_time_textView;
			TextView answer_author_textView;
			LinearLayout answer_layout;
			LinearLayout split_layout;
		}
	}

	/**
	 * 文章点赞/取消赞
	 * 
	 * @param view
	 * @param aid
	 * @param listPosition
	 */
	public void doLike(final View view, String aid, final int listPosition) {
		// Sends a toggle-like request for article aid as the current uid; the reply says which way
		// it went. On success it updates the count and icon inside view, the bean at listPosition
		// and the adapter, and records an analytics event for like or unlike.
		String url = HttpURLString.ARTICLE_ZAN;
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? ""
					: URLEncoder.encode(uid, "UTF-8"), ""
					);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);

		url = StringUtil.addUrlVersion(this, url);
		likeHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				canLike = true;
			}

			@Override
			public void onStart() {
				// canLike is cleared when the request starts and restored on failure or on any
				// reply, so a second tap while a toggle is pending does nothing.
				canLike = false;
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				canLike = true;
				if (arg0.result != null) {
					try {
						JSONObject jsons = new JSONObject(arg0.result);
						// A code of "-1" leaves the UI untouched. A missing code, data or field
						// throws JSONException, which is only printed.
						if (jsons.getString("code").equals("-1")) {
							return;
						}
						JSONObject jsons1 = jsons.getJSONObject("data");
						if (jsons1 != null) {
							String last_operate_type = jsons1.getString("last_operate_type");
							// The views are looked up inside the passed layout, so item_zan_count
							// and item_img_zan must be its descendants.
							TextView item_zan_count = (TextView) view.findViewById(R.id.item_zan_count);
							item_zan_count.setText(jsons1.getString("count_like"));
							ImageView img = (ImageView) view.findViewById(R.id.item_img_zan);
							articledatalist.get(listPosition).count_like = jsons1.getString("count_like");
							// last_operate_type "add_like" means the article is now liked; any
							// other value is treated as an unlike.
							if ("add_like".equals(last_operate_type)) {
								EventHook.getInstance(ProductRelevance.this).sendEventMsg(
										"文章赞", uid, jsons1.getString("article_id"));
								articledatalist.get(listPosition).getUserFlag().is_like = "1";
								img.setImageResource(R.drawable.zan);
							} else {
								EventHook.getInstance(ProductRelevance.this).sendEventMsg(
										"文章取消赞", uid, jsons1.getString("article_id"));
								articledatalist.get(listPosition).getUserFlag().is_like = "0";
								img.setImageResource(R.drawable.zan_no);
							}
							// notifyDataSetChanged redraws from the patched bean, so the row stays
							// correct after it is recycled.
							articlelistadapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Favorite counterpart of doLike. It uses the same URL shape with aid and uid and is gated by
	 * canZan, reading count_favor and last_operate_type "add_favor" to set the favor count, icon
	 * and bean flag.
	 */
	public void doFavor2(final View view, String aid, final int listPosition) {
		String url = HttpURLString.INDEX_ART_FAV;
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? ""
					: URLEncoder.encode(uid, "UTF-8"), ""
					);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);

		url = StringUtil.addUrlVersion(this, url);
		favorHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				canZan = true;
			}

			@Override
			public void onStart() {
				canZan = false;
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				canZan = true;
				if (arg0.result != null) {
					try {
						JSONObject jsons = new JSONObject(arg0.result);
						// As in doLike, a code of "-1" skips every update, and JSON errors are
						// only printed.
						if (jsons.getString("code").equals("-1")) {
							return;
						}
						JSONObject jsons1 = jsons.getJSONObject("data");
						if (jsons1 != null) {
							String last_operate_type = jsons1.getString("last_operate_type");
							TextView item_favor_count = (TextView) view.findViewById(R.id.item_favor_count);
							item_favor_count.setText(jsons1.getString("count_favor"));
							ImageView img = (ImageView) view.findViewById(R.id.item_img_favor);
							articledatalist.get(listPosition).setFavorCount(jsons1.getString("count_favor"));
							if ("add_favor".equals(last_operate_type)) {
								EventHook.getInstance(ProductRelevance.this).sendEventMsg(
										"文章添加收藏", uid, jsons1.getString("article_id"));
								articledatalist.get(listPosition).getUserFlag().setFavor(true);
								img.setImageResource(R.drawable.icon_favor_small);
							} else {
								EventHook.getInstance(ProductRelevance.this).sendEventMsg(
										"文章取消收藏", uid, jsons1.getString("article_id"));
								articledatalist.get(listPosition).getUserFlag().setFavor(false);
								img.setImageResource(R.drawable.icon_nofavor_small);
							}
							articlelistadapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Holder shape for a question row with its first answer; the fields mirror the question views,
	 * the divider and the answer views of the ask row layout.
	 */
	static class ViewHolder {
		// 问题显示区域
		ImageView question_imageView;
		TextView question_textView;
		TextView question_time_textView;
		TextView question_count_textView;
		TextView question_author_textView;

		// 分割线
		LinearLayout split_layout;

		// 答案显示区域
		ImageView answer_imageView;
		TextView answer_textView;
		TextView answer_time_textView;
		TextView answer_author_textView;
		LinearLayout answer_layout;
	}

	/**
	 * Opens the detail screen for the row's article with showCommentLayout set to true, on top of
	 * the login screen when the user is logged out.
	 */
	public void doComment(View v, int position) {
		if (!UserService.getService().isLogin(this)) {
			Intent intent = new Intent(ProductRelevance.this, UserLoginActivity.class);
			startActivity(intent);
		}
		ArticalBean artical = articledatalist.get(position);
		Intent intent = new Intent(ProductRelevance.this, ArticalDetailActivity.class);
		intent.putExtra("aid", artical.getId());
		intent.putExtra("showCommentLayout", true);
		startActivity(intent);
	}

	/**
	 * 微信分享回调handler
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		// Runs on the main looper, so the toasts appear on the UI thread whichever thread the
		// share callbacks use. msg.obj carries the article id; on success the handler also reports
		// the share with that id and uid and ignores the reply.
		@Override
		public void handleMessage(Message msg) {
			// String.valueOf turns a null obj into the text "null" instead of throwing.
			String articleID = String.valueOf(msg.obj);
			switch (msg.what) {
			case CANCEL:// 取消分享
				MUToast.makeText(ProductRelevance.this, "取消微信分享", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:// 分享成功
				MUToast.makeText(ProductRelevance.this, "微信分享成功", Toast.LENGTH_SHORT).show();

				HttpUtils httpUtils = HttpHelper.getHttpUtils();
				// Cache expiry 0 on both the default and current request keeps the share report
				// from being answered from cache.
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.configCurrentHttpCacheExpiry(0);
				String url = "http://app.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
				url = MessageFormat.format(url, articleID, uid);
				url = StringUtil.addUrlVersion(ProductRelevance.this, url);
				httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
					}
				});
				break;
			case FAIL:// 分享失败
				MUToast.makeText(ProductRelevance.this, "微信分享失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// Logged after every message, whatever its code.
			Logger.i("微信分享返回");
		}
	};

	/**
	 * 微信分享回调类
	 */
	private class OneKeyShareCallback implements PlatformActionListener {
		/**
		 * Share-sheet listener holding the shared article's title and id. Only WeChat friends and
		 * Moments results are forwarded to the handler, as codes 0, 1 and 2, so other platforms
		 * produce no toast and no share report.
		 */
		private String articleID;// 分享文章的id
		private String articleTitle;

		public OneKeyShareCallback(String title, String articleID) {
			this.articleID = articleID;
			this.articleTitle = title;
		}

		@Override
		public void onCancel(Platform plat, int action) {
			if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {// 判断平台是不是微信好友或朋友圈
				Message msg = Message.obtain();
				msg.what = 0;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onComplete(Platform plat, int action, HashMap<String, Object> data) {
			if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {// 判断平台是不是微信好友或朋友圈
				// Success also logs an analytics event with the platform, the uid and
				// "title---id".
				EventHook.getInstance(ProductRelevance.this).sendEventMsg(plat + "分享", uid, articleTitle + "---" + articleID);
				Message msg = Message.obtain();
				msg.what = 1;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onError(Platform plat, int arg1, Throwable arg2) {
			if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
				Message msg = Message.obtain();
				msg.what = 2;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Builds a one-key share sheet for the article at position. It sets the title, "title---id" in
	 * the address field, the full image or, when that URL is exactly empty, the left half image, a
	 * fixed promotional text, the result callback and a content customizer. Sina Weibo is switched
	 * to SSO login before the sheet opens.
	 */
	public void doShare(View v, int position) {
		final ArticalBean artical = articledatalist.get(position);
		if (!UserService.getService().isLogin(this)) {
			Intent intent = new Intent(ProductRelevance.this, UserLoginActivity.class);
			startActivity(intent);
		}
		// The SDK is initialised before getPlatform asks it for the Weibo platform.
		ShareSDK.initSDK(this);
		Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
		weibo.SSOSetting(true);

		OnekeyShare oks = new OnekeyShare();
		oks.setTitle(artical.getTitle());
		oks.setAddress(artical.getTitle() + "---" + artical.getId() + "");
		oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));
		oks.setImageUrl("".equals(artical.getImgFull()) ? artical.getImgHalfLeft() : artical.getImgFull());
		oks.setText("我在化妆宝典APP看到《" + artical.getTitle() + "》的文章，快来看看吧!");
		oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical.getId()));
		oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());
		oks.show(this);
	}

	/**
	 * Clears queued share messages and cancels the last request of each loader and toggle before
	 * the base class tears the activity down.
	 */
	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (articalHandler != null) {
			articalHandler.cancel();
		}
		if (askHandler != null) {
			askHandler.cancel();
		}
		if (likeHandler != null) {
			likeHandler.cancel();
		}
		if (favorHandler != null) {
			favorHandler.cancel();
		}
		super.onDestroy();

	}

	/**
	 * Cached child views of one article row; getView fills the author, time, image, spinner,
	 * title, like, favor, share and comment fields and reads them back when a row is recycled.
	 */
	static class ArticleViewHolder {
		ImageView authorAvatar;
		ImageView avatarIv1;
		TextView authorTv1;
		TextView addTimeTv1;
		TextView liulan_textview;
		TextView signature_textView;
		TextView item_zan_count;
		ImageView item_img_zan;
		LinearLayout item_zan_ll;
		TextView commentTv1;

		ImageView avatarIv2;
		TextView authorTv2;
		TextView addTimeTv2;
		TextView commentTv2;

		ImageView avatarIv3;
		TextView authorTv3;
		TextView addTimeTv3;
		TextView commentTv3;

		ImageView avatarIv4;
		TextView authorTv4;
		TextView addTimeTv4;
		TextView commentTv4;

		ImageView avatarIv5;
		TextView authorTv5;
		TextView addTimeTv5;
		TextView commentTv5;

		TextView authorView;
		TextView addTimeView;
		TextView cateView;
		LinearLayout imgsLayout;
		ImageView imgLeft;
		ImageView imgRight;
		ImageView imgFull;
		/**
		 * Loading spinners, each stored as the tag of the matching ImageView so its image listener
		 * can hide it.
		 */
		GifView load_image_left;
		GifView load_image_right;
		GifView load_image_full;
		TextView titleView;
		TextView favorView;
		ImageView imgFavor;
		TextView shareView;
		LinearLayout favorLayout;
		LinearLayout commentLayout;
		LinearLayout shareLayout;
	}
}
