package com.zalnelix.phone.android.makeupsecond.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;

/**
 * 小的等待框：转圈和一行提示文字
 */
public class ProgressHUD extends Dialog {

	private ProgressHUD(Context context) {
		super(context);
	}

	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.progress_hud);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}

	public void setMessage(CharSequence message) {
		TextView text = (TextView) findViewById(R.id.message);
		text.setText(message);
		text.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
	}
}
