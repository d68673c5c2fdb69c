// Stand-in for the old Umeng SNS share menu adapter: a menu with no items.
package com.umeng.api.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.umeng.api.sns.UMSnsService;

public class ImageAdapter extends BaseAdapter {

	public ImageAdapter(Context context, UMSnsService.SHARE_TO target) {
	}

	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}
}
