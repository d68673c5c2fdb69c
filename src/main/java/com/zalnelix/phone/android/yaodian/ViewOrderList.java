/*
 * Lists the user's orders for the single status code given by the launching intent, each row
 * carrying the buttons that status allows. OrderLoadTask fetches the orders, parses each one into
 * a map holding a list of item maps, and replaces the shared orders list in place. The load runs
 * again after a pull-down, on reaching the end of the list, on a refresh broadcast, and after
 * every order update. Row buttons keep their position in their tag; their listeners copy it into
 * position, and then paying goes through onOrderAction on a worker thread, cancelling asks for a
 * reason, and confirming receipt asks for confirmation before updateOrder posts the change.
 */
package com.zalnelix.phone.android.yaodian;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.ShareWebView;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.yaodian.util.DetailListener;
import com.zalnelix.phone.android.yaodian.util.HttpUtil;
import com.zalnelix.phone.android.yaodian.views.ListFooterView;
import com.zalnelix.phone.android.yaodian.views.LoadingLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.zalnelix.phone.android.makeup.util.PreferenceHelper;
import com.zalnelix.phone.android.makeup.util.Logger;
import com.zalnelix.phone.android.makeup.util.ResultChecker;
import com.zalnelix.phone.android.makeup.util.GlobalCache;

/**
 * 订单信息
 */
public class ViewOrderList extends BaseActivity implements DetailListener {

	// 订单列表界面的名字
	public static final String ACTIVITY_NAME = "com.zalnelix.phone.android.store.acts.ViewOrderList";

	// 显示的订单状态代码
	private String status = null;

	// 订单状态名
	private String statusText = null;

	// 列表控制
	private float touchY = 0;

	// 列表数据
	private List orders = new ArrayList();

	// 载入标志
	private boolean loading = false;

	// 刷新订单详细时的广播接收者
	private OrderRefreshReceiver refreshReceiver = null;

	// 显示订单的列表View
	private LoadingLayout loadingLayout = null;

	// 订单列表控件
	private ListView orderListView = null;

	// 订单列表适配器
	private SimpleAdapter orderAdapter = null;

	// 脚部控件
	private ListFooterView footerView = null;

	// 收货操作对话框
	private AlertDialog receiptDialog = null;

	// 进度对话框
	private ProgressDialog progressDialog = null;

	// 当前被点击的列表项下标
	public int position = 0;

	// 当前选中的选项
	private int selectedIndex = -1;

	// 当前选中的订单数据项
	private HashMap orderMap = null;

	// 取消原因选择对话框
	private AlertDialog cancelDialog;

	// 用户数据对象
	private UserInfo userInfo = null;

	// 支付方式ID列表
	public String[] paymentIds;

	// 支付方式选择名称列表
	private ArrayList paymentList = null;

	// 商品列表
	private ArrayList goodsList = null;

	// 支付按钮点击监听
	private View.OnClickListener payClickListener = new PayButtonListener(this);

	// 收货按钮点击监听
	private View.OnClickListener receiptClickListener = new ReceiptButtonListener(this);

	// 取消按钮点击监听
	private View.OnClickListener cancelClickListener = new CancelButtonListener(this);

	private String unusedTitle;
	private String unusedPrice;
	private String unusedText;
	private String itemPrice;

	/**
	 * 根据订单的状态编码返回状态文本
	 */
	private String describeStatus(String status) {
		// Maps a status code to the screen's title, for example "20" to 待发货订单. Any other code
		// gives null, and onCreate treats null as invalid and finishes.
		if ("30".equals(status))
			return "待确认收获订单";
		else if ("11".equals(status))
			return "待付款订单";
		else if ("20".equals(status))
			return "待发货订单";
		else if ("40".equals(status))
			return "已完成订单";
		else if ("0".equals(status))
			return "已取消订单";
		return null;
	}

