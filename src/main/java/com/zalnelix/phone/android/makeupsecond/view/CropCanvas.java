package com.zalnelix.phone.android.makeupsecond.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 剪切画布：图片按比例居中显示，上面有一个可拖动的正方形剪切框，框外变暗
 */
public class CropCanvas extends View {
	private final Paint mShadePaint = new Paint();
	private final Paint mBorderPaint = new Paint();
	private final RectF mImageRect = new RectF();
	private final RectF mCropRect = new RectF();
	private Bitmap mBitmap;
	private boolean mDragging;
	private float mLastX;
	private float mLastY;

	public CropCanvas(Context context, AttributeSet attrs) {
		super(context, attrs);
		mShadePaint.setColor(0x99000000);
		mBorderPaint.setColor(Color.WHITE);
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
	}

	public void setBitmap(Bitmap bitmap) {
		mBitmap = bitmap;
		placeImage(getWidth(), getHeight());
		invalidate();
	}

	// 剪切框内的那部分原图
	public Bitmap getSubsetBitmap() {
		if (mBitmap == null || mCropRect.isEmpty()) {
			return null;
		}
		float scale = mBitmap.getWidth() / mImageRect.width();
		int x = (int) ((mCropRect.left - mImageRect.left) * scale);
		int y = (int) ((mCropRect.top - mImageRect.top) * scale);
		int width = Math.max(1, Math.min((int) (mCropRect.width() * scale), mBitmap.getWidth() - x));
		int height = Math.max(1, Math.min((int) (mCropRect.height() * scale), mBitmap.getHeight() - y));
		return Bitmap.createBitmap(mBitmap, x, y, width, height);
	}

	private void placeImage(int width, int height) {
		if (mBitmap == null || width == 0 || height == 0) {
			return;
		}
		float scale = Math.min((float) width / mBitmap.getWidth(), (float) height / mBitmap.getHeight());
		float w = mBitmap.getWidth() * scale;
		float h = mBitmap.getHeight() * scale;
		mImageRect.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
		float half = Math.min(w, h) * 0.4f;
		mCropRect.set(mImageRect.centerX() - half, mImageRect.centerY() - half,
				mImageRect.centerX() + half, mImageRect.centerY() + half);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		placeImage(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mBitmap == null) {
			return;
		}
		canvas.drawBitmap(mBitmap, null, mImageRect, null);
		canvas.drawRect(0, 0, getWidth(), mCropRect.top, mShadePaint);
		canvas.drawRect(0, mCropRect.bottom, getWidth(), getHeight(), mShadePaint);
		canvas.drawRect(0, mCropRect.top, mCropRect.left, mCropRect.bottom, mShadePaint);
		canvas.drawRect(mCropRect.right, mCropRect.top, getWidth(), mCropRect.bottom, mShadePaint);
		canvas.drawRect(mCropRect, mBorderPaint);
	}

	// 拖动剪切框，框不会移出图片
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDragging = mCropRect.contains(event.getX(), event.getY());
			mLastX = event.getX();
			mLastY = event.getY();
			return mDragging;
		case MotionEvent.ACTION_MOVE:
			if (mDragging) {
				float dx = Math.max(mImageRect.left - mCropRect.left,
						Math.min(mImageRect.right - mCropRect.right, event.getX() - mLastX));
				float dy = Math.max(mImageRect.top - mCropRect.top,
						Math.min(mImageRect.bottom - mCropRect.bottom, event.getY() - mLastY));
				mCropRect.offset(dx, dy);
				mLastX = event.getX();
				mLastY = event.getY();
				invalidate();
			}
			return true;
		}
		return true;
	}
}
