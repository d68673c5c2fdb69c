/*
 * Runs the last publishing step for an article, shown as a centered window 90% as wide and 80% as
 * high as the display. Tapping send uploads the article's image items one at a time, then posts
 * the article, then shares a link to it on the selected platforms and reports the share to the
 * server. Control passes from getImgUri (which calls itself per image) to submitClick,
 * submitQuestionAsync, submitShare, shareListener, shareHandler and addMyShare. These steps share
 * writeList, imgPos, articleID, shareList, successShareList and isCancel. A 40-second timeout, the
 * back key, the cancel button and upload failures all end in cancel(), which stops work in flight
 * and closes the screen without setting a result.
 */
package com.zalnelix.phone.android.makeupsecond.index.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.weibo.TencentWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.index.bean.ArticalDraftBean;
import com.zalnelix.phone.android.makeupsecond.index.bean.ArticalWriteBean;
import com.zalnelix.phone.android.makeupsecond.index.bean.SendImgBean;
import com.zalnelix.phone.android.makeupsecond.index.bean.TagBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.user.activity.JifenRule;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.HttpConnector;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.NetUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticalSendShareActivity extends BaseActivity {
    @ViewInject(R.id.btn_ok)
    private Button sendBtn;
    @ViewInject(R.id.btn_cancel)
    private Button backBtn;
    @ViewInject(R.id.iv_sina_select)
    private ImageView sinaSelectIv;
    @ViewInject(R.id.iv_friend_select)
    private ImageView friendSelectIv;
    @ViewInject(R.id.iv_round_select)
    private ImageView RoundSelectIv;
    @ViewInject(R.id.iv_ten_select)
    private ImageView TengSelectIv;

    /**
     * Each flag mirrors whether its platform name is in selectList. The click handlers flip the
     * flag and toggle the name together, and both start off or absent, so they stay matched.
     */
    private boolean isSina;
    private boolean isFriend;
    private boolean isRound;
    private boolean isTeng;

    private boolean isWork;

    private Handler handler;
    /**
     * ra is the timeout runnable posted on cancelhandler at send time; a successful submit and
     * cancel() both remove it. upHandler holds the upload in flight so that cancel() can abort it.
     */
    private Runnable ra;
    private HttpHandler<String> upHandler;

    private ArrayList<TagBean> existTagList = new ArrayList<TagBean>();
    public ArrayList<ProductListItemBean> exitsProductList = new ArrayList<ProductListItemBean>();
    /**
     * Holds the article items from the "list" extra. After each upload, the content of an image
     * item is replaced by the URL the server returned, so the submit step sends URLs rather than
     * local paths.
     */
    ArrayList<ArticalWriteBean> writeList = new ArrayList<ArticalWriteBean>();
    /**
     * Has one entry per image item, in list order, each carrying its index in writeList. imgPos is
     * the entry to upload next, so imgPos equal to imgList.size() means every image is done.
     */
    private ArrayList<SendImgBean> imgList = new ArrayList<SendImgBean>();
    private int imgPos = 0;
    private String title = "";

    ArrayList<String> selectList = new ArrayList<String>();// 选中了哪些分享

    /**
     * On send this becomes the same list object as selectList, not a copy, so later toggles still
     * change it. successShareList is a separate copy taken at that moment.
     */
    ArrayList<String> shareList;

    /**
     * onComplete removes each platform as it finishes, and message 1 is sent once the list is
     * empty.
     */
    ArrayList<String> successShareList = new ArrayList<String>();// 记录需要分享的列表

    private String share_to_activity_flag;

    Dialog jifenDialog;
    ImageView jifen_count_img;
    Button okBtn;
    Button cancelBtn;

    /**
     * tag_id starts empty and pro_id starts null. Each keeps that value when its extra is missing
     * or empty, and the submit task then leaves that field out.
     */
    String tag_id = "";
    String pro_id = null;
    String uid;
    String articleID = null;
    String imgFull = null;
    File imageFullUpload;

    /**
     * These are scratch strings used only while building the joined tag and product id strings.
     */
    String tag1, tag2, tag3;
    String pro1, pro2, pro3;

    /**
     * A non-zero dbId marks the article as coming from the draft box. draftPos is then its index
     * in draftList, and that entry is removed after a successful submit.
     */
    int dbId = 0;
    int draftPos = 0;
    /**
     * Only checked for null: after a failed or cancelled share, a non-null value returns result
     * code 2 instead of 1.
     */
    private String from = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.artical_write_share_layout);
        ViewUtils.inject(this);
        // The logged-in user id, or an empty string when none is stored. It keys the draft cache
        // and is sent with both the article and the share report.
        uid = PreferenceUtil.getAgency(this)
                .getShared(ArticalSendShareActivity.this, "login_userid", "");
        WindowManager m = getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow()
                .getAttributes(); // 获取对话框当前的参数值
        // On a 1080x1920 display the window becomes 972 wide and 1536 high; the int casts truncate
        // any fraction.
        p.height = (int) (d.getHeight() * 0.8); // 高度设置为屏幕的0.8
        p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
        getWindow().setAttributes(p); // 设置生效
        getWindow().setGravity(Gravity.CENTER); // 设置居中
        // Must run before the image File and the views are set up, because it fills writeList,
        // imgList, title, imgFull, dbId and draftPos.
        getIntentInfo();

        // 读取草稿箱中草稿列表
        dList = (ArrayList<ArticalDraftBean>) cacheManager.getObject(uid);
        // cacheManager is inherited. The cast is unchecked, and a missing cache entry leaves
        // draftList empty.
        if (dList != null && dList.size() > 0) {
            draftList.addAll(dList);
        }

        // The File only carries the path. submitShare turns it back into an absolute path to
        // attach as the share image.
        if (imgFull != null) {
            imageFullUpload = new File(imgFull);
        }
        initView();
        // Both read their extras into tag_id and pro_id, which are used only when the submit task
        // runs later.
        getExistTagList();
        getExistProList();
    }

    /**
     * The "list" extra must be present, because the loop below dereferences writeList without a
     * null check.
     */
    private void getIntentInfo() {
        Intent intent = getIntent();
        writeList = (ArrayList<ArticalWriteBean>) intent
                .getSerializableExtra("list");

        from = intent.getStringExtra("from");

        imgFull = intent.getStringExtra("imgfull");
        dbId = intent.getIntExtra("dbid", 0);
        draftPos = intent.getIntExtra("draftpos", 0);

        // 初始化要上传的图片列表
        for (int i = 0; i < writeList.size(); i++) {
            // Example: for items [text "Hi", image, text "Bye", image], imgList gets positions 1
            // and 3 and title becomes "Hi". getFlag() must be non-null for every item.
            if (writeList.get(i).getFlag().equals("1")) {
                SendImgBean bean = new SendImgBean();
                bean.setPostion(i);
                bean.setPath(writeList.get(i).getImgPath());
                imgList.add(bean);
            } else if (title.equals("")) {
                title = writeList.get(i).getContent();
            }
        }
    }

    private void initView() {
        // One progress dialog serves the whole flow; its message is changed for submitting,
        // uploading and sharing.
        ydDialog = new CommonDialog(this);
        ydDialog.setTitle("提示");
        ydDialog.setMessage("正在提交");
        ydDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back dismisses the dialog only on the first key event, not on repeats. Returning
                // false leaves the key unconsumed, so the dialog's own key handling still runs.
                if (keyCode == KeyEvent.KEYCODE_BACK
                        && event.getRepeatCount() == 0) {
                    dialog.dismiss();

                }
                return false;
            }
        });
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Send runs only once per screen instance. After the first tap that passes the
                // network and content checks, the button does nothing until the screen is reopened.
                if (isfirstClick) {
                    if (!NetUtil.isNetOk(ArticalSendShareActivity.this)) {
                        MUToast.makeText(ArticalSendShareActivity.this, "网络连接异常",
                                MUToast.LENGTH_SHORT).show();
                        return;
                    }

                    if (writeList == null || writeList.size() == 0) {
                        MUToast.makeText(ArticalSendShareActivity.this,
                                "请编辑要发布的内容", MUToast.LENGTH_SHORT).show();
                        return;
                    }
                    isfirstClick = false;
                    // shareList and selectList become one object here. successShareList gets its
                    // own copy of the names, which are ticked off as shares complete.
                    shareList = selectList;

                    if (shareList != null) {
                        successShareList.addAll(shareList);
                    }
                    // With no image items nothing is uploaded and no submit starts. Only this
                    // toast shows, and the timeout posted below later closes the screen.
                    if (imgPos >= imgList.size()) {
                        MUToast.makeText(ArticalSendShareActivity.this, "请添加图片",
                                MUToast.LENGTH_SHORT).show();
                    } else {
                        // Uploads the first image; getImgUri then chains the rest and calls
                        // submitClick at the end.
                        getImgUri(imgList.get(imgPos).getPath(), imgList
                                .get(imgPos).getPostion());
                    }

                    // 40秒内未完成发表则视为超时，取消本次发表
                    ra = new Runnable() {

                        @Override
                        public void run() {
                            MUToast.makeText(ArticalSendShareActivity.this,
                                    "网络异常，请重新发表", 1000).show();
                            cancel();
                        }
                    };
                    // The timeout covers the whole chain of uploads and the submit. A successful
                    // response in onPostExecute removes it, as does cancel().
                    cancelhandler.postDelayed(ra, 40000);
                }
            }
        });

        backBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                cancel();
            }
        });
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Runs cancel() for every back key event, both press and release, before normal dispatch.
        // onKeyDown also calls it, so cancel() can run more than once for one back press.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                cancel();
                break;

            default:
                break;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Reached only after all images are uploaded. The first call runs submitTask, and an AsyncTask
     * instance can execute only once. Once articleID is set the article is not posted again:
     * sharing alone is retried, or a toast reports it was already published.
     */
    protected void submitClick() {
        if (articleID == null) {
            submitTask.execute();
        } else {
            if (shareList != null && shareList.size() != 0) {
                submitShare();
            } else {
                MUToast.makeText(ArticalSendShareActivity.this, "已发表过此篇文章",
                        MUToast.LENGTH_SHORT).show();
                return;
            }

        }

    }

    /**
     * Shows the dialog before setting its content view, then looks up the image and both buttons
     * from that window. Callers set the image and both click listeners right after this returns,
     * and each listener closes the screen with result 1.
     */
    private void showJifenDialog() {
        jifenDialog = new Dialog(this);
        jifenDialog.show();

        Window window = jifenDialog.getWindow();
        // ColorDrawable(0) is fully transparent, so only the layout's own background shows.
        window.setBackgroundDrawable(new ColorDrawable(0));
        window.setContentView(R.layout.jifendialog_layout);

        jifen_count_img = (ImageView) window.findViewById(R.id.jifen_count_img);

        okBtn = (Button) window.findViewById(R.id.btn_ok);

        cancelBtn = (Button) window.findViewById(R.id.btn_cancel);

    }

    @OnClick(R.id.iv_sina_select)
    private void isSinaAelect(View view) {
        // Each tap flips isSina and toggles SinaWeibo.NAME in selectList; the other three handlers
        // follow the same pattern for their platforms.
        isSina = !isSina;
        if (isSina) {
            sinaSelectIv.setBackgroundResource(R.drawable.publish_share_ok);
        } else {
            sinaSelectIv.setBackgroundResource(R.drawable.publish_share_no);
        }

        if (selectList.contains(SinaWeibo.NAME)) {
            selectList.remove(SinaWeibo.NAME);
        } else {
            selectList.add(SinaWeibo.NAME);
        }
    }

    @OnClick(R.id.iv_friend_select)
    private void isFriendSeclect(View view) {
        // Toggles Wechat.NAME in selectList together with the isFriend flag and its icon.
        isFriend = !isFriend;
        if (isFriend) {
            friendSelectIv.setBackgroundResource(R.drawable.publish_share_ok);
        } else {
            friendSelectIv.setBackgroundResource(R.drawable.publish_share_no);
        }

        if (selectList.contains(Wechat.NAME)) {
            selectList.remove(Wechat.NAME);
        } else {
            selectList.add(Wechat.NAME);
        }
    }

    @OnClick(R.id.iv_round_select)
    private void isRoundSeclect(View view) {
        // Toggles WechatMoments.NAME in selectList together with the isRound flag and its icon.
        isRound = !isRound;
        if (isRound) {
            RoundSelectIv.setBackgroundResource(R.drawable.publish_share_ok);
        } else {
            RoundSelectIv.setBackgroundResource(R.drawable.publish_share_no);
        }

        if (selectList.contains(WechatMoments.NAME)) {
            selectList.remove(WechatMoments.NAME);
        } else {
            selectList.add(WechatMoments.NAME);
        }
    }

    @OnClick(R.id.iv_ten_select)
    private void isTengSeclect(View view) {
        // Toggles TencentWeibo.NAME in selectList together with the isTeng flag and its icon.
        isTeng = !isTeng;
        if (isTeng) {
            TengSelectIv.setBackgroundResource(R.drawable.publish_share_ok);
        } else {
            TengSelectIv.setBackgroundResource(R.drawable.publish_share_no);
        }

        if (selectList.contains(TencentWeibo.NAME)) {
            selectList.remove(TencentWeibo.NAME);
        } else {
            selectList.add(TencentWeibo.NAME);
        }
    }

    /**
     * Needs articleID from the submit response. It sends one share request per name in shareList,
     * in list order, and results come back through shareListener. The two Weibo platforms get the
     * link inside the text, while the two WeChat targets get text and url as separate fields.
     */
    public void submitShare() {

        ydDialog.setMessage("正在分享");
        ydDialog.show();
        // initSDK must run before any getPlatform call below.
        ShareSDK.initSDK(this);
        String imagePath = imageFullUpload != null ? imageFullUpload.getAbsolutePath() : null;

        // Names that match none of the four platforms are skipped; the toggle handlers add only
        // these four.
        for (int i = 0; i < shareList.size(); i++) {
            if (SinaWeibo.NAME.equals(shareList.get(i))) {
                Platform.ShareParams sp = new Platform.ShareParams();
                // imageFullUpload is set only when the "imgfull" extra is present. Without it no
                // image is attached.
                sp.imagePath = imagePath;

                Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
                // The link is makeupDownloadUrl followed directly by the article id; for id 123
                // the text ends with that URL plus "123".
                sp.text = "我在化妆宝典发表了一篇文章，快来看看吧！文章地址：" + ActivityUtil.makeupDownloadUrl
                        + articleID;

                weibo.setPlatformActionListener(shareListener);
                weibo.share(sp);

                LogUtils.e("新浪微博");
            } else if (TencentWeibo.NAME.equals(shareList.get(i))) {
                Platform weibo = ShareSDK.getPlatform(this, TencentWeibo.NAME);
                Platform.ShareParams sp = new Platform.ShareParams();
                sp.imagePath = imagePath;
                sp.text = "我在化妆宝典发表了一篇文章，快来看看吧！文章地址：" + ActivityUtil.makeupDownloadUrl
                        + articleID;

                weibo.setPlatformActionListener(shareListener);
                weibo.share(sp);
                LogUtils.e("腾讯微博");
            } else if (Wechat.NAME.equals(shareList.get(i))) {
                Platform weibo = ShareSDK.getPlatform(this, Wechat.NAME);
                Wechat.ShareParams sp = new Wechat.ShareParams();
                sp.imagePath = imagePath;
                sp.text = "我在化妆宝典发表了一篇文章，快来看看吧!";
                sp.url = ActivityUtil.makeupDownloadUrl + articleID;

                sp.shareType = 4;

                weibo.setPlatformActionListener(shareListener);
                weibo.share(sp);
                LogUtils.e("微信");
            } else if (WechatMoments.NAME.equals(shareList.get(i))) {
                Platform weibo = ShareSDK.getPlatform(this, WechatMoments.NAME);
                WechatMoments.ShareParams sp = new WechatMoments.ShareParams();

                sp.imagePath = imagePath;
                sp.text = "我在化妆宝典发表了一篇文章，快来看看吧!";
                sp.url = ActivityUtil.makeupDownloadUrl + articleID;

                sp.shareType = 4;

                weibo.setPlatformActionListener(shareListener);
                weibo.share(sp);
                LogUtils.e("微信1");
            }
        }
    }

    /**
     * Bound to the main looper so that dialog and finish calls made for listener callbacks run on
     * the UI thread, whatever thread the callbacks arrive on.
     */
    private Handler shareHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            LogUtils.e("fenxiang================" + msg.what);
            // Codes: 0 means the WeChat client is missing, 1 means all selected shares completed,
            // 2 means a share was cancelled or failed.
            if (msg.what == 0) {
                MUToast.makeText(ArticalSendShareActivity.this, "请先安装微信客户端", MUToast.LENGTH_SHORT)
                        .show();
                ydDialog.dismiss();
            } else if (msg.what == 1) {
                ydDialog.dismiss();
                MUToast.makeText(ArticalSendShareActivity.this, "分享成功", MUToast.LENGTH_SHORT)
                        .show();

                // Reached only after every selected share has completed. addMyShare then decides
                // how the screen closes.
                addMyShare();

            } else if (msg.what == 2) {
                ydDialog.dismiss();
                // Code 2 closes the screen at once, without waiting for other shares still in
                // progress.
                if (from != null) {

                    setResult(2);

                    finish();
                } else {
                    setResult(1);
                    finish();
                }
            }
        };
    };

    /**
     * Cleared on the first send that passes the checks and never set back.
     */
    boolean isfirstClick = true;
    PlatformActionListener shareListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable t) {
            // 操作失败的处理代码
            String platName = platform.getName();
            LogUtils.e("3333333333333333");
            if (Wechat.NAME.equals(platName)
                    || WechatMoments.NAME.equals(platName)) {
                // A WeChat or Moments error with action 9 reports a missing client. Every other
                // error closes the screen like a cancelled share.
                if (action == 9) {
                    shareHandler.sendEmptyMessage(0);
                    return;
                }
            }
            shareHandler.sendEmptyMessage(2);
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
            // 操作成功的处理代码
            String platName = platform.getName();
            // Example: with Sina and WeChat selected, Sina completing leaves only WeChat in the
            // list; WeChat completing empties it, which sends message 1.
            successShareList.remove(platName);
            LogUtils.e("22222222222222222");

            if (successShareList.size() == 0) {
                shareHandler.sendEmptyMessage(1);
            }
        }

        @Override
        public void onCancel(Platform platform, int action) {
            // 取消操作的处理代码
            shareHandler.sendEmptyMessage(2);
            LogUtils.e("111111111111111111");

        }
    };

    /**
     * Reports the completed share to the server; the response decides whether a reward dialog
     * appears before the screen closes.
     */
    public void addMyShare() {
        HttpUtils httpUtils = HttpHelper.getHttpUtils();
        // Both cache expiries are set to 0 so this GET is not answered from the HTTP cache.
        httpUtils.configDefaultHttpCacheExpiry(0);
        httpUtils.configCurrentHttpCacheExpiry(0);

        String url = "http://api.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
        // MessageFormat puts articleID in {0} and uid in {1}. Both are Strings, so no number
        // formatting applies; article "42" and uid "7" give article_id=42&uid=7.
        url = MessageFormat.format(url, articleID, uid);

        url = StringUtil.addUrlVersion(ArticalSendShareActivity.this, url);
        httpUtils.send(HttpRequest.HttpMethod.GET, url,

                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException error, String message) {
                        // A failed report still closes the screen with result 1, because the
                        // article and the shares are already done.
                        setResult(1);
                        finish();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo.result != null) {

                            JSONObject jsons;
                            try {
                                jsons = new JSONObject(responseInfo.result);

                                // With code -1, a missing field or unparsable JSON, no branch
                                // finishes the activity. The progress dialog was already dismissed
                                // by shareHandler.
                                if (!jsons.getString("code").equals("-1")) {
                                    if (jsons.getString("new_flag").toString().equals("new")) {
                                        showJifenDialog();
                                        // This path shows jifen_two, while the publish-only path
                                        // in onPostExecute shows jifen_five.
                                        jifen_count_img
                                                .setImageResource(R.drawable.jifen_two);

                                        cancelBtn
                                                .setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        jifenDialog.dismiss();
                                                        setResult(1);
                                                        finish();
                                                    }
                                                });
                                        okBtn.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                Intent intent = new Intent(
                                                        ArticalSendShareActivity.this,
                                                        JifenRule.class);
                                                startActivity(intent);
                                                jifenDialog.dismiss();
                                                setResult(1);
                                                finish();
                                            }
                                        });
                                    } else {

                                        setResult(1);
                                        finish();
                                    }

                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }

                });
    }

    /**
     * 上传图片并获取返回路径
     */
    private void getImgUri(String path, final int pos) {
        // Uploads one local image as the multipart field "pic". On success the returned URL
        // replaces the content of writeList[pos], and the next upload starts from inside this
        // callback, so uploads run strictly one after another.
        File file = new File(path);
        String url = HttpURLString.UPLOAD_SINGLE_IMG;
        RequestParams params = new RequestParams();
        params.addBodyParameter("pic", file);

        // The returned handler is kept in upHandler so that cancel() can abort this request.
        HttpUtils http = new HttpUtils();
        upHandler = http.send(HttpRequest.HttpMethod.POST, url, params,
                new RequestCallBack<String>() {

                    @Override
                    public void onStart() {
                        super.onStart();
                        ydDialog.setMessage("正在上传图片");
                        ydDialog.show();
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        MUToast.makeText(ArticalSendShareActivity.this,
                                "网络异常，请重新发表", 1000).show();
                        cancel();
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        if (responseInfo.result == null
                                || "".equals(responseInfo.result)) {
                            MUToast.makeText(ArticalSendShareActivity.this,
                                    "网络异常，请重新发表", 1000).show();
                            cancel();
                            // A blank body does not return here. The JSON parse below then throws,
                            // img_url stays null and nothing further happens.
                            if (responseInfo.result == null) {
                                return;
                            }
                        }
                        JSONObject jsons;
                        String img_url = null;
                        try {
                            jsons = new JSONObject(responseInfo.result);
                            // Code -1 runs cancel() but parsing continues. If "data" is present
                            // the steps below still run, but isCancel stops both further uploads
                            // and the submit.
                            if (jsons.getString("code").equals("-1")) {
                                MUToast.makeText(ArticalSendShareActivity.this,
                                        "网络异常，请重新发表", 1000).show();
                                cancel();
                            }
                            img_url = jsons.getString("data");

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (img_url != null) {
                            writeList.get(pos).setContent(img_url);
                            // Example: with two images, imgPos goes from 0 to 1 after the first
                            // upload and the second upload starts. After the second, imgPos is 2,
                            // equal to the size, so the dialog closes and submitClick runs.
                            imgPos++;
                            // 依次上传剩余图片，全部上传完成后提交文章
                            if (imgPos < imgList.size() && !isCancel) {
                                getImgUri(imgList.get(imgPos).getPath(),
                                        imgList.get(imgPos).getPostion());
                            } else {
                                ydDialog.dismiss();
                                if (!isCancel) {
                                    submitClick();
                                }

                            }

                        }
                    }

                });
    }

    /**
     * The single teardown path for the timeout, the back key, the cancel button and upload errors.
     * It sets no result code before finish().
     */
    private void cancel() {
        if (ydDialog.isShowing()) {
            ydDialog.dismiss();
        }

        cancelhandler.removeCallbacks(ra);
        // Set before aborting anything, so an upload callback that still arrives does not start
        // the next upload or the submit.
        isCancel = true;
        if (upHandler != null) {
            upHandler.cancel(true);
        }
        // Only a RUNNING task is cancelled. After cancel(true), AsyncTask calls onCancelled
        // instead of onPostExecute, so no draft removal or sharing follows.
        if (submitTask != null
                && submitTask.getStatus() == AsyncTask.Status.RUNNING) {
            submitTask.cancel(true);
        }

        finish();
    }

    /**
     * draftList is this screen's copy of the cached drafts and is written back after a draft is
     * published; dList holds the object read from the cache.
     */
    private ArrayList<ArticalDraftBean> draftList = new ArrayList<ArticalDraftBean>();
    private ArrayList<ArticalDraftBean> dList = new ArrayList<ArticalDraftBean>();
    /**
     * One task instance per activity; execute works only once per AsyncTask instance.
     */
    submitQuestionAsync submitTask = new submitQuestionAsync();
    /**
     * Created without a looper argument, so it uses the looper of the thread that builds the
     * activity, and the timeout runs there.
     */
    private Handler cancelhandler = new Handler();
    boolean isCancel = false;
    CommonDialog ydDialog = null;

    /**
     * Posts the article off the UI thread and handles the reply on it.
     */
    class submitQuestionAsync extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Cancellation is checked only once, at the start; a cancel during the blocking post
            // does not stop the request.
            if (!isCancelled()) {
                HashMap<String, Object> data = new HashMap<String, Object>();

                // 各段内容以 $&$ 分隔拼接
                String content = "";
                String imgFullUrl = "";
                // Example: items "Hi", an uploaded image URL and "Bye" join as Hi$&$URL$&$Bye,
                // with no separator after the last item. If several items have front cover "1",
                // the last one sets img_full; with none, img_full is sent empty.
                for (int i = 0; i < writeList.size(); i++) {
                    ArticalWriteBean bean = writeList.get(i);
                    String itemContent = bean.getContent();
                    if (bean.getFrontCover().equals("1")) {
                        imgFullUrl = itemContent;
                    }
                    if (i == writeList.size() - 1) {
                        content += itemContent;
                    } else {
                        content += itemContent + "$&$";
                    }

                }

                // article_title is sent only when a text item supplied one, and tag_id and prod_id
                // are likewise left out when empty.
                if (!title.equals("")) {
                    data.put("article_title", title);
                }
                data.put("uid", uid);
                data.put("img_full", imgFullUrl);
                data.put("article_text", content);
                if (tag_id != null && !"".equals(tag_id)) {
                    data.put("tag_id", tag_id);
                }

                if (pro_id != null && !"".equals(pro_id)) {
                    data.put("prod_id", pro_id);
                }

                String response = HttpConnector.postData(HttpURLString.ARTICAL_WRITE_NEW,
                        data, true);

                // The analytics event that follows records the publish with the user id and the
                // full joined content.
                LogUtils.d("----------->" + data.get("prod_id"));
                // 记录文章发表数
                EventHook.getInstance(ArticalSendShareActivity.this).sendEventMsg("发表文章", PreferenceUtil.getAgency(ArticalSendShareActivity.this).getShared(ArticalSendShareActivity.this, "login_userid", ""), content);

                return response;
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("mytest", "---" + result);
            // The dialog closes for every reply, including error replies and a null result.
            ydDialog.dismiss();
            if (result != null) {
                JSONObject jsons;
                try {
                    jsons = new JSONObject(result);

                    // On code -1 or a null result the screen stays open and the timeout stays
                    // posted, so the timeout later closes the screen unless the user leaves first.
                    if (jsons.getString("code").equals("-1")) {
                        MUToast.makeText(ArticalSendShareActivity.this,
                                "网络异常，请重新发表", MUToast.LENGTH_SHORT).show();

                    } else {
                        // The timeout is stopped only once the server has accepted the article.
                        cancelhandler.removeCallbacks(ra);

                        // 如果是草稿箱里面的文章，删除草稿箱里该文章
                        if (dbId != 0) {
                            // remove(int) removes by index, so draftPos must index the list read
                            // in onCreate. For example, draftPos 2 drops the third draft, and the
                            // shortened list is written back under uid.
                            draftList.remove(draftPos);
                            // 保存到本地
                            cacheManager.put(uid, draftList);
                        }

                        MUToast.makeText(ArticalSendShareActivity.this,
                                "发表成功", MUToast.LENGTH_SHORT).show();
                        // 取到文章发表ID
                        JSONObject dataObject = jsons.getJSONObject("data");
                        // submitShare and addMyShare use articleID in the share links and in the
                        // share report.
                        articleID = dataObject.getString("article_id");
                        String flag = jsons.getString("new_flag").toString();

                        // With shares selected, new_flag from this response is not used, because
                        // addMyShare checks the flag in its own response. Without shares, the
                        // reward dialog is decided here.
                        if (shareList != null && shareList.size() != 0) {
                            submitShare();
                        } else {
                            if (flag.equals("new")) {
                                showJifenDialog();
                                jifen_count_img
                                        .setImageResource(R.drawable.jifen_five);

                                cancelBtn
                                        .setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                jifenDialog.dismiss();
                                                setResult(1);
                                                finish();
                                            }
                                        });
                                okBtn.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        Intent intent = new Intent(
                                                ArticalSendShareActivity.this,
                                                JifenRule.class);
                                        startActivity(intent);
                                        jifenDialog.dismiss();
                                        setResult(1);
                                        finish();
                                    }
                                });

                            } else {
                                setResult(1);
                                finish();
                            }

                        }

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else {
                MUToast.makeText(ArticalSendShareActivity.this,
                        "网络异常，请重新发表", MUToast.LENGTH_SHORT).show();
            }

        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back runs cancel() before default handling; cancel() already finishes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            cancel();

        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Joins the tag ids passed in the "existTag" extra into the one string sent as tag_id.
     */
    public void getExistTagList() {
        existTagList = (ArrayList<TagBean>) getIntent().getSerializableExtra(
                "existTag");
        if (existTagList == null || "".equals(existTagList)) {
            return;
        } else {
            // A single tag gives its id alone, and an empty list leaves tag_id empty.
            if (existTagList.size() == 1) {
                tag_id = existTagList.get(0).getTagId();
            } else if (existTagList.size() > 1) {
                // 拼接为以 | 分隔的标签ID
                for (int i = 0; i < existTagList.size(); i++) {
                    if (i == existTagList.size() - 1) {
                        tag1 = existTagList.get(i).getTagId();
                    } else if (i == 0) {
                        tag3 = existTagList.get(0).getTagId() + "|";
                    } else {
                        tag2 = existTagList.get(i).getTagId() + "|";
                        tag3 = tag2 + tag3;
                    }

                }

                // Example: for ids A, B, C, D, i=0 sets tag3 to "A|", i=1 gives "B|A|", i=2 gives
                // "C|B|A|", and i=3 sets tag1 to "D", so tag_id is "C|B|A|D". With two ids A and B
                // it is "A|B".
                tag_id = tag3 + tag1;
            }
        }
    }

    /**
     * Joins the product ids passed in the "exitsProduct" extra into the one string sent as
     * prod_id.
     */
    public void getExistProList() {
        exitsProductList = (ArrayList<ProductListItemBean>) getIntent()
                .getSerializableExtra("exitsProduct");
        if (exitsProductList == null || "".equals(exitsProductList)) {
            return;
        } else {
            if (exitsProductList.size() == 1) {
                pro_id = exitsProductList.get(0).getId();
            } else if (exitsProductList.size() > 1) {
                // 拼接为以 | 分隔的产品ID
                for (int i = 0; i < exitsProductList.size(); i++) {
                    if (i == exitsProductList.size() - 1) {
                        pro1 = exitsProductList.get(i).getId();
                    } else if (i == 0) {
                        pro3 = exitsProductList.get(0).getId() + "|";
                    } else {
                        pro2 = exitsProductList.get(i).getId() + "|";
                        pro3 = pro2 + pro3;
                    }

                }

                // Built the same way as tag_id, so ids P, Q, R give "Q|P|R". An empty list leaves
                // pro_id null, and prod_id is then not sent.
                pro_id = pro3 + pro1;
            }
        }
    }

}
