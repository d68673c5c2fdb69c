/*
 * Lets the user pick a city from a list loaded by CityDB and returns the chosen name to the caller
 * as the "city_selected" extra with RESULT_OK. rebuildList turns the raw cities into display rows
 * by inserting marker City entries: one hot-city header, plus a letter header whenever the initial
 * changes. The adapter draws markers as index rows tagged "no" and real cities as rows tagged
 * "yes", and the click handler checks that tag. Typing in the filter box replaces list with plain
 * matches, and clearing the box restores the indexed list. While mReady is true, scrolling shows
 * the current initial in a TextView added straight to the WindowManager; it is hidden one second
 * after the last scroll and removed in onDestroy.
 */
package com.zalnelix.phone.android.makeupsecond.user.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.user.bean.City;
import com.zalnelix.phone.android.makeupsecond.user.util.CityDB;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是城市选择的界面
 */
public class UserInfoCityActivity extends BaseActivity implements
		AbsListView.OnScrollListener {

	/**
	 * Every city as loaded from CityDB, with no header rows; filtering always starts from this
	 * list.
	 */
	private ArrayList<City> listBasicData = new ArrayList<City>();
	/**
	 * Rows the adapter displays: either the indexed list from rebuildList or the filter matches.
	 * initShowData replaces the reference, and the adapter reads this field on each call, so it
	 * sees the new list.
	 */
	private ArrayList<City> list = new ArrayList<City>();

	private AutoCompleteTextView filterEdit;
	private TextView mDialogText;
	private ListView listView;

	/**
	 * True while the letter overlay is visible; removeWindow hides it only when this is set.
	 */
	private boolean mShowing;
	/**
	 * Gates onScroll. It is true only while the unfiltered, indexed list is showing and the
	 * activity is resumed.
	 */
	private boolean mReady;

	private WindowManager mWindowManager;
	private RemoveWindow mRemoveWindow = new RemoveWindow();

	private LayoutInflater mInflater;

	private CityDB db;
	/**
	 * Initial shown in the previous onScroll call, used to decide when the overlay first becomes
	 * visible.
	 */
	private String mPrevLetter = "";
	Handler mHandler = new Handler(); 
	public Context context = null;
	private String city_selected = "";
	private ImageView back_imageView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		db = new CityDB(this); 

		Intent gintent = getIntent();

		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

		city_selected = gintent.getStringExtra("city_selected");
		// The display list is built before the adapter is attached, so the first layout already
		// has header rows.
		listBasicData = db.queryCityList();		
		initShowData();

		setContentView(R.layout.center_city_select_layout);

		// 以下为城市选择的头部
		initTitleBackView();
		setTitle("城市");
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ListView) findViewById(R.id.list_view);
		myAdapter adapter = new myAdapter();
		listView.setAdapter(adapter);
		listView.setItemsCanFocus(false);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only real city rows carry the tag "yes". Header rows are tagged "no", and taps
				// on them are ignored.
				if ("yes".equals(view.getTag())) {
					city_selected = list.get(position).getCityName();
					Intent mIntent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("city_selected", city_selected);
					UserInfoCityActivity.this.setResult(RESULT_OK, mIntent);
					mIntent.putExtras(bundle);
					UserInfoCityActivity.this.finish();
				}
			}
		});

		filterEdit = (AutoCompleteTextView) findViewById(R.id.autocomplete);
		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@SuppressLint("DefaultLocale")
			@Override
			public void afterTextChanged(Editable s) {

				// The text is lower-cased, and a base city matches when its jianpin starts with it
				// or its name contains it. For example, typing "bj" keeps cities whose jianpin
				// begins with bj. Matches are added without header rows. An empty string matches
				// every city, and then initShowData swaps in the indexed list instead.
				String txt = s.toString().toLowerCase();
				if (list != null) {
					list.clear();
					// With no base data the list is left empty and the adapter is not notified.
					if (listBasicData == null || listBasicData.size() <= 0)
						return;
					for (City mCity : listBasicData) {
						String pinyin = mCity.getCityJianPin();
						String name = mCity.getCityName();
						if (pinyin.startsWith(txt)
								|| pinyin.startsWith(txt.toLowerCase())
								|| pinyin.startsWith(txt.toUpperCase())
								|| name.indexOf(txt) != -1) {
							list.add(mCity);
						}
					}

					if ("".equals(txt)) {
						initShowData();
					}

					// The scroll overlay follows the indexed list's initials, so it is switched
					// off while a filter is active.
					if ("".equals(txt)) {
						mReady = true;
					} else {
						mReady = false;
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		initIndexTextView();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Picks the row near the middle of the visible range. With firstVisibleItem 10 and 8
		// visible rows the index is 10 + 3 = 13; with one visible row it is 10 - 1 = 9. At the
		// top, one visible row gives -1, and the update is skipped.
		int visibleItemIndex = firstVisibleItem
				+ ((visibleItemCount / 2) - 1);
		if (mReady == true && visibleItemIndex >= 0
				&& visibleItemIndex < list.size()) {
			City city = list.get(visibleItemIndex);

			String firstLetter = city.getCityJianPin();
			int cityType = city.getCityType();
			// Type 0 rows show the two-line hot-city label. Other rows show the first character of
			// their jianpin, which throws if the jianpin is empty.
			if (cityType == 0) {
				firstLetter = "热门\n城市";
			} else {
				firstLetter = firstLetter.substring(0, 1);
			}
			// The overlay turns visible only when the same initial is seen on two consecutive
			// scroll callbacks.
			if (!mShowing && firstLetter.equals(mPrevLetter)) {
				mShowing = true;
				mDialogText.setVisibility(View.VISIBLE);
			}
			mDialogText.setTextSize(40);
			mDialogText.setText(firstLetter);
			// Removing any pending RemoveWindow before posting it again means it runs one second
			// after the last scroll callback and hides the overlay then.
			mHandler.removeCallbacks(mRemoveWindow);
			mHandler.postDelayed(mRemoveWindow, 1000);
			mPrevLetter = firstLetter;
		}
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	private void removeWindow() {
		if (mShowing) {
			mShowing = false;
			mDialogText.setVisibility(View.GONE);
		} 
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}
 

	public void onResume() {
		super.onResume();
		mReady = true;
	}

	
	public void onPause() {
		super.onPause();
		// Hides the overlay at once and stops scroll updates until onResume sets mReady again.
		removeWindow();
		mReady = false;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWindowManager != null) {
			// The overlay was added directly to the WindowManager, outside the activity's layout,
			// so it has to be removed here explicitly.
			mWindowManager.removeView(mDialogText);
		}
		mReady = false;
 
			listBasicData.clear();
			list.clear();
		 

		listBasicData = null;
		list = null; 
		db.closeDB();
		System.gc();
	}	
	class myAdapter extends BaseAdapter {

		City city;

		/**
		 * Letter headers, whose names start with "-", are disabled so they take no clicks. The "+"
		 * hot header stays enabled but is skipped by its "no" tag in the click listener.
		 */
		public boolean isEnabled(int position) {
			City city = list.get(position);
			if (city != null) {
				if (city.getCityName().startsWith("-")) {
					return false;
				} else {
					return true;
				}
			} else {
				return true;
			}
		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
	
			// A row is inflated anew on every call and convertView is not reused, so a recycled
			// view of the other layout is never bound to the wrong row type.
			city = list.get(position);

			if (city.getCityName().startsWith("+")) {
				convertView = mInflater.inflate(
						R.layout.city_list_item_city_index, null);
				TextView tv = (TextView) convertView
						.findViewById(R.id.city_list_item_city_index);
				tv.setText("热门城市");
				convertView.setTag("no");
			} else if (city.getCityName().startsWith("-")) {
				convertView = mInflater.inflate(
						R.layout.city_list_item_city_index, null);
				TextView tv = (TextView) convertView
						.findViewById(R.id.city_list_item_city_index);
				// Drops the leading "-" marker, leaving just the letter as the header text.
				tv.setText(city.getCityName().substring(1,
						city.getCityName().length()));
				convertView.setTag("no");
			} else {
				convertView = mInflater.inflate(R.layout.city_list_item_city,
						null);
				TextView tv = (TextView) convertView
						.findViewById(R.id.city_list_item_city_txt);
				tv.setText(city.getCityName()); 
				if (city_selected.equals(city.getCityName())) {
				}
				convertView.setTag("yes");
			}
			return convertView;
		}
	}

	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
		}
	}
	
	public void initShowData() {		
		list.clear();
		// Rebuilds from listBasicData and replaces the list reference; the clear before it only
		// empties the old list object.
		list = rebuildList(listBasicData);
	}
	
	public void initIndexTextView() {
		// 初始化滚动时显示的索引字母提示
		mWindowManager = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		listView.setOnScrollListener(this);
	 	// The overlay starts invisible and is added to the window in a posted runnable, which runs
	 	// after onCreate returns and sets mReady to true. The window is neither focusable nor
	 	// touchable, so touches go through to the list underneath.
	 	mDialogText = (TextView) mInflater.inflate(R.layout.list_position, null);
		mDialogText.setVisibility(View.INVISIBLE);
		mHandler.post(new Runnable() {
			public void run() {
				mReady = true;
				WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
						WindowManager.LayoutParams.WRAP_CONTENT,
						WindowManager.LayoutParams.WRAP_CONTENT, 3,
						WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
								| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
						PixelFormat.TRANSLUCENT);
				mWindowManager.addView(mDialogText, lp);
			}
		});
	}

	public ArrayList<City> rebuildList(List<City> mList){
		// indexPinyin holds the initial of the last header emitted. Input bj(hot), sh(hot), aq,
		// ab, bd becomes: hot header, bj, sh, a header, aq, ab, b header, bd. Hot cities get a
		// single header however many there are, and a letter gets a second header if its cities
		// are not contiguous in the input.
		String indexPinyin="0";
		boolean hot_Type_add=false;
		ArrayList<City> buildList =new ArrayList<City>();
		String cityPinyin;
		for(City city:mList) {
			cityPinyin=city.getCityJianPin().substring(0, 1);
			if(city.getCityType()==0) {
				if(!hot_Type_add){
					indexPinyin=cityPinyin;
					hot_Type_add=true;
					buildList.add(addCityIndex(indexPinyin, true));
				}
				buildList.add(city);
			}else{
				if(!cityPinyin.equals(indexPinyin)){
					indexPinyin=cityPinyin;
					buildList.add(addCityIndex(indexPinyin, false));
					buildList.add(city);
				}else{
					buildList.add(city);
				}
			}
		}
		return buildList;
	}

	public City addCityIndex(String letter,boolean hot){
		// 利用城市类 添加城市索引
		return hot?new City("+"+letter, letter, 0):new City("-"+letter, letter, 1);
	}

	/**
	 * Draws an opaque rounded rectangle into a transparent bitmap of the same size, then paints
	 * the source with SRC_IN, so only pixels inside the rectangle remain and the corners become
	 * transparent. Under SRC_IN only the rectangle's alpha matters, not its grey colour. If
	 * creating the output throws an Exception, the input is returned unchanged.
	 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output;
		try {
			output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
					Bitmap.Config.ARGB_8888);
		} catch (Exception e) {
			return bitmap;
		}
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF rectF = new RectF(rect);
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		if (bitmap.isRecycled()) {
			bitmap.recycle();
		}
		return output;
	}

}
