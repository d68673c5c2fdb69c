/*
 * Shows the signed-in user's shared articles as a paged list, newest data appended as the user
 * scrolls, and opens an article when a row is tapped. initViews wires the scroll listener, then
 * initData installs the adapter and requests the first page from offset 0. Each request appends
 * parsed rows to the shared infos list, which the adapter reads directly, then notifies the
 * adapter. The isLoding flag and the page-size check on infos keep the scroll listener from
 * starting overlapping or past-the-end requests.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.update.utils.Logger;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的分享列表
 * 
 */

public class UserShareListActivity extends BaseActivity {
    /**
     * Page size sent as the row parameter; the scroll check also uses it, since a size that is not
     * a multiple of it means the last page came back short.
     */
    private static final int EVERY_TIME_LOADING_ROWS = 20;// 每次加载数据的条数
    private List<ShareInfo> infos = new ArrayList<ShareInfo>();
    private ListView lstView;
    private BaseAdapter adapter;
    /**
     * Set in onStart and cleared in both onFailure and onSuccess, so a scroll event cannot start a
     * second request while one is in flight.
     */
    private boolean isLoding = false;// 是否正在加载数据
    private LinearLayout loadLayout;; // 加载layout
    private LinearLayout errorLayout;
    /**
     * Becomes true on the first successful response; after that onStart no longer shows the
     * full-screen loading layout for later pages.
     */
    private boolean isFirstLoading = false; // 是否已完成首次加载

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.user_activity_share_list);
        init();
    }

    private void init() {
        initViews();
        initData();

    }

    private void initViews() {
        setTitle("我的分享");
        initTitleBackView();
        loadLayout = (LinearLayout) findViewById(R.id.loading_layout);
        errorLayout = (LinearLayout) findViewById(R.id.request_error_layout);
        lstView = (ListView) findViewById(R.id.user_lstView_share);
        lstView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Loads the next page only when the last row is visible, no request is running and
                // every page so far was full, e.g. 40 rows loads from offset 40, but 33 rows (a
                // short last page) stops paging.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && !isLoding && infos.size() % EVERY_TIME_LOADING_ROWS == 0) {
                    loadShareData(infos.size());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initData() {
        initAdaper();
        loadShareData(0);
    }

    // 加载分享数据
    private void loadShareData(final int start) {
        HttpUtils httpUtils = HttpHelper.getHttpUtils();
        // Expiry 0 disables the xUtils response cache, so each page is fetched fresh rather than
        // served from an earlier identical URL.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        final String baseUrl = "http://api.example/new/api/index.php/member_api/my_article_share?uid={0}&start={1}&row={2}";
        // Placeholders {0}, {1} and {2} take the inherited uid, the row offset and the page size.
        String url = MessageFormat.format(baseUrl, uid, start,EVERY_TIME_LOADING_ROWS);
        url=StringUtil.addUrlVersion(this, url);
        Logger.i("获取分享URL：" + url);
        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                isLoding = true;
                if (!isFirstLoading) {
                    loadLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(HttpException arg0, String arg1) {
                loadLayout.setVisibility(View.GONE);
                isLoding = false;
                // When rows are already shown they stay and a toast appears; only an empty list
                // switches to the error layout.
                if (infos != null && infos.size() > 0) {
                    toastShort("没有更多数据");
                } else {
                    errorLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> rst) {
                isFirstLoading = true;
                isLoding = false;
                loadLayout.setVisibility(View.GONE);
                JSONObject obj = JSONUtil.strToJson(rst.result);
                // Only code "0" is treated as success; any other code falls into the same
                // toast-or-error handling as an empty page.
                if ("0".equals(obj.optString("code"))) {
                    JSONObject data = obj.optJSONObject("data");
                    if (data == null) {
                        if (infos != null && infos.size() > 0) {
                            toastShort("没有更多数据");
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                        return;
                    }
                    JSONArray array = data.optJSONArray("article_list");
                    // Each element's fields are copied as strings and appended, so pages
                    // accumulate in server order; optString yields an empty string for a missing
                    // key.
                    if (array != null && array.length() > 0) {
                        for (int i = 0; i < array.length(); i++) {
                            ShareInfo info = new ShareInfo();
                            JSONObject tempObj = array.optJSONObject(i);
                            info.article_id = tempObj.optString("article_id");
                            info.article_title = tempObj.optString("article_title");
                            info.share_time = tempObj.optString("share_time");
                            infos.add(info);
                        }
                    } else {
                        if (infos != null && infos.size() > 0) {
                            toastShort("没有更多数据");
                        } else {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Runs after the append, and also on the empty-page path, so the list redraws
                    // from infos either way.
                    adapter.notifyDataSetChanged();
                } else {
                    if (infos != null && infos.size() > 0) {
                        toastShort("没有更多数据");
                    } else {
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

        });
    }

    private void initAdaper() {
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return infos.size();
            }

            @Override
            public Object getItem(int position) {
                return infos.get(position);
            }

            @Override
            public long getItemId(int position) {
                // The row position doubles as its id.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView txt;
                // A new row stores its TextView in the tag so a recycled row skips findViewById.
                if (convertView == null) {
                    convertView = LayoutInflater.from(UserShareListActivity.this).inflate(R.layout.nomal_item_layout, null);
                    txt = (TextView) convertView.findViewById(R.id.item_tx);
                    convertView.setTag(txt);
                } else {
                    txt = (TextView) convertView.getTag();
                }
                ShareInfo info = infos.get(position);
                // share_time holds seconds since the epoch and is scaled by 1000 to the
                // milliseconds Date expects; a non-numeric value throws NumberFormatException
                // here.
                Date date = new Date(Long.parseLong(info.share_time) * 1000);
                txt.setText(DateUtils.getFormattedTimeInterval(date, false) + " " + info.article_title);
                return convertView;
            }
        };
        lstView.setAdapter(adapter);
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition goes through the adapter's getItem, so this is the infos entry
                // at the same index.
                ShareInfo data = (ShareInfo) parent.getItemAtPosition(position);
                Intent intent = new Intent(UserShareListActivity.this, ArticalDetailActivity.class);
                intent.putExtra("aid", data.article_id);
                startActivity(intent);
            }
        });
    }

    /**
     * One parsed article_list entry, with every field kept as the raw string from the response.
     */
    public class ShareInfo {
        public String article_id;
        public String article_title;
        public String share_time;
    }
}
