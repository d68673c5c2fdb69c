/*
 * Activity that lists the user's shipping addresses fetched from the server and works in two modes
 * switched by isUpdate. In select mode tapping a row marks it, and the save button returns the
 * marked AddressBean to the caller with result code 1. In edit mode each row offers an edit arrow
 * that opens NewAddress and a delete icon that asks for confirmation, sends a delete request and
 * removes the row locally without waiting for the reply. The adapter's colorPos holds the marked
 * row, and a result code 1 coming back from NewAddress reloads the whole list.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.BaseActivity;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.user.bean.AddressBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.zalnelix.phone.android.update.utils.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressManager extends BaseActivity {

	/**
	 * These views are bound by ViewUtils.inject in onCreate and are null until that call runs.
	 */
	@ViewInject(R.id.back)
	Button back_btn;
	@ViewInject(R.id.newaddress_btn)
	Button newaddress_btn;
	@ViewInject(R.id.address_listview)
	ListView address_listview;
	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;
	@ViewInject(R.id.updateaddress_btn)
	Button updateaddress_btn;
	@ViewInject(R.id.sava_btn)
	Button save_btn;
	/**
	 * Read once in onCreate from the login_userid preference; "" when no user is stored.
	 */
	String uid;
	/**
	 * The adapter holds this same list object, so rows removed through the adapter also disappear
	 * here; loadAddress replaces the list and the adapter together to keep them paired.
	 */
	ArrayList<AddressBean> addresslist = new ArrayList<AddressBean>();
	AddressAdapter aa;
	/**
	 * True while in edit mode; getView, the click handlers and the back handling all branch on it.
	 */
	boolean isUpdate = false;
	CommonDialog attrDialog = null;
	/**
	 * Kept so onDestroy can cancel a load that is still running.
	 */
	HttpHandler<String> loadHandler;
	HttpHandler<String> delHandler;
	Dialog deleteDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_manager);
		ViewUtils.inject(this);
		uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		aa = new AddressAdapter(this, addresslist);
		address_listview.setAdapter(aa);
		loadAddress(false);
		attrDialog = new CommonDialog(this);
		attrDialog.setTitle("提示");
		// In edit mode a tap opens NewAddress for that address with request code 2. In select mode
		// tapping the marked row sets colorPos to -1, and the next getView then re-marks the
		// default row. Example: three rows, default at index 2, marked row 1; tapping row 1 ends
		// with row 2 marked.
		address_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (isUpdate) {
					Intent toupdate = new Intent(AddressManager.this,
							NewAddress.class);
					toupdate.putExtra("address_id",
							addresslist.get(arg2).address_id);
					startActivityForResult(toupdate, 2);
				} else {
					if (arg2 == aa.colorPos) {
						aa.setColorPos(-1);
						aa.notifyDataSetChanged();
					} else {
						aa.setColorPos(arg2);
						aa.notifyDataSetChanged();
					}
				}

			}
		});

	}

	/**
	 * Builds the address-list URL with addUrlVersion and then fills {0} with uid, using a 20000 ms
	 * timeout; the loading layout stays visible from onStart until the request succeeds or fails.
	 */
	public void loadAddress(final boolean isRefresh) {
		String url = HttpURLString.MYADDRESS;
		HttpUtils http = new HttpUtils(20000);
		url = StringUtil.addUrlVersion(this, url);
		url = MessageFormat.format(url, uid);
		Log.d("mytest", "url" + url);
		loadHandler = http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Logger.e(arg1, arg0);
						loading_layout.setVisibility(View.GONE);
					}

					@Override
					public void onStart() {
						super.onStart();
						loading_layout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						loading_layout.setVisibility(View.GONE);
						Log.d("mytest", "sucess");
						// A new adapter is built on each successful load, so colorPos starts again
						// at -1 and the default address gets re-marked on the next draw.
						if (arg0 != null && arg0.result != null) {
							JSONObject json = JSONUtil.strToJson(arg0.result);
							if (json != null) {
								addresslist = AnalysisJsonUtil
										.getAddressList(arg0.result);
								aa = new AddressAdapter(AddressManager.this,
										addresslist);
								address_listview.setAdapter(aa);
							}
						}
					}
				});
	}

	/**
	 * Fills {0} with address_id and {1} with uid and shows attrDialog while the request runs. A
	 * success toast appears only when code is "0"; the caller has already removed the row whatever
	 * the server replies.
	 */
	public void deleteAddress(String address_id) {
		String url = HttpURLString.DELETEMYADDRESS;
		HttpUtils http = new HttpUtils(20000);
		url = StringUtil.addUrlVersion(this, url);
		url = MessageFormat.format(url, address_id, uid);
		Log.d("mytest", "deleteurl---->" + url);
		http.send(HttpRequest.HttpMethod.GET, url,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException arg0, String arg1) {
						Logger.e(arg1, arg0);
						attrDialog.dismiss();
					}

					@Override
					public void onStart() {
						super.onStart();
						attrDialog.setMessage("正在删除");
						attrDialog.show();
					}

					@Override
					public void onSuccess(ResponseInfo<String> arg0) {
						attrDialog.dismiss();
						if (arg0 != null && arg0.result != null) {
							JSONUtil.strToJson(arg0.result);
							try {
								JSONObject addressjson = new JSONObject(
										arg0.result);
								String code = addressjson.getString("code");
								Log.d("mytest", "delete" + code);
								if (code.equals("0")) {
									MyToast.makeText(getApplicationContext(),
											"删除成功！", 1000).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}
				});
	}

	/**
	 * Holds the same list reference it was given; colorPos is -1 until a row is marked.
	 */
	class AddressAdapter extends BaseAdapter {
		Context ctx;
		ArrayList<AddressBean> addresslist;
		public int colorPos = -1;

		public AddressAdapter(Context context,
				ArrayList<AddressBean> darenlist) {
			ctx = context;
			addresslist = darenlist;
		}

		class BrandViewHolder {
			TextView receive_name;
			TextView receive_address;
			TextView receive_number;
			ImageView delete_img;
			ImageView right_img;
			ImageView isselect_img;
		}

		/**
		 * Redraws at once so the marker moves to the new row.
		 */
		public void setColorPos(int pos) {
			colorPos = pos;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return addresslist.size();
		}

		/**
		 * Returns the position rather than the bean, so callers read addresslist directly.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final AddressBean bean = addresslist.get(position);
			BrandViewHolder viewHolder;
			if (convertView == null) {
				convertView = LayoutInflater.from(ctx).inflate(
						R.layout.address_list_item, null);
				viewHolder = new BrandViewHolder();
				viewHolder.receive_name = (TextView) convertView
						.findViewById(R.id.receive_name);
				viewHolder.receive_address = (TextView) convertView
						.findViewById(R.id.receive_address);
				viewHolder.receive_number = (TextView) convertView
						.findViewById(R.id.receive_number);
				viewHolder.delete_img = (ImageView) convertView
						.findViewById(R.id.delete_img);
				viewHolder.right_img = (ImageView) convertView
						.findViewById(R.id.right_img);
				viewHolder.isselect_img = (ImageView) convertView
						.findViewById(R.id.select_img);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (BrandViewHolder) convertView.getTag();
			}
			// 未选中时默认选中默认地址，没有默认地址则选第一个
			if (colorPos == -1) {
				if (addresslist != null && addresslist.size() > 0) {
					for (int i = 0; i < addresslist.size(); i++) {
						if (addresslist.get(i).default_flag.equals("1")) {
							colorPos = i;
						}
					}
					if (colorPos == -1) {
						colorPos = 0;
					}
				} else {
					colorPos = -1;
				}
			}
			// Row views are recycled, so the listeners are attached again on every bind and
			// capture this row's bean and position.
			if (isUpdate) {
				viewHolder.right_img.setVisibility(View.VISIBLE);
				viewHolder.right_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent toupdate = new Intent(AddressManager.this,
								NewAddress.class);
						toupdate.putExtra("address_id", bean.address_id);
						startActivityForResult(toupdate, 2);
					}
				});

				viewHolder.isselect_img.setVisibility(View.GONE);
				viewHolder.delete_img.setVisibility(View.VISIBLE);
				viewHolder.delete_img.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						deleteDialog = new Dialog(AddressManager.this,
								R.style.YaoDianDialog);
						LinearLayout vvv = (LinearLayout) LayoutInflater.from(
								AddressManager.this).inflate(
								R.layout.address_delete_dialog, null);
						deleteDialog.setContentView(vvv);
						Button btok = (Button) vvv
								.findViewById(R.id.daren_btn_ok);
						// colorPos is adjusted before remove because the check reads the row being
						// deleted. Deleting the default gives 0; deleting a row above the mark
						// shifts it up, so with mark 2 deleting row 0 gives 1 (same address);
						// deleting the marked row gives -1, so getView re-picks.
						btok.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								deleteDialog.dismiss();
								deleteAddress(bean.address_id);
								if (addresslist.get(position).default_flag
										.equals("1")) {
									aa.colorPos = 0;
								} else if (position < aa.colorPos) {
									aa.colorPos--;
								} else if (position == aa.colorPos) {
									aa.colorPos = -1;
								}
								addresslist.remove(position);
								// An emptied list resets colorPos to -1 so that save shows the
								// no-selection toast.
								if (addresslist == null
										|| addresslist.size() == 0) {
									aa.colorPos = -1;
								}
								aa.notifyDataSetChanged();
							}
						});
						Button btca = (Button) vvv
								.findViewById(R.id.daren_btn_cancel);
						btca.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								deleteDialog.dismiss();
							}
						});
						deleteDialog.show();
					}
				});
			} else {
				viewHolder.right_img.setVisibility(View.GONE);
				viewHolder.isselect_img.setVisibility(View.VISIBLE);
				viewHolder.delete_img.setVisibility(View.GONE);
				// In select mode only the row at colorPos shows the selected drawable; all others
				// show the unselected one.
				if (colorPos == position) {
					viewHolder.isselect_img
							.setBackgroundResource(R.drawable.select);
				} else {
					viewHolder.isselect_img
							.setBackgroundResource(R.drawable.noselect);
				}
			}
			viewHolder.receive_name.setText("收货人：" + bean.true_name);
			viewHolder.receive_address.setText("地址：" + bean.province + " "
					+ bean.city + " " + bean.district + " " + bean.address);
			viewHolder.receive_number.setText("电话：" + bean.mobile);
			return convertView;
		}
	}

	/**
	 * In edit mode the same button leaves edit mode and redraws the list without the edit
	 * controls. In select mode it puts the marked AddressBean into the result Intent under
	 * addressbean, sets result code 1 and finishes.
	 */
	@OnClick(R.id.sava_btn)
	public void save(View btn) {
		if (isUpdate) {
			save_btn.setText("保存");
			isUpdate = !isUpdate;
			aa.notifyDataSetChanged();
			updateaddress_btn.setBackgroundResource(R.drawable.makeup_btn_cancel);
		} else {
			Intent toback = new Intent();
			Log.d("addrtest", "aa.colorPos" + aa.colorPos);
			// colorPos stays -1 after drawing only when the list is empty, so this branch means
			// there is no address to return.
			if (aa.colorPos == -1) {
				MyToast.makeText(getApplicationContext(), "当前没有选中地址！", 1000)
						.show();
			} else {
				toback.putExtra("addressbean", addresslist.get(aa.colorPos));
				setResult(1, toback);
				finish();
			}
		}
	}

	/**
	 * In edit mode back only leaves edit mode; the activity finishes only from select mode.
	 */
	@OnClick(R.id.back)
	public void back(View btn) {
		if (isUpdate) {
			updateaddress_btn.setBackgroundResource(R.drawable.makeup_btn_cancel);
			isUpdate = !isUpdate;
			aa.notifyDataSetChanged();
		} else
			finish();
	}

	@OnClick(R.id.newaddress_btn)
	public void newaddress_btnClicked(View btn) {
		Intent tonewAddress = new Intent(this, NewAddress.class);
		startActivityForResult(tonewAddress, 1);
		EventHook.getInstance(this).sendEventMsg(
				"地址管理——新建地址",
				PreferenceUtil.getAgency(this).getShared(this, "login_userid",
						""), "");
	}

	/**
	 * Enters edit mode, relabels the save button and redraws so every row shows its edit and
	 * delete controls, then logs the event with the stored user id.
	 */
	@OnClick(R.id.updateaddress_btn)
	public void updateaddress_btnClicked(View btn) {
		updateaddress_btn.setBackgroundResource(R.drawable.makeup_btn_sure);
		isUpdate = true;
		save_btn.setText("完成");
		aa.notifyDataSetChanged();
		EventHook.getInstance(this).sendEventMsg(
				"地址管理——修改地址",
				PreferenceUtil.getAgency(this).getShared(this, "login_userid",
						""), "");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Mirrors the back button, but also restores the save button's label when leaving edit
		// mode.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isUpdate) {
				save_btn.setText("保存");
				updateaddress_btn
						.setBackgroundResource(R.drawable.makeup_btn_cancel);
				isUpdate = !isUpdate;
				aa.notifyDataSetChanged();
			} else
				finish();
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d("addrtest", "zhixing" + resultCode);
		// Result code 1 from NewAddress, for both a new address (request 1) and an edit (request
		// 2), drops edit mode and reloads the list from the server.
		if (resultCode == 1) {
			updateaddress_btn.setBackgroundResource(R.drawable.makeup_btn_cancel);
			isUpdate = false;
			loadAddress(true);
		}
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops a load still in progress so its callback does not update views after
		// the activity is gone.
		if (loadHandler != null)
			loadHandler.cancel();
		if (delHandler != null)
			delHandler.cancel();
		super.onDestroy();
	}
}
