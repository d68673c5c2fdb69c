/*
 * Shows the signed-in user's followed accounts as a list grouped by the first letter of each
 * nickname, so one can be picked and returned to the calling activity. onCreate loads the list
 * over HTTP, sorts it and builds a section indexer plus FriendAdapter in initListview; typing in
 * the search box rebuilds both from a filtered copy. The letter sidebar and the pinned header both
 * read the current mIndexer, which initListview replaces on every rebuild. Tapping a row puts the
 * nickname and id into the result and finishes.
 */
package com.zalnelix.phone.android.makeupsecond.message.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.bchat.view.BchatBladeView;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserFansBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MySectionIndexer;
import com.zalnelix.phone.android.makeupsecond.view.PinnedHeaderListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.MessageFormat;
import java.util.ArrayList;

public class MentionFriendActivity extends BaseActivity{
	@ViewInject(R.id.friend_lstView)
	PinnedHeaderListView friend_lstView;
	TextView headerView;
	ImageLoader imageLoader;
	private DisplayImageOptions optionsAvatar;
	/**
	 * Row count per section, parallel to sections; rebuilt by each initListview call.
	 */
	private int[] counts;
	ArrayList<UserFansBean> attlist = new ArrayList<UserFansBean>();
	/**
	 * Search results; filled by initSearchData from attlist, and in search mode also the very list
	 * the adapter shows.
	 */
	ArrayList<UserFansBean> attSearchlist = new ArrayList<UserFansBean>();
	private MySectionIndexer mIndexer;
	FriendAdapter adapter = null;
	/**
	 * 设置右边的栏目NAME
	 */
	private String[] sections = { "达人", "A", "B", "C", "D", "E", "F", "G", "H", "I",
	"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W",
	"X", "Y", "Z", };
	/**
	 * Lined up with sections by index: letter A is index 1 in both, so indexOf on this string
	 * gives the section number; index 0 collects everything else.
	 */
	private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
	@ViewInject(R.id.loading_layout)
	private LinearLayout loading_layout;
	@ViewInject(R.id.request_error_layout)
	private LinearLayout request_error_layout;
	@ViewInject(R.id.search_autoCompleteTextView)
	private AutoCompleteTextView search_autoCompleteTextView;
	@ViewInject(R.id.sideBar)
	private BchatBladeView sideBar;
	String flag = "";
	WindowManager.LayoutParams params;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bchat_contact_user);
		ViewUtils.inject(this);
		imageLoader = ImageLoader.getInstance();
		optionsAvatar = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.avatar_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
		// The sidebar starts hidden when no soft input state is set for the window, and visible
		// otherwise; scrolling or touching the list shows it again.
		flag = getIntent().getStringExtra("flag");
		params = getWindow().getAttributes();
		if(params.softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED){
			findViewById(R.id.sideBar).setVisibility(View.GONE); 	
		}else{
			findViewById(R.id.sideBar).setVisibility(View.VISIBLE); 
		}
		// The view setup must run before the search and sidebar listeners are attached.
		initView();
		initData();
		initSearch();
		initSideBar();
	}
	private void initSideBar() {
		Log.d("liufeng", "zhixing====1");
		// Maps a tapped label to its section index, then scrolls to that section's first row; a
		// label matching no section falls back to section 0, and a position of -1 leaves the list
		// where it is.
		sideBar.setOnItemClickListener(new BchatBladeView.OnItemClickListener() {
			@Override
			public void onItemClick(String s) {
				if (s != null) {
					int sesion = 0;
					for (int i = 0; i < sections.length; i++) {
						if (sections[i].equals(s)) {
							sesion = i;
							break;
						}
					}
					Log.d("liufeng", "sesion====" + sesion);
					int posion = mIndexer.getPositionForSection(sesion);
					Log.d("liufeng", "posion====" + posion);
					if (posion != -1) {
						Log.d("liufeng", "zhixing====");
						friend_lstView.setSelection(posion);
					}
				}

			}
		});
	}
	/**
	 * Each text change rebuilds the list: any non-empty text filters it, and an emptied box
	 * restores the full list.
	 */
	private void initSearch() {
		search_autoCompleteTextView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s != null && !"".equals(s.toString())){
					initSearchData(s.toString());
				}else{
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
		search_autoCompleteTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.sideBar).setVisibility(View.GONE); 
			}
		});
	}
	/**
	 * Filters by plain substring match on nickname, case-sensitive, skipping null entries or
	 * nicknames.
	 */
	protected void initSearchData(String s) {
		if(s != null){
			// In search mode the adapter holds this same list object, so clearing it empties the
			// shown data; the notify keeps the list view in step before the refill.
			attSearchlist.clear();
			if(adapter != null){
				adapter.notifyDataSetChanged();
			}
			for(int i=0;i<attlist.size();i++){
				if(attlist.get(i) != null && attlist.get(i).nickname != null && attlist.get(i).nickname.contains(s)){
					attSearchlist.add(attlist.get(i));
				}
			}
			initListview(true);
		}else{
			initListview(false);
		}
	}
	private void initView() {
		setTitle("关注");
		this.initTitleBackView();
	}
	private void initData() {
		// The uid field is set outside this file; the request asks for all followed users in one
		// call.
		String url = MessageFormat.format("http://service.example/new/api/index.php/user_relate_api/my_following?uid={0}&all=1", uid);
		Log.d("liufeng","====" + url);
		url = StringUtil.addUrlVersion(this, url);
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		// Both current and default cache expiry are zero, so each visit requests a fresh list.
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		// 获取关注用户开始
		httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
			@Override
			public void onStart() {
				loading_layout.setVisibility(View.VISIBLE);
				super.onStart();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				loading_layout.setVisibility(View.GONE);
				request_error_layout.setVisibility(View.VISIBLE);	
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading_layout.setVisibility(View.GONE);
				// A non-empty parse replaces attlist and rebuilds the full view; an empty or
				// unparsed list leaves the old content and shows no message, while a null body
				// shows a toast.
				if (responseInfo.result != null) {
					ArrayList<UserFansBean> fansinfos = AnalysisJsonUtil.getuserFansList(responseInfo.result);
					if (fansinfos != null && fansinfos.size()>0) {
						attlist.clear();
						
						/**
						 * 排序
						 */
						attlist.addAll(sortArr(fansinfos));
						initListview(false);
					}
				} else {
					MUToast.makeText(MentionFriendActivity.this, "加载关注列表失败", 1000).show();
				}
			}
		});
		//获取关注用户结束
	}
	/**
	 * Counts rows per section from each nickname's first spelled letter, builds a new indexer and
	 * adapter, and attaches them with fresh listeners; runs again after every load or search
	 * change.
	 */
	protected void initListview(boolean is_searchData) {

			counts = new int[sections.length];
			if(!is_searchData){

				counts[0] = 0;
				for (UserFansBean bean : attlist) {
					// Example: "Bob" gives "B", index 2 in ALL_CHARACTER, so counts[2] is raised,
					// matching sections[2]; a nickname starting with "9" gives -1 and is counted
					// under section 0.
					String catalog = StringUtil.converterToFirstSpell(
							bean.nickname).substring(0, 1).toUpperCase();
					// "#" is found at index 0, so it also lands in section 0.
					int fubiao = ALL_CHARACTER.indexOf(catalog);
					if (fubiao < 0) {
						fubiao = 0;
					}
					
					counts[fubiao]++;
				}
				mIndexer = new MySectionIndexer(sections, counts);

				adapter = new FriendAdapter(this, mIndexer,attlist);
			}else{
				counts[0] = 0;
				for (UserFansBean bean : attSearchlist) {
					String catalog = StringUtil.converterToFirstSpell(
							bean.nickname).substring(0, 1).toUpperCase();
					// As in the full list, a first letter that matches no section name counts
					// toward section 0.
					for (int j = 0; j < sections.length; j++) {
						// Same mapping done by name: a letter equal to a section name counts
						// there, and a catalog at index 0 or missing from ALL_CHARACTER counts
						// toward section 0.
						if (sections[j].equals(catalog) || (j == 0 && ALL_CHARACTER.indexOf(catalog) <= 0)) {
							counts[j]++;
							break;
						}
					}
					
				}
				mIndexer = new MySectionIndexer(sections, counts);

				// sortArr sorts attSearchlist in place and returns it, so the adapter and the
				// search list are one object.
				adapter = new FriendAdapter(this, mIndexer,sortArr(attSearchlist));				
			}
			
			friend_lstView.setAdapter(adapter);
			// Only one scroll listener is kept, so the one set below replaces the adapter; the
			// adapter's onScroll is then reached only through the forwarding call.
			friend_lstView.setOnScrollListener(adapter);
			headerView = (TextView) LayoutInflater.from(this).inflate(R.layout.list_section, friend_lstView, false);
			friend_lstView.setPinnedHeaderView(headerView);
			
			friend_lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> adapterview, View view, int position, long id) {
					// The item comes from the adapter in use, so in search mode the position
					// indexes the filtered list.
					UserFansBean bean= (UserFansBean) adapterview.getAdapter().getItem(position);
					Intent mIntent = new Intent();
					mIntent.putExtra("nickname",bean.nickname);
					mIntent.putExtra("friendid",bean.id);
					// The caller reads "nickname" and "friendid" from this result intent.
					setResult(RESULT_OK,mIntent);
					finish();
				}
			});
			friend_lstView.setOnScrollListener(new AbsListView.OnScrollListener() {
				
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					findViewById(R.id.sideBar).setVisibility(View.VISIBLE); 
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
					findViewById(R.id.sideBar).setVisibility(View.VISIBLE); 
					adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
				}
			});
			friend_lstView.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					findViewById(R.id.sideBar).setVisibility(View.VISIBLE); 
					// Returning false lets the list handle the touch as usual.
					return false;
				}
			});
	}
	
	/**
	 * Exchange sort by first spelled letter only, mutating and returning the given list; order
	 * among names sharing a letter follows the swaps. Example: ["Cat","Ann"] compares "C" to "A",
	 * which is greater, so the two change places giving ["Ann","Cat"].
	 */
	public ArrayList<UserFansBean> sortArr(ArrayList<UserFansBean> list) {
		for (int i = 0; i < list.size()-1; i++) {
			for (int j = i + 1; j < list.size(); j++) {
				String info_i = StringUtil.converterToFirstSpell(
						list.get(i).nickname).substring(0, 1).toUpperCase();
				
				String info_j = StringUtil.converterToFirstSpell(
						list.get(j).nickname).substring(0, 1).toUpperCase();

				if (info_i.compareTo(info_j)>0) {
					UserFansBean sort_bean1 = list.get(i);
					UserFansBean sort_bean2 = list.get(j);

					// i is below j, so removing and reinserting at i leaves j pointing at the same
					// slot for the second exchange.
					list.remove(i);
					list.add(i, sort_bean2);
					list.remove(j);
					list.add(j, sort_bean1);
				}
			}
		}
		return list;
	}
	/**
	 * 显示名字列表
	 */
	class FriendAdapter extends BaseAdapter implements
	PinnedHeaderListView.PinnedHeaderAdapter, AbsListView.OnScrollListener {
		/**
		 * Reset to -1 on each header state query.
		 */
		private int mLocationPosition = -1;

		Context context;
		ArrayList<UserFansBean> list;
		MySectionIndexer mIndexer;
		public FriendAdapter(Context context, MySectionIndexer indexer,
				ArrayList<UserFansBean> list) {
			this.context = context;
			this.list = list;
			this.mIndexer = indexer;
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
			BrandViewHolder holder;
			UserFansBean bean = list.get(position);
			// 如果缓存convertView为空，则需要创建View

			if (convertView == null) {
				// Rows are inflated once and reused through the tag holder, so every branch below
				// must set each field.
				convertView = LayoutInflater.from(context).inflate( R.layout.bchat_contact_item, null);
				holder = new BrandViewHolder();
				holder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
				holder.product_txt_brand_title = (TextView) convertView.findViewById(R.id.product_txt_brand_title);
				holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
				convertView.setTag(holder);
			} else {
				holder = (BrandViewHolder) convertView.getTag();
			}
			// Only the first row of a section shows the catalog label; the text comes from the
			// row's own nickname, so a "#" row in section 0 shows "#".
			int section = mIndexer.getSectionForPosition(position);
			Log.d("mytest", "mIndexer" + mIndexer.getPositionForSection(section));

			// 如果这个item是它代表的部分中的第一个，然后把它的部分名称设置为可见
			if(mIndexer.getPositionForSection(section) == position) {
				holder.tvCatalog.setVisibility(View.VISIBLE);
				String catalog = StringUtil.converterToFirstSpell(bean.nickname).substring(0, 1).toUpperCase();
				holder.tvCatalog.setText(catalog);
			} else {
				holder.tvCatalog.setVisibility(View.GONE);
			}
			imageLoader.displayImage(bean.avatar, holder.avatar,optionsAvatar);
			holder.product_txt_brand_title.setText(bean.nickname);
			return convertView;
		}

		class BrandViewHolder {
			TextView tvCatalog;// 目录
			ImageView avatar;
			TextView product_txt_brand_title;
		}


		@Override
		public int getPinnedHeaderState(int position) {
			// 0: header gone, 1: header visible, 2: header pushed up
			if (position >= 0 && (mLocationPosition == -1 || mLocationPosition != position)) {
				mLocationPosition = -1;
				int section = mIndexer.getSectionForPosition(position);
				int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
				if (nextSectionPosition != -1 && position == nextSectionPosition - 1) {
					return 2;
				}
				return 1;
			}
			return 0;
		}
		@Override
		public void configurePinnedHeader(View header, int location, int alpha) {
			int section = mIndexer.getSectionForPosition(location);
			// Bounds check on section before reading its title.
			if(section>=0&&section<mIndexer.getSections().length){
				String title = (String) mIndexer.getSections()[section];
				((TextView) header.findViewById(R.id.group_title)).setText(title);
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

		}
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			// Only a PinnedHeaderListView can reposition the header for the first visible row.
			if (view instanceof PinnedHeaderListView) {
				((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
			}
		}
	}
}
