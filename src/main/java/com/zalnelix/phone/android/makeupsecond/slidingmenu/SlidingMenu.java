/*
 * Stacks three FrameLayouts at full height: the behind and secondary menus underneath, and the
 * above content on top. aboveX, the content's horizontal offset, is the shared state. slideTo
 * picks a target through targetX and animates there with the Scroller; computeScroll applies each
 * frame through moveAbove; touch drags call moveAbove directly. moveAbove also shows whichever
 * menu the content has uncovered. onLayout resets aboveX to the target whenever no animation or
 * drag is running, so a relayout snaps to the resting position.
 */
package com.zalnelix.phone.android.makeupsecond.slidingmenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * Content that slides sideways over a menu (behind view) and a secondary menu. Mode 0 puts the menu
 * on the left, 1 on the right, 2 puts the menu on the left and the secondary menu on the right.
 * Touch mode 0 drags the content from its edge, 1 from anywhere, 2 not at all. A menu is shown only
 * while the content is moved away from it.
 */
public class SlidingMenu extends FrameLayout {

	private static final int LEFT = 0;
	private static final int RIGHT = 1;
	private static final int LEFT_RIGHT = 2;

	private static final int TOUCHMODE_MARGIN = 0;
	private static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int SHOW_CONTENT = 0;
	private static final int SHOW_MENU = 1;
	private static final int SHOW_SECONDARY = 2;

	private static final int DURATION = 250;
	private static final int MARGIN_DP = 20;

	public interface OnOpenListener {
		public void onOpen();
	}

	private final FrameLayout behind;
	private final FrameLayout secondary;
	private final FrameLayout above;
	private final Scroller scroller;
	private final int touchSlop;
	private final int margin;

	private int mode = LEFT;
	private int touchModeAbove = TOUCHMODE_MARGIN;
	/**
	 * Gap left beside an open menu; menuWidth becomes the view width minus this unless behindWidth
	 * is set.
	 */
	private int behindOffset;
	/**
	 * -1 means unset; setBehindOffset resets it so the offset takes effect.
	 */
	private int behindWidth = -1;
	/**
	 * Width of both menus and the distance the content travels to open one; recomputed on every
	 * measure.
	 */
	private int menuWidth;
	/**
	 * Resting state, one of SHOW_CONTENT, SHOW_MENU or SHOW_SECONDARY. It changes when a slide
	 * starts, not when the slide's animation ends.
	 */
	private int showing = SHOW_CONTENT;
	/**
	 * Current left offset of the content: positive uncovers the left side, negative the right.
	 */
	private int aboveX;
	private OnOpenListener secondaryOnOpenListener;

	/**
	 * tracking means the gesture began where this view may handle it; dragging means it has passed
	 * the slop and now moves the content.
	 */
	private boolean tracking;
	private boolean dragging;
	private float downX;
	private float downY;
	/**
	 * Offset at the start of the drag; the finger's movement is added to it.
	 */
	private int downAboveX;

