/*
 * onCreate reads the book, section and start-page extras and gets the title from the stored
 * BookInfos. It creates two ARGB bitmaps with canvases, then has BookPager split the whole text
 * into pages and draw the start page into frontPage, which PageWidget displays. Taps go through
 * PageTouchListener, which moves the pager and redraws that same bitmap. The options menu saves
 * the current page number and offset as a BookMark unless the book already has one for that page.
 */
package com.zalnelix.phone.android.makeup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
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

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;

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
			// A missing "currentCount" means page 0. A non-numeric one throws
			// NumberFormatException, which is swallowed before any assignment, so currentCount
			// keeps its initializer 1.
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

		// Opened here and closed in onDestroy, together with the loader.
		bookMarkStore = new BookMarkStore(BookDetail.this, "bookMark");

		readIntentExtras();
		bindButtons();

		titleText = (TextView) findViewById(R.id.book_detail_title);
		bottomBar = (RelativeLayout) findViewById(R.id.bottomBar);
		bottomBar.setVisibility(View.GONE);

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

		// Both bitmaps span the whole display. Only frontPage is drawn into, and it is handed to
		// PageWidget as both of its bitmaps.
		frontPage = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		backPage = Bitmap.createBitmap(screenWidth, screenHeight,
				Bitmap.Config.ARGB_8888);
		frontCanvas = new Canvas(frontPage);
		backCanvas = new Canvas(backPage);

		// currentCount is the start page, and openBook clamps it to the pages it finds.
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
				bookMark.mix = Integer.toString(pager.pageOffset);
				// add's return value decides which of the two toasts appears.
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
		return true;
	}

	/** 返回 */
	static class BookDetailBackListener implements View.OnClickListener {
		private BookDetail host;

		BookDetailBackListener(BookDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			host.finish();
		}
	}

	/** 书签按钮：打开有"添加书签"的菜单 */
	static class BookmarkClickListener implements View.OnClickListener {
		private BookDetail host;

		BookmarkClickListener(BookDetail host) {
			this.host = host;
		}

		public void onClick(View v) {
			// The icon opens the same options menu that holds the add-bookmark item.
			host.openOptionsMenu();
		}
	}

	/** 翻页：点左边三分之一上一页，右边三分之一下一页，中间显示或隐藏底栏 */
	static class PageTouchListener implements View.OnTouchListener {
		private BookDetail host;

		PageTouchListener(BookDetail host) {
			this.host = host;
		}

		public boolean onTouch(View v, MotionEvent event) {
			// Only lifting the finger acts. Returning true for every event, ACTION_DOWN included,
			// keeps the view receiving the rest of the gesture.
			if (event.getAction() != MotionEvent.ACTION_UP) {
				return true;
			}
			PageWidget widget = getPageWidget(host);
			float x = event.getX();
			boolean turned;
			// The thirds use integer division: on a 480-pixel view, x below 160 goes back, x above
			// 320 goes forward, and 160 to 320 toggles the bottom bar.
			if (x < v.getWidth() / 3) {
				turned = host.pager.prevPage();
			} else if (x > v.getWidth() * 2 / 3) {
				turned = host.pager.nextPage();
			} else {
				widget.toggleBottomBar();
				return true;
			}
			// A successful turn redraws the shared front bitmap. At either end the pager refuses,
			// the page stays, and a toast says there is no more.
			if (turned) {
				host.pager.draw(host.frontCanvas);
				widget.setBitmaps(host.frontPage, host.frontPage);
			} else {
				Toast.makeText(host, "没有了", Toast.LENGTH_SHORT).show();
			}
			return true;
		}
	}

	/**
	 * A downloaded book's record: BookInfo keeps it as the serialized BookInfos "info" beside the
	 * text in <filesDir>/Zalnelix/book/<bId>/.
	 */
	public static class BookLoader {
		private BookInfos info;

		public BookLoader(String bookId, android.content.Context context) {
			// A missing or unreadable info file leaves info null, so getTitle returns an empty
			// string.
			info = read(new File(context.getFilesDir(), "Zalnelix/book/" + bookId + "/info"));
		}

		public static BookInfos read(File file) {
			try {
				ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
				BookInfos b = (BookInfos) in.readObject();
				in.close();
				return b;
			} catch (Exception e) {
				return null;
			}
		}

		public String getTitle(String bookId) {
			// The title is given only when the stored id equals the requested one.
			return info != null && bookId.equals(info.id) ? info.name : "";
		}

		public void close() {
			info = null;
		}
	}

	/**
	 * Lays the book's text out in pages of the screen's size and draws one page at a time;
	 * pageNumber counts from 0 and pageOffset is the page's first character in the text.
	 */
	public static class BookPager {
		public int pageNumber;
		public int pageOffset;
		private int width, height, startPage;
		private Bitmap background;
		private String text = "";
		private ArrayList<Integer> starts = new ArrayList<Integer>();
		private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		public BookPager(int width, int height, int startPage) {
			this.width = width;
			this.height = height;
			this.startPage = startPage;
			paint.setTextSize(24);
			paint.setColor(Color.BLACK);
		}

		public void setBackground(Bitmap background) {
			this.background = background;
		}

		public void openBook(String path) throws IOException {
			File file = new File(path);
			// The whole file is read into memory. The loop repeats read because one call may
			// return fewer bytes than asked, and it stops early at end of stream.
			byte[] data = new byte[(int) file.length()];
			FileInputStream in = new FileInputStream(file);
			try {
				int n = 0;
				while (n < data.length) {
					int r = in.read(data, n, data.length - n);
					if (r < 0) {
						break;
					}
					n += r;
				}
			} finally {
				in.close();
			}
			// After decoding as UTF-8, pages are laid out without a canvas only to record where
			// each starts. starts always receives 0, so even an empty text has one page. Each
			// layout call must pass at least one character, which Math.max(1, …) in layout ensures
			// whenever a line fits the height.
			text = new String(data, "UTF-8");
			int pos = 0;
			do {
				starts.add(pos);
				pos = layout(pos, null);
			} while (pos < text.length());
			// The start page is clamped: with 12 pages, a request for 30 opens page 11 and a
			// negative one opens page 0.
			go(Math.max(0, Math.min(startPage, starts.size() - 1)));
		}

		/** Draws the lines from start while they fit (onto canvas when given); returns where it stopped. */
		private int layout(int start, Canvas canvas) {
			// With text size 24 the line height is 33.6 pixels. Lines sit at y = 33.6, 67.2 and so
			// on while y < height − 10, so a height of 800 fits 23 lines.
			float lineHeight = paint.getTextSize() * 1.4f;
			int pos = start;
			for (float y = lineHeight; y < height - 10 && pos < text.length(); y += lineHeight) {
				int nl = text.indexOf('\n', pos);
				int end = nl < 0 ? text.length() : nl;
				// A line stops at the next newline or at the end of the text. breakText counts the
				// characters that fit in width − 20 pixels; the count is raised to at least one so
				// every line moves forward and capped at end − pos.
				int n = Math.min(end - pos, Math.max(1, paint.breakText(text, pos, end, true, width - 20, null)));
				if (canvas != null) {
					canvas.drawText(text, pos, pos + n, 10, y, paint);
				}
				pos += n;
				// The newline is skipped once a line reaches it. A blank line gives n = 0 but
				// still uses one line height.
				if (pos == end && nl >= 0) {
					pos++;
				}
			}
			return pos;
		}

		private void go(int page) {
			pageNumber = page;
			pageOffset = starts.get(page);
		}

		public boolean nextPage() {
			// At the last recorded start this returns false and leaves the page unchanged, so the
			// caller can show its toast.
			if (pageNumber + 1 >= starts.size()) {
				return false;
			}
			go(pageNumber + 1);
			return true;
		}

		public boolean prevPage() {
			// Page 0 is the lower bound and behaves the same way.
			if (pageNumber == 0) {
				return false;
			}
			go(pageNumber - 1);
			return true;
		}

		public void draw(Canvas canvas) {
			// The page is cleared to white, the background is stretched over width × height, and
			// the lines from pageOffset are drawn on top.
			canvas.drawColor(Color.WHITE);
			if (background != null) {
				canvas.drawBitmap(background, null, new android.graphics.Rect(0, 0, width, height), null);
			}
			layout(pageOffset, canvas);
		}
	}

}
