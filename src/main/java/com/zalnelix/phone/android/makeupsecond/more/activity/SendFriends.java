package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;

/**
 * 推荐给好友：用短信发送邀请
 */
public class SendFriends extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendfriends);
		ViewUtils.inject(this);
		initTitleBackView();
		setTitle("推荐给好友");
	}

	@OnClick(R.id.send_sms_btn)
	public void smsClick(View view) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", getString(R.string.send_friends_text));
		startActivity(intent);
	}
}
