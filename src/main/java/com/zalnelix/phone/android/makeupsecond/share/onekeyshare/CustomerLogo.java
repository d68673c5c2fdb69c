/*
 * Plain holder for a custom platform entry: its label, logo bitmap and click handler.
 */
package com.zalnelix.phone.android.makeupsecond.share.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 
 * Title: CustomerLogo
 * 
 * Description: 自定义平台logo
 */
public class CustomerLogo {
	public String label;
	public View.OnClickListener listener;
	public Bitmap logo;
}
