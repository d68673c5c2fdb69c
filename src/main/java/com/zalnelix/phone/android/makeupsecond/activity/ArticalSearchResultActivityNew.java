/*
 * Shows a pull-to-refresh feed of recommended articles and, when the intent asks for it, a search
 * box that swaps the feed for a list of users matching the typed keyword. onCreate injects the
 * views, builds both adapters and requests the first page; pulling down reloads from offset 0 and
 * pulling up appends the next page. Each keystroke starts a user search whose rows go into the
 * static usresList, and a sequence counter lets only the newest reply through. Article rows start
 * like, favourite, follow, delete, comment and share requests whose callbacks change articals and
 * then notify listAdapter. Likes by users who are not logged in are kept in the local "unloginzan"
 * table, and the canZan, canLike and canDel flags ignore repeat taps while a request is running.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ant.liao.GifView;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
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
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCategoryBean;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.share.common.MakeupShareContentCustomizeCallback;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.JifenRule;
import com.zalnelix.phone.android.makeupsecond.user.activity.MyLuckyColorActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserInfoBean;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The two panels, article_list and user_frame_layout, share one screen and are switched purely by
 * visibility. Most handlers set both, so each transition leaves exactly one of them visible.
 */
public class ArticalSearchResultActivityNew extends BaseActivity{
	@ViewInject(R.id.article_list)
	PullToRefreshListView article_list; //文章列表
	@ViewInject(R.id.fans_list)
	PullToRefreshListView users_list; //搜索用户列表
	@ViewInject(R.id.gray_layout)
	LinearLayout gray_layout; //搜索进度提示框
	@ViewInject(R.id.user_frame_layout)
	FrameLayout user_frame_layout;
	@ViewInject(R.id.ask_AutoCompleteTextView)
	AutoCompleteTextView searchUsersText; 
	@ViewInject(R.id.ask_button)
	Button cancel;  //取消按钮
	@ViewInject(R.id.search_layout)
	RelativeLayout search_layout; 
	@ViewInject(R.id.loading_layout)
	private LinearLayout loadingLayout;
	
	boolean firstInit = true;
	/**
	 * Scratch value shared by every user row. Each bind and each follow click overwrites it with
	 * that row's follow_flag, so it never describes one particular row.
	 */
	String flag;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsAvatar; //用户头像
	String keyword;
	/**
	 * Guards the favourite button. doFavor2 clears it when its request starts and sets it again on
	 * success or failure, so taps made while a request is running are ignored.
	 */
	boolean canZan = true;
	/**
	 * Set false by delArticle while its request runs, so a second delete confirmation does nothing
	 * until the first request finishes.
	 */
	boolean canDel = true;
	
	CommonDialog ydDialog,confirmDialog;
	CommonDialog attDialog;
	/**
	 * Handle of the latest article-page request. loadArticals cancels it before sending a new one,
	 * so an older page can never land after a newer one.
	 */
	private HttpHandler<String> httpHandler;
	private String discovery = null;
	/**
	 * Recorded by loadArticals and passed back in on every refresh, so all reloads reuse the same
	 * index.
	 */
	private int currentCateIndex = 0; //当前分类
	/**
	 * Checked by the pull-up handler together with isover. GetUsersInfo also sets it, so a user
	 * search in progress blocks article paging too.
	 */
	private boolean isloading = false; 	//是否正在加载
	/**
	 * Set when a later page comes back empty and cleared when any article request starts, so
	 * pulling up after the end only closes the indicator.
	 */
	private boolean isover = false; 	//是否加载完毕
	/**
	 * Rows per article request. The offset is the number of articals already loaded, so after two
	 * full pages the next request asks for start=10, row=5.
	 */
	private int PageSize = 5;
	BaseAdapter adapter;
	/**
	 * Static, so every instance of this activity shares it. Each row is a map keyed "id",
	 * "nickName", "avatar" and "follow_flag", which is what the user adapter reads.
	 */
	static ArrayList<Map<String, String>> usresList = new ArrayList<Map<String, String>>();
	/**
	 * Raised once per user search. Each reply carries the value it was sent with, and a reply is
	 * dropped when that value is no longer the latest.
	 */
	private int userSearchSeq = 0; //最近一次用户搜索请求序号
	/**
	 * Message codes that OneKeyShareCallback sends to handler; the article id travels in msg.obj.
	 */
	private static final int CANCEL = 0;
	private static final int SUCCESS = 1;
	private static final int FAIL = 2;
	private static final int REQUEST_CODE_LOGIN = 1001;
	/**
	 * Begins with the single "all" category added by the constructor. parseResult appends the
	 * server categories only while the size is still at most 1, so they are filled once.
	 */
	private List<ArticalCategoryBean> articalCates = new LinkedList<ArticalCategoryBean>();//文章分类
	/**
	 * The same list object is handed to BeautyListAdapter in initView, so any change made here
	 * followed by notifyDataSetChanged is what the rows show.
	 */
	public List<ArticalBean> articals = new ArrayList<ArticalBean>();
	public  BeautyListAdapter  listAdapter ;
	/**
	 * Static. onCreate reads the login id into it once, so a later login does not change it; the
	 * follow and search requests put it in their URLs.
	 */
	private static String uID;
	private static String tag;
	/**
	 * Written by doUnLoginLike and CancelUnLoginLike. The click and bind code opens its own local
	 * database instead.
	 */
	SQLiteDatabase sdb;
	boolean canLike = true;
	boolean isUnloginCancel = false;
	
