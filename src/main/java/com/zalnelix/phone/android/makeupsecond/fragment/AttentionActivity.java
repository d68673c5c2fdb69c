/*
 * Shows the logged-in user's home feed as a pull-to-refresh list of article cards and opens the
 * article or the author's page on tap. `getAttentionData` builds a paged GET request from the
 * `start` offset and `row` size, and its callbacks append results to `homeAttentionList`.
 * `AttentionAdapter` holds that same list object, so `notifyDataSetChanged` is enough to redraw.
 * The `isLoading` and `ref` flags are shared between the refresh listeners and the request
 * callbacks. A login-state broadcast and a pull-down both reload from offset 0, while a pull-up
 * continues from the current list size.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.SearchFunction;
import com.zalnelix.phone.android.makeupsecond.activity.Welcome;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCateBean;
import com.zalnelix.phone.android.makeupsecond.bean.ClassifyBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.util.EntityUtils;

/**
 * 首页关注页面
 * 
 */
public class AttentionActivity extends BaseActivity {
	@ViewInject(R.id.top)
	private ImageView top; // 返回到listview顶部
	@ViewInject(R.id.loading_layout)
	private LinearLayout loadingLayout; // 加载动画父布局
	@ViewInject(R.id.request_error_layout)
	private LinearLayout requestErrorLayout; // 请求失败容器
	@ViewInject(R.id.home_search_lnear)
	private LinearLayout homeSearchLnear;

