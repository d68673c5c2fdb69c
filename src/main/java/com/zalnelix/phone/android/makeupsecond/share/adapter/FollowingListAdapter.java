/*
 * Adapts a list of FollowingContact to rows with an avatar, a name and an optional letter header,
 * recycling views through a ViewHolder kept as the row tag. Section numbers are the char code of
 * the upper-cased first pinyin letter, or '#'. getView therefore shows a header only on the first
 * row of each section, and a letter's char can be passed straight to getPositionForSection. The
 * adapter keeps the caller's list reference, so changes to that list need notifyDataSetChanged.
 */
package com.zalnelix.phone.android.makeupsecond.share.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.share.entity.FollowingContact;
import com.zalnelix.phone.android.makeupsecond.share.util.PingYinUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 
 * Title: FollowingListAdapter
 * 
 * Description: 关注的联系人列表适配器，按拼音首字母分组显示字母标题；列表须已按拼音排好序
 */
public class FollowingListAdapter extends BaseAdapter implements SectionIndexer {
	private List<FollowingContact> contacts;
	private Context context;
	private ImageLoader imageLoader;

	public FollowingListAdapter(List<FollowingContact> follows, Context context) {
		this.contacts = follows;
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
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
			viewHolder.tvCatalog = (TextView) convertView
					.findViewById(R.id.share_txt_catalog_follow_list);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		FollowingContact contact = contacts.get(position);
		// 每组的第一项显示字母标题
		int section = getSectionForPosition(position);
		// getPositionForSection scans from the start, so each row does one pass over the list. For
		// example, with names sorted Bai, Chen, Cui, row 2 finds its section 'C' first at 1 and
		// hides its header.
		if (getPositionForSection(section) == position) {
			viewHolder.layoutCatalog.setVisibility(View.VISIBLE);
			// The section is a char code, so casting it back gives the letter; for example, 67
			// shows C.
			viewHolder.tvCatalog.setText(String.valueOf((char) section));
		} else {
			viewHolder.layoutCatalog.setVisibility(View.GONE);
		}
		imageLoader.displayImage(contact.getIcon(), viewHolder.imgAvatar);
		viewHolder.tvName.setText(contact.getScreeName());
		return convertView;
	}

	/**
	 * 分组为名字拼音的首字母（大写）；不以字母开头的都归到'#'
	 */
	@Override
	public int getSectionForPosition(int position) {
		// An empty pinyin result falls into '#'.
		String pinyin = PingYinUtil.getPingYin(contacts.get(position).getScreeName()).toUpperCase();
		char first = pinyin.length() > 0 ? pinyin.charAt(0) : '#';
		// For example, Zhang becomes ZHANG and gives 'Z' (90), while a name starting with a digit
		// gives '#' (35).
		return first >= 'A' && first <= 'Z' ? first : '#';
	}

	/**
	 * 该字母分组的第一项位置，没有该分组时为-1
	 */
	@Override
	public int getPositionForSection(int section) {
		// Takes the first match, which is the start of the section only because the list is
		// grouped by letter.
		for (int i = 0; i < contacts.size(); i++) {
			if (getSectionForPosition(i) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public Object[] getSections() {
		// No section array is offered; callers work with the char codes directly.
		return null;
	}

	/**
	 * Holds the row's child views, found once at inflation and reused when the row is recycled.
	 */
	private static class ViewHolder {
		public TextView tvName;
		public ImageView imgAvatar;
		public View layoutCatalog;
		public TextView tvCatalog;
	}
}
