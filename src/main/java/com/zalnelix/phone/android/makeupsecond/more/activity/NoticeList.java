/*
 * Lists stored push notices and acts on them. onCreate wires the views, then QueryTask reads every
 * message from PullServerDb off the UI thread, turns each one into a string map and appends it to
 * listData for the SimpleAdapter. Tapping a row opens its target through parsePull, clears its
 * unread flag, cancels its notification and logs an event. Deleting one row or all rows goes
 * through a confirmation dialog, after which listData is cleared and QueryTask runs again to
 * rebuild the list. onDestroy closes the database.
 */
package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.zalnelix.phone.android.analysis.bean.PushMessage;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.analysis.utils.PullServerDb;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.NomalWebActivity;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.update.business.AppUpdate;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 通知消息列表
 * 
 */
public class NoticeList extends BaseActivity {

	/**
	 * The adapter renders listData. QueryTask only appends to that list, so every reload must
	 * clear it first or rows would appear twice.
	 */
	private SimpleAdapter listAdapter = null;
	private ListView listview = null;
	/**
	 * 消息列表数据
	 */
	private ArrayList<HashMap<String, String>> listData = new ArrayList<HashMap<String, String>>();
	private LinearLayout jiazai = null;
	private String global_uid = null;
	private LinearLayout request_error_layout;
	/**
	 * Holds whichever confirmation dialog was created last, so onPause can dismiss it.
	 */
	CommonDialog ydDialog = null;

