package com.zalnelix.phone.android.makeupsecond.ask.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.AnswerMe;
import com.zalnelix.phone.android.makeupsecond.ask.bean.QuestionListBean;
import com.zalnelix.phone.android.makeupsecond.ask.bean.ReplyMe;
import com.zalnelix.phone.android.makeupsecond.message.bean.NotificationBean;
import com.zalnelix.phone.android.makeupsecond.message.util.MessageDb;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

public class MyAskActivity extends Activity implements OnClickListener {

	
	ImageButton back_btn;

	PullToRefreshListView my_ask_lv;
	PullToRefreshListView answer_me_lv;
	PullToRefreshListView reply_me_lv;
	
	TextView my_ask_tv;
	Button answer_new;
	TextView answer_me_tv;
	FrameLayout answer_me_layout;
	Button reply_new;
	TextView reply_me_tv;
	FrameLayout reply_me_layout;
	ImageLoader imageloader;
	private DisplayImageOptions optionsAvatar;
	private String order;

	private float xDown = 0;
	private float yDown = 0;
	private float xMove = 0;
	private float yMove = 0;

	private ArrayList<QuestionListBean> myaskdata = new ArrayList<QuestionListBean>();
	private ArrayList<AnswerMe> answermedata = new ArrayList<AnswerMe>();
	private ArrayList<ReplyMe> replymedata = new ArrayList<ReplyMe>();
	/**
	 * One paging flag is shared by all three lists. While a request has it set, pull-up on any tab
	 * loads nothing and ends at once. It is set in each request's onStart and cleared in its result
	 * callbacks.
	 */
	private boolean isBoolean = false;
	private boolean isHotFragmentLoaded = false;

	private MyAskAdapter myaskadapter;
	private AnswerMeAdapter answermeadapter;
	private ReplyMeAdapter replymeadapter;
	
	CommonDialog delDialog;
	CommonDialog deleteDialog;
	private PopupWindow commentpop;
	
