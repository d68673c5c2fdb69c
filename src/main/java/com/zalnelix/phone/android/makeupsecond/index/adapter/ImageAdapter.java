package com.zalnelix.phone.android.makeupsecond.index.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.index.bean.FilterInfo;

import java.util.List;

/**
 * 滤镜列表：每项是照片加上该滤镜后的缩略图和滤镜名，选中的一项高亮
 */
public class ImageAdapter extends BaseAdapter {

	private static final int THUMB_HEIGHT = 120;

	private Context context;
	private List<FilterInfo> filterArray;
	private Bitmap thumb;
	private AsyncFilterImg asyncFilterImg = new AsyncFilterImg();

	public ImageAdapter(Context context, List<FilterInfo> filterArray, Bitmap originBmp) {
		this.context = context;
		this.filterArray = filterArray;
		if (originBmp != null && originBmp.getHeight() > THUMB_HEIGHT) {
			int width = Math.max(1, originBmp.getWidth() * THUMB_HEIGHT / originBmp.getHeight());
			thumb = Bitmap.createScaledBitmap(originBmp, width, THUMB_HEIGHT, true);
		} else {
			thumb = originBmp;
		}
	}

	/**
	 * 选中第position项，其他项取消选中
	 */
	public void changeStatus(int position) {
		for (int i = 0; i < filterArray.size(); i++) {
			filterArray.get(i).isSelect = i == position;
		}
	}

	@Override
	public int getCount() {
		return filterArray.size();
	}

	/**
	 * 返回该项的滤镜（IImageFilter），原图一项为null
	 */
	@Override
	public Object getItem(int position) {
		return filterArray.get(position).filter;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.gallery_filter, null);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.filter_img);
			holder.name = (TextView) convertView.findViewById(R.id.filter_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FilterInfo info = filterArray.get(position);
		holder.img.setImageResource(info.filterID);
		if (thumb != null) {
			asyncFilterImg.loadDrawable(holder.img, position, info.filter, thumb, null);
		}
		holder.name.setText(info.name);
		convertView.setBackgroundColor(info.isSelect ? Color.parseColor("#FF88D4") : Color.TRANSPARENT);
		return convertView;
	}

	private static class ViewHolder {
		ImageView img;
		TextView name;
	}
}