	public SlidingMenu(Context context) {
		super(context);
		behind = new FrameLayout(context);
		secondary = new FrameLayout(context);
		above = new FrameLayout(context);
		// The menus start hidden; after this, moveAbove alone decides their visibility.
		behind.setVisibility(View.INVISIBLE);
		secondary.setVisibility(View.INVISIBLE);
		addView(behind);
		addView(secondary);
		// Added last so the content draws above the menus and gets touches first.
		addView(above);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 20dp rounded to pixels; for example, density 2.0 gives 40.5, which becomes 40.
		margin = (int) (MARGIN_DP * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public void setContent(View view) {
		above.removeAllViews();
		above.addView(view);
	}

	public void setMenu(int res) {
		setMenu(LayoutInflater.from(getContext()).inflate(res, behind, false));
	}

	public void setMenu(View view) {
		behind.removeAllViews();
		behind.addView(view);
	}

	public void setSecondaryMenu(int res) {
		secondary.removeAllViews();
		secondary.addView(LayoutInflater.from(getContext()).inflate(res, secondary, false));
	}

	public void setMode(int mode) {
		// Switching mode closes any open menu at once, without animation.
		if (this.mode == mode) {
			return;
		}
		this.mode = mode;
		scroller.abortAnimation();
		showing = SHOW_CONTENT;
		moveAbove(0);
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		touchModeAbove = touchMode;
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		// Clearing behindWidth makes onMeasure use the width minus this offset.
		behindWidth = -1;
		requestLayout();
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
		requestLayout();
	}

	public void setSecondaryOnOpenListner(OnOpenListener listener) {
		secondaryOnOpenListener = listener;
	}

	public boolean isMenuShowing() {
		return showing != SHOW_CONTENT;
	}

	public void showContent() {
		slideTo(SHOW_CONTENT);
	}

	public void showMenu() {
		slideTo(SHOW_MENU);
	}

	public void showSecondaryMenu() {
		if (mode == LEFT_RIGHT) {
			slideTo(SHOW_SECONDARY);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}

	private void slideTo(int show) {
		// Worked out before showing changes, so the listener fires only on a move into the
		// secondary menu, as the animation starts.
		boolean opensSecondary = show == SHOW_SECONDARY && showing != SHOW_SECONDARY;
		showing = show;
		int target = targetX();
		// With no size yet there is nothing to animate across, so the content jumps; onLayout
		// recomputes the target once sizes exist.
		if (getWidth() == 0) {
			moveAbove(target);
		} else {
			// The animation starts from the current offset, so a slide begun mid-drag or
			// mid-animation continues from where the content is.
			scroller.startScroll(aboveX, 0, target - aboveX, 0, DURATION);
			invalidate();
		}
		if (opensSecondary && secondaryOnOpenListener != null) {
			secondaryOnOpenListener.onOpen();
		}
	}

	private int targetX() {
		if (showing == SHOW_MENU) {
			// For example, menuWidth 600 gives 600 for the menu, or -600 in mode 1; the secondary
			// menu also gives -600.
			return mode == RIGHT ? -menuWidth : menuWidth;
		}
		if (showing == SHOW_SECONDARY) {
			return -menuWidth;
		}
		return 0;
	}

	private View leftMenu() {
		// In mode 1, behind is the right-hand menu, so there is no left menu.
		return mode == RIGHT ? null : behind;
	}

	private View rightMenu() {
		if (mode == RIGHT) {
			return behind;
		}
		return mode == LEFT_RIGHT ? secondary : null;
	}

	private void moveAbove(int x) {
		// offsetLeftAndRight moves by the difference only, so aboveX must always match the
		// content's real offset.
		above.offsetLeftAndRight(x - aboveX);
		aboveX = x;
		View left = leftMenu();
		View right = rightMenu();
		// A menu is visible only while the content is moved away from its side; for example, x =
		// 50 in mode 0 shows behind.
		behind.setVisibility((behind == left && x > 0) || (behind == right && x < 0) ? View.VISIBLE : View.INVISIBLE);
		secondary.setVisibility(secondary == right && x < 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			moveAbove(scroller.getCurrX());
			// Keeps frames coming until the Scroller finishes.
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(0, widthMeasureSpec);
		int height = getDefaultSize(0, heightMeasureSpec);
		setMeasuredDimension(width, height);
		// For example, width 1080 with offset 200 and no behindWidth gives 880; the result is
		// clamped to 0..width.
		menuWidth = Math.max(0, Math.min(width, behindWidth >= 0 ? behindWidth : width - behindOffset));
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		int menuSpec = MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY);
		behind.measure(menuSpec, heightSpec);
		secondary.measure(menuSpec, heightSpec);
		above.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int width = r - l;
		int height = b - t;
		// During an animation or drag, aboveX holds the live position and is kept.
		if (scroller.isFinished() && !dragging) {
			aboveX = targetX();
		}
		if (mode == RIGHT) {
			behind.layout(width - menuWidth, 0, width, height);
		} else {
			behind.layout(0, 0, menuWidth, height);
		}
		// The secondary menu always sits at the right edge; moveAbove shows it only in mode 2.
		secondary.layout(width - menuWidth, 0, width, height);
		above.layout(aboveX, 0, aboveX + width, height);
		// The content is already at aboveX, so this moves it by zero and only refreshes menu
		// visibility.
		moveAbove(aboveX);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTracking(ev);
			// Takes the down only when a menu is open and the touch lands on the content. A tap
			// there then closes the menu instead of reaching the content's children.
			return tracking && isMenuShowing();
		case MotionEvent.ACTION_MOVE:
			// Children keep the gesture until it turns into a horizontal drag.
			return tracking && startDrag(ev);
		default:
			// Any other action ends tracking, including up, cancel and extra pointers.
			tracking = false;
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			startTracking(ev);
			// Reached when no child took the down; returning false drops the rest of the gesture.
			return tracking;
		case MotionEvent.ACTION_MOVE:
			if (tracking && (dragging || startDrag(ev))) {
				// The content follows the finger from where the drag began, clamped to the range
				// allowed.
				moveAbove(clampX(downAboveX + (int) (ev.getX() - downX)));
			}
			return tracking;
		case MotionEvent.ACTION_UP:
			if (tracking) {
				release();
			}
			tracking = false;
			dragging = false;
			return true;
		case MotionEvent.ACTION_CANCEL:
			if (tracking) {
				// On cancel the content returns to the resting state it had.
				slideTo(showing);
			}
			tracking = false;
			dragging = false;
			return true;
		default:
			return tracking;
		}
	}

	private void startTracking(MotionEvent ev) {
		downX = ev.getX();
		downY = ev.getY();
		downAboveX = aboveX;
		dragging = false;
		// Touch x relative to the content's left edge.
		int x = (int) downX - aboveX;
		if (isMenuShowing()) {
			// With a menu open, only touches on the content count. For example, with the content
			// at 880 in a 1080-wide view, a touch at 900 gives x = 20 and is tracked; a touch at
			// 500 on the menu gives -380 and is not.
			tracking = x >= 0 && x <= getWidth();
		} else if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
			tracking = true;
		} else if (touchModeAbove == TOUCHMODE_MARGIN) {
			// Only within margin of an edge whose side has a menu. For example, with margin 40 and
			// width 1080, x ≤ 40 counts for a left menu and x ≥ 1040 for a right one. Touch mode 2
			// falls through to false.
			tracking = (leftMenu() != null && x <= margin) || (rightMenu() != null && x >= getWidth() - margin);
		} else {
			tracking = false;
		}
	}

	private boolean startDrag(MotionEvent ev) {
		float dx = ev.getX() - downX;
		float dy = ev.getY() - downY;
		// A drag needs more than the slop horizontally, more horizontal than vertical movement,
		// and a direction the clamp allows. A swipe with nowhere to go stays with the children.
		if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)
				&& clampX(downAboveX + (int) dx) != downAboveX) {
			scroller.abortAnimation();
			dragging = true;
			// Rebased so the content starts from the finger's current position instead of jumping
			// by the slop.
			downX = ev.getX();
			downAboveX = aboveX;
			if (getParent() != null) {
				// Keeps ancestors from intercepting the rest of the gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
		}
		return dragging;
	}

