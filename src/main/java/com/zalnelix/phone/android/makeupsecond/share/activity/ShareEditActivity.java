/*
 * Lets the user edit and send a share of an article or activity to one of two microblog platforms,
 * using a request map passed in the launch intent. initViews reads that map once, fills the image
 * preview and editable text, and wires the send, topic and @friend controls. Sending builds a
 * OnekeyShare whose callback only posts message codes 0, 1 or 2 to a main-looper Handler. On code
 * 0 the handler records the share through an event hook and a GET count request, then finishes
 * with RESULT_OK; codes 1 and 2 only toast and close the progress dialog, leaving the screen open.
 */
package com.zalnelix.phone.android.makeupsecond.share.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.share.onekeyshare.OnekeyShare;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapHelper;
import com.zalnelix.phone.android.makeupsecond.util.HttpHelper;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.update.utils.Logger;

import java.text.MessageFormat;
import java.util.HashMap;

/**
 * 分享
 *
 */
public class ShareEditActivity extends BaseActivity {

    /**
     * Progress dialog created on each send click; the handler and both HTTP callbacks null-check
     * it and dismiss it only if it is still showing.
     */
    private CommonDialog dialog;

    private EditText edtTextContent;

    /**
     * Platform name taken from the request map; it picks the title, the account tag in the text,
     * and the share target.
     */
    private String platform;

    /**
     * Null when the request map has no imageUrl entry; the same URL drives the preview and the
     * disk-cache lookup of the image file to attach.
     */
    private String imageUrl;

    /**
     * Keys read here are platform, address, flag, imageUrl and text; address must hold a title and
     * an id joined by three dashes.
     */
    private HashMap<String, Object> reqData;

    /**
     * Request code that onActivityResult matches to tell a returning friend picker apart from
     * other results.
     */
    private static final int REQUESTCODE_AT_FRIEND = 2013;// @好友

    /**
     * Length limit used by both the remaining-count label and the trimming in afterTextChanged.
     */
    private static final int MAXCOUNT = 150;

