/*
 * Reorders grid cells by long-press drag, within a page or across pages. Each touch-down installs
 * an ItemLongClickListener holding that event. Its long click hides the cell under a floating
 * ImageView copy added through WindowManager and starts a looping shake on the other visible
 * cells. Move events go to updateDragPosition, which moves the copy and, after a hold at a page
 * edge, switches page through OnPageListener and the shared DragGridState. On release, finishDrag
 * either hands a cross-page drop to OnItemChangeListener or slides the cells between start and
 * target one step each, then calls DragGridAdapter.exchange when the last slide ends.
 */
package com.zalnelix.phone.android.yaodian.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;


/**
 * 可拖拽排序的GridView
 */
public class DragGrid extends GridView {

	Animation settleAnimation;
	Animation dropAnimation;
	Animation idleAnimation;
	
	/** 拖拽页数偏移 */ 
	int pageOffset; 
	/** 拖拽到最左最右边沿停留时间 */
	int edgeHoldCount = 0; 
	/** 是否已记录偏移量  */ 
	boolean offsetInitialized = false; 
	
	/**
	 * Each half of a shake lasts this many milliseconds. The two rotations hand over to each other
	 * through their listeners, so one full back-and-forth takes 160 ms.
	 */
	private static final int SHAKE_DURATION = 80;
	/**
	 * shakeView picks these amplitudes in turn as shakeCount modulo 5 steps through them, so
	 * neighbouring cells swing by different angles and start in different directions.
	 */
	private static final float SHAKE_ANGLE_1 = 1.8f;
	private static final float SHAKE_ANGLE_2 = -2f;
	private static final float SHAKE_ANGLE_3 = 2f;
	private static final float SHAKE_ANGLE_4 = -1.5f;
	private static final float SHAKE_ANGLE_5 = 1.5f;
	
	/**
	 * Pivot of each shake rotation in pixels, halved and multiplied by scale in shakeView: with
	 * scale 2 the pivot is (90, 110), with scale 1 it is (45, 55).
	 */
	private static final int PIVOT_X_BASE = 90;
	private static final int PIVOT_Y_BASE = 110;
	
	/**
	 * Counts the views shaken since the last drag ended. Release and cancel reset it, so the angle
	 * sequence restarts at SHAKE_ANGLE_1.
	 */
	private int shakeCount = 0;

	/**
	 * 拖动图片的基准偏移 
	 */
	private int offsetBaseY = 66;
	/**
	 * Horizontal base offset in pixels, added to the cell's left edge when placing the floating
	 * copy. offsetBaseY, unlike this one, is multiplied by DragGridState.density.
	 */
	private int offsetBaseX = 22;

	/**
	 * 拖拽开始的位置 
	 */
	private int dragStartPosition;
	/**
	 * 拖拽之前的原始位置 
	 */
	private int originPosition;

	/**
	 * 拖拽之前的左边距 
	 */
	private int downX;
	/**
	 * 拖拽之前的上边距 
	 */
	private int downY;
	/**
	 * 拖拽开始后的偏移值 
	 */
	private int dragOffsetX;
	/**
	 * updateDragPosition subtracts this pair, so the copy moves by x minus the first move's x
	 * rather than x minus downX: with downX 100, a first move at 112 and a current x of 150, the
	 * copy shifts 38 px.
	 */
	private int dragOffsetY;

	/**
	 * 拖拽停止之后的位置
	 */
	private int dragTargetPosition;

	/**
	 * 是否在拖拽状态	 
	 */
	private boolean dragging = false;
	
	/**
	 * 是否在页面分屏 
	 */
	private boolean flipping = false;

	/**
	 * 拖动图片的风格参数 
	 */
	private WindowManager.LayoutParams dragLayoutParams;
	/**
	 * 系统的窗口管理 
	 */
	private android.view.WindowManager windowManager;
	/**
	 * 拖动显示的试图 
	 */
	private ImageView dragImageView;
	/**
	 * 用户拖动的父类 
	 */
	public ViewGroup sourceView;
	/**
	 * 拖拽开始监听 
	 */
	private OnDragStartListener dragStartListener;
	/**
	 * 拖拽结束监听 
	 */
	private OnDragEndListener dragEndListener;
	/**
	 * item切换监听 
	 */
	private OnItemChangeListener itemChangeListener;
	/**
	 * 屏幕切换监听 
	 */
	private OnPageListener pageListener;

