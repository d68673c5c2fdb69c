/*
 * Fetches one coupon's details by the "sn_id" Intent extra and fills the detail screen with them.
 * onCreate injects the views, reads the id and sets up the title bar, then getInfo sends a GET
 * request. Its callback switches the loading and error layouts, parses the JSON into a
 * CouponDetailBean stored in couponBean, and calls initView to bind it. initView turns the
 * timestamps into dates with getFormatedAddTime and arms one-tap copying of the coupon code only
 * when the status text marks the coupon as valid. The request handle is kept so onDestroy can
 * cancel it.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.zalnelix.phone.android.makeupsecond.user.bean.CouponDetailBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.utils.Logger;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailActivity extends BaseActivity{
	/**
	 * Coupon serial id from the launching Intent; if the extra is absent it is null and goes into
	 * the URL as-is.
	 */
	String sn_id;
	@ViewInject(R.id.request_error_layout)
	LinearLayout error_layout;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	@ViewInject(R.id.coupon_title)
	TextView coupon_title;
	@ViewInject(R.id.coupon_values)
	TextView coupons_value;
	@ViewInject(R.id.start_time)
	TextView start_time;
	@ViewInject(R.id.end_time)
	TextView end_time;
	@ViewInject(R.id.coupon_expecial)
	TextView coupon_expecial;
	@ViewInject(R.id.coupon_flag)
	TextView coupon_flag;
	@ViewInject(R.id.coupon_code)
	Button coupon_code;
	@ViewInject(R.id.code_copy)
	TextView code_copy;
	/**
	 * Replaced by the freshly parsed bean just before initView runs, so this initial empty bean is
	 * never bound.
	 */
	CouponDetailBean couponBean = new CouponDetailBean();
	/**
	 * Kept so onDestroy can cancel the detail request if it is still running.
	 */
	HttpHandler<String> getHandler;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupons_detail_layout);
		// Must follow setContentView so the @ViewInject fields resolve against the inflated
		// layout.
		ViewUtils.inject(this);
		sn_id = getIntent().getStringExtra("sn_id");
		initTitle();
		getInfo();
	}
	
	private void getInfo(){
			// MessageFormat puts uid, inherited from the base activity, into {0} and sn_id into
			// {1} of the URL template.
			String url = MessageFormat.format(HttpURLString.COUPON_DETAIL, uid,sn_id);
			// 20000 ms timeout, and cache expiry 0 so every open of the screen fetches fresh data
			// instead of a cached response.
			HttpUtils http = new HttpUtils(20000);
			http.configDefaultHttpCacheExpiry(0);
			url = StringUtil.addUrlVersion(this, url);
			getHandler = http.send(HttpRequest.HttpMethod.GET, url,
					new RequestCallBack<String>() {
						@Override
						public void onStart() {
							super.onStart();
							loading_layout.setVisibility(LinearLayout.VISIBLE);
						}
						@Override
						public void onFailure(HttpException error, String msg) {
							error_layout.setVisibility(LinearLayout.VISIBLE);
							loading_layout.setVisibility(LinearLayout.GONE);
						}
						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							error_layout.setVisibility(LinearLayout.GONE);
							loading_layout.setVisibility(LinearLayout.GONE);
							if (responseInfo.result != null) {
								try {
									JSONObject jsons = new JSONObject(responseInfo.result);
									// Any code other than "0" only shows a toast; the error layout
									// stays hidden because it was hidden just above.
									if(!jsons.getString("code").equals("0")){
										MUToast.makeText(CouponDetailActivity.this, "获取优惠券信息失败", 1000).show();
									}else{
										// getJSONObject throws JSONException if "data" or
										// "coupons_info" is missing; that lands in the catch below
										// and leaves the screen unfilled.
										jsons = jsons.getJSONObject("data");
										JSONObject data = jsons.getJSONObject("coupons_info");
										if(jsons == null || data ==null){
											return;
										}else{
											CouponDetailBean bean = new CouponDetailBean();
											if(data != null){
												// Each field is read with getString, so a single
												// missing key aborts the whole parse and nothing is
												// bound.
												bean.coupons_pic_value=data.getString("coupons_pic_value");
												bean.coupons_start_time=data.getString("coupons_start_time");
												bean.coupons_end_time=data.getString("coupons_end_time");;
												bean.coupons_usage=data.getString("coupons_usage");
												bean.status=data.getString("status");
												bean.coupons_sn=data.getString("coupons_sn");
												bean.order_coupons_name=data.getString("order_coupons_name");
	
												// initView reads couponBean, so the assignment has
												// to come first.
												couponBean = bean;
												initView();
											}
										}
										}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
		}
	protected void initView() {
		coupon_title.setText(couponBean.order_coupons_name);
		coupons_value.setText(couponBean.coupons_pic_value);
		// A dash is appended so the start date reads as a range together with end_time.
		start_time.setText(getFormatedAddTime(couponBean.coupons_start_time)+"-");
		end_time.setText(getFormatedAddTime(couponBean.coupons_end_time));
		coupon_expecial.setText(couponBean.coupons_usage);
		coupon_flag.setText(couponBean.status);
		coupon_code.setText(couponBean.coupons_sn);
		code_copy.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
		code_copy.setText("一键复制");
		// status must be non-null here. A valid status turns the code button red and arms copying;
		// otherwise the button is grey and a no-op listener replaces any earlier one.
		if(couponBean.status.contains("有效") ){
			coupon_code.setBackgroundResource(R.drawable.chang_btn_red);	
			code_copy.setOnClickListener(new  View.OnClickListener() {
			@Override
			public void onClick(View v) {	
			 // Uses the older android.text.ClipboardManager; the text copied is the code button's
			 // label, trimmed.
			 ClipboardManager cmb = (ClipboardManager) CouponDetailActivity.this.getSystemService(CouponDetailActivity.this.CLIPBOARD_SERVICE); 
			 cmb.setText(coupon_code.getText().toString().trim()); 
			 if(cmb.hasText()){
					MUToast.makeText(CouponDetailActivity.this, "复制成功", 1000).show();	
			 }
			}
			});
		}else{
			coupon_code.setBackgroundResource(R.drawable.change_btn_grey);	
			code_copy.setOnClickListener(new  View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
				});
		}

	}
		public String getFormatedAddTime(String addTime) {
			String temp = addTime;
			try {
				// Input is seconds since the epoch, multiplied by 1000 to get milliseconds. Null
				// or non-numeric input throws, is logged below, and the raw string is returned
				// unchanged; for example "abc" comes back as "abc". Formatting uses the device's
				// default time zone.
				Date date = new Date(1000 * Long.parseLong(addTime));
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
				temp = formatter.format(date);
			} catch (Exception e) {
			Logger.e("格式化时间出错, addTime=" + addTime, e); }
			return temp;
			}
	private void initTitle() {
		setTitle("优惠券");
		ImageButton back_btn = (ImageButton) findViewById(R.id.main_reload);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Cancels the detail request before the activity is torn down.
		if(getHandler != null){
			getHandler.cancel();
		}
		super.onDestroy();
	}

}
