package com.zalnelix.phone.android.makeupsecond.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.R;

/**
 * 应用样式的Toast，布局为mytoast
 */
public class MyToast extends Toast {

	private MyToast(Context context) {
		super(context);
	}

	public static MyToast makeText(Context context, CharSequence text, int duration) {
		MyToast toast = new MyToast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.mytoast, null);
		((TextView) view.findViewById(R.id.message)).setText(text);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}
}
