/*
 * Product list adapter that loads images with an xUtils BitmapUtils supplied by the caller,
 * instead of the Universal Image Loader singleton. Rows reuse product_layout_item_list through a
 * ViewHolder kept in the row tag. Only the image, name, effect, price and star bar are filled; the
 * layout's buy button and checkbox are never touched here. The loading GIF rides on the image
 * view's tag so both load callbacks can hide it.
 */
package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.view.StartLoadingView;

import java.util.List;

/**
 * 宝贝列表页适配器
 */
public class TaozhuanListAdapter extends BaseAdapter {
	private List<ProductListItemBean> totalBeans;
	private Context context;
	/**
	 * Provided by the caller and used for every row's image load.
	 */
	private BitmapUtils bitmapUtils;

	public TaozhuanListAdapter(Context context, List<ProductListItemBean> beans, BitmapUtils bitmapUtils) {
		this.totalBeans = beans;
		this.context = context;
		this.bitmapUtils = bitmapUtils;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.product_layout_item_list, null);
			holder = new ViewHolder();
			holder.imgProductIcon = (ImageView) convertView.findViewById(R.id.img_product_icon);
			holder.txtProductName = (TextView) convertView.findViewById(R.id.txt_product_name);
			holder.txtProductFunction = (TextView) convertView.findViewById(R.id.txt_product_function);
			holder.txtProductPrice = (TextView) convertView.findViewById(R.id.txt_product_price);
			holder.ratingBarStars = (StartLoadingView) convertView.findViewById(R.id.process);
			holder.load_img = (GifView)convertView.findViewById(R.id.load_img);

			// 加载gif图片
			holder.load_img.setGifImage(R.drawable.anim);
			// Stored here because the BitmapLoadCallBack receives only the image view.
			holder.imgProductIcon.setTag(holder.load_img);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// Shown again on each bind, since an earlier load on a recycled row may have hidden it.
		holder.load_img.setVisibility(View.VISIBLE);
		ProductListItemBean bean = totalBeans.get(position);
		bitmapUtils.display(holder.imgProductIcon, bean.getPic(), new BitmapLoadCallBack<ImageView>() {
			@Override
			public void onLoadCompleted(ImageView imageView, String uri,
					Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				((GifView) imageView.getTag()).setVisibility(View.GONE);
				imageView.setImageBitmap(bitmap);
				imageView.setVisibility(View.VISIBLE);
			}

			// This override only hides the GIF; it sets nothing on the image view.
			@Override
			public void onLoadFailed(ImageView imageView, String uri, Drawable drawable) {
				((GifView) imageView.getTag()).setVisibility(View.GONE);
			}
		});
		holder.txtProductName.setText(bean.getName());
		holder.txtProductFunction.setText("功效: " + bean.getFunction());
		holder.txtProductPrice.setText("参考价:￥" + bean.getPrice());

		// Fraction for the bar. For example, 9 stars over 3 votes gives 9 / 3 / 5 = 0.6.
		float avgVote = Float.parseFloat(bean.getTotalStarCount()) / Float.parseFloat(bean.getStarTimes()) / 5;

		// With zero votes the division above gives NaN or Infinity without throwing, so 0 is used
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
