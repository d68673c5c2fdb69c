/*
 * Shows a grid of article tags fetched from the server, lets the user check any of them, and
 * returns the checked tags to the calling screen. onCreate starts the asynchronous GET, wires the
 * back and finish buttons, and reads the caller's already attached tags from the launching intent.
 * When the response arrives, initTagGrid pre-marks those tags. The selection lives in each
 * TagBean's tagbool flag, which the adapter and the checkbox listener both read and write, and
 * which the finish button collects into the returned list.
 */
package com.zalnelix.phone.android.makeupsecond.index.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.index.bean.TagBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AdTabelActivity extends BaseActivity {

	@ViewInject(R.id.btn_insertTag_back)
	private ImageButton btnInsertTagBack;
	@ViewInject(R.id.btn_insertTag_finish)
	private Button btnInsertTagFinish;
	@ViewInject(R.id.gv_insertTag_layout)
	private GridView gvInsertTag;
	/**
	 * Kept so that onDestroy can cancel the tag request if the screen closes before the response
	 * arrives.
	 */
	private HttpHandler labelHttphandler;

	private ArrayList<TagBean> tagList = new ArrayList<TagBean>();
	/**
	 * Filled only when the finish button is pressed, and sent back under the "chosedTag" extra.
	 */
	private ArrayList<TagBean> chosedTagList = new ArrayList<TagBean>();
	/**
	 * Tags the caller already attached; getExistTagList replaces this list with the "existTag"
	 * intent extra. Matching against server tags goes through ArrayList.contains, so it relies on
	 * TagBean's equals.
	 */
	private ArrayList<TagBean> existTagList = new ArrayList<TagBean>();

	TagAdapter tagAdapter;

	/**
	 * Result code set when the user leaves with the back button, carrying no tags; CHOSEDTAGLIST
	 * is the result code that carries the selection.
	 */
	public static final int BACK_TO_ARTICALWRITEACTIVITY = 222;

	public static final int CHOSEDTAGLIST = 333;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.insert_tag);
		ViewUtils.inject(this);
		getTaglist();
		backClickLinstener();
		finishClickLinstener();
		// The tag request completes asynchronously, so in the normal flow its callback runs after
		// this line has already filled existTagList, even though this call comes last.
		getExistTagList();
	}

	/**
	 * 获取标签列表
	 */
	private void getTaglist() {
		// The request uses a 30000 ms timeout, and the URL is passed through
		// StringUtil.addUrlVersion before it is sent.
		HttpUtils http = new HttpUtils(30000);
		String url = HttpURLString.ARTICAL_TAG_LIST;
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		labelHttphandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String result = null;
				// A null or empty body shows a failure toast, while a body that parses but has
				// code "-1" is dropped without any message.
				if (responseInfo.result != null && !"".equals(responseInfo.result)) {
					result = responseInfo.result;
					try {
						JSONObject jsons = new JSONObject(result);
						String code = jsons.getString("code");
						if (!"-1".equals(code)) {
							// A missing "code" or "data" field throws JSONException, which is only
							// printed.
							String data = jsons.getJSONArray("data").toString();
							Gson gson = new Gson();
							if (data != null && !"".equals(data)) {
								ArrayList<TagBean> list = gson.fromJson(data, new TypeToken<ArrayList<TagBean>>() {
								}.getType());
								// An empty array leaves tagList unchanged and the grid unset;
								// otherwise the list is replaced rather than appended to, and the
								// grid is rebuilt.
								if (list != null && !list.isEmpty()) {
									tagList.clear();
									tagList.addAll(list);
									initTagGrid();
								}
							}

						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				} else {
					MUToast.makeText(AdTabelActivity.this, "获取标签列表失败", 1000).show();
				}
			}
		});
	}

	/**
	 * 初始化标签网格
	 */
	public void initTagGrid() {
		// Marks the tags the caller already had so they show as checked. For example, if the
		// server returns A, B, C and the caller passed B, only B's tagbool becomes true before the
		// adapter is created.
		for (TagBean tag : tagList) {
			if (existTagList.contains(tag)) {
				tag.setTagbool(true);
			}
		}
		tagAdapter = new TagAdapter(tagList);
		gvInsertTag.setAdapter(tagAdapter);
	}

	/**
	 * 返回按钮
	 */
	public void backClickLinstener() {
		btnInsertTagBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AdTabelActivity.this, ArticalWriteActivity.class);
				// Result code 222 with no extras tells the caller that nothing was chosen.
				AdTabelActivity.this.setResult(BACK_TO_ARTICALWRITEACTIVITY, intent);
				finish();

			}
		});
	}

	/**
	 * 完成按钮
	 */
	public void finishClickLinstener() {
		btnInsertTagFinish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The selection is read from each bean's tagbool flag rather than from the
				// checkboxes, because grid rows are recycled.
				for (int i = 0; i < tagList.size(); i++) {
					if (tagList.get(i).isTagbool()) {
						chosedTagList.add(tagList.get(i));
					}
				}
				Intent intent = new Intent(AdTabelActivity.this, ArticalWriteActivity.class);
				// The whole list travels as a Serializable extra, so its TagBean elements are
				// serialized with it.
				intent.putExtra("chosedTag", chosedTagList);
				AdTabelActivity.this.setResult(CHOSEDTAGLIST, intent);
				finish();
			}
		});
	}

	/**
	 * 已存在的标签
	 */
	public void getExistTagList() {
		Intent intent = getIntent();
		existTagList = (ArrayList<TagBean>) intent.getSerializableExtra("existTag");
	}

	@Override
	protected void onDestroy() {
		if (labelHttphandler != null) {
			labelHttphandler.cancel();
		}
		super.onDestroy();
	}

	class TagAdapter extends BaseAdapter {
		class ViewHolder {
			TextView tagTv;
			CheckBox tagCb;

		}

		ArrayList<TagBean> list;

		/**
		 * Holds the activity's own tagList rather than a copy, so flag changes made by the
		 * listener are seen by the finish button.
		 */
		public TagAdapter(ArrayList<TagBean> tagList) {
			list = tagList;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			final TagBean bean = list.get(position);
			if (convertView == null) {
				vh = new ViewHolder();
				AdTabelActivity.this.getLayoutInflater();
				convertView = LayoutInflater.from(AdTabelActivity.this).inflate(R.layout.insert_tag_item, null);
				vh.tagTv = (TextView) convertView.findViewById(R.id.tv_tag_item);
				vh.tagCb = (CheckBox) convertView.findViewById(R.id.cb_insertTagItem_box);
				// This runs only when a row is first inflated. The block below reapplies the state
				// from tagbool on every bind, so in practice this step seeds tagbool for tags the
				// caller already had.
				if (existTagList.contains(bean)) {
					vh.tagCb.setChecked(true);
					bean.setTagbool(true);
					convertView.setBackgroundResource(R.drawable.tag2_back_chose);
					vh.tagTv.setTextColor(getResources().getColor(android.R.color.white));
				}
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The old listener is detached first. Otherwise setChecked on a recycled row would
			// fire it and overwrite the tagbool of the bean previously bound to this row.
			vh.tagCb.setOnCheckedChangeListener(null);
			vh.tagCb.setChecked(bean.isTagbool());
			if (bean.isTagbool()) {
				convertView.setBackgroundResource(R.drawable.tag2_back_chose);
				vh.tagTv.setTextColor(getResources().getColor(android.R.color.white));
			} else {
				convertView.setBackgroundResource(R.drawable.tag2_back_no);
				vh.tagTv.setTextColor(getResources().getColor(android.R.color.darker_gray));
			}

			// A new listener is made on each bind so the checkbox is tied to the bean now at this
			// position.
			MyCheckboxListen mycheckbox = new MyCheckboxListen(convertView, vh.tagTv, bean);
			vh.tagCb.setOnCheckedChangeListener(mycheckbox);

			vh.tagTv.setText(bean.getTagName());
			return convertView;
		}
	}

	/**
	 * Keeps a row's look in step with its bean's tagbool: checked gives the chosen background with
	 * white text, unchecked gives the plain background with dark gray text.
	 */
	class MyCheckboxListen implements CompoundButton.OnCheckedChangeListener {
		View view;
		TextView textview;
		TagBean bean;

		public MyCheckboxListen(View v, TextView tv, TagBean tagBean) {
			view = v;
			textview = tv;
			bean = tagBean;
		}

		@Override
		public void onCheckedChanged(CompoundButton checkbox, boolean isChecked) {
			if (isChecked) {
				view.setBackgroundResource(R.drawable.tag2_back_chose);
				textview.setTextColor(getResources().getColor(android.R.color.white));
				bean.setTagbool(true);
			} else {
				view.setBackgroundResource(R.drawable.tag2_back_no);
				textview.setTextColor(getResources().getColor(android.R.color.darker_gray));
				bean.setTagbool(false);
			}
		}

	}
}
