/*
 * Shows a pull-to-refresh list of the articles written by the user whose id arrives in the
 * otheruid extra, paging them from the homepage API and drawing each row through the inner
 * BeautyListAdapter. loadArticals fills the shared articals list, which the adapter reads
 * directly. Every row action (like, favourite, comment, repost, share, follow, delete) calls an
 * activity method that sends an xUtils GET request; on success that method patches the matching
 * ArticalBean and calls notifyDataSetChanged. Likes made while logged out are mirrored in a local
 * SQLite table, unloginzan, which getView reads to draw the like icon and count. Wechat share
 * results reach the UI through a main-looper Handler, and onDestroy cancels every request handle
 * still held.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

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
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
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
import com.google.gson.Gson;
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
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.bean.ArticalBean;
import com.zalnelix.phone.android.makeupsecond.bean.AuthorInfoBean;
import com.zalnelix.phone.android.makeupsecond.makeup.util.MyDBHelper;
import com.zalnelix.phone.android.makeupsecond.makeup.util.Unloginzan;
import com.zalnelix.phone.android.makeupsecond.share.common.MakeupShareContentCustomizeCallback;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.AppConst;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.ServerConfig;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.ProgressHUD;
import com.zalnelix.phone.android.makeupsecond.view.PullToRefreshListView;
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
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * Description:用户主页发布文章
 */
