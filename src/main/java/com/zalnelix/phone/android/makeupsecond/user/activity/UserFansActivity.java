/*
 * Shows one of two screens, chosen by the "flag" intent extra. With "recom", it fetches
 * recommended groups into a grid where the user toggles choices, and one button then sends a
 * follow request for each chosen group. Otherwise it shows a pull-to-refresh user list (fans,
 * followed users or keyword search results) that loadData fills ten rows at a time by appending to
 * the shared list field that FansAdapter renders. Each row's button calls attHttp to follow or
 * unfollow that user and then updates the row's follow_flag. isSearch switches paging between the
 * plain list and the search, isLoding stops pulls from starting overlapping loads, and the two
 * HttpHandler fields let onDestroy cancel requests still in flight.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase.Mode;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase.OnRefreshListener2;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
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
import com.zalnelix.phone.android.makeupsecond.bean.GroupDaren;
import com.zalnelix.phone.android.makeupsecond.user.bean.UserFansBean;
import com.zalnelix.phone.android.makeupsecond.util.AnalysisJsonUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.JSONUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MyToast;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 粉丝、关注及推荐关注列表界面
 */
public class UserFansActivity extends BaseActivity {
    /**
     * 粉丝列表
     */
    @ViewInject(R.id.fans_list)
    PullToRefreshListView fans_list;

    /**
     * Reassigned by every loadData call, so it holds only the most recent list request, which
     * onDestroy cancels.
     */
    HttpHandler<String> loadHandler;
    /**
     * Reassigned by every attHttp call and likewise cancelled in onDestroy.
     */
    HttpHandler<String> attHandler;
    /**
     * Shared request address, overwritten by both loadData and attHttp; loadGroup and attGroupHttp
     * build theirs in locals instead.
     */
    String url;
    /**
     * Read from the launching intent and compared against "recom", "fans" and "att"; onCreate
     * calls equals on it directly, so the intent must supply it.
     */
    String flag;
    @ViewInject(R.id.loading_layout)
    LinearLayout loading_layout;
    ImageLoader imageloader;
    // 粉丝列表数据集合
    ArrayList<UserFansBean> list = new ArrayList<UserFansBean>();
    /**
     * Created in initAdapterList; only the list path creates it, so the methods that notify it are
     * only reached on that path.
     */
    FansAdapter fansAdapter;
    /**
     * Rebuilt by initGridView each time the group request succeeds.
     */
    RecommandDarenAdapter rda;
    String start = "0";
    // 是否正在加载
    private boolean isLoding = false;
    // 是否已完成首次加载
    private boolean isFirstLoading = false;
    // 每次加载的条数
    private static final int EVERY_TIME_LOADING_ROWS = 10;
    /**
     * Set in initViewAndData and used by FansAdapter.getView, so initViewAndData has to run before
     * the list is first drawn.
     */
    private LayoutInflater inflater;

    /**
     * Header bar that is shown only on the list path.
     */
    RelativeLayout title_att;
    /**
     * Number of group follow requests that came back with code "0"; it is only ever incremented.
     */
    int attrall = 0;
    /**
     * Number of group follow requests sent from the recommend button; it is only ever incremented.
     */
    int attrsum = 0;
    @ViewInject(R.id.request_error_layout)
    LinearLayout request_error_layout;
    /**
     * Progress dialog for single-user follow and unfollow requests in attHttp.
     */
    CommonDialog ydDialog = null;
    /**
     * Looked up only when flag is "att"; the search callbacks and pull handlers that read it are
     * only wired up in that mode.
     */
    EditText name_search;
    /**
     * "nomal" pages the plain list and "search" pages keyword results; the shown code only ever
     * switches it to "search" and never back.
     */
    String isSearch = "nomal";
    // 用于判断其它用户的uid
    String request_id = "";
    private DisplayImageOptions optionsAvatar;
    /**
     * Replaced as a whole by each successful loadGroup response; index i here matches
     * flags_select[i] and grid position i.
     */
    ArrayList<GroupDaren> groupdarenlist = new ArrayList<GroupDaren>();
    @ViewInject(R.id.daren_group_grid)

