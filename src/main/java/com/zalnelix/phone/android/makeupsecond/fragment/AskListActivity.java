/*
 * Shows a two-tab question feed, newest and hottest, where each tab is a pull-to-refresh list that
 * pages questions from the server ten at a time. onCreate only injects views, and
 * invisibleOnScreen does the rest of the setup and starts the first fetch of the new list. The two
 * fetch methods build a GET URL, send it through xUtils, and their callbacks change newdatalist or
 * hotdatalist in place before notifying the matching adapter; the isLoading and isover flags,
 * which both lists share, decide whether a pull-up starts another page. Each row turns question
 * and answer text into HTML with face images, and GameSpan links that open article, activity, user
 * or product screens. Pressing back twice within two seconds leaves through the Welcome screen.
 */
package com.zalnelix.phone.android.makeupsecond.fragment;

import android.content.Intent;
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.Welcome;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskDetail;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskSearchActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.QuestionListBean;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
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

import org.xml.sax.XMLReader;

/** 
 * 类说明：     我要问
 */
public class AskListActivity extends BaseActivity {

	@ViewInject(R.id.loading_layout)
	private LinearLayout loading_layout;
	@ViewInject(R.id.newlistview)
	private PullToRefreshListView newlistview;
	@ViewInject(R.id.hotlistview)
	private PullToRefreshListView hotlistview;

	@ViewInject(R.id.newtxt)
	private TextView newtxt;
	@ViewInject(R.id.hottxt)
	private TextView hottxt;
	@ViewInject(R.id.ask_search)
	LinearLayout ask_search;
	@ViewInject(R.id.right_btn)
	Button right_btn;

	/**
	 * Both are set in invisibleOnScreen and must exist before initViews runs and before any row is
	 * drawn, because the scroll listeners and both getView methods use them.
	 */
	private ImageLoader imageloader;
	private DisplayImageOptions optionsAvatar;

	/**
	 * These list objects are never replaced. Each adapter keeps a reference to one of them, so the
	 * fetch callbacks clear and append to them in place and then call notifyDataSetChanged.
	 */
	private ArrayList<QuestionListBean> newdatalist = new ArrayList<QuestionListBean>();
	private ArrayList<QuestionListBean> hotdatalist = new ArrayList<QuestionListBean>();

