/*
 * Overlays a loading view. setContent lazily adds a clickable, semi-transparent black mask that
 * fills the layout, plus a centred container holding one content view, both hidden. show() reveals
 * the mask and the container with a fade-in and applies setContentVisible's choice to the loading
 * view. hide() fades the container out, hides the mask and makes the loading view visible again.
 * loadingShown turns a repeated show or hide into a no-op, and setContent must run before show for
 * the overlay to appear.
 */
package com.zalnelix.phone.android.yaodian.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class LoadingLayout extends RelativeLayout {
	private View contentView = null;
	private final Context context;
	private final LayoutInflater inflater;
	private LinearLayout contentContainer = null;
	private ImageButton maskButton = null;

	private Animation enterAnimation = null;
	private Animation exitAnimation = null;

	/**
	 * Alpha out of 255 for the mask colour, so 136 gives black at about 53% opacity.
	 */
	private int maskAlpha = 136;

	/**
	 * Read only in show(): false hides the loading view while the overlay is up.
	 */
	private boolean contentVisible = true;

	private boolean loadingShown = false;

	public LoadingLayout(Context context) {
		super(context);

		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The defaults are the platform fade-in and fade-out; setEnterAnimation and
		// setExiAnimation replace them.
		enterAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		exitAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		enterAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_in);
		exitAnimation = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
	}

	public LoadingLayout inflateLoadingView(int viewId) {
		// Inflated without a parent, so the root's XML layout params are dropped and replaced by
		// fill-parent params centred in this layout.
		contentView = inflater.inflate(viewId, null);
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		// -1 is RelativeLayout.TRUE, which turns the rule on.
		layoutParams.addRule(CENTER_IN_PARENT, -1);
		this.addView(contentView, layoutParams);
		return this;
	}

	public LoadingLayout setLoadingView(View view) {
		contentView = view;
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		layoutParams.addRule(CENTER_IN_PARENT, -1);
		this.addView(contentView, layoutParams);
		return this;
	}

	public LoadingLayout setContentVisible(boolean visible) {
		contentVisible = visible;
		return this;
	}

	public void show() {
		// A second show before hide does nothing, so the enter animation is not restarted.
		if (!loadingShown) {
			loadingShown = true;

			if (contentView != null) {
				contentView.setVisibility(contentVisible ? VISIBLE : GONE);
			}

			if (maskButton != null) {
				maskButton.setVisibility(VISIBLE);
			}

			if (contentContainer != null) {
				contentContainer.setVisibility(VISIBLE);

				if (enterAnimation != null) {
					contentContainer.startAnimation(enterAnimation);
				}
			}
		}
	}

	public LoadingLayout setContent(View content) {
		// The mask and the container are created once; later calls only swap the content. Later
		// children draw on top, so the container sits above the mask, and both sit above a loading
		// view added earlier.
		if (maskButton == null) {
			maskButton = new ImageButton(context);
			ColorDrawable transparent = new ColorDrawable(Color.BLACK);
			transparent.setAlpha(maskAlpha);
			maskButton.setBackgroundDrawable(transparent);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			this.addView(maskButton, layoutParams);
			maskButton.setVisibility(GONE);

			// Being clickable, the mask consumes taps while shown, so views beneath it do not get
			// them.
			maskButton.setClickable(true);
		}

		if (contentContainer == null) {
			contentContainer = new LinearLayout(getContext());
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			layoutParams.addRule(CENTER_IN_PARENT, -1);
			contentContainer.setPadding(10, 10, 10, 10);
			contentContainer.setGravity(Gravity.CENTER);
			this.addView(contentContainer, layoutParams);
			contentContainer.setVisibility(GONE);
		}

		// The container holds at most one child, which getContentView returns.
		contentContainer.removeAllViews();
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		contentContainer.addView(content, layoutParams);

		return this;
	}

	public void hide() {
		if (loadingShown) {
			loadingShown = false;

			if (contentContainer != null) {
				// The exit animation is started and the container is set to GONE right away.
				if (exitAnimation != null) {
					contentContainer.startAnimation(exitAnimation);
				}
				contentContainer.setVisibility(GONE);
			}

			if (maskButton != null) {
				maskButton.setVisibility(GONE);
			}

			if (contentView != null) {
				// hide restores the loading view whatever setContentVisible chose.
				contentView.setVisibility(View.VISIBLE);
			}
		}
	}

	public View getLoadingView() {
		return contentView;
	}

	public View getContentView() {
		// Needs setContent to have run, because contentContainer is created there.
		return contentContainer.getChildAt(0);
	}

	public boolean isLoading() {
		return loadingShown;
	}

	public void setEnterAnimation(Animation anim) {
		enterAnimation = anim;
	}

	public void setExiAnimation(Animation anim) {
		exitAnimation = anim;
	}
}
