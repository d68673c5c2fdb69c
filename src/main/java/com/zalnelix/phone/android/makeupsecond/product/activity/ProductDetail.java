/*
 * Shows one product's details, its tag vote bars, an image gallery and a paged list of user
 * comments, and lets the user like comments, favorite the product, mark it as chosen and open the
 * buy, photo and comment screens. onCreate reads product_id, checkflag and flag2 from the intent.
 * productDetailHttp then fills the product views from one ProductDetailBean, while loadComments
 * appends pages of four comments to the comments list that AskCommentListAdapter wraps directly.
 * Liking depends on uid: with one, setZan toggles the like on the server and patches the comment
 * in memory; without one, each comment's like state and count live in the local unloginzan table,
 * which the adapter queries for every row. Favorites go through doFavor, which needs a login, and
 * leaving by the back key or main_reload returns RETURNSTATE with the choose state and the product
 * id.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalPhotoActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BuyWebActivity;
import com.zalnelix.phone.android.makeupsecond.activity.view.EcoGalleryLeft;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductCommentBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductDetailBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductDetailIscollect;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductImgListBean;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.JifenRule;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.ExpressionUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.LoadingView;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.ProgressHUD;
import com.zalnelix.phone.android.makeupsecond.view.StartLoadingView;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are set up once in onCreate. productBean stays null until the detail request
 * succeeds, which is why most click handlers check it before reading it.
 */
public class ProductDetail extends BaseActivity{
	/** 登录请求 */
	private static final int REQUEST_CODE_LOGIN = 1001;
	/**
	 * Result code set by both the main_reload handler and the back key, with the extras "state"
	 * (product_state) and "id" (product_id). It is not RESULT_OK, so a caller has to compare
	 * against this value.
	 */
	public static final int RETURNSTATE=2333;//这里姑且取个比较2333的返回码
	@ViewInject(R.id.product_img)
	ImageView product_img;
	@ViewInject(R.id.product_name)
	TextView product_name;
	@ViewInject(R.id.product_nickname)
	TextView prod_nickname;
	@ViewInject(R.id.product_price)
	TextView product_price;
	@ViewInject(R.id.gongxiao_textView)
	TextView gongxiao_textView;
	@ViewInject(R.id.vote_count_textView)
	TextView vote_count_textView;
	@ViewInject(R.id.process)
	StartLoadingView vote_star;
	@ViewInject(R.id.commentlist)
	ListView commentlist;
	@ViewInject(R.id.gongxiao_layout)
	LinearLayout gongxiao_layout;
	@ViewInject(R.id.buy_layout)
	RelativeLayout buy_layout;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	@ViewInject(R.id.content_layout)
	LinearLayout content_layout;
	@ViewInject(R.id.scrollview)
	ScrollView scrollview;
	@ViewInject(R.id.load_img)
	GifView load_img;
	@ViewInject(R.id.images)
	EcoGalleryLeft images;
	@ViewInject(R.id.right_btn)
	Button right_btn;
	@ViewInject(R.id.tv_product_detail_state)
	private TextView tv_product_detail_state;//是否已选择
	@ViewInject(R.id.ll_product_detail_collect)
	private RelativeLayout productdetailcollectLl;//收藏布局
	@ViewInject(R.id.tv_product_detail_collect)
	private TextView productdetailcollectTv;//收藏文本
	/**
	 * Read from the intent extra "flag2", default 0. In initView, 1 shows the choose button in
	 * product_state's look and 0 hides it; any other value leaves it as laid out. With 0 and an
	 * empty buy_url, the collect button takes the backgrounds whose names end in "long".
	 */
	int flag2=0;//决定是否展示收藏，选择和立即购买
	@ViewInject(R.id.ll_product_detail_buy)
	private RelativeLayout productdetailcollectbuyll;//收藏布局立即购买
	@ViewInject(R.id.tv_product_detail_buy)
	private TextView productdetailcollectBuy;//收藏文本立即购买
	@ViewInject(R.id.ll_product_detail_chose)
	private RelativeLayout ll_product_detail_chose;//选择布局
	/**
	 * Starts from the "checkflag" extra, flips in productChose and is handed back to the caller on
	 * exit; it is never sent to the server.
	 */
	private boolean product_state;//选择状态
	
	/**
	 * From the "product_id" extra; a null id becomes an empty string in the detail and comment
	 * URLs.
	 */
	private String product_id = null ;
	/**
	 * Null until productDetailHttp succeeds, and reassigned from the parse result on every later
	 * response, including the reload after a new comment.
	 */
	private ProductDetailBean productBean = null;
	private List<ProductImgListBean> imagesList = new ArrayList<ProductImgListBean>();
	/**
	 * The same list object is handed to AskCommentListAdapter, so adding to it or clearing it here
	 * changes the adapter's data. Its size is also the offset of the next comment page.
	 */
	private List<ProductCommentBean> comments = new ArrayList<ProductCommentBean>();
	private ProductDetailIscollect ProductDetailIscollect=null;
	/**
	 * True from a comment request's onStart until its success or failure; the scroll listener does
	 * not start another load while it is set.
	 */
	boolean commentLoad = false;
	/**
	 * Cleared while a logged-in like request from setZan is in flight, so repeated taps on a row
	 * do not start overlapping toggles.
	 */
	boolean canZan = true;
	/**
	 * Request code for ProductWriteComment; onActivityResult acts only on this code.
	 */
	private int ASK_COMMENT = 1000;
	/**
	 * Current favorite state: set from the detail's prodiscollect in iscollect, and flipped by
	 * doFavor only when the server answers with code "0".
	 */
	private boolean iscollect = false;
	
	private DisplayImageOptions options ;
	private ImageLoader imageloader;
	/**
	 * Created on the first favor request and reused for every later one.
	 */
	private ProgressHUD hud;
	
	private AskCommentListAdapter commenetListAdapter;
	private LinearLayout loadmoreLayout;
	/**
	 * Handles of the latest request of each kind. onDestroy cancels the product, favor and like
	 * handles, and doFavor cancels a pending favor request before it sends a new one.
	 */
	HttpHandler<String> commentHandler;
	HttpHandler<String> proHandler;
	private HttpHandler<String> favorHandler;
	HttpHandler<String> zanHandler;
	/**
	 * Written by the not-logged-in like callbacks, each of which opens a fresh MyDBHelper; the
	 * adapter uses local cursors and databases of its own.
	 */
	Cursor cu;
	SQLiteDatabase sdb;

