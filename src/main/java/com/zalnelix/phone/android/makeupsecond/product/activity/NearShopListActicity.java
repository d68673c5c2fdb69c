/*
 * Shows the shops near the user for one branch id, fetched over HTTP and drawn through an inner
 * adapter. onCreate reads branch_id, builds a longitude,latitude center string, registers a
 * broadcast receiver, then calls loaddatas, which queries by center. A CHANGECITY broadcast makes
 * the receiver read the chosen city from UserService and call loaddatas1, which queries by city id
 * instead. Both loaders share the handler field, so a new request cancels the pending one. Each
 * loader writes the parsed array into beans and posts message 0 to hand, which rebuilds the
 * adapter on the main thread.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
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
import com.zalnelix.phone.android.makeupsecond.product.bean.BranchShopBean;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.MessageFormat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 附近美容院列表
 */
public class NearShopListActicity extends BaseActivity {
    @ViewInject(R.id.show_list_shop)
    private ListView show_list_shop;
    /**
     * Screen width in pixels, set in initview; getView sizes every thumbnail frame from it.
     */
    private int width;
    private int height;
    /**
     * Taken from the launching intent's "branch_id" extra; both loaders send no request while it
     * is null or empty.
     */
    private String branch_id = "";
    /**
     * Latest parsed response, replaced by whichever loader succeeds and handed to a new adapter by
     * updateView.
     */
    private BranchShopBean[] beans;
    private MyAdapter ada;
    /**
     * Created with the activity so that initReceiver can register the same instance that onDestroy
     * unregisters.
     */
    private ChangeReceiver cr = new ChangeReceiver();
    /**
     * Made visible in each request's onStart and hidden on success, on empty or non-"0" responses
     * and on failure.
     */
    @ViewInject(R.id.loading_layout)
    private LinearLayout loading_layout;
    @ViewInject(R.id.main_reload)
    private ImageButton main_reload;
    /**
     * Shown in place of the list when the body is empty, the code is not "0", datas has no rows,
     * or the request fails.
     */
    @ViewInject(R.id.request_error_layout)
    private LinearLayout request_error_layout;
    /**
     * Longitude and latitude joined by %2C, the URL-encoded comma, e.g. 116.4 and 39.9 give
     * "116.4%2C39.9". It stays empty when either coordinate is missing, and then loaddatas shows a
     * toast instead of requesting.
     */
    private String center = "";// 经纬度拼的
    /**
     * Action the receiver is registered for; a broadcast must use this exact string to make the
     * list reload by city.
     */
    public static final String CHANGECITY = "change_city";
    @ViewInject(R.id.city_tv)
    private TextView city_tv;
    @ViewInject(R.id.city_change_linear)
    private LinearLayout city_change_linear;

    /**
     * Written by ChangeReceiver from UserService; loaddatas1 sends a request only when it is
     * non-empty.
     */
    private String changeCityid;// 切换城市的id

    /**
     * The request currently in flight from either loader, kept so that a newer request or
     * onDestroy can cancel it.
     */
    private HttpHandler handler;

    /**
     * Message 0 runs updateView; the loaders post here instead of building the adapter inside the
     * HTTP callback, and any other what value is ignored.
     */
    private Handler hand = new Handler() {
        public void handleMessage(android.os.Message msg) {
            int mark = msg.what;
            switch (mark) {
                case 0:
                    updateView();
                    break;
                default:
                    break;
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.near_shop_list);
        ViewUtils.inject(this);
        // getintent must run before loaddatas, which needs branch_id and center; ViewUtils.inject
        // must come first because initview and the loaders use the injected views.
        getintent();
        initReceiver();
        initview();
        loaddatas();
    }

    private void initReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(CHANGECITY);
        registerReceiver(cr, filter);
    }

    /**
     * Builds a fresh adapter on every call instead of updating the old one, so each successful
     * load fully replaces the rows.
     */
    private void updateView() {
        ada = new MyAdapter(this);
        ada.setdatas(beans);
        show_list_shop.setAdapter(ada);
    }

