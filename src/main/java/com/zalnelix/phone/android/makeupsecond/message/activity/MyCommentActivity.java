/*
 * Shows the comments list for the inherited uid as a pull-to-refresh list that pages ten rows at a
 * time over HTTP GET, and lets a tapped row open its article. onCreate injects the views, builds
 * the list and adapter, and starts the first refresh load. getCommentList either replaces
 * commentlist or appends to it, keeping the fields sumCount, isBoolean and isOver in step with the
 * pull gestures. Tapping a row opens a bottom popup whose choices call isArticalExists, which
 * checks the article on the server before starting ArticalDetailActivity. onDestroy cancels any
 * request still pending.
 */
package com.zalnelix.phone.android.makeupsecond.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.message.bean.MessageBean;
import com.zalnelix.phone.android.makeupsecond.message.util.CommentListAdapter;
import com.zalnelix.phone.android.makeupsecond.message.util.JsonUtil;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCommentActivity extends BaseActivity {

	@ViewInject(R.id.hotlistview)
	PullToRefreshListView comment_lv;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	/**
	 * Injected from the same view id that initTitle looks up again to attach the finish() click
	 * handler.
	 */
	@ViewInject(R.id.main_reload)
	ImageButton btn_back;
	/**
	 * Built over commentlist in initView; each change made to commentlist is followed by
	 * notifyDataSetChanged on this adapter.
	 */
	private CommentListAdapter commentListAdapter;
	ImageLoader imageloader;
	private PopupWindow commentpop;
	CommonDialog delDialog;
	CommonDialog deleteDialog;
	HttpHandler<String> getHandler;
	HttpHandler<String> delHandler;
	/**
	 * Number of rows loaded so far, sent as the start offset of the next pull-up page; a refresh
	 * resets it to the size of the first page.
	 */
	private int sumCount = 0;
	/**
	 * True while a pull-up load is in flight, so a second pull-up only closes the refresh
	 * indicator instead of sending a duplicate request.
	 */
	private boolean isBoolean = false;
	/**
	 * Set once the server returns an empty body while rows are already shown; it blocks further
	 * pull-ups until a pull-down clears it.
	 */
	private boolean isOver = false;
	private LinearLayout errorLayout;
	private boolean isfirst = true;
	
	private ArrayList<MessageBean> commentlist = null;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		ViewUtils.inject(this);
		comment_lv.setVisibility(View.VISIBLE);
		btn_back.setVisibility(View.VISIBLE);
		getIntent();
		initTitle();
		initView();
		initDialog();
		// isfirst is true on a fresh instance, so the first load always runs as a refresh starting
		// from offset 0.
		if (isfirst) {
			getCommentList(true);
			isfirst = false;
		}
		// Sends a broadcast with this fixed action string each time the screen is created, after
		// the first load has started.
		Intent broad_intent = new Intent("com.zalnelix.phone.has.notification");
        sendBroadcast(broad_intent);
	}

	private void initDialog() {
		delDialog = new CommonDialog(this);
		delDialog.setTitle("提示");
		delDialog.setMessage("正在删除");
	}

	private void initTitle() {
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText("所有评论");
		ImageButton back_btn = (ImageButton) findViewById(R.id.main_reload);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() {
		errorLayout = (LinearLayout) findViewById(R.id.request_error_layout);
		imageloader = ImageLoader.getInstance();
		commentlist = new ArrayList<MessageBean>();
		comment_lv.setOnScrollListener(new PauseOnScrollListener(imageloader,
				true, true));
		// BOTH enables pull-down (reload from offset 0) and pull-up (append the next page),
		// handled by the listener below.
		comment_lv.setMode(PullToRefreshBase.Mode.BOTH);
		commentListAdapter = new CommentListAdapter(commentlist,
				getApplicationContext(), imageloader);
		comment_lv.setAdapter(commentListAdapter);
		comment_lv
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						isOver = false;
						getCommentList(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-up is ignored while another pull-up is pending or after the end
						// has been reached; onRefreshComplete still runs so the indicator does not
						// hang.
						if (!isBoolean && !isOver) {
							isBoolean = true;
							getCommentList(false);
						} else {
							comment_lv.onRefreshComplete();
						}
					}
				});
		comment_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// The row is read through the parent's getItemAtPosition; the popup is rebuilt for
				// that bean and position on each tap.
				MessageBean msgBean = (MessageBean) parent
						.getItemAtPosition(position);
				initCommentpop(msgBean, position);
				if (commentpop.isShowing()) {
					commentpop.dismiss();
				} else {
					commentpop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
			}
		});

	}

	/**
	 * Builds the bottom popup for one comment: poptv1 opens the article with reply extras, poptv2
	 * opens it plainly, and popbt1 only closes the popup. divider1 is hidden.
	 */
	private void initCommentpop(final MessageBean msgBean, final int position) {
		final View popview = LayoutInflater.from(this).inflate(
				R.layout.comment_pop_item, null);

		TextView tv1 = (TextView) popview.findViewById(R.id.poptv1);
		View divider1=popview.findViewById(R.id.divider1);
		divider1.setVisibility(View.GONE);
		tv1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (msgBean!=null) {
					isArticalExists(msgBean, true);
				}
				commentpop.dismiss();
			}
		});
		TextView tv2 = (TextView) popview.findViewById(R.id.poptv2);
		tv2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (msgBean!=null) {
					isArticalExists(msgBean, false);
				}
				commentpop.dismiss();
			}
		});
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				commentpop.dismiss();
			}
		});
		// Focusable popup sized to full width and content height; the background drawable and
		// animation style come from resources.
		commentpop = new PopupWindow(popview, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, true);
		commentpop.setBackgroundDrawable(getResources()
				.getDrawable(R.drawable.no));
		commentpop.setAnimationStyle(R.style.mystyle);
	}

	/**
	 * Loads one page of comments. ref true reloads from offset 0 and replaces the list; false
	 * requests from sumCount and appends. For example, a refresh returning 10 rows sets sumCount
	 * to 10, and a pull-up returning 7 more sends start=10 and leaves sumCount at 17.
	 */
	private void getCommentList(boolean ref) {
		// Without a uid no request is made and only a failure toast is shown; the refresh
		// indicator is not closed on this path.
		if (uid == null || "".equals(uid)) {
			Toast.makeText(getApplicationContext(), "查看评论失败", 1000).show();
			
		} else {
			int start=0;
			int pageSize=10;
			if(ref) {
				start=0;
			}else{
				start=sumCount;
			}
			// Copied into a final local so the anonymous callback can tell a refresh from an
			// append.
			final boolean isref = ref;// 头部刷新
			String url = MessageFormat
					.format("http://api.app.example/new/api/index.php/member_api/my_article_commented"
							+ "?uid={0}&start={1}&row={2}",
							uid, start,pageSize);
			HttpUtils http = new HttpUtils(20000);
			//不做缓存
			http.configCurrentHttpCacheExpiry( 0);
			url = StringUtil.addUrlVersion(getApplicationContext(), url);
			getHandler = http.send(HttpRequest.HttpMethod.GET,
					url,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							loading_layout.setVisibility(View.GONE);
							if (responseInfo.result != null && !"".equals(responseInfo.result)) {
								try {
									JSONObject object = new JSONObject(responseInfo.result);
									String code = object.getString("code");
									// A code of "-1" ends the load without changing the list, and
									// isBoolean is reset so later pull-ups are allowed. If the
									// body cannot be read as JSON, the exception is logged and
									// parsing still continues through JsonUtil.
									if (code.equals("-1")) {
										MUToast.makeText(MyCommentActivity.this, "没有更多数据", 1000).show();
										isBoolean = false;
										comment_lv.onRefreshComplete();
										return;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
								List<MessageBean> list = JsonUtil
										.parseMessage(responseInfo.result);
								// The error layout appears only when the page is empty and either
								// this was a refresh or nothing is shown yet; an empty pull-up
								// over existing rows keeps the list visible.
								if (list.size() == 0 && (isref || commentlist.size() == 0)) {
									errorLayout.setVisibility(View.VISIBLE);
								} else {
									errorLayout.setVisibility(View.GONE);
								}
								if (list != null) {
									if (isref) {
										// On refresh, the list is cleared and then refilled, and
										// sumCount restarts at the new page size.
										commentlist.clear();
										commentListAdapter.notifyDataSetChanged();
										commentlist.addAll(list);
										commentListAdapter.notifyDataSetChanged();
										sumCount=list.size();
										if(commentlist.size()==0){
											MUToast.makeText(getApplicationContext(), "暂无评论", 1000).show();
										}
									}else{
										commentlist.addAll(list);
										commentListAdapter.notifyDataSetChanged();
										sumCount+=list.size();
									}
								}
								
								isBoolean = false;
								comment_lv.onRefreshComplete();
							} else {
								// An empty or missing body ends paging (isOver) only when rows are
								// already shown, so an empty first load can still be retried by
								// pull-up.
								if (commentlist.size() > 0) {
									isOver = true;
								}
								isBoolean = false;
								comment_lv.onRefreshComplete();
								Toast.makeText(getApplicationContext(),
										"没有更多数据", 1000).show();
							}

						}

						@Override
						public void onFailure(HttpException error, String msg) {
							// A network failure hides the spinner, shows the error layout and
							// resets isBoolean, but leaves isOver unchanged, so pull-up can be
							// tried again.
							loading_layout.setVisibility(View.GONE);
							errorLayout.setVisibility(View.VISIBLE);
							isBoolean = false;
							comment_lv.onRefreshComplete();
						}

						@Override
						public void onStart() {
							super.onStart();
							// The full-screen loading layout is shown only when the list is empty;
							// later pages rely on the pull indicator instead.
							if (commentlist.size() == 0) {
								loading_layout.setVisibility(View.VISIBLE);
							}
						}
					});
		}
	}

	/**
	 * 删除评论 hide_my_article_commented?uid&comment_id
	 * 
	 * @param comment_id
	 */
	private void deleteComment(String comment_id, final int position) {
		if (uid == null || "".equals(uid)) {
			MUToast.makeText(getApplicationContext(), "删除失败", 1000).show();
		} else {
			String url = MessageFormat.format("http://api.app.example/new/api/index.php/member_api/hide_my_article_commented"
					+ "?uid={0}&comment_id={1}", uid, comment_id);
			HttpUtils http = new HttpUtils(3000);
			url = StringUtil.addUrlVersion(getApplicationContext(), url);
			delHandler = http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							delDialog.dismiss();
							if (responseInfo.result == null
									|| "".equals(responseInfo.result)) {
							} else {
								try {
									JSONObject jsons = new JSONObject(
											responseInfo.result);
									String code = jsons.getString("code");
									if (code.equals("-1")) {
										MUToast.makeText(MyCommentActivity.this,
												"删除失败", 1000).show();
										return;
									}
									String result = jsons.getString("data");
									if (result.equals("success")) {
										commentlist.remove(position - 1);
										commentListAdapter
												.notifyDataSetChanged();
										MUToast.makeText(MyCommentActivity.this,
												"删除成功!", 1000).show();
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							MUToast.makeText(getApplicationContext(), "删除失败", 1000).show();
							delDialog.dismiss();
						}

						@Override
						public void onStart() {
							super.onStart();
							delDialog.show();
						}
					});
		}
	}
	/**
	 * Fetches the article before opening it. A null body, the text "noresult", or code "-1" shows
	 * an article-deleted toast instead of starting the detail screen. When the user is logged in,
	 * their uid is appended to the query.
	 */
	public void isArticalExists(final MessageBean bean,final boolean isReply){
		String url=MessageFormat.format("http://api.app.example/new/api/index.php/article_api/index"+"?article_id={0}", bean.article_id);
		if(UserService.getService().isLogin(this)){
			url+="&uid="+UserService.getService().getCurrentUid(this);
		}
		HttpUtils http=new HttpUtils(30000);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET,
				url, new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						 if (responseInfo.result == null
								|| responseInfo.result.trim().equals("noresult")
								) {
							 MyToast.makeText(getApplicationContext(), "该文章已被删除！", 1000).show();
						 }else{
								JSONObject object;
								try {
									object = new JSONObject(responseInfo.result);
									String code = object.getString("code");
									Log.d("MyCommentActivity", "delete_code"+code);
									if(code.equals("-1")){
										MyToast.makeText(getApplicationContext(), "该文章已被删除！", 1000).show();
									}else{
										// The reply path, with comment ids, the author nickname
										// and flags to show the comment input, is used only when
										// isReply is true and del_flag is not "1"; otherwise only
										// the article id is passed.
										if(isReply&&!bean.del_flag.equals("1")){
											 Intent intent=new Intent(MyCommentActivity.this,ArticalDetailActivity.class);
											 intent.putExtra("aid",bean.article_id);
											 intent.putExtra("comment_id",bean.comment_id);
											 intent.putExtra("parent_comment_id", bean.parent_comment_id);
											 intent.putExtra("nickname", bean.comment_author_info.nickname);
											 intent.putExtra("isRepley", true);
											 intent.putExtra("showCommentLayout", true);
											 startActivity(intent);
										}else{
											Intent intent = new Intent(getApplicationContext(),
													ArticalDetailActivity.class);
									        intent.putExtra("aid", bean.article_id);
									        startActivity(intent);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
						 }
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(HttpException error, String msg) {
					}
				});

	}

	/**
	 * Dismisses the progress dialog before pausing so it is not left attached while the activity
	 * is in the background.
	 */
	protected void onPause() {
		if(delDialog!=null){
			delDialog.dismiss();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the list and delete requests that may still be pending before the activity is
		// torn down.
		if (getHandler != null) {
			getHandler.cancel();
		}
		if (delHandler != null) {
			delHandler.cancel();
		}
		super.onDestroy();
	}

}
