/*
 * Search screen that looks up articles or users, keeps a search history and shows hot search
 * rankings. A popup sets isArtical. In article mode the keyboard's search action saves the keyword
 * to history and opens ArticalSearchArticalNew. In user mode each text change fetches a page of
 * users into the static usresList, which an anonymous adapter shows in the pull-to-refresh list.
 * History lives in the "indexSearchHistory" preferences as a comma-separated string of
 * keyword#flag entries that initSearchAdapter parses into recenlist, and loadTopAdapter fills
 * toplist_artical and toplist_user for TopAdapter, while attHttp sends follow or unfollow requests
 * and updates follow_flag on success.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.entity.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.activity.entity.RecentBean;
import com.zalnelix.phone.android.makeupsecond.activity.entity.UserBean;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserInfoBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.Logger;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The screen switches by visibility between not_user_ll, which holds the recent and hot tabs, and
 * user_lv, which shows user results; each handler below sets these views to show one mode.
 */
public class SearchFunction extends BaseActivity {
	// 输入框
	@ViewInject(R.id.ask_AutoCompleteTextView)
	private AutoCompleteTextView searchEt;
	@ViewInject(R.id.artical_or_user)
	TextView artical_or_user_tv;
	@ViewInject(R.id.cancel_tv)
	TextView cc_textview;
	@ViewInject(R.id.cancel_imageView)
	ImageView cc_imageview;
	@ViewInject(R.id.recent_txt)
	TextView recent_textview;
	@ViewInject(R.id.recent_txt_img)
	ImageView recent_txt_img;
	@ViewInject(R.id.top_txt_img)
	ImageView top_txt_img;
	@ViewInject(R.id.top_txt)
	TextView top_textview;
	// 上下列表
	LinearLayout not_user_ll;
	/**
	 * These lists are found in initView with findViewById rather than injected.
	 */
	ListView recent_lv;
	ListView top_lv;
	LinearLayout top_ll;
	PullToRefreshListView user_lv;
	// 自动填充控件适配器
	ArrayAdapter<String> baseadapter;
	// 最近搜索适配器
	RecentAdapter ra;
	// 最热搜索适配器
	TopAdapter ta;
	// 搜索记录
	String histories[];
	/**
	 * Static, so the user results are shared by every instance of this activity; each map holds
	 * the id, nickName, avatar and follow_flag strings taken from one UserInfoBean.
	 */
	static ArrayList<Map<String, String>> usresList = new ArrayList<Map<String, String>>();
	private PopupWindow message_pop;
	BaseAdapter adapter;
	/**
	 * Scratch copy of a row's follow_flag, overwritten by every getView and button click; click
	 * handlers read the button tag instead, because by then this field holds whichever row was
	 * bound last.
	 */
	String flag;
	/**
	 * Keyword of the current user search, reused by pull-to-refresh and load-more; it is null when
	 * the box is empty, which stops both from fetching.
	 */
	String keywords;
	// 热门排名图标数组
	int tops[] = new int[9];
	/**
	 * True for article mode and false for user mode; it is set in the popup and read by the
	 * editor, focus and text listeners.
	 */
	Boolean isArtical = true;
	InputMethodManager inputManager;

	LinearLayout new_bottom_load_layout = null;
	// 图片异步加载器
	ImageLoader imageloader = null;
	// 用户头像图片配置
	private DisplayImageOptions optionsAvatar;

	/**
	 * Progress dialog shown while a follow or unfollow request runs.
	 */
	CommonDialog ydDialog = null;
	boolean firstInit = true;
	// Incremented for each user search request; only the latest request's response is applied.
	int userRequestSeq = 0;

