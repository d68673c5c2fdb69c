/*
 * Shows the detail screen for one group-buy deal and lets the user redeem its coupon with coins.
 * onCreate reads grupn_id and uid from the launching intent, wires the views and click handlers in
 * initview, then starts the GET request in initloadDatas. On success the response is parsed with
 * Gson into four objects kept in alldatas, and a message on handle makes UpdateWholeView fill the
 * screen from that map on the main thread. The click handlers read the same map, so they can only
 * work once a load has succeeded. onScroll keeps a copy of the price bar (top_we) pinned to the
 * top once the page scrolls past its in-page place (we).
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.zalnelix.phone.android.makeupsecond.product.adapter.TaocanAdapter;
import com.zalnelix.phone.android.makeupsecond.product.bean.DiscountDetailCouponsInfoBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.DiscountDetailGrupnInfoBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.DiscountDetailGrupnPackageBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.DiscountDetailShopInfoBean;
import com.zalnelix.phone.android.makeupsecond.product.view.CusListView;
import com.zalnelix.phone.android.makeupsecond.product.view.MyScrollview;
import com.zalnelix.phone.android.makeupsecond.user.activity.ChangeProductActivity;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.zalnelix.phone.android.makeupsecond.view.ScrollingTextView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DiscountDetailActivity extends BaseActivity implements
		MyScrollview.OnScrollListener {

	/**
	 * Deal id and user id from the launching intent; both are placed into the request URL.
	 */
	private String grupn_id;

	private String uid;

	/**
	 * The in-flight request, kept so a new load can cancel it before sending another.
	 */
	private HttpHandler httphandler;

	@ViewInject(R.id.discount_detail_content)
	private MyScrollview discount_detail_content;

	@ViewInject(R.id.loading_layout)
	private LinearLayout loading_layout;

	@ViewInject(R.id.request_error_layout)
	private LinearLayout request_error_layout;

	@ViewInject(R.id.discount_detail_main_pic)
	private ImageView discount_detail_main_pic;

	@ViewInject(R.id.base_progressbar11)
	private ProgressBar base_progressbar11;

	@ViewInject(R.id.pic_count)
	private TextView pic_count;

	@ViewInject(R.id.shopping_profile)
	private TextView shopping_profile;

	@ViewInject(R.id.shp_name)
	private TextView shp_name;

	@ViewInject(R.id.shp_addres)
	private TextView shp_addres;

	@ViewInject(R.id.shp_phone)
	private TextView shp_phone;

	@ViewInject(R.id.taocan_list)
	CusListView taocan_list;

	@ViewInject(R.id.choose1)
	private TextView choose1;

	@ViewInject(R.id.youxiao_time)
	private TextView youxiao_time;

	@ViewInject(R.id.use_rule)
	private TextView use_rule;

	@ViewInject(R.id.title_txt)
	private ScrollingTextView title_txt;

	@ViewInject(R.id.main_reload)
	private ImageButton main_reload;

	@ViewInject(R.id.reserve)
	private TextView reserve;

	private int screemwidth;

	private int screemheight;

	private ImageLoader imageloader;

	private DisplayImageOptions options;

	private Handler handle;

	/**
	 * Parsed response keyed by "grupn_info", "shop_info", "coupons_info" and "grupn_package"; it
	 * is empty until a load succeeds.
	 */
	private HashMap<String, Object> alldatas = new HashMap<String, Object>();

	private TaocanAdapter ada;

	/**
	 * top_we is the floating price bar that onScroll moves; we is the placeholder whose position
	 * and size it copies.
	 */
	private RelativeLayout top_we;
	private RelativeLayout we;

	private TextView origin_price;

	private TextView now_price;

	@ViewInject(R.id.see_other_shop)
	private TextView see_other_shop;

	private RelativeLayout top;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.discount_detail);
		// Views must be injected before initview uses them, and handle must exist before
		// initloadDatas can deliver a response to it.
		ViewUtils.inject(this);
		getintent();
		initview();
		initloadDatas();
	}

	private void getintent() {
		grupn_id = getIntent().getStringExtra("grupn_id");
		uid = getIntent().getStringExtra("uid");
	}

	@SuppressLint("HandlerLeak")
	private void initview() {
		// Screen metrics give the width that sizes the main picture below.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		title_txt.setText("团购详情");
		main_reload.setVisibility(View.VISIBLE);
		reserve.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Both values are strings parsed as doubles; a coupon costing "120" with "80"
				// coins shows the not-enough-coins toast, while "120" against "120" passes. These
				// reads need coupons_info in alldatas, which only a successful load puts there.
				if(Double.parseDouble(((DiscountDetailCouponsInfoBean) alldatas.get("coupons_info")).getExchange_value())
						>Double.parseDouble(((DiscountDetailCouponsInfoBean) alldatas.get("coupons_info")).getElf_coin())){
					Log.i("sysout", ((DiscountDetailCouponsInfoBean) alldatas.get("coupons_info")).getElf_coin()+"    "+Double.parseDouble(((DiscountDetailGrupnInfoBean) alldatas.get("grupn_info")).getGrupn_price()));
					MyToast.makeText(DiscountDetailActivity.this, "金币不足，无法兑换", 1500).show();
				}else{
					// Opens the exchange screen in coupon mode with the user's coins and the
					// coupon id, and closes this screen.
					Intent intent = new Intent(DiscountDetailActivity.this, ChangeProductActivity.class);
					intent.putExtra("flag", "coupon");
					intent.putExtra("my_coin", ((DiscountDetailCouponsInfoBean) alldatas.get("coupons_info")).getElf_coin());
					intent.putExtra("prod_id", ((DiscountDetailCouponsInfoBean) alldatas.get("coupons_info")).getCoupons_id());
					startActivity(intent);
					finish();
				}
			}
		});
		// The header button here acts as back and closes the screen.
		main_reload.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		screemwidth = metric.widthPixels;
		screemheight = metric.heightPixels;
		// The main picture is kept at a 2:1 ratio, e.g. a 1080 px wide screen gives a 540 px tall
		// image.
		discount_detail_main_pic.getLayoutParams().height = screemwidth / 2;

		imageloader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(
						android.graphics.Bitmap.Config.RGB_565).build();

		// Created on the main thread, so handleMessage runs there; what == 1 is the only case it
		// handles, the load-complete signal sent from onSuccess.
		handle = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					loading_layout.setVisibility(View.GONE);
					discount_detail_content.setVisibility(View.VISIBLE);
					UpdateWholeView();
					break;
				default:
					break;
				}
			};
		};

		discount_detail_content.setOnScrollListener(this);
		// Each layout pass reapplies onScroll with the current scroll offset, so the floating bar
		// stays in place after content changes size.
		discount_detail_content.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						onScroll(discount_detail_content.getScrollY());
					}
				});
		top_we = (RelativeLayout) findViewById(R.id.top_we);
		// The floating bar has its own buy button with the same coin check and redemption flow as
		// reserve.
		TextView buy = (TextView) top_we.findViewById(R.id.reserve);
		buy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(Double.parseDouble(((DiscountDetailCouponsInfoBean) alldatas.get("coupons_info")).getExchange_value())
						>Double.parseDouble(((DiscountDetailCouponsInfoBean) alldatas.get("coupons_info")).getElf_coin())){
					Log.i("sysout", ((DiscountDetailCouponsInfoBean) alldatas.get("coupons_info")).getElf_coin()+"    "+Double.parseDouble(((DiscountDetailGrupnInfoBean) alldatas.get("grupn_info")).getGrupn_price()));
					MyToast.makeText(DiscountDetailActivity.this, "金币不足，无法兑换", 1500).show();
				}else{
					Intent intent = new Intent(DiscountDetailActivity.this, ChangeProductActivity.class);
					intent.putExtra("flag", "coupon");
					intent.putExtra("my_coin", ((DiscountDetailCouponsInfoBean) alldatas.get("coupons_info")).getElf_coin());
					intent.putExtra("prod_id", ((DiscountDetailCouponsInfoBean) alldatas.get("coupons_info")).getCoupons_id());
					startActivity(intent);
					finish();
				}
			}
		});
		we = (RelativeLayout) findViewById(R.id.we);
		origin_price = (TextView) top_we.findViewById(R.id.origin_price);
		now_price = (TextView) top_we.findViewById(R.id.now_price);

		see_other_shop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the branch list only when the shop reports a count other than "0".
				if(!"0".equals(((DiscountDetailShopInfoBean) alldatas.get("shop_info")).getCount())){
					String branch_id = ((DiscountDetailShopInfoBean) alldatas.get("shop_info")).getBranch_id();
					Intent intent = new Intent(DiscountDetailActivity.this,
							NearShopListActicity.class);
					intent.putExtra("branch_id", branch_id);
					startActivity(intent);
				}
			}
		});
		
	}

	/**
	 * Fills every view from alldatas, and runs only after onSuccess has stored all four entries.
	 */
	private void UpdateWholeView() {
		DiscountDetailGrupnInfoBean GrupnInfo = (DiscountDetailGrupnInfoBean) alldatas
				.get("grupn_info");
		String strImage = GrupnInfo.getGrupn_image();
		// The image count is the number of "|"-separated entries, e.g. "a.jpg|b.jpg|c.jpg" gives
		// 3; an empty string shows 0.
		if (!"".equals(strImage)) {
			String[] imageUrls = strImage.split("\\|");
			pic_count.setText(imageUrls.length + "张");
		} else {
			pic_count.setText("0张");
		}
		// The progress bar shows while the main image loads and hides on completion, failure or
		// cancel.
		imageloader.displayImage(GrupnInfo.getGrupn_main_img(),discount_detail_main_pic, options,
						new ImageLoadingListener() {
							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								base_progressbar11.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
								base_progressbar11.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								base_progressbar11.setVisibility(View.GONE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
								base_progressbar11.setVisibility(View.GONE);
							}
						});
		String priceLabel = "宝典优惠价  ";
		String regular_price = GrupnInfo.getRegular_price();
		String grupn_price = GrupnInfo.getGrupn_price();
		// The label is 7 characters (five plus two spaces); with a price of "99" the text is 10
		// long, so 0–7 is black, 7–9 red and 9–10 black.
		int pricelabelLen = priceLabel.length();

		String temp = priceLabel + grupn_price + "元";
		SpannableStringBuilder style = new SpannableStringBuilder(temp);
		style.setSpan(new ForegroundColorSpan(Color.BLACK), 0, pricelabelLen,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.RED), pricelabelLen,
				pricelabelLen + grupn_price.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		style.setSpan(new ForegroundColorSpan(Color.BLACK), pricelabelLen
				+ grupn_price.length(), temp.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		now_price.setText(style);
		origin_price.setText("原价 " + regular_price + "元");
		// setFlags replaces the paint flags, so anti-aliasing is added back together with the
		// strike-through.
		origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG
				| Paint.ANTI_ALIAS_FLAG);

		shopping_profile.setText(GrupnInfo.getGrupn_profile());

		DiscountDetailShopInfoBean ShopInfo = (DiscountDetailShopInfoBean) alldatas
				.get("shop_info");
		shp_name.setText(ShopInfo.getShop_name());
		shp_addres.setText(ShopInfo.getShop_address());
		shp_phone.setText(ShopInfo.getPhone());

		@SuppressWarnings("unchecked")
		List<DiscountDetailGrupnPackageBean> GrupnPackages = (List<DiscountDetailGrupnPackageBean>) alldatas
				.get("grupn_package");
		// A new adapter is built on each call from the package list.
		TaocanAdapter ada = new TaocanAdapter(this);
		ada.setdatas(GrupnPackages);
		taocan_list.setAdapter(ada);
		// Shows the package count as "N选1", e.g. 3 packages give "3选1".
		choose1.setText(GrupnPackages.size() + "选1");
		youxiao_time.setText(GrupnInfo.getGrupn_start() + "至"
				+ GrupnInfo.getGrupn_end());
		
		// Tips containing "<" are rendered as HTML, others as plain text; null or empty tips leave
		// the view unchanged.
		if (GrupnInfo.getGrupn_tips()!=null&&!"".equals(GrupnInfo.getGrupn_tips())) {
			if(GrupnInfo.getGrupn_tips().contains("<")){
				use_rule.setText(Html.fromHtml(GrupnInfo.getGrupn_tips()));
			}else{
				use_rule.setText(GrupnInfo.getGrupn_tips());
			}
		}
		see_other_shop.setText("查看其它分店  ("+ShopInfo.getCount()+")");
	}

	private void initloadDatas() {
		String url = MessageFormat.format(
				"http://api.example/new/api/index.php/lbs_api/grupn_info?grupn_id={0}&uid={1}",
				grupn_id, uid);
		// 30000 ms timeout; any request still running is cancelled first so only the latest
		// response fills the screen.
		HttpUtils http = new HttpUtils(30000);
		if (httphandler != null) {
			httphandler.cancel(true);
		}
		httphandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {

					@Override
					public void onStart() {
						super.onStart();
						loading_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							// An empty body or a code other than "0" switches to the error layout;
							// a JSONException only prints the stack trace and leaves the loading
							// layout visible.
							if(responseInfo.result!=null&&!"".equals(responseInfo.result)){
							JSONObject json = new JSONObject(responseInfo.result);
							String code = json.getString("code");
							if ("0".equals(code)) {
								JSONObject data = json.getJSONObject("data");
								JSONObject grupn_info = data
										.getJSONObject("grupn_info");
								JSONObject shop_info = data
										.getJSONObject("shop_info");
								JSONObject coupons_info = data
										.getJSONObject("coupons_info");
								JSONArray grupn_package = data
										.getJSONArray("grupn_package");

								Gson gson = new Gson();
								DiscountDetailGrupnInfoBean GrupnInfo = gson
										.fromJson(grupn_info.toString(),
												DiscountDetailGrupnInfoBean.class);
								DiscountDetailShopInfoBean ShopInfo = gson
										.fromJson(shop_info.toString(),
												DiscountDetailShopInfoBean.class);
								DiscountDetailCouponsInfoBean CouponsInfo = gson
										.fromJson(coupons_info.toString(),
												DiscountDetailCouponsInfoBean.class);
								DiscountDetailGrupnPackageBean[] GrupnPackage = gson
										.fromJson(
												grupn_package.toString(),
												DiscountDetailGrupnPackageBean[].class);
								List<DiscountDetailGrupnPackageBean> GrupnPackages = new ArrayList<DiscountDetailGrupnPackageBean>();
								// The array is copied into an ArrayList so the adapter gets a
								// resizable list.
								GrupnPackages.addAll(Arrays.asList(GrupnPackage));

								// The keys stored here are the ones UpdateWholeView and the click
								// handlers read back.
								alldatas.put("grupn_info", GrupnInfo);
								alldatas.put("shop_info", ShopInfo);
								alldatas.put("coupons_info", CouponsInfo);
								alldatas.put("grupn_package", GrupnPackages);

								Message mess = Message.obtain();
								mess.what = 1;
								handle.sendMessage(mess);
							} else {
								loading_layout.setVisibility(View.GONE);
								request_error_layout.setVisibility(View.VISIBLE);
							}
							}else{
								loading_layout.setVisibility(View.GONE);
								request_error_layout.setVisibility(View.VISIBLE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						loading_layout.setVisibility(View.GONE);
						request_error_layout.setVisibility(View.VISIBLE);
					}
				});
	}

	@Override
	public void onScroll(int y) {
		// Keeps the bar at the placeholder's top or the scroll offset, whichever is larger; with
		// we at 600, scrolling to 200 leaves it at 600, while 900 moves it to 900 so it stays
		// pinned at the top of the visible area.
		int dingdian = Math.max(we.getTop(), y);
		top_we.layout(0, dingdian, we.getWidth(), we.getHeight() + dingdian);
	}

}