	private NewListAdapter newslistadapte;
	private HotListAdapter hotlistadapter;
	/**
	 * Page size sent to the server for both lists, as the second URL parameter.
	 */
	private String rowHot = "10";
	/**
	 * Sent as the third URL parameter of the new-question request; it stays empty in this class.
	 */
	private String order = "";
	private boolean isHotFragmentLoaded = false;
	/**
	 * Both flags are shared by the two lists. A fetch in flight on either list blocks pull-up
	 * paging on both, and an end-of-data result on one blocks pull-up on both until the next fetch
	 * starts, because onStart clears isover.
	 */
	private boolean isLoading = false;
	private boolean isover = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hot_layout1);
		// Fills the annotated fields and binds the @OnClick methods. Title, lists and the first
		// fetch wait for invisibleOnScreen.
		ViewUtils.inject(this);
	}

	/**
	 * Does the full setup only while newdatalist is empty, so calls after a successful first load
	 * do nothing. If the first fetch returns no items, the list stays empty and a later call
	 * repeats the whole setup, building new adapters and starting a new refresh.
	 */
	public void invisibleOnScreen() {
		if (newdatalist != null && newdatalist.size() == 0) {
			imageloader = ImageLoader.getInstance();
			optionsAvatar = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.avatar_default)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY).build();
			// The image loader and avatar options are assigned before initViews, because initViews
			// passes imageloader to the scroll listeners.
			initTitle();
			initViews();
			getnewListdata(true);
		}
	}

	private void initTitle() {
		setTitle("我要问");
		right_btn.setBackgroundResource(R.drawable.btn_white_round);
		right_btn.setText("提问");
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The click is logged with the stored login_userid, or an empty string when none
				// is stored, before the login check, so it is recorded for signed-out users too.
				EventHook.getInstance(AskListActivity.this).sendEventMsg("我要问-提问", PreferenceUtil.getAgency(AskListActivity.this).getShared(AskListActivity.this,"login_userid",""), "");
				if (!UserService.getService().isLogin(AskListActivity.this)) 
				{
					requestLogin();
				}else {
					// Sets the static ActivityUtil.photoSelectNum to 9 before the question screen
					// opens, so any later reader of that field sees 9.
					ActivityUtil.photoSelectNum=9;
					if (!UserService.getService().isLogin(AskListActivity.this)) {
						requestLogin();
					}else {
						Intent intent = new Intent(AskListActivity.this, ReleaseQuestionActivity.class);
						startActivity(intent);
					}
				}
			}
		});
		ask_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Searching also requires a login: a signed-out user is sent to the login screen
				// instead of the search screen.
				EventHook.getInstance(AskListActivity.this).sendEventMsg("问题页问题搜索按钮点击", PreferenceUtil.getAgency(AskListActivity.this).getShared(AskListActivity.this,"login_userid",""), "");
				if (!UserService.getService().isLogin(AskListActivity.this)) 
				{
					requestLogin();
				}else {
					Intent intent = new Intent(AskListActivity.this, AskSearchActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * Request code for the login screen; its result returns to this activity under this value.
	 */
	private static final int REQUEST_CODE_LOGIN = 1001;
	/**
	 * 进入登录页面
	 * 
	 */
	public void requestLogin() {
		Intent intent = new Intent(AskListActivity.this,
				UserLoginActivity.class);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	private void initViews() {
		// Passing true twice pauses avatar loading both while the list scrolls and while it
		// flings.
		newlistview.setOnScrollListener(new PauseOnScrollListener(imageloader,
				true, true));
		hotlistview.setOnScrollListener(new PauseOnScrollListener(imageloader,
				true, true));

		// BOTH turns on pull-down, which reloads from the first item, and pull-up, which loads the
		// next page.
		newlistview.setMode(PullToRefreshBase.Mode.BOTH);
		hotlistview.setMode(PullToRefreshBase.Mode.BOTH);

		newslistadapte = new NewListAdapter(newdatalist);
		newlistview.setAdapter(newslistadapte);

		newlistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						getnewListdata(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						// No request is sent while any fetch is running or after the end of the
						// data was reached.
						if (!isLoading && !isover) {
							getnewListdata(false);
						} else {
							// The refresh indicator is still showing, so it must be dismissed here
							// because no request will run to dismiss it.
							newlistview.onRefreshComplete();
						}
					}
				});
		newlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				final QuestionListBean bean = (QuestionListBean) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(AskListActivity.this,
						AskDetail.class);
				
				// Pinned questions, marked by top_flag "1", also tell AskDetail they came from
				// "activity"; the hot list never adds this extra.
				if ("1".equals(bean.top_flag)) {
					intent.putExtra("from", "activity");
				}
				
				intent.putExtra("question_id", bean.question_id);

				startActivity(intent);

			}
		});

		hotlistadapter = new HotListAdapter(hotdatalist);
		hotlistview.setAdapter(hotlistadapter);

		hotlistview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase refreshView) {
						// A pull-down on the hot list always refetches from the first item, even
						// while another fetch is running.
						getHotListdata(true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase refreshView) {
						if (!isLoading && !isover) {
							getHotListdata(false);
						} else {
							hotlistview.onRefreshComplete();
						}
					}
				});
		hotlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				final QuestionListBean bean = (QuestionListBean) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(AskListActivity.this,
						AskDetail.class);
				intent.putExtra("question_id", bean.question_id);

				startActivity(intent);

			}
		});
	}

	/**
	 * Switching to the new tab only changes colors and visibility; it does not refetch, unlike
	 * hottxtClick.
	 */
	@OnClick(R.id.newtxt)
	public void newtxtClick(View view) {
		newtxt.setBackgroundColor(getResources().getColor(
				R.color.ask_tab_focus));
		newtxt.setTextColor(Color.WHITE);
		hottxt.setBackgroundColor(getResources().getColor(
				R.color.ask_tab_nofocus));
		hottxt.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
		newlistview.setVisibility(View.VISIBLE);
		hotlistview.setVisibility(View.GONE);
		EventHook.getInstance(AskListActivity.this).sendEventMsg("最新提问button点击", PreferenceUtil.getAgency(AskListActivity.this).getShared(AskListActivity.this,"login_userid",""), "");
	}

	@OnClick(R.id.hottxt)
	public void hottxtClick(View view) {
		hottxt.setBackgroundColor(getResources().getColor(
				R.color.ask_tab_focus));
		hottxt.setTextColor(Color.WHITE);
		newtxt.setBackgroundColor(getResources().getColor(
				R.color.ask_tab_nofocus));
		newtxt.setTextColor(getResources().getColor(R.color.ask_tab_txt_nofocus));
		newlistview.setVisibility(View.GONE);
		hotlistview.setVisibility(View.VISIBLE);
		// The hot list is reloaded from the first item on every tap, replacing its rows once the
		// response arrives.
		getHotListdata(true);
		EventHook.getInstance(AskListActivity.this).sendEventMsg("最热问答button点击", PreferenceUtil.getAgency(AskListActivity.this).getShared(AskListActivity.this,"login_userid",""), "");
	}

	/**
	 * isref true reloads from offset 0 and replaces the list; false asks for the next page, using
	 * the current item count as the offset.
	 */
	protected void getHotListdata(final boolean isref) {

		String url = HttpURLString.HOTASK;
		// For example, with 20 hot items loaded, a pull-up sends start "20" and rows "10", asking
		// for items 20 to 29.
		String start = isref ? "0" : hotdatalist.size() + "";
		try {
			// Fills the HOTASK template's placeholders in order: start, row count, the literal
			// "hot", uid and an empty string, each URL-encoded as UTF-8. If encoding throws, url
			// keeps the unformatted template.
			url = MessageFormat.format(url,
					start == null ? "" : URLEncoder.encode(start,"UTF-8"),
							rowHot == null ? "" : URLEncoder.encode(rowHot,"UTF-8"),
									"hot" == null ? "" : URLEncoder.encode("hot","UTF-8"),
											uid == null ? "" : URLEncoder.encode(uid,"UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		// 20000 ms timeout. A cache expiry of 0 makes each GET go to the network instead of being
		// answered from the xUtils cache.
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);// 添加版本号
		// Only the latest hot request is kept, so onDestroy can cancel it.
		hotHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						// A failure leaves the list contents unchanged and only clears the
						// overlay, the refresh indicator and isLoading.
						loading_layout.setVisibility(View.GONE);
						hotlistview.onRefreshComplete();
						isLoading = false;
					}

					@Override
					public void onStart() {
						super.onStart();
						isLoading = true;
						isover = false;
						// The full-screen overlay appears only on a refresh of an empty list;
						// paging and refreshes of a filled list rely on the pull indicator.
						if (isref && hotdatalist.size() == 0) {
							loading_layout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						isLoading = false;
						loading_layout.setVisibility(View.GONE);
						// A null or empty body changes nothing in the list, not even on a refresh.
						if (responseInfo.result != null
								&& !responseInfo.result.equals("")) {
							// The list is cleared only after a non-empty body arrives, so a failed
							// refresh keeps the old rows on screen.
							if (isref) {
								hotdatalist.clear();
								hotlistadapter.notifyDataSetChanged();
							}
							ArrayList<QuestionListBean> templist = AnalysisJsonUtil.getQuestionListFromJSON(responseInfo.result);
							if (templist != null && templist.size() != 0) {
								hotdatalist.addAll(templist);
								Log.d("mytest", "hotlist-------"
										+ hotdatalist.size());
								hotlistadapter.notifyDataSetChanged();
							} else {
								// An empty page counts as the end only when rows already exist. A
								// refresh that returns no items leaves an empty list, sets no flag
								// and shows no toast.
								if (hotdatalist.size() != 0) {
									isover = true;
									MUToast.makeText(AskListActivity.this, "已无更多内容",
											1000).show();
								}
							}
						}
						// Reached on every success path, including an empty body, so the pull
						// indicator never stays open after a response.
						hotlistview.onRefreshComplete();
					}
				});
	}

	/**
	 * Same flow as getHotListdata, but it uses the NEWASK template, passes order as the third
	 * parameter and updates newdatalist and newslistadapte.
	 */
	protected void getnewListdata(final boolean isref) {

		String url = HttpURLString.NEWASK;
		String start = isref ? "0" : newdatalist.size() + "";
		try {
			url = MessageFormat.format(url,
					start == null ? "" : URLEncoder.encode(start,"UTF-8"),
							rowHot == null ? "" : URLEncoder.encode(rowHot,"UTF-8"),
									order == null ? "" : URLEncoder.encode(order,"UTF-8"),
											uid == null ? "" : URLEncoder.encode(uid,"UTF-8"), "");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);// 添加版本号
		// Only the latest new-question request is kept, so onDestroy can cancel it.
		newHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						loading_layout.setVisibility(View.GONE);
						newlistview.onRefreshComplete();
						isLoading = false;
					}

					@Override
					public void onStart() {
						super.onStart();
						isLoading = true;
						isover = false;
						if (isref && newdatalist.size() == 0) {
							loading_layout.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						loading_layout.setVisibility(View.GONE);
						isLoading = false;
						if (responseInfo.result != null
								&& !responseInfo.result.equals("")) {
							if (isref) {
								newdatalist.clear();
								newslistadapte.notifyDataSetChanged();
							}
							ArrayList<QuestionListBean> templist = AnalysisJsonUtil.getQuestionListFromJSON(responseInfo.result);
							if (templist != null && templist.size() != 0) {
								newdatalist.addAll(templist);
								newslistadapte.notifyDataSetChanged();
							} else {
								// As in the hot list, end-of-data is flagged only when the list
								// already holds rows.
								if (newdatalist.size() != 0) {
									isover = true;
									MUToast.makeText(AskListActivity.this, "已无更多内容",
											1000).show();
								}

							}
						}
						newlistview.onRefreshComplete();
					}
				});
	}

	/**
	 * Adapter for the hot tab. It reads from the list it was given, which is hotdatalist itself,
	 * so changes to that field show up after notifyDataSetChanged.
	 */
	class HotListAdapter extends BaseAdapter {
		ArrayList<QuestionListBean> list;

		public HotListAdapter(ArrayList<QuestionListBean> list) {
			super();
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
			// The row position doubles as the id; items carry no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final QuestionListBean bean = (QuestionListBean) getItem(position);
			ViewHolder holder;
			// Inflates and caches child views only for new rows. Recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(AskListActivity.this)
						.inflate(R.layout.ask_answer_list_item_laout, null);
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
				holder.split_layout = (LinearLayout) convertView
						.findViewById(R.id.split_layout);
				holder.bottom_layout = (LinearLayout) convertView
						.findViewById(R.id.layout_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The avatar gets its image and the profile click only when the author has an avatar
			// URL; otherwise the default avatar is shown.
			if (bean.author_info != null
					&& bean.author_info.avatar != null) {
				imageloader.displayImage(bean.author_info.avatar,
						holder.question_imageView, optionsAvatar);
				holder.question_imageView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(
										AskListActivity.this,
										UserPerHomePageActivity.class);
								intent.putExtra("otheruid",
										bean.author_info.id);
								startActivity(intent);
							}
						});
			} else {
				holder.question_imageView
						.setImageResource(R.drawable.avatar_default);
			}
			// replaceFaceImg rewrites face-image markers in the content using
			// ActivityUtil.biaoqing_zhengze. Html.fromHtml then resolves images through
			// imageGetter and turns tags whose name contains "user" into GameSpan links through
			// uTagHandler.
			holder.question_textView
					.setText(Html.fromHtml(BitmapUtil.replaceFaceImg(
							AskListActivity.this, bean.question_content,
							ActivityUtil.biaoqing_zhengze), imageGetter,
							uTagHandler));
			holder.question_textView
					.setMovementMethod(new LinkMovementMethod());
			// LinkMovementMethod lets the spans take clicks. Turning focus off afterwards keeps
			// the text view from taking focus away from the list row.
			holder.question_textView.setFocusable(false);

			if (bean.add_time != null) {
				// add_time holds seconds since the epoch and is turned into milliseconds. For
				// example, "1400000000" becomes 1400000000000 ms. A non-numeric value throws
				// NumberFormatException.
				Date date = new Date(1000 * Long.parseLong(bean.add_time));
				holder.question_time_textView.setText(DateUtils
						.getFormattedTimeInterval(date));
			}
			if (bean.author_info != null) {
				// The nickname is shown when it is non-empty; otherwise the username is shown.
				if (bean.author_info.nickname != null
						&& !"".equals(bean.author_info.nickname)) {
					holder.question_author_textView
							.setText(bean.author_info.nickname);
				} else {
					holder.question_author_textView
							.setText(bean.author_info.username);
				}
			}
			holder.question_count_textView.setText(bean.count_answer);
			// Only the first answer is previewed. When it exists, the answer block and divider are
			// shown and the bottom layout is hidden; without it, the reverse happens.
			if (bean.answer_list != null
					&& bean.answer_list.length != 0
					&& bean.answer_list[0] != null
					&& bean.answer_list[0] != null) {
				holder.bottom_layout.setVisibility(View.GONE);
				holder.answer_layout.setVisibility(View.VISIBLE);
				holder.split_layout.setVisibility(View.VISIBLE);
				if (bean.answer_list[0].author_info != null
						&& bean.answer_list[0].author_info.avatar != null) {
					imageloader.displayImage(
							bean.answer_list[0].author_info.avatar,
							holder.answer_imageView, optionsAvatar);
					holder.answer_imageView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							Intent intent = new Intent(
									AskListActivity.this,
									UserPerHomePageActivity.class);
							intent.putExtra("otheruid",
									bean.answer_list[0].author_info.id);
							startActivity(intent);
						}
					});
				} else {
					holder.answer_imageView
							.setImageResource(R.drawable.avatar_default);
				}
				String answerText;
				// Content longer than 65 characters is cut to its first 65 and gets "..." added: a
				// 100-character answer shows as 68 characters. The cut is made on the raw content,
				// before face replacement and HTML parsing.
				if (bean.answer_list[0].answer_content.length() > 65) {
					answerText = bean.answer_list[0].answer_content.substring(0,
							65);
					answerText = answerText + "...";
				} else {
					answerText = bean.answer_list[0].answer_content;
				}
				holder.answer_textView
				.setText(Html.fromHtml(BitmapUtil.replaceFaceImg(
						AskListActivity.this, answerText,
						ActivityUtil.biaoqing_zhengze), imageGetter,
						uTagHandler));
				holder.answer_textView
				.setMovementMethod(new LinkMovementMethod());
				holder.answer_textView.setFocusable(false);

				if (bean.answer_list[0].add_time != null) {
					Date date = new Date(1000 * Long
							.parseLong(bean.answer_list[0].add_time));
					holder.answer_time_textView
							.setText(DateUtils.getFormattedTimeInterval(date));
				}
				if (bean.answer_list[0].author_info != null) {
					if (bean.answer_list[0].author_info.nickname != null
							&& !"".equals(bean.answer_list[0].author_info.nickname)) {
						holder.answer_author_textView
								.setText(bean.answer_list[0].author_info.nickname);
					} else {
						holder.answer_author_textView
								.setText(bean.answer_list[0].author_info.username);
					}
				}
			} else {
				holder.bottom_layout.setVisibility(View.VISIBLE);
				holder.answer_layout.setVisibility(View.GONE);
				holder.split_layout.setVisibility(View.GONE);
			}
			return convertView;
		}

		/**
		 * HotListAdapter's rows use this nested holder. It has the same fields as the class-level
		 * ViewHolder, which NewListAdapter uses.
		 */
		class ViewHolder {
			ImageView question_imageView;
			TextView question_textView;
			TextView question_time_textView;
			TextView question_count_textView;

			ImageView answer_imageView;
			TextView answer_textView;
			TextView answer_time_textView;

			LinearLayout answer_layout;

			TextView answer_author_textView;
			TextView question_author_textView;
			LinearLayout split_layout;
			LinearLayout bottom_layout;

		}

	}

	/**
	 * Adapter for the new tab, holding newdatalist by reference. Its row binding matches
	 * HotListAdapter line for line.
	 */
	class NewListAdapter extends BaseAdapter {
		ArrayList<QuestionListBean> list;

		public NewListAdapter(ArrayList<QuestionListBean> list) {
			super();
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
			final QuestionListBean bean = (QuestionListBean) getItem(position);
			// Here ViewHolder means the class-level static holder, not the one nested in
			// HotListAdapter.
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(AskListActivity.this)
						.inflate(R.layout.ask_answer_list_item_laout, null);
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

				holder.split_layout = (LinearLayout) convertView
						.findViewById(R.id.split_layout);
				holder.bottom_layout = (LinearLayout) convertView
						.findViewById(R.id.layout_bottom);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (bean.author_info != null
					&& bean.author_info.avatar != null) {
				imageloader.displayImage(bean.author_info.avatar,
						holder.question_imageView, optionsAvatar);
				holder.question_imageView
						.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								Intent intent = new Intent(
										AskListActivity.this,
										UserPerHomePageActivity.class);
								intent.putExtra("otheruid",
										bean.author_info.id);
								startActivity(intent);
							}
						});
			} else {
				holder.question_imageView
						.setImageResource(R.drawable.avatar_default);
			}
			holder.question_textView
					.setText(Html.fromHtml(BitmapUtil.replaceFaceImg(
							AskListActivity.this, bean.question_content,
							ActivityUtil.biaoqing_zhengze), imageGetter,
							uTagHandler));
			holder.question_textView
			.setMovementMethod(new LinkMovementMethod());
			holder.question_textView.setFocusable(false);

			if (bean.add_time != null) {
				Date date = new Date(1000 * Long.parseLong(bean.add_time));
				holder.question_time_textView.setText(DateUtils
						.getFormattedTimeInterval(date));
			}
			if (bean.author_info != null) {
				if (bean.author_info.nickname != null
						&& !"".equals(bean.author_info.nickname)) {
					holder.question_author_textView
							.setText(bean.author_info.nickname);
				} else {
					holder.question_author_textView
							.setText(bean.author_info.username);
				}
			}

			holder.question_count_textView.setText(bean.count_answer);
			// As in the hot list, only the first answer is previewed, and the answer block
			// replaces the bottom layout when it is present.
			if (bean.answer_list != null
					&& bean.answer_list.length != 0
					&& bean.answer_list[0] != null
					&& bean.answer_list[0] != null) {
				holder.bottom_layout.setVisibility(View.GONE);
				holder.answer_layout.setVisibility(View.VISIBLE);
				holder.split_layout.setVisibility(View.VISIBLE);
				if (bean.answer_list[0].author_info != null
						&& bean.answer_list[0].author_info.avatar != null) {
					imageloader.displayImage(
							bean.answer_list[0].author_info.avatar,
							holder.answer_imageView, optionsAvatar);
					holder.answer_imageView
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {

									Intent intent = new Intent(
											AskListActivity.this,
											UserPerHomePageActivity.class);
									intent.putExtra(
											"otheruid",
											bean.answer_list[0].author_info.id);
									startActivity(intent);
								}
							});
				} else {
					holder.answer_imageView
							.setImageResource(R.drawable.avatar_default);
				}
				String answerText;
				// The same 65-character cut as the hot list, with "..." added.
				if (bean.answer_list[0].answer_content.length()>65) {
					answerText = bean.answer_list[0].answer_content.substring(0,65);
					answerText = answerText + "...";
				}else {
					answerText = bean.answer_list[0].answer_content;
				}
				holder.answer_textView
						.setText(Html.fromHtml(BitmapUtil.replaceFaceImg(
								AskListActivity.this, answerText,
								ActivityUtil.biaoqing_zhengze), imageGetter,
								uTagHandler));
				holder.answer_textView
						.setMovementMethod(new LinkMovementMethod());
				holder.answer_textView.setFocusable(false);

				if (bean.answer_list[0].add_time != null) {
					Date date = new Date(1000 * Long
							.parseLong(bean.answer_list[0].add_time));
					holder.answer_time_textView
							.setText(DateUtils.getFormattedTimeInterval(date));
				}
				if (bean.answer_list[0].author_info != null) {
					if (bean.answer_list[0].author_info.nickname != null
							&& !"".equals(bean.answer_list[0].author_info.nickname)) {
						holder.answer_author_textView
								.setText(bean.answer_list[0].author_info.nickname);
					} else {
						holder.answer_author_textView
								.setText(bean.answer_list[0].author_info.username);
					}
				}
			} else {
				holder.bottom_layout.setVisibility(View.VISIBLE);
				holder.answer_layout.setVisibility(View.GONE);
				holder.split_layout.setVisibility(View.GONE);
			}
			return convertView;
		}

	}

	/**
	 * Each field holds only the most recent request for its list. A newer fetch overwrites the
	 * previous handler.
	 */
	HttpHandler<String> newHandler;
	HttpHandler<String> hotHandler;

	@Override
	protected void onDestroy() {
		// Cancels the latest request for each list before teardown, so their callbacks stop acting
		// on this activity's views and adapters.
		if (newHandler != null)
			newHandler.cancel();
		if (hotHandler != null)
			hotHandler.cancel();
		super.onDestroy();
	}

	/**
	 * 处理大表情的回调
	 */
	final Html.ImageGetter imageGetter = new Html.ImageGetter() {
		@Override
		public Drawable getDrawable(String source) {
			// Every img source in the parsed HTML is mapped to a face drawable by BitmapUtil.
			return BitmapUtil.getFaceDrawable(AskListActivity.this, source);
		}
	};

	/**
	 * Holds one startIndex, so an opening tag that comes before the previous one closes moves the
	 * start, and only the innermost range gets a span. One instance is shared by every row of both
	 * lists; each opening tag resets its start.
	 */
	public class UserTagHandler implements Html.TagHandler {
		// Save the start index
		private int startIndex = 0;
		// Save the end index
		private int stopIndex = 0;

		/*
		 * This method will be invoked when the HTML parser encounters an opening
		 * or closing tag.
		 * @param opening true if the tag is an opening tag, false if the tag is a
		 * closing
		 * @param tag the HTML tag that's been encountered
		 * @param output the string output that the HTML tag String will be appended to
		 * @param xmlReader the XMLReader currently processing the HTML
		 */
		@Override
		public void handleTag(final boolean opening, final String tag,
				Editable output, final XMLReader xmlReader) {
			// Check if the tag is a user link tag
			if (tag.contains("user")) {
				// If so, see if we're currently handling the open tag or the close
				// tag.
				if (opening) {
					// We have an opening tag. Remember where the span starts.
					startGame(tag, output, xmlReader);
				} else {
					// We have a closing tag. Attach the clickable span.
					endGame(tag, output, xmlReader);
				}
			}
		}

		/*
		 * This method will be called from the handleTag() method when the opening
		 * tag is encountered.
		 * @param tag the HTML tag that's being processed
		 * @param output the string output that the HTML tag String will be appended to
		 * @param xmlReader the XMLReader currently processing the HTML
		 */
		public void startGame(final String tag, Editable output,
				final XMLReader xmlReader) {
			// Get the current length of the string built so far. This will be our
			// start index.
			startIndex = output.length();
		}

		/*
		 * This method will be called from the handleTag() method when the closing
		 * tag is encountered.
		 * @param tag the HTML tag that's been encountered
		 * @param output the string output that the HTML tag String will be appended to
		 * @param xmlReader the XMLReader currently processing the HTML
		 */
		public void endGame(final String tag, Editable output,
				final XMLReader xmlReader) {
			// Get the current length of the string. This will become our end index.
			stopIndex = output.length();

			// The span stores the tag name itself, not any text or attribute, so GameSpan must
			// find the link type and id inside that name.
			output.setSpan(new GameSpan(tag), startIndex, stopIndex,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
	}

	/**
	 * Opens a detail screen chosen from the tag name it was created with.
	 */
	private class GameSpan extends ClickableSpan implements
			View.OnClickListener {
		private String mUrl;

		GameSpan(String url) {
			mUrl = url;
		}

		@Override
		public void onClick(View widget) {
			/**
			 * 将tag根据---进行分割，split[1]为对应类型 split[2]为对应ID
			 */
			String[] s = mUrl.split("---");
			// The tag name is split on "---": for "user---product---42", s[1] is "product" and
			// s[2] is "42", which opens ProductDetail with product_id "42". A name with fewer than
			// three parts throws ArrayIndexOutOfBoundsException, and an unknown type does nothing.
			if ("article".equals(s[1])) {
				Intent intent = new Intent(AskListActivity.this,
						ArticalDetailActivity.class);

				intent.putExtra("aid", s[2]);

				startActivity(intent);
			} else if ("activity".equals(s[1])) {
				Intent intent = new Intent(AskListActivity.this,
						ActivityDetailActivity.class);

				intent.putExtra("activityID", s[2]);

				startActivity(intent);
			} else if ("user".equals(s[1])) {
				Intent intent = new Intent(AskListActivity.this,
						UserPerHomePageActivity.class);

				intent.putExtra("otheruid", s[2]);

				startActivity(intent);
			} else if ("product".equals(s[1])) {
				/**
				 * 跳转至产品详情页
				 */
				Intent intent = new Intent(AskListActivity.this,
						ProductDetail.class);
				intent.putExtra("product_id", s[2]);
				startActivity(intent);
			}
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			// Overridden without calling super, so the link text keeps its normal color and also
			// loses the underline.
			ds.setUnderlineText(false);
		}
	}

	/**
	 * Used by NewListAdapter; HotListAdapter's nested class of the same name hides it inside that
	 * adapter.
	 */
	static class ViewHolder {
		ImageView question_imageView;
		TextView question_textView;
		TextView question_time_textView;
		TextView question_count_textView;

		ImageView answer_imageView;
		TextView answer_textView;
		TextView answer_time_textView;

		LinearLayout answer_layout;

		TextView answer_author_textView;
		TextView question_author_textView;
		LinearLayout split_layout;
		LinearLayout bottom_layout;
	}

	/**
	 * Shared by every Html.fromHtml call in both adapters.
	 */
	UserTagHandler uTagHandler = new UserTagHandler();
	/**
	 * Starts at 0, so the first back press always shows the toast, because the current time is far
	 * more than 2000 ms later.
	 */
	private long firstTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// With presses at 5000 and 6500 ms, the gap of 1500 is within 2000 and the app exits.
			// With presses at 5000 and 8000 ms, the gap is 3000, so the toast shows again and
			// firstTime becomes 8000.
			if (secondTime - firstTime > 2000) { // 暂定为2s
				MUToast.makeText(AskListActivity.this, "再按一次退出程序", MUToast.LENGTH_SHORT).show();
				firstTime = secondTime;
				return true;
			} else {
				// Brings up Welcome with CLEAR_TOP and exit "1", which clears the activities above
				// it, and then finishes this one.
				Intent intent = new Intent();
				intent.setClass(this, Welcome.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("exit", "1");
				startActivity(intent);
				finish();
			}
		}
		// Reached for other keys and also after the exit branch, which returns whatever the
		// superclass returns.
		return super.onKeyDown(keyCode, event);
	}
}
