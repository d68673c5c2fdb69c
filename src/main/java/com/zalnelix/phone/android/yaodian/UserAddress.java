/*
 * Manages the user's delivery addresses. LoadAddressTask fetches the list on a background thread
 * through queryAddresses and copies it into addressList, and renderAddressList then shows one
 * radio button per address. The checked radio's view id is kept in checkedId, and
 * AddressClickListener maps it back to an address. From there it either opens the address for
 * editing or sends a delete or set-default request that reloads the list afterwards. The static
 * needsReload flag makes the list reload when the activity restarts.
 */
package com.zalnelix.phone.android.yaodian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.yaodian.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeup.util.Logger;
import com.zalnelix.phone.android.analysis.utils.NetworkUtil;
import com.zalnelix.phone.android.makeup.util.ResultChecker;
import com.zalnelix.phone.android.makeup.util.GlobalCache;

public class UserAddress extends Activity {
	/**
	 * View id of the checked radio button, not a list index. renderAddressList assigns the ids as
	 * a base value plus the row index.
	 */
	private int checkedId = 0;
	private TextView titleView;
	private Button editButton;
	private Button deleteButton;
	private Button defaultButton;
	/**
	 * Read only in onRestart; this class never clears it.
	 */
	public static boolean needsReload = false;

	private ProgressDialog progressDialog = null;

	private HashMap addressMap = new HashMap();
	private ArrayList addressList = new ArrayList();

