/*
 * List adapter that shows followed contacts matching a search keyword, with the keyword drawn in
 * red inside each name. The list, keyword and image loader come in through the constructor and are
 * not changed afterwards. getView reuses recycled rows through a ViewHolder stored as the row's
 * tag, loads the avatar from the contact's icon, and builds a spanned name.
 */
package com.zalnelix.phone.android.makeupsecond.share.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.share.entity.FollowingContact;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * Title: FollowingSearchResultAdapter
 * 
 * Description: 关注的联系人搜索列表适配器
 */
public class FollowingSearchResultAdapter extends BaseAdapter {
	private List<FollowingContact> contacts;
	private Context context;
	private ImageLoader imageLoader;
	private String searchText;// 搜索关键字

	/**
	 * 
	 * @param follows
	 *            关注联系人列表
	 * @param context
	 *            上下文对象
	 * @param searchText
	 *            搜索关键字
	 */
	public FollowingSearchResultAdapter(List<FollowingContact> follows,
			Context context, String searchText, ImageLoader imageLoader) {
		this.contacts = follows;
		this.context = context;
		this.imageLoader = imageLoader;
		this.searchText = searchText;
	}

	@Override
	public int getCount() {
		return contacts.size();
	}

	@Override
	public Object getItem(int position) {
		return contacts.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are only stable while the list order is
		// unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a newly inflated row runs findViewById; a recycled row gets its cached views back
		// from its tag.
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.share_item_list_contact_follow_list, null);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.share_txt_contact_name);
			viewHolder.imgAvatar = (ImageView) convertView
					.findViewById(R.id.share_img_avatar_follow_list);
			viewHolder.layoutCatalog = convertView
					.findViewById(R.id.share_layout_catalog_follow_list);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The catalog header in the shared row layout is always hidden here, because search
		// results are not grouped.
		viewHolder.layoutCatalog.setVisibility(View.GONE);
		FollowingContact contact = contacts.get(position);
		imageLoader.displayImage(contact.getIcon(), viewHolder.imgAvatar);
		// The span uses only the first occurrence of the keyword. For example, the name "abcde"
		// with keyword "cd" gives startIndex 2, and characters 2 to 4 turn red.
		int startIndex = contact.getScreeName().indexOf(searchText);
		SpannableStringBuilder resultText = new SpannableStringBuilder(
				contact.getScreeName());
		// EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge of the highlight out of the red
		// span.
		resultText.setSpan(new ForegroundColorSpan(0xffff0000), startIndex,
				startIndex + searchText.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		viewHolder.tvName.setText(resultText);
		return convertView;
	}

	private static class ViewHolder {
		public TextView tvName;
		public ImageView imgAvatar;
		private View layoutCatalog;
	}
}
