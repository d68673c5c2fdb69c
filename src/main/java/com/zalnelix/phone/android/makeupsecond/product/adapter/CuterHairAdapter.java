/*
 * Binds hair stylist beans to grid cells that show a rounded avatar and a nickname. setDatas
 * supplies the list, and getView reads each bean by position. getView sizes the avatar from the
 * screen width measured once in the constructor, then asks the shared ImageLoader for the avatar.
 * The avatar view carries its cell's ProgressBar as its plain tag, which the load listener reads
 * to show the spinner while loading and hide it on every outcome.
 */
package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.product.activity.NearShopActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.HairCuterBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 周边美发师搜索 adapter
 */
public class CuterHairAdapter extends BaseAdapter {

	private Context context;
	private List<HairCuterBean> datas;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	private int screemwidth;

	public CuterHairAdapter(Context context) {
		super();
		this.context = context;
		datas = new ArrayList<HairCuterBean>();
		imageloader = ImageLoader.getInstance();
		// The context must be a NearShopActivity; any other Context makes this cast throw
		// ClassCastException.
		DisplayMetrics metric = new DisplayMetrics();
		((NearShopActivity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(metric);
		screemwidth = metric.widthPixels;
		// Failed loads show mail_user_icon. Images are cached in memory and on disk, drawn with
		// 90-pixel rounded corners, and decoded as RGB_565 so each pixel takes two bytes.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.mail_user_icon).cacheInMemory(true)
				.displayer(new RoundedBitmapDisplayer(90)).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Keeps the caller's list reference rather than a copy. It must not be null, since getCount
	 * reads its size.
	 */
	public void setDatas(List<HairCuterBean> datas) {
		this.datas = datas;
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.near_shop_grid_haircuter, null);
		}
		convertView.setTag(datas.get(position));
		final ProgressBar probr = (ProgressBar) convertView
				.findViewById(R.id.base_progressbar1);
		ImageView img = (ImageView) convertView.findViewById(R.id.cuter_hed);
		// The plain tag and the tag_first slot are separate, so the ProgressBar and the avatar URL
		// sit side by side on the same view.
		img.setTag(probr);
		img.setTag(R.id.tag_first, datas.get(position).getAvatar());
		// The int product is divided as a double: a 1080-pixel screen gives 2160 / 11.5 = 187.8,
		// truncated to 187. The next line repeats the value so the avatar stays square.
		img.getLayoutParams().height = (int) (screemwidth * 2 / 11.5);
		img.getLayoutParams().width = (int) (screemwidth * 2 / 11.5);
		img.setBackgroundColor(context.getResources().getColor(R.color.touming));

		imageloader.displayImage(datas.get(position).getAvatar(), img,
				options, new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						((ProgressBar) ((ImageView) view).getTag())
								.setVisibility(View.VISIBLE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						((ProgressBar) ((ImageView) view).getTag())
								.setVisibility(View.GONE);

					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						((ProgressBar) ((ImageView) view).getTag())
								.setVisibility(View.GONE);
						String url = (String) ((ImageView) view)
								.getTag(R.id.tag_first);
						// With no avatar URL nothing is loaded, so the cell falls back to
						// user_avar_bg over a mail_user_icon background.
						if (url == null) {
							((ImageView) view)
									.setImageResource(R.drawable.user_avar_bg);
							((ImageView) view)
									.setBackgroundResource(R.drawable.mail_user_icon);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						((ProgressBar) ((ImageView) view).getTag())
								.setVisibility(View.GONE);

					}
				});
		TextView txt = (TextView) convertView.findViewById(R.id.nic_name);
		txt.setText(datas.get(position).getNickname());

		return convertView;
	}
}
