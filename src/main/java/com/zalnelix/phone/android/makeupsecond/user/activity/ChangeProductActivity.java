/*
 * Runs a points-exchange screen for either a product or a coupon, chosen by the "flag" intent
 * extra, and submits the exchange to the server. In product mode, onCreate fetches the product
 * detail and the user's address list over HTTP, and builds a province, city and district picker
 * from a bundled SQLite database. The address shown in the summary fills address_id, which
 * saveOrder then sends. In coupon mode only the coupon detail is fetched, and saveCouponOrder
 * submits instead. When the detail arrives, initBottomView starts a quantity counter that keeps
 * the remaining coin balance in step with the count, and onDestroy cancels every request handle
 * and pending delayed task held in fields.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductDetailBean;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.bean.AddressBean;
import com.zalnelix.phone.android.makeupsecond.user.bean.CouponBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.AssetsDatabaseManager;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.zalnelix.phone.android.makeupsecond.view.StartLoadingView;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分兑换详情页
 */
public class ChangeProductActivity extends BaseActivity {

	@ViewInject(R.id.coupon_title)
	TextView coupon_title;// 优惠卷标题
	@ViewInject(R.id.coupon_expecial)
	TextView coupon_expecial;// 优惠券用途
	@ViewInject(R.id.coupon_flag)
	TextView coupon_flag;// 优惠券是否可用标志
	@ViewInject(R.id.coupon_values)
	TextView coupon_values;// 优惠券面值
	@ViewInject(R.id.start_time)
	TextView start_time;// 抵用券开抢时间
	@ViewInject(R.id.end_time)
	TextView end_time;// 抵用券结束时间
	@ViewInject(R.id.save_ads)
	Button save_ads_btn;// 保存地址按钮
	@ViewInject(R.id.load_img)
	GifView load_img;//gif图片
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	@ViewInject(R.id.province_et)
	Spinner province_et;// 省份
	@ViewInject(R.id.city_et)
	Spinner city_et;// 城市
	@ViewInject(R.id.town_et)
	Spinner town_et;// 乡镇
	@ViewInject(R.id.address_et)
	EditText address_et;// 收货地址
	@ViewInject(R.id.name_et)
	EditText name_et;// 收货人姓名；
	@ViewInject(R.id.phone_et)
	EditText phone_et;// 联系电话；
	@ViewInject(R.id.sum_coin)
	TextView sumcoin_tv;// 兑换后剩余的金币
	@ViewInject(R.id.product_name)
	TextView product_name;// 商品名称
	@ViewInject(R.id.product_price)
	TextView product_price;// 商品价格
	@ViewInject(R.id.product_function)
	TextView product_function;// 商品的功能和描述
	@ViewInject(R.id.change_count)
	TextView change_count_tv;// 兑换商品的数量
	@ViewInject(R.id.prod_process)
	StartLoadingView star_load;// 星级；
	@ViewInject(R.id.img_product)
	ImageView product_img;// 商品图片；
	private ImageLoader imageloader;
	private DisplayImageOptions options;
	@ViewInject(R.id.edit_adress_layout)
	LinearLayout edit_address_layout;
	@ViewInject(R.id.new_address_layout)
	LinearLayout new_address_layout;
	@ViewInject(R.id.product_layout)
	LinearLayout product_layout;
	@ViewInject(R.id.coupon_layout)
	LinearLayout coupon_layout;
	@ViewInject(R.id.address_name_layout)
	LinearLayout address_name_layout;
	@ViewInject(R.id.split_layout)
	LinearLayout spilit_layout;
	@ViewInject(R.id.back)
	ImageButton back_btn;// 返回键按钮
	@ViewInject(R.id.change_ads)
	Button change_ads_btn;// 更改地址信息按钮
	@ViewInject(R.id.change_ok)
	Button change_ok_btn;// 提交兑换商品
	@ViewInject(R.id.add)
	ImageView add_img;// 增加数量
	@ViewInject(R.id.down)
	ImageView down_img;// 减少数量
	@ViewInject(R.id.request_error_layout)
	LinearLayout error_layout;// 和服务器连接错误出现的界面
	@ViewInject(R.id.address_flag)
	TextView address_flag_tv;// 收货人信息"提示"文字
	/**
	 * Each request handle is kept so onDestroy can cancel it, which stops a late callback from
	 * touching views of a destroyed activity.
	 */
	HttpHandler<String> saveadrHandler , saveconHandler , saveorHandler;
	HttpHandler<String> getadHandler , getconHandler , getproHandler;
	/**
	 * Filled by editAddressView from the chosen address and posted by saveOrder; stays null until
	 * an address has been shown.
	 */
	String address_id = null;
	/**
	 * Read from the quantity counter at the moment the submit button is tapped, then sent as
	 * buy_num.
	 */
	String prod_num = null;
	/**
	 * Coin balance passed in by the caller; it must parse as an int, because initBottomView and
	 * the add button call Integer.parseInt on it.
	 */
	String my_coin;// "我的积分"
	String prod_id;//优惠券或者商品的id
	private ProductDetailBean productBean = null;
	private CouponBean couponBean = null;
	@ViewInject(R.id.name_tv)
	TextView name_tv;// TextView形式收货人名称
	@ViewInject(R.id.address_tv)
	TextView address_tv;// TextView形式详细地址
	@ViewInject(R.id.phone_tv)
	TextView phone_tv;// TextView形式联系电话
	ArrayList<AddressBean> addresslist = new ArrayList<AddressBean>();
	/**
	 * "product" selects product mode and any other value selects coupon mode; the extra must be
	 * present, since equals is called on it directly.
	 */
	String tab_flag;// 点击的积分兑换界面还是优惠券兑换界面
	/**
	 * Request code for the order-list screens opened after a successful exchange, and also the
	 * result code set when the item has already run out.
	 */
	private static final int CHANGEFLAG = 2;
	private static final int CHANGE_ADDRESS_REQUEST = 1;// 查看我的地址管理界面 操作选择默认收货地址后的响应请求
	/**
	 * Copied from productBean.exchange_max when the product detail arrives; it caps the running
	 * total of units the user has ordered.
	 */
	String max_prod_num;
	AssetsDatabaseManager address_mg;
	/**
	 * The three lists back the province, city and district spinners. getCitSet and getDisSet clear
	 * their list before refilling it, but getProSet only appends.
	 */
	List<String> proset = new ArrayList<String>();
	List<String> citset = new ArrayList<String>();
	List<String> disset = new ArrayList<String>();
	CommonDialog attrDialog = null;
	String province_str;// 保存该地址的省份
	String city_str;// 保存该地址的城市
	String dis_str;// 保存该地址的区
	/**
	 * These flags choose which bean editAddressView shows: a bean returned from the address
	 * manager wins over a newly saved one, and either one wins over the server's default address.
	 */
	boolean isChange = false;
	boolean isNew = false;
	/**
	 * Filled from the "addressbean" extra that the address manager returns to onActivityResult.
	 */
	AddressBean change_bean = new AddressBean();
	AddressBean new_bean = new AddressBean();
	/**
	 * Posts the delayed navigation after an order; onDestroy clears its queue so nothing runs once
	 * the screen is gone.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jifen_change);
		ViewUtils.inject(this);
		// The id is used for both the product-detail request and the coupon-detail request,
		// depending on the mode.
		prod_id = getIntent().getStringExtra("prod_id");
		imageloader = ImageLoader.getInstance();
		// Images show a white placeholder while loading, are cached in memory and on disk, and are
		// decoded as RGB_565.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
				.imageScaleType(ImageScaleType.EXACTLY).build();
		my_coin = getIntent().getStringExtra("my_coin");
		tab_flag = getIntent().getStringExtra("flag");
		// The asset database manager must be set up before newAddressView reads province_city.db
		// through address_mg.
		AssetsDatabaseManager.initManager(getApplication());
		address_mg = AssetsDatabaseManager.getManager();
		// Product mode shows the product and address sections. The product request, the address
		// request and the spinner setup all start here, and the HTTP calls finish asynchronously
		// in any order.
		if(tab_flag.equals("product")){
			address_name_layout.setVisibility(View.VISIBLE);
			spilit_layout.setVisibility(View.VISIBLE);
			product_layout.setVisibility(View.VISIBLE);
			coupon_layout.setVisibility(View.GONE);
			getProdInfo(prod_id);
			getAddressInfo();
			newAddressView();
		}else{
			// Coupon mode hides every address section, because a coupon order sends no address_id.
			edit_address_layout.setVisibility(View.GONE);
			new_address_layout.setVisibility(View.GONE);
			address_name_layout.setVisibility(View.GONE);
			spilit_layout.setVisibility(View.GONE);
			product_layout.setVisibility(View.GONE);
			coupon_layout.setVisibility(View.VISIBLE);
			getCouponInfo(prod_id);
		}
		back_btn.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ChangeProductActivity.this.finish();
			}
		});
		// The dialog shows progress during saves and order submits; newAddressView replaces it
		// with a fresh one in product mode.
		attrDialog = new CommonDialog(ChangeProductActivity.this);
		attrDialog.setTitle("提示");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The address list is fetched again on every resume. On first start this runs right after
		// onCreate has already asked once, so two address requests go out.
		if (tab_flag.equals("product")) {
			getAddressInfo();
		}
	}

	/**
	 * Shows the chosen address in read-only form and wires the change and submit buttons. Callers
	 * are the address-list response, a successful save and the address manager's result.
	 */
	private void editAddressView() {
		AddressBean address = new AddressBean();
		if (isChange) {
			address = change_bean;
		} else if(isNew){
			address = new_bean;
		} else {
			// The loop has no break, so when several addresses have default_flag "1" the last one
			// wins. With none, the empty bean from above is shown and address_id takes its value.
			for (int i = 0; i < addresslist.size(); i++) {
				if (addresslist.get(i).default_flag.equals("1")) {
					address = addresslist.get(i);
				}
			}
		}
		// This assignment is what links the displayed address to the order that saveOrder sends.
		address_id = address.address_id;
			address_flag_tv.setText("收货人信息：");
			name_tv.setText("收货人：" + address.true_name);
			address_tv.setText("地址：" + address.province + " " + address.city
					+ " " + address.district + " " + address.address);
			phone_tv.setText("电话：" + address.mobile);
			change_ads_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					EventHook.getInstance(ChangeProductActivity.this).sendEventMsg("点击变更收货地址", PreferenceUtil.getAgency(ChangeProductActivity.this).getShared(ChangeProductActivity.this, "login_userid", ""), "");
					Intent intent = new Intent(ChangeProductActivity.this,
							AddressManager.class);
					// The address manager returns its pick to onActivityResult, which expects a
					// result code equal to CHANGE_ADDRESS_REQUEST.
					startActivityForResult(intent, CHANGE_ADDRESS_REQUEST);
				}
			});
			// The background swap and the real listener replace the grey, no-op button that
			// initAdressView sets when there are no addresses.
			change_ok_btn.setBackgroundResource(R.drawable.mail_pop_cancel);
			change_ok_btn.setOnClickListener(new OnClickListener() {
				@Override
                public void onClick(View v) {
					// The guard lets only the first tap submit. The flag is set after the request
					// starts, so a second tap before that point is still ignored.
					if(!changeClic){
					prod_num = change_count_tv.getText().toString();
					if (tab_flag.equals("product")) {
						saveOrder();
					} else {
						saveCouponOrder();
					}
					EventHook.getInstance(ChangeProductActivity.this).sendEventMsg("点击确认兑换商品", PreferenceUtil.getAgency(ChangeProductActivity.this).getShared(ChangeProductActivity.this, "login_userid", ""), "");
					changeClic = true;
                    }
                }
			});
	}
	
	/**
	 * Shared by the submit listeners in editAddressView and initCouponView. Nothing in this class
	 * resets it, so each screen instance submits at most one order.
	 */
	private boolean changeClic = false;

	/**
	 * Builds the new-address form: it resets the dialog, fills the province spinner and checks
	 * every field before saveAdsInfo posts it.
	 */
	private void newAddressView() {
		attrDialog = new CommonDialog(ChangeProductActivity.this);
		attrDialog.setTitle("提示");
		initSelector();
		save_ads_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("mytest", "1"+address_et.getText() +"2"+name_et.getText()  +"3"+phone_et.getText());
				// The checks run in order and only the first empty field is reported. A blank
				// spinner entry (the leading "" row) counts as empty here.
				if(province_str==null||province_str.equals("")){
					MUToast.makeText(ChangeProductActivity.this.getApplicationContext(),"省份不能为空！",1000).show();
				}else if(city_str==null||city_str.equals("")){
					MUToast.makeText(ChangeProductActivity.this.getApplicationContext(),"城市不能为空！",1000).show();
				}else if(dis_str==null||dis_str.equals("")){
					MUToast.makeText(ChangeProductActivity.this.getApplicationContext(),"城镇不能为空！",1000).show();
				}else if(name_et.getText()==null||name_et.getText().toString().equals("")){
					MUToast.makeText(ChangeProductActivity.this.getApplicationContext(),"收货人姓名不能为空！",1000).show();
				}else if(address_et.getText()==null||address_et.getText().toString().equals("")){
					MUToast.makeText(ChangeProductActivity.this.getApplicationContext(),"详细地址不能为空！",1000).show();
				}else if(phone_et.getText()==null||phone_et.getText().toString().equals("")){
					MUToast.makeText(ChangeProductActivity.this.getApplicationContext(),"号码不能为空！",1000).show();
				}else{
				saveAdsInfo();
			    }
			}
		});
	}

	/**
	 * Resets the quantity to 1 and shows the balance left after one unit. For example, my_coin
	 * "500" with exchange_value "120" shows 380. It must run after productBean or couponBean is
	 * set.
	 */
	private void initBottomView() {
		change_count_tv.setText("1");
		int rest_coin = 0;
		if (tab_flag.equals("product")) {
			rest_coin = Integer.parseInt(my_coin)
					- Integer.parseInt(productBean.exchange_value);
		} else {
			rest_coin = Integer.parseInt(my_coin)
					- Integer.parseInt(couponBean.exchange_value);
		}

		sumcoin_tv.setText(rest_coin + "");
		down_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The quantity never drops below 1. Each step down adds one unit price back to the
				// displayed balance, for example 140 becomes 260 when the price is 120.
				int count = Integer.parseInt(change_count_tv.getText()
						.toString());
				int price = 0;
				if (tab_flag.equals("product")) {
					price = Integer.parseInt(productBean.exchange_value);
				} else {
					price = Integer.parseInt(couponBean.exchange_value);
				}
				if (count != 1) {
					count = count - 1;
					int rest_coin = Integer.parseInt(sumcoin_tv.getText()
							.toString()) + price;
					change_count_tv.setText(count + "");
					sumcoin_tv.setText(rest_coin + "");
				}
			}
		});
		add_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The candidate count is checked first against the total cost, then against stock,
				// then against the per-user cap. Only a count that passes all three updates the
				// counter and subtracts one unit price from the balance.
				int count = Integer.parseInt(change_count_tv.getText()
						.toString());
				count = count + 1;
				if (tab_flag.equals("product")) {
					int price = Integer.parseInt(productBean.exchange_value)
							* count;
					int max_num = Integer.parseInt(max_prod_num);
					int already_order = Integer
							.parseInt(productBean.already_order_num);
					// The comparison is >=, so a total equal to the whole balance is refused. With
					// my_coin 500 and price 250, a count of 2 costs 500 and triggers the
					// insufficient-coins toast.
					if (price >= Integer.parseInt(my_coin)) {
						MyToast.makeText(ChangeProductActivity.this,
								"金币不足,无法 兑换更多商品!!", 2000)
								.show();
					} else if (count > Integer
							.parseInt(productBean.exchange_num)) {
						MyToast.makeText(
								ChangeProductActivity.this,
								"该商品只剩" + productBean.exchange_num
										+ "件了！无法兑换更多", 2000).show();
					} else if (count + already_order > max_num) {
						MyToast.makeText(ChangeProductActivity.this,
								"不要贪心哦！您已经累计兑换达到最大数"
										+ max_prod_num + "件了！", 2000)
								.show();
					} else {
						int rest_coin = Integer.parseInt(sumcoin_tv.getText().toString())
								- Integer.parseInt(productBean.exchange_value);
						change_count_tv.setText(count + "");
						sumcoin_tv.setText(rest_coin + "");
					}
				} else {
					// The coupon branch runs the same three checks, with its cap taken from
					// couponBean.exchange_max instead of max_prod_num.
					int price = Integer.parseInt(couponBean.exchange_value)
							* count;
					int max_num = Integer.parseInt(couponBean.exchange_max);
					int already_order = Integer
							.parseInt(couponBean.already_order_num);
					if (price >= Integer.parseInt(my_coin)) {
						MyToast.makeText(ChangeProductActivity.this,
								"金币不足,无法 兑换更多商品!!", 2000)
								.show();
					} else if (count > Integer
							.parseInt(couponBean.exchange_num)) {
						MyToast.makeText(ChangeProductActivity.this,
								"该商品只剩" + couponBean.exchange_num
										+"件了！无法兑换更多", 2000).show();
					} else if (count + already_order > max_num) {
						MyToast.makeText(ChangeProductActivity.this,
								"不要贪心哦！您已经累计兑换达到最大数"
										+ couponBean.exchange_max +
										"件了！", 2000).show();
					} else {
						int rest_coin = Integer.parseInt(sumcoin_tv.getText().toString())
								- Integer.parseInt(couponBean.exchange_value);
						change_count_tv.setText(count + "");
						sumcoin_tv.setText(rest_coin + "");
					}
				}
			}
		});
	}

	/**
	 * 格式化时间
	 * 
	 * @param time
	 *            以秒为单位的时间
	 * @return 格式化后的时间
	 */
	public String getFormatedAddTime(String time) {
		// If parsing fails, the raw input is logged and returned unchanged, so a bad timestamp
		// shows as-is instead of throwing.
		String result = time;
		try {
			// The input counts seconds, so it is multiplied by 1000 for Date. "86400" formats as
			// 1970/01/02 when the default time zone is UTC.
			Date date = new Date(Long.parseLong(time) * 1000);
			SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd");
			result = format.format(date);
		} catch (Exception e) {
			Logger.e("格式化时间出错, addTime=" + time, e);
		}
		return result;
	}

	/**
	 * Fills the coupon card from couponBean, shows the validity range as "start-" followed by the
	 * end, and enables the submit button, since coupon mode never passes through editAddressView.
	 */
	protected void initCouponView() {
		coupon_title.setText(couponBean.coupons_name);
		coupon_expecial.setText(couponBean.coupons_usage);
		coupon_flag.setText(couponBean.status);
		coupon_values.setText(couponBean.coupons_pic_value);
		start_time.setText(getFormatedAddTime(couponBean.coupons_start_time)
				+ "-");
		end_time.setText(getFormatedAddTime(couponBean.coupons_end_time));
		change_ok_btn.setBackgroundResource(R.drawable.mail_pop_cancel);
		change_ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!changeClic) {
				prod_num = change_count_tv.getText().toString();
				// In coupon mode tab_flag is never "product", so this listener in practice always
				// calls saveCouponOrder.
				if (tab_flag.equals("product")) {
					saveOrder();
				} else {
					saveCouponOrder();
				}
				EventHook.getInstance(ChangeProductActivity.this).sendEventMsg("点击确认兑换商品", PreferenceUtil.getAgency(ChangeProductActivity.this).getShared(ChangeProductActivity.this, "login_userid", ""), "");
				changeClic = true;
				}
			}
		});
	}

	protected void initView() {
		product_name.setText(productBean.prod_name);
		product_price.setText("价格：￥" + productBean.prod_price);
		product_function.setText(productBean.prod_func);
		// The product image stays hidden while the animated GIF plays, and the load-complete
		// callback swaps them.
		product_img.setVisibility(View.GONE);
		load_img.setGifImage(R.drawable.anim);
		imageloader.displayImage(productBean.prod_pic, product_img, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						((ImageView) view).setBackgroundResource(0);
						load_img.setVisibility(View.GONE);
						((ImageView) view).setImageBitmap(loadedImage);
						((ImageView) view).setVisibility(View.VISIBLE);
					}
				});
		product_img.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChangeProductActivity.this,
						ProductDetail.class);
				intent.putExtra("product_id", productBean.prod_id);
				startActivity(intent);
			}
		});
		// The rating is scaled to a fraction of 5: total_stars 45 over star_times 10 is 4.5,
		// divided by 5 gives 0.9. With star_times 0, float division gives NaN or Infinity without
		// throwing, and the check below shows 0 instead.
		float avgVote = (float) Float.parseFloat(productBean.total_stars)
				/ Float.parseFloat(productBean.star_times) / 5;
		if (Float.parseFloat(productBean.star_times) == 0)
			star_load.setSchedule(0);
		else
			star_load.setSchedule(avgVote);
	}

	/**
	 * Starts the cascade: choosing a province rebuilds the city spinner, and choosing a city
	 * rebuilds the district spinner.
	 */
	public void initSelector() {
		ArrayAdapter<String> pro_adapter = new ArrayAdapter<String>(this,
				R.layout.user_info_spinner_item, getProSet());
		province_et.setAdapter(pro_adapter);
		province_et.setOnItemSelectedListener(new SelectProvince());
	}

	/**
	 * Builds a city list for whatever province_str holds at call time.
	 */
	public ArrayAdapter<String> getAdapter() {
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.user_info_spinner_item, getCitSet(province_str));
		return adapter1;
	}

	public ArrayAdapter<String> getAreaAdapter() {
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.user_info_spinner_item, getDisSet(city_str));
		return adapter1;
	}

	// 读取数据库province_city中省份
	public List<String> getProSet() {
		// The query is DISTINCT and ordered by ids, so each province appears once in table order.
		// A blank first entry is added so the spinner starts on an empty choice.
		SQLiteDatabase db1 = address_mg.getDatabase("province_city.db");
		Cursor cursor = db1.query(true, "province_city",
				new String[] { "province" }, null, null, null, null,
				"ids asc", null);
		// proset is never cleared, so calling this a second time would append the whole province
		// list again.
		proset.add("");
		while (cursor.moveToNext()) {
			String pro = cursor.getString(cursor
					.getColumnIndexOrThrow("province"));
			proset.add(pro);
		}
		cursor.close();
		return proset;
	}

	// 读取数据库province_city中城市
	public List<String> getCitSet(String province) {
		// citset is cleared and refilled in place, so the same list object backs each city adapter
		// in turn.
		citset.clear();
		SQLiteDatabase db1 = address_mg.getDatabase("province_city.db");
		// String.valueOf turns a null province into the text "null", so a null selection matches
		// no rows and leaves only the blank entry.
		Cursor cursor = db1.query(true, "province_city",
				new String[] { "city" }, "province=?",
				new String[] { String.valueOf(province) },
				null, null, null, null);
		citset.add("");
		while (cursor.moveToNext()) {
			String pro = cursor.getString(cursor.getColumnIndexOrThrow("city"));
			citset.add(pro);
		}
		cursor.close();
		return citset;
	}

	// 读取数据库province_city中地区
	public List<String> getDisSet(String city) {
		disset.clear();
		SQLiteDatabase db1 = address_mg.getDatabase("province_city.db");
		// Districts are looked up by city name alone, with the same DISTINCT and leading blank
		// entry as the city list.
		Cursor cursor = db1.query(true, "province_city",
				new String[] { "area" }, "city=?",
				new String[] { String.valueOf(city) }, null,
				null, null, null);
		disset.add("");
		while (cursor.moveToNext()) {
			String pro = cursor.getString(cursor.getColumnIndexOrThrow("area"));
			disset.add(pro);
		}
		cursor.close();
		return disset;
	}

	/**
	 * Choosing a province stores its name and gives the city spinner a new adapter and listener.
	 * city_str and dis_str keep their old values until those spinners report a selection.
	 */
	class SelectProvince implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			province_str = parent.getItemAtPosition(position).toString();
			city_et.setAdapter(getAdapter());
			city_et.setOnItemSelectedListener(new SelectCity());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	class SelectCity implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			city_str = parent.getItemAtPosition(position).toString();
			town_et.setAdapter(getAreaAdapter());
			town_et.setOnItemSelectedListener(new SelectArea());
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	class SelectArea implements OnItemSelectedListener {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The last spinner in the chain only records the district that saveAdsInfo and the
			// empty-field checks read.
			dis_str = parent.getItemAtPosition(position).toString();
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
		}
	}

	// 1. 添加我的地址
	protected void saveAdsInfo() {
		String url = HttpURLString.ADDMYADDRESS;
		// HttpUtils is built with a 20000 ms timeout, which every request in this class uses.
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid", UserService.getService()
				.getCurrentUid(this));
		params.addBodyParameter("true_name", name_et.getText().toString());
		params.addBodyParameter("province", province_str);
		params.addBodyParameter("city", city_str);
		params.addBodyParameter("district", dis_str);
		params.addBodyParameter("address", address_et.getText().toString());
		params.addBodyParameter("mobile", phone_et.getText().toString());
		url=StringUtil.addUrlVersion(this, url);
		saveadrHandler = http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						attrDialog.setMessage("正在保存");
						attrDialog.show();
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						attrDialog.setMessage("保存失败");
						attrDialog.dismiss();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						// Only a response code of "0" counts as a save. The server's new
						// address_id and the form values go into new_bean, and isNew makes
						// editAddressView show that address.
						if (arg0 != null && arg0.result != null) {
							// The converted result is not used; the JSONObject below is what the
							// code reads.
							JSONUtil.strToJson(arg0.result);
							try {
								JSONObject jsons = new JSONObject(arg0.result);
								if (jsons.getString("code").equals("0")) {
									String aid = jsons.getJSONObject("data")
											.getString("address_id");
									MyToast.makeText(getApplicationContext(),
											"保存成功！", 1500).show();
									attrDialog.dismiss();
									isNew = true;
									new_bean.setAddress_id(aid);
									new_bean.setTrue_name(name_et.getText().toString());
									new_bean.setProvince(province_str);
									new_bean.setCity(city_str);
									new_bean.setDistrict(dis_str);
									new_bean.setAddress(address_et.getText().toString());
									new_bean.setMobile(phone_et.getText().toString());
									editAddressView();
									new_address_layout.setVisibility(View.GONE);
									edit_address_layout.setVisibility(View.VISIBLE);
								} else {
									attrDialog.dismiss();
									MyToast.makeText(getApplicationContext(),
											"保存失败", 1500).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 2.获得我的收货信息
	private void getAddressInfo() {
		// uid is loaded from preferences here and substituted into the URL's placeholder with
		// MessageFormat.
		uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid","");
		String url = HttpURLString.MYADDRESS;
		HttpUtils http = new HttpUtils(20000);
		url=StringUtil.addUrlVersion(this, url);
		url = MessageFormat.format(url, uid);
		getadHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						loading_layout.setVisibility(View.VISIBLE);
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						loading_layout.setVisibility(View.GONE);
						error_layout.setVisibility(View.VISIBLE);
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loading_layout.setVisibility(View.GONE);
						error_layout.setVisibility(View.GONE);
						if (arg0 != null && arg0.result != null) {
							JSONObject json = JSONUtil.strToJson(arg0.result);
							if (json != null) {
								// The list is replaced only when the body parses as JSON;
								// otherwise the previous list and layout stay as they were.
								addresslist = AnalysisJsonUtil
										.getAddressList(arg0.result);
								initAdressView();
							}

						}
					}
				});
	}
	
	/**
	 * With no saved addresses, the new-address form is shown and the submit button is greyed out
	 * with an empty listener. The real listener comes back only through editAddressView.
	 */
	protected void initAdressView() {
		if (addresslist == null || addresslist.size() == 0) {
			new_address_layout.setVisibility(View.VISIBLE);
			edit_address_layout.setVisibility(View.GONE);
			change_ok_btn.setBackgroundResource(R.drawable.change_btn_grey);
			change_ok_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}else{
			new_address_layout.setVisibility(View.GONE);
			edit_address_layout.setVisibility(View.VISIBLE);
			editAddressView();
		}
	}

	// 优惠券抵扣请求
	protected void saveCouponOrder() {
		String url = HttpURLString.EXCHANGE_COUPON_ORDER;
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid", UserService.getService()
				.getCurrentUid(this));
		// The coupon id is taken from the fetched couponBean, not from prod_id, and no address is
		// sent.
		params.addBodyParameter("coupons_id", couponBean.coupons_id);
		params.addBodyParameter("buy_num", prod_num);
		saveconHandler = http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						attrDialog.setMessage("正在提交订单");
						attrDialog.show();
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyToast.makeText(ChangeProductActivity.this, "兑换失败！",
								2000).show();
						if (attrDialog.isShowing()) {
							attrDialog.dismiss();
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0 != null && arg0.result != null) {
							JSONUtil.strToJson(arg0.result);
							try {
								JSONObject jsons = new JSONObject(arg0.result);
								// Code "0" means success: after 2 seconds the coupon list opens
								// for a result. Any other code is treated as sold out, and the
								// screen sets CHANGEFLAG as its result and closes after 2 seconds.
								if (jsons.getString("code").equals("0")) {
									if (attrDialog.isShowing()) {
										attrDialog.dismiss();
									}
									MyToast.makeText(ChangeProductActivity.this,
											"兑换成功！", 2000).show();
									// The 2-second delay lets the toast be seen first. onDestroy
									// removes this runnable if the screen goes away before then.
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											Intent intent = new Intent(
													ChangeProductActivity.this,
													MyCouponActivity.class);
											startActivityForResult(intent,
													CHANGEFLAG);
										}
									}, 2000);
								} else {
									if (attrDialog.isShowing()) {
										attrDialog.dismiss();
									}
									MyToast.makeText(ChangeProductActivity.this,
											"被人抢先一步！该商品已被兑完！", 2000)
											.show();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											setResult(CHANGEFLAG);
											finish();
										}
									}, 2000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	// 3.兑换商品请求
	protected void saveOrder() {
		String url = HttpURLString.EXCHANGE_ORDER;
		HttpUtils http = new HttpUtils(20000);
		RequestParams params = new RequestParams("UTF-8");
		params.addBodyParameter("uid", UserService.getService()
				.getCurrentUid(this));
		params.addBodyParameter("prod_id", prod_id);
		// address_id is whatever editAddressView last stored, so the order goes to the address
		// shown in the summary.
		params.addBodyParameter("buy_num", prod_num);
		params.addBodyParameter("address_id", address_id);
		saveorHandler = http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						attrDialog.setMessage("正在提交订单");
						attrDialog.show();
					}
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						MyToast.makeText(ChangeProductActivity.this, "兑换失败！",
								2000).show();
						if (attrDialog.isShowing()) {
							attrDialog.dismiss();
						}
					}
					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						if (arg0 != null && arg0.result != null) {
							JSONUtil.strToJson(arg0.result);
							try {
								JSONObject jsons = new JSONObject(arg0.result);
								// The outcome handling matches saveCouponOrder, except success
								// opens the exchange history screen.
								if (jsons.getString("code").equals("0")) {
									if (attrDialog.isShowing()) {
										attrDialog.dismiss();
									}
									MyToast.makeText(ChangeProductActivity.this,
											"兑换成功！", 2000).show();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											
											Intent intent = new Intent(ChangeProductActivity.this, MyChangeActivity.class);
											startActivityForResult(intent, CHANGEFLAG);
										}
									}, 2000);
								} else {
									if (attrDialog.isShowing()) {
										attrDialog.dismiss();
									}
									MyToast.makeText(ChangeProductActivity.this,
											"被人抢先一步！该商品已被兑完！", 2000)
											.show();
									handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											setResult(CHANGEFLAG);
											finish();
										}
									}, 2000);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}
				});

	}

	private void getCouponInfo(String prod_id) {
		String url = HttpURLString.EXCHANGE_COUPON_INFO;
		try {
			// The two placeholders take the URL-encoded uid and coupon id, with an empty string
			// for a null value. If encoding fails, the template URL is sent unchanged.
			url = MessageFormat
					.format(url,
							uid == null ? "" : URLEncoder
									.encode(uid, "UTF-8"),
							prod_id == null ? "" : URLEncoder.encode(prod_id,
									"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		// The cache expiry is 0, so stock, caps and already-ordered counts are fetched fresh on
		// each visit.
		http.configDefaultHttpCacheExpiry(0);
		url = StringUtil.addUrlVersion(this, url);
		getconHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						loading_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						error_layout.setVisibility(View.VISIBLE);
						loading_layout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						error_layout.setVisibility(View.GONE);
						loading_layout.setVisibility(View.GONE);
						if (arg0.result != null) {
							try {
								JSONObject jsons = new JSONObject(arg0.result);
								if (!jsons.getString("code").equals("0")) {
									MUToast.makeText(
											ChangeProductActivity.this,
											"获取优惠券信息失败", 1000).show();
								} else {
									JSONObject jsons1 = jsons
											.getJSONObject("data");
									JSONObject data = jsons1
											.getJSONObject("coupons_info");
									if (jsons1 != null && data != null) {
										CouponBean bean = new CouponBean();
										if (data != null) {
											bean.coupons_id = data
													.getString("coupons_id");
											bean.coupons_name = data
													.getString("coupons_name");
											// already_order_num is assigned twice; the later
											// assignment below overwrites this one, so the bean
											// ends up with the server's already_order_num field.
											bean.already_order_num = data
													.getString("coupons_usage");
											bean.exchange_max = data
													.getString("exchange_max");
											bean.exchange_value = data
													.getString("exchange_value");
											bean.coupons_pic_value = data
													.getString("coupons_pic_value");
											bean.coupons_start_time = data
													.getString("coupons_start_time");
											bean.coupons_end_time = data
													.getString("coupons_end_time");
											bean.coupons_usage = data
													.getString("coupons_usage");
											bean.status = data
													.getString("status");
											bean.exchange_num = data
													.getString("exchange_num");
											bean.already_order_num = data
													.getString("already_order_num");
											// The bean must be stored before initCouponView and
											// initBottomView run, since both read couponBean.
											couponBean = bean;
											initCouponView();
											initBottomView();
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

	// 获取商品详情
	private void getProdInfo(String prod_id) {
		String url = HttpURLString.PRODUCT_DETAIL;
		try {
			// The template takes the encoded product id, the encoded uid and an empty third
			// argument.
			url = MessageFormat
					.format(url, prod_id == null ? "" : URLEncoder.encode(
							prod_id, "UTF-8"), uid == null ? ""
							: URLEncoder.encode(uid, "UTF-8"), "");
			url=StringUtil.addUrlVersion(this, url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		HttpUtils http = new HttpUtils(20000);
		http.configDefaultHttpCacheExpiry(0);
		url=StringUtil.addUrlVersion(this, url);
		getproHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
						super.onStart();
						loading_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						error_layout.setVisibility(View.VISIBLE);
						loading_layout.setVisibility(View.GONE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						error_layout.setVisibility(View.GONE);
						loading_layout.setVisibility(View.GONE);
						// max_prod_num is copied from the parsed bean before initBottomView runs,
						// because the add button reads it when checking the cap.
						productBean = AnalysisJsonUtil
								.productDetailFromJSON(arg0.result);
						max_prod_num = productBean.exchange_max;
						initView();
						initBottomView();
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The address manager signals a pick with a result code equal to CHANGE_ADDRESS_REQUEST.
		// The picked bean then overrides both the default address and any newly saved one.
		if (requestCode == CHANGE_ADDRESS_REQUEST
				&& resultCode == CHANGE_ADDRESS_REQUEST) {
			change_bean = (AddressBean) data
					.getSerializableExtra("addressbean");
			isChange = true;
			editAddressView();
		}
		// When a screen opened after a successful order returns result 1, that result is passed up
		// and this screen closes.
		if (requestCode == CHANGEFLAG && resultCode == 1) {
			setResult(1);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Removing every pending task stops the delayed navigation or finish from running
			// after the activity is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		if (saveadrHandler != null) {
			saveadrHandler.cancel();
		}
		if (saveconHandler != null) {
			saveconHandler.cancel();
		}
		if (saveorHandler != null) {
			saveorHandler.cancel();
		}
		if (getadHandler != null) {
			getadHandler.cancel();
		}
		if (getconHandler != null) {
			getconHandler.cancel();
		}
		if (getproHandler != null) {
			getproHandler.cancel();
		}
		super.onDestroy();
	}
}
