/*
 * Builds one TextView tab per adapter page inside a horizontal LinearLayout and keeps it in step
 * with a ViewPager. During a swipe, onPageScrolled stores the page and fraction, scrolls the strip
 * so the tab is centred, and redraws; onDraw then slides the indicator between that tab and the
 * next. onPageSelected records the selected page and recolours the tabs. setViewPager needs a
 * pager that already has its adapter, and must be called again if the page count changes.
 */
package com.zalnelix.phone.android.makeupsecond.product.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager的标签条：每页一个标签（标题取自适配器的getPageTitle），当前页标签下画指示条，点标签切到该页。
 * 它占用ViewPager的页面切换监听
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private static final int TEXT_COLOR = 0xFF666666;

	private final LinearLayout mTabsContainer;
	private final Paint mIndicatorPaint = new Paint();
	private final int mIndicatorHeight;
	private final int mTabPadding;
	private ViewPager mPager;
	/**
	 * Page at the left of the current swipe, read by onDraw to place the indicator.
	 */
	private int mCurrentPosition;
	/**
	 * Fraction from 0 to 1 of the way toward the next page.
	 */
	private float mCurrentOffset;
	/**
	 * Page whose tab gets mSelectColor; during a swipe it can differ from mCurrentPosition.
	 */
	private int mSelectedPosition;
	private int mSelectColor = 0xFF333333;
	private int mTextSize;

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		// HorizontalScrollView skips onDraw by default; this makes the indicator drawing run.
		setWillNotDraw(false);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mIndicatorHeight = (int) (3 * dm.density);
		mTabPadding = (int) (16 * dm.density);
		mTextSize = (int) (14 * dm.scaledDensity);
		mIndicatorPaint.setColor(mSelectColor);
		mTabsContainer = new LinearLayout(context);
		addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setViewPager(ViewPager pager) {
		mPager = pager;
		// Replaces any page change listener already set on the pager.
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				mCurrentPosition = position;
				mCurrentOffset = positionOffset;
				scrollToTab(position, positionOffset);
				invalidate();
			}

			@Override
			public void onPageSelected(int position) {
				mSelectedPosition = position;
				updateTabStyles();
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		// Clears tabs from an earlier call, so the strip can be re-bound to a new or changed
		// adapter.
		mTabsContainer.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setPadding(mTabPadding, 0, mTabPadding, 0);
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mPager.setCurrentItem(position);
				}
			});
			// Zero width with weight 1 gives every tab an equal share of the container's width.
			mTabsContainer.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		// Starts both the indicator and the highlight on the pager's current page, with no swipe
		// in progress.
		mCurrentPosition = mSelectedPosition = pager.getCurrentItem();
		mCurrentOffset = 0;
		updateTabStyles();
		invalidate();
	}

	public void setIndicatorColor(int color) {
		mIndicatorPaint.setColor(color);
		invalidate();
	}

	public void setTabTextSelectColor(int color) {
		// Changes the text colour only; the indicator keeps the colour given to setIndicatorColor.
		mSelectColor = color;
		updateTabStyles();
	}

	/**
	 * The size is in pixels, whereas the constructor's default is 14sp converted with
	 * scaledDensity.
	 */
	public void setTextSize(int textSizePx) {
		mTextSize = textSizePx;
		updateTabStyles();
	}

	private void updateTabStyles() {
		for (int i = 0; i < mTabsContainer.getChildCount(); i++) {
			TextView tab = (TextView) mTabsContainer.getChildAt(i);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
			tab.setTextColor(i == mSelectedPosition ? mSelectColor : TEXT_COLOR);
		}
	}

	private void scrollToTab(int position, float offset) {
		View tab = mTabsContainer.getChildAt(position);
		if (tab != null) {
			// Centres the tab, moved by the swipe fraction of its width. For example, a tab at
			// left 300 with width 100, offset 0.5, in a 400-wide strip gives 300 + 50 - 150 = 200.
			// HorizontalScrollView clamps values outside its scroll range.
			scrollTo(tab.getLeft() + (int) (tab.getWidth() * offset) - (getWidth() - tab.getWidth()) / 2, 0);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		View tab = mTabsContainer.getChildAt(mCurrentPosition);
		if (tab == null) {
			return;
		}
		float left = tab.getLeft();
		float right = tab.getRight();
		View next = mTabsContainer.getChildAt(mCurrentPosition + 1);
		// Interpolates both edges toward the next tab. For example, a tab at 0..100, the next at
		// 100..220 and offset 0.25 give 25..130.
		if (next != null && mCurrentOffset > 0) {
			left += (next.getLeft() - left) * mCurrentOffset;
			right += (next.getRight() - right) * mCurrentOffset;
		}
		int height = getHeight();
		// Drawn across the bottom mIndicatorHeight pixels of the strip.
		canvas.drawRect(left, height - mIndicatorHeight, right, height, mIndicatorPaint);
	}
}
