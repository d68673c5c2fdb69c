/*
 * Grid adapter that shows each path in dataList as a center-cropped ImageView of the given width
 * and height, reusing recycled ImageViews. The value "camera_default" shows the bundled camera
 * drawable instead of a file.
 */
package com.zalnelix.phone.android.makeupsecond.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;

import java.util.List;

/**
 * 选图的网格：每项是一张本地图片，"camera_default"项显示添加图片的按钮
 */
public class GridImageAdapter extends BaseAdapter {

	private Context context;
	private List<String> dataList;
	private int width;
	private int height;

	public GridImageAdapter(Context context, List<String> dataList, int width, int height) {
		this.context = context;
		this.dataList = dataList;
		this.width = width;
		this.height = height;
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			imageView = new ImageView(context);
			// Size params are set only when a view is created; recycled views keep the size they
			// were created with.
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, height));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		} else {
			imageView = (ImageView) convertView;
		}
		String path = dataList.get(position);
		if ("camera_default".equals(path)) {
			imageView.setImageResource(R.drawable.camera_default);
		} else {
			// Decodes on the calling thread every time a cell is bound, downsampled toward the
			// cell size. RGB_565 uses two bytes per pixel against ARGB_8888's four, and no cache
			// is kept.
			Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromFile(path, width, height, Bitmap.Config.RGB_565);
			imageView.setImageBitmap(bitmap);
		}
		return imageView;
	}
}
