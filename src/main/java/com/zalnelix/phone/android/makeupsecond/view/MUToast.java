package com.zalnelix.phone.android.makeupsecond.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.R;

/**
 * 应用样式的Toast：深色圆角底、白字
 */
public class MUToast extends Toast {

	private MUToast(Context context) {
		super(context);
	}

	public static MUToast makeText(Context context, CharSequence text, int duration) {
		MUToast toast = new MUToast(context);
		View view = LayoutInflater.from(context).inflate(R.layout.comm_activity_toast, null);
		((TextView) view.findViewById(R.id.message)).setText(text);
		toast.setView(view);
		toast.setDuration(duration);
		return toast;
	}

	public static MUToast makeText(Context context, int resId, int duration) {
		return makeText(context, context.getResources().getText(resId), duration);
	}
}
