/*
 * Binds nearby shop beans to list rows that show a picture, name, address, discount title,
 * spending and distance. The screen width is passed into the constructor rather than measured
 * here, and getView scales both the picture frame and the row height from it. setDatas supplies
 * the list, and each row's tag ends up holding its bean.
 */
package com.zalnelix.phone.android.makeupsecond.product.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.product.bean.NearShopBean;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 附近商家页面 adapter
 */
public class NearShopAdapter extends BaseAdapter {

	private Context context;
	private List<NearShopBean> datas;
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	private int screenWidth;

	/**
	 * witdh is taken as the width in pixels; every size set in getView is derived from it.
	 */
	public NearShopAdapter(Context context,int witdh) {
		super();
		this.context = context;
		datas = new ArrayList<NearShopBean>();
		screenWidth = witdh;
		imageloader = ImageLoader.getInstance();
		// The white_no drawable shows both while loading and on failure; images are cached in
		// memory and on disk.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_no)
				.showImageOnFail(R.drawable.white_no).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();
	}

	/**
	 * Keeps the caller's list reference, not a copy. It must not be null, since getCount reads its
	 * size.
	 */
	public void setDatas(List<NearShopBean> datas) {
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
					R.layout.nearshoplist, null);
		}
		ImageView img = (ImageView) convertView.findViewById(R.id.nearshop_img);
		FrameLayout frame = (FrameLayout) convertView.findViewById(R.id.nearshop_img1);
		TextView shop_name = (TextView) convertView.findViewById(R.id.shop_name);
		TextView shop_address = (TextView) convertView.findViewById(R.id.shop_address);
		TextView discount_title = (TextView) convertView.findViewById(R.id.discount_title);
		TextView consumption = (TextView) convertView.findViewById(R.id.consumption);
		TextView distance = (TextView) convertView.findViewById(R.id.distance);
		
		
		// Each override only calls super, so the loading and failure drawables from options decide
		// what the image shows.
		imageloader.displayImage(datas.get(position).getMain_pic(), img, options, new SimpleImageLoadingListener(){
			
			@Override
			public void onLoadingComplete(String imageUri, View view,
					Bitmap loadedImage) {
				super.onLoadingComplete(imageUri, view, loadedImage);
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view,
					FailReason failReason) {
				super.onLoadingFailed(imageUri, view, failReason);
			}
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				super.onLoadingStarted(imageUri, view);
			}
		});
		
		// The frame is a square at 32% of the width: 1080 pixels gives 345.6, truncated to 345.
		frame.getLayoutParams().height = (int) ( screenWidth*0.32);
		frame.getLayoutParams().width = (int) ( screenWidth*0.32);
		
		shop_name.setText(datas.get(position).get_name());
		shop_address.setText("地址:" + datas.get(position).get_address());
		discount_title.setText(datas.get(position).getDiscount_title());
		consumption.setText("消费:"+datas.get(position).getConsumption());
		// Null and empty distances are both treated as missing. INVISIBLE keeps the view's space
		// in the row layout.
		if(datas.get(position).get_distance() == null || "".equals(datas.get(position).get_distance())){
			distance.setVisibility(View.INVISIBLE);
		}else{
			distance.setVisibility(View.VISIBLE);
			// Integer division drops the remainder, so "2500" shows "2km" and "800" shows "0km". A
			// non-numeric value throws NumberFormatException.
			distance.setText(""+(Integer.parseInt(datas.get(position).get_distance())/1000)+"km");
		}
		
		// The row height is a third of the width, 360 pixels for 1080. It is set again on every
		// call, so recycled rows get the same height.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,screenWidth/3);
		convertView.setLayoutParams(lp);
		convertView.setTag(datas.get(position));
		return convertView;
	}
}
