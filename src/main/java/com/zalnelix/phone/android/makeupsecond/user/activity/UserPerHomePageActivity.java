/*
 * Shows one user's personal home page: a header with profile, elf level, follow counts, badges and
 * album previews, above a paged list of that user's articles. onCreate reads the target uid,
 * starts the badge request and runs getUserInfo in the background. Only when the profile arrives
 * are the header built, the adapter attached and the first page requested, which keeps
 * addHeaderView ahead of setAdapter. Row buttons in BeautyListAdapter call back into the
 * activity's like, favour, comment, share, follow and delete requests. Each request's handler is
 * kept in a field so a repeat call cancels the earlier one and onDestroy cancels them all, while
 * logged-out likes are mirrored in the local unloginzan table that getView reads back.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.product.activity.NearShopActivity;
import com.zalnelix.phone.android.makeupsecond.share.common.MakeupShareContentCustomizeCallback;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserBadgeBean;
import com.zalnelix.phone.android.makeupsecond.user.util.UserHttpRequest;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.LoadingViewProcess;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.ProgressHUD;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人空间页面
 */
public class UserPerHomePageActivity extends BaseActivity implements AppConst, ServerConfig {
	/**
	 * Filled by ViewUtils.inject in onCreate, so it is null before that call. initHeadUserInfo
	 * adds the header to it and initAdapter adds the footer and the adapter, in that order.
	 */
	@ViewInject(R.id.articel_list)
	ListView articel_list;
	/**
	 * Only read by isLoadingMore, which reports false for as long as this stays null.
	 */
	private LinearLayout loadmoreLayout;
	/**
	 * Message codes sent by OneKeyShareCallback to the main-thread handler; the handler switches
	 * on them to pick the toast and, for SUCCESS, to report the share to the server.
	 */
	private final static int CANCEL = 0;
	private final static int SUCCESS = 1;
	private final static int FAIL = 2;
	/**
	 * Read from the isDaren intent extra; together with isFollow it decides whether leaving the
	 * page shows the confirmation dialog instead of finishing at once.
	 */
	boolean isDaren;
	/**
	 * Set from follow_flag when the header is built and flipped by attHttp on a successful follow
	 * or unfollow, so the leave dialog reflects the latest state.
	 */
	boolean isFollow;
	private HttpHandler<String> favorHandler;
	private ProgressHUD hud;
	HttpHandler<String> favHandler;
	private HttpHandler<String> httpHandler;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	private DisplayImageOptions optionsAvatar;
	private boolean inited;
	/**
	 * Request code used by requestLogin; onActivityResult reloads the article list only for this
	 * code with RESULT_OK.
	 */
	private static final int REQUEST_CODE_LOGIN = 1001;
	Button oth_att_btn;
	String AVATOR;
	HttpHandler<String> attHandler; // 关注处理
	HttpHandler<String> atHandler; // 关注、点赞处理
	HttpHandler<String> delHandler; // 删除处理
	HttpHandler<String> likeHandler; // 点赞处理
	CommonDialog attDialog;
	CommonDialog confirmDialog;
	/**
	 * Shared by the success callbacks of doUnLoginLike and CancelUnLoginLike, each of which opens
	 * a fresh writable database into it and closes it before returning.
	 */
	SQLiteDatabase sdb;
	// 获得界面传递过来的userID
	String otherUID;
	int mainPosition;
	/**
	 * Set by initDate: true only when the viewed uid equals the logged-in uid field.
	 */
	boolean isMe = false;
	Dialog deleteDialog;
	// 用于与服务器交互的方法集合类
	UserHttpRequest request;
	/**
	 * One progress dialog reused by the profile load, the header follow button, the row follow
	 * request and delArticle, so whichever callback finishes first dismisses it.
	 */
	CommonDialog ydDialog = null;
	// 防多次点答处理
	boolean canZan = true;
	/**
	 * Like canZan, these are set false in a request's onStart and back to true on success or
	 * failure; a tap that arrives while one is false returns without sending a second request.
	 */
	boolean canDel = true;
	boolean canLike = true;
	// 主分享布局
	LinearLayout mainShareLayout;
	LinearLayout list_head;
    /**
     * Filled by the getBadgeList response. initHeadUserInfo reads its size once for the badge
     * title and hands this same list object to UserBadgeAdapter, so the title shows only the
     * badges that had arrived by then.
     */
    private List<UserBadgeBean> badgeBeans;
	// 文章数据序列
	public List<ArticalBean> articals = new ArrayList<ArticalBean>();
	public BeautyListAdapter listAdapter;
	/**
	 * Written by parseResult after each page; the footer click handler reads it to choose between
	 * a no-more toast and another load.
	 */
	private boolean hasMoreData;
	/**
	 * Footer view added in initAdapter; loadArticals shows it while a next page is loading and
	 * hides it on success or failure.
	 */
	LinearLayout new_bottom_load_layout = null;
	@ViewInject(R.id.loading_layout)
	LinearLayout loadingLayout;

	@ViewInject(R.id.main_ly)
	LinearLayout main_ly;

	@ViewInject(R.id.request_error_layout)
	LinearLayout requestErrorLayout;
	boolean isUnloginCancel = false;

	private static final int REQUEST_CODE_EDIT_WITH_DATA = 2016; // 修改页面请求码

	/**
	 * Bound to the main looper because the share callbacks may arrive on another thread and toasts
	 * must be shown on the UI thread; msg.obj carries the article id as its string form.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			final String articleID = String.valueOf(msg.obj);
			switch (msg.what) {
			case CANCEL:
				MUToast.makeText(UserPerHomePageActivity.this, "取消微信分享", Toast.LENGTH_SHORT).show();
				break;
			case SUCCESS:
				MUToast.makeText(UserPerHomePageActivity.this, "微信分享成功", Toast.LENGTH_SHORT).show();
				// On a successful WeChat share the server is told about it; both cache expiries
				// are set to zero so xUtils sends the GET instead of serving a cached reply, and
				// the result is ignored either way.
				HttpUtils bitmapUtils = HttpHelper.getHttpUtils();
				bitmapUtils.configDefaultHttpCacheExpiry(0);
				bitmapUtils.configCurrentHttpCacheExpiry(0);
				String url = "http://api.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
				// MessageFormat puts the article id in {0} and the current uid field in {1};
				// StringUtil.addUrlVersion then appends the app version parameters.
				url = MessageFormat.format(url, articleID, uid);
				url = StringUtil.addUrlVersion(UserPerHomePageActivity.this, url);
				bitmapUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

					}

					@Override
					public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
					}
				});

				break;
			case FAIL:
				MUToast.makeText(UserPerHomePageActivity.this, "微信分享失败", Toast.LENGTH_SHORT).show();
				break;
			}
			// Logged for every message, whatever its code.
			Logger.i("微信分享返回");
		}
	};
	/**
	 * Share listener created per share by doShare; it carries the article title and id so the
	 * handler can name the article. Only the two WeChat platforms produce a message, so other
	 * platforms end silently.
	 */
	private class OneKeyShareCallback implements PlatformActionListener {
		private String articleTitle;
		private String articleID;

		public OneKeyShareCallback(String articleTitle, String articleID) {
			this.articleID = articleID;
			this.articleTitle = articleTitle;
		}

