/*
 * Lets the user edit a status text and an optional picture passed in by intent, then post them to
 * Kaixin as a record. initViews builds the screen from the stored Kaixin session, and the send
 * button either runs KexinAsyncTask with the cleaned text or starts sign-in with the basic and
 * create_records scopes. The task reports to ShareHandler by message code: 4 marks the page sent
 * and closes it, and any other code shows a toast. A sign-in error goes through ShareAuthListener,
 * which clears the token and posts to AuthHandler on the main thread. The static accessors let the
 * nested static classes reach the private fields, and the sent flag decides whether the back key
 * asks for confirmation.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Selection;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.kaixin.connect.Kaixin;
import com.kaixin.connect.exception.KaixinError;
import com.kaixin.connect.listener.KaixinAuthListener;
import com.umeng.api.common.ImageAdapter;
import com.umeng.api.common.Util;
import com.umeng.api.sns.UMSnsService;

import java.io.ByteArrayInputStream;

import com.zalnelix.phone.android.makeup.util.ResultChecker;

/**
 * 开心网分享
 * 需要权限：basic,create_records
 */
public class UpdateStatus4KaixinActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "UpdateStatus4KaixinActivity";

	private static final int REQUEST_CODE = 1001;
	/** 分享的内容 */
	private String statusText = null;
	/** 分享的图片 */
	private byte[] pictureBytes = null;
	/** 微博帐号控件 */
	private TextView accountView = null;
	/** 分享的图片控件 */
	private ImageView pictureView = null;
	/**
	 * Decoded from pictureBytes only for display, and recycled in onDestroy.
	 */
	private Bitmap pictureBitmap = null;
	/** 开心网access token */
	private String token;
	/** 是否发送标志 */
	private boolean sent = false;

	private TextView titleView = null;
	private TextView tipView = null;
	private EditText contentEdit = null;
	private GridView menuGrid = null;
	private Button toggleButton = null;
	private Button topicButton = null;
	private Button atButton = null;
	private Button sendButton = null;

	// 以下静态方法供回调类访问私有字段
	public static String getToken(UpdateStatus4KaixinActivity activity) {
		return activity.token;
	}

	/**
	 * Returns the value it stores, and the only caller shown passes null when sign-in fails.
	 */
	public static String setToken(UpdateStatus4KaixinActivity activity, String token) {
		activity.token = token;
		return token;
	}

	public static boolean setSent(UpdateStatus4KaixinActivity activity, boolean sent) {
		activity.sent = sent;
		return sent;
	}

	public static TextView getAccountView(UpdateStatus4KaixinActivity activity) {
		return activity.accountView;
	}

	/**
	 * The authHandler field initializer runs when the activity is constructed, before onCreate, so
	 * this never returns null once the activity exists.
	 */
	public static Handler getAuthHandler(UpdateStatus4KaixinActivity activity) {
		return activity.authHandler;
	}

	public static EditText getContentEdit(UpdateStatus4KaixinActivity activity) {
		return activity.contentEdit;
	}

	public static GridView getMenuGrid(UpdateStatus4KaixinActivity activity) {
		return activity.menuGrid;
	}

	public static Button getSendButton(UpdateStatus4KaixinActivity activity) {
		return activity.sendButton;
	}

	private void initViews() {
		setContentView(R.layout.updatestatus);
		titleView = (TextView) findViewById(R.id.titleView);
		tipView = (TextView) findViewById(R.id.updatestatus_tipView);
		contentEdit = (EditText) findViewById(R.id.updatestatus_content);
		accountView = (TextView) findViewById(R.id.updatestatus_appView);
		pictureView = (ImageView) findViewById(R.id.updatestatus_pictureView);
		menuGrid = (GridView) findViewById(R.id.updatestatus_menu);
		toggleButton = (Button) findViewById(R.id.updatestatus_toggle);
		topicButton = (Button) findViewById(R.id.updatestatus_topic);
		atButton = (Button) findViewById(R.id.updatestatus_at);
		sendButton = (Button) findViewById(R.id.updatestatus_send);

		titleView.setText("分享到开心网");
		tipView.setVisibility(View.GONE);

		// The stored Kaixin state is loaded before the session check, the same as in the send path
		// of onClick.
		Kaixin kaixin = Kaixin.getInstance();
		kaixin.loadStorage(this);
		//判断是否授权
		if(kaixin.isSessionValid()){
			if(ResultChecker.isNotEmpty(kaixin.getAccessUsername())){
				accountView.setText("当前账号：" + kaixin.getAccessUsername());
			}else{
				accountView.setText("当前账号：未知");
			}
		}else{
			accountView.setText("当前账号：尚未绑定");
		}


		// The grid is filled from this adapter, and the listener inserts the clicked item's text
		// at the cursor.
		ImageAdapter adapter = new ImageAdapter(this, UMSnsService.SHARE_TO.RENR);
		menuGrid.setAdapter(adapter);
		menuGrid.setOnItemClickListener(new MenuItemClickListener(this, adapter));
		contentEdit.setText(ResultChecker.toDisplayText(statusText));

		if (pictureBytes != null) {
			// decodeByteArray returns null for bytes it cannot decode; the image view is then left
			// unchanged, but the raw bytes are still sent.
			pictureBitmap = BitmapFactory.decodeByteArray(pictureBytes, 0,
					pictureBytes.length);
			if (pictureBitmap != null) {
				pictureView.setImageBitmap(pictureBitmap);
				pictureView.setVisibility(View.VISIBLE);
			}
		}

		toggleButton.setOnClickListener(this);
		topicButton.setOnClickListener(this);
		atButton.setOnClickListener(this);
		sendButton.setOnClickListener(this);
	}

	private void hideMenuGrid() {
		if (menuGrid != null && menuGrid.getVisibility() == View.VISIBLE) {
			menuGrid.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == toggleButton) {
			if (menuGrid.getVisibility() != View.VISIBLE) {
				menuGrid.setVisibility(View.VISIBLE);
			} else {
				menuGrid.setVisibility(View.GONE);
			}
		} else if (v == topicButton) {
			hideMenuGrid();

			contentEdit.setFocusable(true);
			int start = contentEdit.getSelectionStart();
			// The placeholder is 7 characters, and the selection from start+1 to start+6 covers
			// only the five characters between the two # marks; for example, with start 10 the
			// text fills 10 to 16 and 11 to 16 is selected, so typing replaces the prompt.
			contentEdit.getText().insert(start, "#请输入话题#");
			Selection.setSelection(contentEdit.getText(), start + 1, start + 6);
		} else if (v == atButton) {
			hideMenuGrid();

			contentEdit.setFocusable(true);
			int start = contentEdit.getSelectionStart();
			contentEdit.getText().insert(start, "@请输入昵称");
			// "@请输入昵称" is 6 characters, so start+1 to start+6 selects the prompt after the @.
			Selection.setSelection(contentEdit.getText(), start + 1, start + 6);
		} else if (v == sendButton) {
			hideMenuGrid();
			Kaixin kaixin = Kaixin.getInstance();
			kaixin.loadStorage(UpdateStatus4KaixinActivity.this);
			//判断是否授权
			if(kaixin.isSessionValid()){
				//分享数据
				KexinAsyncTask asyncTask = new KexinAsyncTask(this, null);
				// Html.toHtml turns the edited text, spans included, into HTML; the regexes remove
				// <p>, </p>, <p/> and <br>, <br/> tags, and the result is then filtered and
				// converted for sending.
				String content = ResultChecker.toSendText(Util.FilterHtml(Html.toHtml(contentEdit.getText()).replaceAll("</?p/?>", "").replaceAll("<br/?>", "")));
				// The order of the arguments must match the casts in doInBackground: 0 Kaixin, 1
				// handler, 2 text, 3 picture bytes or null, 4 context.
				asyncTask.execute(Kaixin.getInstance(),shareHandler,content,pictureBytes, v.getContext());

			}else{
				// With no valid session nothing is sent; the user has to press send again after
				// signing in.
				kaixin.authorize(this,
						new String[] { "basic", "create_records" },
						authListener);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// The extras must be read before initViews, which shows statusText and decodes
		// pictureBytes.
		statusText = intent.getStringExtra("status");
		pictureBytes = intent.getByteArrayExtra("picture");
		initViews();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id 0 is the one onOptionsItemSelected handles as re-binding.
		menu.add(Menu.NONE, 0, 0, "重新绑定账户");
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (pictureBitmap != null) {
			pictureBitmap.recycle();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		// The back key is always consumed: the first press closes an open grid, an unsent page
		// asks for confirmation, and when sent is already true nothing happens.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (menuGrid.getVisibility() == View.VISIBLE) {
				menuGrid.setVisibility(View.GONE);
			} else if (!sent) {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(android.R.drawable.ic_dialog_alert);
				builder.setTitle("提示");
				builder.setMessage("编辑内容尚未发送，确认返回？");
				builder.setNegativeButton("取消",
						new CancelDialogListener(this));
				builder.setPositiveButton("确定",
						new ConfirmBackListener(this));
				builder.create().show();
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case 0: {
			Kaixin kaixin = Kaixin.getInstance();
			// 重新授权先清除本地缓存
			kaixin.clearStorage(this);
			kaixin.setAccessToken(null);
			kaixin.authorize(this, new String[] { "basic", "create_records" }, authListener);
		}
			break;
		default:
			return false;
		}
		return true;
	}

	/**
	 * Handlers built with no looper argument attach to the thread that constructs the activity,
	 * the main thread, so their messages run on the UI thread.
	 */
	private Handler shareHandler = new ShareHandler(this);

	private KaixinAuthListener authListener = new ShareAuthListener(this);

	private Handler authHandler = new AuthHandler(this);

	/**
	 * Posts the status as a Kaixin record: params are the Kaixin, the result handler, the text,
	 * the picture bytes (or null) and a context. The handler gets 4 when it is posted, 0 without
	 * text, or -7 with the Kaixin error.
	 */
	static class KexinAsyncTask extends AsyncTask<Object, Void, Void> {
		private final UpdateStatus4KaixinActivity activity;

		KexinAsyncTask(UpdateStatus4KaixinActivity activity, Object unused) {
			this.activity = activity;
		}

		@Override
		protected Void doInBackground(Object... params) {
			Handler handler = (Handler) params[1];
			String content = (String) params[2];
			byte[] picture = (byte[]) params[3];
			// The message starts as code 0 with no obj and stays that way for empty text, which
			// makes ShareHandler show the share_fail string.
			Message msg = handler.obtainMessage(0);
			if (ResultChecker.isNotEmpty(content)) {
				try {
					((Kaixin) params[0]).createRecord((Context) params[4], content,
							picture == null ? null : new ByteArrayInputStream(picture));
					msg.what = 4;
				} catch (KaixinError e) {
					msg.what = -7;
					msg.obj = e;
				}
			}
			// Sent from the worker thread; handleMessage runs on the main thread, where it may
			// touch the views.
			handler.sendMessage(msg);
			return null;
		}
	}

	/** A posted status ends the page; a failure is said and the text stays. */
	static class ShareHandler extends Handler {
		private final UpdateStatus4KaixinActivity activity;

		ShareHandler(UpdateStatus4KaixinActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 4) {
				setSent(activity, true);
				// The application context is used because the activity finishes on the next line
				// while the toast is still showing.
				Toast.makeText(activity.getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
				activity.finish();
			} else {
				Toast.makeText(activity, msg.obj != null ? msg.obj.toString() : activity.getString(R.string.share_fail),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** A refused Kaixin sign-in goes to the auth handler. */
	static class ShareAuthListener implements KaixinAuthListener {
		private final UpdateStatus4KaixinActivity activity;

		ShareAuthListener(UpdateStatus4KaixinActivity activity) {
			this.activity = activity;
		}

		public void onAuthError(KaixinError error) {
			// The token is cleared before the message is posted, so AuthHandler reads null and
			// shows the account as unbound.
			setToken(activity, null);
			// The error goes in msg.obj and is shown in AuthHandler's toast.
			getAuthHandler(activity).obtainMessage(0, error).sendToTarget();
		}
	}

	/** The account stays unbound and the sign-in error is said. */
	static class AuthHandler extends Handler {
		private final UpdateStatus4KaixinActivity activity;

		AuthHandler(UpdateStatus4KaixinActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// A null token shows "尚未绑定", any other token shows "未知"; the only shown path that
			// reaches here has just set it to null.
			getAccountView(activity).setText(getToken(activity) == null ? "当前账号：尚未绑定" : "当前账号：未知");
			Toast.makeText(activity, "开心网授权失败：" + msg.obj, Toast.LENGTH_SHORT).show();
		}
	}

	/** An item of the share menu goes into the text where the cursor is. */
	static class MenuItemClickListener implements AdapterView.OnItemClickListener {
		private final UpdateStatus4KaixinActivity activity;
		private final ImageAdapter adapter;

		MenuItemClickListener(UpdateStatus4KaixinActivity activity, ImageAdapter adapter) {
			this.activity = activity;
			this.adapter = adapter;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			EditText edit = getContentEdit(activity);
			// The item's string value goes in at the cursor, and the grid is then hidden the same
			// way the topic and @ buttons hide it.
			edit.getText().insert(edit.getSelectionStart(), String.valueOf(adapter.getItem(position)));
			getMenuGrid(activity).setVisibility(View.GONE);
		}
	}

	/** 取消 keeps editing. */
	static class CancelDialogListener implements DialogInterface.OnClickListener {
		private final UpdateStatus4KaixinActivity activity;

		CancelDialogListener(UpdateStatus4KaixinActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 确定 leaves without sending. */
	static class ConfirmBackListener implements DialogInterface.OnClickListener {
		private final UpdateStatus4KaixinActivity activity;

		ConfirmBackListener(UpdateStatus4KaixinActivity activity) {
			this.activity = activity;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Finishing here leaves sent false, and nothing is posted.
			activity.finish();
		}
	}
}
