/*
 * Lists the coupons the signed-in user has exchanged, paged ten at a time from the server in a
 * list that supports both pull-down and pull-up. getCouponsList builds the URL from the stored
 * user id and the number of coupons already loaded. Its callback parses the JSON, then either
 * replaces or extends couponList before notifying CouponAdapter. isBoolean marks a request in
 * flight, so pull-up does not start a second one. Each row shows the coupon's value, status,
 * validity dates, name, code, coin cost and order date, and a tap opens CouponDetailActivity with
 * the coupon's sn_id.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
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
import com.zalnelix.phone.android.makeupsecond.user.bean.ExchangeCouponBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponActivity extends BaseActivity{
	@ViewInject(R.id.coupon_list)
	PullToRefreshListView coupon_lv;
	@ViewInject(R.id.request_error_layout)
	LinearLayout error_layout;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	/**
	 * Created with the field, so it exists before the first request returns; CouponAdapter holds
	 * this same list.
	 */
	ArrayList<ExchangeCouponBean> couponList = new ArrayList<ExchangeCouponBean>();
	ImageLoader imageloader;
	CouponAdapter adapter;
	HttpHandler<String> getHandler;
	boolean isOver = false;
	/**
	 * True from a request's onStart until its callback finishes; pull-up checks it.
	 */
	boolean isBoolean = false;
	String flag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycoupon_layout);
		ViewUtils.inject(this);
		imageloader = ImageLoader.getInstance();
		flag = getIntent().getStringExtra("flag");
		initTitle();
		getCouponsList(true);
		initView();
	}
	private void initView() {
		adapter = new CouponAdapter(couponList);
		coupon_lv.setAdapter(adapter);
		// BOTH turns on pull-down, which refreshes from the start, and pull-up, which loads the
		// next page.
		coupon_lv.setMode(PullToRefreshBase.Mode.BOTH);
		coupon_lv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase refreshView) {
				getCouponsList(true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase refreshView) {
				// Pull-up is ignored while a request is running.
				if (!isBoolean) {
					getCouponsList(false);
				}
			}
		});
	}
	/**
	 * ref true requests from offset 0 and replaces the list; false requests from couponList.size()
	 * and appends, e.g. from offset 20 after two full pages.
	 */
	private void getCouponsList(final boolean ref) {
		uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		int start =0;
		int pageSize = 10;
		if (ref) {
			start=0;
		}else {
			start=couponList.size();
		}
		String url = MessageFormat.format(HttpURLString.ALREADY_EXCHANGE_COUPON, uid,start,pageSize);
		HttpUtils http = new HttpUtils(20 * 1000);
		http.configCurrentHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(getApplicationContext(), url);
		getHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
			@Override
			public void onStart() {
				super.onStart();
				isBoolean = true;
				// The full-screen loading view appears only while the list is empty, so paging
				// does not cover rows already shown.
				if (couponList.size()==0) {
					loading_layout.setVisibility(View.VISIBLE);
				}
				error_layout.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				isBoolean = false;
				loading_layout.setVisibility(View.GONE);
				error_layout.setVisibility(View.VISIBLE);
				coupon_lv.onRefreshComplete();
			}
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				loading_layout.setVisibility(View.GONE);
				error_layout.setVisibility(View.GONE);
				if (responseInfo.result == null
						|| "".equals(responseInfo.result)) {
					// An empty body with coupons already shown marks the end of the list; with an
					// empty list it falls through to the common exit.
					if (couponList.size() > 0)
					{
						isOver = true;
						Toast.makeText(getApplicationContext(), "没有更多数据", 1000).show();
						isBoolean = false;
						coupon_lv.onRefreshComplete();
						return;
					}
				}else{
					JSONObject jsons = null;
					String data = null;
					try {
						jsons = new JSONObject(responseInfo.result);
						// A code of "-1" is read as no more data, and the list is left as it is.
						if (jsons.getString("code").equals("-1")) {
							MUToast.makeText(MyCouponActivity.this, "没有更多数据", 1000).show();
							isBoolean = false;
							coupon_lv.onRefreshComplete();
							return;
						}
						jsons = jsons.getJSONObject("data");
						data = jsons.getJSONArray("coupons_order_list").toString();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					if (jsons == null || data == null) {
						isBoolean = false;
						coupon_lv.onRefreshComplete();
						return;
					}
					Gson gson = new Gson();
					ExchangeCouponBean[] beans = gson.fromJson(data, ExchangeCouponBean[].class);
					ArrayList<ExchangeCouponBean> list = new ArrayList<>();
					for(ExchangeCouponBean bean:beans){
						list.add(bean);
					}
					// Zero parsed coupons leave the list unchanged, even on a refresh.
					if (list != null && list.size() > 0) {
						if (ref) {
							couponList.clear();
							adapter.notifyDataSetChanged();
							couponList.addAll(list);
							adapter.notifyDataSetChanged();
						}else {
							couponList.addAll(list);
							adapter.notifyDataSetChanged();
						}
					}
				}
				// Each successful path that reaches here clears the in-flight flag and closes the
				// refresh header.
				isBoolean = false;
				coupon_lv.onRefreshComplete();
			}

		});
	}
	private void initTitle() {
		setTitle("优惠券");
		ImageButton back_btn = (ImageButton) findViewById(R.id.main_reload);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(1);
				finish();
			}
		});
	}
	/**
	 * Converts Unix seconds to a date in the same way as the order screen, but formats it as
	 * yyyy/MM/dd in the default time zone; input that fails to parse, including null, is logged
	 * and returned as given.
	 */
	public String getFormatedAddTime(String addTime) {
		String formatedTime = addTime;
		try {
			Date d = new Date(Long.parseLong(addTime) * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
			formatedTime = sdf.format(d);
		} catch (Exception e) {
			Logger.e("格式化时间出错, addTime=" + addTime, e);
		}
		return formatedTime;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns result 1 and finishes; the event still goes on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(1);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Cancels the most recently sent request, if there is one, before teardown.
		if (getHandler != null) {
			getHandler.cancel();
		}
		super.onDestroy();
	}
	/**
	 * Adapter over the activity's couponList object, using a ViewHolder cached in each row's tag.
	 */
	class CouponAdapter extends BaseAdapter{
		ArrayList<ExchangeCouponBean> list;
		public CouponAdapter(ArrayList<ExchangeCouponBean> list){
			this.list = list;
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
			final ExchangeCouponBean bean = list.get(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.mycoupon_layout_item, null);
				vh = new ViewHolder();
				vh.coupons_value = (TextView)convertView.findViewById(R.id.coupon_values);
				vh.start_time= (TextView)convertView.findViewById(R.id.start_time);
				vh.end_time = (TextView)convertView.findViewById(R.id.end_time);
				vh.use_flag = (TextView)convertView.findViewById(R.id.coupon_flag);
				vh.coupon_linear =(LinearLayout)convertView.findViewById(R.id.coupun_linear);
				vh.name_tv = (TextView)convertView.findViewById(R.id.name_tv);
				vh.code_tv = (TextView)convertView.findViewById(R.id.code_tv);
				vh.coin_tv = (TextView)convertView.findViewById(R.id.coin_tv);
				vh.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder)convertView.getTag();
			}
			vh.coupons_value.setText(bean.coupons_pic_value);
			vh.use_flag.setText(bean.status);
			// The start date ends with a dash, so the start and end fields read as a range.
			vh.start_time.setText(getFormatedAddTime(bean.coupons_start_time)+"-");
			vh.end_time.setText(getFormatedAddTime(bean.coupons_end_time));
			vh.name_tv.setText(bean.order_coupons_name);
			vh.code_tv.setText(bean.coupons_sn);
			vh.coin_tv.setText(bean.spend_coin);
			vh.time_tv.setText(getFormatedAddTime(bean.order_time));
			// The listener is set again on every bind, so a recycled row opens the detail page for
			// the coupon now shown.
			vh.coupon_linear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyCouponActivity.this,CouponDetailActivity.class);
					intent.putExtra("sn_id", bean.sn_id);
					startActivity(intent);
				}
			});
			return convertView;
		}
		class ViewHolder{
			TextView coupons_value;
			TextView start_time;
			TextView end_time;
			TextView use_flag;
			LinearLayout coupon_linear;
			TextView name_tv;
			TextView code_tv;
			TextView coin_tv;
			TextView time_tv;
		}
	}
}