	/**
	 * 全局缩放因子 
	 */
	float scale;
	
	/**
	 * 最后一个动画标示 
	 */
	private String lastAnimationTag;

	/**
	 * Only this constructor sets scale, which sets the shake pivot; the XML constructor leaves it
	 * 0.
	 */
	public DragGrid(Context context, float scale) {
		super(context);
		this.scale = scale;
	}
	
	public DragGrid(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 显示拖拽试图 并计算位置
	 * @param bm
	 * @param downX
	 * @param downY
	 */
	private void showDragImage(Bitmap bm, final int downX, final int downY) {
		// The window manager is fetched again on each drag and then used by removeDragImage and
		// updateDragPosition.
		windowManager = (android.view.WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		// The real cell is hidden so only the floating copy is seen. Cancel, restoreSourceView and
		// the same-page paths of finishDrag show it again.
		sourceView.setVisibility(View.GONE);
		// Drops any copy left from an earlier drag, which also fires OnDragEndListener before the
		// new start is reported.
		removeDragImage();
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
		
		int[] location = new int[2];
		sourceView.getLocationOnScreen(location); //拖拽项在屏幕中的绝对坐标  

		dragLayoutParams.x = sourceView.getLeft() + offsetBaseX;
		// offsetBaseY is scaled by density: at density 2, 66 becomes 132, plus 8, so the copy
		// starts 140 px below the cell's top.
		dragLayoutParams.y = sourceView.getTop() + (int) (offsetBaseY * DragGridState.density) + 8;
		
		dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;

		dragImageView = new ImageView(getContext());
		dragImageView.setImageBitmap(bm);
		// Adding the view to the window lets the copy draw above the grid instead of inside it.
		windowManager.addView(dragImageView, dragLayoutParams);
		
		if(dragStartListener != null) {
			dragStartListener.onDragStart();
		}
	}

	/**
	 * 应用图标抖动
	 * @param view
	 */
	private void shakeView(View view) { 
		Animation  alphaAnimation;
		Animation alphaAnimationReverse;
		// Post-increment: the first cell shaken in a drag gets index 0, and the sixth wraps back
		// to 0.
		int currentIndex = (shakeCount++) % 5;
		float degree = 0f;
		if(currentIndex == 0) {
			degree = SHAKE_ANGLE_1;
		} else if(currentIndex == 1) {
			degree = SHAKE_ANGLE_2;
		} else if(currentIndex == 2) {
			degree = SHAKE_ANGLE_3;
		} else if(currentIndex == 3) {
			degree = SHAKE_ANGLE_4;
		} else {
			degree = SHAKE_ANGLE_5;
		}
		// Swings from degree to -degree, and the reverse animation swings back. For example, index
		// 1 rotates from -2° to 2°, then from 2° to -2°.
		alphaAnimation = new RotateAnimation(degree, -degree, PIVOT_X_BASE * scale / 2, PIVOT_Y_BASE * scale / 2);
		alphaAnimation.setDuration(SHAKE_DURATION);
		alphaAnimationReverse = new RotateAnimation(-degree, degree, PIVOT_X_BASE * scale / 2, PIVOT_Y_BASE * scale / 2);
		alphaAnimationReverse.setDuration(SHAKE_DURATION);
		// Each listener starts the other animation on the same view when it ends while
		// grid.dragging is true. The shake therefore loops until the drag ends and stops after the
		// current half.
		alphaAnimation.setAnimationListener(new ShakeAnimationListener(this, alphaAnimation, view,alphaAnimationReverse));
		alphaAnimationReverse.setAnimationListener(new ShakeReverseAnimationListener(this, alphaAnimationReverse, view, alphaAnimation));
		view.startAnimation(alphaAnimation);
	} 
	
	private void removeDragImage() {
		// Repeated calls do nothing after the first, so OnDragEndListener fires once per shown
		// copy.
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView = null;
			if(dragEndListener != null) {
				dragEndListener.onDragEnd();
			}
		}
	}

	/**
	 * 拖拽移动
	 * @param x
	 * @param y
	 */
	private void updateDragPosition(final int x, final int y) {
		if (dragImageView != null) {
			// Places the copy at the cell's start position plus the finger's travel since the
			// first move event, minus pageOffset page widths for each page the drag has switched.
			dragLayoutParams.x = x - downX - dragOffsetX + sourceView.getLeft() + offsetBaseX  - pageOffset * DragGridState.pageWidth;
			dragLayoutParams.y = y - downY - dragOffsetY + sourceView.getTop() + (int) (offsetBaseY * DragGridState.density) + 38;
			windowManager.updateViewLayout(dragImageView, dragLayoutParams);
		}

		// Both branches apply the same edge test: x at or past 20 dp before the right end of the
		// page at pageOffset, or x at or before its left end. Example with pageWidth 480, density
		// 1.5 and pageOffset 0: x >= 450 or x <= 0 counts.
		if (pageOffset > 0) { //向右拖动
			
			if(x >= (pageOffset + 1)* DragGridState.pageWidth - DragGridState.density * 20 || x <= pageOffset * DragGridState.pageWidth) {
				//到达一屏的最左边或者最右边
				if (!DragGridState.pageSwitching) {
					// edgeHoldCount counts consecutive move events spent at an edge. It resets
					// when the finger leaves the edge or while DragGridState.pageSwitching is set.
					edgeHoldCount = edgeHoldCount + 1;
				} else {
					edgeHoldCount = 0;
				}
			} else {
				edgeHoldCount = 0;
			}
			
			// The switch happens on the 11th consecutive edge event. The count restarts, so the
			// next page needs another 11.
			if (edgeHoldCount > 10) {
				edgeHoldCount = 0;
				if(x >= (pageOffset + 1)* DragGridState.pageWidth - DragGridState.density * 20
						&& DragGridState.currentPage < DragGridState.pageCount - 1) {
					// currentPage and pageOffset move together. The right edge advances unless
					// currentPage is already pageCount - 1, and pageSwitching is set here but not
					// cleared in this class.
					DragGridState.pageSwitching = true;
					pageListener.onPageChange(0, ++DragGridState.currentPage);
					pageOffset++;
				} else if(x <= pageOffset * DragGridState.pageWidth && DragGridState.currentPage > 0) {
					DragGridState.pageSwitching = true;
					pageListener.onPageChange(0, --DragGridState.currentPage);
					pageOffset--;
				}
			}
			
		} else {
			if(x >= (pageOffset + 1)* DragGridState.pageWidth - DragGridState.density * 20 || x <= pageOffset * DragGridState.pageWidth) {
				//到达一屏的最左边或者最右边
				if (!DragGridState.pageSwitching) {
					edgeHoldCount = edgeHoldCount + 1;
				} else {
					edgeHoldCount = 0;
				}
			} else {
				edgeHoldCount = 0;
			}
			
			if (edgeHoldCount > 10) {
				edgeHoldCount = 0;
				if(x >= (pageOffset + 1)* DragGridState.pageWidth - DragGridState.density * 20
						&& DragGridState.currentPage < DragGridState.pageCount - 1) {
					DragGridState.pageSwitching = true;
					pageListener.onPageChange(0, ++DragGridState.currentPage);
					pageOffset++;
				} else if(x <= pageOffset * DragGridState.pageWidth && DragGridState.currentPage > 0) {
					DragGridState.pageSwitching = true;
					pageListener.onPageChange(0, --DragGridState.currentPage);
					pageOffset--;
				}
			}
		}
	}
	
	public void setPageListener(
			OnPageListener pageListener) {
		this.pageListener = pageListener;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a floating copy, or with dragStartPosition at -1, events go to normal GridView
		// handling, and a cancel still removes any leftover copy.
		if (dragImageView == null || dragStartPosition == -1) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_CANCEL:
				removeDragImage();
				break;
			default:
				break;
			}
			return super.onTouchEvent(ev);
		}

