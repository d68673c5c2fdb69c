/*
 * Shows a paged article feed in a pull-to-refresh list, topped by a search bar and an expandable
 * grid of tags. init starts the first load through getClassifyData, which sends a GET with tab,
 * start, row and the stored user id; the first successful top refresh also parses the tag list and
 * builds the headers in addHeadView. Pull-down reloads from offset 0 and pull-up appends from the
 * current list size, with isLoading and ref shared between the listeners and the request
 * callbacks. Follow taps go through attHttp, and a login-state broadcast triggers a full reload.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase.Mode;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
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
import com.zalnelix.phone.android.makeupsecond.activity.MainActivity;
import com.zalnelix.phone.android.makeupsecond.activity.SearchFunction;
import com.zalnelix.phone.android.makeupsecond.activity.Welcome;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCateBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticleTagBean;
import com.zalnelix.phone.android.makeupsecond.bean.ClassifyBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面
 * 
 */
public class ClassifyActivity extends BaseActivity
{

	/**
	 * Created once in initView over classifyList itself, so changes to that list appear after
	 * notifyDataSetChanged.
	 */
	private ClassifyAdapter adapter;
	/**
	 * Article rows in list order; its size is the offset for the next page request.
	 */
	private ArrayList<ClassifyBean> classifyList = new ArrayList<ClassifyBean>();
	/**
	 * Full tag list parsed from the first top-refresh response; headers are built from it once.
	 */
	private ArrayList<ArticleTagBean> classifyHeadList = new ArrayList<ArticleTagBean>();
	/**
	 * Paging values sent as the request parameters start, row and tab; start is rewritten before
	 * every request.
	 */
	private String start = "0";
	private String row = "5";
	private String tab = "2";
	/**
	 * True from a request's onStart until it fails or succeeds; a pull-up is ignored while it is
	 * set.
	 */
	private boolean isLoading = false;
	/**
	 * Set by a pull-down so onStart does not also show the full-screen loading layout.
	 */
	private boolean ref = false;
	@ViewInject(R.id.home_classify_list)
	private PullToRefreshListView homeClassifyListView;
	@ViewInject(R.id.loading_layout)
	private LinearLayout loadingLayout;
	/**
	 * One shared loader instance serves feed images, avatars and tag logos.
	 */
	private ImageLoader imageloader = ImageLoader.getInstance();
	/**
	 * Built in the ClassifyAdapter constructor, so it is null until initView has run.
	 */
	private DisplayImageOptions optionsFull;
	// 网络请求出错界面
	@ViewInject(R.id.request_error_layout)
	private LinearLayout requestErrorLayout;
	// 最后可见条目的位置
	private int scrollNum;
	/**
	 * Back-to-top button, shown by the scroll listener once the last visible row is past position
	 * 3.
	 */
	@ViewInject(R.id.top)
	private ImageView top;
	/**
	 * Search bar that the scroll listener hides when scrolling down and shows when scrolling back
	 * up.
	 */
	@ViewInject(R.id.home_search_lnear)
	private LinearLayout homeSearchLnear;
	/**
	 * First visible position from the latest onScroll, read when scrolling stops to keep the
	 * search bar hidden near the top.
	 */
	private int firstItem = 0;
	private ListView listviewHead;
	/**
	 * True while the tag grid is expanded; add_label toggles it.
	 */
	private boolean isAdd = false;
	/**
	 * Tags the grid actually shows: the first four when collapsed, every tag when expanded;
	 * getData keeps it a prefix of classifyHeadList.
	 */
	private ArrayList<ArticleTagBean> classifyHeadListList = new ArrayList<ArticleTagBean>();
	/**
	 * Time of the last back press that showed the exit hint, used for the two-second double-press
	 * window.
	 */
	private long firstTime = 0;
	private MyBroadcastReciver receiver; // 登录状态改变的广播接收者

