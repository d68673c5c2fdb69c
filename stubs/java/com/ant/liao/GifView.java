// Replacement for the GifView library: plays a GIF resource through android.graphics.Movie.
package com.ant.liao;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {
	private Movie mMovie;
	private long mStart;

	public GifView(Context context) {
		super(context);
	}

	public GifView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setGifImage(int resId) {
		InputStream in = getResources().openRawResource(resId);
		mMovie = Movie.decodeStream(in);
		try {
			in.close();
		} catch (IOException e) {
		}
		mStart = 0;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (mMovie == null) {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
			return;
		}
		setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec),
				resolveSize(mMovie.height(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mStart == 0) {
			mStart = now;
		}
		int duration = mMovie.duration();
		mMovie.setTime(duration > 0 ? (int) ((now - mStart) % duration) : 0);
		canvas.save();
		canvas.scale(getWidth() / (float) mMovie.width(), getHeight() / (float) mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (duration > 0) {
			invalidate();
		}
	}
}