public class UserArticelListActivity extends BaseActivity implements
        AppConst, ServerConfig {
    /**
     * Request code that requestLogin passes to startActivityForResult. onActivityResult reloads
     * the list from the first page only when this code comes back with RESULT_OK. Logins started
     * with plain startActivity, as the delete and favourite clicks do, therefore return without a
     * reload.
     */
    private static final int REQUEST_CODE_LOGIN = 1001;
    /**
     * Filled by ViewUtils.inject in onCreate and null before that call, so initAdapter and
     * loadArticals must only run after the injection.
     */
    @ViewInject(R.id.articel_list)
    PullToRefreshListView articel_list;
    /**
     * Error panel that loadArticals shows in onFailure and hides again in onStart and onSuccess,
     * so at most one of this panel and the list content is shown after a load finishes.
     */
    @ViewInject(R.id.request_error_layout)
    LinearLayout requestErrorLayout;
    /**
     * Loading panel for a first or top-triggered load. onStart shows it only when the list is
     * empty on a non-pull refresh, or when topRef is set. The callbacks hide it only if it is
     * currently visible.
     */
    @ViewInject(R.id.loading_layout)
    LinearLayout loadingLayout;
    /**
     * Built once by initDialog with a fixed "deleting" message. delArticle shows it in onStart and
     * dismisses it on either result. attHttp's success callback also dismisses it.
     */
    CommonDialog ydDialog;
    /**
     * Recreated on every delete click, so its positive-button listener always captures the
     * ArticalBean of the row that was tapped rather than an earlier one.
     */
    CommonDialog confirmDialog;
    /**
     * Recreated on every attHttp call. The follow request's callbacks show and dismiss this
     * instance, so each request uses its own dialog.
     */
    CommonDialog attdialog;
    /**
     * Cursor and database fields written by doUnLoginLike's success callback, and sdb by
     * CancelUnLoginLike. getView and the like click declare locals with the same names, which
     * shadow these fields inside those blocks.
     */
    Cursor cu;
    SQLiteDatabase sdb;
    int mainPosition;
    LinearLayout mainShareLayout;
    /**
     * Favourite gate. doFavor2 clears it in onStart and sets it back on success or failure, so
     * taps on a favourite button are ignored while a favourite request is in flight.
     */
    boolean canZan = true;
    /**
     * Delete gate with the same pattern: delArticle clears it in onStart and restores it in both
     * callbacks, so the delete button does nothing while a delete is running.
     */
    boolean canDel = true;
    /**
     * Like gate for logged-in likes. doLike clears it in onStart and restores it on success or
     * failure. The logged-out path in the like click also checks it but never changes it.
     */
    boolean canLike = true;
    /**
     * The one list shared with the adapter, which receives this same reference in initAdapter.
     * loadArticals clears it and appends to it, and click handlers and request callbacks index it
     * by adapter position. Those positions only stay valid while nothing reorders the list between
     * a click and its callback.
     */
    public List<ArticalBean> articals = new ArrayList<ArticalBean>();
    private boolean inited;
    /**
     * Footer view inflated and added in initAdapter. loadArticals shows it only while an append
     * load (not a refresh) runs over a non-empty list, and hides it when the request ends either
     * way.
     */
    LinearLayout new_bottom_load_layout = null;
    /**
     * Values for Message.what that OneKeyShareCallback sends to handler. handleMessage switches on
     * them to pick the toast and, for SUCCESS only, the share report request.
     */
    private static final int CANCEL = 0;
    private static final int SUCCESS = 1;
    private static final int FAIL = 2;
    private ProgressHUD hud;
    /**
     * Handle of the current list-page request. loadArticals cancels it before sending a new one,
     * so a stale page cannot be appended after a refresh; onDestroy cancels it too.
     */
    private HttpHandler<String> httpHandler;
    /**
     * Request handles kept so onDestroy can cancel them. favorHandler is also cancelled by doFavor
     * before each new favourite request and by its progress dialog's cancel listener.
     */
    HttpHandler<String> delHandler;
    HttpHandler<String> likeHandler;
    HttpHandler<String> favHandler;
    private HttpHandler<String> favorHandler;
    /**
     * Written by parseResult for every page it decodes. Read when the footer row is clicked, to
     * choose between the "no more articles" toast and loading another page.
     */
    private boolean hasMoreData;
    /**
     * Avatar display options, built in onCreate before initAdapter runs, because getView uses them
     * for every row's author image.
     */
    private DisplayImageOptions optionsAvatar;
    /**
     * Set lazily by getImageloader. getView calls displayImage on this field directly for avatars;
     * that works because initAdapter calls getImageloader while wiring the scroll listener, before
     * any row is drawn.
     */
    private ImageLoader imageLoader;
    public BeautyListAdapter listAdapter;
    /**
     * Id of the author whose articles are listed. onCreate replaces it with the otheruid extra. If
     * the extra is absent, getStringExtra yields null, and string concatenation in loadArticals
     * then appends the text "null" as author_uid.
     */
    private String otherUID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_articel_list_layout);
        ViewUtils.inject(this);
        optionsAvatar = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_default)
                .cacheInMemory(true).cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY).build();
        initAdapter();
        initDialog();
        initRight();
        initTitleBackView();
        // Title text reads "My articles".
        this.setTitle("我的文章");
        otherUID = getIntent().getStringExtra("otheruid");
        // First load: refresh true, not a pull-down, not topRef. With the list still empty,
        // onStart shows loadingLayout and hides articel_list until the response arrives.
        loadArticals(0, true, false, false);
    }

    /**
     * Reuses the title bar's right button as the drafts entry. Each tap logs an analytics event
     * carrying the stored login user id (empty string when none is stored) and then opens
     * UserDraft.
     */
    private void initRight() {
        Button right_btn = (Button) findViewById(R.id.right_btn);
        right_btn.setText("草稿箱");
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event label means "drafts button clicked". The preference read defaults to
                // "", so the event is still sent when nobody is logged in.
                EventHook.getInstance(UserArticelListActivity.this)
                        .sendEventMsg(
                                "草稿箱按钮点击",
                                PreferenceUtil
                                        .getAgency(UserArticelListActivity.this)
                                        .getShared(UserArticelListActivity.this,
                                                "login_userid", ""), "");
                Intent intent = new Intent(UserArticelListActivity.this,
                        UserDraft.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Prepares the shared delete-progress dialog once, so delArticle only has to show and dismiss
     * it.
     */
    private void initDialog() {
        ydDialog = new CommonDialog(this);
        ydDialog.setTitle("提示");
        ydDialog.setMessage("正在删除");
    }

    /**
     * Wires the list: footer, scroll handling, pull-to-refresh, item clicks and finally the
     * adapter. The footer is added before setAdapter, which older Android releases require for
     * ListView footers.
     */
    private void initAdapter() {
        listAdapter = new BeautyListAdapter(this, articals);
        new_bottom_load_layout = (LinearLayout) getLayoutInflater().inflate(
                R.layout.bottom_load_layout, null);
        articel_list.addFooterView(new_bottom_load_layout);
        articel_list.setOnScrollListener(new PauseOnScrollListener(
                getImageloader(), true, true));
        articel_list
                .setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Pull-to-refresh reload: refresh true empties the list and requests from
                        // start 0. isPulldown true keeps the full-screen loading panel hidden,
                        // since the pull header already shows progress. Either callback ends the
                        // pull with onRefreshComplete.
                        loadArticals(0, true, true, false);
                    }
                });
        articel_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                Log.e("ffffff", position + "");
                // The footer added above carries no data item, so getItemAtPosition returns null
                // for it. A null item therefore means the footer was tapped; any other value is an
                // ArticalBean.
                Object articalObj = adapterView.getItemAtPosition(position);
                if (articalObj == null) {
                    // With hasMoreData false (as set by the last parsed page), a footer tap only
                    // shows a "no more articles" toast.
                    if (!hasMoreData) {
                        Toast.makeText(adapterView.getContext(),
                                R.string.nomore_artical, Toast.LENGTH_SHORT)
                                .show();
                    } else if (!isLoadingMore()) {
                        // Appends the next page only when isLoadingMore reports no load in
                        // progress, so repeated footer taps do not stack requests.
                        loadArticals(0, false, false, false);
                    }
                } else {
                    ArticalBean bean = (ArticalBean) articalObj;
                    Intent intent;
                    // A real article row opens the detail screen, keyed by the article id under
                    // the "aid" extra.
                    intent = new Intent(UserArticelListActivity.this,
                            ArticalDetailActivity.class);
                    intent.putExtra("aid", bean.getId());
                    startActivity(intent);
                }
            }
        });
        // Loads the next page whenever the scroll state changes while the last visible position
        // equals getCount() minus one. getCount here counts the footer row too, so reaching the
        // footer is what triggers the append.
        articel_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {// 滚动到最后一项时加载更多
                    loadArticals(0, false, false, false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        // Setting the adapter last means the footer and listeners are in place before the first
        // rows are drawn.
        articel_list.setAdapter(listAdapter);
    }

    /**
     * Follows the row's author as the current user. The uid comes from UserService rather than the
     * uid field. On a "0" response the row's follow button is hidden and the bean is marked as
     * followed, so a redraw keeps the button hidden.
     */
    private void attHttp(final Button btn, final int position, String id) {
        String uid = UserService.getService().getCurrentUid(this);
        String url = MessageFormat
                .format("http://api.makeupapp.example/new/api/index.php/user_relate_api/add_follow?uid_from={0}&uid_to={1}",
                        uid, id);
        // Every request in this class passes its URL through StringUtil.addUrlVersion before
        // sending.
        url = StringUtil.addUrlVersion(this, url);
        HttpUtils httpUtils = HttpHelper.getHttpUtils();
        // Both cache expiries are set to zero, so this GET always goes to the network instead of
        // being answered from the xUtils HTTP cache.
        httpUtils.configCurrentHttpCacheExpiry(0l);
        httpUtils.configDefaultHttpCacheExpiry(0l);

        attdialog = new CommonDialog(this);
        attdialog.setTitle("提示");

        // 发送请求
        httpUtils.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        attdialog.setMessage("正在关注……");
                        attdialog.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        attdialog.dismiss();
                        toastShort("操作失败");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> response) {
                        // Parses the body as JSON with a string "code". "-1" means failure and "0"
                        // means success.
                        ydDialog.dismiss();
                        if (response.result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(
                                        response.result);
                                String code = jsonObject.getString("code");
                                if (code.equals("-1")) {
                                    attdialog.dismiss();
                                    toastShort("操作失败");
                                } else if (code.equals("0")) {
                                    attdialog.dismiss();
                                    toastShort("关注成功");
                                    btn.setVisibility(View.GONE);
                                    // getView shows the follow button only while follow_flag is
                                    // "0". Setting it to "1" on the shared bean keeps the button
                                    // hidden after notifyDataSetChanged and when the row is
                                    // recycled.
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

    /**
     * Records a like from a logged-out user. The ARTICLE_UNLOGIN_ZAN template is filled with the
     * URL-encoded article id and the uid field, each replaced by "" when null. On a non "-1"
     * response the server's count_like is written into unloginzan with the given isZan, inserting
     * or updating by artical_id. getView then reads that row.
     */
    public void doUnLoginLike(final String aid, final int isZan) {
        String url = HttpURLString.ARTICLE_UNLOGIN_ZAN;
        try {
            url = MessageFormat.format(
                    url,
                    aid == null ? "" : URLEncoder.encode(aid, "UTF-8"),
                    uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The HttpUtils constructor argument is the connection timeout in milliseconds, 20 seconds
        // here. Cache expiry 0 keeps the like call from being answered from cache.
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = StringUtil.addUrlVersion(this, url);
        Log.d("liufeng", "zanyrl" + url);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        // Opens "mydb" at version 1 through MyDBHelper on each callback and stores
                        // it in the sdb field. The finally block below closes it on every path.
                        MyDBHelper mdb = new MyDBHelper(
                                UserArticelListActivity.this, "mydb", null, 1);
                        sdb = mdb.getWritableDatabase();
                        Log.d("liufeng", "likesucess1");
                        try {
                            JSONObject jsons = new JSONObject(
                                    responseInfo.result);
                            String code = jsons.getString("code");
                            // data is fetched before the code check, so a response without a data
                            // object throws JSONException and nothing is written.
                            JSONObject jsons1 = jsons.getJSONObject("data");
                            if (!code.equals("-1")) {
                                // Looks for an existing row for this article so the code can
                                // choose between insert and update. A row exists once the article
                                // was liked or unliked here before.
                                cu = sdb.rawQuery(
                                        "select * from unloginzan where artical_id=?",
                                        new String[]{aid});
                                if (!cu.moveToFirst()) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("artical_id", aid);
                                    cv.put("isZan", isZan);
                                    cv.put("count_like",
                                            jsons1.getString("count_like"));
                                    Log.d("liufeng",
                                            "jsons.getString"
                                                    + jsons1.getString("count_like"));
                                    sdb.insert("unloginzan", null, cv);
                                    // notifyDataSetChanged makes getView run again for visible
                                    // rows, and getView reads the freshly written count and isZan
                                    // back from the same table.
                                    listAdapter.notifyDataSetChanged();
                                } else {
                                    ContentValues cv = new ContentValues();
                                    cv.put("artical_id", aid);
                                    cv.put("isZan", isZan);
                                    cv.put("count_like",
                                            jsons1.getString("count_like"));
                                    Log.d("liufeng",
                                            "jsons.getString"
                                                    + jsons1.getString("count_like"));
                                    // Updates every row whose artical_id matches. Rows written by
                                    // this class are keyed one per article, since they are only
                                    // inserted when none exists.
                                    sdb.update("unloginzan", cv,
                                            "artical_id=?", new String[]{aid});
                                    listAdapter.notifyDataSetChanged();
                                }
                                cu.close();
                                sdb.close();
                                Log.d("liufeng", "likesucess2");
                            }
                        } catch (JSONException e) {
                            Log.d("liufeng", "JSONException" + e);
                            e.printStackTrace();
                        } finally {
                            // cu can still be null here when the response failed to parse before
                            // the query ran, hence the null check. The database is closed
                            // regardless.
                            if (cu != null) {
                                cu.close();
                            }
                            sdb.close();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });

    }

    /**
     * Removes a logged-out like. The like click calls it only when the article already has an
     * unloginzan row with isZan 1, so it updates rather than inserts. It stores isZan 0 with the
     * server's new count_like.
     */
    public void CancelUnLoginLike(final String aid, final int isZan) {
        String url = HttpURLString.ARTICLE_UNLOGIN_CANCELZAN;
        try {
            url = MessageFormat.format(
                    url,
                    aid == null ? "" : URLEncoder.encode(aid, "UTF-8"),
                    uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = StringUtil.addUrlVersion(this, url);
        Log.d("liufeng", "zanyrl" + url);
        http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        MyDBHelper mdb = new MyDBHelper(
                                UserArticelListActivity.this, "mydb", null, 1);
                        sdb = mdb.getWritableDatabase();
                        try {
                            JSONObject jsons = new JSONObject(
                                    responseInfo.result);
                            String code = jsons.getString("code");
                            JSONObject jsons1 = jsons.getJSONObject("data");
                            // Writes only on a non "-1" code. In that case the database is closed
                            // on this path and the list is redrawn from the updated row.
                            if (!code.equals("-1")) {
                                ContentValues cv = new ContentValues();
                                cv.put("artical_id", aid);
                                cv.put("isZan", isZan);
                                cv.put("count_like",
                                        jsons1.getString("count_like"));
                                Log.d("liufeng",
                                        "jsons.getString"
                                                + jsons1.getString("count_like"));
                                sdb.update("unloginzan", cv, "artical_id=?",
                                        new String[]{aid});
                                listAdapter.notifyDataSetChanged();
                                sdb.close();
                                Log.d("liufeng", "cancelsucess");
                            }
                        } catch (JSONException e) {
                            Log.d("liufeng", "JSONException" + e);
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(HttpException e, String s) {
                    }
                });

    }

    /**
     * Returns the ImageLoader singleton, caching it in the field on the first call so later calls
     * and the field agree.
     */
    public ImageLoader getImageloader() {
        if (imageLoader == null) {
            imageLoader = ImageLoader.getInstance();
        }
        return imageLoader;
    }

    /**
     * Converts dp to pixels by multiplying by the display density and rounding half away from
     * zero. For example, density 1.5 and dip 10 give 15.0 + 0.5 = 15.5, which truncates to 15. Dip
     * -3 gives -4.5 - 0.5 = -5.0, which becomes -5.
     */
    public static int convertDipOrPx(Context context, int dip) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dip * scale + (dip >= 0 ? 0.5f : -0.5f));
    }

    /**
     * Adapter over the shared articals list that builds each article card. It keeps the activity
     * reference so row clicks can call doFavor2 and doComment, while other actions go through the
     * enclosing instance directly.
     */
    public class BeautyListAdapter extends BaseAdapter {
        private List<ArticalBean> article;
        private UserArticelListActivity activity;
        private DisplayImageOptions optionsHalf;
        private DisplayImageOptions optionsFull;
        private DisplayImageOptions optionsUser;
        private PopupWindow sharePopupView;
        /**
         * Pixel size of the makeup_beautylist_img_height dimension, read once in the constructor.
         */
        int fullImgHieght = 0;

        /**
         * Builds three display option sets, all cached in memory and on disk and decoded as
         * RGB_565, which uses 2 bytes per pixel instead of ARGB_8888's 4. optionsFull and
         * optionsUser take the full screen width as input width; optionsHalf takes half of it,
         * e.g. 540 on a 1080-pixel-wide display.
         */
        BeautyListAdapter(UserArticelListActivity listActivity,
                          List<ArticalBean> article) {
            this.article = article;
            this.activity = listActivity;
            WindowManager manager = getWindowManager();
            fullImgHieght = getResources().getDimensionPixelSize(
                    R.dimen.makeup_beautylist_img_height);
            optionsFull = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .setInputWidth(manager.getDefaultDisplay().getWidth())
                    .build();
            optionsHalf = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .setInputWidth(manager.getDefaultDisplay().getWidth() / 2)
                    .build();
            optionsUser = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.white_no).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .setInputWidth(manager.getDefaultDisplay().getWidth())
                    .build();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(UserArticelListActivity.this)
                        .inflate(R.layout.home_beauty_list_item, null);
                holder.authorAvatar = (ImageView) convertView
                        .findViewById(R.id.item_author_avatar);
                holder.authorView = (TextView) convertView
                        .findViewById(R.id.item_author);
                holder.addTimeView = (TextView) convertView
                        .findViewById(R.id.item_time);
                holder.item_author_city = (TextView) convertView
                        .findViewById(R.id.item_author_city);

                holder.item_fwd = (TextView) convertView
                        .findViewById(R.id.item_fwd);

                holder.imgsLayout = (LinearLayout) convertView
                        .findViewById(R.id.item_ll_imgs);

                holder.item_del = (TextView) convertView
                        .findViewById(R.id.item_del);

                holder.imgLeft = (ImageView) convertView
                        .findViewById(R.id.item_img_left);
                holder.load_image_left = (GifView) convertView
                        .findViewById(R.id.load_image_left);
                // Each image view gets its GifView loading spinner as its tag. The loading
                // listeners later read view.getTag() to hide exactly that spinner when the bitmap
                // arrives.
                holder.load_image_left.setGifImage(R.drawable.anim);
                holder.imgLeft.setTag(holder.load_image_left);

                holder.imgRight = (ImageView) convertView
                        .findViewById(R.id.item_img_right);
                holder.load_image_right = (GifView) convertView
                        .findViewById(R.id.load_image_right);
                holder.load_image_right.setGifImage(R.drawable.anim);
                holder.imgRight.setTag(holder.load_image_right);

                holder.imgFull = (ImageView) convertView
                        .findViewById(R.id.item_img_full);
                holder.full_framelayout = (FrameLayout) convertView
                        .findViewById(R.id.full_framelayouts);

                holder.fl_left = (FrameLayout) convertView
                        .findViewById(R.id.fl_left);
                holder.fl_right = (FrameLayout) convertView
                        .findViewById(R.id.fl_right);

                holder.item_img_play_btn = (ImageView) convertView
                        .findViewById(R.id.item_img_play_btn);

                holder.load_image_full = (GifView) convertView
                        .findViewById(R.id.load_image_full);
                holder.load_image_full.setGifImage(R.drawable.anim);
                holder.imgFull.setTag(holder.load_image_full);
                // The holder is tagged before all of its fields are filled. That is harmless
                // because the remaining lookups finish before this getView returns and before the
                // row can be recycled.
                convertView.setTag(holder);

                holder.titleView = (TextView) convertView
                        .findViewById(R.id.item_title);
                holder.img_layout = (RelativeLayout) convertView
                        .findViewById(R.id.img_layout);

                holder.favorView = (TextView) convertView
                        .findViewById(R.id.item_favor_count);
                holder.imgFavor = (ImageView) convertView
                        .findViewById(R.id.item_img_favor);

                holder.shareView = (TextView) convertView
                        .findViewById(R.id.item_share_count);

                holder.favorLayout = (LinearLayout) convertView
                        .findViewById(R.id.item_favor_ll);
                holder.commentLayout = (LinearLayout) convertView
                        .findViewById(R.id.comment_layout);
                holder.shareLayout = (LinearLayout) convertView
                        .findViewById(R.id.item_share_ll);
                holder.item_gone = (LinearLayout) convertView
                        .findViewById(R.id.item_gone);
                holder.fenxiang_layout = (LinearLayout) convertView
                        .findViewById(R.id.fenxiang_layout);
                holder.zhuanfa_layout = (LinearLayout) convertView
                        .findViewById(R.id.zhuanfa_layout);
                holder.title_layout = (LinearLayout) convertView
                        .findViewById(R.id.title_layout);
                holder.attention_item = (Button) convertView
                        .findViewById(R.id.attention_item);
                holder.att_linear = (LinearLayout) convertView
                        .findViewById(R.id.att_linear);
                holder.add_img = (ImageView) convertView
                        .findViewById(R.id.add_icon);
                holder.item_zan_count = (TextView) convertView
                        .findViewById(R.id.item_zan_count);
                holder.item_img_zan = (ImageView) convertView
                        .findViewById(R.id.item_img_zan);
                holder.item_zan_ll = (LinearLayout) convertView
                        .findViewById(R.id.item_zan_ll);
                holder.tagNameTv = (TextView) convertView
                        .findViewById(R.id.tag_name);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The list passed to the constructor is the activity's articals list itself, so this
            // reads the same bean that request callbacks patch by position.
            final ArticalBean artical = article.get(position);

            // Resets the optional parts of a recycled row to hidden and shows the spinners again.
            // The branches below then switch on only what this article needs.
            holder.tagNameTv.setVisibility(View.GONE);
            holder.item_gone.setVisibility(View.GONE);
            holder.item_del.setVisibility(View.GONE);
            holder.attention_item.setVisibility(View.GONE);
            holder.att_linear.setVisibility(View.GONE);
            holder.add_img.setVisibility(View.GONE);
            holder.load_image_full.setVisibility(View.VISIBLE);
            holder.load_image_left.setVisibility(View.VISIBLE);
            holder.load_image_right.setVisibility(View.VISIBLE);
            holder.item_author_city.setText(artical.getAuthor() != null ? artical.getAuthor().local_city_name : ""); //城市名
            // fwd_flag and video_flag are compared through equals on the field itself, so every
            // bean must carry non-null values for them. A "1" marks a forwarded article or one
            // that has video.
            if (artical.fwd_flag.equals("1")) {
                holder.item_fwd.setVisibility(View.VISIBLE);//转发信息
            } else {
                holder.item_fwd.setVisibility(View.GONE);
            }
            holder.title_layout.setVisibility(View.VISIBLE);
            // Re-reads the login id into the shared uid field on every row. That field is what the
            // owner check and the like and favourite requests use, so a login made elsewhere is
            // picked up on the next redraw.
            uid = PreferenceUtil.getAgency(UserArticelListActivity.this)
                    .getShared(UserArticelListActivity.this, "login_userid", "");
            if (artical.video_flag.equals("1")) {
                holder.item_img_play_btn.setVisibility(View.VISIBLE);  //视频标识播放按钮
            } else {
                holder.item_img_play_btn.setVisibility(View.GONE);
            }
            //头像点击
            holder.authorAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = null;
                    intent = new Intent(UserArticelListActivity.this, UserPerHomePageActivity.class);
                    intent.putExtra("otheruid", artical.getAuthor().getUid());
                    startActivity(intent);
                }
            });
            //标签显示
            if (artical.getAuthor() != null && artical.getAuthor().tag_name != null
                    && !"".equals(artical.getAuthor().tag_name)) {
                holder.tagNameTv.setText(artical.getAuthor().tag_name);
                holder.tagNameTv.setVisibility(View.VISIBLE);
            } else {
                holder.tagNameTv.setVisibility(View.GONE);
            }
            //未登录状态的点赞
            if (uid == null || "".equals(uid)) {
                MyDBHelper mdb = new MyDBHelper(UserArticelListActivity.this, "mydb", null, 1);
                SQLiteDatabase sdb = mdb.getWritableDatabase();
                Cursor cu = sdb.rawQuery("select * from unloginzan where artical_id=?", new String[]{artical.article_id});
                if (cu.moveToFirst()) {
                    Unloginzan uz = new Unloginzan();
                    while (!cu.isAfterLast()) {
                        uz.aid = cu.getString(cu.getColumnIndex("artical_id"));
                        uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
                        uz.count_like = cu.getString(cu.getColumnIndex("count_like"));
                        cu.moveToNext();
                    }

                    if (uz.iszan == 1) {
                        holder.item_img_zan.setImageResource(R.drawable.zan);
                        holder.item_zan_count.setText(uz.count_like);
                    } else {
                        holder.item_img_zan.setImageResource(R.drawable.zan_no);
                        holder.item_zan_count.setText(uz.count_like);
                    }
                } else {
                    holder.item_img_zan.setImageResource(R.drawable.zan_no);
                    holder.item_zan_count.setText(artical.count_like);
                }
                cu.close();
                sdb.close();
            }
            //登陆状态的点赞
            if (uid != null && !"".equals(uid)) {
                if ("1".equals(artical.userFlag.is_like)) {
                    holder.item_img_zan.setImageResource(R.drawable.zan);
                } else {
                    holder.item_img_zan.setImageResource(R.drawable.zan_no);
                }
            }
            //未登录状态和登陆状态的点赞数字显示(未登录用缓存显示，登陆用户用网络数据)
            if (uid != null && !"".equals(uid)) {
                holder.item_zan_count.setText(artical.count_like);
            }
            //登陆状态底部显示
            if (artical.author != null && artical.author.getUid() != null) {
                if (artical.author.getUid().equals(UserArticelListActivity.this.uid)) {
                    holder.item_del.setVisibility(View.VISIBLE);//自己的删除按钮
                    holder.attention_item.setVisibility(View.GONE);
                    holder.att_linear.setVisibility(View.GONE);
                    holder.add_img.setVisibility(View.GONE);
                    holder.item_del.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // While a delete is running canDel is false and the tap is ignored.
                            // Otherwise the login id is re-read, because the user may have logged
                            // out since the row was drawn.
                            if (canDel) {
                                uid = PreferenceUtil
                                        .getAgency(UserArticelListActivity.this)
                                        .getShared(UserArticelListActivity.this,
                                                "login_userid", "");
                                if (uid == null || "".equals(uid)) {
                                    Intent intent = new Intent(
                                            UserArticelListActivity.this,
                                            UserLoginActivity.class);
                                    startActivity(intent);
                                } else {
                                    confirmDialog = new CommonDialog(UserArticelListActivity.this);
                                    confirmDialog.setTitle("提示");
                                    confirmDialog.setMessage("确定删除?");
                                    confirmDialog
                                            .setCancelBtnListener(new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    confirmDialog.dismiss();
                                                }
                                            });
                                    confirmDialog
                                            .setPositiveBtnListener(new DialogInterface.OnClickListener() {
                                                public void onClick(
                                                        DialogInterface dialog,
                                                        int which) {
                                                    confirmDialog.dismiss();
                                                    // Deleting a forwarded post (fwd_flag "1") sends
                                                    // fwded_article_id; any other post sends its own
                                                    // article id.
                                                    delArticle("1".equals(artical.fwd_flag) ? artical.fwded_article_id : artical.getId());
                                                }
                                            });
                                    confirmDialog.show();
                                }
                            }
                        }
                    });
                } else if (artical.author != null
                        && artical.author.getFollow_flag() != null
                        && artical.getAuthor().getFollow_flag().equals("0")) {
                    if (UserService.getService().isLogin(
                            UserArticelListActivity.this)) {
                        holder.attention_item.setVisibility(View.VISIBLE);
                        holder.att_linear.setVisibility(View.VISIBLE);
                        holder.add_img.setVisibility(View.VISIBLE);
                    } else {
                        holder.attention_item.setVisibility(View.GONE);
                        holder.att_linear.setVisibility(View.GONE);
                        holder.add_img.setVisibility(View.GONE);
                    }
                    // Final copy of the holder for the anonymous listener. The follow request
                    // receives the row position so its callback can update articals at that index.
                    final ViewHolder holder1 = holder;
                    holder.attention_item.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            attHttp(holder1.attention_item, position,
                                    artical.author.getUid());
                        }
                    });
                }
            }
            final ViewHolder holder1 = holder;
            //点赞
            holder.item_zan_ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canLike) {
                        uid = PreferenceUtil
                                .getAgency(UserArticelListActivity.this)
                                .getShared(UserArticelListActivity.this,
                                        "login_userid", "");
                        if (uid != null && !"".equals(uid)) {
                            doLike(holder1.item_zan_ll, artical.getId(), position);
                        } else {
                            MyDBHelper mdb = new MyDBHelper(UserArticelListActivity.this, "mydb", null, 1);
                            SQLiteDatabase sdb = mdb.getWritableDatabase();
                            Cursor cu = sdb.rawQuery(
                                    "select * from unloginzan where artical_id=?",
                                    new String[]{artical.article_id});
                            if (cu.moveToFirst()) {
                                Unloginzan uz = new Unloginzan();
                                while (!cu.isAfterLast()) {
                                    uz.aid = cu.getString(cu
                                            .getColumnIndex("artical_id"));
                                    uz.iszan = cu.getInt(cu.getColumnIndex("isZan"));
                                    uz.count_like = cu.getString(cu
                                            .getColumnIndex("count_like"));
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
                        }
                    }
                }
            });
            // 点击收藏 收藏
            holder.favorLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (canZan) {
                        uid = PreferenceUtil
                                .getAgency(UserArticelListActivity.this)
                                .getShared(UserArticelListActivity.this,
                                        "login_userid", "");
                        if (uid != null && !"".equals(uid)) {
                            activity.doFavor2(holder1.favorLayout,
                                    artical.getId(), position);
                        } else {
                            Intent intent = new Intent(
                                    UserArticelListActivity.this,
                                    UserLoginActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
            // 点击评论 评论
            holder.commentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.doComment(holder1.commentLayout, position, false);
                }
            });
            // 点击分享 打开隐藏栏 转发 分享
            holder.shareLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (holder1.item_gone.isShown()) {
                        holder1.item_gone.setVisibility(View.GONE);
                    } else {
                        holder1.item_gone.setVisibility(View.VISIBLE);
                    }

                }
            });
            //添加转发
            holder.zhuanfa_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserService.getService().isLogin(UserArticelListActivity.this)) {
                        requestLogin();
                    } else {
                        doComment(holder1.commentLayout, position, true);
                    }
                }
            });

            holder.fenxiang_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!UserService.getService().isLogin(UserArticelListActivity.this)) {
                        requestLogin();
                    } else {
                        //点击分享
                        doShare(holder1.shareLayout, position);
                    }
                }
            });

            // A missing author falls back to the app name and the default avatar, so recycled rows
            // never keep the previous author's picture.
            AuthorInfoBean authorInfo = artical.getAuthor();
            if (authorInfo == null) {
                holder.authorView.setText(R.string.app_name);
                holder.authorAvatar.setImageResource(R.drawable.avatar_default);
            } else {
                imageLoader.displayImage(authorInfo.getAvatar(),
                        holder.authorAvatar, optionsAvatar);
                holder.authorView.setText(authorInfo.getDisplayName());// 作者
            }
            holder.addTimeView.setText(artical.getFormatedAddTime());// 时间

            // article_source "6" marks a video article. In every branch the layout rule is the
            // same: a full image takes the whole width, while half images are screenWidth/2
            // squares side by side. With screenWidth 1080, each half is 540 by 540.
            if ("6".equals(artical.article_source)) {//视频
                if (!StringUtil.isEmpty(artical.getImgFull())) {
                    //视频
                    if (StringUtil.isEmpty(artical.getImgFull())) {
                        //视频图片,显示两张
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                screenWidth / 2);
                        holder.imgFull.setLayoutParams(params2);

                        RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                screenWidth / 2);
                        holder.full_framelayout.setLayoutParams(paramsr2);

                        holder.imgFull.setVisibility(View.GONE);
                        holder.load_image_full.setVisibility(View.GONE);
                        holder.imgsLayout.setVisibility(View.VISIBLE);

                        if (!StringUtil.isEmpty(artical.getImgHalfLeft())) {
                            holder.imgLeft.setVisibility(View.VISIBLE);

                            // The left image's frame and the image itself both get a screenWidth/2
                            // square, and the URL passed to transImgUrl asks for that same width.
                            LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(
                                    screenWidth / 2, screenWidth / 2
                            );
                            holder.fl_left.setLayoutParams(hparams2);

                            FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(
                                    screenWidth / 2, screenWidth / 2
                            );
                            holder.imgLeft.setLayoutParams(hparamsr2);
                            getImageloader().displayImage(
                                    Utils.transImgUrl(artical.getImgHalfLeft(),
                                            screenWidth / 2, true),
                                    holder.imgLeft, optionsHalf,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                            // The tag set in the holder setup is the matching
                                            // GifView, so hiding it here removes the spinner only
                                            // from this image.
                                            GifView gifV = (GifView) view.getTag();
                                            gifV.setVisibility(View.GONE);
                                            ((ImageView) view).setImageBitmap(loadedImage);
                                        }
                                    }
                            );
                        } else {
                            holder.imgLeft.setVisibility(View.GONE);
                        }
                        if (!StringUtil.isEmpty(artical.getImgHalfRight())) {
                            holder.imgRight.setVisibility(View.VISIBLE);

                            LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(
                                    screenWidth / 2, screenWidth / 2
                            );
                            holder.fl_right.setLayoutParams(hparams2);

                            FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(
                                    screenWidth / 2, screenWidth / 2
                            );
                            holder.imgRight.setLayoutParams(hparamsr2);

                            getImageloader().displayImage(
                                    Utils.transImgUrl(artical.getImgHalfRight(),
                                            screenWidth / 2, true),
                                    holder.imgRight, optionsHalf,
                                    new SimpleImageLoadingListener(){
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                            GifView gifV = (GifView) view.getTag();
                                            gifV.setVisibility(View.GONE);
                                            ((ImageView) view).setImageBitmap(loadedImage);
                                        }
                                    }
                            );
                        } else {
                            holder.imgRight.setVisibility(View.GONE);
                        }

                    } else {
                        //视频图片,显示一张
                        holder.imgFull.setVisibility(View.VISIBLE);
                        holder.imgsLayout.setVisibility(View.GONE);
                        // Video with a full image: a post that is not forwarded always gets a
                        // square screenWidth by screenWidth frame. A forwarded post follows
                        // img_full_type instead.
                        if (artical.fwd_flag != null
                                && !artical.fwd_flag.equals("1")) {
                            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                    screenWidth);
                            holder.imgFull.setLayoutParams(params2);

                            RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
                                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                    screenWidth);
                            holder.full_framelayout.setLayoutParams(paramsr2);
                        } else {
                            // For forwarded video posts, img_full_type "2" gives a square frame
                            // and any other value gives a strip half the screen width tall. For
                            // example, 1080 by 1080 versus 1080 by 540.
                            if (artical.img_full_type.equals("2")) {
                                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                        screenWidth);
                                holder.imgFull.setLayoutParams(params2);

                                RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
                                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                        screenWidth);
                                holder.full_framelayout.setLayoutParams(paramsr2);
                            } else {
                                FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                        screenWidth / 2);
                                holder.imgFull.setLayoutParams(params2);

                                RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
                                        android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                        screenWidth / 2);
                                holder.full_framelayout.setLayoutParams(paramsr2);
                            }
                        }

                        // The full image is requested at screen width and decoded with
                        // optionsUser, which also targets the full screen width.
                        getImageloader().displayImage(
                                Utils.transImgUrl(artical.getImgFull(),
                                        screenWidth, true), holder.imgFull,
                                optionsUser,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(
                                            String imageUri, View view,
                                            Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view,
                                                loadedImage);
                                        GifView gifV = (GifView) view.getTag();
                                        gifV.setVisibility(View.GONE);
                                        ((ImageView) view).setImageBitmap(loadedImage);
                                    }
                                });
                    }


                } else {
                    //没有大图，显示两张
                    if (StringUtil.isEmpty(artical.getImgFull())) {
                        // Video without a full image shows the two-half layout. The full image
                        // frame is shrunk to half height and hidden, so a recycled row cannot show
                        // a stale full-size picture.
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                screenWidth / 2);
                        holder.imgFull.setLayoutParams(params2);

                        RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                screenWidth / 2);
                        holder.full_framelayout.setLayoutParams(paramsr2);

                        holder.imgFull.setVisibility(View.GONE);
                        holder.load_image_full.setVisibility(View.GONE);
                        holder.imgsLayout.setVisibility(View.VISIBLE);

                        if (!StringUtil.isEmpty(artical.getImgHalfLeft())) {
                            holder.imgLeft.setVisibility(View.VISIBLE);

                            LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(
                                    screenWidth / 2, screenWidth / 2
                            );
                            holder.fl_left.setLayoutParams(hparams2);

                            FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(
                                    screenWidth / 2, screenWidth / 2
                            );
                            holder.imgLeft.setLayoutParams(hparamsr2);
                            getImageloader().displayImage(
                                    Utils.transImgUrl(artical.getImgHalfLeft(),
                                            screenWidth / 2, true),
                                    holder.imgLeft, optionsHalf,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                            GifView gifV = (GifView) view.getTag();
                                            gifV.setVisibility(View.GONE);
                                            ((ImageView) view).setImageBitmap(loadedImage);
                                        }
                                    }
                            );
                        } else {
                            holder.imgLeft.setVisibility(View.GONE);
                        }
                        if (!StringUtil.isEmpty(artical.getImgHalfRight())) {
                            holder.imgRight.setVisibility(View.VISIBLE);

                            LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(
                                    screenWidth / 2, screenWidth / 2
                            );
                            holder.fl_right.setLayoutParams(hparams2);

                            FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(
                                    screenWidth / 2, screenWidth / 2
                            );
                            holder.imgRight.setLayoutParams(hparamsr2);

                            getImageloader().displayImage(
                                    Utils.transImgUrl(artical.getImgHalfRight(),
                                            screenWidth / 2, true),
                                    holder.imgRight, optionsHalf,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri, view, loadedImage);
                                            GifView gifV = (GifView) view.getTag();
                                            gifV.setVisibility(View.GONE);
                                            ((ImageView) view).setImageBitmap(loadedImage);
                                        }
                                    }
                            );
                        } else {
                            holder.imgRight.setVisibility(View.GONE);
                        }

                    } else {
                        //显示一张大图
                        holder.imgFull.setVisibility(View.VISIBLE);
                        holder.load_image_full.setVisibility(View.VISIBLE);
                        holder.imgsLayout.setVisibility(View.GONE);
                        // Non-forwarded rule for a full image: img_full_type "1" means a
                        // half-height strip decoded with optionsFull. Any other value means a
                        // square decoded with optionsUser.
                        if ("1".equals(artical.img_full_type)) {
                            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                    screenWidth / 2);
                            holder.imgFull.setLayoutParams(params2);

                            RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
                                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                    screenWidth / 2);
                            holder.full_framelayout.setLayoutParams(paramsr2);
                            getImageloader().displayImage(
                                    Utils.transImgUrl(artical.getImgFull(),
                                            screenWidth, true), holder.imgFull,
                                    optionsFull,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(
                                                String imageUri, View view,
                                                Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri,
                                                    view, loadedImage);
                                            GifView gifV = (GifView) view.getTag();
                                            gifV.setVisibility(View.GONE);
                                            ((ImageView) view).setImageBitmap(loadedImage);
                                        }
                                    });
                        } else {
                            FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                    screenWidth);
                            holder.imgFull.setLayoutParams(params2);

                            RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
                                    android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                    screenWidth);
                            holder.full_framelayout.setLayoutParams(paramsr2);
                            getImageloader().displayImage(
                                    Utils.transImgUrl(artical.getImgFull(),
                                            screenWidth, true), holder.imgFull,
                                    optionsUser,
                                    new SimpleImageLoadingListener() {
                                        @Override
                                        public void onLoadingComplete(
                                                String imageUri, View view,
                                                Bitmap loadedImage) {
                                            super.onLoadingComplete(imageUri,
                                                    view, loadedImage);
                                            GifView gifV = (GifView) view.getTag();
                                            gifV.setVisibility(View.GONE);
                                            ((ImageView) view).setImageBitmap(loadedImage);
                                        }
                                    });
                        }
                    }
                }

            } else {
                // Non-video articles use the same choice: no full image URL gives two halves, and
                // a present one gives a single large image.
                if (StringUtil.isEmpty(artical.getImgFull())) {
                    //没有大图，显示两张
                    FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            screenWidth / 2);
                    holder.imgFull.setLayoutParams(params2);
                    RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
                            android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                            screenWidth / 2);
                    holder.full_framelayout.setLayoutParams(paramsr2);

                    // Hides the full image and its spinner and shows the halves container. An
                    // empty half URL hides only that half.
                    holder.imgFull.setVisibility(View.GONE);
                    holder.load_image_full.setVisibility(View.GONE);
                    holder.imgsLayout.setVisibility(View.VISIBLE);

                    if (!StringUtil.isEmpty(artical.getImgHalfLeft())) {
                        holder.imgLeft.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(
                                screenWidth / 2, screenWidth / 2
                        );
                        holder.fl_left.setLayoutParams(hparams2);

                        FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(
                                screenWidth / 2, screenWidth / 2
                        );
                        holder.imgLeft.setLayoutParams(hparamsr2);
                        getImageloader().displayImage(
                                Utils.transImgUrl(artical.getImgHalfLeft(),
                                        screenWidth / 2, true), holder.imgLeft,
                                optionsHalf,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        GifView gifV = (GifView) view.getTag();
                                        gifV.setVisibility(View.GONE);
                                        ((ImageView) view).setImageBitmap(loadedImage);
                                    }
                                }
                        );
                    } else {
                        holder.imgLeft.setVisibility(View.GONE);
                    }
                    if (!StringUtil.isEmpty(artical.getImgHalfRight())) {
                        holder.imgRight.setVisibility(View.VISIBLE);

                        LinearLayout.LayoutParams hparams2 = new LinearLayout.LayoutParams(
                                screenWidth / 2, screenWidth / 2
                        );
                        holder.fl_right.setLayoutParams(hparams2);

                        FrameLayout.LayoutParams hparamsr2 = new FrameLayout.LayoutParams(
                                screenWidth / 2, screenWidth / 2
                        );
                        holder.imgRight.setLayoutParams(hparamsr2);

                        getImageloader().displayImage(
                                Utils.transImgUrl(artical.getImgHalfRight(),
                                        screenWidth / 2, true),
                                holder.imgRight, optionsHalf,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        GifView gifV = (GifView) view.getTag();
                                        gifV.setVisibility(View.GONE);
                                        ((ImageView) view).setImageBitmap(loadedImage);
                                    }
                                }
                        );
                    } else {
                        holder.imgRight.setVisibility(View.GONE);
                    }
                } else {
                    //显示一张大图
                    holder.imgFull.setVisibility(View.VISIBLE);
                    holder.load_image_full.setVisibility(View.VISIBLE);
                    holder.imgsLayout.setVisibility(View.GONE);
                    //文章
                    if ("1".equals(artical.img_full_type)) {
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                screenWidth / 2);
                        holder.imgFull.setLayoutParams(params2);

                        RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                screenWidth / 2);
                        holder.full_framelayout.setLayoutParams(paramsr2);
                        getImageloader().displayImage(
                                Utils.transImgUrl(artical.getImgFull(),
                                        screenWidth, true), holder.imgFull,
                                optionsFull,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        GifView gifV = (GifView) view.getTag();
                                        gifV.setVisibility(View.GONE);
                                        ((ImageView) view).setImageBitmap(loadedImage);
                                    }
                                }
                        );
                    } else {
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                screenWidth);
                        holder.imgFull.setLayoutParams(params2);

                        RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(
                                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                                screenWidth);
                        holder.full_framelayout.setLayoutParams(paramsr2);

                        getImageloader().displayImage(
                                Utils.transImgUrl(artical.getImgFull(),
                                        screenWidth, true), holder.imgFull,
                                optionsUser,
                                new SimpleImageLoadingListener() {
                                    @Override
                                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                        super.onLoadingComplete(imageUri, view, loadedImage);
                                        GifView gifV = (GifView) view.getTag();
                                        gifV.setVisibility(View.GONE);
                                        ((ImageView) view).setImageBitmap(loadedImage);
                                    }
                                }
                        );
                    }

                }
            }


            // The whole image area is hidden only when all three URLs are null together, or all
            // three are "" together. A mix such as a null full image with two empty halves keeps
            // the area visible.
            if ((artical.getImgHalfLeft() == null
                    && artical.getImgHalfRight() == null && artical
                    .getImgFull() == null)
                    || ("".equals(artical.getImgHalfLeft())
                    && "".equals(artical.getImgHalfRight()) && ""
                    .equals(artical.getImgFull()))) {
                holder.img_layout.setVisibility(View.GONE);
            } else {
                holder.img_layout.setVisibility(View.VISIBLE);
            }

            holder.titleView.setText(artical.getTitle());// 文章标题
            // getUserFlag() is dereferenced without a check, so every bean must carry user flags.
            // A favoured article shows the filled heart.
            if (artical.getUserFlag().isFavor()) {// 是否已收藏
                holder.imgFavor.setImageResource(R.drawable.heart_icon);
            } else {
                holder.imgFavor.setImageResource(R.drawable.heart_no_icon);
            }
            holder.favorView.setText(artical.getFavorCount());// 收藏量
            // The share count text is always blanked, so a recycled row never shows a number here.
            holder.shareView.setText("");//分享量
            return convertView;
        }

        @Override
        public int getCount() {
            // Reads the live size of the shared list, so clear and addAll in loadArticals show up
            // on the next notifyDataSetChanged.
            return article.size();
        }

        @Override
        public Object getItem(int position) {
            return article.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is just the position, so ids change whenever the list is refreshed.
            return position;
        }

    }


    /**
     * Holds each card's child views, looked up once in getView and reused while the row is
     * recycled. Only the fields assigned in getView are ever touched.
     */
    static class ViewHolder {
        LinearLayout commentLayout;
        LinearLayout shareLayout;
        LinearLayout imgsLayout;
        LinearLayout item_gone;
        LinearLayout fenxiang_layout;
        LinearLayout zhuanfa_layout;
        LinearLayout favorLayout;
        LinearLayout title_layout;
        FrameLayout full_framelayout;
        FrameLayout fl_left;
        FrameLayout fl_right;
        LinearLayout att_linear;
        RelativeLayout img_layout;
        ImageView authorAvatar;
        ImageView imgFavor;
        ImageView imgLeft;
        ImageView imgRight;
        ImageView imgFull;
        GifView load_image_left;
        GifView load_image_right;
        GifView load_image_full;
        TextView authorView;
        TextView addTimeView;
        TextView titleView;
        TextView commentTv1;
        TextView commentTv2;
        TextView commentTv3;
        TextView commentTv4;
        TextView commentTv5;
        TextView favorView;
        TextView shareView;
        TextView authorTv1;
        TextView authorTv2;
        TextView authorTv3;
        TextView authorTv4;
        TextView authorTv5;
        TextView addTimeTv1;
        TextView addTimeTv2;
        TextView addTimeTv3;
        TextView addTimeTv4;
        TextView addTimeTv5;
        TextView item_del;
        TextView item_author_city;
        TextView item_fwd;
        Button attention_item;
        TextView tagNameTv;
        ImageView avatarIv1;
        ImageView avatarIv2;
        ImageView avatarIv3;
        ImageView avatarIv4;
        ImageView avatarIv5;
        LinearLayout item_zan_ll;
        TextView item_zan_count;
        ImageView item_img_zan;
        ImageView add_img;
        ImageView item_img_play_btn;

    }

    /**
     * Share result listener that reacts only to Wechat and WechatMoments. Results from other
     * platforms are ignored. Each result is forwarded as a Message whose obj is the article id.
     */
    private class OneKeyShareCallback implements PlatformActionListener {
        private String articleID;

        private String articleTitle;

        public OneKeyShareCallback(String articleTitle, String articleID) {
            this.articleID = articleID;
            this.articleTitle = articleTitle;
        }

        @Override
        public void onCancel(Platform plat, int action) {
            // Posting through the main-looper handler lets the toast and the follow-up request run
            // on the UI thread, whichever thread the share callback arrives on.
            if (Wechat.NAME.equals(plat.getName())
                    || WechatMoments.NAME.equals(plat.getName())) {
                Message msg = Message.obtain();
                msg.what = CANCEL;
                msg.obj = articleID;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onComplete(Platform plat, int action,
                               HashMap<String, Object> data) {
            if (Wechat.NAME.equals(plat.getName())
                    || WechatMoments.NAME.equals(plat.getName())) {
                // Sends an analytics event labelled with the platform plus "share", carrying the
                // uid field and "title---id".
                EventHook.getInstance(UserArticelListActivity.this).sendEventMsg(plat + "分享", uid, articleTitle + "---" + articleID);
                Message msg = Message.obtain();
                msg.what = SUCCESS;
                msg.obj = articleID;
                handler.sendMessage(msg);
            }
        }

        @Override
        public void onError(Platform plat, int action, Throwable throwable) {
            if (Wechat.NAME.equals(plat.getName())
                    || WechatMoments.NAME.equals(plat.getName())) {
                Message msg = Message.obtain();
                msg.what = FAIL;
                msg.obj = articleID;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Bound to the main looper. It turns share results into toasts, and for SUCCESS it reports the
     * share to the server with a GET whose response is ignored. onDestroy removes its pending
     * messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // String.valueOf turns a null obj into the text "null"; the callback always supplies
            // the article id, though.
            String articleID = String.valueOf(msg.obj);
            switch (msg.what) {
                case SUCCESS:
                    MUToast.makeText(UserArticelListActivity.this, "微信分享成功",
                            Toast.LENGTH_SHORT).show();

                    HttpUtils httpUtils = HttpHelper.getHttpUtils();
                    httpUtils.configDefaultHttpCacheExpiry(0);
                    httpUtils.configCurrentHttpCacheExpiry(0l);
                    // Fills the article id and the uid field into the share-report template, then
                    // adds the version parameters like every other request.
                    String url = "http://api.makeupapp.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
                    url = MessageFormat.format(url, articleID, uid);
                    url = StringUtil.addUrlVersion(UserArticelListActivity.this, url);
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
                    MUToast.makeText(UserArticelListActivity.this, "微信分享失败",
                            Toast.LENGTH_SHORT).show();
                    break;
                case CANCEL:
                    MUToast.makeText(UserArticelListActivity.this, "取消微信分享",
                            Toast.LENGTH_SHORT).show();
                    break;
            }
            // Logs after every message, including what values that match no case.
            Logger.i("微信分享返回");
        }
    };

    /**
     * Opens login for a result under REQUEST_CODE_LOGIN, so a successful login reloads the list
     * through onActivityResult.
     */
    private void requestLogin() {
        Intent intent = new Intent(UserArticelListActivity.this,
                UserLoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads from the first page as a non-pull refresh, so the full loading panel shows while
        // the list is empty again.
        if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
            loadArticals(0, true, false, false);
        }
    }

    /**
     * Checks login again because doShare is public. It initialises ShareSDK, enables single
     * sign-on for SinaWeibo and opens the one-key share sheet for the row's article. Results come
     * back through OneKeyShareCallback.
     */
    public void doShare(View v, int position) {
        ArticalBean artical = this.articals.get(position);
        if (!UserService.getService().isLogin(this)) {
            requestLogin();
        } else {
            ShareSDK.initSDK(getApplicationContext());
            Platform platform = ShareSDK.getPlatform(
                    getApplicationContext(), SinaWeibo.NAME);
            platform.SSOSetting(true);

            OnekeyShare oks = new OnekeyShare();
            oks.setTitle(artical.getTitle());
            // Packs "title---id" into the address field, the same pattern the analytics events
            // use.
            oks.setAddress(artical.getTitle() + "---" + artical.getId());
            oks.setTitle(artical.getTitle());
            oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));
            // 有大图用大图，否则用左侧半图
            oks.setImageUrl("".equals(artical.getImgFull()) ? artical
                    .getImgHalfLeft() : artical.getImgFull());
            // The link is makeupDownloadUrl with the article id appended. The share text invites
            // the reader to look at the titled article in the app.
            oks.setUrl(ActivityUtil.makeupDownloadUrl + artical.getId());
            oks.setText("我在化妆宝典APP看到《" + artical.getTitle() + "》的文章，快来看看吧!");
            oks.setFlag("artical");
            oks.setCallback(new OneKeyShareCallback(artical.getTitle(), artical
                    .getId()));
            oks.setShareContentCustomizeCallback(new MakeupShareContentCustomizeCallback());
            // 启动分享GUI
            oks.show(this);
        }

    }

    /**
     * Toggles the logged-in like. The server decides the direction and reports it in
     * last_operate_type. The callback updates the count and icon inside the passed view, mirrors
     * both into the bean at listPosition and redraws, so recycled rows agree with what was just
     * shown.
     */
    public void doLike(final View view, String aid, final int listPosition) {
        String url = HttpURLString.ARTICLE_ZAN;
        try {
            // The template takes the URL-encoded article id and the uid field, each replaced by ""
            // when null, plus an empty third argument.
            url = MessageFormat.format(
                    url,
                    aid == null ? "" : URLEncoder.encode(aid, "UTF-8"),
                    uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        url = StringUtil.addUrlVersion(this, url);

        likeHandler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // canLike is cleared before the request goes out and restored in both
                        // callbacks. Until the server answers, the row's like click does nothing.
                        canLike = false;
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        canLike = true;
                        if (responseInfo.result != null) {
                            try {
                                JSONObject jsons = new JSONObject(
                                        responseInfo.result);
                                String code = jsons.getString("code");
                                if (!code.equals("-1")) {
                                    JSONObject jsons1 = jsons
                                            .getJSONObject("data");
                                    if (jsons1 != null) {
                                        String last_operate_type = jsons1
                                                .getString("last_operate_type");
                                        // view is the row's item_zan_ll container, so findViewById
                                        // resolves that row's count and icon. The lookup only
                                        // works while the row still shows this article.
                                        TextView item_zan_count = (TextView) view
                                                .findViewById(R.id.item_zan_count);
                                        item_zan_count.setText(jsons1
                                                .getString("count_like"));
                                        ImageView img = (ImageView) view
                                                .findViewById(R.id.item_img_zan);
                                        // Storing count_like on the bean matters because getView
                                        // shows artical.count_like for logged-in users on every
                                        // redraw.
                                        articals.get(listPosition).count_like = jsons1
                                                .getString("count_like");
                                        // add_like marks the article liked; any other operation
                                        // type is treated as an unlike. Each sends its matching
                                        // analytics event with the server's article id.
                                        if ("add_like".equals(last_operate_type)) {
                                            EventHook.getInstance(UserArticelListActivity.this).sendEventMsg("文章赞", uid, jsons1.getString("article_id"));
                                            articals.get(listPosition).getUserFlag().is_like = "1";
                                            img.setImageResource(R.drawable.zan);
                                        } else {
                                            EventHook.getInstance(UserArticelListActivity.this).sendEventMsg("文章取消赞", uid, jsons1.getString("article_id"));
                                            articals.get(listPosition).getUserFlag().is_like = "0";
                                            img.setImageResource(R.drawable.zan_no);
                                        }
                                        listAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        canLike = true;
                    }
                });
    }

    /**
     * Logged-in favourite toggle, built like doLike. The server's last_operate_type picks the
     * direction, count_favor sets the number, and the bean's flag and count are updated before the
     * list redraws.
     */
    public void doFavor2(final View view, String aid,
                         final int listPosition) {
        String url = HttpURLString.INDEX_ART_FAV;
        try {
            url = MessageFormat.format(
                    url,
                    aid == null ? "" : URLEncoder.encode(aid, "UTF-8"),
                    uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = StringUtil.addUrlVersion(this, url);
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        favHandler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        // canZan is cleared here and restored in both callbacks, so a favourite
                        // tap during the request is ignored.
                        canZan = false;
                        super.onStart();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        canZan = true;
                        if (responseInfo.result != null) {
                            try {
                                JSONObject jsons = new JSONObject(
                                        responseInfo.result);
                                String code = jsons.getString("code");
                                if (!code.equals("-1")) {
                                    JSONObject jsons1 = jsons
                                            .getJSONObject("data");
                                    if (jsons1 != null) {
                                        String last_operate_type = jsons1
                                                .getString("last_operate_type");
                                        TextView item_favor_count = (TextView) view
                                                .findViewById(R.id.item_favor_count);
                                        item_favor_count.setText(jsons1
                                                .getString("count_favor"));
                                        ImageView img = (ImageView) view
                                                .findViewById(R.id.item_img_favor);
                                        // Writes the new count into the bean, because getView
                                        // reads getFavorCount for the favourite text on every
                                        // redraw.
                                        articals.get(listPosition).setFavorCount(
                                                jsons1.getString("count_favor"));
                                        if ("add_favor"
                                                .equals(last_operate_type)) {
                                            EventHook.getInstance(UserArticelListActivity.this).sendEventMsg("文章添加收藏", uid, jsons1.getString("article_id"));
                                            articals.get(listPosition)
                                                    .getUserFlag().setFavor(true);
                                            img.setImageResource(R.drawable.heart_icon);
                                        } else {
                                            EventHook.getInstance(UserArticelListActivity.this).sendEventMsg("文章取消收藏", uid, jsons1.getString("article_id"));
                                            articals.get(listPosition)
                                                    .getUserFlag().setFavor(false);
                                            img.setImageResource(R.drawable.heart_no_icon);
                                        }
                                        listAdapter.notifyDataSetChanged();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String arg1) {
                        canZan = true;
                    }
                });
    }

    /**
     * Favourite with an explicit direction taken from the bean's current flag: cancel when already
     * favoured, add otherwise. Any earlier request still held in favorHandler is cancelled first,
     * and a cancellable progress dialog covers the call.
     */
    public void doFavor(final View v, int position) {
        if (!UserService.getService().isLogin(this)) {
            requestLogin();
        } else {
            if (favorHandler != null) {
                favorHandler.cancel(true);
            }
            final ArticalBean artical = this.articals.get(position);

            // A bean without user flags counts as not favoured, so the tap sends an add.
            final boolean hasFavor = artical.getUserFlag() != null
                    && artical.getUserFlag().isFavor();

            EventHook.getInstance(this).sendEventMsg(hasFavor ? "文章取消收藏" : "文章添加收藏", UserService.getService().getCurrentUid(this), artical.getId());

            // This local uid, taken from UserService, shadows the field for the URLs below.
            String uid = UserService.getService().getCurrentUid(this);
            String url;
            if (hasFavor) {// 已收藏
                url = MessageFormat
                        .format("http://api.makeupapp.example/new/api/index.php/article_api/cancel_favor?article_id={0}&uid={1}",
                                artical.getId(), uid);
            } else {
                url = MessageFormat
                        .format("http://api.makeupapp.example/new/api/index.php/article_api/add_favor?article_id={0}&uid={1}",
                                artical.getId(), uid);
            }
            url = StringUtil.addUrlVersion(this, url);
            HttpUtils http = new HttpUtils(30000);
            favorHandler = http.send(HttpRequest.HttpMethod.GET, url,
                    new RequestCallBack<String>() {
                        @Override
                        public void onStart() {
                            super.onStart();
                            // The progress dialog is created once and reused. Cancelling it
                            // cancels the current request and then dismisses the dialog.
                            if (hud == null) {
                                hud = ProgressHUD.show(UserArticelListActivity.this,
                                        "", true, true,
                                        new DialogInterface.OnCancelListener() {
                                            @Override
                                            public void onCancel(
                                                    DialogInterface dialog) {
                                                if (favorHandler != null) {
                                                    favorHandler.cancel(true);
                                                }
                                                hud.dismiss();
                                            }
                                        });
                            }
                            hud.setMessage(getString(hasFavor ? R.string.cancelling_favor
                                    : R.string.adding_favor));
                            if (!hud.isShowing()) {
                                hud.show();
                            }
                        }

                        @Override
                        public void onFailure(HttpException error, String msg) {
                            Logger.e(msg, error);
                            hud.dismiss();
                            MUToast.makeText(UserArticelListActivity.this,
                                    hasFavor ? R.string.cancel_favor_fail
                                            : R.string.add_favor_fail,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            hud.dismiss();
                            // A null, empty or "noresult" body is ignored after the dialog closes;
                            // only a JSON body with code "0" counts as success.
                            if (responseInfo.result != null
                                    && !"".equals(responseInfo.result)
                                    && !"noresult"
                                    .equalsIgnoreCase(responseInfo.result)) {
                                try {
                                    JSONObject jsonObject = new JSONObject(
                                            responseInfo.result);
                                    String code = jsonObject.getString("code");
                                    if (code.equals("0")) {
                                        // The count is adjusted locally instead of taken from the
                                        // response. For example, count "7" becomes "8" after an
                                        // add and "6" after a cancel.
                                        artical.getUserFlag().setFavor(!hasFavor);
                                        artical.setFavorCount(Integer.parseInt(artical
                                                .getFavorCount())
                                                + (hasFavor ? -1 : 1) * 1 + "");
                                        // v is the row's view, so the count and heart looked up
                                        // here belong to that row. The icon switches to the
                                        // opposite of the state before the tap.
                                        final TextView tv = (TextView) v.findViewById(R.id.item_favor_count);
                                        tv.setText(artical.getFavorCount());
                                        ImageView img = (ImageView) v.findViewById(R.id.item_img_favor);

                                        if (hasFavor) {
                                            img.setImageResource(R.drawable.heart_no_icon);
                                        } else {
                                            img.setImageResource(R.drawable.heart_icon);
                                        }
                                        MUToast.makeText(
                                                UserArticelListActivity.this,
                                                hasFavor ? R.string.cancel_favor_success
                                                        : R.string.add_favor_success,
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        MUToast.makeText(
                                                UserArticelListActivity.this,
                                                hasFavor ? R.string.cancel_favor_fail
                                                        : R.string.add_favor_fail,
                                                Toast.LENGTH_SHORT).show();
                                    }

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Opens the article detail with the comment layout shown. zhuanfa true opens it in repost
     * mode. Without a login it asks for one first.
     */
    public void doComment(View v, int position, boolean zhuanfa) {
        if (!UserService.getService().isLogin(this)) {
            requestLogin();
        } else {
            ArticalBean artical = this.articals.get(position);
            Intent intent = new Intent(this, ArticalDetailActivity.class);
            intent.putExtra("aid", artical.getId());
            intent.putExtra("zhuanfa", zhuanfa);
            intent.putExtra("showCommentLayout", true);
            startActivity(intent);
        }
    }

    /**
     * Reports a load in progress when loadmoreLayout exists and its loadmore_progressbar is
     * visible. With loadmoreLayout null it returns false.
     */
    private boolean isLoadingMore() {
        boolean loadingMore = false;
        if (loadmoreLayout != null) {
            ProgressBar pb = (ProgressBar) loadmoreLayout
                    .findViewById(R.id.loadmore_progressbar);
            loadingMore = pb.getVisibility() == View.VISIBLE;
        }
        return loadingMore;
    }

    private LinearLayout loadmoreLayout;

    /**
     * Loads one page of this author's articles. refresh empties the list and asks from start 0;
     * otherwise start is the current list size, so with 10 articles loaded the next page starts at
     * 10. isPulldown and topRef only choose which progress views onStart shows.
     */
    public void loadArticals(int index, final boolean refresh,
                             final boolean isPulldown, final boolean topRef) {
        if (refresh) {
            articals.clear();
            if (listAdapter != null) {
                listAdapter.notifyDataSetChanged();
            }
        }

        // Cancelling the previous page request keeps an older response from appending onto a list
        // that was just cleared.
        if (httpHandler != null) {
            httpHandler.cancel(true);
        }

        HttpUtils http = new HttpUtils(30000);

        int start = articals.size();
        if (refresh) {
            start = 0;
        }

        String url = "http://api.makeupapp.example/new/api/index.php/homepage_api/index?start={0}&row={1}";
        // The page size is fixed at "10". author_uid and uid are appended without encoding after
        // the formatted part.
        url = MessageFormat.format(url, start, "10");
        url += "&author_uid=" + otherUID;
        url += "&uid=" + uid;
        Log.d("mytest", "我的发布========="+url);
        httpHandler = http.send(HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        Log.e("start", "start");
                        requestErrorLayout.setVisibility(View.GONE);
                        // topRef always shows the loading panel. Otherwise the panel replaces the
                        // list only for a non-pull refresh of an empty list, and the footer
                        // spinner shows only for an append onto a non-empty list.
                        if (topRef) {
                            loadingLayout.setVisibility(View.VISIBLE);
                        } else {
                            if (!isPulldown && refresh
                                    && articals.size() == 0) {
                                loadingLayout.setVisibility(View.VISIBLE);
                                articel_list.setVisibility(View.GONE);
                            }
                            if (!isPulldown && !topRef && !refresh
                                    && articals.size() != 0) {
                                new_bottom_load_layout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        Logger.e(msg, error);
                        // On failure every progress view is hidden, the error panel is shown and
                        // the pull gesture is ended. The list keeps whatever it already held.
                        if (loadingLayout.getVisibility() == View.VISIBLE) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        articel_list.getVisibility();
                        new_bottom_load_layout.setVisibility(View.GONE);
                        requestErrorLayout.setVisibility(View.VISIBLE);
                        articel_list.onRefreshComplete();
                        Log.e("Failure", "Failure");
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        Log.e("Success", responseInfo.result);
                        // On success every progress view and the error panel are hidden and the
                        // list is shown again. Parsed articles are appended, and a missing or
                        // failed parse adds nothing.
                        new_bottom_load_layout.setVisibility(View.GONE);
                        if (loadingLayout.getVisibility() == View.VISIBLE) {
                            loadingLayout.setVisibility(View.GONE);
                        }
                        if (requestErrorLayout.getVisibility() == View.VISIBLE) {
                            requestErrorLayout.setVisibility(View.GONE);
                        }
                        articel_list.setVisibility(View.VISIBLE);
                        String result = responseInfo.result;
                        if (result != null && !"".equals(result)) {
                            List<ArticalBean> templist = parseResult(result);
                            if (templist != null && templist.size() > 0) {
                                articals.addAll(templist);
                            }
                            // inited is set once any non-empty body arrives, even when it holds no
                            // articles.
                            inited = true;
                            listAdapter.notifyDataSetChanged();
                        }
                        articel_list.onRefreshComplete();
                    }

                });
    }

    /**
     * Decodes one page. It returns null for a null or "noresult" body, for code "-1", when data
     * has no article_list, or when decoding fails. Otherwise it returns a new list of the decoded
     * beans. It also rewrites hasMoreData as a side effect.
     */
    ArrayList<ArticalBean> parseResult(String result) {
        ArrayList<ArticalBean> list = null;
        if (result != null && !result.trim().equals("noresult")) {
            JSONObject jsons = null;
            String data = null;
            try {
                jsons = new JSONObject(result);
                String code = jsons.getString("code");
                if (code.equals("-1")) {
                    return list;
                } else {
                    JSONObject dataObj = jsons.getJSONObject("data");
                    if (dataObj.has("article_cate_list")) {
                        jsons.getJSONObject("data")
                                .getJSONArray("article_cate_list").toString();
                    }
                    // Only article_list is kept, re-serialised to a string so Gson can map it onto
                    // an ArticalBean array.
                    if (dataObj.has("article_list")) {
                        data = jsons.getJSONObject("data")
                                .getJSONArray("article_list").toString();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Gson gson = new Gson();
            if (jsons != null && data != null) {
                list = new ArrayList<ArticalBean>();
                try {
                    ArticalBean[] temp = gson.fromJson(data,
                            ArticalBean[].class);
                    list.addAll(Arrays.asList(temp));
                    // hasMoreData becomes true only when the page holds exactly 5 articles. A page
                    // of 10 or of 3 sets it false.
                    hasMoreData = temp.length == 5 ? true : false;
                } catch (Throwable e) {
                }
            }
        }
        return list;
    }

    /**
     * Removes pending share messages and cancels every request handle held. Callbacks that arrive
     * later would otherwise touch dialogs and views of a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (httpHandler != null) {
            httpHandler.cancel();
        }
        if (delHandler != null) {
            delHandler.cancel();
        }
        if (likeHandler != null) {
            likeHandler.cancel();
        }
        if (favHandler != null) {
            favHandler.cancel();
        }
        if (favorHandler != null) {
            favorHandler.cancel();
        }
        super.onDestroy();
    }

    boolean isUnloginCancel = false;

    /**
     * Deletes one of the user's articles by id, shows the progress dialog while the request runs
     * and blocks further delete taps. Any parseable answer, whether code "-1" (which toasts
     * "delete failed") or success, reloads the list from the start as a pull-down refresh, so the
     * full loading panel stays hidden.
     */
    public void delArticle(final String aid) {
        String url = "http://api.makeupapp.example/new/api/index.php/article_api/del_my_article?article_id={0}&uid={1}";

        try {
            // The uid field was last set in getView or the delete click, so this request uses the
            // current login id.
            url = MessageFormat.format(
                    url,
                    aid == null ? "" : URLEncoder.encode(aid, "UTF-8"),
                    uid == null ? "" : URLEncoder.encode(uid, "UTF-8"), "");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        url = StringUtil.addUrlVersion(this, url);
        HttpUtils http = new HttpUtils(20000);
        http.configDefaultHttpCacheExpiry(0);
        delHandler = http.send(
                HttpRequest.HttpMethod.GET, url,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                        canDel = false;
                        ydDialog.show();
                        super.onStart();
                    }

                    @Override
                    public void onFailure(
                            com.lidroid.xutils.exception.HttpException error,
                            String msg) {
                        canDel = true;
                        ydDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        ydDialog.dismiss();
                        canDel = true;
                        if (responseInfo.result != null) {
                            try {
                                JSONObject jsons = new JSONObject(
                                        responseInfo.result);
                                String code = jsons.getString("code");
                                if (code.equals("-1")) {
                                    MUToast.makeText(UserArticelListActivity.this, "删除失败",
                                            Toast.LENGTH_SHORT).show();
                                } else {
                                    // A successful delete sends an analytics event with the
                                    // deleted article id before the list reloads.
                                    EventHook.getInstance(UserArticelListActivity.this).sendEventMsg("删除我的文章", uid, aid);
                                }
                                // Reloading the whole list, instead of removing one item, keeps
                                // adapter positions matching the server's order after the delete.
                                loadArticals(0, true, true, false);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                });
    }
}
