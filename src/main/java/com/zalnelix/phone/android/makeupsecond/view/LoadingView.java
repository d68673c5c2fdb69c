/*
 * Horizontal LinearLayout that reveals a bitmap from left to right in an ImageView: clipBitmap
 * copies the leftmost share of the bitmap's columns into a new full-size bitmap, and setSchedule
 * or the timed loop in startLoading displays that clip. setComment, setShare, setZhuanfa and
 * setFawen each swap the source bitmap and add one more ImageView, which mLoadImage then points
 * to, so later frames draw into the newest one.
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

public class LoadingView extends LinearLayout {
    private ImageView mLoadImage;
    /**
     * Set when a run completes and never cleared, so after the first completed run a later
     * startLoading draws one frame and stops.
     */
    private boolean isExist = false;
    private float scalling = 0;
    private float prop = 1;
    private Bitmap bitmap;

    public LoadingView(Context context) {
        super(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void setSchedule(float schedule) {
        // schedule is a percentage: 50 reveals the left half of the bitmap.
        mLoadImage.setImageBitmap(clipBitmap(bitmap, schedule / 100));
    }

    private void init(Context context) {
        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.load_process_start);
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER);
        mLoadImage = new ImageView(context);
        mLoadImage.setBackgroundResource(R.drawable.load_process);
        addView(mLoadImage);
    }

    /**
     * The ImageView added by init is not removed; both stay children, centred side by side.
     */
    public void setComment(Context context){
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.comment);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		mLoadImage = new ImageView(context);
		mLoadImage.setBackgroundResource(R.drawable.comment_no);
		addView(mLoadImage);
	}
    public void setShare(Context context){
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.share);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		mLoadImage = new ImageView(context);
		mLoadImage.setBackgroundResource(R.drawable.share_no);
		addView(mLoadImage);
	}
    
    public void setZhuanfa(Context context){
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.zhuanfa);
		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		mLoadImage = new ImageView(context);
		mLoadImage.setBackgroundResource(R.drawable.zhuafa_no);
		addView(mLoadImage);
	}
    
    public void setFawen(Context context){
		
		bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fawen);

		setOrientation(LinearLayout.HORIZONTAL);
		setGravity(Gravity.CENTER);
		mLoadImage = new ImageView(context);
		mLoadImage.setBackgroundResource(R.drawable.fawen_no);
		addView(mLoadImage);
	}
    
    public void startLoading(final IUpdateUI callback) {
        // The Handler binds to the calling thread's Looper, so each tick and the callback run on
        // that thread; call this from the UI thread.
        Handler loadHandler = new Handler();
        Runnable loadThread = new Runnable() {

            @Override
            public void run() {
                // At 0.01 per 100 ms tick, the bitmap is fully revealed after about 100 ticks,
                // roughly ten seconds.
                scalling += 0.01F;
                if (scalling >= prop) {
                    // scalling is reset before the draw below, so the last frame clips at 0 and
                    // shows none of the bitmap.
                    scalling = 0;
                    isExist = true;
                    callback.Event("");
                }
                mLoadImage.setImageBitmap(clipBitmap(bitmap, scalling));

                if (!isExist) {
                    loadHandler.postDelayed(this, 100);
                }

            }
        };
        loadHandler.post(loadThread);
    }

    public static Bitmap clipBitmap(Bitmap bitmap, float scalingW) {
        int w = bitmap.getWidth(); // 得到图片的宽，高
        int h = bitmap.getHeight();
        // The array starts as zeros, so every column not copied below ends up as fully transparent
        // pixels.
        int[] pixels = new int[w * h];
        // Example: w = 200 and scalingW = 0.35 give sw = 70, so columns 0-69 of each row are
        // copied; the clamp keeps values above 1 from reading past the width.
        int sw = (int) (w * scalingW);
        if (sw > w) {
            sw = w;
        }
        bitmap.getPixels(pixels, 0, w, 0, 0, sw, h);
        Bitmap bitmap2 = Bitmap.createBitmap(pixels, 0, w, w, h, Bitmap.Config.ARGB_8888);
        return bitmap2;
    }

}
