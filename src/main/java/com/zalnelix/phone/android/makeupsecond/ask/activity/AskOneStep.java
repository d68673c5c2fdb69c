/*
 * Lets a user type a question, searches for matching existing questions while they type, and lists
 * the results with paging on scroll. Each text change clears the list and starts a fresh search,
 * and reaching the end of the list requests the next page, using the list's current size as the
 * paging value. isBoolean blocks a second scroll request while one is pending, isOver stops paging
 * after an empty reply, and replies for an outdated keyword are dropped. Tapping a result opens
 * its detail; the ask button opens the writing screen, or the login screen when no user id is
 * stored.
 */
package com.zalnelix.phone.android.makeupsecond.ask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.QuestionListBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我要问，提问第一页
 */
public class AskOneStep extends BaseActivity {
	/** 搜索框 */
	@ViewInject(R.id.ask_AutoCompleteTextView)
	AutoCompleteTextView ask_AutoCompleteTextView;
	/** 取消按钮  */
	@ViewInject(R.id.cancel_imageView)
	ImageView cancel_imageView;
	/** 我要问  */
	@ViewInject(R.id.ask_button)
	Button ask_button;
	/** 问题列表  */
	@ViewInject(R.id.question_listview)
	ListView  question_listview;
	/** 加载框 */
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	
	/** 用户ID  */
	String uid = null;
	/** 分页个数 */
	String row = "10";
	/** 关键字 */
	String keyword = null;
	/**是否处于滑动底部状态 */
	private boolean isBoolean = false;
	/** 是否已经滑动底部 **/
	private boolean isOver = false;
	/** 适配器 */
	SimpleAdapter  adapter = null;
	/** 问题列表 */
	private ArrayList<HashMap<String, Object>> questionlist = new ArrayList<HashMap<String, Object>>();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_one_step);
		// ViewUtils.inject fills the @ViewInject fields and binds the @OnClick methods, so it must
		// run after setContentView and before the init methods that use those fields.
		ViewUtils.inject(this);
		initView();
		initTitle();
		initAdapter();
		initSearch();
	}
	
	
	/**
	 * 初始化试图
	 */
	public void initView() {
		ask_button.setBackgroundResource(R.drawable.user_fans_no);
	}
	
	
	/**
	 * 清空数据
	 * @param view
	 */
	@OnClick(R.id.cancel_imageView)
	public void cancelClick(View view) {
		// Setting empty text also fires onTextChanged, which clears the list; keyword keeps its
		// last value.
		ask_AutoCompleteTextView.setText("");
		questionlist.clear();
		adapter.notifyDataSetChanged();
	}
	
	
	/**
	 *问答按钮
	 * @param view
	 */
	@OnClick(R.id.ask_button)
	public void askButtonClick(View view){
		if (uid==null || "".equals(uid)){
			Intent intent = new Intent(this,UserLoginActivity.class);
			startActivity(intent);
		}
		else{
			Intent intent = new Intent(this,AskWriteQuestion.class);
			if (ask_AutoCompleteTextView.getText()!=null) {
				intent.putExtra("question", ask_AutoCompleteTextView.getText().toString());
			}
			startActivity(intent);
		}
	};
	
	
	@Override
	protected void onResume() {
		// The id is read on every resume rather than once, so an id stored while another screen
		// was open is seen on return; an empty string means no login.
		uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		super.onResume();
	};
	
	
	/**
	 * 初始化头部
	 */
	private void initTitle() {
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		title_txt.setText("我要问-提问");
		ImageButton main_reload = (ImageButton) findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	
	/**
	 * 初始化搜索部分
	 */
	private void initSearch() {
		ask_AutoCompleteTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void afterTextChanged(Editable arg0) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {
				
			}

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				// Non-empty text resets isOver and clears the list before searching, so the first
				// request for a new keyword carries a paging value of 0; empty text only clears
				// the list.
				if (arg0!=null &&!"".equals(arg0.toString())) {
					keyword = arg0.toString();
					isOver = false;
					questionlist.clear();
					adapter.notifyDataSetChanged();
					searchOldQuestion(keyword);//搜索老问题
				}
				else{
					questionlist.clear();
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	
	/**
	 * 老的问题搜索
	 */
	public void searchOldQuestion(String keyword){
		String url = HttpURLString.SEARCH_OLD_QUESTION;
		try {
			// Four arguments fill the URL template: the encoded keyword, the current list size as
			// the paging value, the row count and an empty string. For example, with ten results
			// shown, a scroll request sends 10 and a row count of 10.
			url = MessageFormat.format(url, 
					keyword==null?"":URLEncoder.encode(keyword,"UTF-8"),
					(questionlist.size()) +"" ==null?"":URLEncoder.encode((questionlist.size()) +"","UTF-8"),
					row==null?"":URLEncoder.encode(row,"UTF-8"),
					"");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Uses a 20000 ms timeout and a cache expiry of 0, so repeated GETs to the same URL are
		// fetched again.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		// Captures the keyword for each request, so onSuccess can tell whether the text changed
		// while the request was pending.
		final String requestKeyword = keyword;
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				// Only the loading view and the scroll guard are reset, so scrolling to the end
				// again repeats the same page, because the list size is unchanged.
				loading_layout.setVisibility(View.GONE);
				isBoolean = false;
			}
			
			@Override
			public void onStart() {
				loading_layout.setVisibility(View.VISIBLE);
				super.onStart();
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				loading_layout.setVisibility(View.GONE);
				// If the keyword field changed after this request began, the results belong to old
				// text and are discarded.
				if (requestKeyword == null ? AskOneStep.this.keyword != null : !requestKeyword.equals(AskOneStep.this.keyword)) {
					return;
				}
				if (arg0.result!=null && !arg0.result.equals("")) {
					QuestionListBean[] templist = AnalysisJsonUtil.searchQuestionListFromJSON(arg0.result);
					if (templist!=null && templist.length!=0) {
						for (QuestionListBean bean:templist) {
							// Each bean is wrapped in a map under "data", the key that getView
							// reads.
							HashMap<String, Object> map = new HashMap<String, Object>();
							map.put("data", bean);
							questionlist.add(map);
						}
						adapter.notifyDataSetChanged();
					}
				} else{
					// An empty body after results have loaded marks the end of paging; an empty
					// body for the first page leaves isOver false.
					if (questionlist.size()!=0) {
						isOver = true;
					}
				}
				isBoolean = false;
			}
		});
	}
	
	
	/**
	 * 适配器
	 */
	private void  initAdapter(){
		// getView is overridden below, so rows are built from each map's "data" bean rather than
		// through SimpleAdapter's from/to binding.
		String[] s = { "title" };
		int[] i = { R.id.ten_rl };
		final LayoutInflater mInflater = LayoutInflater.from(this);
		adapter = new SimpleAdapter(this, questionlist,
				R.layout.ask_question_search_item, s, i) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHolder holder;
				if (convertView == null) {
					convertView = mInflater.inflate(R.layout.ask_question_search_item, null);
					holder = new ViewHolder();
					holder.question_textView = (TextView) convertView
							.findViewById(R.id.question_textView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				final HashMap<String, Object> data = (HashMap<String, Object>) this
						.getItem(position);
				holder.question_textView.setText(((QuestionListBean) data
						.get("data")).question_content);
				// The click listener is replaced on every bind, so a recycled row opens the
				// question it now shows.
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(AskOneStep.this,AskDetail.class);
						intent.putExtra("question_id", ((QuestionListBean) data.get("data")).question_id);
						startActivity(intent);
					}
				});
				return convertView;
			}
		};
		question_listview.setAdapter(adapter);
		/**
		 * 滚动到底部
		 */
		question_listview.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int arg1) {
				// Runs on each scroll state change while the last item is visible; isBoolean
				// blocks a second request until the pending one finishes.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)
						&& isBoolean == false && isOver==false) {
					isBoolean = true;
					searchOldQuestion(keyword);
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
	}
	
	

	
	
	/**
	 * Caches the row's question TextView, so findViewById runs only when a row is first inflated.
	 */
	static class ViewHolder {
		TextView question_textView;
	}
}
