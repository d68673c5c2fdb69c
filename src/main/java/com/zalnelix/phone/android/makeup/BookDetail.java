package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zalnelix.phone.android.makeup.bean.BookInfos;
import com.zalnelix.phone.android.makeup.bean.BookMark;

import java.io.IOException;

import unnamed.BookDetailBackListener;
import unnamed.BookLoader;
import unnamed.BookPager;
import unnamed.BookmarkClickListener;
import unnamed.PageTouchListener;
import com.zalnelix.phone.android.makeup.util.DataStore;
import com.zalnelix.phone.android.makeup.util.BookMarkStore;

/**
 * Reads the book text for "bId" and draws pages into screen-sized bitmaps shown by PageWidget.
 * Bookmarks are kept in the BookMarkStore "bookMark".
 */
public class BookDetail extends Activity {

	private String bookId = null;
	private String sectionId = null;
	private String destination = null;
	private ScrollView scrollView = null;
	private ImageView backIcon = null;
	private DataStore shelf = null;
	private int pageCount = 0;
	private ImageView bookmarkIcon = null;
	private BookLoader bookLoader = null;
	private DataStore cache = null;
	private RelativeLayout bottomBar = null;
	private TextView titleText = null;
	private BookMarkStore bookMarkStore;
	public Bitmap frontPage, backPage;
	public Canvas frontCanvas, backCanvas;
	public BookPager pager;

	private GestureDetector gestureDetector;
	private ViewFlipper flipper;

	int screenWidth = 0;
	int screenHeight = 0;
	BookInfos bookInfos = null;

	private PageWidget pageWidget;

	// 供外部监听器访问
	public static PageWidget getPageWidget(BookDetail detail) {
		return detail.pageWidget;
	}

	public static ImageView getBackIcon(BookDetail detail) {
		return detail.backIcon;
	}

	public static ImageView getBookmarkIcon(BookDetail detail) {
		return detail.bookmarkIcon;
	}

	public static String getBookId(BookDetail detail) {
		return detail.bookId;
	}

	public static BookMarkStore getBookMarkStore(BookDetail detail) {
		return detail.bookMarkStore;
	}

	private void readIntentExtras() {
		try {
			Intent intent = BookDetail.this.getIntent();
			bookId = intent.getStringExtra("bId");
			sectionId = intent.getStringExtra("sId");
			destination = intent.getStringExtra("dest");
			// A missing extra gives 0. A non-numeric one throws, is swallowed, and leaves the
			// field initializer's 1.
			String currentStr = intent.getStringExtra("currentCount");
			if (currentStr != null) {
				currentCount = Integer.parseInt(currentStr);
			} else {
				currentCount = 0;
			}
		} catch (Exception e) {
		}
	}

	private int currentCount = 1;

	private void bindButtons() {

		backIcon = (ImageView) findViewById(R.id.back_icon);
		backIcon.setOnClickListener(new BookDetailBackListener(
				this));

		bookmarkIcon = (ImageView) findViewById(R.id.bookmark_icon);
		bookmarkIcon.setOnClickListener(new BookmarkClickListener(
				this));

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.book_detail_main);

		// Opened here and closed in onDestroy.
		bookMarkStore = new BookMarkStore(BookDetail.this, "bookMark");

		readIntentExtras();
		bindButtons();

		titleText = (TextView) findViewById(R.id.book_detail_title);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
		bottomBar.setVisibility(View.GONE);

		// Must follow readIntentExtras, since it needs bookId.
		bookLoader = new BookLoader(bookId,
				BookDetail.this);
		titleText.setText(bookLoader.getTitle(bookId));

		cache = DataStore.getInstance();
		shelf = DataStore.getInstance();

		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		pageWidget = new PageWidget(this, screenWidth, screenHeight,bottomBar);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.bookDetail_layout);
		linearLayout.addView(pageWidget);

		// Each ARGB_8888 bitmap takes 4 bytes per pixel, e.g. 480x800 -> 1,536,000 bytes, and
		// there are two.
		frontPage = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		backPage = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		frontCanvas = new Canvas(frontPage);
		backCanvas = new Canvas(backPage);

		pager = new BookPager(screenWidth, screenHeight,
				currentCount);
		pager.setBackground(BitmapFactory.decodeResource(this.getResources(),
				R.drawable.book_detail_bg));
		try {
			// The file is <filesDir>/Zalnelix/book/<bId>/<bId>.txt. On IOException a toast is shown
			// and nothing is drawn into frontPage.
			pager.openBook(this.getFilesDir().getPath() + "/Zalnelix/book/" + bookId
					+ "/" + bookId + ".txt");
			pager.draw(frontCanvas);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, "电子书下载失败", Toast.LENGTH_SHORT).show();
		}

		pageWidget.setBitmaps(frontPage, frontPage);
		pageWidget.setOnTouchListener(new PageTouchListener(this)

		);

	}

	// 菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.book_detail_menu, menu);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Null checks cover the case where onCreate stopped before creating these.
		if (bookMarkStore != null) {
			bookMarkStore.close();
		}
		if (bookLoader != null) {
			bookLoader.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.add_bookmark_btn:
			// 判断该书该章是否已经被收藏了
			if (bookMarkStore.contains(bookId, Integer.toString(pager.pageNumber))) {
				Toast.makeText(this, "已经收藏了此页", Toast.LENGTH_SHORT).show();
			} else {
				// 添加到书签
				BookMark bookMark = new BookMark();
				bookMark.id = bookId;
				bookMark.pid = Integer.toString(pager.pageNumber);
				// pageOffset is stored alongside the page number.
				bookMark.mix = Integer.toString(pager.pageOffset);
				if (bookMarkStore.add(bookMark)) {
					Toast.makeText(this, "收藏成功", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(this, "收藏失败，请重试", Toast.LENGTH_SHORT)
							.show();
				}
			}

			break;
		}
		// Every menu item is reported as handled, including ones not matched above.
		return true;
	}

}
