package com.zalnelix.phone.android.makeupsecond.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.CaiDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unlogincai;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.message.activity.MentionFriendActivity;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductDetailBean;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.ProgressHUD;
import com.zalnelix.phone.android.makeupsecond.view.ScrollingTextView;
import com.zalnelix.phone.android.update.utils.Logger;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Article detail screen. It shows the forwarded comment with mentions, the like and dislike state
 * (from the server when logged in, from local tables otherwise), a related product gallery, and
 * comment posting.
 */
public class ArticalDetailActivity extends FragmentActivity implements AppConst,ServerConfig,Html.ImageGetter{
	@ViewInject(R.id.product_images)
	Gallery product_images;
	private int REQUEST_FRIEND = 1002;
	private RelativeLayout titleLayout;
	private ArticalBean artical = null;
	private PopupWindow sharePopupView;
	@ViewInject(R.id.fav_img)
	ImageView fav_img;
	@ViewInject(R.id.forwd_textView)
	TextView forwd_textView;
	@ViewInject(R.id.full_framelayouts)
	FrameLayout full_framelayouts;
	@ViewInject(R.id.fav_bottom_imageView)
	ImageView fav_bottom_imageView;
	@ViewInject(R.id.zan_bottom_imageView)
	ImageView zan_bottom_imageView;
	@ViewInject(R.id.bottom_layout)
	LinearLayout bottom_layout;
	@ViewInject(R.id.cai_bottom_imageView)
	private ImageView cai_bottom_imageView;
	
	@ViewInject(R.id.zan_count)
	private TextView zan_count;
	@ViewInject(R.id.cai_count)
	private TextView cai_count;
	
	/**
	 * Every assignment in initView sets these two flags to opposite values.
	 */
	private boolean zan_flag;
	private boolean cai_flag;	
	
	ImagesAdapter imgAdapter;
	@ViewInject(R.id.buy_gallery_layout)
	LinearLayout buy_gallery_layout;
	@ViewInject(R.id.buy_divider)
	View buy_diveder;
	String uid;
	
	Cursor cu;
	SQLiteDatabase sdb;
	Cursor cu_cai;
	@ViewInject(R.id.input_et)
	private EditText inputEt;
	private boolean isRepley;
	@ViewInject(R.id.btn_send)
	private Button btnSend;
	private ProgressHUD hud;
	private HttpHandler<String> postCommentHandler;	
	private String mycomment_id;
	private String myparent_comment_id;
	/**
	 * One-shot target ids for the next non-reply post.
	 */
	String comment_id = "";
	String reply_comment_id = "";
	String parent_comment_id = "";
	ImageView jifen_count_img;
	
	List<ProductDetailBean> imagesList = new ArrayList<ProductDetailBean>();
	/**
	 * Each map holds "nickname" and "id". postComment turns nicknames found in the text into
	 * mention_uids.
	 */
	ArrayList<HashMap<String, String>> about_list = new ArrayList<HashMap<String, String>>();

