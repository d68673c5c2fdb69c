/*
 * Edits or adds a shipping address for the cached user. The text boxes are filled from the
 * launching intent's extras, and three chained spinners pick a province, a city and a district
 * from the region service. Each selection stores that region's name and id on the activity and
 * starts a loader for the next level down. Save checks the four boxes, posts the form on a worker
 * thread and, on success, sets UserAddress.needsReload before closing; cancel clears that flag and
 * closes. The static accessors give the nested listener and task classes access to the activity's
 * private state.
 */
package com.zalnelix.phone.android.yaodian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.yaodian.util.HttpUtil;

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

public class UserAddressEdit extends Activity {
	/**
	 * The spinners form a chain: choosing a province fills the city spinner, and choosing a city
	 * fills the district spinner.
	 */
	private Spinner spinnerProvince = null;
	private Spinner spinnerCity = null;
	private Spinner spinnerDistrict = null;
	private EditText detailEdit = null;

	private EditText receiverEdit = null;

	private EditText zipcodeEdit = null;

	private EditText phoneEdit = null;

	private Button saveButton = null;
	private Button cancelButton = null;
	/**
	 * These names hold the current picks and are joined into the posted region path; each stays
	 * empty until its spinner reports a selection.
	 */
	private String provinceName = "";

	private String cityName = "";

	private String districtName = "";

	/**
	 * Holds the id of the region picked most recently at any level: a city pick overwrites the
	 * province's id and a district pick overwrites the city's, so it ends up as the deepest
	 * selection made.
	 */
	private String regionId = "";

	private ProgressDialog progressDialog = null;

	private ProgressDialog regionDialog = null;

	/**
	 * These lists back the spinners and hold region maps in the adapter's order, so a spinner
	 * position indexes straight into its list; the loader refills them in place, so these
	 * instances must not be replaced.
	 */
	private ArrayList provinces = new ArrayList();

	private ArrayList cities = new ArrayList();
	private ArrayList districts = new ArrayList();

