/*
 * Subclass of BchatBladeView that adds no behaviour of its own and only offers the two-argument
 * constructor used when inflating from XML.
 */
package com.zalnelix.phone.android.makeupsecond.product.view;

import android.content.Context;
import android.util.AttributeSet;

import com.zalnelix.phone.android.makeupsecond.bchat.view.BchatBladeView;

/**
 * 城市列表的字母索引条
 */
public class CityBladeView extends BchatBladeView {

	public CityBladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