	/**
	 * Kept as strings because they are sent directly as request parameters; `start` is rewritten
	 * on every request.
	 */
	private String start ="0"; // 开始位置
	private String row ="5"; // 每页条数
	private boolean isLoading = false; // 正在加载
	/**
	 * Set during a pull-down refresh so `onStart` skips the full-screen loading layout, because
	 * the pull header already shows progress. Every callback clears it.
	 */
	private boolean ref = false;
	/**
	 * Last visible position at the most recent scroll-state change; it decides whether the
	 * back-to-top button shows.
	 */
	private int scrollNum; // listview滚动的位置
	/**
	 * First visible position from the latest `onScroll`, read when the scroll stops so the search
	 * bar is not shown near the top.
	 */
	private int firstItem = 0; // 判断listview是否在第一个位置
	private ImageLoader imageloader = ImageLoader.getInstance();
	private DisplayImageOptions optionsFull; // 大图显示配置
	private ArrayList<ClassifyBean> homeAttentionList = new ArrayList<ClassifyBean>(); // 关注数据
	private AttentionAdapter adapter; // 关注适配器
	@ViewInject(R.id.home_attention_list)
	private PullToRefreshListView homeAttentionListView; // 关注页面listview
	private ListView listviewHead; // 头视图容器
	private HttpHandler<String> httpHander;
	private long firstTime = 0; // 定义去双击退出需要的变量
	private MyBroadcastReciver receiver; // 登录状态改变的广播接收者

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only injects views and registers the receiver; the list and the first request are set up
		// in `init`.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_attention);
		ViewUtils.inject(this);
		setBroadcastReceiver();
	}

	public void init() {
		// `uid` is not declared in this class and is refreshed here from preferences on each call.
		uid = PreferenceUtil.getAgency(AttentionActivity.this).getShared(AttentionActivity.this, "login_userid", "");
		if (uid == null || "".equals(uid)) {
			// 跳转到登录
			Intent intent = new Intent(
					getApplicationContext(),
					UserLoginActivity.class);
			// No return follows, so the feed below is still built and requested even while the
			// login screen opens.
			startActivity(intent);

		} 
		//判断集合中是否有数据
		if (homeAttentionList.size() == 0) {
			initView(); //初始化视图
			// Passing `first` as false here is what lets `onSuccess` add the search header. That
			// happens once, on this first full load.
			getAttentionData(true, false);
		}

	}

	private void setBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("loginstatechange");
		receiver = new MyBroadcastReciver();
		this.registerReceiver(receiver,intentFilter);
	}

	/**
	 * 初始化视图
	 */
	private void initView() {
		homeAttentionListView.setMode(PullToRefreshBase.Mode.BOTH); // 设置上拉和下拉刷新
		homeAttentionListView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		adapter = new AttentionAdapter(homeAttentionList);// 生成适配器对象
		homeAttentionListView.setAdapter(adapter);// 给带有进度条的listView设置adapter
		homeAttentionListView.setOnScrollListener(new onTuochOnScollListener());// 设置listview的滑动监听
		// 设置listview的刷新监听
		homeAttentionListView .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

					@Override
					public void onPullDownToRefresh(PullToRefreshBase refreshView) {
						// A pull-down reloads from offset 0 and passes `first` true, so the search
						// header is not added a second time.
						getAttentionData(true, true);
						ref = true;

					}

					@Override
					public void onPullUpToRefresh(PullToRefreshBase refreshView) {
						// Skips a pull-up while a request is in flight, so the same page offset is
						// not requested twice.
						if (!isLoading) {
							getAttentionData(false, true);
						}
					}

				});
		// listview的条目点击监听
		homeAttentionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts the rows ahead of the data: the pull-down header, and the search header
				// once addHeadView has added it.
				ClassifyBean bean = homeAttentionList.get(position - ((ListView) parent).getHeaderViewsCount());
				Intent intent = new Intent(AttentionActivity.this,
						ArticalDetailActivity.class);
				// A `fwd_flag` of "1" marks a forwarded item, and the detail screen opens the
				// forwarded article instead of the wrapper.
				if ("1".equals(bean.fwd_flag)) {
					intent.putExtra("aid", bean.fwd_article_id);
				} else {
					intent.putExtra("aid", bean.article_id);
				}
				startActivity(intent);
			}
		});

	}

	/**
	 * 给listview添加头布局
	 */
	private void addHeadView() {
		// Inflated with no parent because it is handed to `addHeaderView` below. It is called only
		// from `onSuccess`, so the header is added once.
		View view = LayoutInflater.from(this).inflate(R.layout.serach_edit,
				null);
		// 找搜索的布局
		LinearLayout seachLine = (LinearLayout) view.findViewById(R.id.home_search_lnear);
		seachLine.setVisibility(View.VISIBLE);
		// 搜索的监听
		seachLine.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EventHook.getInstance(getApplicationContext()).sendEventMsg(
						"点击首页搜索框搜索",
						PreferenceUtil.getAgency(AttentionActivity.this).getShared(
								getApplicationContext(), "login_userid", ""), "");

				// Uses the `uid` field as last read by `init` or `getAttentionData`, not a fresh
				// preference read.
				if (uid != null && !"".equals(uid)) {
					Intent toSeachFuncition = new Intent(AttentionActivity.this,
							SearchFunction.class);
					startActivity(toSeachFuncition);
				} else {
					Intent intent = new Intent(
							getApplicationContext(),
							UserLoginActivity.class);
					startActivity(intent);
				}

			}
		});
		listviewHead = homeAttentionListView.getRefreshableView();
		listviewHead.addHeaderView(view);

	}

	/**
	 * 获取关注数据
	 * 
	 * @param flag
	 *            标记用于判断是否为下拉刷新
	 * @param first
	 */
	private void getAttentionData(final boolean flag, final boolean first) {
		// Example: with 10 items loaded, a pull-up sends `start` "10" and `row` "5". A refresh
		// always sends "0".
		if (flag) {
			start = "0";
		} else {
			start = homeAttentionList.size()+"";
		}
		uid = PreferenceUtil.getAgency(AttentionActivity.this).getShared(AttentionActivity.this, "login_userid", "");


		RequestParams params = new RequestParams();
		params.addBodyParameter("start", start);
		params.addBodyParameter("row", row);
		params.addBodyParameter("tab", "3");
		params.addBodyParameter("uid", uid);
		// Uses a 20000 ms timeout. Both cache expiries are set to 0 so each request goes to the
		// network instead of the xUtils HTTP cache.
		HttpUtils http = new HttpUtils(20000);
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		String url = "http://service-b.example/new/api/index.php/homepage_api/new_homepage";
		url = StringUtil.addUrlVersion(this, url);
		try {
			// The body parameters are encoded and appended to the URL because the request is sent
			// as GET. The joining "&" assumes the URL from `addUrlVersion` already has a query
			// string. If encoding fails, the request goes out without the paging parameters.
			url = url + "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Clearing before the response lets `onSuccess` treat an empty list as "nothing loaded".
		// This drives both the header check and the empty-page layout.
		if (flag) {
			homeAttentionList.clear();
			// This needs `adapter`, so the method must not run before `initView`. The broadcast
			// receiver checks for that.
			adapter.notifyDataSetChanged();
		}
		httpHander = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null
								&& !StringUtil.isEmpty(responseInfo.result)) {
							ArrayList<ClassifyBean> list = AnalysisJsonUtil
									.getClassifyData(responseInfo.result);
							// True only for the initial load from `init`: refresh, list still
							// empty, and `first` false.
							if (flag && homeAttentionList.size() == 0
									&& !first) {
								addHeadView();
							}
							// Three outcomes. New items are appended and the error view is hidden.
							// No items and an empty list shows the empty/error layout. An empty
							// but non-null page on a non-empty list means the end was reached. A
							// null result on a non-empty list changes nothing.
							if (list != null && list.size() != 0) {
								homeAttentionList.addAll(list);
								adapter.notifyDataSetChanged();
								requestErrorLayout.setVisibility(View.GONE);
							} else if ((list == null || list.size() == 0) && homeAttentionList.size() == 0) {
								// 数据为空的时候的提示页面
								requestErrorLayout.setVisibility(View.VISIBLE);
							} else if (list != null) {
								toastLong("全部加载完成");
							}

						}
						// These resets run whether or not the response had a body, so the pull
						// indicator and loading layout are always released.
						isLoading = false;
						ref = false;
						loadingLayout.setVisibility(View.GONE);
						homeAttentionListView.onRefreshComplete();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure leaves the list as it was. After a refresh that had already
						// cleared it, the list stays empty and no error layout is shown.
						isLoading = false;
						ref = false;
						loadingLayout.setVisibility(View.GONE);
						homeAttentionListView.onRefreshComplete();
					}

					@Override
					public void onStart() {
						isLoading = true;
						// The full-screen loading layout is shown only for reloads from offset 0
						// that are not pull-downs, which are the initial load and the login
						// broadcast.
						if (!ref && flag) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
						super.onStart();
					}

				});
	}

	/**
	 * 返回到listview第一页
	 * 
	 * @param v
	 */
	@OnClick(R.id.top)
	public void topOnclick(View v) {
		// Setting the adapter again puts the list back at its first row; `scrollTo` alone moves
		// only the view's own content offset.
		homeAttentionListView.setAdapter(adapter);
		homeAttentionListView.scrollTo(0, 0);
		top.setVisibility(View.GONE);
	}

	@OnClick(R.id.home_search_lnear)
	public void homeSearchLnearOnclick(View v) {
		// Same behaviour as the search header's listener in `addHeadView`, bound here to the
		// search bar injected from the page layout.
		EventHook.getInstance(getApplicationContext()).sendEventMsg(
				"点击首页搜索框搜索",
				PreferenceUtil.getAgency(AttentionActivity.this).getShared(
						getApplicationContext(), "login_userid", ""), "");

		if (uid != null && !"".equals(uid)) {
			Intent toSeachFuncition = new Intent(AttentionActivity.this,
					SearchFunction.class);
			startActivity(toSeachFuncition);
		} else {
			Intent intent = new Intent(
					getApplicationContext(),
					UserLoginActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * 适配器
	 * 
	 */
	private class AttentionAdapter extends BaseAdapter {

		/**
		 * This is the activity's `homeAttentionList` object itself, so appends and clears there
		 * are what this adapter shows.
		 */
		private ArrayList<ClassifyBean> list;

		public AttentionAdapter(ArrayList<ClassifyBean> list) {
			this.list = list;
			// 高清大图
			WindowManager windowManager = getWindowManager();
			// Also fills the activity field `optionsFull`. Images are cached in memory and on
			// disk, decoded as RGB_565 and scaled exactly to the screen width.
			optionsFull = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(windowManager.getDefaultDisplay().getWidth())
					.build();
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return this.list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ClassifyBean bean = this.list.get(position);
			final ViewHolder holder;
			// Rows are recycled. Views are looked up only once per inflated row and kept in the
			// tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(AttentionActivity.this).inflate(
						R.layout.attention_item, null);
				holder.userAvatar = (ImageView) convertView
						.findViewById(R.id.attention_user_avatar);
				holder.attentionItemImg = (ImageView) convertView
						.findViewById(R.id.attention_item_img);
				holder.attentionItemTitle = (TextView) convertView
						.findViewById(R.id.attention_item_title);
				holder.attentionUserName = (TextView) convertView
						.findViewById(R.id.attention_username);
				holder.attentionFrameLayout = (FrameLayout) convertView
						.findViewById(R.id.attention_frame_layout);
				holder.loading_img_full = (GifView) convertView
						.findViewById(R.id.load_image_full);
				holder.loading_img_full.setGifImage(R.drawable.anim);
				// The spinner is stored as the image's tag so the load listener can hide the
				// spinner that belongs to this row.
				holder.attentionItemImg.setTag(holder.loading_img_full);
				holder.viedio_btn = (ImageView) convertView
						.findViewById(R.id.item_img_play_btn);
				holder.attentionState = (ImageView) convertView
						.findViewById(R.id.attention_state);
				holder.attentionRecommend = (ImageView) convertView
						.findViewById(R.id.attention_recommend);
				holder.attentionItemUserType = (ImageView) convertView
						.findViewById(R.id.attention_item_user_type);
				holder.attentionItemUserType1 = (ImageView) convertView
						.findViewById(R.id.attention_item_user_type1);
				holder.attentionItemUserType2 = (ImageView) convertView
						.findViewById(R.id.attention_item_user_type2);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// 初始化
			holder.loading_img_full.setVisibility(View.VISIBLE);
			holder.attentionItemImg.setVisibility(View.GONE);
			holder.userAvatar.setVisibility(View.GONE);
			holder.viedio_btn.setVisibility(View.GONE);
			holder.attentionState.setVisibility(View.GONE);
			holder.attentionItemUserType.setImageDrawable(null);
			
			// 首页根据全屏图的方式来判断显示图片的高度
			if ("1".equals(bean.img_full_type)) {
				holder.attentionItemImg.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, (screenWidth - 20) / 2);
				holder.attentionItemImg.setLayoutParams(params);

				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, (screenWidth - 20) / 2); 
				holder.attentionFrameLayout.setLayoutParams(params2);
				// With an empty `img_full` no load starts, so the spinner stays visible over an
				// empty frame.
				if (!"".equals(bean.img_full)) {
					imageloader.displayImage(Utils.transImgUrl(bean.img_full,
							screenWidth, true), holder.attentionItemImg, optionsFull,
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									((GifView) view.getTag())
											.setVisibility(View.GONE);
									((ImageView) view)
											.setImageBitmap(loadedImage);

								}
							});
				}
			} else if ("2".equals(bean.img_full_type)) {
				holder.attentionItemImg.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
						FrameLayout.LayoutParams.MATCH_PARENT, screenWidth - 20);
				holder.attentionItemImg.setLayoutParams(params);

				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, screenWidth - 20);
				holder.attentionFrameLayout.setLayoutParams(params2);
				if (!"".equals(bean.img_full)) {
					imageloader.displayImage(Utils.transImgUrl(bean.img_full,
							screenWidth, true), holder.attentionItemImg, optionsFull,
							new SimpleImageLoadingListener() {

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									((GifView) view.getTag())
											.setVisibility(View.GONE);
									((ImageView) view)
											.setImageBitmap(loadedImage);
								}
							});
				}

			}
			// The avatar and its click listener are set only when an avatar URL is present;
			// otherwise the avatar stays hidden from the reset above.
			if (!"".equals(bean.author_info.avatar)) {
				imageloader.displayImage(bean.author_info.avatar,
						holder.userAvatar);
				holder.userAvatar.setVisibility(View.VISIBLE);
				holder.userAvatar.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bean.author_info != null) {
							Intent intent = new Intent(getApplicationContext(),
									UserPerHomePageActivity.class);
							intent.putExtra("otheruid", bean.author_info.id);
							startActivity(intent);
						}
					}
				});
			}

			// 是否为视频
			if ("1".equals(bean.video_flag)) {
				holder.viedio_btn.setVisibility(View.VISIBLE);
			}
			// 是否已关注
			if (bean.author_info != null
					&& "0".equals(bean.author_info.follow_flag)) {
				holder.attentionState.setVisibility(View.VISIBLE);
			}
			// Set in both branches because the reset block above does not cover this view.
			if ("1".equals(bean.recommend_flag)) {
				holder.attentionRecommend.setVisibility(View.VISIBLE);
			} else {
				holder.attentionRecommend.setVisibility(View.GONE);
			}
			holder.attentionItemTitle.setText(bean.article_title);
			holder.attentionUserName.setText(bean.author_info.nickname);
			if (bean.author_info.user_title != null) {
				for (ArticalCateBean cateBean : bean.author_info.user_title) {
					// The first test is implied by the second: the VIP icon shows when any title
					// has `cate_id` "2".
					if (!"1".equals(cateBean.cate_id)
							&& "2".equals(cateBean.cate_id)) {
						holder.attentionItemUserType
								.setImageResource(R.drawable.vip);
					}
				}
			}
			return convertView;
		}

	}

	/**
	 * 列表条目的视图容器
	 * 
	 * 
	 */
	class ViewHolder {
		ImageView userAvatar; // 用户头像
		ImageView attentionItemImg; // 详细图片
		TextView attentionItemTitle; // 标题
		TextView attentionUserName; // 用户名称
		ImageView viedio_btn; // 视频的播放键
		GifView loading_img_full; // 加载的转动图片
		FrameLayout attentionFrameLayout;
		ImageView attentionState;
		ImageView attentionRecommend;
		ImageView attentionItemUserType;
		ImageView attentionItemUserType1;
		ImageView attentionItemUserType2;
	}

	/**
	 * listview的滑动监听
	 * 
	 * 
	 */
	private class onTuochOnScollListener implements AbsListView.OnScrollListener {

		/**
		 * Last visible position when a touch scroll began, compared once the list settles to tell
		 * the scroll direction.
		 */
		int index = 0;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			firstItem = firstVisibleItem;
			// Both branches hide the bar, so positions 0 and 1, the pull header and the search
			// header, always hide the floating search bar.
			if (firstVisibleItem == 1) {
				homeSearchLnear.setVisibility(View.GONE);
			} else if (firstVisibleItem == 0) {
				homeSearchLnear.setVisibility(View.GONE);
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			scrollNum = view.getLastVisiblePosition();
			// Example: if the last visible position is 4 when scrolling starts or stops, the
			// back-to-top button shows; at 3 or less it hides.
			if (scrollNum > 3) {
				top.setVisibility(View.VISIBLE);
			} else {
				top.setVisibility(View.GONE);
			}
			switch (scrollState) {

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: {
				index = view.getLastVisiblePosition();
				break;
			}
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: {
				int scrolled = view.getLastVisiblePosition();
				Log.i("sysout", "");
				// Scrolling down hides the floating search bar. Scrolling up shows it, for example
				// from index 6 settling at 4, unless the list is back at its first two rows.
				if (scrolled > index) {
					homeSearchLnear.setVisibility(View.GONE);
				} else if (scrolled < index) {
					// 列表在顶部时不显示搜索栏
					if (firstItem != 1 && firstItem != 0) {
						homeSearchLnear.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
			default:
				break;
			}

		}

	}

	/**
	 * 登录状态改变的时候 更新数据
	 * 
	 * 
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The `adapter` check skips reloads before `initView` has run, since
			// `getAttentionData` notifies the adapter.
			if ("loginstatechange".equals(action) && adapter != null) {
				getAttentionData(true, true);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling keeps an in-flight callback from touching the list and views after the
		// activity is gone.
		if(httpHander != null){
			httpHander.cancel();
		}
		// Pairs with the registration in `onCreate`; this assumes `onCreate` has run so `receiver`
		// is set.
		unregisterReceiver(receiver);
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// Example: a first back press at t shows the toast. A second press at t+1500 ms exits,
			// while one at t+2500 ms only shows the toast again.
			if (secondTime - firstTime > 2000) { //如果两次按键时间间隔大于2000毫秒，则不退出
				MUToast.makeText(this, "再按一次退出程序", MUToast.LENGTH_SHORT).show();	
				firstTime = secondTime;// 更新firstTime
				return true;
			} else {
				// Exits by bringing `Welcome` to the top with CLEAR_TOP and an "exit" extra of
				// "1", then finishing this activity.
				Intent intent = new Intent();
				intent.setClass(this, Welcome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("exit", "1");
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
