/*
 * Shows the signed-in user's message centre: a header row of badge counters for comments, asks,
 * mentions and likes, followed by a paged list of private mail threads. Counters are read from
 * MessageDb in showNew, which runs at creation, on every resume and on each notification
 * broadcast. Mail pages are fetched over HTTP in loadMail and appended to mail_list, which
 * MailAdapter renders and the item-click handler indexes. Each mail body goes through a
 * bracket-marker rewrite, then Html.fromHtml with UserTagHandler, which turns "user" tags into
 * GameSpan links that open articles, activities, users, products or web pages.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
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
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.NomalWebActivity;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.MyAskActivity;
import com.zalnelix.phone.android.makeupsecond.message.activity.MyCommentActivity;
import com.zalnelix.phone.android.makeupsecond.message.bean.NotificationBean;
import com.zalnelix.phone.android.makeupsecond.message.util.MessageDb;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.user.bean.NewMailBean;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.Base64;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * 我的消息页面
 */
public class MyAllMessage extends BaseActivity {

	// 消息
	RelativeLayout comment_layout;
	Button comment_new;

	RelativeLayout ask_layout;
	Button ask_new;
	/**
	 * Sum of the ask_flag and reply_flag counts; showNew resets it to 0 before each recount.
	 */
	int ask_num = 0;

	RelativeLayout about_layout;
	Button about_new;
	TextView about_tv;
	/**
	 * Sum of the about_flag and ask_mention_flag counts, shown on the single mention badge.
	 */
	int about_num = 0;

	RelativeLayout zan_layout;
	Button zan_new;

	boolean isall = false;

	// 站内信
	String uid = "";
	/**
	 * While true, MailAdapter hides every row's selection checkbox; it shows them only when this
	 * is false.
	 */
	boolean isMail = true;
	/**
	 * In-flight flag for loadMail. It is set before the request is sent and cleared in both
	 * callbacks, so the scroll listener never starts a second page while one is loading.
	 */
	boolean isBoolean = false;

	@ViewInject(R.id.mail_lv)
	private MyListView mail_lv;
	MailAdapter mailAdapter;

	HttpHandler<String> loadHandler;

	@ViewInject(R.id.request_error_layout)
	private LinearLayout error_layout;

	@ViewInject(R.id.loading_layout)
	private LinearLayout loadingLayout;

	@ViewInject(R.id.bottom_layout)
	private RelativeLayout bottom_layout;

	private float xDown = 0;
	private float yDown = 0;
	private float xMove = 0;
	private float yMove = 0;

	private Boolean isfirst = true;
	private Boolean isRefresh = false;

	@ViewInject(R.id.main_reload)
	private ImageButton back_btn;

	@ViewInject(R.id.delete_ok)
	private Button delete_btn;

	@ViewInject(R.id.select_all)
	private CheckBox select_all;

	private View footerView;
	Button rightBtn;

	/**
	 * The rendered HTML of the row most recently bound. UserTagHandler.endGame reads it to recover
	 * characters the HTML parser dropped from tag names.
	 */
	private String mainurlstr;

	/**
	 * Accumulates every page received so far. Its size is both the adapter's row count and the
	 * start offset of the next page request.
	 */
	ArrayList<NewMailBean> mail_list = new ArrayList<NewMailBean>();
	// 头像
	private DisplayImageOptions optionsAvatar;
	private ImageLoader imageloader;

	private MyReceiver mr;

	/**
	 * A single handler shared by all rows. It is safe to share because Html.fromHtml calls it
	 * synchronously while parsing one body.
	 */
	UserTagHandler uTagHandler = new UserTagHandler();

