/*
 * Read-only variant of the product list adapter, using the product_layout_item_list_nobuy layout.
 * Each row shows the product image, name, effect, price and star bar, with no buy button or
 * checkbox. Rows are recycled through a ViewHolder kept in the row tag. The loading GIF is kept as
 * the image view's tag so the image loader callback can hide it once the picture arrives. Images
 * load through the shared ImageLoader singleton with memory and disk caching.
 */
package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lidroid.xutils.util.LogUtils;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.view.StartLoadingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ProductListAdapterNoBuy extends BaseAdapter {
	private List<ProductListItemBean> totalBeans;
	private Context context;
	private ImageLoader imageloader;
	/**
	 * Built once in the constructor and shared by every displayImage call.
	 */
	private DisplayImageOptions options;

	public ProductListAdapterNoBuy(Context context, List<ProductListItemBean> beans) {
		this.totalBeans = beans;
		this.context = context;
		imageloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no) // 设置图片下载期间显示的图片
		.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
		.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
		.bitmapConfig(Bitmap.Config.RGB_565)						//不支持透明颜色，此格式的位图可减少一半的内存用量
		.imageScaleType(ImageScaleType.EXACTLY)  //完全匹配View
		.build();
	}

	@Override
	public int getCount() {
		return totalBeans.size();
	}

	@Override
	public Object getItem(int position) {
		return totalBeans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Runs on every row bind and logs the current list size.
		LogUtils.i("ddddddddddd"+totalBeans.size());
		final ProductListItemBean bean = totalBeans.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.product_layout_item_list_nobuy, null);
			holder = new ViewHolder();
			holder.imgProductIcon = (ImageView) convertView
					.findViewById(R.id.img_product_icon);
			holder.txtProductName = (TextView) convertView
					.findViewById(R.id.txt_product_name);
			holder.txtProductFunction = (TextView) convertView
					.findViewById(R.id.txt_product_function);
			holder.txtProductPrice = (TextView) convertView
					.findViewById(R.id.txt_product_price);
			holder.ratingBarStars = (StartLoadingView) convertView
					.findViewById(R.id.process);
			holder.load_img = (GifView)convertView.findViewById(R.id.load_img);

			// 加载gif图片
			holder.load_img.setGifImage(R.drawable.anim);
			// Lets the loader callback reach the GIF from the image view it is given.
			holder.imgProductIcon.setTag(holder.load_img);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		// An earlier load on a recycled row may have hidden the GIF, so it is shown again until
		// this bean's image completes.
		holder.load_img.setVisibility(View.VISIBLE);
		// Only onLoadingComplete is overridden, so the GIF is hidden on success alone. If loading
		// fails, the GIF stays visible.
		imageloader.displayImage(bean.getPic(),
				holder.imgProductIcon,options, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						((GifView) view.getTag()).setVisibility(View.GONE);
						((ImageView) view).setImageBitmap(loadedImage);
						((ImageView) view).setVisibility(View.VISIBLE);

					}
				});
		
		
		holder.txtProductName.setText(bean.getName());
		holder.txtProductFunction.setText("功效: " + bean.getFunction());
		holder.txtProductPrice.setText("参考价:￥" + bean.getPrice());

		// Stars per vote divided by 5 gives the bar fraction. For example, 7 stars over 2 votes
		// gives 7 / 2 / 5 = 0.7.
		float avgVote = Float.parseFloat(bean.getTotalStarCount())
				/ Float.parseFloat(bean.getStarTimes()) / 5;

		// Zero votes make the division give NaN or Infinity without an exception, so 0 is shown
		// instead.
		if (Float.parseFloat(bean.getStarTimes()) == 0) {

			holder.ratingBarStars.setSchedule(0);
		} else {

			holder.ratingBarStars.setSchedule(avgVote);
		}

		return convertView;
	}

	private static class ViewHolder {
		private ImageView imgProductIcon;
		private TextView txtProductName;
		private TextView txtProductFunction;
		private TextView txtProductPrice;
		private StartLoadingView ratingBarStars;
		private GifView load_img;

	}
}
