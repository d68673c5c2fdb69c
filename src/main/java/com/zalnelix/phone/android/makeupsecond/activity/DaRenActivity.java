/*
 * Shows a server-provided list of recommended users grouped under A–Z headers, with a letter side
 * bar, a prefix search and a follow button on each row. initData fetches the list once, sorts it
 * by the first spelled letter of each nickname, stores it in friendList and calls initListView.
 * initListView counts rows per letter and builds a new MySectionIndexer and FriendAdapter over
 * friendList or the filtered friendSearchList. The side bar and pinned header read the current
 * mIndexer. Follow clicks go through attHttp, which updates the clicked row's flag once the server
 * answers.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bchat.view.BchatBladeView;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.DaRenBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MySectionIndexer;
import com.zalnelix.phone.android.makeupsecond.view.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 达人界面
 * 
 */
public class DaRenActivity extends BaseActivity {
	@ViewInject(R.id.friend_lstView)
	PinnedHeaderListView friend_lstView;
	@ViewInject(R.id.request_error_layout)
	private LinearLayout request_error_layout;
	@ViewInject(R.id.loading_layout)
	private LinearLayout loading_layout;
	@ViewInject(R.id.sideBar)
	private BchatBladeView sideBar;
	TextView headerView;

	@ViewInject(R.id.search_autoCompleteTextView)
	private AutoCompleteTextView search_autoCompleteTextView;

	/**
	 * friendSearchList holds references to these same bean objects, so a flag changed through
	 * either list shows in both.
	 */
	ArrayList<DaRenBean> friendList = new ArrayList<DaRenBean>();
	ArrayList<DaRenBean> friendSearchList = new ArrayList<DaRenBean>();

	FriendAdapter adapter = null;

