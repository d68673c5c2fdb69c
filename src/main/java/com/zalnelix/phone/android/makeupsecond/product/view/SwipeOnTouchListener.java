package com.zalnelix.phone.android.makeupsecond.product.view;

import android.view.View;

/**
 * 滑动
 * 
 */
public interface SwipeOnTouchListener extends View.OnTouchListener {
    /**
     * 返回滑动状态
     */
    boolean isSwiping();
}
