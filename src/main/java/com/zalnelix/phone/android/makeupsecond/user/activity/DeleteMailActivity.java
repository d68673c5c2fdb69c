/*
 * Lists the user's in-site mail conversations in a pull-to-refresh list with paged loading and
 * selection checkboxes on each row. loadMail fetches a page starting at an offset and appends the
 * parsed NewMailBean items to mail_list, which MailAdapter reads directly. Pull-to-refresh clears
 * the list and reloads from offset 0. When scrolling stops with the last row visible, the next
 * page is requested from the current list size. The flags isBoolean (a load is in flight) and
 * isRefresh gate those paging requests, and isfirst limits the full-screen loading layout to the
 * first request. Tapping a row clears its unread count and opens MailDetailActivity with the
 * sender's id.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.NewMailBean;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/*
*郵件管理
 */
public class DeleteMailActivity extends BaseActivity {

	Button rightBtn;
	@ViewInject(R.id.mail_lv)
	private PullToRefreshListView mail_lv;
	@ViewInject(R.id.request_error_layout)
	private LinearLayout error_layout;
	@ViewInject(R.id.loading_layout)
	private LinearLayout loadingLayout;
	@ViewInject(R.id.bottom_layout)
	private RelativeLayout bottom_layout;
	@ViewInject(R.id.select_all)
	private CheckBox select_all;
	@ViewInject(R.id.delete_ok)
	private Button delete_btn;
	MailAdapter mailAdapter;
	boolean isall = false;
	/**
	 * Login user id read from preferences in onCreate and passed to every loadMail call.
	 */
	String uid = "";
	HttpHandler<String> loadHandler;// 加载邮件请求
	boolean isMail = true;// 控制选择框是否显示

	/**
	 * Set true in onStart and cleared only after a page parses successfully; while it is true,
	 * scrolling to the end requests nothing.
	 */
	boolean isBoolean = false;// 是否正在加载
	private View footerView;// 底部加载
	private float xDown = 0;
	private float yDown = 0;
	private float xMove = 0;
	private float yMove = 0;
	/**
	 * Stays true until the first response completes; while it is true, onStart shows the
	 * full-screen loading layout.
	 */
	private Boolean isfirst = true;
	/**
	 * Set once pull-to-refresh has issued its reload and cleared when a response finishes; while
	 * it is set, paging on scroll is suppressed.
	 */
	private Boolean isRefresh = false;// 下拉刷新
	ArrayList<NewMailBean> mail_list = new ArrayList<NewMailBean>();
	private DisplayImageOptions optionsAvatar;

