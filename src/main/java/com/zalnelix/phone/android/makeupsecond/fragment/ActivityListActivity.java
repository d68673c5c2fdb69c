/*
 * Shows two tabs on one screen: a staggered grid of activities and a pull-to-refresh list of
 * shared articles. Each list pages through an HTTP endpoint, ten activities or five articles at a
 * time, and appends the parsed results to a backing list that its adapter reads directly. The
 * isloading and isover flags are shared by both tabs' paging. The uid field, re-read from
 * preferences as rows bind, feeds the favorite, like, follow, delete and share URLs. Likes from
 * logged-out users are mirrored in a local unloginzan table. WeChat share results return through a
 * main-looper Handler, and onDestroy cancels every stored request handle.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.Welcome;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.share.common.MakeupShareContentCustomizeCallback;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.JifenRule;
import com.zalnelix.phone.android.makeupsecond.user.activity.MyLuckyColorActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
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
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import waterfall.huewu.pla.lib.internal.PLA_AdapterView;
import waterfall.view.XListView;

/**
 * 活动界面
 * 
 */
public class ActivityListActivity extends BaseActivity implements
		XListView.IXListViewListener {
	@ViewInject(R.id.layout_newest_activity)
	private RelativeLayout newest_tab;// 最新标题点击区
	@ViewInject(R.id.activity_img_newest)
	private ImageView activity_img_newest;// 最新标题底部选中标志
	@ViewInject(R.id.activity_txt_newest)
	private TextView text_newest;// 最新标题文本内容
	@ViewInject(R.id.layout_in_activity)
	private RelativeLayout in_tab;// 晒答点击区
	@ViewInject(R.id.activity_img_in)
	private ImageView activity_img_in;// in标题底部选中标志
	@ViewInject(R.id.activity_txt_in)
	private TextView text_in;// in标题文本内容
	/**
	 * newestlv holds the activity grid and inlv holds the article list. The two tab handlers swap
	 * which one is visible, so only one is on screen at a time.
	 */
	@ViewInject(R.id.list)
	private XListView newestlv;// 最新下拉刷新布局
	@ViewInject(R.id.article_list)
	private PullToRefreshListView inlv;// in下拉刷新布局
	/**
	 * loadingLayout covers the content only during a refresh-style load. requestErrorLayout is
	 * shown only after an article request fails and is hidden again when the next one starts.
	 */
	@ViewInject(R.id.loading_layout)
	private LinearLayout loadingLayout;
	@ViewInject(R.id.request_error_layout)
	private LinearLayout requestErrorLayout;
	/**
	 * Holds the handle of the latest article-page request. loadArticals cancels it before sending
	 * a new one, so an older page cannot land after a newer refresh.
	 */
	private HttpHandler<String> httpHandler;
	/**
	 * Both tabs share these two flags. isloading is true while a page request is in flight. isover
	 * becomes true once a page comes back empty while items are already shown, and every new
	 * request's onStart resets it to false.
	 */
	private boolean isover = false;
	private boolean isloading = false;

	/**
	 * These are tap gates. canZan blocks repeat favorite taps while doFavor2 runs, canDel blocks
	 * repeat deletes and canLike blocks repeat logged-in likes. Each is set false in its request's
	 * onStart and true again on success or failure.
	 */
	boolean canZan = true;
	boolean canDel = true;
	boolean canLike = true;
	/**
	 * doUnLoginLike and CancelUnLoginLike use these as the cursor and database for their local
	 * writes. The like click handler and getView declare their own locals instead.
	 */
	Cursor cu;
	SQLiteDatabase sdb;
	ImageLoader imageloader;
	private DisplayImageOptions optionsAvatar;
	/**
	 * BeautyListAdapter receives this same list instance, not a copy. Every clear, addAll or field
	 * change here must be followed by notifyDataSetChanged on listAdapter for the rows to redraw.
	 */
	public List<ArticalBean> articals = new ArrayList<ArticalBean>();
	public BeautyListAdapter listAdapter;
	private StaggeredAdapter mAdapter = null;
	/**
	 * StaggeredAdapter reads this list directly for its count and items. getActivityDetail clears
	 * and appends to it, so the adapter always reflects its current contents.
	 */
	private List<ActivityDetailBean> activityList = new ArrayList<ActivityDetailBean>();
	CommonDialog ydDialog;
	CommonDialog confirmDialog;
	CommonDialog attDialog;
	/**
	 * These handles are kept only so onDestroy can cancel any request still in flight. Without
	 * that, callbacks could touch views after the activity is gone.
	 */
	HttpHandler<String> delHandler;
	HttpHandler<String> activityHandler;
	HttpHandler<String> attHandler;
	HttpHandler<String> likeHandler;
	HttpHandler<String> favorHandler;
	boolean isUnloginCancel = false;
	/**
	 * The order matters: setContentView must run before ViewUtils.inject so the annotated views
	 * exist. invisibleOnScreen must run after injection because it configures those views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makeup_fragment_activity1);
		ViewUtils.inject(this);
		invisibleOnScreen();
	}
		
	/**
	 * Setup runs only while activityList is empty, so a second call after data has loaded does
	 * nothing. The image loader is assigned before initViews because initViews passes it to the
	 * article list's PauseOnScrollListener.
	 */
	public void invisibleOnScreen() {
		if(activityList != null && activityList.size() == 0) {
			imageloader = ImageLoader.getInstance();
			optionsAvatar = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.avatar_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();

			// The title is set and the delete dialog is built before the first request is sent.
			// getActivityDetail(true) then loads the first page of the activity tab, which is the
			// tab visible at start.
			initTitle();
			initDialog();
			initViews();
			getActivityDetail(true);
			
		}
	}

	/**
	 * ydDialog is built once and reused by every delete, which shows it in onStart and dismisses
	 * it on completion.
	 */
	private void initDialog() {
		ydDialog = new CommonDialog(ActivityListActivity.this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在删除");
	}

	private void initTitle() {
		setTitle("玩美学院");
	}

	/**
	 * Switching to the activity tab only changes colors and visibility. It never reloads, so the
	 * grid keeps whatever getActivityDetail last loaded.
	 */
	@OnClick(R.id.layout_newest_activity)
	private void newstTabClick(View v) {
		EventHook.getInstance(this).sendEventMsg("点击最新活动标签", PreferenceUtil.getAgency(this).getShared(this,"login_userid",""),"");
		text_newest.setTextColor(getResources().getColor(R.color.red));
		text_in.setTextColor(getResources().getColor(R.color.black));
		activity_img_newest.setVisibility(View.VISIBLE);
		activity_img_in.setVisibility(View.INVISIBLE);
		newestlv.setVisibility(View.VISIBLE);
		inlv.setVisibility(View.GONE);
	}

	/**
	 * Unlike the activity tab, the article tab reloads from the first page every time it is
	 * tapped. loadArticals(true) clears the list at once, so old rows never show while the new
	 * page loads.
	 */
	@OnClick(R.id.layout_in_activity)
	private void inTabClick(View v) {
		EventHook.getInstance(this).sendEventMsg("点击最in分享标签", PreferenceUtil.getAgency(this).getShared(this,"login_userid",""),"");
		text_newest.setTextColor(getResources().getColor(R.color.black));
		text_in.setTextColor(getResources().getColor(R.color.red));
		activity_img_newest.setVisibility(View.INVISIBLE);
		activity_img_in.setVisibility(View.VISIBLE);
		newestlv.setVisibility(View.GONE);
		inlv.setVisibility(View.VISIBLE);
		loadArticals(true);
	}

	/**
	 * 初始化数据
	 */
	private void initViews() {
		// Enabling pull-load makes XListView show its footer and call onLoadMore.
		// setXListViewListener routes both onRefresh and onLoadMore back to this activity.
		newestlv.setPullLoadEnable(true);
		newestlv.setXListViewListener(this);
		mAdapter = new StaggeredAdapter(this, newestlv);
		newestlv.setAdapter(mAdapter);
		// A grid tap opens the activity detail screen, passing the tapped bean's activity_id as
		// "activityID".
		newestlv.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				ActivityDetailBean bean = (ActivityDetailBean) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(ActivityListActivity.this,ActivityDetailActivity.class);
				   intent.putExtra("activityID", bean.activity_id);
		        startActivity(intent);
			}

		});

		// Mode.BOTH lets a pull down trigger onPullDownToRefresh and a pull up trigger
		// onPullUpToRefresh. The pause listener, with both flags true, holds image loading during
		// touch scrolls and flings.
		inlv.setMode(PullToRefreshBase.Mode.BOTH);
		inlv.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		listAdapter = new BeautyListAdapter(articals);
		inlv.setAdapter(listAdapter);
		inlv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				// 下拉可刷新
				loadArticals(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// 加载更多
				if (!isloading && !isover) {
					loadArticals(false);
				} else {
					inlv.onRefreshComplete();
				}
			}
		});

		inlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tapped item is cast to ArticalBean, and its id opens the article detail
				// screen as "aid".
				Object data = parent.getItemAtPosition(position);

				ArticalBean artical = (ArticalBean) data;

				Intent intent = null;
				intent = new Intent(ActivityListActivity.this,ArticalDetailActivity.class);
				intent.putExtra("aid", artical.getId());
				ActivityListActivity.this.startActivity(intent);
			}
		});

	}

	/**
	 * Pull-down on the grid always reloads from offset 0, even while another load is in flight.
	 */
	@Override
	public void onRefresh() {
		getActivityDetail(true);
	}

	@Override
	public void onLoadMore() {
		// This uses the same guard as the article list. If a load is running or nothing is left,
		// stopLoadMore hides the footer spinner immediately.
		if (!isloading && !isover) {
			getActivityDetail(false);
		} else {
			newestlv.stopLoadMore();
		}

	}
	/**
	 * Converts dp to pixels by multiplying by display density and rounding half away from zero. At
	 * density 1.5, 3 dp gives 4.5 + 0.5 = 5.0, which becomes 5, and -3 dp gives -4.5 - 0.5 = -5.0,
	 * which becomes -5.
	 */
	public static int convertDipOrPx(Context pContext, int dipValue) {
		float scale = pContext.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + (dipValue >= 0 ? 0.5f : -0.5f));
	}
	/**
	 * 获取活动详情
	 * @param ref
	 */

	private void getActivityDetail(final boolean ref) {
		HttpHelper.getHttpUtils();

		HttpUtils httpUtils2 = HttpHelper.getHttpUtils();

		String url = "http://api.makeup.example/new/api/index.php/activity_api/activity_list?newest=1&start={0}&row={1}";
		try {
			url = MessageFormat
					.format(url,
							ref ? "0" : activityList.size() + "",
									URLEncoder.encode("10", "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 加入统一版本验证
		url = StringUtil.addUrlVersion(this, url);

		activityHandler = httpUtils2.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						isover = false;
						isloading = true;
						if (ref && activityList.size() == 0) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						isloading = false;
						if (newestlv != null) {
							newestlv.stopRefresh();
							newestlv.stopLoadMore();
						}
						loadingLayout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isloading = false;
						if (newestlv != null) {
							newestlv.stopRefresh();
							newestlv.stopLoadMore();
						}
						loadingLayout.setVisibility(View.GONE);
						// A null or empty body changes nothing except the final notify. The
						// existing list stays as it was, even for a refresh.
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							ArrayList<ActivityDetailBean> list = AnalysisJsonUtil.activityNewList(responseInfo.result);
							// On refresh the list is cleared only after a non-empty response
							// arrives. A failed refresh therefore keeps showing the old
							// activities.
							if (ref) {
								activityList.clear();
								mAdapter.notifyDataSetChanged();
							}
							// An empty page marks the end only when items already exist. On a
							// fresh refresh, clearing runs first, so an empty first page leaves
							// the list empty, isover false and no toast.
							if (list == null || list.size() == 0) {
								if (activityList.size() != 0) {
									isover = true;
									MUToast.makeText(ActivityListActivity.this,
											"已无更多数据", 1000).show();
								}
							} else {
								
								activityList.addAll(list);
							}
						}
						mAdapter.notifyDataSetChanged();
					}
				});

	}

	/**
	 * 删除单条文章
	 */
	public void delArticle(String aid) {
		String url = "http://api.makeup.example/new/api/index.php/article_api/del_my_article?article_id={0}&uid={1}";
		try {
			url = MessageFormat
					.format(url,
							aid == null ? "" : URLEncoder.encode(aid,
									"UTF-8"),
							uid == null ? "" : URLEncoder.encode(uid,
									"UTF-8"), "");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Each delete uses a new HttpUtils with a 20-second timeout. Both cache expiries are set
		// to zero so this GET is never answered from the HTTP cache.
		HttpUtils http = new HttpUtils(20000);
		// 不缓存
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		
		// 加入统一版本验证
        url = StringUtil.addUrlVersion(this, url);

		delHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						canDel = false;
						ydDialog.show();
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						canDel = true;
						ydDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ydDialog.dismiss();
						canDel = true;
						if (responseInfo.result != null) {
							try {
								JSONObject jsons = new JSONObject(
										responseInfo.result);
								// A response code of "-1" shows a failure toast. Any other code
								// counts as success and is logged to EventHook with uid and
								// article id.
								if (jsons.getString("code").equals("-1")) {
									// 服务器端返回错误
									MUToast.makeText(ActivityListActivity.this,"删除失败", MUToast.LENGTH_SHORT).show();
								} else {
									// 加入分析统计引用
									EventHook.getInstance(ActivityListActivity.this).sendEventMsg("删除我的文章",uid, aid);
								}
								// The list reloads after either outcome. A JSON parse failure
								// skips the reload, so the deleted row can stay visible.
								loadArticals(true);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Loads five articles per page. A refresh clears the list and redraws at once, then cancels
	 * any earlier request so a late older page cannot append to the new list. The start offset is
	 * the current size, so with 10 articles loaded the next request asks for start=10 and row=5.
	 */
	protected void loadArticals(boolean refresh) {
		final int PageSize = 5;
		if (refresh) {
			articals.clear();
			if (listAdapter != null) {
				listAdapter.notifyDataSetChanged();
			}
		}
		if (httpHandler != null) {
			httpHandler.cancel(true);
		}
		HttpUtils http = new HttpUtils(30000);
		int start = articals.size();
		if (refresh) {
			start = 0;
		}
		String url = MessageFormat
				.format("http://api.makeup.example/new/api/index.php/homepage_api/index?start={0}&row={1}&activity={2}",
						start, PageSize, "1");
		// 登录状态下传uid给服务器
		if (UserService.getService().isLogin(ActivityListActivity.this)) {
			url = url + "&uid="
					+ UserService.getService().getCurrentUid(this);
		}
		Log.d("mytest","最in分享的连接=====2"+url);

		// 加入统一版本验证
        url = StringUtil.addUrlVersion(this, url);

		httpHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loadingLayout.setVisibility(View.GONE);
						requestErrorLayout.setVisibility(View.VISIBLE);
						inlv.onRefreshComplete();
						isloading = false;
					}

					@Override
					public void onStart() {
						isloading = true;
						isover = false;
						requestErrorLayout.setVisibility(View.GONE);
						// refresh here is the method parameter captured by the callback. Only
						// refresh loads cover the list with loadingLayout, while load-more relies
						// on the pull footer.
						if (refresh) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
						super.onStart();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isloading = false;
						loadingLayout.setVisibility(View.GONE);
						requestErrorLayout.setVisibility(View.GONE);
						if (responseInfo.result != null
								&& !"".equals(responseInfo.result)) {
							// Clearing again on success replaces any rows added between the call
							// and the response, so a refresh always ends with exactly the new
							// page.
							if (refresh) {
								articals.clear();
								listAdapter.notifyDataSetChanged();
							}
							// parseResult returns null or an empty list when the body has no
							// usable article_list. Both cases fall into the end-of-data branch
							// below.
							List<ArticalBean> templist = parseResult(responseInfo.result);
							if (templist != null && templist.size() > 0) {
								articals.addAll(templist);
								Log.d("mytest","articallist-------"+articals.size());
								listAdapter.notifyDataSetChanged();
							} else {
								// Reaching the end requires existing rows. An empty first page
								// shows nothing and leaves isover false, so a later pull-up can
								// still try.
								if (articals.size() != 0) {
									isover = true;
									MUToast.makeText(ActivityListActivity.this,
											"已无更多内容", 1000).show();
								}
							}
						}
						// onRefreshComplete runs on every success path, including an empty body,
						// to end whichever pull gesture started the load.
						inlv.onRefreshComplete();
					}
				});
	}

	/**
	 * Turns a response body into articles. It returns null for a null body, for the literal
	 * "noresult", for code "-1", or when data has no article_list. Given
	 * {"code":"0","data":{"article_list":[...]}}, the array is re-serialized and Gson maps it to
	 * ArticalBean[]. If Gson throws, the error is logged and an empty list is returned instead of
	 * null.
	 */
	ArrayList<ArticalBean> parseResult(String result) {
		String artical_list = null;
		ArrayList<ArticalBean> list = null;
		if (result != null && !result.trim().equals("noresult")) {
			JSONObject jsons = null;
			try {
				jsons = new JSONObject(result);
				if (jsons.getString("code").equals("-1")) {
					return null;
				} else {
					JSONObject dataObj = jsons.getJSONObject("data");
					if (dataObj.has("article_cate_list")) {
						jsons.getJSONObject("data")
								.getJSONArray("article_cate_list").toString();
					}
					if (dataObj.has("article_list")) {
						artical_list = jsons.getJSONObject("data")
								.getJSONArray("article_list").toString();
					}
				}
			} catch (JSONException e) {
				// A missing "code" or "data" key lands here with jsons already assigned but
				// artical_list still null, so the method returns null.
				e.printStackTrace();
			}
			Gson gson = new Gson();
			if (jsons != null) {
				if (artical_list != null) {
					list = new ArrayList<ArticalBean>();
					try {
						ArticalBean[] temp = gson.fromJson(artical_list,
								ArticalBean[].class);
						list.addAll(Arrays.asList(temp));
					} catch (Throwable e) {
						Log.e("NewestActivityFragmentInShare", "解析文章列表出错",
								e);
					}

				}
			}
		}

		return list;
	}

	/**
	* 填充中间文章流
	* 
	*/
	public class BeautyListAdapter extends BaseAdapter {
		private List<ArticalBean> article;
		private DisplayImageOptions optionsFull;
		private DisplayImageOptions optionsHalf;
		private DisplayImageOptions optionsUser;

		int fullImgHieght = 0;

		/**
		 * 刷新列表
		 */
		public void refresh() {
			notifyDataSetChanged();
		}

		/**
		 * The three option sets differ only in input width. optionsHalf uses half the display
		 * width for the two side-by-side images, and optionsFull and optionsUser use the full
		 * width for single images.
		 */
		BeautyListAdapter(List<ArticalBean> article) {
			this.article = article;
			WindowManager manager = getWindowManager();
			fullImgHieght = getResources().getDimensionPixelSize(
					R.dimen.makeup_beautylist_img_height);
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
					.setInputWidth(manager.getDefaultDisplay().getWidth())
					.build();
		}

		/**
		 * Caches the row's child views so recycled rows skip findViewById. getView stores it in
		 * the row's tag.
		 */
		class ViewHolder {

			ImageView authorAvatar;
			TextView authorView;
			TextView addTimeView;
			TextView item_author_city;
			TextView titleView;
			TextView favorView;
			ImageView imgFavor;
			LinearLayout zhuanfa_layout;
			TextView shareView;
			LinearLayout commentLayout;// 评论
			LinearLayout fenxiang_layout;// 分享
			LinearLayout imgsLayout;
			ImageView imgFull;
			FrameLayout full_framelayout;
			ImageView imgLeft;
			ImageView imgRight;
			GifView load_image_full;// 转圈
			GifView load_image_left;
			GifView load_image_right;
			ImageView item_img_play_btn;// 中间的播放图标
			LinearLayout shareLayout;
			LinearLayout favorLayout;// 最下排的心

			FrameLayout fl_left;// 左图
			FrameLayout fl_right;// 右图
			TextView item_fwd;// 转发
			TextView item_del;// 删除
			TextView liulan_textview;// 浏览
			TextView authorTv1;
			TextView authorTv2;
			TextView authorTv3;
			TextView authorTv4;
			TextView authorTv5;
			ImageView avatarIv1;
			ImageView avatarIv2;
			ImageView avatarIv3;
			ImageView avatarIv4;
			ImageView avatarIv5;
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
			LinearLayout user_layout;// 头像
			LinearLayout item_gone;
			LinearLayout title_layout;
			Button attention_item;
			LinearLayout item_zan_ll;// 赞
			TextView item_zan_count;// 赞的数量
			ImageView item_img_zan;// 赞的心
			LinearLayout att_linear;
			ImageView add_img;
			TextView signature_textView;
		}

		/**
		 * A new row is inflated only when no recycled view is supplied. Each GifView spinner is
		 * stored as the tag of its ImageView, so an image-load listener can hide the spinner using
		 * only the view it receives.
		 */
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ActivityListActivity.this)
						.inflate(R.layout.home_beauty_list_item, null);
				holder.authorAvatar = (ImageView) convertView
						.findViewById(R.id.item_author_avatar);// 头像
				holder.user_layout = (LinearLayout) convertView
						.findViewById(R.id.user_layout);// 头像
				holder.authorView = (TextView) convertView
						.findViewById(R.id.item_author);// 名字
				holder.addTimeView = (TextView) convertView
						.findViewById(R.id.item_time);
				holder.item_author_city = (TextView) convertView
						.findViewById(R.id.item_author_city);// 城市

				holder.item_fwd = (TextView) convertView
						.findViewById(R.id.item_fwd);// 转发

				holder.imgsLayout = (LinearLayout) convertView
						.findViewById(R.id.item_ll_imgs);// 文章的整个大布局
				holder.item_del = (TextView) convertView
						.findViewById(R.id.item_del);// 删除
				holder.imgLeft = (ImageView) convertView
						.findViewById(R.id.item_img_left);// 左边的图片
				holder.load_image_left = (GifView) convertView
						.findViewById(R.id.load_image_left);// 左边图片加载
				// setGifImage is called once per inflation. Recycled rows keep the animation and
				// only have their spinner visibility reset during binding.
				holder.load_image_left.setGifImage(R.drawable.anim);
				holder.imgLeft.setTag(holder.load_image_left);
				holder.imgRight = (ImageView) convertView
						.findViewById(R.id.item_img_right);// 右边的图片
				holder.load_image_right = (GifView) convertView
						.findViewById(R.id.load_image_right);// 有图片加载
				holder.load_image_right.setGifImage(R.drawable.anim);
				holder.imgRight.setTag(holder.load_image_right);
				holder.imgFull = (ImageView) convertView
						.findViewById(R.id.item_img_full);// 中间的图片
				holder.full_framelayout = (FrameLayout) convertView
						.findViewById(R.id.full_framelayouts);// 中间的框

				holder.item_img_play_btn = (ImageView) convertView
						.findViewById(R.id.item_img_play_btn);// 中间的播放标志
				holder.fl_left = (FrameLayout) convertView
						.findViewById(R.id.fl_left);// 左图部分
				holder.fl_right = (FrameLayout) convertView
						.findViewById(R.id.fl_right);// 右图部分

				holder.load_image_full = (GifView) convertView
						.findViewById(R.id.load_image_full);// 中间图片框
				holder.load_image_full.setGifImage(R.drawable.anim);
				holder.imgFull.setTag(holder.load_image_full);

				convertView.setTag(holder);
				holder.titleView = (TextView) convertView
						.findViewById(R.id.item_title);// 文章名
				holder.item_zan_ll = (LinearLayout) convertView
						.findViewById(R.id.item_zan_ll);// 赞
				holder.item_zan_count = (TextView) convertView
						.findViewById(R.id.item_zan_count);// 赞的个数
				holder.item_img_zan = (ImageView) convertView
						.findViewById(R.id.item_img_zan);// 赞的小心
				holder.favorView = (TextView) convertView
						.findViewById(R.id.item_favor_count);// 收藏数量
				holder.imgFavor = (ImageView) convertView
						.findViewById(R.id.item_img_favor);// 收藏
				holder.shareView = (TextView) convertView
						.findViewById(R.id.item_share_count);// 带分享的数量
				holder.favorLayout = (LinearLayout) convertView
						.findViewById(R.id.item_favor_ll);// 收藏整个布局
				holder.commentLayout = (LinearLayout) convertView
						.findViewById(R.id.comment_layout);// 评论
				holder.shareLayout = (LinearLayout) convertView
						.findViewById(R.id.item_share_ll);// 分享整个布局
				holder.item_gone = (LinearLayout) convertView
						.findViewById(R.id.item_gone);// 拉伸布局
				holder.fenxiang_layout = (LinearLayout) convertView
						.findViewById(R.id.fenxiang_layout);// 分享布局
				holder.zhuanfa_layout = (LinearLayout) convertView
						.findViewById(R.id.zhuanfa_layout);// 转发layout
				holder.title_layout = (LinearLayout) convertView
						.findViewById(R.id.title_layout);// title标题
				holder.attention_item = (Button) convertView
						.findViewById(R.id.attention_item);// 关注
				holder.att_linear = (LinearLayout) convertView
						.findViewById(R.id.att_linear);// 关注背后背景
				holder.add_img = (ImageView) convertView
						.findViewById(R.id.add_icon);// 关注小加号
				holder.liulan_textview = (TextView) convertView
						.findViewById(R.id.liulan_textview);
				holder.signature_textView=(TextView)convertView.findViewById(R.id.signature_textView);
			} else {
				// 拿到数据
				holder = (ViewHolder) convertView.getTag();
			}

			// Recycled rows carry state from earlier articles, so the code below resets every
			// optional view to a default before applying this article's flags.
			final ArticalBean artical = article.get(position);
			if (artical.getAuthor() != null) {
				holder.item_author_city.setText(artical.getAuthor().local_city_name);
			}
			// A fwd_flag of "1" shows the forward marker. Any other value hides it.
			if (artical.fwd_flag.equals("1")) {// 0不是转发文章
				holder.item_fwd.setVisibility(View.VISIBLE);
			} else {

				holder.item_fwd.setVisibility(View.GONE);
			}
			holder.liulan_textview.setText("浏览 " + artical.count_view);
			holder.signature_textView.setText(artical.getAuthor() != null ? artical.getAuthor().signature : "");
			// addTimeView shows the author's grade name, or is blank when there is no author.
			// Tapping it opens JifenRule.
			holder.addTimeView.setText(artical.getAuthor() != null ? artical.getAuthor().elf_grade_name : "");
			holder.addTimeView.setOnClickListener(new View.OnClickListener() {

		
				@Override
				public void onClick(View arg0) {
					
					Intent intent=new Intent(ActivityListActivity.this,JifenRule.class);
					ActivityListActivity.this.startActivity(intent);
				}
			});
			// These defaults run on every bind. The expand panel, delete label and follow controls
			// start hidden, and the loading spinners start visible until an image load completes.
			holder.item_gone.setVisibility(View.GONE);// 拉伸攻略
			holder.item_del.setVisibility(View.GONE);
			holder.attention_item.setVisibility(View.GONE);
			holder.att_linear.setVisibility(View.GONE);
			holder.add_img.setVisibility(View.GONE);
			// 显示加载动画
			holder.load_image_full.setVisibility(View.VISIBLE);
			holder.load_image_left.setVisibility(View.VISIBLE);
			holder.load_image_right.setVisibility(View.VISIBLE);
			holder.title_layout.setVisibility(View.VISIBLE);
			// uid is re-read from preferences for each row. A login or logout is therefore
			// reflected on the next bind, with an empty string meaning logged out.
			uid = PreferenceUtil.getAgency(ActivityListActivity.this).getShared(
					ActivityListActivity.this, "login_userid", "");
			holder.authorAvatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if(artical.getAuthor() != null){
						Intent intent = new Intent(ActivityListActivity.this,UserPerHomePageActivity.class);
						intent.putExtra("otheruid", artical.getAuthor().getUid());
						startActivity(intent);
					}
				}
			});
			if (artical.author != null && artical.author.getUid() != null
					&& artical.author.getUid().equals(uid)) {
				holder.item_del.setVisibility(View.GONE);
			}
			// Rows by the current user and rows by other authors get different handlers. The
			// owner's row gets a delete flow. Another author's row gets the color link and, if the
			// user doesn't follow them yet, a follow button.
			if(artical.author != null && artical.author.getUid() != null  ){
				if (artical.author.getUid().equals(uid)) {
					holder.item_del.setText("删除");
					holder.item_del.setVisibility(View.GONE);
					holder.attention_item.setVisibility(View.GONE);
					holder.att_linear.setVisibility(View.GONE);
					holder.add_img.setVisibility(View.GONE);
					holder.item_del.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Delete re-reads uid at tap time. With a uid it asks for confirmation
							// and calls delArticle only on the positive button. Without one it
							// opens the login screen.
							if (canDel) {
								uid = PreferenceUtil.getAgency(ActivityListActivity.this)
										.getShared(ActivityListActivity.this,
												"login_userid",
												"");
								if (uid != null && !"".equals(uid)) {
									confirmDialog = new CommonDialog(ActivityListActivity.this);
									confirmDialog.setTitle("提示");
									confirmDialog.setMessage("确定删除?");
									confirmDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													confirmDialog.dismiss();
												}
											});
									confirmDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													confirmDialog.dismiss();
													delArticle(artical.getId());
												}
											});
									confirmDialog.show();
								} else {
									Intent intent = new Intent(ActivityListActivity.this,
											UserLoginActivity.class);
									startActivity(intent);

								}
							}
						}
					});

				} else {
					// For another author, item_del carries the author's color name, and its click
					// opens MyLuckyColorActivity with elf_color_seq and flag "friend".
					holder.item_del.setText(artical.getAuthor().color_name);
					holder.item_del.setVisibility(View.GONE);
					holder.item_del
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									Intent intent = new Intent(
											ActivityListActivity.this, MyLuckyColorActivity.class);
									intent.putExtra(
											"color_seq",
											artical.getAuthor().elf_color_seq);
									intent.putExtra("flag", "friend");
									startActivity(intent);
								}
							});
					// 关注
					if (artical.author != null
							&& artical.author.getFollow_flag() != null) {
						// A follow_flag of "0" means the user does not follow this author yet. The
						// follow controls appear only for a logged-in user. Any other non-null
						// value takes the followed branch.
						if (artical.getAuthor().getFollow_flag().equals("0")) {// 0还未关注
							// 显示
							if (UserService.getService().isLogin(
									ActivityListActivity.this)) {
								holder.attention_item.setVisibility(View.VISIBLE);
								holder.att_linear.setVisibility(View.VISIBLE);
								holder.add_img.setVisibility(View.VISIBLE);
								holder.item_del.setVisibility(View.GONE);
								holder.addTimeView.setVisibility(View.GONE);
								
							} else {
								holder.att_linear.setVisibility(View.GONE);
								holder.add_img.setVisibility(View.GONE);
								holder.attention_item.setVisibility(View.GONE);
								holder.item_del.setVisibility(View.GONE);
								holder.addTimeView.setVisibility(View.GONE);
							}

							holder.attention_item
									.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// position and the author uid are captured at bind
											// time. attHttp later uses the position to mark this
											// row's author as followed.
											attHttp(holder.attention_item,
													position,
													artical.author.getUid());
										}
									});
						} else {// 已关注

							holder.item_del.setVisibility(View.GONE);
							holder.addTimeView.setVisibility(View.GONE);
							
						}
					}
				}
			}
			// 点击收藏
			holder.favorLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Favorites are gated by canZan and require a uid. Without one the login
					// screen opens and no request is sent.
					if (canZan) {
						uid = PreferenceUtil.getAgency(
								ActivityListActivity.this).getShared(
								ActivityListActivity.this,
								"login_userid", "");
						if (uid != null && !"".equals(uid)) {
							doFavor2(holder.favorLayout, artical.getId(),
									position);
						} else {
							Intent intent = new Intent(
									ActivityListActivity.this,
									UserLoginActivity.class);
							startActivity(intent);

						}
					}
				}
			});
			// 点赞
			holder.item_zan_ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Logged-in likes go to doLike. Logged-out likes toggle through the local
					// unloginzan table: no row, or a row with isZan other than 1, calls
					// doUnLoginLike with 1, while a row with isZan 1 calls CancelUnLoginLike with
					// 0. If several rows match, the loop keeps the last one.
					if (canLike) {
						uid = PreferenceUtil.getAgency(
								ActivityListActivity.this).getShared(
								ActivityListActivity.this,
								"login_userid", "");
						if (uid != null && !"".equals(uid)) {
							doLike(holder.item_zan_ll, artical.getId(),
									position);
						} else {
							// This handler opens and closes its own helper, database and cursor.
							// It does not touch the sdb and cu fields that the request callbacks
							// use.
							MyDBHelper mdb = new MyDBHelper(
									ActivityListActivity.this, "mydb", null, 1);
							SQLiteDatabase sdb = mdb.getWritableDatabase();
							Cursor cu = sdb.rawQuery(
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
								if (uz.iszan == 1) {

									CancelUnLoginLike(artical.article_id, 0);
								} else {

									doUnLoginLike(artical.article_id, 1);
								}
							} else {

								doUnLoginLike(artical.article_id, 1);
							}
							cu.close();
							sdb.close();
						}
					}
				}
			});
			// 点击评论
			holder.commentLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Comment and forward both go through doComment. The third argument is false
					// here and true for forward.
					doComment(holder.commentLayout, position, false);
				}
			});
			// 点击分享,显示拉伸布局
			holder.shareLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping share toggles the item_gone panel by its current on-screen state.
					// Its visibility is reset to GONE on every bind.
					if (holder.item_gone.isShown()) {
						holder.item_gone.setVisibility(View.GONE);
					} else {
						holder.item_gone.setVisibility(View.VISIBLE);
					}
				}
			});
			// 转发
			holder.zhuanfa_layout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Forward and share both require a login and otherwise start the login screen
					// for a result. Forward opens the detail screen with zhuanfa true.
					if (UserService.getService()
							.isLogin(ActivityListActivity.this)) {
						doComment(holder.commentLayout, position, true);
					} else {

						requestLogin();
					}
				}
			});
			holder.fenxiang_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (UserService.getService()
							.isLogin(ActivityListActivity.this)) {
						doShare(holder.shareLayout, position);
					} else {

						requestLogin();
					}
				}
			});
			// 加载作者信息
			if (artical.getAuthor() != null) {

				AuthorInfoBean authorInfo = artical.getAuthor();
				if (authorInfo == null) {
					holder.authorView.setText(R.string.app_name);
					holder.authorAvatar.setImageResource(R.drawable.avatar_default);
				} else {
					imageloader.displayImage(authorInfo.getAvatar(), holder.authorAvatar, optionsAvatar);

					holder.authorView.setText(authorInfo.getDisplayName());
				}
			}
			// 加载内容图片
			if ("6".equals(artical.article_source)) {
				// 最新文章/最in分享列表文章
				if (StringUtil.isEmpty(artical.getImgFull())) {// 图片全显为空
					holder.imgFull.setVisibility(View.GONE);
					holder.load_image_full.setVisibility(View.GONE);
					holder.imgsLayout.setVisibility(View.VISIBLE);
					if (StringUtil.isEmpty(artical.getImgHalfLeft())) {
						holder.imgLeft.setVisibility(View.GONE);
					} else {
						holder.imgLeft.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.fl_left.setLayoutParams(params2);
						android.widget.FrameLayout.LayoutParams paramsr2 = new android.widget.FrameLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.imgLeft.setLayoutParams(paramsr2);
						// When loading completes, the listener takes the spinner from the view's
						// tag, hides it and sets the bitmap.
						imageloader.displayImage(artical.getImgHalfLeft(),holder.imgLeft, optionsHalf,new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
											((GifView) view.getTag()).setVisibility(View.GONE);
												((ImageView) view)
														.setImageBitmap(loadedImage);
											}
										});
					}
					if (StringUtil.isEmpty(artical.getImgHalfRight())) {
						holder.imgRight.setVisibility(View.GONE);
					} else {
						holder.imgRight.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.fl_right.setLayoutParams(params2);
						android.widget.FrameLayout.LayoutParams paramsr2 = new android.widget.FrameLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.imgRight.setLayoutParams(paramsr2);
						imageloader.displayImage(artical.getImgHalfRight(),holder.imgRight, optionsHalf,new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												((GifView) view.getTag()).setVisibility(View.GONE);
												((ImageView) view).setImageBitmap(loadedImage);
											}
										});
					}

				} else {
					// A single full image fills the width with a height equal to the screen width,
					// for example 1080 by 1080.
					holder.imgFull.setVisibility(View.VISIBLE);
					holder.imgsLayout.setVisibility(View.GONE);
					FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.MATCH_PARENT, screenWidth);
					holder.imgFull.setLayoutParams(params2);
					RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
							RelativeLayout.LayoutParams.MATCH_PARENT, screenWidth);
					holder.full_framelayout.setLayoutParams(paramsr2);
					imageloader.displayImage(artical.getImgFull(),holder.imgFull, optionsUser,new SimpleImageLoadingListener() {

										@Override
										public void onLoadingComplete(	String imageUri, View view,Bitmap loadedImage) {
											super.onLoadingComplete(imageUri, view,loadedImage);
											((GifView) view.getTag()).setVisibility(View.GONE);
											((ImageView) view).setImageBitmap(loadedImage);
										}
									});
				}
				// 最新文章/最in分享列表文章内容结束
			} else {
				// 其他文章内容
				if (StringUtil.isEmpty(artical.getImgFull())) {// 图片全显为空
					holder.imgFull.setVisibility(View.GONE);
					holder.load_image_full.setVisibility(View.GONE);
					holder.imgsLayout.setVisibility(View.VISIBLE);
					if (StringUtil.isEmpty(artical.getImgHalfLeft())) {
						holder.imgLeft.setVisibility(View.GONE);
					} else {
						holder.imgLeft.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.fl_left.setLayoutParams(params2);
						android.widget.FrameLayout.LayoutParams paramsr2 = new android.widget.FrameLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.imgLeft.setLayoutParams(paramsr2);
						imageloader.displayImage(artical.getImgHalfLeft(),holder.imgLeft, optionsHalf,new SimpleImageLoadingListener() {
											@Override
											public void onLoadingComplete(String imageUri,View view, Bitmap loadedImage) {
												super.onLoadingComplete(imageUri, view, loadedImage);
												((GifView) view.getTag()).setVisibility(View.GONE);
												((ImageView) view).setImageBitmap(loadedImage);
											}
										});
					}
					if (StringUtil.isEmpty(artical.getImgHalfRight())) {
						holder.imgRight.setVisibility(View.GONE);
					} else {
						holder.imgRight.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.fl_right.setLayoutParams(params2);
						android.widget.FrameLayout.LayoutParams paramsr2 = new android.widget.FrameLayout.LayoutParams(
								screenWidth / 2, screenWidth / 2);
						holder.imgRight.setLayoutParams(paramsr2);
						imageloader
								.displayImage(
										artical.getImgHalfRight(),
										holder.imgRight,
										optionsHalf,
										new SimpleImageLoadingListener() {

											@Override
											public void onLoadingComplete(
													String imageUri,
													View view,
													Bitmap loadedImage) {
												super.onLoadingComplete(
														imageUri, view,
														loadedImage);
												((GifView) view.getTag())
														.setVisibility(View.GONE);
												((ImageView) view)
														.setImageBitmap(loadedImage);
											}
										});
					}

				} else {

					holder.imgFull.setVisibility(View.VISIBLE);
					holder.load_image_full.setVisibility(View.VISIBLE);
					holder.imgsLayout.setVisibility(View.GONE);
					// An img_full_type of "1" gives a banner half as tall as the screen is wide,
					// for example 1080 by 540, and uses optionsFull. Any other type gets a square
					// with optionsUser.
					if ("1".equals(artical.img_full_type)) {
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								screenWidth / 2);
						holder.imgFull.setLayoutParams(params2);
						RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								screenWidth / 2);
						holder.full_framelayout.setLayoutParams(paramsr2);
						imageloader
								.displayImage(
										artical.getImgFull(),
										holder.imgFull,
										optionsFull,
										new SimpleImageLoadingListener() {

											@Override
											public void onLoadingComplete(
													String imageUri,
													View view,
													Bitmap loadedImage) {
												super.onLoadingComplete(
														imageUri, view,
														loadedImage);
												((GifView) view.getTag())
														.setVisibility(View.GONE);
												((ImageView) view)
														.setImageBitmap(loadedImage);
											}
										});
					} else {
						FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
								FrameLayout.LayoutParams.MATCH_PARENT,
								screenWidth);
						holder.imgFull.setLayoutParams(params2);
						RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
								RelativeLayout.LayoutParams.MATCH_PARENT,
								screenWidth);
						holder.full_framelayout.setLayoutParams(paramsr2);
						imageloader
								.displayImage(
										artical.getImgFull(),
										holder.imgFull,
										optionsUser,
										new SimpleImageLoadingListener() {

											@Override
											public void onLoadingComplete(
													String imageUri,
													View view,
													Bitmap loadedImage) {
												super.onLoadingComplete(
														imageUri, view,
														loadedImage);
												((GifView) view.getTag())
														.setVisibility(View.GONE);
												((ImageView) view)
														.setImageBitmap(loadedImage);
											}
										});
					}

				}
				// 其他文章内容结束
			}
			holder.titleView.setText(artical.getTitle());
			// The favorite heart reflects the article's user flag, which doFavor2 updates after a
			// successful toggle.
			if (!artical.getUserFlag().isFavor()) {
				holder.imgFavor.setImageResource(R.drawable.heart_no_icon);
			} else {
				holder.imgFavor.setImageResource(R.drawable.heart_icon);
			}

			// A video_flag of "1" overlays the play icon on the image.
			if (artical.video_flag.equals("1")) {
				holder.item_img_play_btn.setVisibility(View.VISIBLE);
			} else {
				holder.item_img_play_btn.setVisibility(View.GONE);
			}

			// For a logged-in user the like icon follows the server's is_like flag. A logged-out
			// user sees the local unloginzan row, whose count_like overrides the server count.
			// Articles with no local row show the server count and an unliked icon.
			if (uid != null && !"".equals(uid)) {
				if ("1".equals(artical.userFlag.is_like)) {
					holder.item_img_zan.setImageResource(R.drawable.zan);
				} else {
					holder.item_img_zan.setImageResource(R.drawable.zan_no);
				}
			} else {
				MyDBHelper mdb = new MyDBHelper(ActivityListActivity.this,
						"mydb", null, 1);
				SQLiteDatabase sdb = mdb.getWritableDatabase();
				Cursor cu = sdb.rawQuery(
						"select * from unloginzan where artical_id=?",
						new String[] { artical.article_id });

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
				cu.close();
				sdb.close();
			}
			// For a logged-in user the like count always comes from the article, which doLike
			// updates after each toggle.
			if (uid != null && !"".equals(uid)) {
				holder.item_zan_count.setText(artical.count_like);
			}
			holder.favorView.setText(artical.getFavorCount());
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
			// The item id is simply the row position.
			return position;
		}

	}

	/**
	 * 请求关注接口
	 * 
	 * @param view
	 * @param position
	 * @param id
	 */
	private void attHttp(final Button view, final int position, String id) {
		String uid = UserService.getService().getCurrentUid(ActivityListActivity.this);
		String url = "http://api.makeup.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}";
		url = MessageFormat.format(url, uid, id);
		// 加入统一版本验证
        url = StringUtil.addUrlVersion(this, url);
		final HttpUtils httpUtils = HttpHelper.getHttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		// A new dialog is built for every follow request. Its message is set in onStart, just
		// before it is shown.
		attDialog = new CommonDialog(ActivityListActivity.this);
		attDialog.setTitle("提示");
		attHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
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
					public void onSuccess(ResponseInfo<String> responseInfo) {
						ydDialog.dismiss();
						if (responseInfo.result != null) {
							try {
								JSONObject jsons = new JSONObject(
										responseInfo.result);
								String code = jsons.getString("code");

								if (code.equals("-1")) {
									// 失败
									attDialog.dismiss();
									toastShort("操作失败");
								} else if (code.equals("0")) {
									// 成功
									attDialog.dismiss();
									toastShort("关注成功");
									view.setVisibility(View.GONE);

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
	 * 分享文章
	 * 
	 */
	public void doShare(View view, final int position) {
		final ArticalBean artical = articals.get(position);
		if (!UserService.getService().isLogin(this)) {
			// 去登陆
			requestLogin();
		} else {
			ShareSDK.initSDK(this.getApplicationContext());

			Platform sina = ShareSDK.getPlatform(
					this.getApplicationContext(), SinaWeibo.NAME);
			sina.SSOSetting(true);

			OnekeyShare oks = new OnekeyShare();
			oks.setAddress(artical.getTitle() + "---" + artical.getId());
			oks.setTitle(artical.getTitle());
			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.icon,
					getResources().getString(R.string.app_name));
			// Only an exactly empty full-image string falls back to the left half image. Any other
			// value, including null, is passed through unchanged.
			oks.setImageUrl("".equals(artical.getImgFull()) ? artical
					.getImgHalfLeft() : artical.getImgFull());

			oks.setUrl(ActivityUtil.makeupDownloadUrl + artical.getId());
			// 设置分享内容
			oks.setText("我在化妆宝典APP看到《" + artical.getTitle()
					+ "》的文章，快来看看吧!");
			oks.setFlag("artical");
			// 分享回调
			oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical
					.getId()));
			oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());
			// 启动分享
			oks.show(this);
		}
	}

	/**
	 * 收藏或取消收藏
	 * 
	 * @param view
	 * @param aid
	 * @param listPosition
	 */
	public void doFavor2(final View view, String aid, final int listPosition) {
		String url = HttpURLString.INDEX_ART_FAV;
		try {
			url = MessageFormat
					.format(url,
							aid == null ? "" : URLEncoder.encode(aid,
									"UTF-8"),
							uid == null ? "" : URLEncoder.encode(uid,
									"UTF-8"), "");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		// 不缓存
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);

		// 加入统一版本验证
        url = StringUtil.addUrlVersion(this, url);
		favorHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						canZan = false;
						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						canZan = true;
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						canZan = true;
						if (responseInfo.result != null) {
							try {
								JSONObject jsons = new JSONObject(
										responseInfo.result);
								// A code of "-1" is ignored silently. canZan was already
								// re-enabled above, so the user can tap again.
								if (!jsons.getString("code").equals("-1")) {
									// 获取返回的节点信息
									JSONObject jsons1 = jsons
											.getJSONObject("data");
									if (jsons1 != null) {
										String last_operate_type = jsons1
												.getString("last_operate_type");
										// The count and heart views are looked up under the view
										// passed in, which is the row's favorite layout from
										// getView.
										TextView item_favor_count = (TextView) view
												.findViewById(R.id.item_favor_count);
										item_favor_count.setText(jsons1
												.getString("count_favor"));
										ImageView img = (ImageView) view
												.findViewById(R.id.item_img_favor);
										articals.get(listPosition)
												.setFavorCount(
														jsons1.getString("count_favor"));
										if ("add_favor"
												.equals(last_operate_type)) {
											// 收藏成功
											EventHook.getInstance(ActivityListActivity.this).sendEventMsg("文章添加收藏",uid, jsons1.getString("article_id"));
											articals.get(listPosition)
													.getUserFlag()
													.setFavor(true);
											img.setImageResource(R.drawable.heart_icon);
										} else {
											// 取消收藏
											EventHook.getInstance(ActivityListActivity.this).sendEventMsg("文章取消收藏",uid, jsons1.getString("article_id"));
											articals.get(listPosition)
													.getUserFlag()
													.setFavor(false);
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

	/**
	 * requestLogin opens the login screen for a result under this request code.
	 */
	private static final int REQUEST_CODE_LOGIN = 1001;
	private void requestLogin() {
		Intent intent = new Intent(ActivityListActivity.this,
				UserLoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/**
	 * 评论
	 * 
	 */
	public void doComment(View view, int position, boolean zhuanfa) {
		if (!UserService.getService().isLogin(this)) {
			// 去登陆
			requestLogin();
		} else {
			ArticalBean artical = articals.get(position);
			Intent intent = new Intent(ActivityListActivity.this,ArticalDetailActivity.class);
			intent.putExtra("aid", artical.getId());
			intent.putExtra("zhuanfa", zhuanfa);
			intent.putExtra("showCommentLayout", true);
			startActivity(intent);
		}
	}

	/**
	 * 给文章点赞
	 * 
	 * @param view
	 * @param id
	 * @param listPosition
	 */
	public void doLike(final View view, String id, final int listPosition) {
		String url = HttpURLString.ARTICLE_ZAN;
		try {
			url = MessageFormat
					.format(url,
							id == null ? "" : URLEncoder.encode(id,
									"UTF-8"),
							uid == null ? "" : URLEncoder.encode(uid,
									"UTF-8"), "");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		HttpUtils http = new HttpUtils(20000);
		// 不缓存
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		
		// 加入统一版本验证
        url = StringUtil.addUrlVersion(this, url);


		likeHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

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
					public void onSuccess(ResponseInfo<String> responseInfo) {
						canLike = true;
						if (responseInfo.result != null) {
							try {
								JSONObject jsons = new JSONObject(
										responseInfo.result);
								if (!jsons.getString("code").equals("-1")) {
									// 获取返回的节点信息
									JSONObject jsons1 = jsons
											.getJSONObject("data");
									if (jsons1 != null) {
										String last_operate_type = jsons1
												.getString("last_operate_type");
										TextView item_zan_count = (TextView) view
												.findViewById(R.id.item_zan_count);
										item_zan_count.setText(jsons1
												.getString("count_like"));
										ImageView img = (ImageView) view
												.findViewById(R.id.item_img_zan);
										// Updating the model as well as the view matters because
										// notifyDataSetChanged rebinds the row from articals right
										// after.
										articals.get(listPosition).count_like = jsons1
												.getString("count_like");
										if ("add_like".equals(last_operate_type)) {
											// 点赞
											EventHook.getInstance(ActivityListActivity.this).sendEventMsg("文章赞",uid, jsons1.getString("article_id"));
											articals.get(listPosition)
													.getUserFlag().is_like = "1";
											img.setImageResource(R.drawable.zan);
										} else {
											// 取消
											EventHook.getInstance(ActivityListActivity.this).sendEventMsg("文章取消赞",uid, jsons1.getString("article_id"));
											articals.get(listPosition)
													.getUserFlag().is_like = "0";
											img.setImageResource(R.drawable.zan_no);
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

	/**
	 * 未登陆用户点赞
	 * 
	 */
	public void doUnLoginLike(String aid, final int isZan) {
		String url = HttpURLString.ARTICLE_UNLOGIN_ZAN;
		try {
			url = MessageFormat
					.format(url,
							aid == null ? "" : URLEncoder
									.encode(aid, "UTF-8"),
							uid == null ? "" : URLEncoder.encode(uid,
									"UTF-8"), "");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		// 不缓存
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		// 加入统一版本验证
        url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						MyDBHelper mdb = new MyDBHelper(
								ActivityListActivity.this, "mydb", null, 1);
						sdb = mdb.getWritableDatabase();
						try {
							try {
								JSONObject jsons = new JSONObject(
										responseInfo.result);
								String code = jsons.getString("code");
								// data is read before the code check, so a response without data
								// throws here and nothing is written, even for a code other than
								// "-1".
								JSONObject jsons1 = jsons.getJSONObject("data");
								if (!code.equals("-1")) {
									// 数据库查询
									cu = sdb.rawQuery(
											"select * from unloginzan where artical_id=?",
											new String[] { aid });
									if (!cu.moveToFirst()) {
										// 本地无记录则插入
										ContentValues cv = new ContentValues();
										cv.put("artical_id", aid);
										cv.put("isZan", isZan);
										cv.put("count_like",
												jsons1.getString("count_like"));
										sdb.insert("unloginzan", null, cv);
										listAdapter.refresh();

									} else {
										// 已有记录则更新
										ContentValues cv = new ContentValues();
										cv.put("artical_id", aid);
										cv.put("isZan", isZan);
										cv.put("count_like",
												jsons1.getString("count_like"));
										sdb.update("unloginzan", cv,
												"artical_id=?",
												new String[] { aid });
										listAdapter.refresh();
									}
									cu.close();
									sdb.close();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} finally {
							if (cu != null) {
								cu.close();
							}
							sdb.close();
						}

					}
				});

	}

	/**
	 * 取消赞
	 * 
	 */
	public void CancelUnLoginLike(String aid, final int isZan) {
		String url = HttpURLString.ARTICLE_UNLOGIN_CANCELZAN;
		try {
			url = MessageFormat
					.format(url,
							aid == null ? "" : URLEncoder
									.encode(aid, "UTF-8"),
							uid == null ? "" : URLEncoder.encode(uid,
									"UTF-8"), "");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		// 不缓存
		http.configDefaultHttpCacheExpiry(0);
		// 加入统一版本验证
        url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {

						super.onStart();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						MyDBHelper mdb = new MyDBHelper(
								ActivityListActivity.this, "mydb", null, 1);
						sdb = mdb.getWritableDatabase();
						try {
							try {
								JSONObject jsons = new JSONObject(
										responseInfo.result);
								String code = jsons.getString("code");
								JSONObject jsons1 = jsons.getJSONObject("data");
								if (!code.equals("-1")) {
									// 数据库更新
									ContentValues cv = new ContentValues();
									cv.put("artical_id", aid);
									cv.put("isZan", isZan);
									cv.put("count_like",
											jsons1.getString("count_like"));
									sdb.update("unloginzan", cv,
											"artical_id=?", new String[] { aid });
									listAdapter.refresh();
									sdb.close();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						} finally {
							sdb.close();
						}
						listAdapter.refresh();
						sdb.close();

					}
				});

	}

	/**
	 * Holds the time of the last back press that showed the exit toast, starting at 0.
	 */
	private long firstTime = 0;

	// 点击exit标志进入欢迎页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 当连续点击时,计算点击后的时间
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				MUToast.makeText(ActivityListActivity.this, "再按一次退出程序",
						MUToast.LENGTH_SHORT).show();
				firstTime = secondTime;// 把按下的时间赋值给first;
				return true;
			} else {
				Intent intent = new Intent();
				intent.setClass(ActivityListActivity.this, Welcome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("exit", "1");
				startActivity(intent);
				finish();
			}

		}
		// Any other key, and the exit path itself, continue to the default handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Removing queued messages keeps a late WeChat share result from toasting or sending a
		// request after destruction. The cancels below do the same for requests in flight.
		if (handler != null)
			handler.removeCallbacksAndMessages(null);
		
		if (httpHandler != null) {
			httpHandler.cancel();
		}
		
		if (delHandler != null) {
			delHandler.cancel();
		}
		
		if (activityHandler != null) {
			activityHandler.cancel();
		}
		
		if (attHandler != null) {
			attHandler.cancel();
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
	 * Binds the activity grid straight from activityList. optionsh loads images at half the
	 * display width with zoom enabled, matching the two-column layout.
	 */
	public class StaggeredAdapter extends BaseAdapter {

		private DisplayImageOptions optionsh;

		int fullImgHieght = 0;

		public StaggeredAdapter(Context context, XListView xListView) {
			WindowManager manager = getWindowManager();
			fullImgHieght = getResources().getDimensionPixelSize(
					R.dimen.makeup_beautylist_img_height);
			optionsh = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.setZoom(true).imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(manager.getDefaultDisplay().getWidth() / 2)
					.build();
		}

		@Override
		public int getCount() {
			return activityList.size();
		}

		@Override
		public Object getItem(int position) {
			return activityList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		class ViewHolder {
			ImageView imageView;
			FrameLayout pic_framLayout;
			TextView contentView;
			GifView load_image;
			FrameLayout framelayout;
			ImageView old_imageView;
		}

		/**
		 * Every bind resets the spinner and the old-activity marker. An is_active of "1" hides the
		 * marker.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActivityDetailBean activityBean = activityList.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(parent.getContext()).inflate(
						R.layout.water_fall_item_list, null);
				ViewHolder holder = new ViewHolder();
				holder.imageView = (ImageView) convertView
						.findViewById(R.id.news_pic);
				holder.contentView = (TextView) convertView
						.findViewById(R.id.news_title);
				holder.load_image = (GifView) convertView
						.findViewById(R.id.load_image);
				holder.framelayout = (FrameLayout) convertView
						.findViewById(R.id.framelayout);
				holder.old_imageView = (ImageView) convertView
						.findViewById(R.id.old_imageView);
				holder.pic_framLayout = (FrameLayout) convertView
						.findViewById(R.id.framelayout);
				holder.load_image.setGifImage(R.drawable.anim);
				holder.imageView.setTag(holder.load_image);

				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.load_image.setVisibility(View.VISIBLE);
			holder.old_imageView.setVisibility(View.VISIBLE);
			if ("1".equals(activityBean.is_active))
				holder.old_imageView.setVisibility(View.GONE);
			holder.contentView.setText(activityBean.activity_name);
			// The image is first given a square half-width frame as a placeholder. When loading
			// completes, it switches to WRAP_CONTENT so each cell takes its bitmap's own height,
			// which produces the staggered columns.
			android.widget.FrameLayout.LayoutParams paramsr2 = new android.widget.FrameLayout.LayoutParams(
					screenWidth / 2, screenWidth / 2);
			holder.imageView.setLayoutParams(paramsr2);

			imageloader.displayImage(activityBean.activity_img,
					holder.imageView, optionsh, new SimpleImageLoadingListener() {

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView) view.getTag()).setVisibility(View.GONE);
							android.widget.FrameLayout.LayoutParams paramsr2 = new android.widget.FrameLayout.LayoutParams(
									ViewGroup.LayoutParams.WRAP_CONTENT,
									ViewGroup.LayoutParams.WRAP_CONTENT);
							view.setLayoutParams(paramsr2);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});
			return convertView;
		}

	}

	/**
	 * Turns ShareSDK callbacks into CANCEL, SUCCESS or FAIL messages that carry the article id.
	 * Messages are posted only for WeChat and WeChat Moments, so other platforms produce no toast
	 * or share count.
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

			if (Wechat.NAME.equals(plat.getName())
					|| WechatMoments.NAME.equals(plat.getName())) {
				// 取消微信分享
				Message msg = Message.obtain();
				msg.what = CANCEL;
				msg.obj = articleID;
				handler.sendMessage(msg);
			}

		}

		@Override
		public void onComplete(Platform plat, int action,
				HashMap<String, Object> data) {
			if (Wechat.NAME.equals(plat.getName())
					|| WechatMoments.NAME.equals(plat.getName())) {
				// 加入分析统计引用
				EventHook.getInstance(ActivityListActivity.this).sendEventMsg(plat+"分享", uid, articleTitle+"---"+articleID);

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
				// 微信分享失败
				Message msg = Message.obtain();
				msg.what = FAIL;
				msg.obj = articleID;
				handler.sendMessage(msg);

			}

		}

	}

	/**
	 * These message codes are set in OneKeyShareCallback and switched on in handler.
	 */
	private static final int CANCEL = 0;

	private static final int SUCCESS = 1;

	private static final int FAIL = 2;

	/**
	 * Bound to the main looper so toasts and the follow-up request run on the UI thread, whichever
	 * thread delivers the share callback.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// String.valueOf turns a null obj into the text "null" instead of throwing.
			String articleID = String.valueOf(msg.obj);
			switch (msg.what) {
			case CANCEL:
				MUToast.makeText(ActivityListActivity.this, "取消微信分享",
						MUToast.LENGTH_SHORT).show();
				break;
			// Only a success reports back to the server, sending the article id and current uid.
			// Both callbacks are empty, so the result of this request is never checked.
			case SUCCESS:
				MUToast.makeText(ActivityListActivity.this, "微信分享成功",
						MUToast.LENGTH_SHORT).show();
				// 统计分享次数
				HttpUtils httpUtils = HttpHelper.getHttpUtils();
				httpUtils.configDefaultHttpCacheExpiry(0);
				httpUtils.configCurrentHttpCacheExpiry(0);

				String url = "http://api.makeup.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
				url = MessageFormat.format(url, articleID, uid);
				// 加入统一版本验证
				url = StringUtil.addUrlVersion(ActivityListActivity.this, url);
				httpUtils.send(HttpRequest.HttpMethod.GET, url,
						new RequestCallBack<String>() {

							@Override
							public void onSuccess(
									ResponseInfo<String> arg0) {

							}

							@Override
							public void onFailure(HttpException arg0,
									String arg1) {

							}
						});
				break;
			case FAIL:
				MUToast.makeText(ActivityListActivity.this, "微信分享失败",
						MUToast.LENGTH_SHORT).show();
				break;
			}

			Logger.i("微信分享返回");
		}

	};
}
