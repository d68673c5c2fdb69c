/*
 * Reveals an image left to right over a fixed background on a timer. startLoading increases
 * scalling on a Handler, each tick redraws mLoadImage with a clipped copy of the decoded drawable,
 * and the callback fires once scalling reaches prop, after which the timer stops.
 */
package com.zalnelix.phone.android.makeupsecond.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zalnelix.phone.android.makeup.R;

public class StartLoadingView extends LinearLayout {

    private Bitmap bitmap;
    private boolean isExist = false;
    private float scalling = 0;
    /**
     * With prop = 5 and steps of 0.01 every 100 ms the run lasts about 500 ticks; the clip is full
     * from scalling 1 on, so the last 400 or so ticks redraw the whole image.
     */
    private float prop = 5;
    private ImageView mLoadImage;

    public StartLoadingView(Context context) {
        super(context);
    }

    public StartLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public void setSchedule(float schedule){
        // Unlike LoadingViewZhuanfa, schedule is taken as a fraction of the width, not a
        // percentage.
        mLoadImage.setImageBitmap(clipBitmap(bitmap, schedule));
    }


    private void init(Context context) {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.start_process_start);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mLoadImage = new ImageView(context);
        mLoadImage.setBackgroundResource(R.drawable.start_process);
        this.addView(mLoadImage);
    }

    public void startLoading(final IUpdateUI callback) {
        final Handler handler = new Handler();
        Runnable stateChangeRunnable = new Runnable() {

            @Override
            public void run() {
                scalling = scalling + 0.01f;
                if (scalling >= prop) {
                    scalling = 0;
                    // Never cleared, so a later startLoading call performs one tick and stops.
                    isExist = true;
                    callback.Event("");
                }
                // Runs after the reset, so the final frame uses scalling 0, leaving fw at 0 and
                // the image fully transparent over the background.
                mLoadImage.setImageBitmap(clipBitmap(bitmap, scalling));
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
        int[] pix = new int[w * h];

        int fw = (int) (w * scalingW);
        if (fw > w) {
            fw = w;
        }
        bitmap.getPixels(pix, 0, w, 0, 0, fw, h);

        Bitmap clippedBitmap = Bitmap.createBitmap(pix, 0, w, w, h, Bitmap.Config.ARGB_8888);
        return clippedBitmap;
    }
}
