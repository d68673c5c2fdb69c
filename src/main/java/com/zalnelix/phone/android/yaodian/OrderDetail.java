/*
 * Shows one order's details in three tabs: the goods, the amounts and times, and the delivery
 * contact. onCreate reads the order number from the "ordersn" extra and, when it is present,
 * builds the progress dialog and starts LoadOrderTask. That task fetches the order as JSON and
 * flattens its top-level keys into orderInfo as strings. Only then does it call initTabs, which
 * builds the tab grid and fills each tab's view from orderInfo. Nested values such as
 * "order_goods" and "buyer" arrive as JSON text and are parsed again by the fill methods, while
 * the static accessors let the nested helper classes reach the activity's private state.
 */
package com.zalnelix.phone.android.yaodian;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.yaodian.util.DetailListener;
import com.zalnelix.phone.android.yaodian.util.HttpUtil;
import com.zalnelix.phone.android.yaodian.util.ImageLoader;
import com.zalnelix.phone.android.yaodian.views.TabLayout;
import com.zalnelix.phone.android.yaodian.views.TabLayout.TabHost2;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeup.util.Logger;
import com.zalnelix.phone.android.makeup.util.AsyncImageLoader;
import com.zalnelix.phone.android.makeup.util.GlobalCache;

public class OrderDetail extends BaseActivity implements DetailListener {
	/**
	 * Titles for the tab grid. Their order must match the order in which initTabs adds tabs,
	 * because a grid position is passed as the tab index to setCurrentTab and highlightTab.
	 */
	private int tabTitleIds[] = { R.string.tab_goods, R.string.tab_address,
			R.string.tab_payment };
	public String orderSn;

	private TabHost2 tabManager;
	private GridView tabGrid;
	private LinearLayout goodsView;
	private LinearLayout buyerView;
	private LinearLayout shippingView;
	private LinearLayout paymentView;
	private TabLayout tabLayout;
	private SimpleAdapter tabGridAdapter;
	private ImageLoader orderManager;
	/**
	 * Keys are the top-level fields of the order JSON, each value a String. LoadOrderTask replaces
	 * the whole map, so it stays empty until a load succeeds.
	 */
	private HashMap orderInfo = new HashMap();
	private ProgressDialog progressDialog;
	private UserInfo userInfo = null;
	private Animation fadeInAnim = null;
	private Animation fadeOutAnim = null;
	private Animation slideInAnim = null;
	private Animation slideOutAnim = null;

	private AsyncImageLoader orderTask;

	public Bitmap placeholderBitmap = null; // 默认缩略图
	public Bitmap defaultBitmap = null;

