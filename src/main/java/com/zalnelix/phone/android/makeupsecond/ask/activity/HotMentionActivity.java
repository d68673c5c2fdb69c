/*
 * Shows a paged, pull-to-refresh list of questions and answers in which the current user was
 * @-mentioned, loaded as JSON over HTTP into atMeList, which the adapter displays. Pull-down
 * reloads from offset 0, and pull-up appends the next page at sumCount. isBoolean marks a request
 * in flight and isOver marks the end of the data; together they gate pull-up. Tapping a row opens
 * a bottom popup to reply or open the question. Mention text is rewritten by showBiaoqing into
 * HTML with custom user tags, which UserTagHandler turns into GameSpan links that open the
 * mentioned user's profile.
 */
package com.zalnelix.phone.android.makeupsecond.ask.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.AskMentionBean;
import com.zalnelix.phone.android.makeupsecond.message.util.JsonUtil;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class HotMentionActivity extends BaseActivity{
	@ViewInject(R.id.main_reload)
	ImageButton btn_back;
	@ViewInject(R.id.hotlistview)   
	PullToRefreshListView comment_lv;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
    /**
     * Footer wait layout for appending; every use checks it for null first.
     */
    LinearLayout hot_bottom_load_layout=null;   //加载更多时的等待layout
    
    /**
     * Offset of the next page to request: reset to the list size on refresh and increased by each
     * appended page's size.
     */
    private int sumCount=0;
    /**
     * True from a request's onStart until its success or failure, so a pull-up during a load does
     * not start an overlapping request.
     */
    private boolean isBoolean=false;
    /**
     * Set when an empty response arrives while items are already held; it blocks further pull-ups
     * until a refresh clears it.
     */
    private boolean isOver=false;
    /**
     * Rebuilt for every item click so its click handlers capture the tapped bean.
     */
    private PopupWindow aboutpop;
	private AboutAdapter aboutAdapter;
	
	CommonDialog deleteDialog;//删除确认框
	CommonDialog delDialog;//删除弹出框
	HttpHandler<String> delHandler;
	private LinearLayout errorLayout;// 错误加载页面
	
	
	private boolean isfirst=true;
	/**
	 * The same list instance is handed to every AboutAdapter, so adding to or clearing it and then
	 * notifying the adapter is enough to update the rows.
	 */
	private ArrayList<AskMentionBean>  atMeList=null;
	private ImageLoader imageLoader;//图片缓存器
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_layout);
		// Injection must follow setContentView so the @ViewInject fields find their views in the
		// inflated layout.
		ViewUtils.inject(this);
		
		btn_back.setVisibility(View.VISIBLE);
		comment_lv.setVisibility(View.VISIBLE);
		
		// initView must run before getAboutList because the request callbacks use atMeList and
		// errorLayout, which it creates.
		initTitle();
    	initView();
    	initDialog();
    	getAboutList(true);
    	Intent broad_intent = new Intent("com.zalnelix.phone.has.notification");
		sendBroadcast(broad_intent);
	}
	
	/**
	 * Progress dialog shown by deleteComment's onStart and dismissed on its result or in onPause.
	 */
	private void initDialog(){
		delDialog = new CommonDialog(this);
    	delDialog.setTitle("提示");
    	delDialog.setMessage("正在删除");     
	}
	
	private void initView(){
		errorLayout =(LinearLayout)findViewById(R.id.request_error_layout);
    	imageLoader=ImageLoader.getInstance();
    	atMeList=new ArrayList<AskMentionBean>();
    	comment_lv.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
    	
    	// Pull-down always reloads the first page; pull-up appends only when no request is running
    	// and the end has not been reached.
    	comment_lv.setOnRefreshListener(new OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getAboutList(true);
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				if(!isBoolean && !isOver){
					getAboutList(false);
				}
			}
		});
    	
    	comment_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The pull-to-refresh list counts its header row, so click position 1 maps to
				// atMeList index 0.
				AskMentionBean msgBean=atMeList.get(position - 1);
	    		Log.d("hotmention", "msgbean"+msgBean.question_id);
	    		initAboutpop(msgBean, position);
	    		if(aboutpop.isShowing()){
	    			aboutpop.dismiss();
	    		}else{
	    			aboutpop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	    		}
			}
		});
	}
    
    /**
	 * 初始化@我的弹出框
	 */
	protected void initAboutpop(final AskMentionBean msgBean,final int position) {
		View popview = LayoutInflater.from(this).inflate(R.layout.comment_pop_item, null);
		TextView tv1 = (TextView) popview.findViewById(R.id.poptv1);
		tv1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(msgBean!=null){
					// Type "5" opens the detail screen in reply mode with the answer and its
					// author; type "4" opens the question writer with the question text as title;
					// any other type only dismisses the popup.
					if(msgBean.mention_type.equals("5")){
						Intent intent = new Intent(HotMentionActivity.this,AskDetail.class);
						intent.putExtra("question_id", msgBean.question_id);
						intent.putExtra("answer_id", msgBean.answer_id);
						intent.putExtra("from_uid", msgBean.from_uid);
						intent.putExtra("from_nickname", msgBean.from_nickname);
						intent.putExtra("isReply", true);
						intent.putExtra("showCommentLayout",true);
						startActivity(intent);
					}else if(msgBean.mention_type.equals("4")){
						Intent intent = new Intent(HotMentionActivity.this,AskWriteQuestion.class);
						intent.putExtra("title", msgBean.question_content);
						intent.putExtra("question_id",msgBean.question_id);
						startActivity(intent);
					}
				}else{
					Toast.makeText(HotMentionActivity.this, "回复出错！", 1000).show();
				}
				aboutpop.dismiss();
			}
		});
		View divider1 = popview.findViewById(R.id.divider1);
		divider1.setVisibility(View.GONE);
		// The second entry opens the question detail by id whatever the mention type.
		TextView tv2 = (TextView) popview.findViewById(R.id.poptv2);
		tv2.setText("查看文章");
		tv2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(msgBean!=null){
					Intent intent = new Intent(HotMentionActivity.this,AskDetail.class);
					intent.putExtra("question_id", msgBean.question_id);
					startActivity(intent);
				}else{
					MyToast.makeText(HotMentionActivity.this, "该问题已被删除！", 1500).show();
				}
				aboutpop.dismiss();
			}
		});
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setVisibility(View.GONE);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog = new CommonDialog(HotMentionActivity.this);
				deleteDialog.setTitle("提示");
				deleteDialog.setMessage("确定删除？");
		    	deleteDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						deleteDialog.dismiss();
					}
				});
				deleteDialog.setCancelBtnListener(new DialogInterface.OnClickListener(){
					public void onClick(DialogInterface dialog,int which) {
						deleteDialog.dismiss();
					}	
				});
				deleteDialog.show();
				aboutpop.dismiss();
			}
		});
		
		// Full width and wrap height, so it spans the bottom edge; focusable with a background
		// drawable so back or an outside touch closes it.
		aboutpop = new PopupWindow(popview, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT,true);
		aboutpop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.no));
		aboutpop.setAnimationStyle(R.style.mystyle);
	}
	 
	
	/**
	 * Requires a non-empty uid. Sends a GET with uid and the item id and a 3-second timeout; only
	 * a code other than "-1" with data "success" removes the row. It uses the same header offset
	 * of one as the item click.
	 */
	private void deleteComment(final String comment_id, final int position){
		if (uid == null || "".equals(uid)) {
			MUToast.makeText(getApplicationContext(),
					"删除失败", 1000).show();
			return;
		}
		String url="http://api.example/new/api/index.php/member_api/hide_my_mentioned?uid={0}&seq_id={1}";
		// MessageFormat fills {0} with uid and {1} with comment_id.
		String full_url=MessageFormat.format(url, uid,comment_id);
		HttpUtils http=new HttpUtils(3000);
		full_url = StringUtil.addUrlVersion(getApplicationContext(), full_url);
		delHandler=http.send(HttpMethod.GET, full_url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException exception, String message) {
				MUToast.makeText(getApplicationContext(),
						"删除失败", 1000).show();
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
				String result=responseInfo.result;
				// An empty body only closes the progress dialog and leaves the list unchanged.
				if(result==null || "".equals(result)){
				}else{
					try {
						JSONObject jsons=new JSONObject(result);
						String code=jsons.getString("code");
						if(code.equals("-1")){
							MUToast.makeText(HotMentionActivity.this,
									"删除失败", 1000).show();
						}else{
							String data=jsons.getString("data");
							if(data.equals("success")){
								atMeList.remove(position-1);
								aboutAdapter.notifyDataSetChanged();
								MUToast.makeText(HotMentionActivity.this,
										"删除成功!", 1000).show();
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		
		});
	}
	
	
	HttpHandler<String> getHandler;
	/**
	 * Requests pageSize 10 items from offset 0 on refresh or sumCount on append, with a 20-second
	 * timeout; cache expiry 0 makes every pull go to the network.
	 */
	protected void getAboutList(final boolean isRefresh) {
		
		// Without a uid no request is sent.
		if (uid == null || "".equals(uid)) {
			return;
		}
		
		int start=0;
		int pageSize=10;
		if(isRefresh){
			start=0;
		}else{
			start=sumCount;
		}
		String url=HttpURLString.ASK_ABOUTME;
		String full_url=MessageFormat.format(url, uid,start,pageSize);
		HttpUtils http=new HttpUtils(20000);
		http.configCurrentHttpCacheExpiry(0);
		full_url = StringUtil.addUrlVersion(getApplicationContext(), full_url);
		Log.d("hotmention", "ASK_ABOUTME"+full_url);
		// The handler is kept so onDestroy can cancel a pending load.
		getHandler=http.send(HttpMethod.GET, full_url, new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException exception, String message) {
				loading_layout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.VISIBLE);
				isBoolean=false;
				comment_lv.onRefreshComplete();
			}
			@Override
			public void onStart() {
				super.onStart();
				isBoolean=true;
				if(atMeList.size()==0){
					loading_layout.setVisibility(View.VISIBLE);
				}else if(!isRefresh){
					if(hot_bottom_load_layout!=null){
						hot_bottom_load_layout.setVisibility(View.VISIBLE);
					}
				}
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading_layout.setVisibility(View.GONE);
				if(hot_bottom_load_layout!=null){
					hot_bottom_load_layout.setVisibility(View.GONE);
				}
				String result=responseInfo.result;
				// An empty body after items are held means the end was reached; on a first empty
				// load isOver stays false.
				if(result==null || "".equals(result)){
					if(atMeList.size()>0){
						isOver=true;
					}
					Toast.makeText(getApplicationContext(), "没有更多数据", 1000).show();
					isBoolean=false;
					comment_lv.onRefreshComplete();
					return;
				}else{
					try {
						JSONObject jsons=new JSONObject(result);
						String code=jsons.getString("code");
						// Code "-1" ends the load without touching the list.
						if(code.equals("-1")){
							//数据已经全部取完
							MUToast.makeText(HotMentionActivity.this, "没有更多数据",1000).show();
							isBoolean=false;
							comment_lv.onRefreshComplete();
							return;
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
						List<AskMentionBean>  list=JsonUtil.askParseAtMe(responseInfo.result);
						// The error layout doubles as the empty state when a refresh returns no
						// items.
						if(list.size()==0 && isRefresh){
							errorLayout.setVisibility(View.VISIBLE);
						}else{
							errorLayout.setVisibility(View.GONE);
						}
						if(list!=null){
							// When appending, the new page goes after the held items and sumCount
							// advances by the page size; the existing adapter over atMeList is
							// notified. A refresh builds a new adapter over the same atMeList.
							if(!isRefresh){
								atMeList.addAll(list);
								if(aboutAdapter==null){
									aboutAdapter=new AboutAdapter(atMeList,HotMentionActivity.this);
									comment_lv.setAdapter(aboutAdapter);
								}else{
									aboutAdapter.notifyDataSetChanged();
								}
								sumCount=sumCount+list.size();
							}else{
								// A refresh clears the end flag so pull-up can load again.
								isOver=false;
								atMeList.clear();
								atMeList.addAll(list);
								aboutAdapter=new AboutAdapter(atMeList,HotMentionActivity.this);
								comment_lv.setAdapter(aboutAdapter);
								// For example, a refresh returning 10 items sets sumCount to 10,
								// so the next pull-up asks for start 10; if that page holds 7,
								// sumCount becomes 17.
								sumCount=atMeList.size();
								if(atMeList.size()==0){
									MUToast.makeText(getApplicationContext(), "暂无@我", 1000).show();
								}
							}
							
						}
						// Both paths that reach here clear the in-flight flag and stop the pull
						// indicator.
						isBoolean=false;
						comment_lv.onRefreshComplete();
				}
			}
		});
		 
	}
	 
	 
	@Override
	protected void onDestroy() {
		// Pending requests are cancelled so their callbacks don't update views of a destroyed
		// screen.
		if(getHandler!=null){
			getHandler.cancel();
		}
		
		if(delHandler!=null){
			delHandler.cancel();
		}
		super.onDestroy();
	}
	
	private void initTitle(){
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText("提到我的问答");
		ImageButton back_btn = (ImageButton) findViewById(R.id.main_reload);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				HotMentionActivity.this.finish();
			}
		});
	
	}
	
	/**
	 * Child views cached on each recycled row through its tag, so findViewById runs only when a
	 * row is first inflated.
	 */
	class CommentHolder{
		ImageView author_img;
		TextView author_tv;
		TextView time_tv;
		
		TextView parent_tv;
		TextView comment_tv;
		LinearLayout split_layout;
		ImageView artical_img;
		
	}
	
	
	
	/**
	 * Keeps the list reference it is given rather than a copy, so changes the activity makes to
	 * atMeList show after notifyDataSetChanged.
	 */
	class AboutAdapter extends BaseAdapter{
		ArrayList<AskMentionBean> list;
		Context context;
		public AboutAdapter (ArrayList<AskMentionBean> list,Context context){
			this.list=list;
			this.context=context;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AskMentionBean bean=(AskMentionBean) getItem(position);
			CommentHolder holder;
			// A recycled row reuses its tagged holder; only a new row inflates the layout and
			// looks up its children.
			if(convertView ==null){
				convertView=LayoutInflater.from(HotMentionActivity.this).inflate(R.layout.ask_about_me_item,null);
				holder=new CommentHolder();
				holder.author_img=(ImageView) convertView.findViewById(R.id.author_img);
				holder.author_tv=(TextView) convertView.findViewById(R.id.author_tv);
				holder.time_tv=(TextView) convertView.findViewById(R.id.time_tv);
				
				holder.parent_tv=(TextView) convertView.findViewById(R.id.title_tv);	
				holder.comment_tv=(TextView) convertView.findViewById(R.id.comment_tv);
				holder.split_layout=(LinearLayout) convertView.findViewById(R.id.split_layout);
				convertView.setTag(holder);
			}else{
				holder=(CommentHolder) convertView.getTag();
			}
			
				if(bean.from_avatar!=null){
					// The default avatar is set before loading, so a recycled row doesn't show the
					// previous user's picture while the new one loads.
					holder.author_img.setImageResource(R.drawable.avatar_default);
					imageLoader.displayImage(bean.from_avatar, holder.author_img);
				}
				holder.author_tv.setText(bean.from_nickname);
				 // Type "4" rows hide the parent line; type "5" rows show the question above the
				 // answer, with mentions linked.
				 if(bean.mention_type.equals("4")){
					 holder.split_layout.setVisibility(View.GONE);
					 holder.parent_tv.setVisibility(View.GONE);
				 }else if(bean.mention_type.equals("5")){
					 holder.split_layout.setVisibility(View.VISIBLE);
					 holder.parent_tv.setVisibility(View.VISIBLE);
					 StringBuffer   titleBuffer=new StringBuffer();
					 String questionStr=bean.question_content;
					  // Text goes through three steps: showBiaoqing wraps mentions in user tags,
					  // replaceFaceImg rewrites face codes matching the pattern, and Html.fromHtml
					  // renders the faces through imageGetter and the tags through uTagHandler.
					  questionStr=showBiaoqing(questionStr, bean);
					  titleBuffer.append(BitmapUtil.replaceFaceImg(context,questionStr, ActivityUtil.biaoqing_zhengze));
					  holder.parent_tv.setText(Html.fromHtml(titleBuffer.toString(), imageGetter, uTagHandler));
					  // LinkMovementMethod makes the GameSpan links clickable, and
					  // setFocusable(false) keeps the TextView from taking focus away from the
					  // row.
					  holder.parent_tv.setMovementMethod(new LinkMovementMethod());
					  holder.parent_tv.setFocusable(false);
					  
				 }
				 
				 StringBuffer  commentBuffer=new StringBuffer();
				 String commentStr="";
				 // The body is the question for type "4" and the answer for type "5"; other types
				 // start from an empty string.
				 if(bean.mention_type.equals("4")){
					 commentStr=bean.question_content;
				 }else if(bean.mention_type.equals("5")){
					 commentStr=bean.answer_content;
				 }
				  commentStr=showBiaoqing(commentStr, bean);
				  commentBuffer.append(BitmapUtil.replaceFaceImg(context,commentStr, ActivityUtil.biaoqing_zhengze));
				  holder.comment_tv.setText(Html.fromHtml(commentBuffer.toString(), imageGetter, uTagHandler));
				  holder.comment_tv.setMovementMethod(new LinkMovementMethod());
				  holder.comment_tv.setFocusable(false);
				  
				String time=bean.mention_time;
				if(time!=null){
					// mention_time holds seconds, so it is multiplied by 1000 for Date's
					// milliseconds; "60" becomes 60000 ms.
					Date date=new Date(Long.parseLong(time)*1000);
					holder.time_tv.setText(DateUtils.getFormattedTimeInterval(date));
				}	
				
			holder.author_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent =new Intent(context,UserPerHomePageActivity.class);
					intent.putExtra("otheruid", bean.from_uid);
					// NEW_TASK is added because the start goes through the adapter's stored
					// Context rather than the activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
			return convertView;
		}
		
	}
	
	
	public String showBiaoqing(String str,AskMentionBean bean){
	   Log.d("hotmention","bean.answer_mention_nickname11"+bean.answer_mention_nickname+"======"+bean.question_mention_nickname);
	if(str!=null&&bean.question_mention_nickname!=null&&bean.question_mention_uids!=null&&!bean.question_mention_nickname.equals("")&&!bean.question_mention_uids.equals("")){
		String uidArr[] = bean.question_mention_uids.split("\\|");
		String nicknameArr[] = bean.question_mention_nickname.split("\\|");
		for(int i=0;i<nicknameArr.length;i++){
			if(nicknameArr[i]==null||nicknameArr[i].equals("")){
				break;
			}
			if(str.contains("@"+nicknameArr[i])){
				String nickName = "@"+nicknameArr[i];
				String content="uid---"+uidArr[i];
				if(uidArr[i].equals(uid)){
					nickName = "<user---"+content+"><font color=#FF8AD5>@我的昵称</font></你、user---"+content+">";
				}else{
					nickName = "<user---"+content+"><font color=#FF8AD5>"+"@"+nicknameArr[i]+"</font></user---"+content+">";
				}
				// Pattern.quote and quoteReplacement make regex characters in nicknames and "$" or
				// "\" in the replacement count literally.
				str =  str.replaceFirst(Pattern.quote("@"+nicknameArr[i]), Matcher.quoteReplacement(nickName));
			}
		}
	}else if(str!=null&&bean.answer_mention_nickname!=null&&bean.answer_mention_uids!=null&&!bean.answer_mention_nickname.equals("")&&!bean.answer_mention_uids.equals("")){
		String uidArr[] = bean.answer_mention_uids.split("\\|");
		String nicknameArr[] = bean.answer_mention_nickname.split("\\|");
		for(int i=0;i<nicknameArr.length;i++){
			if(nicknameArr[i]==null||nicknameArr[i].equals("")){
				break;
			}
			if(str.contains("@"+nicknameArr[i])){
				String nickName = "@"+nicknameArr[i];
				String content="uid---"+uidArr[i];
				if(uidArr[i].equals(uid)){
					nickName = "<user---"+content+"><font color=#FF8AD5>@我的昵称</font></user---"+content+">";
				}else{
					nickName = "<user---"+content+"><font color=#FF8AD5>"+nickName+"</font></user---"+content+">";
				}
				str =  str.replaceFirst(Pattern.quote("@"+nicknameArr[i]), Matcher.quoteReplacement(nickName));
			}
		}
	}
	Log.d("hotmention","htmlContent2"+str);
	return str;
	}
	/**
	 * Link over a mention; mUrl is the tag name, for example "user---uid---9".
	 */
	private class GameSpan extends ClickableSpan implements View.OnClickListener
    {
        private  String mUrl;
        GameSpan(String url)
        {
            mUrl = url;
        }
        @Override
        public void onClick(View widget)
        {
        	// Splitting "user---uid---9" on "---" gives "user", "uid", "9": the second part
        	// selects the action, and the third is the profile id sent along with the analytics
        	// event.
        	String[] s = mUrl.split("---");
        	String at_uid=s[1];
            Log.d("mytest", "@wo"+mUrl);
            if(at_uid.equals("uid")){
            	Intent intent =new Intent(HotMentionActivity.this,UserPerHomePageActivity.class);
            	intent.putExtra("otheruid", s[2]);
            	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	startActivity(intent);
            	EventHook.getInstance(HotMentionActivity.this).sendEventMsg("对用户评论的回复（@我页面）", at_uid, s[2]);
            }
            
        }
        @Override
        public void updateDrawState(TextPaint ds)
        {
            // Mentions keep their font colour and are drawn without the default link underline.
            ds.setUnderlineText(false);
        }
    }
	
	/**
	 * Resolves the image sources written by replaceFaceImg into face drawables for Html.fromHtml.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            return BitmapUtil.getFaceDrawable(HotMentionActivity.this, source);
        }
    };
    
    UserTagHandler uTagHandler=new UserTagHandler();
    
	
	/**
	 * Html.fromHtml calls this for tags it doesn't know. A tag containing "user" records the text
	 * length when it opens, and on closing attaches a GameSpan over the text in between. The
	 * span's value comes from the closing tag's name, which in showBiaoqing's output carries the
	 * same uid---ID part as the opening tag.
	 */
	public class UserTagHandler implements Html.TagHandler {
	      private int startIndex = 0;
	      private int stopIndex = 0;
	      @Override
	      public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
	         if(tag.contains("user")){
	        	 if (opening) {
		              startGame(tag, output, xmlReader);
		          } else {
	        	  	  endGame(tag, output, xmlReader);
		          }
	          }
	      }
	      public void startGame(String tag, Editable output, XMLReader xmlReader) {
	          startIndex = output.length();
	      }
	      public void endGame(String tag, Editable output, XMLReader xmlReader) {
	          stopIndex = output.length();
	          output.setSpan(new GameSpan(tag), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	      }
	 
	   }
	
	 @Override
	protected void onPause() {
		 // The delete progress dialog is closed whenever the screen leaves the foreground, even if
		 // the request is still running.
		 if(delDialog!=null){
			 delDialog.dismiss();
		 }
		super.onPause();
	}
	 
}
