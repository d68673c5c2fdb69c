/*
 * Lets the user pick a city from a server-supplied list and stores the choice. onCreate injects
 * the views, fills the current-city button, prepares the search overlay and starts an HTTP
 * request. On success the JSON data array becomes CityBean objects. Hot ones fill a grid that is
 * added as the list header, and all cities are sorted by first letter, counted per section into a
 * MySectionIndexer and shown in a pinned-header list. The side bar jumps to a section, and typed
 * text filters cities by prefix. A pick from the grid, list or search results saves the name and
 * id, broadcasts change_city and finishes.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.bean.CityBean;
import com.zalnelix.phone.android.makeupsecond.product.view.CityBladeView;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.MySectionIndexer;
import com.zalnelix.phone.android.makeupsecond.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

public class CityLocationActivity extends BaseActivity {
    @ViewInject(R.id.city_atv)
    private AutoCompleteTextView cityAtv;
    @ViewInject(R.id.city_lstView)
    private PinnedHeaderListView cityLv;
    @ViewInject(R.id.city_sideBar)
    private CityBladeView cityBlade;
    @ViewInject(R.id.current_city)
    private Button currentCityBtn;
    @ViewInject(R.id.search_lv)
    private ListView searchLv;
    private CityListAdapter cityAdapter;
    private SearchAdapter searchAdapter;
    /**
     * Kept so that initData can cancel a request still in flight before it starts a new one.
     */
    private HttpHandler<String> cityHandler;

    @ViewInject(R.id.loading_layout)
    private LinearLayout loadingLayout;
    @ViewInject(R.id.request_error_layout)
    private LinearLayout errorLayout;

    //A-Z字典
    private String[] sections = {"热门", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R",
            "S", "T", "U", "V", "W", "X", "Y", "Z" };
    /**
     * Index i in this string matches sections[i]: '#' at 0 lines up with sections[0], 'A' at 1
     * with "A", and so on up to 'Z' at 26. That lets indexOf of a first letter give its counts
     * slot.
     */
    private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private MySectionIndexer mIndexer;
    /**
     * Number of cities in each section, with the same length and order as sections.
     * initCityListview rebuilds it from cityList.
     */
    private int[] counts;

    /**
     * All cities sorted by first letter. Indexer positions and the main list's click handler both
     * index into this list.
     */
    private ArrayList<CityBean> cityList = new ArrayList<CityBean>();
    private ArrayList<CityBean> hotList = new ArrayList<CityBean>();
    /**
     * SearchAdapter holds this list by reference, so it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<CityBean> searchList = new ArrayList<CityBean>();
    private static final int SORTSUC = 1;
    /**
     * Hot-city header, inflated once in onCreate and attached to the main list by initHotCity.
     */
    LinearLayout hotLinear;
    private String currentCity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.citylocation_layout);
        ViewUtils.inject(this);
        // The search overlay stays hidden until the text field holds something.
        searchLv.setVisibility(View.GONE);
        hotLinear = (LinearLayout) getLayoutInflater().inflate(R.layout.citylocation_hot, null);

        initTitle();
        initCurrent();
        // Creates searchAdapter before initSearch attaches the text watcher, because the watcher
        // calls notifyDataSetChanged on it.
        initSearchListView();
        initData();

        initSearch();

        initSlideBar();
    }
 
    private void initData() {
        if (cityHandler != null) {
            cityHandler.cancel(true);
        }
        // 30000 ms timeout. The result arrives later through the callback, so the city list stays
        // empty until then.
        HttpUtils http = new HttpUtils(30000);
        String url = HttpURLString.CITYLIST_REQUEST;
        url = StringUtil.addUrlVersion(getApplicationContext(), url);
        cityHandler = http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Shows the loading layout here; both outcomes below hide it again.
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                loadingLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.GONE);
                // A null or empty body hides both the loading and error views and leaves the list
                // blank.
                if (responseInfo.result != null && !"".equals(responseInfo.result)) {
                    try {
                        JSONObject jsons = new JSONObject(responseInfo.result);
                        String code = jsons.getString("code");
                        // A code of "-1" also ends quietly, without showing the error layout.
                        if ("-1".equals(code)) {
                            return;
                        }
                        String result = jsons.getJSONArray("data").toString();
                        Gson gson = new Gson();
                        if (result == null || "".equals(result)) {
                            return;
                        }
                        // Gson maps each element of the data array to a CityBean.
                        CityBean[] cityBeanList = gson.fromJson(result, CityBean[].class);
                        ArrayList<CityBean> temList = new ArrayList<CityBean>();
                        // hotList is emptied before the loop so that a repeated load does not
                        // duplicate entries.
                        hotList.clear();
                        for (CityBean city : cityBeanList) {
                            temList.add(city);
                            if (city.hotFlag.equals("1")) {
                                hotList.add(city);
                            }
                        }
                        // Runs before initCityListview so the hot header is added to cityLv before
                        // its adapter is set.
                        initHotCity();
                        // An empty data array skips this block, which keeps any previous list and
                        // index.
                        if (temList != null && temList.size() > 0) {
                            cityList.clear();
                            // SortByName compares first letters only, and Collections.sort is
                            // stable, so cities that share a letter keep the server's order.
                            Collections.sort(temList, new SortByName());
                            cityList.addAll(temList);
                            initCityListview();//初始化城市列表
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    //初始化城区列表
    protected void initCityListview() {
        // Tallies cities per section from the first letter of each name. For example, first
        // letters B, B and S give counts[2] = 2 and counts[19] = 1, because 'B' and 'S' sit at
        // those offsets in ALL_CHARACTER.
        counts = new int[sections.length];
        counts[0] = 0;
        for (CityBean cityBean : cityList) {
            String firstCharacter = StringUtil.converterToFirstSpell(cityBean.cityName);
            firstCharacter=firstCharacter.substring(0, 1).toUpperCase();
            int position = ALL_CHARACTER.indexOf(firstCharacter);
            // A letter outside A–Z, or '#', is counted in section 0.
            if(position < 0)position = 0;
            counts[position]++;
        }
        mIndexer = new MySectionIndexer(sections, counts);
        cityAdapter = new CityListAdapter(cityList, mIndexer);
        cityLv.setAdapter(cityAdapter);
        // The adapter also acts as the scroll listener, so the pinned header is reconfigured
        // whenever the scroll state changes.
        cityLv.setOnScrollListener(cityAdapter);
        cityLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // position 0 is the hot city header
                if (arg2 < 1) {
                    return;
                }
                // Subtracting 1 turns the list position into a cityList index, because the hot
                // header occupies position 0.
                saveChangeCityName(cityList.get(arg2 - 1).cityName, cityList.get(arg2 - 1).cityId);
                // The broadcast carries no extras. The choice reaches other code only through the
                // preferences written just before it.
                Intent intent = new Intent("change_city");
                sendBroadcast(intent);
                finish();
            }

        });

    }

    /**
     * Writes the chosen city's name and id under fixed keys. commit() is synchronous, so both
     * values are stored before the caller broadcasts and finishes.
     */
    private void saveChangeCityName(String cityName, String id) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("change_current_city", cityName);
        ed.putString("change_current_city_id", id);
        ed.commit();
    }

    /**
     * Feeds the sorted cities to the pinned-header list. It uses the shared indexer to decide
     * where letter tags and the floating header appear.
     */
    class CityListAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
    AbsListView.OnScrollListener {
        ArrayList<CityBean> list;
        MySectionIndexer mIndexer;
        public CityListAdapter(ArrayList<CityBean> list, MySectionIndexer mIndexer) {
            super();
            this.list = list;
            this.mIndexer = mIndexer;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View v;
            ViewHolder vh;
            CityBean bean = list.get(arg0);
            // A recycled row reuses the ViewHolder stored in its tag instead of looking up its
            // TextViews again.
            if (arg1 == null) {
                v = getLayoutInflater().inflate(R.layout.citylocation_item, null);
                vh = new ViewHolder();
                vh.titleTag = (TextView) v.findViewById(R.id.title_tag);
                vh.cityName = (TextView) v.findViewById(R.id.cityName);
                v.setTag(vh);
            } else {
                v = arg1;
                vh = (ViewHolder) v.getTag();
            }
            // show the letter tag only on the first item of each section
            int section = mIndexer.getSectionForPosition(arg0);
            // getPositionForSection gives the section's first position, so only that row shows a
            // tag. The tag letter is recomputed from the name rather than read from sections.
            if (mIndexer.getPositionForSection(section) == arg0) {
                vh.titleTag.setVisibility(View.VISIBLE);
                String s = StringUtil.converterToFirstSpell(bean.cityName).substring(0, 1).toUpperCase();
                vh.titleTag.setText(s);
            } else {
                vh.titleTag.setVisibility(View.GONE);
            }
            vh.cityName.setText(bean.cityName);

            return v;
        }

        class ViewHolder {
            TextView titleTag;
            TextView cityName;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                int totalItemCount) {
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only a PinnedHeaderListView can have its header refreshed; any other list is
            // ignored.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).configureHeaderView(scrollState);
            }
        }

        private int mLocationPosition = -1;

        // 0: header gone, 1: header visible, 2: header pushed up
        @Override
        public int getPinnedHeaderState(int position) {
            // Returns 2 when position is the row just before the next section's first row, so the
            // header can be pushed up. For example, if the next section starts at 6, position 5
            // gives 2 and position 4 gives 1. A next position of -1 means no section follows, so
            // the state stays 1.
            int realPosition = position;
            // A negative position hides the header.
            if (realPosition < 0
                    || (mLocationPosition != -1 && mLocationPosition == realPosition)) {
                return 0;
            }
            mLocationPosition = -1;
            int section = mIndexer.getSectionForPosition(realPosition);
            int nextSectionPosition = mIndexer.getPositionForSection(section + 1);
            if (nextSectionPosition != -1
                    && realPosition == nextSectionPosition - 1) {
                return 2;
            }
            return 1;
        }

        @Override
        public void configurePinnedHeader(View header, int position, int alpha) {
            int realPosition = position;
            int section = mIndexer.getSectionForPosition(realPosition);
            // Keeps an out-of-range section from indexing past the end of the sections array.
            if (section >= 0 && section < mIndexer.getSections().length) {
                String title = (String) mIndexer.getSections()[section];
                ((TextView) header.findViewById(R.id.group_title)).setText(title);
            }
        }
    }

    /**
     * Shows the hot cities in the header grid. It holds hotList itself, and initHotCity builds a
     * new instance after each load.
     */
    class HotAdapter extends BaseAdapter {
        ArrayList<CityBean> list;
        public HotAdapter(ArrayList<CityBean> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View v;
            ViewHolder vh;
            CityBean bean = list.get(arg0);
            if (arg1 == null) {
                vh = new ViewHolder();
                v = getLayoutInflater().inflate(R.layout.citylocation_hot_item, null);
                vh.cityTv = (TextView) v.findViewById(R.id.hot_city);
                v.setTag(vh);
            } else {
                v = arg1;
                vh = (ViewHolder) v.getTag();
            }
            vh.cityTv.setText(bean.cityName);
            return v;
        }

        class ViewHolder {
            TextView cityTv;
        }
    }

    /**
     * Lists the prefix matches from searchList and always hides the letter tag that main-list rows
     * use.
     */
    class SearchAdapter extends BaseAdapter {
        ArrayList<CityBean> list;
        public SearchAdapter(ArrayList<CityBean> list) {
            super();
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public Object getItem(int arg0) {
            return list.get(arg0);
        }

        @Override
        public View getView(int arg0, View arg1, ViewGroup arg2) {
            View v;
            ViewHolder vh;
            CityBean bean = list.get(arg0);
            if (arg1 == null) {
                v = getLayoutInflater().inflate(R.layout.citylocation_item, null);
                vh = new ViewHolder();
                vh.titleTag = (TextView) v.findViewById(R.id.title_tag);
                vh.cityName = (TextView) v.findViewById(R.id.cityName);
                v.setTag(vh);
            } else {
                v = arg1;
                vh = (ViewHolder) v.getTag();
            }
            vh.titleTag.setVisibility(View.GONE);
            vh.cityName.setText(bean.cityName);
            return v;
        }
        class ViewHolder {
            TextView titleTag;
            TextView cityName;
        }
    }

    /**
     * Binds hotList to the grid inside hotLinear and adds that view as the main list's header.
     * Grid positions index hotList directly, because the grid has no header of its own.
     */
    private void initHotCity() {
        GridView hotGrid = (GridView) hotLinear.findViewById(R.id.hot_grid);
        HotAdapter adapter = new HotAdapter(hotList);
        hotGrid.setAdapter(adapter);
        hotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same save, broadcast and finish sequence as the main list, keyed by grid
                // position.
                saveChangeCityName(hotList.get(position).cityName, hotList.get(position).cityId);
                Intent intent = new Intent("change_city");
                sendBroadcast(intent);
                finish();
            }

        });
        cityLv.addHeaderView(hotLinear);
    }

    /**
     * Maps the tapped side-bar string to its sections index, falling back to 0 when nothing
     * matches, then scrolls to that section's first position. Taps are ignored until
     * initCityListview has built mIndexer, and a position of -1 is skipped.
     */
    private void initSlideBar() {
        cityBlade.setOnItemClickListener(new CityBladeView.OnItemClickListener() {

            @Override
            public void onItemClick(String s) {
                if (s != null && mIndexer != null) {
                    int index = 0;
                    for (int i = 0; i < sections.length; i++) {
                        if (sections[i].equals(s)) {
                            index = i;
                            break;
                        }
                    }
                    int position = mIndexer.getPositionForSection(index);
                    if (position != -1) {
                        cityLv.setSelection(position);
                    }
                }
            }
        });
    }

    /**
     * Each text change clears the results and filters again. Clearing the field hides the overlay
     * and leaves the results empty.
     */
    private void initSearch() {
        cityAtv.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                if (arg0 != null&&!"".equals(arg0.toString())) {
                    searchLv.setVisibility(View.VISIBLE);
                    searchList.clear();
                    searchAdapter.notifyDataSetChanged();
                    initSearchData(arg0.toString());
                } else {
                    searchLv.setVisibility(View.GONE);
                    searchList.clear();
                    searchAdapter.notifyDataSetChanged();
                    initSearchData(null);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Case-sensitive prefix match over cityList using startsWith, so results follow the sorted
     * order: "Ab" matches "Abc" but not "abc" or "xAb". A null text only clears the results. The
     * adapter is notified after clearing and again after filling.
     */
    protected void initSearchData(String text) {
        if (text != null) {
            searchList.clear();
            searchAdapter.notifyDataSetChanged();
            for (int i = 0; i < cityList.size(); i++) {
                if (cityList.get(i) != null) {
                    if (cityList.get(i).cityName != null && cityList.get(i).cityName.startsWith(text)) {
                        searchList.add(cityList.get(i));
                    }
                }
            }
            searchAdapter.notifyDataSetChanged();
        } else {
            searchList.clear();
            searchAdapter.notifyDataSetChanged();
        }
    }

    private void initSearchListView() {
        searchAdapter = new SearchAdapter(searchList);
        searchLv.setAdapter(searchAdapter);
        searchLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // Hides the keyboard when the input method is active. arg2 indexes searchList
                // directly, because this list has no header.
                InputMethodManager m = (InputMethodManager)CityLocationActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);  
                if (m.isActive()){    
                    m.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,InputMethodManager.HIDE_NOT_ALWAYS);   
                }
                saveChangeCityName(searchList.get(arg2).cityName, searchList.get(arg2).cityId);
                Intent intent = new Intent("change_city");
                sendBroadcast(intent);
                finish();
            }
        });
    }

    /**
     * Uses ActivityUtil.location_adr when it is non-empty, otherwise the current city name held by
     * UserService, and shows the result on the button.
     */
    private void initCurrent() {
       
        if (ActivityUtil.location_adr != null && !"".equals(ActivityUtil.location_adr)) {
            currentCity = ActivityUtil.location_adr;
            LogUtils.i(currentCity+"chushihua1");
        } else {
            currentCity = UserService.getService().getCurrentCityName(this);
            LogUtils.i(currentCity+"chushihua2");
        }
        currentCityBtn.setText(currentCity);
    }

    private void initTitle() {
        setTitle("定位城市");
        // The main_reload view is made visible and used to close this screen.
        View main_exit = findViewById(R.id.main_reload);
        main_exit.setVisibility(View.VISIBLE);
        main_exit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
    }

    /**
     * Orders cities only by the upper-cased first letter of converterToFirstSpell(cityName). It
     * returns 0 for equal letters, so names that share a letter are not compared further.
     */
    class SortByName implements Comparator {

        @Override
        public int compare(Object arg0, Object arg1) {
            CityBean bean1 = (CityBean) arg0;
            CityBean bean2 = (CityBean) arg1;
            String first1 = StringUtil.converterToFirstSpell(bean1.cityName).substring(0, 1).toUpperCase();
            String first2 = StringUtil.converterToFirstSpell(bean2.cityName).substring(0, 1).toUpperCase();
            return first1.compareTo(first2);

        }

    }

}
