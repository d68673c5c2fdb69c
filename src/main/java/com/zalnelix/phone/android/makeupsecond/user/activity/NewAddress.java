/*
 * Lets the user create a new shipping address or edit an existing one, picking province, city and
 * district from cascading spinners filled from a bundled SQLite table. When the launching intent
 * carries address_id, loadDetail fetches the saved address and fills the text fields, and only
 * then builds the province spinner. During that restore, the setCity flag makes each spinner
 * listener select the saved value instead of reading the user's pick. Each province or city
 * selection rebuilds the next spinner's adapter from the shared province_str and city_str fields.
 * The save button checks every field, then postAddress sends them to the add or update endpoint
 * and finishes with result code 1 when the reply code is "0".
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.bean.AddressBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.AssetsDatabaseManager;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.zalnelix.phone.android.update.utils.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The save check relies on province_str, city_str and dis_str, which only the spinner listeners
 * and the init*Spinner methods assign.
 */
public class NewAddress extends Activity {

    @ViewInject(R.id.loading_layout)
    LinearLayout loading_layout;
    @ViewInject(R.id.name_et)
    EditText name_et;
    @ViewInject(R.id.city_et)
    Spinner city_et;
    @ViewInject(R.id.town_et)
    Spinner town_et;
    @ViewInject(R.id.province_et)
    Spinner province_et;
    @ViewInject(R.id.address_et)
    EditText address_et;
    @ViewInject(R.id.number_et)
    EditText number_et;
    @ViewInject(R.id.save_btn)
    Button save_btn;
    @ViewInject(R.id.textView2)
    TextView textView2;
    CommonDialog attrDialog = null;
    /**
     * Null means a new address. When set, it puts the screen in edit mode and is sent with the
     * update request.
     */
    String address_id;
    /**
     * Current province, city and district selections. They stay null until a listener or restore
     * step assigns them, and the save listener rejects null or empty values.
     */
    String province_str;
    String city_str;
    String dis_str;
    /**
     * Backing lists for the three spinners. Each starts with an empty entry, so index 0 is a blank
     * choice. getCitSet and getDisSet clear and refill their list in place on every call.
     */
    List<String> proset = new ArrayList<String>();
    List<String> citset = new ArrayList<String>();
    List<String> disset = new ArrayList<String>();
    /**
     * Obtained in onCreate right after initManager. Every list query goes through it to reach
     * province_city.db.
     */
    AssetsDatabaseManager mg;
    /**
     * setCity is true only while an existing address is being restored into the spinners. Only
     * initAreaSpinner clears it, whether or not the saved district is found.
     */
    boolean isUpdate, setCity = false;
    /**
     * Filled by loadDetail from the server response. Only the element at index 0 is read when
     * restoring fields and spinners.
     */
    ArrayList<AddressBean> addresslist = new ArrayList<AddressBean>();// 地址列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.newaddress);
        ViewUtils.inject(this);
        address_id = getIntent().getStringExtra("address_id");
        attrDialog = new CommonDialog(this);
        attrDialog.setTitle("提示");
        AssetsDatabaseManager.initManager(getApplication());
        mg = AssetsDatabaseManager.getManager();
        // Edit mode sets setCity before loadDetail, because the spinner listeners that
        // initSelector attaches later read it on their first callbacks. A new address builds the
        // province spinner at once.
        if (address_id != null) {
            textView2.setText("修改收货地址");
            isUpdate = true;
            setCity = true;
            loadDetail(address_id);
        } else {
            initSelector();
        }
        save_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("devuser", "click" + province_str + ",,," + city_str + ",,,"
                        + dis_str + ",,," + name_et.getText() + ",,,"
                        + address_et.getText() + ",,," + number_et.getText());
                EventHook.getInstance(NewAddress.this).sendEventMsg("新建地址——保存按钮",
                        PreferenceUtil.getAgency(NewAddress.this).getShared(NewAddress.this, "login_userid", ""), "");

