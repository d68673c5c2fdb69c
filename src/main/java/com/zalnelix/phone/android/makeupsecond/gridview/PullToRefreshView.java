package com.zalnelix.phone.android.makeupsecond.gridview;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnelix.phone.android.makeupsecond.user.view.PullToRefreshGridView;

/**
 * 九宫格的下拉刷新视图；isPullToRefresh是下拉刷新的标志：TotiPotentGridView下拉刷新时置为true，调用者取回数据后清掉
 */
public class PullToRefreshView extends PullToRefreshGridView {

	public static boolean isPullToRefresh = false;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
