/*
 * Shows the questions that match a keyword passed in the "keyword" extra, loading them page by
 * page from a server into a pull-to-refresh list. A pull down calls getListData(true) to clear the
 * list and fetch from offset 0. A pull up calls getListData(false) to append the next page. The
 * activity and its inner ListAdapter share the one askList, so each fetch mutates it and then
 * calls notifyDataSetChanged. A busy flag set by the request callbacks stops a second load-more
 * while a request is running, and onDestroy cancels the last request sent.
 */
package com.zalnelix.phone.android.makeupsecond.ask.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.QuestionListBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 关键字详情
 */
public class KeywordDetail extends BaseActivity {

    @ViewInject(R.id.question_lv)
    private PullToRefreshListView ask_lv;
    /**
     * Built in initView over the same askList object, so it must exist before getListData runs;
     * onCreate calls initView first for that reason.
     */
    private ListAdapter           listAdapter;
    
    /**
     * True from the request's onStart until its onSuccess or onFailure. While true, a pull up does
     * not start another load-more. A pull down does not check it.
     */
    private boolean isBoolean = false;
    private ImageLoader imageloader;
    private DisplayImageOptions optionsAvatar;
    private ArrayList<QuestionListBean> askList = new ArrayList<QuestionListBean>();

    /**
     * Holds only the most recently sent request, so onDestroy can cancel it; earlier requests are
     * not tracked.
     */
    HttpHandler<String> getHandler;
	
	String uid = "";
	/**
	 * Page size sent with every request; it is also the step of the offset, so 10 loaded rows lead
	 * to a next request at start 10.
	 */
	private String row = "10";
	private String keyword = "";
	