	private UserInfo userInfo = null;
	private View.OnClickListener clickListener = new AddressClickListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_address_manage_page);
		GlobalContext.getInstance().registerAct(this);

		userInfo = GlobalCache.getInstance().getUserInfo();

		// This is only a warning: initViews still starts the load.
		if (!NetworkUtil.getNetStatus(this)) {
			Toast.makeText(UserAddress.this, R.string.ConError,
					Toast.LENGTH_SHORT).show();
		}

		initViews();
	}

	private void initViews() {
		
		
		titleView = (TextView)this.findViewById(R.id.manage_title_text);
		
		titleView.setText("收货地址管理");
		editButton = (Button) findViewById(R.id.editButton);
		deleteButton = (Button) findViewById(R.id.deleteButton);
		defaultButton = (Button) findViewById(R.id.defaultButton);

		editButton.setOnClickListener(clickListener);
		deleteButton.setOnClickListener(clickListener);
		defaultButton.setOnClickListener(clickListener);
		 new LoadAddressTask(UserAddress.this).execute();
	}

	public ArrayList queryAddresses(String userId) {
		// Runs on the task's worker thread. The template receives the URL-encoded user id and
		// "address", and "&act=list" is appended. The method returns null when ResultChecker
		// rejects the result, when the body is "noresult" or when it is not a JSON array;
		// otherwise it builds one map per element.
		String getUrl = getString(R.string.manage_address_url);
		try {
			getUrl = MessageFormat.format(getUrl,
					URLEncoder.encode(userId, "UTF-8"),
					URLEncoder.encode("address", "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		getUrl += "&act=list";
		Logger.log(getUrl);
		String result = HttpUtil.get(getUrl.toString());
		Logger.log("AAAAA" + result);
		boolean valid = ResultChecker.isValid(result, true);

		if (!valid) {
			Logger.log("valid:true");
			return null;
		}

		if (result.trim().equals("noresult")) {
			Logger.log("equals:noresult");
			return null;
		}

		ArrayList list = new ArrayList();
		JSONArray jsonAry = null;
		try {
			jsonAry = new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (jsonAry == null) {
			Logger.log("jsonAry");
			return null;
		}
		for (int i = 0; i < jsonAry.length(); i++) {
			JSONObject jsonObj = null;
			try {
				jsonObj = jsonAry.getJSONObject(i);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			HashMap hashMap = new HashMap();

			// Every map carries the same nine keys, and a missing field becomes "".
			String addr_id = jsonObj.optString("addr_id", "");
			String user_id = jsonObj.optString("user_id", "");
			String consignee = jsonObj.optString("consignee", "");
			String region_id = jsonObj.optString("region_id", "");
			String region_name = jsonObj.optString("region_name", "");
			String address = jsonObj.optString("address", "");
			String zipcode = jsonObj.optString("zipcode", "");
			String phone_tel = jsonObj.optString("phone_tel", "");
			String phone_mob = jsonObj.optString("phone_mob", "");

			hashMap.put("addr_id", addr_id);
			hashMap.put("user_id", user_id);
			hashMap.put("consignee", consignee);
			hashMap.put("region_id", region_id);
			hashMap.put("region_name", region_name);
			hashMap.put("address", address);
			hashMap.put("zipcode", zipcode);
			hashMap.put("phone_tel", phone_tel);
			hashMap.put("phone_mob", phone_mob);
			list.add(hashMap);
		}
		return list;
	}

	// Static accessors used by the helper classes of this screen
	public static ProgressDialog setProgressDialog(UserAddress address,
			ProgressDialog dialog) {
		address.progressDialog = dialog;
		return dialog;
	}

	public static HashMap getAddressMap(UserAddress address) {
		return address.addressMap;
	}

	public static int getCheckedId(UserAddress address) {
		return address.checkedId;
	}

	public static ArrayList getAddressList(UserAddress address) {
		return address.addressList;
	}

	public static UserInfo getUserInfo(UserAddress address) {
		return address.userInfo;
	}

	public static ProgressDialog getProgressDialog(UserAddress address) {
		return address.progressDialog;
	}

	public static void refreshAddressList(UserAddress address) {
		address.renderAddressList();
	}

	@Override
	protected void onRestart() {
		if (needsReload)
			new LoadAddressTask(UserAddress.this).execute();
		;
		super.onRestart();
	}

	@Override
	protected void onDestroy() {
		GlobalContext.getInstance().unregisterAct(this);
		super.onDestroy();
	}

	private void renderAddressList() {
		RadioGroup addresses = (RadioGroup) findViewById(R.id.addressGroup);
		addresses.setOnCheckedChangeListener(new AddressCheckListener(this));
		// Old rows are removed before the empty check, so an empty or failed load leaves the group
		// empty while checkedId keeps its previous value. checkedAddress then finds no matching
		// view and reports no selection.
		addresses.removeAllViews();
		if (addressList == null || addressList.size() == 0)
			return;
		// Radio ids are the current time in seconds plus the row index. For example, a base of
		// 5000 gives rows 5000, 5001 and 5002, and checkedId starts at the first row.
		int baseId = (int) (System.currentTimeMillis() / 1000);
		checkedId = baseId;
		for (int i = 0; i < addressList.size(); i++) {
			RadioButton row = new RadioButton(this);

			String region_name[] = { "", "", "", "" };
			// region_name is stored as parts joined by "_" and is shown as four labelled parts.
			// Fewer than four parts leave the rest empty; for example, "A_B_C" shows an empty
			// fourth part.
			String tmp[] = ((String) ((HashMap) addressList.get(i))
					.get("region_name")).toString().split("_");
			for (int j = 0; j < tmp.length; j++) {
				region_name[j] = tmp[j];
			}
			String address = new String();
			address = region_name[0] + " 省:" + region_name[1] + " 市:"
					+ region_name[2] + " 区:" + region_name[3];
			address += "; 姓名："
					+ (String) (((HashMap) addressList.get(i)).get("consignee"))
					+ "; 详细信息："
					+ (String) (((HashMap) addressList.get(i)).get("address"))
					+ "; 邮编："
					+ (String) (((HashMap) addressList.get(i)).get("zipcode"))
					+ "; 电话：";
			// The landline is shown unless it is empty or the text "null", in which case the
			// mobile number is used; the edit button applies the same rule.
			if ((((HashMap) addressList.get(i)).get("phone_tel")).toString() == null
					|| (((HashMap) addressList.get(i)).get("phone_tel"))
							.toString().equals("null")
					|| (((HashMap) addressList.get(i)).get("phone_tel"))
							.toString().equals(""))
				address += (String) (((HashMap) addressList
						.get(i)).get("phone_mob"));
			else {
				address += ((HashMap) addressList.get(i)).get("phone_tel");
			}
			row.setText(address.toString());
			row.setId(baseId + i);
			row.setTextColor(getResources().getColor(R.color.text_black));
			row.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			addresses.addView(row, new RadioGroup.LayoutParams(
					RadioGroup.LayoutParams.WRAP_CONTENT,
					RadioGroup.LayoutParams.WRAP_CONTENT));
		}

		// Checking the first row fires AddressCheckListener, which was attached above, so
		// checkedId stays in step with the group.
		addresses.check(baseId);
	}

	/** The edit, delete and default buttons: edit opens the checked address (or a new one when there is none). */
	static class AddressClickListener implements View.OnClickListener {
		private final UserAddress host;

		AddressClickListener(UserAddress host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The selection is resolved before the button is identified, since every button
			// depends on it.
			HashMap address = checkedAddress();
			if (v.getId() == R.id.editButton) {
				Intent intent = new Intent(host, UserAddressEdit.class);
				// With no selection, the edit button opens the editor in "add" mode; otherwise it
				// uses "upt" mode with the address fields prefilled.
				if (address == null) {
					intent.putExtra("action", "add");
				} else {
					intent.putExtra("action", "upt");
					intent.putExtra("addr_id", (String) address.get("addr_id"));
					intent.putExtra("detail", (String) address.get("address"));
					intent.putExtra("name", (String) address.get("consignee"));
					intent.putExtra("code", (String) address.get("zipcode"));
					String phone = (String) address.get("phone_tel");
					intent.putExtra("phone", phone.length() == 0 || phone.equals("null") ? (String) address.get("phone_mob") : phone);
				}
				host.startActivity(intent);
			} else if (address == null) {
				Toast.makeText(host, "请先选择一个收货地址", Toast.LENGTH_SHORT).show();
			} else {
				// The delete and default buttons post their act ("del" or "default") together with
				// the addr_id, then reload the list in the same task.
				new LoadAddressTask(host, v.getId() == R.id.deleteButton ? "del" : "default",
						(String) address.get("addr_id")).execute();
			}
		}

		private HashMap checkedAddress() {
			RadioGroup group = (RadioGroup) host.findViewById(R.id.addressGroup);
			// Rows are added in addressList order, so the checked radio's child index equals its
			// address's list index. An unknown id gives index -1 and therefore null.
			int index = group.indexOfChild(group.findViewById(getCheckedId(host)));
			ArrayList list = getAddressList(host);
			return index < 0 || index >= list.size() ? null : (HashMap) list.get(index);
		}
	}

	static class AddressCheckListener implements RadioGroup.OnCheckedChangeListener {
		private final UserAddress host;

		AddressCheckListener(UserAddress host) {
			this.host = host;
		}

		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Writes the host's field directly, so later clicks see the newest selection.
			host.checkedId = checkedId;
		}
	}

	/** Loads the addresses (after deleting one or making it the default, when act is given) and shows them. */
	static class LoadAddressTask extends AsyncTask<Void, Void, ArrayList> {
		private final UserAddress host;
		private final String act;
		private final String addrId;

		LoadAddressTask(UserAddress host) {
			this(host, null, null);
		}

		LoadAddressTask(UserAddress host, String act, String addrId) {
			this.host = host;
			this.act = act;
			this.addrId = addrId;
		}

		@Override
		protected void onPreExecute() {
			// The dialog is indeterminate and cancelable. It is stored so that onPostExecute can
			// dismiss it.
			setProgressDialog(host, ProgressDialog.show(host, null, host.getString(R.string.loading), true, true));
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			String uid = getUserInfo(host).uid;
			// The change is posted first and the list is queried afterwards, within the same
			// background call.
			if (act != null) {
				HashMap data = new HashMap();
				data.put("act", act);
				data.put("aid", addrId);
				HttpUtil.post(MessageFormat.format(host.getString(R.string.url_userinfo), uid, "address"), data);
			}
			return host.queryAddresses(uid);
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			getProgressDialog(host).dismiss();
			// The list is refilled in place rather than replaced, so the same ArrayList stays
			// shared with the accessors. A null result leaves it empty, and the rendered group is
			// cleared.
			getAddressList(host).clear();
			if (result != null) {
				getAddressList(host).addAll(result);
			}
			refreshAddressList(host);
		}
	}
}
