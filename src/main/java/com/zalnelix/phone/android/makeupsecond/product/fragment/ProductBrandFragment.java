/*
 * Shows two alphabetically grouped brand lists, one keyed by English name and one by pinyin name,
 * each with a letter side bar that jumps to a section. The English list is fetched when the
 * fragment becomes visible while no English brands are held. The pinyin list is fetched only when
 * the pinyin sort tab (layoutSortByZh) is first tapped. Each request sends the brand, category and
 * tag filters from the fragment arguments. The parsed beans are sorted by first spelled letter and
 * counted per letter into a MySectionIndexer, and an adapter uses the sorted array and indexer to
 * draw section letters and a pinned header. Tapping a brand opens ProductSearchResultActivity with
 * that brand's id and the same filters.
 */
package com.zalnelix.phone.android.makeupsecond.product.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.fragment.BaseFragment;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductSearchResultActivity;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductBrandBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductSearchType;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.BladeView;
import com.zalnelix.phone.android.makeupsecond.view.MySectionIndexer;
import com.zalnelix.phone.android.makeupsecond.view.PinnedHeaderListView;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * brand 品牌列表fragment
 *
 */
public class ProductBrandFragment extends BaseFragment {
    /**
     * Beans from each English-order response are appended here without clearing;
     * setUserVisibleHint starts a load only while this list is empty.
     */
    ArrayList<ProductBrandBean> brandEnList = new ArrayList<ProductBrandBean>();
    /**
     * Holds the beans of the latest pinyin-order response; initPyData clears it before refilling
     * it.
     */
    ArrayList<ProductBrandBean> brandPyList = new ArrayList<ProductBrandBean>();
    /**
     * Sorted array snapshots of the two lists; each adapter keeps the array that is current when
     * it is constructed, so a new array needs a new adapter, which initListView and initListViewPy
     * create.
     */
    ProductBrandBean[] brandListEn;
    ProductBrandBean[] brandListPy;
    ProductBrandBean[] sortEN;
    ProductBrandBean[] sortZH;
    private PinnedHeaderListView lstView_brand_py;
    private PinnedHeaderListView lstViewBrand;
    ContactAdapter contactAdapter;
    ContactAdapterPy contactAdapterPy;
    /**
     * Letter side bars: sideBar jumps within the English list and sideBar_py within the pinyin
     * list, and each is shown only together with its own list.
     */
    BladeView sideBar;
    BladeView sideBar_py;
    private View layoutSortByEn;
    private View layoutSortByZh;
    private LinearLayout loadLayout;
    private LinearLayout errorLayout;
    private HttpHandler<String> handlerCurrent;
    private View fragmentView;
    View headerView = null;
    String brand_id;
    String function_id;
    String cate_id;
    /**
     * Becomes true the first time ContactAdapterPy draws a row; after that the pinyin tab only
     * swaps visibility, without checking pyLoadSuccess or fetching.
     */
    boolean canPyClick = false;
    boolean pyLoadSuccess = false; // 是否拼音列表加载成功了
    boolean enLoadSuccess = false; // 是否英文列表加载成功了

    /**
     * Only builds and wires the views; the first network load is started from setUserVisibleHint,
     * not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        fragmentView = inflater.inflate(R.layout.product_fragment_brand, null);
        ViewUtils.inject(this, fragmentView);

        myGetArguments();
        initViews();
        initSideBar();

        return fragmentView;

    }

    /**
     * Copies the three filter ids from the arguments, which must be non-null; a missing key leaves
     * its field null, and the URL builders then leave that filter out.
     */
    private void myGetArguments() {
        Bundle bundle = getArguments();
        brand_id = bundle.getString("brand_id");
        cate_id = bundle.getString("cate_id");
        function_id = bundle.getString("function_id");
    }