	/**
	 * 发送图片下载请求给 检测服务
	 * 
	 * @url 待下载图片的地址
	 * @tag 下载标签
	 */
	private void broadcastImageDownload(String defaultImg, String url, String tag) {
		// 告诉服务去下载这个图片
		Intent intent = new Intent("com.zalnelix.phone.android.store.acts.ZalnelixStoreService");
		// The request carries this screen's ACTIVITY_NAME, the url, a cache type of 3 and the
		// caller's tag as extras.
		intent.putExtra("activity", ViewOrderList.ACTIVITY_NAME);
		intent.putExtra("type", 1);
		intent.putExtra("type", "image");
		intent.putExtra("url", url);
		intent.putExtra("result.cache.type", 3);
		intent.putExtra("tag", tag);

		// 发送广播
		this.sendBroadcast(intent);
		Logger.debug("send image download. URL=" + url + " tag=" + tag);
	}

	/**
	 * 按订单状态处理订单操作
	 */
	public void onOrderAction(HashMap order) {

		// The branch depends on the screen's status, not on the order itself, because every row
		// here shares the status the screen was opened with.
		if ("11".equals(this.status)) {
			Intent intent = new Intent();
			// 获取支付方式
			String result = null;
			// This branch blocks on the network, so the caller must run it off the UI thread, as
			// PayButtonListener does; messages go back through runOnUiThread.
			String url = MessageFormat.format(this.getString(R.string.url_userinfo), new Object[] { userInfo.uid,
					"orderupt" });
			// The order is read at position, which PayButtonListener sets just before the call;
			// action=2 asks for the order's payment methods.
			url += "&ordersn=" + ((HashMap) orders.get(position)).get("ordersn") + "&action=2";
			result = HttpUtil.get(url);
			paymentIds = null;
			try {
				result = result.trim();
				// Parsing starts at the first "[" so that any text before the array is skipped;
				// for example, the reply ok[{"payment_id":"3"}] gives paymentIds {"3"}. A reply
				// with no "[" throws, and paymentIds stays null.
				JSONArray jsonArray = new JSONArray(result.substring(result.indexOf("[")));

				paymentIds = new String[jsonArray.length()];
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject json = jsonArray.getJSONObject(i);
					paymentIds[i] = json.getString("payment_id");
				}
			} catch (Exception e) {
				Logger.error("解析订单支付方式出错", e);
			}
			// Null covers every parse failure and zero length covers an empty array; in both cases
			// the user sees a message and no payment page opens.
			if (paymentIds == null || paymentIds.length == 0) {
				runOnUiThread(new Runnable() {
					public void run() {
						lifecycleHelper.showMessage("获取支付方式失败", 300);
					}
				});
				return;
			}
			// 得到所有商品列表，每个订单中可以包括一个或多个商品
			ArrayList orderList = (ArrayList) order.get("items");

			String subject = "";
			// The goods names are joined with single spaces. For items A and B, the subject goes
			// from "" to "A", then to "A " and finally to "A B".
			for (Object map : orderList) {
				subject = "".equals(subject) ? subject : subject + " ";
				String goodsName = (String) ((HashMap) map).get("goods_name");
				subject += goodsName;
				String goodsNumber = (String) ((HashMap) map).get("quantity");
				itemPrice = (String) ((HashMap) map).get("price");
				PreferenceHelper.getString(this, "login_userid", "");
			}

			String uid = userInfo.uid;
			String encodesubject = null;
			try {
				// UTF-8 is a charset every Java platform must support, so this catch is not
				// reached in practice.
				encodesubject = URLEncoder.encode(subject, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url1 = "http://www.shop.example/wappay/alipaychannel.php?subject=" + encodesubject + "&out_trade_no="
					+ order.get("ordersn") + "&total_fee=" + order.get("payprice") + "&uid=" + uid+"&payid="+paymentIds[0];
			intent.setClass(this, ShareWebView.class);
			intent.putExtra("url", url1);
			startActivity(intent);

		} else if ("20".equals(this.status)) {
			// 发货后查看订单详细
			Intent intent = new Intent(this, OrderDetail.class);
			String oid = order.get("ordersn").toString();
			intent.putExtra("ordersn", oid);
			this.startActivity(intent);
		} else if ("30".equals(this.status)) {

			// The dialog's confirm button posts action 3 for the order at position.
			receiptDialog.show();

		} else if ("40".equals(this.status)) {// 查看订单详细
			Intent intent = new Intent(this, OrderDetail.class);
			String oid = order.get("ordersn").toString();
			intent.putExtra("ordersn", oid);
			this.startActivity(intent);

		} else if ("0".equals(this.status)) {
			Intent intent = new Intent(this, OrderDetail.class);
			String oid = order.get("ordersn").toString();
			intent.putExtra("ordersn", oid);
			this.startActivity(intent);

		} else {
			lifecycleHelper.showMessage("非法的订单状态", 300);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 读取状态
		status = getIntent().getStringExtra("status");

		// The title is derived before the check below, which needs both the code and its text.
		statusText = describeStatus(status);

		// 数据对象
		userInfo = GlobalCache.getInstance().getUserInfo();

		// 支付方式列表
		paymentList = new ArrayList();
		// 商品列表
		goodsList = new ArrayList();

		// The screen finishes before setContentView, and the return keeps the views and the first
		// load from being built for an unknown status.
		if (!ResultChecker.isNotEmpty(status) || !ResultChecker.isNotEmpty(statusText)) {
			lifecycleHelper.showMessage("请选择一个订单状态", 300);
			finish();
			return;
		}

		setContentView(R.layout.viewordercontainer);

		// 创建广播接收器
		refreshReceiver = new OrderRefreshReceiver(this);

		getLayoutInflater().inflate(R.layout.sending_data, null);

		// The text of the chosen entry is sent as the cancel reason, so this array's order decides
		// which index maps to which text.
		CharSequence[] items = { "改选其他商品", "改选其他配送方式", "改选其他卖家", "其他原因" };
		// The -1 argument starts with nothing checked. CancelReasonListener stores each tap in
		// selectedIndex, and the cancel button resets it to -1 before each showing.
		cancelDialog = new AlertDialog.Builder(this).setTitle("取消订单").setSingleChoiceItems(items, -1,
				new CancelReasonListener(this)).setPositiveButton("确认", new CancelOrderListener(this, items))
				.setNegativeButton("取消", new CancelDismissListener(this)).create();

		// 初始化表格
		initViews();

		// 开始载入表格数据
		new OrderLoadTask(this, false, true).execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// This unregister pairs with the register in onResume.
		if (refreshReceiver != null)
			unregisterReceiver(refreshReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ViewOrderList.ACTIVITY_NAME);
		// The filter listens for ACTIVITY_NAME as an action, the same string that image requests
		// carry as their "activity" extra.
		registerReceiver(refreshReceiver, intentFilter);

	}

	private void initViews() {
		receiptDialog = new AlertDialog.Builder(this).setIcon(R.drawable.menu_requirement).setTitle("订单管理")
				.setMessage("确认收到货物？").setPositiveButton("确认", new ReceiptConfirmListener(this)).setNeutralButton(
						"取消", new ReceiptCancelListener(this)).create();

		// 根布局
		LinearLayout layout = (LinearLayout) this.findView(R.id.view_orders_container_layout);

		// 列表容器控件
		loadingLayout = new LoadingLayout(this);

		loadingLayout.setBackgroundResource(R.drawable.bg_1);

		// 列表项下横线
		Bitmap b = BitmapFactory.decodeResource(this.getResources(), R.drawable.horizon_line_graphic);
		BitmapDrawable bd = new BitmapDrawable((Bitmap) b);

		// 订单列表控件
		orderListView = new ListView(this);
		// A cache color hint of 0 is transparent, which keeps the bg_1 background visible while
		// the list scrolls.
		orderListView.setCacheColorHint(0);
		orderListView.setDivider(bd);
		orderListView.setDividerHeight(2);
		orderListView.setFastScrollEnabled(true);

		// 列表底部控件
		footerView = new ListFooterView(this);

		// The from and to arrays pair by index: the value under from[i] is shown in the view with
		// id to[i], so their orders must stay aligned.
		String[] from = { "ordersn", "ordertime", "paytime", "shiptime", "finishtime", "storename", "payprice",
				"shipname", "shipaddr" };

		orderAdapter = new OrderListAdapter(this, this, orders, R.layout.vieworder_list_item, from, new int[] {
				R.id.VieworderordersnText, R.id.VieworderordertimeText, R.id.VieworderpaytimeText,
				R.id.VieworderordershiptimeText, R.id.VieworderfinishtimeText, R.id.VieworderstorenameText,
				R.id.VieworderpaypriceText, R.id.VieworderordershipnameText, R.id.VieworderordershipaddressText

		});

		LinearLayout headerView = new LinearLayout(this);

		// The empty header is added as not selectable. It shifts list-view positions by one, so
		// the item-click listener reads rows through getItemAtPosition and not from orders
		// directly.
		headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

		orderListView.addHeaderView(headerView, null, false);
		// The footer shows the loading, error or count text that OrderLoadTask sets.
		orderListView.addFooterView(footerView);
		orderListView.setAdapter(orderAdapter);
		orderListView
				.setOnTouchListener(new ListTouchListener(this, headerView));

		orderListView.setOnScrollListener(new ListScrollListener(this));

		orderListView.setOnItemClickListener(new OrderItemClickListener(this));

		// 绑定列表控件
		loadingLayout.setContent(orderListView);

		View loadingView = this.getLayoutInflater().inflate(R.layout.sending_data, null);

		// 绑定载入中控件
		loadingLayout.setLoadingView(loadingView);

		// The loading layout fills the container, with the status title's TextView set from
		// statusText just below.
		layout.addView(loadingLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		((TextView) this.findView(R.id.view_order_status_text)).setText(statusText);

	}

	/**
	 * Each static setter returns the value it stored; the nested classes reach the activity's
	 * fields only through these helpers.
	 */
	public static float setTouchY(ViewOrderList collectionList, float tys) {
		collectionList.touchY = tys;
		return collectionList.touchY;

	}

	public static AlertDialog getCancelDialog(ViewOrderList collectionList) {
		return collectionList.cancelDialog;

	}

	public static ProgressDialog setProgressDialog(ViewOrderList collectionList, ProgressDialog pd) {
		collectionList.progressDialog = pd;
		return collectionList.progressDialog;

	}

	public static boolean setLoading(ViewOrderList collectionList,boolean l) {
		collectionList.loading = l;
		return collectionList.loading;

	}

	public static int setSelectedIndex(ViewOrderList collectionList, int si) {
		collectionList.selectedIndex = si;
		return collectionList.selectedIndex;

	}

	public static HashMap setOrderMap(ViewOrderList collectionList, HashMap op) {
		collectionList.orderMap = op;
		return collectionList.orderMap;

	}

	public static HashMap getOrderMap(ViewOrderList collectionList) {
		return collectionList.orderMap;
	}

	public static void sendImageDownload(ViewOrderList collectionList, String defaultImg, String url, String tag) {
		collectionList.broadcastImageDownload(defaultImg, url, tag);
	}

	public static float getTouchY(ViewOrderList collectionList) {
		return collectionList.touchY;
	}

	public static boolean isLoading(ViewOrderList collectionList) {
		return collectionList.loading;
	}

	public static ListFooterView getFooterView(ViewOrderList collectionList) {
		return collectionList.footerView;
	}

	public static UserInfo getUserInfo(ViewOrderList collectionList) {
		return collectionList.userInfo;
	}

	public static List getOrders(ViewOrderList collectionList) {
		return collectionList.orders;
	}

	public static ListView getOrderListView(ViewOrderList collectionList) {
		return collectionList.orderListView;
	}

	public static LoadingLayout getLoadingLayout(ViewOrderList collectionList) {
		return collectionList.loadingLayout;
	}

	public static String getStatus(ViewOrderList collectionList) {
		return collectionList.status;
	}

	public static SimpleAdapter getOrderAdapter(ViewOrderList collectionList) {
		return collectionList.orderAdapter;
	}

	public static ProgressDialog getProgressDialog(ViewOrderList collectionList) {
		return collectionList.progressDialog;
	}

	public static int getSelectedIndex(ViewOrderList collectionList) {
		return collectionList.selectedIndex;
	}

	public static ArrayList getPaymentList(ViewOrderList collectionList) {
		return collectionList.paymentList;
	}

	public static ArrayList getGoodsList(ViewOrderList collectionList) {
		return collectionList.goodsList;
	}

	public static View.OnClickListener getPayClickListener(ViewOrderList collectionList) {
		return collectionList.payClickListener;
	}

	public static View.OnClickListener getReceiptClickListener(ViewOrderList collectionList) {
		return collectionList.receiptClickListener;
	}

	public static View.OnClickListener getCancelClickListener(ViewOrderList collectionList) {
		return collectionList.cancelClickListener;
	}

	@Override
	public View getContentView() {
		return null;
	}

	/**
	 * Formats url_userinfo with the user's uid and the app name; "orders" lists orders and
	 * "orderupt" changes one.
	 */
	static String orderUrl(ViewOrderList host, String app) {
		return MessageFormat.format(host.getString(R.string.url_userinfo), new Object[] { getUserInfo(host).uid, app });
	}

	/** Loads the orders of the screen's status and shows them in place of the loading view. */
	static class OrderLoadTask extends AsyncTask<Void, Void, List> {
		private final ViewOrderList host;
		private final boolean refresh;
		private final boolean showProgress;

		OrderLoadTask(ViewOrderList host, boolean refresh, boolean showProgress) {
			this.host = host;
			this.refresh = refresh;
			this.showProgress = showProgress;
		}

		@Override
		protected void onPreExecute() {
			// While this flag is set, the pull-down and end-of-list triggers start no further
			// load; onPostExecute clears it.
			setLoading(host, true);
			getFooterView(host).setLoading(host.getString(R.string.loading));
			if (showProgress) {
				setProgressDialog(host, ProgressDialog.show(host, null, host.getString(R.string.loading), true, true));
			}
		}

		@Override
		protected List doInBackground(Void... params) {
			// The screen's status code picks which orders the server returns.
			String resp = HttpUtil.get(orderUrl(host, "orders") + "&status=" + ViewOrderList.getStatus(host));
			if (!ResultChecker.isValid(resp, true)) {
				return null;
			}
			List list = new ArrayList();
			try {
				JSONArray array = new JSONArray(resp.trim());
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = array.getJSONObject(i);
					HashMap order = new HashMap();
					// Every top-level field is copied as a string, including "items", which is
					// then replaced by its parsed list under the same key.
					for (java.util.Iterator keys = json.keys(); keys.hasNext();) {
						String key = (String) keys.next();
						order.put(key, json.optString(key, ""));
					}
					ArrayList items = new ArrayList();
					JSONArray goods = json.optJSONArray("items");
					for (int j = 0; goods != null && j < goods.length(); j++) {
						HashMap item = new HashMap();
						// Only these five item fields are kept, with missing ones stored as empty
						// strings.
						for (String key : new String[] { "goods_id", "goods_name", "quantity", "price", "goods_image" }) {
							item.put(key, goods.getJSONObject(j).optString(key, ""));
						}
						items.add(item);
					}
					order.put("items", items);
					list.add(order);
				}
			} catch (Exception e) {
				Logger.error("解析订单列表出错", e);
				// A parse error drops the whole reply; null keeps the old rows and shows the
				// network error text in the footer.
				return null;
			}
			return list;
		}

		@Override
		protected void onPostExecute(List list) {
			setLoading(host, false);
			// This may dismiss a dialog left from the first load, which is harmless once it is
			// already gone.
			if (getProgressDialog(host) != null) {
				getProgressDialog(host).dismiss();
			}
			if (list == null) {
				getFooterView(host).setNormal(host.getString(R.string.network_error));
				return;
			}
			// The list is replaced in place because the adapter holds this same list instance.
			getOrders(host).clear();
			getOrders(host).addAll(list);
			getOrderAdapter(host).notifyDataSetChanged();
			// For example, three orders show 共3个订单 and none shows 没有订单.
			getFooterView(host).setNormal(list.size() == 0 ? "没有订单" : "共" + list.size() + "个订单");
			getLoadingLayout(host).show();
		}
	}

	/** The orders, each with the buttons of its status: pay and cancel an unpaid one, confirm the receipt of a shipped one. */
	static class OrderListAdapter extends SimpleAdapter {
		private final ViewOrderList host;

		OrderListAdapter(ViewOrderList host, Context context, List data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
			this.host = host;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through convertView, so the actions container found by its tag is
			// reused and emptied, which keeps the buttons from piling up.
			LinearLayout row = (LinearLayout) super.getView(position, convertView, parent);
			LinearLayout actions = (LinearLayout) row.findViewWithTag("actions");
			if (actions == null) {
				actions = new LinearLayout(host);
				actions.setTag("actions");
				row.addView(actions);
			}
			actions.removeAllViews();
			// Only statuses 11 and 30 get buttons; rows in the other statuses open their detail
			// through the item click.
			String status = getStatus(host);
			if ("11".equals(status)) {
				addButton(actions, "付款", position, getPayClickListener(host));
				addButton(actions, "取消订单", position, getCancelClickListener(host));
			} else if ("30".equals(status)) {
				addButton(actions, "确认收货", position, getReceiptClickListener(host));
			}
			return row;
		}

		private void addButton(LinearLayout actions, String text, int position, View.OnClickListener listener) {
			Button button = new Button(host);
			button.setText(text);
			// The tag is the adapter position, which is the index into orders; the header shifts
			// only the list view's positions.
			button.setTag(position);
			// A focusable button inside a row would stop the row's own click from firing, so each
			// button is made not focusable.
			button.setFocusable(false);
			button.setOnClickListener(listener);
			actions.addView(button);
		}
	}

	/** Pays the order: fetches its payment method and opens the payment page. */
	static class PayButtonListener implements View.OnClickListener {
		private final ViewOrderList host;

		PayButtonListener(ViewOrderList host) {
			this.host = host;
		}

		public void onClick(View v) {
			// onOrderAction reads the order at this field, so it must be set before the thread
			// starts.
			host.position = (Integer) v.getTag();
			final HashMap order = (HashMap) getOrders(host).get(host.position);
			// The status-11 branch of onOrderAction blocks on the network, so it runs on its own
			// thread.
			new Thread() {
				public void run() {
					host.onOrderAction(order);
				}
			}.start();
		}
	}

	static class ReceiptButtonListener implements View.OnClickListener {
		private final ViewOrderList host;

		ReceiptButtonListener(ViewOrderList host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.position = (Integer) v.getTag();
			// This runs on the UI thread: for status 30, onOrderAction only shows the receipt
			// dialog.
			host.onOrderAction((HashMap) getOrders(host).get(host.position));
		}
	}

	/** Asks for the reason of the cancel. */
	static class CancelButtonListener implements View.OnClickListener {
		private final ViewOrderList host;

		CancelButtonListener(ViewOrderList host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.position = (Integer) v.getTag();
			// The chosen order is remembered and the reason is reset, so a reason from an earlier
			// cancel is never reused.
			setOrderMap(host, (HashMap) getOrders(host).get(host.position));
			setSelectedIndex(host, -1);
			getCancelDialog(host).show();
		}
	}

	static class CancelReasonListener implements DialogInterface.OnClickListener {
		private final ViewOrderList host;

		CancelReasonListener(ViewOrderList host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// which is the index of the tapped reason in the items array.
			setSelectedIndex(host, which);
		}
	}

	/** Posts an order change (action 0 cancel, 3 receipt) and loads the list again. */
	static void updateOrder(final ViewOrderList host, final HashMap order, final String action, final String reason,
			final String done) {
		// The request runs on a plain thread; the message and the reload run back on the UI
		// thread.
		new Thread() {
			public void run() {
				String url = orderUrl(host, "orderupt") + "&ordersn=" + order.get("ordersn") + "&action=" + action;
				try {
					// The reason is added URL-encoded only when one is given; the receipt confirm
					// passes null.
					url += reason == null ? "" : "&reason=" + URLEncoder.encode(reason, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				final String resp = HttpUtil.get(url);
				host.runOnUiThread(new Runnable() {
					public void run() {
						// Only a reply of exactly "1" after trimming counts as success; for
						// example, " 1\n" succeeds and "0" fails. The list reloads either way.
						boolean ok = ResultChecker.isNotEmpty(resp) && "1".equals(resp.trim());
						host.lifecycleHelper.showMessage(ok ? done : "操作失败", 300);
						new OrderLoadTask(host, true, false).execute();
					}
				});
			}
		}.start();
	}

	/** Cancels the chosen order for the chosen reason; a reason is needed. */
	static class CancelOrderListener implements DialogInterface.OnClickListener {
		private final ViewOrderList host;
		private final CharSequence[] items;

		CancelOrderListener(ViewOrderList host, CharSequence[] items) {
			this.host = host;
			this.items = items;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Until a reason is tapped the index stays -1; the button still closes the dialog, so
			// the user has to open it again.
			if (getSelectedIndex(host) < 0) {
				host.lifecycleHelper.showMessage("请选择取消原因", 300);
				return;
			}
			updateOrder(host, getOrderMap(host), "0", items[getSelectedIndex(host)].toString(), "订单已取消");
		}
	}

	static class CancelDismissListener implements DialogInterface.OnClickListener {
		CancelDismissListener(ViewOrderList host) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	static class ReceiptConfirmListener implements DialogInterface.OnClickListener {
		private final ViewOrderList host;

		ReceiptConfirmListener(ViewOrderList host) {
			this.host = host;
		}

		public void onClick(DialogInterface dialog, int which) {
			// Uses the position set by the receipt button just before the dialog was shown.
			updateOrder(host, (HashMap) getOrders(host).get(host.position), "3", null, "已确认收货");
		}
	}

	static class ReceiptCancelListener implements DialogInterface.OnClickListener {
		ReceiptCancelListener(ViewOrderList host) {
		}

		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** An order row opens its detail. */
	static class OrderItemClickListener implements AdapterView.OnItemClickListener {
		private final ViewOrderList host;

		OrderItemClickListener(ViewOrderList host) {
			this.host = host;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// getItemAtPosition accounts for the header. The header and footer carry no HashMap
			// data, so the type check lets only order rows through.
			Object order = parent.getItemAtPosition(position);
			if (order instanceof HashMap) {
				Intent intent = new Intent(host, OrderDetail.class);
				intent.putExtra("ordersn", ((HashMap) order).get("ordersn").toString());
				host.startActivity(intent);
			}
		}
	}

	/** Pulling the list down from its top by more than 100 pixels loads it again. */
	static class ListTouchListener implements View.OnTouchListener {
		private final ViewOrderList host;

		ListTouchListener(ViewOrderList host, View headerView) {
			this.host = host;
		}

		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The Y position at touch-down is kept so that the release can be compared against
				// it.
				setTouchY(host, event.getY());
			} else if (event.getAction() == MotionEvent.ACTION_UP && event.getY() - getTouchY(host) > 100
					&& getOrderListView(host).getFirstVisiblePosition() == 0 && !isLoading(host)) {
				new OrderLoadTask(host, true, false).execute();
			}
			// Returning false leaves scrolling and clicks to the list itself.
			return false;
		}
	}

	/** Reaching the end of the list loads it again, so orders placed meanwhile show. */
	static class ListScrollListener implements AbsListView.OnScrollListener {
		private final ViewOrderList host;

		ListScrollListener(ViewOrderList host) {
			this.host = host;
		}

		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The count includes the header and the footer, so the last visible position equals
			// count - 1 only once the footer is on screen and the scroll has stopped.
			if (scrollState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getCount() - 1 && !isLoading(host)) {
				new OrderLoadTask(host, false, false).execute();
			}
		}

		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	}

	/** An order that changed elsewhere (its detail) makes the list load again. */
	static class OrderRefreshReceiver extends BroadcastReceiver {
		private final ViewOrderList host;

		OrderRefreshReceiver(ViewOrderList host) {
			this.host = host;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Every broadcast starts a reload without a progress dialog.
			new OrderLoadTask(host, true, false).execute();
		}
	}
}
