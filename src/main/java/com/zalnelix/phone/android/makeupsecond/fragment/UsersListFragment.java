/*
 * Searches users by a keyword and shows them in a pull-to-refresh list, where each row can follow
 * or unfollow that user or open their home page. A pull-to-refresh clears the results and, if
 * keyWord is non-empty, calls GetUsersInfo, which appends each non-empty page to the static
 * usresList and refreshes the adapter. A row's follow button calls attHttp, whose reply updates
 * that row's follow_flag before the row is redrawn. isLoding and isFirstLoading pick between the
 * full-screen loading layout and the footer spinner.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserFansBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.PullToRefreshListView;
import com.zalnelix.phone.android.update.utils.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class UsersListFragment extends BaseFragment {
	View contetview;
	@ViewInject(R.id.loading_layout)
	private LinearLayout loading_layout;
	@ViewInject(R.id.request_error_layout)
	private LinearLayout request_error_layout;
	private BitmapUtils bitmapUtils = null;
	private Button users_button;
	private CommonDialog ydDialog = null;
	/**
	 * Set true in GetUsersInfo's onStart and false when its request ends; onRefresh starts no new
	 * search while it is true.
	 */
	private boolean isLoding = false;
	/**
	 * Stays false until the first successful search, so only the first request shows the
	 * full-screen loading layout.
	 */
	private boolean isFirstLoading = false;
	/**
	 * Static, so every instance of this fragment class shares one list view; it holds the view
	 * bound by the most recent onCreateView.
	 */
	public  static PullToRefreshListView users_list;
	private LinearLayout new_bottom_load_layout;
	/**
	 * Must be set before a refresh; while it is null or empty, onRefresh clears the list but sends
	 * no request.
	 */
	public String keyWord=null;
	String flag;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// initViews must run before initDate, because bindAdapter uses users_list, which initViews
		// binds.
		contetview = inflater.inflate(R.layout.activity_users_list,null);
		initViews();
		initDate();
		if(keyWord !=null){
			if(keyWord.equals("")){
				
			}
		}
		return contetview;
	}
	
	private void initViews() {
		loading_layout = (LinearLayout) contetview.findViewById(R.id.loading_layout);
		request_error_layout = (LinearLayout) contetview.findViewById(R.id.request_error_layout);
		// The list view comes from the fans_list id in this layout.
		users_list = (PullToRefreshListView) contetview.findViewById(R.id.fans_list);
	
	}
	
	
	private void initDate() {
		bitmapUtils = new BitmapUtils(getActivity());
		ydDialog = new CommonDialog(getActivity());
		bindAdapter();
	}


	private myUsersAdapter adapter;

	/**
	 * The footer is added after setAdapter and is only shown by GetUsersInfo's onStart when a
	 * search with a non-zero start begins.
	 */
	private void bindAdapter() {
		adapter = new myUsersAdapter();

		users_list.setAdapter(adapter);
		// 刷新头  
		users_list.onRefreshComplete();
		// 加载项  
		new_bottom_load_layout = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.bottom_load_layout, null);
		users_list.addFooterView(new_bottom_load_layout);
		
		users_list.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
		@Override
		public void onRefresh() {
				// The list is cleared before start is read, so start is always 0 here and each
				// refresh reloads from the first result.
				if (!isLoding) {
					usresList.clear();
					adapter.notifyDataSetChanged();
					int start = usresList == null ? 0 : usresList.size();
					if(keyWord!=null&&!"".equals(keyWord)){
					 // Asks for 15 rows per request.
					 GetUsersInfo(start, "15");}
				}
			}
		});
	}
 /**
  * Static, so it is shared by all instances and keeps its contents after the view is recreated;
  * the adapter reads it directly by position.
  */
 static ArrayList<UserFansBean> usresList = new ArrayList<UserFansBean>();

	class myUsersAdapter extends BaseAdapter {


		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(
						R.layout.user_fans_item_layout, null);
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
			// position indexes straight into usresList, so the list must not shrink between
			// getCount and getView.
			final UserFansBean bean = usresList.get(position);

			holder.user_name.setText(bean.nickname);

			if (bean.avatar == null || bean.avatar.equals("")) {
				holder.user_img.setImageResource(R.drawable.avatar_default);
			} else {
				bitmapUtils.display(holder.user_img, bean.avatar);
			}

			// A follow_flag of "1" or "2" shows the followed state and "0" the not-followed state;
			// any other value leaves the button as the recycled view last set it.
			if (bean.follow_flag.equals("1") || bean.follow_flag.equals("2")) {
				holder.user_att_btn.setText("已关注");
				holder.user_att_btn
						.setBackgroundResource(R.drawable.user_fans_alredy);
			} else if (bean.follow_flag.equals("0")) {
				holder.user_att_btn.setText("关注");
				holder.user_att_btn
						.setBackgroundResource(R.drawable.user_fans_no);
			}

			holder.user_att_btn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The flag is read when the user clicks, so it reflects any update attHttp has
					// made since the row was drawn.
					if (bean.follow_flag.equals("1")
							|| bean.follow_flag.equals("2")) {
						attHttp(position, bean.id, "no");
						EventHook.getInstance(getActivity()).sendEventMsg("取消关注用户" ,uid, bean.id);
					} else if (bean.follow_flag.equals("0")) {
						attHttp(position, bean.id, "att");
						EventHook.getInstance(getActivity()).sendEventMsg("关注用户" ,uid, bean.id);
					}
					// Redraws at once, but follow_flag only changes when attHttp's request
					// succeeds, so the button keeps its old state until then.
					adapter.notifyDataSetChanged();
				}

			});
			
			holder.user_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent fansIntent = new Intent(getActivity() , UserPerHomePageActivity.class);
					fansIntent.putExtra("otheruid", bean.id);
					startActivity(fansIntent);
					EventHook.getInstance(getActivity()).sendEventMsg("用户主页" ,uid, bean.id);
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
			return usresList.get(position);
		}

		@Override
		public int getCount() {
			return usresList.size();
		}
	};

	
	
	
	
	/***
	 * 根据关键字搜索用户
	 */

	public void GetUsersInfo(final int start, String row) {
		HttpUtils httpUtils = new HttpUtils(30 * 1000);
		httpUtils.configCurrentHttpCacheExpiry(0);
		String url = "http://api.cosmetics-service.example/new/api/index.php/search_api/user_search?keyword={0}&uid={1}&start={2}&row={3}&from=all";
		// The start argument is not used in the URL; the offset sent is the current usresList
		// size, e.g. 30 after two pages of 15.
		url = MessageFormat.format(url, Uri.encode(keyWord), uid,usresList.size(),row);
		url = StringUtil.addUrlVersion(getActivity(), url);
		Logger.v("sssssssss:"+url);
		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {

				// On failure, an empty list shows the error layout, while a list that already has
				// rows keeps them and shows a toast instead.
				users_list.onRefreshComplete();
				isLoding = false;
				loading_layout.setVisibility(View.GONE);
				isLoding = false;
				if (usresList == null || usresList.size() <= 0) {
					request_error_layout.setVisibility(View.VISIBLE);
				} else {
					MUToast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
				}
				new_bottom_load_layout.setVisibility(View.GONE);
			}

			@Override
			public void onStart() {
				request_error_layout.setVisibility(View.GONE);
				isLoding = true;
				// On the first request, the loading layout is shown; later, the footer shows only
				// for pages after the first (start != 0).
				if (isFirstLoading == false) {
					loading_layout.setVisibility(View.VISIBLE);
				} else {
					if (start == 0) {
						new_bottom_load_layout.setVisibility(View.GONE);
					} else {
						new_bottom_load_layout.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				users_list.onRefreshComplete();
				// Any successful response, even one with no rows, ends first-load mode for later
				// requests.
				isFirstLoading = true;
				isLoding = false;
				loading_layout.setVisibility(View.GONE);
				if(responseInfo!=null){
					Logger.v("22222222:"+responseInfo.result);						
					ArrayList<UserFansBean> fansinfos=AnalysisJsonUtil.getuserFansList(responseInfo.result);								
				  // Rows are appended, never replaced, so callers must clear usresList to start a
				  // new search. An empty page shows the error layout only when nothing is listed
				  // yet.
				  if(fansinfos!=null&&fansinfos.size()>0){
				  usresList.addAll(fansinfos);
				  adapter.notifyDataSetChanged();
				  }else{
					  if (usresList == null || usresList.size() <= 0) {
							request_error_layout.setVisibility(View.VISIBLE);
						} else {
							MUToast.makeText(getActivity(), "没有更多数据", Toast.LENGTH_SHORT).show();
						}
				  }
				  new_bottom_load_layout.setVisibility(View.GONE);
				}
			}
		});

	}

	/**
	 * aFlag "att" calls add_follow and "no" calls cancel_follow, both with uid as the source and
	 * uid_to as the target; position is the row to update when the server replies.
	 */
	private void attHttp(final int position, String uid_to, final String aFlag) {
		String url = null;
		if (aFlag.equals("att")) {
			url = "http://api.cosmetics-service.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}";
			url = MessageFormat.format(url, uid, uid_to);
		} else if (aFlag.equals("no")) {
			url = "http://api.cosmetics-service.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}";
			url = MessageFormat.format(url, uid, uid_to);
		}
		
		url = StringUtil.addUrlVersion(getActivity(), url);
		// Uses the HttpUtils from HttpHelper and sets both the current and default cache expiry to
		// 0, so follow state is always fetched fresh.
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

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
				MUToast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				ydDialog.dismiss();
				if (responseInfo.result != null) {
					try {
						// Only the "code" field is read. "-1" shows a failure toast, "0" updates
						// the row, and any other code changes nothing.
						String code = new JSONObject(responseInfo.result).getString("code");
						if (code.equals("-1")) {
							MUToast.makeText(getActivity(), "操作失败", Toast.LENGTH_SHORT).show();
						} else if (code.equals("0")) {
							if (aFlag.equals("att")) {
								// Stored as "1", which getView and the click handler treat as
								// followed; cancelling stores "0".
								usresList.get(position).follow_flag = "1";
								MUToast.makeText(getActivity(), "关注成功",Toast.LENGTH_SHORT).show();
							} else if (aFlag.equals("no")) {
								MUToast.makeText(getActivity(), "取消关注成功", Toast.LENGTH_SHORT).show();
								usresList.get(position).follow_flag = "0";
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs after every reply, including unparseable ones, so the row always redraws
				// from its current follow_flag.
				adapter.notifyDataSetChanged();
			}

			// Closes the progress dialog if the request is stopped, since neither onSuccess nor
			// onFailure would run to close it.
			public void onStopped() {
				ydDialog.dismiss();
			};

		});

	}
	
	/**
	 * Cached on each row view through setTag, so a recycled row skips its findViewById lookups.
	 */
	private class ViewHolder {
		ImageView user_img;
		TextView user_name;
		Button user_att_btn;
	}

}
