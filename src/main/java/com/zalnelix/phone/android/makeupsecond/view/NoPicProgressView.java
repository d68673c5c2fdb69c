package com.zalnelix.phone.android.makeupsecond.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.View;

/**
 * 不用图片的圆角进度条：底色为构造时给的颜色，已完成部分按各段颜色渐变
 */
public class NoPicProgressView extends View {
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mRect = new RectF();
	private final int mBackgroundColor;
	private int[] mSectionColors;
	private float mMaxCount;
	private float mCurrentCount;

	public NoPicProgressView(Context context, String backgroundColor) {
		super(context);
		mBackgroundColor = Color.parseColor(backgroundColor);
	}

	public void setSectionColors(int[] sectionColors) {
		mSectionColors = sectionColors;
		invalidate();
	}

	public void setMaxCount(float maxCount) {
		mMaxCount = maxCount;
		invalidate();
	}

	public void setCurrentCount(float currentCount) {
		mCurrentCount = currentCount;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (10 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float radius = getHeight() / 2f;
		mRect.set(0, 0, getWidth(), getHeight());
		mPaint.setShader(null);
		mPaint.setColor(mBackgroundColor);
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
		if (mMaxCount <= 0 || mSectionColors == null || mSectionColors.length == 0) {
			return;
		}
		mRect.right = getWidth() * Math.max(0, Math.min(1, mCurrentCount / mMaxCount));
		if (mSectionColors.length == 1) {
			mPaint.setColor(mSectionColors[0]);
		} else {
			mPaint.setShader(new LinearGradient(0, 0, mRect.right, 0, mSectionColors, null, Shader.TileMode.CLAMP));
		}
		canvas.drawRoundRect(mRect, radius, radius, mPaint);
	}
}
