/*
 * Collects a comment for the item given by the "id" and "module" extras and submits it in the
 * background. Tapping the title bar's right button checks the text, then submitClass shows a
 * progress dialog and calls MainRequest.submitComment with uid and the trimmed text. Back on the
 * UI thread, "0" counts as success: it sets RESULT_OK and finishes. Null, empty, "-1" or any other
 * result shows a retry toast and keeps the screen open.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.util.MainRequest;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

public class CommentActivity extends BaseActivity {
	private MainRequest request;
	private String id;
	private String module;
	private Button right_btn;
	EditText edit;
	CommonDialog ydDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nomal_comment_layout);

		id = getIntent().getStringExtra("id");
		module = getIntent().getStringExtra("module");
		// The request helper is created once here and used by every submit.
		request = MainRequest.getAgency(this);
		initView();
	}

	private void initView() {
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在提交");
		edit = (EditText) findViewById(R.id.edit);
		edit.requestFocus();

		setTitle("新评价");
		initTitleBackView();

		right_btn = (Button) findViewById(R.id.right_btn);
		right_btn.setText("提交");
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void submit() {
		// Text that is only whitespace counts as empty, so no request is sent.
		if (edit.getText().toString().trim() == null || "".equals(edit.getText().toString().trim())) {
			MUToast.makeText(this, "请填写评论", Toast.LENGTH_SHORT).show();
		} else {
			new submitClass().execute();
		}
	}

	@Override
	protected void onPause() {
		// Dismisses the progress dialog whenever the activity pauses, even while a submit is
		// running.
		if (ydDialog != null)
			ydDialog.dismiss();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Gives the text field focus again each time the screen comes back.
		edit.requestFocus();
	}

	class submitClass extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			if (isCancelled()) {

			}
			// Runs off the main thread; the returned code string is handled in onPostExecute.
			return request.submitComment(id, module, uid, edit.getText().toString().trim());
		}

		@Override
		protected void onPostExecute(String result) {
			ydDialog.dismiss();
			if (result != null && !"".equals(result)) {
				if (result.equals("-1")) {
					MUToast.makeText(CommentActivity.this, "提交失败请重新尝试", Toast.LENGTH_SHORT).show();
				} else if (result.equals("0")) {
					MUToast.makeText(CommentActivity.this, "评论成功", Toast.LENGTH_SHORT).show();
					// Lets the activity that started this screen see the success through
					// RESULT_OK.
					CommentActivity.this.setResult(Activity.RESULT_OK);
					CommentActivity.this.finish();

				} else {
					MUToast.makeText(CommentActivity.this, "提交失败请重新尝试", Toast.LENGTH_SHORT).show();
				}

			} else {
				MUToast.makeText(CommentActivity.this, "提交失败请重新尝试", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ydDialog.show();
		}
	}
}
