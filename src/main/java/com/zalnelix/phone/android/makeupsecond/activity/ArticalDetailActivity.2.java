package com.zalnelix.phone.android.makeupsecond.activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCommentBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.MyListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticalDetailActivity extends FragmentActivity implements AppConst, ServerConfig, Html.ImageGetter {

	//點讚
	public void LikeComment(final String comment_id, final View likeIcon,
			final View countText) {
		// 获取用户id
		uid = PreferenceUtil.getAgency(this).getShared(this,
				"login_userid", "");
		// An empty stored login_userid means no login, so the login screen opens instead of
		// sending the request.
		if (uid != null && !"".equals(uid)) {
			String url = HttpURLString.WENZHANGCOMMENTZAN;
			try {
				url = MessageFormat.format(
						url,
						artical.getId() == null ? "" : URLEncoder.encode(
								comment_id, "UTF-8"),
						uid == null ? "" : URLEncoder.encode(uid, "UTF-8"),
						"");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			// Timeout is 20 seconds (20 * 1000 ms). Cache expiry 0 stops a repeated toggle from
			// being answered from cache.
			HttpUtils http = new HttpUtils(20 * 1000);
			http.configDefaultHttpCacheExpiry(0);
			url = StringUtil.addUrlVersion(this, url);
			http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException arg0, String result) {

						}

						@Override
						public void onStart() {
							super.onStart();

						}

						@Override
						public void onSuccess(ResponseInfo<String> respinse) {
							if (respinse.result != null) {
								try {
									JSONObject jsons = new JSONObject(
											respinse.result);
									String code = jsons.getString("code");
									// A "-1" code leaves the icon and count as they were.
									if (code.equals("-1")) {

									} else {
										JSONObject jsons1 = jsons
												.getJSONObject("data");
										if (jsons1 != null) {
											String last_operate_type = jsons1
													.getString("last_operate_type");
											// The server reports which way the toggle went.
											// "cancel_favor" shows the un-liked icon, and anything
											// else shows the liked icon. The count shown always
											// comes from count_favor.
											if (("cancel_favor")
													.equals(last_operate_type)) {
												EventHook.getInstance(
														ArticalDetailActivity.this)
														.sendEventMsg(
																"文章取消赞",
																uid,
																jsons1.getString("count_favor"));
												((ImageView) likeIcon)
														.setImageResource(R.drawable.wenzhangzan);
												((TextView) countText)
														.setText(jsons1
																.getString("count_favor"));
											} else {
												EventHook.getInstance(
														ArticalDetailActivity.this)
														.sendEventMsg(
																"文章赞",
																uid,
																jsons1.getString("count_favor"));
												((ImageView) likeIcon)
														.setImageResource(R.drawable.wenzhangzanle);
												((TextView) countText)
														.setText(jsons1
																.getString("count_favor"));
											}
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		} else {
			// 跳转到登录界面
			Intent intent = new Intent(this, UserLoginActivity.class);
			startActivity(intent);
		}
	}

	public String TAG = "ArticalDetailActivity";
	private ArticalBean artical = null;
	@ViewInject(R.id.commentlist)
	MyListView commentlist;

	List<ArticalCommentBean> comments = new ArrayList<ArticalCommentBean>();

	private String aid = null;

	/**
	 * Handle of the current comment request, kept so that a new load can cancel it.
	 */
	private HttpHandler<String> comHandler;

	String uid;

	/**
	 * Whether another page of comments may exist. It decides between the loading-more and
	 * no-more-data footers.
	 */
	boolean hasMoreData;

	private LinearLayout loadingLayout;

	/**
	 * 评论 加载
	 * 
	 * @param isRefresh
	 */

	public void loadComments(final boolean isRefresh) {
		// Only one comment request is kept in flight. Cancelling the previous one stops a late
		// response from appending a stale page.
		if (comHandler != null)
			comHandler.cancel(true);

		if (aid == null || "".equals(aid))
			return;

		final int start;
		int pageSize;

		if (comments.size() == 0)
			pageSize = 10;// 第一次默认加载10条
		else
			pageSize = 10;

		if (isRefresh) {
			start = 0;
			pageSize = 10;
		} else {
			// Paging is by offset. With 25 comments already loaded, the next request is
			// start=25&row=10. A refresh always asks for start=0.
			start = comments.size();
		}

		final int fpageSize = pageSize;

		String url = MessageFormat
				.format("http://api.example/new/api/index.php/article_api/comment?uid={0}&article_id={1}&start={2}&row={3}",
						uid, aid, start,
						pageSize);

		HttpUtils http = new HttpUtils();
		http.configCurrentHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		comHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String result) {
						loadingLayout.setVisibility(View.GONE);
						commentlist.setVisibility(View.VISIBLE);
						// After a failure, paging stays enabled so the user can trigger another
						// load.
						hasMoreData = true;

						resetLoadingMore();
					}

					@Override
					public void onStart() {
						super.onStart();

						// The first load replaces the list with a full-screen loading view. Later
						// pages only show the footer loading state.
						if (comments.size() == 0) {
							loadingLayout.setVisibility(View.VISIBLE);
							commentlist.setVisibility(View.GONE);
						} else
							setLoadingMore();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loadingLayout.setVisibility(View.GONE);
						commentlist.setVisibility(View.VISIBLE);

						if (arg0.result != null && !"".equals(arg0.result)) {
							// The list is cleared only when a non-empty body arrives, so a refresh
							// with an empty response keeps the old comments.
							if (isRefresh) {
								comments.clear();
							}

							List<ArticalCommentBean> temp = parseResult(
									arg0.result, isRefresh);

							if (temp != null) {
								comments.addAll(temp);
							}
						}

						// With a page size of 10, more data is assumed once at least 10 comments
						// are held.
						if (fpageSize == 10)
							hasMoreData = comments.size() >= 10;
						else
							hasMoreData = (comments.size() - 10) % 10 == 0;

						if (hasMoreData) {
							resetLoadingMore();
						} else {
							setNomoreData();
						}

						// An empty list always ends with no-data shown and paging stopped,
						// whatever the branch above decided.
						if (comments.size() == 0) {
							hasMoreData = false;
							setNodata();
						}

						// A new adapter is set on every success, so the list is rebuilt from the
						// full comments list.
						commentlist.setAdapter(getCommentAdapter());
					}

				});
	}

	/** 测量视图的高度 */
	public static int getHeight(View arg) {
		// Size 0 is ignored in UNSPECIFIED mode, so the view measures to its natural height with
		// no parent limit.
		int width = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int height = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		arg.measure(width, height);
		return arg.getMeasuredHeight();
	}

	/**
	 * Returns null for "noresult", code "-1", malformed JSON or a Gson failure. An empty
	 * comment_list gives an empty list.
	 */
	private List<ArticalCommentBean> parseResult(String result, // 返回结果
			boolean isRefresh // 是否刷新
	) {
		List<ArticalCommentBean> list = null;

		if (result == null || result.trim().equals("noresult"))
			return null;

		JSONObject jsons = null;
		String data = null;
		try {
			jsons = new JSONObject(result);
			String code = jsons.getString("code");
			if (code.equals("-1")) {
				return null;
			} else {
				JSONObject jsonData = jsons.getJSONObject("data");
				JSONArray jsonArray = jsonData.getJSONArray("comment_list");
				data = jsonArray.toString();
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Gson gson = new Gson();
		// data stays null if the JSON could not be read, and that skips the Gson step.
		if (!(jsons == null || data == null)) {
			// 列表
			try {
				list = new ArrayList<ArticalCommentBean>();
				ArticalCommentBean[] beans = gson.fromJson(data,
						ArticalCommentBean[].class);

				for (int i = 0; i < beans.length; i++) {
					list.add(beans[i]);
				}
			} catch (Throwable e) {
				Log.e(TAG, "解析文章评论出错", e);
				list = null;
			}
		}


		return list;
	}

	@ViewInject(R.id.item_img_play_btn)
	ImageView item_img_play_btn;



	@ViewInject(R.id.big_imageView)
	ImageView big_imageView;

	@ViewInject(R.id.load_image_big)
	GifView load_image_big;

	@ViewInject(R.id.full_framelayouts)
	FrameLayout full_framelayouts;

	private ImageLoader imageloader;
	int screenWidth;
	private void initBigImage() {
		// new_flag "1" hides the header frame. The sizing and loading that follow the if/else
		// still run for every article.
		if (artical.new_flag.equals("1")) {
			full_framelayouts.setVisibility(View.GONE);
		} else {
			full_framelayouts.setVisibility(View.VISIBLE);
			// img_full_type "2" gives a square header (height = screenWidth). Any other value
			// gives half height, e.g. 1080 wide gives 540 high. The frame and the image inside it
			// are both sized.
			if ("2".equals(artical.img_full_type)) {
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(

				LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);

				full_framelayouts.setLayoutParams(linearParams);

				FrameLayout.LayoutParams frameParmas = new FrameLayout.LayoutParams(

				FrameLayout.LayoutParams.MATCH_PARENT, screenWidth);

				big_imageView.setLayoutParams(frameParmas);
			}else {
				LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(

						LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 2);

				full_framelayouts.setLayoutParams(linearParams);

				FrameLayout.LayoutParams frameParmas = new FrameLayout.LayoutParams(

						FrameLayout.LayoutParams.MATCH_PARENT, screenWidth / 2);

				big_imageView.setLayoutParams(frameParmas);
			}
			WindowManager manager = getWindowManager();
			// RGB_565 uses 2 bytes per pixel instead of 4, which halves the bitmap memory of the
			// large header image.
			DisplayImageOptions optionsUser = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
					.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
					.imageScaleType(ImageScaleType.EXACTLY)
					.setInputWidth(manager.getDefaultDisplay().getWidth())

					.build();// 设置图片显示类型
			String transImg = Utils.transImgUrl(artical.getImgFull(),
					screenWidth, false);

			imageloader.displayImage(transImg, big_imageView, optionsUser,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							big_imageView.setImageBitmap(loadedImage);
							// The animated loading indicator is hidden only once a bitmap has
							// arrived, so it stays up if loading fails.
							load_image_big.setVisibility(View.GONE);
						}
					});
			if (artical.video_flag.equals("1")) {
				item_img_play_btn.setVisibility(View.VISIBLE);
			} else {
				item_img_play_btn.setVisibility(View.GONE);
			}
			ConnectivityManager netmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// The Wi-Fi state is read once here and reused at click time. A change in connection
			// afterwards is not seen by the click handler.
			wifi = netmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
			big_imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (artical.video_flag.equals("1")) {
						if (wifi == NetworkInfo.State.CONNECTED
								|| wifi == NetworkInfo.State.CONNECTING) {
							EventHook
									.getInstance(ArticalDetailActivity.this)
									.sendEventMsg(
											"文章详情——视频点击",
											PreferenceUtil
													.getAgency(
															ArticalDetailActivity.this)
													.getShared(
															ArticalDetailActivity.this,
															artical.video_id,
															""), "");
							Intent toPlayActivity = new Intent(
									ArticalDetailActivity.this,
									PlayActivity.class);
							toPlayActivity.putExtra("video_id",
									artical.video_id);
							startActivity(toPlayActivity);
						} else {
							// Off Wi-Fi, playback waits for confirmation in a dialog. The field
							// keeps the dialog so its button listeners can dismiss it.
							deleteDialog = new Dialog(
									ArticalDetailActivity.this,
									R.style.YaoDianDialog);
							LinearLayout wifiView = (LinearLayout) LayoutInflater
									.from(ArticalDetailActivity.this).inflate(
											R.layout.wifi_liuliang, null);
							deleteDialog.setContentView(wifiView);
							Button btok = (Button) wifiView
									.findViewById(R.id.daren_btn_ok);
							btok.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									Intent toPlayActivity = new Intent(
											ArticalDetailActivity.this,
											PlayActivity.class);
									toPlayActivity.putExtra("video_id",
											artical.video_id);
									startActivity(toPlayActivity);
									deleteDialog.dismiss();
								}
							});

							Button btca = (Button) wifiView
									.findViewById(R.id.daren_btn_cancel);
							btca.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View arg0) {
									deleteDialog.dismiss();
								}
							});

							deleteDialog.show();
						}
					} else {

						// Without a video, a tap opens the full image instead.
						viewPhoto(artical.getImgFull());
					}

				}
			});
		}
		if ("2".equals(artical.img_full_type)) {
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(

			LinearLayout.LayoutParams.MATCH_PARENT, screenWidth);

			full_framelayouts.setLayoutParams(linearParams);

			FrameLayout.LayoutParams frameParmas = new FrameLayout.LayoutParams(

			FrameLayout.LayoutParams.MATCH_PARENT, screenWidth);

			big_imageView.setLayoutParams(frameParmas);
		}else {
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(

					LinearLayout.LayoutParams.MATCH_PARENT, screenWidth / 2);

			full_framelayouts.setLayoutParams(linearParams);

			FrameLayout.LayoutParams frameParmas = new FrameLayout.LayoutParams(

					FrameLayout.LayoutParams.MATCH_PARENT, screenWidth / 2);

			big_imageView.setLayoutParams(frameParmas);
		}
		WindowManager manager = getWindowManager();
		DisplayImageOptions optionsUser = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY)
				.setInputWidth(manager.getDefaultDisplay().getWidth())

				.build();// 设置图片显示类型
		String transImg = Utils.transImgUrl(artical.getImgFull(),
				screenWidth, false);

		imageloader.displayImage(transImg, big_imageView, optionsUser,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						big_imageView.setImageBitmap(loadedImage);
						load_image_big.setVisibility(View.GONE);
					}
				});
		if (artical.video_flag.equals("1")) {
			item_img_play_btn.setVisibility(View.VISIBLE);
		} else {
			item_img_play_btn.setVisibility(View.GONE);
		}
		ConnectivityManager netmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		wifi = netmanager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
				.getState();
		big_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (artical.video_flag.equals("1")) {
					if (wifi == NetworkInfo.State.CONNECTED
							|| wifi == NetworkInfo.State.CONNECTING) {
						EventHook
								.getInstance(ArticalDetailActivity.this)
								.sendEventMsg(
										"文章详情——视频点击",
										PreferenceUtil
												.getAgency(
														ArticalDetailActivity.this)
												.getShared(
														ArticalDetailActivity.this,
														artical.video_id,
														""), "");
						Intent toPlayActivity = new Intent(
								ArticalDetailActivity.this,
								PlayActivity.class);
						toPlayActivity.putExtra("video_id",
								artical.video_id);
						startActivity(toPlayActivity);
					} else {
						deleteDialog = new Dialog(
								ArticalDetailActivity.this,
								R.style.YaoDianDialog);
						LinearLayout wifiView = (LinearLayout) LayoutInflater
								.from(ArticalDetailActivity.this).inflate(
										R.layout.wifi_liuliang, null);
						deleteDialog.setContentView(wifiView);
						Button btok = (Button) wifiView
								.findViewById(R.id.daren_btn_ok);
						btok.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								Intent toPlayActivity = new Intent(
										ArticalDetailActivity.this,
										PlayActivity.class);
								toPlayActivity.putExtra("video_id",
										artical.video_id);
								startActivity(toPlayActivity);
								deleteDialog.dismiss();
							}
						});

						Button btca = (Button) wifiView
								.findViewById(R.id.daren_btn_cancel);
						btca.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View arg0) {
								deleteDialog.dismiss();
							}
						});

						deleteDialog.show();
					}
				} else {

					viewPhoto(artical.getImgFull());
				}

			}
		});
	}

	NetworkInfo.State wifi;
	Dialog deleteDialog;


	private String parseHtmlContent(final ArticalCommentBean temp) {
        // Newlines become <br/> before the mention tags are inserted, so line breaks survive HTML
        // rendering.
        String content = temp.getContent().replace("\n", "<br/>");
        StringBuffer s = new StringBuffer();
        if (content != null && temp.mention_nicknames != null
                && temp.mention_uids != null) {

            String[] uids = temp.mention_uids.split("\\|");
            String[] names = temp.mention_nicknames.split("\\|");
            for (int i = 0; i < names.length; i++) {
                // An empty name ends the scan, so no names after it are processed.
                if (names[i] == null || names[i].equals(""))
                    break;
                if (!content.contains("@" + names[i]))
                    continue;
                String uid = uids[i];
                String xx = "uid---" + uid + "$$$$" + names[i];
                String sssssss = "<user---" + xx + ">"
                        + "<font color=#93A6BC><bb>@</bb>" + names[i]
                        + "</font>" + "</user---" + xx + ">";
                // Only the first remaining occurrence is wrapped on each pass. A name listed twice
                // wraps its first two mentions.
                content = content.replaceFirst("@" + names[i], sssssss);
            }
        }

        // Emoticon codes matching ActivityUtil.biaoqing_zhengze are replaced after mention
        // tagging, on the already tagged text.
        s.append(BitmapUtil.replaceFaceImg(ArticalDetailActivity.this, content,
                ActivityUtil.biaoqing_zhengze));

        return s.toString();
    }

}
