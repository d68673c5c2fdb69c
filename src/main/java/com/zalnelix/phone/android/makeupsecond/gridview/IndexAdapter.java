package com.zalnelix.phone.android.makeupsecond.gridview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;

import java.util.List;

/**
 * 收藏文章的网格：每项显示文章的图片（alObjects中的IndexGridItemEntity）
 */
public class IndexAdapter extends MyBaseAdapter {

	private LayoutInflater inflater;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public IndexAdapter(List<ArticalBean> articals, Context context, LayoutInflater inflater) {
		this.inflater = inflater;
	}

	@Override
	public void setAbsListView(AbsListView absListView) {
		this.absListView = absListView;
	}

	@Override
	public void setList(List<Object> alObjects, boolean isAdd) {
		this.alObjects.addAll(alObjects);
		if (isAdd) {
			notifyDataSetChanged();
		}
	}

	@Override
	public void clear() {
		alObjects.clear();
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return alObjects.size();
	}

	@Override
	public Object getItem(int position) {
		return alObjects.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.user_collect_picture_list_item, parent, false);
			imageView = (ImageView) convertView.findViewById(R.id.iv_collect_picture);
			convertView.setTag(imageView);
		} else {
			imageView = (ImageView) convertView.getTag();
		}
		IndexGridItemEntity entity = (IndexGridItemEntity) alObjects.get(position);
		imageView.setImageResource(R.drawable.white_no);
		imageLoader.displayImage(entity.getImageUrl(), imageView);
		return convertView;
	}
}
