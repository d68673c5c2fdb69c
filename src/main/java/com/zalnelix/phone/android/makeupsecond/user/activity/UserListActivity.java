/*
 * Shows a paged list of the user's records for one action, fetched 20 at a time through
 * UserHttpRequest and filtered by a category chosen from a dropdown. onCreate reads the "flag" and
 * "do" extras, which pick both the title and the request method. It then builds the dropdown data
 * and the row adapter and starts the first getlistinfo task. Each task sends listdata's size as
 * the offset, appends what comes back and clears isBoolean, and the scroll listener starts the
 * next page only while that flag is clear. Choosing a category empties listdata, so the next
 * request starts again from offset 0.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticleDetail;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.user.util.UserHttpRequest;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class UserListActivity extends BaseActivity {

    /**
     * Backs the adapter. Its size is the offset sent with each page request, so rows must only be
     * appended here, never reordered or removed, except when the whole list is cleared for a new
     * category.
     */
    ArrayList<HashMap<String, String>> listdata = new ArrayList<HashMap<String, String>>();

    ListView listview;
    /**
     * 加载菊花
     */
    LinearLayout loadLayout;

    LinearLayout errorLayout;
    /**
     * ListView是否正在加载
     */
    Boolean isBoolean = false;
    /**
     * ListView是否第一次加载数据
     */
    Boolean isfirstloas = true;

    SimpleAdapter adapter;
    /**
     * Value of the "flag" extra. "browse" sends requests to getMyBrowse, and any non-empty value
     * also makes getView show row images.
     */
    String flagmain;
    UserHttpRequest request;
    ImageLoader imageloader;
    ImageView item_arr;
    /**
     * Value of the "do" extra. It is sent as the action with getMyContent requests and picks the
     * title when "flag" is null or empty.
     */
    String doit;
    private LayoutInflater mInflater;

    /**
     * Category sent with every request. It starts as "全部" and changes when an option is picked
     * from the dropdown.
     */
    private String flag = "全部";
    private SimpleAdapter popuadapter;
    private PopupWindow contenlistview;

    /**
     * Popup row i maps back to str[i] in the click handler, so the popup data built from this
     * array must keep the same order.
     */
    String str[] = { "全部", "美妆潮流", "化妆护理", "服饰搭配", "男士专区" };

    /**
     * The order matters: initView must assign listview before initAdapter sets the adapter on it,
     * and the adapter must exist before the first task's onPostExecute notifies it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.makeup_third_layout);
        flagmain = getIntent().getStringExtra("flag");
        doit = (String) getIntent().getStringExtra("do");
        request = UserHttpRequest.getAgency(UserListActivity.this);
        imageloader = ImageLoader.getInstance();
        initView();
        initPopuData();
        initAdapter();
        new getlistinfo().execute();
    }

    /**
     * Wraps each category in a one-key map under "option" so a SimpleAdapter can bind it to
     * R.id.option. Row i of the dropdown holds str[i].
     */
    private void initPopuData() {
        ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
        for (int i = 0; i < str.length; i++) {
            HashMap<String, String> map = new HashMap<String, String>();
            map.put("option", str[i]);
            data.add(map);
        }
        popuadapter = new SimpleAdapter(this, data, R.layout.populist_item_layout, new String[] { "option" }, new int[] { R.id.option });
    }

    private void initView() {
        // A non-empty flag extra wins, and only "browse" gets a title from it. Otherwise the title
        // comes from the do extra, and a value other than the four listed leaves the title unset.
        if (flagmain != null && !flagmain.equals("")) {
            if (flagmain.equals("browse")) {
                setTitle("我的浏览");
            }
        } else {
            if (doit.equals("赞")) {
                setTitle("我的喜爱");
            } else if (doit.equals("评论")) {
                setTitle("我的评论");
            } else if (doit.equals("分享")) {
                setTitle("我的分享");
            } else if (doit.equals("收藏")) {
                setTitle("我的收藏");
            }
        }
        initTitleBackView();
        loadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) findViewById(R.id.request_error_layout);
        listview = (ListView) findViewById(R.id.list);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int arg1) {
                // Runs on any scroll state change while the last row is visible, for example at
                // position 19 with 20 rows loaded. isBoolean keeps a second page from being
                // requested while one is still loading.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (!isBoolean) {
                        new getlistinfo().execute();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {

            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is the listdata map for that row. Its aid goes out as the "id" extra
                // and its title as "name".
                HashMap<String, String> data = (HashMap<String, String>) parent.getItemAtPosition(position);
                Intent intent = new Intent(UserListActivity.this, ArticleDetail.class);

                intent.putExtra("module", data.get("module"));
                intent.putExtra("id", data.get("aid"));
                intent.putExtra("name", data.get("title"));
                startActivity(intent);
            }
        });
        ImageView search_btn = (ImageView) findViewById(R.id.search_btn);
        search_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        item_arr = (ImageView) findViewById(R.id.down_imageView);
        // The search bar is hidden but still serves as the anchor the dropdown is shown under.
        final LinearLayout search_layout = (LinearLayout) findViewById(R.id.search_layout);
        search_layout.setVisibility(View.GONE);
        item_arr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup view and window are built on each tap. contenlistview holds the
                // latest one, which the option click dismisses.
                View cdm_list = LayoutInflater.from(UserListActivity.this).inflate(R.layout.populist_layout, null);
                ListView list = (ListView) cdm_list.findViewById(R.id.list);
                list.setAdapter(popuadapter);
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Switching category restarts paging, because clearing listdata before the
                        // request makes the next offset "0". Picking row 2, for example, sets flag
                        // to "化妆护理" and loads its first 20 records.
                        flag = str[position];
                        contenlistview.dismiss();
                        listdata.clear();
                        adapter.notifyDataSetChanged();
                        new getlistinfo().execute();
                    }
                });
                // 获取屏幕宽高
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Created focusable, so the popup takes touch and key input, including the back
                // key that closes it.
                contenlistview = new PopupWindow(cdm_list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                // 设置背景
                contenlistview.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
                contenlistview.showAsDropDown(search_layout, 0, 0);
            }
        });
    }

    private void initAdapter() {
        String from[] = new String[] { "title" };
        int to[] = new int[] { R.id.item_tx };
        mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // getView is overridden to inflate user_list_item_layout and bind each field by hand from
        // the row's map. The adapter reads listdata itself, so appended rows appear after
        // notifyDataSetChanged.
        adapter = new SimpleAdapter(this, listdata, R.layout.nomal_item_layout, from, to) {
            @SuppressWarnings("unchecked")
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder = null;
                HashMap<String, String> data = (HashMap<String, String>) getItem(position);
                // A fresh row looks up its views once and stores them in a ViewHolder tag, and a
                // recycled row reuses that holder.
                if (convertView == null) {
                    convertView = mInflater.inflate(R.layout.user_list_item_layout, null);
                    holder = new ViewHolder();
                    holder.textly = (LinearLayout) convertView.findViewById(R.id.textly);
                    holder.img = (ImageView) convertView.findViewById(R.id.imgs);
                    holder.titletx = (TextView) convertView.findViewById(R.id.titletx);
                    holder.contenttx = (TextView) convertView.findViewById(R.id.contenttx);
                    holder.timetx = (TextView) convertView.findViewById(R.id.timetx);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                // Rows with a non-empty "img" get their texts written here. Rows without one
                // hide the image and get their texts in the else branch.
                if (null != data.get("img") && !data.get("img").equals("")) {
                    // The image is shown only when the flag extra is non-empty, and in that case
                    // the time text is hidden.
                    if (flagmain != null && !flagmain.equals("")) {
                        holder.timetx.setVisibility(View.GONE);
                        holder.img.setVisibility(View.VISIBLE);
                        String url1 = data.get("img");
                        holder.img.setTag(url1 + position);
                        imageloader.displayImage(url1, holder.img);
                    } else {
                        holder.img.setVisibility(View.GONE);
                        // Without the flag extra, "评论" rows keep their content text, while rows
                        // for other actions hide the content view.
                        if (doit.equals("评论")) {
                            holder.timetx.setText(data.get("times"));
                            holder.titletx.setText(data.get("title"));
                            holder.contenttx.setText(data.get("content"));
                        } else {
                            holder.timetx.setText(data.get("times"));
                            holder.titletx.setText(data.get("title"));
                            holder.contenttx.setVisibility(View.GONE);
                        }
                    }
                    // Title and content are written again after the inner branch, so every image
                    // row ends with the same title and content text whichever branch ran.
                    holder.titletx.setText(data.get("title"));
                    holder.contenttx.setText(data.get("content"));
                } else {
                    holder.img.setVisibility(View.GONE);
                    holder.timetx.setText(data.get("times"));
                    holder.titletx.setText(data.get("title"));
                    holder.contenttx.setText(data.get("content"));
                }
                return convertView;
            }
        };
        listview.setAdapter(adapter);

    }

    /**
     * Loads one page for the current flag and offset, and its params are not read. An AsyncTask
     * can run only once, so each load creates a new instance.
     */
    class getlistinfo extends AsyncTask<String, Void, ArrayList<HashMap<String, String>>> {
        @Override
        protected ArrayList<HashMap<String, String>> doInBackground(String... params) {
            if (isCancelled()) {
                return null;
            }
            // Both non-browse branches send the same getMyContent request. The offset is
            // listdata's current size, so after two full pages, 40 rows give "40", and the page
            // size is always "20".
            if (flagmain != null && !flagmain.equals("")) {
                if (flagmain.equals("browse")) {
                    return request.getMyBrowse(uid, String.valueOf(listdata.size()), "20", flag);
                } else {
                    return request.getMyContent(uid, doit, String.valueOf(listdata.size()), "20", flag);
                }
            } else {
                return request.getMyContent(uid, doit, String.valueOf(listdata.size()), "20", flag);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, String>> result) {
            loadLayout.setVisibility(View.GONE);
            // A null or empty page shows the error view only when nothing is loaded yet, that is,
            // on the first page or just after a category change. A later empty page adds nothing,
            // and the next scroll to the end asks for the same offset again.
            if (result == null || result.size() == 0) {
                if (listdata.size() == 0) {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                listdata.addAll(result);
                adapter.notifyDataSetChanged();
            }
            // Clearing isBoolean reopens the scroll trigger. Because isfirstloas becomes false,
            // the spinner appears only for the very first load and not after a category change.
            isBoolean = false;
            isfirstloas = false;
        }

        @Override
        protected void onPreExecute() {
            errorLayout.setVisibility(View.GONE);
            if (isfirstloas) {
                loadLayout.setVisibility(View.VISIBLE);
            }
            // Set on the UI thread before the background work starts, so a scroll event during the
            // request already sees the load as running.
            isBoolean = true;
            super.onPreExecute();
        }

    }

    /**
     * Caches one row's views so getView skips findViewById on recycled rows.
     */
    static class ViewHolder {
        LinearLayout textly;
        ImageView img;
        TextView titletx, timetx;
        TextView contenttx;
    }

}
