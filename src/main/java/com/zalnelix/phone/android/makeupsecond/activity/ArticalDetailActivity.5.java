package com.zalnelix.phone.android.makeupsecond.activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import com.bbdtek.gather.ums.UmsAgent;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.utils.Logger;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情页
 */
public class ArticalDetailActivity extends FragmentActivity implements AppConst, ServerConfig, Html.ImageGetter {
	public String TAG = "ArticalDetailActivity";


    @ViewInject(R.id.artical_content)
    private TextView articalContentTv;
    @ViewInject(R.id.input_et)
    private EditText inputEt;
    @ViewInject(R.id.share_count)
    private TextView share_count;
    @ViewInject(R.id.zhuanfa_count)
    private TextView zhuanfa_count;
    // 底部收藏
    @ViewInject(R.id.shoucang_count)
    private TextView shoucang_count;
    @ViewInject(R.id.bottom_layout) LinearLayout bottom_layout;

    @ViewInject(R.id.loading_layout) LinearLayout  loading_layout;
    @ViewInject(R.id.artical_contentw) WebView artical_contentw;

    @ViewInject(R.id.fav_bottom_imageView) ImageView fav_bottom_imageView;
    @ViewInject(R.id.zan_count) private TextView zan_count;
    @ViewInject(R.id.zan_bottom_imageView) ImageView zan_bottom_imageView;
    // 底部喜欢
    @ViewInject(R.id.cai_count)
    private TextView cai_count;
    @ViewInject(R.id.comment_count)
    private TextView comment_count;
	
	
	private ArticalBean artical = null;
	private String aid = null;
	private LinearLayout loadmoreLayout; // 加载更多
	boolean hasMoreData;

	private boolean zan_flag;
	private boolean cai_flag;
	boolean canZan = true;

	private HttpHandler<String> favorHandler;
	HttpHandler<String> zanHandler;

	//未登录点赞数据库
	Cursor cu;
	SQLiteDatabase sdb;	
	String uid;
	
	private boolean firstLoad = true;
	
	@ViewInject(R.id.artical_content_loading_rl)
	private LinearLayout loadingRl;
	@ViewInject(R.id.artical_detail_scrollView)
	private ScrollView scrollView;
	
	
	
