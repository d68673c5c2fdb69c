/*
 * Shows the logged-in user's pending friend-verification requests in a paged list, accepts a
 * request when its row is tapped, and offers a popup to clear them all. onCreate reads the stored
 * user id into uid, starts the first page request, then sets up the title bar and the list.
 * Scrolling to the footer fetches the next page, using sum as the offset and isLoading and isOver
 * as guards. The list, accept and clear calls each send a GET through HttpUtils and then change
 * proveList, the same ArrayList the adapter reads, followed by notifyDataSetChanged.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.bchat.adapter.ProvePopAdapter;
import com.zalnelix.phone.android.makeupsecond.bchat.bean.ProveFriendBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 验证界面
 */

public class ProveFriendActivity extends BaseActivity {

	/**
	 * 标题
	 */
	@ViewInject(R.id.title_txt)
	private TextView title_tv;
	/**
	 * 返回箭头
	 */
	@ViewInject(R.id.main_reload)
	private ImageButton back_btn;
	/**
	 * 清空按钮
	 */
	@ViewInject(R.id.right_btn)
	private Button clear_btn;
	/**
	 * 验证的列表
	 */
	@ViewInject(R.id.provef_listview)
	private ListView provef_lv;
	
	/**
	 * Full-screen loading view, shown by getProveList only while the list is still empty.
	 */
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;// loading加载布局
	@ViewInject(R.id.main_layout)
	LinearLayout main_layout; // 全部布局
	/**
	 * Footer row inflated in initListview and shown by getProveList when a later page is loading.
	 */
	LinearLayout hot_bottom_load_layout = null;
	/**
	 * 验证例表
	 */
	private ArrayList<ProveFriendBean> proveList = new ArrayList<ProveFriendBean>();
	/**
	 * 验证的适配器
	 */
	private ProveListAdapter proveAdapter;
	/**
	 * 清空PopupWindow
	 */
	private PopupWindow provepop;
	/**
	 * Set once the server answers code -1 while rows are already shown; after that, scrolling no
	 * longer requests pages.
	 */
	private boolean isOver; //是否已加载完全部数据
	/**
	 * Number of rows loaded so far, used as the start offset of the next page request.
	 */
	int sum=0;
	/**
	 * True from the moment a page request is sent until it succeeds or fails, so a second scroll
	 * event cannot start a duplicate request.
	 */
	private boolean isLoading; //是否正在加载
	
	@OnClick(R.id.right_btn)
	public void clear(View v){
		// initCommentpop builds a new PopupWindow on every click, and showAtLocation then places
		// it at the bottom of main_layout, raised by 10 pixels.
		initCommentpop();
		if(provepop.isShowing()){
			provepop.dismiss();
		}else{
		provepop.showAtLocation(main_layout, Gravity.BOTTOM, 0, 10);}
	}
	
