package com.zalnelix.phone.android.makeupsecond.index.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 可拖动排序的ListView：长按一行后拖到新位置松手，调用DropListener.drop(from, to)；
 * 把一行横向划开三分之一宽以上，调用RemoveListener.remove(which)
 */
public class DragSortListView extends ListView {

	public interface DropListener {
		void drop(int from, int to);
	}

	public interface RemoveListener {
		void remove(int which);
	}

	private static final int IDLE = 0;
	private static final int PRESSED = 1;
	private static final int DRAGGING = 2;
	private static final int SWIPING = 3;

	private final int mTouchSlop;
	private final Paint mFloatPaint = new Paint();
	private final Runnable mStartDrag = new Runnable() {
		@Override
		public void run() {
			startDrag();
		}
	};
	private DropListener mDropListener;
	private RemoveListener mRemoveListener;
	private int mState = IDLE;
	private int mFrom = INVALID_POSITION;
	private View mItem;
	private Bitmap mFloat;
	private int mFloatOffset;
	private float mDownX;
	private float mDownY;
	private float mY;

	public DragSortListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mFloatPaint.setAlpha(180);
	}

	public void setDropListener(DropListener listener) {
		mDropListener = listener;
	}

	public void setRemoveListener(RemoveListener listener) {
		mRemoveListener = listener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return handleTouch(ev) || super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (handleTouch(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	// 返回true表示这次触摸已成为拖动或横划，由本视图处理
	private boolean handleTouch(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			removeCallbacks(mStartDrag);
			mState = IDLE;
			mDownX = x;
			mDownY = mY = y;
			mFrom = pointToPosition((int) x, (int) y);
			if (mFrom != INVALID_POSITION) {
				mItem = getChildAt(mFrom - getFirstVisiblePosition());
				mState = PRESSED;
				postDelayed(mStartDrag, ViewConfiguration.getLongPressTimeout());
			}
			break;
		case MotionEvent.ACTION_MOVE:
			mY = y;
			if (mState == PRESSED) {
				float dx = x - mDownX;
				float dy = y - mDownY;
				if (mRemoveListener != null && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)) {
					removeCallbacks(mStartDrag);
					mState = SWIPING;
					cancelList();
				} else if (Math.abs(dx) > mTouchSlop || Math.abs(dy) > mTouchSlop) {
					removeCallbacks(mStartDrag);
					mState = IDLE;
				}
			}
			if (mState == SWIPING) {
				mItem.scrollTo((int) (mDownX - x), 0);
			} else if (mState == DRAGGING) {
				if (y < getHeight() / 8) {
					smoothScrollBy(-mItem.getHeight() / 2, 100);
				} else if (y > getHeight() * 7 / 8) {
					smoothScrollBy(mItem.getHeight() / 2, 100);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(mStartDrag);
			boolean up = (ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP;
			if (mState == SWIPING) {
				mItem.scrollTo(0, 0);
				if (up && Math.abs(x - mDownX) > getWidth() / 3) {
					mRemoveListener.remove(mFrom);
				}
			} else if (mState == DRAGGING) {
				endDrag(up ? positionAt(y) : mFrom);
			}
			boolean handled = mState == SWIPING || mState == DRAGGING;
			mState = IDLE;
			return handled;
		}
		return mState == SWIPING || mState == DRAGGING;
	}

	private void startDrag() {
		if (mState != PRESSED || mItem == null || mItem.getWidth() == 0 || mItem.getHeight() == 0) {
			return;
		}
		mState = DRAGGING;
		mFloat = Bitmap.createBitmap(mItem.getWidth(), mItem.getHeight(), Bitmap.Config.ARGB_8888);
		mItem.draw(new Canvas(mFloat));
		mFloatOffset = (int) mDownY - mItem.getTop();
		performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
		if (getParent() != null) {
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		cancelList();
		invalidate();
	}

	private void endDrag(int to) {
		mFloat.recycle();
		mFloat = null;
		invalidate();
		if (to != mFrom && to != INVALID_POSITION && mDropListener != null) {
			mDropListener.drop(mFrom, to);
		}
	}

	// 松手处对应的行；在最后一行之下算作最后一行
	private int positionAt(float y) {
		int count = getChildCount();
		if (count == 0) {
			return INVALID_POSITION;
		}
		for (int i = 0; i < count; i++) {
			if (y < getChildAt(i).getBottom()) {
				return Math.min(getFirstVisiblePosition() + i, getCount() - 1);
			}
		}
		return Math.min(getLastVisiblePosition(), getCount() - 1);
	}

	// 让列表放弃这次按下（它自己的点击、长按和按下状态）；按在行内控件上时，拦截后控件会收到取消
	private void cancelList() {
		MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, mDownX, mDownY, 0);
		super.onTouchEvent(cancel);
		cancel.recycle();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mFloat != null) {
			canvas.drawBitmap(mFloat, mItem.getLeft(), mY - mFloatOffset, mFloatPaint);
		}
	}
}
