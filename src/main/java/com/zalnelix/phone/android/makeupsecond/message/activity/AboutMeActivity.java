/*
 * Shows the comments that mention the user, read from a paged remote endpoint, and lets the user
 * reply to, open or hide each one. onCreate puts a pull-to-refresh list in the layout, reads the
 * uid extra and starts the first refresh. getAboutList then fills atMeList, which the adapter
 * shows, and sumCount holds the paging offset. The flags isBoolean and isOver, shared by the
 * scroll listener and the callbacks, keep scroll-triggered loads to one at a time and stop them
 * once the data runs out. Tapping a row builds a bottom popup for that row, whose delete action
 * calls deleteComment and removes the row locally on success.
 */
package com.zalnelix.phone.android.makeupsecond.message.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.message.bean.AboutMeBean;
import com.zalnelix.phone.android.makeupsecond.message.util.AboutAdapter;
import com.zalnelix.phone.android.makeupsecond.message.util.JsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.zalnelix.phone.android.makeupsecond.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提到我的 view
 */
public class AboutMeActivity extends BaseActivity {

	@ViewInject(R.id.main_reload)//返回按钮
	ImageButton btn_back;
	@ViewInject(R.id.hotlistview)//listview
	PullToRefreshListView comment_lv;
	@ViewInject(R.id.loading_layout)//等待执行
	LinearLayout loading_layout;
	CommonDialog delDialog;
	CommonDialog deleteDialog;
	private PopupWindow aboutpop;//弹出框
	private String uid;
	private LinearLayout errorLayout;/**请求出错布局*/
	LinearLayout hot_bottom_load_layout = null;//加载更多字样布局
	private ImageLoader imageloader;/** 用于加载网络图片*/
	private int sumCount = 0;//列表个数
	private boolean isBoolean = false;///是否正在加载
	private boolean isOver = false;///没有更多的数据
	private boolean isfirst = true;
	private ArrayList<AboutMeBean> atMeList = null;///提到我的列表
	private AboutAdapter aboutAdapter;//适配器
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		// comment_layout's hotlistview is the bbdtek list that HotMentionActivity binds: this screen's own list takes its place
		View list = findViewById(R.id.hotlistview);
		((ViewGroup) list.getParent()).addView(comment_lv = new PullToRefreshListView(this, null), 0, list.getLayoutParams());
		((ViewGroup) list.getParent()).removeView(list);
		// The new list gets the old id before ViewUtils.inject runs, so the injection binds
		// comment_lv to this same instance.
		comment_lv.setId(R.id.hotlistview);
		ViewUtils.inject(this);
		btn_back.setVisibility(View.VISIBLE);
		comment_lv.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		// A missing or empty uid does not stop the screen: getAboutList and deleteComment then
		// only show a failure toast and send no request.
		uid = intent.getStringExtra("uid");//用户ID
		initTitle();//标题
		initView();//view
		initDialog();//dialog
		// isfirst is always true on a fresh onCreate, so the first load is always a refresh from
		// offset 0.
		if (isfirst) {
			getAboutList(true);
			isfirst = false;
		}
		/**
		 * 发一条通知广播
		 */
		Intent broad_intent = new Intent("com.zalnelix.phone.has.notification");
		sendBroadcast(broad_intent);
	}

	/**列表view*/
	private void initView() {
		errorLayout = (LinearLayout) findViewById(R.id.request_error_layout);
		imageloader = ImageLoader.getInstance();
		atMeList = new ArrayList<AboutMeBean>();
		comment_lv.setOnScrollListener(new PauseOnScrollListener(imageloader,true, true));
		aboutAdapter = new AboutAdapter(atMeList,this);
		comment_lv.setAdapter(aboutAdapter);
		hot_bottom_load_layout = (LinearLayout) getLayoutInflater().inflate(R.layout.bottom_load_layout, null);
		comment_lv.addFooterView(hot_bottom_load_layout);
		comment_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling stops or changes state with the last adapter position in
				// view, which includes the footer row.
				if (view.getLastVisiblePosition()==(view.getCount()-1)) {//判断是否滑到了最后
					// isBoolean is set before the request and cleared in each callback path that
					// ends the load, so repeated scroll events start only one page request.
					if (!isBoolean && !isOver) {
						isBoolean = true;
						getAboutList(false);
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

			}
		});

		// Pull-to-refresh reloads from offset 0 and clears isOver, so paging works again after the
		// end was reached.
		comment_lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getAboutList(true);
			}
		});
		comment_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// The popup is rebuilt on every tap, so each popup holds this row's bean and
				// position.
				final AboutMeBean msgBean = (AboutMeBean) arg0.getItemAtPosition(position);
				initAboutpop(msgBean,position);
				if (aboutpop.isShowing()) {
					aboutpop.dismiss();
				} else {
					aboutpop.showAtLocation(arg0, Gravity.BOTTOM, 0, 0);
				}
			}
		});

	}

	/**
	 * 初始化一个popwindow
	 * @param msgBean
	 * @param position
	 */
	private void initAboutpop(final AboutMeBean msgBean,final int position) {
		View popview = LayoutInflater.from(this).inflate(R.layout.comment_pop_item, null);
		TextView tv1 = (TextView) popview.findViewById(R.id.poptv1);
		tv1.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AboutMeBean bean = msgBean;
				if(bean != null){
					Intent intent = new Intent(AboutMeActivity.this,ArticalDetailActivity.class);
					intent.putExtra("aid", bean.article_id);
					intent.putExtra("comment_id", bean.comment_id);
					intent.putExtra("parent_comment_id", bean.parent_comment_id);
					Log.d("mytest", " bean.parent_comment_id"+ bean.parent_comment_id);
					intent.putExtra("nickname", bean.from_nickname);
					// These two flags tell the detail screen to open in reply mode for the given
					// comment.
					intent.putExtra("isRepley", true);
					intent.putExtra("showCommentLayout", true);
					startActivity(intent);
				}else{
					Toast.makeText(AboutMeActivity.this, "回复出错！", 1000).show();
				}
				aboutpop.dismiss();
			}
		});
		popview.findViewById(R.id.divider1).setVisibility(View.GONE);
		TextView tv2 = (TextView) popview.findViewById(R.id.poptv2);
		tv2.setText("查看文章");
		tv2.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				AboutMeBean bean = msgBean;
				if (bean != null) {
				Intent intent = new Intent(getApplicationContext(),ArticalDetailActivity.class);
				intent.putExtra("aid", bean.article_id);
				startActivity(intent);
				}else{
					MyToast.makeText(AboutMeActivity.this, "该文章已被删除！",1500).show();
				}
				aboutpop.dismiss();
			}
		});
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog = new CommonDialog(AboutMeActivity.this);
				deleteDialog.setTitle("提示");
				deleteDialog.setMessage("确定删除？");
				deleteDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The seq_id is sent as the server-side key, and the position is used only
						// to remove the local row once the server confirms.
						deleteComment(msgBean.seq_id, position);
						deleteDialog.dismiss();
					}
				});  
				deleteDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						deleteDialog.dismiss();
					}
				});
				deleteDialog.show();
				aboutpop.dismiss();
			}
		});
		// The popup is focusable, and it has a background drawable so that a touch outside it can
		// dismiss it.
		aboutpop = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		aboutpop.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
		aboutpop.setAnimationStyle(R.style.mystyle);
	}

	/** 删除@了我的*/
	private void deleteComment(String comment_id,final int position) {
		if (uid == null || "".equals(uid)) {
			MUToast.makeText(getApplicationContext(),"删除失败", 1000).show();
			return;
		}
		String url = MessageFormat.format("http://api.example/new/api/index.php/member_api/hide_my_mentioned?uid={0}&seq_id={1}", uid,comment_id);
		// The timeout is in milliseconds: 3 s for the delete call, while the list request below
		// allows 20 s.
		HttpUtils http = new HttpUtils(3000);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				MUToast.makeText(getApplicationContext(),"删除失败", 1000).show();
				// delDialog is created in initDialog during onCreate, so it exists before any
				// delete can be started.
				delDialog.dismiss();
			}

			@Override
			public void onStart() {
				super.onStart();
				delDialog.show();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				delDialog.dismiss();
				if ((responseInfo.result == null) || "".equals(responseInfo.result)) {
					return;
				}
				try {
					JSONObject jsons = new JSONObject(responseInfo.result);
					// A code of "-1" means failure. The row is removed only when data is exactly
					// "success", and any other reply changes nothing.
					if (jsons.getString("code").equals("-1")) {
						MUToast.makeText(AboutMeActivity.this, "删除失败", 1000).show();
					}else if(jsons.getString("data").equals("success")){
						atMeList.remove(position);
						aboutAdapter.notifyDataSetChanged();
						MUToast.makeText(AboutMeActivity.this, "删除成功!", 1000).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initDialog() {
		delDialog = new CommonDialog(this);
		delDialog.setTitle("提示");
		delDialog.setMessage("正在删除");
	}

	private void initTitle() {
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText("提到我的文章");
		ImageButton back_btn = (ImageButton) findViewById(R.id.main_reload);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
    /**
     * 获取提到我的列表
     * @param isRefresh 是否刷新
     */
	private void getAboutList(final boolean isRefresh) {
		if (uid == null || "".equals(uid)) {
			MUToast.makeText(getApplicationContext(),"查看评论失败", 1000).show();
			return;
		}
		// Refresh asks for offset 0. Paging asks from sumCount: after two pages of 10, sumCount is
		// 20, so the request uses start=20 and row=10.
		int start = 0;
		if (isRefresh) {
			start = 0;
			isOver = false;
		}else{
			start = sumCount;
		}
        int pageSize = 10;
		String url = MessageFormat.format("http://api.example/new/api/index.php/member_api/my_mentioned?uid={0}&start={1}&row={2}",uid,start,pageSize);
		HttpUtils http = new HttpUtils(20000);
		// A cache expiry of zero makes each refresh or page go to the network instead of returning
		// a cached earlier response.
		http.configCurrentHttpCacheExpiry(0L);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		Log.d("mytest","aboutme_url"+url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				loading_layout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				isBoolean = false;
				comment_lv.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
				// The full-screen loading view appears only when nothing is listed yet. The footer
				// spinner appears only for a page load onto an existing list.
				if (atMeList.size() == 0) {
					loading_layout.setVisibility(View.VISIBLE);
				}else if(!isRefresh){
					hot_bottom_load_layout.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading_layout.setVisibility(View.GONE);
				hot_bottom_load_layout.setVisibility(View.GONE);
				if ((responseInfo.result == null) || "".equals(responseInfo.result)) {
					// An empty body marks the end only when rows already exist, so an empty first
					// load does not block later scroll loads.
					if (atMeList.size() > 0) {
						isOver = true;
					}
					Toast.makeText(getApplicationContext(), "没有更多数据", 1000).show();
					isBoolean = false;
					comment_lv.onRefreshComplete();
					return;
				}
				try {
					JSONObject jsons = new JSONObject(responseInfo.result);
					// A "-1" code ends the load without setting isOver, so the next scroll to the
					// bottom asks again from the same offset.
					if (jsons.getString("code").equals("-1")) {
						MUToast.makeText(AboutMeActivity.this, "没有更多数据", 1000).show();
						isBoolean = false;
						comment_lv.onRefreshComplete();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				List<AboutMeBean> list = JsonUtil.parseAtMe(responseInfo.result);
				// The error layout appears for an empty result only when the list would end up
				// empty, that is on a refresh or on a first page.
				if (list.size() == 0 && (isRefresh || atMeList.size() == 0)) {
					errorLayout.setVisibility(View.VISIBLE);
				} else {
					errorLayout.setVisibility(View.GONE);
				}
				if (list != null) {
					if (!isRefresh) {
						atMeList.addAll(list);
						aboutAdapter.notifyDataSetChanged();
						sumCount += list.size();
					}else{
						// A refresh replaces the whole list and resets sumCount to the new row
						// count, so the next page starts right after the rows shown.
						atMeList.clear();
						aboutAdapter.notifyDataSetChanged();
						atMeList.addAll(list);
						aboutAdapter.notifyDataSetChanged();
						sumCount = atMeList.size();
						if (atMeList.size() == 0) {
							MUToast.makeText(getApplicationContext(),"暂无@我", 1000).show();
						}
					}
				}
				isBoolean = false;
				comment_lv.onRefreshComplete();
			}
		});
	}

	@Override
	protected void onPause() {
		// The delete progress dialog is closed when the screen pauses, since a pending request may
		// not have dismissed it yet.
		if(delDialog != null){
			delDialog.dismiss();
		}
		super.onPause();
		
	}
	
}
