/*
 * Order-confirmation screen: it shows the goods passed in the launching intent, lets the user pick
 * a delivery address, a shipping method and optionally an invoice type, keeps a running total of
 * goods plus shipping, and posts the order to the server. initViews starts three LoadTask
 * background loads, and each task's onPostExecute fills its radio group on the UI thread. Each
 * group numbers its buttons from a seconds-based base kept in addressIdBase, shippingIdBase or
 * invoiceIdBase, so the check listeners turn a checked id back into a list index by subtraction
 * and write the choice into addressId, shippingId or invoiceId. Shipping changes and quantity
 * edits recompute shippingFee and totalPrice through updateTotal. onCreate must read buyFlag
 * before initViews runs, since initViews dereferences it. SubmitClickListener checks the choices,
 * posts the order on a plain thread, then goes back to the UI thread to report the result and open
 * the order list.
 */
package com.zalnelix.phone.android.yaodian;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.zalnelix.phone.android.yaodian.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.zalnelix.phone.android.makeup.util.AsyncImageLoader;
import com.zalnelix.phone.android.makeup.util.Logger;
import com.zalnelix.phone.android.makeup.util.ResultChecker;

public class BuymedBuyNow extends Activity {
    private LinearLayout shippingLayout;
    private LinearLayout invoiceLayout;
    private CheckBox invoiceCheckBox;
    private Button submitButton;
    private Button cancelButton;
    private String buyFlag;
    /**
     * Stays -1 until AddressGroupCheckListener records the checked address's index in addressList.
     */
    private int addressIndex = -1;
    private int contentIndex = 0;
    private String[] contentValues;
    private String[] headerTitles;
    private ArrayList headerList;
    private ArrayList contentList;
    private ProgressDialog generatingDialog;
    /**
     * Each base is the time in seconds when its group was last filled; button i gets id base + i,
     * so checkedId - base is the row index. For example, base B with the third button checked
     * gives index 2.
     */
    private int addressIdBase = 0;
    private int shippingIdBase = 0;
    private int invoiceIdBase = 0;
    private int extraCount = 0;
    /**
     * Filled from the LoadTask results: addressList from loadAddresses, shippingMethods from
     * loadShippingMethods and itemList from loadInvoiceTypes. addressList may become null, but the
     * other two are replaced by empty lists when their load fails.
     */
    private ArrayList addressList = new ArrayList();
    private ArrayList shippingMethods = new ArrayList();
    private ArrayList pendingItems = new ArrayList();
    private ArrayList itemList = new ArrayList();
    private ProgressDialog progressDialog = null;
    private AsyncImageLoader loader;
    private ArrayList goodsList = new ArrayList();
    private float totalPrice = 0f;// 总金额
    /**
     * Kept apart from totalPrice, which holds only the goods; updateTotal displays the sum of the
     * two.
     */
    private float shippingFee = 0f;
    /**
     * addressId and shippingId stay empty until a radio button is checked, and SubmitClickListener
     * refuses to send while either is empty. invoiceId "0" is also the value sent whenever no
     * invoice is wanted.
     */
    private String addressId = "";
    private String shippingId = "";
    private String invoiceId = "0";
    private String remark = "";
    private String invoiceTitle = "";
    private TextView totalPriceView;
    private UserInfo userInfo = null;
    private DataStore cartManager = null;
    private RadioGroup addressGroup;
    private RadioGroup shippingGroup;
    private RadioGroup invoiceGroup;
    /**
     * Set only after the server accepts an order, and then shown as the toast text.
     */
    public String statusMessage;
    private GlobalContext activityStack;

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText("订单信息");
        generatingDialog = new ProgressDialog(this);
        generatingDialog.setIndeterminate(false);
        generatingDialog.setMessage("正在生成详单...");
        generatingDialog.setCancelable(true);
        addressGroup = (RadioGroup) findViewById(R.id.group_address);
        shippingGroup = (RadioGroup) findViewById(R.id.group_shipping_type);
        invoiceGroup = (RadioGroup) findViewById(R.id.group_invoice_type);
        totalPriceView = (TextView) findViewById(R.id.total_money1);
        // goodsList is assigned only after these loads start. This still works because
        // onPostExecute runs on this UI thread, which can only happen after initViews returns.
        // Each task fills only its own group and list, so none of them depends on another
        // finishing first.
        new LoadTask(this).execute("address");
        new LoadTask(this).execute("");
        new LoadTask(this).execute("time");
        // Each row is a HashMap of strings; "price" is parsed as a float and "quantity" as an int
        // here, in updateTotal and in the shipping fee.
        goodsList = (ArrayList) getIntent().getSerializableExtra("data");
        // 判断是否为立即购买
        if (this.buyFlag.equals("1")) {
            // In buy-now mode only the first row counts: for example, price "12.5" with quantity
            // "2" adds 25.0. The total is not displayed here; updateTotal writes it once a
            // shipping button is checked.
            this.totalPrice += Float.valueOf((String) ((HashMap) goodsList.get(0)).get("price"))
                    * Integer.valueOf((String) ((HashMap) goodsList.get(0)).get("quantity"));
        } else {
            for (int i = 0; i < goodsList.size(); i++) {
                this.totalPrice += Float.valueOf((String) ((HashMap) goodsList.get(i)).get("price"))
                        * Integer.valueOf((String) ((HashMap) goodsList.get(i)).get("quantity"));
            }
        }

