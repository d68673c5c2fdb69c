package com.zalnelix.phone.android.makeupsecond.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnelix.phone.android.makeupsecond.bchat.view.BchatBladeView;

/**
 * 品牌列表的#、A到Z字母索引条
 */
public class BladeView extends BchatBladeView {

	public BladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