	@ViewInject(R.id.loading_layout)
    private LinearLayout loading_layout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.keyword_detail_layout);
		ViewUtils.inject(this);
		keyword = this.getIntent().getStringExtra("keyword");
		// The stored login user id, or an empty string when none is saved; it is sent as a query
		// argument on every page request.
		uid = PreferenceUtil.getAgency(KeywordDetail.this).getShared(KeywordDetail.this, "login_userid", "");
        initTitle();
        initView();
        // The first load runs as a refresh, which clears the list and pages from offset 0.
        getListData(true);
	}
		
	
	private void initTitle() {
        TextView title_txt = (TextView) findViewById(R.id.title_txt);

        // The reload button is reused here as a back button that only closes the screen.
        ImageButton main_reload = (ImageButton) findViewById(R.id.main_reload);
        main_reload.setVisibility(View.VISIBLE);
        main_reload.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	KeywordDetail .this.finish();
            }
        });

        title_txt.setVisibility(View.VISIBLE);
        title_txt.setText(keyword);
    }
	
	private void initView() {
		imageloader = ImageLoader.getInstance();
        // Avatar images are cached in memory and on disk, decoded as RGB_565, and show the default
        // avatar while loading; the same options serve question and answer avatars.
        optionsAvatar = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.avatar_default)
        .cacheInMemory(true).cacheOnDisk(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .imageScaleType(ImageScaleType.EXACTLY).build();
		listAdapter = new ListAdapter(askList);
		ask_lv.setAdapter(listAdapter);
		// Mode BOTH turns on both gestures, so the refresh listener below gets pull-down and
		// pull-up callbacks.
		ask_lv.setMode(PullToRefreshBase.Mode.BOTH);
		ask_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the AdapterView rather than askList directly, so the
                // position is mapped through any header rows the list view adds.
                QuestionListBean questionListBean = (QuestionListBean) parent.getItemAtPosition(position);
				Intent intent = new Intent(KeywordDetail.this,AskDetail.class);
				intent.putExtra("question_id", questionListBean.question_id);
				startActivity(intent);
            }
		});
		ask_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
		    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
		    	getListData(true);		    		
		    }
			@Override
		    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				// Skips load-more while a request is in flight, so the same offset is not fetched
				// twice.
				if(!isBoolean){
					getListData(false);
				}
			}
		});
    }
	
    private void getListData(final boolean ref) {
    	String path = HttpURLString.PRODUCT_ASK;
    	int start = 0;
    	// A refresh empties askList at once and pages from 0. Loading more keeps the rows and
    	// pages from the current size. The adapter holds this same list object and is notified
    	// of the clear at once.
    	if(ref){
    		start = 0;
    		askList.clear();
    		listAdapter.notifyDataSetChanged();
        }else {
        	start = askList.size();
		}
    	try {
    		// Each value is URL-encoded as UTF-8, with null becoming empty, and fills the
    		// pattern's indexed placeholders in order: keyword, offset, page size, user id, then
    		// an empty fifth argument. If encoding throws, path stays the unformatted pattern.
    		path = MessageFormat.format(path, keyword == null ? "" : URLEncoder.encode(keyword,"UTF-8"),(new StringBuilder(String.valueOf(start))).toString() == null ? "" : URLEncoder.encode((new StringBuilder(String.valueOf(start))).toString(), "UTF-8"), row == null ? "" :URLEncoder.encode(row, "UTF-8"),uid==null?"":URLEncoder.encode(uid, "UTF-8"),"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    	// A 20-second timeout; cache expiry 0 keeps GET responses from being reused, so each pull
    	// fetches fresh data.
    	HttpUtils http = new HttpUtils(20*1000);
		http.configDefaultHttpCacheExpiry(0); 
		path=StringUtil.addUrlVersion(this, path);
		// The handler is kept so onDestroy can cancel this request if the activity closes first.
		getHandler = http.send(HttpRequest.HttpMethod.GET,
		    path,
		    new RequestCallBack<String>() {
		        @Override
		        public void onFailure(HttpException error, String msg) {
		            // On failure, the busy flag and spinner are reset and the pull gesture is
		            // ended. After a refresh, the list stays cleared.
		            isBoolean = false;
		            ask_lv.onRefreshComplete();
		            loading_layout.setVisibility(View.GONE);
		        }
		        @Override
		        public void onStart() {
		            super.onStart();
		           isBoolean = true;
		           // The full loading layout appears only on an empty list, meaning the first load
		           // or a refresh that just cleared it; a load-more relies on the pull footer
		           // instead.
		           if(askList.size()==0){
		        	   loading_layout.setVisibility(View.VISIBLE);
		           }
		        }
		        @Override
		        public void onSuccess(ResponseInfo<String> responseInfo) {
		        	loading_layout.setVisibility(View.GONE);
		        	isBoolean = false;
		            // A null or empty body leaves the list as it is, but the gesture is still
		            // completed below.
		            if (responseInfo.result!=null&&!responseInfo.result.equals("")) {
                        ArrayList<QuestionListBean> templist = AnalysisJsonUtil.getQuestionListFromJSON(responseInfo.result);
                        Log.d("mytesy", "temp" + templist.size());
                        
                        // Appends the parsed page to the shared list, which is the same object the
                        // adapter reads.
                        askList.addAll(templist);
                        Log.d("mytesy", "list" + templist.size());
                        listAdapter.notifyDataSetChanged();
                    }
		            ask_lv.onRefreshComplete();
		        }
		});
    }
	
	@Override
	protected void onDestroy() {
		if (getHandler != null) {
			getHandler.cancel();
		}
		super.onDestroy();
	}
	
	
	/**
	 * Reads the list it was given by reference, so changes made by the activity appear after
	 * notifyDataSetChanged.
	 */
	class ListAdapter extends BaseAdapter {
        ArrayList<QuestionListBean> list;

        public ListAdapter(ArrayList<QuestionListBean> list) {
            this.list = list;
        }

        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the row position as its id; no stable id comes from the question data.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final QuestionListBean bean = (QuestionListBean) getItem(position);
            ViewHolder holder;

            // Reuses recycled rows: the view lookups run once per inflated row and are cached in a
            // ViewHolder tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(KeywordDetail.this).inflate(
                        R.layout.ask_answer_list_item_laout, null);
                holder = new ViewHolder();
                holder.question_imageView = (ImageView) convertView.findViewById(R.id.question_imageView);
                holder.question_textView = (TextView) convertView.findViewById(R.id.question_textView);
                holder.question_time_textView = (TextView) convertView.findViewById(R.id.question_time_textView);
                holder.question_count_textView = (TextView) convertView.findViewById(R.id.question_count_textView);
                holder.answer_imageView = (ImageView) convertView.findViewById(R.id.answer_imageView);
                holder.answer_textView = (TextView) convertView.findViewById(R.id.answer_textView);
                holder.answer_time_textView = (TextView) convertView.findViewById(R.id.answer_time_textView);
                holder.answer_layout = (LinearLayout) convertView.findViewById(R.id.answer_layout);
                holder.answer_author_textView = (TextView) convertView.findViewById(R.id.answer_author_textView);
                holder.question_author_textView = (TextView) convertView.findViewById(R.id.question_author_textView);
                holder.split_layout = (LinearLayout) convertView.findViewById(R.id.split_layout);
                holder.bottom_layout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            
            // When there is no first answer, the answer area and divider are hidden and the bottom
            // layout is shown. The branch at the end of this method makes the same visibility
            // choice again.
            if(bean.answer_list==null||bean.answer_list.length==0||bean.answer_list[0]==null||bean.answer_list[0]==null){
            	holder.bottom_layout.setVisibility(View.VISIBLE);
            	holder.answer_layout.setVisibility(View.GONE);
            	holder.split_layout.setVisibility(View.GONE);
            }else{
            	holder.answer_layout.setVisibility(View.VISIBLE);
            	holder.split_layout.setVisibility(View.VISIBLE);
            }
            if(bean.author_info!=null&&bean.author_info.avatar!=null){
            	imageloader.displayImage(bean.author_info.avatar, holder.question_imageView, optionsAvatar);
            }else{
            	holder.question_imageView.setImageResource(R.drawable.avatar_default);
            }
            holder.question_textView.setText(bean.question_content);
            if(bean.add_time!=null){
        		// add_time holds seconds since the epoch as text and is scaled to milliseconds, so
        		// "1000" becomes 1000000 ms. Text that is not a number throws
        		// NumberFormatException. When add_time is null, the time view keeps whatever a
        		// recycled row held.
        		Date dt2 = new Date(Long.parseLong(bean.add_time) * 1000);
        		holder.question_time_textView.setText(DateUtils.getFormattedTimeInterval(dt2));
        	}
            if(bean.author_info!=null){
            	// The nickname is shown when present and non-empty; otherwise the username is
            	// shown.
            	if(bean.author_info.nickname!=null && !"".equals(bean.author_info.nickname)){
            		holder.question_author_textView.setText(bean.author_info.nickname);
            	}else{
            		holder.question_author_textView.setText(bean.author_info.username);
            	}
            }
            holder.question_count_textView.setText(bean.count_answer);
            
            // Only the first answer in answer_list is rendered, with its avatar, content, time and
            // author handled the same way as the question's fields.
            if(bean.answer_list!=null&&bean.answer_list.length!=0&&bean.answer_list[0]!=null&&bean.answer_list[0]!=null){
            	holder.answer_layout.setVisibility(View.VISIBLE);
            	holder.split_layout.setVisibility(View.VISIBLE);
            	if(bean.answer_list[0].author_info!=null&&bean.answer_list[0].author_info.avatar!=null){
                	imageloader.displayImage(bean.answer_list[0].author_info.avatar, holder.answer_imageView, optionsAvatar);
                }else{
                	holder.answer_imageView.setImageResource(R.drawable.avatar_default);
                }
                holder.answer_textView.setText(bean.answer_list[0].answer_content);
                if(bean.answer_list[0].add_time!=null){
            		Date dt2 = new Date(Long.parseLong(bean.answer_list[0].add_time) * 1000);
            		holder.answer_time_textView.setText(DateUtils.getFormattedTimeInterval(dt2));
                }
                if(bean.answer_list[0].author_info!=null){
                	if(bean.answer_list[0].author_info.nickname!=null && !"".equals(bean.answer_list[0].author_info.nickname)){
        				holder.answer_author_textView.setText(bean.answer_list[0].author_info.nickname);
                	}else{
                		holder.answer_author_textView.setText(bean.answer_list[0].author_info.username);
                	}
                }
            }else{
            	holder.answer_layout.setVisibility(View.GONE);
            	holder.split_layout.setVisibility(View.GONE);
            }

            return convertView;
        }

        /**
         * Caches the row's child views so that getView does not search the layout again when a row
         * is recycled.
         */
        class ViewHolder {

            ImageView question_imageView, answer_imageView;
            TextView question_textView, answer_textView, question_time_textView, question_count_textView, answer_time_textView,
            answer_author_textView,question_author_textView;
            LinearLayout answer_layout,split_layout,bottom_layout;
        }
    }
}
