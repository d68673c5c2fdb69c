/*
 * Shows a private-message conversation between the current user and the user passed in as
 * "from_uid", and lets the user reply with text, emoji or a photo. loadMailDetail fetches the
 * thread once in each direction by swapping the two ids. The loadover counter tells when both
 * halves have arrived, and loadHandler then sorts the merged list and refreshes mailAdapter.
 * Replies go through postComment: a text reply is appended locally, while a photo reply clears the
 * list and reloads the whole thread. Message text is rewritten into HTML whose custom tags become
 * GameSpan links that open article, activity, user, product or web screens.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.ant.liao.GifView;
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
import com.zalnelix.phone.android.makeupsecond.activity.ArticalDetailActivity;
import com.zalnelix.phone.android.makeupsecond.activity.ArticalPhotoActivity;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.activity.NomalWebActivity;
import com.zalnelix.phone.android.makeupsecond.activity.activity.ActivityDetailActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoAibum;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoItem;
import com.zalnelix.phone.android.makeupsecond.message.util.MessageDb;
import com.zalnelix.phone.android.makeupsecond.product.activity.ProductDetail;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.user.bean.MailFromUserInfo;
import com.zalnelix.phone.android.makeupsecond.user.bean.MailUserInfo;
import com.zalnelix.phone.android.makeupsecond.user.bean.MailUserMessage;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.Base64;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.DateUtils;
import com.zalnelix.phone.android.makeupsecond.util.Expressions;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.zalnelix.phone.android.makeupsecond.view.PullToRefreshListView;
import com.zalnelix.phone.android.update.utils.Logger;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.XMLReader;

/**
 * Conversation data, composer state and the pending upload file live in instance fields shared by
 * network callbacks, the adapter and the emoji pager. All of them are touched on the main thread
 * except imgfileupload and picturePath, which the gallery worker thread also reads or writes.
 */
public class MailDetailActivity extends BaseActivity {

    /**
     * Filled by ViewUtils.inject in onCreate; it gets mailAdapter only after initdata has created
     * it.
     */
    @ViewInject(R.id.mail_detail_listview)
    private PullToRefreshListView mailListview;

    /**
     * Draws one row per entry of mailUserMessages; notifyDataSetChanged is called after every
     * change to that list.
     */
    private mailAdapter adapter;

    /**
     * Backing list for the adapter. Both directional loads append to it, loadHandler sorts it, a
     * text reply appends to it, and it is cleared before a photo reply triggers a reload.
     */
    private List<MailUserMessage> mailUserMessages;
    private MailUserInfo mailUserInfo;
    private MailFromUserInfo fromUserInfo;

    /**
     * The other party's id from the intent. It is sent as user_id when replying and is the first
     * argument of the first load.
     */
    String fromId;
    @ViewInject(R.id.btn_send)
    private Button btnSend;

    @ViewInject(R.id.input_et)
    EditText inputEt;
    /**
     * inputLayout and layoutLnput are injected from the same id, so they hold the same
     * LinearLayout. Hiding one hides the other.
     */
    @ViewInject(R.id.input_layout)
    private LinearLayout inputLayout;
    @ViewInject(R.id.input_layout)
    private LinearLayout layoutLnput;

    /**
     * Counts successful loadMailDetail responses. An odd count starts the swapped-id load and an
     * even count shows the merged list, so each visible refresh takes exactly two responses: 1 and
     * 2 on open, 3 and 4 after a photo reply.
     */
    private int loadover = 0;
    public String artical_id = "";
    /**
     * Only its size is read, in parsePhotoData, which stops once it holds 9 entries.
     */
    HashMap<String, Bitmap> photoBitmapList = new HashMap<String, Bitmap>();

    /**
     * Shared by every row that getView binds. When a message has neither content nor img, the flag
     * keeps the value left by the previously bound row.
     */
    private Boolean isimg = false;
    /**
     * False until the first reply succeeds. While false, loads drive the full-screen loading and
     * error layouts; afterwards, reloads only swap the uploading bar back to the input bar.
     */
    private Boolean isupload = false;
    /**
     * Toggled by the picture/emoji panel button and reset by touching the input or a successful
     * send. It only selects which background the biaoqing button shows.
     */
    private Boolean isonclick = false;
    /**
     * Avatar taken from the last uid_info in a load response. It is attached to locally built text
     * replies so they show an avatar before any reload.
     */
    private String userAvatar = null;

    /**
     * Kept so a new reply can cancel one still in flight.
     */
    private HttpHandler<String> postCommentHandler;
    HttpHandler<String> loadmailHandler;
    private DisplayImageOptions options;
    private DisplayImageOptions optionsUser;
    private ImageLoader imageloader;
    private GestureDetector gestureDetector;

    private PopupWindow commentpop;

    @ViewInject(R.id.loading_layout)
    private LinearLayout loadingLayout;
    @ViewInject(R.id.request_error_layout)
    private LinearLayout error_layout;
    @ViewInject(R.id.load_LinearLayout)
    private LinearLayout uploadLinearLayout;
    /**
     * The JPEG written from the gallery or camera result. postComment(true) uploads it once
     * uploadhandler receives message 1.
     */
    File imgfileupload;

    public static final String IMAGE_PATH = "makeup";
    /**
     * These paths are computed when the class loads, from the external storage directory at that
     * moment.
     */
    public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");
    public static String localTempImageFileName = "";
    private static final int PHOTO_WITH_DATA = 3022;

    Uri imageUri;
    public static final int FLAG_MODIFY_FINISH = 7;
    @ViewInject(R.id.biaoqing_button)
    Button biaoqing_button;

    @ViewInject(R.id.li_biaoqing)
    private LinearLayout biaoqingLi;

    /**
     * Set on the main thread from the gallery query and read by the worker thread that decodes it.
     */
    String picturePath;
    String title;

    /**
     * The order matters: inject views before touching biaoqing_button, read the intent before
     * initTitle uses title, and create the adapter in initdata before setAdapter and the first
     * load. gestureListener is a field initializer, so it already exists when the GestureDetector
     * is built.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gestureDetector = new GestureDetector(this, gestureListener);
        setContentView(R.layout.user_mail_detail);
        ViewUtils.inject(this);
        // Tells MessageDb to update the "mail_flag" entry when the conversation is opened.
        MessageDb.getInstance(this).updateInfo(this,"mail_flag");
        biaoqing_button.setBackgroundResource(R.drawable.send_img_n);

        Intent intent = getIntent();
        fromId = intent.getStringExtra("from_uid");
        title = intent.getStringExtra("title");

        initTitle();
        initdata();
        mailListview.setAdapter(adapter);
        LogUtils.e("用户的uid====" + uid);
        // The first of the two directional loads. The second is started from its callback with the
        // ids swapped.
        loadMailDetail(fromId, uid);

        initExpression();
        touchInput();
        initInput();

        // Broadcasts the notification action so receivers can refresh their state after the mail
        // flag update above.
        Intent broad_intent = new Intent("com.zalnelix.phone.has.notification");
        sendBroadcast(broad_intent);

    }

    /**
     * Dropping pending messages stops loadHandler from sorting or refreshing, and uploadhandler
     * from posting, after the activity is gone. The running detail request is cancelled as well.
     */
    @Override
    protected void onDestroy() {
        if (loadHandler != null) {
            loadHandler.removeCallbacksAndMessages(null);
        }
        if (uploadhandler != null) {
            uploadhandler.removeCallbacksAndMessages(null);
        }
        if (loadmailHandler != null) {
            loadmailHandler.cancel();
        }
        super.onDestroy();
    }

