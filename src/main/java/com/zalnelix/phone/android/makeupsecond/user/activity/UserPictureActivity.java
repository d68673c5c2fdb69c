/*
 * Shows another user's photos as a wall grouped by date, fetched page by page from a remote photo
 * API. onCreate configures image loading, installs a scroll touch listener and starts the first
 * GetListInfoAsyncTask. The listener starts another task whenever a drag ends at the bottom of the
 * scroll view. Each task asks for ten date groups starting at the number already held in mainlist,
 * and on success appends them and has initImg add one row per group. The flags isfirst and
 * isloading, shared by the listener and the task, choose the loading views and keep two requests
 * from overlapping.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.view.EcoGalleryLeft;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserPicBean;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserPicListBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpConnector;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户图片墙
 */
public class UserPictureActivity extends BaseActivity {

	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	@ViewInject(R.id.boot_load_layout)
	LinearLayout boot_load_layout;
	@ViewInject(R.id.request_error_layout)
	LinearLayout request_error_layout;
	@ViewInject(R.id.sc)
	ScrollView scrollView;
	@ViewInject(R.id.loadmore_progressbar)
	ProgressBar loadmore_progressbar;
	@ViewInject(R.id.loadmore_text)
	TextView loadmore_text;
	@ViewInject(R.id.main_ly)
	LinearLayout main_ly;

