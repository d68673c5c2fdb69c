/*
 * Shows groups of recommended users in one list and, for the selected group, a paged list of those
 * users with follow and unfollow buttons. onCreate loads the group list and the first page of
 * users for intent_group_id, which defaults to "1" unless a non-empty "group_id" extra is passed.
 * Picking a group updates intent_group_id and reloads page 0, and scrolling to the footer appends
 * the next page. Follow, unfollow, follow-all and hide requests all end by reloading both lists.
 * gropHandler and detailHandler keep the in-flight requests so that a newer load, or onDestroy,
 * can cancel them.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.DarenDetail;
import com.zalnelix.phone.android.makeupsecond.bean.GroupDaren;
import com.zalnelix.phone.android.makeupsecond.bean.SearchKeywordBean;
import com.zalnelix.phone.android.makeupsecond.index.bean.ArticalCate;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserFansBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.zalnelix.phone.android.makeupsecond.view.ScrollingTextView;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The uid used in every request URL is not declared here; it is an inherited member, and the
 * methods below treat null or empty as "no logged-in user".
 */
public class ArticalSearchActivity extends BaseActivity implements
		ServerConfig {
	@ViewInject(R.id.movieLayout_lv)
	ListView movielayout_lv;
	@ViewInject(R.id.darengroup_title)
	TextView darengroup_title;
	@ViewInject(R.id.allatt_btn)
	Button allattr;
	/**
	 * Looked up by hand in initView rather than injected, so it is null until initView runs.
	 */
	ListView darendetail_lv;
	/**
	 * Replaced by a new instance on every page-0 load; appends only call notifyDataSetChanged on
	 * the current one.
	 */
	DarenDetailAdapter darendetailadapter;
	@ViewInject(R.id.beauty_search_btn)
	private Button searchBtn;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;

	@ViewInject(R.id.beauty_search_tv)
	private TextView searchEt;

	@ViewInject(R.id.request_error_layout)
	LinearLayout requestErrorLayout;
	private RelativeLayout titleLayout;
	private ImageLoader imageloader;
	MyToast mt;
	private DisplayImageOptions optionsAvatar;
	private BitmapUtils butils;
	private String TAG = "ArticalSearchActivity";
	/**
	 * ydDialog shows progress for a single follow or unfollow, and attrDialog for follow-all, so
	 * the two requests never dismiss each other's dialog.
	 */
	CommonDialog ydDialog = null, attrDialog = null;
	/**
	 * Footer row of the user list, shown only while a page after the first is loading.
	 */
	LinearLayout new_bottom_load_layout = null;
	/**
	 * Set from the new_flag of the last group tapped in the group list and passed to attAllHttp.
	 */
	String new_flag_cur = null;
	RecommandDarenAdapter rda;
	// 分组的daren列表
	ArrayList<GroupDaren> groupdarenlist = new ArrayList<GroupDaren>();
	// 达人列表详情
	ArrayList<DarenDetail> darendetaillist = new ArrayList<DarenDetail>();
	/**
	 * Current group id, read by every detail load, by follow-all and by the highlight in
	 * RecommandDarenAdapter, so changing it changes all three.
	 */
	String intent_group_id = "1";
	/**
	 * Holds the last group request so a new loadGroup call cancels it before sending another.
	 */
	private HttpHandler<String> gropHandler; // 请求情况取消的handler
	/**
	 * Same role as gropHandler for the paged user-list request.
	 */
	private HttpHandler<String> detailHandler; // 请求情况取消的handler

	/**
	 * Created lazily by getGridAdapter; both keyword adapters wrap the hotKeywords list itself, so
	 * adding to that list and notifying refreshes them.
	 */
	private SearchHotwordsGridViewAdapter gridAdapter;
	private SearchHotwordsListAdapter listAdapter;
	private List<SearchKeywordBean> hotKeywords = new ArrayList<SearchKeywordBean>();
	private List<ArticalCate> cateList = new ArrayList<ArticalCate>();
	/**
	 * 关注好友列表
	 */
	HashMap<String, ArrayList<UserFansBean>> friendMap = new HashMap<String, ArrayList<UserFansBean>>();
	// /关注好友列表
	ArrayList<UserFansBean> darenlist = new ArrayList<UserFansBean>();

	boolean isOnCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_beauty_search);
		// Must run after setContentView, because the annotated views are looked up in that layout
		// and initView already uses searchEt and allattr.
		ViewUtils.inject(this);
		imageloader = ImageLoader.getInstance();
		// Avatars show a default image while loading, are cached in memory and on disk, and are
		// decoded as RGB_565, which uses 2 bytes per pixel instead of 4.
		optionsAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		// A missing or empty extra keeps the default group "1".
		if(getIntent().getStringExtra("group_id")!=null&&!getIntent().getStringExtra("group_id").equals("")){
			intent_group_id= getIntent().getStringExtra("group_id");
		}
		initView();
		initGridView();
		initRightBtn();
		// false makes the group load show the loading and error layouts and build the group list
		// with its click handler; the detail load starts at offset "0", which replaces any rows.
		loadGroup(false);
		loadDarenDetail("0", intent_group_id);
		// Tapping the field opens SearchFunction; the editor and focus listeners set in initView
		// stay attached as well.
		searchEt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toSeachFuncition = new Intent(ArticalSearchActivity.this,
						SearchFunction.class);
				startActivity(toSeachFuncition);
			}
		});

	}

	String tag;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 200) {
			String otheruid = data.getStringExtra("otherUID");
			hideUser(otheruid);
		}
	}

	@SuppressWarnings("deprecation")
	private void initRightBtn() {
		
		 Button right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setBackgroundResource(R.drawable.user_fans_no);
	
		 ((ScrollingTextView) findViewById(R.id.title_txt)).setText("去发现");
		 right_btn.setText("用户墙");
		 right_btn.setBackgroundResource(R.drawable.btn_white_round);

		 right_btn.setVisibility(View.VISIBLE);
		 right_btn.setOnClickListener(new Button.OnClickListener() {
		 @Override
		 public void onClick(View view) {
		 // Opens the user wall with fixed extras, then logs the tap with the stored login user id,
		 // or "" when none is stored.
		 Intent intent = new Intent(ArticalSearchActivity.this,
					ArticalSearchResultActivityNew.class);
			 tag = "1";
			 intent.putExtra("tag",tag);
			 intent.putExtra("discovery", "discovery");
			 intent.putExtra("uid", uid);
			 intent.putExtra("flag", "recom");
			 startActivity(intent);
			EventHook.getInstance(ArticalSearchActivity.this)
			.sendEventMsg(
					"用户墙按钮点击",
					PreferenceUtil.getAgency(ArticalSearchActivity.this)
							.getShared(ArticalSearchActivity.this, "login_userid",
									""), "");
		}
		
		 });
	}

	private void initView() {

		titleLayout = (RelativeLayout) findViewById(R.id.common_title_layout);
		ImageButton backBtn = (ImageButton) titleLayout
				.findViewById(R.id.main_reload);
		backBtn.setVisibility(View.VISIBLE);
		((ScrollingTextView) titleLayout.findViewById(R.id.title_txt))
				.setText(R.string.search);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ArticalSearchActivity.this.finish();
			}
		});

		// A search runs only for a non-empty trimmed keyword when actionId is IME_NULL, which is
		// the Enter-key case, yet the event is logged on every editor action.
		searchEt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				String keyword = v.getText().toString().trim();
				if (!"".equals(keyword) && actionId == EditorInfo.IME_NULL) {
					doSearch(keyword);
				}
				EventHook.getInstance(getApplicationContext()).sendEventMsg(
						"输入关键词搜索",
						PreferenceUtil.getAgency(ArticalSearchActivity.this)
								.getShared(getApplicationContext(),
										"login_userid", ""), "");
				// Returning false leaves the default handling of the action in place.
				return false;
			}
		});

		searchEt.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputManager = (InputMethodManager) v
						.getContext().getSystemService(
								Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					inputManager.showSoftInput(v, 0);
					// The cast requires the search field in the layout to be an
					// AutoCompleteTextView; any other view type throws here.
					AutoCompleteTextView trv = ((AutoCompleteTextView) v);
					trv.showDropDown();
				} else {
					inputManager.hideSoftInputFromWindow(
							v.getWindowToken(), 0);
				}
			}
		});
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		attrDialog = new CommonDialog(this);
		attrDialog.setTitle("提示");
		darendetail_lv = (ListView) findViewById(R.id.DarenDetail_lv);
		// A ListView keeps one scroll listener, so the listener set further down replaces this
		// one.
		darendetail_lv.setOnScrollListener(new PauseOnScrollListener(
				imageloader, true, true));
		
		
		allattr.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				attAllHttp(new_flag_cur);
			}
		});
		// The footer is added here, before any adapter is set by loadDarenDetail, because older
		// Android versions only accept footers before setAdapter.
		new_bottom_load_layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.bottom_load_layout, null);
		darendetail_lv.addFooterView(new_bottom_load_layout);

		darendetail_lv.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer, so this fires when the footer is the last visible
				// row; the next page starts at the current row count, e.g. 20 loaded rows request
				// start "20".
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					loadDarenDetail(darendetaillist.size() + "",
							intent_group_id);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * aFlag "att" follows id and "no" unfollows it; any other value leaves the URL empty. position
	 * is the row index in darendetaillist whose follow_flag is updated on success.
	 */
	void attHttp(final int position, final String id, final String aFlag) {
		String url = "";

		if (aFlag.equals("att")) {
			url = MessageFormat
					.format("http://api.makeupapp.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}",
							uid, id);
		} else if (aFlag.equals("no")) {
			url = MessageFormat
					.format("http://api.makeupapp.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}",
							uid, id);

		}
		url = StringUtil.addUrlVersion(this, url); 

		final HttpUtils httpUtils = HttpHelper.getHttpUtils();
		// Both expiries are set to 0 on the shared HttpUtils so a repeated follow or unfollow GET
		// is sent to the server rather than answered from cache.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				if (aFlag.equals("att")) {
					ydDialog.setMessage("正在关注");
				} else if (aFlag.equals("no")) {
					ydDialog.setMessage("正在取消关注");
				}

				ydDialog.show();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				ydDialog.dismiss();
				if (!isFinishing()) {
					toastShort("操作失败");
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ydDialog.dismiss();
				if (responseInfo.result != null) {
					try {
						JSONObject obj = new JSONObject(responseInfo.result);
						String code = obj.getString("code");
						// The server signals failure with code "-1" and success with "0"; any
						// other code only leads to the reload below.
						if (code.equals("-1")) {
							if (!isFinishing()) {
								toastShort("操作失败");
							}
						} else if (code.equals("0")) {

							if (aFlag.equals("att")) {
								darendetaillist.get(position).follow_flag = "1";

								if (!isFinishing()) {
									toastShort("关注成功");
								}
							} else if (aFlag.equals("no")) {
								// * 0 未关注 1 已关注 2 互相关注
								if (!isFinishing()) {
									toastShort("取消关注成功");
								}
								// A successful unfollow also hides that user from the
								// recommendations before the local flag is reset to not followed.
								hideUser(darendetaillist.get(position).id);
								darendetaillist.get(position).follow_flag = "0";
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Runs after any response, including a parse error, so the lists always reflect
				// the server state.
				loadGroup(true);
				loadDarenDetail("0", intent_group_id);
			}

			// Called when the request is cancelled, so the progress dialog does not stay on
			// screen.
			public void onStopped() {
				ydDialog.dismiss();
			}

		});
	}

	private SearchHotwordsGridViewAdapter getGridAdapter() {
		if (gridAdapter == null) {
			gridAdapter = new SearchHotwordsGridViewAdapter(this);
		}
		return gridAdapter;
	}

	private void initGridView() {

	}

	private void doSearch(String keyword) {


	}

	@OnClick(R.id.beauty_search_btn)
	public void searchBtnClicked(View btn) {

		String keyword = searchEt.getText().toString().trim();
		if (!"".equals(keyword)) {
			doSearch(keyword);
		} else {
			// With an empty keyword focus moves to the field, and the focus listener then opens
			// the keyboard and the dropdown.
			searchEt.requestFocus();
		}
		EventHook.getInstance(getApplicationContext()).sendEventMsg(
				"搜索关键词点击",
				PreferenceUtil
						.getAgency(this).getShared(getApplicationContext(),
								"login_userid", ""), "");

	}

	/**
	 * Sends a hide request for hide_uid and, on success only, reloads both lists without showing
	 * the loading layout; failures are ignored.
	 */
	public void hideUser(String hide_uid) {
		String url = HttpURLString.HIDERECOMMAN;
		HttpUtils http = new HttpUtils(30000);
		// The version is appended before formatting, so the placeholders of HIDERECOMMAN must
		// survive addUrlVersion.
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		try {
			// Both ids are URL-encoded as UTF-8 and a null id becomes ""; the third argument fills
			// a {2} placeholder if the pattern has one.
			url = MessageFormat.format(url,
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
					hide_uid == null ? "" : URLEncoder.encode(hide_uid,
							"UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException e, String s) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loadGroup(true);
				loadDarenDetail("0", intent_group_id);
			}

		});

	}

	/**
	 * 加载达人分组
	 */
	public void loadGroup(final boolean guanzhu) {
		if (gropHandler != null) {
			gropHandler.cancel(true);
		}
		String url = HttpURLString.GROUPDAREN;
		HttpUtils http = new HttpUtils(30000);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		// A null or empty uid is sent as "0".
		if (null == uid || uid.equals("")) {
			url = MessageFormat.format(url, "0");
		} else {
			url = MessageFormat.format(url, uid);
		}

		gropHandler = http.send(HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						if (!guanzhu) {
							loading_layout.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {
						Logger.e(s, e);
						if (!guanzhu) {
							loading_layout.setVisibility(View.GONE);
							requestErrorLayout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						if (responseInfo != null && responseInfo.result != null) {
							JSONObject json = JSONUtil
									.strToJson(responseInfo.result);
							if (json == null) {
								requestErrorLayout.setVisibility(View.VISIBLE);
								return;
							}
							String res_code = json.optString("code");
							// Any code other than "0" shows the error layout, in silent refreshes
							// too.
							if (!"0".equals(res_code)) {
								requestErrorLayout.setVisibility(View.VISIBLE);
								return;
							}
							groupdarenlist = AnalysisJsonUtil
									.getGroupDaren(responseInfo.result);
							if (!guanzhu) {
								loading_layout.setVisibility(View.VISIBLE);
								initGallery();
							} else {
								rda = new RecommandDarenAdapter(
										ArticalSearchActivity.this,
										groupdarenlist);
								movielayout_lv.setAdapter(rda);
							}
						} else {
							requestErrorLayout.setVisibility(View.VISIBLE);
						}

					}
				});

	}

	/**
	 * start "0" replaces the list and sets a new adapter; any other offset appends to the list and
	 * notifies the current adapter, which holds the same list object.
	 */
	public void loadDarenDetail(final String start, String group_id) {
		if (detailHandler != null) {
			detailHandler.cancel();
		}
		String url = HttpURLString.DARENDETAIL;
		HttpUtils http = new HttpUtils(30000);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		try {
			url = MessageFormat.format(url,
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
					start == null ? "" : URLEncoder.encode(start, "UTF-8"),
					group_id == null ? "" : URLEncoder.encode(group_id, "UTF-8"),
					"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		detailHandler = http.send(HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						// The footer spinner shows only for pages after the first, so a refresh at
						// offset 0 shows no progress.
						if (start != null && !start.equals("0")) {
							new_bottom_load_layout.setVisibility(View.VISIBLE);
						}

					}

					@Override
					public void onFailure(HttpException e, String s) {

						new_bottom_load_layout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						new_bottom_load_layout.setVisibility(View.GONE);
						if (responseInfo.result != null
								&& !responseInfo.result.equals("")) {
							ArrayList<DarenDetail> templist = AnalysisJsonUtil
									.getDarenDetail(responseInfo.result);

							// An empty or unparsable page changes nothing, so rows already shown,
							// including those of a previously selected group, stay in place.
							if (templist != null && templist.size() != 0) {

								if (start.equals("0")) {
									// Emptying the list in place keeps the same list object that
									// the new adapter is given.
									darendetaillist
											.removeAll(darendetaillist);
									darendetaillist.addAll(templist);
									darendetailadapter = new DarenDetailAdapter(
											darendetaillist);
									darendetail_lv
											.setAdapter(darendetailadapter);
								} else {
									darendetaillist.addAll(templist);
									darendetailadapter
											.notifyDataSetChanged();
								}

							}

						}

					}

				});

	}

	/**
	 * Asks the server to follow every user of intent_group_id for uid; on code "0" both lists are
	 * reloaded silently and a toast is shown for 1500 ms.
	 */
	public void attAllHttp(String new_flag) {
		String url = HttpURLString.ATTRALL;
		HttpUtils http = new HttpUtils(30000);
		String uid_from = uid;
		try {
			url = MessageFormat.format(url,
					uid_from == null ? "" : URLEncoder.encode(uid_from,
							"UTF-8"),
					intent_group_id == null ? "" : URLEncoder.encode(
							intent_group_id, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Unlike hideUser, the version is appended after the placeholders are filled.
		url = StringUtil.addUrlVersion(this, url); 

		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				attrDialog.setMessage("正在关注");

				attrDialog.show();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				attrDialog.dismiss();
				toastShort("操作失败");
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				attrDialog.dismiss();
				JSONObject json = responseInfo.result != null
						? JSONUtil.strToJson(responseInfo.result) : null;
				if (json == null || !"0".equals(json.optString("code"))) {
					toastShort("操作失败");
					return;
				}
				loadGroup(true);
				loadDarenDetail("0", intent_group_id);
				MyToast.makeText(ArticalSearchActivity.this, "全部关注成功！", 1500)
						.show();
			}

			// Dismisses the dialog when the request is cancelled.
			public void onStopped() {
				attrDialog.dismiss();
			}

		});
	}

	public void loadHotKeywords(String start, String row) {

	}

	/**
	 * Adapter for the group list; colorPos is the highlighted row, and the constructor sets it to
	 * the last group whose id equals intent_group_id, or leaves it at 0 if none matches.
	 */
	class RecommandDarenAdapter extends BaseAdapter {
		Context ctx;
		ArrayList<GroupDaren> darenlist;
		public int colorPos = 0;

		public RecommandDarenAdapter(Context context,
				ArrayList<GroupDaren> darenlist) {
			this.ctx = context;
			this.darenlist = darenlist;
			for (int i = 0; i < darenlist.size(); i++) {
				if (darenlist.get(i).group_id.equals(intent_group_id)) {
					colorPos = i;
				}
			}
		}

		public void setColorPos(int pos) {
			this.colorPos = pos;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return darenlist.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final GroupDaren bean = darenlist.get(position);
			BrandViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.darenlistgallery_item, null);
				viewHolder = new BrandViewHolder();
				viewHolder.username = (TextView) convertView
						.findViewById(R.id.darengallery_item_username);

				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.darengallery_item_user_img);
				viewHolder.yuanhuan = (ImageView) convertView
						.findViewById(R.id.yuanhaun_iv);
				viewHolder.hasnew = (ImageView) convertView
						.findViewById(R.id.daren_new);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (BrandViewHolder) convertView.getTag();

			}

			// Names longer than 5 characters are cut to their first 4, e.g. a 6-character name
			// shows 4 characters, while a 5-character name shows in full.
			if (bean.group_name.length() > 5) {
				viewHolder.username
						.setText(bean.group_name.substring(0, 4));
			} else
				viewHolder.username.setText(bean.group_name);
			imageloader.displayImage(bean.group_logo, viewHolder.avatar,
					optionsAvatar);
			// Both branches set the ring and the text colour, because recycled rows keep the state
			// of the row they last showed.
			if (colorPos == position) {
				viewHolder.yuanhuan.setVisibility(View.VISIBLE);
				viewHolder.username
						.setTextColor(Color.parseColor("#E280C2"));
			} else {
				viewHolder.yuanhuan.setVisibility(View.GONE);
				viewHolder.username
						.setTextColor(Color.parseColor("#ffffff"));
			}

			// Any new_flag other than "0" shows the new badge.
			if (bean.new_flag.equals("0")) {
				viewHolder.hasnew.setVisibility(View.GONE);
			} else {
				viewHolder.hasnew.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Shared by both adapters; each fills only the fields that exist in its own row layout.
	 */
	class BrandViewHolder {
		TextView username, usersigh;
		ImageView avatar, yuanhuan;
		Button user_att_btn;

		ImageView hasnew;
		ImageView att_add_img;
		LinearLayout att_linear;

	}

	/**
	 * Adapter for the paged user list; it wraps darendetaillist itself, not a copy, so appends
	 * made in loadDarenDetail appear after notifyDataSetChanged.
	 */
	class DarenDetailAdapter extends BaseAdapter {

		ArrayList<DarenDetail> list;

		public DarenDetailAdapter(ArrayList<DarenDetail> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final DarenDetail bean = list.get(position);
			BrandViewHolder viewHolder = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(ArticalSearchActivity.this)
						.inflate(R.layout.darendetail, null);
				viewHolder = new BrandViewHolder();
				viewHolder.username = (TextView) convertView
						.findViewById(R.id.user_name);
				viewHolder.usersigh = (TextView) convertView
						.findViewById(R.id.user_sign);
				viewHolder.user_att_btn = (Button) convertView
						.findViewById(R.id.user_att_btn);
				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.user_img);
				viewHolder.hasnew = (ImageView) convertView
						.findViewById(R.id.daren_new);
				viewHolder.att_add_img = (ImageView) convertView
						.findViewById(R.id.att_add_icon);
				viewHolder.att_linear = (LinearLayout) convertView
						.findViewById(R.id.user_att_lindar);

				convertView.setTag(viewHolder);

			} else {
				viewHolder = (BrandViewHolder) convertView.getTag();

			}
			// Nicknames longer than 8 characters are cut to their first 7, e.g. a 10-character
			// nickname shows 7 characters.
			if (bean.nickname.length() > 8) {

				viewHolder.username
						.setText(bean.nickname.substring(0, 7));
			} else
				viewHolder.username.setText(bean.nickname);
			viewHolder.usersigh.setText(bean.signature);

			if (viewHolder.avatar != null) {
				imageloader.displayImage(bean.avatar, viewHolder.avatar,
						optionsAvatar);
			}
			// A final copy of the holder is needed so the click listener can reach this row's
			// badge.
			final BrandViewHolder holder = viewHolder;
			viewHolder.avatar.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(ArticalSearchActivity.this,
							UserPerHomePageActivity.class);
					intent.putExtra("otheruid", bean.id);
					intent.putExtra("isDaren", true);
					// Request code 200 pairs with the check in onActivityResult, which hides the
					// user when the profile returns result 200.
					startActivityForResult(intent, 200);
					holder.hasnew.setVisibility(View.GONE);
					darendetailadapter.notifyDataSetChanged();
					EventHook.getInstance(ArticalSearchActivity.this)
							.sendEventMsg("用户主页", uid, bean.id);

				}
			});

			// Uses the flag values listed in the comment below; any other value leaves the button
			// as the recycled row last had it.
			if (bean.follow_flag.equals("1")) {
				viewHolder.user_att_btn.setText("  已关注");
				viewHolder.att_linear
						.setBackgroundResource(R.drawable.user_fans_alredy);
				viewHolder.att_add_img.setVisibility(View.GONE);
			} else if (bean.follow_flag.equals("0")) {
				viewHolder.user_att_btn.setText("关注  ");
				viewHolder.att_linear
						.setBackgroundResource(R.drawable.user_fans_no);
				viewHolder.att_add_img.setVisibility(View.VISIBLE);
			} else if (bean.follow_flag.equals("2")) {
				viewHolder.user_att_btn.setText(" 互相关注");
				viewHolder.att_linear
						.setBackgroundResource(R.drawable.user_fans_alredy);
				viewHolder.att_add_img.setVisibility(View.GONE);

			}

			viewHolder.user_att_btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// * 0 未关注 1 已关注 2 互相关注
					if (bean.follow_flag.equals("1")
							|| bean.follow_flag.equals("2")) {

						attHttp(position, bean.id, "no");
						EventHook
								.getInstance(ArticalSearchActivity.this)
								.sendEventMsg(
										"取消关注用户",
										uid,
										bean.id);
					} else if (bean.follow_flag.equals("0")) {

						attHttp(position, bean.id, "att");
						EventHook
								.getInstance(ArticalSearchActivity.this)
								.sendEventMsg(
										"关注用户",
										uid,
										bean.id);
					}

					darendetailadapter.notifyDataSetChanged();
				}
			});

			if (bean.new_flag.equals("0")) {
				viewHolder.hasnew.setVisibility(View.GONE);
			} else {
				viewHolder.hasnew.setVisibility(View.VISIBLE);
			}
			return convertView;
		}

	}

	/**
	 * Hides the loading layout, shows the groups, titles the screen with the name of the group
	 * matching intent_group_id, and registers the click handler that switches groups.
	 */
	public void initGallery() {
		loading_layout.setVisibility(View.GONE);
		rda = new RecommandDarenAdapter(this, groupdarenlist);
		movielayout_lv.setOnScrollListener(new PauseOnScrollListener(
				imageloader, true, true));
		movielayout_lv.setAdapter(rda);
		if (intent_group_id != null) {
			for (int i = 0; i < groupdarenlist.size(); i++) {
				if (intent_group_id.equals(groupdarenlist.get(i).group_id)) {
					darengroup_title.setText(groupdarenlist.get(i).group_name);
					break;
				}
			}
		}
	

		// Registered only here, so only the non-silent group load sets it; it reads the
		// groupdarenlist field, which later silent refreshes replace with fresh data.
		movielayout_lv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				intent_group_id = groupdarenlist.get(position).group_id;
				new_flag_cur = groupdarenlist.get(position).new_flag;
				darengroup_title.setText(groupdarenlist.get(position).group_name);
				// Moves the highlight to the tapped row before page 0 of that group is requested.
				rda.colorPos = position;
				rda.notifyDataSetChanged();
				loadDarenDetail("0", intent_group_id);
			}
		});
	}

	public void loadRecommandDaren(String start, String row) {

	}

	/**
	 * Reads the article_keyword_list array under data, turns it back into a string and lets Gson
	 * map it to SearchKeywordBean items, which are added to hotKeywords without clearing it.
	 */
	private void parseResult(String result) {
		// A null result, the text "noresult" or code "-1" ends parsing with nothing added.
		if (result == null || result.trim().equals("noresult")) {
			return;
		}
		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			if (jsons.getString("code").equals("-1")) {
				return;
			}
			data = jsons.getJSONObject("data").getJSONArray(
					"article_keyword_list").toString();

			
		} catch (JSONException ex) {
			ex.printStackTrace();
		}

		try {
			Gson gson = new Gson();
			List<SearchKeywordBean> list = new ArrayList<SearchKeywordBean>();
			SearchKeywordBean[] temp = gson.fromJson(data,
					SearchKeywordBean[].class);
			if (temp == null || temp.length == 0) {
				return;
			}
			for (SearchKeywordBean t : temp) {
				list.add(t);
			}
			hotKeywords.addAll(list);
		} catch (Throwable e) {
			Log.e(TAG, "解析热门关键词出错", e);
		}

	}

	/**
	 * Fetches hot keywords, parses them into hotKeywords and refreshes the grid adapter that wraps
	 * that list.
	 */
	public void loadDaren() {
		String url = "http://api.makeupapp.example/new/api/index.php/search_api/article_keyword?start={0}&row={1}";
		HttpUtils http = new HttpUtils(30000);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);

		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onFailure(HttpException e, String s) {
				Logger.e(s, e);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if (responseInfo.result != null
						&& !"".equals(responseInfo.result)) {
					parseResult(responseInfo.result);
					getGridAdapter().notifyDataSetChanged();
				}

			}

		});
	}

	/**
	 * Keeps history as one comma-separated string in private preferences, newest first; e.g.
	 * "a,b," plus "c" becomes "c,a,b,", and a text whose "text," is already in the string is not
	 * added again.
	 */
	private void saveSearchHistory(AutoCompleteTextView autoCompleteTextView) {
		String text = autoCompleteTextView.getText().toString();
		SharedPreferences sp = getSharedPreferences("indexSearchHistory",
				MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			// commit writes synchronously, so the history is stored before this method returns.
			sp.edit().putString("history", sb.toString()).commit();
		}

	}
	@Override
	protected void onDestroy() {
		// Cancelling both pending loads stops their callbacks from touching this screen's views
		// after it is destroyed.
		if (gropHandler != null) {
			gropHandler.cancel();
		}
		if (detailHandler != null) {
			detailHandler.cancel();
		}
		super.onDestroy();
	}

	/**
	 * super.getView handles row recycling and sets the item's toString text, which is then
	 * replaced by the keyword.
	 */
	class SearchHotwordsListAdapter extends ArrayAdapter<SearchKeywordBean> {

		SearchHotwordsListAdapter(ArticalSearchActivity ctx) {
			super(ctx, R.layout.home_search_hotwords_item, R.id.item_hotword_tv,
					ctx.hotKeywords);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			

			View view = super.getView(position, convertView, parent);

			TextView hotwordTv = (TextView) view
					.findViewById(R.id.item_hotword_tv);

			LinearLayout layout = (LinearLayout) view
					.findViewById(R.id.item_hotword_ll);
			SearchKeywordBean k = getItem(position);

			hotwordTv.setText(k.getKeyword());
			return view;
		}
	}

	class SearchHotwordsGridViewAdapter extends ArrayAdapter<SearchKeywordBean> {

		public SearchHotwordsGridViewAdapter(ArticalSearchActivity context) {
			super(context, R.layout.ask_search_grid_item, R.id.grid_tv,
					context.hotKeywords);

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			View view = super.getView(position, convertView, parent);
			TextView keyword_tv = (TextView) view.findViewById(R.id.grid_tv);
			// The float overload of setTextSize takes scaled pixels, so keywords show at 14sp.
			keyword_tv.setTextSize(14.0f);
			SearchKeywordBean keyword = getItem(position);
			keyword_tv.setText(keyword.getKeyword());

			return view;

		}

	}

}
