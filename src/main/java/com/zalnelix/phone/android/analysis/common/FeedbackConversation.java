/*
 * Shows one feedback thread as a chat-style list and lets the user send replies to it. onCreate
 * reads a feedback id and a serialized list of messages from the launching intent, then an async
 * task copies those messages into the shared contents list that backs the adapter. Sending builds
 * a request on the UI thread, posts it as JSON in the background, and on a success response
 * inserts it through the database helper and appends a row. The adapter picks each row's bubble
 * side and background from its "type" value. The helper opened in init has the thread's unread
 * flag cleared on every resume and is closed in onDestroy.
 */
package com.zalnelix.phone.android.analysis.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class FeedbackConversation extends Activity {
	private static final String LOGTAG = LogUtil
			.makeLogTag(FeedbackConversation.class);
	private PullServerDb db;
	private SimpleAdapter adapter;
	private GlobalUtil globalutil = GlobalUtil.getInstance();
	private ListView listView;
	private Button umeng_fb_btnSendFb;
	private EditText umeng_fb_editTxtFb;
	/**
	 * Rows backing the list; each map holds the keys umeng_fb_atomtxt, type and
	 * umeng_fb_stateOrTime. The adapter keeps this same list, so rows appended by either task show
	 * up after notifyDataSetChanged.
	 */
	private ArrayList<HashMap<String, Object>> contents;
	private long feedbackId;
	private ArrayList<FeedbackMessageRequest> msgs;
	/**
	 * The message being sent, shared by the three SendFeedbackMessage callbacks, so only one send
	 * may run at a time.
	 */
	private FeedbackMessageRequest msg;
	/**
	 * Parallel to rids: the value under fields[i] is bound to the view with id rids[i].
	 */
	private final String[] fields = { "umeng_fb_atomtxt",
			"umeng_fb_stateOrTime" };
	private int[] rids;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(globalutil.getResid(this, "layout",
				"zalnelix_fb_conversation"));
		// Falls back to 0 when the intent carries no id.
		feedbackId = getIntent().getLongExtra("feedbackId", 0);
		// May be null; the load task then adds no rows.
		msgs = (ArrayList<FeedbackMessageRequest>) getIntent().getSerializableExtra(
				"msgs");
		// Order matters: init creates contents, rids and the edit text that the button and adapter
		// rely on, and the load task runs last because its onPostExecute uses the adapter and list
		// view.
		init();
		initButton();
		initListView();
		new AsyncGetFeedbackConversationTask().execute();
	}

	private void init() {
		db = new PullServerDb(this);
		contents = new ArrayList<HashMap<String, Object>>();
		rids = new int[] {
				globalutil.getResid(this, "id", "umeng_fb_atomtxt"),
				globalutil.getResid(this, "id",
						"umeng_fb_stateOrTime") };
		umeng_fb_editTxtFb = (EditText) this.findViewById(globalutil.getResid(
				this, "id", "umeng_fb_editTxtFb"));
	}

	private void initListView() {
		listView = (ListView) this.findViewById(globalutil.getResid(this, "id",
				"listview"));
		adapter = new MySimpleAdapter(this, contents, globalutil.getResid(this,
				"layout", "zalnelix_fb_conversation_item"), fields, rids);
		// Zero is a transparent cache hint, so the list's background is not replaced by a solid
		// color while scrolling.
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
			}
		});
	}

	@Override
	protected void onResume() {
		Log.i(LOGTAG, "onResume()");
		super.onResume();
		// Runs on every return to the screen, so replies stored while it was hidden are marked
		// read.
		db.clearUnreadedFlag(feedbackId);
	}

	@Override
	protected void onDestroy() {
		Log.i(LOGTAG, "onDestroy()");
		super.onDestroy();
		// The helper is not used after this point.
		db.closeDB();
	}

	/**
	 * 初始化所有按钮及其监听器
	 */
	private void initButton() {
		umeng_fb_btnSendFb = (Button) this.findViewById(globalutil.getResid(
				this, "id", "umeng_fb_btnSendFb"));

		umeng_fb_btnSendFb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so a second tap cannot overwrite the shared msg mid-send; each
				// rejecting branch below turns it back on.
				umeng_fb_btnSendFb.setClickable(false);
				if (umeng_fb_editTxtFb.getText().toString().equals("")) {
					Toast.makeText(FeedbackConversation.this, "请输入您的反馈意见！",
							Toast.LENGTH_SHORT).show();
					umeng_fb_btnSendFb.setClickable(true);
				} else if (umeng_fb_editTxtFb.getText().toString().length() > 140) {
					Toast.makeText(FeedbackConversation.this,
							"您的反馈太长了，请再简短一些吧！", Toast.LENGTH_SHORT).show();
					umeng_fb_btnSendFb.setClickable(true);
				} else {
					// The button is re-enabled in onPostExecute, whether the send succeeded or
					// not.
					new SendFeedbackMessage().execute();
				}

			}
		});

	}

	class SendFeedbackMessage extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			Gson gson = new Gson();
			// Serializes the msg built in onPreExecute and returns the raw response body.
			return QueryUtil.getInstance(FeedbackConversation.this)
					.postFeedbackMessage(gson.toJson(msg));
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			boolean success = false;
			// Only a body starting with "{" is parsed; null or any other text falls through to the
			// failure toast.
			if (result != null && result.startsWith("{")) {
				Gson gson = new Gson();
				FeedbackMessageResponse resp = gson.fromJson(result,
						FeedbackMessageResponse.class);
				if (resp.result != null && resp.result.equals("success")) {
					success = true;
					// Server-assigned id and time are copied before the insert, so the stored and
					// shown message carry the server's values.
					msg.msgId = resp.msg_id;
					msg.timestamp = resp.timestamp;
					// Add record to db, and add to the conversation view.
					db.insertFeedbackMessage(msg);
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("umeng_fb_atomtxt", msg.msgContent);
					item.put("type", msg.msgType);
					item.put("umeng_fb_stateOrTime",
							globalutil.timestamp2Date(msg.timestamp * 1000L,
									"YYYY-MM-DD HH:MM:SS"));
					contents.add(item);
					adapter.notifyDataSetChanged();
					// The input is cleared only on success, so a failed text stays in the box for
					// another try.
					umeng_fb_editTxtFb.setText("");
				}
			}
			if (!success) {
				Toast.makeText(FeedbackConversation.this, "发送失败！",
						Toast.LENGTH_SHORT).show();
			}
			listView.setSelection(contents.size() - 1);
			umeng_fb_btnSendFb.setClickable(true);
		}

		@Override
		protected void onPreExecute() {
			// Built here because onPreExecute runs on the UI thread and may read the EditText.
			msg = new FeedbackMessageRequest();
			DeviceInfo deviceInfo = DeviceInfoUtil
					.getInstance(FeedbackConversation.this)
					.getDeviceInfo(LOGTAG);
			msg.deviceInfo = deviceInfo;
			msg.msgType = "userReply";
			msg.msgContent = umeng_fb_editTxtFb.getText().toString();
			msg.deviceUid = deviceInfo.uid;
			msg.feedbackId = feedbackId;
		}

	}

	class AsyncGetFeedbackConversationTask extends
			AsyncTask<String, Integer, ArrayList<FeedbackMessageRequest>> {
		@Override
		protected ArrayList<FeedbackMessageRequest> doInBackground(
				String... params) {

			// No background work: it returns the intent's list so the rows are appended on the UI
			// thread in onPostExecute.
			return msgs;
		}

		@Override
		protected void onPostExecute(ArrayList<FeedbackMessageRequest> result) {
			super.onPostExecute(result);
			// A null or empty list adds nothing, but the adapter is still notified and the list
			// scrolled.
			if (result != null && !result.isEmpty()) {
				for (FeedbackMessageRequest msg : result) {
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("umeng_fb_atomtxt", msg.msgContent);
					item.put("type", msg.msgType);
					item.put("umeng_fb_stateOrTime",
							globalutil.timestamp2Date(msg.timestamp * 1000L,
									"YYYY-MM-DD HH:MM:SS"));
					contents.add(item);
				}
			}
			adapter.notifyDataSetChanged();
			listView.setSelection(contents.size() - 1);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 重写simplexAdapter 设置不同的layout
	 */
	public class MySimpleAdapter extends SimpleAdapter {
		private SimpleAdapter.ViewBinder mViewBinder;
		/**
		 * The same list object as contents, so getCount and getItem always reflect the latest
		 * appended rows.
		 */
		private List<? extends Map<String, ?>> mData;
		private int mResource;
		private String[] mFrom;
		private int[] mTo;
		private LayoutInflater mInflater;

		/**
		 * Each inflated row mapped to its target views in mTo order; weak keys let entries go when
		 * the row view is collected.
		 */
		private final WeakHashMap<View, View[]> mHolders =
				new WeakHashMap<View, View[]>();

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.mData = data;
			this.mResource = (mResource = resource);
			this.mFrom = from;
			this.mTo = to;
			mInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Read from the live list rather than a copy.
		 */
		public int getCount() {
			return mData.size();
		}

		public Object getItem(int position) {
			return mData.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds the row, then sets both margins and the bubble explicitly in each branch, because
		 * a recycled row still has the last row's settings.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = createViewFromResource(position, convertView, parent,
					mResource);
			// Case-insensitive: "devReply" gets the left margin and the developer bubble; any
			// other type, e.g. "userReply", gets the mirror layout.
			if ((((String) mData.get(position).get("type"))
					.equalsIgnoreCase("devReply"))) {
				v.findViewById(
						globalutil.getResid(FeedbackConversation.this, "id",
								"umeng_fb_atom_right_margin")).setVisibility(
						View.GONE);
				v.findViewById(
						globalutil.getResid(FeedbackConversation.this, "id",
								"umeng_fb_atom_left_margin")).setVisibility(
						View.VISIBLE);
				v.findViewById(
						globalutil.getResid(FeedbackConversation.this, "id",
								"umeng_fb_bubble")).setBackgroundResource(
						globalutil.getResid(FeedbackConversation.this,
								"drawable", "zalnelix_fb_dev_bubble"));
			} else {
				v.findViewById(
						globalutil.getResid(FeedbackConversation.this, "id",
								"umeng_fb_atom_right_margin")).setVisibility(
						View.VISIBLE);
				v.findViewById(
						globalutil.getResid(FeedbackConversation.this, "id",
								"umeng_fb_atom_left_margin")).setVisibility(
						View.GONE);
				v.findViewById(
						globalutil.getResid(FeedbackConversation.this, "id",
								"umeng_fb_bubble")).setBackgroundResource(
						globalutil.getResid(FeedbackConversation.this,
								"drawable", "zalnelix_fb_user_bubble"));
			}

			return v;
		}

		private View createViewFromResource(int position, View convertView,
				ViewGroup parent, int resource) {
			View v;
			// Holder views are looked up once per newly inflated row and reused whenever the row
			// is recycled.
			if (convertView == null) {
				v = mInflater.inflate(resource, parent, false);

				// Cache the target views of a new row for later binding.
				final int[] mTo = this.mTo;
				final int count = mTo.length;
				final View[] holder = new View[count];

				for (int i = 0; i < count; i++) {
					holder[i] = v.findViewById(mTo[i]);
				}
				mHolders.put(v, holder);
			} else {
				v = convertView;
			}
			// Runs on both paths, so recycled rows get the new position's data.
			bindView(position, v);
			return v;
		}

		private void bindView(int position, View view) {
			final Map dataSet = (Map) mData.get(position);
			// A null row map leaves the views as they were.
			if (dataSet == null) {
				return;
			}
			final ViewBinder binder = mViewBinder;
			final View[] holder = mHolders.get(view);
			final String[] from = this.mFrom;
			final int[] to = this.mTo;
			final int count = to.length;

			for (int i = 0; i < count; i++) {
				final View v = holder[i];
				if (v != null) {
					final Object data = dataSet.get(from[i]);
					// Missing values bind as the empty string.
					String text = data == null ? "" : data.toString();
					if (text == null) {
						text = "";
					}
					boolean bound = false;
					if (binder != null) {
						bound = binder.setViewValue(v, data, text);
					}
					if (!bound) {
						// Checkable is tested first, so a CheckBox, which is also a TextView,
						// takes the Boolean path; a non-Boolean value there throws.
						if ((v instanceof Checkable)) {
							if ((data instanceof Boolean)) {
								((Checkable) v).setChecked(((Boolean) data)
										.booleanValue());
							} else {
								throw new IllegalStateException(
										v.getClass().getName()
												+ " should be bound to a Boolean, not a "
												+ data.getClass());
							}
						} else {
							if ((v instanceof TextView)) {
								setViewText((TextView) v, text);
							} else {
								if ((v instanceof ImageView)) {
									// An Integer value is treated as an image resource id; any
									// other value goes through the string overload.
									if ((data instanceof Integer))
										setViewImage((ImageView) v,
												((Integer) data).intValue());
									else {
										setViewImage((ImageView) v, text);
									}
								} else
									throw new IllegalStateException(
											v.getClass().getName()
													+ " is not a "
													+ " view that can be bounds by this SimpleAdapter");
							}
						}
					}
				}
			}
		}
	}

}
