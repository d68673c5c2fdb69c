/*
 * Shows a screen that posts a text to Kaixin as a record, using the kx_share_around layout with an
 * edit box and no preview picture. onCreate reads the text and an image key from the Intent, fills
 * the edit box and wires the buttons; imageCache is already set when the object is built. On 发布
 * the edited text is copied back into shareContent and the page either shares at once with a valid
 * Kaixin session or asks for sign-in. share() still looks the image key up in imageCache and
 * attaches any cached picture as PNG, then runs ShareTask off the main thread. The result reaches
 * onShareResult through messageHandler, which closes the progress dialog, shows a toast and closes
 * the page on success.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.kaixin.connect.Kaixin;
import com.kaixin.connect.exception.KaixinError;
import com.kaixin.connect.listener.KaixinAuthListener;
import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.mobclick.android.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.FavoriteUniversity;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.CallBack;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

/**
 * 分享到开心网的页面
 */
public class ShareKaiXin_around extends Activity {

    // 屏幕条目列表
    private ArrayList list = null;
    // 是否尚未初始化数据
    private boolean initialized = true;
    // 分享的文字
    private String shareContent = null;
    // 用户信息
    private UserInfo userInfo = null;
    // 分享的控制类
    private UserUtils shareHelper = null;
    // 缓存区辅助类
    private DataStore manager = null;

    private FavoriteUniversity asyncTask = null;
    private HashMap cache = null;
    /**
     * Declared but not read here; this screen previews no picture.
     */
    private ArrayList bitmaps = null;
    /*
     * header
     */
    private ImageView backIcon;

    private static final int REQUEST_CODE = 1001;

    private static final int MODE_AROUND = 1;
    private static final int MODE_NONE = 0;

    /*
     * content
     */
    // 发布按钮
    private Button submitButton = null;
    // 取消按钮
    private Button cancelButton = null;
    // 发布内容
    private EditText contentEdit = null;
    // 图片预览
    private ImageView previewImage = null;
    /**
     * Key into imageCache, from the Intent's "img" extra; share() still attaches the picture found
     * under it, even though this screen does not show it.
     */
    private String imagePath = null;
    /**
     * Filled when the object is constructed, before onCreate runs, rather than in initData;
     * share() reads it.
     */
    private HashMap imageCache = GlobalContext.getInstance().getImageCache();

    /**
     * Set to 1 each time share() starts.
     */
    private int sharing = 0;

    /**
     * Created in share() and dismissed in onShareResult, which calls isShowing on it and so
     * expects share() to have run first.
     */
    ProgressDialog progressDialog = null;

    private CallBack loader;

    /**
     * Static accessors through which the nested listener and handler classes reach the page's
     * handler and views.
     */
    public static Handler getUiHandler(ShareKaiXin_around activity) {
        return activity.uiHandler;
    }

    public static ImageView getBackIcon(ShareKaiXin_around activity) {
        return activity.backIcon;
    }

    public static EditText getContentEdit(ShareKaiXin_around activity) {
        return activity.contentEdit;
    }

    public static final String LOG_TAG = "ColonelList";

    /**
     * Bound to the main thread's looper because the activity is constructed there, so its toasts
     * show on the main thread.
     */
    private Handler uiHandler = new AroundUiHandler(this);

    /**
     * 显示分享内容
     */
    private void initViews() {
        // Needs setContentView and readIntent to have run; a null shareContent leaves the box
        // empty.
        contentEdit = (EditText) findViewById(R.id.content);
        contentEdit.setText(shareContent);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Loads only the general cache; imageCache is set at construction.
        list = new ArrayList();

        cache = GlobalContext.getInstance().getCache();
        initialized = false;
    }

    /**
     * 设定按钮事件
     */
    private void initButtons() {
        backIcon = (ImageView) findViewById(R.id.back_icon);
        // Each listener holds this activity and calls back into it on click.
        backIcon.setOnClickListener(new AroundBackClickListener(this));
        // 发布
        submitButton = (Button) findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new AroundSubmitClickListener(this));

