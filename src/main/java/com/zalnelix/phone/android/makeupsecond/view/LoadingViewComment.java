/*
 * FrameLayout that stacks a partial copy of a bitmap over a base image. init shows the base image
 * in mLoadImage. setSchedule clips the source bitmap to a percentage of its width, puts the clip
 * in upImage and adds upImage as the top child on first use. startLoading drives setSchedule
 * upward by 1% every 100 ms and calls back once the fraction reaches 1.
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

public class LoadingViewComment extends FrameLayout {
	private ImageView mLoadImage;
	private ImageView upImage;
	private boolean isExist = false;
	private float scalling = 0;
	private float prop = 1;
	private Bitmap bitmap;

	public LoadingViewComment(Context context) {
		super(context);
	}

	public LoadingViewComment(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void setSchedule(float schedule) {
		// Zero is skipped, so upImage stays detached until the first nonzero schedule; 25, for
		// example, reveals the left quarter.
		float f = (schedule / 100);
		if(f!=0){
		upImage.setImageBitmap(clipBitmap(bitmap, f));
		// Added only once; as the later child, it draws on top of mLoadImage.
		if (upImage.getParent() == null) {
			addView(upImage);
		}
		}

		
	}

	
	private void init(Context context) {
		bitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.comment);
		
		mLoadImage = new ImageView(context);
		
		upImage = new ImageView(context);
		Bitmap bit=BitmapFactory.decodeResource(getResources(),
				R.drawable.comment_no);
		mLoadImage.setImageBitmap(bit);
		addView(mLoadImage);
		
		
	}

	public void startLoading(final IUpdateUI callback) {
		Handler loadHandler = new Handler();
		Runnable loadThread = new Runnable() {

			@Override
			public void run() {
				scalling += 0.01F;
				// Draws into upImage over the base image, before scalling is reset.
				setSchedule(scalling * 100);
				if (scalling >= prop) {
					// isExist is never cleared, so a later startLoading call draws one frame and
					// stops.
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
				Bitmap.Config.ARGB_4444);
		return bitmap2;
	}

}
