/*
 * Lets the user edit text received in the launching Intent and share it, along with a cached
 * picture, either through the system share chooser (text only) or as a Kaixin record. onCreate
 * reads the "content" and "img" extras, takes the soft-reference bitmap cache from GlobalContext,
 * fills the editor and image, then wires the buttons. Sending copies the edited text into
 * contentText, opens or requests a Kaixin session, and share() turns the cached bitmap into a PNG
 * stream, shows a progress dialog and runs ShareTask off the main thread. ShareTask reports a
 * result code through messageHandler, whose handleMessage runs on the main thread, closes the
 * dialog and shows a toast, finishing the screen on success.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.SimpleAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.kaixin.connect.Kaixin;
import com.kaixin.connect.exception.KaixinError;
import com.kaixin.connect.listener.KaixinAuthListener;
import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.UserInfo;
import com.mobclick.android.MobclickAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.QueryUtil;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.FavoriteUniversity;
import com.zalnelix.phone.android.makeup.util.DateFormatter;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.CallBack;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;

/**
 * 分享界面
 */
public class ShareContent extends Activity {

    private final static int REQUEST_CODE = 1001;
    public static final String TAG = "ColonelList";
    private Button cancelButton = null;
    private ImageView shareIcon;
    /**
     * Share progress states; shareState starts at SHARE_STATE_IDLE and share() moves it to
     * SHARE_STATE_RUNNING.
     */
    private static final int SHARE_STATE_IDLE = 0;
    private static final int SHARE_STATE_RUNNING = 1;
    private static final int SHARE_STATE_DONE = 2;

    Field primaryField;
    Field secondaryField;

    private ImageView favoriteIcon;

    private Button actionButton;

    private QueryUtil colonelLoader = null;
    private DataStore colonelService = null;

    public ColonelInfo colonelInfo = null;
    private ArrayList colonels = null;
    private HashMap colonelMap = null;
    private HashMap resultMap;
    private ArrayList shownItems = null;

    private ListView listView = null;
    private View contentView = null;
    private ViewFlipper flipper;
    private GestureDetector gestureDetector;

    private Button submitButton;
    private AutoCompleteTextView autoCompleteInput;
    private ImageView avatarImage = null;
    private CallBack dataSource = null;

    private TabHost tabHost = null;
    private HashMap bitmapCache = null;

    private boolean ready = true;

    private TabWidget tabWidget = null;

    private int pageIndex = 0;
    private int pageSize = 10;
    private boolean busy = false;


    /**
     * Paired by index with toViewIds, so the "name" value goes to item_tab_name and "comment" goes
     * to item_tab_comment.
     */
    private final String[] mapKeys = new String[]{"name", "comment"};
    private final int[] toViewIds = new int[]{R.id.item_tab_name, R.id.item_tab_comment};

    //以下部分是分享需要。
    private String contentText, extraText, pendingText;
    private String pendingUrl = null;
    private Boolean shareEnabled = true;
    private String shareTitle = null;

    private UserInfo userInfo = null;
    private UserUtils shareController = null;

    Gallery gallery = null;
    private SimpleAdapter simpleAdapter = null;
    private SpinnerAdapter spinnerAdapter = null;
    private int spinnerPosition = 0;
    private RatingBar ratingBar = null;
    LinearLayout headerLayout = null;
    LinearLayout infoLayout = null;
    LinearLayout typeLayout = null;
    LinearLayout titleLayout = null;
    LinearLayout ageLayout = null;
    LinearLayout footerLayout = null;
    ImageView coverImage = null;
    ImageView thumbImage = null;
    TextView contentLabel = null;
    TextView nameLabel = null;
    TextView commentLabel = null;
    TextView countLabel = null;
    TextView ratingLabel = null;
    Button shareButton = null;
    TextView priceLabel = null;
    TextView sourceLabel = null;

    private ColonelInfo selectedColonel = null;

    private FavoriteUniversity favoriteManager = null;

    private ProgressDialog progressDialog = null;

    private HashMap imageMap = null;

    private int flipperIndex = 0;

    private Button sendButton = null;
    private ImageView shareImage = null;
    private Button cancelShareButton = null;
    private EditText contentEdit = null;
    private String imagePath = null;


    private int shareState = SHARE_STATE_IDLE;

