/*
 * Shows the signed-in user's exchange orders in a pull-to-refresh list, fetched ten at a time from
 * the server as JSON. getOrderList builds the paged URL from the stored user id and an offset and
 * sends it with xUtils. Its callback parses the reply and either replaces the list (refresh) or
 * appends to it (load more), then notifies OrderAdapter. The scroll listener and the callback
 * share sumcount, isBoolean and isOver: sumcount is the next offset, isBoolean blocks a second
 * load-more while one is pending, and isOver stops further load-more once the server returns
 * nothing. OrderAdapter draws each order with its image, date, a three-step progress strip and a
 * status button.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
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
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.user.bean.ProdOrderBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.PullToRefreshListView;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MyChangeActivity extends BaseActivity{
	/**
	 * Image options shared by every row: show a placeholder while loading, cache in memory and on
	 * disk, and decode as RGB_565, which takes two bytes per pixel instead of four.
	 */
	private DisplayImageOptions options;
	private ImageLoader imageloader;
	@ViewInject(R.id.change_list)
	PullToRefreshListView change_lv;
	@ViewInject(R.id.request_error_layout)
	LinearLayout error_layout;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	LinearLayout bottom_layout;
	/**
	 * Backing list shared with OrderAdapter; the callback changes it in place, so the adapter
	 * shows changes only after notifyDataSetChanged.
	 */
	ArrayList<ProdOrderBean> orderList;
	OrderAdapter orderAdapter;
	HttpHandler<String> gethandler;
	/**
	 * Offset for the next load-more request: a refresh sets it to the size of the page it
	 * received, and each appended page adds to it, e.g. 10 after a refresh, then 17 after a
	 * load-more that returns 7 rows.
	 */
	int sumcount=0;
	/**
	 * True while a load-more started from the scroll listener is pending; every exit path of the
	 * callback clears it again.
	 */
	private boolean isBoolean = false;
	/**
	 * Set once the server answers with an empty body while rows are already shown; a refresh that
	 * returns rows clears it.
	 */
	private boolean isOver = false;
	private boolean isfirst = true;
	private String flag = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_change_layout);
		ViewUtils.inject(this);
		imageloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.white_no) // resource or drawable
		.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		flag = getIntent().getStringExtra("flag");
		initTitle();
		if (isfirst) {
			// The first page is requested as a refresh, so it starts at offset 0.
			getOrderList(true);
			isfirst = false;
		}
		initView();
	}
	private void initTitle() {
		setTitle("商品");
		ImageButton back_btn = (ImageButton) findViewById(R.id.main_reload);
		back_btn.setVisibility(View.VISIBLE);
		back_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The back button returns result code 1 to the caller, the same as the hardware
				// back key.
				setResult(1);
				finish();
			}
		});
	}
	private void initView() {
		orderList = new ArrayList<ProdOrderBean>();
		change_lv.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
		orderAdapter = new OrderAdapter(orderList);
		bottom_layout = (LinearLayout)getLayoutInflater().inflate(R.layout.bottom_load_layout, null);
		change_lv.addFooterView(bottom_layout);
		change_lv.setAdapter(orderAdapter);
		change_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page only when the scroll state changes with the last row in
				// view, no load-more is pending and the end has not been reached.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && !isBoolean&&!isOver) {
					isBoolean = true;
					getOrderList(false);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		change_lv.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Pull-down always asks again from offset 0; this path leaves isBoolean untouched.
				getOrderList(true);
			}
		});
	}
	/**
	 * Fetches one page of ten orders: ref true asks from offset 0 and replaces the list, false
	 * asks from sumcount and appends.
	 */
	private void getOrderList(final boolean ref) {
		Log.d("mytest", "zhixing2");
		int start = 0;
		int pageSize = 10;
		if (ref) {
			start=0;
		}else {
			start=sumcount;
		}
		uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		// MessageFormat receives the user id, start and page size as arguments 0, 1 and 2 of the
		// URL template.
		String url = MessageFormat.format(HttpURLString.ORDER_LIST_REQUEST, uid,start,pageSize);
		HttpUtils http = new HttpUtils(20 * 1000);
		// A cache expiry of 0 makes each GET go to the server instead of reusing an earlier
		// response.
		http.configCurrentHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		Log.d("mytest", "shangp"+url);
		gethandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						loading_layout.setVisibility(View.VISIBLE);
						Log.d("mytest", "start");
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						isBoolean = false;
						error_layout.setVisibility(View.VISIBLE);
						loading_layout.setVisibility(View.GONE);
						change_lv.onRefreshComplete();
						Log.d("mytest", "fail");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						error_layout.setVisibility(View.GONE);
						loading_layout.setVisibility(View.GONE);
						bottom_layout.setVisibility(View.GONE);
						// An empty body with rows already shown marks the end of the list; with no
						// rows yet it falls through to the common exit at the bottom.
						if (responseInfo.result == null
								|| "".equals(responseInfo.result)) {
							if (orderList.size() > 0)
							{
								isOver = true;
								Toast.makeText(getApplicationContext(), "没有更多数据", 1000).show();
								isBoolean = false;
								change_lv.onRefreshComplete();
								return;
							}
						}else{
							JSONObject jsons = null;
							String data = null;
							try {
								jsons = new JSONObject(responseInfo.result);
								// A code of "-1" from the server is treated as no more data, and
								// the list stays as it is.
								if (jsons.getString("code").equals("-1")) {
									MUToast.makeText(MyChangeActivity.this, "没有更多数据", 1000).show();
									isBoolean = false;
									change_lv.onRefreshComplete();
									return;
								}
								jsons = jsons.getJSONObject("data");
								data = jsons.getJSONArray("exchange_order_list").toString();
							} catch (JSONException e) {
								e.printStackTrace();
							}
							if (jsons == null || data == null) {
								isBoolean = false;
								change_lv.onRefreshComplete();
								return;
							}
							Gson gson = new Gson();
							// Gson maps each JSON element to a ProdOrderBean; an empty array gives
							// no rows and leaves the list unchanged.
							ProdOrderBean[] beans = gson.fromJson(data, ProdOrderBean[].class);
							ArrayList<ProdOrderBean> list = new ArrayList<>();
							for(ProdOrderBean bean:beans){
								list.add(bean);
							}
							// A page with zero rows changes nothing, so a refresh that returns
							// nothing keeps the rows already shown.
							if (list != null && list.size() > 0) {
								if (!ref) {
									orderList.addAll(list);
									orderAdapter.notifyDataSetChanged();
									sumcount += list.size();
								}else {
									orderList.clear();
									orderAdapter.notifyDataSetChanged();
									orderList.addAll(list);
									orderAdapter.notifyDataSetChanged();
									sumcount = list.size();
									// A refresh that returns rows reopens load-more.
									isOver = false;
								}
							}
						}
						// Each successful path that reaches here releases the load-more guard and
						// closes the pull-to-refresh header.
						isBoolean = false;
						change_lv.onRefreshComplete();
					}
				});
	}
	/**
	 * Adapter over the activity's own orderList object, which the constructor stores without
	 * copying; each row caches a ViewHolder in its tag, so recycled rows skip findViewById.
	 */
	public class OrderAdapter extends BaseAdapter{
		ArrayList<ProdOrderBean> list;
		public OrderAdapter(ArrayList<ProdOrderBean> list){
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
			final ProdOrderBean bean = list.get(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.user_change_item, null);
				vh = new ViewHolder();
				vh.one_view = convertView.findViewById(R.id.one);
				vh.two_view = convertView.findViewById(R.id.two);
				vh.three_view = convertView.findViewById(R.id.three);
				vh.price_tv = (TextView)convertView.findViewById(R.id.price_tv);
				vh.time_tv = (TextView)convertView.findViewById(R.id.time_tv);
				vh.prod_img = (ImageView)convertView.findViewById(R.id.img_product);
				vh.load_view = (GifView)convertView.findViewById(R.id.load_img);
				// The GIF loading view is stored in the image's tag because the load listener
				// receives only the ImageView and must still be able to hide it.
				vh.prod_img.setTag(vh.load_view);
				vh.state_btn = (Button)convertView.findViewById(R.id.state_btn);
				vh.num_tv = (TextView)convertView.findViewById(R.id.num_tv);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder)convertView.getTag();
			}
			imageloader.displayImage(bean.order_prod_pic,
					vh.prod_img, options,new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					super.onLoadingComplete(imageUri, view, loadedImage);
					((GifView)view.getTag()).setVisibility(View.GONE);
					((ImageView)view).setImageBitmap(loadedImage);
					((ImageView)view).setVisibility(View.VISIBLE);
				}
			});
			// The click listener is set again on every bind, so a recycled row opens the product
			// at its current position.
			vh.prod_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(MyChangeActivity.this,ProductDetail.class);
					intent.putExtra("product_id", bean.prod_id);
					startActivity(intent);
				}
			});
			vh.time_tv.setText(getFormatedAddTime(bean.order_time));
			// Status "0" lights the first step of the strip with the processing label, "1" lights
			// two steps with the shipped label, and any other value lights all three with the
			// received label.
			if (bean.order_status.equals("0")) {
				vh.one_view.setBackgroundResource(R.drawable.one2);
				vh.two_view.setBackgroundResource(R.drawable.two1);
				vh.three_view.setBackgroundResource(R.drawable.three1);
				vh.state_btn.setBackgroundResource(R.drawable.chuli);
				vh.state_btn.setText("    处理中    ");
			}else if (bean.order_status.equals("1")) {
				vh.one_view.setBackgroundResource(R.drawable.one2);
				vh.two_view.setBackgroundResource(R.drawable.two2);
				vh.three_view.setBackgroundResource(R.drawable.three1);
				vh.state_btn.setBackgroundResource(R.drawable.fachu);
				vh.state_btn.setText("    已发出     ");
			}else {
				vh.one_view.setBackgroundResource(R.drawable.one2);
				vh.two_view.setBackgroundResource(R.drawable.two2);
				vh.three_view.setBackgroundResource(R.drawable.three2);
				vh.state_btn.setBackgroundResource(R.drawable.qianshou);
				vh.state_btn.setText("    已签收    ");
			}
			vh.price_tv.setText(bean.prod_value);
			vh.num_tv.setText("x"+bean.exchange_num);
			return convertView;
		}
		class ViewHolder{
			View one_view;
			View two_view;
			View three_view;
			TextView price_tv;
			TextView time_tv;
			ImageView prod_img;
			Button state_btn;
			GifView load_view;
			TextView num_tv;
		}
	}
	/**
	 * Treats addTime as Unix seconds, multiplies by 1000 to get milliseconds and formats the
	 * result as year-month-day in the device's default time zone. A value that fails to parse,
	 * such as null or "abc", is logged and returned unchanged.
	 */
	public String getFormatedAddTime(String addTime) {
		String formatedTime = addTime;
		try {
			Date d = new Date(Long.parseLong(addTime) * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			formatedTime = sdf.format(d);
		} catch (Exception e) {
			Logger.e("格式化时间出错, addTime=" + addTime, e);
		}
		return formatedTime;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key sets result 1 and finishes; the event still goes on to the superclass
		// afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
				setResult(1);
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		// Cancels the most recently sent request, if there is one, before the activity is
		// destroyed.
		if (gethandler != null) {
			gethandler.cancel();
		}
		super.onDestroy();
	}
}