	private PullServerDb pullDb = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.notice_list);
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		initComponent();
		initTitleBackView();
		setTitle("系统消息");
		initButton();

		// pullDb is opened after the views are wired but before the first QueryTask, whose
		// doInBackground reads from it.
		pullDb = new PullServerDb(this);

		// 这是启动任务调用的方法
		new QueryTask(false).execute();
	}

	private void initButton() {

		// 标题栏右侧按钮
		Button right_btn = (Button) findViewById(R.id.main_exit);
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setBackgroundResource(R.drawable.more_notice_list_delete);
		right_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				ydDialog = new CommonDialog(NoticeList.this);
				ydDialog.setTitle("提示");
				ydDialog.setMessage("确定全部删除吗？");
				ydDialog.setPositiveBtnListener(new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Passes null in place of the message id that the per-row delete passes;
						// the list is then cleared and reloaded from the database.
						pullDb.delPushMessage(getString(R.string.Pull_app_id), null);
						listData.clear();
						listAdapter.notifyDataSetChanged();
						new QueryTask(false).execute();
						ydDialog.dismiss();
					}
					
				});
				ydDialog.setCancelBtnListener(new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				ydDialog.show();
			}
		});
	}

	private NotificationManager notificationManager = null;

	/**
	 * 初始化控件
	 */
	private void initComponent() {
		this.listview = (ListView) this.findViewById(R.id.listpage_lv);// 列表

		jiazai = (LinearLayout) findViewById(R.id.loading_layout);
		request_error_layout = (LinearLayout) findViewById(R.id.request_error_layout);

		// A cache color hint of 0, meaning transparent, lets the row background show while the
		// list scrolls.
		listview.setCacheColorHint(0);

		listview.setOnItemClickListener(new OnItemClickListener() {
			/**
			 * Callback method to be invoked when an item in this AdapterView has
			 * been clicked.
			 * <p>
			 * Implementers can call getItemAtPosition(position) if they need to
			 * access the data associated with the selected item.
			 * 
			 * @param parent
			 *            The AdapterView where the click happened.
			 * @param view
			 *            The view within the AdapterView that was clicked (this
			 *            will be a view provided by the adapter)
			 * @param position
			 *            The position of the view in the adapter.
			 * @param id
			 *            The row id of the item that was clicked.
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// msg_url decides the target, and a null URL opens nothing. The unread flag, the
				// notification and the event are still handled afterwards.
				@SuppressWarnings("unchecked")
				HashMap<String, String> data = (HashMap<String, String>) parent
						.getItemAtPosition(position);
				// 解析跳转路径
				parsePull(data.get("msg_url"), data.get("msg_title"));

				// 在点击之后去除未读标志
				pullDb.cleanMsgUnreadedFlag(data.get("msg_id"));

				// 在通知栏中消失
				if (notificationManager != null) {
					// msg_id must be a decimal integer string here, since Integer.parseInt throws
					// on null or other text. The notification is cancelled using the package name
					// as tag and that number as id.
					notificationManager.cancel(getPackageName(),
							Integer.parseInt(data.get("msg_id")));
				}

				EventHook.getInstance(NoticeList.this).sendEventMsg("系统通知点击",
						global_uid, data.get("msg_title"));

			}
		});

		String[] fields = new String[] { "type", "msg_title" };
		listAdapter = new SimpleAdapter(this, listData, R.layout.notice_info,
				fields, new int[] { R.id.cate_TextView, R.id.title_TextView }) {
			@Override
			@SuppressWarnings("unchecked")
			public View getView(int position, View convertView, ViewGroup parent) {

				HashMap<String, String> data = (HashMap<String, String>) this
						.getItem(position);
				// super.getView binds type and msg_title into the two text views; the background
				// and the delete button are then set on every call.
				convertView = super.getView(position, convertView, parent);

				RelativeLayout item = (RelativeLayout) convertView
						.findViewById(R.id.item);
				ImageButton dialog_close = (ImageButton) convertView
						.findViewById(R.id.dialog_close);

				String unreaded = data.get("unreaded");

				// The id is final so the delete listener below captures this row's id. A new
				// listener is attached on each bind because a recycled convertView may last have
				// shown a different row.
				final String msg_id = data.get("msg_id");

				// Only the string "1" counts as unread; null or any other value gets the normal
				// background.
				if ("1".equals(unreaded)) {
					item.setBackgroundResource(R.drawable.list_item_pushed_selector);
				} else {
					item.setBackgroundResource(R.drawable.list_item_selector);
				}

				// 删除单条消息
				dialog_close.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// A row without a msg_id cannot be deleted, and its click is ignored.
						if (msg_id != null) {
							ydDialog = new CommonDialog(NoticeList.this);
							ydDialog.setTitle("提示");
							ydDialog.setMessage("确定删除吗？");
							ydDialog.setPositiveBtnListener(new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									pullDb.delPushMessage(getString(R.string.Pull_app_id), msg_id);
									listData.clear();
									listAdapter.notifyDataSetChanged();
									new QueryTask(false).execute();
									ydDialog.dismiss();
								}
								
							});
							ydDialog.setCancelBtnListener(new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							ydDialog.show();
						}
					}
				});
				return convertView;
			}
		};

		this.listview.setAdapter(listAdapter);

	}

	/**
	 * 解析跳转路径
	 * 
	 * @param url
	 */
	private void parsePull(String url, String title) {

		if (url != null) {

			if (!url.startsWith("makeup://")) {

				Intent intent = new Intent(this, NomalWebActivity.class);
				intent.putExtra("title", title);
				intent.putExtra("url", url);
				startActivity(intent);

				return;
			}

			// replace removes every occurrence of the scheme, not only the leading one.
			String s = url.replace("makeup://", "");

			HashMap<String, String> map = new HashMap<String, String>();

			String[] split = s.split("\\?");
			if (split != null && split.length >= 1) {

				String module_name = split[0];

				if (split.length > 1) {
					String[] split2 = split[1].split("&");
					for (int i = 0; i < split2.length; i++) {
						if (split2 != null) {
							String[] split3 = split2[i].split("=");
							if (split3 != null && split3.length >= 2) {
								map.put(split3[0], split3[1]);
							}
						}
					}
				}

				Intent intent = null;

				if ("article".equals(module_name)) {   // 化妆课文章详细
					intent = new Intent();
					intent.setClassName(this,
							"com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity");
					intent.putExtra("id", map.get("id"));
					// The short module code becomes a display label; an unknown or missing code
					// adds no module extra.
					if ("mzcl".equals(map.get("module"))) {
						intent.putExtra("module", "美妆潮流");
					} else if ("hzhl".equals(map.get("module"))) {
						intent.putExtra("module", "化妆护理");
					} else if ("fsdp".equals(map.get("module"))) {
						intent.putExtra("module", "服饰搭配");
					} else if ("nszq".equals(map.get("module"))) {
						intent.putExtra("module", "男士专区");
					}
				} else if ("activity".equals(module_name)) {   // 普通网页
					intent = new Intent();
					intent.setClassName(this,
							NomalWebActivity.class.getName());
					if (map.get("url") != null) {
						// The embedded URL is decoded because its own "?", "&" and "=" have to
						// arrive percent-encoded to survive the splitting above. The
						// single-argument decode uses the platform default charset.
						intent.putExtra("url", URLDecoder.decode(map.get("url")));
					}
				} else if ("update".equals(module_name)) {  // 更新
					// Update starts a check and leaves intent null, as any unrecognised module
					// name does, so no activity is launched.
					AppUpdate.getInstance(this).handCheckUpdate();
				}

				if (intent != null) {
					startActivity(intent);
				}
			}
		}
	}

	/**
	 * 异步加载消息
	 */
	class QueryTask extends AsyncTask<Void, Void, ArrayList<HashMap<String, String>>> {

		boolean refresh = false;
		int rows = 0;

		public QueryTask(boolean refresh) {
			this.refresh = refresh;
		}

		@Override
		protected ArrayList<HashMap<String, String>> doInBackground(
				Void... params) {
			rows = listData.size();

			ArrayList<PushMessage> list = pullDb.getPushMessageList("all",
					"desc");
			ArrayList<HashMap<String, String>> dataList = new ArrayList<HashMap<String, String>>();

			// Each PushMessage field is copied into the map under its own key. The adapter reads
			// type, msg_title and unreaded, and the click handler reads msg_url, msg_title and
			// msg_id.
			for (int i = 0; i < list.size(); i++) {
				PushMessage pm = list.get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("msg_id", pm.msg_id);
				map.put("msg_content", pm.msg_content);
				map.put("msg_url", pm.msg_url);
				map.put("msg_title", pm.msg_title);
				map.put("moudle", pm.moudle);
				map.put("type", pm.type);
				map.put("expiration_time", pm.expiration_time);
				map.put("app_id", pm.app_id);
				map.put("unreaded", pm.unreaded);
				dataList.add(map);
			}

			return dataList;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading view appears only while the list is empty, as on the first load or after
			// a delete has cleared it.
			if (listData.size() == 0) {
				jiazai.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
			jiazai.setVisibility(View.GONE);

			/**
			 * 请求失败
			 */
			if (result == null || result.size() == 0) {
				// An empty result is treated like a failure, and the error layout shows only if
				// nothing is listed, so after the last message is deleted it replaces the list.
				if (listData.size() == 0) {
					request_error_layout.setVisibility(View.VISIBLE);
				}
				return;
			}
			/**
			 * 请求成功、隐藏加载失败提示
			 */
			request_error_layout.setVisibility(View.GONE);

			if (result != null && result.size() != 0) {
				// Results are appended, which relies on callers clearing listData before each
				// reload.
				listData.addAll(result);
				listAdapter.notifyDataSetChanged();

			}

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 关闭Pull数据库
		if (pullDb != null) {
			// Closes the database that pullDb opened in onCreate.
			pullDb.closeDB();
		}
	}
	
	@Override
	protected void onPause() {
		// Dismisses any confirmation dialog still showing when the activity pauses.
		if(ydDialog != null){
			if(ydDialog.isShowing()){
				ydDialog.dismiss();
			}
		}
		super.onPause();
	}
}
