package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.DbUtils;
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
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskDetail;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskWriteQuestion;
import com.zalnelix.phone.android.makeupsecond.ask.bean.AskMentionBean;
import com.zalnelix.phone.android.makeupsecond.message.bean.AboutMeBean;
import com.zalnelix.phone.android.makeupsecond.message.bean.NotificationBean;
import com.zalnelix.phone.android.makeupsecond.message.util.AboutAdapter;
import com.zalnelix.phone.android.makeupsecond.message.util.JsonUtil;
import com.zalnelix.phone.android.makeupsecond.message.util.MessageDb;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.zalnelix.phone.android.makeupsecond.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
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

public class MyMentionActivity extends BaseActivity {
    private PopupWindow aboutpop,askpop;
    @ViewInject(R.id.mention_lv)
    PullToRefreshListView mention_lv;
    LinearLayout hot_bottom_load_layout = null;
    AboutAdapter articalAdapter;
    AskAdapter askAdapter;
    String tab_flag = "artical";
    ArrayList<AboutMeBean> artical_list = new ArrayList<AboutMeBean>();
    ArrayList<AskMentionBean> ask_list = new ArrayList<AskMentionBean>();
    CommonDialog delDialog, deleteDialog;
    HttpHandler<String> askHandler, articalHandler;
    private boolean isBoolean = false;
    private boolean isOver = false;
    private boolean isfirst = true;
    @ViewInject(R.id.artical_tab)
    LinearLayout artical_tab;
    @ViewInject(R.id.ask_tab)
    LinearLayout ask_tab;
    @ViewInject(R.id.artical_tv)
    TextView artical_tv;
    @ViewInject(R.id.ask_tv)
    TextView ask_tv;
    @ViewInject(R.id.artical_new)
    Button artical_new;
    @ViewInject(R.id.ask_new)
    Button ask_new;
    @ViewInject(R.id.request_error_layout)
    LinearLayout error_layout;
    @ViewInject(R.id.loading_layout)
    LinearLayout loading_layout;
    private MyReceiver mr;
    ImageLoader imageLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mymention_layout);
        ViewUtils.inject(this);
        mr = new MyReceiver();
        imageLoader = ImageLoader.getInstance();
        // RGB_565 uses 2 bytes per pixel instead of 4. A 100x100 avatar takes 20,000 bytes in the
        // memory cache instead of 40,000.
        optionsAvatar = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_default) 
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build(); 
        // The receiver must be registered before the broadcast at the end of onCreate, so this
        // activity also redraws its badges on that broadcast.
        initReceiver();
        initTitle();
        initTitleBackView();
        initView();
        initTab();
        initDialog();
        if(tab_flag.equals("artical")){
        	artical_new.setVisibility(View.GONE);
            getArticalMentionList(true);
        }
        showNew();
        // Tells listeners of this action to refresh their notification state. MyReceiver calls
        // showNew again in response.
        Intent broad_intent = new Intent("com.zalnelix.phone.has.notification");
        sendBroadcast(broad_intent);
        
    }
    private void initReceiver() {
		IntentFilter filter = new IntentFilter();
        filter.addAction("com.zalnelix.phone.has.notification");
        registerReceiver(mr, filter);
		
	}
	class MyReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			showNew();
		}
    	
    }

	private void showNew() {
		DbUtils db = DbUtils.create(this, "notification_table");
	  	NotificationBean askmention_bean = MessageDb.getInstance(this).getInfo(this,"ask_mention_flag");
		NotificationBean about_bean = MessageDb.getInstance(this).getInfo(this,"about_flag");
	    // A badge shows the unread count only when its record exists and num is above 0. A missing
	    // record or a count of 0 hides it.
	    if(about_bean!=null&&about_bean.num>0){
	    	artical_new.setText(about_bean.num+"");
	    	artical_new.setVisibility(View.VISIBLE);
	    }else{
	    	artical_new.setVisibility(View.GONE);
	    }
	    if(askmention_bean!=null&&askmention_bean.num>0){
	    	ask_new.setText(askmention_bean.num+"");
	    	ask_new.setVisibility(View.VISIBLE);
	    }else{
	    	ask_new.setVisibility(View.GONE);
	    }
	    db.close();
	}
    private void initDialog() {
        delDialog = new CommonDialog(this);
        delDialog.setTitle("提示");
        delDialog.setMessage("正在删除");
    }
    private void initView() {
        mention_lv.setOnScrollListener(new PauseOnScrollListener(imageLoader, true, true));
        hot_bottom_load_layout = (LinearLayout)getLayoutInflater().inflate(R.layout.bottom_load_layout, null);
        // The footer is added before setAdapter. It is shown only while a further page loads and
        // hidden on every successful response.
        mention_lv.addFooterView(hot_bottom_load_layout);
        articalAdapter = new AboutAdapter(artical_list,getApplicationContext());
        askAdapter = new AskAdapter(ask_list,getApplicationContext());
        mention_lv.setAdapter(articalAdapter);
        mention_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // isBoolean blocks a second page request while one is in flight. It is cleared
                // when the request finishes. isOver stops paging once the server
                // returns an empty body after at least one item is loaded.
                if(view.getLastVisiblePosition() == view.getCount() - 1&&!isBoolean&&!isOver){
                    isBoolean = true;
                    if(tab_flag.equals("artical")){
                        getArticalMentionList(false);
                    }else{
                        getAskMentionList(false);
                    }
                }
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
            }
        });
        
        mention_lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
               if(tab_flag.equals("artical")){
                   // Pull-to-refresh reloads only the tab named by tab_flag, starting again from
                   // offset 0.
                   getArticalMentionList(true);
               }else{
                   getAskMentionList(true);
               }
                
            }
        });
        
        mention_lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
					long arg3) {
				pos -= mention_lv.getHeaderViewsCount();
				if(pos < 0 || pos >= (tab_flag.equals("artical") ? artical_list.size() : ask_list.size())){
					return;
				}
				if(tab_flag.equals("artical")){
					// pos, less the header views, is used as an index into the data list of the current tab.
					AboutMeBean msgBean = artical_list.get(pos);
					initArticalpop(msgBean, pos);
					if (aboutpop.isShowing()) {
						aboutpop.dismiss();
					} else {
						aboutpop.showAtLocation(arg0, Gravity.BOTTOM, 0, 0);
					}
				}else{
					AskMentionBean msgBean = ask_list.get(pos);
					initAskpop(msgBean, pos);
					if (askpop.isShowing()) {
						askpop.dismiss();
					} else {
						askpop.showAtLocation(arg0, Gravity.BOTTOM, 0, 0);
					}
				}
			}
        });
    }
    protected void initAskpop(final AskMentionBean msgBean, final int position) {
    	View popview = LayoutInflater.from(this).inflate(
				R.layout.comment_pop_item, null);
    	TextView tv1 = (TextView) popview.findViewById(R.id.poptv1);
		tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(msgBean!=null){
					// Type "5" opens the answer thread in reply mode, and type "4" opens the
					// question editor. Any other type launches nothing, but the popup is still
					// dismissed.
					if(msgBean.mention_type.equals("5")){
						Intent intent = new Intent(MyMentionActivity.this,AskDetail.class);
						intent.putExtra("question_id", msgBean.question_id);
						intent.putExtra("answer_id", msgBean.answer_id);
						intent.putExtra("from_uid", msgBean.from_uid);
						intent.putExtra("from_nickname", msgBean.from_nickname);
						intent.putExtra("isReply", true);
						intent.putExtra("showCommentLayout", true);
						startActivity(intent);
					}else if(msgBean.mention_type.equals("4")){
						Intent intent = new Intent(MyMentionActivity.this,AskWriteQuestion.class);
						intent.putExtra("title", msgBean.question_content);
						intent.putExtra("question_id", msgBean.question_id);
						startActivity(intent);
					}
				}else{
					Toast.makeText(MyMentionActivity.this, "回复出错！", 1000).show();
				}
				askpop.dismiss();
			}
		});
		popview.findViewById(R.id.divider1).setVisibility(View.GONE);
		TextView tv2 = (TextView) popview.findViewById(R.id.poptv2);
		tv2.setText("查看问题");
		tv2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(msgBean!=null){
					Intent intent = new Intent(MyMentionActivity.this,AskDetail.class);
	            	intent.putExtra("question_id", msgBean.question_id);
	            	startActivity(intent);
				}else{
					MyToast.makeText(MyMentionActivity.this, "该问题已被删除！",1500).show();
				}
				askpop.dismiss();				
			}
		});
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				askpop.dismiss();
			}
		});

		// The popup is rebuilt on every item click, so its buttons always act on the bean of the
		// row last clicked.
		askpop = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		askpop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.no));
		askpop.setAnimationStyle(R.style.mystyle);
	}
	protected void initArticalpop(final AboutMeBean msgBean, int position) {
		View popview = LayoutInflater.from(this).inflate(
				R.layout.comment_pop_item, null);
		TextView tv1 = (TextView) popview.findViewById(R.id.poptv1);
		tv1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(msgBean!=null){
					Intent intent = new Intent(MyMentionActivity.this,ArticalDetailActivity.class);
					intent.putExtra("aid", msgBean.article_id);
					intent.putExtra("comment_id", msgBean.comment_id);
					intent.putExtra("parent_comment_id", msgBean.parent_comment_id);
					intent.putExtra("nickname", msgBean.from_nickname);
					intent.putExtra("isRepley", true);
					intent.putExtra("showCommentLayout", true);
					startActivity(intent);
				}else{
					Toast.makeText(MyMentionActivity.this, "回复出错！", 1000).show();
				}
				aboutpop.dismiss();
			}
		});
		popview.findViewById(R.id.divider1).setVisibility(View.GONE);
		TextView tv2 = (TextView) popview.findViewById(R.id.poptv2);
		tv2.setText("查看文章");
		tv2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(msgBean!=null){
					Intent intent = new Intent(getApplicationContext(),ArticalDetailActivity.class);
					// For type "3", the forwarded article id is preferred when present, otherwise
					// the article id is used. All other types always use article_id.
					if(msgBean.mention_type.equals("3")){
						if(msgBean.fwd_article_id!=null&&!"".equals(msgBean.fwd_article_id)){
							intent.putExtra("aid", msgBean.fwd_article_id);
						}else{
							intent.putExtra("aid", msgBean.article_id);
						}
					}else{
						intent.putExtra("aid", msgBean.article_id);
					}
					startActivity(intent);
				}else{
					MyToast.makeText(MyMentionActivity.this, "该文章已被删除！",1500).show();
				}
				aboutpop.dismiss();				
			}
		});
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				aboutpop.dismiss();
			}
		});
		aboutpop = new PopupWindow(popview, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		aboutpop.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.no));
		aboutpop.setAnimationStyle(R.style.mystyle);
	
	}
	private void deleteAskComment(final String comment_id, final int position) {
        // Without a signed-in uid, no request is sent and the failure toast is shown straight
        // away.
        if(uid!= null&&!"".equals(uid)){
            String url = MessageFormat.format("http://api.server.example/new/api/index.php/member_api/hide_my_qna_mentioned?uid={0}&seq_id={1}",uid, comment_id);
            // Deletes use a 3000 ms timeout, while the list loads use 20000 ms. The progress
            // dialog is shown in onStart and dismissed on both success and failure.
            HttpUtils http = new HttpUtils(3000);
            url = StringUtil.addUrlVersion(getApplicationContext(), url);
            http.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    MUToast.makeText(getApplicationContext(), "删除失败", 1000).show();
                    delDialog.dismiss();
                }
                
                @Override
                public void onStart() {
                    super.onStart();
                    delDialog.show();
                }
                
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    delDialog.dismiss();
                    if(info.result!=null&&!"".equals(info.result)){
                        try {
                            JSONObject jsons = new JSONObject(info.result);
                            if(jsons.getString("code").equals("-1")){
                            	MUToast.makeText(MyMentionActivity.this, "删除失败", 1000).show();
                            }else if(jsons.getString("data").equals("success")){
                                // position is the index captured when the delete was requested.
                                // The row is removed only when the server answers data "success".
                                // Code "-1" only shows the failure toast.
                                ask_list.remove(position);
                                askAdapter.notifyDataSetChanged();
                                MUToast.makeText(MyMentionActivity.this, "删除成功!", 1000).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else{
        	MUToast.makeText(getApplicationContext(), "删除失败", 1000).show();
        }
    }
    private void deleteComment(final String comment_id,final int position){
        if(uid!= null&&!"".equals(uid)){
            String url = MessageFormat.format("http://api.server.example/new/api/index.php/member_api/hide_my_mentioned?uid={0}&seq_id={1}",uid, comment_id);
            HttpUtils http = new HttpUtils(3000);
            url = StringUtil.addUrlVersion(getApplicationContext(), url);
            http.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {

                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    MUToast.makeText(getApplicationContext(), "删除失败", 1000).show();
                    delDialog.dismiss();
                }
                
                @Override
                public void onStart() {
                    super.onStart();
                    delDialog.show();
                }
                
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    delDialog.dismiss();
                    if(info.result!=null&&!"".equals(info.result)){
                        try {
                            JSONObject jsons = new JSONObject(info.result);
                            if(jsons.getString("code").equals("-1")){
                            	MUToast.makeText(MyMentionActivity.this, "删除失败", 1000).show();
                            }else if(jsons.getString("data").equals("success")){
                                artical_list.remove(position);
                                articalAdapter.notifyDataSetChanged();
                                MUToast.makeText(MyMentionActivity.this, "删除成功!", 1000).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }else{
        	MUToast.makeText(getApplicationContext(), "删除失败", 1000).show();
        }
    }
    private void initTab() {
        artical_tab.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                tab_flag = "artical";
                artical_list.clear();
                articalAdapter.notifyDataSetChanged();
                artical_tab.setBackgroundColor(getResources().getColor(R.color.ask_tab_focus));//设置当前选中tab的颜色
                ask_tab.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
                artical_tv.setTextColor(Color.WHITE);
                ask_tv.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
                getArticalMentionList(true);
                // The new adapter wraps the same artical_list object as before, so rows added by
                // the request just started still reach it through notifyDataSetChanged.
                articalAdapter = new AboutAdapter(artical_list,MyMentionActivity.this);
                mention_lv.setAdapter(articalAdapter);
                EventHook.getInstance(MyMentionActivity.this).sendEventMsg("点击提到我文章选项", PreferenceUtil.getAgency(MyMentionActivity.this).getShared(MyMentionActivity.this, "login_userid", ""), "");
            }
        });
        ask_tab.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                tab_flag = "ask";
                // Marks ask mentions as seen, then broadcasts so that MyReceiver, and any other
                // listener for this action, redraws the unread badges from the updated store.
                MessageDb.getInstance(MyMentionActivity.this).updateInfo(MyMentionActivity.this,"ask_mention_flag");
    			Intent broad_intent = new Intent("com.zalnelix.phone.has.notification");
    			sendBroadcast(broad_intent);
                ask_list.clear();
                askAdapter.notifyDataSetChanged();
                ask_tab.setBackgroundColor(getResources().getColor(R.color.ask_tab_focus));
                artical_tab.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
                ask_tv.setTextColor(Color.WHITE);
                artical_tv.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
                getAskMentionList(true);
                // The new adapter wraps the same ask_list object, so rows added by the request
                // started above still reach it.
                askAdapter = new AskAdapter(ask_list,MyMentionActivity.this);
                mention_lv.setAdapter(askAdapter);
                EventHook.getInstance(MyMentionActivity.this).sendEventMsg("点击提到我问答选项", PreferenceUtil.getAgency(MyMentionActivity.this).getShared(MyMentionActivity.this, "login_userid", ""), "");
            }
        });
    }
    protected void getAskMentionList(final boolean isref) {
        if(uid!=null&&!"".equals(uid)){
            int start = 0, pageSize = 10;
            if (isref) {
                start = 0;
                isOver = false;
            } else {
                // Paging is offset-based: with 20 items already loaded, the next request asks for
                // start=20 and row=10.
                start = ask_list.size();
            }
            String url = MessageFormat.format(HttpURLString.ASK_ABOUTME,
                    uid, start, pageSize);
            HttpUtils http = new HttpUtils(20000);
            // A cache expiry of 0 makes every page and pull-to-refresh go to the server instead of
            // reusing an earlier response for the same URL.
            http.configCurrentHttpCacheExpiry(0);
            url = StringUtil.addUrlVersion(getApplicationContext(), url);
            Log.d("mytest", "ask___mention--" + url);
            askHandler = http.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    // The full-screen loader appears only while the list is empty. Later pages use
                    // the footer instead. A refresh of a non-empty list shows neither.
                    if(ask_list.size() == 0){
                        loading_layout.setVisibility(View.VISIBLE);
                    }else if(!isref){
                        hot_bottom_load_layout.setVisibility(View.VISIBLE);
                    }
                }
                
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    // A failed load shows the error layout and clears isBoolean.
                    loading_layout.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    isBoolean = false;
                    mention_lv.onRefreshComplete();
                }
                
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    loading_layout.setVisibility(View.GONE);
                    hot_bottom_load_layout.setVisibility(View.GONE);
                    error_layout.setVisibility(View.GONE);
                    if(info.result!=null&&!"".equals(info.result)){
                        try {
                            // A body without a "code" field throws JSONException, which is caught,
                            // so parsing still goes ahead. Only an explicit "-1" stops here.
                            JSONObject jsons = new JSONObject(info.result);
                            if(jsons.getString("code").equals("-1")){
                            	MUToast.makeText(MyMentionActivity.this, "没有更多数据", 1000).show();
                            	isBoolean = false;
                            	mention_lv.onRefreshComplete();
                            	return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        List<AskMentionBean> list = JsonUtil.askParseAtMe(info.result);
                        // An empty page shows the error layout, which also acts as the empty-state
                        // view.
                        if (list.size() == 0 ) {
                            error_layout.setVisibility(View.VISIBLE);
                        }
                        if (list != null) {
                            // On refresh the list is emptied before the new page is added, so a
                            // pull-to-refresh never leaves stale rows in front.
                            if(isref){
                            	ask_list.clear();
                                askAdapter.notifyDataSetChanged();
                                ask_list.addAll(list);
                                askAdapter.notifyDataSetChanged();
                            }else{
                            	ask_list.addAll(list);
                                askAdapter.notifyDataSetChanged();
                            }
                        }
                        isBoolean = false;
                        mention_lv.onRefreshComplete();
                    }else{
                        if(ask_list.size()>0){
                            isOver = true;
                        }
                        isBoolean = false;
                        mention_lv.onRefreshComplete();
                        Toast.makeText(getApplicationContext(), "没有更多数据", 1000).show();
                    }
                }
            });
        }
    }
	protected void getArticalMentionList(final boolean isRef) {
        if(uid!=null&&!"".equals(uid)){
            int start = 0, pageSize = 10;
            if (isRef) {
                start = 0;
                isOver = false;
            } else {
                // Same offset paging as the ask list: start is the number of rows already held, 10
                // rows per page.
                start = artical_list.size();
            }
            String url = MessageFormat.format("http://api.server.example/new/api/index.php/member_api/my_mentioned?uid={0}&start={1}&row={2}",
            		uid, start, pageSize);
            HttpUtils http = new HttpUtils(20000);
            http.configCurrentHttpCacheExpiry(0);
            url = StringUtil.addUrlVersion(getApplicationContext(), url);
            Log.d("mytest", "about artical--" + url);
            articalHandler = http.send(HttpRequest.HttpMethod.GET,url,new RequestCallBack<String>() {
                @Override
                public void onStart() {
                    super.onStart();
                    if(artical_list.size() == 0){
                        loading_layout.setVisibility(View.VISIBLE);
                    }else if(!isRef){
                        hot_bottom_load_layout.setVisibility(View.VISIBLE);
                    }
                }
                
                @Override
                public void onFailure(HttpException arg0, String arg1) {
                    loading_layout.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                    isBoolean = false;
                    mention_lv.onRefreshComplete();
                }
                
                @Override
                public void onSuccess(ResponseInfo<String> info) {
                    loading_layout.setVisibility(View.GONE);
                    hot_bottom_load_layout.setVisibility(View.GONE);
                    error_layout.setVisibility(View.GONE);
                    if(info.result!=null&&!"".equals(info.result)){
                        try {
                            // Same rule as the ask list: only an explicit code "-1" ends the load.
                            // A missing code falls through to parsing.
                            JSONObject jsons = new JSONObject(info.result);
                            if(jsons.getString("code").equals("-1")){
                            	MUToast.makeText(MyMentionActivity.this, "没有更多数据", 1000).show();
                            	isBoolean = false;
                            	mention_lv.onRefreshComplete();
                            	return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        List<AboutMeBean> list = JsonUtil.parseAtMe(info.result);
                        if (list.size() == 0 ) {
                            error_layout.setVisibility(View.VISIBLE);
                        }
                        if (list != null) {
                            if(isRef){
                            	artical_list.clear();
                                articalAdapter.notifyDataSetChanged();
                                artical_list.addAll(list);
                                articalAdapter.notifyDataSetChanged();
                            }else{
                            	artical_list.addAll(list);
                                articalAdapter.notifyDataSetChanged();
                            }
                        }
                        isBoolean = false;
                        mention_lv.onRefreshComplete();
                    }else{
                        if(artical_list.size()>0){
                            isOver = true;
                        }
                        isBoolean = false;
                        mention_lv.onRefreshComplete();
                        Toast.makeText(getApplicationContext(), "没有更多数据", 1000).show();
                    }
                }
            });
        }else{
            Toast.makeText(getApplicationContext(), "查看消息失败", 1000).show();
        }
    }
    private void initTitle(){
    	setTitle("提到我的");
        ImageButton back_btn = (ImageButton) findViewById(R.id.main_reload);
    	back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyMentionActivity.this.finish();
			}
		});
    }
    class AskAdapter extends BaseAdapter {
        ArrayList<AskMentionBean> list;
        Context context;
        public AskAdapter(ArrayList<AskMentionBean> list, Context context) {
            this.list = list;
            this.context = context;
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
        public View getView(int position, View convertView, ViewGroup parent) {
        	final AskMentionBean bean = (AskMentionBean)getItem(position);
            CommentHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(MyMentionActivity.this).inflate(R.layout.ask_about_me_item, null);
                holder = new CommentHolder();
                holder.author_img = (ImageView) convertView.findViewById(R.id.author_img);
                holder.author_tv = (TextView) convertView.findViewById(R.id.author_tv);
                holder.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
                holder.parent_tv = (TextView) convertView.findViewById(R.id.title_tv);
                holder.comment_tv = (TextView) convertView.findViewById(R.id.comment_tv);
                holder.split_layout = (LinearLayout)convertView.findViewById(R.id.split_layout);
                convertView.setTag(holder);  
            }else{
                holder = (CommentHolder) convertView.getTag();
            }
			
			if(bean.from_avatar!=null){
				imageLoader.displayImage(bean.from_avatar, holder.author_img, optionsAvatar);
			}
			holder.author_tv.setText(bean.from_nickname);
			// Type "4" is a mention in a question, so there is no parent line. Type "5" is a
			// mention in an answer: the question is shown as the parent and the answer as the
			// body. Views are recycled, so each type must set both visibilities.
			if(bean.mention_type.equals("4")){
				holder.split_layout.setVisibility(View.GONE);
				holder.parent_tv.setVisibility(View.GONE);
			}else if(bean.mention_type.equals("5")){
				holder.split_layout.setVisibility(View.VISIBLE);
				holder.parent_tv.setVisibility(View.VISIBLE);
				StringBuffer s1 = new StringBuffer();
				String htmlContent1 = bean.question_content;
				htmlContent1 = showBiaoqing(htmlContent1, bean);//显示艾特人的昵称
				s1.append(BitmapUtil.replaceFaceImg(context, htmlContent1, ActivityUtil.biaoqing_zhengze));
				holder.parent_tv.setText(Html.fromHtml(s1.toString(), imageGetter, uTagHandler));
				holder.parent_tv.setMovementMethod(new LinkMovementMethod());
				holder.parent_tv.setFocusable(false);
			}
			StringBuffer s1 = new StringBuffer();
			String htmlContent1 = "";
			// For any type other than "4" or "5", the body is rendered from an empty string.
			if(bean.mention_type.equals("4")){
				htmlContent1 = bean.question_content;
			}else if(bean.mention_type.equals("5")){
				htmlContent1 = bean.answer_content;
			}
			htmlContent1 = showBiaoqing(htmlContent1, bean);//显示艾特人的昵称
			s1.append(BitmapUtil.replaceFaceImg(context, htmlContent1, ActivityUtil.biaoqing_zhengze));
			holder.comment_tv.setText(Html.fromHtml(s1.toString(), imageGetter, uTagHandler));
			holder.comment_tv.setMovementMethod(new LinkMovementMethod());
			holder.comment_tv.setFocusable(false);
			
			String time = bean.mention_time;
			if (time != null) {
				// mention_time is in seconds and Date needs milliseconds. For example, "1000"
				// becomes 1,000,000 ms. A non-numeric value throws NumberFormatException.
				Date date = new Date(Long.parseLong(time) * 1000);
				holder.time_tv.setText(DateUtils.getFormattedTimeInterval(date));
			}
			holder.author_img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(AskAdapter.this.context, UserPerHomePageActivity.class);
					intent.putExtra("otheruid",bean.from_uid);
					// The adapter may hold the application context, as it does when built in
					// initView. Starting an activity from a non-activity context requires
					// FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
					
				}
			});
			
			return convertView;
		}
    }
    class CommentHolder {
    	ImageView artical_img;
        ImageView author_img;
        TextView author_tv;
        TextView comment_tv;
        TextView time_tv;
        TextView parent_tv;
        LinearLayout split_layout;
    }
    public String showBiaoqing(String htmlContent,AskMentionBean bean) {
	  	 Log.d("devlog","bean.answer_mention_nickname11"+bean.answer_mention_nickname+"======"+bean.question_mention_nickname);
	  	 if(htmlContent != null&&bean.question_mention_nickname!=null&&bean.question_mention_uids!=null&&!bean.question_mention_nickname.equals("")&&!bean.question_mention_uids.equals("")){
					String[] uidArr = bean.question_mention_uids.split("\\|");
					String[] nameArr = bean.question_mention_nickname.split("\\|");
					for (int i = 0; i < nameArr.length; i++) {
						// Parsing stops at the first empty nickname. Names after an empty slot,
						// such as the one after "a||b", are never linked.
						if(nameArr[i] == null || nameArr[i].equals("")){
							break;
						}
						if (htmlContent.contains("@" + nameArr[i])) {
							String tagStr = "uid---" + uidArr[i];
							String sss = "";
							// If the mentioned uid is the signed-in user's uid, the link text
							// becomes the fixed label instead of that user's nickname. The link
							// target is still that uid.
							if(uidArr[i].equals(uid)){
								sss = "<user---" + tagStr
										+ "><font color=#FF8AD5>@我的昵称</font></user---"
										+ tagStr + ">";
							}else{
								sss = "<user---" + tagStr
										+ "><font color=#FF8AD5>@" + nameArr[i]
										+ "</font></user---" + tagStr + ">";
							}
							// Only the first occurrence of each "@name" is replaced per pass. A
							// name mentioned twice links only once.
							htmlContent = htmlContent.replaceFirst(Pattern.quote("@" + nameArr[i]),
									Matcher.quoteReplacement(sss));
						}
					}
				}else if (htmlContent != null&&bean.answer_mention_nickname!=null&&bean.answer_mention_uids!=null&&!bean.answer_mention_nickname.equals("")&&!bean.answer_mention_uids.equals("")) {
				
				String[] uidArr = bean.answer_mention_uids.split("\\|");
				String[] nameArr = bean.answer_mention_nickname.split("\\|");
				for (int i = 0; i < nameArr.length; i++) {
					if(nameArr[i] == null || nameArr[i].equals("")){
						break;
					}
					if (htmlContent.contains("@" + nameArr[i])) {
						String tagStr = "uid---" + uidArr[i];
						String sss = "";
						if(uidArr[i].equals(uid)){
							sss = "<user---" + tagStr
									+ "><font color=#FF8AD5>@我的昵称</font></user---" + tagStr + ">";
						}else{
							sss = "<user---" + tagStr
									+ "><font color=#FF8AD5>@" + nameArr[i]
									+ "</font></user---" + tagStr + ">";
						}
						htmlContent = htmlContent.replaceFirst(Pattern.quote("@" + nameArr[i]),
								Matcher.quoteReplacement(sss));
					}
				}
			}
	  	 Log.d("devlog", "htmlContent2"+htmlContent);
             return htmlContent;
         }
    private class GameSpan extends ClickableSpan implements View.OnClickListener {

		/** 超链接地址 */
		private String mUrl;

		GameSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {

			// The tag arrives as "user---uid---<id>", so the split gives ["user", "uid", id]. s[1]
			// must be "uid" and s[2] the user id. A tag with fewer than two "---" separators
			// throws here.
			String[] s = mUrl.split("---");
			String at_uid = s[1];
			Log.d("mytest", "@wo" + mUrl);
			if (at_uid.equals("uid")) {
				Intent intent = new Intent(MyMentionActivity.this, UserPerHomePageActivity.class);
				intent.putExtra("otheruid", s[2]);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				EventHook.getInstance(MyMentionActivity.this).sendEventMsg("对用户评论的回复（@我页面）", at_uid, s[2]);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// The link colour comes from the font tag inside the mention. Only the underline is
			// turned off here.
			ds.setUnderlineText(false);

		}

	};

	public class UserTagHandler implements Html.TagHandler {
		// 设置起始位置和结束位置。
		private int startIndex = 0;
		private int stopIndex = 0;

		@Override
		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			// Any tag whose name contains "user" is treated as a mention link, so no other markup
			// fed to Html.fromHtml may use such a name.
			if (tag.contains("user")) {
				if (opening) {
					startGame(tag, output, xmlReader);
				} else {
					endGame(tag, output, xmlReader);
				}
			}
		}

		// 开始
		public void startGame(String tag, Editable output, XMLReader xmlReader) {
			// Only one start index is kept, so user tags must not nest. An inner opening tag would
			// move the start of the outer span.
			startIndex = output.length();
		}

		// 结束
		public void endGame(String tag, Editable output, XMLReader xmlReader) {
			stopIndex = output.length();
			// EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either
			// edge. The tag name itself becomes the span's URL, which GameSpan parses.
			output.setSpan(new GameSpan(tag), startIndex, stopIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			return BitmapUtil.getFaceDrawable(MyMentionActivity.this, source);
		}
	};

	UserTagHandler uTagHandler = new UserTagHandler();
    private DisplayImageOptions optionsAvatar;
	
    @Override
    protected void onPause() {
        // The delete progress dialog is dismissed before the activity leaves the foreground, so it
        // is not left attached to a window that is going away.
        if (delDialog != null) {
            delDialog.dismiss();
        }
        super.onPause();
    }
    @Override
    protected void onDestroy() {
        // In-flight list requests are cancelled so their callbacks do not touch this activity's
        // views after it is destroyed.
        if(askHandler!=null){
            askHandler.cancel();
        }
        if(articalHandler!=null){
            articalHandler.cancel();
        }
        if(mr!=null){
        	PreferenceUtil.getAgency(this).unRegister(this, mr);
        }
        super.onDestroy();
    }
}