                // Checks run in on-screen order and stop at the first failure, so only one toast
                // shows per click. A field holding only spaces is not equal to "" and passes.
                if (province_str == null || province_str.equals("")) {
                    MUToast.makeText(getApplicationContext(), "省份不能为空！", 1000).show();
                } else if (city_str == null || city_str.equals("")) {
                    MUToast.makeText(getApplicationContext(), "城市不能为空！", 1000).show();
                } else if (dis_str == null || dis_str.equals("")) {
                    MUToast.makeText(getApplicationContext(), "城镇不能为空！", 1000).show();
                } else if (name_et.getText() == null || name_et.getText().toString().equals("")) {
                    MUToast.makeText(getApplicationContext(), "收货人姓名不能为空！", 1000).show();
                } else if (address_et.getText() == null || address_et.getText().toString().equals("")) {
                    MUToast.makeText(getApplicationContext(), "详细地址不能为空！", 1000).show();
                } else if (number_et.getText() == null || number_et.getText().toString().equals("")) {
                    MUToast.makeText(getApplicationContext(), "号码不能为空！", 1000).show();
                } else {
                    postAddress();
                }
            }
        });
    }

    /**
     * Attaching SelectProvince starts the cascade: its callback sets the city adapter, and
     * SelectCity's callback then sets the district adapter.
     */
    public void initSelector() {
        ArrayAdapter<String> pro_adapter = new ArrayAdapter<String>(this,
                R.layout.user_info_spinner_item, getProSet());
        province_et.setAdapter(pro_adapter);
        province_et.setOnItemSelectedListener(new SelectProvince());
    }

    /**
     * Builds a fresh adapter over citset, refilled for the current province_str. The province must
     * already be assigned, or the query uses the old value.
     */
    public ArrayAdapter<String> getAdapter() {
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
                R.layout.user_info_spinner_item, getCitSet(province_str));
        return adapter1;
    }

    /**
     * Same as getAdapter one level down, listing districts keyed by city_str.
     */
    public ArrayAdapter<String> getAreaAdapter() {
        ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.user_info_spinner_item, getDisSet(city_str));
        return adapter1;
    }

    /**
     * Looks up the saved province by exact string match. Index i already counts the blank entry at
     * 0, so the first province from the database selects position 1. If nothing matches, no
     * selection is made and province_str keeps its previous value.
     */
    public void initProvinceSpinner() {
        if (addresslist != null && proset != null) {
            for (int i = 0; i < proset.size(); i++) {
                if (proset.get(i).equals(addresslist.get(0).province)) {
                    province_et.setSelection(i);
                    province_str = addresslist.get(0).province;
                    return;
                }
            }
        }
    }

    /**
     * Same match for the city list. It needs citset already filled for the restored province,
     * which SelectProvince does before it attaches SelectCity.
     */
    public void initCitySpinner() {
        if (addresslist != null && citset != null) {
            for (int i = 0; i < citset.size(); i++) {
                if (citset.get(i).equals(addresslist.get(0).city)) {
                    city_et.setSelection(i);
                    city_str = addresslist.get(0).city;
                    return;
                }
            }
        }
    }

    public void initAreaSpinner() {
        Log.d("devuser", "addresslist11" + addresslist.get(0).district);
        if (addresslist != null && disset != null) {
            for (int i = 0; i < disset.size(); i++) {
                if (disset.get(i).equals(addresslist.get(0).district)) {
                    town_et.setSelection(i);
                    dis_str = addresslist.get(0).district;
                    setCity = false;
                    return;
                }
            }
        }
        // Reached when no district matches. The flag is still cleared so later picks are read
        // normally, but dis_str stays unset and the save check reports the empty district.
        setCity = false;
    }

    /**
     * While restoring, the picked position is ignored and the saved province is selected instead.
     * Either way the city spinner gets a new adapter and listener, which discards any earlier city
     * choice.
     */
    class SelectProvince implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, final View view,
                                   int position, long id) {
            Log.d("devuser", "addresslist66" + setCity);
            if (setCity) {
                initProvinceSpinner();
            } else {
                province_str = parent.getItemAtPosition(position).toString();
            }
            city_et.setAdapter(getAdapter());
            city_et.setOnItemSelectedListener(new SelectCity());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Mirrors SelectProvince one level down, rebuilding the district spinner from city_str after
     * city_str is set.
     */
    class SelectCity implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            Log.d("devuser", "addresslist55" + setCity);
            if (setCity) {
                initCitySpinner();
            } else {
                city_str = parent.getItemAtPosition(position).toString();
            }
            town_et.setAdapter(getAreaAdapter());
            town_et.setOnItemSelectedListener(new SelectArea());
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }

    }

    /**
     * Last level of the cascade. In restore mode it hands off to initAreaSpinner, which ends
     * restore mode.
     */
    class SelectArea implements AdapterView.OnItemSelectedListener {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            Log.d("devuser", "addresslist00" + setCity);
            if (setCity) {
                initAreaSpinner();
            } else {
                dis_str = parent.getItemAtPosition(position).toString();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    }

    /**
     * Distinct provinces, ordered by the ids column. Unlike the other two lists, proset is
     * appended to without being cleared first.
     */
    public List<String> getProSet() {
        Log.d("devuser", "mg---->" + mg);
        SQLiteDatabase db1 = mg.getDatabase("province_city.db");
        Cursor cursor = db1
                .query(true, "province_city", new String[]{"province"}, null,
                        null, null, null, "ids asc", null);
        proset.add("");
        while (cursor.moveToNext()) {
            String pro = cursor.getString(cursor.getColumnIndexOrThrow("province"));
            proset.add(pro);
        }
        cursor.close();
        return proset;
    }

    /**
     * Distinct cities of the given province, in no set order. String.valueOf turns a null province
     * into the text "null", so before a province is chosen the list holds only the blank entry
     * unless a row's province is that text.
     */
    public List<String> getCitSet(String province) {
        citset.clear();
        SQLiteDatabase db1 = mg.getDatabase("province_city.db");
        citset.add("");
        Cursor cursor = db1
                .query(true, "province_city", new String[]{"city"}, "province=?",
                        new String[]{String.valueOf(province)}, null, null, null, null);
        while (cursor.moveToNext()) {
            String pro = cursor.getString(cursor.getColumnIndexOrThrow("city"));
            citset.add(pro);
        }
        cursor.close();
        return citset;
    }

    /**
     * Same lookup for the districts of the given city, read from the area column. The blank entry
     * is added after the query but before the rows, so it still lands at index 0.
     */
    public List<String> getDisSet(String city) {
        disset.clear();
        SQLiteDatabase db1 = mg.getDatabase("province_city.db");
        Cursor cursor = db1.query(true, "province_city", new String[]{"area"},
                "city=?", new String[]{String.valueOf(city)}, null, null, null, null);
        disset.add("");
        while (cursor.moveToNext()) {
            String pro = cursor.getString(cursor.getColumnIndexOrThrow("area"));
            disset.add(pro);
        }
        cursor.close();
        return disset;
    }

    /**
     * Runs only after the save check passes. isUpdate picks both the endpoint and whether
     * address_id is sent, so an edit updates the existing record instead of adding a copy.
     */
    public void postAddress() {
        String url;
        if (isUpdate) {
            url = HttpURLString.UPDATEADDRESS;
        } else {
            url = HttpURLString.ADDMYADDRESS;
        }
        // Timeout of 20000 ms. The request runs asynchronously, and the result is handled in the
        // callback below.
        HttpUtils http = new HttpUtils(20000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("uid", UserService.getService().getCurrentUid(this));
        Log.d("devuser", "isUpdate" + isUpdate);
        if (isUpdate) {
            params.addBodyParameter("address_id", address_id);
        }
        params.addBodyParameter("true_name", name_et.getText().toString());
        params.addBodyParameter("province", province_str);
        params.addBodyParameter("city", city_str);
        params.addBodyParameter("district", dis_str);
        params.addBodyParameter("address", address_et.getText().toString());
        params.addBodyParameter("mobile", number_et.getText().toString());
        // The version is appended to the URL only; the address fields travel in the POST body.
        url = StringUtil.addUrlVersion(this, url);
        http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                super.onStart();
                attrDialog.setMessage("正在保存");
                attrDialog.show();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                Logger.e(msg, error);
                attrDialog.setMessage("保存失败");
                attrDialog.dismiss();
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                // The dialog closes before parsing. Success needs a "code" value of exactly "0".
                // Any other code, a missing key or malformed JSON shows the failure toast and
                // keeps the screen open for another try.
                attrDialog.dismiss();
                Log.d("mytest", "sucess");
                if (responseInfo != null && responseInfo.result != null) {
                    JSONUtil.strToJson(responseInfo.result);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(responseInfo.result);
                        if (jsonObject.getString("code").equals("0")) {
                            MyToast.makeText(getApplicationContext(), "保存成功！", 1500).show();
                            Intent backAddressManager = new Intent();
                            // Result code 1 with an empty intent tells the caller that a save
                            // happened; the saved data itself is not returned.
                            setResult(1, backAddressManager);
                            finish();
                        } else {
                            MyToast.makeText(getApplicationContext(), "保存失败", 1500).show();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        MyToast.makeText(getApplicationContext(), "保存失败", 1500).show();
                    }

                }
            }
        });
    }

    /**
     * Fetches one saved address. The version suffix is added first, then MessageFormat replaces
     * any {0} placeholder in the URL with the id.
     */
    public void loadDetail(String address_id) {
        String url = HttpURLString.ADDRESSDETAIL;
        HttpUtils http = new HttpUtils(20000);
        url = StringUtil.addUrlVersion(this, url);
        url = MessageFormat.format(url, address_id);
        Log.d("mytest", "urldetail" + url);
        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String msg) {
                Logger.e(msg, error);
                loading_layout.setVisibility(View.GONE);
            }

            @Override
            public void onStart() {
                super.onStart();
                loading_layout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loading_layout.setVisibility(View.GONE);
                Log.d("mytest", "sucess");
                if (responseInfo != null && responseInfo.result != null) {
                    JSONObject json = JSONUtil.strToJson(responseInfo.result);
                    // The list is parsed only when the body is valid JSON. initSelector runs only
                    // for a non-empty list, so after an empty result or a failed request the
                    // spinners get no adapter and setCity stays true.
                    if (json != null) {
                        addresslist = AnalysisJsonUtil.getDetailAddressList(responseInfo.result);
                        if (addresslist != null && addresslist.size() != 0) {
                            address_et.setText(addresslist.get(0).address);
                            name_et.setText(addresslist.get(0).true_name);
                            number_et.setText(addresslist.get(0).mobile);
                            initSelector();
                        }
                    }
                }
            }
        });
    }

}