    private ImageLoader imageloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.delete_mail_layout);
		ViewUtils.inject(this);
		uid = PreferenceUtil.getAgency(this).getShared(this,"login_userid","");
		imageloader = ImageLoader.getInstance();
		// Avatar display options used by MailAdapter.getView: a default avatar shows while
		// loading, and RGB_565 uses 2 bytes per pixel instead of 4.
		optionsAvatar  = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.avatar_default)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.EXACTLY)      // default
		.build();
		initTitle();
		
		// Loads the first page: offset "0", page size 10.
		loadMail(uid,"1","1","0", "10");
		
		footerView = LayoutInflater.from(this).inflate(
				R.layout.bottom_load_layout, null);
		 mailAdapter = new MailAdapter(DeleteMailActivity.this,imageloader);
		 mail_lv.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		mail_lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				LogUtils.e("下拉刷新=====1");
				// Clears the old rows and redraws before reloading from offset 0, so the new first
				// page is not appended to stale data.
				mail_list.clear();
				mailAdapter.notifyDataSetChanged();
				loadMail(uid, "1", "1", "0", "10");
			   isRefresh = true;
			
			}
		});
		
		mail_lv.setAdapter(mailAdapter);
		mail_lv.addFooterView(footerView);
		initListview();
		/* 监听滑动事件 */
		mail_lv.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					xDown = event.getRawX();
					yDown = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					xMove = event.getRawX();
					yMove = event.getRawY();
					if (xMove - xDown < 50 && 0 < xMove - xDown) {

					} else if (xMove - xDown > -50 && xMove - xDown < 0) {

					}
					if (xMove - xDown < 50 && 0 < xMove - xDown) {

					} else if (xMove - xDown > -50 && xMove - xDown < 0) {

					}
					break;
				case MotionEvent.ACTION_UP:
					break;
				}
				return false;
			}
		});

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(mailAdapter != null){
			mailAdapter.notifyDataSetChanged();
		}
	}
	
	private void initListview() {
			mail_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// ListView.getCount includes the footer row, so this fires when the footer itself
				// is visible.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (!DeleteMailActivity.this.isBoolean && !DeleteMailActivity.this.isRefresh) {
						// 请求网络数据，改变数据源
						int old_listSize = DeleteMailActivity.this.mail_list.size();
						LogUtils.e("下拉刷新=====2===="+String.valueOf(old_listSize));
						String listSize = String.valueOf(old_listSize);
						loadMail(uid, "1", "1", listSize,"10");
						mailAdapter.notifyDataSetChanged();
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			}
		});
		mail_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,int position, long arg3) {
				// Items come through the list's own adapter, which wraps the footer, so tapping
				// the footer gives a non-NewMailBean and the tap is ignored.
				Object item = arg0.getItemAtPosition(position);
				if (!(item instanceof NewMailBean)) {
					return;
				}
				NewMailBean mail = (NewMailBean) item;
				// Clearing the count locally hides the unread badge when onResume redraws the list
				// after returning from the detail screen.
				mail.setCnt_unread("0");
				Intent intent = new Intent(DeleteMailActivity.this,MailDetailActivity.class);
				if (mail.getFrom_uid() != null &
					!"".equals(mail.getFrom_uid())) {
					intent.putExtra("from_uid", mail.getFrom_uid());
				}
				startActivity(intent);
				// Analytics event carrying the login user id and the mail's title.
				EventHook.getInstance(DeleteMailActivity.this).sendEventMsg("我的宝典-站内信",
						PreferenceUtil.getAgency(DeleteMailActivity.this).getShared(DeleteMailActivity.this, "login_userid", ""),
						mail.title);
			}
		});
	}
	
	private void initTitle() {
		setTitle("站内信");
		initTitleBackView();
	}
	@Override
	protected void initTitleBackView() {
		View main_reload = findViewById(R.id.main_reload);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Fills the URL template's {0} to {4} with uid, type, news, start and a fixed "10".
	 */
	private void loadMail(String uid, String type, String news, String start,
			String num) {
		// Ends any running refresh animation before the new request starts.
		mail_lv.onRefreshComplete();
		String url = HttpURLString.NEWMAILLIST;
		url = MessageFormat.format(url, uid, type, news, start, "10");
		HttpUtils http = new HttpUtils();
		url = StringUtil.addUrlVersion(this, url);
		LogUtils.e("maillist+++++"+url);
		loadHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						loadingLayout.setVisibility(LinearLayout.GONE);
						error_layout.setVisibility(LinearLayout.VISIBLE);
						mail_lv.onRefreshComplete();
					}

					@Override
					public void onStart() {
						super.onStart();
						// Marks a load as in flight so reaching the end of the list does not send
						// a second request.
						isBoolean = true;
						footerView.setVisibility(View.VISIBLE);
						if (isfirst) {
							loadingLayout.setVisibility(LinearLayout.VISIBLE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loadingLayout.setVisibility(LinearLayout.GONE);
						error_layout.setVisibility(LinearLayout.GONE);
						mail_lv.onRefreshComplete();
						if (responseInfo.result != null) {
							ArrayList<NewMailBean> list = new ArrayList<NewMailBean>();
							JSONObject jsons = null;
							String data = null;
							String code=null;
							try {
								jsons = new JSONObject(responseInfo.result);
							    code = jsons.getString("code");
							// Code "-1" returns at once, skipping the resets at the end, so
							// isfirst and isRefresh keep their values and isBoolean stays true.
							if(code.equals("-1"))   return;
							LogUtils.e("data===="+data+code);
							 // Any other non-"0" code hides the footer but still reads "data"; if
							 // that is not an array, JSONException leaves data null and the early
							 // return below is taken.
							 if(!code.equals("0")) {   LogUtils.e("没有消息"); footerView.setVisibility(View.GONE);}
							  data = jsons.getJSONArray("data").toString();}
							catch (JSONException e) {e.printStackTrace();}
							// This early return also skips the isfirst and isRefresh resets
							// further down.
							if (jsons == null || data == null) {
								return;
							}else{
								Gson gson = new Gson();
								NewMailBean[] temp = gson.fromJson(data,
										NewMailBean[].class);
								for (NewMailBean bean : temp) {
									list.add(bean);
								}
								// The only place isBoolean is cleared, which allows the next page
								// request.
								isBoolean = false;
								mail_list.addAll(list);
								mailAdapter.notifyDataSetChanged();
								// Compares the accumulated total, not this page's size: a short
								// first page of 7 hides the footer, but a second page of 3 gives
								// 10 + 3 = 13 and leaves it shown.
								if(mail_list.size()<10){
									footerView.setVisibility(View.GONE);
								}
								LogUtils.e("我的数据已经加载完了哦======！"+list.size());
								mail_lv.onRefreshComplete();
							} 
						}
							mail_lv.onRefreshComplete();
							// Later loads no longer show the full-screen loading layout.
							isfirst = false;
							isRefresh = false;
						}
				});
	}

	@Override
	protected void onDestroy() {
		if (loadHandler != null) {
			loadHandler.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Reads the outer mail_list directly, so code that changes the list must call
	 * notifyDataSetChanged afterwards.
	 */
	class MailAdapter extends BaseAdapter {
		Context context;
		private ImageLoader imageloader;
		private DisplayImageOptions options;
		/**
		 * Stored in the row's tag so recycled rows skip the findViewById lookups.
		 */
		class ViewHolder {
			CheckBox select;
			TextView mail_tv,time_tv,nicknameTv;
			GifView load_img;
			ImageView avater_iv;
			Button user_mail_new;
		}

		public MailAdapter(Context context,ImageLoader imageloader) {
			this.context = context;
			this.imageloader = imageloader;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();
		}

		@Override
		public int getCount() {
			return mail_list.size();
		}

		@Override
		public Object getItem(int position) {
			return mail_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final NewMailBean bean = (NewMailBean) getItem(position);
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.new_delete_mail_item, null);
			    vh.select = (CheckBox) convertView.findViewById(R.id.select_checkBox);
			    vh.mail_tv = (TextView) convertView.findViewById(R.id.mail);
				vh.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
			    vh.nicknameTv = (TextView) convertView.findViewById(R.id.tv_nickname);
	     		vh.avater_iv = (ImageView) convertView.findViewById(R.id.iv_avater);
			 	vh.load_img = (GifView) convertView.findViewById(R.id.load_img_mail);
				// The GIF is loaded only when a row is first inflated; the avatar view is tagged
				// with this GifView.
				vh.load_img.setGifImage(R.drawable.anim);
				vh.avater_iv.setTag(vh.load_img);
				vh.user_mail_new=(Button) convertView.findViewById(R.id.user_mail_new);

			    convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Looked up again so the click listener can capture it as final; it is the same view
			// as vh.select.
			final CheckBox select = (CheckBox) convertView.findViewById(R.id.select_checkBox);

			if (isMail == true) {
				select.setVisibility(View.GONE);
			} else {
				select.setVisibility(View.VISIBLE);

			}

			// cnt_unread must be non-null: "0" hides the badge, and any other value such as "3" is
			// shown as the count.
			if ((mail_list.get(position).cnt_unread).equals("0")) {
				vh.user_mail_new.setVisibility(View.GONE);
			} else{
				vh.user_mail_new.setText(bean.cnt_unread);
				vh.user_mail_new.setVisibility(View.VISIBLE);
			}
			vh.mail_tv.setText(bean.content);
			String time = bean.times;
			if (time != null) {
				// times holds epoch seconds and must be numeric; it is shown as an interval
				// relative to now.
				Date date = new Date(1000 * Long.parseLong(time));
				vh.time_tv.setText(DateUtils.getFormattedTimeInterval(date));
			}
			// Restored from the bean on every bind because rows are recycled and would otherwise
			// keep another item's state.
			if (bean.isSelect) {
				vh.select.setChecked(true);
				vh.select.setButtonDrawable(R.drawable.press_check);
			} else {
				vh.select.setChecked(false);
				vh.select.setButtonDrawable(R.drawable.check_friend);
			}
			vh.nicknameTv.setText(bean.nickname);
			// A new listener on every bind captures this row's bean, so a recycled view toggles
			// the correct item.
			vh.select.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (bean.isSelect == false) {
						bean.isSelect = true;
						select.setChecked(true);
						select.setButtonDrawable(R.drawable.press_check);
					} else {
						bean.isSelect = false;
						select.setChecked(false);
						select.setButtonDrawable(R.drawable.check_friend);
					}
					// select_all is checked only when every mail is selected; the first unselected
					// one returns early. Nothing here ever unchecks select_all.
					if (mail_list.size() > 0) {
						for (int i = 0; i < mail_list.size(); i++) {
							if (mail_list.get(i).isSelect == false) {
								return;
							}
						}
						select_all.setChecked(true);
						select_all.setButtonDrawable(R.drawable.press_check);
					}
				}
			});
			if(TextUtils.isEmpty(mail_list.get(position).getAvatar())){
				LogUtils.e("头像的数据是空的哦===");
			}
			// Uses the activity's optionsAvatar, not the adapter's own options.
			imageloader.displayImage(mail_list.get(position).getAvatar(), vh.avater_iv, optionsAvatar);

			return convertView;
		}
	}
}