    /**
     * Fetched at the end of initViews and used only in onRestart to bring the keyboard back.
     */
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_activity_onekeshare);
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        // The launch intent must carry this extra; a missing map fails on the next line before any
        // view is set up.
        reqData = (HashMap<String, Object>) getIntent().getSerializableExtra(
                "reqData");
        platform = String.valueOf(reqData.get("platform"));

        // Any platform other than SinaWeibo.NAME falls to the second title, so only two platforms
        // are told apart here and in the account tag below.
        setTitle(SinaWeibo.NAME.equals(platform) ? "分享到新浪微博" : "分享到腾讯微博");
        initTitleBackView();
        Button right_btn = (Button) findViewById(R.id.right_btn);
        right_btn.setText("发送");
        right_btn.setBackgroundResource(R.drawable.makeup_btn_cancel);
        right_btn.setVisibility(View.VISIBLE);
        right_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i("发送。。。。。");
                // 分享
                ShareSDK.initSDK(ShareEditActivity.this);
                // A fresh OnekeyShare per click, so each send gets its own settings and callback.
                final OnekeyShare oks = new OnekeyShare();
                oks.setNotification(R.drawable.icon, getResources().getString(R.string.app_name));

                String at;
                // Only the SinaWeibo branch turns on SSO for the platform; the other branch just
                // picks its account tag.
                if (SinaWeibo.NAME.equals(platform)) {
                    Platform sinaWeibo = ShareSDK.getPlatform(ShareEditActivity.this, SinaWeibo.NAME);
                    sinaWeibo.SSOSetting(true);
                    at = "SampleWeiboAccount";
                } else {
                    at = "sampletencentaccount";
                }

                // Example: address "Spring looks---123" splits into title "Spring looks" (index 0)
                // and articleID "123" (index 1); without the separator index 1 throws.
                String temp = String.valueOf(reqData.get("address"));
                final String articleID = temp.split("---")[1];
                String title = temp.split("---")[0];

                String text;
                // flag "artical" builds an article link from ActivityUtil.makeupDownloadUrl plus
                // the id; any other flag builds an activity-page link, and both end with the
                // account tag.
                if (reqData.get("flag").equals("artical")) {
                    text = edtTextContent.getText().toString() + " 文章地址："
                            + ActivityUtil.makeupDownloadUrl + articleID + " (来自@"
                            + at + ")";
                } else {
                    text = edtTextContent.getText().toString() + "活动地址："
                            + "http://app.sample-vendor.example/hz_share/activity.php?activity_id="+articleID+" (来自@"
                            + at + ")";
                }

                Log.d("mytest", "http://boss.sample-vendor.example/new/api/index.php/activity_api/add_share?activity_id={0}&uid={1}" + "?activity_id=" + articleID + "&uid=" + uid);

                // The image is attached only if the preview has already put it in the disk cache;
                // otherwise the share goes out as text.
                if (!TextUtils.isEmpty(imageUrl)) {
                    // image
                    java.io.File cachedImage = BitmapHelper.getBitmapUtils(ShareEditActivity.this).getBitmapFileFromDiskCache(imageUrl);
                    if (cachedImage != null) {
                        oks.setImagePath(cachedImage.getAbsolutePath());
                    }
                }
                oks.setTitle(title);
                oks.setText(text);
                // Silent mode together with setPlatform targets the one chosen platform instead of
                // a platform picker.
                oks.setSilent(true);
                oks.setFlag(reqData.get("flag").toString());
                oks.disableSSOWhenAuthorize();
                // Each result is turned into a handler code (0 complete, 1 error, 2 cancel), so
                // the UI work runs on the main looper.
                oks.setCallback(new PlatformActionListener() {
                    @Override
                    public void onError(Platform platform, int i, Throwable throwable) {
                        handler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onComplete(Platform platform, int i, HashMap<String, Object> stringObjectHashMap) {
                        handler.sendEmptyMessage(0);
                    }

                    @Override
                    public void onCancel(Platform platform, int i) {
                        handler.sendEmptyMessage(2);
                    }
                });
                oks.setPlatform(platform);
                oks.show(ShareEditActivity.this);
                // The dialog is shown after oks.show, and only the handler or the count request
                // callbacks close it.
                dialog = new CommonDialog(ShareEditActivity.this);
                dialog.setTitle("温馨提示");
                dialog.setMessage("正在分享...");
                dialog.show();
            }
        });
        ImageView img4Share = (ImageView) findViewById(R.id.share_img_upload);
        // A missing entry stays null here, whereas String.valueOf on null would give the text
        // "null" and pass the isEmpty check.
        imageUrl = reqData.get("imageUrl") == null ? null : String.valueOf(reqData.get("imageUrl"));
        if (!TextUtils.isEmpty(imageUrl)) {
            BitmapHelper.getBitmapUtils(this).display(img4Share, imageUrl);
        }
        final TextView txtLeftCount = (TextView) findViewById(R.id.share_txt_number_left);
        edtTextContent = (EditText) findViewById(R.id.share_edtText_content);
        // String.valueOf turns a missing text entry into the literal word null in the box.
        edtTextContent.setText(String.valueOf(reqData.get("text")));
        edtTextContent.addTextChangedListener(new TextWatcher() {
            private int selectionStart;
            private int selectionEnd;
            CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                temp = s;
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: 140 characters give 150 - 140 = 10 in the label; 151 characters briefly
                // give -1 before the trim below.
                int number = MAXCOUNT - s.length();
                txtLeftCount.setText(number + "");
                selectionStart = edtTextContent.getSelectionStart();
                selectionEnd = edtTextContent.getSelectionEnd();

                // Over the limit, a toast is shown and the character just before the cursor is
                // deleted, then the text is set again and the cursor restored to the saved end.
                if (temp.length() > MAXCOUNT) {
                    MUToast.makeText(ShareEditActivity.this, "最多输入" + MAXCOUNT + "个字",
                            Toast.LENGTH_SHORT).show();
                    s.delete(selectionStart - 1, selectionEnd);
                    edtTextContent.setText(s);
                    edtTextContent.setSelection(selectionEnd);
                }
            }
        });
        edtTextContent.requestFocus();
        View imgTopic = findViewById(R.id.share_img_topic);
        imgTopic.setOnClickListener(new View.OnClickListener() {

            // Appends the fixed topic tag at the end of the text, not at the cursor, and it counts
            // toward the 150 limit.
            @Override
            public void onClick(View v) {
                // 话题
                edtTextContent.append("#化妆宝典#");
            }
        });

        View imgAt = findViewById(R.id.share_img_at_friend);
        imgAt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // @好友
                Intent intent = new Intent(ShareEditActivity.this, FollowListActivity.class);
                // Passes the platform on so the friend picker knows which platform's follow list
                // to use; the reply arrives in onActivityResult.
                intent.putExtra("platform", platform);
                startActivityForResult(intent, REQUESTCODE_AT_FRIEND);
            }
        });
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks are ignored; a result with no data or an empty friend name
        // leaves the text unchanged.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {

                case REQUESTCODE_AT_FRIEND:
                    // @好友
                    if (data != null) {
                        String friend = data.getStringExtra("friend");
                        if (!TextUtils.isEmpty(friend)) {
                            // The name is padded with spaces so the @mention stays apart from
                            // nearby text, e.g. friend "amy" appends " @amy ".
                            edtTextContent.append(" @" + friend + " ");
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Bound to the main looper so the share callbacks, which may arrive on another thread, can
     * touch the dialog, toasts and activity.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 0:
                    // Splits address again the same way as the send click, so the same three-dash
                    // format is needed here.
                    String temp = String.valueOf(reqData.get("address"));
                    final String articleID = temp.split("---")[1];

                    // 记录分享
                    EventHook.getInstance(ShareEditActivity.this).sendEventMsg(platform + "分享", uid, String.valueOf(reqData.get("address")));
                    HttpUtils httpUtils = HttpHelper.getHttpUtils();
                    // Both cache expiries are set to zero so each count request goes to the server
                    // instead of returning a cached reply.
                    httpUtils.configDefaultHttpCacheExpiry(0);
                    httpUtils.configCurrentHttpCacheExpiry(0);
                    String url = "http://boss.sample-vendor.example/new/api/index.php/article_api/add_share?article_id={0}&uid={1}";
                    // MessageFormat fills {0} with the article id and {1} with uid, and
                    // StringUtil.addUrlVersion then adds the app version to the URL.
                    url = MessageFormat.format(url, articleID, uid);
                    url = StringUtil.addUrlVersion(ShareEditActivity.this, url);
                    Logger.i("统计文章分享内容： " + url);
                    httpUtils.send(HttpRequest.HttpMethod.GET,
                            url, new RequestCallBack<String>() {
                                // Failure and success end the same way: dismiss the dialog, set
                                // RESULT_OK, finish and toast success, so a failed count still
                                // reports a completed share.
                                @Override
                                public void onFailure(HttpException error,
                                                      String msg) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    ShareEditActivity.this.setResult(RESULT_OK);
                                    ShareEditActivity.this.finish();
                                    toastShort("分享成功");
                                }

                                @Override
                                public void onSuccess(
                                        ResponseInfo<String> arg0) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                    ShareEditActivity.this.setResult(RESULT_OK);
                                    ShareEditActivity.this.finish();
                                    toastShort("分享成功");
                                }
                            });
                    break;
                // After an error or a cancel the activity stays open with the text kept, so the
                // user can edit it and press send again.
                case 1:
                    toastShort("分享失败");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
                case 2:
                    toastShort("取消分享");
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    break;
            }
        }
    };

    /**
     * Runs when the user comes back from another activity, such as the friend picker or a platform
     * screen, putting focus back on the text box.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        Logger.i("显示键盘");
        edtTextContent.requestFocus();
        // Flag value 2 is InputMethodManager.SHOW_FORCED, which asks for the keyboard even though
        // the user did not tap the field.
        imm.showSoftInput(edtTextContent, 2);
    }
}
