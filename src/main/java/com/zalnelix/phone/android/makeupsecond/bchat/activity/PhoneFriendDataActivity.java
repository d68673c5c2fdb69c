/*
 * Shows the user's phone contacts, fetched from a server, as a sectioned list with a side index
 * bar and a prefix search, and lets each row invite, follow or unfollow its contact. onCreate
 * wires the views, side bar and search box, then initData fetches the list. Its success callback
 * stores the parsed entries in phoneFriendBean and calls initListView, which counts entries per
 * section and builds a fresh MySectionIndexer and FriendAdapter. Typing filters friendList into
 * friendSearchList and rebuilds over that list; clearing the text rebuilds from phoneFriendBean.
 * Row buttons call attHttp or smsInvite, and attHttp's callback changes the bean's status so the
 * refreshed row shows a new label.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.bchat.bean.PhoneFriendBean;
import com.zalnelix.phone.android.makeupsecond.bchat.view.BchatBladeView;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MySectionIndexer;
import com.zalnelix.phone.android.makeupsecond.view.PinnedHeaderListView;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneFriendDataActivity extends BaseActivity {
	@ViewInject(R.id.friend_lstView)
	PinnedHeaderListView friend_lstView;

	@ViewInject(R.id.sideBar)
	private BchatBladeView sideBar;

	@ViewInject(R.id.loading_layout)
	private LinearLayout loading_layout;

	@ViewInject(R.id.search_autoCompleteTextView)
	private AutoCompleteTextView search_autoCompleteTextView;

	@ViewInject(R.id.request_error_layout)
	private LinearLayout request_error_layout;

	/**
	 * Entries parsed from the last successful fetch; the full list is always rebuilt from here, so
	 * it stays null until a fetch succeeds.
	 */
	ArrayList<PhoneFriendBean> phoneFriendBean;// 返回值 成功

	/**
	 * Rows of the unfiltered list; a search only reads it, so it keeps the full list while
	 * filtered results are shown.
	 */
	ArrayList<PhoneFriendBean> friendList = new ArrayList<PhoneFriendBean>();
	/**
	 * Filtered rows; holds the same bean objects as friendList, so a status change made through
	 * either list shows in both.
	 */
	ArrayList<PhoneFriendBean> friendSearchList = new ArrayList<PhoneFriendBean>();
	FriendAdapter adapter = null;

	boolean firstPinnedHeaderView = true;

	TextView headerView;

	/**
	 * Row count per entry of sections, reallocated on every rebuild and handed to the indexer.
	 */
	private int[] counts;
	private MySectionIndexer mIndexer;

	/**
	 * Index 0 is a special label followed by A to Z, 27 entries in all; a letter's index here is
	 * its section number.
	 */
	private String[] sections = { "达人 ", "A", "B", "C", "D", "E", "F", "G", "H",
			"I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U",
			"V", "W", "X", "Y", "Z" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bchat_contact_user);
		ViewUtils.inject(this);
		ydDialog = new CommonDialog(this);
		initView();
		initSideBar();
		initData();
		initSearch();
	}

	/**
	 * 初始化基本信息
	 */
	private void initView() {
		setTitle("手机通讯录");
		initTitleBackView();
	}

	/**
	 * 初始化搜索
	 */
	private void initSearch() {
		search_autoCompleteTextView.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty string is routed to null so that clearing the box restores the full
				// list instead of filtering by "".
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

	/**
	 * 加载搜索
	 */
	private void initSearchData(final String snsType) {
		if (snsType != null) {
			// The current adapter may be showing this same list, so it is told the list emptied
			// before the list is refilled.
			friendSearchList.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			// The match is a case-sensitive startsWith on the raw contact_name, not on its
			// converted spelling; "Li" matches "Lily" but not "lily".
			for (int i = 0; i < friendList.size(); i++) {
				if (friendList.get(i) != null
						&& friendList.get(i).contact_name != null
						&& friendList.get(i).contact_name.startsWith(snsType)) {
					friendSearchList.add(friendList.get(i));
				}

			}
			initListView(true);
		} else {
			initListView(false);
		}

	}

	private void initData() {
		HttpUtils httpUtils = new HttpUtils();
		// Both expiries are set to 0 so the GET is not answered from xUtils' response cache.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);

		String url = "http://app-api.example/new/api/index.php/user_relate_api/fetch_contact?uid={0}&start={1}&row={2}";

		// start is friendList.size(), which is 0 on the first call because the list starts empty;
		// row asks for up to 10000 entries in one page.
		url = MessageFormat.format(url, uid, friendList.size(), "10000");
		url = StringUtil.addUrlVersion(this, url);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			public void onFailure(HttpException error, String msg) {
				loading_layout.setVisibility(View.GONE);
				request_error_layout.setVisibility(View.VISIBLE);
			}

			@Override
			public void onStart() {
				loading_layout.setVisibility(View.VISIBLE);
				super.onStart();
			}

			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading_layout.setVisibility(View.GONE);
				if (responseInfo == null || responseInfo.result == null) {
					request_error_layout.setVisibility(View.VISIBLE);
					return;
				}
				JSONObject nullJson = JSONUtil.strToJson(responseInfo.result);
				if (nullJson == null) {
					request_error_layout.setVisibility(View.VISIBLE);
					return;
				}
				// Only a "code" of "0" counts as success; any other value, or a missing one, shows
				// the error layout.
				if (!"0".equals(nullJson.optString("code"))) {
					request_error_layout.setVisibility(View.VISIBLE);
					return;
				}
				phoneFriendBean = AnalysisJsonUtil
						.getMyPhoneFriendList(responseInfo.result);
				initListView(false);
			}
		});

	}

	/**
	 * 初始化通讯录
	 */

	private void initListView(boolean isSearchView) {
		// A new array is all zeros, so counts from the previous rebuild never carry over.
		counts = new int[sections.length];
		// 如果是搜索列表，就不再初始化数据了
		if (!isSearchView) {
			friendList.clear();

			// 这里需要先添加“达人”的个数
			if (phoneFriendBean != null && phoneFriendBean.size() != 0) {
				// friendList was just cleared, so this sets 0. sections[0] ends in a space and can
				// never equal a one-character letter, so counts[0] stays 0 in both branches.
				counts[0] = friendList.size();
				friendList.addAll(phoneFriendBean);
			}

			for (PhoneFriendBean hotCity : friendList) {
				// Example: names whose first letters convert to A, A and C give counts[1] = 2 and
				// counts[3] = 1. A letter not found in sections, such as a digit, is counted
				// nowhere.
				String firstSpell = StringUtil.converterToFirstSpell(
						hotCity.contact_name).substring(0, 1).toUpperCase();
				for (int i = 0; i < sections.length; i++) {
					if (sections[i].equals(firstSpell)) {
						counts[i]++;
						break;
					}
				}
			}
			mIndexer = new MySectionIndexer(sections, counts);
			adapter = new FriendAdapter(this, mIndexer, friendList);
		} else {
			counts[0] = 0;
			for (PhoneFriendBean hotCity : friendSearchList) {
				String firstSpell = StringUtil.converterToFirstSpell(
						hotCity.contact_name).substring(0, 1).toUpperCase();
				for (int i = 0; i < sections.length; i++) {
					if (sections[i].equals(firstSpell)) {
						counts[i]++;
						break;
					}
				}
			}

			mIndexer = new MySectionIndexer(sections, counts);
			adapter = new FriendAdapter(this, mIndexer, friendSearchList);
		}

		// The adapter is both the data source and the scroll listener, so its onScroll drives the
		// pinned header. Each rebuild also inflates a new header view.
		friend_lstView.setAdapter(adapter);
		friend_lstView.setOnScrollListener(adapter);
		headerView = (TextView) LayoutInflater.from(this).inflate(
				R.layout.list_section, friend_lstView, false);
		friend_lstView.setPinnedHeaderView(headerView);

		friend_lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long id) {
			}
		});

	}

	// 设置侧边条目的点击事件
	private void initSideBar() {
		sideBar.setOnItemClickListener(new BchatBladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (s != null && mIndexer != null) {
					// If s matches no entry of sections, position stays 0 and the jump goes to the
					// first section.
					int position = 0;
					for (int i = 0; i < sections.length; i++) {
						if (sections[i].equals(s)) {
							position = i;
							break;
						}
					}

					int section = mIndexer.getPositionForSection(position);
					// A result of -1 from the indexer is taken as "nothing to jump to" and leaves
					// the list as it is.
					if (section != -1) {
						friend_lstView.setAdapter(adapter);
						friend_lstView.setSelection(section);
					}
				}
			}
		});
	}

	/**
	 * 邀请
	 */
	private void smsInvite(final int position, String phongName) {
		String url = "http://app-api.example/new/api/index.php/user_relate_api/sms_invite?uid={0}&phone={1}";
		url = MessageFormat.format(url, uid, phongName);
		url = StringUtil.addUrlVersion(this, url);
		// Built with 20000 as its timeout; only the default cache expiry is zeroed here.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					public void onStart() {
						MUToast.makeText(PhoneFriendDataActivity.this,
								"开始发送邀请...", Toast.LENGTH_SHORT).show();
					}

					public void onFailure(HttpException error, String msg) {
						MUToast.makeText(PhoneFriendDataActivity.this,
								"发送邀请失败", Toast.LENGTH_SHORT).show();
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						// A null result shows no toast at all.
						if (responseInfo.result != null) {
							try {
								JSONObject jo = new JSONObject(
										responseInfo.result);
								String resCode = jo.getString("code");

								// Codes other than "-1" and "0" show no message.
								if (resCode.equals("-1")) {
									MUToast.makeText(
											PhoneFriendDataActivity.this,
											"发送邀请失败", Toast.LENGTH_SHORT)
											.show();

								} else if (resCode.equals("0")) {
									MUToast.makeText(
											PhoneFriendDataActivity.this,
											"发送邀请成功", Toast.LENGTH_SHORT)
											.show();

								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// Runs whenever result was non-null, even after a JSONException;
							// status is not changed by an invite.
							adapter.notifyDataSetChanged();
						}
					}
				});
	}

	CommonDialog ydDialog = null;

	/**
	 * 添加，取消关注
	 */
	private void attHttp(final int position, String id, final String aFlag) {
		// The bean is taken from the adapter in use when the button is pressed, so the callback
		// updates that same object even if the list changes meanwhile.
		final PhoneFriendBean friend = (PhoneFriendBean) adapter.getItem(position);
		String url = null;

		if (aFlag.equals("att")) {
			url = "http://app-api.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}";
			url = MessageFormat.format(url, uid, id);
		} else if (aFlag.equals("no")) {
			url = "http://app-api.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}";
			url = MessageFormat.format(url, uid, id);
		}

		url = StringUtil.addUrlVersion(this, url);
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					public void onStart() {

						// The dialog text follows the same flag that chose the URL.
						if (aFlag.equals("att")) {
							ydDialog.setMessage("正在添加");
						} else if (aFlag.equals("no")) {
							ydDialog.setMessage("正在取消关注");
						}
						ydDialog.show();
					}

					public void onFailure(HttpException error, String msg) {
						ydDialog.dismiss();
						MUToast.makeText(PhoneFriendDataActivity.this, "操作失败",
								Toast.LENGTH_SHORT).show();
					}

					public void onSuccess(ResponseInfo<String> responseInfo) {
						ydDialog.dismiss();
						if (responseInfo.result != null) {

							try {
								JSONObject jo = new JSONObject(
										responseInfo.result);
								String resCode = jo.getString("code");

								if (resCode.equals("-1")) {
									MUToast.makeText(
											PhoneFriendDataActivity.this,
											"操作失败", Toast.LENGTH_SHORT).show();

								} else if (resCode.equals("0")) {
									// Status "2" makes getView label the button 已关注 and "1" labels
									// it 添加, so the next click sends the opposite request.
									if (aFlag.equals("att")) {
										friend.status = "2";
										MUToast.makeText(
												PhoneFriendDataActivity.this,
												"添加成功", Toast.LENGTH_SHORT)
												.show();
									} else if (aFlag.equals("no")) {
										friend.status = "1";
										MUToast.makeText(
												PhoneFriendDataActivity.this,
												"取消关注成功",
												Toast.LENGTH_SHORT).show();
									}

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// Rebinds the rows so the button label reflects the new status.
							adapter.notifyDataSetChanged();
						}
					}

					// Also dismisses the dialog when the request stops without success or failure.
					public void onStopped() {
						ydDialog.dismiss();
					}

				});
	}

	/**
	 * Binds the rows of whichever list it was built with, and uses the same indexer to decide the
	 * inline catalog headers, the pinned header state and its title.
	 */
	class FriendAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
			AbsListView.OnScrollListener {
		/**
		 * Starts at -1 and is only set back to -1 in this code; a non -1 value matching the
		 * position makes getPinnedHeaderState return 0.
		 */
		private int mLocationPosition = -1;

		/**
		 * Shadows the activity's friendList and may point to friendSearchList instead.
		 */
		ArrayList<PhoneFriendBean> friendList = null;
		private Context mContext;
		MySectionIndexer mIndexer;

		public FriendAdapter(Context context, MySectionIndexer indexer,
				ArrayList<PhoneFriendBean> friendList) {
			this.friendList = friendList;
			mContext = context;
			mIndexer = indexer;

		}

		@Override
		public int getCount() {
			return friendList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Copied into a final local so the click listeners below can capture it.
			final int position0 = position;
			final PhoneFriendBean bean = friendList.get(position0);
			BrandViewHolder viewHolder;
			// A new row view is inflated only when no recycled one is offered; its child views are
			// cached in a holder stored as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.bchat_phone_contact_item, null);

				viewHolder = new BrandViewHolder();
				viewHolder.tvCatalog = (TextView) convertView
						.findViewById(R.id.contactitem_catalog);
				viewHolder.product_txt_brand_title = (TextView) convertView
						.findViewById(R.id.product_txt_brand_title);
				viewHolder.avatar = (ImageView) convertView
						.findViewById(R.id.avatar);
				viewHolder.phone_friend_add = (Button) convertView
						.findViewById(R.id.phone_friend_add);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (BrandViewHolder) convertView.getTag();

			}

			// The catalog shows only on the first row of a section. Example: rows 0 and 1 in A and
			// row 2 in C give headers on rows 0 and 2. Its text is recomputed from the name, not
			// read from sections.
			int section = mIndexer.getSectionForPosition(position0);
			if (mIndexer.getPositionForSection(section) == position0) {
				viewHolder.tvCatalog.setVisibility(View.VISIBLE);
				viewHolder.tvCatalog.setText(StringUtil
						.converterToFirstSpell(bean.contact_name)
						.substring(0, 1).toUpperCase());
			} else {
				viewHolder.tvCatalog.setVisibility(View.GONE);
			}

			viewHolder.product_txt_brand_title.setText(bean.contact_name);
			viewHolder.product_txt_brand_title
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Opens the profile only for contacts with a non-empty uid.
							if (bean.uid != null && !bean.uid.equals("")) {
								Intent intent = new Intent(
										PhoneFriendDataActivity.this,
										UserPerHomePageActivity.class);
								intent.putExtra("otheruid", bean.uid);

								startActivity(intent);
							}

						}

					});
			// "0" is invite, "1" is follow, "2" is already followed; any other status leaves
			// whatever label the recycled view last had.
			if (bean.status.equals("0")) {
				viewHolder.phone_friend_add.setText("邀请");
			}

			if (bean.status.equals("1")) {
				viewHolder.phone_friend_add.setText("添加");
			}

			if (bean.status.equals("2")) {
				viewHolder.phone_friend_add.setText("已关注");
			}

			// The label is read once at bind time and the click chooses its request from it, so a
			// status change takes effect only after the row is bound again.
			final String phoneAddText = viewHolder.phone_friend_add.getText()
					.toString();

			viewHolder.phone_friend_add
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if (phoneAddText.equals("添加")) {
								attHttp(position0, bean.uid, "att");
							}
							if (phoneAddText.equals("邀请")) {
								smsInvite(position0, bean.contact_mobile);
							}
							if (phoneAddText.equals("已关注")) {
								attHttp(position0, bean.uid, "no");
							}
						}
					});
			adapter.notifyDataSetChanged();
			return convertView;

		}

		@Override
		public int getPinnedHeaderState(int position) {
			// Example: if the next section starts at row 2, position 1 returns 2 and position 0
			// returns 1. Negative positions return 0.
			int realPos = position;
			if (realPos < 0
					|| (mLocationPosition != -1 && mLocationPosition == realPos)) {
				return 0;
			}

			mLocationPosition = -1;
			int section = mIndexer.getSectionForPosition(realPos);
			// Only a next-section start other than -1 can yield 2, so rows of the last section
			// return 1.
			int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
			if (nextSectionPosition != -1
					&& realPos == nextSectionPosition - 1) {
				return 2;
			}

			return 1;
		}

		@Override
		public void configurePinnedHeader(View header, int position, int alpha) {
			int realPosition = position;
			int section = mIndexer.getSectionForPosition(realPosition);
			// The section is range-checked against the indexer's sections before it is used as an
			// index.
			if (section >= 0 && section < mIndexer.getSections().length) {
				String title = (String) mIndexer.getSections()[section];
				((TextView) header.findViewById(R.id.group_title)).setText(title);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only a PinnedHeaderListView can reposition its header, so other list types are
			// ignored.
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view)
						.configureHeaderView(firstVisibleItem);
			}

		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		/**
		 * Per-row cache of the child views, so findViewById runs only when a row view is first
		 * inflated.
		 */
		class BrandViewHolder {
			TextView tvCatalog;
			TextView product_txt_brand_title;
			ImageView avatar;
			Button phone_friend_add;

		}

	}
}