        ListView listView = (ListView) findViewById(R.id.selected_goods_list);
        // 设置适配器
        GoodsListAdapter adapter = new GoodsListAdapter(this, this, goodsList,
                R.layout.buy_now_item, new String[] {"goods_name", "speci",
                        "price", "quantity"}, new int[] { R.id.name, R.id.speci,
                R.id.price, R.id.quantity_text });
        listView.setAdapter(adapter);

        // Sums the measured height of every row so the ListView can be given a fixed height that
        // shows all rows at once. For example, 3 rows of 100 px with a 2 px divider give 300 + 2 *
        // 2 + 20 = 324.
        ListAdapter listAdapter = listView.getAdapter();
        int totalHeight = 0;
        for (int i = 0, len = listAdapter.getCount(); i < len; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            // A measure spec of 0 is UNSPECIFIED with size 0, so each row reports its natural
            // height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // With no rows, the divider term becomes negative: count - 1 is -1.
        params.height = totalHeight
                + (listView.getDividerHeight() * (listAdapter.getCount() - 1))+ 20;
        listView.setLayoutParams(params);
        listView.setOnItemClickListener(new GoodsItemClickListener(this));

        final Button addressSellect = (Button) findViewById(R.id.address_sellect);
        addressSellect.setOnClickListener(new AddressButtonListener(this));
        invoiceLayout = (LinearLayout) findViewById(R.id.invoice_layout);
        shippingLayout = (LinearLayout) findViewById(R.id.shipping_type_layout);
        invoiceCheckBox = (CheckBox) findViewById(R.id.need_invoice);
        invoiceCheckBox.setOnClickListener(new InvoiceCheckBoxListener(this));

        submitButton = (Button) findViewById(R.id.submit);
        cancelButton = (Button) findViewById(R.id.cancel);
        submitButton.setOnClickListener(new SubmitClickListener(this));
        cancelButton.setOnClickListener(new CancelClickListener(this));
    }

    // 显示商品数量编辑区
    private void showQuantityEditor(View itemView, int position) {
        ((LinearLayout) itemView.findViewById(2131165348)).setVisibility(View.VISIBLE);
        Button increaseButton = (Button) itemView.findViewById(2131165351);
        Button decreaseButton = (Button) itemView.findViewById(2131165349);
        EditText quantityText = (EditText) itemView.findViewById(2131165350);
        increaseButton.setOnClickListener(new IncreaseListener(this, position, quantityText, itemView));
        decreaseButton.setOnClickListener(new DecreaseListener(this, position, quantityText, itemView));
    }