    /**
     * Builds the message list, the adapter and the two image option sets used by getView. RGB_565
     * stores 2 bytes per pixel instead of 4, and EXACTLY scales decoded images to the target view
     * size.
     */
    private void initdata() {
        mailUserMessages = new ArrayList<MailUserMessage>();
        adapter = new mailAdapter();

        getWindowManager();

        imageloader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.white_no)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();
        optionsUser = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.avatar_default)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .build();

        mailListview.setDivider(null);
        // The uploading bar stays hidden until a reply is posted.
        uploadLinearLayout.setVisibility(View.GONE);
    }

    private void initTitle() {
        setTitle(title);
        initTitleBackView();
    }

    /**
     * Hides the keyboard and toggles the picture/emoji panel (biaoqingLi). If the emoji pager is
     * open, it is closed first. isonclick flips only when the pager was already closed, so opening
     * the panel from the emoji view leaves the button background unchanged.
     */
    @OnClick(R.id.biaoqing_button)
    public void fellButtonClick(View view) {
        Utils.KeyBoardIsShow(this, this, inputEt, false);
        if (page_select.getVisibility() == View.GONE) {
            isonclick = (!isonclick);
        }
        if (page_select.getVisibility() == View.VISIBLE) {
            page_select.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

        }
        if (biaoqingLi.getVisibility() == View.GONE) {
            biaoqingLi.setVisibility(View.VISIBLE);
        } else {
            biaoqingLi.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);

        }
        if (isonclick == true) {
            biaoqing_button.setBackgroundResource(R.drawable.send_img);
        } else {
            biaoqing_button.setBackgroundResource(R.drawable.send_img_n);
        }
        EventHook.getInstance(this).sendEventMsg("站内信详情-选择表情或图片按钮",PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""),"");
    }

    /**
     * Rejects input that is blank after trimming with a toast. Otherwise it swaps the input bar
     * for the uploading bar and posts a text reply.
     */
    @OnClick(R.id.btn_send)
    public void doPostComment(final View view) {
        String content = inputEt.getText().toString().trim();
        if ("".equals(content)) {
            MUToast.makeText(this, R.string.input_comment_hint, Toast.LENGTH_SHORT).show();
        } else {
            inputEt.clearFocus();
            postComment(false);
            uploadLinearLayout.setVisibility(View.VISIBLE);
            layoutLnput.setVisibility(View.GONE);
            EventHook.getInstance(this).sendEventMsg("站内信详情-发送按钮",PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""),"");
        }
    }

    /**
     * Posts a reply with a 3-second timeout, cancelling any earlier post first. With isImg it
     * sends imgfileupload and an empty content; otherwise it sends the trimmed text. A success
     * needs a response other than empty or "noresult", plus code "0". Every other outcome except a
     * JSONException shows a failure toast and restores the input bar.
     */
    private void postComment(final boolean isImg) {
        String content = inputEt.getText().toString().trim();
        if (postCommentHandler != null) {
            postCommentHandler.cancel(true);
        }
        String url = HttpURLString.MAILDETAILREPLYURL;
        HttpUtils http = new HttpUtils(3 * 1000);
        RequestParams params = new RequestParams("UTF-8");
        params.addBodyParameter("user_id", fromId);
        params.addBodyParameter("from_uid", UserService.getService().getCurrentUid(this));
        if (isImg) {
            params.addBodyParameter("img", imgfileupload);
            Log.d("mailtest", "imgfileupload" + imgfileupload);
            params.addBodyParameter("content", "");
        } else {
            params.addBodyParameter("content", content);
        }
        // The title field is always a single space.
        params.addBodyParameter("title", " ");
        url = StringUtil.addUrlVersion(this, url);
        LogUtils.e("现在提交的状况是什么呢？" + url);
        postCommentHandler = http.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                // Shows the uploading state as soon as the request starts, whichever button
                // triggered it.
                uploadLinearLayout.setVisibility(View.VISIBLE);
                biaoqingLi.setVisibility(View.GONE);
                layoutLnput.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(HttpException exception, String message) {
                Logger.e(message, exception);
                MUToast.makeText(MailDetailActivity.this, R.string.post_comment_fail, Toast.LENGTH_SHORT).show();
                uploadLinearLayout.setVisibility(View.GONE);
                layoutLnput.setVisibility(View.VISIBLE);
                Log.d("mytest", "failure" + message);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                if (responseInfo.result != null && !"".equals(responseInfo.result) && !"noresult".equalsIgnoreCase(responseInfo.result)) {
                    try {
                        JSONObject jsons = new JSONObject(responseInfo.result);
                        String code = jsons.getString("code");
                        String str = jsons.optString("data");
                        Log.d("mytest", "sucess" + code);
                        // On code "0", a photo reply reloads the thread to obtain the server's
                        // image URL. A text reply is rebuilt locally from the input field, which
                        // is still unchanged because upLoadOk clears it only afterwards.
                        if ("0".equals(code)) {

                            if (isImg) {
                                upLoadOk(isImg, null);
                            } else {
                                String to_uid = fromId;
                                // Message times are seconds since the epoch, the same unit the
                                // adapter multiplies by 1000.
                                String times = String.valueOf(System.currentTimeMillis() / 1000);
                                String titles = "";
                                String url = "";
                                String flag = "1";
                                String content = inputEt.getText().toString().trim();
                                String img = "";
                                String isnew = "1";
                                String show_flag = "1";
                                String from_uid = uid;
                                MailUserMessage msgbean = new MailUserMessage(to_uid, times, titles, url, flag, content, img, isnew, show_flag, from_uid);
                                upLoadOk(isImg, msgbean);

                            }
                        } else {
                            MUToast.makeText(MailDetailActivity.this, R.string.post_comment_fail, Toast.LENGTH_SHORT).show();
                            uploadLinearLayout.setVisibility(View.GONE);
                            layoutLnput.setVisibility(View.VISIBLE);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    MUToast.makeText(MailDetailActivity.this, R.string.post_comment_fail, Toast.LENGTH_SHORT).show();
                    uploadLinearLayout.setVisibility(View.GONE);
                    layoutLnput.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Resets the composer after a successful reply. It clears the text, marks isupload so later
     * loads skip the full-screen loading views, resets the panel button, and closes the emoji
     * pager with the keyboard shown. A photo reply clears and reloads the list, which finishes
     * through loadHandler. A text reply appends msgbean with userAvatar and updates the list
     * directly.
     */
    private void upLoadOk(boolean isImg, MailUserMessage msgbean) {
        inputEt.setText("");
        isupload = true;
        biaoqing_button.setBackgroundResource(R.drawable.send_img_n);
        isonclick = false;
        if (page_select.getVisibility() == View.VISIBLE) {
            page_select.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            Utils.KeyBoardIsShow(this, this, inputEt, true);
        }
        if (isImg == true) {
            mailUserMessages.clear();
            loadMailDetail(fromId, uid);
        } else {
            msgbean.setHearturl(userAvatar);
            mailUserMessages.add(msgbean);
            adapter.notifyDataSetChanged();
            controlUPloadUi();
        }
    }

    /**
     * Row of page dots under the emoji pager. Its visibility is used throughout as the "emoji
     * pager open" flag.
     */
    @ViewInject(R.id.page_select)
    LinearLayout page_select;

    /**
     * Holds the six emoji GridViews in grids. Only the first is filled at start; the others are
     * filled when their page is selected.
     */
    private ViewPager viewPager;//用来放置表情的
    private ArrayList<GridView> grids;
    private GridView gView1;
    private GridView gView2;
    private GridView gView3;
    private GridView gView4;
    private GridView gView5;
    private GridView gView6;

    // 底部小点图片
    private ImageView page0;
    private ImageView page1;
    private ImageView page2;
    private ImageView page3;
    private ImageView page4;
    private ImageView page5;

    //表情
    private int[] expressionImages;
    private String[] expressionImageNames;

    private int[] expressionImages1;
    private String[] expressionImageNames1;

    private int[] expressionImages2;
    private String[] expressionImageNames2;

    private int[] expressionImages3;
    private String[] expressionImageNames3;

    private int[] expressionImages4;
    private String[] expressionImageNames4;

    private int[] expressionImages5;
    private String[] expressionImageNames5;

    /**
     * Copies the emoji tables from Expressions, looks up the six page dots and the pager, then
     * builds the pager. It must run after ViewUtils.inject and before any page is shown.
     */
    private void initExpression() {
        //表情
        expressionImages = Expressions.expressionImgs;
        expressionImageNames = Expressions.expressionImgNames;
        expressionImages1 = Expressions.expressionImgs1;
        expressionImageNames1 = Expressions.expressionImgNames1;
        expressionImages2 = Expressions.expressionImgs2;
        expressionImageNames2 = Expressions.expressionImgNames2;
        expressionImages3 = Expressions.expressionImgs3;
        expressionImageNames3 = Expressions.expressionImgNames3;
        expressionImages4 = Expressions.expressionImgs4;
        expressionImageNames4 = Expressions.expressionImgNames4;
        expressionImages5 = Expressions.expressionImgs5;
        expressionImageNames5 = Expressions.expressionImgNames5;
        page0 = (ImageView) findViewById(R.id.page0_select);
        page1 = (ImageView) findViewById(R.id.page1_select);
        page2 = (ImageView) findViewById(R.id.page2_select);
        page3 = (ImageView) findViewById(R.id.page3_select);
        page4 = (ImageView) findViewById(R.id.page4_select);
        page5 = (ImageView) findViewById(R.id.page5_select);

        viewPager = (ViewPager) findViewById(R.id.feel_viewpager);

        initExpressionViewPager();
    }

    /**
     * Toggles the emoji pager and the keyboard in opposite directions, and toggles biaoqingLi
     * alongside it. When the pager opens, focus returns to the input so inserted emoji land there.
     */
    @OnClick(R.id.expression_button)
    public void expressionButton(View view) {
        if (page_select.getVisibility() == View.VISIBLE) {
            page_select.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            Utils.KeyBoardIsShow(this, this, inputEt, true);
        } else {
            page_select.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
            Utils.KeyBoardIsShow(this, this, inputEt, false);
            inputEt.requestFocus();
        }
        if (biaoqingLi.getVisibility() == View.VISIBLE) {
            biaoqingLi.setVisibility(View.GONE);
        } else {
            biaoqingLi.setVisibility(View.VISIBLE);
        }
        EventHook.getInstance(this).sendEventMsg("站内信详情-选择表情按钮",PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""),"");
    }

    @OnClick(R.id.picture_button)
    public void pictureButton(View view) {
        initCommentpop(view);
        EventHook.getInstance(this).sendEventMsg("站内信详情-选择图片按钮",PreferenceUtil.getAgency(this).getShared(this, "login_userid", ""),"");
    }

    /**
     * Shows a bottom popup with camera (request 6) and gallery (request 5) options. The popup is
     * focusable, so it takes touches and Back until dismissed. onActivityResult dismisses it
     * through the commentpop field, so that field must still refer to this popup when the result
     * returns.
     */
    public void initCommentpop(final View view) {
        View popview = LayoutInflater.from(this).inflate(R.layout.mail_popwindow, null);
        TextView tv1 = (TextView) popview.findViewById(R.id.poptv1);
        tv1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, 6);
            }
        });


        TextView tv2 = (TextView) popview.findViewById(R.id.poptv2);
        tv2.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(i, 5);
            }
        });
        Button bt = (Button) popview.findViewById(R.id.popbt1);
        bt.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                commentpop.dismiss();
            }
        });
        commentpop = new PopupWindow(popview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        commentpop.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
        commentpop.setAnimationStyle(R.style.mystyle);
        commentpop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    /**
     * Builds the same style of bottom popup from mail_setting_pop. Its two option handlers do
     * nothing; only the close button acts. It replaces commentpop, so later dismiss calls reach
     * this popup.
     */
    public void initsettingCommentpop(final View view) {
        View popview = LayoutInflater.from(this).inflate(R.layout.mail_setting_pop, null);
        TextView tv1 = (TextView) popview.findViewById(R.id.poptv1);
        tv1.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
            }
        });
        TextView tv2 = (TextView) popview.findViewById(R.id.poptv2);
        tv2.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {

            }


        });
        Button bt = (Button) popview.findViewById(R.id.popbt1);
        bt.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                commentpop.dismiss();
            }
        });
        commentpop = new PopupWindow(popview, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        commentpop.setBackgroundDrawable(getResources().getDrawable(R.drawable.no));
        commentpop.setAnimationStyle(R.style.mystyle);
        commentpop.showAtLocation(view, Gravity.BOTTOM, 0, 0);

    }

    private void selectCamera() {

    }

    /**
     * Turns a gallery pick (5) or camera capture (6) into a JPEG in imgfileupload and then
     * triggers an image reply through uploadhandler. A cancelled gallery pick leaves the popup
     * open, while the camera branch dismisses it whatever the result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            if (resultCode == Activity.RESULT_OK) {
                commentpop.dismiss();
                Uri selectedImage = data.getData();
                // Resolves the picked content URI to a file path through the MediaStore DATA
                // column. A null cursor or a null path ends the flow silently.
                String[] filePathColumns = {MediaStore.Images.Media.DATA};
                Cursor c = getContentResolver().query(selectedImage, filePathColumns, null, null, null);
                if (c == null) {
                    return;
                }
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumns[0]);
                picturePath = c.getString(columnIndex);
                c.close();
                if (picturePath == null) {
                    return;
                }
                // Decoding and compressing a full-size photo runs off the main thread. The result
                // is handed back through uploadhandler, which belongs to the main thread because
                // it was created during construction.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
                        Log.d("mytest", "bitmap1" + bitmap);
                        if (bitmap == null) {
                            return;
                        }
                        // The file name is unique per millisecond, for example mail_123.jpg when
                        // currentTimeMillis is 123. Quality 80 is used for both sources.
                        imgfileupload = new File(getCacheDir(), "mail_" + System.currentTimeMillis() + ".jpg");
                        imgfileupload.getParentFile().mkdirs();
                        try {
                            Log.d("mytest", "bitmap2" + bitmap);
                            BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgfileupload));
                            Log.d("mytest", "bitmap3" + bitmap);
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                            Log.d("mytest", "bitmap4" + bitmap);
                            bos.flush();
                            bos.close();
                            uploadhandler.sendEmptyMessage(1);


                        } catch (FileNotFoundException e) {
                            Log.d("mytest", "FileNotFoundException" + e);
                            e.printStackTrace();
                        } catch (IOException e) {
                            Log.d("mytest", "IOException" + e);
                            e.printStackTrace();
                        }

                    }
                }).start();
            }
        } else if (requestCode == 6) {
            commentpop.dismiss();
            if (resultCode == Activity.RESULT_OK) {
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    // With "hh" the hour is 12-hour, so captures at 01:00 and 13:00 on the same
                    // day with equal minutes and seconds get the same name and the later one
                    // overwrites the earlier.
                    DateFormat df = new DateFormat();
                    String s1 = df.format("yyyyMMdd_hhmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";

                    // With ACTION_IMAGE_CAPTURE and no output URI, the camera returns only a small
                    // thumbnail Bitmap in the "data" extra, and that thumbnail is what gets
                    // uploaded. This branch writes to external storage on the main thread and does
                    // nothing when storage is not mounted.
                    Bitmap bitmap = (Bitmap) data.getExtras().get("data");

                    imgfileupload = new File(Environment.getExternalStorageDirectory() + "/pintu/" + s1);
                    imgfileupload.getParentFile().mkdirs();

                    try {
                        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(imgfileupload));
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
                        bos.flush();
                        bos.close();
                        uploadhandler.sendEmptyMessage(1);

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Returns early without an album or once photoBitmapList holds 9 bitmaps. Otherwise it
     * requests a MINI_KIND thumbnail from MediaStore for each selected PhotoItem.
     */
    private void parsePhotoData(PhotoAibum aibum) {
        if (aibum == null || photoBitmapList.size() >= 9) {
            return;
        }
        List<PhotoItem> list = aibum.getBitList();
        for (PhotoItem item : list) {
            if (item.isSelect()) {
                Bitmap bitmap = android.provider.MediaStore.Images.Thumbnails.getThumbnail(
                        getContentResolver(), item.getPhotoID(),
                        android.provider.MediaStore.Images.Thumbnails.MINI_KIND, null);
            }
        }
    }

    /**
     * Message 1 means imgfileupload is written and ready, so it starts the image reply on the main
     * thread.
     */
    Handler uploadhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                Log.d("mytest", "uploadimg" + imgfileupload);
                postComment(true);
            }
        }
    };

    /**
     * Requests one direction of the thread. MessageFormat fills the URL pattern's numbered
     * placeholders with loadfromId, loaduid and two 1s, in that order. Caching is turned off so
     * every load reaches the server. Each success appends to mailUserMessages and bumps loadover;
     * the first of each pair chains the swapped request and the second posts to loadHandler.
     */
    public void loadMailDetail(String loadfromId, String loaduid) {
        String url = HttpURLString.MAILDETAILURL;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.configCurrentHttpCacheExpiry(0);
        httpUtils.configDefaultHttpCacheExpiry(0);
        // This local is what the callback's loadMailDetail(uid, fromId) captures. The chained
        // request therefore uses the current uid with the fromId field, the reverse of the first
        // call from onCreate.
        String uid = UserService.getService().getCurrentUid(this);
        url = MessageFormat.format(
                url,
                loadfromId,
                loaduid,
                1,
                1);
        url = StringUtil.addUrlVersion(this, url);
        Log.d("mytest", "详情数据的连接哦===" + url);
        loadmailHandler = httpUtils.send(HttpRequest.HttpMethod.GET, url, new RequestCallBack<String>() {
            @Override
            public void onStart() {
                super.onStart();
                if (isupload == false) {
                    loadingLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    // Removes U+FEFF byte-order marks, which JSONObject would otherwise reject at
                    // the start of the text.
                    responseInfo.result = responseInfo.result.replaceAll("\ufeff", "");
                    Log.d("mytest", "mail--------" + responseInfo.result);
                    JSONObject object = new JSONObject(responseInfo.result);
                    object.getString("code");
                    JSONObject objectdata = object.getJSONObject("data");
                    JSONArray jsonMessage = objectdata.getJSONArray("message");
                    // Remembers where this response's messages begin, so only they receive the
                    // from_uid_info avatar below.
                    int size = mailUserMessages.size();
                    Log.d("mytest", "jsonmsg" + jsonMessage);
                    for (int i = 0; i < jsonMessage.length(); i++) {
                        JSONObject jsonObject = jsonMessage.getJSONObject(i);
                        String to_uid = jsonObject.getString("to_uid");
                        String times = jsonObject.getString("times");
                        String titles = jsonObject.getString("title");
                        String url = jsonObject.getString("url");
                        String flag = jsonObject.getString("flag");
                        String content = jsonObject.getString("content");
                        String img = jsonObject.getString("img");
                        String isnew = jsonObject.getString("new");
                        String show_flag = jsonObject.getString("show_flag");
                        String from_uid = jsonObject.getString("from_uid");

                        mailUserMessages.add(new MailUserMessage(to_uid, times, titles, url, flag, content, img, isnew, show_flag, from_uid));
                    }
                    JSONObject jsonUidInfo = objectdata.getJSONObject("uid_info");
                    String id = jsonUidInfo.getString("id");
                    String username = jsonUidInfo.getString("username");
                    String nickname = jsonUidInfo.getString("nickname");
                    String signature = jsonUidInfo.getString("signature");
                    String avatar = jsonUidInfo.getString("avatar");
                    String valid = jsonUidInfo.getString("valid");
                    String imie = jsonUidInfo.getString("imie");
                    String city = jsonUidInfo.getString("city");
                    String elf_color_seq = jsonUidInfo.getString("elf_color_seq");
                    String elf_grade_name = jsonUidInfo.getString("elf_grade_name");
                    String color_name = jsonUidInfo.getString("color_name");
                    // getString returns the JSON value as a string, so an explicit JSON null
                    // arrives as the text "null", which the adapter's avatar check also rejects.
                    if (avatar != null) {
                        userAvatar = avatar;
                        mailUserInfo = new MailUserInfo(id, username, nickname, signature, avatar, valid, imie, city, elf_color_seq, elf_grade_name, color_name);
                    } else {
                        mailUserInfo = new MailUserInfo(id, username, nickname, signature, "", valid, imie, city, elf_color_seq, elf_grade_name, color_name);
                    }
                    JSONObject jsonFromUidInfo = objectdata.getJSONObject("from_uid_info");
                    if (!TextUtils.isEmpty(jsonFromUidInfo.toString())) {
                        String fromId = jsonFromUidInfo.getString("id");
                        String fromUsername = jsonFromUidInfo.getString("username");
                        String fromNickname = jsonFromUidInfo.getString("nickname");
                        String fromSignature = jsonFromUidInfo.getString("signature");
                        String fromAvatar = jsonFromUidInfo.getString("avatar");
                        String fromValid = jsonFromUidInfo.getString("valid");
                        fromUserInfo = new MailFromUserInfo(fromId, fromUsername, fromNickname, fromSignature, fromAvatar, fromValid);
                    }

                    // Example: with 5 messages already in the list and 3 added by this response,
                    // indexes 5 to 7 get fromUserInfo's avatar. A fromUserInfo left over from an
                    // earlier response is reused when this one had no from_uid_info.
                    for (int j = size; j < mailUserMessages.size(); j++) {
                        if (fromUserInfo != null&&!"".equals(fromUserInfo)) {
                            String heardurl = fromUserInfo.getAvatar();
                            mailUserMessages.get(j).setHearturl(heardurl);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Runs even after a JSONException, so a failed parse still moves the pairing
                // forward. After the first success loadover is 1 (odd), which loads the reverse
                // direction. After the second it is 2 (even), which sorts and shows both halves
                // together.
                loadover = loadover + 1;
                if (loadover != 0) {
                    if ((loadover % 2) == 0) {
                        loadHandler.sendEmptyMessage(1);
                    }
                    if ((loadover % 2) == 1) {
                        loadMailDetail(uid, fromId);
                    }
                }
            }

            // Before the first reply, a failure replaces the loading view with the error layout.
            // Later, failures change nothing visible.
            @Override
            public void onFailure(HttpException error, String msg) {
                if (isupload == false) {
                    loadingLayout.setVisibility(View.GONE);
                    error_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Settles the UI after a list refresh. On the initial load it reveals the input bar and hides
     * the loading and error views. After a reply it hides the uploading bar and brings back the
     * input bar. Both paths keep the list scrolled to its end when data changes.
     */
    private void controlUPloadUi() {
        if (isupload == false) {
            layoutLnput.setVisibility(View.VISIBLE);
            loadingLayout.setVisibility(View.GONE);
            error_layout.setVisibility(View.GONE);
            mailListview.setTranscriptMode(mailListview.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        } else {
            mailListview.setTranscriptMode(mailListview.TRANSCRIPT_MODE_ALWAYS_SCROLL);
            mailListview.setSelection(mailListview.getBottom());
            uploadLinearLayout.setVisibility(View.GONE);
            layoutLnput.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Binds each MailUserMessage into a two-sided chat row. Messages whose from_uid equals the
     * current uid go right and all others go left. Text is rendered as HTML through imageGetter
     * and uTagHandler, and images load through Universal Image Loader.
     */
    public class mailAdapter extends BaseAdapter {
        class ViewHolder {
            LinearLayout chat_left;
            LinearLayout chat_right;
            TextView nicknameTvl;
            TextView nicknameTvr;
            TextView timeTv;
            TextView textl;
            TextView textr;
            ImageView imagel;
            ImageView imager;
            ImageView aval;
            ImageView avar;
            GifView msggifl;
            GifView msggifr;

            FrameLayout msg_left;
            FrameLayout msg_right;

        }

        @Override
        public int getCount() {
            return mailUserMessages.size();
        }

        /**
         * Callers get no item object or stable id back, so positions index mailUserMessages
         * directly.
         */
        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a fresh row on every call and never uses convertView. ViewHolder only groups
         * the lookups for this one call.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            final MailUserMessage mailUserMessage = mailUserMessages.get(position);

            Log.d("mailtest", uid + "===" + mailUserMessage.getFrom_uid() + "===" + mailUserMessage.getTo_uid());
            ViewHolder vh = new ViewHolder();
            View view1 = LayoutInflater.from(MailDetailActivity.this).inflate(R.layout.mail_detail_item_right, null);

            vh.chat_left = (LinearLayout) view1.findViewById(R.id.chat_left);
            vh.chat_right = (LinearLayout) view1.findViewById(R.id.chat_right);
            vh.avar = (ImageView) view1.findViewById(R.id.mail_detail_r_img);
            vh.textr = (TextView) view1.findViewById(R.id.mail_detail_r_tv);
            vh.imager = (ImageView) view1.findViewById(R.id.iv_mail_detail_r);
            vh.msggifr = (GifView) view1.findViewById(R.id.load_img_mail_detail_content);
            vh.msggifr.setGifImage(R.drawable.anim);
            vh.timeTv = (TextView) view1.findViewById(R.id.mail_detail_time);

            vh.aval = (ImageView) view1.findViewById(R.id.mail_aval);
            vh.textl = (TextView) view1.findViewById(R.id.mail_detail_l_tv);
            vh.imagel = (ImageView) view1.findViewById(R.id.iv_mail_detail_l);
            vh.msggifl = (GifView) view1.findViewById(R.id.load_img_l);
            vh.msggifl.setGifImage(R.drawable.anim);

            vh.msg_left = (FrameLayout) view1.findViewById(R.id.msg_img_fleft);
            vh.msg_right = (FrameLayout) view1.findViewById(R.id.msg_img_fright);

            vh.nicknameTvl = (TextView) view1.findViewById(R.id.nickname_left);
            vh.nicknameTvr = (TextView) view1.findViewById(R.id.nickname_right);

            boolean isLeft = true;
            if (uid.equals(mailUserMessage.getFrom_uid())) {
                vh.chat_left.setVisibility(View.GONE);
                vh.chat_right.setVisibility(View.VISIBLE);
                isLeft = false;
            } else {
                vh.chat_left.setVisibility(View.VISIBLE);
                vh.chat_right.setVisibility(View.GONE);
                isLeft = true;
            }

            if (!TextUtils.isEmpty(mailUserMessage.getContent())) {
                isimg = false;
            }
            if (!TextUtils.isEmpty(mailUserMessage.getImg())) {
                isimg = true;
            }
            // times holds seconds, so "60" becomes Date(60000). A non-numeric value throws
            // NumberFormatException from parseLong.
            if (mailUserMessage.getTimes() != null) {
                long time = Long.parseLong(mailUserMessage.getTimes());
                Date date = new Date(time * 1000);
                vh.timeTv.setText(DateUtils.getFormattedTimeInterval(date));
            }

            if (!isimg) {
                if (!TextUtils.isEmpty(mailUserMessage.getContent())) {
                    // Emoji codes are first replaced through BitmapUtil.replaceFaceImg. Then only
                    // the text after the first "]]]" up to the next "[[[" is wrapped in a blue
                    // font tag, and the triple brackets become angle brackets. Example:
                    // "[[[user]]]Ann[[[/user]]]" becomes "<user><font
                    // color=#B4CDE6>Ann</font></user>".
                    StringBuffer s = new StringBuffer();

                    s.append(BitmapUtil.replaceFaceImg(MailDetailActivity.this, mailUserMessage.getContent().replace("\n", "<br/>"), ActivityUtil.biaoqing_zhengze));
                    StringBuffer colorstr = new StringBuffer();
                    String strColor = s.toString();
                    String[] strs1 = strColor.split("\\]\\]\\]");
                    if (strs1.length >= 2) {
                        String[] strs2 = strs1[1].split("\\[\\[\\[");
                        String returnStr = strs2[0];
                        String colorstrHtml = "<font color=#B4CDE6>";
                        returnStr = colorstrHtml + returnStr + "</font>";
                        if (strs2.length >= 2 && strs1.length >= 3) {
                            strColor = strs1[0] + "]]]" + returnStr + "[[[" + strs2[1] + "]]]" + strs1[2];
                        } else if (strs2.length >= 2) {
                            strColor = strs1[0] + "]]]" + returnStr + "[[[" + strs2[1] + "]]]";
                        }
                    }

                    String stemp = strColor.toString().replace("[[[", "<").replace("]]]", ">");
                    // mainurlstr must be set before Html.fromHtml, because UserTagHandler.endGame
                    // looks up each tag's raw text in it.
                    mainurlstr = stemp;
                    if (!isLeft) {
                        vh.msg_right.setVisibility(View.GONE);
                        vh.msg_left.setVisibility(View.VISIBLE);
                        vh.textr.setText(Html.fromHtml(mainurlstr, imageGetter, uTagHandler));
                        // LinkMovementMethod makes the GameSpans clickable. Turning off focus
                        // keeps the TextView from taking focus away from the row.
                        vh.textr.setMovementMethod(new LinkMovementMethod());
                        vh.textr.setFocusable(false);
                    } else {
                        vh.msg_left.setVisibility(View.GONE);
                        vh.textl.setVisibility(View.VISIBLE);
                        Log.d("mytest", "zhanneix=====" + mainurlstr);
                        vh.textl.setText(Html.fromHtml(mainurlstr, imageGetter, uTagHandler));
                        vh.textl.setMovementMethod(new LinkMovementMethod());
                        vh.textl.setFocusable(false);
                    }
                } else {
                    if (isLeft) {
                        vh.msg_left.setVisibility(View.GONE);
                        vh.textl.setVisibility(View.VISIBLE);
                        vh.textl.setText("暂时没有数据哦！");
                    } else {
                        vh.msg_right.setVisibility(View.GONE);
                        vh.msg_left.setVisibility(View.VISIBLE);
                        vh.textr.setText("暂时没有数据哦！");
                    }
                }
            } else {
                if (isLeft) {
                    vh.textl.setVisibility(View.GONE);
                    vh.msg_left.setVisibility(View.VISIBLE);
                    GifView msggifl = vh.msggifl;
                    // The loading GIF is stored as the ImageView's tag so the shared listener can
                    // hide it once the bitmap arrives.
                    vh.imagel.setTag(vh.msggifl);
                    imageloader.displayImage(mailUserMessage.getImg(), vh.imagel, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            ((GifView) view.getTag()).setVisibility(View.GONE);
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }
                    });
                    vh.imagel.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mailUserMessage != null && !"".equals(mailUserMessage)) {
                                // Opens the full image in ArticalPhotoActivity with a title of
                                // three spaces.
                                viewPhoto(mailUserMessage.getImg(), "   ");
                            }

                        }
                    });
                } else {
                    vh.textr.setVisibility(View.GONE);
                    vh.msg_right.setVisibility(View.VISIBLE);
                    GifView msggifr = vh.msggifr;
                    vh.imager.setTag(vh.msggifr);
                    imageloader.displayImage(mailUserMessage.getImg(), vh.imager, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            super.onLoadingComplete(imageUri, view, loadedImage);
                            ((GifView) view.getTag()).setVisibility(View.GONE);
                            ((ImageView) view).setImageBitmap(loadedImage);
                        }
                    });
                    vh.imager.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (mailUserMessage != null && !"".equals(mailUserMessage)) {
                                viewPhoto(mailUserMessage.getImg(), "   ");
                            }

                        }
                    });
                }
            }

            String heardurl = mailUserMessage.getHearturl();
            // A usable avatar URL must be non-empty and not the literal "null". Without one, the
            // fallback is u32 when the current user sent the message and icon_small when they
            // received it. When from and to are both the current uid, icon_small wins because it
            // is set last.
            if (isLeft) {
                if (mailUserMessage.getHearturl() != null && !"".equals(mailUserMessage.getHearturl()) && !"null".equals(mailUserMessage.getHearturl())) {
                    imageloader.displayImage(mailUserMessage.getHearturl(), vh.aval, optionsUser);
                } else {
                    if (uid.equals(mailUserMessage.getFrom_uid())) {
                        vh.aval.setImageResource(R.drawable.u32);
                    }
                    if (uid.equals(mailUserMessage.getTo_uid())) {
                        vh.aval.setImageResource(R.drawable.icon_small);
                    }
                }
            } else {
                if (mailUserMessage.getHearturl() != null && !"".equals(mailUserMessage.getHearturl()) && !"null".equals(mailUserMessage.getHearturl())) {
                    imageloader.displayImage(mailUserMessage.getHearturl(), vh.avar, optionsUser);
                } else {
                    if (uid.equals(mailUserMessage.getFrom_uid())) {
                        vh.avar.setImageResource(R.drawable.u32);
                    }
                    if (uid.equals(mailUserMessage.getTo_uid())) {
                        vh.avar.setImageResource(R.drawable.icon_small);
                    }
                }
            }
            return view1;
        }

    }

    /**
     * Runs after the second load of a pair. It sorts by times as strings, which matches numeric
     * order only while every value has the same number of digits: "1500000000" sorts before
     * "1500000060", but "999" would sort after "1000".
     */
    private Handler loadHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    Collections.sort(mailUserMessages, new Comparator<MailUserMessage>() {

                        @Override
                        public int compare(MailUserMessage b1, MailUserMessage b2) {
                            return b1.getTimes().compareTo(b2.getTimes());
                        }
                    });
                    adapter.notifyDataSetChanged();
                    controlUPloadUi();
                    break;
            }
            return false;
        }
    });

    /**
     * Wires the input field. Gaining focus shows the soft keyboard and losing it hides the
     * keyboard. The editor action returns false, so the default IME action still happens. The send
     * button stays enabled only while the trimmed text is non-empty.
     */
    private void initInput() {
        inputEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                InputMethodManager inputManager = (InputMethodManager)
                        v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFocus) {
                    inputManager.showSoftInput(v, 0);

                } else {
                    inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
            }
        });
        inputEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String content = v.getText().toString().trim();
                if (!"".equals(content)) {
                }
                return false;
            }
        });

        inputEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s != null && !(s.toString().trim()).equals("")) {
                    btnSend.setEnabled(true);
                } else {
                    btnSend.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Creates six emoji GridViews as pager pages. Only the first gets an adapter here, because
     * ViewPager does not report the initial page through onPageSelected. Each page shows 28 cells,
     * so each image and name array needs at least 28 entries.
     */
    private void initExpressionViewPager() {
        LayoutInflater inflater = LayoutInflater.from(this);
        //各自加载
        grids = new ArrayList<GridView>();

        gView1 = (GridView) inflater.inflate(R.layout.expression_grid, null);
        List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
        for (int i = 0; i < 28; i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("image", expressionImages[i]);

            listItems.add(listItem);
        }

        SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.singleexpression,
                new String[]{"image"}, new int[]{R.id.image});
        gView1.setAdapter(simpleAdapter);
        gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                // position % length keeps the image index in range, but the name lookup uses the
                // raw position, so it relies on the grid never exceeding the array.
                Bitmap bitmap = BitmapFactory.decodeResource(
                        getResources(),
                        expressionImages[arg2 % expressionImages.length]);
                ImageSpan imageSpan = new ImageSpan(MailDetailActivity.this, bitmap);
                SpannableString spannableString = new SpannableString(expressionImageNames[arg2]);

                // "[a27]" is the 28th cell of this page (index 27) and deletes from the input
                // instead of inserting. The other pages use "[b27]" to "[e27]", and the last page
                // "[f19]".
                if (spannableString.toString().equals("[a27]")) {
                    Utils.delEditText(inputEt);
                } else {
                    // The span covers the whole code text, so the field shows the emoji image
                    // while its text still holds the code that is sent.
                    spannableString.setSpan(imageSpan, 0,
                            expressionImageNames[arg2].length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    inputEt.append(spannableString);
                }

            }

        });
        grids.add(gView1);


        gView2 = (GridView) inflater.inflate(R.layout.expression_grid, null);

        grids.add(gView2);

        gView3 = (GridView) inflater.inflate(R.layout.expression_grid, null);

        grids.add(gView3);

        gView4 = (GridView) inflater.inflate(R.layout.expression_grid, null);

        grids.add(gView4);

        gView5 = (GridView) inflater.inflate(R.layout.expression_grid, null);

        grids.add(gView5);

        gView6 = (GridView) inflater.inflate(R.layout.expression_grid, null);

        grids.add(gView6);

        // The same six GridView instances are added and removed as pages scroll, and each view is
        // its own page key for isViewFromObject.
        PagerAdapter mPagerAdapter = new PagerAdapter() {

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public int getCount() {
                return grids.size();
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView(grids.get(position));
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(grids.get(position));
                return grids.get(position);
            }

        };

        viewPager.setAdapter(mPagerAdapter);
        viewPager.setOnPageChangeListener(new GuidePageChangeListener());
    }

    class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        /**
         * Highlights the selected page dot and, for pages 1 to 5, rebuilds that page's adapter and
         * click listener on every selection. The last page has 20 cells, so its delete code is
         * "[f19]" at index 19.
         */
        @Override
        public void onPageSelected(int arg0) {
            switch (arg0) {
                case 0:
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    break;
                case 1:
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < 28; i++) {
                        Map<String, Object> listItem = new HashMap<String, Object>();
                        listItem.put("image", expressionImages1[i]);
                        listItems2.add(listItem);
                    }

                    SimpleAdapter simpleAdapter1 = new SimpleAdapter(MailDetailActivity.this, listItems2, R.layout.singleexpression,
                            new String[]{"image"}, new int[]{R.id.image});
                    gView2.setAdapter(simpleAdapter1);
                    gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Bitmap bitmap = BitmapFactory.decodeResource(
                                    getResources(),
                                    expressionImages1[position % expressionImages1.length]);
                            ImageSpan imageSpan = new ImageSpan(MailDetailActivity.this, bitmap);
                            SpannableString spannableString = new SpannableString(expressionImageNames1[position]);
                            if (spannableString.toString().equals("[b27]")) {
                                Utils.delEditText(inputEt);
                            } else {
                                spannableString.setSpan(imageSpan, 0,
                                        expressionImageNames1[position].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputEt.append(spannableString);
                            }
                        }

                    });
                    break;
                case 2:
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < 28; i++) {
                        Map<String, Object> listItem = new HashMap<String, Object>();
                        listItem.put("image", expressionImages2[i]);
                        listItems3.add(listItem);
                    }

                    SimpleAdapter simpleAdapter3 = new SimpleAdapter(MailDetailActivity.this, listItems3, R.layout.singleexpression,
                            new String[]{"image"}, new int[]{R.id.image});
                    gView3.setAdapter(simpleAdapter3);
                    gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Bitmap bitmap = BitmapFactory.decodeResource(
                                    getResources(),
                                    expressionImages2[position % expressionImages2.length]);
                            ImageSpan imageSpan = new ImageSpan(MailDetailActivity.this, bitmap);
                            SpannableString spannableString = new SpannableString(expressionImageNames2[position]);

                            if (spannableString.toString().equals("[c27]")) {
                                Utils.delEditText(inputEt);
                            } else {
                                spannableString.setSpan(imageSpan, 0,
                                        expressionImageNames2[position].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputEt.append(spannableString);
                            }

                        }

                    });
                    break;
                case 3:
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    List<Map<String, Object>> listItems4 = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < 28; i++) {
                        Map<String, Object> listItem = new HashMap<String, Object>();
                        listItem.put("image", expressionImages3[i]);
                        listItems4.add(listItem);
                    }

                    SimpleAdapter simpleAdapter4 = new SimpleAdapter(MailDetailActivity.this, listItems4, R.layout.singleexpression,
                            new String[]{"image"}, new int[]{R.id.image});
                    gView4.setAdapter(simpleAdapter4);
                    gView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Bitmap bitmap = BitmapFactory.decodeResource(
                                    getResources(),
                                    expressionImages3[position % expressionImages3.length]);
                            ImageSpan imageSpan = new ImageSpan(MailDetailActivity.this, bitmap);
                            SpannableString spannableString = new SpannableString(expressionImageNames3[position]);

                            if (spannableString.toString().equals("[d27]")) {
                                Utils.delEditText(inputEt);
                            } else {
                                spannableString.setSpan(imageSpan, 0,
                                        expressionImageNames3[position].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                                inputEt.append(spannableString);
                            }

                        }

                    });
                    break;
                case 4:
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    List<Map<String, Object>> listItems5 = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < 28; i++) {
                        Map<String, Object> listItem = new HashMap<String, Object>();
                        listItem.put("image", expressionImages4[i]);
                        listItems5.add(listItem);
                    }

                    SimpleAdapter simpleAdapter5 = new SimpleAdapter(MailDetailActivity.this, listItems5, R.layout.singleexpression,
                            new String[]{"image"}, new int[]{R.id.image});
                    gView5.setAdapter(simpleAdapter5);
                    gView5.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Bitmap bitmap = BitmapFactory.decodeResource(
                                    getResources(),
                                    expressionImages4[position % expressionImages4.length]);
                            ImageSpan imageSpan = new ImageSpan(MailDetailActivity.this, bitmap);
                            SpannableString spannableString = new SpannableString(expressionImageNames4[position]);

                            if (spannableString.toString().equals("[e27]")) {
                                Utils.delEditText(inputEt);
                            } else {
                                spannableString.setSpan(imageSpan, 0,
                                        expressionImageNames4[position].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputEt.append(spannableString);
                            }

                        }

                    });
                    break;
                case 5:
                    page5.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
                    page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
                    List<Map<String, Object>> listItems6 = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < 20; i++) {
                        Map<String, Object> listItem = new HashMap<String, Object>();
                        listItem.put("image", expressionImages5[i]);
                        listItems6.add(listItem);
                    }

                    SimpleAdapter simpleAdapter6 = new SimpleAdapter(MailDetailActivity.this, listItems6, R.layout.singleexpression,
                            new String[]{"image"}, new int[]{R.id.image});
                    gView6.setAdapter(simpleAdapter6);
                    gView6.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                                int position, long id) {
                            Bitmap bitmap = BitmapFactory.decodeResource(
                                    getResources(),
                                    expressionImages5[position % expressionImages5.length]);
                            ImageSpan imageSpan = new ImageSpan(MailDetailActivity.this, bitmap);
                            SpannableString spannableString = new SpannableString(expressionImageNames5[position]);
                            if (spannableString.toString().equals("[f19]")) {
                                Utils.delEditText(inputEt);
                            } else {
                                spannableString.setSpan(imageSpan, 0,
                                        expressionImageNames5[position].length(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                inputEt.append(spannableString);
                            }

                        }

                    });
                    break;
            }
        }
    }

    /**
     * Touching the input brings the keyboard back and closes the emoji pager and the picture/emoji
     * panel. It returns false so the EditText still handles the touch, for example cursor
     * placement.
     */
    public void touchInput() {
        inputEt.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Utils.KeyBoardIsShow(MailDetailActivity.this, MailDetailActivity.this, inputEt, true);
                viewPager.setVisibility(View.GONE);
                biaoqing_button.setBackgroundResource(R.drawable.send_img_n);
                isonclick = false;
                biaoqingLi.setVisibility(View.GONE);
                return false;
            }
        });

    }

    /**
     * Back finishes the activity and then still reaches the default handler.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return super.onKeyDown(keyCode, event);

    }

    private void viewPhoto(String img, String imgContent) {
        Intent intent = new Intent(this, ArticalPhotoActivity.class);
        intent.putExtra("url", img);
        intent.putExtra("title", imgContent);
        startActivity(intent);
    }

    /**
     * Returns the characters after the first "]]]" up to the next "[", without brackets, or ""
     * when there is none. Example: "[[[a]]]bc[[[" finds "]]]" at index 4, skips the three ']' and
     * collects "bc". A "]]]" that ends the string is not matched, because i + 3 must be less than
     * the length.
     */
    public static String Intercept(String test) {
        StringBuffer sb = new StringBuffer();
        int len = test.length();

        for (int i = 0; i < len; i++) {
            if (i + 3 < len) {
                if (test.substring(i, i + 3).equals("]]]")) {
                    String s3 = "";
                    while (i < len && !s3.equals("[")) {
                        s3 = String.valueOf(test.charAt(i));
                        if (!s3.equals("[") && !s3.equals("]")) {
                            sb.append(s3);
                        }
                        i++;
                    }
                    break;
                } else {
                    continue;
                }
            }

        }
        return sb.toString();
    }

    /**
     * Rendered HTML of the row being bound. The tag handler reads it to recover parts of tag names
     * that do not appear in the tag name it receives.
     */
    private String mainurlstr;
    UserTagHandler uTagHandler = new UserTagHandler();

    /**
     * Resolves every <img> source in message HTML to a drawable through
     * BitmapUtil.getFaceDrawable.
     */
    final Html.ImageGetter imageGetter = new Html.ImageGetter() {
        @Override
        public Drawable getDrawable(String source) {
            return BitmapUtil.getFaceDrawable(MailDetailActivity.this, source);
        }
    };

    /**
     * Turns custom tags whose names contain "user" into GameSpan links over the text between the
     * opening and closing tag. The start offset lives in a field, so a tag must close before the
     * next one opens.
     */
    public class UserTagHandler implements Html.TagHandler {
        private int startIndex = 0;
        private int stopIndex = 0;

        @Override
        public void handleTag(boolean opening, String tag, Editable output,
                              XMLReader xmlReader) {
            String usertag = "user";
            if (tag.contains(usertag)) {
                String urltag = tag.concat("url");
                if (opening) {
                    startGame(tag, output, xmlReader);
                } else {
                    endGame(tag, output, xmlReader);
                }
            }
        }

        public void startGame(String tag, Editable output, XMLReader xmlReader) {
            startIndex = output.length();
        }

        public void endGame(String tag, Editable output, XMLReader xmlReader) {

            stopIndex = output.length();
            // This exact tag name gets a GameSpan straight away, bypassing the lookup in
            // mainurlstr.
            if (tag.equals("user---url---http3a2f2fwww.baidu.com")) {
                output.setSpan(new GameSpan(tag), startIndex, stopIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                return;
            }

            // Finds the tag in mainurlstr and re-attaches any '=' that follows it there. Example:
            // if the raw text is "user---url---xyz==" and the tag is "user---url---xyz", the loop
            // runs for j = 0 and j = 1 and temptag ends with "==". Then "-_- " becomes "+", "___"
            // becomes "/", and the result splits on "---".
            String temptag = tag;       //temp用来存取加密的==号
            int i = mainurlstr.indexOf(temptag);        //i 是当前标签在mainurlstr中的起始位置
            int j = 0;      //追踪=号增长数量

            while (j < mainurlstr.length() && mainurlstr.substring(temptag.length() + i + j, temptag.length() + i + 1 + j).equals("=")) {
                temptag = temptag + "=";
                j++;
            }
            //temptag还原加号和斜杠
            String[] s = temptag.replace("-_- ", "+").replace("___", "/").split("---");

            // 获得Base64加密后的http网址
            if (s.length >= 3) {
                // For url tags, the third part is Base64-decoded before it becomes the span's
                // target. Other kinds keep their id as it stands.
                if (s[1].equals("url")) {
                    byte[] bttemp = Base64.decode(s[2]);
                    String tagS = new String(bttemp);
                    output.setSpan(new GameSpan(s[0] + "---" + s[1] + "---" + tagS), startIndex, stopIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    output.setSpan(new GameSpan(s[0] + "---" + s[1] + "---" + s[2]), startIndex, stopIndex,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * Holds a "kind---type---value" string. On click, the second part picks the target screen and
     * the third part becomes its extra: aid, activityID, otheruid, product_id or url.
     */
    private class GameSpan extends ClickableSpan implements View.OnClickListener {
        private String mUrl;

        GameSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            String[] s = mUrl.split("---");
            if (s.length >= 2) {
                if ("article".equals(s[1])) {
                    Intent intent = new Intent(MailDetailActivity.this, ArticalDetailActivity.class);
                    intent.putExtra("aid", s[2]);
                    startActivity(intent);
                } else if ("activity".equals(s[1])) {
                    Intent intent = new Intent(MailDetailActivity.this, ActivityDetailActivity.class);
                    intent.putExtra("activityID", s[2]);
                    startActivity(intent);
                } else if ("user".equals(s[1])) {
                    Intent intent = new Intent(MailDetailActivity.this, UserPerHomePageActivity.class);
                    intent.putExtra("otheruid", s[2]);
                    startActivity(intent);
                } else if ("product".equals(s[1])) {
                    Intent intent = new Intent(MailDetailActivity.this, ProductDetail.class);
                    intent.putExtra("product_id", s[2]);
                    startActivity(intent);
                } else if ("url".equals(s[1])) {
                    String weburl = s[2];
                    Intent intent = new Intent(MailDetailActivity.this, NomalWebActivity.class);
                    intent.putExtra("url", weburl);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(false); // 去除超链接的下划线
        }
    }

    /**
     * onDown consumes the touch only when it hides a visible input bar. A fling counts as a back
     * swipe when it moves right by more than 200 px at more than 500 px/s; for example, a 250 px,
     * 600 px/s rightward fling finishes the activity.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onDown(MotionEvent e) {
            if (inputLayout.getVisibility() == View.VISIBLE) {
                inputEt.clearFocus();
                inputLayout.setVisibility(View.GONE);
                return true;
            }
            return super.onDown(e);
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (e1 == null || e2 == null) {
                return false;
            }
            if (e2.getX() - e1.getX() > 200 && velocityX > 500) {
                finish();
            }
            return super.onFling(e1, e2, velocityX, velocityY);
        }
    };
}
