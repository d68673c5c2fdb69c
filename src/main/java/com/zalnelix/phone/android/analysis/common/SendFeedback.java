/*
 * Screen for sending one feedback message. The button checks the text, then an AsyncTask builds
 * the request on the UI thread, posts it as JSON in the background, and handles the reply back on
 * the UI thread. Only a JSON reply whose result is success stores the message locally and closes
 * the screen; any other outcome shows a failure toast and leaves the text in place for another
 * try. The button is unclickable while a send is in flight, so one tap sends one message.
 */
package com.zalnelix.phone.android.analysis.common;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;
import com.zalnelix.phone.android.analysis.bean.DeviceInfo;
import com.zalnelix.phone.android.analysis.bean.FeedbackMessageRequest;
import com.zalnelix.phone.android.analysis.bean.FeedbackMessageResponse;
import com.zalnelix.phone.android.analysis.utils.DeviceInfoUtil;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.analysis.utils.LogUtil;
import com.zalnelix.phone.android.analysis.utils.PullServerDb;
import com.zalnelix.phone.android.analysis.utils.QueryUtil;

/**
 * 发送反馈的界面。每次发送开始一个新会话，会话 id 取发送时的毫秒时间
 */
public class SendFeedback extends Activity {
	private static final String LOGTAG = LogUtil.makeLogTag(SendFeedback.class);
	private GlobalUtil globalutil = GlobalUtil.getInstance();
	private Button umeng_fb_btnSendFb;
	private EditText umeng_fb_editTxtFb;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(globalutil.getResid(this, "layout", "zalnelix_fb_send_feedback"));
		umeng_fb_editTxtFb = (EditText) findViewById(globalutil.getResid(this, "id", "umeng_fb_editTxtFb"));
		umeng_fb_btnSendFb = (Button) findViewById(globalutil.getResid(this, "id", "umeng_fb_btnSendFb"));
		umeng_fb_btnSendFb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String content = umeng_fb_editTxtFb.getText().toString();
				// Empty text is refused before the length check; a message of exactly 140
				// characters is still accepted.
				if (content.equals("")) {
					Toast.makeText(SendFeedback.this, "请输入您的反馈意见！", Toast.LENGTH_SHORT).show();
				} else if (content.length() > 140) {
					Toast.makeText(SendFeedback.this, "您的反馈太长了，请再简短一些吧！", Toast.LENGTH_SHORT).show();
				} else {
					new SendFeedbackMessage().execute();
				}
			}
		});
	}

	class SendFeedbackMessage extends AsyncTask<String, Integer, String> {
		private FeedbackMessageRequest msg;

		@Override
		protected void onPreExecute() {
			// Made clickable again in onPostExecute, which runs on success and failure alike.
			umeng_fb_btnSendFb.setClickable(false);
			msg = new FeedbackMessageRequest();
			// Runs on the UI thread, before doInBackground, so the message is complete before it
			// is posted.
			DeviceInfo deviceInfo = DeviceInfoUtil.getInstance(SendFeedback.this).getDeviceInfo(LOGTAG);
			msg.deviceInfo = deviceInfo;
			msg.deviceUid = deviceInfo.uid;
			msg.msgType = "userReply";
			msg.msgContent = umeng_fb_editTxtFb.getText().toString();
			msg.feedbackId = System.currentTimeMillis();
		}

		@Override
		protected String doInBackground(String... params) {
			return QueryUtil.getInstance(SendFeedback.this).postFeedbackMessage(new Gson().toJson(msg));
		}

		@Override
		protected void onPostExecute(String result) {
			umeng_fb_btnSendFb.setClickable(true);
			// A null reply or one that is not a JSON object falls through to the failure toast.
			if (result != null && result.startsWith("{")) {
				FeedbackMessageResponse resp = new Gson().fromJson(result, FeedbackMessageResponse.class);
				if (resp.result != null && resp.result.equals("success")) {
					// The server's id and time make the local row match the server's copy;
					// unreaded stays 0, so the user's own message is never shown as unread.
					msg.msgId = resp.msg_id;
					msg.timestamp = resp.timestamp;
					PullServerDb db = new PullServerDb(SendFeedback.this);
					db.insertFeedbackMessage(msg);
					db.closeDB();
					Toast.makeText(SendFeedback.this, "发送成功！", Toast.LENGTH_SHORT).show();
					// Returning here skips the failure toast below.
					finish();
					return;
				}
			}
			Toast.makeText(SendFeedback.this, "发送失败！", Toast.LENGTH_SHORT).show();
		}
	}
}
