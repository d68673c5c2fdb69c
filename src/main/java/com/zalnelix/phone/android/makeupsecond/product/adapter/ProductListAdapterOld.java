/*
 * Product list adapter using the product_layout_item_list_nocheckbox layout. Each row shows the
 * image, name, effect, price and star bar. It adds a buy button when buy mode is on and the bean
 * has a non-empty buy URL. Views are recycled through a ViewHolder kept as the row tag, and the
 * loading GIF is stored as the image view's tag so the image loader callback can hide it. Pressing
 * buy sends an analytics event with the stored login user id and the product id, then opens
 * BuyWebActivity with the buy URL.
 */
package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BuyWebActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.view.StartLoadingView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class ProductListAdapterOld extends BaseAdapter {
	private List<ProductListItemBean> totalBeans;
	private Context context;
	private ImageLoader imageloader;
	/**
	 * Fixed at construction; false hides the buy button on every row.
	 */
	private boolean isbuy=false;
	private DisplayImageOptions options;

	public ProductListAdapterOld(Context context, List<ProductListItemBean> beans,boolean buy) {
		this.totalBeans = beans;
		this.context = context;
		imageloader = ImageLoader.getInstance();
		this.isbuy=buy;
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
		final ProductListItemBean bean = totalBeans.get(position);
		ViewHolder holder;

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.product_layout_item_list_nocheckbox, null);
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
			holder.buy_btn = (Button) convertView.findViewById(R.id.but_btn);
			holder.load_img = (GifView)convertView.findViewById(R.id.load_img);

			// 加载gif图片
			holder.load_img.setGifImage(R.drawable.anim);
			// The loader callback receives only the image view, so the GIF is reached through its
			// tag.
			holder.imgProductIcon.setTag(holder.load_img);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}
		// Both are reset on each bind, because a recycled row keeps whatever state the previous
		// bean left.
		holder.load_img.setVisibility(View.VISIBLE);
		holder.buy_btn.setVisibility(View.GONE);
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
		// Debug log of each bound row's buy URL.
		Log.d("ProductListAdapterOld", "bean.getBuy_url()"+bean.getBuy_url());
		if(isbuy){
			
			
			// An empty URL leaves the button hidden; any other value shows it.
			if (bean.getBuy_url().equals("")) {
				holder.buy_btn.setVisibility(View.GONE);
			} else {
				holder.buy_btn.setVisibility(View.VISIBLE);
			}
		}else{
			holder.buy_btn.setVisibility(View.GONE);
	 	}
		
		
		
		// A fresh listener is attached on each bind and captures this row's bean, so a recycled
		// button opens the product it now shows.
		holder.buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					// The event carries the login user id from shared preferences, or an empty
					// string when none is stored, along with the product id.
					EventHook
							.getInstance(context)
							.sendEventMsg(
									"宝贝购买button点击",
									PreferenceUtil
											.getAgency(context).getShared(
													context, "login_userid", ""),
									bean.getId());
					Intent intent = new Intent(context, BuyWebActivity.class);
					intent.putExtra("buy_url", bean.getBuy_url());
					// Needed for startActivity when the context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			}
		});

		holder.txtProductName.setText(bean.getName());
		holder.txtProductFunction.setText("功效: " + bean.getFunction());
		holder.txtProductPrice.setText("参考价:￥" + bean.getPrice());

		// Scales the average star count to a fraction for the bar. For example, "12" total stars
		// over "3" votes gives 12 / 3 / 5 = 0.8.
		float avgVote = Float.parseFloat(bean.getTotalStarCount())
				/ Float.parseFloat(bean.getStarTimes()) / 5;

		// Float division by zero does not throw. With zero votes, the NaN or Infinity computed
		// above is discarded and the bar is set to 0.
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
		Button buy_btn;

	}
}
