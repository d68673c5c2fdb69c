/*
 * FrameLayout that reveals the source bitmap from left to right in upImage, over a base image held
 * in mLoadImage. startLoading draws the clip directly each 100 ms tick instead of going through
 * setSchedule, and setSchedule offers the same drawing for a caller-given percentage. clipBitmap
 * copies the leftmost share of the bitmap's columns into a new bitmap, leaving the other columns
 * as zero pixels.
 */
package com.zalnelix.phone.android.makeupsecond.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalnelix.phone.android.makeup.R;

public class LoadingViewProcess extends FrameLayout {
	private ImageView mLoadImage;
	private ImageView upImage;
	private boolean isExist = false;
	private float scalling = 0;
	private float prop = 1;
	private Bitmap bitmap;

	public LoadingViewProcess(Context context) {
		super(context);
	}

	public LoadingViewProcess(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setSchedule(float schedule) {
		float f = (schedule / 100);
		// A schedule of 0 is skipped, so upImage stays detached until the first nonzero value.
		if(f!=0){
		upImage.setImageBitmap(clipBitmap(bitmap, f));
		if (upImage.getParent() == null) {
			addView(upImage);
		}
		}

		
	}

	
	private void init(Context context) {
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.process);
		
		 mLoadImage = new ImageView(context);
		
		upImage = new ImageView(context);
		Bitmap bit=BitmapFactory.decodeResource(getResources(),
				R.drawable.fillet);
		mLoadImage.setImageBitmap(bit);
		addView(mLoadImage);
		
		
	}

	public void startLoading(final IUpdateUI callback) {
		Handler loadHandler = new Handler();
		Runnable loadThread = new Runnable() {

			@Override
			public void run() {
				scalling += 0.01F;
				// On completion, isExist is set before the draw below, so the last frame uses prop
				// and shows the full bitmap even though scalling was reset to 0. isExist is never
				// cleared afterwards.
				if (scalling >= prop) {
					scalling = 0;
					isExist = true;
					callback.Event("");
				}
				// Draws into upImage, above the base image.
				upImage.setImageBitmap(clipBitmap(bitmap, isExist ? prop : scalling));
				if (upImage.getParent() == null) {
					addView(upImage);
				}

				if (!isExist) {
					loadHandler.postDelayed(this, 100);
				}

			}
		};
		loadHandler.post(loadThread);
	}

	static int height;
	static int width;
  
	
    /**
     * Draws nothing of its own; the child ImageViews are still drawn by dispatchDraw.
     */
    @Override  
    protected void onDraw(Canvas canvas) {  
    }  
	public static Bitmap clipBitmap(Bitmap bitmap, float scalingW) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		Log.d("mytest","h"+h);
		int[] pixels = new int[w * h];
		// Example: w = 80 and scalingW = 0.25 give sw = 20 copied columns per row.
		int sw = (int) (w * scalingW);
		if (sw > w) {
			sw = w;
		}
		bitmap.getPixels(pixels, 0, w, 0, 0, sw, h);
		Bitmap bitmap2 = Bitmap.createBitmap(pixels, 0, w, w, h,
				Bitmap.Config.ARGB_4444);
		
		Log.d("mytest","bitmap2.getHeight();"+bitmap2.getHeight());
		return bitmap2;
	}
	/**
	 * Returns a bitmap of the input's size filled entirely with color; only the input's width and
	 * height shape the result.
	 */
	public static final Bitmap createRGBImage(Bitmap bitmap, int color)
    {
    	
    	int bitmap_w = bitmap.getWidth();  
    	 int bitmap_h = bitmap.getHeight();  
    	
        int[] arrayColor = new int[bitmap_w * bitmap_h];
        int count = 0;
        for (int i = 0; i < bitmap_h; ++i ) {
            for (int j = 0; j < bitmap_w; ++j) {
            	bitmap.getPixel(j, i);
                arrayColor[count] = color;
                count++;
            }
        }
        return Bitmap.createBitmap(arrayColor, bitmap_w, bitmap_h,Bitmap.Config.ARGB_4444);
    }
}
