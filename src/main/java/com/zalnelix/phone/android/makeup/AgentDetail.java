/*
 * Shows one shop record that arrives as a serialized AgentInfo, opens that shop on the map, and
 * shares a one-line message by mail, by SMS or through two apps chosen by package name. onCreate
 * must run loadAgentInfo first, because showName, showDetails and bindShareButtons all read the
 * agentInfo field it fills. Each click listener is a static nested class that holds the activity
 * and reaches its state through the static accessors. The share listeners all go through send(),
 * which turns a missing target app into a toast instead of an exception. Distances arrive as
 * kilometre strings: values of 1 and up are shown in Km and smaller ones in metres.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.bean.AgentInfo;
import com.mobclick.android.MobclickAgent;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;


public class AgentDetail extends Activity {

	public static final String TAG = "AgentDetail";

	private ArrayList history;
	private AgentInfo agentInfo;
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;

	// 控件
	private Button mapButton;
	private ImageView backIcon;
	private ImageView weiboIcon;
	private ImageView wechatIcon;
	private ImageView smsIcon;
	private ImageView mailIcon;
	private LinearLayout container;
	private ImageView photoIcon;
	private HashMap extras;

	private TextView nameText = null;
	private TextView addressText = null;
	private TextView timeText = null;
	private TextView descText = null;
	private TextView distanceText = null;
	private TextView categoryText = null;
	private TextView cityText = null;
	private TextView districtText = null;
	private String[] labels = null;
	/**
	 * kmFormat keeps at most two decimals and meterFormat at most one, and neither pads with
	 * zeros, so 1.5 km prints as "1.5" and 0.25 km as 250 × 1 = "250".
	 */
	private DecimalFormat kmFormat = new DecimalFormat("#.##");
	private DecimalFormat meterFormat = new DecimalFormat("#.#");

	private Boolean enabled = false;

	// 供外部监听器访问
	public static ImageView getBackIcon(AgentDetail detail) {
		return detail.backIcon;
	}

	public static AgentInfo getAgentInfo(AgentDetail detail) {
		return detail.agentInfo;
	}

	/**
	 * The listeners read agentInfo only when clicked, so they see whatever loadAgentInfo stored.
	 */
	private void bindBackButtons() {

		backIcon = (ImageView) findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new AgentDetailBackListener(this));

		mapButton = (Button) findViewById(R.id.map_button);
		mapButton.setOnClickListener(new AgentDetailMapListener(this));

	}

	private void showDetails() {
		// 显示名称
		nameText = (TextView) findViewById(R.id.agent_name);
		nameText.setText(agentInfo.ticket_name);
		// 显示地址
		addressText = (TextView) findViewById(R.id.agent_address);
		addressText.setText("地址：" + agentInfo.ticket_address);
		// 显示种类
		categoryText = (TextView) findViewById(R.id.agent_category);
		categoryText.setText("类别：" + agentInfo.ticket_remark);
		// 显示地区
		cityText = (TextView) findViewById(R.id.agent_city);
		cityText.setText("城市：" + agentInfo.ticket_city);
		// 显示城区
		districtText = (TextView) findViewById(R.id.agent_village);
		districtText.setText("城区：" + agentInfo.ticket_village);
		// 显示营业时间
		timeText = (TextView) findViewById(R.id.agent_time);
		// The time row is hidden when the value is null, empty or the four-letter string "null",
		// so none of these shows as a bare label or as the word null.
		if (agentInfo.ticket_time != null
				&& !agentInfo.ticket_time.equals("null")
				&& !agentInfo.ticket_time.equals("")) {
			timeText.setText("营业时间：" + agentInfo.ticket_time);
		} else {
			timeText.setVisibility(View.GONE);
		}
		// 显示距离
		if (agentInfo.bbdtek_distance != null
				&& !agentInfo.bbdtek_distance.equals("null")
				&& !agentInfo.bbdtek_distance.equals("")) {

			distanceText = (TextView) findViewById(R.id.agent_distance);
			float distance = Float.parseFloat(agentInfo.bbdtek_distance);

			if (distance >= 1f) {
				String d = kmFormat.format(distance);
				distanceText.setText("距离：" + d + "Km");
			} else {
				String meters = meterFormat.format(1000f * distance);
				distanceText.setText("距离：" + meters + "m");
			}

		}

		LinearLayout passInfoContainer = (LinearLayout) findViewById(R.id.agent_pass_info);

		LinearLayout bottomBackground = (LinearLayout) findViewById(R.id.agent_bottom_bg);
		// The bottom background is always hidden on this screen.
		bottomBackground.setVisibility(View.GONE);

		// 显示更多图片照片
		ImageView morePhoto = (ImageView) findViewById(R.id.agent_more_photo);
		// This image only leads to a toast, because shop records carry no photos.
		morePhoto.setOnClickListener(new AgentMorePhotoListener(this));
	}

	private void showName() {
		nameText = (TextView) findViewById(R.id.agent_name);
		nameText.setText(agentInfo.ticket_name);
	}

	/**
	 * The "AgentInfo" extra is put by AgentList's item click listener. A failure here is only
	 * logged, and agentInfo then stays null for the calls that follow in onCreate.
	 */
	private void loadAgentInfo() {
		try {

			agentInfo = (AgentInfo) (getIntent()
					.getSerializableExtra("AgentInfo"));
			Log.i("\u6253\u53701111111111111", agentInfo + "555");
			history.add(agentInfo);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage(), e);
		}
	}

	// 分享按钮
	private void bindShareButtons() {
		// The message is built once, at bind time, from the shop name and handed to every share
		// listener, so all four channels send the same text.
		final String message = "我用化妆宝典这个手机应用找到了"
				+ agentInfo.ticket_name + ".赶快过来看看吧!";
		weiboIcon = (ImageView) findViewById(R.id.weiboIcon);
		weiboIcon.setOnClickListener(new WeiboShareListener(this, message));

		wechatIcon = (ImageView) findViewById(R.id.wechatIcon);
		wechatIcon.setOnClickListener(new WechatShareListener(this, message));

		smsIcon = (ImageView) findViewById(R.id.smsIcon);
		smsIcon.setOnClickListener(new SmsShareListener(this, message));

		mailIcon = (ImageView) findViewById(R.id.mailIcon);
		mailIcon.setOnClickListener(new MailShareListener(this, message));
	}

	// onCreate方法
	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.agent_detail);

		// history must exist before loadAgentInfo appends to it.
		history = new ArrayList();
		// 加载沙龙信息
		loadAgentInfo();
		// 显示沙龙名字
		showName();
		// 显示沙龙详细信息
		showDetails();

		// 返回按钮绑定事件
		bindBackButtons();
		// 分享按钮绑定事件
		bindShareButtons();

	}

	@Override
	protected void onDestroy() {
		Log.i(TAG, "onDestroy()");

		super.onDestroy();
	}

	@Override
	public void onPause() {
		Log.i(TAG, "onPause()");

		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		Log.i(TAG, "onResume()");

		super.onResume();
		// MobclickAgent.onResume and onPause are paired in onResume and onPause, so each visible
		// period of the screen is reported to the analytics agent.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onStart() {
		Log.i(TAG, "onStart()");

		super.onStart();
	}

	@Override
	public void onStop() {
		Log.i(TAG, "onStop()");

		super.onStop();
	}

	static class AgentDetailBackListener implements View.OnClickListener {
		private AgentDetail host;

		AgentDetailBackListener(AgentDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.finish();
		}
	}

	/** 地图：在 AroundMap 上标出这家店（coords 为"纬度,经度"） */
	static class AgentDetailMapListener implements View.OnClickListener {
		private AgentDetail host;

		AgentDetailMapListener(AgentDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			AgentInfo info = getAgentInfo(host);
			// coords holds "latitude,longitude" and a null value counts as empty. For example,
			// "39.9, 116.4" splits into "39.9" and " 116.4", and trim removes the space. Fewer
			// than two parts ends with a toast.
			String[] coords = info.coords == null ? new String[0] : info.coords.split(",");
			if (coords.length < 2) {
				Toast.makeText(host, "这家店没有位置信息", Toast.LENGTH_SHORT).show();
				return;
			}
			// The single map has the same shape as the entries AgentList's search button builds:
			// string id, name, address, latitude and longitude. AroundMap.buildPoiItems parses
			// these back into a GeoPoint. No "range" extra is sent, so AroundMap keeps its default
			// radius.
			HashMap poi = new HashMap();
			poi.put("id", info.id);
			poi.put("name", info.ticket_name);
			poi.put("address", info.ticket_address);
			poi.put("latitude", coords[0].trim());
			poi.put("longitude", coords[1].trim());
			ArrayList data = new ArrayList();
			data.add(poi);
			Intent intent = new Intent(host, AroundMap.class);
			intent.putExtra("data", data);
			intent.putExtra("cate", info.ticket_remark);
			host.startActivity(intent);
		}
	}

	/** 更多照片：店铺记录里没有照片 */
	static class AgentMorePhotoListener implements View.OnClickListener {
		private AgentDetail host;

		AgentMorePhotoListener(AgentDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			Toast.makeText(host, "暂无更多照片", Toast.LENGTH_SHORT).show();
		}
	}

	/** 把分享文字交给能发出去的应用；没有时提示 */
	static void send(AgentDetail host, Intent intent, String missing) {
		try {
			host.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(host, missing, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * This is an ACTION_SEND intent for plain text, limited by setPackage to one app. When that
	 * package is not installed nothing matches, and send shows its toast.
	 */
	static Intent text(String pkg, String message) {
		return new Intent(Intent.ACTION_SEND).setType("text/plain").setPackage(pkg).putExtra(Intent.EXTRA_TEXT, message);
	}

	static class MailShareListener implements View.OnClickListener {
		private AgentDetail host;
		private String message;

		MailShareListener(AgentDetail host, String message) {
			this.host = host;
			this.message = message;
		}

		public void onClick(View v) {
			// ACTION_SENDTO with a bare mailto: URI matches only mail apps. The shop name becomes
			// the subject and the shared message the body.
			send(host, new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
					.putExtra(Intent.EXTRA_SUBJECT, getAgentInfo(host).ticket_name).putExtra(Intent.EXTRA_TEXT, message),
					"没有可用的邮件应用");
		}
	}

	static class SmsShareListener implements View.OnClickListener {
		private AgentDetail host;
		private String message;

		SmsShareListener(AgentDetail host, String message) {
			this.host = host;
			this.message = message;
		}

		public void onClick(View v) {
			// smsto: with no number lets the SMS app ask for a recipient; the message goes in the
			// "sms_body" extra.
			send(host, new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:")).putExtra("sms_body", message), "没有可用的短信应用");
		}
	}

	/**
	 * This listener and the one below differ only in the package passed to text() and in the toast
	 * shown when that app is absent.
	 */
	static class WechatShareListener implements View.OnClickListener {
		private AgentDetail host;
		private String message;

		WechatShareListener(AgentDetail host, String message) {
			this.host = host;
			this.message = message;
		}

		public void onClick(View v) {
			send(host, text("com.tencent.mm", message), "没有安装微信");
		}
	}

	static class WeiboShareListener implements View.OnClickListener {
		private AgentDetail host;
		private String message;

		WeiboShareListener(AgentDetail host, String message) {
			this.host = host;
			this.message = message;
		}

		public void onClick(View v) {
			send(host, text("com.sina.weibo", message), "没有安装微博");
		}
	}
}
