/*
 * Grid adapter over a PhotoAibum's items: each cell loads the MediaStore micro thumbnail for the
 * item's id and shows the select mark only when the item is flagged. Views are recycled through a
 * ViewHolder kept in the view tag. The list is read live, so callers change the flags and then
 * call notifyDataSetChanged.
 */
package com.zalnelix.phone.android.makeupsecond.ask.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoAibum;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoItem;

/**
 * 相册中的照片网格，选中的照片显示选中标记
 */
public class PhotoAdappter extends BaseAdapter {

	private Context context;
	private PhotoAibum aibum;

	public PhotoAdappter(Context context, PhotoAibum aibum) {
		this.context = context;
		this.aibum = aibum;
	}

	@Override
	public int getCount() {
		return aibum.getBitList().size();
	}

	@Override
	public Object getItem(int position) {
		return aibum.getBitList().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_gridview_item, null);
			holder = new ViewHolder();
			holder.photo = (ImageView) convertView.findViewById(R.id.photo_img_view);
			holder.select = (ImageView) convertView.findViewById(R.id.photo_select);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		PhotoItem item = (PhotoItem) aibum.getBitList().get(position);
		// Fetches the thumbnail synchronously on every bind; a null result clears the cell's
		// image.
		Bitmap thumb = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(),
				item.getPhotoID(), MediaStore.Images.Thumbnails.MICRO_KIND, null);
		holder.photo.setImageBitmap(thumb);
		// The mark is set on every bind, so a recycled cell never keeps the mark from its previous
		// item.
		holder.select.setVisibility(item.isSelect() ? View.VISIBLE : View.GONE);
		return convertView;
	}

	/**
	 * Caches the two child lookups, so findViewById runs only when a cell is inflated.
	 */
	private static class ViewHolder {
		ImageView photo;
		ImageView select;
	}
}
