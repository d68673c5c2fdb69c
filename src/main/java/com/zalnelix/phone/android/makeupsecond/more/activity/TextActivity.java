package com.zalnelix.phone.android.makeupsecond.more.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;

/**
 * 文字页面：按"title"显示法律声明或联系我们
 */
public class TextActivity extends BaseActivity {

	@ViewInject(R.id.text_content)
	TextView text_content;
	String title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.text_activity_layout);
		ViewUtils.inject(this);
		getIntentInfo();
		initTitleBackView();
		setTitle(title == null ? "" : title);
		if ("法律声明".equals(title)) {
			text_content.setText(R.string.text_law_statement);
		} else if ("联系我们".equals(title)) {
			text_content.setText(R.string.text_contact_us);
		}
	}

	public void getIntentInfo() {
		try {
			title = getIntent().getStringExtra("title");
		} catch (Exception e) {
		}
	}
}
