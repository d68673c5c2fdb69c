/*
 * Shows one book's details (title, name, author, text, cover) from the BookInfos passed by the
 * book list, and offers a Read button. onCreate reads the extras, picks a shared list from
 * GlobalCache, fills the views and wires the buttons, in that order, because the views need the
 * BookInfos. Reading downloads the book text once into the app's files directory, alongside a
 * serialized copy of the BookInfos, adds the book to the shared list and opens BookSection. A book
 * whose text file already exists opens without downloading.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnelix.phone.android.analysis.service.makeup.ServiceManager;
import com.zalnelix.phone.android.makeup.bean.BookInfos;
import com.zalnelix.phone.android.analysis.utils.GlobalUtil;
import com.zalnelix.phone.android.makeup.bean.ColonelInfo;
import com.zalnelix.phone.android.makeup.bean.GlobalContext;
import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

import com.zalnelix.phone.android.makeup.util.UserUtils;
import com.zalnelix.phone.android.makeup.util.GlobalCache;
import com.zalnelix.phone.android.makeup.util.FavoriteUniversity;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.ColonelApiClient;

public class BookInfo extends Activity {
    /** debug 标签 */
    public static final String TAG = "PostDetail";

    public static final int ACTION_FIRST = 1;
    public static final int ACTION_SECOND = 2;
    public static final int ACTION_THIRD = 3;
    public static final int ACTION_FOURTH = 4;

    public static final String BASE_URL = "http://portal.example/";
    public static final String URL_B_Y = "http://portal.example/b_y";
    public static final String URL_B_H = "http://portal.example/b_h";
    public static final String FAVORITE_URL = "http://portal.example/forum.php?mod=favorite";
    public static final String URL_B_S = "http://portal.example/b_s";

    /** 列表类型 */
    private String listType;

    /** 列表标题 */
    private String listTitle;

    /** 数据交换 */
    private DataStore dataStore = null;

    TextView titleText = null;
    ImageView coverImage = null;
    TextView nameText = null;
    TextView authorText = null;
    TextView contentText = null;
    TextView firstExtraText = null;
    TextView secondExtraText = null;
    TextView thirdExtraText = null;
    TextView fourthExtraText = null;
    private ColonelInfo colonelInfo;
    
    public Button readButton = null;

    public Button secondButton = null;

    /** 导航 */
    public ImageView backButton = null;
    private ImageView extraImage = null;
    ImageView imageView = null;

    LinearLayout contentLayout = null;
    RelativeLayout topLayout = null;
    RelativeLayout bottomLayout = null;

    boolean firstLoad = true;
    boolean loading = false;
    boolean favorited = false;
    private Object extra = null;

    private String favType = null;
    private WebView webView;

    private EditText firstInput;

    private EditText secondInput;

    private EditText thirdInput;

    private EditText fourthInput;

    private EditText fifthInput;

    private EditText sixthInput;

    private LinearLayout firstPanel;
    private LinearLayout secondPanel;
    private LinearLayout thirdPanel;
    private LinearLayout fourthPanel;
    private LinearLayout fifthPanel;

    private BookInfos bookInfos = null;

    /** 详细数据 */

    private ArrayList dataList = null;

    private ArrayList itemList = null;

    private ProgressDialog progressDialog = null;

    /** 分享处理 */
    private UserUtils shareController = null;


    /** 收藏处理 */
    private FavoriteUniversity favoriteStore = null;

    /** 字段访问方法 */
    public static BookInfos getBookInfos(BookInfo info) {
        return info.bookInfos;
    }

    public static ArrayList getItemList(BookInfo info) {
        return info.itemList;
    }

    public static ProgressDialog getProgressDialog(BookInfo info) {
        return info.progressDialog;
    }

    public static ColonelInfo getColonelInfo(BookInfo info) {
        return info.colonelInfo;
    }

    public static FavoriteUniversity getFavoriteStore(BookInfo info) {
        return info.favoriteStore;
    }

    public static ImageView getExtraImage(BookInfo info) {
        return info.extraImage;
    }

    /** 取得参数 */
    private void initParams() {

        // The extra key "booInfos" is the one BookDownList writes. A failure is only logged, but
        // initViews reads bookInfos, so the extra must be present.
        try {
            Intent intent = this.getIntent();
            this.favType = intent.getStringExtra("favtype");
            this.listType = intent.getStringExtra("type");
            this.listTitle = intent.getStringExtra("name");
            bookInfos = (BookInfos) intent.getSerializableExtra("booInfos");
            colonelInfo = (ColonelInfo) intent.getSerializableExtra("universityClass");
        } catch (Exception err) {
            Log.e(TAG, err.getMessage(), err);
        }
    }

    /** 数据对应 */
    private void initList() {
        // Only the favtype extra "topicDetail" selects the topic list; anything else, including no
        // extra, selects the book list that receives downloaded books.
        if ("topicDetail".equals(this.favType)) {
            itemList = GlobalCache.getInstance().getTopicList();
        } else {
            itemList = GlobalCache.getInstance().getBookList();
        }
    }

    /** 初始化视图 */
    private void initViews() {
        

        // 初始化画面标题
        titleText = (TextView) this.findViewById(R.id.dest_actionbar_title);
        coverImage = (ImageView) this.findViewById(R.id.dest_book_image);
        nameText = (TextView) this.findViewById(R.id.dest_book_name);
        authorText = (TextView) this.findViewById(R.id.dest_book_author);
        contentText = (TextView) this.findViewById(R.id.dest_book_content);
        ColonelApiClient apii=new ColonelApiClient(this);
		// The cover is looked up by book id, the key the book list adapter saved it under.
		SoftReference<Bitmap> softref = apii.getCoverRef(bookInfos.id);
		 if (softref != null) {
			Bitmap bm=softref.get();
			// The soft reference may already be cleared, or the bitmap recycled; either way the
			// layout's default image stays.
			if (bm!=null&&!bm.isRecycled()) {
				coverImage.setImageBitmap(bm);
			}
		}
        // The book name serves as both the screen title and the name line.
        titleText.setText(bookInfos.name);
        nameText.setText(bookInfos.name);
        authorText.setText(bookInfos.author);
        contentText.setText(bookInfos.content);

       } 

    /** 设定处理 */
    private void initListeners() {

        backButton = (ImageView) findViewById(R.id.back);
        // Back just closes this screen, returning to the list.
        backButton.setOnClickListener(new InfoBackListener(this));

        readButton = (Button) findViewById(R.id.dest_read);
        readButton.setOnClickListener(new ReadClickListener(this));

    }

    /** 菜单选项创建 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.i(TAG, "onDestroy()");
        // Nothing is released here; the download task holds the activity until it ends.
        super.onDestroy();
    }

    /** 选项处理 */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

        // 设置
        case R.id.setting:
            startActivity(new Intent(this, Setting.class));
            break;

        // 辅助
        case R.id.noti_setting:
            ServiceManager.viewNotificationSettings(this);
            break;

        // 退出
        case R.id.exit:

            // A null listener on the negative button just dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setTitle("退出")
                    .setMessage("确定退出？")
                    .setPositiveButton("确定", new InfoExitListener(this))
                    .setNegativeButton("取消", null).show();

            break;
        default:
        }

        // Returns true for every item, including ids not handled above.
        return true;
    }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause()");
        super.onPause();
        // Analytics session calls are paired: paused here and resumed in onResume.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews reads bookInfos, which initParams sets.
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.info);
        dataStore = DataStore.getInstance();

        // 取得参数
        this.initParams();
        // 数据对应
        this.initList();
        // 初始化视图
        this.initViews();
        // 设定处理
        this.initListeners();

    }

   
    static class InfoBackListener implements View.OnClickListener {
        private BookInfo host;

        InfoBackListener(BookInfo host) {
            this.host = host;
        }

        public void onClick(View v) {
            host.finish();
        }
    }

    /**
     * 阅读：书还没下载时先从书籍服务器下载正文，和书的信息一起存进 <filesDir>/Zalnelix/book/<id>/，
     * 放上书架，再打开章节列表。
     */
    static class ReadClickListener implements View.OnClickListener {
        private BookInfo host;

        ReadClickListener(BookInfo host) {
            this.host = host;
        }

        public void onClick(View v) {
            // Each book has its own folder, <filesDir>/Zalnelix/book/<id>/, holding an "info" file
            // and "<id>.txt".
            final BookInfos book = getBookInfos(host);
            final File dir = new File(host.getFilesDir(), "Zalnelix/book/" + book.id);
            // The text file alone decides whether the book is downloaded; the info file is written
            // before it.
            if (new File(dir, book.id + ".txt").exists()) {
                open(book);
                return;
            }
            // Kept on the host so onPostExecute can dismiss the dialog.
            host.progressDialog = ProgressDialog.show(host, null, "正在下载，请稍候…");
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    // The book id is appended to the download URL; a null reply ends the download
                    // with no files written.
                    String text = GlobalUtil.getInstance().httpGet(host.getString(R.string.book_down_url) + book.id);
                    if (text == null) {
                        return false;
                    }
                    try {
                        // mkdirs creates the folder and any missing parents. The info file is
                        // written first and the text last, so an existing text file means the info
                        // write had already finished.
                        dir.mkdirs();
                        ObjectOutputStream info = new ObjectOutputStream(new FileOutputStream(new File(dir, "info")));
                        info.writeObject(book);
                        info.close();
                        FileOutputStream out = new FileOutputStream(new File(dir, book.id + ".txt"));
                        // The text is stored as UTF-8 bytes.
                        out.write(text.getBytes("UTF-8"));
                        out.close();
                        return true;
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                        return false;
                    }
                }

                @Override
                protected void onPostExecute(Boolean done) {
                    // Dismissed on both outcomes before the result is handled.
                    getProgressDialog(host).dismiss();
                    if (done) {
                        // Added to the shared GlobalCache list only after both files are written.
                        getItemList(host).add(book);
                        open(book);
                    } else {
                        Toast.makeText(host, "电子书下载失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }.execute();
        }

        private void open(BookInfos book) {
            // The extra key "bookInfos" is the one BookSection.initParams reads.
            Intent intent = new Intent(host, BookSection.class);
            intent.putExtra("bookInfos", book);
            host.startActivity(intent);
        }
    }

    /** 退出：关闭登记过的画面和本画面 */
    static class InfoExitListener implements DialogInterface.OnClickListener {
        private BookInfo host;

        InfoExitListener(BookInfo host) {
            this.host = host;
        }

        public void onClick(DialogInterface dialog, int which) {
            // Finishes each activity in the global list, then this one.
            for (Object act : GlobalContext.getInstance().getActs()) {
                ((Activity) act).finish();
            }
            host.finish();
        }
    }
}
