/*
 * Shows a paged, pull-to-refresh list of articles for a search keyword and lets the user like,
 * favourite, comment on, forward, share or delete articles and follow their authors from each row.
 * loadArticals builds the request URL from the current list size, the keyword and the login state,
 * and its callback replaces or extends the articals list that BeautyListAdapter renders. Click
 * handlers bound in getView call back into the activity's request methods, and their callbacks
 * update the article beans, the tapped row's views and the adapter. Likes from users who are not
 * logged in are kept in a local SQLite table that each row bind reads back. WeChat share results
 * are sent through a main-looper Handler, which shows toasts and reports successful shares to the
 * server.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.ant.liao.GifView;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshBase;
import com.bbdtek.android.common.views.pulltorefresh.PullToRefreshListView;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalCategoryBean;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.share.common.MakeupShareContentCustomizeCallback;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.activity.JifenRule;
import com.zalnelix.phone.android.makeupsecond.user.activity.MyLuckyColorActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserLoginActivity;
import com.zalnelix.phone.android.makeupsecond.user.activity.UserPerHomePageActivity;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticalSearchArticalNew extends BaseActivity {
    /**
     * Pull-to-refresh list that hosts every article row; ViewUtils.inject fills it in onCreate, so
     * it is null before that call.
     */
    @ViewInject(R.id.article_list)
    PullToRefreshListView article_list;
    private ImageLoader imageloader;

    /**
     * Loading overlay, made visible only while a refresh request (not a page append) is in flight
     * and hidden again on success or failure.
     */
    @ViewInject(R.id.loading_layout)
    private LinearLayout loadingLayout;

    private BitmapUtils butils;
    /**
     * Index into articalCates used by the current load; index 0 is the catch-all entry added by
     * the instance initializer and adds no category filter to the URL.
     */
    private int currentCateIndex = 0;
    /**
     * True from a list request's onStart until its success or failure callback; pull-up paging is
     * ignored while it is set.
     */
    private boolean isloading = false;
    /**
     * Set when a page comes back empty after rows already exist, and reset by every new request's
     * onStart.
     */
    private boolean isover = false;
    /**
     * Number of rows asked for per request, sent as the row parameter; with 5 the offsets go 0, 5,
     * 10 and so on.
     */
    private int PageSize = 5;
    /**
     * Confirmation dialog for deleting one's own article; a new instance is created on each delete
     * tap and kept here so its button listeners can dismiss it.
     */
    CommonDialog confirmDialog;
    /**
     * Progress dialog for follow requests, recreated on every attHttp call.
     */
    CommonDialog attDialog;
    /**
     * Progress dialog shown while a delete request runs; created once in onCreate because the
     * delete callbacks and the follow success callback dismiss it.
     */
    CommonDialog ydDialog;
    /**
     * Cleared in onStart of a favourite request and set again on success or failure, so taps on a
     * favourite button are ignored until the previous favourite request has answered.
     */
    boolean canZan = true;
    /**
     * Same guard for delete requests: the delete button does nothing while canDel is false.
     */
    boolean canDel = true;
    /**
     * Same guard for logged-in like requests made through doLike.
     */
    boolean canLike = true;

    /**
     * Read from the launching intent's discovery extra in onCreate.
     */
    private String discovery = null;
    /**
     * Search text from the launching intent; when it is non-empty the search endpoint replaces the
     * homepage endpoint in loadArticals, and it is also the screen title.
     */
    private String keyword = null;
    public BeautyListAdapter listAdapter;
    /**
     * Category list: starts with the single all() entry, and parseResult appends the server's
     * categories only while it still holds at most one entry, so they are added once per activity.
     */
    private List<ArticalCategoryBean> articalCates = new LinkedList<ArticalCategoryBean>();
    /**
     * The same list instance is handed to the adapter, so every change to it must be followed by
     * notifyDataSetChanged for the list view to match.
     */
    public List<ArticalBean> articals = new ArrayList<ArticalBean>();
    /**
     * Handle reused by the not-logged-in like callbacks; each callback reopens the database and
     * assigns it here.
     */
    SQLiteDatabase sdb;
    /**
     * Local table of likes made without login, keyed by artical_id with columns isZan (1 liked, 0
     * not) and count_like.
     */
    private static final String TABEL_NAME = "unloginzan";
    /**
     * Image options for author avatars: default avatar while loading, cached in memory and on
     * disk.
     */
    private DisplayImageOptions optionsAvatar;
    @ViewInject(R.id.title_txt)
    TextView title_txt;
    /**
     * Static, so the values read in onCreate are shared by every instance of this activity.
     */
    private static String tag;
    private static String uID;
    boolean isUnloginCancel = false;

    {
        articalCates.add(ArticalCategoryBean.all());
    }

    /**
     * Request code for the login screen opened by requestLogin.
     */
    private static final int REQUEST_CODE_LOGIN = 1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_search_artical1);

        // Has to run after setContentView, because it resolves the @ViewInject fields from the
        // inflated layout and title_txt and article_list are used right after.
        ViewUtils.inject(this);
        imageloader = ImageLoader.getInstance();
        // RGB_565 keeps two bytes per pixel instead of four, halving bitmap memory for avatars;
        // EXACTLY scales the decoded image to the target view size.
        this.optionsAvatar = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_default).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        discovery = getIntent().getStringExtra("discovery");
        // The stored user id, or an empty string when nobody has logged in.
        uID = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
        tag = getIntent().getStringExtra("tag");
        keyword = getIntent().getStringExtra("keyword");
        title_txt.setText(keyword);
        // Created here, before any request, because delArticle's callbacks and attHttp's success
        // callback call dismiss on it.
        ydDialog = new CommonDialog(this);
        initTitle();
        initView();

        // First load uses category 0 with refresh true, so the offset is 0 and the loading overlay
        // appears.
        loadArticals(0, true);
    }

    /**
     * Wires the back icon to close this screen.
     */
    private void initTitle() {
        ImageButton back = (ImageButton) findViewById(R.id.icon_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView() {
        // Pauses image loading while the list scrolls and flings and resumes when it settles, so
        // fast scrolling does not start downloads for rows that pass by.
        article_list.setOnScrollListener(new PauseOnScrollListener(imageloader, true, true));
        // BOTH enables pulling down to reload from the start and pulling up to load the next page.
        article_list.setMode(PullToRefreshBase.Mode.BOTH);
        // The adapter receives the activity's articals list itself, not a copy, so loadArticals
        // and the like/favourite callbacks change what it shows.
        listAdapter = new BeautyListAdapter(articals);
        article_list.setAdapter(listAdapter);
        article_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always reloads from offset 0, even while another request runs;
                // loadArticals cancels the running one first.
                loadArticals(currentCateIndex, true);

            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up while a request is running starts no second page request.
                if (!isloading) {
                    loadArticals(currentCateIndex, false);

                }
            }
        });

        article_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The adapter's getItem returns the ArticalBean at that position, so the cast
                // matches the list's data; the detail screen receives only the article id.
                Object data = adapterView.getItemAtPosition(position);
                ArticalBean artical = (ArticalBean) data;

                Intent intent = new Intent(getApplicationContext(), ArticalDetailActivity.class);
                intent.putExtra("aid", artical.getId());
                startActivity(intent);
            }
        });
    }

    /**
     * Requests one page of articles and, on success, either replaces the list (refresh true) or
     * appends to it; index picks the category filter and becomes currentCateIndex.
     */
    public void loadArticals(int index, final boolean refresh) {
        // Only one list request is kept alive: cancelling the previous one stops its late callback
        // from clearing or appending to the list after this newer request.
        if (httpHandler != null) {
            httpHandler.cancel(true);
        }
        currentCateIndex = index;
        HttpUtils http = new HttpUtils(30000);

        // Paging is by offset: with 10 rows loaded and refresh false, start is 10 and row is 5,
        // asking for items 10 to 14; a refresh forces start back to 0.
        int start = articals.size();

        if (refresh) {
            start = 0;
        }
        String url = "http://api.makeup.example/new/api/index.php/homepage_api/index?start={0}&row={1}";
        url = MessageFormat.format(url, start, PageSize);
        // Only a real category (index above 0) filters the homepage request; the category whose
        // name equals the hot-recommendation label sorts by hot instead of sending a cate_id.
        if (currentCateIndex > 0) {
            if ("热门推荐".equals(articalCates.get(currentCateIndex).getCateName())) {
                url += "&order=hot";
            } else {
                url += "&cate_id=" + articalCates.get(currentCateIndex).getCateId();
            }
        }
        // A non-empty keyword discards the homepage URL built above, including any category
        // filter, and builds the search URL with the same start and row plus the URL-encoded
        // keyword.
        if (keyword != null && !"".equals(keyword)) {
            url = "http://api.makeup.example/new/api/index.php/search_api/article_search?start={0}&row={1}";
            url = MessageFormat.format(url, start, PageSize);
            url += "&keyword=" + StringUtil.urlencode(keyword);
        }
        // With a logged-in user the uid is added so the server can return per-user flags such as
        // is_like and the favourite state that getView reads.
        if (UserService.getService().isLogin(getApplicationContext())) {
            url += "&uid=" + UserService.getService().getCurrentUid(getApplicationContext());
        }
        // The version parameter is appended last, after every other query part.
        url = StringUtil.addUrlVersion(getApplicationContext(), url);

        httpHandler = http.send(HttpRequest.HttpMethod.GET,
                url,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        // A failed request leaves the list untouched; only the loading state, the
                        // overlay and the pull indicator are reset.
                        Logger.e(arg1, error);
                        isloading = false;
                        loadingLayout.setVisibility(View.GONE);
                        article_list.onRefreshComplete();
                    }

                    @Override
                    public void onStart() {
                        super.onStart();
                        isloading = true;
                        // Every new request clears the end-of-list flag before it knows the
                        // result.
                        isover = false;
                        if (refresh) {
                            // Paging requests rely on the pull-to-refresh footer instead of the
                            // full overlay.
                            loadingLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> result) {
                        isloading = false;
                        loadingLayout.setVisibility(View.GONE);
                        // Old rows are cleared only once the response arrives, so a failed refresh
                        // keeps the previous list on screen.
                        if (refresh) {
                            articals.clear();
                            listAdapter.notifyDataSetChanged();
                        }
                        // An empty body adds nothing; after a refresh that leaves the list empty.
                        if (result.result != null && !"".equals(result.result)) {

                            List<ArticalBean> templist = parseResult(result.result);
                            // parseResult returns null for a noresult body, a code of -1 or a
                            // missing article_list, and an empty list when Gson fails, so all of
                            // these take the else branch.
                            if (templist != null && templist.size() > 0) {
                                articals.addAll(templist);
                                listAdapter.notifyDataSetChanged();
                            } else {
                                // An empty page after rows already exist marks the end of the list
                                // and shows a toast; with no rows at all, such as a search with no
                                // hits, nothing is shown.
                                if (articals.size() != 0) {
                                    isover = true;
                                    MUToast.makeText(ArticalSearchArticalNew.this, "已无更多数据", 1000).show();
                                }
                            }

                        }
                        // Called on every success path so the pull indicator stops whether or not
                        // rows were added.
                        article_list.onRefreshComplete();

                    }
                });

    }

    /**
     * Turns a response body into article beans and, as a side effect, fills articalCates once.
     * Returns null when the body is null or trims to noresult, when code is -1, or when
     * article_list is absent; returns an empty list when article_list cannot be mapped to
     * ArticalBean.
     */
    ArrayList<ArticalBean> parseResult(String result) {
        ArrayList<ArticalBean> list = null;

        if (result != null && !result.trim().equals("noresult")) {
            JSONObject jsons = null;
            String data = null;
            String cateData = null;
            try {
                // Bad JSON, or a missing code or data key, throws JSONException, which is only
                // printed; data then stays null and the method returns null.
                jsons = new JSONObject(result);

                String code = jsons.getString("code");
                if (code.equals("-1")) {
                    return null;
                }
                JSONObject dataObj = jsons.getJSONObject("data");
                // The has checks let either array be absent without throwing, so a page can carry
                // categories, articles, both or neither.
                if (dataObj.has("article_cate_list")) {
                    cateData = jsons.getJSONObject("data").getJSONArray("article_cate_list").toString();
                }
                if (dataObj.has("article_list")) {
                    data = jsons.getJSONObject("data").getJSONArray("article_list").toString();
                }
            } catch (JSONException e) {

                e.printStackTrace();
            }

            Gson gson = new Gson();

            // Categories are taken only while the list holds just the all() entry, so later pages
            // and refreshes that repeat article_cate_list do not duplicate them.
            if (cateData != null && !cateData.equals("") && articalCates.size() <= 1) {
                try {
                    ArticalCategoryBean[] cates = gson.fromJson(cateData, ArticalCategoryBean[].class);
                    if (articalCates.size() <= 1) {
                        articalCates.addAll(Arrays.asList(cates));
                    }
                } catch (Throwable e) {
                    Log.e("beautyactivity", "解析文章分类出错", e);
                }
            }

            // Both must be set: jsons proves the body parsed, data proves article_list was
            // present.
            if (jsons != null && data != null) {
                list = new ArrayList<ArticalBean>();
                try {
                    // If Gson throws, list stays empty rather than null, so loadArticals treats it
                    // like an empty page.
                    ArticalBean[] temp = gson.fromJson(data, ArticalBean[].class);
                    list.addAll(Arrays.asList(temp));
                } catch (Throwable e) {
                    Log.e("beautyactivity", "解析文章列表出错", e);
                }
            }

        }
        return list;
    }

    /**
     * Converts dp to pixels with rounding half away from zero: 10 dp at density 1.5 gives 15 + 0.5
     * = 15.5, cast to 15; -3 dp gives -4.5 - 0.5 = -5.0, cast to -5.
     */
    private int convertDipOrPx(Context context, int dip) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dip * density + (dip >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Opens the login screen for a result tagged with REQUEST_CODE_LOGIN; callers return without
     * performing the action that needed a login.
     */
    private void requestLogin() {
        Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
        return;
    }

    /**
     * Shows short toasts through MUToast with the application context, so they do not depend on
     * this activity's window.
     */
    @Override
    public void toastShort(CharSequence msg) {
        MUToast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Asks the server to delete article aid on behalf of the inherited uid, shows ydDialog while
     * the request runs, then reloads the list from the first page.
     */
    public void delArticle(String aid) {

        String url = "http://api.makeup.example/new/api/index.php/article_api/del_my_article?article_id={0}&uid={1}";

        try {
            // aid and uid are URL-encoded as UTF-8, and null becomes an empty string; Java always
            // supports UTF-8, so the catch block is not reached for that charset.
            url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HttpUtils http = new HttpUtils(20000);
        // A cache expiry of 0 makes xUtils send this GET to the server instead of answering from
        // its HTTP cache.
        http.configDefaultHttpCacheExpiry(0);

        url = StringUtil.addUrlVersion(getApplicationContext(), url);

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String arg1) {
                canDel = true;
                ydDialog.dismiss();
            }

            @Override
            public void onStart() {
                // canDel is cleared first so the delete button ignores taps until this request
                // finishes.
                canDel = false;
                ydDialog.show();
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {
                ydDialog.dismiss();
                canDel = true;
                if (result.result != null) {

                    JSONObject jsons;
                    try {
                        jsons = new JSONObject(result.result);
                        String code = jsons.getString("code");
                        // Only a code of -1 counts as failure; any other code is treated as
                        // success and logged as an analytics event with uid and aid.
                        if (code.equals("-1")) {
                            MUToast.makeText(getApplicationContext(), "删除失败", Toast.LENGTH_SHORT).show();
                        } else {
                            EventHook.getInstance(getApplicationContext()).sendEventMsg("删除我的文章", uid, aid);

                        }
                        // The reload runs after either outcome, with refresh true, which restarts
                        // from offset 0 and cancels any list request still running; a JSON error
                        // skips it.
                        loadArticals(currentCateIndex, true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }


    /**
     * Without login it opens the login screen; otherwise it opens the detail screen for the
     * article at position with its comment area shown, where zhuanfa true asks for a forward.
     */
    public void doComment(View v, int position, boolean zhuanfa) {
        if (!UserService.getService().isLogin(getApplicationContext())) {
            requestLogin();
        } else {
            ArticalBean artical = articals.get(position);

            Intent intent = new Intent(getApplicationContext(), ArticalDetailActivity.class);
            intent.putExtra("aid", artical.getId());
            intent.putExtra("zhuanfa", zhuanfa);
            intent.putExtra("showCommentLayout", true);
            startActivity(intent);
        }
    }

    /**
     * Needs a login like the other actions; otherwise it prepares ShareSDK with single sign-on for
     * Sina Weibo and shows the one-key share panel filled from the article at position.
     */
    public void doShare(View v, int position) {

        ArticalBean artical = articals.get(position);
        if (!UserService.getService().isLogin(getApplicationContext())) {
            requestLogin();
        } else {
            ShareSDK.initSDK(getApplicationContext());
            Platform plat = ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
            plat.SSOSetting(true);

            OnekeyShare oks = new OnekeyShare();
            oks.setAddress(artical.getTitle() + "---" + artical.getId());
            oks.setTitle(artical.getTitle());
            oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));

            // Shares the full image unless its URL is exactly empty, then the left half image; a
            // null full image URL is passed on as null.
            oks.setImageUrl("".equals(artical.getImgFull()) ? artical.getImgHalfLeft() : artical.getImgFull());

            // The shared link is the download URL prefix followed by the article id.
            oks.setUrl(ActivityUtil.makeupDownloadUrl + artical.getId());
            oks.setText("我在化妆宝典APP看到《" + artical.getTitle() + "》的文章，快来看看吧!");
            oks.setFlag("artical");
            // The callback carries title and id so that WeChat results can be toasted and reported
            // to the server through the handler.
            oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical.getId()));
            oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());
            oks.show(getApplicationContext());
        }
    }

    /**
     * Toggles the logged-in user's like on article aid; the server decides the direction and
     * reports it in last_operate_type. view is the row's like layout, used to update its count and
     * icon directly.
     */
    public void doLike(final View view, String aid, final int listPosition) {
        String url = HttpURLString.ARTICLE_ZAN;
        try {
            // ARTICLE_ZAN is formatted with the encoded aid and uid as arguments {0} and {1}; null
            // values become empty strings.
            url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = StringUtil.addUrlVersion(getApplicationContext(), url);

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String arg1) {
                canLike = true;
            }

            @Override
            public void onStart() {
                canLike = false;
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {

                canLike = true;
                if (result.result != null) {

                    JSONObject jsons;
                    try {
                        jsons = new JSONObject(result.result);
                        String code = jsons.getString("code");
                        // A code of -1 ends the callback silently, leaving the row and the bean
                        // unchanged.
                        if (code.equals("-1")) {
                            return;
                        }
                        JSONObject jsons1 = jsons.getJSONObject("data");
                        if (jsons1 != null) {

                            String last_operate_type = jsons1.getString("last_operate_type");
                            // view is the like layout passed from getView, so these lookups find
                            // that row's count text and like icon.
                            TextView item_zan_count = (TextView) view.findViewById(R.id.item_zan_count);
                            item_zan_count.setText(jsons1.getString("count_like"));
                            ImageView img = (ImageView) view.findViewById(R.id.item_img_zan);

                            // The bean is updated as well so the next bind of this row shows the
                            // same count and icon that were just set on the view.
                            articals.get(listPosition).count_like = jsons1.getString("count_like");

                            // add_like means the article is now liked; any other value is treated
                            // as an unlike, which resets is_like to 0 and the icon to zan_no.
                            if ("add_like".equals(last_operate_type)) {
                                EventHook.getInstance(getApplicationContext()).sendEventMsg("文章赞", uid, jsons1.getString("article_id"));

                                articals.get(listPosition).getUserFlag().is_like = "1";
                                img.setImageResource(R.drawable.zan);

                            } else {
                                EventHook.getInstance(getApplicationContext()).sendEventMsg("文章取消赞", uid, jsons1.getString("article_id"));
                                articals.get(listPosition).getUserFlag().is_like = "0";
                                img.setImageResource(R.drawable.zan_no);
                            }
                            listAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Toggles the logged-in user's favourite on article aid, following the same pattern as doLike
     * but guarded by canZan and reading count_favor and add_favor.
     */
    public void doFavor2(final View view, String aid, final int listPosition) {

        String url = HttpURLString.INDEX_ART_FAV;
        try {
            url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }

        HttpUtils http = new HttpUtils(20000);
        // Both the current and the default cache expiry are set to 0, so neither this request nor
        // later ones on this instance are served from the HTTP cache.
        http.configCurrentHttpCacheExpiry(0);
        http.configDefaultHttpCacheExpiry(0);
        url = StringUtil.addUrlVersion(getApplicationContext(), url);

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String arg1) {
                canZan = true;
            }

            @Override
            public void onStart() {
                canZan = false;
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {

                canZan = true;
                if (result.result != null) {

                    JSONObject jsons;
                    try {
                        jsons = new JSONObject(result.result);
                        String code = jsons.getString("code");
                        if (code.equals("-1")) {
                            return;
                        }
                        JSONObject jsons1 = jsons.getJSONObject("data");
                        if (jsons1 != null) {

                            String last_operate_type = jsons1.getString("last_operate_type");
                            TextView item_favor_count = (TextView) view.findViewById(R.id.item_favor_count);
                            item_favor_count.setText(jsons1.getString("count_favor"));
                            ImageView img = (ImageView) view.findViewById(R.id.item_img_favor);

                            articals.get(listPosition).setFavorCount(jsons1.getString("count_favor"));
                            // add_favor means the article is now a favourite; any other value
                            // marks it as not favourite and shows the empty heart.
                            if ("add_favor".equals(last_operate_type)) {
                                EventHook.getInstance(getApplicationContext()).sendEventMsg("文章添加收藏", uid, jsons1.getString("article_id"));
                                articals.get(listPosition).getUserFlag().setFavor(true);
                                img.setImageResource(R.drawable.heart_icon);

                            } else {
                                EventHook.getInstance(getApplicationContext()).sendEventMsg("文章取消收藏", uid, jsons1.getString("article_id"));
                                articals.get(listPosition).getUserFlag().setFavor(false);
                                img.setImageResource(R.drawable.heart_no_icon);
                            }


                            // Rebinding through the adapter makes the row match the bean even if
                            // the view passed in has been recycled for another article meanwhile.
                            listAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

            }
        });
    }

    /**
     * Records a like from a user who is not logged in: the server updates its count, then the
     * local table gets a row for aid with isZan and the returned count_like, inserting when none
     * exists and updating otherwise. getView reads this table back for users without a login.
     */
    public void doUnLoginLike(String aid, final int isZan) {

        String url = HttpURLString.ARTICLE_UNLOGIN_ZAN;
        // Final copy of aid so the anonymous callback can use it in the query and the stored
        // values.
        final String tempAid = aid;
        try {
            url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = StringUtil.addUrlVersion(getApplicationContext(), url);

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String arg1) {
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {


                // The database is opened in the callback itself, named mydb at version 1, the same
                // name and version used by getView and the like tap handler.
                MyDBHelper mdb = new MyDBHelper(getApplicationContext(), "mydb", null, 1);
                sdb = mdb.getWritableDatabase();
                JSONObject jsons;
                try {
                    jsons = new JSONObject(result.result);
                    String code = jsons.getString("code");
                    // data is read before code is checked, so a body without a data object throws
                    // JSONException here and is only printed.
                    JSONObject jsons1 = jsons.getJSONObject("data");
                    if (code.equals("-1")) {
                        return;
                    }
                    // The article id is passed as a bound argument rather than spliced into the
                    // SQL text.
                    Cursor cu = sdb.rawQuery("select * from " + TABEL_NAME + " where artical_id=?", new String[]{tempAid});

                    // insert a new local like record, or update the existing one
                    if (!cu.moveToFirst()) {
                        ContentValues cv = new ContentValues();
                        cv.put("artical_id", tempAid);
                        cv.put("isZan", isZan);
                        cv.put("count_like", jsons1.getString("count_like"));
                        sdb.insert(TABEL_NAME, null, cv);
                        // Rebinding makes getView read the new record, so the like icon and count
                        // change without another server round trip.
                        listAdapter.refresh();
                    } else {
                        ContentValues cv = new ContentValues();
                        cv.put("artical_id", tempAid);
                        cv.put("isZan", isZan);
                        cv.put("count_like", jsons1.getString("count_like"));
                        sdb.update(TABEL_NAME, cv, "artical_id=?", new String[]{tempAid});
                        listAdapter.refresh();
                    }
                    cu.close();
                    sdb.close();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Reverses a like made without login: calls the cancel endpoint and, unless the code is -1,
     * updates the existing local record with isZan (0 from the caller) and the server's new
     * count_like. It only updates, never inserts, because the caller takes this path only when a
     * record with isZan 1 already exists.
     */
    public void CancelUnLoginLike(String aid, final int isZan) {

        String url = HttpURLString.ARTICLE_UNLOGIN_CANCELZAN;
        final String tempAid = aid;
        try {
            url = MessageFormat.format(url, aid == null ? "" : URLEncoder.encode(aid, "UTF-8"), uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        }
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = StringUtil.addUrlVersion(getApplicationContext(), url);

        http.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {

            @Override
            public void onFailure(HttpException error, String arg1) {
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(ResponseInfo<String> result) {

                MyDBHelper mdb = new MyDBHelper(getApplicationContext(), "mydb", null, 1);
                sdb = mdb.getWritableDatabase();
                JSONObject jsons;
                try {
                    jsons = new JSONObject(result.result);
                    String code = jsons.getString("code");
                    JSONObject jsons1 = jsons.getJSONObject("data");
                    // Any code other than -1 counts as success and updates the stored row.
                    if (!code.equals("-1")) {
                        ContentValues cv = new ContentValues();
                        cv.put("artical_id", tempAid);
                        cv.put("isZan", isZan);
                        cv.put("count_like", jsons1.getString("count_like"));
                        sdb.update(TABEL_NAME, cv, "artical_id=?", new String[]{tempAid});
                        listAdapter.refresh();
                        sdb.close();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The list is rebound whatever the code, so rows always reflect what the table now
                // holds.
                listAdapter.refresh();
                sdb.close();
            }
        });
    }

    /**
     * Binds ArticalBean rows to home_beauty_list_item views through cached ViewHolders, and wires
     * each row's buttons to the activity's request methods. The list it holds is the activity's
     * articals instance, so it sees every change made there.
     */
    public class BeautyListAdapter extends BaseAdapter {
        private DisplayImageOptions optionsUser;
        private DisplayImageOptions optionsHalf;
        private DisplayImageOptions optionsFull;

        private List<ArticalBean> article;

        /**
         * Image height in pixels read from the makeup_beautylist_img_height dimension resource.
         */
        int fullImgHieght = 0;

        BeautyListAdapter(List<ArticalBean> article) {
            this.article = article;
            WindowManager manager = getWindowManager();

            fullImgHieght = getResources().getDimensionPixelSize(R.dimen.makeup_beautylist_img_height);

            // The three option sets differ only in the decode width: full and user images use the
            // display width and half images half of it, so on a 1080-pixel display halves decode
            // at 540.
            this.optionsFull = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY).setInputWidth(manager.getDefaultDisplay().getWidth()).build();
            this.optionsHalf = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY).setInputWidth(manager.getDefaultDisplay().getWidth() / 2).build();
            this.optionsUser = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no).cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY).setInputWidth(manager.getDefaultDisplay().getWidth()).build();

        }

        @Override
        public int getCount() {
            return article.size();
        }

        @Override
        public Object getItem(int position) {
            return article.get(position);
        }

        /**
         * Returns the position rather than an article id; clicks look the bean up through getItem
         * instead.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Lets the database callbacks rebind the rows after they change the like table.
         */
        public void refresh() {
            notifyDataSetChanged();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A fresh row is inflated and all its views looked up once; the holder is stored as
            // the tag, so recycled rows skip findViewById.
            if (convertView == null) {

                holder = new ViewHolder();
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.home_beauty_list_item, null);
                holder.authorAvatar = (ImageView) convertView.findViewById(R.id.item_author_avatar);
                holder.user_layout = (LinearLayout) convertView.findViewById(R.id.user_layout);
                holder.authorView = (TextView) convertView.findViewById(R.id.item_author);
                holder.addTimeView = (TextView) convertView.findViewById(R.id.item_time);
                holder.item_author_city = (TextView) convertView.findViewById(R.id.item_author_city);
                holder.item_fwd = (TextView) convertView.findViewById(R.id.item_fwd);
                holder.imgsLayout = (LinearLayout) convertView.findViewById(R.id.item_ll_imgs);
                holder.item_del = (TextView) convertView.findViewById(R.id.item_del);
                holder.imgLeft = (ImageView) convertView.findViewById(R.id.item_img_left);
                holder.load_image_left = (GifView) convertView.findViewById(R.id.load_image_left);
                holder.load_image_left.setGifImage(R.drawable.anim);
                // Each image view carries its loading GIF as its tag; the load-complete listeners
                // below read that tag to hide the GIF once the bitmap arrives.
                holder.imgLeft.setTag(holder.load_image_left);
                holder.imgRight = (ImageView) convertView.findViewById(R.id.item_img_right);
                holder.load_image_right = (GifView) convertView.findViewById(R.id.load_image_right);
                holder.load_image_right.setGifImage(R.drawable.anim);
                holder.imgRight.setTag(holder.load_image_right);
                holder.imgFull = (ImageView) convertView.findViewById(R.id.item_img_full);
                holder.item_img_play_btn = (ImageView) convertView.findViewById(R.id.item_img_play_btn);
                holder.full_framelayout = (FrameLayout) convertView.findViewById(R.id.full_framelayouts);
                holder.fl_left = (FrameLayout) convertView.findViewById(R.id.fl_left);
                holder.fl_right = (FrameLayout) convertView.findViewById(R.id.fl_right);
                holder.load_image_full = (GifView) convertView.findViewById(R.id.load_image_full);
                holder.load_image_full.setGifImage(R.drawable.anim);
                holder.imgFull.setTag(holder.load_image_full);
                convertView.setTag(holder);

                holder.titleView = (TextView) convertView.findViewById(R.id.item_title);
                holder.favorView = (TextView) convertView.findViewById(R.id.item_favor_count);
                holder.imgFavor = (ImageView) convertView.findViewById(R.id.item_img_favor);

                holder.item_zan_count = (TextView) convertView.findViewById(R.id.item_zan_count);
                holder.item_img_zan = (ImageView) convertView.findViewById(R.id.item_img_zan);
                holder.item_zan_ll = (LinearLayout) convertView.findViewById(R.id.item_zan_ll);


                holder.shareView = (TextView) convertView.findViewById(R.id.item_share_count);
                holder.favorLayout = (LinearLayout) convertView.findViewById(R.id.item_favor_ll);
                holder.img_layout = (RelativeLayout) convertView.findViewById(R.id.img_layout);
                holder.commentLayout = (LinearLayout) convertView.findViewById(R.id.comment_layout);
                holder.shareLayout = (LinearLayout) convertView.findViewById(R.id.item_share_ll);
                holder.item_gone = (LinearLayout) convertView.findViewById(R.id.item_gone);
                holder.fenxiang_layout = (LinearLayout) convertView.findViewById(R.id.fenxiang_layout);
                holder.zhuanfa_layout = (LinearLayout) convertView.findViewById(R.id.zhuanfa_layout);
                holder.title_layout = (LinearLayout) convertView.findViewById(R.id.title_layout);
                holder.attention_item = (Button) convertView.findViewById(R.id.attention_item);
                holder.att_linear= (LinearLayout) convertView.findViewById(R.id.att_linear);
                holder.add_img= (ImageView) convertView.findViewById(R.id.add_icon);
                holder.tagNameTv = (TextView) convertView.findViewById(R.id.tag_name);
                holder.liulan_textview = (TextView) convertView.findViewById(R.id.liulan_textview);
                holder.signature_textView = (TextView) convertView.findViewById(R.id.signature_textView);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Rows are recycled, so every visibility and text that an article may change is set
            // again below; skipping a reset would show a previous article's state.
            final ArticalBean artical = article.get(position);
            // Uses the view count the server sent as is.
            holder.liulan_textview.setText("浏览 "+artical.count_view);
            if (artical.getAuthor() != null) {
                holder.item_author_city.setText(artical.getAuthor().local_city_name);
                holder.signature_textView.setText(artical.getAuthor().signature);
                holder.addTimeView.setText(artical.getAuthor().elf_grade_name);
            }
            // The grade text opens the points-rule screen.
            holder.addTimeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), JifenRule.class);
                    startActivity(intent);
                }
            });
            // Default state before per-article choices: tag, share panel, delete/colour label and
            // follow controls hidden; loading GIFs and title shown.
            holder.tagNameTv.setVisibility(View.GONE);
            holder.item_gone.setVisibility(View.GONE);
            holder.item_del.setVisibility(View.GONE);
            holder.attention_item.setVisibility(View.GONE);
            holder.att_linear.setVisibility(View.GONE);
            holder.add_img.setVisibility(View.GONE);
            holder.load_image_full.setVisibility(View.VISIBLE);
            holder.load_image_left.setVisibility(View.VISIBLE);
            holder.load_image_right.setVisibility(View.VISIBLE);
            holder.title_layout.setVisibility(View.VISIBLE);
            // The user id is re-read from preferences on every bind, since it decides between
            // delete and follow and between server and local like state.
            uid = PreferenceUtil.getAgency(ArticalSearchArticalNew.this).getShared(ArticalSearchArticalNew.this, "login_userid", "");
            // The tag label appears only when the author has a non-empty tag_name.
            if (artical.getAuthor() != null && artical.getAuthor().tag_name != null && !"".equals(artical.getAuthor().tag_name)) {
                holder.tagNameTv.setText(artical.getAuthor().tag_name);
                holder.tagNameTv.setVisibility(View.VISIBLE);
            } else {
                holder.tagNameTv.setVisibility(View.GONE);
            }
            // Tapping the avatar opens the author's home page; rows without an author ignore the
            // tap.
            holder.authorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (artical.getAuthor() != null) {
                        Intent intent = new Intent(getApplicationContext(), UserPerHomePageActivity.class);
                        intent.putExtra("otheruid", artical.getAuthor().getUid());
                        startActivity(intent);
                    }

                }
            });
            // The whole user area opens the same home page as the avatar.
            holder.user_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (artical.getAuthor() != null) {
                        Intent intent = new Intent(getApplicationContext(), UserPerHomePageActivity.class);
                        intent.putExtra("otheruid", artical.getAuthor().getUid());
                        startActivity(intent);
                    }

                }
            });
            // For the user's own article item_del becomes a delete button; for anyone else it
            // shows the author's colour name and opens the lucky-colour screen.
            if (artical.author != null && artical.author.getUid() != null) {
                if (artical.author.getUid().equals(uid)) {
                    holder.item_del.setText("删除");
                    holder.item_del.setVisibility(View.VISIBLE);
                    holder.attention_item.setVisibility(View.GONE);
                    holder.att_linear.setVisibility(View.GONE);
                    holder.add_img.setVisibility(View.GONE);
                    holder.item_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // canDel blocks a new delete while one is running, and the login is
                            // checked again at tap time because it may have changed since the
                            // bind.
                            if (canDel) {
                                uid = PreferenceUtil.getAgency(ArticalSearchArticalNew.this).getShared(ArticalSearchArticalNew.this, "login_userid", "");
                                if (uid == null || "".equals(uid)) {
                                    Intent intent = new Intent(getApplicationContext(), UserLoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    confirmDialog = new CommonDialog(getApplicationContext());
                                    confirmDialog.setTitle("提示");
                                    confirmDialog.setMessage("确定删除?");
                                    confirmDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            confirmDialog.dismiss();
                                        }
                                    });
                                    confirmDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            confirmDialog.dismiss();
                                            // The delete request is sent only from the positive
                                            // button, after the dialog closes.
                                            delArticle(artical.getId());
                                        }
                                    });
                                    confirmDialog.show();
                                }
                            }
                        }
                    });
                } else {
                    holder.item_del.setText(artical.getAuthor().color_name);
                    holder.item_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(getApplicationContext(), MyLuckyColorActivity.class);
                            intent.putExtra("color_seq", artical.getAuthor().elf_color_seq);
                            intent.putExtra("flag", "friend");
                            startActivity(intent);
                        }
                    });
                    // The follow button appears only when follow_flag is 0 and the user is logged
                    // in; it then hides the colour label and grade to make room. Not logged in, or
                    // already following, shows those two instead.
                    if (artical.author != null && artical.author.getFollow_flag() != null) {
                        if (artical.author.getFollow_flag().equals("0")) {
                            if (UserService.getService().isLogin(getApplicationContext())){
                                holder.att_linear.setVisibility(View.VISIBLE);
                                holder.add_img.setVisibility(View.VISIBLE);
                                holder.attention_item.setVisibility(View.VISIBLE);
                                holder.item_del.setVisibility(View.GONE);
                                holder.addTimeView.setVisibility(View.GONE);
                            }else {
                                holder.att_linear.setVisibility(View.GONE);
                                holder.add_img.setVisibility(View.GONE);
                                holder.attention_item.setVisibility(View.GONE);
                                holder.item_del.setVisibility(View.VISIBLE);
                                holder.addTimeView.setVisibility(View.VISIBLE);
                            }


                            // Final copy of the holder for use inside the click listener.
                            final ViewHolder holder1 = holder;
                            holder.attention_item.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // attHttp hides the button and sets follow_flag to 1 on
                                    // success, so later binds of this row take the
                                    // already-following branch.
                                    attHttp(holder1.attention_item, position, artical.author.getUid());
                                }
                            });
                        } else {
                            holder.attention_item.setVisibility(View.GONE);
                            holder.att_linear.setVisibility(View.GONE);
                            holder.add_img.setVisibility(View.GONE);
                            holder.item_del.setVisibility(View.VISIBLE);
                            holder.addTimeView.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
            // Final holder shared by the listeners below, which pass the row's layouts to the
            // request methods.
            final ViewHolder holder1 = holder;
            holder.favorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Favourites require a login; without a stored uid the tap opens the login
                    // screen instead.
                    if (canZan) {
                        uid = PreferenceUtil.getAgency(ArticalSearchArticalNew.this).getShared(ArticalSearchArticalNew.this, "login_userid", "");
                        if (uid == null || "".equals(uid)) {
                            Intent intent1 = new Intent(getApplicationContext(), UserLoginActivity.class);
                            startActivity(intent1);
                        } else {
                            doFavor2(holder1.favorLayout, artical.getId(), position);

                        }
                    }
                }
            });
            holder.item_zan_ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {

                    // Logged-in users toggle through the server with doLike; otherwise the local
                    // record decides: an isZan of 1 cancels with 0, anything else or no record
                    // likes with 1.
                    if (canLike) {
                        uid = PreferenceUtil.getAgency(ArticalSearchArticalNew.this).getShared(ArticalSearchArticalNew.this, "login_userid", "");
                        if (uid == null || "".equals(uid)) {
                            // not logged in: toggle the like state kept in the local database
                            MyDBHelper mdb = new MyDBHelper(getApplicationContext(), "mydb", null, 1);
                            SQLiteDatabase sdb = mdb.getWritableDatabase();
                            Cursor cu = sdb.rawQuery("select * from " + TABEL_NAME + " where artical_id=?", new String[]{artical.article_id});
                            if (cu.moveToFirst()) {
                                Unloginzan uz = new Unloginzan();
                                // The loop keeps the last row's values; since doUnLoginLike
                                // inserts only when no record exists, there is one row per
                                // article.
                                while (!cu.isAfterLast()) {
                                    uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
                                    uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
                                    uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
                                    cu.moveToNext();
                                }

                                if (uz.iszan == 1) {
                                    CancelUnLoginLike(artical.article_id, 0);
                                } else {
                                    doUnLoginLike(artical.article_id, 1);
                                }
                            } else {
                                doUnLoginLike(artical.article_id, 1);
                            }
                            cu.close();
                            sdb.close();
                        } else {
                            doLike(holder1.item_zan_ll, artical.getId(), position);
                        }
                    }
                }
            });
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    doComment(holder1.commentLayout, position, false);
                }
            });
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // The share button only toggles the item_gone panel; sharing and forwarding
                    // are started by fenxiang_layout and zhuanfa_layout.
                    if (holder1.item_gone.isShown()) {
                        holder1.item_gone.setVisibility(View.GONE);
                    } else {
                        holder1.item_gone.setVisibility(View.VISIBLE);
                    }

                }
            });
            holder.zhuanfa_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Forwarding needs a login; it opens the detail screen with zhuanfa true and
                    // logs a forward event with the stored user id.
                    if (!UserService.getService().isLogin(getApplicationContext())) {
                        requestLogin();
                    } else {
                        doComment(holder1.commentLayout, position, true);
                        EventHook.getInstance(getApplicationContext()).sendEventMsg("文章转发", PreferenceUtil.getAgency(ArticalSearchArticalNew.this).getShared(ArticalSearchArticalNew.this, "login_userid", ""), "");

                    }
                }
            });
            holder.fenxiang_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sharing needs a login; doShare checks it again itself.
                    if (!UserService.getService().isLogin(getApplicationContext())) {
                        requestLogin();
                    } else {
                        doShare(holder1.shareLayout, position);
                    }

                }
            });

            if (artical.getAuthor() != null) {
                AuthorInfoBean authorInfo = artical.getAuthor();
                if (authorInfo == null) {
                    holder.authorView.setText(R.string.app_name);
                    holder.authorAvatar.setImageResource(R.drawable.avatar_default);
                } else {
                    // Avatar loaded with the activity's avatar options, which show the default
                    // avatar while loading.
                    imageloader.displayImage(authorInfo.getAvatar(), holder.authorAvatar, optionsAvatar);
                    holder.authorView.setText(authorInfo.getDisplayName());
                }
            }

            // Articles whose article_source is 6 show only a full image, and only when its URL is
            // non-empty; the square size (height = screen width) is set unless fwd_flag is 1.
            if ("6".equals(artical.article_source)) {
                if (!StringUtil.isEmpty(artical.getImgFull())) {
                    holder.imgFull.setVisibility(View.VISIBLE);
                    holder.imgsLayout.setVisibility(View.GONE);
                    if (artical.fwd_flag != null && !artical.fwd_flag.equals("1")) {
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);

                        holder.imgFull.setLayoutParams(params2);
                        RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
                        holder.full_framelayout.setLayoutParams(paramsr2);
                    }
                    // transImgUrl asks for an image sized to the target width, so the download
                    // matches the view instead of the source size.
                    imageloader.displayImage(Utils.transImgUrl(artical.getImgFull(), screenWidth, true), holder.imgFull, optionsUser, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            // The tag is the loading GIF set when the holder was built; hiding it
                            // reveals the bitmap set on the next line.
                            GifView gf = (GifView) view.getTag();
                            gf.setVisibility(View.GONE);
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }
                    });

                }
            } else {
                // Other sources: with no full image the row shows left and right half images as
                // squares of half the screen width, so a 1080-pixel screen gives 540 by 540 each.
                if (StringUtil.isEmpty(artical.getImgFull())) {
                    holder.imgFull.setVisibility(View.GONE);
                    holder.load_image_full.setVisibility(View.GONE);
                    holder.imgsLayout.setVisibility(View.VISIBLE);
                    // Each half is shown only when its URL is non-empty, so an article with one
                    // half shows a single 540 square on a 1080-pixel screen.
                    if (!StringUtil.isEmpty(artical.getImgHalfLeft())) {
                        holder.imgLeft.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
                        holder.fl_left.setLayoutParams(params2);
                        FrameLayout.LayoutParams paramsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
                        holder.imgLeft.setLayoutParams(paramsr2);
                        imageloader.displayImage(Utils.transImgUrl(artical.getImgHalfLeft(), screenWidth / 2, true), holder.imgLeft,
                                optionsHalf, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                GifView gf = (GifView) view.getTag();
                                gf.setVisibility(View.GONE);
                                ((ImageView) view).setImageBitmap(loadedImage);
                            }
                        });

                    } else {
                        holder.imgLeft.setVisibility(View.GONE);
                    }

                    if (!StringUtil.isEmpty(artical.getImgHalfRight())) {
                        holder.imgRight.setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
                        holder.fl_right.setLayoutParams(params2);
                        FrameLayout.LayoutParams paramsr2 = new FrameLayout.LayoutParams(screenWidth / 2, screenWidth / 2);
                        holder.imgRight.setLayoutParams(paramsr2);
                        imageloader.displayImage(Utils.transImgUrl(artical.getImgHalfRight(), screenWidth / 2, true), holder.imgRight,
                                optionsHalf, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                GifView gf = (GifView) view.getTag();
                                gf.setVisibility(View.GONE);
                                ((ImageView) view).setImageBitmap(loadedImage);
                            }
                        });
                    } else {
                        holder.imgRight.setVisibility(View.GONE);
                    }

                } else {
                    holder.imgFull.setVisibility(View.VISIBLE);
                    holder.load_image_full.setVisibility(View.VISIBLE);
                    holder.imgsLayout.setVisibility(View.GONE);

                    // An img_full_type of 1 gets a wide banner half the screen width high (540 on
                    // a 1080 screen); any other type gets a square as high as the screen is wide
                    // (1080).
                    if ("1".equals(artical.img_full_type)) {
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2);
                        holder.imgFull.setLayoutParams(params2);
                        RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth / 2);
                        holder.full_framelayout.setLayoutParams(paramsr2);
                        imageloader.displayImage(Utils.transImgUrl(artical.getImgFull(), screenWidth, true), holder.imgFull, optionsFull, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                GifView gf = (GifView) view.getTag();
                                gf.setVisibility(View.GONE);
                                ((ImageView) view).setImageBitmap(loadedImage);
                            }
                        });

                    } else {
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
                        holder.imgFull.setLayoutParams(params2);
                        RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, screenWidth);
                        holder.full_framelayout.setLayoutParams(paramsr2);
                        imageloader.displayImage(Utils.transImgUrl(artical.getImgFull(), screenWidth, true), holder.imgFull, optionsUser, new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                super.onLoadingComplete(imageUri, view, loadedImage);
                                GifView gf = (GifView) view.getTag();
                                gf.setVisibility(View.GONE);
                                ((ImageView) view).setImageBitmap(loadedImage);
                            }
                        });

                    }
                }
            }
            // The image area is hidden only when all three URLs are null or all three are empty
            // strings; a mix of null and empty keeps it visible.
            if ((artical.getImgHalfLeft() == null && artical.getImgHalfRight() == null && artical.getImgFull() == null) ||
                    (("").equals(artical.getImgHalfLeft()) && ("").equals(artical.getImgHalfRight()) && ("").equals(artical.getImgFull()))) {
                holder.img_layout.setVisibility(View.GONE);
            } else {
                holder.img_layout.setVisibility((View.VISIBLE));
            }
            holder.titleView.setText(artical.getTitle());
            if (!artical.getUserFlag().isFavor()) {
                holder.imgFavor.setImageResource(R.drawable.heart_no_icon);
            } else {
                holder.imgFavor.setImageResource(R.drawable.heart_icon);
            }
            // video_flag 1 shows the play icon over the image.
            if (artical.video_flag.equals("1")) {
                holder.item_img_play_btn.setVisibility(View.VISIBLE);
            } else {
                holder.item_img_play_btn.setVisibility(View.GONE);
            }

            // Logged-in users get the like icon from the server's is_like flag; without login the
            // local table decides the icon and, when a record exists, the count.
            if (uid != null && !"".equals(uid)) {
                if ("1".equals(artical.userFlag.is_like)) {

                    holder.item_img_zan.setImageResource(R.drawable.zan);
                } else {
                    holder.item_img_zan.setImageResource(R.drawable.zan_no);
                }
            } else {

                MyDBHelper mdb = new MyDBHelper(getApplicationContext(), "mydb", null, 1);
                SQLiteDatabase sdb = mdb.getWritableDatabase();
                Cursor cu = sdb.rawQuery("select * from " + TABEL_NAME + " where artical_id=?", new String[]{artical.article_id});
                if (cu.moveToFirst()) {
                    Unloginzan uz = new Unloginzan();
                    while (!cu.isAfterLast()) {
                        uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
                        uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
                        uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
                        cu.moveToNext();

                    }
                    // The stored count is shown instead of the bean's count, because doUnLoginLike
                    // and CancelUnLoginLike save the server's latest count here without touching
                    // the bean.
                    if (uz.iszan == 1) {
                        Log.d("devuser", artical.article_id + "uz.iszan" + uz.iszan);
                        holder.item_img_zan.setImageResource(R.drawable.zan);

                        holder.item_zan_count.setText(uz.count_like);
                    } else {

                        holder.item_img_zan.setImageResource(R.drawable.zan_no);
                        holder.item_zan_count.setText(uz.count_like);
                    }
                } else {
                    // No local record means no like without login, so the bean's count from the
                    // list response is shown.
                    holder.item_img_zan.setImageResource(R.drawable.zan_no);
                    holder.item_zan_count.setText(artical.count_like);
                }
                cu.close();
                sdb.close();
            }
            // Logged-in counts come from the bean, which doLike updates after each toggle.
            if (uid != null && !"".equals(uid)) {
                holder.item_zan_count.setText(artical.count_like);
            }

            holder.favorView.setText(artical.getFavorCount());
            // The share count text is always left blank.
            holder.shareView.setText("");

            return convertView;

        }

        /**
         * Cached views of one row, looked up once when the row is inflated and reused on every
         * later bind.
         */
        class ViewHolder {
            TextView tagNameTv;
            ImageView authorAvatar;
            LinearLayout user_layout;
            TextView authorView;
            TextView item_author_city;
            TextView addTimeView;
            TextView item_fwd;
            LinearLayout imgsLayout;
            ImageView imgLeft;
            GifView load_image_left;
            LinearLayout fenxiang_layout;
            LinearLayout zhuanfa_layout;
            LinearLayout item_gone;
            LinearLayout title_layout;
            GifView load_image_right;
            ImageView imgRight;
            ImageView imgFull;
            GifView load_image_full;
            FrameLayout full_framelayout;
            FrameLayout fl_left;
            FrameLayout fl_right;
            RelativeLayout img_layout;
            ImageView item_img_play_btn;
            TextView item_del;
            Button attention_item;
            TextView titleView;
            TextView favorView;
            ImageView imgFavor;
            TextView item_zan_count;
            ImageView item_img_zan;
            LinearLayout item_zan_ll;
            LinearLayout att_linear;
            LinearLayout favorLayout;
            LinearLayout commentLayout;

            TextView addTimeTv1, authorTv1, commentTv1;
            TextView addTimeTv2, authorTv2, commentTv2;
            TextView addTimeTv3, authorTv3, commentTv3;
            TextView addTimeTv4, authorTv4, commentTv4;
            TextView addTimeTv5, authorTv5, commentTv5;

            ImageView avatarIv1;
            ImageView avatarIv2;
            ImageView avatarIv3;
            ImageView avatarIv4;
            ImageView avatarIv5;

            ImageView add_img;
            LinearLayout shareLayout;
            TextView shareView;
            TextView liulan_textview;
            TextView signature_textView;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the list request is kept in httpHandler, so this cancel stops its callback from
        // touching the list and views after the activity is gone.
        if (httpHandler != null) {
            httpHandler.cancel();
        }
    }

    private HttpHandler<String> httpHandler;


    /**
     * Receives share results from OneKeyShareCallback and handles them on the main thread,
     * whatever thread the share callbacks arrive on.
     */
    private Handler handler;

    /**
     * Message codes sent by OneKeyShareCallback: cancelled, completed and failed WeChat shares.
     */
    private static final int CANCEL = 0;
    private static final int SUCCESS = 1;
    private static final int FAIL = 2;

    {
        handler = new Handler(Looper.getMainLooper()) {
            public void handleMessage(android.os.Message msg) {
                // obj holds the article id put there by OneKeyShareCallback.
                String articleID = String.valueOf(msg.obj);
                switch (msg.what) {
                    case CANCEL:
                        MUToast.makeText(getApplicationContext(), "取消微信分享", Toast.LENGTH_SHORT).show();
                        break;
                    // A successful WeChat share is reported to the server with the article id and
                    // the inherited uid; the response is ignored.
                    case SUCCESS:
                        MUToast.makeText(getApplicationContext(), "微信分享成功", Toast.LENGTH_SHORT).show();
                        HttpUtils httpUtils = HttpHelper.getHttpUtils();
                        httpUtils.configDefaultHttpCacheExpiry(0);
                        httpUtils.configCurrentHttpCacheExpiry(0);
                        String url = "http://api.makeup.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
                        url = MessageFormat.format(url, articleID, uid);
                        url = StringUtil.addUrlVersion(getApplicationContext(), url);
                        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
                            @Override
                            public void onSuccess(ResponseInfo<String> responseInfo) {

                            }

                            @Override
                            public void onFailure(HttpException e, String s) {

                            }
                        });
                        break;
                    case FAIL:
                        MUToast.makeText(getApplicationContext(), "微信分享失败", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
                // Logged for every message, including unknown codes.
                Logger.i("微信分享返回");
            }
        };
    }

    /**
     * Forwards WeChat and WeChat Moments share results to the handler as messages carrying the
     * article id; results from other platforms are ignored.
     */
    private class OneKeyShareCallback implements PlatformActionListener {
        private String articleID;
        private String articleTitle;

        public OneKeyShareCallback(String articleTitle, String articleID) {
            this.articleID = articleID;
            this.articleTitle = articleTitle;
        }

        @Override
        public void onCancel(Platform plat, int arg1) {
            if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
                android.os.Message msg = android.os.Message.obtain();
                msg.what = CANCEL;
                msg.obj = articleID;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(Platform plat, int arg1, HashMap<String, Object> arg2) {
            if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
                // The analytics event is sent before the message, naming the platform and the
                // title plus id of the shared article.
                EventHook.getInstance(getApplicationContext()).sendEventMsg(plat + "分享", uid, articleTitle + "---" + articleID);
                android.os.Message msg = android.os.Message.obtain();
                msg.what = SUCCESS;
                msg.obj = articleID;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(Platform plat, int arg1, Throwable arg2) {
            if (Wechat.NAME.equals(plat.getName()) || WechatMoments.NAME.equals(plat.getName())) {
                android.os.Message msg = android.os.Message.obtain();
                msg.what = FAIL;
                msg.obj = articleID;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Makes the current user follow the author id and, on success, hides the follow button and
     * marks the author as followed in the bean at position.
     */
    private void attHttp(final Button btn, final int position, String id) {
        // This local uid is the service's current uid and hides the inherited uid field within
        // this method.
        String uid = UserService.getService().getCurrentUid(getApplicationContext());
        String url = "http://api.makeup.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}";
        url = MessageFormat.format(url, uid,id);
        url = StringUtil.addUrlVersion(getApplicationContext(), url);


        HttpUtils httpUtils = HttpHelper.getHttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        // A new progress dialog is created on every call and shown from onStart.
        attDialog = new CommonDialog(getApplicationContext());
        attDialog.setTitle("提示");

        httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                attDialog.setMessage("正在关注……");
                attDialog.show();
            }

            @Override
            public void onFailure(HttpException e, String s) {
                attDialog.dismiss();
                // isFinishing avoids toasting once the activity is closing.
                if (!isFinishing())
                    toastShort("操作失败");
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ydDialog.dismiss();
                if (responseInfo.result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseInfo.result);
                        String code = jsonObject.getString("code");
                        // Only codes -1 and 0 are handled: -1 shows a failure toast, 0 a success
                        // toast plus the bean and button updates.
                        if (code.equals("-1")) {
                            attDialog.dismiss();
                            if (!isFinishing())
                                toastShort("操作失败");
                        } else if (code.equals("0")) {
                            attDialog.dismiss();
                            if (!isFinishing())
                                toastShort("关注成功");
                            btn.setVisibility(View.GONE);
                            // Setting follow_flag keeps the button hidden when this row is bound
                            // again, because getView shows it only for a flag of 0.
                            articals.get(position).author.follow_flag = "1";
                            listAdapter.notifyDataSetChanged();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

}