	private String uid = "";
	/**
	 * Offset for the first page, used by every refresh.
	 */
	String START = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_ask);
		uid = PreferenceUtil.getAgency(this).getShared(this,
				"login_userid", "");
		// init must run before the first load and before messageNew, because both use views it
		// looks up.
		init();
		getMyAskListdata(true, START);
		initReceiver();
		// The badges are filled once here and again on every notification broadcast.
		messageNew();
		
	}
	private MyReceiver mr = new MyReceiver();
	private void initReceiver() {
		
		IntentFilter filter = new IntentFilter();
		//接收有新消息广播
		filter.addAction("com.zalnelix.phone.has.notification");
		registerReceiver(mr, filter);
	}

	/**
	 * Shows each badge only when its stored count is above zero. A count of zero or a missing
	 * record leaves the badge as it is.
	 */
	private void messageNew() {
		DbUtils db = DbUtils.create(this,"notification_table");
			//对回复我的新消息数量进行设置
			NotificationBean ask_bean = MessageDb.getInstance(this).getInfo(
					this,"ask_flag");
			if (ask_bean != null && ask_bean.num > 0) {
				answer_new.setVisibility(View.VISIBLE);
				answer_new.setText(ask_bean.num + "");
			}
			NotificationBean reply_bean = MessageDb.getInstance(this).getInfo(
					this, "reply_flag");
			if (reply_bean != null && reply_bean.num > 0) {
				reply_new.setVisibility(View.VISIBLE);
				reply_new.setText(reply_bean.num + "");
			}
		db.close();
	}

	
	@Override
	protected void onDestroy() {
		if (mr != null){
			PreferenceUtil.getAgency(this).unRegister(this, mr);
		}
		super.onDestroy();
	}

	private void init() {
		back_btn = (ImageButton) findViewById(R.id.back);
		back_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		my_ask_lv = (PullToRefreshListView) findViewById(R.id.my_ask_lv);
		my_ask_lv.setVisibility(View.VISIBLE);
		answer_me_lv = (PullToRefreshListView) findViewById(R.id.answer_me_lv);
		answer_me_lv.setVisibility(View.GONE);
		reply_me_lv = (PullToRefreshListView) findViewById(R.id.reply_me_lv);
		reply_me_lv.setVisibility(View.GONE);
		
		my_ask_tv = (TextView) findViewById(R.id.my_ask_tv);
		answer_new = (Button) findViewById(R.id.answer_new);
		answer_me_tv = (TextView) findViewById(R.id.answer_me_tv);
		answer_me_layout = (FrameLayout) findViewById(R.id.answer_me_layout);
		reply_new = (Button) findViewById(R.id.reply_new);
		reply_me_tv = (TextView) findViewById(R.id.reply_me_tv);
		reply_me_layout = (FrameLayout) findViewById(R.id.reply_me_layout);
		
		my_ask_tv.setOnClickListener(this);
		answer_me_tv.setOnClickListener(this);
		reply_me_tv.setOnClickListener(this);

		
		imageloader = ImageLoader.getInstance();
		// RGB_565 halves avatar memory against ARGB_8888. The default avatar shows while an image
		// loads.
		optionsAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default).cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();
		
		// Image loading pauses while a list is scrolled or flung.
		my_ask_lv.setOnScrollListener(new PauseOnScrollListener(imageloader,true,true));
		reply_me_lv.setOnScrollListener(new PauseOnScrollListener(imageloader,true,true));
		answer_me_lv.setOnScrollListener(new PauseOnScrollListener(imageloader,true,true));

		// BOTH allows pull-down to refresh and pull-up for the next page.
		my_ask_lv.setMode(PullToRefreshBase.Mode.BOTH);
		reply_me_lv.setMode(PullToRefreshBase.Mode.BOTH);
		answer_me_lv.setMode(PullToRefreshBase.Mode.BOTH);

		//我的提问
		myaskadapter = new MyAskAdapter(myaskdata);
		my_ask_lv.setAdapter(myaskadapter);
		my_ask_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getMyAskListdata(true, START);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				Log.d("mytest", "zhixing---2");
				// Loads the next page only when no other request holds the paging flag, so one
				// pull cannot queue two appends.
				if (!isBoolean) {
					Log.d("mytest", "zhixing---2");
					isBoolean = true;
					// The next page starts at the number of rows already held. With 20 questions
					// loaded, start is "20".
					getMyAskListdata(false, String.valueOf(myaskdata.size()));
				} else {
					my_ask_lv.onRefreshComplete();
				}
			}
		});
		
		
	
		my_ask_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The popup is rebuilt for the tapped row before it is shown, so its buttons act
				// on that position.
				initCommentpop((AdapterView) parent, position);
				if (commentpop.isShowing()) {
					commentpop.dismiss();
				} else {
					commentpop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
				
			}
		});
		//回答我的
		answermeadapter = new AnswerMeAdapter(answermedata);
		answer_me_lv.setAdapter(answermeadapter);
		answer_me_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				refAnswermedata();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (!isBoolean) {
					isBoolean = true;
					getAnswermedata(false, String.valueOf(answermedata.size()));
				} else {
					answer_me_lv.onRefreshComplete();
				}
			}
		});

		answer_me_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				initCommentpop2((AdapterView) parent, position);
				
				if (commentpop.isShowing()) {
					commentpop.dismiss();
				} else {
					commentpop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
			}
		});
		//回复我的
		replymeadapter = new ReplyMeAdapter(replymedata);
		reply_me_lv.setAdapter(replymeadapter);
		reply_me_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				getReplymedata(true, START);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {
				if (!isBoolean) {
					isBoolean = true;
					getReplymedata(false, String.valueOf(replymedata.size()));
				} else {
					reply_me_lv.onRefreshComplete();
				}
			}
		});
		reply_me_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				initCommentpop3((AdapterView) parent, position);
				if (commentpop.isShowing()) {
					commentpop.dismiss();
				} else {
					commentpop.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
				}
			}
		});
	}

	/**
	 * isRefresh chooses replacing over appending. start is the server offset as a string. xUtils
	 * runs these callbacks on the main thread, so the list is changed there.
	 */
	public void getMyAskListdata(final boolean isRefresh, String start) {

		String url = HttpURLString.MYASK;
		try {
			// The template takes three arguments: the encoded uid, the encoded start offset and an
			// empty third value. UTF-8 is always supported, so the catch branch, which would leave
			// the raw template, is not reached in practice.
			url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), 
					start == null ? "" : URLEncoder.encode(start, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		// Twenty-second timeout for the request.
		HttpUtils http = new HttpUtils(20000);
		// An expiry of 0 keeps xUtils from answering a repeated GET from its cache, so refresh and
		// paging always reach the server.
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		Log.d("mytest", "urlmyask"+url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isBoolean = false;
				my_ask_lv.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
				isBoolean = true;
				int oldsize = myaskdata.size();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				isBoolean = false;
				if (response.result!=null&&!response.result.equals("")){
					ArrayList<QuestionListBean> templist = AnalysisJsonUtil.getQuestionListFromJSON(response.result);
					Log.d("mytest", "arg0.result2-----"+response.result);

					// The adapter holds this same list object, so it must only be mutated here,
					// never reassigned.
					if (templist != null && templist.size() != 0) {
						// A refresh replaces the whole list, while paging appends. An empty or
						// unparsable page changes nothing, so a refresh that returns no rows keeps
						// the old list on screen.
						if (isRefresh) {
							myaskdata.clear();
							myaskdata.addAll(templist);
							myaskadapter.notifyDataSetChanged();
						} else {
							myaskdata.addAll(templist);
							myaskadapter.notifyDataSetChanged();
						}
					}
				}else {
					int oldsize = myaskdata.size();
				}
				my_ask_lv.onRefreshComplete();
			}
		});
	}

	/**
	 * Rows for my questions. Each shows the question and, when present, only its first answer.
	 */
	class MyAskAdapter extends BaseAdapter {

		ArrayList<QuestionListBean> list;

		/**
		 * Keeps the caller's list itself, not a copy, so changes followed by notifyDataSetChanged
		 * show up.
		 */
		public MyAskAdapter(ArrayList<QuestionListBean> list) {
			this.list = list;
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
			// Row ids are positions, so they change whenever rows are removed or reloaded.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// getItem returns the bean for this position. The list is never empty while a row is
			// being drawn.
			final QuestionListBean bean = (QuestionListBean) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyAskActivity.this).inflate(
						R.layout.ask_answer_list_item_laout, null);
				holder = new ViewHolder();
				holder.question_imageView = (ImageView) convertView
						.findViewById(R.id.question_imageView);
				holder.question_textView = (TextView) convertView
						.findViewById(R.id.question_textView);
				holder.question_time_textView = (TextView) convertView
						.findViewById(R.id.question_time_textView);
				holder.question_count_textView = (TextView) convertView
						.findViewById(R.id.question_count_textView);
				holder.answer_imageView = (ImageView) convertView
						.findViewById(R.id.answer_imageView);
				holder.answer_textView = (TextView) convertView
						.findViewById(R.id.answer_textView);
				holder.answer_time_textView = (TextView) convertView
						.findViewById(R.id.answer_time_textView);
				holder.answer_layout = (LinearLayout) convertView
						.findViewById(R.id.answer_layout);
				holder.answer_author_textView = (TextView) convertView
						.findViewById(R.id.answer_author_textView);
				holder.question_author_textView = (TextView) convertView
						.findViewById(R.id.question_author_textView);
				holder.split_layout = (LinearLayout)convertView.findViewById(R.id.split_layout);
				holder.bottom_layout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Bindings run only when the list has rows. A recycled view keeps any field the
			// current bean leaves null.
			if (list != null && !list.isEmpty()) {
				if (bean.author_info!=null&&bean.author_info.avatar!=null){
					imageloader.displayImage(bean.author_info.avatar,holder.question_imageView,optionsAvatar);
					holder.question_imageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(MyAskActivity.this,UserPerHomePageActivity.class);
							 intent.putExtra("otheruid",bean.author_info.id);
						startActivity(intent);
						}
					});
				}else {
					holder.question_imageView
							.setImageResource(R.drawable.avatar_default);
				}
				
				
				holder.question_textView.setText(Html.fromHtml(BitmapUtil
						.replaceFaceImg(MyAskActivity.this,bean.question_content,
								ActivityUtil.biaoqing_zhengze),imageGetter,uTagHandler));
				holder.question_textView.setMovementMethod(new LinkMovementMethod());//如果想view不响应点击。那么这里直接就setFocusable(false)；
				// LinkMovementMethod makes the view focusable. Turning focus back off lets a tap
				// outside a link still reach the list as an item click.
				holder.question_textView.setFocusable(false);
				if (bean.add_time!=null){
					// add_time is in seconds and Date wants milliseconds. For example,
					// "1400000000" becomes 1400000000000 ms. A non-numeric value throws
					// NumberFormatException.
					Date date = new Date(Long.parseLong(bean.add_time)*1000);
					holder.question_time_textView.setText(DateUtils
							.getFormattedTimeInterval(date));
				}
				if (bean.author_info!=null){
					// An empty nickname falls back to the username.
					if (bean.author_info.nickname!=null&&!"".equals(bean.author_info.nickname)){
						holder.question_author_textView.setText(bean.author_info.nickname);
					}else {
						holder.question_author_textView.setText(bean.author_info.username);
					}
				}
				holder.question_count_textView.setText(bean.count_answer);
				// Only answer_list[0] is shown. A null or empty array hides the answer and
				// divider.
				if (bean.answer_list != null && bean.answer_list.length != 0 && bean.answer_list[0]!=null
						&& bean.answer_list[0]!=null) {
					holder.answer_layout.setVisibility(View.VISIBLE);
					holder.split_layout.setVisibility(View.VISIBLE);
					if (bean.answer_list[0].author_info!=null&&bean.answer_list[0].author_info.avatar!=null){
						imageloader.displayImage(bean.answer_list[0].author_info.avatar,holder.answer_imageView,optionsAvatar);					
						holder.answer_imageView.setOnClickListener(new OnClickListener() {
						
						@Override
							public void onClick(View arg0) {
							Intent intent = new Intent(MyAskActivity.this,UserPerHomePageActivity.class);
							 intent.putExtra("otheruid",bean.answer_list[0].author_info.id);
						startActivity(intent);
						}
					});
					}else {
						holder.answer_imageView
								.setImageResource(R.drawable.avatar_default);
					}
					holder.answer_textView.setText(Html.fromHtml(BitmapUtil
							.replaceFaceImg(MyAskActivity.this,
									bean.answer_list[0].answer_content,ActivityUtil.biaoqing_zhengze),imageGetter,uTagHandler));		
					holder.answer_textView.setMovementMethod(new LinkMovementMethod());//如果想view不响应点击。那么这里直接就setFocusable(false)；
					holder.answer_textView.setFocusable(false);
					if (bean.answer_list[0].add_time!=null){
						Date date = new Date(Long.parseLong(bean.answer_list[0].add_time)*1000);
						holder.answer_time_textView.setText(DateUtils
								.getFormattedTimeInterval(date));
					}
					if (bean.answer_list[0].author_info!=null){
						if (bean.answer_list[0].author_info.nickname!=null&&!"".equals(bean.answer_list[0].author_info.nickname)){
							holder.answer_author_textView.setText(bean.answer_list[0].author_info.nickname);
						}else {
							holder.answer_author_textView.setText(bean.answer_list[0].author_info.username);
						}
					}	
				}else {
					holder.bottom_layout.setVisibility(View.VISIBLE);
					holder.answer_layout.setVisibility(View.GONE);
					holder.split_layout.setVisibility(View.GONE);
				}
			}

			return convertView;
		}

		class ViewHolder {
			ImageView question_imageView;
			TextView question_textView;
			TextView answer_author_textView;
			TextView question_author_textView;
			TextView question_time_textView;
			TextView question_count_textView;
			ImageView answer_imageView;
			TextView answer_textView;
			TextView answer_time_textView;
			LinearLayout answer_layout;
			LinearLayout split_layout;
			LinearLayout bottom_layout;
		}
	}

	/**
	 * Same paging rules as getMyAskListdata, for replies to my answers.
	 */
	public void getReplymedata(boolean isRefresh, String start) {

		String url = HttpURLString.REPLYME;
		try {
			url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
			start == null ? "" : URLEncoder.encode(start, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isBoolean = false;
				reply_me_lv.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
				isBoolean = true;
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				isBoolean = false;
				if (response.result!=null&&!response.result.equals("")){
					ArrayList<ReplyMe> templist = AnalysisJsonUtil.getReplyMeFromJSON(response.result);
					Log.d("mytest", "arg0.result1-----"+response.result);
					if (templist != null && templist.size() != 0) {
						if (isRefresh) {
							replymedata.clear();
							replymeadapter.notifyDataSetChanged();
							replymedata.addAll(templist);
							replymeadapter.notifyDataSetChanged();
						} else {
							replymedata.addAll(templist);
							replymeadapter.notifyDataSetChanged();
						}
					}
					reply_me_lv.onRefreshComplete();
				}else {
					int oldsize = replymedata.size();
					Toast.makeText(getApplicationContext(), "没有更多数据", 1000).show();
					reply_me_lv.onRefreshComplete();
				}
			}
		});
	}

	/**
	 * Same paging rules as getMyAskListdata, for answers and comments addressed to me.
	 */
	public void getAnswermedata(boolean isRefresh, String start) {

		String url = HttpURLString.ATME;
		try {
			url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
			start == null ? "" : URLEncoder.encode(start, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				isBoolean = false;
				answer_me_lv.onRefreshComplete();
			}

			@Override
			public void onStart() {
				super.onStart();
				isBoolean = true;
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				// The pull indicator is stopped before the body is checked, so it also stops on an
				// empty body.
				answer_me_lv.onRefreshComplete();
				if (response.result!=null&&!response.result.equals("")){
					ArrayList<AnswerMe> templist = AnalysisJsonUtil.getAnswerMeFromJSON(response.result);
					Log.d("liufeng", "arg0.result"+response.result);
					if (templist != null && templist.size() != 0) {
						if (isRefresh) {
							answermedata.clear();
							answermedata.addAll(templist);
							answermeadapter.notifyDataSetChanged();
						} else {
							answermedata.addAll(templist);
							answermeadapter.notifyDataSetChanged();
						}
					}
					isBoolean = false;
				}else {
					int oldsize = answermedata.size();
					Toast.makeText(getApplicationContext(), "没有更多数据", 1000).show();
					isBoolean = false;
				}
			}
		});
	}
	/**
	 * Pull-down on the answer tab always starts from offset "0". The list is replaced only when
	 * the server returns rows, and the paging flag is released afterwards.
	 */
	public void refAnswermedata() {
		String url = HttpURLString.ATME;
		String start = "0";
		try {
			url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), 
					start == null ? "" : URLEncoder.encode(start, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				answer_me_lv.onRefreshComplete();
			}

			@Override
			public void onStart() {
				int oldsize = answermedata.size();
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
				if (response.result!=null&&!response.result.equals("")){
					ArrayList<AnswerMe> templist = AnalysisJsonUtil.getAnswerMeFromJSON(response.result);
					if (templist != null && templist.size() != 0) {

							answermedata.clear();
							answermeadapter.notifyDataSetChanged();
							answermedata.addAll(templist);
							answermeadapter.notifyDataSetChanged();

					}
				}else {
					int oldsize = answermedata.size();

				}
				isBoolean = false;
				answer_me_lv.onRefreshComplete();
			}
		});
	}
	/**
	 * Builds the item menu for my questions. The first option opens the question, and the second
	 * gets no handler here. A new popup replaces the previous one on each item click.
	 */
	public void initCommentpop(final AdapterView<Adapter> view, final int position) {

		View popview = LayoutInflater.from(this).inflate(
				R.layout.popwindow_view, null);
		
		TextView tv1 = (TextView) popview.findViewById(R.id.poptv1);
		tv1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				QuestionListBean bean = (QuestionListBean) view.getItemAtPosition(position);
				Intent intent = new Intent(MyAskActivity.this,AskDetail.class);
				//点击是话题
				if("1".equals(bean.top_flag)){
					intent.putExtra("from","activity");
				}
				intent.putExtra("question_id",bean.question_id);
				startActivity(intent);
				commentpop.dismiss();
			}
		});
		TextView view1 = (TextView) popview.findViewById(R.id.poptv2);
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commentpop.dismiss();
			}
		});
		commentpop = new PopupWindow(popview,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		commentpop
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
		commentpop.setAnimationStyle(R.style.mystyle);
	}
	/**
	 * Item menu for answers to me: open the question, or delete the comment after confirmation.
	 */
	public void initCommentpop2(final AdapterView<Adapter> view, final int position) {

		View popview = LayoutInflater.from(this).inflate(
				R.layout.popwindow_view, null);
		
		TextView tv1 = (TextView) popview.findViewById(R.id.poptv1);
		tv1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AnswerMe bean = (AnswerMe) view.getItemAtPosition(position);
				Intent intent = new Intent(MyAskActivity.this,AskDetail.class);
				intent.putExtra("question_id",bean.question_id);
				startActivity(intent);
				commentpop.dismiss();
			}
		});
		TextView tv2 = (TextView) popview.findViewById(R.id.poptv2);
		tv2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delDialog= new CommonDialog(MyAskActivity.this);
				delDialog.setTitle("提示");
				delDialog.setMessage("确定删除？");
				delDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						AnswerMe bean = (AnswerMe) view.getItemAtPosition(position);
						delDialog.dismiss();
						// The list view's positions run one ahead of the data list.
						// getItemAtPosition(position) and answermedata.get(position - 1) are the
						// same row. The row is removed locally before the server delete is sent.
						answermedata.remove(position-1);
						answermeadapter.notifyDataSetChanged();
						deleteAnswerme(uid,bean.comment_id);
						delDialog.dismiss();
					}
				});
				delDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delDialog.dismiss();
					}
				});
				delDialog.show();
				commentpop.dismiss();
			}
		});
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commentpop.dismiss();
			}
		});
		commentpop = new PopupWindow(popview,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		commentpop
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
		commentpop.setAnimationStyle(R.style.mystyle);
	}
	/**
	 * Item menu for replies to me: open the question, or delete the answer after confirmation.
	 */
	public void initCommentpop3(final AdapterView<Adapter> view, final int position) {

		View popview = LayoutInflater.from(this).inflate(
				R.layout.popwindow_view, null);
		
		TextView tv1 = (TextView) popview.findViewById(R.id.poptv1);
		tv1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ReplyMe bean = (ReplyMe) view.getItemAtPosition(position);
				Intent intent = new Intent(MyAskActivity.this,AskDetail.class);
				intent.putExtra("question_id",bean.question_id);
				startActivity(intent);
				commentpop.dismiss();
			}
		});
		TextView tv2 = (TextView) popview.findViewById(R.id.poptv2);
		tv2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				delDialog= new CommonDialog(MyAskActivity.this);
				delDialog.setTitle("提示");
				delDialog.setMessage("确定删除？");
				delDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						ReplyMe bean = (ReplyMe) view.getItemAtPosition(position);
						delDialog.dismiss();
						// Same offset as the answer tab: data index is position - 1. The row
						// leaves the screen at once, and the server list is reloaded when the
						// delete returns.
						replymedata.remove(position-1);
						replymeadapter.notifyDataSetChanged();
						// The reply is deleted by its answer_id. The answer-me delete uses
						// comment_id instead.
						deleteReplyme(uid,bean.answer_id);
						delDialog.dismiss();
					}
				});
				delDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						delDialog.dismiss();
					}
				});
				delDialog.show();
				commentpop.dismiss();
			}
		});
		Button bt = (Button) popview.findViewById(R.id.popbt1);
		bt.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commentpop.dismiss();
			}
		});
		commentpop = new PopupWindow(popview,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		commentpop
				.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
		commentpop.setAnimationStyle(R.style.mystyle);
	}

	/**
	 * The question id comes before the uid in this template. The other delete templates take the
	 * uid first. On success the list reloads from the start.
	 */
	public void deleteMyask(QuestionListBean bean){
		String questionID = bean.question_id;
		
		String url = HttpURLString.DELETEMYASK;
		try {
			url = MessageFormat.format(url, questionID == null ? "" : URLEncoder.encode(questionID, "UTF-8"),
			uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				my_ask_lv.onRefreshComplete();
			}

			@Override
			public void onStart() {
				int oldsize = myaskdata.size();
				super.onStart();
			}

			@Override
			public void onSuccess(ResponseInfo<String> response) {
						MUToast.makeText(MyAskActivity.this, "删除成功!", 1500).show();
						getMyAskListdata(true, START);
			}
		});
		
	}

	/**
	 * Deletes one comment of mine by uid and comment id, then reloads the answer tab from the
	 * start.
	 */
	public void deleteAnswerme(String uid,String comment_id){

		String url = HttpURLString.DELETE_ANSWERME;
		try {
			url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
			comment_id == null ? "" : URLEncoder.encode(comment_id, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		Log.d("mytest", "urlmyask"+url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				answer_me_lv.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {
					
				try {
					JSONObject bodyJson = new JSONObject(response.result);
					String code = bodyJson.getString("code");
					Log.d("mytest", "code"+code);
					// Code "0" only decides whether the toast is shown. The list is reloaded from
					// the start for any parsable body, which puts the locally removed row back if
					// the server kept it.
					if (code.equals("0")){
						MUToast.makeText(getApplicationContext(), "删除成功", 1500).show();
					}
					getAnswermedata(true, START);
				} catch (JSONException e) {
					e.printStackTrace();
					
				}
			}
		});
		
	}
	
	/**
	 * Deletes one answer of mine by uid and answer id, then reloads the reply tab from the start.
	 */
	public void deleteReplyme(String uid,String answer_id){

		String url = HttpURLString.DELETE_REPLYME;
		try {
			url = MessageFormat.format(url, uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
			answer_id == null ? "" : URLEncoder.encode(answer_id, "UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		Log.d("mytest", "urlreplyme"+url);
		http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				reply_me_lv.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> response) {		
					try {
						JSONObject bodyJson = new JSONObject(response.result);
						String code = bodyJson.getString("code");
						Log.d("mytest", "code"+code);
						if (code.equals("0")){
							MUToast.makeText(getApplicationContext(), "删除成功", 1500).show();
						}
						getReplymedata(true, START);
					} catch (JSONException e) {
						e.printStackTrace();
						
					}
			}
		});
		
	}
	/**
	 * The answer-me row holder. Inside MyAskAdapter the name ViewHolder resolves to that adapter's
	 * own nested class, not this one.
	 */
	class ViewHolder {
		ImageView answer_imageView;
		TextView answer_content_textView;
		TextView answer_time_textView;
		TextView answer_author_textView;
		ImageView answer_imageView_parent;
		TextView answer_content_textView_parent;
		TextView answer_time_textView_parent;
		TextView answer_author_textView_parent;

	}
	class AnswerMeAdapter extends BaseAdapter {

		ArrayList<AnswerMe> list;

		public AnswerMeAdapter(ArrayList<AnswerMe> list) {
			this.list = list;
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
			final AnswerMe bean = list.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyAskActivity.this).inflate(
						R.layout.answer_me_list_item, null);

				holder = new ViewHolder();

				holder.answer_imageView = (ImageView) convertView
						.findViewById(R.id.answer_imageView);
				holder.answer_content_textView = (TextView) convertView
						.findViewById(R.id.answer_content_textView);
				holder.answer_time_textView = (TextView) convertView
						.findViewById(R.id.answer_time_textView);
				holder.answer_author_textView = (TextView) convertView
						.findViewById(R.id.answer_author_textView);

				holder.answer_imageView_parent = (ImageView) convertView
						.findViewById(R.id.answer_imageView_parent);
				holder.answer_content_textView_parent = (TextView) convertView
						.findViewById(R.id.answer_content_textView_parent);
				holder.answer_time_textView_parent = (TextView) convertView
						.findViewById(R.id.answer_time_textView_parent);
				holder.answer_author_textView_parent = (TextView) convertView
						.findViewById(R.id.answer_author_textView_parent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (list == null || list.isEmpty()) {
			} else {
				// The upper avatar and name belong to the commenter. The parent avatar and name
				// come from my_user_info.
				if (bean.comment_author_info!=null&&bean.comment_author_info.avatar!=null){
					imageloader.displayImage(bean.comment_author_info.avatar,holder.answer_imageView,optionsAvatar);					
					holder.answer_imageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
									Intent intent2 = new Intent(MyAskActivity.this,UserPerHomePageActivity.class);
									intent2.putExtra("otheruid",bean.comment_author_info.id);
								startActivity(intent2);
						}
					});
				}else {
					holder.answer_imageView
							.setImageResource(R.drawable.avatar_default);
				}			
				if (bean.add_time!=null){
					Date date = new Date(Long.parseLong(bean.add_time)*1000);
					holder.answer_time_textView.setText(DateUtils
							.getFormattedTimeInterval(date));
				}
				if (bean.comment_author_info!=null){
					if (bean.comment_author_info.nickname!=null&&!"".equals(bean.comment_author_info.nickname)){
						holder.answer_author_textView.setText(bean.comment_author_info.nickname);
					}else {
						holder.answer_author_textView.setText(bean.comment_author_info.username);
					}
				}
				
				if (bean.my_user_info!=null&&bean.my_user_info.avatar!=null){
					imageloader.displayImage(bean.my_user_info.avatar,holder.answer_imageView_parent,optionsAvatar);
					holder.answer_imageView_parent.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								Intent intent2 = new Intent(MyAskActivity.this,UserPerHomePageActivity.class);
								intent2.putExtra("otheruid",bean.my_user_info.id);
								startActivity(intent2);
							}
						});
				}else {
					holder.answer_imageView_parent
							.setImageResource(R.drawable.avatar_default);
				}
				if (bean.my_user_info!=null){
					if (bean.my_user_info.nickname!=null&&!"".equals(bean.my_user_info.nickname)){
						holder.answer_author_textView_parent.setText(bean.my_user_info.nickname);
					}else {
						holder.answer_author_textView_parent.setText(bean.my_user_info.username);
					}
				}
				if (bean.comment_content != null) {
					holder.answer_content_textView.setText(Html.fromHtml(BitmapUtil
							.replaceFaceImg(MyAskActivity.this,bean.comment_content,
									ActivityUtil.biaoqing_zhengze),imageGetter,uTagHandler));
					holder.answer_content_textView.setMovementMethod(new LinkMovementMethod());
					holder.answer_content_textView.setFocusable(false);
				}
				// Type "1" is a comment on my answer, so the parent row shows that answer. Type
				// "2" is a reply to my comment, so it shows the parent comment. Other types leave
				// the parent text untouched.
				if(bean.comment_type.equals("1")){
					if (bean.answer_add_time!=null){
						Date date = new Date(Long.parseLong(bean.answer_add_time)*1000);
						holder.answer_time_textView_parent.setText(DateUtils
								.getFormattedTimeInterval(date));
					}
					holder.answer_content_textView_parent.setText(Html.fromHtml(BitmapUtil
							.replaceFaceImg(MyAskActivity.this,"对我回答的评论："+bean.answer_content,
									ActivityUtil.biaoqing_zhengze),imageGetter,uTagHandler));
					holder.answer_content_textView_parent.setMovementMethod(new LinkMovementMethod());
					holder.answer_content_textView_parent.setFocusable(false);
				}else if(bean.comment_type.equals("2")){
					if (bean.parent_comment_add_time!=null){
						Date date = new Date(Long.parseLong(bean.parent_comment_add_time)*1000);
						holder.answer_time_textView_parent.setText(DateUtils
								.getFormattedTimeInterval(date));
					}
					holder.answer_content_textView_parent.setText(Html.fromHtml(BitmapUtil
							.replaceFaceImg(MyAskActivity.this,"回复我的评论："+bean.parent_comment_content,
									ActivityUtil.biaoqing_zhengze),imageGetter,uTagHandler));
					holder.answer_content_textView_parent.setMovementMethod(new LinkMovementMethod());
					holder.answer_content_textView_parent.setFocusable(false);
				}
			}
			return convertView;
		}
	}
	/**
	 * The reply-me row holder. The "parent" fields show the answer being replied to, and the
	 * others show my question.
	 */
	class ViewHolder1 {
		ImageView reply_imageView;
		TextView reply_content_textView;
		TextView reply_time_textView;
		TextView reply_author_textView;
		ImageView reply_imageView_parent;
		TextView reply_content_textView_parent;
		TextView reply_time_textView_parent;
		TextView reply_author_textView_parent;

	}
	class ReplyMeAdapter extends BaseAdapter {

		ArrayList<ReplyMe> list;

		public ReplyMeAdapter(ArrayList<ReplyMe> list) {
			this.list = list;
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
			final ReplyMe bean = list.get(position);
			ViewHolder1 holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(MyAskActivity.this).inflate(
						R.layout.reply_me_list_item, null);
				holder = new ViewHolder1();
				holder.reply_imageView = (ImageView) convertView
						.findViewById(R.id.reply_imageView);
				holder.reply_content_textView = (TextView) convertView
						.findViewById(R.id.reply_content_textView);
				holder.reply_time_textView = (TextView) convertView
						.findViewById(R.id.reply_time_textView);
				holder.reply_author_textView = (TextView) convertView
						.findViewById(R.id.reply_author_textView);

				holder.reply_imageView_parent = (ImageView) convertView
						.findViewById(R.id.reply_imageView_parent);
				holder.reply_content_textView_parent = (TextView) convertView
						.findViewById(R.id.reply_content_textView_parent);
				holder.reply_time_textView_parent = (TextView) convertView
						.findViewById(R.id.reply_time_textView_parent);
				holder.reply_author_textView_parent = (TextView) convertView
						.findViewById(R.id.reply_author_textView_parent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder1) convertView.getTag();
			}
			if (list == null || list.isEmpty()) {
			} else {
				if (bean.my_user_info!=null&&bean.my_user_info.avatar!=null){
					imageloader.displayImage(bean.my_user_info.avatar,holder.reply_imageView,optionsAvatar);
					holder.reply_imageView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
									Intent intent = new Intent(MyAskActivity.this,UserPerHomePageActivity.class);
									intent.putExtra("otheruid",bean.my_user_info.id);
								startActivity(intent);
						}
					});
				}else {
					holder.reply_imageView
							.setImageResource(R.drawable.avatar_default);
				}			
				// Both times are in seconds and are converted to milliseconds for Date.
				if (bean.question_add_time!=null){
					Date date = new Date(Long.parseLong(bean.question_add_time)*1000);
					holder.reply_time_textView.setText(DateUtils
							.getFormattedTimeInterval(date));
				}if (bean.add_time!=null){
					Date date = new Date(Long.parseLong(bean.add_time)*1000);
					holder.reply_time_textView_parent.setText(DateUtils
							.getFormattedTimeInterval(date));
				}
				if (bean.my_user_info!=null){
					if (bean.my_user_info.nickname!=null&&!"".equals(bean.my_user_info.nickname)){
						holder.reply_author_textView.setText(bean.my_user_info.nickname);
					}else {
						holder.reply_author_textView.setText(bean.my_user_info.username);
					}
				}
				
				if (bean.answer_author_info!=null&&bean.answer_author_info.avatar!=null){
					imageloader.displayImage(bean.answer_author_info.avatar,holder.reply_imageView_parent,optionsAvatar);
					holder.reply_imageView_parent.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
									Intent intent = new Intent(MyAskActivity.this,UserPerHomePageActivity.class);
									intent.putExtra("otheruid",bean.answer_author_info.id);
								startActivity(intent);
						}
					});
				}else {
					holder.reply_imageView_parent
							.setImageResource(R.drawable.avatar_default);
				}
				if (bean.answer_author_info!=null){
					if (bean.answer_author_info.nickname!=null&&!"".equals(bean.answer_author_info.nickname)){
						holder.reply_author_textView_parent.setText(bean.answer_author_info.nickname);
					}else {
						holder.reply_author_textView_parent.setText(bean.answer_author_info.username);
					}
				}
				
				if (bean.question_content != null) {
					holder.reply_content_textView.setText(Html.fromHtml(BitmapUtil
							.replaceFaceImg(MyAskActivity.this,bean.question_content,
									ActivityUtil.biaoqing_zhengze),imageGetter,uTagHandler));
					holder.reply_content_textView.setMovementMethod(new LinkMovementMethod());//如果想view不响应点击。那么这里直接就setFocusable(false)；
					holder.reply_content_textView.setFocusable(false);
				}
				if (bean.answer_content!=null){
					holder.reply_content_textView_parent.setText(Html.fromHtml(BitmapUtil
							.replaceFaceImg(MyAskActivity.this,bean.answer_content,
									ActivityUtil.biaoqing_zhengze),imageGetter,uTagHandler));
					holder.reply_content_textView_parent.setMovementMethod(new LinkMovementMethod());//如果想view不响应点击。那么这里直接就setFocusable(false)；
					holder.reply_content_textView_parent.setFocusable(false);
				}

			}
			return convertView;
		}
	}
	
	/**
	 * Turns face-image sources in formatted text into local drawables.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {  
	    @Override
	    public Drawable getDrawable(String source) {
	        return BitmapUtil.getFaceDrawable(MyAskActivity.this, source);
	    }  
	};
	 UserTagHandler uTagHandler = new UserTagHandler();  
	  
		    /**
		     * Makes text inside tags whose names contain "user" clickable, with the target carried
		     * in the tag name.
		     */
		    public class UserTagHandler implements Html.TagHandler {  
	      
	        private int startIndex = 0;  
	        private int stopIndex = 0;  	      
	        @Override  
	        public void handleTag(boolean opening, String tag,Editable output, XMLReader xmlReader) {  
	            // Any tag whose name contains "user" is turned into a clickable span. All other
	            // unknown tags are left to Html's default handling.
	            if (tag.contains("user")) {  
	                if (opening) {  
	                    // opening tag  
	                    startGame(tag, output, xmlReader);  
	                } else {  
	                    // closing tag  
	                    endGame(tag, output, xmlReader);  
	                }  
	            }  
	        }  
	      
	        public void startGame(String tag, Editable output, XMLReader xmlReader) {  
	            // One start index is kept for the whole handler. A second opening tag before the
	            // closing one moves it, so these tags must not nest.
	            startIndex = output.length();  
	        }  
	      
	        public void endGame(final String tag, Editable output, XMLReader xmlReader) {		
	            stopIndex = output.length();	
	            // The span covers only the text between the opening and closing tag.
	            // SPAN_EXCLUSIVE_EXCLUSIVE keeps it from growing when text is inserted at either
	            // edge.
	            output.setSpan(new GameSpan(tag), startIndex, stopIndex,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
     
	        }  
	    } 
	    /**
	     * A click opens an article, activity, user page or product by the id in the tag.
	     */
	    private class GameSpan extends ClickableSpan implements OnClickListener {  
	          
	        private String mUrl;  
	      
	        GameSpan(String url) {  
	            mUrl = url;  
	        }  
	      
	        @Override  
	        public void onClick(View widget) {  
	        	 // The span's tag name carries the target, split on "---": index 1 is the kind and
	        	 // index 2 is the id. For example, a tag "user---article---12" opens article 12.
	        	 // The tag must split into at least three parts. A kind other than the four below
	        	 // does nothing on click.
	        	 String[] s = mUrl.split("---");
	        	 if ("article".equals(s[1])) {
	        		 Intent intent = new Intent(MyAskActivity.this,ArticalDetailActivity.class);
		        	intent.putExtra("aid",s[2]);
		        	startActivity(intent);	
	    		}else if ("activity".equals(s[1])) {
	    			Intent intent = new Intent(MyAskActivity.this,ActivityDetailActivity.class);
	    			intent.putExtra("activityID",s[2]);
	    			startActivity(intent);
	    		}else if ("user".equals(s[1])) {
	    			Intent intent = new Intent(MyAskActivity.this,UserPerHomePageActivity.class);
	    			intent.putExtra("otheruid", s[2]);
	    			startActivity(intent);
	    		}else if ("product".equals(s[1])) {
	    			Intent intent = new Intent(MyAskActivity.this,	ProductDetail.class);
					intent.putExtra("product_id", s[2]);
					startActivity(intent);
	    		}
	        }  
	      
	        @Override  
	        public void updateDrawState(TextPaint ds) {  
	            // This does not call super, so both the underline and the default link colour are
	            // dropped. Span text keeps the TextView's own colour.
	            ds.setUnderlineText(false);  
	        }  
	    }  
	    /**
	     * Registered in onCreate without a handler, so onReceive runs on the main thread and may
	     * touch views directly.
	     */
	    class MyReceiver extends BroadcastReceiver{
			@Override
			public void onReceive(Context context, Intent intent) {
				Log.d("mytest", "myask接收广播");
				messageNew();
			}
			
		}
	/**
	 * Switching tabs restyles the three tabs, shows one list and always reloads that list from the
	 * start. An analytics event is sent with the logged-in uid.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.my_ask_tv:
			my_ask_tv.setBackgroundColor(getResources().getColor(R.color.ask_tab_focus));
			my_ask_tv.setTextColor(0xffffffff);
			answer_me_tv.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
			answer_me_tv.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
			reply_me_tv.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
			reply_me_tv.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
			my_ask_lv.setVisibility(View.VISIBLE);
			answer_me_lv.setVisibility(View.GONE);
			reply_me_lv.setVisibility(View.GONE);
			getMyAskListdata(true, START);
			EventHook.getInstance(this).sendEventMsg("我的提问",
					PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""),"");
			break;
		case R.id.answer_me_tv:
			// Opening this tab clears its badge and its stored unread flag.
			answer_new.setVisibility(View.GONE);
			MessageDb.getInstance(this).updateInfo(this, "ask_flag");
			Intent broad_intent1 = new Intent("com.zalnelix.phone.has.notification");
			// Other screens listening for this action recount their badges. This activity's own
			// receiver also runs messageNew.
			sendBroadcast(broad_intent1);
			answer_new.setText("");
			answer_me_tv.setBackgroundColor(getResources().getColor(R.color.ask_tab_focus));
			answer_me_layout.setBackgroundColor(getResources().getColor(R.color.ask_tab_focus));
			answer_me_tv.setTextColor(0xffffffff);
			my_ask_tv.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
			my_ask_tv.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
			reply_me_tv.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
			reply_me_tv.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
			my_ask_lv.setVisibility(View.GONE);
			reply_me_lv.setVisibility(View.GONE);
			answer_me_lv.setVisibility(View.VISIBLE);
			getAnswermedata(true, START);
			EventHook.getInstance(this).sendEventMsg("回答我的",
					PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""),"");
			break;
		case R.id.reply_me_tv:
			MessageDb.getInstance(this).updateInfo(this, "reply_flag");
			reply_new.setVisibility(View.GONE);
			// Same broadcast as the answer tab, sent after the reply flag is cleared in MessageDb.
			Intent broad_intent2 = new Intent("com.zalnelix.phone.has.notification");
			sendBroadcast(broad_intent2);
			reply_new.setText("");
			reply_me_tv.setBackgroundColor(getResources().getColor(R.color.ask_tab_focus));
			reply_me_layout.setBackgroundColor(getResources().getColor(R.color.ask_tab_focus));
			reply_me_tv.setTextColor(0xffffffff);
			my_ask_tv.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
			my_ask_tv.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
			answer_me_tv.setBackgroundColor(getResources().getColor(R.color.ask_tab_nofocus));
			answer_me_tv.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
			my_ask_lv.setVisibility(View.GONE);
			reply_me_lv.setVisibility(View.VISIBLE);
			answer_me_lv.setVisibility(View.GONE);
			getReplymedata(true, START);
			EventHook.getInstance(this).sendEventMsg("回复我的",
					PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""),"");
			break;
		default:
			break;
		}
	}
}
