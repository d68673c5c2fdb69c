/*
 * Left-aligned variant of EcoGalleryOne: passing true makes children keep their own widths and
 * snap with their left edge to the padding.
 */
package com.zalnelix.phone.android.makeupsecond.activity.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 横向画廊：各项按自身宽度并排，停靠在左边，选中项为最左边的一项
 */
public class EcoGalleryLeft extends EcoGalleryOne {

	public EcoGalleryLeft(Context context, AttributeSet attrs) {
		super(context, attrs, true);
	}
}
