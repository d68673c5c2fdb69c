/*
 * Slide banner pager that keeps normal swiping and also treats a touch that ends where it began as
 * a tap, opening a screen chosen by the current slide's jump type. onTouchEvent records the raw
 * screen position on down and compares it on up. setdas supplies the AutoImageBean array, indexed
 * by page position, that the tap reads. While a gesture runs, the parent is asked not to
 * intercept, so an enclosing scroll container cannot steal the drag; only a cancel hands
 * interception back. Every event is still passed on to ViewPager.
 */
package com.zalnelix.phone.android.makeupsecond.product.view;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.AskDetail;
import com.zalnelix.phone.android.makeupsecond.product.activity.Html5Activity;
import com.zalnelix.phone.android.makeupsecond.product.activity.NearShopActivity;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.product.bean.AutoImageBean;

public class MyViewpager extends ViewPager {

    /**
     * Used to build and start the Intents opened by a tap; both constructors store it.
     */
    private Context context;
    /**
     * Raw screen coordinates of the last down (old) and up (last) events, truncated to whole
     * pixels. Because they are screen-relative, the comparison is not affected by the pager's own
     * scrolling during a drag.
     */
    private int lastx = 0, lasty = 0, oldx = 0, oldy = 0;
    /**
     * Slide data read by page index on a tap; null until setdas is called.
     */
    private AutoImageBean[] beans;

    public MyViewpager(Context context) {
        super(context);
        this.context = context;
    }

    public MyViewpager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                oldx = (int) event.getRawX();
                oldy = (int) event.getRawY();
                // Claim the gesture from the start, so a vertically scrolling parent does not take
                // it over before paging begins.
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
            float x = event.getRawX();
                float y = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                lastx = (int) event.getRawX();
                // Truncation lets sub-pixel jitter count as a tap: a down at 100.2 and an up at
                // 100.9 both give 100.
                lasty = (int) event.getRawY();
                // a tap without movement opens the target of the current slide
                if (lastx == oldx && oldy == lasty) {
                    // setdas must have been called with an entry for every page before a tap. A
                    // missing or non-numeric jump type, and values outside 1 to 6,
                    // open nothing.
                    int jump_type;
                    try {
                        jump_type = Integer.parseInt(beans[getCurrentItem()].getJump_type());
                    } catch (NumberFormatException e) {
                        jump_type = 0;
                    }
                    // Every target gets the slide's slide_url, each under its own extra key; for
                    // example, jump type 5 sends it as product_id to ProductDetail.
                    switch (jump_type) {
                        case 1:
                            Intent intent1 = new Intent(context, Html5Activity.class);
                            intent1.putExtra("html_url", beans[getCurrentItem()].getSlide_url());
                            context.startActivity(intent1);
                            break;
                        case 2:
                            Intent intent2 = new Intent(context, ActivityDetailActivity.class);
                            intent2.putExtra("activityID", beans[getCurrentItem()].getSlide_url());
                            context.startActivity(intent2);
                            break;
                        case 3:
                            Intent intent3 = new Intent(context, ArticalDetailActivity.class);
                            intent3.putExtra("aid", beans[getCurrentItem()].getSlide_url());
                            context.startActivity(intent3);
                            break;
                        case 4:
                            Intent intent4 = new Intent(context, AskDetail.class);
                            intent4.putExtra("question_id", beans[getCurrentItem()].getSlide_url());
                            context.startActivity(intent4);
                            break;
                        case 5:
                            Intent intent5 = new Intent(context, ProductDetail.class);
                            intent5.putExtra("product_id", beans[getCurrentItem()].getSlide_url());
                            context.startActivity(intent5);
                            break;
                        case 6:
                            Intent intent6 = new Intent(context, NearShopActivity.class);
                            intent6.putExtra("shop_id", beans[getCurrentItem()].getSlide_url());
                            context.startActivity(intent6);
                            break;
                    }
                }
                this.getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancel ends the gesture without an up event, so interception is released here.
                this.getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
    
        // Always forwarded, so tap handling never blocks the page swipe or its settle animation.
        return super.onTouchEvent(event);
    }

    /**
     * Only the reference is stored; later taps read whatever the array holds at that time.
     */
    public void setdas(AutoImageBean[] beans) {
        this.beans = beans;
    }
    
}
