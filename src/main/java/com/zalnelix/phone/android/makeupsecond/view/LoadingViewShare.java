/*
 * FrameLayout that stacks a partial copy of the source bitmap over a base image in mLoadImage.
 * setSchedule clips the source to a percentage of its width, shows the clip in upImage and adds
 * upImage as the top child on first use. startLoading feeds setSchedule a value that grows by 1
 * every 100 ms, calls back when it reaches 100 and then stops.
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

public class LoadingViewShare extends FrameLayout {
	private ImageView mLoadImage;
	private ImageView upImage;
	private boolean isExist = false;
	private float scalling = 0;
	private float prop = 1;
	private Bitmap bitmap;

	public LoadingViewShare(Context context) {
		super(context);
	}

	public LoadingViewShare(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setSchedule(float schedule) {
		float f = (schedule / 100);
		// A schedule of 0 is skipped, so upImage stays detached until the first nonzero value; 50
		// reveals the left half.
		if(f!=0){
		upImage.setImageBitmap(clipBitmap(bitmap, f));
		if (upImage.getParent() == null) {
			addView(upImage);
		}
		}

		
	}

	
	private void init(Context context) {
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.shareshare);
		
		mLoadImage = new ImageView(context);
		
		upImage = new ImageView(context);
		Bitmap bit=BitmapFactory.decodeResource(getResources(),
				R.drawable.share_no);
		mLoadImage.setImageBitmap(bit);
		addView(mLoadImage);
		
		
	}

	public void startLoading(final IUpdateUI callback) {
		Handler loadHandler = new Handler();
		Runnable loadThread = new Runnable() {

			@Override
			public void run() {
				// About 100 ticks of 100 ms, roughly ten seconds, reach full width.
				scalling += 0.01F;
				// Reveals the bitmap in upImage above the base image.
				setSchedule(scalling * 100);
				// The check runs after the draw, so the last frame shows the full clip before
				// scalling resets to 0; isExist is never cleared, so a later run draws one frame
				// only.
				if (scalling >= prop) {
					scalling = 0;
					isExist = true;
					callback.Event("");
				}

				if (!isExist) {
					loadHandler.postDelayed(this, 100);
				}

			}
		};
		loadHandler.post(loadThread);
	}

	/**
	 * ARGB_8888 keeps the alpha channel, so the columns that are not copied stay transparent.
	 */
	public static Bitmap clipBitmap(Bitmap bitmap, float scalingW) {
		int w = bitmap.getWidth(); // 得到图片的宽，高
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int sw = (int) (w * scalingW);
		if (sw > w) {
			sw = w;
		}
		bitmap.getPixels(pixels, 0, w, 0, 0, sw, h);
		Bitmap bitmap2 = Bitmap.createBitmap(pixels, 0, w, w, h,
				Bitmap.Config.ARGB_8888);
		return bitmap2;
	}
}
