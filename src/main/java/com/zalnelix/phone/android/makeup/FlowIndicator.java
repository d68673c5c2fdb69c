/*
 * Callback contract between ViewFlow and its indicator; onScrolled gets raw scroll offsets, and
 * onSwitched gets the target page as soon as a snap starts.
 */
package com.zalnelix.phone.android.makeup;

import android.view.View;

/**
 * An indicator that follows a ViewFlow: ViewFlow hands itself on in setFlowIndicator, then reports
 * each scroll and each page it settles on.
 */
public interface FlowIndicator {
	public void setViewFlow(ViewFlow view);

	public void onScrolled(int h, int v, int oldh, int oldv);

	public void onSwitched(View view, int position);
}