	/**
	 * Injection must follow setContentView, because the annotated views and the OnClick methods
	 * are looked up by id in that layout.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_classify);
		ViewUtils.inject(this);
	}

	/**
	 * Does anything only while classifyList is empty, so once rows exist a call is a no-op; until
	 * the first response fills the list, each call sends another request and rebuilds the adapter.
	 */
	public void init() {
		if (classifyList.size() == 0) {
			getClassifyData(true, true);
			initView();
			setBroadcastReceiver();
		}
	}

	private void setBroadcastReceiver() {
		// init runs again while the list is still empty; one receiver is kept, and onDestroy
		// unregisters it.
		if (receiver != null) {
			return;
		}
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("loginstatechange");
		receiver = new MyBroadcastReciver();
		registerReceiver(receiver, intentFilter);
	}

	/**
	 * Rows come from classifyList through ClassifyAdapter; pull-down refreshes from the top and
	 * pull-up pages onward only when no request is running.
	 */
	private void initView() {
		homeClassifyListView.setMode(Mode.BOTH);
		homeClassifyListView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		adapter = new ClassifyAdapter(classifyList);
		homeClassifyListView.setAdapter(adapter);
		homeClassifyListView.setOnScrollListener(new onTuochOnScollListener());
		homeClassifyListView.setOnRefreshListener(new OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getClassifyData(true, false);
				ref = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (!isLoading) {
					getClassifyData(false, false);
				}
			}

		});
		homeClassifyListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The first three list positions are header rows, so position 3 maps to
				// classifyList[0]; taps on headers or the footer fall outside the range and are
				// ignored.
				int index = position - 3;
				if (index < 0 || index >= classifyList.size()) {
					return;
				}
				ClassifyBean bean = classifyList.get(index);
				Intent intent = new Intent(ClassifyActivity.this, ArticalDetailActivity.class);
				// A forwarded entry opens the article it forwards rather than its own id.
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
	 * Builds the two list headers: a search bar and a tag grid with a more/less toggle. getData
	 * fills the grid's first four tags before the adapter is created, which works because getData
	 * only touches the list.
	 */
	private void addHeadView() {
		View serachView = LayoutInflater.from(this).inflate(R.layout.serach_edit, null);
		LinearLayout search_line = (LinearLayout) serachView.findViewById(R.id.home_search_lnear);
		search_line.setVisibility(View.VISIBLE);
		search_line.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				EventHook.getInstance(getApplicationContext()).sendEventMsg("点击首页搜索框搜索",
						PreferenceUtil.getAgency(ClassifyActivity.this).getShared(getApplicationContext(), "login_userid", ""), "");
				// Guests are sent to login; signed-in users open search. The tap is logged first
				// either way.
				if (uid == null || "".equals(uid)) {
					Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
					startActivity(intent);
				} else {
					Intent toSeachFuncition = new Intent(ClassifyActivity.this, SearchFunction.class);
					startActivity(toSeachFuncition);
				}
			}
		});
		View view = LayoutInflater.from(this).inflate(R.layout.home_classify_head_gridview, null);
		final GridView headGridview = (GridView) view.findViewById(R.id.head_gridview);
		final RelativeLayout homeHeadLayout = (RelativeLayout) view.findViewById(R.id.home_head_layout);
		final TextView addLabel = (TextView) view.findViewById(R.id.add_label);
		// Seeds classifyHeadListList with up to four tags for the collapsed grid.
		getData();

		addLabel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Collapsing empties the shown list and refills it with the first four tags.
				// Heights use a quarter of the screen width per grid row, plus 90 above a width of
				// 720 and 60 otherwise: a 1080 wide screen gives a 270 grid inside a 360 layout.
				if (isAdd) {
					addLabel.setText("查看更多");
					classifyHeadListList.clear();
					headAdapter.notifyDataSetChanged();
					getData();
					if (screenWidth > 720) {
						RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 1 / 4 + 90);
						homeHeadLayout.setLayoutParams(params1);
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 1 / 4);
						headGridview.setLayoutParams(params2);
					} else {
						RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 1 / 4 + 60);
						homeHeadLayout.setLayoutParams(params1);
						RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 1 / 4);
						headGridview.setLayoutParams(params2);
					}
					headAdapter.notifyDataSetChanged();
					isAdd = false;
				} else {
					addLabel.setText("收起");
					isAdd = true;
					// Expanding to two rows is for 5 to 8 tags and to three rows for 9 to 12; at
					// 1080 wide, two rows give a 540 grid in a 630 layout. With 4 or fewer, or 13
					// or more, tags only the label and flag change and the grid keeps four items.
					if (classifyHeadList.size() > 4 && classifyHeadList.size() < 9) {
						getData();
						if (screenWidth > 720) {
							RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 2 / 4 + 90);
							homeHeadLayout.setLayoutParams(params1);
							RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 2 / 4);
							headGridview.setLayoutParams(params2);
						} else {
							RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 2 / 4 + 60);
							homeHeadLayout.setLayoutParams(params1);
							RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 2 / 4);
							headGridview.setLayoutParams(params2);
						}
					} else if (classifyHeadList.size() > 8 && classifyHeadList.size() < 13) {
						getData();
						if (screenWidth > 720) {
							RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 3 / 4 + 90);
							homeHeadLayout.setLayoutParams(params1);
							RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 3 / 4);
							headGridview.setLayoutParams(params2);
						} else {
							RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 3 / 4 + 60);
							homeHeadLayout.setLayoutParams(params1);
							RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, screenWidth * 3 / 4);
							headGridview.setLayoutParams(params2);
						}
					}
					headAdapter.notifyDataSetChanged();
				}
			}
		});

		headGridview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Indexes the full tag list; this matches the grid because the shown list is
				// always its prefix.
				ArticleTagBean bean = classifyHeadList.get(position);
				Intent intent = new Intent(ClassifyActivity.this, ClassifySerachActivity.class);
				intent.putExtra("tag_id", bean.tag_id);
				intent.putExtra("tag_name", bean.tag_name);
				startActivity(intent);
			}
		});
		headAdapter = new HeadViewAdapter(classifyHeadListList);
		headGridview.setAdapter(headAdapter);
		// Headers go on the inner ListView, where they take the leading positions the item click
		// offset skips.
		listviewHead = homeClassifyListView.getRefreshableView();
		listviewHead.addHeaderView(serachView);
		listviewHead.addHeaderView(view);
	}

	/**
	 * Called when the shown list is empty, this copies the first four tags; called with exactly
	 * four shown, it appends every remaining tag. Any other size leaves it as is. With 10 tags,
	 * the first call shows 4 and the second shows 10.
	 */
	protected void getData() {
		if (classifyHeadListList.size() == 0) {
			for (int i = 0; i < 4 && i < classifyHeadList.size(); i++) {
				classifyHeadListList.add(classifyHeadList.get(i));
			}
		} else if (classifyHeadListList.size() == 4) {
			for (int i = 4; i < classifyHeadList.size(); i++) {
				classifyHeadListList.add(classifyHeadList.get(i));
			}
		}
	}

	/**
	 * Same flow as the header search bar, bound through the OnClick annotation to the layout's own
	 * search bar.
	 */
	@OnClick(R.id.home_search_lnear)
	public void homeSearchLnearOnclick(View view) {
		EventHook.getInstance(getApplicationContext()).sendEventMsg("点击首页搜索框搜索",
				PreferenceUtil.getAgency(ClassifyActivity.this).getShared(getApplicationContext(), "login_userid", ""), "");
		if (uid == null || "".equals(uid)) {
			Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
			startActivity(intent);
		} else {
			Intent toSeachFuncition = new Intent(ClassifyActivity.this, SearchFunction.class);
			startActivity(toSeachFuncition);
		}
	}

	/**
	 * 获取数据
	 * 
	 * @param flag
	 *            true从头刷新
	 */
	private void getClassifyData(boolean flag, boolean first) {
		// A top refresh restarts at offset 0; paging uses the current row count, so 10 loaded rows
		// request start 10 with row 5.
		if (flag) {
			start = "0";
		} else {
			start = classifyList.size() + "";
		}

		String url = "http://server.example/new/api/index.php/homepage_api/new_homepage";
		// Timeout of 20000 ms, and a cache expiry of 0 so each refresh and page reaches the
		// server.
		HttpUtils http = new HttpUtils(20000);
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(ClassifyActivity.this, url);
		RequestParams params = new RequestParams();
		params.addBodyParameter("tab", tab);
		params.addBodyParameter("start", start);
		params.addBodyParameter("row", row);
		// Re-read on every request, so a login or logout shows up in the next load; the uid
		// parameter is sent only when non-empty.
		uid = PreferenceUtil.getAgency(this).getShared(getApplicationContext(), "login_userid", "");
		if (uid != null && !"".equals(uid)) {
			params.addBodyParameter("uid", uid);
		}
		try {
			// The encoded form body is appended as a query string, so the GET carries tab, start,
			// row and uid in the URL.
			url += "&" + EntityUtils.toString(params.getEntity());
		} catch (IOException e) {
			e.printStackTrace();
		}
		Log.i("sysout", uid);
		classifyHttpHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String message) {
				// A failure clears both flags, ends the pull animation and shows the error layout;
				// loaded rows stay.
				ref = false;
				isLoading = false;
				homeClassifyListView.onRefreshComplete();
				loadingLayout.setVisibility(View.GONE);
				requestErrorLayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				Log.i("sysout", responseInfo.result);
				if (responseInfo == null || StringUtil.isEmpty(responseInfo.result)) {
					requestErrorLayout.setVisibility(View.VISIBLE);
				} else {
					ArrayList<ClassifyBean> list = AnalysisJsonUtil.getClassifyData(responseInfo.result);
					// On a top refresh the headers are built only when the list was empty, and the
					// old rows are dropped before the new ones are added. A null parse result
					// leaves the list empty after a refresh, or unchanged after paging.
					if (flag) {
						if (classifyList.size() == 0) {
							classifyHeadList = AnalysisJsonUtil.getClassifyHeadData(responseInfo.result);
							addHeadView();
						}
						classifyList.clear();
						adapter.notifyDataSetChanged();
					}
					if (list != null) {
						classifyList.addAll(list);
						adapter.notifyDataSetChanged();
						requestErrorLayout.setVisibility(View.GONE);
					}
				}
				// Runs on every success path, including an empty response, so the pull state and
				// loading flag are always released.
				ref = false;
				homeClassifyListView.onRefreshComplete();
				loadingLayout.setVisibility(View.GONE);
				isLoading = false;
			}

			@Override
			public void onStart() {
				// The full loading layout is shown only for a top refresh that did not come from a
				// pull gesture, such as the first load or a login change.
				isLoading = true;
				if (!ref && flag) {
					loadingLayout.setVisibility(View.VISIBLE);
				}
				super.onStart();
			}
		});
	}

	@OnClick(R.id.top)
	public void topOnclick(View view) {
		// Setting the adapter again returns the list to its first row before the button is hidden.
		homeClassifyListView.setAdapter(adapter);
		homeClassifyListView.scrollTo(0, 0);
		top.setVisibility(View.GONE);
	}

	/**
	 * index holds the last visible position when a touch scroll starts; comparing it when
	 * scrolling stops gives the direction.
	 */
	private class onTuochOnScollListener implements OnScrollListener {
		int index = 0;

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			firstItem = firstVisibleItem;
			if ((firstVisibleItem == 1) || (firstVisibleItem == 1)) {
				homeSearchLnear.setVisibility(View.GONE);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			scrollNum = view.getLastVisiblePosition();
			// With the last visible position at 4 or more, the back-to-top button appears.
			if (scrollNum > 3) {
				top.setVisibility(View.VISIBLE);
			} else {
				top.setVisibility(View.GONE);
			}
			switch (scrollState) {
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				index = view.getLastVisiblePosition();
				break;

			case OnScrollListener.SCROLL_STATE_IDLE:
				int scrolled = view.getLastVisiblePosition();
				// Starting at 6 and stopping at 9 hides the search bar; stopping at 4 shows it
				// again unless the first visible row is 0 or 1.
				if (scrolled > index) {
					homeSearchLnear.setVisibility(View.GONE);
				} else if (scrolled < index) {
					if ((firstItem == 1) || (firstItem == 0)) {
					} else {
						homeSearchLnear.setVisibility(View.VISIBLE);
					}
				}
				break;
			}
		}

	}

	/**
	 * Binds article rows; the constructor also refreshes uid and builds optionsFull, so the
	 * adapter must exist before any row loads an image.
	 */
	private class ClassifyAdapter extends BaseAdapter {

		private ArrayList<ClassifyBean> list;

		public ClassifyAdapter(ArrayList<ClassifyBean> list) {
			uid = PreferenceUtil.getAgency(ClassifyActivity.this).getShared(getApplicationContext(), "login_userid", "");
			this.list = list;
			WindowManager manager = getWindowManager();
			// Images are decoded in RGB_565 at exactly the display width and cached in memory and
			// on disk, with a placeholder while loading.
			optionsFull = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).setInputWidth(manager.getDefaultDisplay().getWidth()).build();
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
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder holder;
			final ClassifyBean bean = list.get(position);
			if (view == null) {
				holder = new ViewHolder();
				view = LayoutInflater.from(ClassifyActivity.this).inflate(R.layout.classify_item, null);
				holder.userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
				holder.classifyItemImg = (ImageView) view.findViewById(R.id.classify_item_img);
				holder.classifyItemRead = (TextView) view.findViewById(R.id.classify_item_read);
				holder.classifyItemTitle = (TextView) view.findViewById(R.id.classify_item_title);
				holder.classifyItemUserType = (ImageView) view.findViewById(R.id.classify_item_user_type);
				holder.classifyUserName = (TextView) view.findViewById(R.id.classify_user_name);
				holder.classifyFrameLayout = (FrameLayout) view.findViewById(R.id.classify_frame_layout);
				holder.loading_img_full = (GifView) view.findViewById(R.id.load_image_full);
				holder.loading_img_full.setGifImage(R.drawable.anim);
				holder.classifyItemImg.setTag(holder.loading_img_full);
				holder.viedio_btn = (ImageView) view.findViewById(R.id.item_img_play_btn);
				holder.classifyState = (ImageView) view.findViewById(R.id.classify_state);
				holder.classifyRecommend = (ImageView) view.findViewById(R.id.classify_recommend);
				holder.classifyItemUserType1 = (ImageView) view.findViewById(R.id.classify_item_user_type1);
				holder.classifyItemUserType2 = (ImageView) view.findViewById(R.id.classify_item_user_type2);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			// Recycled rows keep their last state, so every toggled view is reset before this
			// item's flags are applied.
			holder.loading_img_full.setVisibility(View.VISIBLE);
			holder.classifyItemImg.setVisibility(View.GONE);
			holder.userAvatar.setVisibility(View.GONE);
			holder.classifyItemUserType.setVisibility(View.GONE);
			holder.viedio_btn.setVisibility(View.GONE);
			holder.classifyState.setVisibility(View.VISIBLE);
			// Type 1 is a half-height banner, (screenWidth - 20) / 2, so 720 wide gives 350; type
			// 2 is a square of screenWidth - 20. Any other type keeps the image hidden and the
			// spinner visible.
			if ("1".equals(bean.img_full_type)) {
				holder.classifyItemImg.setVisibility(View.VISIBLE);
				LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, (screenWidth - 20) / 2);
				holder.classifyItemImg.setLayoutParams(params1);
				android.widget.LinearLayout.LayoutParams params2 = new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (screenWidth - 20) / 2);
				holder.classifyFrameLayout.setLayoutParams(params2);
				if (!"".equals(bean.img_full)) {
					// The image view's tag holds its spinner, set when the holder was built, so
					// the listener can hide it once the bitmap arrives.
					imageloader.displayImage(Utils.transImgUrl(bean.img_full, screenWidth, true), holder.classifyItemImg, optionsFull, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							GifView gif = (GifView) view.getTag();
							gif.setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});
				}

			} else if ("2".equals(bean.img_full_type)) {
				holder.classifyItemImg.setVisibility(View.VISIBLE);
				LayoutParams params1 = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, (screenWidth - 20));
				holder.classifyItemImg.setLayoutParams(params1);
				android.widget.LinearLayout.LayoutParams params2 = new android.widget.LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, (screenWidth - 20));
				holder.classifyFrameLayout.setLayoutParams(params2);
				if (!"".equals(bean.img_full)) {
					imageloader.displayImage(Utils.transImgUrl(bean.img_full, screenWidth, true), holder.classifyItemImg, optionsFull, new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

							super.onLoadingComplete(imageUri, view, loadedImage);
							GifView gif = (GifView) view.getTag();
							gif.setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}
					});
				}

			}

			if (!"".equals(bean.author_info.avatar)) {
				imageloader.displayImage(bean.author_info.avatar, holder.userAvatar);
				holder.userAvatar.setVisibility(View.VISIBLE);

				// Opens the author's home page with the author id as otheruid.
				holder.userAvatar.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (bean.author_info == null) {
							return;
						}
						Intent intent = new Intent(getApplicationContext(), UserPerHomePageActivity.class);
						intent.putExtra("otheruid", bean.author_info.id);
						startActivity(intent);
					}
				});
			}
			if ("1".equals(bean.video_flag)) {
				holder.viedio_btn.setVisibility(View.VISIBLE);
			}
			// The follow button is hidden for authors the user already follows.
			if ((bean.author_info != null) && ("1".equals(bean.author_info.follow_flag))) {
				holder.classifyState.setVisibility(View.GONE);
			}
			final ViewHolder holder1 = holder;
			holder.classifyState.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// 1:当前用户已关注 0:当前用户未关注
					if (uid == null || "".equals(uid)) {
						Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
						startActivity(intent);
					} else {
						attHttp(holder1.classifyState, position, bean, uid);
					}
				}
			});
			if ("1".equals(bean.recommend_flag)) {
				holder.classifyRecommend.setVisibility(View.VISIBLE);
			} else {
				holder.classifyRecommend.setVisibility(View.GONE);
			}
			if (bean.author_info.user_title != null) {
				// A cate_id of 2 puts the vip badge on classifyItemUserType.
				for (ArticalCateBean cateBean : bean.author_info.user_title) {
					if (!"1".equals(cateBean.cate_id)) {
						if ("2".equals(cateBean.cate_id)) {
							holder.classifyItemUserType.setImageResource(R.drawable.vip);
						}
					}
				}
			}
			holder.classifyItemRead.setText(bean.count_view + " 阅读");
			holder.classifyItemTitle.setText(bean.article_title);
			holder.classifyUserName.setText(bean.author_info.nickname);

			return view;
		}
	}

	// 关注数据请求
	HttpHandler<String> attHandler;
	/**
	 * Progress dialog for the follow request; onDestroy cancels it along with the request handler.
	 */
	CommonDialog attDialog;
	CommonDialog attentionDialog;

	/**
	 * Sends the follow request from uid to the row's author, showing a progress dialog while it
	 * runs. Only a code of 0 counts as success; any other code, a null body or unparsable JSON
	 * ends in the failure toast.
	 */
	private void attHttp(final ImageView btn, final int position, final ClassifyBean bean, String uid) {
		String url = MessageFormat.format("http://server.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}", uid, bean.author_info.id);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		attDialog = new CommonDialog(ClassifyActivity.this);
		attDialog.setTitle("提示");
		attHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
				attDialog.setMessage("正在关注……");
				attDialog.show();
			}

			@Override
			public void onFailure(HttpException exception, String message) {
				attDialog.dismiss();
				toastShort("操作失败");

			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result == null) {
					attDialog.dismiss();
					toastShort("操作失败");
					return;
				}
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					String code = json.getString("code");
					if (!code.equals("0")) {
						attDialog.dismiss();
						toastShort("操作失败");
					} else if (code.equals("0")) {
						attDialog.dismiss();
						// The success dialog is built on MainActivity.context with a transparent
						// background; its close icon dismisses it.
						attentionDialog = new CommonDialog(MainActivity.context);

						final Window windows = attentionDialog.getWindow();
						windows.setBackgroundDrawable(new ColorDrawable(0));
						windows.setContentView(R.layout.com_activity_toast1);
						attentionDialog.show();
						TextView text = (TextView) windows.findViewById(R.id.message);
						ImageView img = (ImageView) windows.findViewById(R.id.sucess);
						text.setText("成功关注" + bean.author_info.nickname);
						img.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								attentionDialog.dismiss();
							}
						});
						// Marks every row by this author as followed so rebinding hides their
						// buttons, not only the tapped one.
						setBean(bean.author_info.nickname);
						btn.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					attDialog.dismiss();
					toastShort("操作失败");
				}
			}

		});
	}

	/**
	 * 将同一作者的所有条目标记为已关注
	 */
	protected void setBean(String nickname) {
		// Rows are matched by nickname, not by author id, so authors sharing a nickname are all
		// marked; a null nickname argument throws.
		for (ClassifyBean bean : classifyList) {
			if (nickname.equals(bean.author_info.nickname)) {
				bean.author_info.follow_flag = "1";
			}
		}
	}

	/**
	 * 下载分类资讯任务
	 */
	private HttpHandler classifyHttpHandler;

	/**
	 * Cancels both requests and the progress dialog and unregisters the receiver before the
	 * activity is torn down.
	 */
	@Override
	protected void onDestroy() {
		if (classifyHttpHandler != null) {
			classifyHttpHandler.cancel();
		}
		if (attHandler != null) {
			attHandler.cancel();
		}
		if (attDialog != null) {
			attDialog.cancel();
		}
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	class ViewHeadHolder {
		ImageView headViewItemImg;
		TextView headViewItemTitle;
	}

	private HeadViewAdapter headAdapter;

	/**
	 * A login-state change reloads from the top to fetch data for the new user; it is skipped
	 * until initView has created the adapter.
	 */
	private class MyBroadcastReciver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("loginstatechange".equals(action)) {
				if (adapter != null) {
					getClassifyData(true, false);
				}
			}
		}
	}

	/**
	 * Binds tag cells: the name, plus the logo image or a fallback background when the logo URL is
	 * empty.
	 */
	private class HeadViewAdapter extends BaseAdapter {

		private ArrayList<ArticleTagBean> list;

		public HeadViewAdapter(ArrayList<ArticleTagBean> list) {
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHeadHolder holder;
			final ArticleTagBean bean = classifyHeadList.get(position);
			if (convertView == null) {
				holder = new ViewHeadHolder();
				convertView = LayoutInflater.from(ClassifyActivity.this).inflate(R.layout.headview_gridview_item, null);
				holder.headViewItemImg = (ImageView) convertView.findViewById(R.id.headview_item_img);
				holder.headViewItemTitle = (TextView) convertView.findViewById(R.id.headview_item_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHeadHolder) convertView.getTag();
			}
			holder.headViewItemTitle.setText(bean.tag_name);
			if ("".equals(bean.tag_logo)) {
				holder.headViewItemImg.setBackgroundResource(R.drawable.fw1);
			} else {
				imageloader.displayImage(bean.tag_logo, holder.headViewItemImg);
			}
			return convertView;
		}
	}

	/**
	 * Holds a feed row's views; the image view's tag carries its loading spinner.
	 */
	class ViewHolder {
		ImageView classifyItemImg;
		ImageView userAvatar;
		TextView classifyItemRead;
		TextView classifyItemTitle;
		ImageView classifyItemUserType;
		TextView classifyUserName;
		GifView loading_img_full;
		FrameLayout classifyFrameLayout;
		ImageView viedio_btn;
		ImageView classifyState;
		ImageView classifyRecommend;
		ImageView classifyItemUserType1;
		ImageView classifyItemUserType2;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit: presses at 0 and 1500 ms open Welcome with exit
		// set to 1 and finish, while a gap of 2500 ms shows the hint again and consumes the key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			if (secondTime - firstTime > 2000) {
				MUToast.makeText(ClassifyActivity.this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else {
				Intent intent = new Intent();
				intent.setClass(ClassifyActivity.this, Welcome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("exit", "1");
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
