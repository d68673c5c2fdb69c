/*
 * Shows a paged, pull-to-refresh list of articles for one tag, with follow and avatar actions on
 * each row. getIntentInfo reads the tag from the launching intent and sends the first request,
 * then initView wires the list, adapter and refresh listeners. getClassifyData sends a GET request
 * and its callbacks append rows to the shared classifyList, which the adapter reads directly. The
 * fields start, isLoading and ref carry paging and refresh state between the listeners and the
 * callbacks. A follow tap goes through attHttp, and on success setBean marks every matching row as
 * followed before the adapter redraws.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.bean.ClassifyBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassifySerachActivity extends BaseActivity{
	
	@ViewInject(R.id.classify_serch_list)
	private PullToRefreshListView classifySerchListView;
	
	@ViewInject(R.id.loading_layout)
	private LinearLayout loadingLayout;
	
	@ViewInject(R.id.request_error_layout)
	private LinearLayout requestErrorLayout;
	
	@ViewInject(R.id.top)
	private ImageView top;
	
	/**
	 * Built in the adapter's constructor and shared by every full-width article image.
	 */
	private DisplayImageOptions optionsFull;
	
	private ImageLoader imageloader = ImageLoader.getInstance();
	
	private ClassifySerachAdapter adapter;
	/**
	 * The one list that both the adapter and the network callbacks read and change; the adapter
	 * keeps a reference to it, not a copy.
	 */
	private ArrayList<ClassifyBean> classifyList = new ArrayList<ClassifyBean>();
	
	/**
	 * The handle of the most recent list request; each new request replaces it.
	 */
	private HttpHandler<String> classHttpHander;
	
	/**
	 * Paging values sent as request parameters: start is the offset, row is the page size of 5,
	 * and tab is sent unchanged every time.
	 */
	private String start = "0";
	private String row ="5";
	private String tab = "2";
	private String tagId;
	/**
	 * Set from onStart until a callback ends, so that a pull-up cannot send a second page request
	 * while one is running.
	 */
	private boolean isLoading = false;
	/**
	 * Marks a pull-down refresh: it hides the full-screen loading layout and makes the next
	 * successful result replace the list instead of adding to it.
	 */
	private boolean ref = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.classify_serach);
		ViewUtils.inject(this);
		
		getIntentInfo();
	}
	
	/**
	 * 获取意图传递的信息
	 */
	private void getIntentInfo() {
		tagId = getIntent().getStringExtra("tag_id");
		this.setTitle(getIntent().getStringExtra("tag_name"));
		this.initTitleBackView();
		// The first request is sent before initView creates the adapter; the callbacks that use
		// the adapter are expected to arrive after initView has run.
		getClassifyData(true);
		initView();
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		// BOTH turns on pull-down (reload from offset 0) and pull-up (next page).
		classifySerchListView.setMode(PullToRefreshBase.Mode.BOTH);
		// Pauses image loading while the list scrolls or flings, and resumes it when the list
		// stops.
		classifySerchListView.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		
		adapter = new ClassifySerachAdapter(classifyList);
		classifySerchListView.setAdapter(adapter);
		
		classifySerchListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getClassifyData(true);
				ref = true;
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Pull-down has no such guard, so a refresh can be sent while a page request is
				// still running.
				if(!isLoading){
					getClassifyData(false);
				}
			}
		});
		
		classifySerchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				// The list counts its refresh header as row 0, so position 1 maps to classifyList
				// index 0.
				ClassifyBean bean = (ClassifyBean) classifyList.get(position-1);
				Intent intent = new Intent(ClassifySerachActivity.this,ArticalDetailActivity.class);
				// A forwarded article opens the article it forwards, not the forwarding entry.
				if("1".equals(bean.fwd_flag)){
					intent.putExtra("aid", bean.fwd_article_id);
				}else{
					intent.putExtra("aid", bean.article_id);
				}
				startActivity(intent);
			}
		});
	}
	
	
	/**
	 *  加载分类信息
	 */
	private void getClassifyData(boolean flag){
		// A reload starts at offset 0, and a page request starts after the rows already held; for
		// example, with 10 rows loaded a pull-up sends start=10 and row=5.
		if(flag){
			start = "0";
		}else{
			start = classifyList.size()+"";
		}
		
		String url = "http://api.cosmetics.example/new/api/index.php/homepage_api/new_homepage";
		RequestParams params = new RequestParams();
		params.addBodyParameter("tab", tab);
		params.addBodyParameter("start", start);
		params.addBodyParameter("row", row);
		params.addBodyParameter("tag_id", tagId);
		
		// The request times out after 20 seconds.
		HttpUtils http = new HttpUtils(20*1000);
		// Expiry 0 turns off response caching, so a refresh or new page always goes to the server.
		http.configCurrentHttpCacheExpiry(0);
		http.configDefaultHttpCacheExpiry(0);
		uid = PreferenceUtil.getAgency(this).getShared(this.getApplicationContext(), "login_userid", "");
		
		 try {  
		       // The body parameters are turned into a query string and sent with a GET; if that
		       // fails, the URL is sent without parameters.
		       url = url+"?"+EntityUtils.toString(params.getEntity());  
		   } catch (IOException e) {  
		       e.printStackTrace();  
		 } 
		 Log.i("sysout", url);
		classHttpHander = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {


			@Override
			public void onStart() {
				isLoading = true;
				// The full-screen loading layout shows only for a reload that is not a pull-down,
				// which means the first load; a pull-down uses the list's own indicator.
				if(flag && !ref){
					loadingLayout.setVisibility(View.VISIBLE);
				}
				super.onStart();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				if(responseInfo != null && !"".equals(responseInfo.result)){
					ArrayList<ClassifyBean> list = AnalysisJsonUtil.getClassifyData(responseInfo.result);
					Log.i("sysout", (list == null ? 0 : list.size())+"");
					// An empty or unreadable page shows the error layout when nothing is loaded
					// yet, and otherwise a "no more articles" toast; the rows already loaded stay.
					if(list == null || list.size() == 0){
						if(classifyList.size() == 0){
							requestErrorLayout.setVisibility(View.VISIBLE);
						}else{
							MUToast.makeText(ClassifySerachActivity.this, "无更多文章", Toast.LENGTH_SHORT).show();
						}
						
					}else{
						
						// A pull-down clears the old rows only once new data has arrived, so a
						// failed refresh keeps the current list.
						if(ref){
							classifyList.clear();
							adapter.notifyDataSetChanged();
						}
						
						classifyList.addAll(list);
						adapter.notifyDataSetChanged();
						requestErrorLayout.setVisibility(View.GONE);
					}
				}
				// These resets run for any response, even an empty result, so the next pull-up is
				// allowed and the refresh indicator stops.
				isLoading = false;
				ref = false;
				loadingLayout.setVisibility(View.GONE);
				classifySerchListView.onRefreshComplete();
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A failed request shows the error layout even when rows are already loaded.
				requestErrorLayout.setVisibility(View.VISIBLE);
				loadingLayout.setVisibility(View.GONE);
				isLoading = false;
				ref = false;
				classifySerchListView.onRefreshComplete();
			}
		});
	}
	
	private class ClassifySerachAdapter extends BaseAdapter{
		private ArrayList<ClassifyBean> list;
		
		public ClassifySerachAdapter(ArrayList<ClassifyBean> list){
			uid = PreferenceUtil.getAgency(ClassifySerachActivity.this).getShared(ClassifySerachActivity.this.getApplicationContext(), "login_userid", "");
			this.list = list;
			
			WindowManager manager = ClassifySerachActivity.this.getWindowManager();
			
			// Images use RGB_565, are scaled to exact size and are cached in memory and on disk,
			// with the display width as the input width.
			optionsFull = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_no)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.setInputWidth(manager.getDefaultDisplay().getWidth())
				.build();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			final ClassifyBean bean = list.get(position);
			if(convertView == null){
				holder = new ViewHolder();
				convertView = LayoutInflater.from(ClassifySerachActivity.this).inflate(R.layout.classify_item, null);
				holder.userAvatar = (ImageView) convertView.findViewById(R.id.user_avatar);
				holder.classifyItemImg = (ImageView) convertView.findViewById(R.id.classify_item_img);
				holder.classifyItemRead = (TextView) convertView.findViewById(R.id.classify_item_read);
				holder.classifyItemTitle = (TextView) convertView.findViewById(R.id.classify_item_title);
				holder.classifyItemUserType = (ImageView) convertView.findViewById(R.id.classify_item_user_type);
				holder.classifyUserName = (TextView) convertView.findViewById(R.id.classify_user_name);
				holder.classifyFrameLayout = (FrameLayout) convertView.findViewById(R.id.classify_frame_layout);
				holder.loading_img_full = (GifView) convertView.findViewById(R.id.load_image_full);
				holder.loading_img_full.setGifImage(R.drawable.anim);
				// Each image view carries its loading GIF as a tag, so the load listener can hide
				// the GIF without reaching the holder.
				holder.classifyItemImg.setTag(holder.loading_img_full);
				holder.viedio_btn = (ImageView) convertView.findViewById(R.id.item_img_play_btn);
				holder.classifyState = (ImageView) convertView.findViewById(R.id.classify_state);
				holder.classifyRecommend = (ImageView) convertView.findViewById(R.id.classify_recommend);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Row views are reused, so every bind first sets the default state: loading GIF shown,
			// image, avatar and play button hidden, follow button shown.
			holder.loading_img_full.setVisibility(View.VISIBLE);
			holder.classifyItemImg.setVisibility(View.GONE);
			
			holder.userAvatar.setVisibility(View.GONE);
			holder.classifyItemUserType.setVisibility(View.GONE);
			holder.viedio_btn.setVisibility(View.GONE);
			holder.classifyState.setVisibility(View.VISIBLE);
			
			
			
			// Type "1" gets a half-height frame and type "2" a square one; for a screen width of
			// 720 they are 350 and 700 pixels tall. Any other type keeps the image hidden and the
			// GIF showing.
			if("1".equals(bean.img_full_type)){
				holder.classifyItemImg.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenWidth-20)/2);
				holder.classifyItemImg.setLayoutParams(layoutParams);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (screenWidth-20)/2);
				holder.classifyFrameLayout.setLayoutParams(params);
				if(!"".equals(bean.img_full)){
					imageloader.displayImage(Utils.transImgUrl(bean.img_full, screenWidth,true),  holder.classifyItemImg, optionsFull, new SimpleImageLoadingListener(){
						
						// When the load finishes, the listener hides the GIF found in the view's
						// tag and sets the bitmap.
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView)view.getTag()).setVisibility(View.GONE);
						    ((ImageView) view).setImageBitmap(loadedImage);
						}
					});
				}
			}else if("2".equals(bean.img_full_type)){
				holder.classifyItemImg.setVisibility(View.VISIBLE);
				FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth-20);
				holder.classifyItemImg.setLayoutParams(layoutParams);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth-20);
				holder.classifyFrameLayout.setLayoutParams(params);
				if(!"".equals(bean.img_full)){
					imageloader.displayImage(Utils.transImgUrl(bean.img_full, screenWidth,true), holder.classifyItemImg, optionsFull, new SimpleImageLoadingListener(){
						
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView)view.getTag()).setVisibility(View.GONE);
						    ((ImageView) view).setImageBitmap(loadedImage);
						}
					});
				}
			}
			
			// Only a row with a non-empty avatar shows it and makes it open that author's home
			// page.
			if(!("").equals(bean.author_info.avatar)){
				imageloader.displayImage(bean.author_info.avatar, holder.userAvatar);
				holder.userAvatar.setVisibility(View.VISIBLE);
				holder.userAvatar.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if(bean.author_info != null){
							Intent intent = new Intent(ClassifySerachActivity.this.getApplicationContext(),UserPerHomePageActivity.class); 
							intent.putExtra("otheruid", bean.author_info.id); 
							startActivity(intent);
						}
					};
				});
			}
			
			
			if("1".equals(bean.video_flag)){
				holder.viedio_btn.setVisibility(View.VISIBLE);
			}
			
			//关注按钮
			if(bean.author_info != null && "1".equals(bean.author_info.follow_flag)){
				// Authors that are already followed get no follow button; setBean sets this flag
				// after a follow succeeds.
				holder.classifyState.setVisibility(View.GONE);
			}
			holder.classifyState.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A user who is not logged in is sent to the login screen instead of the
					// follow request.
					if(uid != null && !("").equals(uid)){
						attHttp(holder.classifyState,position,bean,uid);
					}else{
						Intent intent = new Intent(ClassifySerachActivity.this.getApplicationContext(),UserLoginActivity.class); 
						startActivity(intent);
					}
					
				}
			});
			//推荐

			if("1".equals(bean.recommend_flag)){
				holder.classifyRecommend.setVisibility(View.VISIBLE);
			}else{
				holder.classifyRecommend.setVisibility(View.GONE);
			}
			holder.classifyItemRead.setText(bean.count_view+" "+"阅读");
			holder.classifyItemTitle.setText(bean.article_title);
			holder.classifyUserName.setText(bean.author_info.nickname);
			return convertView;
		}
		
	}
	class ViewHolder{
		ImageView userAvatar;//用户头像
		ImageView classifyItemImg;
		TextView classifyItemRead;//阅读次数
		TextView classifyUserName;
		TextView classifyItemTitle;
		ImageView classifyItemUserType;
		FrameLayout classifyFrameLayout;
		GifView loading_img_full;
		ImageView viedio_btn;
		ImageView classifyState;
		ImageView classifyRecommend;
		
	}
	
	/**
	 * Created again on each follow request and shown while that request runs.
	 */
	CommonDialog attDialog;
	HttpHandler<String> attHandler;
	/**
	 * 关注请求
	 * @param uid
	 */
	private void attHttp(final ImageView btn, final int position, final ClassifyBean bean, final String uid) {
		// The follower and followed ids go into the query string, and addUrlVersion then changes
		// the URL further.
		String url = MessageFormat.format("http://api.cosmetics.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}",uid,bean.author_info.id);
		url = StringUtil.addUrlVersion(this.getApplicationContext(), url);
		HttpUtils httpUtils = HttpHelper.getHttpUtils();
		httpUtils.configCurrentHttpCacheExpiry(0);
		httpUtils.configDefaultHttpCacheExpiry(0);
		attDialog = new CommonDialog(this);
		 attDialog.setTitle("提示");
		attHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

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
						if (responseInfo.result != null) {
							try {
								JSONObject j = new JSONObject(responseInfo.result);
								String op_code = j.getString("code");
								// Only code "0" counts as success; "-1", any other code, a null
								// result or a JSON error each dismiss the dialog and show the same
								// failure toast.
								if (op_code.equals("-1")) {
									attDialog.dismiss();
									toastShort("操作失败");
								} else if (op_code.equals("0")) {
									attDialog.dismiss();
									toastShort("关注成功");
									// All rows by the same author are marked, so the redraw hides
									// every follow button for that author, not just the tapped
									// one.
									setBean(bean.author_info.nickname);
									btn.setVisibility(View.GONE);
									adapter.notifyDataSetChanged();
								} else {
									attDialog.dismiss();
									toastShort("操作失败");
								}
							} catch (JSONException e) {
									e.printStackTrace();
									attDialog.dismiss();
									toastShort("操作失败");
								}
							} else {
								attDialog.dismiss();
								toastShort("操作失败");
							}

						}

				});

	}
	/**
	 * 关注完成后，改变作者信息状态
	 * @param nickname
	 */
	protected void setBean(String nickname) {
		// Rows are matched by nickname, so every row whose author shares that nickname is marked
		// as followed.
		for(ClassifyBean bean : classifyList){
			if(nickname.equals(bean.author_info.nickname)){
				bean.author_info.follow_flag = "1";
			
			}
		}
	}
	
}
