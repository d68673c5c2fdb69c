/*
 * Binds a list of product beans to rows that show an image, name, effect, price and star bar, plus
 * an optional buy button and a selection checkbox. getView reuses rows through a ViewHolder stored
 * as the row tag. It also stores the row's loading GIF as the image view's tag so the image loader
 * callback can hide it. Ticked rows are tracked in isCheckMap by position, and the matching beans
 * collect in productList for callers to read. A buy click sends an analytics event and then opens
 * BuyWebActivity with the bean's buy_url.
 */
package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductListAdapter extends BaseAdapter {
	private List<ProductListItemBean> totalBeans;
	private Context context;
	private ImageLoader imageloader;
	/**
	 * When false, every row hides the buy button whatever its URL.
	 */
	private boolean isbuy=false;
	private DisplayImageOptions options;
	/**
	 * Positions whose checkbox is ticked. A recycled row's checked state is restored from here,
	 * because the CheckBox itself still shows whichever position last used the view.
	 */
	Map<Integer, Boolean> isCheckMap = new HashMap<Integer, Boolean>();
	/**
	 * Beans the user has ticked, in tick order. Each is added at most once and is removed by
	 * equals when unticked.
	 */
	public ArrayList<ProductListItemBean> productList = new ArrayList<ProductListItemBean>();

	public ProductListAdapter(Context context, List<ProductListItemBean> beans,boolean buy) {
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
					R.layout.product_layout_item_list, null);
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
			holder.cbChoseProduct = (CheckBox)convertView.findViewById(R.id.cb_choseProduct);

			// 加载gif图片
			holder.load_img.setGifImage(R.drawable.anim);
			// The image view carries the GIF so the loader callback, which only receives the image
			// view, can find and hide it.
			holder.imgProductIcon.setTag(holder.load_img);
			convertView.setTag(holder);

		} else {

			holder = (ViewHolder) convertView.getTag();

		}

		// The listener is replaced before setChecked below. Any change event caused by restoring
		// the state then goes to this position and bean, not to the position the recycled view
		// showed before.
		holder.cbChoseProduct.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					isCheckMap.put(position, isChecked);
					if (!productList.contains(bean)) {
						productList.add(bean);
					}
				}else{
					isCheckMap.remove(position);
					if(productList.contains(bean)){
						productList.remove(bean);
					}
				}
			}
		});
		
		if (isCheckMap != null && isCheckMap.containsKey(position)) {
			holder.cbChoseProduct.setChecked(true);
		}
		else{
			holder.cbChoseProduct.setChecked(false);
		}
		
		// Reset on every bind, since a recycled row may have hidden the GIF and shown the button
		// for another bean.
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
		if(isbuy){
			// An empty buy URL keeps the button hidden even in buy mode.
			if (bean.getBuy_url().equals("")) {
				holder.buy_btn.setVisibility(View.GONE);
			} else {
				holder.buy_btn.setVisibility(View.VISIBLE);
			}
		}else{
			holder.buy_btn.setVisibility(View.GONE);
	 	}
		
		
		
		holder.buy_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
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
					// Lets startActivity work when the context is not an Activity.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}

			}
		});

		holder.txtProductName.setText(bean.getName());
		holder.txtProductFunction.setText("功效: " + bean.getFunction());
		holder.txtProductPrice.setText("参考价:￥" + bean.getPrice());

		// Average stars per vote, scaled to a fraction for the bar. For example, a total of "18"
		// over "4" votes gives 18 / 4 / 5 = 0.9.
		float avgVote = Float.parseFloat(bean.getTotalStarCount())
				/ Float.parseFloat(bean.getStarTimes()) / 5;

		// With zero votes the float division above gives NaN or Infinity rather than throwing, so
		// that result is replaced by 0 here.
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
		CheckBox cbChoseProduct;

	}
}
