/*
 * Letter index strip that splits its height into 27 equal slots, one per letter, and draws each
 * letter centered in its slot. A touch maps its y coordinate to a slot, highlights it and calls
 * onLetter, which forwards to the listener. Releasing clears the highlight and calls onLetter with
 * null, which subclasses can override to react to.
 */
package com.zalnelix.phone.android.makeupsecond.bchat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 竖排的#、A到Z字母索引条：按住或滑过某个字母时报告该字母
 */
public class BchatBladeView extends View {

	public interface OnItemClickListener {
		void onItemClick(String s);
	}

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
			"M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mMaxTextSize;
	private OnItemClickListener mListener;
	/**
	 * Index of the highlighted letter, or -1 when untouched; it drives both drawing and the repeat
	 * check in onTouchEvent.
	 */
	private int mChoose = -1;

	public BchatBladeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Caps letter size at 12 scaled pixels, so the cap follows the user's font scale.
		mMaxTextSize = 12 * context.getResources().getDisplayMetrics().scaledDensity;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		mListener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mChoose != -1) {
			// Shades the whole strip while a finger is down.
			canvas.drawColor(0x22000000);
		}
		float slot = (float) getHeight() / LETTERS.length;
		// Text fits within 80 percent of a slot, capped at 12sp: a 540-pixel strip has 20-pixel
		// slots, so text is at most 16 pixels.
		mPaint.setTextSize(Math.min(mMaxTextSize, slot * 0.8f));
		for (int i = 0; i < LETTERS.length; i++) {
			mPaint.setColor(i == mChoose ? 0xFFFF88D4 : 0xFF666666);
			mPaint.setFakeBoldText(i == mChoose);
			// The baseline is the slot top plus half of (slot height + text size), which roughly
			// centres the glyphs; with 20-pixel slots and 16-pixel text, letter 1 sits at baseline
			// 38.
			canvas.drawText(LETTERS[i], getWidth() / 2f, slot * i + (slot + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			// Maps y to a slot by proportion: at height 540, y 45 gives 2.25, truncated to 2,
			// which is "B". Values outside the strip are ignored, and staying in the same slot
			// sends nothing.
			int index = (int) (event.getY() / getHeight() * LETTERS.length);
			if (index >= 0 && index < LETTERS.length && index != mChoose) {
				mChoose = index;
				invalidate();
				onLetter(LETTERS[index]);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mChoose = -1;
			invalidate();
			onLetter(null);
			break;
		}
		// Always consumes the event, so the strip keeps receiving the whole gesture.
		return true;
	}

	// 按住的字母变了时调用，松手时letter为null
	protected void onLetter(String letter) {
		if (letter != null && mListener != null) {
			mListener.onItemClick(letter);
		}
	}
}