	private DisplayImageOptions optionsAvatar;
	ImageLoader imageloader;
	boolean firstPinnedHeaderView = true;
	/**
	 * The order of these titles is the order the rows are sorted into, so a row's section index is
	 * its letter's index here.
	 */
	private String[] sections = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V",
			"W", "X", "Y", "Z" };
	/**
	 * Row count for each entry of sections; it is rebuilt on every initListView call and passed to
	 * MySectionIndexer.
	 */
	private int[] counts;
	private int[] counts_list;
	private MySectionIndexer mIndexer;
	CommonDialog ydDialog = null;
	/**
	 * Handle of the most recent follow request, kept so that onDestroy can cancel it.
	 */
	HttpHandler<String> attHandler;

	boolean isSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.darenlist);
		ViewUtils.inject(this);

		imageloader = ImageLoader.getInstance();
		// 头像
		optionsAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// initView must create ydDialog before any follow click can show it; the side bar listener
		// is registered before data arrives and relies on its own null check of mIndexer.
		initView();
		initSideBar();
		initData();
		initSearch();
	}

	private void initSearch() {
		search_autoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Empty text is passed as null, which restores the full list instead of filtering
				// on an empty prefix.
				if (s != null && !"".equals(s.toString())) {
					initSearchData(s.toString());
				} else {
					initSearchData(null);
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

	/***
	 * 搜索
	 * 
	 * @param keyword
	 */
	protected void initSearchData(String keyword) {
		if (keyword != null) {
			// friendSearchList is cleared in place while the current adapter may still be showing
			// it, hence the notify before refilling.
			friendSearchList.clear();
			if (adapter != null) adapter.notifyDataSetChanged();
			for (int i = 0; i < friendList.size(); i++) {
				// Case-sensitive prefix match on the raw nickname, not its spelled form: keyword
				// "Li" matches "Lily" but not "lily". Null beans and null nicknames are skipped.
				if (friendList.get(i)!=null&&friendList.get(i).nickname != null
						&& friendList.get(i).nickname.startsWith(keyword)) {
					friendSearchList.add(friendList.get(i));
				}
			}
			// Rebuilds the indexer and adapter over the matches only, so the headers show just the
			// letters that have results.
			initListView(true);
		} else {
			initListView(false);
		}
	}

	private void initView() {
		setTitle("达人列表");
		initTitleBackView();
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		HttpUtils httpUtils = new HttpUtils();
		// Zero expiry on both the current and default cache, so every visit fetches a fresh list.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		String url = "http://api.server.example/new/api/index.php/user_relate_api/recommend_user_list?uid={0}&start={1}&row={2}&order={3}";
		// Fills in uid, start 0, 1000 rows and order "py", placed by their position in the
		// template.
		url = MessageFormat.format(url, uid, "0", "1000", "py");
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						loading_layout.setVisibility(View.GONE);
						request_error_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onStart() {
						super.onStart();
						loading_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						loading_layout.setVisibility(View.GONE);
						request_error_layout.setVisibility(View.GONE);

						if (response.result != null) {
							ArrayList<DaRenBean> list = new ArrayList<DaRenBean>();
							JSONObject jsons = null;
							String data = null;
							try {
								jsons = new JSONObject(response.result);
								String code = jsons.getString("code");
								// A code of "-1" ends the callback with the loading view already
								// hidden and the list unchanged.
								if (code.equals("-1")) {
									return;
								}
								data = jsons.getJSONArray("data").toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}

							if (jsons != null && data != null) {
								Gson gson = new Gson();
								DaRenBean[] datas = gson.fromJson(data,
										DaRenBean[].class);
								for (DaRenBean bean : datas) {
									list.add(bean);
								}

								// 排序
								for (int i = 0; i < list.size(); i++) {
									for (int j = i + 1; j < list.size(); j++) {
										String first1 = StringUtil
												.converterToFirstSpell(
														list.get(i).nickname)
												.substring(0, 1).toUpperCase();
										String first2 = StringUtil
												.converterToFirstSpell(
														list.get(j).nickname)
												.substring(0, 1).toUpperCase();
										if (first1.compareTo(first2) > 0) {
											DaRenBean sort_bean1 = list.get(i);
											DaRenBean sort_bean2 = list.get(j);
											list.remove(i);
											list.add(i, sort_bean2);
											list.remove(j);
											list.add(j, sort_bean1);
										}
									}

								}

								// An empty response keeps the earlier friendList instead of
								// clearing it.
								if (list.size() > 0) {
									friendList.clear();
									friendList.addAll(list);
								}

								initListView(false);
							}
						} else {
							request_error_layout.setVisibility(View.VISIBLE);
						}
					}
				});
	}

	protected void initListView(boolean isSearch) {
		// New arrays on each call, so counts from an earlier list or search never carry over.
		counts = new int[sections.length];
		counts_list = new int[sections.length];
		if (isSearch == false) {
			for (DaRenBean bean : friendList) {
				String firstCharacter = StringUtil
						.converterToFirstSpell(bean.nickname).substring(0, 1)
						.toUpperCase();
				// A first letter outside A–Z adds to no count.
				for (int i = 0; i < sections.length; i++) {
					if (sections[i].equals(firstCharacter)) {
						counts[i]++;
						break;
					}
				}
			}
			// The indexer is built from counts alone, so it only lines up with the rows because
			// the list is already grouped in sections order by initData's sort; search results
			// keep that order.
			mIndexer = new MySectionIndexer(sections, counts);
			adapter = new FriendAdapter(this, mIndexer, friendList);
		} else {
			for (DaRenBean bean : friendSearchList) {
				String firstCharacter = StringUtil
						.converterToFirstSpell(bean.nickname).substring(0, 1)
						.toUpperCase();
				for (int i = 0; i < sections.length; i++) {
					if (sections[i].equals(firstCharacter)) {
						counts[i]++;
						break;
					}
				}
			}
			mIndexer = new MySectionIndexer(sections, counts);
			adapter = new FriendAdapter(this, mIndexer, friendSearchList);
		}

		// The new adapter replaces the old one and also becomes the scroll listener, so the pinned
		// header follows scrolling.
		friend_lstView.setAdapter(adapter);
		friend_lstView.setOnScrollListener(adapter);
		headerView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_section, friend_lstView, false);
		friend_lstView.setPinnedHeaderView(headerView);
	}

	private void initSideBar() {
		sideBar.setOnItemClickListener(new BchatBladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (s != null && mIndexer != null) {
					// A letter not found in sections leaves section at 0, which jumps to the A
					// group; a position of -1 leaves the list where it is.
					int section = 0;
					for (int i = 0; i < sections.length; i++) {
						if (sections[i].equals(s)) {
							section = i;
							break;
						}
					}
					int position = mIndexer.getPositionForSection(section);
					if (position != -1) {
						friend_lstView.setSelection(position);
					}
				}
			}
		});
	}

	/**
	 * Serves one list together with its matching indexer, and also acts as the list's
	 * pinned-header source and scroll listener.
	 */
	class FriendAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
			AbsListView.OnScrollListener {
		private Context mContext;
		ArrayList<DaRenBean> friendList = null;
		MySectionIndexer mIndexer;

		public FriendAdapter(Context mContext, MySectionIndexer mIndexer,
				ArrayList<DaRenBean> friendList) {
			this.friendList = friendList;
			this.mContext = mContext;
			this.mIndexer = mIndexer;
		}

		public int getCount() {
			return friendList.size();
		}

		public Object getItem(int position) {
			return friendList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final DaRenBean bean = (DaRenBean) getItem(position);
			ViewHolder vh = null;
			// Rows are recycled: a row is inflated, and its child views are cached in a
			// ViewHolder, only when there is no convertView to reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.darenlist_item, null);
				vh = new ViewHolder();
				vh.avatar = (ImageView) convertView.findViewById(R.id.user_img);
				vh.username = (TextView) convertView
						.findViewById(R.id.user_name);
				vh.user_att_btn = (Button) convertView
						.findViewById(R.id.user_att_btn);
				vh.tvCatalog = (TextView) convertView
						.findViewById(R.id.contactitem_catalog);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			int section = mIndexer.getSectionForPosition(position);
			// The catalog label shows only on the first row of its section, where that section's
			// start position equals this row.
			if (mIndexer.getPositionForSection(section) == position) {
				vh.tvCatalog.setVisibility(View.VISIBLE);
				vh.tvCatalog.setText(StringUtil
						.converterToFirstSpell(bean.nickname).substring(0, 1)
						.toUpperCase());
			} else {
				vh.tvCatalog.setVisibility(View.GONE);
			}

			vh.username.setText(bean.nickname);

			imageloader.displayImage(bean.avatar, vh.avatar, optionsAvatar);

			// Any flag other than "0", "1" or "2" leaves the recycled button's previous text and
			// background.
			if (bean.follow_flag.equals("1")) {
				vh.user_att_btn.setText("已关注");
				vh.user_att_btn.setBackgroundResource(R.drawable.user_fans_alredy);
			} else if (bean.follow_flag.equals("0")) {
				vh.user_att_btn.setText("关注");
				vh.user_att_btn.setBackgroundResource(R.drawable.user_fans_no);
			} else if (bean.follow_flag.equals("2")) {
				vh.user_att_btn.setText("相互关注");
				vh.user_att_btn.setBackgroundResource(R.drawable.user_fans_alredy);
			}
			vh.user_att_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Followed or mutual rows send an unfollow and unfollowed rows send a follow;
					// the flag itself changes only when attHttp's callback gets code "0".
					if (bean.follow_flag.equals("1")
							|| bean.follow_flag.equals("2")) {
						attHttp(position, bean.id, "no");
						// 取消关注上传数据
						EventHook.getInstance(DaRenActivity.this)
								.sendEventMsg("取消关注用户",
										DaRenActivity.this.uid, bean.id);
					} else if (bean.follow_flag.equals("0")) {
						attHttp(position, bean.id, "att");
						EventHook.getInstance(DaRenActivity.this).sendEventMsg(
								"关注用户", DaRenActivity.this.uid, bean.id);
					}
					// This redraws before the request completes, so the button keeps its old state
					// until attHttp notifies again.
					adapter.notifyDataSetChanged();
				}
			});

			vh.avatar.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(DaRenActivity.this,
							UserPerHomePageActivity.class);
					intent.putExtra("otheruid", bean.id);
					startActivity(intent);

					EventHook.getInstance(DaRenActivity.this).sendEventMsg(
							"用户主页", DaRenActivity.this.uid, bean.id);
				}
			});

			return convertView;
		}

		class ViewHolder {
			ImageView avatar;
			TextView username, tvCatalog;
			Button user_att_btn;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// On every scroll, the pinned list repositions its header for the top visible row.
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		private int mLocationPosition = -1;

		/**
		 * Returns 0 to hide the header, 2 when the row is the last of its section so the next
		 * header pushes it up, and 1 otherwise. With section A at rows 0–1 and B at rows 2–4,
		 * position 1 is in section 0, the next section starts at 2, and 1 == 2 - 1, so the result
		 * is 2.
		 */
		@Override
		public int getPinnedHeaderState(int position) {
			int realPosition = position;
			if (realPosition < 0
					|| (mLocationPosition != -1 && mLocationPosition == realPosition)) {
				// header hidden
				return 0;
			}

			mLocationPosition = -1;
			int section = mIndexer.getSectionForPosition(realPosition);
			// A result of -1 here skips the push-up case.
			int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
			if (nextSectionPosition != -1
					&& realPosition == nextSectionPosition - 1) {
				// last item of a section: header pushed up
				return 2;
			}

			// header visible
			return 1;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			int realPosition = position;
			int section = mIndexer.getSectionForPosition(realPosition);

			// The range check stops an out-of-range section index from throwing; the header then
			// keeps its previous title.
			if (section >= 0 && section < mIndexer.getSections().length) {
				String title = (String) (mIndexer.getSections())[section];
				((TextView) header.findViewById(R.id.group_title))
						.setText(title);
			}
		}
	}

	/**
	 * 直接关注请求
	 * 
	 * @param position
	 * @param id
	 * @param aFlag
	 */
	private void attHttp(final int position, String id, final String aFlag) {
		String url = "";
		if (aFlag.equals("att")) {
			// 关注
			url = MessageFormat
					.format("http://api.server.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}",
							uid, id);
		} else if (aFlag.equals("no")) {
			// 取消关注
			url = MessageFormat
					.format("http://api.server.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}",
							uid, id);
		}
		url = StringUtil.addUrlVersion(this, url);
		// Uses the shared HttpUtils from HttpHelper and turns off its caching, so repeated follow
		// and unfollow calls reach the server.
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		// Only the latest handler is kept, so onDestroy cancels only that one.
		attHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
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
					public void onFailure(HttpException error, String msg) {
						ydDialog.dismiss();
						toastShort("操作失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> response) {
						ydDialog.dismiss();
						if (response.result != null) {
							try {
								JSONObject responseStr = new JSONObject(
										response.result);
								String code = responseStr.getString("code");
								// "-1" reports failure; only "0" updates the row, and any other
								// code changes nothing.
								if (code.equals("-1")) {
									toastShort("操作失败");
								} else if (code.equals("0")) {
									if (aFlag.equals("att")) {
										// Writes through the current adapter's list, the one
										// position was taken from; when that list is
										// friendSearchList, the same bean in friendList changes
										// too.
										adapter.friendList.get(position).follow_flag = "1";
										toastShort("关注成功");
									} else if (aFlag.equals("no")) {
										toastShort("取消关注成功");
										adapter.friendList.get(position).follow_flag = "0";
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						adapter.notifyDataSetChanged();
					}

					@Override
					public void onStopped() {
						// Stopped requests, such as one cancelled in onDestroy, also dismiss the
						// dialog.
						ydDialog.dismiss();
					};
				});
	}

	@Override
	protected void onDestroy() {
		// Cancels the tracked follow request so that its callback does not touch the views of a
		// finishing activity.
		if (attHandler != null) {
			attHandler.cancel();
		}
		super.onDestroy();
	}
}
