/*
 * Binds a list of FriendBean objects to rows that show each friend's avatar and nickname. The
 * caller's list is kept by reference, so changes to it appear after the caller notifies the
 * adapter. Avatars are fetched through the BitmapUtils instance passed in.
 */
package com.zalnelix.phone.android.makeupsecond.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.lidroid.xutils.BitmapUtils;
import com.zalnelix.phone.android.makeupsecond.bchat.bean.FriendBean;

import java.util.ArrayList;

public class AboutFriendlistAdapter extends BaseAdapter {
	BitmapUtils bitmapUtils;
	Context context;
	ArrayList<FriendBean> friendlist;
	public AboutFriendlistAdapter(Context context,ArrayList<FriendBean> friendlist,BitmapUtils bitmapUtils) {
		this.context=context;
		this.friendlist=friendlist;
		this.bitmapUtils=bitmapUtils;
	}

	@Override
	public int getCount() {
		return friendlist.size();
	}

	@Override
	public Object getItem(int position) {
		return friendlist.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the item id, so an item's id changes whenever items before
		// it are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FriendHolder fholder=null;
		FriendBean bean=(FriendBean) getItem(position);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		// Rows are recycled: a new row is inflated, and its views are cached in a FriendHolder
		// tag, only when there is no old row to reuse.
		if (convertView==null) {
			fholder=new FriendHolder();
			convertView = inflater.inflate(R.layout.about_list_item, null);
			fholder.nickname_tv=(TextView) convertView.findViewById(com.zalnelix.phone.android.makeup.R.id.friend_tv);
			fholder.avort_img=(ImageView) convertView.findViewById(com.zalnelix.phone.android.makeup.R.id.friend_img);
			convertView.setTag(fholder);
		}else{
			fholder=(FriendHolder) convertView.getTag();
		}
		// Avatar and nickname are set on every call, including for reused rows, so a recycled row
		// does not keep the previous friend's data.
		bitmapUtils.display(fholder.avort_img, bean.avatar);
		fholder.nickname_tv.setText(bean.nickname);
		return convertView;
	}
	class FriendHolder{
		TextView nickname_tv;
		ImageView avort_img;
	}
}