    /**
     * Each coordinate independently prefers the value cached in ActivityUtil and falls back to the
     * current city's stored value from UserService, so longitude and latitude can come from
     * different sources.
     */
    private void getintent() {
        branch_id = getIntent().getStringExtra("branch_id");
        String Longitude;
        if (ActivityUtil.location_longitude != null) {
            Longitude = ActivityUtil.location_longitude;
        } else {
            Longitude = UserService.getService().getCurrentCitylongitude(this);
        }
        String Latitude;
        if (ActivityUtil.location_latitude != null) {
            Latitude = ActivityUtil.location_latitude;
        } else {
            Latitude = UserService.getService().getCurrentCitylatitude(this);
        }
        if (Latitude == null || "".equals(Latitude) || Longitude == null || "".equals(Longitude)) {
            center = "";
        } else {
            center = Longitude + "%2C" + Latitude;
        }

    }

    private void initview() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        width = dm.widthPixels;
        height = dm.heightPixels;

        // Clicking main_reload finishes the activity; it sends no new request.
        main_reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NearShopListActicity.this.finish();
            }
        });

        show_list_shop.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bean comes from the tag that getView sets on each row view, because getItem
                // returns only the position.
                BranchShopBean tmp = (BranchShopBean) view.getTag();
                String shop_id = tmp.getShop_id();
                // Rows whose shop id is null or empty do not navigate.
                if (!"".equals(shop_id) && shop_id != null) {
                    Intent intent = new Intent(NearShopListActicity.this, NearShopActivity.class);
                    intent.putExtra("shop_id", shop_id);
                    startActivity(intent);
                }
            }
        });

        city_change_linear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NearShopListActicity.this, CityLocationActivity.class);
                // onActivityResult only forwards to the superclass, so the result of this request
                // triggers no reload here; reloading by city happens in ChangeReceiver.
                startActivityForResult(intent, 1001);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Same request and response handling as loaddatas, but queries with local_city set to
     * changeCityid instead of center. It needs both branch_id and changeCityid non-empty and
     * otherwise returns without a message.
     */
    private void loaddatas1() {
        if (branch_id != null && !"".equals(branch_id)) {
            if (changeCityid != null && !"".equals(changeCityid)) {
                if (handler != null) {
                    handler.cancel(true);
                }
                // HttpUtils is built with a 30000 ms timeout.
                HttpUtils http = new HttpUtils(30000);
                // MessageFormat inserts the strings as given without encoding, which is why center
                // already carries the encoded comma.
                String url = MessageFormat.format(
                        "http://shop-api.example/new/api/index.php/lbs_api/branch_list?branch_id={0}&local_city={1}",
                        branch_id, changeCityid);
                handler = http.send(HttpRequest.HttpMethod.GET, url,
                        new RequestCallBack<String>() {
                            public void onSuccess(ResponseInfo<String> responseInfo) {
                                String json_str = responseInfo.result;
                                if (json_str != null && !"".equals(json_str)) {
                                    try {
                                        JSONObject json = new JSONObject(json_str);
                                        // Only code "0" with a non-empty data.datas array counts
                                        // as success; getString, getJSONObject and getJSONArray
                                        // throw JSONException when a key is missing, which lands
                                        // in the catch below.
                                        String code = json.getString("code");
                                        if ("0".equals(code)) {
                                            JSONObject data = json.getJSONObject("data");
                                            if (data != null) {
                                                JSONArray datas = data.getJSONArray("datas");
                                                if (datas.length() == 0) {
                                                    loading_layout.setVisibility(View.GONE);
                                                    request_error_layout.setVisibility(View.VISIBLE);
                                                } else {
                                                    show_list_shop.setVisibility(View.VISIBLE);
                                                    loading_layout.setVisibility(View.GONE);
                                                    Gson gson = new Gson();
                                                    beans = null;
                                                    // Gson maps each element of datas onto a
                                                    // BranchShopBean; the array reaches the list through
                                                    // hand rather than being bound here.
                                                    beans = gson.fromJson(datas.toString(), BranchShopBean[].class);
                                                    Message msg = Message.obtain();
                                                    msg.what = 0;
                                                    hand.sendMessage(msg);
                                                }
                                            } else {
                                                loading_layout.setVisibility(View.GONE);
                                                request_error_layout.setVisibility(View.VISIBLE);
                                            }
                                        } else {
                                            loading_layout.setVisibility(View.GONE);
                                            request_error_layout.setVisibility(View.VISIBLE);
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    loading_layout.setVisibility(View.GONE);
                                    request_error_layout.setVisibility(View.VISIBLE);
                                }
                            }

                            public void onFailure(HttpException error, String msg) {
                                loading_layout.setVisibility(View.GONE);
                                request_error_layout.setVisibility(View.VISIBLE);
                            }

                            public void onStart() {
                                super.onStart();

                                loading_layout.setVisibility(View.VISIBLE);
                            }
                        });
            }
        }
    }

    /**
     * First load after onCreate, using the center built in getintent.
     */
    private void loaddatas() {
        // With no branch id or no coordinates no request is sent, and a toast asks the user to set
        // the location by hand.
        if (branch_id != null && !"".equals(branch_id) && center != null && !"".equals(center)) {
            // Cancelling the earlier request keeps a slow older response from overwriting beans
            // after a newer one.
            if (handler != null) {
                handler.cancel(true);
            }
            HttpUtils http = new HttpUtils(30000);
            String url = MessageFormat.format(
                    "http://shop-api.example/new/api/index.php/lbs_api/branch_list?branch_id={0}&center={1}",
                    branch_id, center);
            handler = http.send(HttpRequest.HttpMethod.GET, url,
                    new RequestCallBack<String>() {
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            String json_str = responseInfo.result;
                            if (json_str != null && !"".equals(json_str)) {
                                try {
                                    JSONObject json = new JSONObject(json_str);
                                    // A body that is not valid JSON, or lacks code, data or datas,
                                    // only prints the stack trace; the layouts keep their current
                                    // visibility.
                                    String code = json.getString("code");
                                    if ("0".equals(code)) {
                                        JSONObject data = json.getJSONObject("data");
                                        if (data != null) {
                                            JSONArray datas = data.getJSONArray("datas");
                                            if (datas.length() == 0) {
                                                loading_layout.setVisibility(View.GONE);
                                                request_error_layout.setVisibility(View.VISIBLE);
                                            } else {
                                                show_list_shop.setVisibility(View.VISIBLE);
                                                loading_layout.setVisibility(View.GONE);
                                                Gson gson = new Gson();
                                                beans = gson.fromJson(datas.toString(), BranchShopBean[].class);
                                                Message msg = Message.obtain();
                                                msg.what = 0;
                                                hand.sendMessage(msg);
                                            }
                                        } else {
                                            loading_layout.setVisibility(View.GONE);
                                            request_error_layout.setVisibility(View.VISIBLE);
                                        }
                                    } else {
                                        loading_layout.setVisibility(View.GONE);
                                        request_error_layout.setVisibility(View.VISIBLE);
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                loading_layout.setVisibility(View.GONE);
                                request_error_layout.setVisibility(View.VISIBLE);
                            }
                        }

                        public void onFailure(HttpException error, String msg) {
                            loading_layout.setVisibility(View.GONE);
                            request_error_layout.setVisibility(View.VISIBLE);

                        }

                        public void onStart() {
                            super.onStart();
                            loading_layout.setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            MyToast.makeText(this, "无法定位，请手动定位", 2000).show();
        }
    }

    /**
     * Reacts to any CHANGECITY broadcast by showing the city name from UserService and, when the
     * stored city id is non-empty, reloading through loaddatas1; it reads nothing from the intent
     * itself.
     */
    class ChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String cityName = UserService.getService().getChangeCityName(NearShopListActicity.this);
            city_tv.setText(cityName);
            changeCityid = UserService.getService().getChangeCityId(NearShopListActicity.this);
            if (changeCityid != null && !"".equals(changeCityid)) {
                loaddatas1();
            }
        }

    }

    /**
     * Draws each BranchShopBean as a row with a square thumbnail, name, intro, consumption and
     * distance.
     */
    private class MyAdapter extends BaseAdapter {
        private Context context;
        /**
         * Must be set through setdatas before the list calls getCount, which reads its length.
         */
        private BranchShopBean[] beans;
        private DisplayImageOptions options;
        private ImageLoader imageloader;

        public MyAdapter(Context context) {
            this.context = context;
            imageloader = ImageLoader.getInstance();
            // White placeholder while loading and on failure, cached in memory and on disk,
            // decoded as RGB_565 to halve memory per pixel.
            options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no)
                    .showImageOnFail(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).build();
        }

        @Override
        public int getCount() {
            return beans.length;
        }

        @Override
        public Object getItem(int position) {
            // Returns the boxed position, not the bean.
            return position;
        }

        public void setdatas(BranchShopBean[] beans) {
            this.beans = beans;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are reused as they are; the tag, texts and image below are set again
            // for the current position.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.branchshop_item, null);
            }
            convertView.setTag(beans[position]);
            FrameLayout branch_shop_img = (FrameLayout) convertView.findViewById(R.id.branch_shop_img);
            ImageView branch_shop_img1 = (ImageView) convertView.findViewById(R.id.branch_shop_img1);
            ProgressBar base_progressbar = (ProgressBar) convertView.findViewById(R.id.base_progressbar);
            // The progress bar is stored as the image view's tag so the loading callbacks, which
            // receive only the view, can find it.
            branch_shop_img1.setTag(base_progressbar);
            TextView branch_shop_shop_name = (TextView) convertView.findViewById(R.id.branch_shop_shop_name);
            TextView branch_shop_shop_intro = (TextView) convertView.findViewById(R.id.branch_shop_shop_intro);
            TextView branch_shop_consumption = (TextView) convertView.findViewById(R.id.branch_shop_consumption);
            TextView branch_shop__distance = (TextView) convertView.findViewById(R.id.branch_shop__distance);
            branch_shop_shop_name.setText(beans[position].get_name());
            branch_shop_shop_intro.setText(beans[position].getShop_intro());
            branch_shop_consumption.setText("消费 :" + beans[position].getConsumption());
            // Distance is shown in metres with an "m" suffix, e.g. "350" becomes "350m"; a null or
            // empty value makes the field INVISIBLE, which keeps its space in the row.
            if (beans[position].get_distance() != null && !"".equals(beans[position].get_distance())) {
                branch_shop__distance.setText(beans[position].get_distance() + "m");
            } else {
                branch_shop__distance.setVisibility(View.INVISIBLE);
            }
            // The frame is a square side of 32% of screen width, e.g. a 1080 px screen gives
            // 345.6, truncated by the int cast to 345 px.
            branch_shop_img.getLayoutParams().height = (int) (width * 0.32);
            branch_shop_img.getLayoutParams().width = (int) (width * 0.32);
            // Each callback takes the progress bar from the image view's tag: shown when loading
            // starts, hidden on completion, failure or cancel.
            imageloader.displayImage(beans[position].getMain_pic(), branch_shop_img1, options,
                    new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            ProgressBar base_progressbar = (ProgressBar) view.getTag();
                            base_progressbar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            ProgressBar base_progressbar = (ProgressBar) view.getTag();
                            base_progressbar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            ProgressBar base_progressbar = (ProgressBar) view.getTag();
                            base_progressbar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            ProgressBar base_progressbar = (ProgressBar) view.getTag();
                            base_progressbar.setVisibility(View.GONE);
                        }
                    });
            return convertView;
        }
    }

    /**
     * Unregisters the receiver registered in onCreate and cancels any pending request.
     */
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(cr);
        if (handler != null) {
            handler.cancel(true);
        }
    }
}