	/**
	 * postAddress reads uid from this cached user to build the URL, so a logged-in user is
	 * expected on this screen.
	 */
	private UserInfo userInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.address_edit);
		GlobalContext.getInstance().registerAct(this);
		userInfo = GlobalCache.getInstance().getUserInfo();
		// The toast is only a hint: initViews still runs and still starts the region loads without
		// a network.
		if (!NetworkUtil.getNetStatus(this)) {
			Toast.makeText(this, R.string.msg_no_network_hint, Toast.LENGTH_SHORT).show();
		}
		initViews();
	}

	@Override
	protected void onDestroy() {
		GlobalContext.getInstance().unregisterAct(this);
		super.onDestroy();
	}

	private void initViews() {
		spinnerProvince = (Spinner) this.findViewById(R.id.spinner_province);
		spinnerCity = (Spinner) this.findViewById(R.id.spinner_city);
		spinnerDistrict = (Spinner) this.findViewById(R.id.spinner_district);
		detailEdit = (EditText) this.findViewById(R.id.address_detail);
		receiverEdit = (EditText) this.findViewById(R.id.address_receiver);
		zipcodeEdit = (EditText) this.findViewById(R.id.user_zipcode);
		phoneEdit = (EditText) this.findViewById(R.id.user_phone);

		// The boxes are filled from the extras detail, name, code and phone that the caller
		// supplies for an existing address.
		detailEdit.setText(getIntent().getStringExtra("detail"));
		receiverEdit.setText(getIntent().getStringExtra("name"));
		zipcodeEdit.setText(getIntent().getStringExtra("code"));
		phoneEdit.setText(getIntent().getStringExtra("phone"));
		saveButton = (Button) this.findViewById(R.id.edit_btn_save);
		cancelButton = (Button) this.findViewById(R.id.edit_btn_cancel);

		// Starts the top-level load under parent "1". Setting an adapter that has items makes a
		// spinner select position 0 and report it, so the province load cascades into the city and
		// district loads without any user action.
		new InitialRegionLoader(this).execute();

		spinnerProvince.setOnItemSelectedListener(new ProvinceSelectListener(this));
		spinnerCity.setOnItemSelectedListener(new CitySelectListener(this));
		spinnerDistrict.setOnItemSelectedListener(new DistrictSelectListener(this));

		saveButton.setOnClickListener(new SaveAddressListener(this));
		cancelButton.setOnClickListener(new CancelAddressListener(this));

	}

	/**
	 * 校验用户的输入值是否合法
	 */
	private boolean validateInput() {

		// The checks run in the order detail, receiver, zipcode, phone, and only the first empty
		// box gets a toast before false is returned. A box that holds only spaces passes here,
		// although postAddress later sends it trimmed to empty.
		if (detailEdit.getText().toString() == null || detailEdit.getText().toString().equals("")) {
			Toast.makeText(this, "详细内容不能为空", Toast.LENGTH_SHORT).show();
		} else if (receiverEdit.getText().toString() == null || receiverEdit.getText().toString().equals("")) {
			Toast.makeText(this, "姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (zipcodeEdit.getText().toString() == null || zipcodeEdit.getText().toString().equals("")) {
			Toast.makeText(this, "邮编不能为空", Toast.LENGTH_SHORT).show();
		} else if (phoneEdit.getText().toString() == null || phoneEdit.getText().toString().equals("")) {
			Toast.makeText(this, "电话不能为空", Toast.LENGTH_SHORT).show();
		} else {
			return true;
		}

		return false;
	}

	/**
	 * 提交表单数据
	 */
	private boolean postAddress() {
		// The caller must pass an "action" extra. "add" sends act=add; any other value sends
		// act=upt together with the addr_id extra as aid.
		boolean valid = true;
		String url = MessageFormat.format(this.getString(R.string.url_userinfo),
				new Object[] { userInfo.uid, "address" });

		HashMap data = new HashMap();

		if (this.getIntent().getStringExtra("action").equals("add")) {
			data.put("act", "add");
		} else {
			data.put("act", "upt");
			data.put("aid", this.getIntent().getStringExtra("addr_id"));
		}
		data.put("regionid", regionId);
		// The path is 中国 followed by the three names, joined with "_". For example, province A and
		// city B with no district picked yet give "中国_A_B_", with an empty last segment.
		data.put("region", "中国" + "_" + provinceName + "_" + cityName + "_" + districtName);
		data.put("address", detailEdit.getText().toString().trim());
		data.put("receiver", receiverEdit.getText().toString().trim());
		data.put("zipcode", zipcodeEdit.getText().toString().trim());
		data.put("phone", phoneEdit.getText().toString().trim());

		Logger.debug("UserAddressEdit.postdata：url=" + url + " data=" + data);

		// This call blocks on the network; it is only reached from the save listener's worker
		// thread, never from the UI thread.
		String resp = HttpUtil.post(url, data);

		Logger.debug("UserAddressEdit.postdata：resp=" + resp);

		try {
			// Success needs a reply that ResultChecker.isNotEmpty accepts and that parses, once
			// trimmed, to an integer of zero or more. For example, "12" passes, "-1" fails, and
			// "ok" fails through NumberFormatException.
			if (!ResultChecker.isNotEmpty(resp) || Integer.valueOf(resp.trim()) < 0) {
				valid = false;
			}
		} catch (NumberFormatException e) {
			valid = false;
		}
		return valid;
	}

	/**
	 * 加载地区信息
	 * 
	 * @param parentRegionId
	 *            父地区ID
	 * @return 子地区列表，无结果时为 null
	 */
	public ArrayList loadRegions(String parentRegionId) {
		ArrayList regions = null;
		// The children query is url_region formatted with "children" plus the parent id; for the
		// top level this appends "&regionid=1".
		String url = MessageFormat.format(this.getString(R.string.url_region), "children");

		url += ("&regionid=" + parentRegionId);
		Logger.debug("UserAddressEdit" + url);
		String resp = HttpUtil.get(url.toString());
		Logger.debug("AAAAA" + resp);
		// Three outcomes return null: a reply rejected by ResultChecker.isValid, the literal reply
		// "noresult", and JSON that does not parse. The loader treats null as an empty list.
		if (!ResultChecker.isValid(resp, true)) {
			Logger.debug("valid:" + true);
		} else if (resp.trim().equals("noresult")) {
			Logger.debug("equals:noresult");
		} else {
			JSONArray jsonAry = null;

			try {
				jsonAry = new JSONArray(resp);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jsonAry == null) {
				Logger.debug("jsonAry");
			} else {
				regions = new ArrayList();
				for (int i = 0; i < jsonAry.length(); i++) {
					JSONObject result = null;
					try {
						result = jsonAry.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Each element becomes a map of five string fields, with missing fields stored
					// as empty strings; the spinner shows region_name and the listeners read
					// region_id.
					HashMap region = new HashMap();

					region.put("region_id", result.optString("region_id", ""));
					region.put("parent_id", result.optString("parent_id", ""));

					region.put("region_name", result.optString("region_name", ""));
					region.put("region_type", result.optString("region_type", ""));
					region.put("agency_id", result.optString("agency_id", ""));

					regions.add(region);
				}
			}
		}
		return regions;
	}

	/**
	 * 清除需要刷新标志
	 */
	public void clearAddressFlag() {
		// Resets the shared flag that a successful save sets in SaveAddressListener.
		UserAddress.needsReload = false;
	}

	/**
	 * Each static setter returns the value it stored; the nested classes use these helpers instead
	 * of touching the fields directly.
	 */
	public static ProgressDialog setProgressDialog(UserAddressEdit userAddressEdit, ProgressDialog ad) {
		userAddressEdit.progressDialog = ad;
		return userAddressEdit.progressDialog;
	}

	public static ProgressDialog setRegionDialog(UserAddressEdit userAddressEdit, ProgressDialog ad) {
		userAddressEdit.regionDialog = ad;
		return userAddressEdit.regionDialog;
	}

	public static String setProvinceName(UserAddressEdit userAddressEdit, String pn) {
		userAddressEdit.provinceName = pn;
		return userAddressEdit.provinceName;
	}

	public static String setCityName(UserAddressEdit userAddressEdit, String cn) {
		userAddressEdit.cityName = cn;
		return userAddressEdit.cityName;
	}

	public static String setDistrictName(UserAddressEdit userAddressEdit, String dn) {
		userAddressEdit.districtName = dn;
		return userAddressEdit.districtName;
	}

	public static String setRegionId(UserAddressEdit userAddressEdit, String ri) {
		userAddressEdit.regionId = ri;
		return userAddressEdit.regionId;
	}

	public static Spinner getProvinceSpinner(UserAddressEdit userAddressEdit) {
		return userAddressEdit.spinnerProvince;
	}

	public static Spinner getCitySpinner(UserAddressEdit userAddressEdit) {
		return userAddressEdit.spinnerCity;
	}

	public static Spinner getDistrictSpinner(UserAddressEdit userAddressEdit) {
		return userAddressEdit.spinnerDistrict;
	}

	public static ArrayList getProvinces(UserAddressEdit userAddressEdit) {
		return userAddressEdit.provinces;
	}

	public static ArrayList getCities(UserAddressEdit userAddressEdit) {
		return userAddressEdit.cities;
	}

	public static ArrayList getDistricts(UserAddressEdit userAddressEdit) {
		return userAddressEdit.districts;
	}

	public static boolean isInputValid(UserAddressEdit userAddressEdit) {
		return userAddressEdit.validateInput();
	}

	public static boolean submitAddress(UserAddressEdit userAddressEdit) {
		return userAddressEdit.postAddress();
	}

	public static ProgressDialog getProgressDialog(UserAddressEdit userAddressEdit) {
		return userAddressEdit.progressDialog;
	}

	public static ProgressDialog getRegionDialog(UserAddressEdit userAddressEdit) {
		return userAddressEdit.regionDialog;
	}

	/** Loads the regions under a parent (China's, "1", at the start) into a spinner: province, then city, then district. */
	static class InitialRegionLoader extends AsyncTask<Void, Void, ArrayList> {
		private final UserAddressEdit host;
		private final String parentId;
		private final Spinner spinner;
		private final ArrayList into;

		InitialRegionLoader(UserAddressEdit host) {
			this(host, "1", getProvinceSpinner(host), getProvinces(host));
		}

		InitialRegionLoader(UserAddressEdit host, String parentId, Spinner spinner, ArrayList into) {
			this.host = host;
			this.parentId = parentId;
			this.spinner = spinner;
			this.into = into;
		}

		@Override
		protected ArrayList doInBackground(Void... params) {
			// Runs on a background thread. The shared list and the spinner are touched only in
			// onPostExecute, on the UI thread.
			return host.loadRegions(parentId);
		}

		@Override
		protected void onPostExecute(ArrayList result) {
			// The list is cleared first so that a failed load leaves it empty rather than keeping
			// the children of the previous parent. For example, picking a province whose city load
			// fails shows an empty city spinner, not the old cities.
			into.clear();
			if (result != null) {
				into.addAll(result);
			}
			ArrayList names = new ArrayList();
			for (Object region : into) {
				names.add(((HashMap) region).get("region_name"));
			}
			// The names follow the list's order, and this is what lets the listeners use the
			// spinner position as the list index.
			ArrayAdapter adapter = new ArrayAdapter(host, android.R.layout.simple_spinner_item, names);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(adapter);
		}
	}

	static class ProvinceSelectListener implements AdapterView.OnItemSelectedListener {
		private final UserAddressEdit host;

		ProvinceSelectListener(UserAddressEdit host) {
			this.host = host;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The spinner position is also the index into provinces, because the adapter was built
			// from that list in order.
			HashMap region = (HashMap) getProvinces(host).get(position);
			setProvinceName(host, (String) region.get("region_name"));
			// The province id is stored here, so if the city load returns nothing, this id is the
			// one that gets submitted.
			setRegionId(host, (String) region.get("region_id"));
			// The city and district names are not cleared here; they keep the old picks until the
			// new lists report a selection.
			new InitialRegionLoader(host, (String) region.get("region_id"), getCitySpinner(host), getCities(host)).execute();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	static class CitySelectListener implements AdapterView.OnItemSelectedListener {
		private final UserAddressEdit host;

		CitySelectListener(UserAddressEdit host) {
			this.host = host;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The position indexes cities the same way the province listener indexes provinces.
			HashMap region = (HashMap) getCities(host).get(position);
			setCityName(host, (String) region.get("region_name"));
			setRegionId(host, (String) region.get("region_id"));
			// The district names and district id are replaced only once the new district spinner
			// reports its first selection.
			new InitialRegionLoader(host, (String) region.get("region_id"), getDistrictSpinner(host), getDistricts(host)).execute();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	static class DistrictSelectListener implements AdapterView.OnItemSelectedListener {
		private final UserAddressEdit host;

		DistrictSelectListener(UserAddressEdit host) {
			this.host = host;
		}

		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			HashMap region = (HashMap) getDistricts(host).get(position);
			setDistrictName(host, (String) region.get("region_name"));
			// District is the last level, so no further load is started.
			setRegionId(host, (String) region.get("region_id"));
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	}

	/** Checks the boxes, then posts the address; a saved one makes the address list reload. */
	static class SaveAddressListener implements View.OnClickListener {
		private final UserAddressEdit host;

		SaveAddressListener(UserAddressEdit host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The validation toasts explain any refusal, so the listener simply returns.
			if (!isInputValid(host)) {
				return;
			}
			// The dialog is indeterminate and not cancelable, so it holds the screen until the
			// worker reports the outcome.
			setProgressDialog(host, ProgressDialog.show(host, null, "正在保存…", true, false));
			// The post blocks on the network, so it runs on a plain thread, and its outcome is
			// handed back to the UI thread with runOnUiThread.
			new Thread() {
				public void run() {
					final boolean saved = submitAddress(host);
					host.runOnUiThread(new Runnable() {
						public void run() {
							getProgressDialog(host).dismiss();
							if (saved) {
								// Setting this flag is what makes the address list load again
								// after a save.
								UserAddress.needsReload = true;
								Toast.makeText(host, "保存成功", Toast.LENGTH_SHORT).show();
								host.finish();
							} else {
								Toast.makeText(host, "保存失败", Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}.start();
		}
	}

	static class CancelAddressListener implements View.OnClickListener {
		private final UserAddressEdit host;

		CancelAddressListener(UserAddressEdit host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The flag is cleared before finishing, so leaving through cancel never asks for a
			// reload.
			host.clearAddressFlag();
			host.finish();
		}
	}
}
