/*
 * Shows a pageable list of articles from the server and lets the user act on each one. The same
 * `articals` list feeds two views: a pull-to-refresh list bound by BeautyListAdapter, and a grid
 * bound by IndexAdapter and filled through the TotiPotentGridView listener. Fragment arguments
 * pick the source: cate_id goes to loadCateArticals, discovery goes to loadDiscoveryArticals, and
 * anything else goes to loadArticals. Row actions (like, favor, follow, delete, share) send GET
 * requests and patch the matching ArticalBean and row views in place. Likes made while logged out
 * are kept in the local SQLite table unloginzan. The grid loader waits on the volatile
 * isDownLoadMore flag until loadArticals' callbacks clear it.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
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
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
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
import com.zalnelix.phone.android.makeupsecond.activity.ArticalSearchActivity;
import com.zalnelix.phone.android.makeupsecond.activity.common.NetworkChangeReceiver;
import com.zalnelix.phone.android.makeupsecond.ask.activity.PhotoAlbumActivity;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCategoryBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCommentBean;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.fragment.BaseFragment;
import com.zalnelix.phone.android.makeupsecond.gridview.IndexAdapter;
import com.zalnelix.phone.android.makeupsecond.gridview.IndexGridItemEntity;
import com.zalnelix.phone.android.makeupsecond.gridview.PullToRefreshView;
import com.zalnelix.phone.android.makeupsecond.gridview.TotiPotentGridView;
import com.zalnelix.phone.android.makeupsecond.index.activity.IndexCameraActivity;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.share.common.MakeupShareContentCustomizeCallback;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.ExpressionUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CameraDialog;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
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
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCollectListArticleFragment extends BaseFragment implements
		AppConst, ServerConfig {

	/**
	 * refView looks this view up again by the same id and sets the page, search or argument title
	 * on it.
	 */
	@ViewInject(R.id.beauty_list_title)
	private TextView titleTv;

	@ViewInject(R.id.beauty_list_title_rl)
	private RelativeLayout titleRl;

	@ViewInject(R.id.beauty_list_title_search)
	private Button searchBtn;

	@ViewInject(R.id.beauty_list_title_cate)
	private Button cateBtn;

	/**
	 * In the normal feed this shows the message background set by exeMessage. goneView turns it
	 * into a back button that finishes the host activity. onResume shows or hides it according to
	 * login state.
	 */
	@ViewInject(R.id.beauty_list_title_more)
	private Button moreBtn;

	@ViewInject(R.id.camera_button)
	Button camera_button;
	
	/**
	 * Full-screen loading indicator. The loaders show it in onStart for a top refresh or a first
	 * load, and hide it again in onSuccess or onFailure.
	 */
	@ViewInject(R.id.loading_layout)
	private LinearLayout loadingLayout;

	/**
	 * isLoadingMore treats a null value here as "not loading", so a footer tap can start another
	 * page request.
	 */
	private LinearLayout loadmoreLayout;

	/**
	 * The list presentation of articals, used while isList is true. Its pull-down and pull-up
	 * handlers are installed in init.
	 */
	@ViewInject(R.id.article_list)
	PullToRefreshListView article_list;

	/**
	 * Progress dialog shown while a delete request runs. It is created in initDialog, and
	 * delArticle and attHttp dismiss it, so initDialog has to run before either of them sends.
	 */
	CommonDialog ydDialog;

	/**
	 * attDialog is built anew on each follow request. confirmDialog is built anew on each delete
	 * tap and kept here so onPause can dismiss it.
	 */
	CommonDialog attDialog;
	CommonDialog confirmDialog;

	private PopupWindow cateListPopupView;
	private PopupWindow message_pop;
	private ProgressHUD hud;

	// call back
	public interface BeautiListCallBack {
		public boolean isBottomLayoutVisible();

		public void toggleBottomLayout(boolean newIsBottomLayoutVisible);
	}

	private float xDown = 0f;
	private float yDown = 0f;
	private float xMove = 0f;
	private float yMove = 0f;
	int mainPosition;

	/**
	 * Hot/latest tab bar. It stays hidden unless refView finds a non-empty keyword.
	 */
	@ViewInject(R.id.tab)
	private LinearLayout tabLayout;

	@ViewInject(R.id.tab_time)
	private TextView tabTime;

	@ViewInject(R.id.tab_hot)
	private TextView tabHot;
	/**
	 * 模式，0表示最新，1表示热门
	 */
	private int currentTabIndex;

	/**
	 * Category position handed back to the loaders on pull and on login return. refArticals
	 * indexes articalCates with it. Index 0 is the "all" entry added by the constructor, so only
	 * values above 0 add a filter.
	 */
	private int currentCateIndex = 0;

	private String keyword = null;
	/**
	 * This field is overwritten in two places: loadArticals reads it from UserService, and getView
	 * and the click handlers read it from preferences. delArticle, doLike, doFavor2 and the
	 * logged-out like calls encode whichever value was written last.
	 */
	String uid;// 登录用户id

	/**
	 * Holds the most recent list request. Each loader and refArticals cancel the handler stored
	 * here before sending a new request and storing its handler.
	 */
	private HttpHandler<String> httpHandler;
	private HttpHandler<String> favorHandler;

	public BeautyListAdapter listAdapter;
	private ImageLoader imageLoader;

	/**
	 * A successful page parse sets this to true. onAttach only starts the first load while it is
	 * still false, so reattaching keeps the list that is already loaded.
	 */
	private boolean inited;

	/**
	 * Re-entry guards. canZan guards favor requests, canDel guards deletes and canLike guards
	 * logged-in likes. Each is cleared in its request's onStart and restored in onSuccess or
	 * onFailure, and the matching click handlers ignore taps while it is false.
	 */
	boolean canZan = true;
	boolean canDel = true;
	boolean canLike = true;

	private LinearLayout requestErrorLayout;

	/**
	 * Set by parseResult to whether the last page held exactly 5 articles. The list's footer click
	 * reads it to choose between a "no more" toast and another request.
	 */
	private boolean hasMoreData;
	private String identifier;

	/**
	 * Message codes that OneKeyShareCallback sends to handler. handleMessage picks its toast and
	 * the share report by them.
	 */
	private static final int SUCCESS = 1;
	private static final int CANCEL = 0;
	private static final int FAIL = 2;

	/**
	 * Root of the inflated layout. refView runs findViewById on it again for the title bar views.
	 */
	View contetview;
	
	LinearLayout mainShareLayout;

	/**
	 * Load-more footer. onStart shows it only for a plain append when articles are already
	 * present, and onSuccess hides it.
	 */
	LinearLayout new_bottom_load_layout = null;
	/**
	 * These values are read from the fragment arguments in onAttach, and again on the offline
	 * retry path. When both are set, cate_id takes precedence over discovery in every dispatch.
	 */
	String cate_id = null;
	String discovery = null;
	String title = null;

	/**
	 * Built lazily by initDialog the first time the camera button is pressed by a logged-in user.
	 */
	CameraDialog cameraDialog = null;

	/**
	 * New-content badge. goneView hides it in category, discovery and search modes.
	 */
	@ViewInject(R.id.has_new)
	ImageView has_new;

	/**
	 * Filled by getWindowWH. getView sizes images from these values. For example, a width of 1080
	 * gives 540×540 half-image cells, and a full image 1080 high, or 540 high when img_full_type
	 * is "1".
	 */
	int screenWidth;
	int screenHeight;

	Animation imgLoadAnim;

	/**
	 * Sends the analytics event first, then checks login. A logged-out user goes to
	 * UserLoginActivity. Otherwise the camera dialog is shown, built on first use.
	 */
	@OnClick(R.id.camera_button)
	public void cameraButtonClick(View view) {
		EventHook.getInstance(getActivity()).sendEventMsg("首页发文按钮点击",
				PreferenceUtil.getAgency(getActivity()).getShared(getActivity(),
						"login_userid", ""), "");
		// A null uid and an empty uid both count as logged out.
		String uid = UserService.getService().getCurrentUid(getActivity());
		if (uid == null || "".equals(uid)) {
			Intent intent = new Intent(getActivity(), UserLoginActivity.class);
			startActivity(intent);
		} else {
			if (cameraDialog == null) {
				initDialog();
			}
			cameraDialog.show();
		}
	}

	/**
	 * Builds both ydDialog and cameraDialog, and replaces any earlier instances. The dialog's
	 * cancel button opens the photo album picker limited to one photo. Its positive button opens
	 * the camera screen with action "camera".
	 */
	private void initDialog() {
		ydDialog = new CommonDialog(getActivity());
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在删除");
		cameraDialog = new CameraDialog(getActivity());
		cameraDialog.setTitle("提示");
		cameraDialog.setMessage("请选择");

		cameraDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraDialog.dismiss();
				ActivityUtil.photoSelectNum = 1;
				Intent intent = new Intent(getActivity(),
						PhotoAlbumActivity.class);
				intent.putExtra("from", "indexPhoto");
				startActivity(intent);

			}
		});
		cameraDialog
				.setPositiveBtnListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						cameraDialog.dismiss();
						Intent intent = new Intent(getActivity(),
								IndexCameraActivity.class);
						intent.putExtra("action", "camera");
						startActivity(intent);
					}
				});

		// Bottom gravity plus the mystyle window animation make the chooser slide in from the
		// bottom edge.
		Window window = cameraDialog.getWindow();
		// set the layout at bottom of the screen

		window.setGravity(Gravity.BOTTOM);
		// set animation
		window.setWindowAnimations(R.style.mystyle);
	}

	/**
	 * Dismisses any open dialog before the fragment leaves the foreground. Each dialog is created
	 * lazily, so each needs its own null check.
	 */
	@Override
	public void onPause() {
		if (cameraDialog != null) {
			cameraDialog.dismiss();
		}
		if (ydDialog != null) {
			ydDialog.dismiss();
		}
		if (confirmDialog != null) {
			confirmDialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Inflates the layout, injects views and creates both adapters over the shared articals list.
	 * isList decides which view is visible. When NetworkChangeReceiver reports state 0, an error
	 * panel is shown and the rest of the setup waits for a tap on it. Otherwise setup runs at
	 * once, and the first page request has already been started by onAttach.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contetview = inflater.inflate(R.layout.collect_beauty_list, container,
				false);
		// Must come before any use of the annotated view fields. titleRl, the tab views and
		// article_list are still null until this line runs.
		ViewUtils.inject(this, contetview);

		// Hides the whole title bar. The title and button changes made later in refView and
		// onResume apply to its hidden children.
		titleRl.setVisibility(View.GONE);
		requestErrorLayout = (LinearLayout) contetview
				.findViewById(R.id.request_error_layout);

		// Inflated without a parent, so no layout params from a container are applied to it.
		new_bottom_load_layout = (LinearLayout) getActivity()
				.getLayoutInflater().inflate(R.layout.bottom_load_layout,
						null);

		// Created here rather than in a field initializer, because the adapter constructor needs
		// getActivity() and its resources.
		listAdapter = new BeautyListAdapter(this, articals);

		loadDataView = (TotiPotentGridView) contetview
				.findViewById(R.id.loaddatagridview);
		loadDataView.setCommViewListener(listener);
		// The grid's click handler in init indexes articals by grid position, so grid entities
		// must stay in articals order.
		gridView = loadDataView.getGridView();
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int thirdWidth = dm.widthPixels / 3;
		int thirdHeight = dm.heightPixels / 3;

		indexAdapter = new IndexAdapter(articals, getActivity(), inflater);
		gridView.setAdapter(indexAdapter);
		// isList defaults to true, so the list is shown first and the grid stays hidden.
		if (isList == true) {
			article_list.setVisibility(View.VISIBLE);
			loadDataView.setVisibility(View.GONE);
		} else {
			article_list.setVisibility(View.GONE);
			loadDataView.setVisibility(View.VISIBLE);
		}

		// A net state of 0 is handled as no connection. The error panel stays up until a tap finds
		// another state.
		NetworkChangeReceiver.initState(getActivity());
		int netState = NetworkChangeReceiver.getNetState();
		if (netState == 0) {
			requestErrorLayout.setVisibility(View.VISIBLE);
			// The retry re-checks connectivity on each tap and only then runs the deferred setup.
			requestErrorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (NetworkChangeReceiver.getNetState() == 0) {
						MUToast.makeText(getActivity(), "请联网", Toast.LENGTH_SHORT)
								.show();

					} else {
						requestErrorLayout.setVisibility(View.GONE);
						exeMessage();
						getWindowWH();
						init();
						initDialog();
						// Arguments are read again so the retry dispatches to the same source that
						// onAttach would pick.
						Bundle bundle = getArguments();
						if (bundle != null) {
							cate_id = bundle.getString("cate_id");
							discovery = bundle.getString("discovery");
							title = bundle.getString("title");
						}
						// The retry starts the first page itself, because the earlier onAttach
						// request can have failed while the device was offline.
						if (cate_id != null) {
							loadCateArticals(0, true, false, false);
						} else if (discovery != null) {
							loadDiscoveryArticals(0, true, false, false);
						} else {
							loadArticals(0, true, false, false);
						}
					}

				}
			});
		} else {
			// No load is started on this path, because onAttach already requested the first page
			// unless inited was true.
			exeMessage();
			getWindowWH();
			init();
			initDialog();
		}

		return contetview;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Re-evaluated on each resume so the button follows a login or logout done on another screen.
	 */
	@Override
	public void onResume() {

		super.onResume();
		if (UserService.getService().isLogin(getActivity())) {
			moreBtn.setVisibility(View.VISIBLE);
		} else {
			moreBtn.setVisibility(View.GONE);
		}
	}

	/**
	 * Sets the default background of the more button. goneView later replaces it with the back
	 * icon for sub-pages.
	 */
	private void exeMessage() {
		moreBtn.setBackgroundResource(R.drawable.message_show);
	}

	/**
	 * Runs before onCreateView, so the first request is sent before the views exist. Its callbacks
	 * use the injected views, which are assigned by the time onCreateView returns.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Bundle bundle = getArguments();
		if (bundle != null) {
			cate_id = bundle.getString("cate_id");
			discovery = bundle.getString("discovery");
			title = bundle.getString("title");
		}
		// Skipped once a page has loaded, so a detach and reattach does not clear the list and
		// fetch it again.
		if (!inited) {
			if (cate_id != null) {
				loadCateArticals(0, true, false, false);
			} else if (discovery != null) {
				loadDiscoveryArticals(0, true, false, false);
			} else {
				loadArticals(0, true, false, false);
			}
		}
	}

	/**
	 * Turns the title bar into sub-page mode. It hides the badge, search, category and camera
	 * buttons, and makes the more button a back button that finishes the activity.
	 */
	public void goneView() {
		has_new.setVisibility(View.GONE);
		searchBtn.setVisibility(View.GONE);
		cateBtn.setVisibility(View.GONE);
		moreBtn.setBackgroundResource(R.drawable.icon_back);
		moreBtn.setVisibility(View.VISIBLE);
		moreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().finish();
			}
		});
		// Removes any touch listener from the list in sub-page mode.
		article_list.setOnTouchListener(null);
		camera_button.setVisibility(View.GONE);
	}

	/**
	 * Looks the title bar views up again and configures them. The plain feed gets a centred title.
	 * Category and discovery pages switch to sub-page mode, and an argument title replaces the
	 * text.
	 */
	public void refView() {
		titleTv = (TextView) contetview.findViewById(R.id.beauty_list_title);
		searchBtn = (Button) contetview
				.findViewById(R.id.beauty_list_title_search);
		cateBtn = (Button) contetview.findViewById(R.id.beauty_list_title_cate);
		moreBtn = (Button) contetview.findViewById(R.id.beauty_list_title_more);
		camera_button = (Button) contetview.findViewById(R.id.camera_button);
		article_list = (PullToRefreshListView) contetview
				.findViewById(R.id.article_list);
		// Only the default feed keeps the normal title bar. Any cate_id or discovery argument
		// turns it into a sub-page.
		if (cate_id == null && discovery == null) {
			// 标题居中
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			titleTv.setLayoutParams(params);
		} else {
			goneView();
		}
		if (title != null) {
			titleTv.setText(title);
		}
		// Runs after the title branch, so a search keyword overrides any argument title. It also
		// shows the tab bar and hides the back button that goneView had just shown.
		if (keyword != null && !"".equals(keyword)) {
			titleTv.setText(getString(R.string.search) + ":" + keyword);
			goneView();
			tabLayout.setVisibility(View.VISIBLE);
			moreBtn.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			titleTv.setLayoutParams(params);
		}
	}

	/**
	 * Stores the default display's pixel size for later image layout. It must run before rows are
	 * bound, or screenWidth stays 0.
	 */
	private void getWindowWH() {
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
	}

	/**
	 * Takes effect on the title only if set before refView runs from init. The loaders read it on
	 * each request start to decide whether to show the full loading indicator.
	 */
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}

	/**
	 * 文章列表view
	 */
	TotiPotentGridView loadDataView = null;
	/**
	 * 每页显示条数
	 */
	private int row = 9;
	/**
	 * Index in articals from which the grid's next load-more converts items. For example, after a
	 * first page of 9 it is 9, and the next call converts only items 9 and up.
	 */
	private int startSize = 0;
	/**
	 * 首次加载为true
	 */
	private boolean isFristDown = true;

	/**
	 * Callers set isList first. Both adapters are notified so that whichever view becomes visible
	 * renders the current contents of articals.
	 */
	public void updataview() {

		if (isList == true) {
			article_list.setVisibility(View.VISIBLE);
			loadDataView.setVisibility(View.GONE);
			listAdapter.notifyDataSetChanged();
			indexAdapter.notifyDataSetChanged();
		} else {
			article_list.setVisibility(View.GONE);
			loadDataView.setVisibility(View.VISIBLE);
			indexAdapter.notifyDataSetChanged();
			listAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * 列表加载回调方法
	 */
	TotiPotentGridView.ICommViewListener listener = new TotiPotentGridView.ICommViewListener() {
		// Produces grid entities for TotiPotentGridView. On a pull-to-refresh it posts a
		// clear-and-reload to the main thread and then waits. On the first load it converts every
		// article. Otherwise it starts an append with loadArticals, waits until the callback
		// clears isDownLoadMore, and converts only the new tail.
		@Override
		public List<Object> doInBackGround(int CurrentPage) {

			try {
				Thread.sleep(50);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}
			List<Object> objects = new ArrayList<Object>();
			// PullToRefreshView.isPullToRefresh is a static flag. loadArticals' onSuccess resets
			// it to false, so later calls take the load-more path.
			if (PullToRefreshView.isPullToRefresh == true) {

				isFristDown = true;

				objects.clear();

				// Set before the runnable is posted, so the wait loop below cannot exit before the
				// reload's callback has run.
				isDownLoadMore = true;
				// The shared list is emptied, and the first page asked for, on the main thread,
				// where the list adapter reads it.
				handler.post(new Runnable() {
					@Override
					public void run() {
						articals.clear();
						listAdapter.notifyDataSetChanged();
						loadArticals(0, false, false, false);
					}
				});
			} else {
				isDownLoadMore = false;
			}
			// isFristDown stays true until isfirsthandler processes the message sent next. That
			// handler runs its callback on the thread where loadArticals' onSuccess created it.
			if (isFristDown) {

				// The message's only effect is the callback installed in loadArticals, which sets
				// isFristDown to false so the next call appends.
				isfirsthandler.sendMessage(new Message());
				// Only the refresh path waits here. On a first load without a pull, the page that
				// loadArticals already delivered is converted directly.
				if (PullToRefreshView.isPullToRefresh == true) {
					while (isDownLoadMore) {
						// 线程同步，这里是做了无限等待,在下拉刷新模式中
						SystemClock.sleep(10);
					}
				}
				if (!TextUtils.isEmpty(articals.toString())) {

					// startSize ends equal to the list size, so the next append starts after these
					// items. With an empty list the loop never runs and startSize keeps its old
					// value.
					for (int i = 0; i < articals.size(); i++) {
						IndexGridItemEntity newsListEntity = new IndexGridItemEntity();
						newsListEntity.setImageUrl(articals.get(i).getImgFull());
						objects.add(newsListEntity);
						startSize = articals.size();
					}
					return objects;
				}

			} else if (!isFristDown) {
				// Raised before the request is sent, so the wait below lasts until onSuccess or
				// onFailure lowers it.
				isDownLoadMore = true;
				// refresh is false, so loadArticals starts at articals.size() and appends the next
				// page after the existing items.
				loadArticals(0, false, false, false);
				while (isDownLoadMore) {
					// 线程同步，这里是做了无限等待
					SystemClock.sleep(10);
				}
				// Converts only articles added by this append. For example, with startSize 9 and a
				// new size of 18, items 9 to 17 are converted.
				for (int i = startSize; i < articals.size(); i++) {
					IndexGridItemEntity newsListEntity = new IndexGridItemEntity();
					// Picks the first non-empty image in this order: full image, then left half,
					// then right half.
					if (!TextUtils.isEmpty(articals.get(i).getImgFull())) {
						newsListEntity.setImageUrl(articals.get(i).getImgFull());
					} else if (!TextUtils.isEmpty(articals.get(i)
							.getImgHalfLeft())) {
						newsListEntity.setImageUrl(articals.get(i)
								.getImgHalfLeft());
					} else {
						newsListEntity.setImageUrl(articals.get(i)
								.getImgHalfRight());
					}
					objects.add(newsListEntity);

				}
				// Moves the conversion start past the page just handled, so no article is turned
				// into a grid entity twice.
				startSize = articals.size();
				return objects;
			}
			return objects;
		}

		// Receives the list that doInBackGround returned and hands it to indexAdapter.
		@Override
		public void callBackListData(List<Object> list) {
			indexAdapter.setList(list, true);
		}

		// Clears the grid adapter for a head refresh. The articals list itself is cleared by the
		// runnable posted in doInBackGround.
		@Override
		public void onHeadRefresh() {
			indexAdapter.clear();
		}

	};
	/**
	 * Null until a successful loadArticals runs while isFristDown is still true. That callback
	 * creates it on the thread where onSuccess runs.
	 */
	private Handler isfirsthandler;

	/**
	 * 内部数据源
	 */
	public List<ArticalBean> articals = new ArrayList<ArticalBean>();
	/**
	 * 设配器
	 */
	IndexAdapter indexAdapter = null;
	/**
	 * The grid inside loadDataView. init attaches the article-detail click handler to it.
	 */
	GridView gridView = null;
	/**
	 * true shows article_list and false shows the grid. Both loadArticals' onSuccess and
	 * updataview read it.
	 */
	public boolean isList = true;

	/**
	 * Starts with only the "all" entry. parseResult appends server categories while the size is at
	 * most 1, so they are filled once and later category arrays are ignored.
	 */
	private List<ArticalCategoryBean> articalCates = new LinkedList<ArticalCategoryBean>();
	private int commentCount = 0;
	private int atMeCount = 0;
	/**
	 * volatile because main-thread callbacks write it while the grid loader polls it in a loop.
	 * Without volatile the polling thread might never see the write.
	 */
	private volatile boolean isDownLoadMore = true;

	/**
	 * Seeds the category list so index 0 always means "all categories".
	 */
	public UserCollectListArticleFragment() {
		articalCates.add(ArticalCategoryBean.all());
	}

	/**
	 * Wires the list after injection: refresh and load-more in both directions, image-load pausing
	 * while scrolling, and row and grid clicks to ArticalDetailActivity. It then attaches the
	 * adapter and configures the title bar through refView.
	 */
	private void init() {
		// BOTH enables pull-down to refresh and pull-up to append.
		article_list.setMode(PullToRefreshBase.Mode.BOTH);
		
		// Pauses image loading during both scroll and fling, and resumes it when the list stops.
		article_list.setOnScrollListener(new PauseOnScrollListener(getImageloader(), true, true));
		article_list
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 刷新数据
						if (cate_id != null) {
							// refresh and isPulldown are both true. onStart then leaves the list
							// visible and skips the full loading layout while the first page
							// reloads.
							loadCateArticals(currentCateIndex, true, true,
									false);
						} else if (discovery != null) {
							loadDiscoveryArticals(currentCateIndex, true, true,
									false);
						} else {
							loadArticals(currentCateIndex, true, true, false);
						}
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// 加载更多数据
						if (cate_id != null) {
							// refresh is false, so the request starts at the current list size and
							// appends the next page.
							loadCateArticals(currentCateIndex, false, false,
									false);
						} else if (discovery != null) {
							loadDiscoveryArticals(currentCateIndex, false,
									false, false);
						} else {
							loadArticals(currentCateIndex, false, false, false);
						}
					}
				});
		article_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> adapterView,
							View view, int position, long id) {
						// A null item is handled as the bottom row. A short last page shows the
						// "no more" toast. Otherwise a load-more starts unless the footer progress
						// bar is already visible.
						Object data = adapterView.getItemAtPosition(position);
						if (data == null) {
							// 滑动到最底部的情况
							if (!hasMoreData) {
								Toast.makeText(adapterView.getContext(),
										R.string.nomore_artical,
										Toast.LENGTH_SHORT).show();

							} else if (!isLoadingMore()) {
								if (cate_id != null) {
									loadCateArticals(currentCateIndex, false,
											false, false);
								} else if (discovery != null) {
									loadDiscoveryArticals(currentCateIndex,
											false, false, false);
								} else {
									loadArticals(currentCateIndex, false,
											false, false);
								}

							}
						} else {
							// Any non-null item is an ArticalBean from listAdapter, and its id
							// opens the detail screen.
							ArticalBean artical = (ArticalBean) data;
							Intent intent = new Intent(getActivity(),
									ArticalDetailActivity.class);
							intent.putExtra("aid", artical.getId());
							startActivity(intent);
						}
					}
				});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid entities are built in articals order, so the grid position maps straight to
				// the article.
				ArticalBean artical = articals.get(position);

				Intent intent = new Intent(getActivity(),
						ArticalDetailActivity.class);
				intent.putExtra("aid", artical.getId());
				startActivity(intent);
			}
		});

		// The adapter is attached after the listeners, and refView runs last so it sees the final
		// view references.
		article_list.setAdapter(listAdapter);

		refView();
	}

	/**
	 * Reads the footer progress bar's visibility as the loading state, and returns false when
	 * there is no footer.
	 */
	private boolean isLoadingMore() {
		boolean loadingMore = false;
		if (loadmoreLayout != null) {
			ProgressBar pb = (ProgressBar) loadmoreLayout
					.findViewById(R.id.loadmore_progressbar);
			if (pb.getVisibility() == View.VISIBLE) {
				loadingMore = true;
			} else {
				loadingMore = false;
			}
		}
		return loadingMore;
	}

	/**
	 * Acts only on a change of tab. It restyles both tabs and reloads the first page through
	 * loadArticals, whatever the page's cate_id or discovery mode.
	 */
	@OnClick(R.id.tab_time)
	public void selectTabTime(View view) {
		if (currentTabIndex != 0) {
			currentTabIndex = 0;
			tabTime.setBackgroundResource(R.drawable.tab_background_sel);
			tabHot.setBackgroundResource(R.drawable.tab_background);
			tabTime.setTextColor(getResources().getColor(R.color.white));
			tabHot.setTextColor(getResources().getColor(
					R.color.ask_tab_txt_nofocus));
			loadArticals(currentCateIndex, true, false, false);
		}
	}

	@OnClick(R.id.tab_hot)
	public void selectTabHot(View view) {
		if (currentTabIndex != 1) {
			currentTabIndex = 1;
			tabTime.setBackgroundResource(R.drawable.tab_background);
			tabHot.setBackgroundResource(R.drawable.tab_background_sel);
			tabTime.setTextColor(getResources().getColor(
					R.color.ask_tab_txt_nofocus));
			tabHot.setTextColor(getResources().getColor(R.color.white));
			loadArticals(currentCateIndex, true, false, false);
		}
	}

	/**
	 * Logs the tap, then sends a logged-out user to login and a logged-in user to
	 * ArticalSearchActivity.
	 */
	@OnClick(R.id.beauty_list_title_search)
	public void search(Button button) {
		EventHook.getInstance(getActivity()).sendEventMsg("首页文章板块的放大镜按钮点击",
				PreferenceUtil.getAgency(getActivity()).getShared(getActivity(),
						"login_userid", ""), "");
		String uid = UserService.getService().getCurrentUid(getActivity());
		if (uid == null || "".equals(uid)) {
			Intent intent = new Intent(getActivity(), UserLoginActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),
					ArticalSearchActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Shared by requestLogin and onActivityResult to recognise the return from the login screen.
	 */
	private static final int REQUEST_CODE_LOGIN = 1001;

	private void requestLogin() {
		Intent intent = new Intent(getActivity(), UserLoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A successful login reloads the current source from its first page, so per-user like and
		// favor flags are fetched again.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
			if (cate_id != null) {
				loadCateArticals(currentCateIndex, true, false, false);
			} else if (discovery != null) {
				loadDiscoveryArticals(currentCateIndex, true, false, false);
			} else {
				loadArticals(currentCateIndex, true, false, false);
			}
		}
	}

	/**
	 * Deletes one of the user's own articles after the confirmation in getView. onStart disables
	 * delete and shows ydDialog. On any parsed reply, the current source reloads from its first
	 * page, even when the code is "-1". A JSON parse error skips the reload.
	 */
	public void delArticle(final String aid) {
		// {0} takes the encoded article id and {1} takes the encoded uid. The extra empty argument
		// passed below has no placeholder.
		String url = "http://api.makeup-app.example/new/api/index.php/article_api/del_my_article?article_id={0}&uid={1}";
		try {
			// A null id or uid becomes an empty parameter instead of the text "null".
			url = MessageFormat.format(url, aid == null ? ""
					: URLEncoder.encode(aid, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		// A zero expiry stops xUtils from answering a repeated GET with a cached response.
		http.configDefaultHttpCacheExpiry(0);
		url=StringUtil.addUrlVersion(getActivity(), url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				canDel = true;
				ydDialog.dismiss();
			}

			@Override
			public void onStart() {
				canDel = false;
				ydDialog.show();
				super.onStart();
			}

			// The dialog and the flag are reset before parsing, so a malformed reply still frees
			// the delete button.
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ydDialog.dismiss();
				canDel = true;
				if (responseInfo.result != null) {
					JSONObject jsonObj = null;
					String code = null;
					try {
						jsonObj = new JSONObject(responseInfo.result);
						code = jsonObj.getString("code");
						if (code.equals("-1")) {
							MUToast.makeText(getActivity(), "删除失败",
									Toast.LENGTH_SHORT).show();
						} else {
							EventHook.getInstance(getActivity()).sendEventMsg(
									"删除我的文章", uid, aid);
						}
						// Reloads with refresh and isPulldown true, so the list is refetched from
						// start 0 without the full loading layout.
						if (cate_id != null) {
							loadCateArticals(currentCateIndex, true, true, false);
						} else if (discovery != null) {
							loadDiscoveryArticals(currentCateIndex, true, true,
									false);
						} else {
							loadArticals(currentCateIndex, true, true, false);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

			}
		});

	}

	/**
	 * Toggles the logged-in user's like. view is the row's like container, whose count and icon
	 * are rewritten from the reply's data. The bean's count_like and is_like ("1" or "0") are
	 * updated too, so a later rebind shows the same state.
	 */
	public void doLike(final View view, String aid, final int listPosition) {
		String url = HttpURLString.ARTICLE_ZAN;
		try {
			url = MessageFormat.format(url, aid == null ? ""
					: URLEncoder.encode(aid, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url=StringUtil.addUrlVersion(getActivity(), url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				canLike = true;
			}

			@Override
			public void onStart() {
				canLike = false;
				super.onStart();
			}

			// canLike is restored before parsing, so a failed parse still allows another tap.
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				canLike = true;
				if (responseInfo.result != null) {
					JSONObject jsons = null;
					String code = null;
					try {
						jsons = new JSONObject(responseInfo.result);
						code = jsons.getString("code");
						if (!code.equals("-1")) {

							// getJSONObject throws when "data" is missing. The catch below then
							// skips all view and bean updates.
							JSONObject jsons1 = jsons.getJSONObject("data");
							if (jsons1 != null) {
								String last_operate_type = jsons1
										.getString("last_operate_type");
								TextView item_zan_count = (TextView) view
										.findViewById(R.id.item_zan_count);
								item_zan_count.setText(jsons1
										.getString("count_like"));
								ImageView img = (ImageView) view
										.findViewById(R.id.item_img_zan);
								// Writes through to the shared bean by list position, so the
								// position must still index the same article when the reply
								// arrives.
								articals.get(listPosition).count_like = jsons1
										.getString("count_like");
								// The reply's last_operate_type says which way the toggle went.
								// "add_like" means the article is now liked, and any other value
								// means it was unliked.
								if ("add_like".equals(last_operate_type)) {
									EventHook.getInstance(getActivity())
											.sendEventMsg("文章赞", uid,
													jsons1.getString(
															"article_id")
															.toString());
									articals.get(listPosition).getUserFlag().is_like = "1";
									img.setImageResource(R.drawable.zan);
								} else {
									EventHook.getInstance(getActivity())
											.sendEventMsg("文章取消赞", uid,
													jsons1.getString(
															"article_id")
															.toString());
									articals.get(listPosition).getUserFlag().is_like = "0";
									img.setImageResource(R.drawable.zan_no);
								}

								// Re-renders the rows, and getView then reads the updated bean
								// fields.
								listAdapter.notifyDataSetChanged();// 点赞文章列表刷新
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Same request and update pattern as doLike, but for favorites, guarded by canZan. It updates
	 * item_favor_count and item_img_favor inside view, and the bean's favor count and favor flag,
	 * from the reply's count_favor and last_operate_type.
	 */
	public void doFavor2(final View view, String aid, final int listPosition) {
		String url = HttpURLString.INDEX_ART_FAV;
		try {
			url = MessageFormat.format(url, aid == null ? ""
					: URLEncoder.encode(aid, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url=StringUtil.addUrlVersion(getActivity(), url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				canZan = true;
			}

			@Override
			public void onStart() {
				canZan = false;
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				canZan = true;
				if (responseInfo.result != null) {
					JSONObject jsons = null;
					String code = null;
					try {
						jsons = new JSONObject(responseInfo.result);
						code = jsons.getString("code");
						if (!code.equals("-1")) {
							JSONObject jsons1 = jsons.getJSONObject("data");
							if (jsons1 != null) {
								String last_operate_type = jsons1
										.getString("last_operate_type");
								TextView item_favor_count = (TextView) view
										.findViewById(R.id.item_favor_count);
								item_favor_count.setText(jsons1
										.getString("count_favor"));
								ImageView img = (ImageView) view
										.findViewById(R.id.item_img_favor);
								articals.get(listPosition).setFavorCount(
										jsons1.getString("count_favor"));
								// "add_favor" sets the flag and the filled heart icon. Any other
								// operate type clears both.
								if ("add_favor".equals(last_operate_type)) {
									EventHook.getInstance(getActivity())
											.sendEventMsg("文章添加收藏", uid,
													jsons1.getString(
															"article_id")
															.toString());
									articals.get(listPosition).getUserFlag()
											.setFavor(true);
									img.setImageResource(R.drawable.heart_icon);
								} else {
									EventHook.getInstance(getActivity())
											.sendEventMsg("文章取消收藏", uid,
													jsons1.getString(
															"article_id")
															.toString());
									articals.get(listPosition).getUserFlag()
											.setFavor(false);
									img.setImageResource(R.drawable.heart_no_icon);
								}
								listAdapter.notifyDataSetChanged();// 收藏文章列表刷新
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Login is checked first. A logged-in user opens the article detail with its comment layout
	 * shown. zhuanfa is passed through in the intent.
	 */
	public void doComment(View v, int position, boolean zhuanfa) {
		if (!UserService.getService().isLogin(getActivity())) {

			requestLogin();
		} else {
			ArticalBean artical = articals.get(position);
			Intent intent = new Intent(getActivity(),
					ArticalDetailActivity.class);
			intent.putExtra("aid", artical.getId());
			intent.putExtra("zhuanfa", zhuanfa);
			intent.putExtra("showCommentLayout", true);
			startActivity(intent);
		}
	}

	/**
	 * Configures and shows the one-key share panel for the article at position.
	 * OneKeyShareCallback reports the outcome to handler.
	 */
	public void doShare(View v, int position) {

		// The article is read before the login check, so position must be valid even for
		// logged-out taps.
		ArticalBean artical = articals.get(position);
		if (!UserService.getService().isLogin(getActivity())) {

			requestLogin();
		} else {
			ShareSDK.initSDK(getActivity());
			Platform weibo = ShareSDK.getPlatform(getActivity(),
					SinaWeibo.NAME);
			// Turns on single sign-on for Sina Weibo before the panel opens.
			weibo.SSOSetting(true);
			OnekeyShare oks = new OnekeyShare();
			oks.setAddress(artical.getTitle() + "---" + artical.getId());
			// title标题，在印象笔记、邮箱、信息、微信（包括好友和朋友圈）、人人网和QQ空间使用
			oks.setTitle(artical.getTitle());
			oks.setNotification(R.drawable.icon,
					getResources().getString(R.string.app_name));
			// The left half image replaces the full image only when the full image is exactly the
			// empty string.
			oks.setImageUrl("".equals(artical.getImgFull()) ? artical
					.getImgHalfLeft() : artical.getImgFull());
			// url仅在微信（包括好友和朋友圈）中使用
			oks.setUrl(ActivityUtil.makeupDownloadUrl + artical.getId());
			oks.setText("我在化妆宝典APP看到《" + artical.getTitle() + "》的文章，快来看看吧!");
			oks.setFlag("artical");
			// The callback carries the title and id, so the share report and analytics event can
			// name the article.
			oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical
					.getId()));
			oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());
			oks.show(getActivity());
		}
	}

	/**
	 * Fetches one page of the user's favorite articles. refresh restarts at 0. Otherwise the page
	 * starts at the current size and appends. onStart picks the indicator and onSuccess appends
	 * the parsed page, updates both adapters and starts the grid on first load. Both callbacks
	 * lower isDownLoadMore so the grid loader can stop waiting.
	 */
	public void loadArticals(int index, final boolean refresh,
			final boolean isPulldown, final boolean topRef) {
		// The list is cleared before the request is sent, so the adapter shows nothing until the
		// new first page arrives.
		if (refresh) {
			articals.clear();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
		// Cancels the previous list request before replacing the handler, so two page requests do
		// not run at once.
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
		currentCateIndex = index;
		HttpUtils http = new HttpUtils(30 * 1000);
		// For example, with 18 articles loaded and refresh false, start is 18 and the request asks
		// for row 9 items from 18.
		int start = articals.size();
		if (refresh) {
			start = 0;
		}
		// Refreshed on each load, so later like, favor and delete calls use the current login.
		uid = UserService.getService().getCurrentUid(getActivity());
		// String.valueOf keeps start from being formatted as a locale number. MessageFormat would
		// otherwise write 1234 as "1,234".
		String url = MessageFormat
				.format("http://api.makeup-app.example/new/api/index.php/member_api/my_article_favor?uid={0}&start={1}&row={2}",
						uid, String.valueOf(start), row);
		if (UserService.getService().isLogin(getActivity())) {
			url += "&uid=" + UserService.getService().getCurrentUid(getActivity());
		}
		url=StringUtil.addUrlVersion(getActivity(), url);
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					// Shows the error panel, ends the pull animation and releases the grid
					// loader's wait loop.
					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.e(msg, error);
						if (loadingLayout.getVisibility() == View.VISIBLE) {
							loadingLayout.setVisibility(View.GONE);
						}
						article_list.getVisibility();
						requestErrorLayout.setVisibility(View.VISIBLE);
						article_list.onRefreshComplete();
						isDownLoadMore = false;
					}

					// topRef always shows the full loading layout. A first load with an empty
					// list, or a search, also hides the list. A plain append over existing data
					// shows only the footer.
					@Override
					public void onStart() {
						super.onStart();
						requestErrorLayout.setVisibility(View.GONE);
						if (topRef) {
							loadingLayout.setVisibility(View.VISIBLE);
						} else if (!isPulldown && refresh
								&& (articals.size() == 0 || keyword != null
										&& !"".equals(keyword))) {

							loadingLayout.setVisibility(View.VISIBLE);

							article_list.setVisibility(View.GONE);
						}
						if (!isPulldown && !topRef && !refresh
								&& articals.size() != 0) {
							// 上拉加载更多板块
							new_bottom_load_layout.setVisibility(View.VISIBLE);
						}
					}

					// Clears every indicator before appending, so a later failure does not leave a
					// stale spinner.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new_bottom_load_layout.setVisibility(View.GONE);
						if (loadingLayout.getVisibility() == View.VISIBLE) {
							loadingLayout.setVisibility(View.GONE);
						}
						if (requestErrorLayout.getVisibility() == View.VISIBLE) {
							requestErrorLayout.setVisibility(View.GONE);
						}
						// The list is shown again only in list mode, so the grid stays visible
						// when isList is false.
						if (isList == true) {

							article_list.setVisibility(View.VISIBLE);
						}
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							List<ArticalBean> templist = parseResult(responseInfo.result);
							// A null or empty page leaves articals as it is, but inited is still
							// set and the adapters are still notified.
							if (templist != null && templist.size() > 0) {
								articals.addAll(templist);
							}
							inited = true;
							listAdapter.notifyDataSetChanged();
							indexAdapter.notifyDataSetChanged();
							// The first successful page starts the grid loader and installs the
							// handler that its first call uses to clear isFristDown.
							if (isFristDown) {
								loadDataView.initData();
								isfirsthandler = new Handler(
										new Handler.Callback() {

											@Override
											public boolean handleMessage(
													Message msg) {
												isFristDown = false;
												return false;
											}
										});
							}
						}
						article_list.onRefreshComplete();
						// Resets the static pull flag, so the next grid call does not take the
						// refresh path again.
						PullToRefreshView.isPullToRefresh = false;
						// Lets a waiting doInBackGround go on to convert the page that was just
						// appended.
						isDownLoadMore = false;
					}
				});
	}

	/**
	 * Loads articles of one category from the homepage index with a page size of 5, using the same
	 * clear, cancel and indicator logic as loadArticals. It only notifies listAdapter and never
	 * touches isDownLoadMore or the grid.
	 */
	public void loadCateArticals(int index, final boolean refresh,
			final boolean isPulldown, final boolean topRef) {
		if (refresh) {
			articals.clear();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
		currentCateIndex = index;

		HttpUtils http = new HttpUtils(30 * 1000);
		int start = articals.size();
		if (refresh) {
			start = 0;
		}
		// The fixed page size of 5 matches the count parseResult compares against. A full page of
		// 5 sets hasMoreData, and a page of 3 clears it.
		String url = MessageFormat
				.format("http://api.makeup-app.example/new/api/index.php/homepage_api/index?start={0}&row={1}",
						start, 5);
		// cate_id comes from the fragment arguments and is appended as given.
		url = url + "&cate_id=" + cate_id;
		if (UserService.getService().isLogin(getActivity())) {
			url += "&uid=" + UserService.getService().getCurrentUid(getActivity());
		}
		Logger.d("文章列表请求url=" + url);

		url=StringUtil.addUrlVersion(getActivity(), url);
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					// Besides showing the error panel, a failure also hides the load-more footer.
					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.e(msg, error);
						if (loadingLayout.getVisibility() == View.VISIBLE) {
							loadingLayout.setVisibility(View.GONE);
						}
						article_list.getVisibility();
						new_bottom_load_layout.setVisibility(View.GONE);
						requestErrorLayout.setVisibility(View.VISIBLE);
						article_list.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
						requestErrorLayout.setVisibility(View.GONE);
						if (topRef) {
							loadingLayout.setVisibility(View.VISIBLE);

						} else if (!isPulldown && refresh
								&& (articals.size() == 0 || keyword != null
										&& !"".equals(keyword))) {

							loadingLayout.setVisibility(View.VISIBLE);

							article_list.setVisibility(View.GONE);
						}
						if (!isPulldown && !topRef && !refresh
								&& articals.size() != 0) {
							// 上拉加载更多板块
							new_bottom_load_layout.setVisibility(View.VISIBLE);
						}
					}

					// Clears the indicators, then appends the parsed page and notifies only the
					// list adapter.
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new_bottom_load_layout.setVisibility(View.GONE);
						if (loadingLayout.getVisibility() == View.VISIBLE) {
							loadingLayout.setVisibility(View.GONE);
						}
						if (requestErrorLayout.getVisibility() == View.VISIBLE) {
							requestErrorLayout.setVisibility(View.GONE);
						}

						if (isList == true) {
							article_list.setVisibility(View.VISIBLE);
						}
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							List<ArticalBean> templist = parseResult(responseInfo.result);
							if (templist != null && templist.size() > 0) {
								articals.addAll(templist);
							}
							inited = true;
							listAdapter.notifyDataSetChanged();
						}
						article_list.onRefreshComplete();
					}
				});
	}

	/**
	 * Same flow as loadCateArticals against the homepage index, but filtered with recommend=1
	 * instead of a category.
	 */
	public void loadDiscoveryArticals(int index, final boolean refresh,
			final boolean isPulldown, final boolean topRef) {
		if (refresh) {
			articals.clear();
			if (listAdapter != null)
				listAdapter.notifyDataSetChanged();
		}
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
		currentCateIndex = index;

		HttpUtils http = new HttpUtils(30 * 1000);
		int start = articals.size();
		if (refresh) {
			start = 0;
		}
		String url = MessageFormat
				.format("http://api.makeup-app.example/new/api/index.php/homepage_api/index?start={0}&row={1}",
						start, 5);
		// Selects the recommended feed. No category id is sent.
		url = url + "&recommend=1";
		if (UserService.getService().isLogin(getActivity())) {
			url += "&uid=" + UserService.getService().getCurrentUid(getActivity());
		}
		Logger.d("文章列表请求url=" + url);

		url=StringUtil.addUrlVersion(getActivity(), url);
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.e(msg, error);
						if (loadingLayout.getVisibility() == View.VISIBLE) {
							loadingLayout.setVisibility(View.GONE);
						}
						article_list.getVisibility();
						new_bottom_load_layout.setVisibility(View.GONE);
						requestErrorLayout.setVisibility(View.VISIBLE);
						article_list.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
						requestErrorLayout.setVisibility(View.GONE);
						if (topRef) {
							loadingLayout.setVisibility(View.VISIBLE);
						} else if (!isPulldown && refresh
								&& (articals.size() == 0 || keyword != null
										&& !"".equals(keyword))) {
							loadingLayout.setVisibility(View.VISIBLE);
							article_list.setVisibility(View.GONE);
						}
						if (!isPulldown && !topRef && !refresh
								&& articals.size() != 0) {
							// 上拉加载更多板块
							new_bottom_load_layout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new_bottom_load_layout.setVisibility(View.GONE);
						if (loadingLayout.getVisibility() == View.VISIBLE) {
							loadingLayout.setVisibility(View.GONE);
						}
						if (requestErrorLayout.getVisibility() == View.VISIBLE) {
							requestErrorLayout.setVisibility(View.GONE);
						}

						if (isList == true) {
							article_list.setVisibility(View.VISIBLE);
						}
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							List<ArticalBean> templist = parseResult(responseInfo.result);
							if (templist != null && templist.size() > 0) {
								articals.addAll(templist);
							}
							inited = true;
							listAdapter.notifyDataSetChanged();
						}
						article_list.onRefreshComplete();
					}
				});
	}

	/**
	 * @param position
	 *            刷新某一个tab下的数据
	 */
	public void refArticals(int position, boolean ref) {
		// Always reloads from the first page with a page size of 5. When ref is true, position
		// first becomes the current category. onStart always hides the list behind the loading
		// layout, whatever the data.
		articals.clear();
		listAdapter.notifyDataSetChanged();
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
		HttpUtils http = new HttpUtils(30 * 1000);

		// start is fixed at 0, so this method never appends.
		int start = 0;
		if (ref) {
			currentCateIndex = position;
		}
		String url = MessageFormat
				.format("http://api.makeup-app.example/new/api/index.php/homepage_api/index?start={0}&row={1}",
						start, 5);

		// Index 0 is the "all" placeholder and sends no filter. A higher index needs articalCates
		// filled by an earlier parseResult, or get will throw.
		if (currentCateIndex > 0) {
			// The category whose name matches this fixed name is requested by hot order. Any other
			// category sends its id. For example, [all, X with id 3] at index 1 adds &cate_id=3.
			if ("热门推荐".equals(articalCates.get(currentCateIndex)
					.getCateName())) {
				url = url + "&order=hot";
			} else {
				url = url
						+ "&cate_id="
						+ articalCates.get(currentCateIndex).getCateId();
			}
		}

		// When logged in, the uid is added so the server can return this user's flags.
		if (UserService.getService().isLogin(getActivity())) {
			url += "&uid=" + UserService.getService().getCurrentUid(getActivity());
		}
		Logger.d("文章列表请求url=" + url);

		url=StringUtil.addUrlVersion(getActivity(), url);
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						Logger.e(msg, error);
						if (loadingLayout.getVisibility() == View.VISIBLE) {
							loadingLayout.setVisibility(View.GONE);
						}
						article_list.getVisibility();
						requestErrorLayout.setVisibility(View.VISIBLE);
						article_list.onRefreshComplete();
					}

					// Hides the list behind the loading layout for every request, including
					// refreshes of a non-empty list.
					@Override
					public void onStart() {
						super.onStart();
						requestErrorLayout.setVisibility(View.GONE);
						loadingLayout.setVisibility(View.VISIBLE);
						article_list.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (isList == true) {

							article_list.setVisibility(View.VISIBLE);
						}
						if (loadingLayout.getVisibility() == View.VISIBLE) {
							loadingLayout.setVisibility(View.GONE);
						}
						if (requestErrorLayout.getVisibility() == View.VISIBLE) {
							requestErrorLayout.setVisibility(View.GONE);
						}

						if (isList == true) {
							article_list.setVisibility(View.VISIBLE);
						}
						// Notifies both adapters, but the grid only renders entities that its own
						// loader built.
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							List<ArticalBean> templist = parseResult(responseInfo.result);
							if (templist != null && templist.size() > 0) {
								articals.addAll(templist);
							}
							inited = true;
							indexAdapter.notifyDataSetChanged();
							listAdapter.notifyDataSetChanged();
						}
						article_list.onRefreshComplete();
					}
				});

	}

	/**
	 * 将json格式的数据转换为bean
	 * 
	 * @param result
	 */
	ArrayList<ArticalBean> parseResult(String result) {
		// Returns null for a null input, the literal "noresult" (trimmed), a code of "-1", a JSON
		// error or a missing article_list. It returns an empty list when Gson cannot map the
		// articles. Side effects: it may fill articalCates once and it sets hasMoreData.
		ArrayList<ArticalBean> list = null;
		if (result == null || result.trim().equals("noresult")) {
			return list;
		}

		JSONObject jsons = null;
		String cateData = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			String code = jsons.getString("code");
			// A missing "code" key throws and is caught below. data then stays null, so the method
			// returns null.
			if (code.equals("-1")) {
				return list;
			}

			// Both arrays are taken from the same "data" object. Either one may be absent.
			JSONObject dataObj = jsons.getJSONObject("data");
			if (dataObj.has("article_cate_list")) {
				cateData = jsons.getJSONObject("data").getJSONArray(
						"article_cate_list").toString();
			}
			if (dataObj.has("article_list")) {
				data = jsons.getJSONObject("data").getJSONArray("article_list")
					.toString();
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		// Gson maps each array's JSON fields onto bean fields by name.
		Gson gson = new Gson();

		if (cateData != null && !"".equals(cateData)) {
			// A size of at most 1 means only the constructor's placeholder is present, so the
			// server's categories are added once. Later pages carry the array but do not add to
			// the list.
			if (articalCates.size() <= 1) {
				try {
					ArticalCategoryBean[] cates = gson.fromJson(cateData,
							ArticalCategoryBean[].class);
					if (articalCates.size() <= 1) {
						articalCates.addAll(Arrays.asList(cates));
					}
				} catch (Throwable e) {
					// ignore exception
				}
			}
		}

		// jsons is non-null only if parsing got past the code check, so a null data here means the
		// page had no article list.
		if (jsons != null && (data != null)) {
			list = new ArrayList<ArticalBean>();
			try {
				// A Gson failure is swallowed, which leaves the list empty and hasMoreData
				// unchanged.
				ArticalBean[] temp = gson.fromJson(data, ArticalBean[].class);

				list.addAll(Arrays.asList(temp));

				// For example, a page of 5 articles gives true and a page of 4 gives false.
				hasMoreData = temp.length == 5;
			} catch (Throwable e) {
				// ignore exception
			}
		}

		return list;
	}

	public int getCurrentCateIndex() {
		return currentCateIndex;
	}

	public void setCurrentCateIndex(int currentCateIndex) {
		this.currentCateIndex = currentCateIndex;
	}

	public String getIdentifier() {
		return identifier;
	}

	public void setIdentifier(String identifier) {
		this.identifier = identifier;
	}

	public List<ArticalCategoryBean> getArticalCates() {
		return articalCates;
	}

	/**
	 * Replaces the category list by reference. parseResult and refArticals then use the caller's
	 * list.
	 */
	public void setArticalCates(List<ArticalCategoryBean> articalCates) {
		this.articalCates = articalCates;
	}

	/**
	 * Converts dp to pixels, rounding half away from zero. For example, at density 1.5, dip 3
	 * gives 4.5 + 0.5 → 5, and dip -3 gives -4.5 - 0.5 → -5.
	 */
	public static int convertDipOrPx(Context context, int dip) {
		// 按正负号四舍五入
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + (dip >= 0 ? 1 : -1) * 0.5f);
	}

	/**
	 * Binds one article per row from the list passed in, which is the fragment's articals, so the
	 * adapter reflects every change to that list once notified. Row clicks call back into the
	 * fragment's like, favor, comment, share, follow and delete methods by position.
	 */
	public class BeautyListAdapter extends BaseAdapter {

		private List<ArticalBean> article;
		private UserCollectListArticleFragment fragment;
		int fullImgHieght = 0;

		private DisplayImageOptions optionsFull;
		private DisplayImageOptions optionsHalf;

		private DisplayImageOptions optionsUser;

		/**
		 * Needs an attached activity, because the window manager and resources are read here.
		 */
		BeautyListAdapter(UserCollectListArticleFragment fragment,
				List<ArticalBean> article) {
			this.article = article;
			this.fragment = fragment;
			WindowManager manager = getActivity().getWindowManager();
			fullImgHieght = getResources().getDimensionPixelSize(
					R.dimen.makeup_beautylist_img_height);
			// All three option sets cache in memory and on disk, decode as RGB_565 (2 bytes per
			// pixel instead of 4) and show the white_no placeholder. The half set passes half the
			// screen width, and the other two pass the full width.
			optionsFull = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(manager.getDefaultDisplay().getWidth())
					.build();
			optionsHalf = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(manager.getDefaultDisplay().getWidth() / 2)
					.build();
			optionsUser = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(manager.getDefaultDisplay().getWidth()).build();
		}

		/**
		 * Inflates a row once and caches its child views in a ViewHolder kept in the row's tag.
		 * Every bind resets the visibilities and listeners, because a recycled row still carries
		 * the previous article's state.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Only a new row is inflated and looked up. A recycled row reuses its holder from the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.home_beauty_list_item, null);
				holder.authorAvatar = (ImageView) convertView
						.findViewById(R.id.item_author_avatar);
				holder.user_layout = (LinearLayout) convertView
						.findViewById(R.id.user_layout);
				holder.authorView = (TextView) convertView
						.findViewById(R.id.item_author);
				holder.addTimeView = (TextView) convertView
						.findViewById(R.id.item_time);
				holder.item_author_city = (TextView) convertView
						.findViewById(R.id.item_author_city);
				holder.item_fwd = (TextView) convertView
						.findViewById(R.id.item_fwd);
				holder.imgsLayout = (LinearLayout) convertView
						.findViewById(R.id.item_ll_imgs);
				
				holder.item_del = (TextView) convertView
						.findViewById(R.id.item_del);
				holder.imgLeft = (ImageView) convertView
						.findViewById(R.id.item_img_left);
				holder.load_image_left = (GifView) convertView
						.findViewById(R.id.load_image_left);
				holder.load_image_left.setGifImage(R.drawable.anim);
				// Each image view's tag holds its GifView spinner. The load listeners cast
				// view.getTag() back to GifView to hide it, so these tags must stay GifView.
				holder.imgLeft.setTag(holder.load_image_left);

				holder.imgRight = (ImageView) convertView
						.findViewById(R.id.item_img_right);
				holder.load_image_right = (GifView) convertView
						.findViewById(R.id.load_image_right);
				holder.load_image_right.setGifImage(R.drawable.anim);
				holder.imgRight.setTag(holder.load_image_right);

				holder.imgFull = (ImageView) convertView
						.findViewById(R.id.item_img_full);
				holder.item_img_play_btn = (ImageView) convertView
						.findViewById(R.id.item_img_play_btn);
				holder.full_framelayout = (FrameLayout) convertView
						.findViewById(R.id.full_framelayouts);
				holder.fl_left = (FrameLayout) convertView
						.findViewById(R.id.fl_left);
				holder.fl_right = (FrameLayout) convertView
						.findViewById(R.id.fl_right);
				holder.load_image_full = (GifView) convertView
						.findViewById(R.id.load_image_full);
				holder.load_image_full.setGifImage(R.drawable.anim);
				holder.imgFull.setTag(holder.load_image_full);

				convertView.setTag(holder);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.item_title);
				holder.favorView = (TextView) convertView
						.findViewById(R.id.item_favor_count);
				holder.imgFavor = (ImageView) convertView
						.findViewById(R.id.item_img_favor);
				holder.shareView = (TextView) convertView
						.findViewById(R.id.item_share_count);
				holder.favorLayout = (LinearLayout) convertView
						.findViewById(R.id.item_favor_ll);
				holder.img_layout = (RelativeLayout) convertView
						.findViewById(R.id.img_layout);
				holder.commentLayout = (LinearLayout) convertView
						.findViewById(R.id.comment_layout);
				holder.shareLayout = (LinearLayout) convertView
						.findViewById(R.id.item_share_ll);
				holder.item_gone = (LinearLayout) convertView
						.findViewById(R.id.item_gone);
				holder.fenxiang_layout = (LinearLayout) convertView
						.findViewById(R.id.fenxiang_layout);
				holder.zhuanfa_layout = (LinearLayout) convertView
						.findViewById(R.id.zhuanfa_layout);
				holder.title_layout = (LinearLayout) convertView
						.findViewById(R.id.title_layout);
				holder.attention_item = (Button) convertView
						.findViewById(R.id.attention_item);
				holder.att_linear = (LinearLayout) convertView
						.findViewById(R.id.att_linear);
				holder.add_img = (ImageView) convertView
						.findViewById(R.id.add_icon);
				holder.item_img_zan = (ImageView) convertView
						.findViewById(R.id.item_img_zan);
				holder.item_zan_ll = (LinearLayout) convertView
						.findViewById(R.id.item_zan_ll);
				holder.item_zan_count = (TextView) convertView
						.findViewById(R.id.item_zan_count);
				holder.liulan_textview = (TextView) convertView
						.findViewById(R.id.liulan_textview);
				holder.signature_textView = (TextView) convertView
						.findViewById(R.id.signature_textView);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Reads from the shared list, so a notify must follow every change to articals before
			// the next layout pass.
			final ArticalBean artical = article.get(position);
			// Without an author, the previous row's city, signature and grade text stay in the
			// recycled views.
			if (artical.getAuthor() != null) {
				holder.item_author_city.setText(artical.getAuthor().city);
				holder.signature_textView.setText(artical.getAuthor().signature);
				holder.addTimeView
						.setText(artical.getAuthor().elf_grade_name);
			}
			// count_view is shown as received, after the fixed label.
			holder.liulan_textview.setText("浏览 " + artical.count_view);
			// The grade label opens the JifenRule screen.
			holder.addTimeView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(),
							JifenRule.class);
					startActivity(intent);

				}
			});

			// Resets every optional view before the article-specific branches turn some back on.
			holder.item_gone.setVisibility(View.GONE);
			holder.item_del.setVisibility(View.GONE);
			holder.attention_item.setVisibility(View.GONE);
			holder.att_linear.setVisibility(View.GONE);
			holder.add_img.setVisibility(View.GONE);
			holder.load_image_full.setVisibility(View.VISIBLE);
			holder.load_image_left.setVisibility(View.VISIBLE);
			holder.load_image_right.setVisibility(View.VISIBLE);
			holder.title_layout.setVisibility(View.VISIBLE);
			// The uid is refreshed from preferences on each bind. It also changes the field that
			// the fragment's network methods use.
			uid = PreferenceUtil.getAgency(getActivity()).getShared(
					getActivity(), "login_userid", "");
			// Opens the author's home page with the author's uid, but only when the article has an
			// author.
			holder.authorAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (artical.getAuthor() != null) {
						Intent intent = new Intent(getActivity(),
								UserPerHomePageActivity.class);
						intent.putExtra("otheruid", artical.getAuthor()
								.getUid());
						startActivity(intent);
					}
				}
			});
			// Logged-in rows use the server's is_like flag. Logged-out rows use the local
			// unloginzan row for this article_id, falling back to the server count with an empty
			// icon when there is no row.
			if (uid != null && !"".equals(uid)) {
				if ("1".equals(artical.userFlag.is_like)) {
					holder.item_img_zan.setImageResource(R.drawable.zan);
				} else {
					holder.item_img_zan.setImageResource(R.drawable.zan_no);
				}
			} else {
				// 未登录时从本地数据库读取点赞状态
				MyDBHelper mdb = new MyDBHelper(getActivity(), "mydb", null, 1);
				// The database is opened and closed on every logged-out bind.
				SQLiteDatabase sdb = mdb.getWritableDatabase();
				Cursor cu = sdb.rawQuery(
						"select * from unloginzan where artical_id=?",
						new String[] { artical.article_id });
				// If several rows match, the loop leaves uz holding the last one.
				if (cu.moveToFirst()) {
					Unloginzan uz = new Unloginzan();
					while (!cu.isAfterLast()) {
						uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like = cu.getString(cu
								.getColumnIndex("count_like"));
						cu.moveToNext();
					}
					if (uz.iszan == 1) {
						holder.item_img_zan.setImageResource(R.drawable.zan);
						holder.item_zan_count.setText(uz.count_like);
					} else {
						holder.item_img_zan.setImageResource(R.drawable.zan_no);
						holder.item_zan_count.setText(uz.count_like);
					}
				} else {
					holder.item_img_zan.setImageResource(R.drawable.zan_no);
					holder.item_zan_count.setText(artical.count_like);
				}
				// The cursor is closed before its database, and both before the method returns.
				cu.close();
				sdb.close();
			}
			// Logged-in rows always show the server count. Logged-out rows keep the local count
			// set above.
			if (uid != null && !"".equals(uid)) {
				holder.item_zan_count.setText(artical.count_like);
			}

			// The play overlay is shown only when video_flag is "1".
			if (artical.video_flag.equals("1")) {
				holder.item_img_play_btn.setVisibility(View.VISIBLE);
			} else {
				holder.item_img_play_btn.setVisibility(View.GONE);
			}
			// On the user's own article, the label becomes a delete action. On anyone else's
			// article it shows the author's color name, or a follow button when follow_flag is
			// "0".
			if (artical.author != null && artical.author.getUid() != null) {
				if (artical.author.getUid().equals(uid)) {
					holder.item_del.setText("删除");
					holder.item_del.setVisibility(View.VISIBLE);

					holder.attention_item.setVisibility(View.GONE);
					holder.att_linear.setVisibility(View.GONE);
					holder.add_img.setVisibility(View.GONE);
					// 当前登陆用户自己
					holder.item_del.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Ignored while a delete request is running. The uid is read again, so
							// a logout since binding sends the user to login instead.
							if (canDel) {
								uid = PreferenceUtil.getAgency(getActivity())
										.getShared(getActivity(), "login_userid",
												"");
								if (uid == null || "".equals(uid)) {
									Intent intent = new Intent(getActivity(),
											UserLoginActivity.class);
									startActivity(intent);
								} else {
									// A new dialog per tap. It is stored in the field so onPause
									// can dismiss it.
									confirmDialog = new CommonDialog(
											getActivity());
									confirmDialog.setTitle("提示");
									confirmDialog.setMessage("确定删除?");
									confirmDialog
											.setCancelBtnListener(new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													confirmDialog.dismiss();
												}
											});
									confirmDialog
											.setPositiveBtnListener(new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													confirmDialog.dismiss();
													// The delete is sent only after the positive button,
													// and then reloads the list itself on reply.
													delArticle(artical.getId());
												}
											});
									confirmDialog.show();
								}
							}
						}
					});
				} else {
					// For another user's article, the label shows the author's color name and
					// opens MyLuckyColorActivity with that color sequence and flag "friend".
					holder.item_del.setText(artical.getAuthor().color_name);
					holder.item_del.setVisibility(View.VISIBLE);
					holder.item_del.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
						
							Intent intent1 = new Intent(getActivity(),
									MyLuckyColorActivity.class);
							intent1.putExtra("color_seq",
									artical.getAuthor().elf_color_seq);
							intent1.putExtra("flag", "friend");
							
							startActivity(intent1);

						}
					});
					// 如果不是当前用户
					if (artical.author != null
							&& artical.author.getFollow_flag() != null) {
						// "0" shows the follow button and hides the color label and grade. Any
						// other value shows them again, so a recycled row does not keep a stale
						// button.
						if (artical.getAuthor().getFollow_flag().equals("0")) {
							holder.attention_item.setVisibility(View.VISIBLE);
							holder.att_linear.setVisibility(View.VISIBLE);
							holder.add_img.setVisibility(View.VISIBLE);
							holder.item_del.setVisibility(View.GONE);
							holder.addTimeView.setVisibility(View.GONE);

							// The button and position are passed in, so attHttp can hide the
							// button and mark this article's author as followed.
							holder.attention_item
									.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// 未关注。点击-》关注
											attHttp(holder.attention_item,
													position,
													artical.author.getUid());// 点击关注接口
										}
									});
						} else {
							holder.attention_item.setVisibility(View.GONE);
							holder.att_linear.setVisibility(View.GONE);
							holder.add_img.setVisibility(View.GONE);
							holder.item_del.setVisibility(View.VISIBLE);
							holder.addTimeView.setVisibility(View.VISIBLE);

						}

					}
				}
			}

			// 点击喜欢事件
			holder.favorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ignored while a favor request is running. Logged-out users go to login.
					// Otherwise the favor container is passed so doFavor2 can update its count and
					// icon.
					if (canZan) {
						uid = PreferenceUtil.getAgency(getActivity())
								.getShared(getActivity(), "login_userid", "");
						if (uid == null || "".equals(uid)) {
							Intent intent = new Intent(getActivity(),
									UserLoginActivity.class);
							startActivity(intent);
						} else {
							fragment.doFavor2(holder.favorLayout,
									artical.getId(), position);
						}
					}
				}
			});
			// 点赞事件

			holder.item_zan_ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Ignored while a logged-in like is running. Logged-out taps are decided by
					// the local table and sent as logged-out like or cancel requests, which are
					// not guarded by canLike.
					if (canLike) {
						uid = PreferenceUtil.getAgency(getActivity())
								.getShared(getActivity(), "login_userid", "");
						if (uid == null || "".equals(uid)) {
							MyDBHelper mdb = new MyDBHelper(getActivity(),
									"mydb", null, 1);
							SQLiteDatabase sdb = mdb.getWritableDatabase();
							Cursor cu = sdb
									.rawQuery(
											"select * from unloginzan where artical_id=?",
											new String[] { artical.article_id });
							if (cu.moveToFirst()) {
								Unloginzan uz = new Unloginzan();
								while (!cu.isAfterLast()) {
									uz.aid = cu.getString(cu
											.getColumnIndex("artical_id"));
									uz.iszan = cu.getInt(cu
											.getColumnIndex("isZan"));
									uz.count_like = cu.getString(cu
											.getColumnIndex("count_like"));
									cu.moveToNext();
								}
								// A stored isZan of 1 means the article was liked while logged
								// out, so this tap cancels the like with state 0.
								if (uz.iszan == 1) {
									CancelUnLoginLike(artical.article_id, 0);
								} else {
									doUnLoginLike(artical.article_id, 1);
								}
							} else {
								// No local row yet means this is the first logged-out like.
								// doUnLoginLike will insert the row when the reply arrives.
								doUnLoginLike(artical.article_id, 1);
							}
							// Only the lookup is done here. The table itself is written in the
							// request callbacks.
							cu.close();
							sdb.close();

						} else {
							fragment.doLike(holder.item_zan_ll, artical.getId(),
									position);
						}
					}

				}
			});

			// 点击评论事件
			holder.commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A plain comment tap passes zhuanfa false. doComment checks login itself.
					fragment.doComment(holder.commentLayout, position, false);
				}
			});
			holder.shareLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles the item_gone panel of this row. getView collapses it again on every
					// rebind.
					if (holder.item_gone.isShown()) {
						holder.item_gone.setVisibility(View.GONE);
					} else {
						holder.item_gone.setVisibility(View.VISIBLE);
					}
				}
			});
			// Checks login, then opens the detail with zhuanfa true.
			holder.zhuanfa_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!UserService.getService().isLogin(getActivity())) {

						requestLogin();
					} else {
						fragment.doComment(holder.commentLayout, position, true);
					}
				}
			});
			// Checks login, then opens the share panel for this position.
			holder.fenxiang_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!UserService.getService().isLogin(getActivity())) {

						requestLogin();
					} else {
						fragment.doShare(holder.shareLayout, position);
					}

				}
			});
			// 捕捉bean,填充数据
			if (artical.getAuthor() != null) {
				// The default avatar is set before the async load, so a recycled row does not show
				// the previous author's picture while the new one loads.
				AuthorInfoBean authorInfo = artical.getAuthor();
				if (authorInfo == null) {
					holder.authorView.setText(R.string.app_name);
					holder.authorAvatar.setImageResource(R.drawable.avatar_default);
				} else {
					holder.authorAvatar.setImageResource(R.drawable.avatar_default);
					getImageloader().displayImage(authorInfo.getAvatar(), holder.authorAvatar);
					holder.authorView.setText(authorInfo.getDisplayName());
				}
			}
			// Source "6" only uses the full image, shown square at screen width unless fwd_flag is
			// null or "1", in which case the layout params are left as they are.
			if ("6".equals(artical.article_source)) {
				if (!StringUtil.isEmpty(artical.getImgFull())) {
					holder.imgFull.setVisibility(View.VISIBLE);
					holder.imgsLayout.setVisibility(View.GONE);
					if (artical.fwd_flag != null
							&& !artical.fwd_flag.equals("1")) {
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
						holder.imgFull.setLayoutParams(params2);
						RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
						holder.full_framelayout.setLayoutParams(paramsr2);
					}

					// The listener hides the spinner kept in the view's tag and sets the bitmap
					// itself.
					getImageloader().displayImage(artical.getImgFull(),
							holder.imgFull, optionsUser,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									((GifView) (view.getTag()))
											.setVisibility(View.GONE);

									((ImageView) view)
											.setImageBitmap(loadedImage);

								}
							});
				}
			} else {
				// Without a full image, up to two half images are shown. Each side appears only if
				// its URL is non-empty, and each cell is a square of half the screen width.
				if (StringUtil.isEmpty(artical.getImgFull())) {
					holder.imgFull.setVisibility(View.GONE);
					holder.load_image_full.setVisibility(View.GONE);
					holder.imgsLayout.setVisibility(View.VISIBLE);

					if (!StringUtil.isEmpty(artical.getImgHalfLeft())) {
						holder.imgLeft.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.fl_left.setLayoutParams(params2);
						FrameLayout.LayoutParams paramsr2 = new FrameLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.imgLeft.setLayoutParams(paramsr2);
						getImageloader().displayImage(
								artical.getImgHalfLeft(), holder.imgLeft,
								optionsHalf, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										((GifView) (view.getTag()))
												.setVisibility(View.GONE);
										((ImageView) view)
												.setImageBitmap(loadedImage);

									}
								});

					} else {
						holder.imgLeft.setVisibility(View.GONE);
					}
					// The right half is handled on its own, so an article may show only one half.
					if (!StringUtil.isEmpty(artical.getImgHalfRight())) {
						holder.imgRight.setVisibility(View.VISIBLE);

						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.fl_right.setLayoutParams(params2);
						FrameLayout.LayoutParams paramsr2 = new FrameLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.imgRight.setLayoutParams(paramsr2);

						getImageloader().displayImage(
								artical.getImgHalfRight(), holder.imgRight,
								optionsHalf, new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										((GifView) (view.getTag()))
												.setVisibility(View.GONE);
										((ImageView) view)
												.setImageBitmap(loadedImage);

									}
								});

					} else {
						holder.imgRight.setVisibility(View.GONE);
					}
				} else {
					// With a full image, the two-half layout is hidden and the full spinner is
					// made visible again, because a recycled row may have hidden it.
					holder.imgFull.setVisibility(View.VISIBLE);
					holder.load_image_full.setVisibility(View.VISIBLE);
					holder.imgsLayout.setVisibility(View.GONE);
					// img_full_type "1" gets a frame half the screen width high with optionsFull.
					// Any other type gets a square frame with optionsUser. At a width of 1080
					// these are 540 and 1080 pixels high.
					if ("1".equals(artical.img_full_type)) {
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2);
						holder.imgFull.setLayoutParams(params2);
						RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2);
						holder.full_framelayout.setLayoutParams(paramsr2);
						getImageloader().displayImage(artical.getImgFull(),
								holder.imgFull, optionsFull,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										((GifView) (view.getTag()))
												.setVisibility(View.GONE);

										((ImageView) view)
												.setImageBitmap(loadedImage);

									}
								});
					} else {
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
						holder.imgFull.setLayoutParams(params2);
						RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
						holder.full_framelayout.setLayoutParams(paramsr2);
						getImageloader().displayImage(artical.getImgFull(),
								holder.imgFull, optionsUser,
								new SimpleImageLoadingListener() {
									@Override
									public void onLoadingComplete(
											String imageUri, View view,
											Bitmap loadedImage) {
										super.onLoadingComplete(imageUri, view,
												loadedImage);
										((GifView) (view.getTag()))
												.setVisibility(View.GONE);

										((ImageView) view)
												.setImageBitmap(loadedImage);

									}
								});
					}
				}
			}

			holder.titleView.setText(artical.getTitle());
			// The heart icon follows the bean's favor flag, which doFavor2 keeps current.
			if (!artical.getUserFlag().isFavor()) {
				holder.imgFavor.setImageResource(R.drawable.heart_no_icon);
			} else {
				holder.imgFavor.setImageResource(R.drawable.heart_icon);
			}

			holder.favorView.setText(artical.getFavorCount());
		
			// The share count text is always cleared.
			holder.shareView.setText("");
			return convertView;
		}

		/**
		 * Fills a comment row with the author name and avatar (or the app name and default
		 * avatar), the formatted time, and the content with expressions replaced through
		 * ActivityUtil.biaoqing_zhengze.
		 */
		private void bindCommentView(TextView authorTv, TextView addTimeTv,
				TextView commentTv, ImageView avatarIv, ArticalCommentBean comment) {
			AuthorInfoBean authorInfo = comment.getAuthor();
			if (authorInfo != null) {
				authorTv.setText(authorInfo.getDisplayName());
				avatarIv.setImageResource(R.drawable.avatar_default);
				getImageloader().displayImage(authorInfo.getAvatar(), avatarIv);
			} else {
				authorTv.setText(R.string.app_name);
				avatarIv.setImageResource(R.drawable.avatar_default);
			}
			addTimeTv.setText(comment.getFormatedAddTime());
			commentTv.setText(ExpressionUtil.getExpressionString(
					getActivity(), comment.getContent(),
					ActivityUtil.biaoqing_zhengze));
		}

		/**
		 * Counts the shared list, so the row count changes as soon as articals changes and the
		 * adapter is notified.
		 */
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
			// Row ids are positions, so an id changes when articles are inserted before it.
			return position;
		}

	}

	/**
	 * Caches each row's child views once per inflated row, so binding skips findViewById.
	 */
	static class ViewHolder {
		ImageView authorAvatar;
		LinearLayout user_layout;
		TextView authorView;
		TextView addTimeView;

		LinearLayout imgsLayout;
		
		TextView item_author_city;
		TextView item_del;
		TextView item_fwd;
		ImageView item_img_zan;
		TextView item_zan_count;
		LinearLayout item_zan_ll;
		ImageView imgFull;
		FrameLayout full_framelayout;
		GifView load_image_full;
		ImageView item_img_play_btn;
		ImageView imgLeft;
		LinearLayout item_gone;
		FrameLayout fl_left;
		FrameLayout fl_right;
		GifView load_image_left;
		ImageView imgRight;
		GifView load_image_right;
		RelativeLayout img_layout;
		LinearLayout commentLayout;
		TextView titleView;
		TextView favorView;
		ImageView imgFavor;
		TextView shareView;
		LinearLayout favorLayout;
		LinearLayout shareLayout;
		LinearLayout fenxiang_layout;
		LinearLayout zhuanfa_layout;
		LinearLayout title_layout;
		TextView signature_textView;
		TextView liulan_textview;

		Button attention_item;
		LinearLayout att_linear;
		ImageView add_img;

	}

	/**
	 * Forwards share outcomes to the main-looper handler as SUCCESS, CANCEL or FAIL with the
	 * article id. Only WeChat friends and moments outcomes are forwarded, and every other platform
	 * is ignored here.
	 */
	private class OneKeyShareCallback implements PlatformActionListener {
		private String articleID;
		private String articleTitle;

		public OneKeyShareCallback(String articleTitle, String articleID) {
			this.articleID = articleID;
			this.articleTitle = articleTitle;
		}

		@Override
		public void onCancel(Platform plat, int action) {
			// Platforms are compared by name, so any platform other than the two WeChat ones
			// produces no message.
			if (Wechat.NAME.equals(plat.getName())
					|| WechatMoments.NAME.equals(plat.getName())) {
				Message msg = Message.obtain();
				msg.what = CANCEL;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}
		}

		/**
		 * A completed WeChat share also logs an analytics event with title---id before posting
		 * SUCCESS.
		 */
		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> data) {
			if (Wechat.NAME.equals(plat.getName())
					|| WechatMoments.NAME.equals(plat.getName())) {
				EventHook
						.getInstance(getActivity())
						.sendEventMsg(plat + "分享", uid,
								new StringBuilder(String.valueOf(articleTitle)).append("---")
										.append(articleID).toString());
				Message msg = Message.obtain();
				msg.what = SUCCESS;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}
		}

		@Override
		public void onError(Platform plat, int action, Throwable throwable) {
			if (Wechat.NAME.equals(plat.getName())
					|| WechatMoments.NAME.equals(plat.getName())) {
				Message msg = Message.obtain();
				msg.what = FAIL;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * Bound to the main looper, so its toasts and the runnable posted by the grid loader run on
	 * the UI thread. SUCCESS also reports the share to the server, and that reply is ignored.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The id travels as msg.obj. String.valueOf turns a null into the text "null".
			String articleID = String.valueOf(msg.obj);
			switch (msg.what) {
			case SUCCESS:

				MUToast.makeText(getActivity(), "微信分享成功",
						Toast.LENGTH_SHORT).show();
				// Uses the shared HttpUtils from HttpHelper, with its cache expiry set to zero so
				// each report is sent.
				HttpUtils httpUtils = HttpHelper.getHttpUtils();
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.configCurrentHttpCacheExpiry(0);
				String url = "http://api.makeup-app.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
				url = MessageFormat.format(url, articleID, uid);
				url=StringUtil.addUrlVersion(getActivity(), url);
				// Both callbacks are empty, so a failed share report is not retried or shown.
				httpUtils.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {
							@Override
							public void onFailure(HttpException arg0, String arg1) {
							}

							@Override
							public void onSuccess(ResponseInfo<String> arg0) {
							}
						});
				break;
			// CANCEL and FAIL only show a toast. Nothing is sent to the server.
			case CANCEL:
				MUToast.makeText(getActivity(), "取消微信分享",
						Toast.LENGTH_SHORT).show();
				break;
			case FAIL:
				MUToast.makeText(getActivity(), "微信分享失败",
						Toast.LENGTH_SHORT).show();
				break;
			}
			Logger.i("微信分享返回");
		}
	};

	// 关注http接口
	private void attHttp(final Button btn, final int position, String id) {

		// This local uid shadows the field and comes from UserService. It becomes the follower,
		// and id is the author being followed.
		String uid = UserService.getService().getCurrentUid(getActivity());
		String url = MessageFormat
				.format("http://api.makeup-app.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}",
						uid, id);
		url=StringUtil.addUrlVersion(getActivity(), url);
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		// A new dialog for each follow request. onStart shows it with the following message.
		attDialog = new CommonDialog(getActivity());
		attDialog.setTitle("提示");
		// Code "-1" shows the failure toast. Code "0" hides the button, sets the author's
		// follow_flag to "1" and notifies, so the rebind shows the color label and grade again.
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						attDialog.setMessage("正在关注……");
						attDialog.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						attDialog.dismiss();
						toastShort("操作失败");

					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						ydDialog.dismiss();
						if (arg0.result != null) {
							JSONObject jsonObj = null;
							String code = null;
							try {
								jsonObj = new JSONObject(arg0.result);
								code = jsonObj.getString("code");
								if (code.equals("-1")) {
									attDialog.dismiss();
									toastShort("操作失败");
								} else if (code.equals("0")) {
									attDialog.dismiss();
									toastShort("关注成功");
									btn.setVisibility(View.GONE);
									// Marks the author on the bean at this position, so getView
									// keeps the button hidden after recycling.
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

	/**
	 * Short toast on the fragment's activity.
	 */
	public void toastShort(CharSequence msg) {
		MUToast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Caches the ImageLoader singleton on first use. The adapter and the scroll listener reach it
	 * through this method.
	 */
	public ImageLoader getImageloader() {
		if (imageLoader == null) {
			imageLoader = ImageLoader.getInstance();
		}
		return imageLoader;
	}

	/**
	 * Shared by the logged-out like and cancel callbacks. Each callback opens it, writes and
	 * closes it.
	 */
	SQLiteDatabase sdb;

	boolean isUnloginCancel = false;

	/**
	 * Sends a logged-out like for aid. When the reply's code is not "-1", it stores the article's
	 * local like state and the server count in unloginzan, then notifies the adapter so the rebind
	 * reads the stored row. Failures are ignored.
	 */
	public void doUnLoginLike(final String aid, final int isZan) {
		String url = HttpURLString.ARTICLE_UNLOGIN_ZAN;
		// The uid is encoded as whatever the field holds. It is empty when logged out, because the
		// click handler has just read it from preferences.
		try {
			url = MessageFormat.format(url, aid == null ? ""
					: URLEncoder.encode(aid, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// A 20-second timeout, with the response cache disabled so each toggle reaches the server.
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url=StringUtil.addUrlVersion(getActivity(), url);
		Log.d("ZanLog", "zanyrl" + url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			// "data" is read before the code check, so a reply without it throws and is caught
			// without touching the table.
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyDBHelper mdb = new MyDBHelper(getActivity(), "mydb", null, 1);
				sdb = mdb.getWritableDatabase();
				Log.d("ZanLog", "likesucess1");
				JSONObject jsons = null;
				String code = null;
				try {
					jsons = new JSONObject(responseInfo.result);
					code = jsons.getString("code");
					JSONObject jsons1 = jsons.getJSONObject("data");
					if (!code.equals("-1")) {

						// 条件查询
						Cursor cu = sdb
								.rawQuery(
										"select * from unloginzan where artical_id=?",
										new String[] { aid });
						// Upserts by article id. The first like of an article inserts (id, 1,
						// count), and a later like updates the same row.
						if (cu.moveToFirst()) {
							ContentValues cv = new ContentValues();
							cv.put("artical_id", aid);
							cv.put("isZan", isZan);
							cv.put("count_like",
									jsons1.getString("count_like"));
							Log.d("ZanLog",
									"jsons.getString"
											+ jsons1.getString("count_like"));
							sdb.update("unloginzan", cv, "artical_id=?",
									new String[] { aid });
							listAdapter.notifyDataSetChanged();
						} else {

							ContentValues cv = new ContentValues();
							cv.put("artical_id", aid);
							cv.put("isZan", isZan);
							cv.put("count_like",
									jsons1.getString("count_like"));
							Log.d("ZanLog",
									"jsons.getString"
											+ jsons1.getString("count_like"));

							sdb.insert("unloginzan", null, cv);
							listAdapter.notifyDataSetChanged();
						}
						// The cursor and database are closed only on the success path inside this
						// branch.
						cu.close();
						sdb.close();
						Log.d("ZanLog", "likesucess2");

					}
				} catch (JSONException e) {
					Log.d("ZanLog", "JSONException" + e);
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Sends a logged-out cancel for aid. On a reply with a code other than "-1", it writes isZan
	 * and the server count into the existing unloginzan row. The click handler calls it only after
	 * finding that row, so an update is enough.
	 */
	public void CancelUnLoginLike(final String aid, final int isZan) {
		String url = HttpURLString.ARTICLE_UNLOGIN_CANCELZAN;
		try {
			url = MessageFormat.format(url, aid == null ? ""
					: URLEncoder.encode(aid, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configDefaultHttpCacheExpiry(0);
		url=StringUtil.addUrlVersion(getActivity(), url);
		Log.d("ZanLog", "zanyrl" + url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				
				MyDBHelper mdb = new MyDBHelper(getActivity(), "mydb", null, 1);
				sdb = mdb.getWritableDatabase();

				JSONObject jsons = null;
				String code = null;
				try {
					jsons = new JSONObject(responseInfo.result);
					code = jsons.getString("code");
					JSONObject jsons1 = jsons.getJSONObject("data");
					// update changes every row with this article id. The adapter is then notified,
					// so getView shows the empty icon and the new count.
					if (!code.equals("-1")) {
						ContentValues cv = new ContentValues();
						cv.put("artical_id", aid);
						cv.put("isZan", isZan);
						cv.put("count_like", jsons1.getString("count_like"));
						Log.d("ZanLog",
								"jsons.getString"
										+ jsons1.getString("count_like"));
						sdb.update("unloginzan", cv, "artical_id=?",
								new String[] { aid });
						listAdapter.notifyDataSetChanged();
						sdb.close();
						Log.d("ZanLog", "cancelsucess");
					}
				} catch (JSONException e) {
					Log.d("ZanLog", "JSONException" + e);
					e.printStackTrace();
				}
			}
		});

	}
}
