/*
 * Shows a popup holding a reply's text, with one button opening the conversations screen and one
 * dismissing it. handleMessage expects msg.obj to be a FeedbackMessageRequest, as FeedbackService
 * sends, and the context to be an Activity.
 */
package com.zalnelix.phone.android.analysis.common;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnelix.phone.android.analysis.bean.FeedbackMessageRequest;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;

class ReplyNotificationHandler extends Handler {
	private final Context context;

	ReplyNotificationHandler(Context context) {
		this.context = context;
	}

	public void handleMessage(Message msg) {
		LayoutInflater lay = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = lay
				.inflate(
						GlobalUtil.getInstance().getResid(context, "layout",
								"zalnelix_fb_new_reply_alert_dialog"),
						null);

		// Sized to its content.
		PopupWindow dialog = new PopupWindow(v,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		((TextView) v.findViewById(GlobalUtil.getInstance().getResid(
				this.context, "id", "umeng_fb_new_dev_reply_box")))
				.setText(((FeedbackMessageRequest) msg.obj).msgContent);

		Button ok = (Button) v.findViewById(GlobalUtil.getInstance().getResid(
				context, "id", "umeng_fb_see_detail_btn"));
		Button cancle = (Button) v.findViewById(GlobalUtil.getInstance()
				.getResid(context, "id", "umeng_fb_exitBtn"));
		// Both listeners share this popup, so either button closes it.
		ok.setOnClickListener(new SeeDetailClickListener(this, context, dialog));
		cancle.setOnClickListener(new DismissClickListener(this, dialog));
		dialog.update();
		// Anchored to the activity's decor view, so the context must be an Activity whose window
		// is already showing.
		dialog.showAtLocation(((Activity) this.context).getWindow()
				.getDecorView(), 16, 0, 0);
	}
}
