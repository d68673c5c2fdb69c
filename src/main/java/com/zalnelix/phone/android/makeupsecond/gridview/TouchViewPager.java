/*
 * A ViewPager that records the x position of the last down touch. If the inherited intercept logic
 * throws IllegalArgumentException, it declines to intercept instead of letting the exception
 * escape.
 */
package com.zalnelix.phone.android.makeupsecond.gridview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class TouchViewPager extends ViewPager{
    private float downX = 0;
    public TouchViewPager(Context context) {
        super(context);
    }

    public TouchViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret ;
        try {
        // This is recorded before delegating, so getDownX reflects this gesture even when the
        // super call throws.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
        	downX = ev.getX();
        }
        ret = super.onInterceptTouchEvent(ev);
        }catch (IllegalArgumentException e) {
        	ret = false;
		}
        return ret;
    }
    
    public float getDownX() {
    	return downX;
    }

}