	/**
	 * Every date group received so far, in arrival order; its size is the paging offset for the
	 * next request.
	 */
	ArrayList<UserPicListBean> mainlist = new ArrayList<UserPicListBean>();
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	/**
	 * Stays true until the first request finishes, success or not; it picks the full-screen loader
	 * and the error layout over the footer loader and the toast.
	 */
	boolean isfirst = true;
	String otheruid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_picture_layout);
		ViewUtils.inject(this);
		initTitleBackView();
		otheruid = getIntent().getStringExtra("otheruid");
		imageloader = ImageLoader.getInstance();
		// Photos are cached in memory and on disk as RGB_565, which uses two bytes per pixel
		// instead of four.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		setTitle("图片墙");
		initsc();
		new GetListInfoAsyncTask().execute();
	}

	/**
	 * Counts ACTION_MOVE events since the last release, so a plain tap with no drag never triggers
	 * a load.
	 */
	private int index = 0;
	boolean isloading = false;

	private void initsc() {
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_MOVE:
					index++;
					break;
				}
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (index > 0) {
						index = 0;
						View view = ((ScrollView) v).getChildAt(0);
						// Bottom is reached when the content height fits within scroll offset plus
						// viewport: content 2000, viewport 800, scrollY 1200 gives 2000 <= 2000
						// and loads more.
						if (view.getMeasuredHeight() <= v.getScrollY()
								+ v.getHeight() && !isloading) { // 滚动到底部并松开时
							new GetListInfoAsyncTask().execute();
						}
					}
				}
				// Returning false leaves the event to the ScrollView, so normal scrolling still
				// works.
				return false;
			}
		});
		// The footer always reads as loading more; the toast in onPostExecute is what reports the
		// end of the list.
		loadmore_progressbar.setVisibility(View.VISIBLE);
		loadmore_text.setText(R.string.loadingmore);
	}

	/**
	 * Builds one row per date group and one clickable tile per photo, appending below the rows
	 * already in main_ly so earlier pages stay on screen.
	 */
	public void initImg(final ArrayList<UserPicListBean> result) {
		for (int i = 0; i < result.size(); i++) {
			final LinearLayout listly = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.user_picture_h_layout, null);
			TextView time = (TextView) listly.findViewById(R.id.time);
			// The date must have at least eight characters in year, month, day order: "20150307"
			// shows as 2015, 03, 07 with the Chinese unit labels; anything shorter throws.
			time.setText(result.get(i).date.subSequence(0, 4) + "年"
					+ result.get(i).date.subSequence(4, 6) + "月"
					+ result.get(i).date.subSequence(6, 8) + "日");
			EcoGalleryLeft left = (EcoGalleryLeft) listly
					.findViewById(R.id.images);
			LinearLayout hs = (LinearLayout) listly.findViewById(R.id.hs);
			for (int j = 0; j < result.get(i).photos.length; j++) {
				RelativeLayout imagely = (RelativeLayout) LayoutInflater.from(this).inflate(
						R.layout.user_pic_item_layout, null);
				final ImageView img = (ImageView) imagely.findViewById(R.id.activity_img);
				GifView load_img = (GifView) imagely.findViewById(R.id.load_img);
				load_img.setGifImage(R.drawable.anim);
				// The spinner is kept in the image's tag so the completion callback, which only
				// receives the view, can find and hide it.
				img.setTag(load_img);
				load_img.setVisibility(View.VISIBLE);
				// Final copies of the loop indexes let the click listener know which group and
				// photo were tapped.
				final int id = i;
				final int idj = j;
				String url;
				// Prefers the full image, then the left half, then the right half; if all are
				// empty nothing loads and the spinner keeps running.
				if (result.get(i).photos[j].img_full != null
						&& !result.get(i).photos[j].img_full.equals("")) {
					url = result.get(i).photos[j].img_full;
				} else if (result.get(i).photos[j].img_half_left != null
						&& !result.get(i).photos[j].img_half_left.equals("")) {
					url = result.get(i).photos[j].img_half_left;
				} else {
					url = result.get(i).photos[j].img_half_right;
				}
				if (url != null && !url.equals("")) {
					imageloader.displayImage(url, img, options,
							new SimpleImageLoadingListener() {
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view,
											loadedImage);
									((ImageView) view)
											.setBackgroundResource(0);
									((GifView) view.getTag())
											.setVisibility(View.GONE);
									((ImageView) view)
											.setImageBitmap(loadedImage);
								}
							});
				}
				imagely.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// The viewer receives the tapped photo's position plus a fresh list of
						// every photo in the same date group, so it can page within that group
						// only.
						Intent intent = new Intent(UserPictureActivity.this,
								UserPicViewActivity.class);
						intent.putExtra("index", idj);
						if (result.get(id).photos != null) {
							ArrayList<UserPicBean> list = new ArrayList<UserPicBean>();
							for (int i = 0; i < result.get(id).photos.length; i++) {
								list.add(result.get(id).photos[i]);
							}
							intent.putExtra("list", list);
						}
						startActivity(intent);
						EventHook.getInstance(UserPictureActivity.this).sendEventMsg(
								"用户图片展示", uid, otheruid);
					}
				});
				hs.addView(imagely);
			}
			main_ly.addView(listly);
		}
	}

	class GetListInfoAsyncTask extends
			AsyncTask<String, Void, ArrayList<UserPicListBean>> {
		@Override
		protected ArrayList<UserPicListBean> doInBackground(String... params) {
			String url = "http://api.example/new/api/index.php/member_api/my_photos?uid={0}&start={1}&row={2}";
			// Asks for ten groups starting at the count already held: after two full pages the
			// start is 20.
			url = MessageFormat.format(url, otheruid, mainlist.size(), "10");
			String response = HttpConnector.getStringFromUrl(StringUtil.addUrlVersion(
					UserPictureActivity.this, url).toString());
			// A cancelled task returns null, and AsyncTask then skips onPostExecute.
			if (isCancelled()) {
				return null;
			}
			return parseResult(response);
		}

		@Override
		protected void onPostExecute(ArrayList<UserPicListBean> result) {
			loading_layout.setVisibility(View.GONE);
			boot_load_layout.setVisibility(View.GONE);
			// Null and an empty list are both treated as no data.
			if (result != null && result.size() > 0) {
				mainlist.addAll(result);
				initImg(result);
			} else {
				if (isfirst) {
					request_error_layout.setVisibility(View.VISIBLE);
				} else {
					toastShort("没有更多数据了");
				}
			}
			// Both flags are reset on every outcome, so a failed first load turns later bottom
			// pulls into the no-more-data toast.
			isfirst = false;
			isloading = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The first load covers the screen; later loads show only the bottom loader, which
			// onPostExecute hides again.
			if (isfirst) {
				loading_layout.setVisibility(View.VISIBLE);
				boot_load_layout.setVisibility(View.GONE);
			} else {
				boot_load_layout.setVisibility(View.VISIBLE);
			}
			request_error_layout.setVisibility(View.GONE);
			isloading = true;
		}

	}

	/**
	 * Returns null for a null response, the literal noresult, code -1 or malformed JSON, and an
	 * empty list when the data array cannot be mapped by Gson.
	 */
	ArrayList<UserPicListBean> parseResult(String result) {
		ArrayList<UserPicListBean> list = null;
		JSONObject jsons = null;
		String data = null;
		if (result != null && !result.trim().equals("noresult")) {
			try {
				jsons = new JSONObject(result);
				// A missing code key throws JSONException, which leaves data null and so yields
				// null.
				if (jsons.getString("code").equals("-1")) {
					return list;
				}
				data = jsons.getJSONArray("data").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			Gson gson = new Gson();
			if (null != jsons && null != data) {
				// The list is created before Gson runs, so a mapping failure returns it empty
				// instead of null.
				list = new ArrayList<UserPicListBean>();
				try {
					UserPicListBean[] temp = gson.fromJson(data,
							UserPicListBean[].class);
					list.addAll(Arrays.asList(temp));
				} catch (Throwable t) {

				}
			}
		}
		return list;
	}

	/**
	 * Adapter over a flat photo list that binds each position with the same full, left-half,
	 * right-half URL choice as initImg.
	 */
	class ImagesAdapter extends BaseAdapter {
		ArrayList<UserPicBean> imagesList = new ArrayList<UserPicBean>();

		ImagesAdapter(ArrayList<UserPicBean> imagesList) {
			this.imagesList = imagesList;
		}

		@Override
		public int getCount() {
			return imagesList.size();
		}

		@Override
		public Object getItem(int position) {
			return imagesList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageViewHolder holder;
			// Inflates and wires a new tile only when no recycled view is given; a recycled view
			// brings its holder back through the tag.
			if (convertView == null) {
				holder = new ImageViewHolder();
				convertView = LayoutInflater.from(UserPictureActivity.this)
						.inflate(R.layout.user_pic_item_layout, null);
				holder.img = (ImageView) convertView
						.findViewById(R.id.activity_img);
				holder.load_img = (GifView) convertView
						.findViewById(R.id.load_img);
				holder.load_img.setGifImage(R.drawable.anim);
				holder.img.setTag(holder.load_img);
				convertView.setTag(holder);
			} else {
				holder = (ImageViewHolder) convertView.getTag();
			}
			// The spinner is shown again on every bind because a recycled view may have hidden it
			// after an earlier load.
			holder.load_img.setVisibility(View.VISIBLE);
			String url;
			if (imagesList.get(position).img_full != null
					&& !imagesList.get(position).img_full.equals("")) {
				url = imagesList.get(position).img_full;
			} else if (imagesList.get(position).img_half_left != null
					&& !imagesList.get(position).img_half_left.equals("")) {
				url = imagesList.get(position).img_half_left;
			} else {
				url = imagesList.get(position).img_half_right;
			}
			if (url != null && !url.equals("")) {
				imageloader.displayImage(url, holder.img, options,
						new SimpleImageLoadingListener() {
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view,
										loadedImage);
								((ImageView) view)
										.setBackgroundResource(0);
								((GifView) view.getTag())
										.setVisibility(View.GONE);
								((ImageView) view).setImageBitmap(loadedImage);
							}
						});
			}
			return convertView;
		}
	}

	/**
	 * Caches a tile's image and spinner so recycled rows skip the findViewById lookups.
	 */
	static class ImageViewHolder {
		private ImageView img;
		private GifView load_img;
	}

}