	@OnClick(R.id.main_reload)
	public void back(View v){
		this.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bchat_provef);
		ViewUtils.inject(this);
		// The stored login id goes into every request URL, so it must be read before getProveList
		// runs.
		uid=PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		// Only sends the request; the onSuccess callback that uses proveAdapter runs once the
		// response arrives.
		getProveList(true);
		initTitle();
		initListview();
	}

	private void initTitle() {
		clear_btn.setVisibility(View.VISIBLE);
		back_btn.setVisibility(View.VISIBLE);
		title_tv.setText("好友验证");
		clear_btn.setText("清空");
	}

	/**
	 * 初始化listview
	 */
	private void initListview() {
		proveAdapter = new ProveListAdapter(proveList, this);
		provef_lv.setAdapter(proveAdapter);
		hot_bottom_load_layout = (LinearLayout) getLayoutInflater().inflate(
				R.layout.bottom_load_layout, null);
		provef_lv.addFooterView(hot_bottom_load_layout);
		provef_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 已经滚动到最后一页
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !isOver && !isLoading) {
					getProveList(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		//给listView条目设置点击事件，点击条目同意添加该用户为好友，并从验证列表中移除
		provef_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 点到底部加载布局时不处理
				if (arg2 >= proveList.size()) {
					return;
				}
				// addProveFriend finds the row to remove by this id when the server confirms.
				addProveFriend(proveList.get(arg2).id, arg2);
			}
			
		});
	}

	/**
	 * 清空列表的popupwindow
	 */
	private void initCommentpop() {
		ListView more_lv = new ListView(getApplicationContext());
		more_lv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		more_lv.setBackgroundResource(R.color.white);
		more_lv.setCacheColorHint(0);
		more_lv.setDividerHeight(0);
		more_lv.setSelector(R.drawable.list_selector);
		more_lv.setPadding(0, 3, 0, 3);
		ArrayList<String> list = new ArrayList<String>();
		list.add("确定清空所有好友验证记录吗？");
		list.add("确定");
		list.add("取消");

		ProvePopAdapter popAdapter = new ProvePopAdapter(
				this, list);
		more_lv.setAdapter(popAdapter);
		// Measuring with zero, that is UNSPECIFIED, specs gives the list its content width, which
		// is then used as the popup's width.
		more_lv.measure(0, 0);
		more_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				//判断点到的item是否为“确定”
				String select = (String) arg0.getItemAtPosition(arg2);
				// equals is needed here because the prompt row also begins with "确定", so a tap on
				// the prompt text must not clear the list.
				if (select.equals("确定")) {
					deleteProves();
					provepop.dismiss();
				}
				//判断点到的item是否为“取消”
				if (select.contains("取消")) {
					provepop.dismiss();
				}
			}
		});

		// The window is focusable, and a background drawable is set below so that the PopupWindow
		// can be dismissed by touching outside it.
		provepop = new PopupWindow(more_lv, more_lv.getMeasuredWidth(),
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		provepop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.no));

	}



	/**
	 * 清空好友验证列表
	 */
	private void deleteProves() {
		// Asks the server to hide all pending requests for uid; the local list is emptied only if
		// the reply's code is "0".
		final String requestUrl = "http://api.example/new/api/index.php/user_relate_api/hide_my_follow_request?uid=" + uid;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				MUToast.makeText(ProveFriendActivity.this, "清空验证列表失败", 1000).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				if (arg0.result!=null) {
					try {
						String code = new JSONObject(arg0.result).getString("code");
						if (code.equals("0")) {
							MUToast.makeText(ProveFriendActivity.this, "验证列表已清空",
									1000).show();
							proveList.clear();
							proveAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				}else{
					MUToast.makeText(ProveFriendActivity.this, "清空验证列表失败", 1000).show();
				}
			}

		});
	}

	/**
	 * 从服务器获取验证列表
	 * @param ref
	 */
	private void getProveList(final boolean ref) {
		isLoading = true;
		// A refresh starts at 0, and a page load starts at sum; for example, after two pages sum
		// is 20, so the request asks for start=20 and row=10.
		int start = 0;
		if(ref)
			start = 0;
		else
			start=sum;
		int row = 10;
		String requestUrl = "http://api.example/new/api/index.php/user_relate_api/my_follow_request?uid={0}&start={1}&row={2}";
		requestUrl = MessageFormat.format(requestUrl,uid, start, row);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						isLoading = false;
						loading_layout.setVisibility(View.GONE);
						MUToast.makeText(ProveFriendActivity.this, "获取验证列表失败", 1500).show();
					}
					
					@Override
					public void onStart() {
						super.onStart();
						// The full-screen loader is used for the first load and the footer for
						// later pages.
						if (proveList.size() == 0) {
							loading_layout.setVisibility(View.VISIBLE);
						} else {
							hot_bottom_load_layout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						isLoading = false;
						loading_layout.setVisibility(View.GONE);
						if (arg0.result != null) {
							JSONObject jsons = null;
							String data=null;
							try {
								jsons = new JSONObject(arg0.result);
								String code = jsons.getString("code");
								// Code -1 means the server has no rows to send: with rows already
								// shown it marks the end of the list, and otherwise it shows the
								// empty message, and both paths return before data is read.
								if(code.equals("-1")){
									if (proveList.size()>0) {
										isOver=true;
										MUToast.makeText(getApplicationContext(), "没有更多数据",1000).show();
										return;
									}else{
										MUToast.makeText(getApplicationContext(), "没有验证信息",1000).show();
										return;
									}
								}
								data = jsons.getJSONArray("data").toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							// If the JSON failed to parse or had no data array, the method stops
							// without changing the list.
							if (jsons == null || data == null) {
								return;
							}
							Gson gson = new Gson();
							ProveFriendBean[] bean = gson.fromJson(data,ProveFriendBean[].class);
							List<ProveFriendBean> pfblist = new ArrayList<ProveFriendBean>();
							for (ProveFriendBean message : bean) {
								pfblist.add(message);
							}
							if (pfblist.size()>0) {
								// A refresh replaces the rows and sets sum to the new size, while
								// a page load appends them, so 10 shown plus 7 received gives sum
								// 17. An empty array changes nothing and leaves isOver false.
								if(ref){
									proveList.clear();
									proveAdapter.notifyDataSetChanged();
									proveList.addAll(pfblist);
									proveAdapter.notifyDataSetChanged();
									sum=proveList.size();
								}else{
								proveList.addAll(pfblist);
								proveAdapter.notifyDataSetChanged();
								sum+=pfblist.size();
								}
							}
						}
					}
				});

	}

	/**
	 * 通过后，添加验证列表中的用户为好友
	 */
	private void addProveFriend(final String toId, final int posotion) {
		String requestUrl = "http://api.example/new/api/index.php/user_relate_api/add_follow?uid_from=" + uid
				+ "&uid_to=" + toId;
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, requestUrl,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						
						MUToast.makeText(ProveFriendActivity.this, "添加好友失败!", 1500).show();
					}


					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						JSONObject jsons = null;
						String data=null;
						try {
							// A code of -1 counts as a failure; otherwise the method treats the
							// request as accepted only if the data string contains "success".
							jsons = new JSONObject(arg0.result);
							String code = jsons.getString("code");
							if(code.equals("-1")){
								MUToast.makeText(ProveFriendActivity.this, "添加好友失败", 1500).show();
								return;
							}
							data = jsons.getString("data");
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (jsons == null || data == null) {
							return;
						}
						if(data.contains("success")){
							MUToast.makeText(ProveFriendActivity.this, "添加好友成功", 1500).show();
							// The row is found by its id and not by the tapped index, so the right
							// entry is removed even if the list changed while the request was in
							// flight.
							for (int i = 0; i < proveList.size(); i++) {
								if (toId.equals(proveList.get(i).id)) {
									proveList.remove(i);
									break;
								}
							}
							proveAdapter.notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * 验证适配器
	 * 
	 */
	class ProveListAdapter extends BaseAdapter {

		/**
		 * This is the activity's proveList reference itself, so every change the activity makes
		 * appears after notifyDataSetChanged.
		 */
		ArrayList<ProveFriendBean> list;
		Context context;

		public ProveListAdapter(ArrayList<ProveFriendBean> list, Context context) {
			this.context = context;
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
			// The row position serves as the item id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ProveFriendBean bean = (ProveFriendBean) getItem(position);
			LayoutInflater inflater = (LayoutInflater) context// 先加载布局
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// New rows are inflated once and keep their child views in a ProveHolder tag, and
			// recycled rows reuse that holder.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.bchat_friend_yanzheng_item, null);
				ProveHolder ph = new ProveHolder();
				ph.nickname_tv = (TextView) convertView.findViewById(R.id.provef_nickname_textView);
				ph.avert_img = (ImageView) convertView.findViewById(R.id.provef_avatar_imageView);
				convertView.setTag(ph);
			}
			ProveHolder ph = (ProveHolder) convertView.getTag();
			ph.nickname_tv.setText(bean.nickname);
			ImageLoader.getInstance().displayImage(bean.avatar, ph.avert_img);
			// The listener is set again on every bind, so a recycled row always opens the profile
			// of the user it currently shows, passed as otheruid.
			ph.avert_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,UserPerHomePageActivity.class);
					intent.putExtra("otheruid", bean.id);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			return convertView;
		}

		class ProveHolder {
			ImageView avert_img;
			TextView nickname_tv;
		}

	}
}
