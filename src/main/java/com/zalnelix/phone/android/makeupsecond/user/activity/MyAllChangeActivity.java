/*
 * Presents a menu with two rows, product exchanges and coupons. Tapping a row records an analytics
 * event labelled with that row's name and the stored login user id, then opens MyChangeActivity or
 * MyCouponActivity. The title bar gets a visible back button that closes the screen.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;

public class MyAllChangeActivity extends BaseActivity {
	
	@ViewInject(R.id.product_layout)
	RelativeLayout product_layout;
	@ViewInject(R.id.coupon_layout)
	RelativeLayout coupon_layout;
	@ViewInject(R.id.main_reload)
	private ImageButton back_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myallchange_layout);
		// Binds the @ViewInject fields. initTitle and initView below dereference them, so they
		// must run after this call.
		ViewUtils.inject(this);

		initTitle();
		initView();
		
	}

	private void initView(){
		product_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user id is read from shared preferences under "login_userid", falling back
				// to an empty string when the key is absent; the event is sent before the next
				// screen starts.
				EventHook.getInstance(MyAllChangeActivity.this).sendEventMsg("我的商品兑换", PreferenceUtil.getAgency(MyAllChangeActivity.this).getShared(MyAllChangeActivity.this, "login_userid", ""),"");
				Intent intent = new Intent(MyAllChangeActivity.this, MyChangeActivity.class);
				startActivity(intent);
			}
		});
		coupon_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				EventHook.getInstance(MyAllChangeActivity.this).sendEventMsg("我的兑换券", PreferenceUtil.getAgency(MyAllChangeActivity.this).getShared(MyAllChangeActivity.this, "login_userid", ""),"");
				Intent intent = new Intent(MyAllChangeActivity.this, MyCouponActivity.class);
				startActivity(intent);
			}
		});
	}
	
	private void initTitle(){
		setTitle("我的兑换");
		// The back button is made visible here, and tapping it only finishes the activity.
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