	@Override
	public View getContentView() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail_page);
		Intent args = null;
		args = getIntent();
		orderSn = args.getStringExtra("ordersn");
		userInfo = GlobalCache.getInstance().getUserInfo();

		// Without an order number the screen shows a toast and finishes without starting any load.
		if (orderSn == null) {
			Toast.makeText(OrderDetail.this, "无效的订单号", Toast.LENGTH_LONG)
					.show();
			finish();
		} else {
			loadAnimations();
			// initData starts the asynchronous load; the tabs are built later in
			// LoadOrderTask.onPostExecute, so tabLayout and the tab views stay null until then.
			initData();
			setTitleText();
			GlobalContext.getInstance().registerAct(this);
		}
	}

	@Override
	protected void onDestroy() {
		GlobalContext.getInstance().unregisterAct(this);
		super.onDestroy();
	}

	private void loadAnimations() {
		fadeInAnim = AnimationUtils.loadAnimation(OrderDetail.this,
				R.anim.fade_in);
		fadeOutAnim = AnimationUtils.loadAnimation(OrderDetail.this,
				R.anim.fade_out);
		slideInAnim = AnimationUtils.loadAnimation(OrderDetail.this,
				R.anim.slide_in);
		slideOutAnim = AnimationUtils.loadAnimation(OrderDetail.this,
				R.anim.slide_out);
	}

	private void initTabs() {
		// The title grid is set up first. Then one content view per tab is inflated, filled from
		// orderInfo and added to tabManager, and finally the same three titles are added to
		// tabLayout, each bound to tabManager.
		initTabGrid();

		tabManager = new TabHost2(this);

		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		LayoutInflater ll = getLayoutInflater();

		goodsView = (LinearLayout) ll.inflate(R.layout.order_detail_goods,
				null);
		// The fill methods return null when their JSON cannot be parsed, and that null is then
		// what the tab receives as content.
		goodsView = fillGoodsView(goodsView, orderInfo);
		tabManager.addTab(tabManager.newTabSpec(getString(R.string.tab_goods))
				.setContent(goodsView));

		buyerView = (LinearLayout) ll.inflate(R.layout.order_detail_buyer,
				null);
		buyerView = fillBuyerView(buyerView, orderInfo);
		tabManager
				.addTab(tabManager.newTabSpec(getString(R.string.tab_address))
						.setContent(buyerView));

		paymentView = (LinearLayout) ll.inflate(R.layout.order_detail_payment,
				null);
		paymentView = fillPaymentView(paymentView, orderInfo);
		tabManager.addTab(tabManager.newTabSpec(
				getString(R.string.tab_payment)).setContent(paymentView));

		tabLayout.addTab(tabLayout.newTab(getString(R.string.tab_goods))
				.setTabHost(tabManager));
		tabLayout.addTab(tabLayout.newTab(
				getString(R.string.tab_address)).setTabHost(tabManager));
		tabLayout.addTab(tabLayout.newTab(getString(R.string.tab_payment))
				.setTabHost(tabManager));
	}

	private void initData() {
		placeholderBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_loading);
		defaultBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.image_loading);

		orderManager = ImageLoader.getInstance(this);

		// The dialog must exist before the task starts, since LoadOrderTask.onPreExecute shows it
		// and onPostExecute dismisses it.
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setMessage("正在加载订单信息..");
		progressDialog.setCancelable(true);
		// A null ordersn makes the task fall back to this activity's orderSn.
		new LoadOrderTask(OrderDetail.this, null).execute();
	}

	private void initTabGrid() {
		tabGrid = (GridView) findViewById(R.id.tabLayoutGrid);

		String from[] = { "text" };
		int to[] = { R.id.tabItemText };

		List data = new ArrayList();
		// One row per title under the key "text", which the adapter binds to R.id.tabItemText.
		for (int i = 0; i < tabTitleIds.length; i++) {
			HashMap row = new HashMap();
			row.put("text", getString(tabTitleIds[i]));
			data.add(row);
		}
		tabGridAdapter = new TabGridAdapter(this, this, data,
				R.layout.tab_item, from, to);
		tabGrid.setAdapter(tabGridAdapter);
		tabGrid.setCacheColorHint(0);
		tabGrid.setOnItemClickListener(new TabGridClickListener(this));
	}

	private LinearLayout fillGoodsView(LinearLayout vr, HashMap data) {
		
		if (vr == null)
			return null;
		List data0 = new ArrayList();
		JSONArray goodsArr = null;
		try {
			// "order_goods" holds the goods array as JSON text. If parsing fails, goodsArr stays
			// null and the list below is built empty instead of failing.
			goodsArr = new JSONArray((String) data.get("order_goods"));
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		int len = goodsArr == null ? 0 : goodsArr.length();
		for (int i = 0; i < len; i++) {
			HashMap item = new HashMap();

			try {
				// Each row keeps goods_id under "proid" for GoodsItemClickListener and prefixes
				// quantity and price with a label. For example,
				// {"goods_id":"7","quantity":"2","price":"9.90"} gives proid "7", a quantity_txt
				// ending in "2" and a price_txt ending in "9.90". Missing fields become "".
				item.put("proid", goodsArr.getJSONObject(i).optString(
						"goods_id", ""));
				item.put("goods_name", goodsArr.getJSONObject(i).optString(
						"goods_name", ""));
				item.put("quantity_txt",
						"数量："
								+ goodsArr.getJSONObject(i).optString(
										"quantity", ""));
				item.put("goods_image",
						goodsArr.getJSONObject(i).optString("goods_image", ""));
				item.put("price_txt",
						"价格："
								+ goodsArr.getJSONObject(i)
										.optString("price", ""));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			data0.add(item);
		}
		// columns and fields pair up by position: the name, the price text and the quantity text
		// go to the three views of each row layout.
		String[] columns = new String[] { "goods_name", "price_txt",
				"quantity_txt" };
		int[] fields = new int[] { R.id.product_name, R.id.product_detail,
				R.id.product_quantity, };
		GoodsAdapter goodsAdapter = new GoodsAdapter(this, this, data0,
				R.layout.order_list_goods_item, columns, fields);

		Logger.log(data0.toString());

		ListView lv = (ListView) vr.findViewById(R.id.product_list);
		lv.setAdapter(goodsAdapter);
		lv.setOnItemClickListener(new GoodsItemClickListener(this));
		lv.setVisibility(View.VISIBLE);
		return vr;
	}

	private LinearLayout fillBuyerView(LinearLayout vr, HashMap data) {
		if (vr == null)
			return null;

		JSONObject buyerObj = null;
		try {
			// "buyer" holds a JSON object as text. When it does not parse, the method returns null
			// and none of the views are set.
			buyerObj = new JSONObject(((String) data.get("buyer")).toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (buyerObj == null)
			return null;
			
			TextView shippingFee = (TextView) vr
					.findViewById(R.id.order_shipping_fee);
			TextView discount = (TextView) vr
					.findViewById(R.id.order_discount);
			TextView goodsAmount = (TextView) vr
					.findViewById(R.id.order_goods_amount);
			TextView orderAmount = (TextView) vr
					.findViewById(R.id.order_sum_total);
			TextView paymentName = (TextView) vr
					.findViewById(R.id.order_payment);
			TextView addTime = (TextView) vr.findViewById(R.id.order_add_time);
			TextView payTime = (TextView) vr.findViewById(R.id.order_pay_time);
			TextView shipTime = (TextView) vr
					.findViewById(R.id.order_ship_time);
			TextView finishedTime = (TextView) vr
					.findViewById(R.id.order_finished_time);
			TextView receiptHeader = (TextView) vr
					.findViewById(R.id.order_receipt_header);
			TextView receiptContent = (TextView) vr
					.findViewById(R.id.order_receipt_content);
			 
			// Only the shipping fee comes from the buyer object; every other text is read directly
			// from the top-level orderInfo values.
			shippingFee.setText(buyerObj.optString("shipping_fee", ""));
			discount.setText((CharSequence) data.get("discount"));
			goodsAmount.setText((CharSequence) data.get("goods_amount"));
			orderAmount.setText(((CharSequence) data.get("order_amount")));
			paymentName.setText((CharSequence) data.get("payment_name"));
			addTime.setText((CharSequence) data.get("add_time"));
			payTime.setText((CharSequence) data.get("pay_time"));
			shipTime.setText((CharSequence) data.get("ship_time"));
			finishedTime.setText((CharSequence) data.get("finished_time"));
			receiptHeader.setText((CharSequence) data.get("receipt_header"));
			receiptContent.setText((CharSequence) data.get("receipt_content"));

			return vr;
	}
	
	
	private LinearLayout fillPaymentView(LinearLayout vr, HashMap data) {
		if (vr == null)
			return null;

		JSONObject buyerObj = null;
		try {
			buyerObj = new JSONObject(((String) data.get("buyer")).toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (buyerObj == null)
			return null;

			TextView consignee = (TextView) vr.findViewById(R.id.consignee);
			TextView shipping_name = (TextView) vr
					.findViewById(R.id.shipping_name);
			TextView shipping_id = (TextView) vr
					.findViewById(R.id.shipping_tid);
			TextView deliveryTime = (TextView) vr
					.findViewById(R.id.delivery_time);

			deliveryTime.setText(((CharSequence) data.get("delivery_time"))
					);

			// Joins the contact fields into one line: name, mobile, region and street, then the
			// labelled zip code and landline. Absent fields leave empty gaps between the
			// separators.
			consignee.setText(buyerObj.optString("consignee", "")
					+ ","
					+ buyerObj.optString("phone_mob", "")
					+ ","
					+ buyerObj.optString("region_name", "")
					+ " "
					+ buyerObj.optString("address", "")
					+ ", 邮编："
					+ buyerObj.optString("zipcode", "")
					+ ", 电话："
					+ buyerObj.optString("phone_tel", ""));
			shipping_name.setText(buyerObj.optString("shipping_name", ""));
			shipping_id.setText(buyerObj.optString("shipping_id", ""));

			return vr;
	}

	@SuppressWarnings("unused")
	private LinearLayout fillShippingView(LinearLayout vr, HashMap data) {
		if (vr == null)
			return null;

		JSONObject shipObj = null;
		try {
			// Reads the "store" JSON object the same way the other tabs read "buyer".
			shipObj = new JSONObject(((String) data.get("store"))
					.toString());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (shipObj == null)
			return null;

			TextView storeName = (TextView) vr.findViewById(R.id.store_name);
			TextView tel = (TextView) vr.findViewById(R.id.tel);
			TextView qq = (TextView) vr.findViewById(R.id.qq);
			TextView ww = (TextView) vr.findViewById(R.id.ww);
			TextView region = (TextView) vr.findViewById(R.id.region);
			TextView address = (TextView) vr.findViewById(R.id.address);

			storeName.setText(shipObj.optString("store_name", ""));
			tel.setText(shipObj.optString("tel", ""));
			qq.setText(shipObj.optString("im_qq", ""));
			ww.setText(shipObj.optString("im_ww", ""));
			region.setText(shipObj.optString("region_name", ""));
			address.setText(shipObj.optString("address", ""));
			return vr;
	}

	private void setTitleText() {
		TextView title = (TextView) this.findViewById(R.id.title_text);

		title.setText("订单详情");

	}

	// Static accessors used by the helper classes of this screen
	public static AsyncImageLoader getOrderTask(OrderDetail detail) {
		return detail.orderTask;
	}

	public static AsyncImageLoader setOrderTask(OrderDetail detail, AsyncImageLoader task) {
		detail.orderTask = task;
		return task;
	}

	/**
	 * Called by LoadOrderTask with the freshly parsed map; the tabs only show it after
	 * refreshTabs.
	 */
	public static HashMap setOrderInfo(OrderDetail detail, HashMap info) {
		detail.orderInfo = info;
		return info;
	}

	public static TabLayout getTabLayout(OrderDetail detail) {
		return detail.tabLayout;
	}

	public static Animation getFadeInAnim(OrderDetail detail) {
		return detail.fadeInAnim;
	}

	public static Animation getFadeOutAnim(OrderDetail detail) {
		return detail.fadeOutAnim;
	}

	public static Animation getSlideInAnim(OrderDetail detail) {
		return detail.slideInAnim;
	}

	public static Animation getSlideOutAnim(OrderDetail detail) {
		return detail.slideOutAnim;
	}

	public static UserInfo getUserInfo(OrderDetail detail) {
		return detail.userInfo;
	}

	public static ImageLoader getImageLoader(OrderDetail detail) {
		return detail.orderManager;
	}

	public static ProgressDialog getProgressDialog(OrderDetail detail) {
		return detail.progressDialog;
	}
	
	/**
	 * Rebuilds the tab grid and inflates and fills new views for all three tabs from the current
	 * orderInfo.
	 */
	public static void refreshTabs(OrderDetail detail) {
		detail.initTabs();
	}

	/**
	 * Gives the grid child at tabId the highlight background and every other existing child the
	 * normal one. Children that do not exist yet are skipped; they get their background later from
	 * TabGridAdapter.getView.
	 */
	public void highlightTab(int tabId) {
		int count = tabGrid.getCount();
		for (int i = 0; i < count; i++) {
			View childView = (View) tabGrid.getChildAt(i);
			if (childView != null) {
				if (i == tabId) {
					childView.setBackgroundResource(R.drawable.tab_highlight);
				} else {
					childView.setBackgroundResource(R.drawable.tab_normal);
				}
			}
		}
	}

	/** Loads the order (ordersn, or the screen's own when null) and builds the three tabs from it. */
	static class LoadOrderTask extends AsyncTask<Void, Void, HashMap> {
		private final OrderDetail host;
		private final String ordersn;

		LoadOrderTask(OrderDetail host, String ordersn) {
			this.host = host;
			this.ordersn = ordersn;
		}

		@Override
		protected void onPreExecute() {
			// Relies on initData having created the dialog before execute was called.
			getProgressDialog(host).show();
		}

		@Override
		protected HashMap doInBackground(Void... params) {
			// The url_userinfo template receives the user id and "orderdetail" as its two
			// arguments, and the order number is appended as a query parameter. The cached user
			// info is needed here, since its uid is read directly.
			String url = MessageFormat.format(host.getString(R.string.url_userinfo), getUserInfo(host).uid, "orderdetail")
					+ "&ordersn=" + (ordersn != null ? ordersn : host.orderSn);
			String resp = HttpUtil.get(url);
			Logger.debug("OrderDetail " + url + " resp=" + resp);
			try {
				// Any failure, including a null response or malformed JSON, is caught and turned
				// into null, which onPostExecute reports with a toast. Each top-level value is
				// stored through optString, so nested objects and arrays are kept as JSON text;
				// "buyer", for example, becomes the string form of its object.
				JSONObject json = new JSONObject(resp.trim());
				HashMap info = new HashMap();
				for (java.util.Iterator keys = json.keys(); keys.hasNext();) {
					String key = (String) keys.next();
					info.put(key, json.optString(key, ""));
				}
				return info;
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		protected void onPostExecute(HashMap info) {
			// The dialog is dismissed before the null check, so it also closes when loading fails.
			getProgressDialog(host).dismiss();
			if (info == null) {
				Toast.makeText(host, "订单信息加载失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// The order matters here. orderInfo must be set before refreshTabs, because initTabs
			// fills every view from it, and highlightTab needs the grid that initTabs creates.
			setOrderInfo(host, info);
			refreshTabs(host);
			host.highlightTab(0);
		}
	}

	/** The tab titles; the current tab's title is highlighted. */
	static class TabGridAdapter extends SimpleAdapter {
		private final OrderDetail host;

		TabGridAdapter(OrderDetail host, Context context, List data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.host = host;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			TabLayout tabs = getTabLayout(host);
			// Before the tabs are built, tabLayout is null and position 0 is highlighted, which
			// matches the highlightTab(0) call made after loading.
			view.setBackgroundResource(position == (tabs == null ? 0 : tabs.getCurrentTab()) ? R.drawable.tab_highlight
					: R.drawable.tab_normal);
			return view;
		}
	}

	static class TabGridClickListener implements AdapterView.OnItemClickListener {
		private final OrderDetail host;

		TabGridClickListener(OrderDetail host) {
			this.host = host;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Clicks that arrive before the order has loaded are ignored, since only initTabs sets
			// tabLayout.
			if (getTabLayout(host) == null) {
				return;
			}
			getTabLayout(host).setCurrentTab(position, getFadeInAnim(host));
			host.highlightTab(position);
		}
	}

	/** The goods of the order. */
	static class GoodsAdapter extends SimpleAdapter {
		GoodsAdapter(OrderDetail host, Context context, List data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}
	}

	/** Opens the product of the chosen goods row. */
	static class GoodsItemClickListener implements AdapterView.OnItemClickListener {
		private final OrderDetail host;

		GoodsItemClickListener(OrderDetail host) {
			this.host = host;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			HashMap product = new HashMap();
			// The clicked row's map comes from GoodsAdapter's data. Its "proid" is passed on as
			// "id" inside a HashMap, which goes into the intent as a Serializable extra under
			// "data".
			product.put("id", ((HashMap) parent.getItemAtPosition(position)).get("proid"));
			Intent intent = new Intent(host, BuyMedDetail.class);
			intent.putExtra("data", product);
			host.startActivity(intent);
		}
	}
}