    // 填充配送方式单选组
    private void fillShippingGroup(ArrayList list) {
        // The listener is attached before the buttons are added, so check(idBase) at the end fires
        // it and computes the fee for the first method.
        shippingGroup.setOnCheckedChangeListener(new ShippingGroupCheckListener(this));
        // Clears any buttons from an earlier fill, so a reload replaces the list instead of
        // appending to it.
        shippingGroup.removeAllViews();
        // The new base is stored before any button exists, so the listener that fires on check()
        // already maps ids against it.
        int idBase = (int) (System.currentTimeMillis() / 1000L);
        shippingIdBase = idBase;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                RadioButton button = new RadioButton(this);
                button.setText((CharSequence) ((HashMap) list.get(i)).get("des"));
                button.setId(idBase + i);
                button.setTextColor(getResources().getColor(2131230727));
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                // 分隔线
                TextView divider = new TextView(this);
                // A 1-pixel cyan line goes before each button. It has no id of its own, so it
                // never takes part in the id-to-index mapping.
                divider.setBackgroundColor(Color.CYAN);
                divider.setHeight(1);
                divider.setWidth(200);
                shippingGroup.addView(divider);
                shippingGroup.addView(button, params);
            }
            // Checks the first method on its own. On a null or empty list nothing is checked, so
            // shippingId keeps its earlier value, which is empty on first load.
            shippingGroup.check(idBase);
        }
    }

    // 填充发票类型单选组
    private void fillInvoiceGroup(ArrayList list) {
        // Works like the shipping group; the check on the first button sets invoiceId from
        // itemList, which must already hold the same list.
        invoiceGroup.setOnCheckedChangeListener(new InvoiceGroupCheckListener(this));
        invoiceGroup.removeAllViews();
        int idBase = (int) (System.currentTimeMillis() / 1000L);
        invoiceIdBase = idBase;
        if (list != null && list.size() != 0) {
            for (int i = 0; i < list.size(); i++) {
                RadioButton button = new RadioButton(this);
                button.setText((CharSequence) ((HashMap) list.get(i)).get("content"));
                button.setId(idBase + i);
                button.setTextColor(getResources().getColor(2131230727));
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                // 分隔线
                TextView divider = new TextView(this);
                divider.setBackgroundColor(Color.CYAN);
                divider.setHeight(1);
                divider.setWidth(200);
                invoiceGroup.addView(divider);
                invoiceGroup.addView(button, params);
            }
            // Selects the first invoice type by default, which fires InvoiceGroupCheckListener.
            invoiceGroup.check(idBase);
        }
    }

    // 解析发票抬头和发票内容
    private void parseHeaderAndContent(ArrayList list) {
        // Expects the one-element list from loadHeaderAndContent, whose map holds the "header" and
        // "content" values as JSON array text. It splits each array into id/content maps plus a
        // parallel String array of the contents.
        headerList = new ArrayList();
        contentList = new ArrayList();
        JSONArray jsonAry;
        try {
            // If the header text is not a JSON array, nothing is parsed and headerTitles keeps its
            // earlier value, which is null before the first successful parse.
            jsonAry = new JSONArray((String) ((HashMap) list.get(0)).get("header"));
        } catch (JSONException e) {
            e.printStackTrace();
            jsonAry = null;
        }
        if (jsonAry != null) {
            int headerCount = jsonAry.length();
            headerTitles = new String[headerCount];
            for (int i = 0; i < headerCount; i++) {
                JSONObject record;
                try {
                    record = jsonAry.getJSONObject(i);
                } catch (JSONException e) {
                    e.printStackTrace();
                    record = null;
                }
                HashMap map = new HashMap();
                // A missing "id" or "content" field is stored as "".
                map.put("id", record.optString("id", ""));
                map.put("content", record.optString("content", ""));
                headerTitles[i] = record.optString("content", "");
                headerList.add(map);
            }
            // 解析失败时仍沿用抬头的数组
            try {
                // If the content text fails to parse, jsonAry still holds the header array, so
                // contentValues and contentList are filled from the headers.
                jsonAry = new JSONArray((String) ((HashMap) list.get(0)).get("content"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (jsonAry != null) {
                int contentCount = jsonAry.length();
                contentValues = new String[contentCount];
                for (int i = 0; i < contentCount; i++) {
                    JSONObject record;
                    try {
                        record = jsonAry.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        record = null;
                    }
                    HashMap map = new HashMap();
                    map.put("id", record.optString("id", ""));
                    map.put("content", record.optString("content", ""));
                    contentValues[i] = record.optString("content", "");
                    contentList.add(map);
                }
            }
        }
    }

    // 填充收货地址单选组
    private void fillAddressGroup() {
        // The listener is attached first so the final check(idBase) fires it and sets addressId to
        // the first address.
        addressGroup.setOnCheckedChangeListener(new AddressGroupCheckListener(this));
        addressGroup.removeAllViews();
        if (addressList != null && addressList.size() != 0) {
            // The base is taken only when there are addresses; with none, addressIdBase keeps its
            // old value and the group stays empty.
            int idBase = (int) (System.currentTimeMillis() / 1000L);
            addressIdBase = idBase;
            for (int i = 0; i < addressList.size(); i++) {
                HashMap address = (HashMap) addressList.get(i);
                RadioButton button = new RadioButton(this);
                String[] regions = {"", "", "", ""};
                // region_name is split on "_": part 0 is dropped and parts 1 to 3 become province,
                // city and district. For example, "X_A_B_C" shows "A省、 B市、 C". Missing parts stay
                // "".
                String[] parts = ((String) address.get("region_name")).toString().split("_");
                for (int j = 0; j < parts.length; j++) {
                    regions[j] = parts[j];
                }
                String region = regions[1] + "省、 " + regions[2] + "市、 " + regions[3];
                // 没有固定电话时显示手机号
                String phone = (((String) address.get("phone_tel")).toString() != null
                        && !((String) address.get("phone_tel")).toString().equals("null")
                        && !((String) address.get("phone_tel")).toString().equals("")
                        ? (String) address.get("phone_tel")
                        : (String) address.get("phone_mob")).toString();
                button.setText(region + "\n姓名：" + (String) address.get("consignee")
                        + "\n详细信息：" + (String) address.get("address")
                        + "\n邮编：" + (String) address.get("zipcode")
                        + "\n电话：" + phone);
                button.setTextSize(5.0F);
                new Color();
                // The later setTextColor and setTextSize calls on this button are the ones that
                // take effect: the colour resource and 16 dip.
                button.setTextColor(Color.rgb(100, 100, 100));
                button.setId(idBase + i);
                button.setTextColor(getResources().getColor(2131230727));
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0F);
                RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                        RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
                // 分隔线
                TextView divider = new TextView(this);
                divider.setBackgroundColor(Color.CYAN);
                divider.setHeight(1);
                divider.setWidth(200);
                addressGroup.addView(divider);
                addressGroup.addView(button, params);
            }
            // Checking the first button selects the first address without any user action.
            addressGroup.check(idBase);
        }
    }

    /**
     * Runs on the LoadTask background thread and does a blocking HTTP GET. It returns null when
     * ResultChecker rejects the body, when the body is "noresult", or when the body is not a JSON
     * array. Otherwise it returns one map of string fields per address, with missing fields as "".
     */
    public ArrayList loadAddresses(String username) {
        ArrayList addresses = null;

        String url = this.getString(R.string.get_user_address_url);
        try {
            // The URL resource is a MessageFormat pattern: {0} takes the encoded username and {1}
            // takes "address". A failed encoding leaves the pattern unformatted.
            url = MessageFormat.format(url,
                    URLEncoder.encode(username, "UTF-8"), URLEncoder.encode(
                            "address", "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = url + "&act=list";
        Logger.log(url);
        String result = HttpUtil.getRequest(url.toString());
        Logger.log("AAAAA"+result);

        if (!ResultChecker.isValid(result, true)) {
            Logger.log("valid:true");
        } else if (result.trim().equals("noresult")) {
            Logger.log("equals:noresult");
        } else {
            JSONArray jsonAry = null;
            try {
                jsonAry = new JSONArray(result);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (jsonAry == null) {
                Logger.log("jsonAry");
            } else {
                // Each map keeps the server field names, because fillAddressGroup and
                // AddressGroupCheckListener read them by those keys.
                addresses = new ArrayList();
                for (int i = 0; i < jsonAry.length(); ++i) {
                    JSONObject record = null;
                    try {
                        record = jsonAry.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HashMap map = new HashMap();
                    map.put("addr_id", record.optString("addr_id", ""));
                    map.put("user_id", record.optString("user_id", ""));
                    map.put("consignee", record.optString("consignee", ""));
                    map.put("region_id", record.optString("region_id", ""));
                    map.put("region_name", record.optString("region_name", ""));
                    map.put("address", record.optString("address", ""));
                    map.put("zipcode", record.optString("zipcode", ""));
                    map.put("phone_tel", record.optString("phone_tel", ""));
                    map.put("phone_mob", record.optString("phone_mob", ""));
                    addresses.add(map);
                }
            }
        }

        return addresses;
    }

    /**
     * Same result rules as loadAddresses, but one map per shipping method.
     */
    public ArrayList loadShippingMethods() {
        ArrayList shippingTypes = null;
        String url = this.getString(R.string.shipping_methods_url);
        // The username string resource is itself requested through HttpUtil.getRequest, and the
        // response body is what gets encoded into the shipping URL.
        String usrname = this.getString(R.string.username).toString();
        usrname = HttpUtil.getRequest(usrname);
        try {
            url = MessageFormat.format(url,
                    URLEncoder.encode(usrname, "UTF-8"));
        } catch (UnsupportedEncodingException e2) {
            e2.printStackTrace();
        }
        Logger.log(url);
        String result = HttpUtil.getRequest(url.toString());
        Logger.log(result);
        if (!ResultChecker.isValid(result, true)) {
            Logger.log("valid:true");
        } else if (result.trim().equals("noresult")) {
            Logger.log("equals:noresult");
        } else {
            JSONArray jsonAry = null;
            try {
                jsonAry = new JSONArray(result);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (jsonAry == null) {
                Logger.log("jsonAry");
            } else {
                shippingTypes = new ArrayList();
                for (int i = 0; i < jsonAry.length(); ++i) {
                    JSONObject shipping = null;
                    try {
                        shipping = jsonAry.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HashMap map = new HashMap();
                    map
                            .put("shipping_id", shipping.optString(
                                    "shipping_id", ""));
                    map.put("shipping_name", shipping.optString("shipping_name",
                            ""));
                    map.put("shipping_desc", shipping.optString("shipping_desc",
                            ""));
                    // first_price and step_price are stored as strings and parsed as floats by
                    // ShippingGroupCheckListener when a method is checked.
                    map.put("first_price", shipping
                            .optString("first_price", ""));
                    map.put("step_price", shipping.optString("step_price", ""));
                    // des is the multi-line label shown on the radio button: name, description,
                    // first price and the price for each extra piece.
                    map
                            .put("des", "方式："
                                    + shipping.optString("shipping_name", "")
                                    + "\n" + "描述："
                                    + shipping.optString("shipping_desc", "")
                                    + "\n" + "起步价："
                                    + shipping.optString("first_price", "")
                                    + "\n" + "多一件加价："
                                    + shipping.optString("step_price", ""));
                    shippingTypes.add(map);
                }
            }
        }
        return shippingTypes;
    }

    /**
     * Unlike the address and shipping loads, there is no "noresult" branch. Such a body fails to
     * parse as an array, so null is returned.
     */
    public ArrayList loadInvoiceTypes() {
        ArrayList invoiceTypes = null;
        String url = this.getString(R.string.invoice_type_url);
        Logger.log(url);
        String result = HttpUtil.getRequest(url.toString());
        Logger.log(result);
        if (!ResultChecker.isValid(result, true)) {
            Logger.log("valid:true");
        } else {
            JSONArray jsonAry = null;
            try {
                jsonAry = new JSONArray(result);
            } catch (JSONException e2) {
                e2.printStackTrace();
            }
            if (jsonAry != null) {
                invoiceTypes = new ArrayList();
                for (int i = 0; i < jsonAry.length(); ++i) {
                    JSONObject invoiceType = null;
                    try {
                        invoiceType = jsonAry.getJSONObject(i);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    HashMap map = new HashMap();
                    // Each invoice type keeps its "id", which is sent as the order's invoice
                    // value, and its "content", which labels the radio button.
                    map.put("id", invoiceType.optString("id", ""));
                    map.put("content", invoiceType.optString("content", ""));
                    invoiceTypes.add(map);
                }
            }
        }
        return invoiceTypes;
    }

    /**
     * Expects a JSON object whose "header" and "content" members are arrays. optString returns
     * their JSON text, which parseHeaderAndContent parses again. A body that is not an object
     * gives null.
     */
    public ArrayList loadHeaderAndContent() {
        ArrayList headerAndContents = null;
        String url = this.getString(R.string.invoice_content_url);
        Logger.log(url);
        String result = HttpUtil.getRequest(url.toString());
        Logger.log(result);
        if (!ResultChecker.isValid(result, true)) {
            Logger.log("valid:true");
        } else {
            JSONObject jsonObj = null;
            try {
                jsonObj = new JSONObject(result);
            } catch (JSONException e) {
                e.printStackTrace();
                return headerAndContents;
            }
            headerAndContents = new ArrayList();
            HashMap map = new HashMap();
            map.put("header", jsonObj.optString("header", ""));
            map.put("content", jsonObj.optString("content", ""));
            headerAndContents.add(map);
        }
        return headerAndContents;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.buy_buy_now);
        // userInfo must be set by now: LoadTask reads its uname and SubmitClickListener reads its
        // uid.
        this.userInfo = GlobalCache.getInstance().getUserInfo();
        this.cartManager = DataStore.getInstance();
        // Read before initViews, which uses it to decide whether only the first goods row counts.
        this.buyFlag = getIntent().getStringExtra("buy_flag");
        activityStack = GlobalContext.getInstance();
        // Registers this screen in the shared activity list held by GlobalContext.
        activityStack.getActs().add(this);
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Removes this screen from the shared activity list it joined in onCreate.
        GlobalContext.getInstance().unregisterAct(this);
        super.onDestroy();
    }

    /** Loads one part of the form: "address" the user's addresses, "" the shipping methods, "time" the invoice types and titles. */
    static class LoadTask extends AsyncTask<String, Void, ArrayList> {
        private final BuymedBuyNow host;
        private String mode;
        private ArrayList headerAndContent;

        LoadTask(BuymedBuyNow host) {
            this.host = host;
        }

        @Override
        protected ArrayList doInBackground(String... params) {
            // The mode is kept in a field so onPostExecute, running later on the UI thread, takes
            // the same branch as the load.
            mode = params[0];
            if ("address".equals(mode)) {
                return host.loadAddresses(host.userInfo.uname);
            } else if ("time".equals(mode)) {
                // The "time" mode does two requests in a row on the background thread. The
                // header/content result is held in a field, and the invoice types are returned.
                headerAndContent = host.loadHeaderAndContent();
                return host.loadInvoiceTypes();
            }
            return host.loadShippingMethods();
        }

        @Override
        protected void onPostExecute(ArrayList result) {
            if ("address".equals(mode)) {
                // A null result is kept as is; fillAddressGroup then adds no buttons.
                host.addressList = result;
                host.fillAddressGroup();
            } else if ("time".equals(mode)) {
                // The list is assigned before fillInvoiceGroup, because its check() fires
                // InvoiceGroupCheckListener, which indexes itemList. Null becomes an empty list so
                // that size check still works.
                host.itemList = result == null ? new ArrayList() : result;
                host.fillInvoiceGroup(result);
                if (headerAndContent != null) {
                    host.parseHeaderAndContent(headerAndContent);
                }
            } else {
                // Assigned before fillShippingGroup for the same reason: the first check() reads
                // shippingMethods to compute the fee.
                host.shippingMethods = result == null ? new ArrayList() : result;
                host.fillShippingGroup(result);
            }
        }
    }

    /** The goods' total: every row, or only the first when buying one product at once. */
    static void updateTotal(BuymedBuyNow host) {
        host.totalPrice = 0f;
        // Math.min keeps buy-now mode from reading row 0 of an empty list.
        int count = "1".equals(host.buyFlag) ? Math.min(1, host.goodsList.size()) : host.goodsList.size();
        for (int i = 0; i < count; i++) {
            HashMap goods = (HashMap) host.goodsList.get(i);
            host.totalPrice += Float.valueOf((String) goods.get("price")) * Integer.valueOf((String) goods.get("quantity"));
        }
        // The shown amount is goods plus shipping, concatenated as a float; for example, 25.0 +
        // 8.0 shows "总金额：33.0".
        host.totalPriceView.setText("总金额：" + (host.totalPrice + host.shippingFee));
    }

    /**
     * A plain SimpleAdapter over goodsList, so the quantity written into a row's map by
     * setQuantity belongs to the same rows the list displays.
     */
    static class GoodsListAdapter extends SimpleAdapter {
        GoodsListAdapter(BuymedBuyNow host, Context context, List data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }
    }

    /** A goods row shows its quantity editor. */
    static class GoodsItemClickListener implements AdapterView.OnItemClickListener {
        private final BuymedBuyNow host;

        GoodsItemClickListener(BuymedBuyNow host) {
            this.host = host;
        }

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            host.showQuantityEditor(view, position);
        }
    }

    static class IncreaseListener implements View.OnClickListener {
        private final BuymedBuyNow host;
        private final int position;
        private final EditText quantityText;

        IncreaseListener(BuymedBuyNow host, int position, EditText quantityText, View itemView) {
            this.host = host;
            this.position = position;
            this.quantityText = quantityText;
        }

        public void onClick(View v) {
            // Raises the row's quantity by one through setQuantity.
            setQuantity(host, position, quantityText, 1);
        }
    }

    /** The quantity goes down to 1 at least. */
    static class DecreaseListener implements View.OnClickListener {
        private final BuymedBuyNow host;
        private final int position;
        private final EditText quantityText;

        DecreaseListener(BuymedBuyNow host, int position, EditText quantityText, View itemView) {
            this.host = host;
            this.position = position;
            this.quantityText = quantityText;
        }

        public void onClick(View v) {
            setQuantity(host, position, quantityText, -1);
        }
    }

    /**
     * Changes one row's quantity by step, with a floor of 1. For example, "1" with step -1 stays
     * 1, and "3" with +1 becomes "4". The value is stored back as a string because every reader
     * parses it with Integer.valueOf.
     */
    static void setQuantity(BuymedBuyNow host, int position, EditText quantityText, int step) {
        HashMap goods = (HashMap) host.goodsList.get(position);
        int quantity = Math.max(1, Integer.valueOf((String) goods.get("quantity")) + step);
        goods.put("quantity", quantity + "");
        quantityText.setText(quantity + "");
        // The fee follows the pieces, as the chosen shipping computes it.
        new ShippingGroupCheckListener(host).onCheckedChanged(host.shippingGroup, host.shippingGroup.getCheckedRadioButtonId());
        updateTotal(host);
    }

    /** Opens the address book. */
    static class AddressButtonListener implements View.OnClickListener {
        private final BuymedBuyNow host;

        AddressButtonListener(BuymedBuyNow host) {
            this.host = host;
        }

        public void onClick(View v) {
            // Only starts UserAddress; it reads no result back.
            host.startActivity(new Intent(host, UserAddress.class));
        }
    }

    /** The invoice types show only when an invoice is wanted; its title is then the first header. */
    static class InvoiceCheckBoxListener implements View.OnClickListener {
        private final BuymedBuyNow host;

        InvoiceCheckBoxListener(BuymedBuyNow host) {
            this.host = host;
        }

        public void onClick(View v) {
            boolean wanted = host.invoiceCheckBox.isChecked();
            host.invoiceLayout.setVisibility(wanted ? View.VISIBLE : View.GONE);
            // headerTitles is null until the "time" load has been parsed, so ticking the box
            // before then leaves the title empty.
            host.invoiceTitle = wanted && host.headerTitles != null && host.headerTitles.length > 0 ? host.headerTitles[0] : "";
        }
    }

    static class AddressGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
        private final BuymedBuyNow host;

        AddressGroupCheckListener(BuymedBuyNow host) {
            this.host = host;
        }

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // The range check ignores ids that do not map to a row of the current addressList, and
            // also a null list; addressId then keeps its previous value.
            int index = checkedId - host.addressIdBase;
            if (host.addressList != null && index >= 0 && index < host.addressList.size()) {
                host.addressIndex = index;
                host.addressId = (String) ((HashMap) host.addressList.get(index)).get("addr_id");
            }
        }
    }

    /** The chosen shipping's fee: its first price, plus its step price for each further piece. */
    static class ShippingGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
        private final BuymedBuyNow host;

        ShippingGroupCheckListener(BuymedBuyNow host) {
            this.host = host;
        }

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // An id outside the current list, such as -1 when nothing is checked, leaves
            // shippingId and the fee unchanged.
            int index = checkedId - host.shippingIdBase;
            if (index < 0 || index >= host.shippingMethods.size()) {
                return;
            }
            HashMap shipping = (HashMap) host.shippingMethods.get(index);
            host.shippingId = (String) shipping.get("shipping_id");
            int pieces = 0;
            // Pieces are summed over every row, even in buy-now mode.
            for (Object goods : host.goodsList) {
                pieces += Integer.valueOf((String) ((HashMap) goods).get("quantity"));
            }
            // For example, first price "10" and step price "2" with 3 pieces give 10 + 2 * 2 = 14.
            // With 0 or 1 piece, only the first price is charged.
            host.shippingFee = Float.valueOf((String) shipping.get("first_price"))
                    + Math.max(0, pieces - 1) * Float.valueOf((String) shipping.get("step_price"));
            updateTotal(host);
        }
    }

    static class InvoiceGroupCheckListener implements RadioGroup.OnCheckedChangeListener {
        private final BuymedBuyNow host;

        InvoiceGroupCheckListener(BuymedBuyNow host) {
            this.host = host;
        }

        public void onCheckedChanged(RadioGroup group, int checkedId) {
            // Maps the checked button back to itemList; an out-of-range id leaves invoiceId as it
            // was.
            int index = checkedId - host.invoiceIdBase;
            if (index >= 0 && index < host.itemList.size()) {
                host.invoiceId = (String) ((HashMap) host.itemList.get(index)).get("id");
            }
        }
    }

    /** Places the order: it needs goods, an address and a shipping method; the new order waits for its payment. */
    static class SubmitClickListener implements View.OnClickListener {
        private final BuymedBuyNow host;

        SubmitClickListener(BuymedBuyNow host) {
            this.host = host;
        }

        public void onClick(View v) {
            // Checks run in this order, and only the first missing item is reported: goods, then
            // address, then shipping.
            if (host.goodsList == null || host.goodsList.size() == 0) {
                Toast.makeText(host, "购物车中没有商品", Toast.LENGTH_SHORT).show();
                return;
            } else if (!ResultChecker.isNotEmpty(host.addressId)) {
                Toast.makeText(host, "请选择收货地址", Toast.LENGTH_SHORT).show();
                return;
            } else if (!ResultChecker.isNotEmpty(host.shippingId)) {
                Toast.makeText(host, "请选择配送方式", Toast.LENGTH_SHORT).show();
                return;
            }
            JSONArray goods = new JSONArray();
            // In buy-now mode only the first row is sent, matching what updateTotal counts.
            int count = "1".equals(host.buyFlag) ? 1 : host.goodsList.size();
            try {
                for (int i = 0; i < count; i++) {
                    HashMap row = (HashMap) host.goodsList.get(i);
                    // goods_id and quantity are sent as they sit in the row map, so the quantity
                    // reflects any edits made with the plus and minus buttons.
                    goods.put(new JSONObject().put("goods_id", row.get("goods_id")).put("quantity", row.get("quantity")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            final HashMap data = new HashMap();
            data.put("act", "add");
            data.put("goods", goods.toString());
            data.put("addr_id", host.addressId);
            data.put("shipping_id", host.shippingId);
            // The invoice type is sent only while the box is ticked; otherwise "0" is sent.
            data.put("invoice", host.invoiceCheckBox.isChecked() ? host.invoiceId : "0");
            data.put("invoice_title", host.invoiceTitle);
            data.put("remark", host.remark);
            // from_cart is "0" for buy-now and "1" otherwise.
            data.put("from_cart", "1".equals(host.buyFlag) ? "0" : "1");
            // The URL pattern takes the user's uid and "order".
            final String url = MessageFormat.format(host.getString(R.string.url_userinfo), host.userInfo.uid, "order");
            // The dialog is shown before the request starts and dismissed on the UI thread
            // whatever the outcome.
            host.generatingDialog.show();
            // The POST blocks, so it runs off the UI thread; toasts, dialogs and navigation go
            // back through runOnUiThread.
            new Thread() {
                public void run() {
                    final String resp = HttpUtil.post(url, data);
                    Logger.log("BuymedBuyNow order " + resp);
                    host.runOnUiThread(new Runnable() {
                        public void run() {
                            host.generatingDialog.dismiss();
                            // An empty reply or one starting with "-" counts as failure. The
                            // dialog is already dismissed and the user stays on the form to retry.
                            if (!ResultChecker.isNotEmpty(resp) || resp.trim().startsWith("-")) {
                                Toast.makeText(host, "订单提交失败", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            host.statusMessage = "订单提交成功";
                            Toast.makeText(host, host.statusMessage, Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent();
                            intent.setClassName(host, "com.zalnelix.phone.android.yaodian.ViewOrderList");
                            // The order list opens with the status extra "11". finish() then
                            // closes this form so Back does not return to it.
                            intent.putExtra("status", "11");
                            host.startActivity(intent);
                            host.finish();
                        }
                    });
                }
            }.start();
        }
    }

    static class CancelClickListener implements View.OnClickListener {
        private final BuymedBuyNow host;

        CancelClickListener(BuymedBuyNow host) {
            this.host = host;
        }

        public void onClick(View v) {
            // Closes the screen without sending anything.
            host.finish();
        }
    }
}