	/**
	 * 默认加入"全部"分类
	 */
	public ArticalSearchResultActivityNew() {
		articalCates.add(ArticalCategoryBean.all());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_search_users1);
		ViewUtils.inject(this);
		imageLoader = ImageLoader.getInstance();
		optionsAvatar = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_default)
		        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
		        .build();
		discovery = getIntent().getStringExtra("discovery");
		uID=PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		// The intent must carry a "tag" extra, because the next line calls equals on it. Any value
		// other than "1" leaves search_layout at whatever visibility the layout gives it.
		tag=getIntent().getStringExtra("tag");
		if(tag.equals("1")){ //tag为1时显示搜索框
			search_layout.setVisibility(RelativeLayout.VISIBLE);
		}
		// One progress dialog reused by the user-list follow requests, the delete request and the
		// author-follow success path.
		ydDialog = new CommonDialog(this);
		
		initTitle();
		initView(); 
		initUser();
		// Start on the article panel; the search box's focus and text listeners switch to the user
		// panel later.
		user_frame_layout.setVisibility(FrameLayout.GONE);
		article_list.setVisibility(PullToRefreshListView.VISIBLE);
		// articals is created empty with each instance, so a new activity always requests its
		// first page here.
		if (articals != null && articals.size() == 0) {
			loadArticals(currentCateIndex, true);
		}
	}

	private void initUser() { 
		// Binds rows straight from the static usresList. getItem returns the position rather than
		// the row map, so click code reads usresList by index.
		adapter = new BaseAdapter(){
			@Override
			public View getView(final int position, View convertView, final ViewGroup parent) {
				final ViewHolder holder;
				if (convertView == null) {  
					convertView = LayoutInflater.from(ArticalSearchResultActivityNew.this).inflate(R.layout.user_fans_item_layout, null);
					holder = new ViewHolder();
					holder.user_img = (ImageView)convertView.findViewById(R.id.user_img); //用户头像
					holder.user_name = (TextView)convertView.findViewById(R.id.user_name); //用户名
					holder.user_att_btn = (Button)convertView.findViewById(R.id.user_att_btn); //关注按钮
					convertView.setTag(holder);
				}else {
					holder = (ViewHolder) convertView.getTag();
				}
				// "1" and "2" both show the followed state and "0" shows the follow state. Any
				// other value leaves the button text and background from the row this recycled
				// view last showed.
				flag = usresList.get(position).get("follow_flag");
				if (flag.equals("1")  ||  flag.equals("2")) {
					holder.user_att_btn.setText("已关注");
					holder.user_att_btn.setBackgroundResource(R.drawable.user_fans_alredy);
				}else if (flag.equals("0")) {
					holder.user_att_btn.setText("关注");
					holder.user_att_btn.setBackgroundResource(R.drawable.user_fans_no);
				}
				
				// The flag stored on the button is the one its click handler reads, so a tap acts
				// on the state the row was last drawn with.
				holder.user_att_btn.setTag(flag);
				if ((usresList.get(position).get("avatar") == null) || ("".equals(usresList.get(position).get("avatar")))) {  
					holder.user_img.setImageResource(R.drawable.avatar_default);
				} else {  
					// The placeholder is set first so a recycled row never shows the previous
					// user's avatar while the new one loads.
					holder.user_img.setImageResource(R.drawable.avatar_default);
					imageLoader.displayImage(usresList.get(position).get("avatar"), holder.user_img, optionsAvatar);	
				}
				
				holder.user_name.setText(usresList.get(position).get("nickName"));
				holder.user_att_btn.setOnClickListener(new View.OnClickListener() {  //关注
					
					@Override
					public void onClick(View v) {  
						flag = v.getTag().toString();
						if (flag.equals("1")  ||  flag.equals("2")) {
							// attHttp changes the row's follow_flag only when the server replies
							// with code "0", so the button changes on the rebind that follows
							// success, not on the tap.
							attHttp(position, usresList.get(position).get("id"), "no"); //取消关注
							EventHook.getInstance(ArticalSearchResultActivityNew.this).sendEventMsg("取消关注用户", uID, usresList.get(position).get("id"));
						}else if (flag.equals("0")) {
							attHttp(position, usresList.get(position).get("id"), "att"); //关注
							EventHook.getInstance(ArticalSearchResultActivityNew.this).sendEventMsg("关注用户", uID, usresList.get(position).get("id"));
						}
						// Rebinding here redraws the current data, which the request has not
						// changed yet; the visible change comes from attHttp's own notify after it
						// succeeds.
						adapter.notifyDataSetChanged();
					}
				});
				
				holder.user_img.setOnClickListener(new View.OnClickListener() {  
					@Override
					public void onClick(View v) {   //进入个人主页
						Intent intent = new Intent(getApplicationContext(), UserPerHomePageActivity.class);
						intent.putExtra("otheruid", usresList.get(position).get("id"));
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
		users_list.setAdapter(adapter);
	}
	
	private void initTitle() { 

		ImageButton back = (ImageButton) findViewById(R.id.icon_back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initView() { 

		listAdapter = new BeautyListAdapter(articals);
		article_list.setAdapter(listAdapter);
		// BOTH enables pull-down refresh and pull-up paging on the same list.
		article_list.setMode(PullToRefreshBase.Mode.BOTH);
		// Pauses image loading while the list is scrolled or flung and resumes it when the list
		// settles.
		article_list.setOnScrollListener(new PauseOnScrollListener(imageLoader,true,true));
		article_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) { 
				//刷新列表
				loadArticals(currentCateIndex, true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) { 
				if (!isloading && !isover) {
					loadArticals(currentCateIndex, false);
					
				} else {
					// When no page is requested, the pull-up indicator must still be closed here
					// or it stays shown.
					article_list.onRefreshComplete();
				}
			}
		});
		
		article_list.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) { 
				// getItemAtPosition resolves the index through the list's own adapter, so header
				// rows added by the pull-to-refresh list do not shift which ArticalBean is picked.
				Object data = adapterView.getItemAtPosition(position);
				final ArticalBean artical = (ArticalBean) data;
				Intent intent = new Intent(getApplicationContext(), ArticalDetailActivity.class);
				intent.putExtra("aid", artical.getId());
				startActivity(intent);
			}
		});
		// Clearing the text triggers onTextChanged with empty text, which also empties usresList
		// and hides the progress panel.
		cancel.setOnClickListener(new View.OnClickListener() { 
			@Override
			public void onClick(View v) { 
				listAdapter.notifyDataSetChanged();
				searchUsersText.setText("");
				user_frame_layout.setVisibility(FrameLayout.GONE);
				article_list.setVisibility(PullToRefreshListView.VISIBLE);		
			}
		});
		initSearch();
	}
	private void initSearch() { 
		// Gaining focus shows the user panel and losing it brings back the articles. The analytics
		// event is sent on both changes.
		searchUsersText.setOnFocusChangeListener(new View.OnFocusChangeListener() { 
			@Override
			public void onFocusChange(View view, boolean hasFocus) { 
				if(hasFocus){
					user_frame_layout.setVisibility(FrameLayout.VISIBLE);
					article_list.setVisibility(PullToRefreshListView.GONE);
				}else{
					article_list.setVisibility(PullToRefreshListView.VISIBLE);
					user_frame_layout.setVisibility(FrameLayout.GONE);
				}
			EventHook.getInstance(ArticalSearchResultActivityNew.this).sendEventMsg("用户关键词搜索", uID, "");
			}
		});
		searchUsersText.addTextChangedListener(new TextWatcher() { 
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
				// Runs before every edit, so the user panel is shown even for a deletion;
				// onTextChanged switches back when the result is empty.
				listAdapter.notifyDataSetChanged();
				
				article_list.setVisibility(PullToRefreshListView.GONE);
				user_frame_layout.setVisibility(FrameLayout.VISIBLE);
			}
			@Override
			public void onTextChanged(CharSequence text, int start, int before, int count) { 
				if (firstInit) {
					firstInit = false;
				}
				// Empty text resets the search state. Any other text starts a new search with
				// load=true, which clears the old rows, so every keystroke sends a request.
				if ((text == null) || ("".equals(text.toString()))) {
					keyword = null;
					gray_layout.setVisibility(LinearLayout.GONE);
					user_frame_layout.setVisibility(FrameLayout.GONE);
					article_list.setVisibility(PullToRefreshListView.VISIBLE);
					usresList.clear();
					adapter.notifyDataSetChanged();
				} else {
					keyword = text.toString(); 
					GetUsersInfo(text, true); //根据关键字获取用户信息
					user_frame_layout.setVisibility(FrameLayout.VISIBLE);
					article_list.setVisibility(PullToRefreshListView.GONE);

				}
			}
			@Override
			public void afterTextChanged(Editable s) { 
			}
		});
	}
	/**
	 * Holds the three views of a user row so recycled rows skip findViewById.
	 */
	private class ViewHolder  { 
		ImageView user_img; //用户头像
		TextView user_name; //用户名
		Button user_att_btn;//关注按钮
	}

	/**
	 * Bound to the main looper, so the toasts and the share-count request run on the UI thread
	 * whatever thread the share callback is called on.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {  //微信分享用
        @Override
        public void handleMessage(Message msg) {
        	final String articleID = String.valueOf(msg.obj);
        	switch (msg.what) {
					case CANCEL:
						MUToast.makeText(ArticalSearchResultActivityNew.this.getApplicationContext(), "取消微信分享",
								Toast.LENGTH_SHORT).show();
						break;
					case SUCCESS:  //成功
						MUToast.makeText(ArticalSearchResultActivityNew.this.getApplicationContext(), "微信分享成功",
								Toast.LENGTH_SHORT).show();
						// After a successful share, reports it to the server with cache expiry 0
						// so the GET is not answered from cache. Both callbacks are empty, so the
						// reply is ignored.
						HttpUtils httpUtils = HttpHelper.getHttpUtils();
						httpUtils.configDefaultHttpCacheExpiry(0L);
						httpUtils.configCurrentHttpCacheExpiry(0L);
						String url = "http://api.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
						// The article id comes from msg.obj and the user id from uid, which
						// getView reloads from preferences on every bind.
						url = MessageFormat.format(url, articleID,uid);
						url = StringUtil.addUrlVersion(getApplicationContext(), url);

						httpUtils.send(HttpRequest.HttpMethod.GET,
								url,
								new RequestCallBack<String>() {

									@Override
									public void onFailure(HttpException arg0,
											String arg1) {

									}

									@Override
									public void onSuccess(
											ResponseInfo<String> arg0) {
									}
								});
						break;
					case FAIL: 
						MUToast.makeText(ArticalSearchResultActivityNew.this.getApplicationContext(), "微信分享失败",
								Toast.LENGTH_SHORT).show();
						break;
				}
        	
        	Logger.i("微信分享返回");
        }
    };

	
	/***
	 * 微信分享功能回调
	 * 
	 */
	private class OneKeyShareCallback implements PlatformActionListener { 
		private String articleID;
		private String articleTitle;
		
		
		public OneKeyShareCallback(String articleTitle,String articleID) {
			this.articleID = articleID;
			this.articleTitle=articleTitle;
		}

        @Override
        public void onComplete(Platform plat, int action, HashMap<String, Object> data) {
        	if(Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())){ 
        		// Logs the share event with the title and id joined by "---" before passing the id
        		// on to handler.
        		EventHook.getInstance(getApplicationContext()).sendEventMsg(plat+"分享", uid, articleTitle+"---"+articleID);
	        	Message msg = Message.obtain();
	        	msg.what = SUCCESS;
	        	msg.obj = articleID;
	        	handler.sendMessage(msg);
        	}
        }

        @Override
        public void onError(Platform plat, int action, Throwable error) {
        	if(Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())){ 
        		Message msg = Message.obtain();
        		msg.what = FAIL;
        		msg.obj = articleID;
        		handler.sendMessage(msg);
        	}
        	
        }

        @Override
        public void onCancel(Platform plat, int action) {
        	if(Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())){ 
        		Message msg = Message.obtain();
        		msg.what = CANCEL;
        		msg.obj = articleID;
        		handler.sendMessage(msg);
        	}
        	
        }
	}
	
	/*取消/关注*/
	private void attHttp(final int position, String id,final String aFlag) {  //XUtils，aFlag: att关注;no取消关注
		String url = null;
		if (aFlag.equals("att")) {   
			url = MessageFormat.format("http://api.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}", uID, id);
		}else if (aFlag.equals("no")) {  
			url = MessageFormat.format("http://api.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}", uID, id);
		}
		url = StringUtil.addUrlVersion(this, url);
		// 20000 is the connection timeout in milliseconds, and cache expiry 0 makes each follow
		// request reach the server.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() { 
						if (aFlag.equals("att")) {   
							ydDialog.setMessage("正在关注");
						}else if (aFlag.equals("no")) {   
							ydDialog.setMessage("正在取消关注");
						}
						ydDialog.show();
					}
					@Override
					public void onFailure(HttpException error, String msg) { 
						ydDialog.dismiss();
						MUToast.makeText(ArticalSearchResultActivityNew.this, "操作失败", Toast.LENGTH_SHORT).show();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) { 
						ydDialog.dismiss();
						// Code "-1" shows a failure toast and code "0" flips the row's follow_flag
						// between "1" and "0". Any other code changes nothing, though the list is
						// still rebound.
						if (responseInfo.result != null) { 
							JSONObject data;
							try { 
								data = new JSONObject(responseInfo.result);
								String code = data.getString("code");
								if (code.equals("-1")) { 
									MUToast.makeText(ArticalSearchResultActivityNew.this, "操作失败", Toast.LENGTH_SHORT).show();
								}else if (code.equals("0")) { 
									if (aFlag.equals("att")) {   //关注
										usresList.get(position).put("follow_flag", "1");
										MUToast.makeText(ArticalSearchResultActivityNew.this, "关注成功", Toast.LENGTH_SHORT).show();
									}else if (aFlag.equals("no")) {   //取消关注
										usresList.get(position).put("follow_flag", "0");
										MUToast.makeText(ArticalSearchResultActivityNew.this, "取消关注成功", Toast.LENGTH_SHORT).show();
									}
								}
							} catch (JSONException e) { 
								e.printStackTrace();
							} 
							adapter.notifyDataSetChanged();							
						}
					}
					// Called if the request is cancelled, so the dialog is not left open.
					public void onStopped() { 
						ydDialog.dismiss();
					}
				});
		
	}
	/**
	 * Draws article rows from the list it was built with, which is articals. It also installs
	 * every row's click handlers, and those call the request methods of the activity.
	 */
	public class BeautyListAdapter extends BaseAdapter  { 
		
		private List<ArticalBean> article;
		private DisplayImageOptions optionsFull;
		private DisplayImageOptions optionsHalf;
		private DisplayImageOptions  optionsUser;
		int fullImgHieght = 0;
		
		
		BeautyListAdapter(List<ArticalBean> article) { 
			this.article = article;
			WindowManager manager = getWindowManager();
			fullImgHieght = getResources().getDimensionPixelSize(R.dimen.makeup_beautylist_img_height);
			// optionsFull and optionsUser decode at screen width and optionsHalf at half width.
			// optionsFull is used for banner images with img_full_type "1", optionsUser for other
			// full images, and optionsHalf for the two half images.
			optionsFull = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no)
			        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
			        .setInputWidth(manager.getDefaultDisplay().getWidth()).build();
			optionsHalf = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no)
			        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
			        .setInputWidth(manager.getDefaultDisplay().getWidth() / 2 ).build();
			
			optionsUser = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no)
			        .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY)
			        .setInputWidth(manager.getDefaultDisplay().getWidth()).build();
			
		}
		
		public void refresh() { 
			notifyDataSetChanged();
		}
		
		@Override
		public int getCount() { 
			return article.size();
		}
		
		@Override
		public Object getItem(int position) { 
			return article.get(position);
		}
		
		@Override
		public long getItemId(int position) { 
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) { 
			final ViewHolder holder;
			// A new row is inflated only when no recycled view is given. Each image view gets its
			// loading GifView as its tag, so the loading listeners can hide the spinner through
			// view.getTag().
			if (convertView == null) { 
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.home_beauty_list_item, null);
				holder.authorAvatar =  (ImageView) convertView.findViewById(R.id.item_author_avatar);
				holder.user_layout=(LinearLayout) convertView.findViewById(R.id.user_layout);
				holder.authorView = (TextView) convertView.findViewById(R.id.item_author);          // 作者名字
				holder.addTimeView = (TextView) convertView.findViewById(R.id.item_time);
				holder.item_author_city = (TextView) convertView.findViewById(R.id.item_author_city);
				holder.item_fwd = (TextView) convertView.findViewById(R.id.item_fwd);
				holder.imgsLayout = (LinearLayout) convertView.findViewById(R.id.item_ll_imgs);     // 文章局部图片布局
				holder.item_del = (TextView) convertView.findViewById(R.id.item_del);

				// split img
				holder.imgLeft = (ImageView) convertView.findViewById(R.id.item_img_left);         // 文章图片左局部
				holder.load_image_left=(GifView)convertView.findViewById(R.id.load_image_left);//加载中gif
				holder.load_image_left.setGifImage(R.drawable.anim);
				holder.imgLeft.setTag(holder.load_image_left);
				holder.imgRight = (ImageView) convertView.findViewById(R.id.item_img_right);       // 文章图片右局部	
				holder.load_image_right=(GifView)convertView.findViewById(R.id.load_image_right);//加载中gif
				holder.load_image_right.setGifImage(R.drawable.anim);
				holder.imgRight.setTag(holder.load_image_right);

				// full img
				holder.imgFull = (ImageView) convertView.findViewById(R.id.item_img_full);         // 文章图片
				holder.item_img_play_btn = (ImageView) convertView.findViewById(R.id.item_img_play_btn); //播放视频按钮图标
				holder.full_framelayout=(FrameLayout) convertView.findViewById(R.id.full_framelayouts);
				holder.fl_left=(FrameLayout) convertView.findViewById(R.id.fl_left);
				holder.fl_right=(FrameLayout) convertView.findViewById(R.id.fl_right);
				holder.load_image_full=(GifView)convertView.findViewById(R.id.load_image_full);//加载中gif
				holder.load_image_full.setGifImage(R.drawable.anim);
				holder.imgFull.setTag(holder.load_image_full);
				
				// The holder is stored before its remaining fields are filled. That is fine
				// because the tag is the same object, so the later assignments are visible through
				// it.
				convertView.setTag(holder);


				holder.titleView = (TextView) convertView.findViewById(R.id.item_title);           
				holder.favorView = (TextView) convertView.findViewById(R.id.item_favor_count);       
				holder.imgFavor = (ImageView) convertView.findViewById(R.id.item_img_favor);        
				holder.item_zan_count = (TextView) convertView.findViewById(R.id.item_zan_count);     

				holder.item_img_zan = (ImageView) convertView.findViewById(R.id.item_img_zan);     

				holder.item_zan_ll = (LinearLayout) convertView.findViewById(R.id.item_zan_ll);  
				holder.shareView = (TextView) convertView.findViewById(R.id.item_share_count);
				holder.favorLayout = (LinearLayout) convertView.findViewById(R.id.item_favor_ll);
				holder.img_layout = (RelativeLayout) convertView.findViewById(R.id.img_layout);

				holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
				holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.item_share_ll);
				holder.item_gone = (LinearLayout) convertView.findViewById(R.id.item_gone);
				holder.fenxiang_layout = (LinearLayout) convertView.findViewById(R.id.fenxiang_layout);
				holder.zhuanfa_layout = (LinearLayout) convertView.findViewById(R.id.zhuanfa_layout);
				holder.title_layout=(LinearLayout)convertView.findViewById(R.id.title_layout);
				holder.attention_item=(Button) convertView.findViewById(R.id.attention_item);//关注按钮
				holder.att_linear=(LinearLayout)convertView.findViewById(R.id.att_linear);//关注按钮布局
				holder.add_img=(ImageView)convertView.findViewById(R.id.add_icon);//关注图标
				holder.tagNameTv = (TextView) convertView.findViewById(R.id.tag_name);
				holder.liulan_textview=(TextView)convertView.findViewById(R.id.liulan_textview);
				holder.signature_textView=(TextView)convertView.findViewById(R.id.signature_textView);
			} else { 
				holder = (ViewHolder) convertView.getTag();
			}

			// Everything below rebinds every state-dependent view, because a recycled convertView
			// still carries the previous row's visibility, images and listeners.
			final ArticalBean artical = article.get(position);
			holder.liulan_textview.setText("浏览 "+artical.count_view);
			
			
			if(artical.getAuthor()!=null){
				holder.item_author_city.setText(artical.getAuthor().local_city_name);
				holder.signature_textView.setText(artical.getAuthor().signature);
				holder.addTimeView.setText(artical.getAuthor().elf_grade_name);
			}
			// The grade label always opens the points rules screen, whoever wrote the article.
			holder.addTimeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getApplicationContext(),JifenRule.class);
					startActivity(intent);
				}
			});
			
			// Resets all optional controls to hidden and all loading spinners to visible. The
			// branches below then turn on only what this article needs, so nothing leaks in from a
			// recycled row.
			holder.tagNameTv.setVisibility(View.GONE);
			holder.item_gone.setVisibility(View.GONE);
			holder.item_del.setVisibility(View.GONE);
			holder.attention_item.setVisibility(View.GONE);
			holder.att_linear.setVisibility(View.GONE);
			holder.add_img.setVisibility(View.GONE);
			holder.load_image_full.setVisibility(View.VISIBLE);
			holder.load_image_left.setVisibility(View.VISIBLE);
			holder.load_image_right.setVisibility(View.VISIBLE);
			holder.title_layout.setVisibility(View.VISIBLE);
			// Re-reading the login id on each bind makes a login or logout show up on the next
			// rebind. The click handlers and requests below also read this value.
			uid = PreferenceUtil.getAgency(ArticalSearchResultActivityNew.this).getShared(ArticalSearchResultActivityNew.this, "login_userid", "");
			if(artical.getAuthor()!=null&&artical.getAuthor().tag_name!=null&&!"".equals(artical.getAuthor().tag_name)){
				holder.tagNameTv.setText(artical.getAuthor().tag_name);
				holder.tagNameTv.setVisibility(View.VISIBLE);
			}else{
				holder.tagNameTv.setVisibility(View.GONE);
			}
			
			holder.authorAvatar.setOnClickListener(new View.OnClickListener() { //跳转到用户主页
				public void onClick(View v) {
					if(artical.getAuthor()!=null){
						Intent intent=new Intent(getApplicationContext(),UserPerHomePageActivity.class);
						intent.putExtra("otheruid", artical.getAuthor().getUid());
						startActivity(intent);
					}
				}
			});
			
			holder.user_layout.setOnClickListener(new View.OnClickListener() { //跳转到用户主页
				public void onClick(View v) {
					if(artical.getAuthor()!=null){
						Intent intent=new Intent(getApplicationContext(),UserPerHomePageActivity.class);
						intent.putExtra("otheruid", artical.getAuthor().getUid());
						startActivity(intent);
					}
				}
			});
			
			// When the author is the logged-in user, the follow controls stay hidden, and item_del
			// gets the "删除" label and a confirm-then-delete handler but is left GONE here.
			if(artical.author!=null&&artical.author.getUid()!=null){
				if(artical.author.getUid().equals(uid)){ //自己的文章
					holder.item_del.setText("删除");
					holder.item_del.setVisibility(TextView.GONE);
					holder.attention_item.setVisibility(View.GONE);
					holder.att_linear.setVisibility(View.GONE);
					holder.add_img.setVisibility(View.GONE);
					holder.item_del.setOnClickListener(new View.OnClickListener() { 
						@Override
						public void onClick(View v) { 		//点击删除按钮后	
							if(canDel){
								uid = PreferenceUtil.getAgency(ArticalSearchResultActivityNew.this).getShared(ArticalSearchResultActivityNew.this, "login_userid", "");
								// The login id is read again at click time, so a logout after the
								// bind sends the user to the login screen instead of showing the
								// delete dialog.
								if (uid==null || "".equals(uid)) {
									Intent intent=new Intent(getApplicationContext(),UserLoginActivity.class);
									startActivity(intent);
								}else{
									//提示是否删除
									confirmDialog = new CommonDialog(ArticalSearchResultActivityNew.this
											.getApplicationContext());
									 confirmDialog.setTitle("提示");
									 confirmDialog.setMessage("确定删除?");
									 confirmDialog.setCancelBtnListener( 
											 new DialogInterface.OnClickListener() { 
										 public void onClick(DialogInterface dialog, 
												 int which) { 
											 confirmDialog.dismiss();
										 }
									 });
									 confirmDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() { 
										 @Override
										public void onClick(DialogInterface dialog, int which) { 
											confirmDialog.dismiss();
											// The dialog closes before the request starts.
											// delArticle reloads the whole list from offset 0 when
											// the server replies.
											delArticle(artical.getId());
										}
									 });
									 confirmDialog.show();
								}
							}
						}
					});	
				} 
				else{
					// On other people's articles item_del shows the author's colour name and opens
					// MyLuckyColorActivity with the author's colour sequence and flag "friend".
					holder.item_del.setText(artical.getAuthor().color_name);
					holder.item_del.setOnClickListener(new View.OnClickListener() { //查看幸运色
						public void onClick(View v) {
							Intent intent=new Intent(getApplicationContext(),MyLuckyColorActivity.class);
							intent.putExtra("color_seq", artical.getAuthor().elf_color_seq);
							intent.putExtra("flag", "friend");
							startActivity(intent);
						}
					});
					
					if (artical.author != null && artical.author.getFollow_flag() != null) { 
						// Follow flag "0" means not followed. Logged-in viewers then see the
						// follow button in place of the grade and city, while logged-out viewers
						// keep the grade and city and see no follow controls.
						if (artical.author.getFollow_flag().equals("0")) { 
							if(!UserService.getService().isLogin(getApplicationContext())){
								holder.att_linear.setVisibility(View.GONE);
								holder.add_img.setVisibility(View.GONE);
								holder.attention_item.setVisibility(View.GONE);
								holder.item_del.setVisibility(View.GONE);
								holder.addTimeView.setVisibility(View.VISIBLE);
								holder.item_author_city.setVisibility(View.VISIBLE);
							}
							else{	
								holder.att_linear.setVisibility(View.VISIBLE);
								holder.add_img.setVisibility(View.VISIBLE);
								holder.attention_item.setVisibility(View.VISIBLE);
								holder.item_del.setVisibility(View.GONE);
								holder.addTimeView.setVisibility(View.GONE);
								holder.item_author_city.setVisibility(View.GONE);
							}
							holder.attention_item.setOnClickListener(new View.OnClickListener() { 
								@Override
								public void onClick(View v) { 
									//登录后关注
									attHttp(holder.attention_item, position, artical.author.getUid());
								}
							});
						} else { 
							// Any follow flag other than "0" hides the follow controls, and the
							// grade label too.
							holder.attention_item.setVisibility(View.GONE);
							holder.att_linear.setVisibility(View.GONE);
							holder.add_img.setVisibility(View.GONE);
							holder.item_del.setVisibility(View.GONE);
							holder.addTimeView.setVisibility(View.GONE);
						}
					}
				}		
			}
			holder.favorLayout.setOnClickListener(new View.OnClickListener() { //收藏
				public void onClick(View v) {
					// canZan is false while a favourite request is running. A logged-out user is
					// sent to login without a request code.
					if(canZan){
						uid = PreferenceUtil.getAgency(ArticalSearchResultActivityNew.this).getShared(ArticalSearchResultActivityNew.this, "login_userid", "");
						if(uid==null || "".equals(uid)){
							
							Intent intent=new Intent(getApplicationContext(),UserLoginActivity.class);
							startActivity(intent);			
						}
						else{
							doFavor2(holder.favorLayout, artical.getId(), position);
						}
					}
				}
			});
			holder.item_zan_ll.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					// A logged-out like is toggled from the local table. A stored row with isZan 1
					// sends a cancel and anything else sends a like. If several rows match, the
					// loop keeps the last row's values.
					if(canLike){
						uid = PreferenceUtil.getAgency(ArticalSearchResultActivityNew.this).getShared(ArticalSearchResultActivityNew.this, "login_userid", "");
						if(uid==null || "".equals(uid)){
							MyDBHelper mdb = new MyDBHelper(getApplicationContext(), "mydb", null, 1);
							SQLiteDatabase sdb = mdb.getWritableDatabase();
							Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[] { artical.article_id });
							if (cu.moveToFirst()) {
								Unloginzan uz = new Unloginzan();
								while (!cu.isAfterLast()) {
									uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
									uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
									uz.count_like= cu.getString(cu.getColumnIndex("count_like"));
									cu.moveToNext();
								}
								if (uz.iszan == 1) {
									CancelUnLoginLike(artical.article_id, 0);
								} else {
									doUnLoginLike(artical.article_id, 1);
								}
							} else {
								doUnLoginLike(artical.article_id, 1);
							}	
							// The cursor and database are closed on every path, after the request
							// has been started.
							cu.close();
							sdb.close();
						}
						else{
							doLike(holder.item_zan_ll, artical.getId(), position);
						}
					}
				}
			});
			holder.commentLayout.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
					doComment(holder.commentLayout, position, false);
				}
			});
			holder.shareLayout.setOnClickListener(new View.OnClickListener() { 
				@Override
				public void onClick(View v) { 
						// Each tap shows or hides item_gone, and the bind above hides it again
						// whenever the row is redrawn.
						if(holder.item_gone.isShown()){	
							holder.item_gone.setVisibility(View.GONE);
						}else{
							holder.item_gone.setVisibility(View.VISIBLE);
						}	
				}
			});	
			holder.zhuanfa_layout.setOnClickListener(new View.OnClickListener() {   //转发
				@Override
				public void onClick(View v) { 
					if (!UserService.getService().isLogin(getApplicationContext())) { 
						requestLogin();
					} else { 
						// Forwarding reuses the comment path with zhuanfa=true, so the detail
						// screen opens with its comment box in forward mode.
						doComment(holder.commentLayout, position, true);
						EventHook.getInstance(getApplicationContext()).sendEventMsg("文章转发", PreferenceUtil.getAgency(ArticalSearchResultActivityNew.this).getShared(ArticalSearchResultActivityNew.this, "login_userid", ""), "");
					}
				}
			});	
			holder.fenxiang_layout.setOnClickListener(new View.OnClickListener() { //分享
				@Override
				public void onClick(View v) { 
					if (!UserService.getService().isLogin(getApplicationContext())) { 
						requestLogin();
					} else { 
						doShare(holder.shareLayout, position);
					}
				}
			});	

			if(artical.getAuthor()!=null){
				AuthorInfoBean authorInfo = artical.getAuthor();
				if (authorInfo == null) { 
					holder.authorView.setText(R.string.app_name);
					holder.authorAvatar.setImageResource(R.drawable.avatar_default);
				} else { 
					// Placeholder first, then the async avatar load, so a recycled row never shows
					// the previous author's avatar.
					holder.authorAvatar.setImageResource(R.drawable.avatar_default);
					imageLoader.displayImage(authorInfo.getAvatar(), holder.authorAvatar, optionsAvatar);
					holder.authorView.setText(authorInfo.getDisplayName());
				}
			}

			// Articles with source "6" show only the full image. It is drawn as a screenWidth
			// square unless fwd_flag is "1", in which case the current layout size is kept.
			if("6".equals(artical.article_source)){


				if(StringUtil.isEmpty(artical.getImgFull())){
				}else{
					holder.imgFull.setVisibility(ImageView.VISIBLE);
					holder.imgsLayout.setVisibility(LinearLayout.GONE);
					if(artical.fwd_flag!=null&&!artical.fwd_flag.equals("1")){
						FrameLayout.LayoutParams  params2 = new	FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,screenWidth);
						holder.imgFull.setLayoutParams(params2);
						RelativeLayout.LayoutParams  paramsr2 = new	RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,screenWidth);
						holder.full_framelayout.setLayoutParams(paramsr2);
					}
					// The URL comes from Utils.transImgUrl with the target width. When loading
					// finishes, the listener hides the GifView kept in the view's tag and sets the
					// bitmap.
					imageLoader.displayImage(Utils.transImgUrl(artical.getImgFull(), screenWidth, true), holder.imgFull,
							optionsUser,new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView) view.getTag()).setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}		
					});
				}
			}
			else{
				// With no full image the row shows two half images in square cells of
				// screenWidth/2; with a screen width of 1080 each cell is 540×540. A missing side
				// is hidden.
				if(StringUtil.isEmpty(artical.getImgFull())){
					holder.imgFull.setVisibility(ImageView.GONE); 
					holder.load_image_full.setVisibility(View.GONE);
					holder.imgsLayout.setVisibility(LinearLayout.VISIBLE);
					if(!StringUtil.isEmpty(artical.getImgHalfLeft())){
						holder.imgLeft.setVisibility(ImageView.VISIBLE);
						LinearLayout.LayoutParams  params2 = new LinearLayout.LayoutParams(screenWidth/2,screenWidth/2);
						holder.fl_left.setLayoutParams(params2);
						FrameLayout.LayoutParams  paramsr2 = new	FrameLayout.LayoutParams(screenWidth/2,screenWidth/2);
						holder.imgLeft.setLayoutParams(paramsr2);
						imageLoader.displayImage(Utils.transImgUrl(artical.getImgHalfLeft(), screenWidth / 2, true), holder.imgLeft,
								optionsHalf,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								((GifView) view.getTag()).setVisibility(View.GONE);
								((ImageView) view).setImageBitmap(loadedImage);
							}		
						});
					}else{
						holder.imgLeft.setVisibility(ImageView.GONE);
					}
					if(!StringUtil.isEmpty(artical.getImgHalfRight())){
						holder.imgRight.setVisibility(ImageView.VISIBLE);
						LinearLayout.LayoutParams  params2 = new LinearLayout.LayoutParams(screenWidth/2,screenWidth/2);
						holder.fl_right.setLayoutParams(params2);
						FrameLayout.LayoutParams  paramsr2 = new	FrameLayout.LayoutParams(screenWidth/2,screenWidth/2);
						holder.imgRight.setLayoutParams(paramsr2);
						imageLoader.displayImage(Utils.transImgUrl(artical.getImgHalfRight(), screenWidth / 2, true), holder.imgRight,
								optionsHalf,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								((GifView) view.getTag()).setVisibility(View.GONE);
								((ImageView) view).setImageBitmap(loadedImage);
							}		
						});
					}			
					else{holder.imgRight.setVisibility(ImageView.GONE);}
					}
				else{
					holder.imgFull.setVisibility(ImageView.VISIBLE);
					holder.load_image_full.setVisibility(View.VISIBLE);
					holder.imgsLayout.setVisibility(LinearLayout.GONE);
					// img_full_type "1" is a banner at half height, 1080×540 on a 1080 screen.
					// Other types are square, 1080×1080.
					if("1".equals(artical.img_full_type)){
						FrameLayout.LayoutParams  params2 = new	FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,screenWidth/2);
						holder.imgFull.setLayoutParams(params2);
						RelativeLayout.LayoutParams  paramsr2 = new	RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,screenWidth/2);
						holder.full_framelayout.setLayoutParams(paramsr2);

					imageLoader.displayImage(Utils.transImgUrl(artical.getImgFull(), screenWidth, true), holder.imgFull,
							optionsFull,new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView) view.getTag()).setVisibility(View.GONE);
							((ImageView) view).setImageBitmap(loadedImage);
						}		
					});
					}
					else{
						FrameLayout.LayoutParams  params2 = new	FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,screenWidth);
						holder.imgFull.setLayoutParams(params2);
						RelativeLayout.LayoutParams  paramsr2 = new	RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,screenWidth);
						holder.full_framelayout.setLayoutParams(paramsr2);
						imageLoader.displayImage(Utils.transImgUrl(artical.getImgFull(), screenWidth, true), holder.imgFull,
								optionsUser,new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								((GifView) view.getTag()).setVisibility(View.GONE);
								((ImageView) view).setImageBitmap(loadedImage);
							}		
						});
					}				
				}	
			}
			
			// The image block is hidden only when all three URLs are null or all three are empty
			// strings. A mix of null and empty keeps it visible.
			if((artical.getImgHalfLeft()==null&&artical.getImgHalfRight()==null&&artical.getImgFull()==null)||("".equals(artical.getImgHalfLeft())
					&&"".equals(artical.getImgHalfRight())&&"".equals(artical.getImgFull())))
			{holder.img_layout.setVisibility(RelativeLayout.GONE);}else{holder.img_layout.setVisibility(RelativeLayout.VISIBLE);}
			
			holder.titleView.setText(artical.getTitle());
			if (!artical.getUserFlag().isFavor()) { 
				holder.imgFavor.setImageResource(R.drawable.heart_no_icon);
			} else { 
				holder.imgFavor.setImageResource(R.drawable.heart_icon);
			}
			// video_flag must be non-null; "1" shows the play icon over the full image.
			if (artical.video_flag.equals("1")) { 
				holder.item_img_play_btn.setVisibility(ImageView.VISIBLE);
			} else { 
				holder.item_img_play_btn.setVisibility(ImageView.GONE);
			}
			// Logged-in users get the like state from the server flag. Logged-out users get both
			// the icon and the count from the local table, or the server count when no row exists.
			if((uid!=null)&&!"".equals(uid)){
				if ("1".equals(artical.userFlag.is_like)){//喜欢 
					holder.item_img_zan.setImageResource(R.drawable.zan);
				} else {
					holder.item_img_zan.setImageResource(R.drawable.zan_no);
				}
			}
			else{
				
				MyDBHelper mdb = new MyDBHelper(getApplicationContext(), "mydb", null, 1);
				SQLiteDatabase sdb = mdb.getWritableDatabase();
				Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[] { artical.article_id });
				if (cu.moveToFirst()) {
					Unloginzan uz = new Unloginzan();
					while (!cu.isAfterLast()) {
						uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like= cu.getString(cu.getColumnIndex("count_like"));
						cu.moveToNext();
					}
					if (uz.iszan == 1) {
						Log.d("zandebug", artical.article_id+"uz.iszan"+uz.iszan);
						holder.item_img_zan.setImageResource(R.drawable.zan);
						holder.item_zan_count.setText(uz.count_like);
					} else {
						holder.item_img_zan.setImageResource(R.drawable.zan_no);
						holder.item_zan_count.setText(uz.count_like);
					}
				} else {
					holder.item_img_zan.setImageResource(R.drawable.zan_no);
					holder.item_zan_count.setText(artical.count_like);
				}	
				cu.close();
				sdb.close();
			}
			// Logged-in rows always show the server count. Logged-out rows keep the count set from
			// the table above.
			if ((uid!=null)&&!"".equals(uid)){
				holder.item_zan_count.setText(artical.count_like);
			}
			holder.favorView.setText(artical.getFavorCount());
			return convertView;
		}

		class ViewHolder {
			TextView addTimeTv1;
			TextView addTimeTv2;
			TextView addTimeTv3;
			TextView addTimeTv4;
			TextView addTimeTv5;
			TextView addTimeView;
			ImageView add_img;
			LinearLayout att_linear;
			Button attention_item;
			ImageView authorAvatar;
			TextView authorTv1;
			TextView authorTv2;
			TextView authorTv3;
			TextView authorTv4;
			TextView authorTv5;
			TextView authorView;
			ImageView avatarIv1;
			ImageView avatarIv2;
			ImageView avatarIv3;
			ImageView avatarIv4;
			ImageView avatarIv5;
			LinearLayout commentLayout;
			TextView commentTv1;
			TextView commentTv2;
			TextView commentTv3;
			TextView commentTv4;
			TextView commentTv5;
			LinearLayout favorLayout;
			TextView favorView;
			LinearLayout fenxiang_layout;
			FrameLayout fl_left;
			FrameLayout fl_right;
			FrameLayout full_framelayout;
			ImageView imgFavor;
			ImageView imgFull;
			ImageView imgLeft;
			ImageView imgRight;
			RelativeLayout img_layout;
			LinearLayout imgsLayout;
			TextView item_author_city;
			TextView item_del;
			TextView item_fwd;
			LinearLayout item_gone;
			ImageView item_img_play_btn;
			ImageView item_img_zan;
			TextView item_zan_count;
			LinearLayout item_zan_ll;
			TextView liulan_textview;
			GifView load_image_full;
			GifView load_image_left;
			GifView load_image_right;
			LinearLayout shareLayout;
			TextView shareView;
			TextView signature_textView;
			TextView tagNameTv;
			TextView titleView;
			LinearLayout title_layout;
			LinearLayout user_layout;
			LinearLayout zhuanfa_layout;
		}
	}
	
	/**
	 * Sends the encoded keyword, uID, an offset equal to the current usresList size, and a page
	 * size of 10. load=true clears the list first, so a new search always asks for start=0.
	 */
	public void GetUsersInfo(CharSequence text, boolean load) { 
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		String url = "http://api.example/new/api/index.php/search_api/user_search?keyword={0}&uid={1}&start={2}&row={3}&from=all"; 
		// Captured before sending, so the callback can tell whether a newer search began while
		// this one was in flight.
		final int seq = ++userSearchSeq;
		if (load) {
			usresList.clear();
			adapter.notifyDataSetChanged();
		}
		try {
			  url = MessageFormat.format(url,
						text.toString() == null ? "" : URLEncoder.encode(text.toString(), "UTF-8"),
								uID == null ? "" : URLEncoder.encode(uID, "UTF-8"),
										new StringBuilder(String.valueOf(usresList.size())).toString() == null ? "" : URLEncoder.encode(new StringBuilder(String.valueOf(usresList.size())).toString(), "UTF-8"),
												"10"== null ? "" : URLEncoder.encode("10", "UTF-8"),
														"");
		} catch (UnsupportedEncodingException e) {  
			e.printStackTrace();
		}
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() { 
						// The gray progress panel appears only for new searches. isloading is the
						// same flag article paging checks, so pulling up is ignored during a
						// search.
						if (load) {
							gray_layout.setVisibility(LinearLayout.VISIBLE);
						}
						isloading = true;
						super.onStart();
					}
					@Override
					public void onFailure(HttpException error, String msg) { 
						isloading = false;
						users_list.onRefreshComplete();
						gray_layout.setVisibility(LinearLayout.GONE);
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) { 
						// A stale reply returns before touching the list or the progress panel;
						// the newer request's reply does both.
						if (seq != userSearchSeq) { 
							return;
						}
						users_list.onRefreshComplete();
						gray_layout.setVisibility(LinearLayout.GONE);
						isloading = false;
						if (responseInfo != null) { 
							JSONObject json;
							try { 
								json = new JSONObject(responseInfo.result);
								if (json == null) { 
									return;
								}
								JSONArray jsonData = json.getJSONArray("data");
								if ((jsonData != null) && (jsonData.length() != 0)) { 
									String data = jsonData.toString(); 
									Gson gson = new Gson();
									// Gson maps the "data" array to UserInfoBean entries, and each
									// becomes a row map with the keys the user adapter reads.
									UserInfoBean[] temp = gson.fromJson(data, UserInfoBean[].class); 
									for (int i = 0; i < temp.length; i++) { 
										HashMap<String, String> dataMap = new HashMap<String, String>(); // 键值对
										dataMap.put("id", temp[i].id);
										dataMap.put("nickName", temp[i].nickname);
										dataMap.put("avatar", temp[i].avatar);
										dataMap.put("follow_flag", temp[i].follow_flag);
										usresList.add(dataMap);
										Log.d("mytest", "resault user ----" + usresList.size());
									}
								}
							} catch (JSONException e) { 
							}
							// The list is rebound even when parsing failed or the reply had no
							// users, so the cleared state of a new search is drawn.
							adapter.notifyDataSetChanged();	
						}
					}
				});
	}
	/**
	 * Cancels the previous page request so only the latest reply changes articals. A refresh asks
	 * for offset 0; otherwise the offset is the number of rows already held.
	 */
	public void loadArticals(int index,final boolean refresh) { 
		if (httpHandler != null) { 
			httpHandler.cancel(true);
		}
		currentCateIndex = index;
		HttpUtils http = new HttpUtils(30000);
		int start = articals.size();
		if (refresh) { 
			start = 0;
		}
		String url = MessageFormat.format("http://api.example/new/api/index.php/homepage_api/index?start={0}&row={1}", start, PageSize);
		// Always asks for recommended articles, and adds the user id when logged in so the server
		// can return that user's like and favourite flags.
		url += "&recommend=1";
		if (UserService.getService().isLogin(getApplicationContext())) { 
			url += "&uid=" + UserService.getService().getCurrentUid(getApplicationContext());
		}
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		httpHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() { 

			@Override
			public void onFailure(HttpException error, String msg) { 
				Logger.e(msg, error);
				isloading = false;
				loadingLayout.setVisibility(LinearLayout.GONE);
				article_list.onRefreshComplete();
			}
			@Override
			public void onStart(){
				super.onStart();
				isloading=true;
				// Each new request clears isover, so a refresh after the end was reached can page
				// again.
				isover=false;
				if (refresh) { 
					loadingLayout.setVisibility(LinearLayout.VISIBLE);
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) { 
				isloading = false;
				loadingLayout.setVisibility(LinearLayout.GONE);
				// Old rows are cleared only when the new page arrives, so they stay on screen
				// during the refresh and remain if the request fails.
				if (refresh) { 
					articals.clear();
					listAdapter.notifyDataSetChanged();
				}
				if (responseInfo.result != null && !"".equals(responseInfo.result)) { 
					List<ArticalBean> templist = parseResult(responseInfo.result);
					// An empty page with rows already loaded marks the end and shows a toast. An
					// empty first page just leaves the list empty.
					if (templist != null && templist.size() > 0) { 
						articals.addAll(templist);
						Log.d("mytest", "result artical === " + articals.size());
					}
					else{
						if(articals.size()!=0){
							isover=true;
							MUToast.makeText(ArticalSearchResultActivityNew.this, "已无更多数据", 1000).show();
						}		
					}
					listAdapter.notifyDataSetChanged();
				}
				// A successful page always switches back to the article panel, even while the user
				// is on the search panel.
				article_list.setVisibility(PullToRefreshListView.VISIBLE);
				user_frame_layout.setVisibility(FrameLayout.GONE);
				article_list.onRefreshComplete();
			}
		});
	}
	/**
	 * Returns null for null input, a "noresult" body or code "-1", and also when the JSON has no
	 * "article_list". A body whose article array fails to map gives an empty list, while a missing
	 * array gives null.
	 */
	ArrayList<ArticalBean> parseResult(String result) {
		if ((result != null) && !result.trim().equals("noresult")) { 
			JSONObject jsons = null;
			String data = null;
			String cateData = null;
			try { 
				jsons = new JSONObject(result);
				if (jsons.getString("code").equals("-1")) { 
					return null;
				}
				JSONObject dataObj = jsons.getJSONObject("data");
				if (dataObj.has("article_cate_list")) { 
					cateData = jsons.getJSONObject("data").getJSONArray("article_cate_list").toString();
				}
				
				if (dataObj.has("article_list")) { 
					data = jsons.getJSONObject("data").getJSONArray("article_list").toString();
				}
				
			} catch (JSONException e) { 
				e.printStackTrace();
			}
			Gson gson = new Gson();
			// The categories are parsed only while articalCates holds just the constructor's "all"
			// entry, so later pages do not add them again.
			if (!(cateData == null) && !"".equals(cateData) && articalCates.size() <= 1) { 
				try { 
					ArticalCategoryBean[] cates = gson.fromJson(cateData, ArticalCategoryBean[].class);
					if (articalCates.size() <= 1) { 
						articalCates.addAll(Arrays.asList(cates));
					}
				} catch (Throwable e) { 
					Log.e("beautyactivity", "解析文章分类出错", e);
				}
			}
			ArrayList<ArticalBean> list = null;
			if (jsons != null && data != null) { 
				list = new ArrayList<ArticalBean>();
				try { 
					ArticalBean[] temp = gson.fromJson(data, ArticalBean[].class);
					list.addAll(Arrays.asList(temp));
				} catch (Throwable e) { 
					Log.e("beautyactivity", "解析文章列表出错", e);
				}
			}
			return list;
		} else { 
			return null;
		}
	}
	
	/**
	 * Rounds half away from zero. With density 2.75, 10 dip becomes 27.5 + 0.5 = 28 px and -10 dip
	 * becomes -27.5 - 0.5 = -28 px.
	 */
	private int convertDipOrPx(Context context, int dip) { 
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
    }
	
	
	
	/**
	 * Opens login with REQUEST_CODE_LOGIN; the like, share, comment and forward paths all come
	 * here when no user is logged in.
	 */
	private void requestLogin() { 
		Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);

	}
	
	@Override
    public void toastShort(CharSequence msg) { 
        MUToast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }
	
	/**
	 * The article id and uid are URL-encoded before formatting, and the trailing empty argument
	 * has no placeholder. canDel stays false from start until the reply or failure.
	 */
	public void delArticle(String aid) { 
		String url = "http://api.example/new/api/index.php/article_api/del_my_article?article_id={0}&uid={1}";
		try { 
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),"");
		} catch (UnsupportedEncodingException e) { 
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);

		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() { 
					@Override
					public void onFailure(HttpException error, String msg) { 
						canDel=true;
						ydDialog.dismiss();
					}
					@Override
					public void onStart(){
						canDel=false;
						ydDialog.show();
						super.onStart();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) { 
						ydDialog.dismiss();
						canDel=true;
						if (responseInfo.result != null) { 
							JSONObject jsons;
							try { 
								jsons = new JSONObject(responseInfo.result);
								if (jsons.getString("code").equals("-1")) { 
									MUToast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
								} else {	
									EventHook.getInstance(getApplicationContext()).sendEventMsg("删除我的文章",uid, aid);
								}
								// The list is reloaded from offset 0 whether the server reported
								// failure or success; only a reply that is not valid JSON skips
								// the reload.
								loadArticals(currentCateIndex, true);
							} catch (JSONException e) { 
								e.printStackTrace();
							}

						}
					}

				});
	}
	/**
	 * position indexes articals directly, so it must be the adapter position the row was bound
	 * with.
	 */
	public void doComment(View v, int position, boolean zhuanfa) { 
		if (!UserService.getService().isLogin(getApplicationContext())) { 
			requestLogin();
		} else { 
			ArticalBean artical = articals.get(position);
			Intent intent = new Intent(getApplicationContext(), ArticalDetailActivity.class);
			intent.putExtra("aid", artical.getId());
			intent.putExtra("zhuanfa", zhuanfa);
			intent.putExtra("showCommentLayout", true);//在详情页显示评论框标志
			startActivity(intent);
		}
	}
	/**
	 * The article is looked up before the login check. The share image is the full image unless it
	 * is exactly "", in which case the left half image is used.
	 */
	public void doShare(View v, int position) { 
		ArticalBean artical = articals.get(position);
		if (!UserService.getService().isLogin(getApplicationContext())) { 
			requestLogin();// 跳转登录页面
		} else { 
			ShareSDK.initSDK(getApplicationContext());
			Platform sina = ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
			sina.SSOSetting(true);
			OnekeyShare oks = new OnekeyShare();
			// The address field carries "title---id", and OneKeyShareCallback gets the same title
			// and id for its event and the share-count request.
			oks.setAddress(artical.getTitle() + "---" + artical.getId()); // title---id
			oks.setTitle(artical.getTitle());
			oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));
			oks.setImageUrl("".equals(artical.getImgFull()) ? artical.getImgHalfLeft() : artical.getImgFull());
			oks.setUrl(ActivityUtil.makeupDownloadUrl + artical.getId());
			oks.setText("我在化妆宝典APP看到《" + artical.getTitle() + "》的文章，快来看看吧!");// 我在化妆宝典看到《文章题目》的文章，快来看看吧！
			oks.setFlag("artical");
			oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical.getId()));
			oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());
			oks.show(getApplicationContext());
		}
	}
	/**
	 * Sends the encoded aid and uid through the ARTICLE_ZAN template. v is the row's like layout,
	 * and the count and icon are looked up inside it. A last_operate_type of "add_like" means the
	 * like is now on; any other value means it was removed.
	 */
	public void doLike(View v, String aid, final int listPosition) { 
		String url = HttpURLString.ARTICLE_ZAN;
		try { 
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),"");
		} catch (UnsupportedEncodingException e) { 
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);

		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() { 
					@Override
					public void onFailure(HttpException error, String msg) { 
						canLike = true;
					}
					@Override
					public void onStart(){
						canLike = false;
						super.onStart();
					}
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) { 
						canLike = true;
						if (responseInfo.result != null) { 
							JSONObject jsons;
							try { 
								jsons = new JSONObject(responseInfo.result);
								String code=jsons.getString("code");
								if (!code.equals("-1")) {
									JSONObject dataObj=jsons.getJSONObject("data");
									if(dataObj!=null){
										String last_operate_type=dataObj.getString("last_operate_type");
										TextView item_zan_count=(TextView) v.findViewById(R.id.item_zan_count);
										item_zan_count.setText(dataObj.getString("count_like"));						
										ImageView img=(ImageView) v.findViewById(R.id.item_img_zan);
										// Both the bean and the visible views are updated, so the
										// later notify redraws the same count and icon.
										articals.get(listPosition).count_like=dataObj.getString("count_like");
										if("add_like".equals(last_operate_type)){
											EventHook.getInstance(getApplicationContext()).sendEventMsg("文章赞",uid,dataObj.getString("article_id"));
											articals.get(listPosition).getUserFlag().is_like = "1";
											img.setImageResource(R.drawable.zan);
										}		
										else{
											EventHook.getInstance(getApplicationContext()).sendEventMsg("文章取消赞",uid, dataObj.getString("article_id"));
											articals.get(listPosition).getUserFlag().is_like = "0";
											img.setImageResource(R.drawable.zan_no);
										}
										listAdapter.notifyDataSetChanged();
									}
								} 
							} catch (JSONException e) { 
								e.printStackTrace();
							}
						}
					}

				});
	}
	/**
	 * After the server accepts, stores isZan and the server's count_like in unloginzan, inserting
	 * a new row or updating the existing one. The refresh then makes getView read the new state
	 * from the table. Failures are silent.
	 */
	public void doUnLoginLike(String aid,final int isZan) {
		String url = HttpURLString.ARTICLE_UNLOGIN_ZAN;
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);

		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyDBHelper mdb = new MyDBHelper(getApplicationContext(), "mydb", null, 1);
				sdb = mdb.getWritableDatabase();
				JSONObject jsons;
				try {
					jsons = new JSONObject(responseInfo.result);
					String code = jsons.getString("code");
					JSONObject dataObj = jsons.getJSONObject("data");
					if (!code.equals("-1")) {
						Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[] { aid });
						if (!cu.moveToFirst()) {
							ContentValues cv = new ContentValues();
							cv.put("artical_id", aid);
							cv.put("isZan", isZan);
							cv.put("count_like", dataObj.getString("count_like"));
							sdb.insert("unloginzan", null, cv);
							listAdapter.refresh();
						} else {
							ContentValues cv = new ContentValues();
							cv.put("artical_id", aid);
							cv.put("isZan", isZan);
							cv.put("count_like", dataObj.getString("count_like"));
							sdb.update("unloginzan", cv, "artical_id=?", new String[] { aid });
							listAdapter.refresh();
						}
						cu.close();
						sdb.close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
	}
	/**
	 * Runs only when the caller found an existing row, so it updates that row with isZan 0 and the
	 * server's new count.
	 */
	public void CancelUnLoginLike(String aid,final int isZan) {
		String url = HttpURLString.ARTICLE_UNLOGIN_CANCELZAN;
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);

		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyDBHelper mdb = new MyDBHelper(getApplicationContext(), "mydb", null, 1);
				sdb = mdb.getWritableDatabase();
				JSONObject jsons;
				try {
					jsons = new JSONObject(responseInfo.result);
					String code = jsons.getString("code");
					JSONObject dataObj = jsons.getJSONObject("data");
					if (!code.equals("-1")) {
						ContentValues cv = new ContentValues();
						cv.put("artical_id", aid);
						cv.put("isZan", isZan);
						cv.put("count_like", dataObj.getString("count_like"));
						sdb.update("unloginzan", cv, "artical_id=?", new String[] { aid });
						listAdapter.refresh();
						sdb.close();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Runs after the try block on every path, including when the server returned code
				// "-1".
				listAdapter.refresh();
				sdb.close();
			}

		});
	}
	/**
	 * Follows the author of an article. The local uid comes from UserService and hides the field
	 * of the same name, and a new dialog is built on every call.
	 */
	private void attHttp(final Button btn, final int position, String id) {  //关注文章作者
		String uid = UserService.getService().getCurrentUid(getApplicationContext());
		String url = MessageFormat.format("http://api.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}",
				uid, id);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);

		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0L);
		httpUtils.configDefaultHttpCacheExpiry(0L);
		attDialog = new CommonDialog(getApplicationContext());
		attDialog.setTitle("提示");

		httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() { 
				super.onStart();
				attDialog.setMessage("正在关注……");
				attDialog.show();
			}
			@Override
			public void onFailure(HttpException error, String msg) {
				attDialog.dismiss();
				toastShort("操作失败");
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				// The author-follow dialog is attDialog. It is closed below only for codes "-1"
				// and "0".
				ydDialog.dismiss();
				if (responseInfo.result != null) {
					JSONObject jsons;
					try {
						jsons = new JSONObject(responseInfo.result);
						String code = jsons.getString("code");
						if (code.equals("-1")) {
							attDialog.dismiss();
							toastShort("操作失败");
						} else if (code.equals("0")) {
							attDialog.dismiss();
							toastShort("关注成功");
							btn.setVisibility(View.GONE);
							// Marking the author as followed means the next bind of this row takes
							// the already-followed branch and hides the follow controls.
							articals.get(position).author.follow_flag = "1";
							listAdapter.notifyDataSetChanged();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

		});
	}
	/*收藏*/
	public void doFavor2(View v,String aid,final int listPosition) {
		String url = HttpURLString.INDEX_ART_FAV;
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);

		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {

				canZan=true;
			}
			@Override
			public void onStart(){
				canZan=false;
				super.onStart();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				canZan=true;
				if (responseInfo.result != null) {
					JSONObject jsons;
					try {
						jsons = new JSONObject(responseInfo.result);
						String code=jsons.getString("code");
						if (!code.equals("-1")) {
							JSONObject dataObj=jsons.getJSONObject("data");
							if(dataObj!=null){
								String last_operate_type=dataObj.getString("last_operate_type");
								TextView item_favor_count=(TextView) v.findViewById(R.id.item_favor_count);
								item_favor_count.setText(dataObj.getString("count_favor"));						
								ImageView img=(ImageView) v.findViewById(R.id.item_img_favor);
								// The bean's count and flag are updated along with the views, so
								// later rebinds keep the new state.
								articals.get(listPosition).setFavorCount(dataObj.getString("count_favor"));
								if("add_favor".equals(last_operate_type)){
									EventHook.getInstance(getApplicationContext()).sendEventMsg("文章添加收藏",uid,dataObj.getString("article_id"));
									articals.get(listPosition).getUserFlag().setFavor(true);
									img.setImageResource(R.drawable.heart_icon);
								}		
								else{
									EventHook.getInstance(getApplicationContext()).sendEventMsg("文章取消收藏",uid, dataObj.getString("article_id"));
									articals.get(listPosition).getUserFlag().setFavor(false);
									img.setImageResource(R.drawable.heart_no_icon);
								}
								listAdapter.notifyDataSetChanged();
							}}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

		});
	}
	
}