    GridView daren_group_grid;
    /**
     * Progress dialog for the batch of group follow requests.
     */
    CommonDialog attrDialog = null;
    @ViewInject(R.id.attrall_tuijian_btn)
    Button attrall_tuijian_btnn;
    /**
     * Selection state for grid positions 0 to 8, indexed by position and shared by the click
     * listener, the adapter and the follow button.
     */
    boolean[] flags_select = new boolean[9];
    @ViewInject(R.id.recLinearlayout)

    LinearLayout recLinearlayout;
    @ViewInject(R.id.attLinearlayout)

    LinearLayout attLinearlayout;
    @ViewInject(R.id.tuijian_back)

    ImageButton tuijian_ib;
    MyToast mt;
    /**
     * Lets only the first group follow request show the progress dialog instead of every request
     * in the batch re-showing it.
     */
    boolean isFirst = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_fans_layout1);
        ViewUtils.inject(this);
        // The friend's uid when viewing another user's lists; it may be null.
        request_id = getIntent().getStringExtra("friend");
        imageloader = ImageLoader.getInstance();
        // Used only for the group logos in RecommandDarenAdapter; row avatars in FansAdapter load
        // without these options.
        optionsAvatar = new DisplayImageOptions.Builder()
                .showImageOnLoading(
                        R.drawable.avatar_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        flag = getIntent().getStringExtra("flag");

        title_att = (RelativeLayout) this.findViewById(R.id.title_att);
        // On the list path, initViewAndData builds both dialogs again and replaces these
        // instances.
        ydDialog = new CommonDialog(this);
        ydDialog.setTitle("提示");
        attrDialog = new CommonDialog(this);
        attrDialog.setTitle("提示");

        // The right header button is hidden, but it still gets a close handler that returns
        // RESULT_OK.
        ImageButton main_right = (ImageButton) findViewById(R.id.main_right);
        main_right.setVisibility(View.GONE);
        main_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // Closes the screen with RESULT_OK; this button is the recommend screen's way out, because
        // onKeyDown swallows the back key there.
        tuijian_ib.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        // "recom" shows the group grid and fetches it; any other flag shows the user list and
        // loads its first page.
        if (flag.equals("recom")) {
            // 推荐关注
            recLinearlayout.setVisibility(View.VISIBLE);
            attLinearlayout.setVisibility(View.GONE);
            loadGroup();
            // Sends one request per true slot in flags_select, using the group at that index; for
            // example, with positions 0 and 3 selected, two requests go out with those groups'
            // group_id values.
            attrall_tuijian_btnn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.d("mytest", "click");
                    for (int i = 0; i < flags_select.length; i++) {
                        if (flags_select[i] == true) {
                            Log.d("mytest", "flags_select" + i);
                            attrsum++;
                            attGroupHttp(groupdarenlist.get(i).group_id);
                        }
                    }
                }
            });
        } else {
            // 普通关注
            attLinearlayout.setVisibility(View.VISIBLE);
            recLinearlayout.setVisibility(View.GONE);
            title_att.setVisibility(View.VISIBLE);
            // initViewAndData must come first, because it sets the inflater and the search views
            // that the adapter and pull handlers use.
            initViewAndData();
            initAdapterList();
            list.clear();
            fansAdapter.notifyDataSetChanged();
            fans_list.onRefreshComplete();
            // The list was just cleared, so list.size() is 0 and this asks for the first page with
            // no keyword.
            loadData(request_id, list.size(), null);
        }
    }

    /**
     * Sets up the inflater, the dialogs, the header close buttons, the title for the current flag,
     * and, in "att" mode only, the search box and its two triggers.
     */
    private void initViewAndData() {
        inflater = LayoutInflater.from(this);
        ydDialog = new CommonDialog(this);
        ydDialog.setTitle("提示");
        attrDialog = new CommonDialog(this);
        attrDialog.setTitle("提示");

        ImageButton main_right = (ImageButton) findViewById(R.id.main_right);
        main_right.setVisibility(View.GONE);
        main_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(RESULT_OK);
                finish();
            }
        });

        tuijian_ib.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });

        if (flag.equals("recom")) {
            // 推荐关注
            LinearLayout darenly = (LinearLayout) findViewById(R.id.darenly);
            darenly.setVisibility(View.VISIBLE);
        } else {
            // Sets up the back button in the title bar, which the recommend grid does not use.
            initTitleBackView();
        }

        if (flag.equals("recom")) {
            setTitle("推荐关注");
        } else if (flag.equals("fans")) {
            setTitle("粉丝");
        } else if (flag.equals("att")) {
            setTitle("关注");
            // The search bar appears only in "att" mode, because loadData's search branch sits
            // under that flag.
            LinearLayout layout_search = (LinearLayout) findViewById(R.id.layout_search);
            layout_search.setVisibility(View.VISIBLE);

            name_search = (EditText) findViewById(R.id.name_search);

            // The listener runs a search only for Enter, only while the soft keyboard is active,
            // and only on the key's release. MotionEvent.ACTION_UP has the same value as
            // KeyEvent.ACTION_UP, so a single press searches once rather than twice.
            name_search.setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    Log.d("mytest", "click");
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        Log.d("mytest", "click");
                        InputMethodManager imm = (InputMethodManager) v
                                .getContext().getSystemService(
                                        Context.INPUT_METHOD_SERVICE);
                        if (imm.isActive()) {
                            if (event.getAction() == MotionEvent.ACTION_UP) {
                                imm.hideSoftInputFromWindow(
                                        v.getApplicationWindowToken(), 0);
                                // A blank or all-space entry is ignored, so no empty keyword is
                                // ever sent.
                                if (!name_search.getText().toString().trim()
                                        .equals("")) {
                                    // isSearch must be set before loadSearchUser, because loadData
                                    // picks the search request from isSearch, not from the key
                                    // argument.
                                    isSearch = "search";
                                    loadSearchUser(name_search.getText()
                                            .toString().trim());
                                    // Reports the search to analytics with the current uid and the
                                    // trimmed keyword.
                                    EventHook.getInstance(UserFansActivity.this)
                                            .sendEventMsg(
                                                    "搜索用户",
                                                    uid,
                                                    name_search.getText()
                                                            .toString().trim());
                                }
                            }
                        }
                    }
                    // Returns false so the key still goes on to the EditText's own handling.
                    return false;
                }
            });

            ImageView img_search_name = (ImageView) findViewById(R.id.img_search_name);
            // The search icon runs the same check and the same search as the Enter key.
            img_search_name.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!name_search.getText().toString().trim().equals("")) {
                        isSearch = "search";
                        loadSearchUser(name_search.getText().toString().trim());
                        EventHook.getInstance(UserFansActivity.this)
                                .sendEventMsg(
                                        "搜索用户",
                                        uid,
                                        name_search.getText().toString().trim());
                    }
                }
            });
        }

    }

    /**
     * 获取推荐达人分组
     */
    public void loadGroup() {
        // Local address. The version is added before formatting, and {0} is then filled with the
        // uid, or with "0" when no uid is set.
        String url = HttpURLString.GROUPDAREN;
        // Uses a 30-second timeout.
        HttpUtils http = new HttpUtils(30 * 1000);
        url = StringUtil.addUrlVersion(this, url);
        if (uid != null && !uid.equals("")) {
            url = MessageFormat.format(url, uid);
        } else {
            url = MessageFormat.format(url, "0");
        }

        Log.d("liufeng", "url" + url);
        http.send(HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String message) {
                Logger.e(message, error);

                // A failure only hides the spinner; the grid stays empty and no error layout or
                // toast is shown.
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
                if (responseInfo != null && responseInfo.result != null) {
                    JSONObject json = JSONUtil.strToJson(responseInfo.result);
                    // Only code "0" fills the grid; any other code, or text that does not parse,
                    // leaves it empty.
                    if (json != null && "0".equals(json.optString("code"))) {
                        groupdarenlist = AnalysisJsonUtil
                                .getGroupDaren(responseInfo.result);
                        initGridView();
                    }
                }
            }
        });
    }

    /**
     * 初始推荐gridview
     */
    public void initGridView() {
        // A new adapter each time; its constructor also marks default groups in flags_select
        // before the grid draws.
        rda = new RecommandDarenAdapter(UserFansActivity.this, groupdarenlist);
        daren_group_grid.setAdapter(rda);
        daren_group_grid.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Flips the slot for the tapped cell and redraws, so the check image follows the
                // selection.
                if (flags_select[position] == true) {
                    flags_select[position] = false;
                } else {
                    flags_select[position] = true;
                }
                rda.notifyDataSetChanged();
            }
        });

    }

    /**
     * Fills the template with the uid, the group id and the constant "1", then adds the version.
     */
    public void attGroupHttp(String group_id) {

        String url = HttpURLString.ATTRALL;
        url = MessageFormat.format(url, uid, group_id, "1");
        url = StringUtil.addUrlVersion(this, url);
        HttpUtils httpUtils = HttpHelper.getHttpUtils();
        // A zero default cache expiry makes these GET requests go to the network instead of using
        // a cached reply.
        httpUtils.configDefaultHttpCacheExpiry(0);

        Log.d("mytest", "urlATTRALL" + url);
        httpUtils.send(HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onStart() {
                // Only the first request of the screen shows the dialog; later ones in the batch
                // rely on it already being up.
                if (isFirst) {
                    attrDialog.setMessage("正在关注");
                    attrDialog.show();
                    isFirst = false;
                }
            }

            @Override
            public void onFailure(HttpException error, String message) {
                // A failure closes the dialog and does not add to attrall.
                if (attrDialog.isShowing()) {
                    attrDialog.dismiss();
                }
                Log.d("mytest", "操作失败" + error);

                toastShort("操作失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (attrDialog.isShowing()) {
                    attrDialog.dismiss();
                }

                // A null body gives a null json, which takes the failure branch below.
                JSONObject json = responseInfo.result != null
                        ? JSONUtil.strToJson(responseInfo.result) : null;
                if (json != null && "0".equals(json.optString("code"))) {
                    attrall++;
                    // attrsum was raised once per selected group before its request was sent, so
                    // this is true only when every request has come back with code "0". For example,
                    // with three groups selected, the screen closes after the third success. A
                    // failed request never adds to attrall, so the screen then stays open.
                    if (attrall == attrsum) {
                        if (attrDialog.isShowing()) {
                            attrDialog.dismiss();
                        }
                        MyToast.makeText(UserFansActivity.this, "关注成功！",
                                1500).show();

                        setResult(RESULT_OK);
                        finish();
                    }
                } else {
                    toastShort("操作失败");
                }
            }

            // Closes the dialog if the request is stopped before it completes.
            public void onStopped() {
                if (attrDialog.isShowing()) {
                    attrDialog.dismiss();
                }
            }
        });
    }

    /**
     * 加载搜索用户
     *
     * @param key
     */
    private void loadSearchUser(String key) {
        // Clears the list and starts at offset 0, so search results replace the current rows
        // instead of being added to them.
        list.clear();
        fansAdapter.notifyDataSetChanged();
        loadData(request_id, 0, key);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the recommend screen, back is swallowed without calling super, so the screen stays
        // open; it can still close through tuijian_ib or when all group follows succeed.
        if (keyCode == KeyEvent.KEYCODE_BACK && flag.equals("recom")) {
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化列表
     */
    private void initAdapterList() {
        // Binds the adapter to the shared list and enables pulling at both ends.
        fansAdapter = new FansAdapter();
        list.clear();
        fansAdapter.notifyDataSetChanged();
        fans_list.onRefreshComplete();
        fans_list.setAdapter(fansAdapter);
        // BOTH means pulling down reloads from the start and pulling up loads the next page.
        fans_list.setMode(Mode.BOTH);
        fans_list.setOnRefreshListener(new OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                // isLoding is true from a request's onStart until it succeeds or fails, so a pull
                // in that window does nothing.
                if (!isLoding) {
                    // 当前不是正在加载状态，则自动加载
                    // 同时清空原有数据
                    list.clear();
                    fansAdapter.notifyDataSetChanged();
                    // A pull-down refresh reloads the plain list from offset 0, or runs the
                    // current keyword again when a search is active.
                    if (isSearch.equals("nomal")) {
                        loadData(request_id, 0, null);
                    } else {
                        loadSearchUser(name_search.getText().toString().trim());
                    }

                }

            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                if (!isLoding) {
                    // 当前不是正在加载状态，则加载更多
                    if (isSearch.equals("nomal")) {
                        // The next offset is the number of rows already held; for example, after
                        // two full pages list.size() is 20, so this asks for rows starting at 20.
                        loadData(request_id, list.size(), null);
                    } else {
                        loadData(request_id, list.size(), name_search.getText()
                                .toString().trim());
                    }

                }
            }
        });
    }

    /**
     * 获取粉丝、关注、搜索或推荐用户列表接口数据
     */
    private void loadData(String id, int start, final String key) {

        // 请求的用户id，为空时使用当前用户
        if (id == null) {
            id = uid;
        } else if (id.equals("")) {
            id = uid;
        }

        // A missing, empty or "recom" flag asks for recommended users; "fans" asks for followers;
        // "att" asks for followed users, or for keyword search results when isSearch is not
        // "nomal".
        if (flag == null || flag.equals("") || flag.equals("recom")) {
            url = MessageFormat
                    .format("http://api.service.example/new/api/index.php/user_relate_api/recommend_user_list?uid={0}&start={1}&rows={2}",
                            id, start,
                            EVERY_TIME_LOADING_ROWS);
        } else if (flag.equals("fans")) {
            url = MessageFormat
                    .format("http://api.service.example/new/api/index.php/user_relate_api/my_follower?uid={0}&start={1}&rows={2}", id,
                            start, EVERY_TIME_LOADING_ROWS);
        } else if (flag.equals("att")) {
            if (isSearch.equals("nomal")) {
                url = MessageFormat
                        .format("http://api.service.example/new/api/index.php/user_relate_api/my_following?uid={0}&start={1}&rows={2}", id,
                                start, EVERY_TIME_LOADING_ROWS);
            } else {
                // The keyword is URI-encoded so spaces and non-ASCII characters survive as a query
                // value.
                url = MessageFormat
                        .format("http://api.service.example/new/api/index.php/search_api/user_search?uid={0}&start={1}&rows={2}&keyword={3}", id, start, EVERY_TIME_LOADING_ROWS, Uri.encode(key));
            }
        }

        url = StringUtil.addUrlVersion(this, url);
        Log.d("mytest", "guanzhuurl===" + url);

        HttpUtils httpUtils = HttpHelper.getHttpUtils();
        // Zero expiry for both the current and the default cache, so a refresh always fetches
        // fresh rows.
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);

        Logger.i("获取提问URL：" + url);
        loadHandler = httpUtils.send(HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        request_error_layout.setVisibility(View.GONE);
                        isLoding = true;
                        // The full-screen loading view shows only until the first successful load;
                        // after that, only the pull indicator shows progress.
                        if (!isFirstLoading) {
                            loading_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        fans_list.onRefreshComplete();
                        loading_layout.setVisibility(View.GONE);
                        isLoding = false;
                        // On failure, a list that already has rows keeps them and shows a toast;
                        // an empty list shows the error layout.
                        if (list != null && list.size() > 0) {
                            // 非第一次加载，显示提示信息
                            toastShort("没有更多数据");
                        } else {
                            // 第一次加载，显示网络请求失败界面
                            request_error_layout.setVisibility(View.VISIBLE);
                        }

                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        fans_list.onRefreshComplete();
                        // Set on any success, even an empty page, so later loads skip the
                        // full-screen loading view.
                        isFirstLoading = true;
                        isLoding = false;
                        loading_layout.setVisibility(View.GONE);

                        ArrayList<UserFansBean> fansinfos = AnalysisJsonUtil
                                .getuserFansList(arg0.result);
                        // A non-empty page is added after the existing rows; an empty or
                        // unparsable page is handled like a failure, as a toast or the error
                        // layout depending on whether rows already exist.
                        if (fansinfos != null && fansinfos.size() > 0) {
                            list.addAll(fansinfos);
                            fansAdapter.notifyDataSetChanged();
                        } else {
                            if (list != null && list.size() > 0) {
                                // 非第一次加载，显示提示信息
                                toastShort("没有更多数据");
                            } else {
                                // 第一次加载，显示网络请求失败界面
                                request_error_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    // Hides the loading view if the request is stopped before it completes.
                    public void onStopped() {
                        loading_layout.setVisibility(View.GONE);
                    }

                });
    }

    /**
     * 关注或取消关注用户
     */
    private void attHttp(final int position, final String id, final String aFlag) {
        // "att" builds a follow request and "no" builds an unfollow request, both from the
        // logged-in uid to the target id.
        if (aFlag.equals("att")) {
            url = MessageFormat.format(
                    "http://api.service.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}", uid, id);
        } else if (aFlag.equals("no")) {
            url = MessageFormat.format(
                    "http://api.service.example/new/api/index.php/user_relate_api/cancel_follow?uid_from={0}&uid_to={1}", uid, id);
        }
        url = StringUtil.addUrlVersion(this, url);
        HttpUtils httpUtils = HttpHelper.getHttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);

        // position is the row index when the button was tapped; the matching row's follow_flag is
        // updated only on code "0".
        attHandler = httpUtils.send(HttpMethod.GET, url,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        if (aFlag.equals("att")) {
                            ydDialog.setMessage("正在关注");
                        } else if (aFlag.equals("no")) {
                            ydDialog.setMessage("正在取消关注");
                        }
                        ydDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException arg0, String arg1) {
                        ydDialog.dismiss();
                        toastShort("操作失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> arg0) {
                        ydDialog.dismiss();
                        if (arg0.result != null) {

                            try {
                                JSONObject jsno_all = new JSONObject(
                                        arg0.result);
                                // A body without "code" throws JSONException, which is caught and
                                // printed, so the row stays unchanged.
                                String code = jsno_all.getString("code");
                                // "-1" shows a failure toast; codes other than "-1" and "0" pass
                                // silently.
                                if (code.equals("-1")) {
                                    toastShort("操作失败");
                                } else if (code.equals("0")) {
                                    if (aFlag.equals("att")) {
                                        // Following sets the row to "1", and unfollowing sets it
                                        // to "0", even for a row that was "2".
                                        list.get(position).follow_flag = "1";
                                        toastShort("关注成功");
                                    } else if (aFlag.equals("no")) {
                                        toastShort("取消关注成功");
                                        list.get(position).follow_flag = "0";
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Redraws in every case, so a row shows its updated state only after a
                        // success.
                        fansAdapter.notifyDataSetChanged();

                    }

                    public void onStopped() {
                        ydDialog.dismiss();
                    }

                });
    }

    /**
     * 用户列表适配器
     */
    class FansAdapter extends BaseAdapter {

        /**
         * The adapter reads the activity's list directly, so any change to list must be followed
         * by notifyDataSetChanged.
         */
        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            ViewHolder holder;

            // Inflates and caches the views only for a new row view; a recycled view reuses its
            // ViewHolder from the tag.
            if (convertView == null) {
                convertView = inflater.inflate(
                        R.layout.user_fans_item_layout, null);
                holder = new ViewHolder();
                holder.user_img = (ImageView) convertView
                        .findViewById(R.id.user_img);
                holder.user_name = (TextView) convertView
                        .findViewById(R.id.user_name);
                holder.user_att_btn = (Button) convertView
                        .findViewById(R.id.user_att_btn);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final UserFansBean bean = list.get(position);

            holder.user_name.setText(bean.nickname);

            // 头像
            if (bean.avatar != null && !bean.avatar.equals("")) {
                // The default avatar is set first so a recycled row does not keep showing the
                // previous user's picture while the new one loads.
                holder.user_img.setImageResource(R.drawable.avatar_default);
                imageloader.displayImage(bean.avatar, holder.user_img);

            } else {
                holder.user_img.setImageResource(R.drawable.avatar_default);
            }

            // "1" shows followed, "0" shows follow, and "2" shows mutual follow; "1" and "2" share
            // the followed background.
            if (bean.follow_flag.equals("1")) {
                holder.user_att_btn.setText("已关注");
                holder.user_att_btn
                        .setBackgroundResource(R.drawable.user_fans_alredy);
            } else if (bean.follow_flag.equals("0")) {
                holder.user_att_btn.setText("关注");
                holder.user_att_btn.setBackgroundResource(R.drawable.user_fans_no);
            } else if (bean.follow_flag.equals("2")) {
                holder.user_att_btn.setText("相互关注");
                holder.user_att_btn
                        .setBackgroundResource(R.drawable.user_fans_alredy);
            }

            // Replaced on every bind, so the listener always acts on the bean and position this
            // view now shows.
            holder.user_att_btn.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping a followed or mutual row unfollows, and tapping "0" follows; each
                    // also sends an analytics event.
                    if (bean.follow_flag.equals("1")
                            || bean.follow_flag.equals("2")) {
                        // 取消关注
                        attHttp(position, bean.id, "no");

                        EventHook.getInstance(UserFansActivity.this)
                                .sendEventMsg("取消关注用户", uid, bean.id);
                    } else if (bean.follow_flag.equals("0")) {
                        // 关注
                        attHttp(position, bean.id, "att");
                        EventHook.getInstance(UserFansActivity.this)
                                .sendEventMsg("关注用户", uid, bean.id);
                    }
                    // This redraw happens before the response arrives, so the button keeps its old
                    // label until attHttp succeeds.
                    fansAdapter.notifyDataSetChanged();
                }
            });

            // Tapping the avatar opens that user's home page, passing the row's id as "otheruid".
            holder.user_img.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // 跳转到个人主页
                    Intent intent = new Intent(UserFansActivity.this,
                            UserPerHomePageActivity.class);
                    intent.putExtra("otheruid", bean.id);
                    startActivity(intent);

                    EventHook.getInstance(UserFansActivity.this).sendEventMsg(
                            "用户主页", uid, bean.id);
                }
            });
            return convertView;
        }

        private class ViewHolder {
            ImageView user_img;
            TextView user_name;
            Button user_att_btn;
        }
    }

    /**
     * Draws the group grid and shares flags_select with the activity, so a cell's check image
     * always reflects the activity's selection array.
     */
    class RecommandDarenAdapter extends BaseAdapter {

        Context ctx;
        ArrayList<GroupDaren> darenlist;

        public RecommandDarenAdapter(Context context,
                                     ArrayList<GroupDaren> darenlist) {
            this.ctx = context;
            this.darenlist = darenlist;
            // 默认关注的分组预先选中
            for (int i = 0; i < flags_select.length && i < darenlist.size(); i++) {
                if (darenlist.get(i).default_follow_flag.equals("1")) {
                    flags_select[i] = true;
                }
            }
        }

        @Override
        public int getCount() {
            return darenlist.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the group object.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            BrandViewHolder viewHolder;
            final GroupDaren bean = darenlist.get(position);

            if (convertView == null) {
                // 重新创建
                convertView = LayoutInflater.from(ctx).inflate(
                        R.layout.daren_group_grid_item, null);
                viewHolder = new BrandViewHolder();
                viewHolder.username = (TextView) convertView
                        .findViewById(R.id.darengrid_item_username);

                viewHolder.avatar = (ImageView) convertView
                        .findViewById(R.id.darengridview_item_user_img);

                viewHolder.hasnew = (ImageView) convertView
                        .findViewById(R.id.daren_new_grid);

                convertView.setTag(viewHolder);
            } else {
                viewHolder = (BrandViewHolder) convertView.getTag();
            }

            // A name longer than six characters is cut to its first five; for example, an
            // eight-character name shows five characters, while a six-character name shows whole.
            if (bean.group_name.length() > 6) {
                viewHolder.username.setText(bean.group_name.substring(0, 5));
            } else {
                viewHolder.username.setText(bean.group_name);
            }
            imageloader.displayImage(bean.group_logo, viewHolder.avatar,
                    optionsAvatar);

            // An unchecked slot shows the unselected image and a checked slot shows the selected
            // one.
            if (!flags_select[position]) {
                viewHolder.hasnew
                        .setBackgroundResource(R.drawable.weixuanze);
            } else {
                viewHolder.hasnew.setBackgroundResource(R.drawable.xuanze);
            }

            return convertView;
        }

    }

    // 推荐分组条目缓存类
    class BrandViewHolder {

        TextView username;

        ImageView avatar;

        ImageView hasnew;

        ImageView yuanhuan;

        Button user_att_btn;
        TextView usersigh;

    }

    @Override
    protected void onDestroy() {
        // Cancels the latest list and follow requests when the screen is destroyed.
        if (loadHandler != null) {
            loadHandler.cancel();
        }
        if (attHandler != null) {
            attHandler.cancel();
        }
        super.onDestroy();
    }
}