        // 取消
        cancelButton = (Button) findViewById(R.id.btn_cancel);
        cancelButton.setOnClickListener(new AroundCancelClickListener(this));

    }

    /**
     * 读取传入的分享数据
     */
    private void readIntent() {
        try {
            Intent intent = getIntent();
            // getStringExtra returns null for an absent extra, and later steps go on with a null
            // text or image key.
            shareContent = intent.getStringExtra("content");
            imagePath = intent.getStringExtra("img");
        } catch (Exception e) {
            Log.e(LOG_TAG, e.getMessage(), e);
        }
    }


    /**
     * 分享
     */
    public void share() {
        sharing = 1;
        Bitmap b = null;
        // A soft reference can be cleared under memory pressure, so the picture may be gone and
        // the record then carries text only.
        SoftReference reference = (SoftReference) imageCache.get(imagePath);
        ByteArrayInputStream bitmapIs = null;
        if (reference != null) {
            b = (Bitmap) reference.get();
            if (b != null) {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect; the encoded bytes are
                // held in memory and handed on as a stream.
                b.compress(Bitmap.CompressFormat.PNG, 100, baos);
                // compress的第二个参数是质量,从0-100.上面是100
                bitmapIs = new ByteArrayInputStream(baos.toByteArray());
            }
        }
        // 出现进度条
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("正在分享");
        progressDialog.show();
        ShareTask shareTask = new ShareTask();
        // Argument order must match the indices ShareTask reads; kaixin was set by
        // AroundSubmitClickListener just before this call.
        shareTask.execute(kaixin, messageHandler, shareContent, bitmapIs, this);
    }

    /**
     * Reassigned on every submit from Kaixin.getInstance().
     */
    public Kaixin kaixin = null;
    /**
     * Passed to authorize when there is no valid session; its error is reported through uiHandler.
     */
    public KaixinAuthListener authListener = new AroundAuthListener(this);
    /**
     * Bound to the main thread, so the result ShareTask sends from its worker thread is handled
     * where the dialog and page may be touched.
     */
    protected Handler messageHandler = new AroundMessageHandler(this);

    /**
     * 分享的结果
     *
     * @param msg
     */
    public void onShareResult(Message msg) {
        if (progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Toast toast = null;
        // A code with no case leaves toast null, so only the dialog is dismissed.
        switch (msg.what) {
            case 4:
                // The application context lets the toast still show after finish() closes this
                // page.
                toast = Toast.makeText(getApplicationContext(), "分享成功",
                        Toast.LENGTH_LONG);
                finish();
                break;
            case -1:
                toast = Toast.makeText(getApplicationContext(), R.string.kx_share_not_sinaurl_alert,
                        Toast.LENGTH_SHORT);
                break;
            case -2:
                toast = Toast.makeText(getApplicationContext(), R.string.kx_share_picture_sinaurl_alert,
                        Toast.LENGTH_SHORT);
                break;
            case -3:
                toast = Toast.makeText(getApplicationContext(), R.string.kx_share_picture_empty,
                        Toast.LENGTH_SHORT);
                break;
            case -4:
                toast = Toast.makeText(getApplicationContext(), R.string.kx_share_url_empty,
                        Toast.LENGTH_SHORT);
                break;
            case -6:
                toast = Toast.makeText(getApplicationContext(), R.string.kx_share_not_recordurl_alert,
                        Toast.LENGTH_SHORT);
                break;
            case -7:
                // obj is the KaixinError that ShareTask stored; sign-in errors, also coded -7, go
                // to uiHandler and never reach this switch.
                KaixinError ue = (KaixinError) msg.obj;
                toast = Toast.makeText(getApplicationContext(), ue.toString(),
                        Toast.LENGTH_LONG);
                break;
            case 0:
                toast = Toast.makeText(getApplicationContext(), R.string.share_fail,
                        Toast.LENGTH_SHORT);
                break;
        }
        if (toast != null) {
            toast.show();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call in the init methods.
        setContentView(R.layout.kx_share_around);
        // set user info
        userInfo = GlobalCache.getInstance().getUserInfo();

        manager = DataStore.getInstance();
        shareHelper = new UserUtils(this, loader);

        // Keeps the soft keyboard hidden when the page opens, though the edit box already holds
        // text.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Order matters: readIntent fills shareContent before initViews puts it in the box, and
        // initButtons wires listeners that later read contentEdit.
        readIntent();

        initData();

        initViews();

        initButtons();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.i(LOG_TAG, "onDestroy()");
        super.onDestroy();
        // The database is closed only when asyncTask has been set.
        if (asyncTask != null)
            asyncTask.closeDB();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item, listed or not, returns true, so each selection counts as handled.
        switch (item.getItemId()) {
            case R.id.menu_item_setting:
                startActivity(new Intent(this, Setting.class));
                break;
            case R.id.menu_item_notice:
                ServiceManager.viewNotificationSettings(this);
                break;
            case R.id.menu_item_exit:
                // The negative button has a null listener and only closes the dialog.
                AlertDialog alertDialog = new AlertDialog.Builder(this)
                        .setTitle("退出").setMessage("确定退出？").setPositiveButton(
                                "确定", new AroundExitConfirmListener(this)).setNegativeButton("取消",
                                null).show();
                break;
        }
        return true;
    }

    @Override
    public void onPause() {
        Log.i(LOG_TAG, "onPause()");
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume, so the analytics session starts and ends
        // with this page.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        Log.i(LOG_TAG, "onResume()");
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        Log.i(LOG_TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i(LOG_TAG, "onStop()");
        super.onStop();
    }

    /**
     * Posts the text (and picture) as a Kaixin record: params are the Kaixin, the result handler,
     * the text, the picture stream (or null) and a context. The handler gets 4 when it is posted,
     * 0 without text, or -7 with the Kaixin error.
     */
    static class ShareTask extends AsyncTask<Object, Void, Void> {
        @Override
        protected Void doInBackground(Object... params) {
            Kaixin kaixin = (Kaixin) params[0];
            Handler handler = (Handler) params[1];
            String content = (String) params[2];
            // The message is obtained from the handler, so sendMessage delivers it to that
            // handler's thread; it keeps what 0 for null or blank text, e.g. "\t" trims to length
            // 0.
            Message msg = handler.obtainMessage(0);
            if (content != null && content.trim().length() > 0) {
                try {
                    // Runs on the worker thread; the stream is null when no cached picture was
                    // found.
                    kaixin.createRecord((Context) params[4], content, (InputStream) params[3]);
                    msg.what = 4;
                } catch (KaixinError e) {
                    msg.what = -7;
                    msg.obj = e;
                }
            }
            // Sent in each of the three outcomes, so the page always gets a result to dismiss its
            // dialog by.
            handler.sendMessage(msg);
            return null;
        }
    }

    /** Shows the text a message carries. */
    static class AroundUiHandler extends Handler {
        private final ShareKaiXin_around activity;
        AroundUiHandler(ShareKaiXin_around activity) { this.activity = activity; }
        @Override
        public void handleMessage(Message msg) {
            // String.valueOf turns a missing obj into "null"; msg.what is not read.
            Toast.makeText(activity, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
        }
    }

    /** Hands a share's result to the page. */
    static class AroundMessageHandler extends Handler {
        private final ShareKaiXin_around activity;
        AroundMessageHandler(ShareKaiXin_around activity) { this.activity = activity; }
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread, where onShareResult can touch the dialog and finish the
            // page.
            activity.onShareResult(msg);
        }
    }

    /** A refused Kaixin sign-in is said on the page, and nothing is shared. */
    static class AroundAuthListener implements KaixinAuthListener {
        private final ShareKaiXin_around activity;
        AroundAuthListener(ShareKaiXin_around activity) { this.activity = activity; }
        public void onAuthError(KaixinError error) {
            // The error's text is appended to a fixed label and toasted through uiHandler; no
            // progress dialog is up on this path.
            getUiHandler(activity).obtainMessage(-7, "开心网授权失败：" + error).sendToTarget();
        }
    }

    /**
     * 发布: the edited text is shared at once with a Kaixin session, else Kaixin sign-in is asked
     * for first.
     */
    static class AroundSubmitClickListener implements View.OnClickListener {
        private final ShareKaiXin_around activity;
        AroundSubmitClickListener(ShareKaiXin_around activity) { this.activity = activity; }
        public void onClick(View v) {
            // The text is read at click time, so the user's edits replace the text from the
            // Intent.
            activity.shareContent = getContentEdit(activity).getText().toString();
            activity.kaixin = Kaixin.getInstance();
            activity.kaixin.loadStorage(activity);
            if (activity.kaixin.isSessionValid()) {
                activity.share();
            } else {
                // Asks for the basic and create_records permissions; this path does not call
                // share(), so nothing is posted from here.
                activity.kaixin.authorize(activity, new String[] { "basic", "create_records" }, activity.authListener);
            }
        }
    }

    /** The back icon closes the page. */
    static class AroundBackClickListener implements View.OnClickListener {
        private final ShareKaiXin_around activity;
        AroundBackClickListener(ShareKaiXin_around activity) { this.activity = activity; }
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** 取消 closes the page. */
    static class AroundCancelClickListener implements View.OnClickListener {
        private final ShareKaiXin_around activity;
        AroundCancelClickListener(ShareKaiXin_around activity) { this.activity = activity; }
        public void onClick(View v) {
            activity.finish();
        }
    }

    /** Confirming the exit closes every registered screen and this one. */
    static class AroundExitConfirmListener implements DialogInterface.OnClickListener {
        private final ShareKaiXin_around activity;
        AroundExitConfirmListener(ShareKaiXin_around activity) { this.activity = activity; }
        public void onClick(DialogInterface dialog, int which) {
            // Each entry of getActs is cast to Activity; this page is then finished by the next
            // statement whether or not it is in the list.
            for (Object act : GlobalContext.getInstance().getActs()) {
                ((Activity) act).finish();
            }
            activity.finish();
        }
    }
}