		@Override
		public void onCancel(Platform plat, int arg1) {
			if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
				Message msg = Message.obtain();
				msg.what = CANCEL;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onComplete(Platform plat, int arg1, HashMap<String, Object> arg2) {
			if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
				// The analytics event is sent before the message is posted, with the platform, the
				// uid and title---id as its payload.
				EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg(plat + "分享", uid, articleTitle + "---" + articleID);
				Message msg = Message.obtain();
				msg.what = SUCCESS;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onError(Platform plat, int arg1, Throwable arg2) {
			if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
				Message msg = Message.obtain();
				msg.what = FAIL;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}
		};
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The header layout is inflated separately below and only attached to the list later in
		// initHeadUserInfo.
		setContentView(R.layout.user_personal_homepage_layout);
		ViewUtils.inject(this);
		imageloader = ImageLoader.getInstance();

		// Two option sets for Universal Image Loader: one with a white placeholder for album and
		// badge images, one with the default avatar; both cache in memory and on disk and decode
		// RGB_565 to halve bitmap memory.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		optionsAvatar = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_default).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		badgeBeans = new ArrayList<UserBadgeBean>();
		// Missing extra defaults to false, which skips the leave dialog.
		isDaren = this.getIntent().getBooleanExtra("isDaren", false);
		// 得到头布局
		list_head = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.user_personal_homepage_head_layout, null);
		// 创建一个与服务器交互的工具类
		request = UserHttpRequest.getAgency(UserPerHomePageActivity.this);
		// Created here so later requests can show it; its message is changed per request before
		// showing.
		ydDialog = new CommonDialog(UserPerHomePageActivity.this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在加载数据");
		// The reload view serves as the back control; its click follows the same rule as the back
		// key in onKeyDown.
		View main_reload = findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving an unfollowed daren page asks first. The OK button only closes the
				// dialog and stays here; the cancel button returns result code 200 with otherUID
				// to the caller and then finishes.
				if (isDaren && !isFollow) {
					deleteDialog = new Dialog(UserPerHomePageActivity.this, R.style.YaoDianDialog);
					LinearLayout vvv = (LinearLayout) LayoutInflater.from(UserPerHomePageActivity.this).inflate(R.layout.darendialog, null);
					deleteDialog.setContentView(vvv);
					Button btok = (Button) vvv.findViewById(R.id.daren_btn_ok);
					btok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteDialog.dismiss();
						}
					});
					Button btca = (Button) vvv.findViewById(R.id.daren_btn_cancel);
					btca.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							deleteDialog.dismiss();
							Intent backSerach = new Intent();
							backSerach.putExtra("otherUID", otherUID);
							setResult(200, backSerach);
							finish();
						}
					});
					deleteDialog.show();
				} else {
					finish();
				}
			}
		});
		// initDate must run first: it sets otherUID, which getUserInfo reads in the background and
		// which decides isMe. getBadgeList and getUserInfo then run in parallel, and only
		// getUserInfo's completion builds the header and the list.
		initDate();
		getBadgeList();
		new getUserInfo().execute();
	}
	
		// 初始化个人相册图片数据
		private void initUserImg() {
				// 其中四张图片
				ImageView img1 = (ImageView) list_head.findViewById(R.id.img1);
				// Called only from loadArticals after a refresh page arrives. Each of the first
				// four articles fills one thumbnail, preferring the full image, then the left
				// half, then the right half, and skipping empty strings; with two articles only
				// img1 and img2 are set and the others keep whatever they showed.
				ImageView img2 = (ImageView) list_head.findViewById(R.id.img2);
				ImageView img3 = (ImageView) list_head.findViewById(R.id.img3);
				ImageView img4 = (ImageView) list_head.findViewById(R.id.img4);
				// 相册标签图片
				ImageView view1 = (ImageView) list_head.findViewById(R.id.arr);
				LinearLayout user_pic_list_layout = (LinearLayout) list_head.findViewById(R.id.user_pic_list_layout);
				// With no articles the album row gets no click listener, so tapping it does
				// nothing.
				if(articals.size() != 0){
					user_pic_list_layout.setOnClickListener(new android.view.View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserPerHomePageActivity.this, UserPictureActivity.class);
							intent.putExtra("otheruid", otherUID);
							EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg("用户图片墙", uid, otherUID);
							startActivity(intent);
						}
					});
					// The outer null check lets an article with all three image fields null skip
					// its slot; the inner checks also skip empty strings.
					if (articals.size() > 0 && (articals.get(0).getImgFull() != null || articals.get(0).getImgHalfLeft() != null || articals.get(0).getImgHalfRight() != null)) {
						if (articals.get(0).getImgFull() != null && !articals.get(0).getImgFull().equals("")) {// 全图
							imageloader.displayImage(articals.get(0).getImgFull(), img1);

						} else if (articals.get(0).getImgHalfLeft() != null && !articals.get(0).getImgHalfLeft().equals("")) {// 小图
							imageloader.displayImage(articals.get(0).getImgHalfLeft(), img1);

						} else if (articals.get(0).getImgHalfRight() != null && !articals.get(0).getImgHalfRight().equals("")) {// 小图
							imageloader.displayImage(articals.get(0).getImgHalfRight(), img1);

						}
					}

					if (articals.size() > 1 && (articals.get(1).getImgFull() != null || articals.get(1).getImgHalfLeft() != null || articals.get(1).getImgHalfRight() != null)) {
						if (articals.get(1).getImgFull() != null && !articals.get(1).getImgFull().equals("")) {// 全图
							imageloader.displayImage(articals.get(1).getImgFull(), img2);

						} else if (articals.get(1).getImgHalfLeft() != null && !articals.get(1).getImgHalfLeft().equals("")) {// 小图
							imageloader.displayImage(articals.get(1).getImgHalfLeft(), img2);

						} else if (articals.get(1).getImgHalfRight() != null && !articals.get(1).getImgHalfRight().equals("")) {// 小图
							imageloader.displayImage(articals.get(1).getImgHalfRight(), img2);

						}
					}

					if (articals.size() > 2 && (articals.get(2).getImgFull() != null || articals.get(2).getImgHalfLeft() != null || articals.get(2).getImgHalfRight() != null)) {
						if (articals.get(2).getImgFull() != null && !articals.get(2).getImgFull().equals("")) {// 全图
							imageloader.displayImage(articals.get(2).getImgFull(), img3);

						} else if (articals.get(2).getImgHalfLeft() != null && !articals.get(2).getImgHalfLeft().equals("")) {// 小图
							imageloader.displayImage(articals.get(2).getImgHalfLeft(), img3);

						} else if (articals.get(2).getImgHalfRight() != null && !articals.get(2).getImgHalfRight().equals("")) {// 小图
							imageloader.displayImage(articals.get(2).getImgHalfRight(), img3);

						}
					}

					if (articals.size() > 3 && (articals.get(3).getImgFull() != null || articals.get(3).getImgHalfLeft() != null || articals.get(3).getImgHalfRight() != null)) {
						if (articals.get(3).getImgFull() != null && !articals.get(3).getImgFull().equals("")) {// 全图
							imageloader.displayImage(articals.get(3).getImgFull(), img4);

						} else if (articals.get(3).getImgHalfLeft() != null && !articals.get(3).getImgHalfLeft().equals("")) {// 小图
							imageloader.displayImage(articals.get(3).getImgHalfLeft(), img4);

						} else if (articals.get(3).getImgHalfRight() != null && !articals.get(3).getImgHalfRight().equals("")) {// 小图
							imageloader.displayImage(articals.get(3).getImgHalfRight(), img4);

						}
					}
				}
		}
	/**
	 * 初始化用户信息
	 */
	private void initDate() {
		// Precondition: the caller must supply the otheruid extra, since otherUID.equals below has
		// no null guard.
		otherUID = this.getIntent().getStringExtra("otheruid");
		EventHook.getInstance(this).sendEventMsg("用户主页浏览", otherUID, "");
		// Compares with the uid field; a logged-out viewer never matches a real uid, so isMe stays
		// false.
		if (otherUID.equals(uid)) {
			isMe = true;
		} else {
			isMe = false;
		}
	}

	// 初始化用户头布局信息 ///////////////////////////////////////////
	private void initHeadUserInfo(final HashMap<String, String> data) {
		// Own page gets a fixed title; otherwise the nickname from the profile map is used.
		if (otherUID.equals(uid)) {
			setTitle("我的空间");
		} else {
			setTitle(data.get("nickname") + "的主页");
		}

		TextView user_content = (TextView) list_head.findViewById(R.id.user_content);
		// The server may send the text "null" as a value, so it is treated like a missing or empty
		// signature.
		if (data.get("signature") != null && !data.get("signature").equals("") && !data.get("signature").equals("null")) {
			user_content.setText(data.get("signature"));
		} else {
			user_content.setText("");
		}
		// 设置别人的名字
		TextView oth_name = (TextView) list_head.findViewById(R.id.name_text);
		oth_name.setText(data.get("nickname"));

		TextView user_city = (TextView) list_head.findViewById(R.id.user_city);
		// A city ending in the character 市 is shown without it, so a value of ABC市 shows ABC. The
		// key must be present: a null city passes the empty check and then fails in substring.
		if (!"".equals(data.get("city"))) {
			if ("市".equals(data.get("city").substring(data.get("city").length() - 1, data.get("city").length()))) {
				user_city.setText(data.get("city").substring(0, data.get("city").length() - 1));
			} else {
				user_city.setText(data.get("city"));
			}

		} else {
			user_city.setText("");
		}

		LinearLayout tag_name = (LinearLayout) list_head.findViewById(R.id.tag_name);

		// The tag row is only made visible here, never hidden, so its layout default applies when
		// tag_name is empty.
		if (!"".equals(data.get("tag_name"))) {
			tag_name.setVisibility(View.VISIBLE);
			TextView user_laber = (TextView) list_head.findViewById(R.id.user_laber);
			user_laber.setText(data.get("tag_name"));
		}
		// A non-empty shop_id shows the shop icon, which opens NearShopActivity with that id.
		if (!"".equals(data.get("shop_id"))) {
			ImageView shop = (ImageView) list_head.findViewById(R.id.shop);
			shop.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					Intent intent = new Intent(UserPerHomePageActivity.this, NearShopActivity.class);
					intent.putExtra("shop_id", data.get("shop_id"));
					startActivity(intent);
				}
			});
			shop.setVisibility(View.VISIBLE);
		}
		// 设置别人的性别
		ImageView oth_genderimg = (ImageView) list_head.findViewById(R.id.sex_img);
		// Only "0" and "1" change the icon; null, empty, "3" and any other value leave the
		// layout's default image.
		if (data.get("sex") != null) {
			if (!data.get("sex").equals("") && !data.get("sex").equals("3")) {
				if (data.get("sex").equals("0")) {
					oth_genderimg.setImageResource(R.drawable.sex_male);
				} else if (data.get("sex").equals("1")) {
					oth_genderimg.setImageResource(R.drawable.sexfamale);
				}
			}
		}
		// 精灵等级名字
		TextView spirit_name = (TextView) list_head.findViewById(R.id.jingling_name);
		spirit_name.setText(data.get("elf_grade_name"));
		// 精灵值度
		LoadingViewProcess process_view = (LoadingViewProcess) list_head.findViewById(R.id.process);
		// Percent of the score bar: with elf_score 30 and elf_score_max 120 the bar gets 25. A
		// zero maximum makes float division give Infinity or NaN rather than throw, and the check
		// below then uses 0 instead. Both values must parse as floats.
		Float avgVote = ((Float.parseFloat(data.get("elf_score")) / Float.parseFloat(data.get("elf_score_max"))) * 100);
		if (Float.parseFloat(data.get("elf_score_max")) == 0) {
			process_view.setSchedule(0.0f);
		} else {
			process_view.setSchedule(avgVote);
		}
		TextView process_tv = (TextView) list_head.findViewById(R.id.process_textView);
		process_tv.setText(data.get("elf_score") + "/" + data.get("elf_score_max"));
		// 精灵等级数字
		TextView spirit_num = (TextView) list_head.findViewById(R.id.jingyan_num);
		spirit_num.setText(data.get("elf_grade"));
		// 精灵幸运色
		TextView color_name = (TextView) list_head.findViewById(R.id.jingling_color);
		// Color.parseColor throws IllegalArgumentException for a value it cannot parse, so
		// color_hex must be a valid colour string such as a # followed by hex digits.
		color_name.setTextColor(Color.parseColor(data.get("color_hex")));
		color_name.setText(data.get("color_name"));
		ImageView spirit_img = (ImageView) list_head.findViewById(R.id.jingling_img);
		// Only the null case is guarded; an empty string is still passed to the image loader.
		if (data.get("color_logo") != null) {
			imageloader.displayImage(data.get("color_logo"), spirit_img);
		}

		// 关注数
		TextView attention_tv = (TextView) list_head.findViewById(R.id.attention_tv);
		// dofoamt abbreviates large counts; each of these values must be a numeric string or
		// parsing throws.
		attention_tv.setText(dofoamt(data.get("count_following")));
		// 粉丝数
		TextView fans_tv = (TextView) list_head.findViewById(R.id.fans_tv);
		fans_tv.setText(dofoamt(data.get("count_follower")));
		// 赞数量
		TextView zan_tv = (TextView) list_head.findViewById(R.id.zan_tv);
		zan_tv.setText(dofoamt(data.get("elf_like")));

		// 用户关注按钮
		oth_att_btn = (Button) list_head.findViewById(R.id.oth_att_btn);
		// On one's own page the follow button is hidden. The coin row, coin shop and profile edit
		// entry appear only when tag_name is empty; a tagged user sees none of them.
		if (otherUID.equals(uid)) { // 如果相同
			if ("".equals(data.get("tag_name"))) {
				RelativeLayout money_rela = (RelativeLayout) list_head.findViewById(R.id.money_rela);
				money_rela.setVisibility(View.VISIBLE);
				LinearLayout money_linear = (LinearLayout) list_head.findViewById(R.id.money_linear);
				TextView money_tv = (TextView) list_head.findViewById(R.id.money_tv);
				money_tv.setText(data.get("elf_coin"));
				money_linear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent tojifen = new Intent(UserPerHomePageActivity.this, JifenRule.class);
						startActivity(tojifen);
						EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg("如何获得金币", PreferenceUtil.getAgency(UserPerHomePageActivity.this).getShared(UserPerHomePageActivity.this, "login_userid", ""), "");
					}
				});
				LinearLayout jinbi_shop = (LinearLayout) list_head.findViewById(R.id.jinbi_shop);
				jinbi_shop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(UserPerHomePageActivity.this, CoinShopActivity.class);
						intent.putExtra("coin_num", data.get("elf_coin"));
						startActivity(intent);
						EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg("我的金币小铺",
								PreferenceUtil.getAgency(UserPerHomePageActivity.this).getShared(getApplicationContext(), "login_userid", ""), "");
					}
				});
				LinearLayout edit_linear = (LinearLayout) list_head.findViewById(R.id.edit_linear);
				edit_linear.setVisibility(View.VISIBLE);
				edit_linear.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(UserPerHomePageActivity.this, UserInfoActivity.class);
						// Started for a result, but onActivityResult only acts on
						// REQUEST_CODE_LOGIN, so returning from the edit screen reloads nothing
						// here.
						startActivityForResult(intent, REQUEST_CODE_EDIT_WITH_DATA);
						EventHook.getInstance(getApplicationContext()).sendEventMsg("我的资料",
								PreferenceUtil.getAgency(UserPerHomePageActivity.this).getShared(getApplicationContext(), "login_userid", ""), "我的资料");
					}
				});
			}
			oth_att_btn.setVisibility(View.GONE);
		} else {
			// follow_flag "0" shows the follow label, "1" the following label and "2" the mutual
			// label, and the last two set isFollow. Null, empty or "-1" hides the button.
			if (data.get("follow_flag") != null && !data.get("follow_flag").equals("") && !data.get("follow_flag").equals("-1")) {
				if (data.get("follow_flag").equals("0")) {
					isFollow = false;
					oth_att_btn.setText("关注");
					oth_att_btn.setBackgroundResource(R.drawable.guanzhu2);
				} else if (data.get("follow_flag").equals("1")) {
					isFollow = true;
					oth_att_btn.setText("已关注");
					oth_att_btn.setBackgroundResource(R.drawable.yiguanzhu);
				} else if (data.get("follow_flag").equals("2")) {
					isFollow = true;
					oth_att_btn.setText("相互关注");
					oth_att_btn.setBackgroundResource(R.drawable.yiguanzhu);
				}
			} else {
				oth_att_btn.setVisibility(View.GONE);
			}
		}
		// The click decides by the button's current text, not by follow_flag, so after attHttp
		// rewrites the label the next click does the opposite action. Both the following and the
		// mutual labels unfollow, and a successful unfollow resets the text to the plain follow
		// label.
		oth_att_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The same follow_flag check as above, so a button hidden for "-1" would also
				// ignore clicks.
				if (data.get("follow_flag") != null && !((String) data.get("follow_flag")).equals("") && !((String) data.get("follow_flag")).equals("-1")) {
					if (oth_att_btn.getText().equals("关注")) {
						attHttp(0, otherUID, "att");
						EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg("关注用户", UserPerHomePageActivity.this.uid, otherUID);
					} else if (oth_att_btn.getText().equals("已关注")) {
						attHttp(0, otherUID, "no");
						EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg("取消关注用户", UserPerHomePageActivity.this.uid, otherUID);
					} else if (oth_att_btn.getText().equals("相互关注")) {
						attHttp(0, otherUID, "no");
						EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg("取消关注用户", UserPerHomePageActivity.this.uid, otherUID);
					}

				}
			}
		});
		LinearLayout attention_linear = (LinearLayout) list_head.findViewById(R.id.guangzhu_linear);
		attention_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both count rows open UserFansActivity with the profile's id; flag "att" lists
				// whom the user follows and "fans" lists the followers.
				Intent intent = new Intent(UserPerHomePageActivity.this, UserFansActivity.class);
				intent.putExtra("flag", "att");
				intent.putExtra("friend", data.get("id"));
				startActivity(intent);
			}
		});
		LinearLayout fans_linear = (LinearLayout) list_head.findViewById(R.id.fans_linear);
		fans_linear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UserPerHomePageActivity.this, UserFansActivity.class);
				intent.putExtra("flag", "fans");
				intent.putExtra("friend", data.get("id"));
				startActivity(intent);
			}
		});
		// 个人徽章
		TextView tv_ispadge = (TextView) list_head.findViewById(R.id.tv_ispadge);
        // Counted once, from whatever getBadgeList has added so far; badges that arrive later do
        // not change this text.
        int count = badgeBeans.size();
		tv_ispadge.setText("个人徽章（" + count + "）");
		// 徽章的gallery
		Gallery gallery = (Gallery) list_head.findViewById(R.id.gallery_ispadge);
		// Shifts the gallery so its first items start near the left edge instead of the centre.
		alignGalleryToLeft(gallery);
		ImageView padge_arr = (ImageView) list_head.findViewById(R.id.padge_arr);
		// 徽章的点击
		LinearLayout padgeLl = (LinearLayout) list_head.findViewById(R.id.ll_padge);
		// Like the coin row, the badge row is only shown for users without a tag_name.
		if("".equals(data.get("tag_name"))){
			padgeLl.setVisibility(View.VISIBLE);
		}
		padgeLl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The list size is checked at click time, so badges that arrived after the header
				// was built do count here. The 300 is passed straight to MUToast as the duration.
				if (badgeBeans.size()==0) {
					MUToast.makeText(UserPerHomePageActivity.this, "你还没有获取到任何徽章哦！", 300).show();
				}else {
					Intent intent = new Intent(UserPerHomePageActivity.this,UserOtherBadgeActivity.class);
					intent.putExtra("otherUID", otherUID);
					startActivity(intent);
				}
			}
		});
		padge_arr.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (badgeBeans.size()==0) {
					MUToast.makeText(UserPerHomePageActivity.this, "你还没有获取到任何徽章哦！", 300).show();
				}else {
					Intent intent = new Intent(UserPerHomePageActivity.this,UserOtherBadgeActivity.class);
					intent.putExtra("otherUID", otherUID);
					startActivity(intent);
				}
			}
		});

        // The adapter gets the same badgeBeans object that getBadgeList appends to.
        UserBadgeAdapter adapter = new UserBadgeAdapter(UserPerHomePageActivity.this,badgeBeans);
		
		gallery.setAdapter(adapter);
		if (badgeBeans.size()>=1) {
			gallery.setSelection(0);
		}
		
		// 用户相册的数量
		TextView oth_pic_num = (TextView) list_head.findViewById(R.id.oth_pic_num);
		oth_pic_num.setText("个人相册（" + data.get("count_img") + "）");
		ImageView oth_user_ava = (ImageView) list_head.findViewById(R.id.user_ava);
		// A separate xUtils BitmapUtils is used for the avatar so the loaded bitmap can be cropped
		// before display.
		BitmapUtils bitmaputils = new BitmapUtils(this);
		bitmaputils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);
		bitmaputils.configDiskCacheEnabled(true);
		bitmaputils.configMemoryCacheEnabled(true);
		bitmaputils.display(oth_user_ava, data.get("avatar"), new BitmapLoadCallBack<View>() {
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				// The bitmap is cropped to a circle by toOvalBitmap and set as the view's
				// background, not its image; a failed load leaves the view as it was.
				Bitmap imageDrawabletemp = toOvalBitmap(bitmap);
				BitmapDrawable bd = new BitmapDrawable(imageDrawabletemp);
				((ImageView) container).setBackgroundDrawable(bd);
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
			}
		});
		// The header must be added before initAdapter calls setAdapter, because ListView on older
		// Android versions throws when a header is added after the adapter; onPostExecute keeps
		// that order.
		articel_list.addHeaderView(list_head);

	}

	// 格式化数字
	private String dofoamt(String string) {
		// Turns counts above 10000 into ten-thousands with a W suffix. 25000 gives 2.5 and is cut
		// to 3 characters, giving 2.5W; 123456 gives 12.3456 and is cut to 4 characters, giving
		// 12.3W; exactly 10000 stays 10000. A null or non-numeric string throws.
		double x = Double.parseDouble(string);
		if (x > 10000) {
			double tenThousood = x / 10000;
			String ty = tenThousood + "";
			if (x > 99000) {
				string = ty.substring(0, 4) + "W";
			} else {
				string = ty.substring(0, 3) + "W";
			}
		}
		return string;
	}

	private void alignGalleryToLeft(Gallery gallery) {
		int distance;
		// to determine where to position gallery
		// to simulate alignment left for some views in gallery
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth() - 40;
		int viewWidth = getResources().getDimensionPixelSize(R.dimen.gallery_item_width);
		int galleryPadding = getResources().getDimensionPixelSize(R.dimen.gallery_spacing);

		// if one view is larger than screen
		if (screenWidth <= viewWidth) {
			// Used only when one item is at least as wide as the usable width; the offset then
			// also subtracts half the item and the spacing.
			distance = ((screenWidth / 2) - (viewWidth / 2)) - galleryPadding;
		} else {
			distance = screenWidth / 2;
		}

		// Assumes the gallery's parent gives it MarginLayoutParams; only the left margin is
		// changed.
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams();
		mlp.setMargins(-distance, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}

	// Bitmap转换类///////////////////////////////////////
	public static Bitmap toOvalBitmap(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		float left = 0;
		float top = 0;
		float right = 0;
		float bottom = 0;
		float dst_left = 0;
		float dst_top = 0;
		float dst_right = 0;
		float dst_bottom = 0;
		float roundPx = 0;
		// Picks the largest centred-width square. For 200x300 the top 200x200 is used; for 300x200
		// clip is 50, so source columns 50 to 250 are used. roundPx is half the side, so the
		// rounded rectangle drawn is a full circle.
		if (width <= height) {
			roundPx = width / 2;
			top = 0;
			bottom = width;
			left = 0;
			right = width;
			height = width;
			dst_left = 0;
			dst_top = 0;
			dst_right = width;
			dst_bottom = width;
		} else {
			roundPx = height / 2;
			float clip = (width - height) / 2;
			left = clip;
			right = width - clip;
			top = 0;
			bottom = height;
			width = height;
			dst_left = 0;
			dst_top = 0;
			dst_right = height;
			dst_bottom = height;
		}
		// ARGB_8888 keeps an alpha channel so the area outside the circle stays transparent.
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		final Paint paint = new Paint();
		final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
		final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
		final RectF rectF = new RectF(dst);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		// SRC_IN keeps bitmap pixels only where the circle was already drawn, which clips the
		// square to the circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}

	/**
	 * 加关注，取消关注
	 */
	private void attHttp(int position, String id, final String aFlag) {
		// aFlag "att" follows and "no" unfollows; uid is the follower and id the user being
		// followed. The position argument is not used.
		String url = null;
		if (aFlag.equals("att")) {
			url = MessageFormat.format("http://api.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}", uid, id);
		} else if (aFlag.equals("no")) {
			url = MessageFormat.format("http://api.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}", uid, id);
		}
		// Cancels an earlier follow request still in flight so quick repeated taps leave only the
		// latest one to update the button.
		if (attHandler != null) {
			attHandler.cancel(true);
		}
		url = StringUtil.addUrlVersion(UserPerHomePageActivity.this, url);
		HttpUtils http = HttpHelper.getHttpUtils();
		// Zero cache expiry makes xUtils send every follow GET rather than return a cached answer
		// for the same URL.
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		attHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ydDialog.dismiss();
				toastShort("操作失败");
			}

			@Override
			public void onStart() {
				// The shared dialog text is chosen by the action before showing, because ydDialog
				// is reused by other requests.
				if (aFlag.equals("att")) {
					ydDialog.setMessage("正在关注");
				} else if (aFlag.equals("no")) {
					ydDialog.setMessage("正在取消关注");
				}
				ydDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ydDialog.dismiss();
				if (arg0.result != null) {
					try {
						JSONObject result = new JSONObject(arg0.result);
						String code = result.getString("code");
						// Only "-1" and "0" are handled; any other code, or JSON without a code,
						// leaves the button as it was after the dialog closes.
						if (code.equals("-1")) {
							toastShort("操作失败");
						} else if (code.equals("0")) {
							// Updating the button text matters beyond looks: the click handler
							// reads that text to choose the next action, and isFollow feeds the
							// leave dialog.
							if (aFlag.equals("att")) {
								oth_att_btn.setText("已关注");
								oth_att_btn.setBackgroundResource(R.drawable.yiguanzhu);
								toastShort("关注成功");
								isFollow = true;
							} else if (aFlag.equals("no")) {
								toastShort("取消关注成功");
								oth_att_btn.setText("关注");
								oth_att_btn.setBackgroundResource(R.drawable.guanzhu2);
								isFollow = false;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			// Called when the request is cancelled, for example by a newer tap, so the dialog does
			// not stay open.
			public void onStopped() {
				ydDialog.dismiss();
			};
		});
	}

	// 加载文章的holder
	static class ViewHolder {
		/**
		 * Views of one article row, looked up once per inflated row in BeautyListAdapter.getView
		 * and stored as that row's tag. Each image view also carries its GifView placeholder as
		 * its own tag so the load listener can hide the placeholder.
		 */
		Button attention_item;
		TextView item_author_city;
		LinearLayout att_linear;
		ImageView add_img;
		ImageView authorAvatar;
		TextView authorView;
		TextView addTimeView;
		TextView titleView;
		LinearLayout imgsLayout;

		ImageView imgLeft; // 缩略图
		GifView load_image_left; // 本地gif显示载体
		ImageView imgRight;
		GifView load_image_right;
		FrameLayout fl_left; // 为了能够等比例显示的
		FrameLayout fl_right;

		ImageView imgFull;
		GifView load_image_full;

		TextView favorView;
		TextView shareView;
		ImageView imgFavor;
		LinearLayout favorLayout;
		LinearLayout commentLayout;
		LinearLayout shareLayout;
		LinearLayout item_gone;// 分享布局
		LinearLayout fenxiang_layout; // 分享的父布局
		LinearLayout zhuanfa_layout; // 转发的平局
		TextView item_del; // 删除的按钮
		LinearLayout title_layout; // 精灵名字的布局
		RelativeLayout img_layout;// 那个大的父布局
		FrameLayout full_framelayout; // 大广告图片

		ImageView item_img_play_btn;
		LinearLayout item_zan_ll; // 点赞的父布局
		TextView item_zan_count; // 点赞的数量
		ImageView item_img_zan; // 点赞的图片
		TextView item_fwd; // 是否为转发
		TextView liulan_textview; // 浏览文字
		TextView signature_textView; // 签名的文章
		TextView tagNameTv; // 标签文章

		ImageView avatarIv1;
		ImageView avatarIv2;
		ImageView avatarIv3;
		ImageView avatarIv4;
		ImageView avatarIv5;
		TextView authorTv1;
		TextView authorTv2;
		TextView authorTv3;
		TextView authorTv4;
		TextView authorTv5;
		TextView addTimeTv1;
		TextView addTimeTv2;
		TextView addTimeTv3;
		TextView addTimeTv4;
		TextView addTimeTv5;
		TextView commentTv1;
		TextView commentTv2;
		TextView commentTv3;
		TextView commentTv4;
		TextView commentTv5;
	}

	// 初始化文章数据的适配器
	private void initAdapter() {
		// The adapter is given the activity's articals list itself, so loadArticals only has to
		// change that list and notify.
		listAdapter = new BeautyListAdapter(UserPerHomePageActivity.this, articals);
		new_bottom_load_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.bottom_load_layout, null);
		new_bottom_load_layout.setVisibility(View.GONE);
		// Added before setAdapter for the same ordering reason as the header; it starts hidden and
		// loadArticals toggles it.
		articel_list.addFooterView(new_bottom_load_layout);
		// ListView holds a single OnScrollListener, so the listener set further down replaces this
		// one.
		articel_list.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		articel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// The header and footer were added without data objects, so both give null here
				// and take the footer branch.
				Object data = adapterView.getItemAtPosition(position);
				if (data == null) {// footer
					// With no more data a toast is shown instead of a request.
					if (!hasMoreData) {
						Toast.makeText(adapterView.getContext(), R.string.nomore_artical, Toast.LENGTH_SHORT).show();
						return;
					}
					if (isLoadingMore()) {
						return;
					}
					// Index 0 and refresh false append the next page after the articles already
					// loaded.
					loadArticals(0, false, false, false);
					return;
				}
				ArticalBean artical = (ArticalBean) data;
				Intent intent = new Intent(UserPerHomePageActivity.this, ArticalDetailActivity.class);
				// For a forwarded article the detail page opens the forwarded article's id rather
				// than the row's own id.
				if (artical.fwd_flag.equals("1")) {
					intent.putExtra("aid", artical.fwd_article_id);
				} else {
					intent.putExtra("aid", artical.getId());
				}
				startActivity(intent);
			}
		});

		articel_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int arg1) {
				// Fires on any scroll state change while the last position is visible. With 10
				// articles plus header and footer the count is 12, so it fires when position 11
				// shows; repeated triggers collapse because loadArticals cancels the request
				// before it.
				if (view.getLastVisiblePosition() == view.getCount() - 1) { // 滑到最后一项
					loadArticals(0, false, false, false);
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		articel_list.setAdapter(listAdapter);
	}
	/**
	 * Row variant of the follow request: it only follows, reads the uid from UserService instead
	 * of the field, and on success hides the row's button and marks that article's author as
	 * followed.
	 */
	private void attHttp(final Button btn, int position, String id) {
		String uid = UserService.getService().getCurrentUid(UserPerHomePageActivity.this);
		String url = MessageFormat.format("http://api.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}", uid, id);
		url = StringUtil.addUrlVersion(UserPerHomePageActivity.this, url);
		// A newer row follow cancels the older one, like the header variant.
		if (atHandler != null) {
			atHandler.cancel(true);
		}
		HttpUtils http = HttpHelper.getHttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		// A new dialog is made per call; it is dismissed only for codes "-1" and "0" or on
		// failure.
		attDialog = new CommonDialog(UserPerHomePageActivity.this);
		attDialog.setTitle("提示");
		atHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				attDialog.dismiss();
				toastShort("操作失败");
			}

			@Override
			public void onStart() {
				super.onStart();
				attDialog.setMessage("正在关注……");
				attDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ydDialog.dismiss();
				if (arg0.result != null) {
					try {
						JSONObject result = new JSONObject(arg0.result);
						String code = result.getString("code");
						if (code.equals("-1")) {
							attDialog.dismiss();
							toastShort("操作失败");
						} else if (code.equals("0")) {
							attDialog.dismiss();
							toastShort("关注成功");
							btn.setVisibility(View.GONE);
							// Setting follow_flag to "1" before notifying makes the rebound row
							// take the followed branch in getView.
							articals.get(position).author.follow_flag = "1";
							listAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	// 未登录点赞
	 public void doUnLoginLike(final String aid,final  int isZan) {
	        // The constant URL is formatted with the URL-encoded article id in {0} and uid in {1};
	        // a null value becomes an empty string. The third argument has no placeholder to fill.
	        String url=HttpURLString.ARTICLE_UNLOGIN_ZAN;
	        try {
	            url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        // A 20 second timeout and zero default cache expiry, so the like request always
	        // reaches the server.
	        HttpUtils http = new HttpUtils(20000);
	        http.configDefaultHttpCacheExpiry(0);
	        url = StringUtil.addUrlVersion(UserPerHomePageActivity.this, url);
	        Log.d("devlog","zanyrl"+url);
	        http.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {
	            @Override
	            public void onStart() {
	                super.onStart();
	            }

	            @Override
	            public void onFailure(HttpException arg0, String arg1) {
	            }

	            @Override
	            public void onSuccess(ResponseInfo<String> arg0) {
	                // On success the row for this article in the local unloginzan table is created
	                // or updated with the wanted state and the server's count_like; getView reads
	                // that table for logged-out users, so refresh is needed to redraw the icon and
	                // count.
	                MyDBHelper mdb = new MyDBHelper(UserPerHomePageActivity.this, "mydb", null, 1);
	                sdb = mdb.getWritableDatabase();
	                Log.d("devlog","likesucess1");
	                try {
	                    JSONObject jsons = new JSONObject(arg0.result);
	                    String code = jsons.getString("code");
	                    JSONObject jsons1 = jsons.getJSONObject("data");
	                    // With code "-1" nothing is stored; a missing data object throws
	                    // JSONException first and is only logged.
	                    if (!code.equals("-1")) {
	                        Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[] { aid });
	                        if (!cu.moveToFirst()) {
	                            ContentValues cv = new ContentValues();
	                            cv.put("artical_id",aid);
	                            cv.put("isZan",isZan);
	                            cv.put("count_like", jsons1.getString("count_like"));
	                            Log.d("devlog", "jsons.getString"+jsons1.getString("count_like"));
	                            sdb.insert("unloginzan", null, cv);
								listAdapter.refresh();
	                        }else{
	                            ContentValues cv = new ContentValues();
	                            cv.put("artical_id",aid);
	                            cv.put("isZan",isZan);
	                            cv.put("count_like", jsons1.getString("count_like"));
	                            Log.d("devlog", "jsons.getString"+jsons1.getString("count_like"));
	                            sdb.update("unloginzan",cv,"artical_id=?",new String[]{aid});
								listAdapter.refresh();
	                        }
	                        cu.close();
	                        sdb.close();
	                        Log.d("devlog", "likesucess2");
	                    }
	                } catch (JSONException e1) {
	                    Log.d("devlog", "JSONException"+e1);
	                    e1.printStackTrace();
	                } finally {
	                    // The database is closed again in finally so it is released even when JSON
	                    // parsing fails.
	                    sdb.close();
	                }
	            }
	        }
	        );
	    }
	    /**
	     * Reverse of doUnLoginLike, called when the stored row says the article is liked. It only
	     * updates the row, relying on the row that the earlier like inserted.
	     */
	    public void CancelUnLoginLike(final String aid,final  int isZan) {
	        String url=HttpURLString.ARTICLE_UNLOGIN_CANCELZAN;
	        try {
	            url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
	        } catch (UnsupportedEncodingException e) {
	            e.printStackTrace();
	        }
	        HttpUtils http = new HttpUtils(20000);
	        http.configDefaultHttpCacheExpiry(0);
	        url = StringUtil.addUrlVersion(UserPerHomePageActivity.this, url);
	        Log.d("devlog","zanyrl"+url);
	        http.send(HttpRequest.HttpMethod.GET,url, new RequestCallBack<String>() {
	                  @Override
	                  public void onStart() {
	                      super.onStart();
	                  }

	                  @Override
	                  public void onFailure(HttpException arg0, String arg1) {
	                  }

	                  @Override
	                  public void onSuccess(ResponseInfo<String> arg0) {
	                      MyDBHelper mdb = new MyDBHelper(UserPerHomePageActivity.this, "mydb", null, 1);
	                      sdb = mdb.getWritableDatabase();
	                      try {
	                          JSONObject jsons = new JSONObject(arg0.result);
	                          String code = jsons.getString("code");
	                          JSONObject jsons1 = jsons.getJSONObject("data");
	                          if (!code.equals("-1")) {
	                              ContentValues cv = new ContentValues();
	                              cv.put("artical_id",aid);
	                              cv.put("isZan",isZan);
	                              cv.put("count_like", jsons1.getString("count_like"));
	                              Log.d("devlog", "jsons.getString"+jsons1.getString("count_like"));
	                              sdb.update("unloginzan",cv,"artical_id=?",new String[]{aid});
	                              listAdapter.refresh();
	                              sdb.close();
	                              Log.d("devlog", "cancelsucess");
	                          }
	                      } catch (JSONException e1) {
	                          Log.d("devlog", "JSONException"+e1);
	                          e1.printStackTrace();
	                      }
							// Refresh and close run whatever the code was, so the list is redrawn
							// even when nothing changed.
							listAdapter.refresh();
	                      sdb.close();
	                  }
	              }
	        );
	    }
	/**
	 * Binds one article per row from the list it was given and wires each row's like, favour,
	 * comment, share, forward, follow and delete controls to the activity's methods. It keeps the
	 * activity reference for doFavor2 and doComment.
	 */
	public class BeautyListAdapter extends BaseAdapter {
		private UserPerHomePageActivity activity;
		private PopupWindow sharePopupView;
		private List<ArticalBean> article;
		private DisplayImageOptions optionsFull;
		private DisplayImageOptions optionsHalf;
		private DisplayImageOptions optionsUser;
		/**
		 * Builds three image option sets; optionsHalf decodes for half the screen width because
		 * half images fill half a row, while the full-width sets use the whole screen width.
		 */
		BeautyListAdapter(UserPerHomePageActivity activity, List<ArticalBean> article) {
			this.article = article;
			this.activity = activity;
			WindowManager manager = getWindowManager();
			fullImgHieght = getResources().getDimensionPixelSize(R.dimen.makeup_beautylist_img_height);
			optionsFull = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).setInputWidth(manager.getDefaultDisplay().getWidth()).build();
			optionsHalf = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).setInputWidth(manager.getDefaultDisplay().getWidth() / 2).build();
			optionsUser = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).setInputWidth(manager.getDefaultDisplay().getWidth()).build();
		}

		/**
		 * Field initializers run before the constructor body, so this 0 is replaced by the
		 * dimension read in the constructor even though the line comes later in the source.
		 */
		int fullImgHieght = 0;

		/**
		 * Used by the logged-out like callbacks to redraw rows after the local table changes.
		 */
		public void refresh() {
			notifyDataSetChanged();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Views are looked up only when a new row is inflated; a recycled row reuses the
			// ViewHolder stored as its tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(UserPerHomePageActivity.this).inflate(R.layout.home_beauty_list_item, null);
				holder.authorAvatar = (ImageView) convertView.findViewById(R.id.item_author_avatar);
				holder.authorView = (TextView) convertView.findViewById(R.id.item_author);
				holder.addTimeView = (TextView) convertView.findViewById(R.id.item_time);
				holder.item_author_city = (TextView) convertView.findViewById(R.id.item_author_city);
				holder.item_fwd = (TextView) convertView.findViewById(R.id.item_fwd);
				holder.imgsLayout = (LinearLayout) convertView.findViewById(R.id.item_ll_imgs);
				holder.item_del = (TextView) convertView.findViewById(R.id.item_del);
				holder.imgLeft = (ImageView) convertView.findViewById(R.id.item_img_left);
				holder.load_image_left = (GifView) convertView.findViewById(R.id.load_image_left);
				holder.load_image_left.setGifImage(R.drawable.anim);
				// Storing each GifView as its ImageView's tag lets the shared loading listener
				// find and hide the right placeholder from the view alone.
				holder.imgLeft.setTag(holder.load_image_left);
				holder.imgRight = (ImageView) convertView.findViewById(R.id.item_img_right);
				holder.load_image_right = (GifView) convertView.findViewById(R.id.load_image_right);
				holder.load_image_right.setGifImage(R.drawable.anim);
				holder.imgRight.setTag(holder.load_image_right);
				holder.imgFull = (ImageView) convertView.findViewById(R.id.item_img_full);
				holder.full_framelayout = (FrameLayout) convertView.findViewById(R.id.full_framelayouts);
				holder.fl_left = (FrameLayout) convertView.findViewById(R.id.fl_left);
				holder.fl_right = (FrameLayout) convertView.findViewById(R.id.fl_right);
				holder.load_image_full = (GifView) convertView.findViewById(R.id.load_image_full);
				holder.load_image_full.setGifImage(R.drawable.anim);
				holder.imgFull.setTag(holder.load_image_full);
				convertView.setTag(holder);
				holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
				holder.img_layout = (RelativeLayout) convertView.findViewById(R.id.img_layout);
				holder.favorView = (TextView) convertView.findViewById(R.id.item_favor_count);
				holder.imgFavor = (ImageView) convertView.findViewById(R.id.item_img_favor);
				holder.shareView = (TextView) convertView.findViewById(R.id.item_share_count);
				holder.favorLayout = (LinearLayout) convertView.findViewById(R.id.item_favor_ll);
				holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
				holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.item_share_ll);
				holder.item_gone = (LinearLayout) convertView.findViewById(R.id.item_gone);
				holder.fenxiang_layout = (LinearLayout) convertView.findViewById(R.id.fenxiang_layout);
				holder.zhuanfa_layout = (LinearLayout) convertView.findViewById(R.id.zhuanfa_layout);
				holder.title_layout = (LinearLayout) convertView.findViewById(R.id.title_layout);
				holder.attention_item = (Button) convertView.findViewById(R.id.attention_item);
				holder.att_linear = (LinearLayout) convertView.findViewById(R.id.att_linear);
				holder.add_img = (ImageView) convertView.findViewById(R.id.add_icon);
				holder.item_img_play_btn = (ImageView) convertView.findViewById(R.id.item_img_play_btn);
				holder.item_zan_count = (TextView) convertView.findViewById(R.id.item_zan_count);
				holder.item_img_zan = (ImageView) convertView.findViewById(R.id.item_img_zan);
				holder.item_zan_ll = (LinearLayout) convertView.findViewById(R.id.item_zan_ll);
				holder.liulan_textview = (TextView) convertView.findViewById(R.id.liulan_textview);
				holder.signature_textView = (TextView) convertView.findViewById(R.id.signature_textView);
				holder.tagNameTv = (TextView) convertView.findViewById(R.id.tag_name);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Positions here are adapter positions, which skip the header, so they index articals
			// directly.
			final ArticalBean artical = article.get(position);

			holder.liulan_textview.setText("浏览 " + artical.count_view);
			if (artical.getAuthor() != null) {
				holder.item_author_city.setText(artical.getAuthor().local_city_name);
				holder.signature_textView.setText(artical.getAuthor().signature);
				// Without an author these texts keep whatever a recycled row last showed.
				holder.addTimeView.setText(artical.getAuthor().elf_grade_name); // 标签已修改为精灵名字
			}
			if (artical.fwd_flag.equals("1")) {
				holder.item_fwd.setVisibility(View.VISIBLE); // 转发显示
			} else {
				holder.item_fwd.setVisibility(View.GONE);
			}
			holder.addTimeView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// 跳转积分页面
					Intent intent = new Intent(UserPerHomePageActivity.this, JifenRule.class);
					startActivity(intent);
				}
			});
			// Rows are recycled, so every optional view is reset to its default on each bind
			// before the article's state decides what to show again.
			holder.tagNameTv.setVisibility(View.GONE);
			// 将一些View隐藏一下
			holder.item_gone.setVisibility(View.GONE);
			holder.item_del.setVisibility(View.GONE);
			holder.attention_item.setVisibility(View.GONE);
			holder.att_linear.setVisibility(View.GONE);
			holder.add_img.setVisibility(View.GONE);
			holder.load_image_full.setVisibility(View.VISIBLE);
			holder.load_image_left.setVisibility(View.VISIBLE);
			holder.load_image_right.setVisibility(View.VISIBLE);
			if (artical.getAuthor() != null) {
				// Overwrites the local_city_name set a few lines above with the author's city.
				holder.item_author_city.setText(artical.getAuthor().city); // 城市代替真实你人名字
			}
			holder.title_layout.setVisibility(View.VISIBLE);

			// The uid field is reloaded from preferences on each bind, so a login or logout is
			// picked up on the next redraw and the activity's requests use the same value.
			uid = PreferenceUtil.getAgency(UserPerHomePageActivity.this).getShared(UserPerHomePageActivity.this, "login_userid", "");
			// Opens another instance of this activity for the row's author.
			holder.authorAvatar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(UserPerHomePageActivity.this, UserPerHomePageActivity.class);
					intent.putExtra("otheruid", artical.getAuthor().getUid());
					startActivity(intent);
				}
			});

			if(artical.video_flag.equals("1")){
				holder.item_img_play_btn.setVisibility(View.VISIBLE);
			}else{
				holder.item_img_play_btn.setVisibility(View.GONE);
			}
			if(artical.getAuthor() == null || artical.getAuthor().tag_name == null || "".equals(artical.getAuthor().tag_name)){
				holder.tagNameTv.setVisibility(View.GONE);
			}else{
				holder.tagNameTv.setText(artical.getAuthor().tag_name);
				holder.tagNameTv.setVisibility(View.VISIBLE);
			}

			// Logged in, the like icon comes from the article's is_like flag. Logged out, the
			// local unloginzan table overrides both icon and count when it has a row for this
			// article_id; otherwise the server count is shown with the unliked icon.
			if(uid!= null && !"".equals(uid)){
				if ("1".equals(artical.userFlag.is_like)) {
					holder.item_img_zan.setImageResource(R.drawable.zan);
				} else {
					holder.item_img_zan.setImageResource(R.drawable.zan_no);
				}
			}else{
				//取未登录点赞数据库的数据显示
				MyDBHelper mdb = new MyDBHelper(UserPerHomePageActivity.this, "mydb", null, 1);
				SQLiteDatabase sdb = mdb.getWritableDatabase();
				Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[] { artical.article_id });
				if (cu.moveToFirst()) {
					Unloginzan uz = new Unloginzan();
					// If several rows match, the loop leaves the values of the last one.
					while (!cu.isAfterLast()) {
						uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
						Log.d("devlog", uz.aid + ",,," + uz.iszan + ",,," + uz.count_like );
						cu.moveToNext();
					}
					if (uz.iszan == 1) {
						holder.item_img_zan.setImageResource(R.drawable.zan);
						holder.item_zan_count.setText(uz.count_like);
					} else {
						holder.item_img_zan.setImageResource(R.drawable.zan_no);
						holder.item_zan_count.setText(uz.count_like);
					}
				}
				else{
					holder.item_img_zan.setImageResource(R.drawable.zan_no);
					holder.item_zan_count.setText(artical.count_like);
				}
				cu.close();
				sdb.close();
			}
			// Done after the branch above so the logged-out path keeps the locally stored count.
			if(uid!= null && !"".equals(uid)){
				holder.item_zan_count.setText(artical.count_like);
			}

			// A final copy so the click listeners below can use the holder.
			final ViewHolder holder1 = holder;
			// 删除
			if (artical.author != null && artical.author.getUid() != null) {
				// 是否为用户自己
				if (artical.author.getUid().equals(uid)) {
					holder.item_del.setText("删除");
					holder.item_del.setVisibility(View.GONE);
					holder.attention_item.setVisibility(View.GONE);
					holder.att_linear.setVisibility(View.GONE);
					holder.add_img.setVisibility(View.GONE);
					holder.item_del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!canDel) {
								return;
							}
							uid = PreferenceUtil.getAgency(UserPerHomePageActivity.this).getShared(UserPerHomePageActivity.this, "login_userid", "");
							if (uid == null || "".equals(uid)) {
								Intent intent = new Intent(UserPerHomePageActivity.this, UserLoginActivity.class);
								startActivity(intent);
							} else {
								confirmDialog = new CommonDialog(UserPerHomePageActivity.this);
								confirmDialog.setTitle("提示");
								confirmDialog.setMessage("确定删除?");
								confirmDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										confirmDialog.dismiss();
									}
								});
								confirmDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int whichButton) {
										confirmDialog.dismiss();
										delArticle(artical.getId());
									}
								});
								confirmDialog.show();
							}
						}
					});
				} else {
					// Someone else's article: the same view shows the author's colour name and
					// opens MyLuckyColorActivity with the author's elf_color_seq and flag friend.
					holder.item_del.setText(artical.getAuthor().color_name); // .color_name
					holder.item_del.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(UserPerHomePageActivity.this, MyLuckyColorActivity.class);
							intent.putExtra("color_seq", artical.getAuthor().elf_color_seq); // 这里需要颜色的编号
							intent.putExtra("flag", "friend");
							startActivity(intent);
						}
					});

					if (artical.author == null || artical.author.getFollow_flag() == null) {

					} else if (artical.getAuthor().getFollow_flag().equals("0")) {
						if (UserService.getService().isLogin(UserPerHomePageActivity.this)) {
							holder.attention_item.setVisibility(View.GONE);
							holder.att_linear.setVisibility(View.GONE);
							holder.add_img.setVisibility(View.GONE);
						} else {
							holder.attention_item.setVisibility(View.GONE);
							holder.att_linear.setVisibility(View.GONE);
							holder.add_img.setVisibility(View.GONE);
						}
						holder.item_del.setVisibility(View.GONE);
						holder.addTimeView.setVisibility(View.GONE);
						holder.attention_item.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								attHttp(holder1.attention_item, position, artical.author.getUid());
							}
						});
					} else {
						holder.item_del.setVisibility(View.GONE);
						holder.addTimeView.setVisibility(View.GONE);
					}
				}
			}
			// 点赞
			holder.item_zan_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
                    // canLike drops taps while a logged-in like is in flight. Logged out, the
                    // local row decides the toggle: a stored isZan of 1 cancels with 0, and no row
                    // or any other value likes with 1.
                    if (!canLike) {
                        return;
                    }
					uid = PreferenceUtil.getAgency(UserPerHomePageActivity.this).getShared(UserPerHomePageActivity.this, "login_userid", "");
                    if (uid == null || "".equals(uid)) {
						MyDBHelper mdb = new MyDBHelper(UserPerHomePageActivity.this, "mydb", null, 1);
						SQLiteDatabase sdb = mdb.getWritableDatabase();
						Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[] { artical.article_id });
						if (cu.moveToFirst()) {
							Unloginzan uz = new Unloginzan();
							while (!cu.isAfterLast()) {
								uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
								uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
								uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
								Log.d("devlog",uz.aid + uz.iszan + uz.count_like );
								cu.moveToNext();
							}
							if (uz.iszan == 1) {
								CancelUnLoginLike(artical.article_id, 0);
							} else {
								doUnLoginLike(artical.article_id,1);
							}
						}
						else{
							doUnLoginLike(artical.article_id,1);
						}
						cu.close();
						sdb.close();
                    } else {
                        // The like layout is passed so doLike can find the count and icon inside
                        // this row after the reply.
                        doLike(holder1.item_zan_ll, artical.getId(), position);
                    }
				}
			});

			// 收藏
			holder.favorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The favour click is gated by canZan, which doFavor2 clears while its request
					// runs; logged-out users go to the login screen instead.
					if (!canZan) {
						return;
					}
					uid = PreferenceUtil.getAgency(UserPerHomePageActivity.this).getShared(UserPerHomePageActivity.this, "login_userid", "");
					if (uid == null || "".equals(uid)) {
						Intent intent = new Intent(UserPerHomePageActivity.this, UserLoginActivity.class);
						startActivity(intent);
					} else {
						activity.doFavor2(holder1.favorLayout, artical.getId(), position);
					}
				}
			});
			// 评论
			holder.commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.doComment(holder1.commentLayout, position, false);
				}
			});
			// 分享
			holder.shareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggles the share panel in place; since every bind resets item_gone to GONE,
					// any notifyDataSetChanged closes it again.
					if (holder1.item_gone.isShown()) {
						holder1.item_gone.setVisibility(View.GONE);
					} else {
						holder1.item_gone.setVisibility(View.VISIBLE);
					}
				}
			});
			// 转发
			holder.zhuanfa_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Forward reuses doComment with zhuanfa true, so the detail page opens in
					// forwarding mode.
					if (!UserService.getService().isLogin(UserPerHomePageActivity.this)) {
						requestLogin();
					} else {
						doComment(holder1.commentLayout, position, true);
					}
				}
			});
			// 分享
			holder.fenxiang_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!UserService.getService().isLogin(UserPerHomePageActivity.this)) { // 对登录进行监听

						requestLogin();
					} else {
						// Login is checked here and again inside doShare.
						doShare(holder1.shareLayout, position);
					}
				}
			});
			// Without author info the row shows the app name and the default avatar.
			AuthorInfoBean authorInfo = artical.getAuthor();
			if (authorInfo == null) {
				holder.authorView.setText(R.string.app_name);
				holder.authorAvatar.setImageResource(R.drawable.avatar_default);
			} else {
				imageloader.displayImage(authorInfo.getAvatar(), holder.authorAvatar, optionsAvatar);
				holder.authorView.setText(authorInfo.getDisplayName());
			}
			// Rows with article_source "6" go through their own layout rules; all other sources
			// use the block after the else.
			if ("6".equals(artical.article_source)) { // 大广告

				if (!StringUtil.isEmpty(artical.getImgFull())) {
					if ((StringUtil.isEmpty(artical.getImgFull()))) {
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
						holder.imgFull.setLayoutParams(params2);

						RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
						holder.full_framelayout.setLayoutParams(paramsr2);

						holder.imgFull.setVisibility(View.GONE);
						holder.load_image_full.setVisibility(View.GONE);
						holder.imgsLayout.setVisibility(View.VISIBLE);
						if (!StringUtil.isEmpty(artical.getImgHalfLeft())) {
							holder.imgLeft.setVisibility(View.VISIBLE);
							LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
							holder.fl_left.setLayoutParams(hparams2);
							FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
							holder.imgLeft.setLayoutParams(hparamsr2);
							ImageLoader.getInstance().displayImage(Utils.transImgUrl(artical.getImgHalfLeft(), screenWidth / 2, true), holder.imgLeft, optionsHalf,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
							LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
							holder.fl_right.setLayoutParams(hparams2);

							FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
							holder.imgRight.setLayoutParams(hparamsr2);

							ImageLoader.getInstance().displayImage(Utils.transImgUrl(artical.getImgHalfRight(), screenWidth / 2, true), holder.imgRight, optionsHalf,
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
					}else{
						// For these rows with a full image, a forwarded flag that is not "1" or an
						// img_full_type of "2" gives a square as tall as screenWidth; otherwise
						// the height is half that. This path always loads with optionsUser.
						holder.imgFull.setVisibility(View.VISIBLE);
						holder.imgsLayout.setVisibility(View.GONE);
						if (artical.fwd_flag != null && !artical.fwd_flag.equals("1")) {
							FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth);
							holder.imgFull.setLayoutParams(params2);

							RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth);
							holder.full_framelayout.setLayoutParams(paramsr2);

						} else if (artical.img_full_type.equals("2")) {
							FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth);
							holder.imgFull.setLayoutParams(params2);

							RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth);
							holder.full_framelayout.setLayoutParams(paramsr2);

						} else {
							FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
							holder.imgFull.setLayoutParams(params2);

							RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
							holder.full_framelayout.setLayoutParams(paramsr2);

						}
						ImageLoader.getInstance().displayImage(Utils.transImgUrl(artical.getImgFull(), screenWidth, true), holder.imgFull, optionsUser, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								((GifView) view.getTag()).setVisibility(View.GONE);
								((ImageView) view).setImageBitmap(loadedImage);
							}
						});
					}
				} else {
					// With no full image the two half images show side by side, each a square of
					// half the screen width; a side whose URL is empty is hidden.
					if ((StringUtil.isEmpty(artical.getImgFull()))) {
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
						holder.imgFull.setLayoutParams(params2);

						RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
						holder.full_framelayout.setLayoutParams(paramsr2);

						holder.imgFull.setVisibility(View.GONE);
						holder.load_image_full.setVisibility(View.GONE);
						holder.imgsLayout.setVisibility(View.VISIBLE);
						if (!StringUtil.isEmpty(artical.getImgHalfLeft())) {
							holder.imgLeft.setVisibility(View.VISIBLE);
							LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
							holder.fl_left.setLayoutParams(hparams2);
							FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
							holder.imgLeft.setLayoutParams(hparamsr2);
							ImageLoader.getInstance().displayImage(Utils.transImgUrl(artical.getImgHalfLeft(), screenWidth / 2, true), holder.imgLeft, optionsHalf,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
							LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
							holder.fl_right.setLayoutParams(hparams2);

							FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
							holder.imgRight.setLayoutParams(hparamsr2);

							ImageLoader.getInstance().displayImage(Utils.transImgUrl(artical.getImgHalfRight(), screenWidth / 2, true), holder.imgRight, optionsHalf,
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
						// img_full_type "1" gives a half-height banner loaded with optionsFull;
						// any other value gives a full square loaded with optionsUser.
						holder.imgFull.setVisibility(View.VISIBLE);
						holder.load_image_full.setVisibility(View.VISIBLE);
						holder.imgsLayout.setVisibility(View.GONE);
						if ("1".equals(artical.img_full_type)) { // 第一种
							FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
							holder.imgFull.setLayoutParams(params2);

							RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
							holder.full_framelayout.setLayoutParams(paramsr2);

							ImageLoader.getInstance().displayImage(Utils.transImgUrl(artical.getImgFull(), screenWidth, true), holder.imgFull, optionsFull,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											((GifView) view.getTag()).setVisibility(View.GONE);
											((ImageView) view).setImageBitmap(loadedImage);
										}
									});
						} else {
							FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth);
							holder.imgFull.setLayoutParams(params2);

							RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth);
							holder.full_framelayout.setLayoutParams(paramsr2);

							ImageLoader.getInstance().displayImage(Utils.transImgUrl(artical.getImgFull(), screenWidth, true), holder.imgFull, optionsUser,
									new SimpleImageLoadingListener() {
										@Override
										public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view, loadedImage);
											((GifView) view.getTag()).setVisibility(View.GONE);
											((ImageView) view).setImageBitmap(loadedImage);
										}
									});
						}
					}
				}
			} else {
				// Other sources use the same half-image and full-image rules as the branch above.
				if ((StringUtil.isEmpty(artical.getImgFull()))) {
					FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
					holder.imgFull.setLayoutParams(params2);

					RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
					holder.full_framelayout.setLayoutParams(paramsr2);

					holder.imgFull.setVisibility(View.GONE);
					holder.load_image_full.setVisibility(View.GONE);
					holder.imgsLayout.setVisibility(View.VISIBLE);
					if (!StringUtil.isEmpty(artical.getImgHalfLeft())) {
						holder.imgLeft.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
						holder.fl_left.setLayoutParams(hparams2);
						FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
						holder.imgLeft.setLayoutParams(hparamsr2);
						ImageLoader.getInstance().displayImage(Utils.transImgUrl(artical.getImgHalfLeft(), screenWidth / 2, true), holder.imgLeft, optionsHalf,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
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
						LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
						holder.fl_right.setLayoutParams(hparams2);

						FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
						holder.imgRight.setLayoutParams(hparamsr2);

						ImageLoader.getInstance().displayImage(Utils.transImgUrl(artical.getImgHalfRight(), screenWidth / 2, true), holder.imgRight, optionsHalf,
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
					holder.load_image_full.setVisibility(View.VISIBLE);
					holder.imgsLayout.setVisibility(View.GONE);
					if ("1".equals(artical.img_full_type)) { // 第一种
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
						holder.imgFull.setLayoutParams(params2);

						RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth / 2);
						holder.full_framelayout.setLayoutParams(paramsr2);

						ImageLoader.getInstance().displayImage(Utils.transImgUrl(artical.getImgFull(), screenWidth, true), holder.imgFull, optionsFull,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view, loadedImage);
										((GifView) view.getTag()).setVisibility(View.GONE);
										((ImageView) view).setImageBitmap(loadedImage);
									}
								});
					} else {
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth);
						holder.imgFull.setLayoutParams(params2);

						RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, screenWidth);
						holder.full_framelayout.setLayoutParams(paramsr2);

						ImageLoader.getInstance().displayImage(Utils.transImgUrl(artical.getImgFull(), screenWidth, true), holder.imgFull, optionsUser, new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								((GifView) view.getTag()).setVisibility(View.GONE);
								((ImageView) view).setImageBitmap(loadedImage);
							}
						});
					}
				}
			}
			// The image area is hidden only when all three fields are null or all three are empty;
			// a mix of null and empty leaves it visible.
			if (((artical.getImgHalfLeft() == null) && (artical.getImgHalfRight() == null) && (artical.getImgFull() == null))
					|| (("".equals(artical.getImgHalfLeft()) && ("".equals(artical.getImgHalfRight())) && ("".equals(artical.getImgFull()))))) {
				holder.img_layout.setVisibility(View.GONE);
			} else {
				holder.img_layout.setVisibility(View.VISIBLE);
			}
			holder.titleView.setText(artical.getTitle());
			// getUserFlag must not return null here, since isFavor is called on it without a
			// check.
			if (!artical.getUserFlag().isFavor()) {
				holder.imgFavor.setImageResource(R.drawable.heart_no_icon);
			} else {
				holder.imgFavor.setImageResource(R.drawable.heart_icon);
			}
			holder.favorView.setText(artical.getFavorCount());
			// The share count text is always blanked.
			holder.shareView.setText("");
			return convertView;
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
			// Item ids are positions, so they are not stable across reloads.
			return position;
		}
	}

	/**
	 * Converts dp to pixels, rounding half away from zero: at density 2.75, 10 dp gives 27.5 +
	 * 0.5, cast to 28, and -10 gives -28.
	 */
	public static int convertDipOrPx(Context context, int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
	}

	// 删除文章
	public void delArticle(String aid) {
		// {0} is the encoded article id and {1} the encoded uid; the third argument has no
		// placeholder.
		String url = "http://api.example/new/api/index.php/article_api/del_my_article?article_id={0}&uid={1}";
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A newer delete cancels an older one still in flight.
		if (delHandler != null) {
			delHandler.cancel(true);
		}
		url = StringUtil.addUrlVersion(UserPerHomePageActivity.this, url);
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		delHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				canDel = true;
				ydDialog.dismiss();

			}

			@Override
			public void onStart() {
				// canDel false stops the row delete listener from starting another delete until
				// this one ends.
				canDel = false;
				ydDialog.show();
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ydDialog.dismiss();
				canDel = true;
				if (arg0.result != null) {
					try {
						JSONObject jobj = new JSONObject(arg0.result);
						// Code "-1" shows a failure toast, anything else sends the analytics
						// event; in both cases the list is reloaded from the start.
						if (jobj.getString("code").equals("-1")) {
							MUToast.makeText(UserPerHomePageActivity.this, "删除失败", MUToast.LENGTH_SHORT).show();
						} else {
							EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg("删除我的文章", uid, aid);
						}
						// With refresh and isPulldown both true, onStart shows neither the loading
						// layout nor the footer, so the list is cleared and refilled without a
						// spinner.
						loadArticals(0, true, true, false);
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			};
		});
	}

	private void requestLogin() {
		Intent intent = new Intent(UserPerHomePageActivity.this, UserLoginActivity.class);
		// Started for a result so onActivityResult can reload the list after a successful login.
		startActivityForResult(intent, UserPerHomePageActivity.REQUEST_CODE_LOGIN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login reloads the first page so per-user flags such as is_like come back
		// for the new uid.
		if (requestCode == UserPerHomePageActivity.REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			loadArticals(0, true, false, false);
		}
	}

	public void doShare(View v, int position) {

		// position is the adapter position, which excludes the header, so it indexes articals
		// directly.
		ArticalBean artical = articals.get(position);
		if (!UserService.getService().isLogin(UserPerHomePageActivity.this)) {
			requestLogin();
		} else {
			// The SDK is set up on every share and Sina Weibo is switched to SSO before the share
			// menu opens.
			ShareSDK.initSDK(getApplicationContext());
			ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME).SSOSetting(true);
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(artical.getTitle());
			oks.setAddress(artical.getTitle() + "---" + artical.getId());
			oks.setTitle(artical.getTitle());
			oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));
			// The full image is used unless it is an empty string; only then the left half is
			// used.
			oks.setImageUrl("".equals(artical.getImgFull()) ? artical.getImgHalfLeft() : artical.getImgFull());
			oks.setUrl(ActivityUtil.makeupDownloadUrl + artical.getId());
			oks.setText("我在化妆宝典APP看到《" + artical.getTitle() + "》的文章，快来看看吧!");

			oks.setFlag("artical");
			// The callback carries the title and id so the handler can report a successful WeChat
			// share for this article.
			oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical.getId()));
			oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());
			oks.show(this);
		}
	}

	public void doLike(final View view, final String aid, final int listPosition) {
		// The constant is formatted with the encoded article id and uid, the same way as the other
		// article actions.
		String url = HttpURLString.ARTICLE_ZAN;
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Cancelling an older like means only the latest reply updates the row.
		if (likeHandler != null) {
			likeHandler.cancel(true);
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(UserPerHomePageActivity.this, url);
		likeHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				canLike = false;
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				canLike = true;
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				canLike = true;
				if (arg0.result != null) {
					try {
						JSONObject jsons = new JSONObject(arg0.result);
						// A "-1" reply changes nothing; otherwise the reply's data object drives
						// the update.
						if(jsons.getString("code").equals("-1")){
						}else{
						JSONObject jsons1 = jsons.getJSONObject("data");
						if (jsons1 != null) {
							// The server reports which action it performed: "add_like" marks the
							// article liked and any other value marks it unliked, so the client
							// toggles by the reply rather than by its own guess.
							String last_operate_type = jsons1.getString("last_operate_type");
							TextView item_zan_count = (TextView) view.findViewById(R.id.item_zan_count);
							item_zan_count.setText(jsons1.getString("count_like"));
							ImageView img = (ImageView) view.findViewById(R.id.item_img_zan);
							// The bean is updated as well as the views, so a row rebound by
							// notifyDataSetChanged shows the same count and state.
							articals.get(listPosition).count_like = jsons1.getString("count_like"); // 修改点赞数据

							if ("add_like".equals(last_operate_type)) {
								EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg("文章赞", uid, jsons1.getString("article_id"));
								articals.get(listPosition).getUserFlag().is_like = "1";
								img.setImageResource(R.drawable.zan); // 修改图片状态
							} else {
								EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg("文章取消赞", uid, jsons1.getString("article_id"));
								articals.get(listPosition).getUserFlag().is_like = "0";
								img.setImageResource(R.drawable.zan_no); // 修改图片状态
							}
							listAdapter.notifyDataSetChanged();
						}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}
		});

	}

	// 收藏的监听
	public void doFavor2(final View view, final String aid, final int listPosition) {

		// Same pattern as doLike, but for favourites: the reply's last_operate_type "add_favor"
		// means the article is now a favourite, and the count comes from count_favor.
		String url = HttpURLString.INDEX_ART_FAV;
		if (favHandler != null) {
			favHandler.cancel(true);
		}
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		url = StringUtil.addUrlVersion(UserPerHomePageActivity.this, url);
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		favHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// canZan is the flag the favour click checks, so taps are ignored until this
				// request ends.
				canZan = false;
				super.onStart();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				canZan = true;
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				canZan = true;
				if (arg0.result != null) {
					try {
						JSONObject jsons = new JSONObject(arg0.result);
						if (jsons.getString("code").equals("-1")) {
						} else {
						JSONObject jsons1 = jsons.getJSONObject("data");
						if (jsons1 != null) {
							String last_operate_type = jsons1.getString("last_operate_type");
							TextView item_favor_count = (TextView) view.findViewById(R.id.item_favor_count);
							item_favor_count.setText(jsons1.getString("count_favor"));
							ImageView img = (ImageView) view.findViewById(R.id.item_img_favor);
							// Both the visible count and the bean are updated, so rebinding keeps
							// the new value.
							articals.get(listPosition).setFavorCount(jsons1.getString("count_favor")); // 收藏数
							if ("add_favor".equals(last_operate_type)) {
								EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg("文章添加收藏", uid, jsons1.getString("article_id"));
								articals.get(listPosition).getUserFlag().setFavor(true);
								img.setImageResource(R.drawable.heart_icon); // 修改图片状态
							} else {
								EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg("文章取消收藏", uid, jsons1.getString("article_id"));
								articals.get(listPosition).getUserFlag().setFavor(false);
								img.setImageResource(R.drawable.heart_no_icon);
							}
							listAdapter.notifyDataSetChanged();
						}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	// 收藏的视图
	public void doFavor(final View v, int position) {
		// Another favour path that picks add or cancel from the current flag instead of from the
		// reply, and shows a ProgressHUD whose cancel also cancels the request.
		if (!UserService.getService().isLogin(UserPerHomePageActivity.this)) { // 判断登录状态
			requestLogin();
		} else {
			if (favorHandler != null) {
				favorHandler.cancel(true);
			}
			final ArticalBean artical = articals.get(position);
			// A missing user flag counts as not a favourite, so the add URL is used.
			boolean hasFavor = artical.getUserFlag() != null && artical.getUserFlag().isFavor();
			EventHook.getInstance(UserPerHomePageActivity.this).sendEventMsg(hasFavor ? "文章取消收藏" : "文章添加收藏", UserService.getService().getCurrentUid(UserPerHomePageActivity.this), artical.getId());
			String uid = UserService.getService().getCurrentUid(UserPerHomePageActivity.this);
			String url;
			if (hasFavor) {
				url = MessageFormat.format("http://api.example/new/api/index.php/article_api/cancel_favor?article_id={0}&uid={1}", artical.getId(), uid);
			} else {
				url = MessageFormat.format("http://api.example/new/api/index.php/article_api/add_favor?article_id={0}&uid={1}", artical.getId(), uid);
			}
			url = StringUtil.addUrlVersion(UserPerHomePageActivity.this, url);
			HttpUtils http = new HttpUtils(30000);
			// The choice is captured in a final so the callbacks report against the action
			// actually sent.
			final boolean z = hasFavor;

			favorHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
				@Override
				public void onStart() {
					super.onStart();
					// The HUD is created once and reused; only its message changes between adding
					// and cancelling.
					if (hud == null) {
						hud = ProgressHUD.show(UserPerHomePageActivity.this, "", true, true, new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								if (favorHandler != null) {
									favorHandler.cancel(true);
								}
								hud.dismiss();
							}
						});
					}
					hud.setMessage(getString(z ? R.string.cancelling_favor : R.string.adding_favor));
					if (!hud.isShowing()) {
						hud.show();
					}
				}

				@Override
				public void onFailure(HttpException arg0, String arg1) {
					Logger.e(arg1, arg0);
					hud.dismiss();
					MUToast.makeText(UserPerHomePageActivity.this, z ? R.string.cancel_favor_fail : R.string.add_favor_fail, MUToast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					hud.dismiss();
					// An empty or noresult reply leaves everything unchanged after the HUD closes.
					if (arg0.result != null && !"".equals(arg0.result) && !"noresult".equalsIgnoreCase(arg0.result)) {
						try {
							JSONObject jsonObject = new JSONObject(arg0.result);
							if (jsonObject.getString("code").equals("0")) {
								artical.getUserFlag().setFavor(!z);
								// Adjusts the count locally: a count of 12 becomes 13 after adding
								// and 11 after cancelling. getFavorCount must be an integer string
								// or parseInt throws.
								artical.setFavorCount((Integer.parseInt(artical.getFavorCount()) + (z ? -1 : 1) * 1) + "");
								TextView tv = (TextView) v.findViewById(R.id.item_favor_count);
								tv.setText(artical.getFavorCount());
								ImageView img = (ImageView) v.findViewById(R.id.item_img_favor);
								if (z) {
									img.setImageResource(R.drawable.heart_no_icon);
								} else {
									img.setImageResource(R.drawable.heart_icon);
								}
								MUToast.makeText(UserPerHomePageActivity.this, z ? R.string.cancel_favor_success : R.string.add_favor_success, MUToast.LENGTH_SHORT).show();
							} else {
								MUToast.makeText(UserPerHomePageActivity.this, z ? R.string.cancel_favor_fail : R.string.add_favor_fail, MUToast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
			});
		}
	}

	public void doComment(View v, int position, boolean zhuanfa) {
		if (!UserService.getService().isLogin(UserPerHomePageActivity.this)) {
			requestLogin();
		} else {
			// Opens the article detail with its comment area showing; zhuanfa selects forwarding
			// mode.
			ArticalBean artical = articals.get(position);
			Intent intent = new Intent(UserPerHomePageActivity.this, ArticalDetailActivity.class);
			intent.putExtra("aid", artical.getId());
			intent.putExtra("zhuanfa", zhuanfa);
			intent.putExtra("showCommentLayout", true);
			startActivity(intent);
		}
	}

	/**
	 * Reports a load in progress only while the load-more progress bar is visible.
	 */
	private boolean isLoadingMore() {
		boolean loadingMore = false;
		if (loadmoreLayout != null) {
			ProgressBar pb = (ProgressBar) loadmoreLayout.findViewById(R.id.loadmore_progressbar);
			if (pb.getVisibility() == View.VISIBLE) {
				loadingMore = true;
			} else {
				loadingMore = false;
			}
		}
		return loadingMore;
	}

	// 加载文章
	public void loadArticals(final int index, final boolean refresh, final boolean isPulldown, final boolean topRef) {
		// A refresh empties the list and notifies at once so old rows vanish before the new page
		// arrives.
		if (refresh) {
			articals.clear();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
		// Only one article request runs at a time; a newer call cancels the older so its reply
		// cannot append a stale page.
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
		HttpUtils http = new HttpUtils(30000);
		// Paging offset: with 20 articles loaded the request asks for start 20 and 10 rows, and a
		// refresh always starts at 0.
		int start = articals.size();
		if (refresh) {
			start = 0;
		}
		String url = MessageFormat.format("http://api.example/new/api/index.php/homepage_api/index?start={0}&row={1}", start, "10");
		// The author and viewer ids are appended without encoding.
		url += "&author_uid=" + otherUID;
		url += "&uid=" + uid;
		url = StringUtil.addUrlVersion(UserPerHomePageActivity.this, url);
		Log.d("devlog", "url-----" + url);

		httpHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Logger.e(arg1, arg0);

				// Any failure hides the spinners and footer and shows the error layout; the list
				// is left as it was.
				if (loadingLayout.getVisibility() == View.VISIBLE) {
					loadingLayout.setVisibility(View.GONE);
				}
				if (articel_list.getVisibility() == View.VISIBLE) {

				}
				new_bottom_load_layout.setVisibility(View.GONE);
				requestErrorLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStart() {
				super.onStart();
				requestErrorLayout.setVisibility(View.GONE);
				// topRef shows the full loading layout. The first load, a refresh with an empty
				// list and no pull-down, also hides the list. Paging with rows already loaded
				// shows only the footer spinner.
				if (topRef) {
					loadingLayout.setVisibility(View.VISIBLE);
				} else {
					if (!isPulldown) {
						if (refresh && articals.size() == 0) {// 最开始的加载
							loadingLayout.setVisibility(View.VISIBLE);
							articel_list.setVisibility(View.GONE);
						}
					}
					if (!isPulldown && !topRef) {// 刷新和onresume
						if (!refresh && articals.size() != 0) {// 要么滑动到底部进行加载
							new_bottom_load_layout.setVisibility(View.VISIBLE);
						}

					}
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// Success always hides every indicator and shows the list, even when the reply is
				// empty.
				new_bottom_load_layout.setVisibility(View.GONE);
				if (loadingLayout.getVisibility() == View.VISIBLE) {
					loadingLayout.setVisibility(View.GONE);
				}
				if (requestErrorLayout.getVisibility() == View.VISIBLE) {
					requestErrorLayout.setVisibility(View.GONE);
				}
				articel_list.setVisibility(View.VISIBLE);
				if (arg0.result != null && !"".equals(arg0.result)) {
					// A null or empty parse adds nothing, but the adapter is still notified so a
					// refresh shows an empty list.
					List<ArticalBean> templist = parseResult(arg0.result);
					if (templist != null && templist.size() > 0) {
						articals.addAll(templist);
					}
					inited = true;
					Log.d("devlog", "articals" + articals.size());
					listAdapter.notifyDataSetChanged();

					// Only a refresh refills the album thumbnails, since they come from the first
					// four articles.
					if (refresh) {
						initUserImg();
					}
				}
			}
		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same rule as the reload view: it asks first for an unfollowed
		// daren, otherwise it finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isDaren && !isFollow) {
				deleteDialog = new Dialog(UserPerHomePageActivity.this, R.style.YaoDianDialog);
				LinearLayout vvv = (LinearLayout) LayoutInflater.from(UserPerHomePageActivity.this).inflate(R.layout.darendialog, null);
				deleteDialog.setContentView(vvv);
				Button btok = (Button) vvv.findViewById(R.id.daren_btn_ok);
				btok.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
					}
				});
				Button btca = (Button) vvv.findViewById(R.id.daren_btn_cancel);
				btca.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog.dismiss();
						Intent backSerach = new Intent();
						backSerach.putExtra("otherUID", otherUID);
						setResult(200, backSerach);
						finish();
					}
				});
				deleteDialog.show();
			} else {
				finish();
			}
		}
		// False is returned for every key, and super.onKeyDown is never called.
		return false;
	}

	ArrayList<ArticalBean> parseResult(String result) {
		ArrayList<ArticalBean> list = null;
		// Returns null for a noresult body, a JSON error, code "-1" or a missing article_list; the
		// caller treats null as nothing to add.
		if (result != null && !result.trim().equals("noresult")) {
			JSONObject jsons = null;
			String data = null;
			try {
				jsons = new JSONObject(result);
				if (jsons.getString("code").equals("-1")) {
				} else {
					JSONObject jsonObject = jsons.getJSONObject("data");
					if (jsonObject.has("article_cate_list")) {
						jsons.getJSONObject("data").getJSONArray("article_cate_list").toString();
					}
					if (jsonObject.has("article_list")) {
						data = jsons.getJSONObject("data").getJSONArray("article_list").toString();
					}
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Gson gson = new Gson();
			if (jsons != null && data != null) {
				Log.d("devlog", "articals+data" + data);
				list = new ArrayList<ArticalBean>();
				try {
					// Gson maps the article_list array straight to ArticalBean objects.
					ArticalBean[] temp = gson.fromJson(data, ArticalBean[].class);
					list.addAll(Arrays.asList(temp));
					// hasMoreData is true only when this page held exactly five articles.
					hasMoreData = temp.length == 5;
				} catch (Throwable t) {
				}
			}
		}
		return list;
	}

	/**
	 * Loads the viewed user's profile map off the main thread, then builds the page on the main
	 * thread.
	 */
	class getUserInfo extends AsyncTask<Void, Void, HashMap<String, String>> {
		@Override
		protected void onPreExecute() {
			ydDialog.show();
			super.onPreExecute();
		}

		@Override
		protected HashMap<String, String> doInBackground(Void... params) {
			// Runs on a background thread; request is the UserHttpRequest made in onCreate, asked
			// for otherUID's profile as seen by uid.
			HashMap<String, String> data = request.getOtherUserInfo(uid, otherUID);
			return data;
		}

		@Override
		protected void onPostExecute(HashMap<String, String> result) {
			ydDialog.dismiss();
			if (result != null && result.size() != 0) {
				// The order matters: the header is added before initAdapter calls setAdapter, and
				// the adapter must exist before loadArticals notifies it.
				initHeadUserInfo(result);
				initAdapter();
				loadArticals(0, true, false, false);
			} else {
				MUToast.makeText(UserPerHomePageActivity.this, R.string.nodata, MUToast.LENGTH_SHORT);
			}
		}
	}
	// 获取用户徽章列表数据
	public void getBadgeList() {

		// Reads otherUID again from the intent so this request does not depend on initDate having
		// run.
		otherUID = this.getIntent().getStringExtra("otheruid");

		String url = "http://api.example/new/api/index.php/medal_api/user_medal_info?uid={0}&medal_uid={1}&start={2}&rows={3}";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		String uid = UserService.getService().getCurrentUid(UserPerHomePageActivity.this);
		// Asks for up to 9 badges from offset 0, using the logged-in uid from UserService and the
		// viewed user's id.
		url = MessageFormat.format(url, uid, otherUID, 0, 9);
		url = StringUtil.addUrlVersion(UserPerHomePageActivity.this, url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException arg0, String arg1) {
				// A badge failure shows the same error layout used by the article list.
				requestErrorLayout.setVisibility(View.VISIBLE);
				if (loadingLayout.getVisibility() == View.VISIBLE) {
					loadingLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onStart() {
				requestErrorLayout.setVisibility(View.GONE);
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (requestErrorLayout.getVisibility() == View.VISIBLE) {
					requestErrorLayout.setVisibility(View.GONE);
				}
				if (loadingLayout.getVisibility() == View.VISIBLE) {
					loadingLayout.setVisibility(View.GONE);
				}
				if (responseInfo.result != null && !"".equals(responseInfo.result)) {
					JSONObject object = JSONUtil.strToJson(responseInfo.result);
					JSONArray date = object.optJSONArray("data");
					Gson gson = new Gson();
					// optJSONArray returns null when data is missing or not an array, and toString
					// is then called on it without a check.
					UserBadgeBean[] beans = gson.fromJson(date.toString(), UserBadgeBean[].class);

					// Beans are appended to the shared badgeBeans list that UserBadgeAdapter
					// reads.
					for (UserBadgeBean userBadgeBean : beans) {
                        badgeBeans.add(userBadgeBean);
					}
				}

			}
		});

	}




	/**
	 * Feeds the header's badge gallery from the list given at construction; getItem and getItemId
	 * return fixed values, so nothing relies on them.
	 */
	public class UserBadgeAdapter extends BaseAdapter {

		private Context context;
        public List<UserBadgeBean> userBadge;

        @Override
		public int getCount() {
			return userBadge.size();
		}

		public UserBadgeAdapter(Context context,List<UserBadgeBean> userBadge) {
			this.context = context;
			this.userBadge = userBadge;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int arg0, View convertView, ViewGroup arg2) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.user_badge_item, null);
				viewHolder = new ViewHolder();
				viewHolder.userpadgeimg = (ImageView) convertView.findViewById(R.id.iv_user_image_bg);
				viewHolder.load_img = (GifView) convertView.findViewById(R.id.load_img_badge);
				viewHolder.load_img.setGifImage(R.drawable.anim);
				viewHolder.textView = (TextView) convertView.findViewById(R.id.tv_badge_name);
				viewHolder.userpadgeimg.setTag(viewHolder.load_img);
				viewHolder.img_bg = (ImageView) convertView.findViewById(R.id.iv_user_badge_list_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The name is read from the activity's badgeBeans and the logo from userBadge; both
			// are the same list object, so the indices agree.
			viewHolder.textView.setText(badgeBeans.get(arg0).getMedal_name());
			// Uses the white-placeholder options; the listener hides the GifView from the image's
			// tag and shows the image once loaded.
			imageloader.displayImage(userBadge.get(arg0).getMedal_logo(), viewHolder.userpadgeimg, options, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					((GifView) view.getTag()).setVisibility(View.GONE);
					((ImageView) view).setImageBitmap(loadedImage);
					((ImageView) view).setVisibility(View.VISIBLE);
				}
			});
			// Any badge tap opens the full badge list for the viewed user.
			viewHolder.userpadgeimg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(UserPerHomePageActivity.this, UserOtherBadgeActivity.class);
					intent.putExtra("otherUID", otherUID);
					startActivity(intent);
				}
			});
			return convertView;
		}

		/**
		 * Per-row views of the badge gallery; distinct from the article ViewHolder despite the
		 * shared name.
		 */
		private class ViewHolder {
			private ImageView userpadgeimg;
			private GifView load_img;
			private ImageView img_bg;
			private TextView textView;
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelling every pending request stops their callbacks from touching dialogs and views
		// of a destroyed activity.
		if (attHandler != null) {
			attHandler.cancel();
		}
		if (atHandler != null) {
			atHandler.cancel();
		}
		if (delHandler != null) {
			delHandler.cancel();
		}
		if (likeHandler != null) {
			likeHandler.cancel();
		}
		if (favHandler != null) {
			favHandler.cancel();
		}
		if (favorHandler != null) {
			favorHandler.cancel();
		}
		if (handler != null) {
			// Drops share-result messages still queued, so no toast or share report runs after the
			// activity is gone.
			handler.removeCallbacksAndMessages(null);
		}

		super.onDestroy();
	}
}