	UserTagHandler uTagHandler = new UserTagHandler();
	private void initView() {
		EventHook.getInstance(this).sendEventMsg("文章浏览",PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""), artical.getTitle());
		if (artical != null && artical.getId() != null) {
			if (artical.getImgFull() != null && !"".equals(artical.getImgFull())) {
				initBigImage();
			}else{
				 
				full_framelayouts.setVisibility(View.GONE);
				} 
			if(artical.fwd_comment != null && !"".equals(artical.fwd_comment)){
				// Html.fromHtml collapses plain newlines, so they are turned into explicit breaks
				// first.
				String htmlContent = artical.fwd_comment.replace("\n", "<br/>");
				if(htmlContent != null && artical.fwd_mention_uids != null && artical.fwd_mention_nicknames != null){
					// Names and ids are paired by position, so the uid list needs at least as many
					// entries as the name list. The loop stops at the first empty name.
					String[] uidArr = artical.fwd_mention_uids.split("\\|");
					String[] nameArr = artical.fwd_mention_nicknames.split("\\|");
					for(int i=0;i<nameArr.length ;i++){
						if(nameArr[i] == null || nameArr[i].equals("")){
							break;
						}
						if(htmlContent.contains("@"+nameArr[i])){
							// wrap the mention in a user tag that uTagHandler turns into a link
							String tagStr = "uid---"+uidArr[i]+"$$$$"+nameArr[i];
							String sss = "<user---"+tagStr+"><font color=#93A6BC><bb>@</bb>"+nameArr[i]+"</font></user---"+tagStr+">";
							// Only the first occurrence of each name is wrapped.
							htmlContent = htmlContent.replaceFirst("@"+nameArr[i],sss);
						}
					}
				
				}
				
				forwd_textView.setText(Html.fromHtml(BitmapUtil.replaceFaceImg(this, htmlContent, ActivityUtil.biaoqing_zhengze),imageGetter, uTagHandler));
	            // Without a movement method, the clickable spans in the text never receive taps.
	            forwd_textView.setMovementMethod(new LinkMovementMethod());
	            forwd_textView.setFocusable(false);
				forwd_textView.setVisibility(View.VISIBLE);
			} else{
				forwd_textView.setVisibility(View.GONE);
			}
			if (artical.getUserFlag().isFavor()) {
				fav_img.setImageResource(R.drawable.heart_icon);
				fav_bottom_imageView.setImageResource(R.drawable.heart_icon);
			} else {
				fav_img.setImageResource(R.drawable.heart_no_icon);
				fav_bottom_imageView.setImageResource(R.drawable.heart_no_icon);
			}
			if (uid != null && !"".equals(uid)) {
				if ("1".equals(artical.userFlag.is_like)) {
					zan_bottom_imageView.setImageResource(R.drawable.zan_yes);
					cai_flag=false;
					zan_flag=true;
				} else if ("0".equals(artical.userFlag.is_like)) {
					zan_bottom_imageView.setImageResource(R.drawable.zan_nochose);
					cai_flag=true;
					zan_flag=false;
				}if ("1".equals(artical.userFlag.is_unlike)) {
					cai_bottom_imageView.setImageResource(R.drawable.cai_yes);
					zan_flag=false;
					cai_flag=true;
				} else if ("0".equals(artical.userFlag.is_unlike)) {
					cai_bottom_imageView.setImageResource(R.drawable.cai_nochose);
					zan_flag=true;
					cai_flag=false;
				}
			} else {
				// These locals shadow the cu and sdb fields, which this method leaves untouched.
				// Every cursor and database opened here is closed before the branch ends.
				MyDBHelper mdb = new MyDBHelper(this, "mydb", null, 1);
				SQLiteDatabase sdb = mdb.getReadableDatabase();
				Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?",
						new String[] { artical.article_id });
				// The loop keeps the values of the last matching row. The like count is only
				// updated when a row exists.
				if (cu.moveToFirst()) {// 判断游标是否为空
					Unloginzan uz = new Unloginzan();
					while (!cu.isAfterLast()) {
						uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
						uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
						uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
						cu.moveToNext();
					}
					zan_count.setText(uz.count_like);
					if (uz.iszan == 1) {
						zan_bottom_imageView.setImageResource(R.drawable.zan_yes);
						zan_flag = true;
						cai_flag = false;
					} else {
						zan_bottom_imageView.setImageResource(R.drawable.zan_nochose);
						zan_flag = false;
						cai_flag = true;
					}

				} else {
					zan_bottom_imageView
							.setImageResource(R.drawable.zan_nochose);
					zan_flag = false;
					cai_flag = true;
				}
				cu.close();
				sdb.close();
				
				// This runs after the like lookup, so the dislike row decides the final zan_flag
				// and cai_flag.
				CaiDBHelper caidb = new CaiDBHelper(this, "caimydb", null, 1);
				SQLiteDatabase sdb_cai = caidb.getReadableDatabase();
				Cursor cu_cai = sdb_cai.rawQuery("select * from unloginsan where artical_id=?",
						new String[] { artical.article_id});
				if(cu_cai.moveToFirst()){//判断游标是非为空
					Unlogincai uz_cai=new Unlogincai();
					while(!cu_cai.isAfterLast()){
						uz_cai.aid=cu_cai.getString(cu_cai.getColumnIndex("artical_id"));
						uz_cai.iscai=cu_cai.getInt(cu_cai.getColumnIndex("isCai"));
						uz_cai.count_unlike=cu_cai.getString(cu_cai.getColumnIndex("count_unlike"));
						cu_cai.moveToNext();
					}
					cai_count.setText(uz_cai.count_unlike);
					if(uz_cai.iscai==1){
						cai_bottom_imageView.setImageResource(R.drawable.cai_yes);
						zan_flag=false;
						cai_flag=true;
					}else{
						cai_bottom_imageView.setImageResource(R.drawable.cai_nochose);
						zan_flag=true;
						cai_flag=false;
					}
				}else{
					cai_bottom_imageView
							.setImageResource(R.drawable.cai_nochose);
					zan_flag = true;
					cai_flag = false;
				}
				
				cu_cai.close();
				sdb_cai.close();
			}
			
