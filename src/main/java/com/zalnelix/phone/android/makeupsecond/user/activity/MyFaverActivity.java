/*
 * Shows the signed-in user's favor records in a pull-to-refresh list that loads pages of ten over
 * HTTP and draws each row through the inner FaverAdapter. onCreate injects the views, sets up the
 * title and the list, asks for the first page and then sends a broadcast. getFaverList either
 * starts again at offset 0 or appends from the current list size. Its callback switches the
 * loading and error layouts and changes faver_list, which the adapter reads by reference. Tapping
 * a row opens an article, product or question screen chosen by target_type, and answer text is
 * rendered as HTML with face images and clickable user spans.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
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
import android.widget.Toast;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskDetail;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.user.bean.FaverBean;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * 赞列表
 */
public class MyFaverActivity extends BaseActivity {
	/**
	 * Both pull directions are enabled in initView: pulling down reloads and pulling up appends.
	 */
	@ViewInject(R.id.zan_lv)
	PullToRefreshListView zan_lv;
	/**
	 * The view with id main_reload is used as the back button by initTitle.
	 */
	@ViewInject(R.id.main_reload)
	private ImageButton back_btn;
	/**
	 * Shown only while a request runs and the list is still empty.
	 */
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	/**
	 * Shown when a request fails, and reused as the empty view when the first page comes back with
	 * no rows.
	 */
	@ViewInject(R.id.request_error_layout)
	LinearLayout error_layout;
	private boolean isBoolean = false;
	/**
	 * Set true only when an empty body arrives while rows are already loaded, and reset when each
	 * request starts.
	 */
	private boolean isOver = false;
	private boolean isfirst = true;
	/**
	 * True from request start until the callback finishes; pull-up checks it before requesting,
	 * pull-down does not.
	 */
	private boolean isLoading = false;
	ImageLoader imageloader;
	FaverAdapter favterAdapter;
	/**
	 * Shared with FaverAdapter by reference, so changing this list and then calling
	 * notifyDataSetChanged is what redraws the rows.
	 */
	ArrayList<FaverBean> faver_list = new ArrayList<FaverBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfaver_layout);
		ViewUtils.inject(this);
		imageloader = ImageLoader.getInstance();
		initTitle();
		initView();
		// isfirst starts true, so creation asks for the first page exactly once.
		if (isfirst == true) {
			getFaverList(true);
			isfirst = false;
		}
		Intent broad_intent = new Intent(
				"com.zalnelix.phone.has.notification");
		sendBroadcast(broad_intent);
	}

	/**
	 * With isref true the request starts at offset 0 and the page replaces the list; otherwise the
	 * offset is the current size, so with 25 rows loaded it asks for start=25,row=10 and appends.
	 * Nothing is sent when uid is null or empty.
	 */
	private void getFaverList(final boolean isref) {
		if (uid != null && !"".equals(uid)) {
			int pageSize = 10;
			int start;
			if (isref) {
				start = 0;

			} else {
				start = faver_list.size();
			}
			String url = MessageFormat
					.format("http://api.makeup.example/new/api/index.php/member_api/my_favor_list?uid={0}&start={1}&row={2}",
							uid, start, pageSize);

			Log.d("liufeng","-----"+url);
			// 20-second timeout, and a cache expiry of 0 so each page is fetched fresh instead of
			// coming from the client's cache.
			HttpUtils http = new HttpUtils(20 * 1000);
			http.configCurrentHttpCacheExpiry(0);
			url = StringUtil.addUrlVersion(getApplicationContext(), url);
			http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							isLoading = true;
							isOver = false;
							// The full loading layout is used only when nothing is on screen yet;
							// with rows present, the pull indicator gives the feedback.
							if (faver_list.size() == 0) {
								loading_layout.setVisibility(View.VISIBLE);
							}
						}

						@Override
						public void onFailure(HttpException arg0, String arg1) {
							// Clearing isLoading and ending the pull animation lets the user retry
							// with another pull.
							loading_layout.setVisibility(View.GONE);
							error_layout.setVisibility(View.VISIBLE);
							isLoading = false;
							zan_lv.onRefreshComplete();
						}

						@Override
						public void onSuccess(ResponseInfo<String> arg0) {
							loading_layout.setVisibility(View.GONE);
							error_layout.setVisibility(View.GONE);
							// For an empty body the toast is always shown and the method returns
							// before parsing; isOver is set only if rows already exist.
							if (arg0.result == null || "".equals(arg0.result)) {
								if (faver_list.size() > 0) {
									isOver = true;

								}
								Toast.makeText(getApplicationContext(),"没有更多数据",1000).show();
								isLoading = false;
								zan_lv.onRefreshComplete();
								return;
							}
							JSONObject jsons = null;
							String data = null;
							// The body must hold data.favor as a JSON array; a missing key throws,
							// data stays null, and the block below is skipped once the catch has
							// stopped the pull animation.
							try {
								jsons = new JSONObject(arg0.result);
								jsons.getString("code").equals("-1");
								data = jsons.getJSONObject("data")
										.getJSONArray("favor").toString();

							} catch (JSONException e) {
								e.printStackTrace();
								isLoading = false;
								zan_lv.onRefreshComplete();
							}

							if (jsons != null && data != null) {
								Gson gson = new Gson();
								ArrayList<FaverBean> list = new ArrayList<FaverBean>();
								// Gson maps the favor array onto FaverBean objects, which are
								// copied into a new list before being merged.
								FaverBean[] beans = gson.fromJson(data,
										FaverBean[].class);
								for (int i = 0; i < beans.length; i++) {
									list.add(beans[i]);
								}
								// An empty first page leaves nothing to show, so the error layout
								// serves as the empty view.
								if (faver_list.size() == 0) {
									if (list.size() == 0) {
										error_layout.setVisibility(View.VISIBLE);
									}
								}

								if (list != null) {
									// A refresh drops the old rows and puts in this page, and
									// shows a toast when the result is empty; a load-more appends,
									// which matches the offset equal to the previous size.
									if (isref) {
										faver_list.clear();
										favterAdapter.notifyDataSetChanged();
										faver_list.addAll(list);
										favterAdapter.notifyDataSetChanged();
										if (faver_list.size() == 0) {
											MUToast.makeText(
													getApplicationContext(),
													"没有更多数据", 1000).show();
										}
									} else {
										faver_list.addAll(list);
										favterAdapter.notifyDataSetChanged();
									}
								}

								// Clearing isLoading here lets pull-up ask for the next page
								// again.
								isBoolean = false;
								isLoading = false;
								zan_lv.onRefreshComplete();
							}

						}
					});
		}
	}

	private void initView() {
		// Image loading pauses while the list scrolls or flings.
		zan_lv.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		zan_lv.setMode(PullToRefreshBase.Mode.BOTH);
		favterAdapter = new FaverAdapter(faver_list);
		zan_lv.setAdapter(favterAdapter);
		zan_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase arg0) {
				getFaverList(true);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase arg0) {
				// While a request is in flight, pull-up is ignored so the same offset is not
				// requested twice.
				if (isLoading == false) {
					getFaverList(false);
				}
			}
		});
		zan_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The item is taken through the AdapterView so the list resolves the position
				// itself, instead of indexing faver_list directly.
				FaverBean bean = (FaverBean) arg0.getItemAtPosition(arg2);
				// Routing: "1" opens the article by article_id, "7" opens the article screen by
				// answer_id, "6" opens the product with answer_id as product_id, and any other
				// value opens the question detail by answer_id.
				if (bean.target_type.equals("1")) {
					Intent intent = new Intent(MyFaverActivity.this,
							ArticalDetailActivity.class);
					intent.putExtra("aid", bean.article_id);
					startActivity(intent);

				} else if (bean.target_type.equals("7")) {
					Intent intent = new Intent(MyFaverActivity.this,
							ArticalDetailActivity.class);
					intent.putExtra("aid", bean.answer_id);
					startActivity(intent);
				} else if (bean.target_type.equals("6")) {
					Intent intent = new Intent(MyFaverActivity.this,
							ProductDetail.class);
					intent.putExtra("product_id", bean.answer_id);
					startActivity(intent);
				} else {
					Intent intent = new Intent(MyFaverActivity.this,
							AskDetail.class);
					intent.putExtra("question_id", bean.answer_id);
					startActivity(intent);
				}
			}
		});

	}

	/**
	 * Reads rows straight from the list it was given, inflates myfaver_item and caches the child
	 * views in a ViewHolder stored as the row's tag.
	 */
	class FaverAdapter extends BaseAdapter {
		ArrayList<FaverBean> list;

		public FaverAdapter(ArrayList<FaverBean> list) {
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
			final FaverBean bean = (FaverBean) getItem(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(MyFaverActivity.this).inflate(
						R.layout.myfaver_item, null);
				holder.author_img = (ImageView) convertView
						.findViewById(R.id.author_img);
				holder.author_tv = (TextView) convertView
						.findViewById(R.id.author_tv);
				holder.time_tv = (TextView) convertView
						.findViewById(R.id.time_tv);
				holder.artical_img = (ImageView) convertView.findViewById(R.id.artical_img);
				holder.content_tv = (TextView) convertView.findViewById(R.id.content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The default avatar is set before loading so a recycled row does not show the
			// previous user's picture while the new one downloads.
			if (bean.user_info.avatar != null) {
				holder.author_img
						.setImageResource(R.drawable.avatar_default);
				imageloader.displayImage(bean.user_info.avatar,
						holder.author_img);
			}
			holder.author_tv.setText(bean.user_info.nickname);
			String time = bean.add_time;
			if (time != null) {
				// add_time is in seconds, so it is multiplied into milliseconds: "1500000000"
				// becomes 1,500,000,000,000 ms.
				Date date = new Date(Long.parseLong(time) * 1000);
				// 时间差
				holder.time_tv.setText(DateUtils.getFormattedTimeInterval2(date));
			}
			// Type "1" rows show the article image and hide the text. Other types show the answer
			// text and hide the image. Visibility changes only when the matching field is
			// non-null.
			if (bean.target_type.equals("1")) {
				if (bean.img_full != null) {
					imageloader.displayImage(bean.img_full, holder.artical_img);
					holder.artical_img.setVisibility(View.VISIBLE);
					holder.content_tv.setVisibility(View.GONE);
				}
			} else {
				if (bean.answer_content != null) {
					holder.artical_img.setVisibility(View.GONE);
					holder.content_tv.setVisibility(View.VISIBLE);
					StringBuffer s1 = new StringBuffer();
					String htmlContent1 = bean.answer_content;
					// Face codes matching ActivityUtil.biaoqing_zhengze are replaced first. The
					// result is then parsed as HTML, with imageGetter resolving img sources and
					// uTagHandler turning user tags into spans.
					s1.append(BitmapUtil.replaceFaceImg(MyFaverActivity.this, htmlContent1,
							ActivityUtil.biaoqing_zhengze));
					holder.content_tv.setText(Html.fromHtml(s1.toString(), imageGetter, uTagHandler));
					
				}
			}
			// The listener is rebuilt on every bind so it captures this row's bean, and it opens
			// that user's home page.
			holder.author_img.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(MyFaverActivity.this, UserPerHomePageActivity.class);
					intent.putExtra("otheruid", bean.user_info.id);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					
				}
			});

			return convertView;
		}

		class ViewHolder {

			ImageView author_img;
			TextView author_tv;
			TextView content_tv;
			TextView time_tv;
			ImageView artical_img;
		}
		/**
		 * Resolves each img src in the answer HTML to a face drawable from BitmapUtil.
		 */
		final Html.ImageGetter imageGetter = new Html.ImageGetter() {

			public Drawable getDrawable(String source) {
				return BitmapUtil.getFaceDrawable(MyFaverActivity.this, source);
			}
		};
		/**
		 * Clickable span over the text inside a user tag; mUrl holds the tag name itself.
		 */
		private class GameSpan extends ClickableSpan implements View.OnClickListener {
			private String mUrl;

			GameSpan(String url) {
				mUrl = url;
			}

			public void onClick(View widget) {
				// The tag name is split on "---"; index 1 must equal "uid" and index 2 is the user
				// id, so "user---uid---42" opens the profile for 42 and logs an event.
				String[] s = mUrl.split("---");
				String at_uid = s[1];  //获取uid
				Log.d("mytest", "评论" + mUrl);
				if (at_uid.equals("uid")) {
					Intent intent = new Intent(MyFaverActivity.this,
							UserPerHomePageActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("otheruid", s[2]);
					startActivity(intent);
					EventHook.getInstance(MyFaverActivity.this).sendEventMsg(
							"对用户评论的回复（我的评论页面）", at_uid, s[2]);
				}
			}

			public void updateDrawState(TextPaint ds) {

				// super is not called, so the default link colour is not applied and the underline
				// is turned off.
				ds.setUnderlineText(false);
			}

		}

		/**
		 * One handler per adapter; startIndex is shared, so tags are handled as consecutive
		 * open-close pairs.
		 */
		UserTagHandler uTagHandler = new UserTagHandler();

		public class UserTagHandler implements Html.TagHandler {
			private int startIndex = 0;
			private int stopIndex = 0;

			@Override
			public void handleTag(boolean opening, String tag,
					Editable output, XMLReader xmlReader) {
				// Any tag whose name contains "user" qualifies. Opening records the output length,
				// and closing spans the text from that point to the current length.
				if (tag.contains("user") == true) {
					if (opening) {
						startGame(tag, output, xmlReader);
					} else {
						endGame(tag, output, xmlReader);
					}
				}
			}

			public void startGame(String tag, Editable output,
					XMLReader xmlReader) {
				startIndex = output.length();

			}

			public void endGame(String tag, Editable output,
					XMLReader xmlReader) {
				stopIndex = output.length();
				// The span covers exactly the text emitted between the opening and closing tags.
				output.setSpan(new GameSpan(tag), startIndex, stopIndex,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

		}
	}

	/**
	 * Sets the title and shows the back button, which finishes the activity.
	 */
	private void initTitle() {
		setTitle("赞");
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
