/*
 * Hooks the onLetter callback of BchatBladeView. A letter shows the preview TextView and moves the
 * list; null hides the preview. The list and the text view are both optional and can be set in
 * either order.
 */
package com.zalnelix.phone.android.makeupsecond.share.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zalnelix.phone.android.makeupsecond.bchat.view.BchatBladeView;

/**
 * 联系人列表的字母索引条：按住字母时在TextView中显示它，并把ListView滚到该字母分组；
 * 分组号为字母本身的字符值，由列表的SectionIndexer适配器换成位置
 */
public class SideBar extends BchatBladeView {

	private ListView mListView;
	private TextView mTextView;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setListView(ListView listView) {
		mListView = listView;
	}

	public void setTextView(TextView textView) {
		mTextView = textView;
	}

	@Override
	protected void onLetter(String letter) {
		super.onLetter(letter);
		if (mTextView != null) {
			if (letter != null) {
				mTextView.setText(letter);
			}
			// INVISIBLE rather than GONE, so hiding the preview does not change the layout around
			// it.
			mTextView.setVisibility(letter != null ? View.VISIBLE : View.INVISIBLE);
		}
		if (letter == null || mListView == null) {
			return;
		}
		ListAdapter adapter = mListView.getAdapter();
		if (adapter instanceof SectionIndexer) {
			// charAt(0) widens to its char code, so "B" gives 66, matching the sections of
			// FollowingListAdapter. -1 means the group is absent, and the list stays where it is.
			int position = ((SectionIndexer) adapter).getPositionForSection(letter.charAt(0));
			if (position != -1) {
				mListView.setSelection(position);
			}
		}
	}
}