		int x = (int) ev.getX();
		int y = (int) ev.getY(); 
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!offsetInitialized) { //第一次移动时记录偏移量
				dragOffsetX = x - downX;
				dragOffsetY = y - downY;
				offsetInitialized = true;
			}
			updateDragPosition(x, y);
			break;
		case MotionEvent.ACTION_UP: //放手事件
			// On release, the copy is removed and dragging is cleared before finishDrag looks up
			// the drop cell. Clearing dragging lets the shake loops stop after their current half.
			removeDragImage();
			DragGrid.this.dragging = false;
			
			shakeCount = 0;
			
			flipping = false;
			finishDrag(x, y);
			break;
		case MotionEvent.ACTION_CANCEL:
			removeDragImage();
			DragGrid.this.dragging = false;
			shakeCount = 0;
			flipping = false;
			// Unlike release, cancel clears DragGridState.dragging and pageOffset here and shows
			// the source cell directly, since finishDrag does not run.
			DragGridState.dragging = false;
			pageOffset = 0;
			sourceView.setVisibility(View.VISIBLE);
			break;
		}

		return super.onTouchEvent(ev);
	}
	

	/**
	 * 拖拽停止之后显示动画 完成后的更新位置
	 * @param x
	 * @param y
	 */
	private void finishDrag(int x, int y) {
		sourceView.setDrawingCacheBackgroundColor(Color.TRANSPARENT);
		DragGridState.dragging = false;
		// Maps the finger back onto this grid's own page by removing pageOffset page widths. If no
		// cell lies under it, dragTargetPosition keeps its last value, which the long click set to
		// the start position.
		int currentPosition = pointToPosition(x - pageOffset * DragGridState.pageWidth, y); //查找手指触屏点的view
		if(currentPosition != INVALID_POSITION) {
			dragTargetPosition = currentPosition;
		}
		
		// A drop on another page goes to OnItemChangeListener with the start, target and page
		// offset, and no slide animation runs.
		if(0 != pageOffset) {
			//移动到其他屏
			itemChangeListener.onItemChange(dragStartPosition, dragTargetPosition, pageOffset);
			pageOffset = 0;
			return;
		}
		pageOffset = 0;
		// The target's child index is its adapter position minus the first visible position. Every
		// child needs a tag, since getTag().toString() is called next.
		ViewGroup moveView = (ViewGroup) getChildAt(dragTargetPosition - getFirstVisiblePosition());
		// A target tagged "none" cancels the reorder: only the source cell is shown again.
		if("none".equals(moveView.getTag().toString())) {
			sourceView.setVisibility(View.VISIBLE);
		} else {
			moveView.setVisibility(View.VISIBLE);
			// step is the signed number of cells between start and target; positive means the
			// dragged item moves forward.
			int step = dragTargetPosition - dragStartPosition;
			if (dragStartPosition != originPosition && dragStartPosition == dragTargetPosition) {
				step = 0;
			}
			// Each iteration slides the next neighbour one cell toward the start and advances
			// dragStartPosition by one. The loop therefore ends with dragStartPosition equal to
			// dragTargetPosition.
			for (int i = 0, len = Math.abs(step); i < len; i++) {
				Animation animation = null;
				float toXDelta = 0f;
				float toYDelta = 0f;
				int childCount = 0;
				if(step > 0) {
					childCount = dragStartPosition + 1;
					// Rows are taken as three cells wide (position / 3). Moving from 2 to 4: cell
					// 3 starts a new row, so it slides 2 widths right and 1 height up into column
					// 2 of row 0. Cell 4 shares its row with 3 and slides 1 width left.
					if(dragStartPosition / 3 != childCount / 3) {
						toXDelta = 2;
						toYDelta = -1;
					} else {
						toXDelta = -1;
						toYDelta = 0;
					}
				} else {
					childCount = dragStartPosition - 1;
					// Backward case, mirrored: a cell crossing into the previous row slides 2
					// widths left and 1 height down to the start of the next row. Within a row, a
					// cell slides 1 width right.
					if(dragStartPosition / 3 != childCount / 3) {
						toXDelta = -2;
						toYDelta = 1;
					} else {
						toXDelta = 1;
						toYDelta = 0;
					}
				}
				ViewGroup moveView2 = (ViewGroup) getChildAt(childCount - getFirstVisiblePosition());
				animation = createTranslateAnimation(toXDelta, toYDelta);
				moveView2.startAnimation(animation);
				dragStartPosition = childCount;
				// The slide that reaches the target is remembered by its string form, so
				// MoveAnimationListener runs exchange once, after that slide.
				if(dragStartPosition == dragTargetPosition) {
					lastAnimationTag = animation.toString();
				}
				
				DragGridAdapter currentAdapter = (DragGridAdapter) getAdapter();
				// Every slide gets a listener, but only the one matching lastAnimationTag acts.
				animation.setAnimationListener(new MoveAnimationListener(this, currentAdapter));
			}
		}
	}

	/**
	 * 应用x轴移动的时候 仅移动一格
	 * @param x
	 * @param y
	 * @return
	 */
	public Animation createTranslateAnimation(float x, float y) {
		// Deltas are fractions of the view's own size, so 1 means one cell width or height.
		// Fill-after keeps the cell at its new place until clearAnimation.
		Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, y);
		
		animation.setFillAfter(true);
		animation.setDuration(530L);
		return animation;
	}
	
	/**
	 * 旋转并淡出的消失动画
	 * @param x
	 * @param y
	 * @return
	 */
	public Animation createDisappearAnimation(int x, int y) {
		Animation scale = null, rotate;
		AnimationSet set = new AnimationSet(true);
		// A full turn about the view's centre runs together with a fade to transparent over 550
		// ms; AnimationSet(true) gives both parts one interpolator.
		rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setFillAfter(true);
		rotate.setDuration(550L);
		scale = new AlphaAnimation(1, 0);
		scale.setFillAfter(true);
		scale.setDuration(550L);
		
		set.addAnimation(scale);
		
		set.addAnimation(rotate);
		return set;
	}
	
	/**
	 * 平移、淡入并缩小的出现动画
	 * @param xFrom
	 * @param yFrom
	 * @return
	 */
	public Animation createAppearAnimation(float xFrom, float yFrom) {
		Animation scale = null, alpha, translate;
		float xToDelta = xFrom;
		float yToDelta = yFrom;
		AnimationSet set = new AnimationSet(true);
		// The translation starts and ends at the same offset, so the view is held at (xFrom,
		// yFrom) of its own size. Meanwhile it fades in from 0.1 and shrinks from 1.2 to normal
		// size.
		translate = new TranslateAnimation(Animation.RELATIVE_TO_SELF, xFrom, Animation.RELATIVE_TO_SELF, xToDelta, Animation.RELATIVE_TO_SELF, yFrom,
				Animation.RELATIVE_TO_SELF, yToDelta);
		translate.setFillAfter(true);
		translate.setDuration(550L);
		alpha = new AlphaAnimation(0.1f, 1f);
		alpha.setFillAfter(true);
		alpha.setDuration(550L);
		
		scale = new ScaleAnimation(1.2f, 1, 1.2f, 1);
		scale.setFillAfter(true);	
		scale.setDuration(550L);
		
		set.addAnimation(translate);
		set.addAnimation(alpha);
		
		set.addAnimation(scale);
		return set;
	}
	
	/**
	 * 判断gridview是否有item被长按
	 * 
	 * @param ev
	 */
	public boolean handleTouchDown(MotionEvent ev) {
		// A fresh listener per touch-down keeps that down event, so a long click reads the
		// coordinates of its own gesture.
		setOnItemLongClickListener(new ItemLongClickListener(this, ev));
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Only ACTION_DOWN installs the listener; the intercept result itself is left to GridView.
		return ev.getAction() == MotionEvent.ACTION_DOWN ? handleTouchDown(ev): super.onInterceptTouchEvent(ev);
	}

	public void setOnItemChangeListener(OnItemChangeListener onSwapListener) {
		this.itemChangeListener = onSwapListener;
	}

	/**
	 * Returns the grid to its idle look: it removes the copy, notifying OnDragEndListener if one
	 * was shown, and shows the source cell.
	 */
	public void restoreSourceView() {
		removeDragImage();
		if (sourceView != null) {
			sourceView.setVisibility(View.VISIBLE);
		}
	}

	public void setDragEndListener(OnDragEndListener dragEndListener) {
		this.dragEndListener = dragEndListener;
	}

	public void setDragStartListener(OnDragStartListener dragStartListener) {
		this.dragStartListener = dragStartListener;
	}
	
	boolean longFlag;
	public void setLongFlag(boolean longFlag) {
		this.longFlag = longFlag;
	}

	/** Told when a floating copy of a cell appears. */
	public interface OnDragStartListener {
		void onDragStart();
	}

	/** Told when the floating copy goes away. */
	public interface OnDragEndListener {
		void onDragEnd();
	}

	/** Told when a cell is dropped pageOffset pages away from its own page. */
	public interface OnItemChangeListener {
		void onItemChange(int from, int to, int pageOffset);
	}

	/** Told when a drag (or a pager) moves to another page. */
	public interface OnPageListener {
		void onPageChange(int from, int to);
	}

	/** The grid's adapter, which moves the item at from to to when a drag ends on the same page. */
	public interface DragGridAdapter {
		void exchange(int from, int to);
	}

	/**
	 * A long press on a cell starts its drag: the cell is hidden under a floating copy drawn from it,
	 * and the other cells shake until the finger is lifted.
	 */
	static class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		private final DragGrid grid;
		private final MotionEvent ev;

		ItemLongClickListener(DragGrid grid, MotionEvent ev) {
			this.grid = grid;
			this.ev = ev;
		}

		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			grid.downX = (int) ev.getX();
			grid.downY = (int) ev.getY();
			// All three positions start equal. finishDrag moves dragStartPosition toward the
			// target, while originPosition stays put for the adapter exchange.
			grid.dragStartPosition = grid.originPosition = grid.dragTargetPosition = position;
			grid.offsetInitialized = false;
			grid.sourceView = (ViewGroup) view;
			// The drawing cache is copied and then destroyed. When no cache is available, a blank
			// bitmap of at least 1×1 px stands in so the drag still proceeds.
			view.setDrawingCacheEnabled(true);
			Bitmap cache = view.getDrawingCache();
			Bitmap bm = cache == null ? Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
					Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(cache);
			view.destroyDrawingCache();
			// The instance flag keeps the shake loops running; the copy in DragGridState is reset
			// on release and cancel.
			grid.dragging = true;
			DragGridState.dragging = true;
			grid.showDragImage(bm, grid.downX, grid.downY);
			// Only the grid's current children are shaken; the pressed cell is skipped.
			for (int i = 0; i < grid.getChildCount(); i++) {
				if (grid.getChildAt(i) != view) {
					grid.shakeView(grid.getChildAt(i));
				}
			}
			// Returning true consumes the long press, so no item click follows.
			return true;
		}
	}

	/** The last cell that slides into place ends the move: the adapter then moves the dragged item. */
	static class MoveAnimationListener implements Animation.AnimationListener {
		private final DragGrid grid;
		private final DragGridAdapter adapter;

		MoveAnimationListener(DragGrid grid, DragGridAdapter adapter) {
			this.grid = grid;
			this.adapter = adapter;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// exchange uses originPosition because by now dragStartPosition has been advanced to
			// the target.
			if (animation.toString().equals(grid.lastAnimationTag)) {
				adapter.exchange(grid.originPosition, grid.dragTargetPosition);
				for (int i = 0; i < grid.getChildCount(); i++) {
					// Clearing animations drops the fill-after offsets, so the cells show at the
					// positions the adapter now gives them.
					grid.getChildAt(i).clearAnimation();
				}
				grid.sourceView.setVisibility(View.VISIBLE);
			}
		}
	}

	/** One half of a cell's shake: while a drag lasts it hands over to the other half. */
	static class ShakeAnimationListener implements Animation.AnimationListener {
		private final DragGrid grid;
		private final Animation self;
		private final View view;
		private final Animation next;

		ShakeAnimationListener(DragGrid grid, Animation self, View view, Animation next) {
			this.grid = grid;
			this.self = self;
			this.view = view;
			this.next = next;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Once the drag ends, this half finishes and the loop stops.
			if (grid.dragging) {
				view.startAnimation(next);
			}
		}
	}

	/** The other half of a cell's shake. */
	static class ShakeReverseAnimationListener extends ShakeAnimationListener {
		/**
		 * Behaves like ShakeAnimationListener; shakeView attaches it to the reverse half.
		 */
		ShakeReverseAnimationListener(DragGrid grid, Animation self, View view, Animation next) {
			super(grid, self, view, next);
		}
	}
}