	/**
	 * Parsed history entries backing RecentAdapter; initSearchAdapter clears and refills this same
	 * list rather than replacing it.
	 */
	ArrayList<RecentBean> recenlist = new ArrayList<RecentBean>();
	/**
	 * Hot-word rows; TopAdapter reads this list and toplist_user by the same index.
	 */
	ArrayList<ArticalBean> toplist_artical = new ArrayList<ArticalBean>();
	ArrayList<UserBean> toplist_user = new ArrayList<UserBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_function);
		// Injection must come before initView, which attaches listeners to the injected searchEt
		// and cc_textview.
		ViewUtils.inject(this);
		// Rank badge drawables for rows 0 to 8 of the hot list.
		tops[0] = R.drawable.top1;
		tops[1] = R.drawable.top2;
		tops[2] = R.drawable.top3;
		tops[3] = R.drawable.top4;
		tops[4] = R.drawable.top5;
		tops[5] = R.drawable.top6;
		tops[6] = R.drawable.top7;
		tops[7] = R.drawable.top8;
		tops[8] = R.drawable.top9;
		// 等待加载
		ydDialog = new CommonDialog(this);
		// initView runs before bindAdapter because bindAdapter uses user_lv and imageloader set up
		// there; bindAdapter must run before any user-mode text change, since the text watcher
		// calls adapter.notifyDataSetChanged.
		initView();
		bindAdapter();
		// Hot words load asynchronously, so the top list has no adapter until the response
		// arrives.
		loadTopAdapter();

	}

	@OnClick(R.id.cancel_imageView)
	public void cancelClick(View v){
		// Clearing the text fires onTextChanged first, and in user mode that empties usresList and
		// hides every panel, so the visibility calls below must come after it to bring the recent
		// tab back.
		searchEt.setText("");
		recent_textview.setTextColor(this.getResources().getColor(R.color.red));
		recent_txt_img.setVisibility(View.VISIBLE);
		top_txt_img.setVisibility(View.INVISIBLE);
		top_textview.setTextColor(this.getResources().getColor(
				R.color.ask_tab_txt_nofocus));

		not_user_ll.setVisibility(View.VISIBLE);
		recent_lv.setVisibility(View.VISIBLE);
		top_ll.setVisibility(View.GONE);
		user_lv.setVisibility(View.GONE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();

		// History is reloaded on each start, so entries saved before opening another activity show
		// up on return.
		initSearchAdapter();

	}

	public void initSearchAdapter() {
		SharedPreferences settings = getSharedPreferences("indexSearchHistory",
				Context.MODE_PRIVATE);
		// Stored as keyword#flag entries joined by commas, newest first, for example
		// "eye#1,lipstick#0,"; flag 0 marks an article search and 1 a user search.
		String longhistory = settings.getString("history", "");
		Log.d("search_debug", "longhistory" + longhistory);
		// String.split drops trailing empty tokens, so the final comma adds no entry; an empty
		// preference gives a single empty token.
		histories = longhistory.split(",");
		recenlist.removeAll(recenlist);
		// 加入适配器
		for (int i = 0; i < histories.length; i++) {
			String[] ss = histories[i].split("#");
			// An entry without '#' ends parsing, so an empty history yields an empty list and any
			// entries after such a token are skipped; only the first two '#' parts are used.
			if (ss.length == 1)
				break;
			RecentBean rb = new RecentBean();
			rb.title = ss[0];
			rb.flag = ss[1];
			recenlist.add(rb);
		}

		ra = new RecentAdapter();
		// The adapter and click handler are attached only when there is at least one entry;
		// otherwise just a toast is shown.
		if (recenlist != null && recenlist.size() != 0) {
			recent_lv.setAdapter(ra);
			recent_lv.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Saving leaves an entry that is already in history unchanged, so a clicked
					// entry keeps its place rather than moving to the front.
					saveItemSearch(recenlist.get(position).title,
							recenlist.get(position).flag);
					if (recenlist.get(position).flag.equals("0")) {
						Intent intent = new Intent(SearchFunction.this,
								ArticalSearchArticalNew.class);
						intent.putExtra("keyword",
								recenlist.get(position).title);
						startActivity(intent);
					} else {
						// User entries switch to the results list and load the first page; load
						// true clears old results first.
						keywords = recenlist.get(position).title;
						user_lv.setVisibility(View.VISIBLE);
						not_user_ll.setVisibility(View.GONE);
						recent_lv.setVisibility(View.GONE);
						GetUsersInfo(recenlist.get(position).title, true);
					}
				}
			});
		} else {
			MUToast.makeText(getApplicationContext(), "没有最近搜索记录", 1000).show();
		}
	}

	public void loadTopAdapter() {
		// HttpUtils gets a 20000 ms connection timeout, and a cache expiry of 0 keeps xUtils from
		// serving a cached response.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		String url = "http://api.example/new/api/index.php/search_api/search_hotwords";
		Log.d("search_debug", "topsearchurl" + url);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();
			}

			// On failure the hot list is left as it was, which is empty on first load.
			@Override
			public void onFailure(HttpException arg0, String arg1) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				try {
					JSONObject json = new JSONObject(arg0.result);
					try {
						// A response without a data object is dropped silently.
						json = json.getJSONObject("data");
					} catch (JSONException e) {
						return;
					}
					String jsonData1 = json.getJSONArray("article").toString();
					String jsonData2 = json.getJSONArray("user").toString();

					// Both arrays must be present, but an empty JSON array still serializes to
					// "[]", so it passes this check and just gives TopAdapter a count of zero.
					if (jsonData1 != null && jsonData1.length() != 0
							&& jsonData2 != null && jsonData2.length() != 0) {

						Gson gson1 = new Gson();
						// Both lists are refilled in place before a fresh TopAdapter is set.
						toplist_artical.removeAll(toplist_artical);
						ArticalBean[] temp1 = gson1.fromJson(jsonData1,
								ArticalBean[].class);
						for (int i = 0; i < temp1.length; i++) {
							toplist_artical.add(temp1[i]);
						}
						toplist_user.removeAll(toplist_user);
						Gson gson2 = new Gson();
						UserBean[] temp2 = gson2.fromJson(jsonData2,
								UserBean[].class);
						for (int i = 0; i < temp2.length; i++) {
							toplist_user.add(temp2[i]);
						}
						// getCount is capped at 9 and at the size of the shorter list, so getView
						// reads only indexes present in both toplist_user and toplist_artical.
						ta = new TopAdapter();
						top_lv.setAdapter(ta);
					}
				} catch (JSONException e) {
				}

			}
		});

	}

	@OnClick(R.id.recent_txt)
	// 跳转到最近搜索的页面
	public void newtxtClick(View v) {
		// Reloads history so the tab reflects the latest saved searches.
		initSearchAdapter();
		recent_textview.setTextColor(this.getResources().getColor(R.color.red));
		top_textview.setTextColor(this.getResources().getColor(
				R.color.ask_tab_txt_nofocus));

		recent_txt_img.setVisibility(View.VISIBLE);
		top_txt_img.setVisibility(View.INVISIBLE);

		recent_lv.setVisibility(View.VISIBLE);
		top_ll.setVisibility(View.GONE);

		// The analytics event is tagged with the logged-in user id from preferences, or an empty
		// string when none is stored.
		EventHook.getInstance(this).sendEventMsg("搜索功能页——最近搜索点击",
				PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""),
				"");
	}

	@OnClick(R.id.top_txt)
	// 跳转到热门搜索的页面
	public void hottxtClick(View v) {
		top_textview.setTextColor(this.getResources().getColor(R.color.red));
		recent_textview.setTextColor(this.getResources().getColor(
				R.color.ask_tab_txt_nofocus));

		recent_txt_img.setVisibility(View.INVISIBLE);
		top_txt_img.setVisibility(View.VISIBLE);

		// The hot list content comes from loadTopAdapter at creation and is not fetched again
		// here.
		recent_lv.setVisibility(View.GONE);
		top_ll.setVisibility(View.VISIBLE);

		EventHook.getInstance(this).sendEventMsg("搜索功能页——热门搜索点击",
				PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""),
				"");
	}

	public void initView() {

		// imageloader must be assigned before bindAdapter builds the scroll listener and row
		// adapter that use it.
		imageloader = ImageLoader.getInstance();
		// 图片缓存配置
		optionsAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		user_lv = (PullToRefreshListView) findViewById(R.id.user_lv);
		// The screen starts in recent-history mode: user results hidden, recent list shown, hot
		// list hidden.
		user_lv.setVisibility(View.GONE);
		recent_lv = (ListView) findViewById(R.id.recent_lv);
		top_lv = (ListView) findViewById(R.id.top_lv);

		not_user_ll = (LinearLayout) findViewById(R.id.not_user_ll);
		not_user_ll.setVisibility(View.VISIBLE);

		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		recent_lv.setVisibility(View.VISIBLE);
		top_ll.setVisibility(View.GONE);

		cc_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel hides the keyboard before finishing the activity.
				inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				finish();
			}
		});

		searchEt.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action is handled; in user mode it just hides the
				// keyboard, because the text watcher already searches on each change.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					InputMethodManager imm = (InputMethodManager) searchEt
							.getContext().getSystemService(
									Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					if (isArtical) {
						String keyword = v.getText().toString().trim();
						// Blank or whitespace-only input is not searched, but the analytics event
						// below is still sent.
						if (!"".equals(keyword)) {
							doSearch(keyword);
						}
						// 事件统计：输入关键词搜索
						EventHook.getInstance(SearchFunction.this)
								.sendEventMsg(
										"输入关键词搜索",
										PreferenceUtil.getAgency(SearchFunction.this).getShared(
												SearchFunction.this, "login_userid",
												""), "");

					}

				}
				// Returning false lets the view go on with its default handling of the action.
				return false;
			}
		});

		// 焦点改变
		searchEt.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				inputManager = (InputMethodManager) v.getContext()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// In article mode, gaining focus also opens the autocomplete drop-down.
				if (hasFocus) {
					inputManager.showSoftInput(v, 0);
					if (isArtical) {
						AutoCompleteTextView view = (AutoCompleteTextView) v;
						view.showDropDown();
					}

				} else {
					inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		});

		// 监听输入搜索用户
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// User mode searches on every keystroke with load true, so each change resets the
				// list and asks for the first page.
				if (!isArtical) {// 搜索用户
					if (firstInit) {
						firstInit = false;
					}
					// Example: typing "ab" sends a request for "a" with sequence 1 and one for
					// "ab" with sequence 2; if the "a" response arrives last, onSuccess drops it.
					if (s != null && !"".equals(s.toString())) {
						user_lv.setVisibility(View.VISIBLE);
						not_user_ll.setVisibility(View.GONE);
						recent_lv.setVisibility(View.GONE);
						keywords = s.toString();
						GetUsersInfo(s, true);
					} else {
						// Empty text hides all three panels and clears results and keywords, so
						// refresh and load-more stop fetching.
						user_lv.setVisibility(View.GONE);
						not_user_ll.setVisibility(View.GONE);
						recent_lv.setVisibility(View.GONE);
						keywords = null;
						usresList.clear();
						adapter.notifyDataSetChanged();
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

	// 获取搜素用户的信息
	public void GetUsersInfo(final CharSequence keyword, final boolean load) {
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		// MessageFormat fills {0} with the keyword, {1} with uid, {2} with the start offset and
		// {3} with the page size of 10.
		String url = "http://api.example/new/api/index.php/search_api/user_search?keyword={0}&uid={1}&start={2}&row={3}&from=all";
		// With load true the results are cleared, so the request starts at offset 0; with load
		// false they are kept, so start equals the current count and the next page is appended,
		// for example start 10 after ten users.
		if (load) {
			usresList.clear();
			adapter.notifyDataSetChanged();
		}
		final int requestSeq = ++userRequestSeq;
		try {
			// Each value is URL-encoded as UTF-8 before it is put into the query.
			url = MessageFormat.format(
					url,
					keyword.toString() == null ? "" : URLEncoder.encode(
							keyword.toString(), "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), usresList
							.size() + "" == null ? "" : URLEncoder.encode(
							usresList.size() + "", "UTF-8"),
					"10" == null ? "" : URLEncoder.encode("10", "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				super.onStart();

			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Failure only stops the refresh indicator; existing rows stay.
				user_lv.onRefreshComplete();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// The refresh indicator is stopped before the sequence check, so it ends even for
				// a response that has been superseded.
				user_lv.onRefreshComplete();
				if (requestSeq != userRequestSeq) {
					return;
				}
				// 用户信息处理
				if (arg0 != null) {
					try {
						JSONObject json = new JSONObject(arg0.result);
						if (json == null) {
							return;
						}
						// getJSONArray throws when data is missing or not an array; the catch
						// below then skips parsing, but the adapter is still notified.
						JSONArray jsonData = json.getJSONArray("data");
						if (jsonData != null && jsonData.length() != 0) {
							String data = jsonData.toString();
							Gson gson = new Gson();
							UserInfoBean[] temp = gson.fromJson(data,
									UserInfoBean[].class);
							for (int i = 0; i < temp.length; i++) {
								// Each user becomes a string map so getView can read its fields by
								// key.
								HashMap<String, String> dataMap = new HashMap<String, String>();
								dataMap.put("id", temp[i].id);
								dataMap.put("nickName", temp[i].nickname);
								dataMap.put("avatar", temp[i].avatar);
								dataMap.put("follow_flag", temp[i].follow_flag);
								usresList.add(dataMap);
							}
						}

					} catch (JSONException e) {
					}
					adapter.notifyDataSetChanged();
				}

			}
		});

	}

	private void bindAdapter() {
		new_bottom_load_layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.bottom_load_layout, null);

		user_lv.setOnScrollListener(new PauseOnScrollListener(imageloader,
				true, true));

		// Pull-to-refresh clears the list and, if a keyword is set, reloads from offset 0; load
		// false is enough because the list is already empty.
		user_lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// 刷新事件
				usresList.clear();
				adapter.notifyDataSetChanged();
				if (keywords != null) {
					GetUsersInfo(keywords, false);
				}
			}
		});
		user_lv.setOnScrollListener(new OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Logger.i("到了1");
				// On a scroll state change while the last row is visible, the next page is
				// requested, with the current row count as its offset.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (keywords != null) {
						GetUsersInfo(keywords, false);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				Logger.i("到了2");
			}
		});
		// Row adapter over usresList; getItem and getItemId both return the position.
		adapter = new BaseAdapter() {

			@Override
			public View getView(final int position, View convertView,
					ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = LayoutInflater.from(SearchFunction.this)
							.inflate(R.layout.user_fans_item_layout, null);
					holder = new ViewHolder();
					holder.user_img = (ImageView) convertView
							.findViewById(R.id.user_img);
					holder.user_name = (TextView) convertView
							.findViewById(R.id.user_name);
					holder.user_att_btn = (Button) convertView
							.findViewById(R.id.user_att_btn);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				// follow_flag 1 or 2 shows the followed state and 0 the unfollowed one.
				flag = usresList.get(position).get("follow_flag");
				if (flag.equals("1") || flag.equals("2")) {
					holder.user_att_btn.setText("已关注");
					holder.user_att_btn
							.setBackgroundResource(R.drawable.user_fans_alredy);
				} else if (flag.equals("0")) {
					holder.user_att_btn.setText("关注");
					holder.user_att_btn
							.setBackgroundResource(R.drawable.user_fans_no);
				}
				// The flag at bind time is stored on the button, so the click handler reads this
				// row's state rather than the shared flag field.
				holder.user_att_btn.setTag(flag);

				// Rows with no avatar URL get the default drawable explicitly, so a recycled view
				// does not keep another user's picture.
				if (usresList.get(position).get("avatar") != null
						&& !"".equals(usresList.get(position).get("avatar"))) {
					imageloader.displayImage(usresList.get(position).get(
							"avatar"), holder.user_img, optionsAvatar);
				} else {
					holder.user_img.setImageResource(R.drawable.avatar_default);
				}
				holder.user_name.setText(usresList.get(position).get(
						"nickName"));
				holder.user_att_btn.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						flag = v.getTag().toString();
						// Clicking a followed user sends an unfollow ("no") request and also
						// records the search box text as a user search; clicking an unfollowed
						// user sends a follow ("att") request.
						if (flag.equals("1") || flag.equals("2")) {
							String text = searchEt.getText().toString() + "#1";
							// 存搜素记录
							SharedPreferences sp = getSharedPreferences(
									"indexSearchHistory", Context.MODE_PRIVATE);
							String longhistory = sp.getString("history", "");
							Log.d("search_debug", "save_longhistory" + longhistory);
							if (!longhistory.contains(text + ",")) {
								StringBuilder sb = new StringBuilder(longhistory);
								sb.insert(0, text + ",");
								sp.edit()
										.putString("history", sb.toString())
										.commit();
							}
							attHttp(position,
									usresList.get(position).get("id"), "no");
							// 事件统计：取消关注用户
							EventHook.getInstance(SearchFunction.this).sendEventMsg(
									"取消关注用户",
									uid,
									usresList.get(position).get("id"));
						} else if (flag.equals("0")) {
							attHttp(position,
									usresList.get(position).get("id"), "att");
							// 事件统计：关注用户
							EventHook.getInstance(SearchFunction.this).sendEventMsg(
									"关注用户",
									uid,
									usresList.get(position).get("id"));
						}
						// The list refreshes right away, but follow_flag only changes once
						// attHttp's response reports code 0.
						adapter.notifyDataSetChanged();

					}
				});

				holder.user_img.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// Tapping the avatar records the search box text as a user search, sends a
						// request to SEARCH_USER_NUMBER with the user id whose result is only
						// logged, and opens that user's home page without waiting for the
						// response.
						String text = searchEt.getText().toString() + "#1";
						// 存搜素记录
						SharedPreferences sp = getSharedPreferences(
								"indexSearchHistory", Context.MODE_PRIVATE);
						String longhistory = sp.getString("history", "");
						Log.d("search_debug", "save_longhistory" + longhistory);
						if (!longhistory.contains(text + ",")) {
							StringBuilder sb = new StringBuilder(longhistory);
							sb.insert(0, text + ",");
							sp.edit().putString("history", sb.toString())
									.commit();
						}
						String url = MessageFormat.format(
								HttpURLString.SEARCH_USER_NUMBER, usresList
										.get(position).get("id"));
						url = StringUtil.addUrlVersion(SearchFunction.this, url);
						HttpUtils http = new HttpUtils(20000);
						http.configDefaultHttpCacheExpiry(0);
						http.send(HttpMethod.GET, url,
								new RequestCallBack<String>() {

									@Override
									public void onStart() {

									}

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {
									}

									@Override
									public void onSuccess(ResponseInfo<String> arg0) {
										Log.d("search_debug", "sousuosucess");

									}

									public void onStopped() {
										ydDialog.dismiss();
									};
								});
						Intent intent = new Intent(SearchFunction.this,
								UserPerHomePageActivity.class);
						intent.putExtra("otheruid", usresList.get(position)
								.get("id"));
						startActivity(intent);
					}
				});
				return convertView;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public int getCount() {
				return usresList.size();
			}
		};

		user_lv.setAdapter(adapter);
	}

	/**
	 * Holds a row's views so recycled rows skip findViewById.
	 */
	private class ViewHolder {
		ImageView user_img;
		TextView user_name;
		Button user_att_btn;
	}

	/**
	 * aFlag:att:关注,no:取消关注;
	 * 
	 * @param position
	 * @param user_id
	 */
	private void attHttp(final int position, String user_id, final String aFlag) {
		String url = null;
		// Only "att" and "no" build a URL; both callers in this class pass one of these.
		if (aFlag.equals("att")) {
			url = MessageFormat.format("http://api.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}", uid, user_id);
		} else if (aFlag.equals("no")) {
			url = MessageFormat.format("http://api.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}", uid, user_id);
		}
		url = StringUtil.addUrlVersion(SearchFunction.this, url);
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				// The dialog message matches the action, and the dialog stays up until failure,
				// success or stop.
				if (aFlag.equals("att")) {
					ydDialog.setMessage("正在关注");
				} else if (aFlag.equals("no")) {
					ydDialog.setMessage("正在取消关注");
				}
				// 显示
				ydDialog.show();
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				ydDialog.dismiss();
				MUToast.makeText(SearchFunction.this, "操作失败", MUToast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				ydDialog.dismiss();
				if (arg0.result != null) {
					try {
						JSONObject json;
						json = new JSONObject(arg0.result);
						// Code -1 shows a failure toast, code 0 updates follow_flag for the row at
						// position, and other codes change nothing; the list is refreshed in every
						// case.
						String code = json.getString("code");
						if (code.equals("-1")) {
							MUToast.makeText(SearchFunction.this, "操作失败", MUToast.LENGTH_SHORT)
									.show();
						} else if (code.equals("0")) {
							if (aFlag.equals("att")) {
								// Setting follow_flag to 1 makes getView show the followed state
								// on the next refresh.
								usresList.get(position).put("follow_flag", "1");
								MUToast.makeText(SearchFunction.this, "关注成功",
										MUToast.LENGTH_SHORT).show();
							} else if (aFlag.equals("no")) {
								usresList.get(position).put("follow_flag", "0");
								MUToast.makeText(SearchFunction.this, "取消关注成功",
										MUToast.LENGTH_SHORT).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					adapter.notifyDataSetChanged();
				}

			}

			public void onStopped() {
				ydDialog.dismiss();
			};
		});
	}

	private void doSearch(String keyword) {
		// History is saved from the raw search box text, not the trimmed keyword, so leading or
		// trailing spaces stay in the stored entry.
		saveSearchHistory(searchEt);
		EventHook.getInstance(SearchFunction.this).sendEventMsg("文章热词搜索",
				UserService.getService().getCurrentUid(this), keyword);
		Intent intent = new Intent(this, ArticalSearchArticalNew.class);
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}

	// 保存特定的格式比如用一个"#"来分割，文章和用户搜索的时候把这个标志位费放上去
	private void saveSearchHistory(AutoCompleteTextView autoCompleteTextView) {
		String text = null;
		if (isArtical) {
			// Example: "lipstick" in article mode becomes "lipstick#0", and with history "eye#1,"
			// it is stored as "lipstick#0,eye#1,".
			text = autoCompleteTextView.getText().toString() + "#0";
		} else {
			text = autoCompleteTextView.getText().toString() + "#1";
		}
		SharedPreferences sp = getSharedPreferences("indexSearchHistory",
				Context.MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		// When the stored string already contains the text followed by a comma, nothing is
		// written, so repeats keep their old position.
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			sp.edit().putString("history", sb.toString()).commit();
		}
	}

	public void saveItemSearch(String ketword, String flag) {
		String text = null;
		// Any flag other than "0" is saved as a user search.
		if (flag.equals("0")) {
			text = ketword + "#0";
		} else {
			text = ketword + "#1";
		}
		SharedPreferences sp = getSharedPreferences("indexSearchHistory",
				Context.MODE_PRIVATE);
		String longhistory = sp.getString("history", "");
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			sp.edit().putString("history", sb.toString()).commit();
		}
	}

	// 更换用户或文章
	@OnClick(R.id.message_button)
	public void messageButtonClick(View v) {
		// A new popup is built on each click before it is toggled.
		initMessagePop();
		if (message_pop.isShowing()) {
			message_pop.dismiss();
		} else {
			// The popup is shown below the button, offset by 2 and 1 pixels.
			message_pop.showAsDropDown(v, 2, 1);
		}
	}

	// 更换用户或文章
	public void initMessagePop() {
		View popview = LayoutInflater.from(this).inflate(
				R.layout.search_function_pop, null);
		LinearLayout ll1 = (LinearLayout) popview.findViewById(R.id.artical_ll);
		ll1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				artical_or_user_tv.setText("文章");
				// Article mode hides the user results and shows the recent list.
				isArtical = true;
				message_pop.dismiss();
				user_lv.setVisibility(View.GONE);
				not_user_ll.setVisibility(View.VISIBLE);
				recent_lv.setVisibility(View.VISIBLE);
			}
		});

		LinearLayout ll2 = (LinearLayout) popview.findViewById(R.id.user_ll);
		ll2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				artical_or_user_tv.setText("用户");
				isArtical = false;
				// Switching to user mode with text already typed runs the search at once; with
				// empty text the panels are left as they are.
				if (!searchEt.getText().toString().equals("")) {
					user_lv.setVisibility(View.VISIBLE);
					not_user_ll.setVisibility(View.GONE);
					recent_lv.setVisibility(View.GONE);
					GetUsersInfo(searchEt.getText().toString(), true);
				}
				message_pop.dismiss();
			}
		});
		// The popup is focusable, full width and as tall as its content.
		this.message_pop = new PopupWindow(popview, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		message_pop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.no));// 需要设置一下此参数，点击外边可消失
	}

	/* 适配器 */
	// 最近搜索适配器
	class RecentAdapter extends BaseAdapter {
		public RecentAdapter() {
		}

		@Override
		public int getCount() {

			// One row per parsed history entry.
			return recenlist.size();
		}

		class Viewhold {
			TextView tv1;
			TextView tv2;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			Viewhold holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchFunction.this).inflate(
						R.layout.recent_item, null);
				holder = new Viewhold();
				holder.tv1 = (TextView) convertView
						.findViewById(R.id.rece_title_tv);
				holder.tv2 = (TextView) convertView
						.findViewById(R.id.rece_flag_tv);

				convertView.setTag(holder);
			} else {
				holder = (Viewhold) convertView.getTag();
			}
			holder.tv1.setText(recenlist.get(position).title);
			// Flag 0 is labelled as an article search and any other flag as a user search.
			if (recenlist.get(position).flag.equals("0")) {
				holder.tv2.setText("文章");
			} else {
				holder.tv2.setText("用户");
			}

			return convertView;

		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}

	// 热门搜索适配器
	class TopAdapter extends BaseAdapter {
		public TopAdapter() {
		}

		@Override
		public int getCount() {

			// At most nine rows, matching the nine rank icons in tops.
			return Math.min(9, Math.min(toplist_user.size(), toplist_artical.size()));
		}

		class Viewhold {

			ImageView user_avator_imageview;
			TextView top_user_name;
			TextView top_artical_name;
			ImageView little_fire_user;
			ImageView little_fire_artical;
			ImageView number_iv;

		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Viewhold holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(SearchFunction.this).inflate(
						R.layout.top_list_item, null);
				holder = new Viewhold();
				holder.user_avator_imageview = (ImageView) convertView
						.findViewById(R.id.user_avator_imageview);
				holder.little_fire_user = (ImageView) convertView
						.findViewById(R.id.user_little_fire);
				holder.top_user_name = (TextView) convertView
						.findViewById(R.id.top_user_name);
				holder.little_fire_artical = (ImageView) convertView
						.findViewById(R.id.artical_little_fire);
				holder.top_artical_name = (TextView) convertView
						.findViewById(R.id.top_artical_name);
				holder.number_iv = (ImageView) convertView
						.findViewById(R.id.number_iv);
				convertView.setTag(holder);
			} else {
				holder = (Viewhold) convertView.getTag();
			}
			// Avatar, name and click-through are set only when the user row has info.
			if (toplist_user.get(position).info != null) {
				imageloader.displayImage(toplist_user.get(position).info.avatar,
						holder.user_avator_imageview, optionsAvatar);
				holder.top_user_name.setText(toplist_user.get(position).info.nickname);
				holder.user_avator_imageview.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(SearchFunction.this,
								UserPerHomePageActivity.class);
						intent.putExtra("otheruid",
								toplist_user.get(position).info.id);
						startActivity(intent);
					}
				});
			}
			// Each row also shows the article keyword at the same rank, and tapping it opens the
			// article search for that keyword.
			holder.top_artical_name
					.setText(toplist_artical.get(position).stats_keyword);
			holder.top_artical_name.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(SearchFunction.this,
							ArticalSearchArticalNew.class);
					intent.putExtra("keyword",
							toplist_artical.get(position).stats_keyword);
					startActivity(intent);
				}
			});

			// Fire icons mark only the top three rows, positions 0 to 2; the others are set
			// invisible explicitly so recycled views don't keep them.
			if (position > 2) {
				holder.little_fire_user.setVisibility(View.INVISIBLE);
				holder.little_fire_artical.setVisibility(View.INVISIBLE);
			} else {
				holder.little_fire_user.setVisibility(View.VISIBLE);
				holder.little_fire_artical.setVisibility(View.VISIBLE);
			}

			// The position picks its rank badge from tops, and getCount keeps positions within 0
			// to 8.
			switch (position) {
			case 0:
				holder.number_iv.setBackgroundResource(tops[0]);
				break;
			case 1:
				holder.number_iv.setBackgroundResource(tops[1]);
				break;
			case 2:
				holder.number_iv.setBackgroundResource(tops[2]);
				break;
			case 3:
				holder.number_iv.setBackgroundResource(tops[3]);
				break;
			case 4:
				holder.number_iv.setBackgroundResource(tops[4]);
				break;
			case 5:
				holder.number_iv.setBackgroundResource(tops[5]);
				break;
			case 6:
				holder.number_iv.setBackgroundResource(tops[6]);
				break;
			case 7:
				holder.number_iv.setBackgroundResource(tops[7]);
				break;
			case 8:
				holder.number_iv.setBackgroundResource(tops[8]);
				break;
			}
			return convertView;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
	}
}