    @OnClick(R.id.fav_bottom_layout)
    public void doBottomFavor(View view){

    if (canZan) {
		
    	if(favorHandler!=null)
    	{
    		favorHandler.cancel(true);
    	}
		uid=PreferenceUtil.getAgency(this).getShared(this,"login_userid", "");	
		//有登录
		if(!(uid==null||"".equals(uid)))
		{
			
			//判断收藏与否
			//是：取消收藏
			//否：加入收藏
			String url = HttpURLString.INDEX_ART_FAV;
			try {
				url = MessageFormat.format(url, artical.getId() == null ? ""
						: URLEncoder.encode(artical.getId(), "UTF-8"), uid == null ? ""
						: URLEncoder.encode(uid, "UTF-8"), "");
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			HttpUtils http = new HttpUtils(20000);
			http.configDefaultHttpCacheExpiry(0);// 缓存超时
			url = StringUtil.addUrlVersion(this, url);
	    	
			favorHandler=http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
		
				@Override
				public void onFailure(HttpException arg0, String arg1) {	
					canZan=true;
				}
		
				@Override
				public void onStart() {
					canZan=false;
					super.onStart();
				}
		
				@Override
				public void onSuccess(ResponseInfo<String> arg0) {
					canZan=true;
					if (arg0.result != null) {
		
						JSONObject jsons = null, jsons1 = null;
						String last_operate_type;
						try {
							jsons = new JSONObject(arg0.result);
							if(!jsons.getString("code").equals("-1"))
							{
								jsons1 = jsons.getJSONObject("data");
								if(jsons1!=null){
									last_operate_type = jsons1.getString("last_operate_type");
									if ("add_favor".equals(last_operate_type)) {
										//刷新收藏界面
										EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章添加收藏", uid, jsons1.getString("article_id"));
										fav_bottom_imageView.setImageResource(R.drawable.heart_icon);
										shoucang_count.setText(jsons1.getString("count_favor"));
										
										
									} else {
										EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章取消收藏", uid, jsons1.getString("article_id"));
										fav_bottom_imageView.setImageResource(R.drawable.heart_no_icon);
										shoucang_count.setText(jsons1.getString("count_favor"));
									}
								}
							}
							
						} catch (JSONException e) {
		
							e.printStackTrace();
						}
		
					}
		
				}
			});		
		}else {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);	
		}  
    }
    }
    
    boolean canLike = true;
    
	public void doBottomZan(View view)
	{	
		if (zan_flag&&canLike)  
		{
			uid=PreferenceUtil.getAgency(this).getShared(this,"login_userid", "");
			if(uid==null||"".equals(uid))
			{		
				MyDBHelper mdb =new MyDBHelper(this, "mydb", null, 1);		
				SQLiteDatabase sdb= mdb.getWritableDatabase();
				Cursor cu =sdb.rawQuery("select * from unloginzan where artical_id=?",new String[]{artical.article_id});
				//有记录
				Unloginzan uz = new Unloginzan();
				if(cu.moveToFirst()){
					
					while(!cu.isAfterLast()){
						
						uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
						cu.moveToNext();
					}					
					//已赞：取消赞
					if(uz.iszan==1)
					{EventHook.getInstance(this).sendEventMsg("文章详情页底部未登录取消赞", uid, artical.article_id);
						CancelUnLoginLike(artical.article_id,0,true);
						
					}else{
						//未赞：赞一个
						
						doUnLoginLike(artical.article_id,1,true);
					}
					
				}else {//没记录
					//赞一个
					
					doUnLoginLike(artical.article_id,1,true);	
					EventHook.getInstance(this).sendEventMsg("文章详情页底部未登录点赞", uid, artical.article_id);
				}	
				
				cu.close();
				sdb.close();
			}else {
				
				
				String url = HttpURLString.ARTICLE_ZAN;
	    		if(zanHandler!=null)
	    		{
	    			zanHandler.cancel(true);
	    		}
				try {
					url = MessageFormat.format(url, artical.getId() == null ? ""
							: URLEncoder.encode(artical.getId(), "UTF-8"), uid == null ? ""
							: URLEncoder.encode(uid, "UTF-8"), "");
					
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
	
				HttpUtils http = new HttpUtils(20000);
				http.configDefaultHttpCacheExpiry(0);// 缓存超时
				url = StringUtil.addUrlVersion(this, url);
				zanHandler=http.send(HttpRequest.HttpMethod.GET, url,new RequestCallBack<String>() {
					
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						canLike=true;
					}
			
					@Override
					public void onStart() {
						canLike=false;
						super.onStart();
					}
			
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						canLike=true;
						if (arg0.result != null) {
			
						JSONObject jsons = null, jsons1 = null;
						String last_operate_type;
					
							try {
								jsons = new JSONObject(arg0.result);
								if(!jsons.getString("code").equals("-1"))
								{
									jsons1 = jsons.getJSONObject("data");
									if(jsons1!=null){
										last_operate_type = jsons1.getString("last_operate_type");
										if ("add_like".equals(last_operate_type)) {
											//刷新点赞界面
											EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章赞", uid, jsons1.getString("article_id"));
											zan_bottom_imageView.setImageResource(R.drawable.zan_yes);
											zan_count.setText(jsons1.getString("count_like"));
											cai_flag=false;
										} else {
											EventHook.getInstance(ArticalDetailActivity.this).sendEventMsg("文章取消赞", uid, jsons1.getString("article_id"));
											zan_bottom_imageView.setImageResource(R.drawable.zan_nochose);
											zan_count.setText(jsons1.getString("count_like"));
											cai_flag=true;
										}
									}
								}
								
							} catch (JSONException e) {
			
								e.printStackTrace();
							}				
											
						}			
					}
				});
			}	
		}
	}
	
	@OnClick(R.id.foot_button)
	public void doPostComment(View v)
	{

		if(!UserService.getService().isLogin(this))
		{
			requestLogin();
			return;
		}
		
		String content = inputEt.getText().toString().trim();
		if("".equals(content))
		{
			MUToast.makeText(this, R.string.input_comment_hint, 0).show();
		}
		else
		{
			inputEt.clearFocus();
			if("zhuanfa".equals(v.getTag()))
			{
				//转发文章
				postZhuanfa();
			}
			else
			{
				//发表评论
				postComment(content, true);
				EventHook.getInstance(this).sendEventMsg("文章评论", UserService.getService().getCurrentUid(this), artical.getId());
			}
			
			bottom_layout.setVisibility(View.VISIBLE);
		}
	}	
	  
	@Override
	public Drawable getDrawable(String source) {
		Drawable drawable=getResources().getDrawable(R.drawable.loading);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight());
        return drawable;
	}
	private void resetContent()
	{
		
		articalContentTv.setText(Html.fromHtml(
				Html.fromHtml(
				artical.getContent())
				.toString(), this, null));
						
	}
	
	private HttpHandler<String> detailHandler;
	
	private void getArticalDetail(final boolean refreshAll)
	{
    	if(detailHandler!=null)
    	{
    		detailHandler.cancel(true);
    	}

		String url = MessageFormat.format("http://server.articles.example/new/api/index.php/article_api/new_article?article_id={0}", aid);

		if(UserService.getService().isLogin(this))
		{
			url += "&uid="+UserService.getService().getCurrentUid(this);
		}
		HttpUtils http = new HttpUtils(30000);
		url = StringUtil.addUrlVersion(this, url);
		LogUtils.i("zdzdzdzdzdzdz" + url);
		detailHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loadingRl.setVisibility(View.GONE);	
				LogUtils.i(arg0.result);
				if (arg0.result != null && !"".equals(arg0.result)) {
					
					parseResult(arg0.result);
					if (artical == null) {
						finish();
						MUToast.makeText(ArticalDetailActivity.this, R.string.artical_not_found, 0).show();
					}else {						
						shoucang_count.setText(artical.getFavorCount()); 
						zan_count.setText(artical.count_like);
						LogUtils.i(artical.count_like+"dk");
						cai_count.setText(artical.count_unlike);
						comment_count.setText(artical.getCommentCount());
						share_count.setText(artical.getShareCount());
						zhuanfa_count.setText(artical.fwd_times);
						if(refreshAll)
						{
							initView();
							initInput();
							initWebView(artical.getContent().replace("\n", "<br/>"));
							commentImg();
						}
						
						updateArtical();
					}

				
				}
			}
			
			@Override
			public void onStart() {
				super.onStart();
				if(refreshAll)
				{
					loading_layout.setVisibility(View.VISIBLE);
				}

			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Logger.e(arg1, arg0);
				loadingRl.setVisibility(View.GONE);
				loading_layout.setVisibility(View.GONE);
			}
			
		});
	}
	

	private void initWebView(String data){
        WebSettings settings = artical_contentw.getSettings();	        
        settings.setJavaScriptEnabled(true);	        
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);	        
        settings.setAppCacheEnabled(false);	        
        settings.setTextSize(WebSettings.TextSize.NORMAL);	        
        artical_contentw.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        artical_contentw.setHorizontalScrollBarEnabled(false); // 滚动条隐藏		        
        settings.setSupportZoom(false); 	        
        settings.setBuiltInZoomControls(false);			       
        settings.setDefaultTextEncodingName("utf-8");  
        
        int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
        
        String head = "<meta name=\"viewport\" content=\"width="+windowWidth+", initial-scale=1.0, minimum-scale=0.5, maximum-scale=2.0, user-scalable=yes\" />";
        
        String htmlHead = "<html><head>"+head+"<style>img{max-width:100%} </style></head><body style='margin:0;padding:0px 10px;text-align:justify'>";
		String htmlFoot = "</body></html>";
		String content = Html.fromHtml(artical.getContent()).toString();
		artical_contentw.loadDataWithBaseURL(null, htmlHead+content+htmlFoot, "text/html", "UTF-8", null);
		artical_contentw.setWebViewClient(getViewClient());
	}
	
	private WebViewClient getViewClient(){
		return new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, final String url) {
				if (!url.startsWith("http:")) {
					view.loadUrl(url);
				} else {
					
					if (url.endsWith(".jpg") || url.endsWith(".png")) {
						if (!url.contains("_big")) { // 不加载大图
							viewPhoto(url);
						}
					} else if (url.startsWith("http://to_user")) {
						String[] split = url.split("id=");
						if (split.length == 2) {
							Intent intent = new Intent(ArticalDetailActivity.this,	UserPerHomePageActivity.class);
							intent.putExtra("otheruid", split[1]);
							startActivity(intent);
						}

					} else if (url.startsWith("http://to_article")) {
						String[] split = url.split("id=");
						if (split.length == 2) {
							Intent intent = new Intent(ArticalDetailActivity.this, ArticalDetailActivity.class);
							intent.putExtra("aid", split[1]);
							startActivity(intent);
						}

					} else if (url.startsWith("http://to_activity")) {
						String[] split = url.split("id=");
						if (split.length == 2) {
							Intent intent = new Intent(ArticalDetailActivity.this,
									ActivityDetailActivity.class);
							intent.putExtra("activityID", split[1]);
							startActivity(intent);
						}

					} else if (url.startsWith("http://to_product")) {
						String []split = url.split("id=");
						if (split.length == 2) {
							Intent intent = new Intent(ArticalDetailActivity.this, ProductDetail.class);
							intent.putExtra("product_id", split[1]);
							startActivity(intent);
						}
					} else {
						Intent intent = new Intent(
								ArticalDetailActivity.this,
								NomalWebActivity.class);
						intent.putExtra("url", url);
						startActivity(intent);
					}
				}

				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);

				if (firstLoad) {
					scrollView.scrollTo(0, 0);
					loading_layout.setVisibility(View.GONE);
					firstLoad=false;
				}

			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}
		};
	}
	
	@Override	
	public void onBackPressed() {	
		if (artical_contentw != null && artical_contentw.canGoBack()) {	
			artical_contentw.goBack();	
		}else {	
			finish();  
		}	
	}   
	
	// 查看图片
	private void viewPhoto(String imageUrl) {
		Intent intent = new Intent(this, ArticalPhotoActivity.class);
		intent.putExtra("url", imageUrl);
		intent.putExtra("title", artical.getTitle()); // 标题
		startActivity(intent);
	}
	
	
	private void parseResult(String result)
	{
		if(result==null||result.trim().equals("noresult"))
		{
			return;
		}
		JSONObject jsons=null;
		
		String data=null;
		try {
			jsons = new JSONObject(result);
			if(jsons.getString("code").equals("-1"))
			{
				return ;
			}else {
				data = jsons.getJSONObject("data").getJSONObject("article_info").toString();
			}
			

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Gson gson = new Gson();
		if(jsons!=null&&data!=null)
		{
			try{
				ArticalBean temp = gson.fromJson(data, ArticalBean.class);
				if(temp!=null)
				{
					artical = temp;
				}
			}
			catch(Throwable th)
			{
				Log.e(TAG, "解析文章详情出错", th);
			}
			
		}		
		
	}
 
	@Override
	protected void onResume() {
		super.onResume();
		UmsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmsAgent.onPause(this);
	}
    
    public void onLoadmore()
    {
    	if(!hasMoreData)
    	{
    		Toast.makeText(this, R.string.nomore_comment, 0).show();
    	}
    	else
    	{
    		if(!isLoadingMore())
    		{
    			loadComments(false);
    		}
    	}
    }
    
    private boolean isLoadingMore()
    {
    	boolean loadingMore = false;
    	if(loadmoreLayout!=null)
    	{
			ProgressBar pb = (ProgressBar)loadmoreLayout.findViewById(R.id.loadmore_progressbar);
			if(pb.getVisibility()==View.VISIBLE)
			{
				loadingMore = true;
			}
			else
			{
				loadingMore = false;
			}
    	}
    	return loadingMore;
    }
    
    private void setLoadingMore()
    {
    	if(loadmoreLayout!=null)
    	{
			ProgressBar pb = (ProgressBar)loadmoreLayout.findViewById(R.id.loadmore_progressbar);
			pb.setVisibility(View.VISIBLE);
			TextView tx = ((TextView)loadmoreLayout.findViewById(R.id.loadmore_text));
			tx.setText(R.string.loadingmore);
    	}
    }
    
    private void resetLoadingMore()
    {
    	if(loadmoreLayout!=null)
    	{
			ProgressBar pb = (ProgressBar)loadmoreLayout.findViewById(R.id.loadmore_progressbar);
			pb.setVisibility(View.GONE);
			TextView tx = ((TextView)loadmoreLayout.findViewById(R.id.loadmore_text));
			tx.setText(R.string.loadmore);
    	}
    }
    
    private void setNomoreData()
    {
    	if(loadmoreLayout!=null)
    	{
			ProgressBar pb = (ProgressBar)loadmoreLayout.findViewById(R.id.loadmore_progressbar);
			pb.setVisibility(View.GONE);
			TextView tx = ((TextView)loadmoreLayout.findViewById(R.id.loadmore_text));
			tx.setText(R.string.nomore_comment);
    	}
    }
}
