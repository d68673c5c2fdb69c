/*
 * A list footer row that shows a small spinner beside a tip line. setLoading and setNormal turn
 * the spinner on or off, replace the text and record the state that isLoading returns.
 */
package com.zalnelix.phone.android.yaodian.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Footer view showing a load tip and a progress bar
 */
public class ListFooterView extends LinearLayout {
    
    private static final String TAG = "ListFooterView";

	private boolean loading = false;

	private TextView tipView = null;

	private ProgressBar progressBar = null;

	public ListFooterView(Context context) {
		super(context);
		init(context);
	}

	public ListFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	
	/**
	 * 初始化提示文字和加载进度条
	 * 
	 * @param context 
	 */
	public void init(Context context) {
		// The tag marks this view as the footer; the tip and the bar carry their own tags.
		this.setTag(TAG);
		this.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		this.setGravity(Gravity.CENTER);

		tipView = new TextView(context);
		tipView.setVisibility(View.VISIBLE);
		tipView.setTag("LoadTip");
		// Initial tip, shown until setLoading or setNormal replaces it.
		tipView.setText("\u9410\u7470\u56ae\u9354\u72ba\u6d47\u93c7\u6751\ue64b");
		tipView.setGravity(Gravity.CENTER);
		tipView.setTextColor(Color.BLACK);
		tipView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tipView.setPadding(0, 10, 0, 10);
		
		progressBar = new ProgressBar(context);
		progressBar.setTag("loadingbar");
		// The size is 32×32 pixels, not scaled by density. The bar stays hidden until setLoading.
		progressBar.setLayoutParams(new AbsListView.LayoutParams(32, 32));
		progressBar.setVisibility(View.GONE);
		
		// The bar is added first, so in the horizontal LinearLayout the spinner sits left of the
		// tip.
		addView(progressBar);
		addView(tipView);
	}
	

	public boolean isLoading() {
		return loading;
	}

	public void setLoading(String tip) {
		loading = true;
		progressBar.setVisibility(View.VISIBLE);
		tipView.setText(tip);
	}

	public void setNormal(String tip) {
		loading = false;
		progressBar.setVisibility(View.GONE);
		tipView.setText(tip);
	}

}