    ProgressDialog shareDialog = null;
    
    TextView typeLabel = null;
    
    TextView titleLabel = null;
    
    TextView descriptionLabel = null;
    
    TextView userLabel = null;
    
    TextView ageLabel = null;
    
    TextView cosmeticsLabel = null;
    
    public Kaixin kaixin = null;

    /**
     * Built while the activity is constructed, so this handler is bound to that thread's looper
     * and its toasts run there, whichever thread sends to it.
     */
    private Handler uiHandler = new UiHandler(this);

    /**
     * Public so it can be handed to Kaixin.authorize by SendClickListener.
     */
    public KaixinAuthListener authListener = new ShareAuthListener(this);

    public static final int CODE_ONE = 1;
    public static final int CODE_TWO = 2;
    public static final int CODE_THREE = 3;
    public static final int CODE_FOUR = 4;
    public static final int CODE_FIVE = 5;
    public static final int CODE_SIX = 6;

    private Animation slideInAnimation = null;
    private Animation slideOutAnimation = null;

    /**
     * Must run after readIntentExtras and initData, because it reads contentText, imagePath and
     * bitmapCache, which those two set.
     */
    private void bindShareViews() {
        contentEdit = (EditText) findViewById(R.id.share_txt_content);
        shareImage = (ImageView) findViewById(R.id.share_img);

        // A missing "content" extra leaves contentText null, and TextView.setText treats null as
        // empty text.
        contentEdit.setText(contentText);

        SoftReference imageRef;
        if (bitmapCache != null) {
            imageRef = (SoftReference) bitmapCache.get(imagePath);
            // The cache holds SoftReferences that the garbage collector may clear, so both the
            // reference and its bitmap are checked; if either is gone the image view keeps its
            // layout default.
            if (imageRef != null && (Bitmap) imageRef.get() != null) {
                shareImage.setImageBitmap((Bitmap) ((SoftReference) bitmapCache.get(imagePath)).get());
            }
        }
    }

    /**
     * Takes the shared bitmap cache and image map from GlobalCache, so entries are shared with the
     * rest of the app rather than copied here.
     */
    private void initData() {
        colonels = new ArrayList();
        bitmapCache = GlobalContext.getInstance().getsoftImageCache();
        imageMap = GlobalContext.getInstance().getImageCache();
        // Marks the screen as not ready once the caches have been taken.
        ready = false;
    }

    private void bindClickListeners() {
        shareIcon = (ImageView) findViewById(R.id.share_icon);
        shareIcon.setOnClickListener(new ShareIconClickListener(this));
        sendButton = (Button) findViewById(R.id.send_image);
        sendButton.setOnClickListener(new SendClickListener(this));
        cancelShareButton = (Button) findViewById(R.id.cancel_image);
        cancelShareButton.setOnClickListener(new CancelClickListener(this));
    }

    private void readIntentExtras() {
        try {
            // getStringExtra returns null for an absent key, so either field may stay null without
            // an exception.
            Intent i = getIntent();
            contentText = i.getStringExtra("content");
            imagePath = i.getStringExtra("img");
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_image);
        userInfo = GlobalCache.getInstance().getUserInfo();
        colonelService = DataStore.getInstance();
        // dataSource is still null at this point, so the UserUtils is built with a null CallBack.
        this.shareController = new UserUtils(this, this.dataSource);
        // Keeps the soft keyboard hidden when the screen opens, even though the text editor is on
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        this.readIntentExtras();
        this.initData();
        // The order of these calls matters: extras and caches must be loaded before the views are
        // filled.
        this.bindShareViews();
        this.bindClickListeners();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        super.onDestroy();
        // Closes the favorites database only when a FavoriteUniversity was created.
        if (this.favoriteManager != null) {
            this.favoriteManager.closeDB();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.setting_button:
                Intent intent = new Intent(this, Setting.class);
                startActivity(intent);
                break;
            case R.id.push_setting_button:
                ServiceManager.viewNotificationSettings(this);
                break;
            case R.id.quit_button:
                // Asks for confirmation; the negative button has no listener, so it only dismisses
                // the dialog.
                new AlertDialog.Builder(this).setTitle("退出").setMessage("确定退出？")
                        .setPositiveButton("确定", new ExitConfirmListener(this))
                        .setNegativeButton("取消", null).show();
                break;
            default:
                break;
        }
        // Returns true for every item, including unknown ones, so each selection counts as handled
        // here.
        return true;
    }


