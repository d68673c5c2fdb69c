/*
 * Shows a paged, pull-to-refresh list of users for one colour passed in the launching intent, with
 * a keyword search and a follow button on each row. onCreate reads the colour extras, wires the
 * views and asks loadFriends for the first page. The loadFriends callback parses the JSON reply
 * into SameColorFriendBean rows and appends them to friendList, which FriendAdapter draws.
 * isSearch and isLoding are shared by the refresh listener, the search triggers and the callbacks:
 * isSearch decides whether a keyword goes into the request, and isLoding stops a pull from
 * starting a second load. attHttp changes one row's follow state on the server and then patches
 * that row's follow_flag so it redraws.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.SameColorFriendBean;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SameColorActivity extends BaseActivity {
    private LayoutInflater inflater;
    @ViewInject(R.id.request_error_layout)
    private LinearLayout request_error_layout;
    /**
     * onStart of a list load sets this to true, and success or failure sets it back to false;
     * while it is true the refresh listener starts no new load.
     */
    private boolean isLoding = false;
    /**
     * False means no list load has succeeded yet, so onStart shows the full loading layout; after
     * the first success onStart uses the bottom loader instead.
     */
    private boolean isFirstLoading = false;
    /**
     * Shared by loadFriends and attHttp, and each call overwrites it before sending.
     */
    String url;
    @ViewInject(R.id.samecolor_list)
    private PullToRefreshListView friend_lv;
    FriendAdapter friendAdapter;
    @ViewInject(R.id.loading_layout)
    private LinearLayout loading_layout;
    LinearLayout new_bottom_load_layout;
    ImageLoader imageloader;
    /**
     * Kept so that onDestroy can cancel it; every new request replaces the handler, so only the
     * latest request of each kind is cancelled.
     */
    HttpHandler<String> loadHandler;
    HttpHandler<String> attHandler;
    // 同色的颜色seq
    String color_seq = "";
    // 同色的颜色名称
    String color_name;
    String color_hex;
    CommonDialog ydDialog = null;
    /**
     * 查询button seach搜索
     */
    @ViewInject(R.id.img_search_name)
    private ImageView search_img;
    /**
     * 查询的条件
     */
    @ViewInject(R.id.name_search)
    private EditText name_search;
    /**
     * 查询的和搜索的切换
     */
    String isSearch = "nomal";
    @ViewInject(R.id.layout_search)
    private LinearLayout layout_search;

    /** 每次的数据量*/
    private static final int EVERY_TIME_LOADING_ROWS = 10;
    /**
     * Backs FriendAdapter, and its size is also the next page offset: after two full pages it
     * holds 20 rows, so the next pull-up asks for start=20, row=10.
     */
    ArrayList<SameColorFriendBean> friendList = new ArrayList<SameColorFriendBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.samecolor_layout);
        // Injection fills the @ViewInject fields, so it must run before any code reads them.
        ViewUtils.inject(this);
        imageloader = ImageLoader.getInstance();
        // The extras are read before initTitle because the title uses color_name; if that extra is
        // missing the field is null and the title begins with "null".
        color_seq = getIntent().getStringExtra("color_seq");
        color_name = getIntent().getStringExtra("color_name");
        color_hex = getIntent().getStringExtra("color_hex");
        initTitle();
        initViewAndData();
        // initList creates the adapter, so it must run before the first load; getView later relies
        // on the inflater that initViewAndData created.
        initList();
        friendList.clear();
        friendAdapter.notifyDataSetChanged();
        // The list is empty here, so this asks for the first page from offset 0 in normal mode.
        loadFriends(friendList.size(), null);
    }
    private void initViewAndData(){
        inflater = LayoutInflater.from(this);
        ydDialog = new CommonDialog(this);
        ydDialog.setTitle("提示");
        /**添加回车键搜索*/
        name_search.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // onKey fires for both the down and the up event of Enter; the ACTION_UP check
                // below makes a search start only once per key press.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    //在作出处理前,应检查当前是否有输入法处于激活状态并关闭它
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext().getSystemService(
                                    Context.INPUT_METHOD_SERVICE);

                    // Enter starts a search only while an input method is active, and the keyboard
                    // is hidden first so the results can be seen.
                    if (imm.isActive()
                            && event.getAction() == KeyEvent.ACTION_UP) {
                        imm.hideSoftInputFromWindow(
                                v.getApplicationWindowToken(), 0);
                        // Blank or whitespace-only input is ignored, which leaves both the mode
                        // and the list unchanged.
                        if(!name_search.getText().toString().trim().equals("")){
                            isSearch = "search";
                            loadSearch(name_search.getText().toString().trim());
                            EventHook.getInstance(SameColorActivity.this).sendEventMsg("搜索同色用户",
                                            uid, name_search.getText().toString().trim());
                        }
                    }
                }
                // Returning false lets the EditText still handle the key itself.
                return false;
            }
        });
        search_img.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same rule as the Enter path: only non-blank trimmed text switches to search mode
                // and reloads from offset 0.
                if(!name_search.getText().toString().trim().equals("")){
                    isSearch = "search";
                    loadSearch(name_search.getText().toString().trim());
                    EventHook.getInstance(SameColorActivity.this).sendEventMsg("搜索同色用户",
                            uid, name_search.getText().toString().trim());
                }
            }
        });
    }
    private void initList() {
        friendAdapter = new FriendAdapter();
        friendList.clear();
        friendAdapter.notifyDataSetChanged();
        friend_lv.onRefreshComplete();
        friend_lv.setAdapter(friendAdapter);
        friend_lv.setOnRefreshListener(new OnRefreshListener2() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase refreshView) {
                // Pull-down reloads from offset 0. In normal mode it calls loadFriends; in search
                // mode it calls loadSearch with the field's current text.
                if(!isLoding){
                    friendList.clear();
                    friendAdapter.notifyDataSetChanged();
                    if(isSearch.equals("nomal")){
                        loadFriends(0, null);
                    }else{
                        loadSearch(name_search.getText().toString().trim());
                    }
                }
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase refreshView) {
                // Pull-up appends the next page starting at friendList.size(). In search mode the
                // field's current text is sent again as the keyword, so edits made since the
                // search change which rows come back.
                if(!isLoding){
                if(isSearch.equals("nomal")){
                    loadFriends(friendList.size(), null);
                }else{
                    loadFriends(friendList.size(), name_search.getText().toString().trim());
                }
            }
            }
        });
    }

    private void initTitle() {
        TextView title_txt = (TextView) findViewById(R.id.title_txt);
        ImageButton back = (ImageButton) findViewById(R.id.main_reload);
        back.setVisibility(View.VISIBLE);
        title_txt.setText(color_name + "精灵推荐");
        title_txt.setVisibility(View.VISIBLE);
        back.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    /**
     * The list is cleared before the request, so the old rows disappear at once and the new
     * results start at offset 0 with the given key.
     */
    private void loadSearch(String key){
        friendList.clear();
        friendAdapter.notifyDataSetChanged();
        loadFriends(0, key);
    }

    /**
     * start is the row offset, and keyword is read only in search mode; in normal mode an empty
     * keyword is sent whatever is passed. Each call rebuilds url, turns caching off and sends a
     * GET whose callback appends rows to friendList.
     */
    private void loadFriends(final int start,String keyword) {
        if(isSearch.equals("nomal")){
            url = MessageFormat.format("http://api.example/new/api/index.php/elf_color_api/color_user_list?color_seq={0}&uid={1}&start={2}&row={3}&keyword={4}", color_seq,
                    uid, start, EVERY_TIME_LOADING_ROWS,"");
        }else{
             // If encoding throws, the keyword goes into the query without encoding.
             String encodedKeyword = keyword;
             try {
                 // Encoding keeps spaces and non-ASCII text from breaking the query string; a
                 // space, for example, becomes "+".
                 encodedKeyword = URLEncoder.encode(keyword, "UTF-8");
             } catch (UnsupportedEncodingException e) {
                 e.printStackTrace();
             }
             url = MessageFormat.format("http://api.example/new/api/index.php/elf_color_api/color_user_list?color_seq={0}&uid={1}&start={2}&row={3}&keyword={4}", color_seq,uid, start, EVERY_TIME_LOADING_ROWS,encodedKeyword);
        }
        url = StringUtil.addUrlVersion(this, url);
        HttpUtils httpUtils = HttpHelper.getHttpUtils();
        // Both the current and the default cache expiry are set to 0 so that pages are not served
        // from the cache.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        loadHandler = httpUtils.send(HttpMethod.GET,url,
                new RequestCallBack<String>() {
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        friend_lv.onRefreshComplete();
                        loading_layout.setVisibility(View.GONE);
                        isLoding = false;
                        // A failure while rows are already shown only shows a "no more data" toast
                        // and keeps the list; with no rows, the error layout is shown.
                        if(friendList!=null&&friendList.size()>0){
                            toastShort("没有更多数据");
                        }else{
                            request_error_layout.setVisibility(View.VISIBLE);
                        }
                        if(new_bottom_load_layout!=null){
                            new_bottom_load_layout.setVisibility(View.GONE);
                        }
                    }
                    @Override
                    public void onStart() {
                        super.onStart();
                        request_error_layout.setVisibility(View.GONE);
                        isLoding = true;
                        // Before the first success the full loading layout is shown. After that
                        // the bottom loader appears only for appends (start > 0), not for reloads
                        // from offset 0.
                        if (!isFirstLoading) {
                            loading_layout.setVisibility(View.VISIBLE);
                        }else if(new_bottom_load_layout!=null){
                            if(start==0){
                                new_bottom_load_layout.setVisibility(View.GONE);
                            }else{
                                new_bottom_load_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        friend_lv.onRefreshComplete();
                        // From now on onStart uses the bottom loader instead of the full loading
                        // layout.
                        isFirstLoading= true;
                        isLoding = false;
                        loading_layout.setVisibility(View.GONE);
                        request_error_layout.setVisibility(View.GONE);
                        if (responseInfo.result != null) {
                            ArrayList<SameColorFriendBean> list = new ArrayList<SameColorFriendBean>();
                            JSONObject jsons = null;
                            String data = null;
                            try {
                                jsons = new JSONObject(responseInfo.result);
                                // A code of "-1" shows the error layout and returns without
                                // changing the list.
                                if(jsons.getString("code").equals("-1")){
                                    request_error_layout.setVisibility(View.VISIBLE);
                                    return;
                                }
                                // getJSONArray throws if "data" is missing or is not an array;
                                // data then stays null, the block below is skipped, and no rows,
                                // toast or error appear.
                                data = jsons.getJSONArray("data").toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            if (jsons != null && data != null) {
                                Gson gson = new Gson();
                                SameColorFriendBean[] temp = gson.fromJson(data,
                                        SameColorFriendBean[].class);
                                for (SameColorFriendBean bean : temp) {
                                    list.add(bean);
                                }
                                // An empty page marks the end of the list: with rows already
                                // loaded only a toast appears, and with none the error layout is
                                // shown.
                                if (list.size() > 0) {
                                    friendList.addAll(list);
                                    friendAdapter.notifyDataSetChanged();
                                }else{
                                    if(friendList!=null&&friendList.size()>0){
                                        toastShort("没有更多数据");
                                    }else{
                                        request_error_layout.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        } else {
                            request_error_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
    /**
     * position indexes friendList, id is the target user, and aFlag is "att" to follow or "no" to
     * unfollow; aFlag picks both the endpoint and the dialog text.
     */
    private void attHttp(final int position,final String id, final String aFlag) {
        if(aFlag.equals("att")){
            url = MessageFormat.format("http://api.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}",uid,id);
        }else if(aFlag.equals("no")){
            url = MessageFormat.format("http://api.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}",uid,id);
        }
        url = StringUtil.addUrlVersion(this, url);
        HttpUtils httpUtils = HttpHelper.getHttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        attHandler = httpUtils.send(HttpMethod.GET,url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // The dialog stays up for the length of the request, and every exit path
                        // below dismisses it.
                        if(aFlag.equals("att")){
                            ydDialog.setMessage("正在关注");
                        }else if(aFlag.equals("no")){
                            ydDialog.setMessage("正在取消关注");
                        }
                        ydDialog.show();
                    }
                    @Override
                    public void onFailure(HttpException error, String msg) {
                        ydDialog.dismiss();
                        toastShort("操作失败");
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ydDialog.dismiss();
                        if (responseInfo.result != null) {
                            JSONObject jsons = null;
                            String code = null;
                            try {
                                jsons = new JSONObject(responseInfo.result);
                                code = jsons.getString("code");
                                if (code.equals("-1")) {
                                    toastShort("操作失败");
                                } else if (code.equals("0")) {
                                    if (aFlag.equals("att")) {
                                        friendList.get(position).follow_flag = "1";
                                        toastShort("关注成功");
                                    } else if (aFlag.equals("no")) {
                                        toastShort("取消关注成功");
                                        friendList.get(position).follow_flag = "0";
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Runs even after a "-1" code or a parse error, redrawing the rows from
                        // unchanged data.
                        friendAdapter.notifyDataSetChanged();
                    }
                    // Dismisses the dialog when the request is stopped, for example by the cancel
                    // in onDestroy.
                    public void onStopped() {
                        ydDialog.dismiss();
                    }
                });
    }


    @Override
    protected void onDestroy() {
        // Both pending requests are cancelled before teardown so their callbacks do not update
        // views of a finished activity.
        if(loadHandler!=null){
            loadHandler.cancel();
        }
        if(attHandler!=null){
            attHandler.cancel();
        }
        super.onDestroy();
    }

    /**
     * Draws friendList directly for its count and items, so every change to friendList must be
     * followed by notifyDataSetChanged.
     */
    class FriendAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return friendList.size();
        }

        @Override
        public Object getItem(int position) {
            return friendList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // A row's id is just its position, so ids do not stay the same across reloads.
            return position;
        }

        @SuppressWarnings("deprecation")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final SameColorFriendBean bean = (SameColorFriendBean) getItem(position);
            ViewHolder vh = null;
            // A row's views are inflated only when no recycled view is given, and the children are
            // cached in a ViewHolder tag so later calls skip findViewById.
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = inflater
                        .inflate(R.layout.samecolor_item, null);
                vh.user_img = (ImageView)convertView.findViewById(R.id.user_img);
                vh.name_tv = (TextView)convertView.findViewById(R.id.user_name);
                vh.zan_num =(TextView)convertView.findViewById(R.id.zan_num);
                vh.attention_btn = (Button)convertView.findViewById(R.id.user_att_btn);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.name_tv.setText(bean.nickname);
            imageloader.displayImage(bean.avatar, vh.user_img);
            vh.zan_num.setText(bean.elf_like);
            // follow_flag values "1" and "2" share one background with different labels, and "0"
            // uses another; any other value leaves the text and background that the recycled view
            // last had.
            if(bean.follow_flag.equals("1")){
                vh.attention_btn.setText("已关注");
                vh.attention_btn.setBackgroundResource(R.drawable.user_fans_alredy);
            }else if(bean.follow_flag.equals("0")){
                vh.attention_btn.setText("关注");
                vh.attention_btn.setBackgroundResource(R.drawable.user_fans_no);
            }else if(bean.follow_flag.equals("2")){
                vh.attention_btn.setText("相互关注");
                vh.attention_btn.setBackgroundResource(R.drawable.user_fans_alredy);
            }
            // A new listener is bound on every getView so that it captures this row's bean and
            // position: "1" or "2" sends an unfollow, "0" sends a follow, and other values do
            // nothing.
            vh.attention_btn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(bean.follow_flag.equals("1")||bean.follow_flag.equals("2")){
                        attHttp(position,bean.id,"no");
                        EventHook.getInstance(SameColorActivity.this).sendEventMsg("取消关注用户",uid,
                                bean.id);
                    }else if(bean.follow_flag.equals("0")){
                        attHttp(position,bean.id,"att");
                        EventHook.getInstance(SameColorActivity.this).sendEventMsg("关注用户",uid,
                                bean.id);
                    }
                }
            });
            // Tapping the avatar opens UserPerHomePageActivity with bean.id passed as "otheruid".
            vh.user_img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                        Intent intent = new Intent(SameColorActivity.this,UserPerHomePageActivity.class);
                        intent.putExtra("otheruid", bean.id);
                        startActivity(intent);
                        EventHook.getInstance(SameColorActivity.this).sendEventMsg("用户主页",uid,
                                bean.id);
                }
            });
            return convertView;
        }
        /**
         * Holds the four child views found when the row was inflated, reached later through the
         * row view's tag.
         */
        class ViewHolder {
            ImageView user_img;
            TextView name_tv;
            TextView zan_num;
            Button attention_btn;
        }
    }
}
