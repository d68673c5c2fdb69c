/*
 * Shows the registerover layout with a back title bar and a fixed title; tapping register_over_btn
 * closes the screen. ViewUtils.inject runs after setContentView so the annotated click handler can
 * find its view.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;

/**
 * 活动注册完成
 */
public class EnentOverActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registerover);
		ViewUtils.inject(this);
		initTitleBackView();
		setTitle("注册成功");
	}

	@OnClick(R.id.register_over_btn)
	public void overClick(View view) {
		finish();
	}
}