	/**
	 * Resolves img sources left by BitmapUtil.replaceFaceImg into emoticon drawables while the
	 * mail HTML is parsed.
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {
			return BitmapUtil.getFaceDrawable(MyAllMessage.this, source);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myallmessage_layout);
		ViewUtils.inject(this);
		// Must run before about_tv is used and before showNew, because it inflates the header and
		// assigns all the badge views.
		initListview1();
		// The receiver is created before initReceiver registers it.
		mr = new MyReceiver();
		about_tv.setText("@我");
		initReceiver();
		initTitle();
		initView();
		showNew();
	}

	private void initListview1() {
		imageloader = ImageLoader.getInstance();
		optionsAvatar = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.avatar_default).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();

		// The stored login user id, or "" when none is saved. It is sent unchanged as the first
		// URL parameter of every mail request.
		uid = PreferenceUtil.getAgency(MyAllMessage.this).getShared(
				MyAllMessage.this, "login_userid", "");

		footerView = LayoutInflater.from(this).inflate(
				R.layout.bottom_load_layout, null);
		// The footer's visibility is the loading indicator. loadMail shows it on start and hides
		// it when a request ends or fewer than ten mails are held.
		mail_lv.addFooterView(footerView);

		LinearLayout headView = (LinearLayout) LayoutInflater.from(
				MyAllMessage.this).inflate(R.layout.my_message_header, null);

		comment_layout = (RelativeLayout) headView
				.findViewById(R.id.comment_layout);
		comment_new = (Button) headView.findViewById(R.id.comment_new);

		ask_layout = (RelativeLayout) headView.findViewById(R.id.ask_layout);
		ask_new = (Button) headView.findViewById(R.id.ask_new);

		about_layout = (RelativeLayout) headView
				.findViewById(R.id.about_layout);
		about_tv = (TextView) headView.findViewById(R.id.about_tv);
		about_new = (Button) headView.findViewById(R.id.about_new);

		zan_layout = (RelativeLayout) headView.findViewById(R.id.zan_layout);
		zan_new = (Button) headView.findViewById(R.id.zan_new);
		// The header takes list position 0, so mail rows start at position 1 in the item-click
		// listener.
		mail_lv.addHeaderView(headView);

		// Requests the first page: start 0, ten rows.
		loadMail(uid, "1", "1", "0", "10");
		mailAdapter = new MailAdapter(this, imageloader);
		mail_lv.setAdapter(mailAdapter);
		mail_lv.setOnScrollListener(new PauseOnScrollListener(imageloader, true,
				true));

		initListview();
	}

	private void initListview() {
		// This listener replaces the PauseOnScrollListener set just above, since a ListView keeps
		// only one scroll listener.
		mail_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The last position is the footer, so reaching it means the user scrolled to the
				// end. For example, with 10 mails loaded the next request uses start "10".
				if (!isBoolean
						&& view.getLastVisiblePosition() == view.getCount() - 1) {
					LogUtils.e("下拉刷新=====2===="
							+ String.valueOf(mail_list.size()));
					String start = String.valueOf(mail_list.size());
					loadMail(uid, "1", "1", start, "10");
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		mail_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View view, int position,
					long arg3) {
				// header and footer rows have no mail behind them
				if (position < 1 || position > mail_list.size()) {
					return;
				}

				// Clears the unread count in memory, so the badge is gone when onResume calls
				// notifyDataSetChanged on return.
				mail_list.get(position - 1).setCnt_unread("0");
				Intent intent = new Intent(MyAllMessage.this,
						MailDetailActivity.class);

				// The sender id and nickname are passed only when from_uid is non-empty; otherwise
				// the detail screen starts with no extras.
				if (mail_list.get(position - 1).getFrom_uid() != null
						&& !"".equals(mail_list.get(position - 1).getFrom_uid())) {
					intent.putExtra("from_uid", mail_list.get(position - 1)
							.getFrom_uid());
					intent.putExtra("title",
							mail_list.get(position - 1).nickname);
				}
				startActivity(intent);
				EventHook.getInstance(MyAllMessage.this).sendEventMsg("我的宝典-站内信",
						PreferenceUtil.getAgency(MyAllMessage.this).getShared(
								MyAllMessage.this, "login_userid", ""),
						mail_list.get(position - 1).title);
			}
		});
	}

	private void loadMail(String uid, String type, String flag, String start,
			String cout) {

		// The URL template takes uid, type, flag, start and page size. The last argument is always
		// the literal "10", so the cout parameter does not affect the request.
		String url = HttpURLString.NEWMAILLIST;
		url = MessageFormat.format(url, uid, type, flag, start, "10");
		HttpUtils http = new HttpUtils();
		url = StringUtil.addUrlVersion(MyAllMessage.this, url);
		LogUtils.e("maillist+++++" + url);
		// Set synchronously, before the request runs, so a scroll event during the request is
		// ignored.
		isBoolean = true;
		loadHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException exception, String msg) {
						loadingLayout.setVisibility(View.GONE);
						// A failed page shows the error layout, even when earlier pages are
						// already listed.
						error_layout.setVisibility(View.VISIBLE);
						isBoolean = false;
						footerView.setVisibility(View.GONE);
					}

					@Override
					public void onStart() {
						super.onStart();
						footerView.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						loadingLayout.setVisibility(View.GONE);
						error_layout.setVisibility(View.GONE);
						// Cleared before any early return below, so a "-1" response still allows
						// the next scroll to retry.
						isBoolean = false;

						if (responseInfo.result != null) {

							ArrayList<NewMailBean> list = new ArrayList<NewMailBean>();
							JSONObject jsons = null;
							String data = null;
							try {
								jsons = new JSONObject(responseInfo.result);

								String code = jsons.getString("code");
								// A "-1" code returns without refreshing the adapter or hiding the
								// footer.
								if (code.equals("-1")) {
									return;
								}
								LogUtils.e("data====" + data + code);
								// A code other than "0" only hides the footer; the data array is
								// still read if it is present.
								if (!code.equals("0")) {
									LogUtils.e("没有消息");
									footerView.setVisibility(View.GONE);
								}

								data = jsons.getJSONArray("data").toString();

							} catch (JSONException e) {
								e.printStackTrace();
							}

							// data stays null when the body is not JSON or has no "data" array. In
							// that case nothing is appended and the adapter is not notified.
							if (jsons != null && data != null) {
								Gson gson = new Gson();
								NewMailBean[] temp = gson.fromJson(data,
										NewMailBean[].class);
								for (NewMailBean bean : temp) {
									list.add(bean);
								}
								isBoolean = false;
								mail_list.addAll(list);
								// A total under ten means the first page was short, so no more
								// pages are expected.
								if (mail_list.size() < 10)
									footerView.setVisibility(View.GONE);

								LogUtils.e("我的数据已经加载完了哦======！" + list.size());
							} else {
								footerView.setVisibility(View.GONE);
								return;
							}
						}

						isfirst = false;
						isRefresh = false;
						footerView.setVisibility(View.GONE);

						mailAdapter.notifyDataSetChanged();

					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showNew();
		if (mailAdapter != null)
			mailAdapter.notifyDataSetChanged();
	}

	private void showNew() {

		// Opened and closed here but not used for any query in this method.
		DbUtils db = DbUtils.create(this, "notification_table");

		ask_num = 0;
		about_num = 0;
		NotificationBean com_bean = MessageDb.getInstance(MyAllMessage.this)
				.getInfo(MyAllMessage.this, "comment_flag");
		NotificationBean about_bean = MessageDb.getInstance(MyAllMessage.this)
				.getInfo(MyAllMessage.this, "about_flag");
		NotificationBean ask_bean = MessageDb.getInstance(MyAllMessage.this)
				.getInfo(MyAllMessage.this, "ask_flag");
		NotificationBean reply_bean = MessageDb.getInstance(MyAllMessage.this)
				.getInfo(MyAllMessage.this, "reply_flag");
		NotificationBean askmention_bean = MessageDb
				.getInstance(MyAllMessage.this).getInfo(MyAllMessage.this,
						"ask_mention_flag");
		NotificationBean faver_bean = MessageDb.getInstance(MyAllMessage.this)
				.getInfo(MyAllMessage.this, "faver_lag");

		// A badge shows only for a count above zero. For example, a num of 3 sets the text "3" and
		// makes the button visible.
		if (com_bean != null && com_bean.num > 0) {
			comment_new.setText(new StringBuilder(String.valueOf(com_bean.num))
					.toString());
			comment_new.setVisibility(View.VISIBLE);
		} else {
			comment_new.setVisibility(View.GONE);
		}

		if (about_bean != null && about_bean.num > 0) {
			about_num = about_num + about_bean.num;
		}

		if (askmention_bean != null && askmention_bean.num > 0) {
			about_num = about_num + askmention_bean.num;
		}

		if (about_num > 0) {
			about_new.setText(new StringBuilder(String.valueOf(about_num))
					.toString());
			about_new.setVisibility(View.VISIBLE);
		} else {
			about_new.setVisibility(View.GONE);
		}

		// Unlike the other badges, these two counts are added without a positive check; only their
		// sum must be above zero. For example, 2 asks and 1 reply display "3".
		if (ask_bean != null) {
			ask_num = ask_num + ask_bean.num;
		}

		if (reply_bean != null) {
			ask_num = ask_num + reply_bean.num;
		}

		if (ask_num > 0) {
			ask_new.setText(new StringBuilder(String.valueOf(ask_num))
					.toString());
			ask_new.setVisibility(View.VISIBLE);
		} else {
			ask_new.setVisibility(View.GONE);
		}

		if (faver_bean != null && faver_bean.num > 0) {
			zan_new.setText(new StringBuilder(String.valueOf(faver_bean.num))
					.toString());
			zan_new.setVisibility(View.VISIBLE);
		} else {
			zan_new.setVisibility(View.GONE);
		}
		db.close();
	}

	private void initReceiver() {
		IntentFilter filter = new IntentFilter();
		// Any broadcast with this action makes MyReceiver recount all badges.
		filter.addAction("com.zalnelix.phone.has.notification");
		registerReceiver(mr, filter);
	}

	private void initView() {

		comment_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the badge at once and marks comment_flag in MessageDb, so showNew keeps it
				// hidden after returning.
				comment_new.setVisibility(View.GONE);
				MessageDb.getInstance(MyAllMessage.this).updateInfo(
						MyAllMessage.this, "comment_flag");
				Intent intent = new Intent(MyAllMessage.this,
						MyCommentActivity.class);
				startActivity(intent);
			}
		});

		ask_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent to_myAsk = new Intent(MyAllMessage.this,
						MyAskActivity.class);
				startActivity(to_myAsk);
			}
		});

		about_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only about_flag is marked here. Any ask_mention_flag count still adds to the
				// mention badge on the next showNew.
				MessageDb.getInstance(MyAllMessage.this).updateInfo(
						MyAllMessage.this, "about_flag");
				Intent intent = new Intent(MyAllMessage.this,
						MyMentionActivity.class);
				startActivity(intent);
			}
		});

		zan_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				zan_new.setVisibility(View.GONE);
				MessageDb.getInstance(MyAllMessage.this).updateInfo(
						MyAllMessage.this, "faver_lag");
				Intent intent = new Intent(MyAllMessage.this,
						MyFaverActivity.class);
				startActivity(intent);
			}
		});

	}

	private void initTitle() {
		setTitle("我的消息");

		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void onDestroy() {
		// Cancels the pending page request before teardown, so its callbacks do not touch views of
		// a finished screen.
		if (loadHandler != null) {
			loadHandler.cancel();
		}
		super.onDestroy();
		PreferenceUtil.getAgency(this).unRegister(this, mr);
	}

	class MailAdapter extends BaseAdapter {

		Context context;
		private ImageLoader imageloader;
		private DisplayImageOptions options;

		/**
		 * Row avatars use a separate placeholder and options from optionsAvatar, although both
		 * share the activity's ImageLoader.
		 */
		public MailAdapter(Context context, ImageLoader imageloader) {
			this.context = context;
			this.imageloader = imageloader;
			options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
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

			// The position here is 0-based in mail_list; the ListView itself offsets the header
			// and footer.
			final NewMailBean bean = mail_list.get(position);
			ViewHolder vh;

			if (convertView == null) {
				vh = new ViewHolder();
				convertView = getLayoutInflater().inflate(
						R.layout.new_delete_mail_item, null);
				vh.select = (CheckBox) convertView
						.findViewById(R.id.select_checkBox);
				vh.mail_tv = (TextView) convertView.findViewById(R.id.mail);
				vh.time_tv = (TextView) convertView.findViewById(R.id.time_tv);
				vh.nicknameTv = (TextView) convertView
						.findViewById(R.id.tv_nickname);
				vh.avater_iv = (ImageView) convertView
						.findViewById(R.id.iv_avater);
				vh.load_img = (GifView) convertView
						.findViewById(R.id.load_img_mail);
				vh.load_img.setGifImage(R.drawable.anim);
				// The avatar view carries its own loading GIF as its tag, so the image callback
				// can hide the GIF without the holder.
				vh.avater_iv.setTag(vh.load_img);
				vh.user_mail_new = (Button) convertView
						.findViewById(R.id.user_mail_new);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			final CheckBox select = (CheckBox) convertView
					.findViewById(R.id.select_checkBox);

			if (isMail) {
				select.setVisibility(View.GONE);
			} else {
				select.setVisibility(View.VISIBLE);
			}

			// cnt_unread is compared as a string. Any value other than "0" is shown verbatim on
			// the unread badge.
			if (bean.cnt_unread.equals("0")) {
				vh.user_mail_new.setVisibility(View.GONE);
			} else {
				vh.user_mail_new.setText(bean.cnt_unread);
				vh.user_mail_new.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(bean.content)) {
				StringBuffer s = new StringBuffer();
				s.append(BitmapUtil.replaceFaceImg(MyAllMessage.this, bean.content
						.replace("\n", "<br/>"),
						ActivityUtil.biaoqing_zhengze));
				String strColor = s.toString();
				// Pairs of "[[[" and "]]]" stand for "<" and ">". The text between the first "]]]"
				// and the next "[[[" is the first tag's link text, which gets wrapped in a colour
				// font. For example, "a[[[user---x]]]Bob[[[/user---x]]]b" becomes
				// "a[[[user---x]]]<font color=#B4CDE6>Bob</font>[[[/user---x]]]b". Pieces after
				// the third "]]]" split are not carried into the rebuilt string.
				String[] strs1 = strColor.split("\\]\\]\\]");

				if (strs1.length >= 2) {
					String[] strs2 = strs1[1].split("\\[\\[\\[");
					String returnStr = strs2[0];
					String colorstrHtml = "<font color=" + "#B4CDE6" + ">";

					returnStr = colorstrHtml + returnStr + "</font>";

					if (strs2.length >= 2 && strs1.length >= 3) {
						strColor = strs1[0] + "]]]" + returnStr + "[[["
								+ strs2[1] + "]]]" + strs1[2];
					} else if (strs2.length >= 2) {
						strColor = strs1[0] + "]]]" + returnStr + "[[["
								+ strs2[1] + "]]]";
					} else {
						strColor = strs1[0] + "]]]" + returnStr;
					}
				}

				String stemp = strColor.toString();
				// Turns the markers into real angle brackets only after the colouring, so the
				// split above never sees HTML tags.
				stemp = stemp.replace("[[[", "<");
				stemp = stemp.replace("]]]", ">");

				// Must be assigned before fromHtml, because the tag handler reads this field while
				// parsing.
				mainurlstr = stemp;

				vh.mail_tv.setText(Html.fromHtml(mainurlstr, imageGetter,
						uTagHandler));
			} else {
				vh.mail_tv.setText("[图片]");
			}

			String time = bean.times;
			if (time != null) {
				// times holds seconds, scaled here to milliseconds. For example, "60" becomes
				// 60000L. A non-numeric value throws NumberFormatException.
				Date date = new Date(1000L * Long.parseLong(time));
				vh.time_tv.setText(DateUtils.getFormattedTimeInterval(date));
			}

			if (bean.isSelect) {

				vh.select.setChecked(true);
				vh.select
						.setButtonDrawable(R.drawable.press_check);
			} else {
				vh.select.setChecked(false);
				vh.select.setButtonDrawable(R.drawable.check_friend);

			}

			vh.nicknameTv.setText(bean.nickname);

			// Toggles the bean's flag and the checkbox look together. If every mail is then
			// selected, it checks select_all. It returns early otherwise and never unchecks
			// select_all.
			vh.select.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (!bean.isSelect) {
						bean.isSelect = true;
						select.setChecked(true);
						select.setButtonDrawable(R.drawable.press_check);
					} else {
						bean.isSelect = false;
						select.setChecked(false);
						select.setButtonDrawable(R.drawable.check_friend);
					}

					if (mail_list.size() > 0) {
						for (int i = 0; i < mail_list.size(); i++) {
							if (!mail_list.get(i).isSelect) {
								return;
							}
						}
						select_all.setChecked(true);
						select_all.setButtonDrawable(R.drawable.press_check);
					}

				}
			});

			if (TextUtils.isEmpty(mail_list.get(position).getAvatar())) {
				LogUtils.e("头像的数据是空的哦===");
			}
			// Binds the avatar URL to the recycled image view. When loading completes, the
			// listener hides the GIF stored in the view's tag and shows the bitmap.
			imageloader.displayImage(mail_list.get(position).getAvatar(),
					vh.avater_iv, options, new SimpleImageLoadingListener() {

						public void onLoadingComplete(String imageUri, View view,
								Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							((GifView) view.getTag()).setVisibility(View.GONE);

							((ImageView) view).setImageBitmap(loadedImage);
							((ImageView) view).setVisibility(View.VISIBLE);

						}
					});
			return convertView;
		}

		class ViewHolder {
			TextView mail_tv;
			TextView time_tv;
			TextView nicknameTv;
			CheckBox select;
			ImageView avater_iv;
			GifView load_img;
			Button user_mail_new;
		}

	}

	class MyReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			// Recounts the header badges whenever the notification action arrives.
			showNew();
		}
	}

	/**
	 * Holds a "prefix---kind---value" string. The kind picks the detail screen, and the value
	 * becomes that screen's intent extra.
	 */
	private class GameSpan extends ClickableSpan implements View.OnClickListener {

		private String mUrl = "";

		GameSpan(String url) {
			mUrl = url;

		}

		/**
		 * Serves both as ClickableSpan's click and as View.OnClickListener's click. An unknown
		 * kind does nothing.
		 */
		public void onClick(View v) {

			String[] s = mUrl.split("---");

			if (s.length >= 2) {

				if ("article".equals(s[1])) {
					Intent intent = new Intent(MyAllMessage.this,
							ArticalDetailActivity.class);
					intent.putExtra("aid", s[2]);
					MyAllMessage.this.startActivity(intent);
				} else if ("activity".equals(s[1])) {
					Intent intent = new Intent(MyAllMessage.this,
							ActivityDetailActivity.class);
					intent.putExtra("activityID", s[2]);
					MyAllMessage.this.startActivity(intent);
				} else if ("user".equals(s[1])) {
					Intent intent = new Intent(MyAllMessage.this,
							UserPerHomePageActivity.class);
					intent.putExtra("otheruid", s[2]);
					MyAllMessage.this.startActivity(intent);
				} else if ("product".equals(s[1])) {
					Intent intent = new Intent(MyAllMessage.this,
							ProductDetail.class);
					intent.putExtra("product_id", s[2]);
					MyAllMessage.this.startActivity(intent);
				} else if ("url".equals(s[1])) {
					String weburl = s[2];
					Intent intent = new Intent(MyAllMessage.this,
							NomalWebActivity.class);
					intent.putExtra("url", weburl);
					MyAllMessage.this.startActivity(intent);

				}
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Keeps the default link colour but drops the underline.
			ds.setUnderlineText(false); // 去掉下划线
		}
	}

	/**
	 * Html.fromHtml passes unknown tags here. Tags whose name contains "user" become GameSpan
	 * links over the text between the opening and closing tag.
	 */
	public class UserTagHandler implements Html.TagHandler {
		/**
		 * The opening tag records startIndex and the closing tag uses the latest one, so the link
		 * ranges assume tags are not nested.
		 */
		private int startIndex = 0;
		private int stopIndex = 0;

		public void handleTag(boolean opening, String tag, Editable output,
				XMLReader xmlReader) {
			if (tag.contains("user")) {
				tag.concat("url");

				if (opening) {
					startGame(tag, output, xmlReader);
				} else {
					endGame(tag, output, xmlReader);
				}
			}
		}

		public void startGame(String tag, Editable output, XMLReader xmlReader) {

			// The current end of output is where the link text will begin.
			startIndex = output.length();
		}

		public void endGame(String tag, Editable output, XMLReader xmlReader) {
			stopIndex = output.length();

			// The one fixed tag literal is spanned as-is. All other tags are restored and split
			// first.
			if (!tag.equals("user---url---http3a2f2fwww.baidu.com")) {

				String temptag = tag;
				// Finds the tag's first occurrence in the source HTML, which is the opening tag,
				// so the characters that follow it can be checked.
				int i = mainurlstr.indexOf(temptag);

				// the tag name loses trailing Base64 padding, take it back from the source text
				for (int j = 0; j < mainurlstr.length(); j++) {
					// Each step checks the next source character. For example, with source
					// "user---url---ab==" the loop appends two "=" and stops at the following
					// character.
					String scompare = mainurlstr.substring(temptag.length() + i
							+ j, temptag.length() + i + 1 + j);
					if (scompare.equals("=")) {
						temptag = temptag + "=";
					} else {
						break;
					}
				}

				temptag = temptag.replace("-_- ", "+").replace("___", "/");
				String[] s = temptag.split("---");

				if (s.length >= 3) {
					if (s[1].equals("url")) {
						// For "url" kinds, the third field is Base64 and is decoded with the
						// platform default charset. Other kinds pass their value through
						// unchanged.
						byte[] bttemp = Base64.decode(s[2]);
						String tagS;
						tagS = new String(bttemp);

						output.setSpan(
								new GameSpan(s[0] + "---" + s[1] + "---" + tagS),
								startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					} else {
						output.setSpan(
								new GameSpan(s[0] + "---" + s[1] + "---" + s[2]),
								startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
					}
				}

			} else {
				output.setSpan(new GameSpan(tag), startIndex, stopIndex,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}

	}

}