    public void share() {
        this.shareState = SHARE_STATE_RUNNING;
        // Looks up the picture under the same "img" key as bindShareViews; if the soft reference
        // has been cleared, bais stays null and only the text is handed on.
        SoftReference imageRef = (SoftReference) bitmapCache.get(imagePath);
        ByteArrayInputStream bais = null;
        Bitmap bitmap;
        if (imageRef != null && (bitmap = (Bitmap) imageRef.get()) != null) {
            ByteArrayOutputStream baosEnv = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baosEnv);

            bais = new ByteArrayInputStream(baosEnv.toByteArray());
        }

        // The dialog is created before the task starts, so handleMessage can always dismiss it
        // when the result arrives.
        shareDialog = new ProgressDialog(this);
        shareDialog.setMessage("正在分享");
        shareDialog.show();
        ShareTask shareTask = new ShareTask();
        // The argument order must match the indices ShareTask reads: 0 Kaixin, 1 handler, 2 text,
        // 3 picture stream, 4 context.
        shareTask.execute(kaixin, messageHandler, contentText, bais, this);
    }


    /**
     * Forwards the task's result messages to handleMessage on the main thread.
     */
    protected Handler messageHandler = new MessageHandler(this);

    public void handleMessage(Message msg) {
        // Closes the progress dialog before any result is shown, so after a failure the screen
        // stays usable for another try.
        if (shareDialog.isShowing()) {
            shareDialog.dismiss();
        }
        switch (msg.what) {
            case 4:
                Toast.makeText(getApplicationContext(), "分享成功", Toast.LENGTH_LONG).show();
                // Leaves the screen only on success; every other code keeps it open with a short
                // toast.
                this.finish();
                break;
            case -6:
                Toast.makeText(getApplicationContext(), 2131296616, Toast.LENGTH_SHORT).show();
                break;
            case -4:
                Toast.makeText(getApplicationContext(), 2131296615, Toast.LENGTH_SHORT).show();
                break;
            case -3:
                Toast.makeText(getApplicationContext(), 2131296614, Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(getApplicationContext(), 2131296610, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(getApplicationContext(), 2131296611, Toast.LENGTH_SHORT).show();
                break;
            // Code 0 is what ShareTask sends for blank text, e.g. content "   " trims to length 0,
            // so createRecord is never called.
            case 0:
                Toast.makeText(getApplicationContext(), 2131296609, Toast.LENGTH_SHORT).show();
                break;
            case -7:
                // the message carries a KaixinError
                KaixinError error = (KaixinError) msg.obj;
                // The error's toString text is shown as is, for longer than the fixed messages.
                Toast.makeText(getApplicationContext(), error.toString(), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    public void showColonelDetails(ViewFlipper flipper) {
        // Does nothing when the flipper has no child at flipperIndex.
        if (flipper.getChildAt(flipperIndex) != null) {
            // The child's tag, as a string, is the key into colonelMap.
            String itemId = flipper.getChildAt(flipperIndex).getTag().toString();
            selectedColonel = (ColonelInfo) this.colonelMap.get(itemId);
            // The type value is shown with the yuan suffix, e.g. 50 becomes "50元".
            typeLabel.setText(selectedColonel.type + "元");
            contentLabel.setText(selectedColonel.content);
            titleLabel.setText(selectedColonel.title);
            cosmeticsLabel.setText(selectedColonel.cosmetics_type);
            ageLabel.setText(DateFormatter.format(selectedColonel.age, "yyyy-MM-dd"));
            // The icon offers removal when the item is already stored as a favorite, and adding
            // otherwise.
            if (this.favoriteManager.exists(selectedColonel.id)) {
                favoriteIcon.setImageResource(R.drawable.favorite_remove_button);
            } else {
                favoriteIcon.setImageResource(R.drawable.favorite_add_button);
            }
        }
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        // Each onResume report to MobclickAgent is matched here by an onPause report for the same
        // activity.
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onStart() {
        Log.i(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        Log.i(TAG, "onStop()");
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
            // The message starts with what 0, so blank or null text is reported as 0 without
            // contacting Kaixin.
            Message msg = handler.obtainMessage(0);
            if (content != null && content.trim().length() > 0) {
                try {
                    // A null picture stream is passed as is when no cached bitmap was found.
                    kaixin.createRecord((Context) params[4], content, (InputStream) params[3]);
                    msg.what = 4;
                } catch (KaixinError e) {
                    msg.what = -7;
                    msg.obj = e;
                }
            }
            // Sent in every case, so the main thread always gets one result and the progress
            // dialog is always closed.
            handler.sendMessage(msg);
            return null;
        }
    }

    /** Shows what the Kaixin sign-in reported. */
    static class UiHandler extends Handler {
        private final ShareContent host;

        UiHandler(ShareContent host) {
            this.host = host;
        }

        @Override
        public void handleMessage(Message msg) {
            // Shows whatever obj holds, ignoring what; a null obj shows as "null" through
            // String.valueOf.
            Toast.makeText(host, String.valueOf(msg.obj), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reports a failed Kaixin sign-in by sending a -7 message whose obj is the error text to
     * uiHandler, so the toast is shown on the activity's thread.
     */
    static class ShareAuthListener implements KaixinAuthListener {
        private final ShareContent host;

        ShareAuthListener(ShareContent host) {
            this.host = host;
        }

        public void onAuthError(KaixinError error) {
            host.uiHandler.obtainMessage(-7, "开心网授权失败：" + error).sendToTarget();
        }
    }

    /** Hands the text to another app's share screen. */
    static class ShareIconClickListener implements View.OnClickListener {
        private final ShareContent host;

        ShareIconClickListener(ShareContent host) {
            this.host = host;
        }

        public void onClick(View v) {
            Intent send = new Intent(Intent.ACTION_SEND);
            send.setType("text/plain");
            // Reads the editor at click time, so the user's edits are included; no picture is
            // attached.
            send.putExtra(Intent.EXTRA_TEXT, host.contentEdit.getText().toString());
            // The chooser titled "分享" lets the user pick the target app each time.
            host.startActivity(Intent.createChooser(send, "分享"));
        }
    }

    /** Sends what was written to Kaixin, signing in there first when no session is open. */
    static class SendClickListener implements View.OnClickListener {
        private final ShareContent host;

        SendClickListener(ShareContent host) {
            this.host = host;
        }

        public void onClick(View v) {
            // share() and ShareTask read contentText rather than the view, so the edited text has
            // to be copied here first.
            host.contentText = host.contentEdit.getText().toString();
            host.kaixin = Kaixin.getInstance();
            // Restores a stored session before checking it, so an earlier sign-in is reused
            // without asking again.
            host.kaixin.loadStorage(host);
            if (host.kaixin.isSessionValid()) {
                host.share();
            } else {
                // Requests the "basic" and "create_records" scopes; failures come back through
                // authListener.
                host.kaixin.authorize(host, new String[] { "basic", "create_records" }, host.authListener);
            }
        }
    }

    /**
     * Closes the screen without sharing.
     */
    static class CancelClickListener implements View.OnClickListener {
        private final ShareContent host;

        CancelClickListener(ShareContent host) {
            this.host = host;
        }

        public void onClick(View v) {
            host.finish();
        }
    }

    /**
     * Static, holding the activity explicitly; it forwards each message to
     * ShareContent.handleMessage on the looper of the thread that created it.
     */
    static class MessageHandler extends Handler {
        private final ShareContent host;

        MessageHandler(ShareContent host) {
            this.host = host;
        }

        @Override
        public void handleMessage(Message msg) {
            host.handleMessage(msg);
        }
    }

    /** Closes every screen of the app that GlobalContext holds. */
    static class ExitConfirmListener implements DialogInterface.OnClickListener {
        private final ShareContent host;

        ExitConfirmListener(ShareContent host) {
            this.host = host;
        }

        public void onClick(DialogInterface dialog, int which) {
            for (Object act : GlobalContext.getInstance().getActs()) {
                ((Activity) act).finish();
            }
            // Empties the list so the finished activities are not held or finished again.
            GlobalContext.getInstance().getActs().clear();
            // Finishes this screen as well, whether or not GlobalContext lists it.
            host.finish();
        }
    }
}