    /*
     * 重写这个方法，当view可见或不可见时，执行相应的操作
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Loads only while no English brands have been added, so returning to the page after a
        // non-empty load does not fetch again; the arguments are read again here so the request
        // does not depend on onCreateView having run first.
        if (brandEnList.size() == 0) {
            Log.i("sysout", "111111111");
            if (isVisibleToUser) {
                myGetArguments();
                initData("en");
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void initSideBar() {// side bar right
        sideBar = (BladeView) fragmentView.findViewById(R.id.sideBar);
        sideBar_py = (BladeView) fragmentView.findViewById(R.id.sideBar_py);
        sideBar.setVisibility(View.VISIBLE);
        sideBar_py.setVisibility(View.GONE);
        // ALL_CHARACTER and sections hold the same 27 symbols in the same order, so a letter's
        // index in ALL_CHARACTER is its section number. For example, "C" gives 3, and the list
        // jumps to the first row of C unless the indexer reports -1. The mIndexerEn check ignores
        // taps made before the English list is built.
        sideBar.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                if (s != null && mIndexerEn != null) {
                    int section = ALL_CHARACTER.indexOf(s);
                    int position = mIndexerEn.getPositionForSection(section);
                    if (position != -1) {
                        lstViewBrand.setSelection(position);
                    }
                }
            }
        });
        // Same lookup for the pinyin list, using the mIndexerZh built by initListViewPy.
        sideBar_py.setOnItemClickListener(new BladeView.OnItemClickListener() {
            @Override
            public void onItemClick(String s) {
                if (s != null) {
                    int section = ALL_CHARACTER.indexOf(s);
                    int position = mIndexerZh.getPositionForSection(section);
                    if (position != -1) {
                        lstView_brand_py.setSelection(position);
                    }
                }
            }
        });
    }

    /**
     * Starts with the English list and its side bar shown and the pinyin pair hidden; the two sort
     * tabs below switch which pair is visible and swap the tab images.
     */
    private void initViews() {
        lstView_brand_py = (PinnedHeaderListView) fragmentView.findViewById(R.id.lstView_brand_py);
        lstViewBrand = (PinnedHeaderListView) fragmentView.findViewById(R.id.lstView_brand);
        lstViewBrand.setVisibility(View.VISIBLE);
        lstView_brand_py.setVisibility(View.GONE);
        layoutSortByEn = fragmentView.findViewById(R.id.layout_brand_sort_by_en);
        layoutSortByZh = fragmentView.findViewById(R.id.layout_brand_sort_by_zh);
        loadLayout = (LinearLayout) fragmentView.findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) fragmentView.findViewById(R.id.request_error_layout);
        final ImageView img_brand_sort_by_en = (ImageView) fragmentView.findViewById(R.id.img_brand_sort_by_en);
        final ImageView img_brand_sort_by_zh = (ImageView) fragmentView.findViewById(R.id.img_brand_sort_by_zh);
        // Shows the English pair whether or not its data has arrived; the pinyin list is only
        // hidden and keeps its adapter for the next switch.
        layoutSortByEn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lstViewBrand.setVisibility(View.VISIBLE);
                sideBar.setVisibility(View.VISIBLE);
                lstView_brand_py.setVisibility(View.GONE);
                sideBar_py.setVisibility(View.GONE);
                img_brand_sort_by_en.setImageResource(R.drawable.product_brand_sort_by_en);
                img_brand_sort_by_zh.setImageResource(R.drawable.product_brand_sort_by_zh);


            }
        });
        layoutSortByZh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // canPyClick means a pinyin row has already been drawn, so the pinyin list is
                // ready to show.
                if (canPyClick) {
                    lstView_brand_py.setVisibility(View.VISIBLE);
                    sideBar_py.setVisibility(View.VISIBLE);
                    lstViewBrand.setVisibility(View.GONE);
                    sideBar.setVisibility(View.GONE);
                    img_brand_sort_by_en.setImageResource(R.drawable.product_brand_sort_by_en_no_press);
                    img_brand_sort_by_zh.setImageResource(R.drawable.product_brand_sort_by_zh_press);
                } else {
                    // No pinyin row has been drawn yet. If no pinyin response has succeeded, fetch
                    // one and let initListViewPy switch the lists when the data arrives; otherwise
                    // switch right away. The tab images change immediately in both cases, even
                    // while the fetch is still pending.
                    if (!pyLoadSuccess) {
                        initPyData("py");
                    } else {
                        lstView_brand_py.setVisibility(View.VISIBLE);
                        sideBar_py.setVisibility(View.VISIBLE);
                        lstViewBrand.setVisibility(View.GONE);
                        sideBar.setVisibility(View.GONE);
                    }
                    img_brand_sort_by_en.setImageResource(R.drawable.product_brand_sort_by_en_no_press);
                    img_brand_sort_by_zh.setImageResource(R.drawable.product_brand_sort_by_zh_press);
                }

            }
        });
    }

    /**
     * Lookup string for first letters: index 0 is '#' for anything outside A to Z, then A is at 1
     * through Z at 26.
     */
    private static final String ALL_CHARACTER = "#ABCDEFGHIJKLMNOPQRSTUVWXYZ";
    private MySectionIndexer mIndexerZh;
    /**
     * Row count per section for the pinyin list, indexed like sections.
     */
    private int[] countsZh;

    private void initListViewPy() {
        // The counts only describe contiguous runs if brandListPy is already sorted by the same
        // first-letter key, which sortArrpy provides before this is called.
        countsZh = new int[sections.length];
        countsZh[0] = 0;
        for (ProductBrandBean bean : brandListPy) {
            // The first letter of the spelled pinyin name picks the section, so each converted
            // name must be non-empty. For example, a name spelled starting with l gives "L", which
            // is index 12 in ALL_CHARACTER.
            String firstCharacter = StringUtil.converterToFirstSpell(bean.pyName).substring(0, 1)
                    .toUpperCase();

            // 根据右侧栏的27个字母，进行分组计数
            int index = ALL_CHARACTER.indexOf(firstCharacter);

            // Any first character not found in ALL_CHARACTER, such as a digit, is counted in the
            // '#' section at index 0.
            if (index < 0) {
                index = 0;
            }
            countsZh[index]++;
        }

        // The indexer, adapter and pinned header are rebuilt on every call, so each successful
        // pinyin load replaces the previous adapter. The adapter is also the scroll listener, so
        // it can keep the pinned header updated.
        mIndexerZh = new MySectionIndexer(sections, countsZh);
        contactAdapterPy = new ContactAdapterPy(getActivity(), mIndexerZh);
        lstView_brand_py.setAdapter(contactAdapterPy);
        lstView_brand_py.setOnScrollListener(contactAdapterPy);
        lstView_brand_py.setPinnedHeaderView(LayoutInflater.from(getActivity()).inflate(
                R.layout.list_section, lstView_brand_py, false));

        lstView_brand_py.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ProductBrandBean bean = (ProductBrandBean) arg0.getAdapter().getItem(arg2);

                // The Chinese name is stored in the static ActivityUtil.prod_show_name before the
                // activity starts. The intent carries the brand search type as an ordinal, this
                // brand's id, and the fragment's own category and tag filters.
                ActivityUtil.prod_show_name = bean.zhName;
                //跳入到列表
                Intent intent = new Intent(getActivity(), ProductSearchResultActivity.class);
                intent.putExtra("type", ProductSearchType.TYPE_BRAND.ordinal());
                intent.putExtra("brand_id", bean.id);
                intent.putExtra("cate_id", cate_id);
                intent.putExtra("function_id", function_id);
                startActivity(intent);
            }
        });

        // Showing the pinyin pair here completes a pinyin tab tap that had to wait for the fetch.
        lstView_brand_py.setVisibility(View.VISIBLE);
        sideBar_py.setVisibility(View.VISIBLE);
        lstViewBrand.setVisibility(View.GONE);
        sideBar.setVisibility(View.GONE);

    }

    // 列表栏的分组
    private String[] sections = {"#", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L",
            "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};
    /**
     * Indexer and per-section counts for the English list, built by initListView.
     */
    private MySectionIndexer mIndexerEn;
    private int[] countsEn;

    private void initListView() {

        // Same counting as initListViewPy, but on the English name, over brandListEn as sorted by
        // sortArr.
        countsEn = new int[sections.length];
        countsEn[0] = 0;
        for (ProductBrandBean bean : brandListEn) {
            String firstCharacter = StringUtil.converterToFirstSpell(bean.enName).substring(0, 1)
                    .toUpperCase();

            // 根据右侧栏的27个字母，进行分组计数
            int index = ALL_CHARACTER.indexOf(firstCharacter);

            if (index < 0) {
                index = 0;
            }
            countsEn[index]++;
        }

        // Unlike the pinyin version, this leaves visibility as it is; the English list is visible
        // from initViews unless the pinyin tab has been chosen.
        mIndexerEn = new MySectionIndexer(sections, countsEn);
        contactAdapter = new ContactAdapter(getActivity(), mIndexerEn);
        lstViewBrand.setAdapter(contactAdapter);
        lstViewBrand.setOnScrollListener(contactAdapter);
        lstViewBrand.setPinnedHeaderView(LayoutInflater.from(
                getActivity().getApplicationContext()).inflate(R.layout.list_section,
                lstViewBrand, false));

        lstViewBrand.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                ProductBrandBean bean = (ProductBrandBean) arg0.getAdapter().getItem(arg2);

                // Same navigation as the pinyin list's click handler.
                ActivityUtil.prod_show_name = bean.zhName;
                //跳入到列表
                Intent intent = new Intent(getActivity(), ProductSearchResultActivity.class);
                intent.putExtra("type", ProductSearchType.TYPE_BRAND.ordinal());
                intent.putExtra("brand_id", bean.id);
                intent.putExtra("cate_id", cate_id);
                intent.putExtra("function_id", function_id);
                startActivity(intent);
            }
        });


    }


    /**
     * 加载数据
     */
    private void initData(String sortBy) {

        // A new HttpUtils is made for each request, with zero cache expiry so the brand list is
        // not served from the HTTP cache.
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);

        String url = "http://api.example/new/api/index.php/prod_brand_api/brand_list?order={0}";

        // MessageFormat fills {0} with the sort order, giving for example order=en. Each filter is
        // appended only when it is non-null and non-empty, and function_id is sent as tag_id.
        url = MessageFormat.format(url, sortBy);
        if (function_id != null && !function_id.equals("")) {
            url += "&tag_id=" + function_id;
        }
        if (cate_id != null && !cate_id.equals("")) {
            url += "&cate_id=" + cate_id;
        }
        if (brand_id != null && !brand_id.equals("")) {
            url += "&brand_id=" + brand_id;
        }
        // The URL returned by StringUtil.addUrlVersion is the one actually requested.
        url = StringUtil.addUrlVersion(getActivity(), url);
        HttpHandler<String> handler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    // A transport failure swaps the loading view for the error view and leaves the
                    // list as it was.
                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        loadLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStart() {
                        loadLayout.setVisibility(View.VISIBLE);
                        super.onStart();

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        // Once the fragment is detached, the response is dropped without touching
                        // views or data.
                        if (getActivity() == null) {
                            return;
                        }

                        loadLayout.setVisibility(View.GONE);
                        if (arg0 == null || arg0.result == null) {
                            errorLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        JSONObject json = JSONUtil.strToJson(arg0.result);

                        if (json == null) {
                            errorLayout.setVisibility(View.VISIBLE);
                            return;
                        }
                        // optString gives an empty string when code is absent, so a response
                        // without code "0" is handled like any non-zero code.
                        if (!"0".equals(json.optString("code"))) {
                            errorLayout.setVisibility(View.VISIBLE);
                            return;
                        }

                        // A missing or non-array data field leaves data null; the loading view is
                        // already hidden, and nothing else changes in that case.
                        String data = null;
                        try {
                            data = json.getJSONArray("data").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (data != null) {
                            // The flag is set before the empty-array check, so a valid empty
                            // response still counts as loaded. Returning early leaves brandEnList
                            // empty, so the next time the page becomes visible it fetches again.
                            enLoadSuccess = true;
                            Gson gson = new Gson();
                            ProductBrandBean[] beans = gson.fromJson(data, ProductBrandBean[].class);
                            if (beans.length == 0) {
                                return;
                            }

                            // New beans are appended to what earlier loads left in brandEnList,
                            // the whole list is sorted in place, and it is copied into a new array
                            // of the same size.
                            for (ProductBrandBean bean : beans) {
                                brandEnList.add(bean);
                            }

                            brandListEn = new ProductBrandBean[brandEnList.size()];
                            ArrayList<ProductBrandBean> list = new ArrayList<ProductBrandBean>();
                            list.addAll(sortArr(brandEnList));

                            for (int i = 0; i < list.size(); i++) {
                                brandListEn[i] = list.get(i);
                            }
                            initListView();

                        }

                    }
                });
        // Only the most recent request's handler is kept.
        handlerCurrent = handler;
    }

    /**
     * 功能; 按英文名字的格式来过滤排序
     *
     * @param brandList 需要过来的数组
     * @return 输出过来好的数组
     */
    public ArrayList<ProductBrandBean> sortArr(ArrayList<ProductBrandBean> brandList) {
        // Exchange sort on the first letter of each spelled English name. Every later element
        // whose letter is smaller than the one at i is swapped into i, so after pass i that
        // position holds a smallest remaining letter: letters C, A, B become A, C, B after pass 0
        // and A, B, C after pass 1. compareTo uses char codes, so a digit sorts ahead of every
        // letter. The list passed in is sorted and returned as the same object.
        for (int i = 0; i < brandList.size() - 1; i++) {

            for (int j = i + 1; j < brandList.size(); j++) {
                String first1 = StringUtil.converterToFirstSpell(brandList.get(i).enName)
                        .substring(0, 1).toUpperCase();
                String first2 = StringUtil.converterToFirstSpell(brandList.get(j).enName)
                        .substring(0, 1).toUpperCase();
                if (first1.compareTo(first2) > 0) {

                    // Removing then inserting at i, and again at j, exchanges the two beans; the
                    // size is back to the same value after each pair of steps, so both indices
                    // stay valid.
                    ProductBrandBean sort_bean1 = brandList.get(i);
                    ProductBrandBean sort_bean2 = brandList.get(j);
                    brandList.remove(i);
                    brandList.add(i, sort_bean2);
                    brandList.remove(j);
                    brandList.add(j, sort_bean1);
                }

            }
        }
        return brandList;
    }

    /**
     * Pinyin counterpart of initData, started from the pinyin tab. It clears brandPyList before
     * filling it, does not stop on an empty result, and ends in initListViewPy, which also shows
     * the pinyin list.
     */
    private void initPyData(String sortBy) {

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);

        String url = "http://api.example/new/api/index.php/prod_brand_api/brand_list?order={0}";

        url = MessageFormat.format(url, sortBy);

        if (function_id != null && !function_id.equals("")) {
            url += "&tag_id=" + function_id;
        }
        if (cate_id != null && !cate_id.equals("")) {
            url += "&cate_id=" + cate_id;
        }
        if (brand_id != null && !brand_id.equals("")) {
            url += "&brand_id=" + brand_id;
        }
        url = StringUtil.addUrlVersion(getActivity(), url);
        HttpHandler<String> handler = httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        loadLayout.setVisibility(View.GONE);
                        errorLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onStart() {
                        loadLayout.setVisibility(View.VISIBLE);
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        if (getActivity() == null) {
                            return;
                        }

                        loadLayout.setVisibility(View.GONE);
                        if (arg0 == null || arg0.result == null) {
                            errorLayout.setVisibility(View.VISIBLE);
                            return;

                        }
                        JSONObject json = JSONUtil.strToJson(arg0.result);

                        if (json == null) {
                            errorLayout.setVisibility(View.VISIBLE);
                            return;
                        }

                        if (!"0".equals(json.optString("code"))) {
                            errorLayout.setVisibility(View.VISIBLE);
                            return;
                        }

                        String data = null;
                        try {
                            data = json.getJSONArray("data").toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (data != null) {
                            // An empty data array still produces an empty pinyin list, and that
                            // list is shown.
                            pyLoadSuccess = true;
                            Gson gson = new Gson();
                            ProductBrandBean[] beans = gson.fromJson(data, ProductBrandBean[].class);
                            // Clearing makes each successful pinyin load replace the previous one
                            // rather than extend it.
                            brandPyList.clear();
                            for (ProductBrandBean bean : beans) {
                                brandPyList.add(bean);
                            }

                            brandListPy = new ProductBrandBean[brandPyList.size()];
                            ArrayList<ProductBrandBean> list = new ArrayList<ProductBrandBean>();
                            list.addAll(sortArrpy(brandPyList));

                            for (int i = 0; i < list.size(); i++) {
                                brandListPy[i] = list.get(i);
                            }
                            initListViewPy();

                        }
                    }
                });
        handlerCurrent = handler;
    }

    /**
     * Same exchange sort as sortArr, keyed on the first spelled letter of pyName; initListViewPy's
     * counts depend on this grouping.
     */
    public ArrayList<ProductBrandBean> sortArrpy(ArrayList<ProductBrandBean> brandList) {
        for (int i = 0; i < brandList.size() - 1; i++) {

            for (int j = i + 1; j < brandList.size(); j++) {
                String first1 = StringUtil.converterToFirstSpell(brandList.get(i).pyName)
                        .substring(0, 1).toUpperCase();
                String first2 = StringUtil.converterToFirstSpell(brandList.get(j).pyName)
                        .substring(0, 1).toUpperCase();
                if (first1.compareTo(first2) > 0) {

                    ProductBrandBean sort_bean1 = brandList.get(i);
                    ProductBrandBean sort_bean2 = brandList.get(j);
                    brandList.remove(i);
                    brandList.add(i, sort_bean2);
                    brandList.remove(j);
                    brandList.add(j, sort_bean1);
                }

            }
        }
        return brandList;
    }

    /**
     * Adapter for the English list. It draws a letter label on the first row of each section and
     * supplies the pinned header, and as the list's scroll listener it keeps that header in step
     * with the top visible row.
     */
    class ContactAdapter extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
            AbsListView.OnScrollListener {

        /**
         * The sorted English array taken at construction; a later reassignment of brandListEn is
         * not seen by this instance.
         */
        private ProductBrandBean[] mNicks;

        private int mLocationPosition = -1;

        private Context mContext;
        MySectionIndexer mIndexer;

        public ContactAdapter(Context context, MySectionIndexer indexer) {
            mContext = context;
            mNicks = brandListEn;
            mIndexer = indexer;
        }

        @Override
        public int getCount() {
            return mNicks.length;
        }

        @Override
        public Object getItem(int position) {
            return mNicks[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled through the view holder stored as the tag, so the catalog label's
            // visibility has to be set on every call, which the if/else below does.
            BrandViewHolder viewHolder;
            final ProductBrandBean bean = mNicks[position];

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.product_item_list_brand_title_new, null);
                viewHolder = new BrandViewHolder();
                viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                viewHolder.product_txt_brand_title = (TextView) convertView
                        .findViewById(R.id.product_txt_brand_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BrandViewHolder) convertView.getTag();
            }
            int section = mIndexer.getSectionForPosition(position);
            if (section < 0) {
                viewHolder.tvCatalog.setText("#");
            }

            // Only the row where its section begins shows the letter label. For example, if
            // section A spans rows 0 to 4, row 0 shows "A" and rows 1 to 4 hide it. The label
            // comes from the bean's own name, the same key used for sorting and counting.
            if (mIndexer.getPositionForSection(section) == position) {
                viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                String c = StringUtil.converterToFirstSpell(bean.enName).substring(0, 1)
                        .toUpperCase();
                viewHolder.tvCatalog.setText(c);
            } else {
                viewHolder.tvCatalog.setVisibility(View.GONE);
            }

            // Each row shows the English and Chinese names separated by a space.
            viewHolder.product_txt_brand_title.setText(bean.enName + " " + bean.zhName); // 品牌名称

            return convertView;
        }

        // 0: header gone, 1: header visible, 2: header pushed up
        @Override
        public int getPinnedHeaderState(int position) {
            // A negative position hides the header. When the position is the last row before the
            // next section begins, state 2 lets the next header push this one up. With A at rows 0
            // to 4 and B starting at 5, position 4 returns 2 and positions 0 to 3 return 1; if the
            // indexer reports -1 for the next section, the result is 1.
            int realPosition = position;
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
            // The header title is the section's entry in the indexer's sections, or "#" when the
            // position maps outside them; alpha is not used.
            int section = mIndexer.getSectionForPosition(realPosition);
            if (section >= 0 && section < mIndexer.getSections().length) {
                String title = (String) (mIndexer.getSections()[section]);
                ((TextView) header.findViewById(R.id.group_title)).setText(title);
            } else {
                ((TextView) header.findViewById(R.id.group_title)).setText("#");
            }
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Each scroll passes the first visible row to the list so it can update the pinned
            // header.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
            }
        }

        /**
         * Caches a row's two text views so recycled rows skip findViewById.
         */
        class BrandViewHolder {
            TextView tvCatalog;
            TextView product_txt_brand_title;

        }

    }

    /**
     * Pinyin version of ContactAdapter: the same section and pinned-header logic over brandListPy,
     * labelled and titled by pyName, with one addition in getView.
     */
    class ContactAdapterPy extends BaseAdapter implements PinnedHeaderListView.PinnedHeaderAdapter,
            AbsListView.OnScrollListener {

        private ProductBrandBean[] mNicks;

        private int mLocationPosition = -1;

        private Context mContext;
        MySectionIndexer mIndexer;

        public ContactAdapterPy(Context context, MySectionIndexer indexer) {
            mContext = context;
            // Takes the brandListPy array that initPyData has just built.
            mNicks = brandListPy;
            mIndexer = indexer;
        }

        @Override
        public int getCount() {
            return mNicks.length;
        }

        @Override
        public Object getItem(int position) {
            return mNicks[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            BrandViewHolder viewHolder;
            final ProductBrandBean bean = mNicks[position];

            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.product_item_list_brand_title_new, null);
                viewHolder = new BrandViewHolder();
                viewHolder.tvCatalog = (TextView) convertView.findViewById(R.id.contactitem_catalog);
                viewHolder.product_txt_brand_title = (TextView) convertView
                        .findViewById(R.id.product_txt_brand_title);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BrandViewHolder) convertView.getTag();
            }
            int section = mIndexer.getSectionForPosition(position);
            if (section < 0) {
                viewHolder.tvCatalog.setText("#");
            }

            if (mIndexer.getPositionForSection(section) == position) {
                viewHolder.tvCatalog.setVisibility(View.VISIBLE);
                String c = StringUtil.converterToFirstSpell(bean.pyName).substring(0, 1)
                        .toUpperCase();
                viewHolder.tvCatalog.setText(c);
            } else {
                viewHolder.tvCatalog.setVisibility(View.GONE);
            }

            viewHolder.product_txt_brand_title.setText(bean.pyName + " " + bean.zhName); // 品牌名称

            // Drawing any pinyin row marks the pinyin list as ready; from then on the pinyin tab
            // switches lists without fetching.
            if (!canPyClick) {
                canPyClick = true;
            }
            return convertView;
        }

        // 0: header gone, 1: header visible, 2: header pushed up
        @Override
        public int getPinnedHeaderState(int position) {
            // Same state rules as in ContactAdapter, checked against the pinyin indexer.
            int realPosition = position;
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
            // Header title lookup as in ContactAdapter, with "#" for positions outside the
            // indexer's sections.
            int section = mIndexer.getSectionForPosition(realPosition);
            if (section >= 0 && section < mIndexer.getSections().length) {
                String title = (String) (mIndexer.getSections()[section]);
                ((TextView) header.findViewById(R.id.group_title)).setText(title);
            } else {
                ((TextView) header.findViewById(R.id.group_title)).setText("#");
            }

        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                             int totalItemCount) {
            // Keeps the pinyin list's pinned header in step with its top visible row.
            if (view instanceof PinnedHeaderListView) {
                ((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
            }
        }

        /**
         * Caches a pinyin row's two text views for recycled rows.
         */
        class BrandViewHolder {
            TextView tvCatalog;
            TextView product_txt_brand_title;

        }
    }

}
