package com.zalnelix.phone.android.analysis.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zalnelix.phone.android.analysis.bean.FeedbackMessageRequest;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.analysis.utils.PullServerDb;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 反馈会话列表：每个会话显示最后一条消息，有未读回复的标出。点击打开该会话
 */
public class FeedbackConversations extends Activity {
	private GlobalUtil globalutil = GlobalUtil.getInstance();
	private PullServerDb db;
	private SimpleAdapter adapter;
	private ArrayList<HashMap<String, Object>> contents = new ArrayList<HashMap<String, Object>>();
	private ArrayList<ArrayList<FeedbackMessageRequest>> conversations = new ArrayList<ArrayList<FeedbackMessageRequest>>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(globalutil.getResid(this, "layout", "zalnelix_fb_conversations"));
		db = new PullServerDb(this);
		ListView listView = (ListView) findViewById(globalutil.getResid(this, "id", "listview"));
		String[] fields = { "umeng_fb_atomtxt", "umeng_fb_stateOrTime", "umeng_fb_new_reply_notifier" };
		int[] rids = { globalutil.getResid(this, "id", "umeng_fb_atomtxt"),
				globalutil.getResid(this, "id", "umeng_fb_stateOrTime"),
				globalutil.getResid(this, "id", "umeng_fb_new_reply_notifier") };
		adapter = new SimpleAdapter(this, contents, globalutil.getResid(this, "layout", "zalnelix_fb_conversations_item"), fields, rids);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArrayList<FeedbackMessageRequest> msgs = conversations.get(position);
				Intent intent = new Intent(FeedbackConversations.this, FeedbackConversation.class);
				intent.putExtra("feedbackId", msgs.get(0).feedbackId);
				intent.putExtra("msgs", msgs);
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从会话返回时未读标志可能已清除，每次重新读取
		LinkedHashMap<Long, ArrayList<FeedbackMessageRequest>> map = new LinkedHashMap<Long, ArrayList<FeedbackMessageRequest>>();
		for (FeedbackMessageRequest msg : db.getFeedbackMessageList()) {
			ArrayList<FeedbackMessageRequest> msgs = map.get(msg.feedbackId);
			if (msgs == null) {
				msgs = new ArrayList<FeedbackMessageRequest>();
				map.put(msg.feedbackId, msgs);
			}
			msgs.add(msg);
		}
		conversations.clear();
		contents.clear();
		for (ArrayList<FeedbackMessageRequest> msgs : map.values()) {
			FeedbackMessageRequest last = msgs.get(msgs.size() - 1);
			boolean unreaded = false;
			for (FeedbackMessageRequest msg : msgs) {
				if (msg.unreaded == 1) {
					unreaded = true;
				}
			}
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("umeng_fb_atomtxt", last.msgContent);
			item.put("umeng_fb_stateOrTime", globalutil.timestamp2Date(last.timestamp * 1000L, "YYYY-MM-DD HH:MM:SS"));
			item.put("umeng_fb_new_reply_notifier", unreaded ? "新回复" : "");
			contents.add(item);
			conversations.add(msgs);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		db.closeDB();
	}
}
