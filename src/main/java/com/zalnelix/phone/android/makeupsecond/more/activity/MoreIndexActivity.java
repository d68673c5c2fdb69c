/*
 * Builds the "more" screen, where each row opens another activity, starts an update check or shows
 * a fixed page, and the header shows the installed version name. Clicks reach either the anonymous
 * listener or the activity's own onClick, whichever was set last on that row. onResume refreshes
 * two badges. One is the new-version flag, read from the default SharedPreferences where
 * setVersionUpdateStatus writes it. The other is the count of unread push messages from pullDb,
 * which onCreate opens before the first resume.
 */
package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.bean.PushMessage;
import com.zalnelix.phone.android.analysis.utils.PullServerDb;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.business.AppUpdate;

import java.util.ArrayList;

public class MoreIndexActivity extends BaseActivity implements OnClickListener {

	/**
	 * Of these rows only feedbackrl and layout_tel_us keep the activity as their listener;
	 * initButton rebinds the other three.
	 */
	LinearLayout bindingrl, feedbackrl, sharerl, layout_tel_us, attentionrl;

	/**
	 * 消息
	 */
	private RelativeLayout messagerl;

	/**
	 * 更新
	 */
	private RelativeLayout updaterl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.more_index_layout);
		// pullDb is assigned here, before onResume first runs, so the unread count can already be
		// read on the first resume.
		pullDb = new PullServerDb(this);
		initView();
		// initButton runs after initView and calls setOnClickListener again on five rows that
		// initView wired to this. A view keeps only its last listener, so those five rows go to
		// listener, and only layout_comment and layout_tel_us stay on the activity's onClick.
		initButton();
	}

	public void initButton() {
		RelativeLayout layout_check_update = (RelativeLayout) findViewById(R.id.layout_check_update);
		LinearLayout layout_att = (LinearLayout) findViewById(R.id.layout_att);
		View layoutCheckNotice = findViewById(R.id.layout_check_notice);

		View layout_binding_setting = findViewById(R.id.layout_binding_setting);
		View layout_share = findViewById(R.id.layout_share);
		// notice_set is wired only here, which is why the activity's onClick has no case for it.
		View notice_set = findViewById(R.id.notice_set);

		layout_check_update.setOnClickListener(listener);
		layoutCheckNotice.setOnClickListener(listener);
		layout_binding_setting.setOnClickListener(listener);
		layout_att.setOnClickListener(listener);
		layout_share.setOnClickListener(listener);
		notice_set.setOnClickListener(listener);
	}

	OnClickListener listener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			if (v.getId() == R.id.layout_check_update) {
				MUToast.makeText(MoreIndexActivity.this, "检测新版本，请稍候",
						Toast.LENGTH_SHORT).show();
				// The toast appears first; the check itself and any result handling happen inside
				// AppUpdate.
				AppUpdate.getInstance(MoreIndexActivity.this)
						.handCheckUpdate();
			} else if (v.getId() == R.id.layout_check_notice) {
				Intent intent = new Intent(MoreIndexActivity.this,
						NoticeList.class);
				startActivity(intent);

			} else if (v.getId() == R.id.layout_att) {
				startActivity(new Intent(MoreIndexActivity.this,
						AttentionUs.class));
			} else if (v.getId() == R.id.layout_binding_setting) {
				Intent intent = new Intent(MoreIndexActivity.this,
						AccountBindingSetting.class);
				startActivity(intent);
			} else if (v.getId() == R.id.layout_share) {
				startActivity(new Intent(MoreIndexActivity.this,
						SendFriends.class));
			} else if (v.getId() == R.id.notice_set) {
				startActivity(new Intent(MoreIndexActivity.this,
						NoticeSetActivity.class));
			}
		}
	};

	private void initView() {
		setTitle("更多");
		setTitleTextColor(getResources().getColor(R.color.content_text_red_color));
		initTitleRedBackView();

		/**
		 * 检查更新
		 */
		updaterl = (RelativeLayout) findViewById(R.id.layout_check_update);
		updaterl.setOnClickListener(this);

		/**
		 * 消息
		 */
		messagerl = (RelativeLayout) findViewById(R.id.layout_check_notice);
		messagerl.setOnClickListener(this);

		/**
		 * 分享
		 */
		sharerl = (LinearLayout) findViewById(R.id.layout_share);
		sharerl.setOnClickListener(this);

		/**关注我们
		 * 
		 */
		attentionrl = (LinearLayout) findViewById(R.id.layout_att);
		attentionrl.setOnClickListener(this);

		/**
		 * 帐号绑定设置
		 */
		bindingrl = (LinearLayout) findViewById(R.id.layout_binding_setting);
		bindingrl.setOnClickListener(this);

		/**
		 * 意见反馈
		 */
		feedbackrl = (LinearLayout) findViewById(R.id.layout_comment);
		feedbackrl.setOnClickListener(this);

		/**
		 * 联系我们
		 */
		layout_tel_us = (LinearLayout) findViewById(R.id.layout_tel_us);
		layout_tel_us.setOnClickListener(this);

		TextView version_txt = (TextView) findViewById(R.id.version_txt);
		String version = getVersion(this);
		// getVersion yields "" when the package lookup fails, and the label then keeps its layout
		// text; a null versionName is skipped the same way. getVersion is called again to build
		// the text.
		if (version != null && !"".equals(version)) {
			version_txt.setText("当前版本为:v" + getVersion(this));
		}
	}

	@Override
	public void onClick(View v) {
		// With the wiring above, only the feedback and contact rows reach this switch, and any
		// other id falls to default and does nothing.
		switch (v.getId()) {

		case R.id.layout_comment: {
			Intent intentf = new Intent(this, FeedBack.class);
			startActivity(intentf);
			break;
		}

		case R.id.layout_tel_us: {
			Intent intent = new Intent(this, TextActivity.class);
			// TextActivity receives the page title through the "title" extra.
			intent.putExtra("title", "联系我们");
			startActivity(intent);
			break;
		}

		default:
			break;
		}
	}

	

	/**
	 * 获取版本信息
	 */
	public static String getVersion(Context context) {
		// Starts as an empty string, so a NameNotFoundException, which is caught and ignored,
		// returns "" rather than null.
		String versionname = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionname = pi.versionName;
		} catch (NameNotFoundException e) {
		}
		return versionname;
	}

	
	/**
	 * 保存并显示是否有更新
	 * @param flag
	 */
	public void setVersionUpdateStatus(boolean flag) {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor ed = pref.edit();

		View imgUpdateFlag = findViewById(R.id.img_update_flag);
		// commit() stores the flag synchronously before the badge is changed, so
		// refreshVersionUpdateStatus on the next resume reads the same value.
		if (flag == true) {
			// 在偏好设置中保存更新的状态
			ed.putBoolean("PREF_IS_HAVE_NEW_VERSION", true);
			ed.commit();
			// 显示更新标志
			imgUpdateFlag.setVisibility(View.VISIBLE);
		} else {
			ed.putBoolean("PREF_IS_HAVE_NEW_VERSION", false);
			ed.commit();
			imgUpdateFlag.setVisibility(View.GONE);
		}

	}

	/**
	 * 刷新版本过期的状态
	 */
	public void refreshVersionUpdateStatus() {

		SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to false, so the badge stays hidden until setVersionUpdateStatus(true) has been
		// stored once.
		boolean isHaveNewVersion = pref.getBoolean(
				"PREF_IS_HAVE_NEW_VERSION", false);
		// 显示版本更新标志
		View imgUpdateFlag = findViewById(R.id.img_update_flag);
		if (isHaveNewVersion == true) {
			imgUpdateFlag.setVisibility(View.VISIBLE);
		} else {
			imgUpdateFlag.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		refreshVersionUpdateStatus();

		if (pullDb != null) {
			ArrayList<PushMessage> pullList = pullDb.getPushMessageList(
					"unreaded", "asc");
			TextView message_count_imageView = (TextView) findViewById(R.id.message_count_imageView);
			// Only messages fetched as unread are counted. A null or empty list hides the badge;
			// otherwise it shows the size, for example "3" for three unread messages.
			if (pullList != null && pullList.size() != 0) {
				message_count_imageView.setVisibility(View.VISIBLE);
				message_count_imageView.setText(pullList.size() + "");
			} else {
				message_count_imageView.setVisibility(View.GONE);
			}
		}
		super.onResume();
	}

	private PullServerDb pullDb = null;
}
