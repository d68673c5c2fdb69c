/*
 * Shows the playvideoxml layout and forwards the activity's pause, resume and destroy callbacks to
 * its WebView. Nothing here loads a page into that view.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;

import com.zalnelix.phone.android.analysis.common.BaseActivity;
import com.zalnelix.phone.android.makeup.R;

public class Buyactivity extends BaseActivity{
	WebView webView1;
	String video_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("mytest", "zhixing");
		setContentView(R.layout.playvideoxml);
		webView1=(WebView) findViewById(R.id.webView1);
	}

				
		@Override
		public void onPause() {
			super.onPause();
			webView1.onPause();
		}

		@Override
		public void onResume() {
			super.onResume();
			webView1.onResume();
		}

		/**
		 * Converts dp to whole pixels. The 0.5 added before the int cast rounds to the nearest
		 * value: 11dp at density 1.5 is 16.5, and 16.5 + 0.5 casts to 17.
		 */
		public static int dip2px(Context context, float dpValue) {
			float scale = context.getResources().getDisplayMetrics().density;  
		    return (int) (dpValue * scale + 0.5f); 
			
		}
		@Override
		protected void onDestroy() {
			// Child views are removed before destroy(). The null check covers a layout that lacks
			// that id.
			if (webView1 != null) {
				webView1.removeAllViews();
				webView1.destroy();
			}
			super.onDestroy();
		}
		
}