	/**
	 * Order matters here. Views must be injected before any setup touches them, getIntentInfo must
	 * set product_id before either request builds its URL, and initBitmapUtil must build the image
	 * options before a response can display images. initComment must also create the adapter and
	 * the load-more footer before the callbacks of loadComments update them. The two requests then
	 * run at the same time, and either may finish first.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail);
		ViewUtils.inject(this);
		setTitle("商品详情");
		initTitleLeft();
		getIntentInfo();
		initBitmapUtil();
		initComment();
		productDetailHttp();
		loadComments();
	}
	

	/**
	 * Shown after a newly posted comment when the comment screen returns a "pro_new" extra of
	 * "new". The dialog is shown before its window gets the transparent background and the custom
	 * layout, and the buttons are looked up in that window, so they exist only after
	 * setContentView. OK opens JifenRule, and both buttons dismiss the dialog.
	 */
	private void showJifenDialog(){
		final Dialog jifenDialog = new Dialog(this);
		jifenDialog.show();
		Window window = jifenDialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		window.setContentView(R.layout.jifendialog_layout);
		Button okBtn = (Button) window.findViewById(R.id.btn_ok);
		Button cancelBtn = (Button) window.findViewById(R.id.btn_cancel);
		okBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProductDetail.this, JifenRule.class);
				startActivity(intent);
				jifenDialog.dismiss();
			}
		});
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				jifenDialog.dismiss();
			}
		});
		
		
	}
	/**
	 * Makes the main_reload view visible and turns it into a return control that behaves like the
	 * back key in onKeyDown.
	 */
	private void initTitleLeft() {
		View main_reload = this.findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Returns to the caller with RETURNSTATE, carrying the current choose state and
				// the product id the screen was opened with, also before or without a loaded
				// productBean. The back key below does the same.
				Intent intent = new Intent(ProductDetail.this, ProductSearchResultActivity.class);
				intent.putExtra("state", product_state);
				intent.putExtra("id", product_id);
				setResult(RETURNSTATE,intent);
				finish();
			}
		});
	}

	/**
	 * Cancels pending product, favor and like requests so their callbacks do not run against a
	 * destroyed screen. It then clears the product image and asks the VM to run garbage
	 * collection.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(favorHandler!=null)
			favorHandler.cancel();
		if(proHandler!=null)
			proHandler.cancel();
		if(zanHandler!=null)
			zanHandler.cancel();
        product_img.setImageResource(0);
	    System.gc();
	}
	/**
	 * 写点评论点击事件
	 */
	@OnClick(R.id.ask_button)
	public void askButtonClick(View v) {
		// Without a uid, the user is sent to log in without waiting for a result. With a uid, the
		// comment editor is opened once the detail has loaded, and its result is handled in
		// onActivityResult.
		if (uid == null || "".equals(uid)) {
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
		} else if (productBean != null) {
			Intent intent = new Intent(this, ProductWriteComment.class);
			intent.putExtra("productBean", productBean);
			startActivityForResult(intent, ASK_COMMENT);
		}
	}
	/**
	 * 方法详情点击事件
	 */
	@OnClick(R.id.fangfa_layout)
	public void fangfaLayoutClick(View v){
		// Sends productBean as it stands, which is null if the detail request has not succeeded
		// yet.
		Intent intent = new Intent(ProductDetail.this, ProductTextActivity.class);
		intent.putExtra("productBean", productBean);
		startActivity(intent);
	}
	/**
	 * 关联信息点击事件
	 */
	@OnClick(R.id.guanlian_layout)
	public void guanlianLayoutClick(View v){
		// Runs only after the detail has loaded. It logs the tap with the stored login_userid
		// (empty when absent) and opens ProductRelevance keyed by the product's name.
		if(productBean!=null){
			EventHook.getInstance(this).sendEventMsg("宝贝关联button点击",
					PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), productBean.prod_name);
			Intent intent = new Intent(ProductDetail.this, ProductRelevance.class);
			intent.putExtra("keyword", productBean.prod_name);
			startActivity(intent);
			}
	}
	/**
	 * Builds the adapter and the load-more footer and hooks up the two triggers for the next page:
	 * a tap on the footer, and the list settling with its last position visible.
	 */
	private void initComment(){
		commenetListAdapter = new AskCommentListAdapter(this);
		loadmoreLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.common_loadmore_layout, null, false); 
		loadmoreLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The footer's progress bar doubles as the in-flight flag here; it is visible from
				// a request's onStart until the request ends.
				if(!isLoadingMore())
				loadComments();
			}
		});
		// The footer is added before setAdapter, because older Android versions accept footers
		// only while no adapter is set.
		commentlist.addFooterView(loadmoreLayout);
		commentlist.setAdapter(commenetListAdapter);
		commentlist.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes the footer. With 4 comments the count is 5, so a load starts
				// when position 4, the footer, is the last one visible as the scroll state
				// changes. commentLoad keeps a second request from starting in the meantime.
				if (view.getLastVisiblePosition() == view.getCount() - 1
						&& !commentLoad) {
					loadComments();
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	/**
	 * Records a like made without a login; the server is told first, and only its answer changes
	 * local state. On success, any code other than "-1" stores isZan and the server's count_favor
	 * for aid in the unloginzan table, inserting a row the first time and updating it afterwards.
	 * refresh then reloads the table and redraws the list, while a failure leaves the table as it
	 * was.
	 */
	public void doUnLoginLike(final String aid,final int isZan){
		String url = HttpURLString.PRODUCT_UNLOGIN_ZAN;
		try {
			// MessageFormat fills the URL pattern's placeholders in order with the URL-encoded
			// aid, the URL-encoded uid (empty when null) and an empty string. An
			// UnsupportedEncodingException leaves url as the raw pattern.
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Uses a 20000 ms timeout. A cache expiry of 0 keeps xUtils from answering this GET from
		// its cache, so each tap reaches the server.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url= StringUtil.addUrlVersion(this, url);
		Log.d("liufeng","zanyrl"+url);
		http.send(HttpRequest.HttpMethod.GET, 
				url, 
				new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();

			}
			@Override
			public void onFailure(HttpException error, String msg) {

			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				JSONObject jsons;
				MyDBHelper mdb = new MyDBHelper(ProductDetail.this,"mydb",null,1);
				sdb = mdb.getWritableDatabase();
				Log.d("liufeng","likesucess1");
				try {
					jsons = new JSONObject(responseInfo.result);
					String code = jsons.getString("code");
					// getJSONObject throws if "data" is missing or is not an object, which skips
					// the table write and lands in the catch.
					JSONObject jsons1 = jsons.getJSONObject("data");
					if(!code.equals("-1")){
						cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[]{aid});
						// Example: the first like on comment 42 finds no row and inserts
						// artical_id 42, isZan 1 and the server's count; a later like on comment
						// 42 takes the update branch instead.
						if(!cu.moveToFirst()){
							ContentValues cv = new ContentValues();
							cv.put("artical_id", aid);
							cv.put("isZan", isZan);
							Log.d("liufeng", "jsons.getString"+jsons1.getString("count_favor"));
							cv.put("count_like", jsons1.getString("count_favor"));
							sdb.insert("unloginzan", null, cv);
							commenetListAdapter.refresh();
						}else{
							ContentValues cv = new ContentValues();
							cv.put("artical_id", aid);
							cv.put("isZan", isZan);
							cv.put("count_like", jsons1.getString("count_favor"));
							Log.d("liufeng", "jsons.getString"+jsons1.getString("count_favor"));
							sdb.update("unloginzan", cv, "artical_id=?", new String[]{aid});
							commenetListAdapter.refresh();
						}
						cu.close();
						sdb.close();
						Log.d("liufeng","likesucess2");
					}
				} catch (JSONException e) {
					Log.d("liufeng", "JSONException"+e);
					e.printStackTrace();
				}finally{
					if(cu!=null)
						cu.close();
					sdb.close();
				}
			}
		});
	}
	/**
	 * Undoes a stored not-logged-in like. Its callers here invoke it only when the row for aid
	 * exists with isZan 1, passing 0. On success it therefore updates that row with the given
	 * isZan and the server's count and never inserts. As in doUnLoginLike, a failure or a code of
	 * "-1" changes nothing locally.
	 */
	public void CancelUnLoginLike(final String aid,final int isZan){
		String url = HttpURLString.PRODUCT_UNLOGIN_CANCELZAN;
		try {
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url= StringUtil.addUrlVersion(this, url);
		Log.d("liufeng","zanyrl"+url);
		http.send(HttpRequest.HttpMethod.GET, 
				url, 
				new RequestCallBack<String>(){
			@Override
			public void onStart() {
				super.onStart();

			}
			@Override
			public void onFailure(HttpException error, String msg) {

			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				MyDBHelper mdb = new MyDBHelper(ProductDetail.this,"mydb",null,1);
				sdb = mdb.getWritableDatabase();
				JSONObject jsons;
				try {
					jsons = new JSONObject(responseInfo.result);
					String code = jsons.getString("code");
					JSONObject jsons1 = jsons.getJSONObject("data");
					if(!code.equals("-1")){
						ContentValues cv = new ContentValues();
						cv.put("artical_id", aid);
						cv.put("isZan", isZan);
						cv.put("count_like", jsons1.getString("count_favor"));
						Log.d("liufeng", "jsons.getString"+jsons1.getString("count_favor"));
						sdb.update("unloginzan", cv, "artical_id=?", new String[]{aid});
						commenetListAdapter.refresh();
						Log.d("liufeng","cancelsucess");
					}
				} catch (JSONException e) {
					Log.d("liufeng", "JSONExceptioncancel"+e);
					e.printStackTrace();
				}
				// Placed after the try so that the JSON-error path closes the database as well.
				sdb.close();
			} 
		});
	}

	/**
	 * Toggles a logged-in user's like on one comment. listPosition is the comment's position in
	 * comments and in the list's adapter.
	 */
	public void setZan(String answer_id,final int listPosition) {
		String url = HttpURLString.PRODUCT_ZAN;
		try {
			url = MessageFormat.format(url, answer_id == null ? "" : URLEncoder.encode(answer_id, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url= StringUtil.addUrlVersion(this, url);
		// The handle is kept in zanHandler for onDestroy. canZan goes false on start and back to
		// true on either outcome, and it is what the adapter's listeners check before calling
		// here.
		zanHandler = http.send(HttpRequest.HttpMethod.GET, 
				url, 
				new RequestCallBack<String>(){
			@Override
			public void onStart() {
				canZan = false;
				super.onStart();

			}
			@Override
			public void onFailure(HttpException error, String msg) {
				canZan = true;

			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				canZan = true;
				if (responseInfo.result != null) {
					try {
						JSONObject jsons = new JSONObject(responseInfo.result);
						String code = jsons.getString("code");
						// A code of "-1" leaves the comment untouched, and a reply without a
						// "data" object ends in the catch.
						if(!code.equals("-1")){
							JSONObject jsons1 = jsons.getJSONObject("data");
							if(jsons1!=null){
								String last_operate_type = jsons1.getString("last_operate_type");
								// The list's children are the rows on screen only, so the row sits at
								// listPosition less the first visible position, and is gone once scrolled away.
								View zanRow = commentlist.getChildAt(listPosition - commentlist.getFirstVisiblePosition());
								if(zanRow!=null){
									TextView zanView = (TextView)zanRow.findViewById(R.id.zan_textView);
									zanView.setText(jsons1.getString("count_favor"));
								}
								// last_operate_type says which way the server toggled, and
								// anything other than "add_favor" counts as a removal. The
								// in-memory count moves by one from its own value, so "5" becomes
								// "6" on add_favor. The redraw below then shows this local count
								// in place of the server count just written to the row.
								if("add_favor".equals(last_operate_type)){
									comments.get(listPosition).user_flag.is_favor = "1";
									comments.get(listPosition).count_favor = (Integer.parseInt(comments.get(listPosition).count_favor)+1)+"";
								}else
								{
									comments.get(listPosition).user_flag.is_favor = "0";
									comments.get(listPosition).count_favor = (Integer.parseInt(comments.get(listPosition).count_favor)-1)+"";
								}
								commenetListAdapter.notifyDataSetChanged();		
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
	 * Acts only on a successful return from the comment editor (ASK_COMMENT with RESULT_OK). The
	 * detail is requested again and rebuilt. The comment list is cleared before loadComments
	 * because the page offset is comments.size(), so clearing first makes the request start again
	 * at offset 0.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == ASK_COMMENT && resultCode == RESULT_OK) {
			productDetailHttp();
			comments.clear();
			commenetListAdapter.notifyDataSetChanged();
			loadComments();
			// Only a "pro_new" extra equal to "new" opens showJifenDialog.
			if(data.getStringExtra("pro_new").equals("new")){
				showJifenDialog();
			}
		}
	}
	/**
	 * Options for the product image and the gallery only: a white placeholder while loading,
	 * memory and disk caching, RGB_565 bitmaps at 2 bytes per pixel instead of the 4 of ARGB_8888,
	 * and EXACTLY scaling to the target view. Comment avatars and attachments are displayed
	 * without these options.
	 */
	private void initBitmapUtil() {
		imageloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
	}

	/**
	 * Missing extras fall back to null, false and 0. Any exception is swallowed, which leaves
	 * those fields at their initial values.
	 */
	public void getIntentInfo(){
		try{
			Intent gintent = getIntent();
			product_id=gintent.getStringExtra("product_id");
			product_state=gintent.getBooleanExtra("checkflag", false);
			flag2=gintent.getIntExtra("flag2", 0);
			
		}
		catch(Exception e){
			
		}
	}


	
	/**
	 * Fetches the product and, on success, rebuilds the product views, the gallery and the collect
	 * button. loading_layout is visible while the request runs and hidden on either outcome, and a
	 * failure leaves the screen as it was. onActivityResult calls this again, so each step below
	 * must tolerate running twice.
	 */
	public void productDetailHttp() {
		String url = HttpURLString.PRODUCT_DETAIL;
		try {
			url = MessageFormat.format(url, product_id == null ? "" : URLEncoder.encode(product_id, "UTF-8"),
					uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
			url=StringUtil.addUrlVersion(this, url);
			Logger.i("商品详情地址： " + url);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url=StringUtil.addUrlVersion(this, url);
		proHandler = http.send(HttpRequest.HttpMethod.GET, 
				url, 
				new RequestCallBack<String>(){
			@Override
			public void onStart() {
				loading_layout.setVisibility(View.VISIBLE);
				super.onStart();

			}
			@Override
			public void onFailure(HttpException error, String msg) {
				loading_layout.setVisibility(View.GONE);

			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading_layout.setVisibility(View.GONE);
				productBean = AnalysisJsonUtil.productDetailFromJSON(responseInfo.result);
				if (productBean != null) {
					// equals is called on buy_url, so it must be non-null here; an empty value
					// hides the buy row.
					if(productBean.buy_url.equals("")){
						buy_layout.setVisibility(View.GONE);
					}
					initView();
					initImageGallery();
					iscollect(productBean.prodiscollect);
				}
			}
		});
	}
	/**
	 * Sets the collect and buy-now buttons from the server flag. Only "1" counts as collected, so
	 * null or any other value shows the uncollected look. Example: flag "1", an empty buy_url and
	 * flag2 0 give the yishoucanglong background, the text "已收藏" and the color #8499B1. The single
	 * & evaluates both sides, which gives the same result as && for these booleans.
	 */
	private void iscollect(String flag) {
		if(productBean.buy_url.equals(""))
			productdetailcollectbuyll.setVisibility(View.GONE);
		else
			productdetailcollectbuyll.setVisibility(View.VISIBLE);
		if("1".equals(flag)){
			iscollect=true;
			if(productBean.buy_url.equals("")&flag2==0){//宝贝收藏置灰的情况下
				productdetailcollectLl.setBackgroundResource(R.drawable.yishoucanglong);
			}else{
			productdetailcollectLl.setBackgroundResource(R.drawable.yishoucang);
			}
			productdetailcollectTv.setText("已收藏");
			productdetailcollectTv.setTextColor(Color.parseColor("#8499B1"));
		}else{
			iscollect=false;
			if(productBean.buy_url.equals("")&flag2==0){//宝贝收藏置灰的情况下
				productdetailcollectLl.setBackgroundResource(R.drawable.weishoucanglong);
			}else{
			productdetailcollectLl.setBackgroundResource(R.drawable.weishoucang);
			}
			productdetailcollectTv.setText("收  藏");
			productdetailcollectTv.setTextColor(Color.parseColor("#FFFFFF"));
		}
	}
	/**
	 * Rebuilds one row per product tag, removing the old rows first so a reload does not duplicate
	 * them.
	 */
	private void initGongXiaoLayout() {
		gongxiao_layout.removeAllViews();
		for(int i=0;i<productBean.prod_tag_list.length;i++){
			RelativeLayout convertView = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.product_process_item, null);
			TextView tag_name_textView = (TextView)convertView.findViewById(R.id.tag_name_textView);
			TextView count_textView = (TextView)convertView.findViewById(R.id.count_textView);
			LoadingView process = (LoadingView)convertView.findViewById(R.id.process);
			tag_name_textView.setText(productBean.prod_tag_list[i].tag_name);
			// Computes the percentage of votes for the tag: a count_vote of 3 out of a
			// count_vote_total of 4 gives 75.0, shown as "75.0%". With a total of 0 the float
			// division gives NaN or Infinity instead of throwing, so the check below shows 0 and
			// "0%". Non-numeric strings make parseFloat throw.
			float avgVote = Float.parseFloat(productBean.prod_tag_list[i].count_vote) / Float.parseFloat(productBean.prod_tag_list[i].count_vote_total) * 100;
			if(Float.parseFloat(productBean.prod_tag_list[i].count_vote_total)==0){
				process.setSchedule(0);
				count_textView.setText("0%");
			}else{
				process.setSchedule(avgVote);
				// %.1f follows the default locale, so the decimal separator may be a comma.
				String result = String.format("%.1f", avgVote);
				count_textView.setText(result+"%");
			}
			gongxiao_layout.addView(convertView);
		}
	}
	/**
	 * Fills the product views from productBean. It is called only after a successful detail
	 * response has passed the null check, so productBean is non-null throughout.
	 */
	private void initView() {
		initGongXiaoLayout();
		setTitle("宝贝详情");

		if(productBean.prod_nickname!=null&&!productBean.prod_nickname.equals("")){
			prod_nickname.setText(productBean.prod_nickname);
			prod_nickname.setVisibility(View.VISIBLE);
		}else{
			prod_nickname.setVisibility(View.GONE);
		}
		product_name.setText(productBean.prod_name);
		// The spec is appended unless it is null or the literal text "null".
		if(productBean.prod_spec!=null&&!("null").equals(productBean.prod_spec)){
			
			product_price.setText("价格：￥"+productBean.prod_price+"    规格："+productBean.prod_spec);
		}
		else
			product_price.setText("价格：￥"+productBean.prod_price);
		gongxiao_textView.setText(productBean.prod_func);
		// Average star rating as a fraction of 5: total_stars 45 over star_times 10 is 4.5, and
		// dividing by 5 gives 0.9 for setSchedule. The tag bars above get values from 0 to 100
		// instead, on a different view class. A star_times of 0 is caught below and shows 0.
		float avgVote = Float.parseFloat(productBean.total_stars) / Float.parseFloat(productBean.star_times) / 5;
		if(Float.parseFloat(productBean.star_times)==0){
			vote_star.setSchedule(0);
		}else{
			vote_star.setSchedule(avgVote);
		}
		if(flag2==1){
			if(product_state){
				ll_product_detail_chose.setBackgroundResource(R.drawable.xiangqing_yixuanzhe);
				tv_product_detail_state.setText("已选择");
				tv_product_detail_state.setTextColor(Color.parseColor("#8499B1"));
			}else{
				ll_product_detail_chose.setBackgroundResource(R.drawable.xiangqing_weixuanze);
				tv_product_detail_state.setTextColor(Color.parseColor("#FFFFFF"));
				tv_product_detail_state.setText("请选择");
			}
		}else if(flag2==0){
			ll_product_detail_chose.setVisibility(View.GONE);
		}
		
		vote_count_textView.setText(productBean.star_times+"人参与点评");
		EventHook.getInstance(this).sendEventMsg("商品浏览",
				PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), productBean.prod_name);
		// The real image stays hidden behind the animated placeholder until loading completes. The
		// listener then clears its background, hides the GIF and shows the bitmap.
		product_img.setVisibility(View.GONE);
		load_img.setGifImage(R.drawable.anim);
		imageloader.displayImage(productBean.prod_pic,
				product_img,options,new SimpleImageLoadingListener(){

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						((ImageView) view).setBackgroundResource(0);
						load_img.setVisibility(View.GONE);
						((ImageView)view).setImageBitmap(loadedImage);
						((ImageView)view).setVisibility(View.VISIBLE);
					}
					
				});
		product_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				viewPhoto(productBean.prod_pic,"查看大图");
			}
		});
		// productDetailHttp assigns the parse result before checking it, so a later reload whose
		// body does not parse leaves productBean null; this check covers that case.
		buy_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(productBean!=null){
					EventHook.getInstance(ProductDetail.this).sendEventMsg("宝贝购买button点击",
							PreferenceUtil.getAgency(ProductDetail.this).getShared(ProductDetail.this, "login_userid", ""), productBean.buy_url);
				Intent intent = new Intent(ProductDetail.this, BuyWebActivity.class);
				intent.putExtra("buy_url", productBean.buy_url);
				startActivity(intent);
				}
			}
		});
	}

	/**
	 * Requests the next page with product_id, offset comments.size(), page size 4 and uid; after
	 * two full pages the offset is 8. A non-empty page is appended. A null or empty parsed list
	 * leaves the list as it is, so reaching the end again asks for the same offset.
	 */
	public void loadComments() {
		String url = HttpURLString.PRODUCT_COMMENT;
		int pageSize=4;
		try {
			url = MessageFormat.format(url, product_id == null ? "" : URLEncoder.encode(product_id, "UTF-8"),
					comments.size()+""==null ? "" : URLEncoder.encode(comments.size()+"",
					"UTF-8"),pageSize+""==null ? "" : URLEncoder.encode(pageSize+"","UTF-8"), uid==null ? "" : URLEncoder.encode(uid, "UTF-8"),
					"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(2000);
		http.configDefaultHttpCacheExpiry(0);
		url=StringUtil.addUrlVersion(this, url);
		commentHandler = http.send(HttpRequest.HttpMethod.GET, 
				url, 
				new RequestCallBack<String>(){
			@Override
			public void onStart() {
				// commentLoad and the footer's progress bar together mark the request as in flight
				// for the scroll trigger and the footer trigger.
				commentLoad = true;
				setLoadingMore();
				super.onStart();

			}
			@Override
			public void onFailure(HttpException error, String msg) {
				commentLoad = false;
				resetLoadingMore();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				commentLoad = false;
				resetLoadingMore();
				if (responseInfo.result != null && !"".equals(responseInfo.result)) {
					ArrayList<ProductCommentBean> list = AnalysisJsonUtil.productCommentList(responseInfo.result);
					if (list != null && list.size()!=0) {
						comments.addAll(list);
					}				
				} 
				commenetListAdapter.notifyDataSetChanged();		
			}
		});
	}

	/**
	 * Copies the product's image list into imagesList and binds a fresh adapter. The list is
	 * cleared first so a reload after a new comment does not add the images twice.
	 */
	public void initImageGallery(){
		imagesList.clear();
		for(int q=0;q<productBean.prod_img_list.length;q++){
			imagesList.add(productBean.prod_img_list[q]);
		}
		ImagesAdapter adapter = new ImagesAdapter();
		images.setAdapter(adapter);
		images.setSpacing(10);
		adapter.notifyDataSetChanged();
		images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View convertView, int position,
					long arg3) {
				ProductImgListBean itemAtPosition = (ProductImgListBean)arg0.getItemAtPosition(position);
				// ProductImgView gets the tapped position as "index", plus the whole productBean,
				// which carries the full image list.
				Intent imgintent=new Intent(ProductDetail.this,ProductImgView.class);
				imgintent.putExtra("index", position);
				imgintent.putExtra("productBean", productBean);
				ProductDetail.this.startActivity(imgintent);
				
			}
		});
	}
	/**
	 * Gallery adapter over imagesList that recycles rows through ImageViewHolder.
	 */
	private class ImagesAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return imagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder holder;
			if (convertView == null) {
				holder = new ImageViewHolder();
				convertView = LayoutInflater.from(ProductDetail.this).inflate(R.layout.product_img_item_gallery,
						null);
				holder.img = (ImageView) convertView.findViewById(R.id.activity_img);
				holder.load_img=(GifView)convertView.findViewById(R.id.load_img);
				holder.load_img.setGifImage(R.drawable.anim);
				// The GIF placeholder is stored as the image view's tag, so the loading listener,
				// which receives only the image view, can hide it.
				holder.img.setTag(holder.load_img);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			// Shown again on every bind, because a recycled row may have had it hidden by an
			// earlier load.
			holder.load_img.setVisibility(View.VISIBLE);
			imageloader.displayImage(imagesList.get(position).img_url,
					holder.img,options,new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((ImageView) view).setBackgroundResource(0);
							((GifView)view.getTag()).setVisibility(View.GONE);
							((ImageView)view).setImageBitmap(loadedImage);
						}
						
					});
			return convertView;
		}
	}
	static class ImageViewHolder {
		private ImageView img;
		private GifView load_img;
	}

	/**
	 * Treats a visible footer progress bar as a request in flight, and reports false when there is
	 * no footer.
	 */
	private boolean isLoadingMore() {
		if (loadmoreLayout != null) {
			ProgressBar pb = (ProgressBar) loadmoreLayout
					.findViewById(R.id.loadmore_progressbar);
			return pb.getVisibility() == View.VISIBLE;
		}else{
			return false;
		}
	}

	/**
	 * Shows the spinner and the loading text; resetLoadingMore undoes both.
	 */
	private void setLoadingMore() {
		if (loadmoreLayout != null) {
			ProgressBar pb = (ProgressBar) loadmoreLayout
					.findViewById(R.id.loadmore_progressbar);
			pb.setVisibility(View.VISIBLE);
			TextView tv = (TextView) loadmoreLayout
					.findViewById(R.id.loadmore_text);
			tv.setText(R.string.loadingmore);
		}
	}

	private void resetLoadingMore() {
		if (loadmoreLayout != null) {
			ProgressBar pb = (ProgressBar) loadmoreLayout
					.findViewById(R.id.loadmore_progressbar);
			pb.setVisibility(View.GONE);
			TextView tv = (TextView) loadmoreLayout
					.findViewById(R.id.loadmore_text);
			tv.setText(R.string.loadmore);
		}
	}
	/**
	 * Holds the views of one comment row; the nine image views are the attachment slots that
	 * commentImg fills.
	 */
	class ViewHolder{
		ImageView comment_author_avatar;
		TextView comment_author_name;
		TextView comment_addtime;
		TextView comment_content;
		ImageView imageView1;
		ImageView imageView2;
		ImageView imageView3;
		ImageView imageView4;
		ImageView imageView5;
		ImageView imageView6;
		ImageView imageView7;
		ImageView imageView8;
		ImageView imageView9;
		ImageView zan_imageView;
		TextView zan_textView;
		RatingBar room_ratingbar;
		RelativeLayout zan_layout;
	}
	
	/**显示点评附带的图片，最多九张*/
	private void commentImg(ProductCommentBean comment,ViewHolder holder){
		if (comment.attach_pics != null && !"".equals(comment.attach_pics)){
			// attach_pics holds either one URL or several URLs joined by "|". The "|" is escaped
			// because split takes a regex, and split drops trailing empty strings, so
			// "a.jpg|b.jpg|" yields two URLs for slots 1 and 2. Unfilled slots stay hidden, since
			// getView hides all nine first.
			if(comment.attach_pics.contains("|")){
				ArrayList<ImageView> viewList = new ArrayList<ImageView>();
				viewList.add(holder.imageView1);
				viewList.add(holder.imageView2);
				viewList.add(holder.imageView3);
				viewList.add(holder.imageView4);
				viewList.add(holder.imageView5);
				viewList.add(holder.imageView6);
				viewList.add(holder.imageView7);
				viewList.add(holder.imageView8);
				viewList.add(holder.imageView9);
				String[] split = comment.attach_pics.split("\\|");
				//只有预置的ImageView够用时才显示图片
				if(viewList.size()>=split.length){
					for(int i=0;i<split.length;i++){
						// Copied to a final local so that each click listener opens its own URL.
						final String imgUrl=split[i];
						imageloader.displayImage(split[i],
								viewList.get(i));
						viewList.get(i).setVisibility(View.VISIBLE);
						viewList.get(i).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								viewPhoto(imgUrl,"查看大图");
							}
						});
					}
				}
			}
			else{
				imageloader.displayImage(comment.attach_pics,
						holder.imageView1);
				holder.imageView1.setVisibility(View.VISIBLE);
				holder.imageView1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						viewPhoto(comment.attach_pics,"查看大图");
					}
				});
			}
		}
	}
	/**查看图片*/
	private void viewPhoto(String url,String title){
		Intent intent = new Intent(this, ArticalPhotoActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
	/**
	 * 收藏按钮的方法
	 */
	@OnClick(R.id.ll_product_detail_collect)
	private void productDetailDollect(View view){
		// Switches the button's look at once, before the server answers, and then calls doFavor in
		// both branches. iscollect itself changes only when doFavor receives code "0". Nothing
		// happens before the detail has loaded.
		if(productBean==null)
			return;
		if(iscollect){
			
			if(productBean.buy_url.equals("")&&flag2==0){//宝贝收藏置灰的情况下才修改此处
				productdetailcollectLl.setBackgroundResource(R.drawable.weishoucanglong);
			}else{
					productdetailcollectLl.setBackgroundResource(R.drawable.weishoucang);
			}
			productdetailcollectTv.setText("收藏");
			productdetailcollectTv.setTextColor(Color.parseColor("#FFFFFF"));
			doFavor(productBean.prod_id);
		}else{
				if(productBean.buy_url.equals("")&&flag2==0){//宝贝收藏置灰的情况下才修改此处
					productdetailcollectLl.setBackgroundResource(R.drawable.yishoucanglong);
				}else{
				productdetailcollectLl.setBackgroundResource(R.drawable.yishoucang);
				}
				productdetailcollectTv.setText("已收藏");
				productdetailcollectTv.setTextColor(Color.parseColor("#8499B1"));
				doFavor(productBean.prod_id);
		}
	}
	/**
	 * 立即购买的点击事件
	 */
	@OnClick(R.id.ll_product_detail_buy)
	private void productDetailBuy(View view){
			// Same as the buy_layout listener in initView: once productBean exists, it logs
			// buy_url with login_userid and opens that URL in BuyWebActivity.
			if(productBean!=null){
				EventHook.getInstance(this).sendEventMsg("宝贝购买button点击",
						PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), productBean.buy_url);
			Intent intent = new Intent(this, BuyWebActivity.class);
			intent.putExtra("buy_url", productBean.buy_url);
			startActivity(intent);
		}
	}
	
	/**
	 * Toggles the favorite on the server; without a login it only opens the login screen with
	 * REQUEST_CODE_LOGIN. The request carries prod_id and uid, and the server decides the
	 * direction. iscollect is read here only to pick the event name, the progress text and the
	 * toasts, all chosen before the flip.
	 */
	public void doFavor(String pro_id) {
		if (!UserService.getService().isLogin(this)) {
			requestLogin();
		} else {
			if (favorHandler != null) {
				// A pending toggle is cancelled first, so only the latest toggle is in flight.
				favorHandler.cancel(true);
			}
			EventHook.getInstance(this).sendEventMsg(
							iscollect ? "产品添加收藏"
									: "产品取消收藏",
					UserService.getService().getCurrentUid(this), pro_id);
			String url = MessageFormat
					.format("http://api.example/new/api/index.php/product_api/toggle_favor?prod_id={0}&uid={1}",
							pro_id, uid);
			HttpUtils http = new HttpUtils(30000);
			url = StringUtil.addUrlVersion(this, url);
			favorHandler = http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onStart() {
							super.onStart();
							// The progress dialog is built once and reused. Cancelling it aborts
							// the pending request and dismisses the dialog.
							if (hud == null) {
								hud = ProgressHUD
										.show(ProductDetail.this, "", true,
												true,
												new DialogInterface.OnCancelListener() {

													@Override
													public void onCancel(
															DialogInterface dialog) {
														if (favorHandler != null) {
															favorHandler
																	.cancel(true);
														}
														hud.dismiss();
													}
												});
							}
							hud.setMessage(getString(iscollect ? R.string.cancelling_favor
									: R.string.adding_favor));
							if (!hud.isShowing()) {
								hud.show();
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							Logger.e(msg, error);
							hud.dismiss();
							MUToast.makeText(
									ProductDetail.this,
									iscollect ? R.string.cancel_favor_fail
											: R.string.add_favor_fail,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							hud.dismiss();
							// Only a non-empty body other than "noresult" is parsed.
							if (responseInfo.result != null
									&& !"".equals(responseInfo.result)
									&& !"noresult"
											.equalsIgnoreCase(responseInfo.result)) {
								JSONObject jsons;
								try {
									jsons = new JSONObject(responseInfo.result);
									String code = jsons.getString("code");
									// Each lookup throws JSONException when its key is missing. A
									// reply lacking data, last_operate_type, prod_id or
									// count_favor therefore skips the toast and leaves iscollect
									// unchanged.
									jsons.getString("data");
									JSONObject object = jsons
											.getJSONObject("data");
									object.getString("last_operate_type");
									object.getString("prod_id");
									object.getString("count_favor");
									// Code "0" means success. The toast uses iscollect before it
									// flips, so a value of true shows the cancel-success text and
									// then becomes false.
									if("0".equals(code)){
										MUToast.makeText(
												ProductDetail.this,
												iscollect ? R.string.cancel_favor_success
														: R.string.add_favor_success,
												Toast.LENGTH_SHORT).show();
										iscollect=!iscollect;
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

						}
					});
		}
	}
	/**
	 * 请求登录
	 */
	private void requestLogin() {
		Intent intent = new Intent(this, UserLoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}
	//点返回键问题
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		 switch (keyCode) {
		 		// Back sets RETURNSTATE with the choose state and the product id, then finishes,
		 		// and the event is still passed to super afterwards. Other keys go straight to
		 		// super.
		 		case KeyEvent.KEYCODE_BACK:
		 			Intent intent = new Intent(ProductDetail.this, ProductSearchResultActivity.class);
		 			intent.putExtra("state",product_state );
					intent.putExtra("id", product_id);
					setResult(RETURNSTATE,intent);
		 			finish();
		 			break;
		 }
		 return super.onKeyDown(keyCode, event);
	}
	/**
	 * 选择按钮的点击事件
	 */
	public void productChose(View view){
		// Flips product_state and the choose button's look together, so the look matches the value
		// returned on exit.
		if(product_state){
			ll_product_detail_chose.setBackgroundResource(R.drawable.xiangqing_weixuanze);
			tv_product_detail_state.setText("请选择");
			tv_product_detail_state.setTextColor(Color.parseColor("#FFFFFF"));
			product_state=false;
			MUToast.makeText(this, "你已取消选择", 2000).show();
		}else{
			ll_product_detail_chose.setBackgroundResource(R.drawable.xiangqing_yixuanzhe);
			tv_product_detail_state.setText("已选择");
			tv_product_detail_state.setTextColor(Color.parseColor("#8499B1"));
			product_state=true;
			MUToast.makeText(this, "选择成功", 2000).show();
		}
		
	}
	/**
	 * Adapter over the shared comments list. It keeps unloginlist, a snapshot of every unloginzan
	 * row, which is loaded in the constructor and loaded again in refresh.
	 */
	class AskCommentListAdapter extends ArrayAdapter<ProductCommentBean> {
		ArrayList<Unloginzan> unloginlist = new ArrayList<Unloginzan>();
		AskCommentListAdapter(Context context) {
			super(context, R.layout.product_comment_item,
					R.id.comment_author_name, comments);
			//未登录点赞
			MyDBHelper mdb = new MyDBHelper(ProductDetail.this,"mydb",null,1);
			SQLiteDatabase sdb = mdb.getWritableDatabase();
			Cursor cu = sdb.rawQuery("select * from unloginzan", null);
			// On an empty table, moveToFirst fails and isAfterLast is already true, so the loop
			// adds nothing; otherwise the loop reads each row once.
			cu.moveToFirst();
			unloginlist.removeAll(unloginlist);
			while(!cu.isAfterLast()){
				Unloginzan uz = new Unloginzan();
      			uz.aid= cu.getString(cu.getColumnIndex("artical_id"));
      			uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
      			uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
      			Log.d("liufeng",uz.aid+",,,,"+uz.iszan);
				unloginlist.add(uz);
				cu.moveToNext();
			}
			cu.close();
			sdb.close();
		}

		/**
		 * Called by the not-logged-in like callbacks after they write the table. It reloads the
		 * snapshot and notifies the list, so the rows query the new values.
		 */
		public void refresh(){
			//未登录点赞
			MyDBHelper mdb = new MyDBHelper(ProductDetail.this,"mydb",null,1);
			SQLiteDatabase sdb = mdb.getWritableDatabase();
			Cursor cu = sdb.rawQuery("select * from unloginzan", null);
			cu.moveToFirst();
			// Emptied before reloading so that rows read earlier are not listed twice.
			unloginlist.removeAll(unloginlist);
			while(!cu.isAfterLast()){
				Unloginzan uz = new Unloginzan();
      			uz.aid= cu.getString(cu.getColumnIndex("artical_id"));
      			uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
      			Log.d("liufeng",uz.aid+",,,,,"+uz.iszan);
      			uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
				unloginlist.add(uz);
				cu.moveToNext();
			}
			cu.close();
			sdb.close();
			notifyDataSetChanged();
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			
			if (convertView == null) {
				convertView = LayoutInflater.from(ProductDetail.this).inflate(R.layout.product_comment_item,
						null);
				holder = new ViewHolder();
				holder.comment_author_avatar = (ImageView) convertView
						.findViewById(R.id.comment_author_avatar);
				holder.comment_author_name = (TextView) convertView
						.findViewById(R.id.comment_author_name);
				holder.comment_addtime = (TextView) convertView
						.findViewById(R.id.comment_addtime);
				holder.comment_content = (TextView) convertView
						.findViewById(R.id.comment_content);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.imageView1);
				holder.imageView2 = (ImageView) convertView
						.findViewById(R.id.imageView2);
				holder.imageView3 = (ImageView) convertView
						.findViewById(R.id.imageView3);
				holder.imageView4 = (ImageView) convertView
						.findViewById(R.id.imageView4);
				holder.imageView5 = (ImageView) convertView
						.findViewById(R.id.imageView5);
				holder.imageView6 = (ImageView) convertView
						.findViewById(R.id.imageView6);
				holder.imageView7 = (ImageView) convertView
						.findViewById(R.id.imageView7);
				holder.imageView8 = (ImageView) convertView
						.findViewById(R.id.imageView8);
				holder.imageView9 = (ImageView) convertView
						.findViewById(R.id.imageView9);
				holder.zan_imageView = (ImageView) convertView.findViewById(R.id.zan_imageView);
				holder.zan_textView = (TextView) convertView.findViewById(R.id.zan_textView);
				holder.room_ratingbar = (RatingBar)convertView.findViewById(R.id.room_ratingbar);
				holder.zan_layout = (RelativeLayout)convertView.findViewById(R.id.zan_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			//收回所有的ImageView
			holder.imageView1.setVisibility(View.GONE);
			holder.imageView2.setVisibility(View.GONE);
			holder.imageView3.setVisibility(View.GONE);
			holder.imageView4.setVisibility(View.GONE);
			holder.imageView5.setVisibility(View.GONE);
			holder.imageView6.setVisibility(View.GONE);
			holder.imageView7.setVisibility(View.GONE);
			holder.imageView8.setVisibility(View.GONE);
			holder.imageView9.setVisibility(View.GONE);
			
			final ProductCommentBean comment = getItem(position);
			
			// star must be a numeric string, since parseFloat throws on null or other text. The
			// bar is indicator-only, so users cannot change it.
			holder.room_ratingbar.setRating(Float.parseFloat(comment.star));
			holder.room_ratingbar.setIsIndicator(true);
			if (comment.author_info != null) {
				imageloader.displayImage(comment.author_info.avatar,holder.comment_author_avatar);
				holder.comment_author_name.setText(comment.author_info.nickname);
				holder.comment_author_avatar.setOnClickListener(new View.OnClickListener(){ 
					@Override
					public void onClick(View arg0) {
						Intent intent = new Intent(ProductDetail.this, UserPerHomePageActivity.class);
						intent.putExtra("otheruid", comment.author_info.id);
						startActivity(intent);						
					} 
				});
			}
			if (comment.add_time != null) {
				// add_time is in seconds and Date takes milliseconds, hence the factor of 1000.
				Date date = new Date(Long.parseLong(comment.add_time) * 1000);
				holder.comment_addtime.setText(DateUtils.getFormattedTimeInterval(
						date, false));
			}
			holder.comment_content.setText(ExpressionUtil.getExpressionString(ProductDetail.this, comment.comment_content, ActivityUtil.biaoqing_zhengze));
			// A logged-in user sees the server count. Otherwise the count comes from the branch
			// below: either the locally stored count_like or comment.count_favor.
			if(uid != null && !"".equals(uid)){
				holder.zan_textView.setText(comment.count_favor);
			}
			commentImg(comment,holder);
			// When logged in, the icon follows user_flag.is_favor, where "0" means not liked. A
			// null user_flag leaves the icon as it was last set on this row view.
			if(uid != null && !"".equals(uid)){
				if(comment.user_flag!=null){
					if("0".equals(comment.user_flag.is_favor)){
						holder.zan_imageView.setImageResource(R.drawable.zan_no);
					}else{
						holder.zan_imageView.setImageResource(R.drawable.zan);
					}
				}
			}else{
				//未登录的点赞功能与取消功能
				//检查数据库书否存有此问题ID
				MyDBHelper mdb = new MyDBHelper(ProductDetail.this,"mydb",null,1);
				SQLiteDatabase sdb = mdb.getWritableDatabase();
				// When not logged in, the local row for this comment decides both the icon and the
				// count. A stored row with isZan 1 and count_like "7" shows the liked icon and 7;
				// with no row, the icon is unliked and the server's count_favor is shown. If
				// several rows match, the last one read wins.
				Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[]{comment.comment_id});
				if(cu.moveToFirst()){
					Unloginzan uz = new Unloginzan();
					while(!cu.isAfterLast()){
						uz.aid= cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
						cu.moveToNext();
					}
					if(uz.iszan==1){
						holder.zan_imageView.setImageResource(R.drawable.zan);
						holder.zan_textView.setText(uz.count_like);
					}else{
						holder.zan_imageView.setImageResource(R.drawable.zan_no);
						holder.zan_textView.setText(uz.count_like);
					}
				}else{
					holder.zan_imageView.setImageResource(R.drawable.zan_no);
					holder.zan_textView.setText(comment.count_favor);
				}
				cu.close();
				sdb.close();
			}
			
			// Each tap re-reads login_userid into uid, so a login made after the list was drawn
			// takes effect at once, and the new uid also goes into later request URLs. Without a
			// uid, a stored row with isZan 1 is cancelled, and any other case, including no row,
			// is liked. With a uid, setZan runs only when canZan shows that no like request is in
			// flight.
			holder.zan_imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uid = PreferenceUtil.getAgency(ProductDetail.this).getShared(ProductDetail.this, "login_userid", "");
					if (uid == null || "".equals(uid)) {
						MyDBHelper mdb = new MyDBHelper(ProductDetail.this,"mydb",null,1);
						SQLiteDatabase sdb = mdb.getWritableDatabase();
						Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[]{comment.comment_id});
						if(cu.moveToFirst()){
							Unloginzan uz = new Unloginzan();
							while(!cu.isAfterLast()){
								uz.aid= cu.getString(cu.getColumnIndex("artical_id"));
								uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
								uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
								cu.moveToNext();
							}
							if(uz.iszan == 1){
								CancelUnLoginLike(comment.comment_id,0);
							}else{
								doUnLoginLike(comment.comment_id, 1);
							}
						}else{
							doUnLoginLike(comment.comment_id, 1);
						}
						cu.close();
						sdb.close();
					}
					else
					{
						if(canZan)
						{
							/** 点赞数据埋点 —— 商品点赞点击 */
							EventHook.getInstance(ProductDetail.this).sendEventMsg("商品点评点赞",
							PreferenceUtil.getAgency(ProductDetail.this).getShared(ProductDetail.this, "login_userid", ""), "");
							// position is passed so setZan can patch this comment in comments and
							// find its row on screen.
							setZan(comment.comment_id, position);
						}
					}
				}
			});
			// Same toggle as the icon's listener, so tapping the count behaves the same way.
			holder.zan_textView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uid = PreferenceUtil.getAgency(ProductDetail.this).getShared(ProductDetail.this, "login_userid", "");
					if (uid == null || "".equals(uid)) {
						MyDBHelper mdb = new MyDBHelper(ProductDetail.this,"mydb",null,1);
						SQLiteDatabase sdb = mdb.getWritableDatabase();
						Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[]{comment.comment_id});
						if(cu.moveToFirst()){
							Unloginzan uz = new Unloginzan();
							while(!cu.isAfterLast()){
								uz.aid= cu.getString(cu.getColumnIndex("artical_id"));
								uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
								uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
								cu.moveToNext();
							}
							if(uz.iszan == 1){
								CancelUnLoginLike(comment.comment_id,0);
							}else{
								doUnLoginLike(comment.comment_id, 1);
							}
						}else{
							doUnLoginLike(comment.comment_id, 1);
						}
						cu.close();
						sdb.close();
					}
					else
					{
						if(canZan)
						{
							/** 点赞数据埋点 —— 商品点赞点击 */
							EventHook.getInstance(ProductDetail.this).sendEventMsg("商品点评点赞",
							PreferenceUtil.getAgency(ProductDetail.this).getShared(ProductDetail.this, "login_userid", ""), "");
							setZan(comment.comment_id, position);
						}
					}
				}
			});
			// Same toggle again, for taps anywhere on the like area.
			holder.zan_layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					uid = PreferenceUtil.getAgency(ProductDetail.this).getShared(ProductDetail.this, "login_userid", "");
					if (uid == null || "".equals(uid)) {
						MyDBHelper mdb = new MyDBHelper(ProductDetail.this,"mydb",null,1);
						SQLiteDatabase sdb = mdb.getWritableDatabase();
						Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[]{comment.comment_id});
						if(cu.moveToFirst()){
							Unloginzan uz = new Unloginzan();
							while(!cu.isAfterLast()){
								uz.aid= cu.getString(cu.getColumnIndex("artical_id"));
								uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
								uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
								cu.moveToNext();
							}
							if(uz.iszan == 1){
								CancelUnLoginLike(comment.comment_id,0);
							}else{
								doUnLoginLike(comment.comment_id, 1);
							}
						}else{
							doUnLoginLike(comment.comment_id, 1);
						}
						cu.close();
						sdb.close();
					}
					else
					{
						if(canZan)
						{
							/** 点赞数据埋点 —— 商品点赞点击 */
							EventHook.getInstance(ProductDetail.this).sendEventMsg("商品点评点赞",
							PreferenceUtil.getAgency(ProductDetail.this).getShared(ProductDetail.this, "login_userid", ""), "");
							setZan(comment.comment_id, position);
						}
					}					
				}
			});
			return convertView;

		}

	}
	

}