			titleLayout = (RelativeLayout)findViewById(R.id.common_title_layout);
			Button backBtn = (Button)titleLayout.findViewById(R.id.title_back_btn);
			ScrollingTextView titleTv = (ScrollingTextView)titleLayout.findViewById(R.id.title_tv);
			titleTv.setText(artical.getTitle());
			backBtn.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					finish();
				}});
			
		} else {
			// finish() does not stop this method, so the toast still shows.
			finish();
			MUToast.makeText(this, R.string.artical_invalid, 0).show();
		}
	}
	
	private void initInput() {
		inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				InputMethodManager inputManager = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
				if (hasFocus) {
					// The bottom bar is hidden on focus and is not shown again when focus leaves.
					bottom_layout.setVisibility(View.GONE);
					inputManager.showSoftInput(v, 0);
				} else {
					inputManager.hideSoftInputFromWindow(v.getWindowToken(),0);
				}
			}
		});
		inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String content = v.getText().toString().trim();
				if (!"".equals(content)) {
					// Only IME_NULL posts; other editor actions do nothing here. Returning false
					// keeps the default handling.
					if (actionId == EditorInfo.IME_NULL) {
						postComment(content, true);
					}
				}
				return false;
			}
		});
		inputEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s == null|| s.toString().trim().equals("")) {
					btnSend.setEnabled(false);
				} else {
					btnSend.setEnabled(true);
					int length = s.length();
					// This fires on any change that leaves '@' last, including deleting what
					// followed it. For example, "hi @x" edited back to "hi @" opens the picker
					// again.
					if(s.charAt(length-1)=='@'){
						Intent friendIntent = new Intent(ArticalDetailActivity.this,MentionFriendActivity.class);
						friendIntent.putExtra("flag", "mention");
						startActivityForResult(friendIntent, REQUEST_FRIEND);
					}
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
	
	public void initPopWindow(){
		ListView cateList = new ListView(this);
		cateList.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		cateList.setBackgroundResource(R.color.navigationbar_background);
		cateList.setCacheColorHint(0);
		cateList.setDividerHeight(0);
		
		String[] adapterData = new String[]{"转发","分享","取消"};
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,R.layout.home_category_item,R.id.item_cate_title,adapterData);
		cateList.setAdapter(arrayAdapter);
		// Measuring with no constraint gives the list its natural width, which sizes the popup
		// below.
		cateList.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		cateList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				String itemAtPosition = (String)arg0.getItemAtPosition(arg2);
				sharePopupView.dismiss();
				
			}});
		
		sharePopupView = new PopupWindow(cateList,cateList.getMeasuredWidth(),ViewGroup.LayoutParams.WRAP_CONTENT,true);
		sharePopupView.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
	}
	
	private String aid = null;
	private HttpHandler<String> proHandler;
	
	public void loadProduct() {
		// Cancelling the earlier request keeps a slow response from also filling the gallery.
		if (proHandler != null) {
			proHandler.cancel(true);
		}
		String url = HttpURLString.INDEX_ARTICLE_PRODUCT;
		try {
			// UTF-8 is always supported, so the catch does not run. A null aid becomes an empty
			// first argument, and the second is always empty.
			url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(2000);
		http.configDefaultHttpCacheExpiry(1000L);
		url = StringUtil.addUrlVersion(this, url);
		proHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onStart() {
				
			}

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				// An empty body or a failed request leaves the gallery visibility unchanged.
				if (arg0.result != null && !"".equals(arg0.result)) {
					ArrayList<ProductDetailBean> list = AnalysisJsonUtil.articleProductList(arg0.result);
					if (list != null && list.size() != 0) {
						buy_gallery_layout.setVisibility(View.VISIBLE);
						buy_diveder.setVisibility(View.VISIBLE);
						// Results are appended, so a second successful load adds to the items
						// already shown.
						imagesList.addAll(list);
						imgAdapter.notifyDataSetChanged();
					} else {
						buy_gallery_layout.setVisibility(View.GONE);
						buy_diveder.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	/**
	 * Gallery centers its items, so a negative left margin pulls the first item toward the left
	 * edge.
	 */
	private void alignGalleryToLeft(Gallery gallery){
		int wWidth = getWindowManager().getDefaultDisplay().getWidth()-40;
		int itemWidth = getResources().getDimensionPixelSize(R.dimen.pro_gallery_width);
		int offset = getResources().getDimensionPixelSize(R.dimen.gallery_spacing);
		// For example, a display width of 720 gives wWidth 680. With itemWidth 200 and spacing 10,
		// offset = 340 - 30 = 310, so the margin is -310. When wWidth is not wider than an item,
		// e.g. 180 against 200, offset = 90 - 100 - 10 = -20 and the margin becomes +20.
		if (wWidth<=itemWidth) {
			offset=(wWidth/2)-(itemWidth/2)-offset;
		} else {
			offset=(wWidth/2)-3*offset;
		}
		ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) gallery.getLayoutParams(); 
		// The params object is changed in place, so this must run before the gallery is first laid
		// out, as initImageGallery does.
		mlp.setMargins(-offset, mlp.topMargin, mlp.rightMargin, mlp.bottomMargin);
	}
	
	@SuppressLint("NewApi")
	public void initImageGallery(){
		alignGalleryToLeft(product_images);
		imgAdapter = new ImagesAdapter();
		product_images.setAdapter(imgAdapter);
		product_images.setSpacing(10);
		imgAdapter.notifyDataSetChanged();
		product_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The cast relies on ImagesAdapter returning ProductDetailBean items.
				ProductDetailBean bean = (ProductDetailBean)arg0.getItemAtPosition(arg2);
				Intent intent = new Intent(ArticalDetailActivity.this,ProductDetail.class);
				intent.putExtra("product_id", bean.prod_id);
				startActivity(intent);
				
				
			}});
	}
	
	private void postComment(String comment, final boolean showView) {
		// Only one comment post is in flight at a time; a new one cancels the previous.
		if (postCommentHandler != null) {
			postCommentHandler.cancel(true);
		}
		String url = "http://api.example/new/api/index.php/article_api/add_comment";
		HttpUtils http = new HttpUtils(30000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid", UserService.getService().getCurrentUid(this));
		String content = inputEt.getText().toString().trim();
		String s = "";
		ArrayList<String> id_list = new ArrayList<String>();
		if(about_list.size()>0){
		for(int i=0;i<about_list.size();i++){
			Logger.i("about_list"+about_list);
			// Matching is by substring of the trimmed input, so a nickname contained in a longer
			// one also counts as mentioned.
			if(content.contains(about_list.get(i).get("nickname"))){
				id_list.add(about_list.get(i).get("id"));
			}
			
			
		}
		
		// join the mentioned user ids with "|"
		int length = id_list.size()-1;
		// For example, ids [7, 9, 12] give length 2, so the loop builds "7|9|" and the line below
		// appends "12", giving "7|9|12". One id gives length 0 and just that id. No match gives
		// -1, and no mention_uids parameter is sent.
		if(length>0){
		for(int i=0;i<length;i++){
			s= s+id_list.get(i)+"|";
			}}
		if(length>=0){
		s = s+id_list.get(length);
	
		params.addBodyParameter("mention_uids", s);
		}
		}
		if(isRepley){
			params.addBodyParameter("article_id", aid);
			if (!getResources().getString(R.string.input_comment_hint).equals(inputEt.getHint())) {
			}
			params.addBodyParameter("comment_content", content);
			// A non-empty parent id other than "0" means the target is itself a reply. Its parent
			// then becomes the thread and the target becomes reply_comment_id. Otherwise the
			// target is top level and becomes the parent.
			if(myparent_comment_id!=null && !myparent_comment_id.equals("") && !myparent_comment_id.equals("0")){
				params.addBodyParameter("parent_comment_id", myparent_comment_id);
				params.addBodyParameter("reply_comment_id", mycomment_id);
			}else{
				params.addBodyParameter("parent_comment_id", mycomment_id);
			}
		}else{
			params.addBodyParameter("article_id", aid);
			if (!getResources().getString(R.string.input_comment_hint).equals(inputEt.getHint())) {
			}
			// Each of these ids is sent once and then reset to "", so the next post starts without
			// them.
			if(comment_id != null && !comment_id.equals("")){
				params.addBodyParameter("parent_comment_id", comment_id);
				comment_id="";
			}
			if(parent_comment_id!=null && !parent_comment_id.equals("")){
				params.addBodyParameter("parent_comment_id", parent_comment_id);
				parent_comment_id="";
			}
			if(reply_comment_id!=null && !reply_comment_id.equals("")){
				params.addBodyParameter("reply_comment_id", reply_comment_id);
				reply_comment_id="";
			}
			Log.d("mytest", "id1--"+comment_id+"id2--"+parent_comment_id+"id3--"+reply_comment_id);
			params.addBodyParameter("comment_content", content);
		}
		url = StringUtil.addUrlVersion(this, url);
		postCommentHandler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
				super.onStart();
				// The HUD is built once and reused. Cancelling it also aborts the pending post.
				if (hud == null) {
					hud = ProgressHUD.show(ArticalDetailActivity.this, "", true, true,
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									if (postCommentHandler != null) {
										postCommentHandler.cancel(true);
									}
									hud.dismiss();
								}
							});
				}
				hud.setMessage(getString(R.string.posting_comment));
				if(!hud.isShowing()) {
					hud.show();
				}
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				Logger.e(arg1, arg0);
				hud.dismiss();
				MUToast.makeText(ArticalDetailActivity.this, R.string.post_comment_fail, 0).show();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				hud.dismiss();
				// "noresult" is treated like an empty body, and no toast is shown.
				if (arg0.result != null && !"".equals(arg0.result) && !"noresult".equalsIgnoreCase(arg0.result)) {
					try {
						JSONObject jsons = new JSONObject(arg0.result);
						String code = jsons.getString("code");
						if ("0".equals(code)) {
							// getString throws if new_flag is missing. The catch then skips the
							// success toast even though code was "0".
							if(jsons.getString("new_flag").toString().equals("new")){
								showJifenDialog();
								jifen_count_img.setImageResource(R.drawable.jifen_one);
							}
							// With showView false, a successful post shows nothing.
							if (showView) {
								onPostCommentSuccess();
								MUToast.makeText(ArticalDetailActivity.this, R.string.post_comment_success, 0).show();
							}
						} else {
							MUToast.makeText(ArticalDetailActivity.this, R.string.post_comment_fail, 0).show();
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

}
