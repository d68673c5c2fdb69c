/*
 * Draws a row of outlined circles, one per view of the attached ViewFlow (three when none is
 * attached), and a filled circle whose position follows the flow's horizontal scroll. setViewFlow
 * attaches the flow, which then reports scrolling through onScrolled. onScrolled stores the offset
 * and the flow width and redraws, and onDraw turns that offset into the filled circle's x.
 * Measured size fits exactly that row unless the parent fixes it.
 */
package com.zalnelix.phone.android.makeup;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;


public class CircleFlowIndicator extends View implements FlowIndicator {

	// 每个圆圈的半径
	private int radius = 4;
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);// 默认的画笔颜色和填充颜色
	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewFlow viewFlow;
	/**
	 * Horizontal scroll of the ViewFlow and the flow's width, both set by onScrolled; together
	 * they place the filled circle.
	 */
	private int scrollOffset = 0;
	private int viewWidth = 0;

	public CircleFlowIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CircleFlowIndicator);

		int defaultFillColor = -65408;// 0xFFff0080;
		int defaultStrokeColor = -7434610;// 0xFF8e8e8e;

		// 接收在xml中的设置的属性值，在下方的applyColors中设置画笔颜色和填充颜色
		int fillColor = a.getColor(0, defaultFillColor);
		int strokeColor = a.getColor(1, defaultStrokeColor);
		// Styleable entries 0, 1 and 2 are read as fill colour, stroke colour and radius, with the
		// defaults above when unset.
		radius = a.getInt(2, 4);
		applyColors(fillColor, strokeColor);
	}

	public CircleFlowIndicator(Context context) {
		super(context);
		applyColors(-1, -1);
	}

	// 测量宽度
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// The parent has determined an exact size for the child.
		if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			// Width fits count circles of diameter 2r with gaps of r plus one pixel, e.g. 3
			// circles of radius 4 give 24 + 8 + 1 = 33 plus padding; AT_MOST caps it.
			int count = 3;// 默认值
			if (viewFlow != null) {
				count = viewFlow.getViewsCount();
			}

			// 最小的宽度
			result = getPaddingLeft() + getPaddingRight()
					+ (count * 2 * radius) + (count - 1) * radius + 1;

			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	// 设置画笔颜色和填充颜色
	private void applyColors(int fillColor, int strokeColor) {
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setColor(strokeColor);

		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(fillColor);
	}

	// 测量高度
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told how big to be
			result = specSize;
		} else {
			result = getPaddingTop() + getPaddingBottom() + radius * 2 + 1;

			if (specMode == MeasureSpec.AT_MOST) {
				// Respect AT_MOST value if that was what is called for by
				// measureSpec
				result = Math.min(result, specSize);
			}
		}

		return result;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		int count = 3;
		if (viewFlow != null) {
			count = viewFlow.getViewsCount();
		}

		// Circle centres sit 3r apart starting at padding plus r, matching the measured width.
		for (int iLoop = 0; iLoop < count; iLoop++) {
			canvas.drawCircle(getPaddingLeft() + radius + iLoop
					* (radius * 2 + radius), getPaddingTop() + radius, radius,
					strokePaint);
		}

		float cx = 0;
		if (viewWidth != 0) {
			// Integer arithmetic: one full flow width of scroll moves the dot by 3r, e.g. offset
			// 480, width 480, radius 4 gives 12. The result is truncated before it becomes a
			// float. A zero width keeps the dot on the first circle.
			cx = scrollOffset * (radius * 2 + radius) / viewWidth;
		}
		canvas.drawCircle(cx + (getPaddingLeft() + radius), getPaddingTop()
				+ radius, radius, fillPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(measureWidth(widthMeasureSpec),
				measureHeight(heightMeasureSpec));
	}

	public void setFillColor(int fillColor) {
		fillPaint.setColor(fillColor);
		invalidate(); // 刷新
	}

	public void setStrokeColor(int strokeColor) {
		strokePaint.setColor(strokeColor);
		invalidate();
	}

	@Override
	public void onSwitched(View view, int position) {
	}

	@Override
	public void onScrolled(int h, int v, int oldh, int oldv) {
		scrollOffset = h;
		// onScrolled needs setViewFlow to have run first, since it reads viewFlow's width each
		// time.
		viewWidth = viewFlow.getWidth();
		// 刷新
		invalidate();
	}

	@Override
	public void setViewFlow(ViewFlow view) {
		viewFlow = view;
		viewWidth = viewFlow.getWidth();
		// 刷新
		invalidate();
	}
}