	private int clampX(int x) {
		int target = targetX();
		// With the content showing, the range reaches to whichever sides have menus. With a menu
		// open, it runs only from 0 toward that menu; for example, a left menu open at 600 allows
		// 0..600.
		int max = (showing == SHOW_CONTENT ? leftMenu() != null : target > 0) ? menuWidth : 0;
		int min = (showing == SHOW_CONTENT ? rightMenu() != null : target < 0) ? -menuWidth : 0;
		return Math.max(min, Math.min(max, x));
	}

	private void release() {
		// A third of menuWidth decides where the content snaps; for example, 200 for a width of
		// 600.
		int third = menuWidth / 3;
		if (!dragging) {
			// A tap on the content while a menu is open closes the menu.
			if (isMenuShowing()) {
				slideTo(SHOW_CONTENT);
			}
		} else if (!isMenuShowing()) {
			if (aboveX > third) {
				slideTo(SHOW_MENU);
			} else if (aboveX < -third) {
				// Pulling left opens the right side: behind in mode 1, the secondary menu
				// otherwise.
				slideTo(mode == RIGHT ? SHOW_MENU : SHOW_SECONDARY);
			} else {
				slideTo(SHOW_CONTENT);
			}
		} else if (Math.abs(aboveX - targetX()) > third) {
			slideTo(SHOW_CONTENT);
		} else {
			slideTo(showing);
		}
	}
}
