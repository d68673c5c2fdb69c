/*
 * Shows a static base image and, over it, a left-aligned slice of a second drawable whose width
 * grows on a timer. startLoading raises the shared fraction scalling step by step, setSchedule
 * turns it into a clipped bitmap, and the callback fires once the fraction reaches prop.
 */
package com.zalnelix.phone.android.makeupsecond.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnelix.phone.android.makeup.R;

public class LoadingViewZhuanfa extends FrameLayout {

    private Bitmap bitmap;
    /**
     * Set when the timer finishes and never cleared, so a later startLoading call runs one step
     * and stops.
     */
    private boolean isExist = false;
    private float scalling = 0;
    private float prop = 1;
    private ImageView mLoadImage;

    public LoadingViewZhuanfa(Context context) {
        super(context);
    }

    public LoadingViewZhuanfa(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private ImageView upImage;
    public void setSchedule(float schedule){
        // Schedule is a percentage: 25 gives 0.25, the left quarter. Zero is skipped, and upImage
        // is added above mLoadImage only on the first nonzero call.
        float proportion = schedule / 100;
        if(proportion != 0){
            upImage.setImageBitmap(clipBitmap(bitmap, proportion));
            if (upImage.getParent() == null) {
                this.addView(upImage);
            }
        }
    }


    private void init(Context context) {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zhuanfa);
        mLoadImage = new ImageView(context);
        upImage = new ImageView(context);
        Bitmap bit = BitmapFactory.decodeResource(getResources(), R.drawable.zhuafa_no);
        mLoadImage.setImageBitmap(bit);
        this.addView(mLoadImage);


    }

    public void startLoading(final IUpdateUI callback) {
        // Ticks run on the calling thread's looper. Each adds 0.01 and waits 100 ms, so reaching
        // prop = 1 takes about 100 ticks, roughly 10 seconds.
        final Handler handler = new Handler();
        Runnable stateChangeRunnable = new Runnable() {
            @Override
            public void run() {
                scalling += 0.01f;
                setSchedule(scalling * 100);
                if (scalling >= prop) {
                    scalling = 0;
                    isExist = true;
                    callback.Event("");
                }
                if (!isExist) {
                    handler.postDelayed(this, 100);
                }
            }
        };
        handler.post(stateChangeRunnable);

    }


    // Copies the left scalingW part of the bitmap's width into a new bitmap of the same size.
    public static Bitmap clipBitmap(Bitmap bitmap, float scalingW) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        // Unread pixels stay 0, so columns past fw stay transparent in ARGB_8888.
        int[] pix = new int[w * h];

        // Example: w = 200 and scalingW = 0.25 give fw = 50; fractions above 1 are capped at w.
        int fw = (int) (w * scalingW);
        if (fw > w) {
            fw = w;
        }

        bitmap.getPixels(pix, 0, w, 0, 0, fw, h);
        Bitmap clippedBitmap = Bitmap.createBitmap(pix, 0, w, w, h, Bitmap.Config.ARGB_8888);
        return clippedBitmap;
    }
}
