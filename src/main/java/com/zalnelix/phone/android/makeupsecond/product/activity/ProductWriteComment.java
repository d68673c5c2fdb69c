/*
 * Lets the user write a product review made of a star rating, free text with inline emoticons,
 * toggled product tags and up to nine photos, then posts it and returns a flag to the caller. The
 * product arrives in the launching intent and supplies both the tag list and the product id.
 * Photos come from an album screen or the camera and are shown as thumbnails. Each thumbnail
 * bitmap is kept in photoBitmapList under the id of its ImageView. On submit, every held bitmap is
 * written to a cache PNG, and a background task sends the files, rating, selected tags and text,
 * then deletes the files.
 */
package com.zalnelix.phone.android.makeupsecond.product.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.PhotoAlbumActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoAibum;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoItem;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductDetailBean;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductTagListBean;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.Expressions;
import com.zalnelix.phone.android.makeupsecond.util.HttpConnector;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.Logger;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.view.CameraDialog;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for composing a product review; onCreate must run its init steps in order before any
 * click handler fires.
 */
public class ProductWriteComment extends BaseActivity {

	/**
	 * Backing list for TagListAdapter, which is given this same list in its constructor. initView
	 * fills it from the product's prod_tag_list before the adapter is built.
	 */
	List<ProductTagListBean> tagList = new ArrayList<ProductTagListBean>();

	/**
	 * Thumbnail bitmaps keyed by the decimal string of their ImageView id. Both add paths stop at
	 * nine entries, and entries are recycled when removed or when the activity is destroyed.
	 */
	HashMap<String, Bitmap> photoBitmapList = new HashMap<String, Bitmap>();

	/**
	 * Nine cache files created on each submit, read by the background task as the upload and
	 * deleted in onPostExecute.
	 */
	File[] fileArr = null;

	public static final int FLAG_MODIFY_FINISH = 7;

	public static final String IMAGE_PATH = "makeup";

	/**
	 * Camera captures go into FILE_PIC_SCREENSHOT under this external storage root.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();

	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);

	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images/screenshots");

	/**
	 * Request code for the album screen; the camera uses the literal 6, so onActivityResult tells
	 * the two results apart by these values.
	 */
	private static final int PHOTO_WITH_DATA = 3022;

	/**
	 * Static, so it is shared by all instances. selectCamera sets it and the camera branch of
	 * onActivityResult reads it back to find the captured file.
	 */
	public static String localTempImageFileName = "";

	@ViewInject(R.id.ask_AutoCompleteTextView)
	AutoCompleteTextView ask_AutoCompleteTextView;

	String question_content = null;

	@ViewInject(R.id.photo_view_layout)
	LinearLayout photo_view_layout;

	File imageFile = null;

	@ViewInject(R.id.camera_button)
	ImageView camera_button;

	@ViewInject(R.id.right_btn)
	Button right_btn;

	int imgWidth = 300;

	int imgHeight = 300;

	CommonDialog ydDialog = null;

	CameraDialog cameraDialog = null;

	Dialog jifenDialog;

	@ViewInject(R.id.loading_layout)
	LinearLayout loading_layout;

	@ViewInject(R.id.tag_grid)
	GridView tag_grid;

	@ViewInject(R.id.room_ratingbar)
	RatingBar room_ratingbar;

	@ViewInject(R.id.count_textView)
	TextView count_textView;

	@ViewInject(R.id.count_textView_other)
	TextView count_textView_other;

	@ViewInject(R.id.page_select)
	LinearLayout page_select;

	String uid;

	/**
	 * Read by initView for tags and by the upload task for prod_id.
	 */
	ProductDetailBean productBean = null;// 当前点评的商品

	private ViewPager viewPager; // 表情框pager

	private ImageView page0;
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;
	private ImageView page4;

	// 表情网格页
	private ArrayList<GridView> grids;
	private GridView gView1;
	private GridView gView2;
	private GridView gView3;
	private GridView gView4;
	private GridView gView5;
	// 表情图片
	private int[] expressionImages;
	private String[] expressionImageNames;// 表情文字
	// 表情图片
	private int[] expressionImages1;
	private String[] expressionImageNames1;// 表情文字
	// 表情图片
	private int[] expressionImages2;
	private String[] expressionImageNames2;// 表情文字
	// 表情图片
	private int[] expressionImages3;
	private String[] expressionImageNames3;// 表情文字
	// 表情图片
	private int[] expressionImages4;
	private String[] expressionImageNames4;// 表情文字

	/**
	 * Selected tag ids, each stored as both key and value; a tag cell click adds or removes its
	 * id.
	 */
	public HashMap<String, String> selectTagMap = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_write_comment);
		// Login user id, sent as uid with the review; it is an empty string when the preference is
		// absent.
		uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		// Shared selection count set to nine, the same cap that parsePhotoData and the camera
		// branch enforce on photoBitmapList.
		ActivityUtil.photoSelectNum = 9;
		// Injection must come before the init calls below, which all use the annotated views.
		// getIntentInfo must precede initView, which reads productBean.
		ViewUtils.inject(this);
		getIntentInfo();
		setTitle("发点评");
		initTitleBackView();
		initDialog();
		initRatinBar();
		initView();
		initExpression();
		// Makes sure the capture folder exists before selectCamera hands a file inside it to the
		// camera.
		if (!FILE_PIC_SCREENSHOT.exists())
			FILE_PIC_SCREENSHOT.mkdirs();
	}

	@OnClick(R.id.feeling_button)
	public void fellButtonClick(View v) {
		// The indicator row and the emoticon pager are shown or hidden together, so one button
		// toggles the whole panel.
		if (page_select.getVisibility() == View.VISIBLE) {
			page_select.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
		} else {
			page_select.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies the five image and name arrays from Expressions, finds the five page indicators and
	 * the pager, then builds the pager pages.
	 */
	private void initExpression() {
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

		page0 = (ImageView) findViewById(R.id.page0_select);
		page1 = (ImageView) findViewById(R.id.page1_select);
		page2 = (ImageView) findViewById(R.id.page2_select);
		page3 = (ImageView) findViewById(R.id.page3_select);
		page4 = (ImageView) findViewById(R.id.page4_select);
		viewPager = (ViewPager) findViewById(R.id.feel_viewpager);
		initExpressionViewPager();
	}

	/**
	 * Only the first grid gets its adapter and click handler here; the other four start empty and
	 * are filled by GuidePageChangeListener when their page is selected.
	 */
	private void initExpressionViewPager() {
		LayoutInflater inflater = LayoutInflater.from(this);
		grids = new ArrayList<GridView>();
		gView1 = (GridView) inflater.inflate(R.layout.expression_grid, null);
		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
		// The first page shows exactly 28 emoticons, so expressionImages must hold at least 28
		// entries.
		for (int i = 0; i < 28; i++) {
			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}
		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems, R.layout.singleexpression,
				new String[] { "image" }, new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				Bitmap bitmap = null;
				bitmap = BitmapFactory.decodeResource(getResources(),
						expressionImages[arg2 % expressionImages.length]);
				ImageSpan imageSpan = new ImageSpan(ProductWriteComment.this, bitmap);
				// The span covers the whole name, so the field displays the picture but its text,
				// which is what gets uploaded, holds the emoticon name.
				SpannableString spannableString = new SpannableString(expressionImageNames[arg2]);
				spannableString.setSpan(imageSpan, 0, expressionImageNames[arg2].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ask_AutoCompleteTextView.append(spannableString);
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

		// Pager over the fixed list of five grids. Each page object is the grid itself, which is
		// why isViewFromObject compares by identity.
		PagerAdapter mPagerAdapter = new PagerAdapter() {

			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				return arg0 == arg1;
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
		// Indicator highlighting and lazy filling of pages two to five depend on this listener.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	/**
	 * 表情页切换监听器
	 * 
	 */
	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Marks the indicator for the selected page as focused and all others as plain. For pages
		 * 1 to 4 it builds a fresh adapter and click handler every time that page is selected.
		 * Page 0 keeps the adapter set in initExpressionViewPager.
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
				break;
			case 1:
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));

				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
				// Page two shows 28 entries from expressionImages1; each handler below mirrors the
				// first page's handler but reads its own page's arrays.
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems2.add(listItem);
				}
				SimpleAdapter simpleAdapter1 = new SimpleAdapter(ProductWriteComment.this, listItems2,
						R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
				gView2.setAdapter(simpleAdapter1);
				gView2.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(), expressionImages1[arg2
								% expressionImages1.length]);
						ImageSpan imageSpan = new ImageSpan(ProductWriteComment.this, bitmap);
						SpannableString spannableString = new SpannableString(expressionImageNames1[arg2]);
						spannableString.setSpan(imageSpan, 0, expressionImageNames1[arg2].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ask_AutoCompleteTextView.append(spannableString);
					}
				});

				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));

				List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems3.add(listItem);
				}
				SimpleAdapter simpleAdapter3 = new SimpleAdapter(ProductWriteComment.this, listItems3,
						R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
				gView3.setAdapter(simpleAdapter3);
				gView3.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(), expressionImages2[arg2
								% expressionImages2.length]);
						ImageSpan imageSpan = new ImageSpan(ProductWriteComment.this, bitmap);
						SpannableString spannableString = new SpannableString(expressionImageNames2[arg2]);
						spannableString.setSpan(imageSpan, 0, expressionImageNames2[arg2].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ask_AutoCompleteTextView.append(spannableString);
					}
				});

				break;

			case 3:

				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));

				List<Map<String, Object>> listItems4 = new ArrayList<Map<String, Object>>();
				for (int i = 0; i < 28; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages3[i]);
					listItems4.add(listItem);
				}
				SimpleAdapter simpleAdapter4 = new SimpleAdapter(ProductWriteComment.this, listItems4,
						R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
				gView4.setAdapter(simpleAdapter4);
				gView4.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(), expressionImages3[arg2
								% expressionImages3.length]);
						ImageSpan imageSpan = new ImageSpan(ProductWriteComment.this, bitmap);
						SpannableString spannableString = new SpannableString(expressionImageNames3[arg2]);
						spannableString.setSpan(imageSpan, 0, expressionImageNames3[arg2].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ask_AutoCompleteTextView.append(spannableString);
					}
				});

				break;

			case 4:

				page4.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(R.drawable.page_indicator));

				List<Map<String, Object>> listItems5 = new ArrayList<Map<String, Object>>();
				// The last page shows 21 emoticons rather than 28, so expressionImages4 needs at
				// least 21 entries.
				for (int i = 0; i < 21; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages4[i]);
					listItems5.add(listItem);
				}
				SimpleAdapter simpleAdapter5 = new SimpleAdapter(ProductWriteComment.this, listItems5,
						R.layout.singleexpression, new String[] { "image" }, new int[] { R.id.image });
				gView5.setAdapter(simpleAdapter5);
				gView5.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						Bitmap bitmap = null;
						bitmap = BitmapFactory.decodeResource(getResources(), expressionImages4[arg2
								% expressionImages4.length]);
						ImageSpan imageSpan = new ImageSpan(ProductWriteComment.this, bitmap);
						SpannableString spannableString = new SpannableString(expressionImageNames4[arg2]);
						spannableString.setSpan(imageSpan, 0, expressionImageNames4[arg2].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						ask_AutoCompleteTextView.append(spannableString);
					}
				});

				break;
			default:
				break;
			}

		}
	}

	/**
	 * Shows the submit button, copies the product's tags into tagList, then binds the tag grid.
	 */
	private void initView() {
		right_btn.setVisibility(View.VISIBLE);
		right_btn.setText("提交");
		// When the product has no tag array, tagList stays empty and the grid shows nothing.
		if (productBean.prod_tag_list != null) {
			for (int i = 0; i < productBean.prod_tag_list.length; i++) {
				tagList.add(productBean.prod_tag_list[i]);
			}
		}
		initGridAdapter();

	}

	/**
	 * 初始化网格布局
	 */
	private void initGridAdapter() {
		// The adapter reads tagList directly, so tagList must already be filled when this runs.
		TagListAdapter tagListAdapter = new TagListAdapter(this);
		tag_grid.setAdapter(tagListAdapter);
		tagListAdapter.notifyDataSetChanged();
	}

	/**
	 * 网格热词adapter
	 * 
	 */
	class TagListAdapter extends ArrayAdapter<ProductTagListBean> {
		private Context ctx;

		/**
		 * Passes tagList itself, so the adapter shows whatever that list holds and does not keep a
		 * copy.
		 */
		TagListAdapter(Context context) {
			super(context, R.layout.product_tag_item, R.id.item_hotword_tv, tagList);
			this.ctx = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The base adapter inflates or reuses the row and fills the text view; tag_name then
			// overwrites that text.
			View view = super.getView(position, convertView, parent);
			TextView hotwordTv = (TextView) view.findViewById(R.id.item_hotword_tv);
			ProductTagListBean keyword = getItem(position);

			hotwordTv.setText(keyword.tag_name);
			// The tag id stored on the view is the key the click handler toggles in selectTagMap.
			view.setTag(keyword.tag_id);
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					String tag = v.getTag().toString();
					TextView item_hotword_tv = (TextView) v.findViewById(R.id.item_hotword_tv);
					// Toggle: clicking tag id 12 once stores "12" and paints the cell selected
					// with white text; clicking again removes "12" and restores the unselected
					// background and gray text.
					if (selectTagMap.containsKey(tag)) {
						selectTagMap.remove(tag);
						v.setBackgroundResource(R.drawable.product_tag_no_select);
						item_hotword_tv.setTextColor(getResources().getColor(R.color.gray));
					} else {
						selectTagMap.put(tag, tag);
						v.setBackgroundResource(R.drawable.product_tag_select);
						item_hotword_tv.setTextColor(Color.WHITE);
					}
				}
			});

			return view;
		}

	}

	/**
	 * The submit dialog is shown during upload. In the photo dialog, the cancel button opens the
	 * album screen under PHOTO_WITH_DATA and the positive button opens the camera.
	 */
	private void initDialog() {
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在提交");
		cameraDialog = new CameraDialog(this);
		cameraDialog.setTitle("提示");
		cameraDialog.setMessage("请选择");
		cameraDialog.setCancelBtnListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraDialog.dismiss();
				Intent intent = new Intent(ProductWriteComment.this, PhotoAlbumActivity.class);
				startActivityForResult(intent, PHOTO_WITH_DATA);
			}
		});
		cameraDialog.setPositiveBtnListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				cameraDialog.dismiss();
				selectCamera();
			}
		});
		// Anchors the photo-source dialog to the bottom of the screen with the mystyle window
		// animation.
		Window window = cameraDialog.getWindow(); // 得到对话框
		window.setGravity(Gravity.BOTTOM); // 设置对话框显示位置
		window.setWindowAnimations(R.style.mystyle); // 添加动画
	}

	/**
	 * Reads the product passed under "productBean" and finishes the activity when it is absent;
	 * any exception during the read is swallowed.
	 */
	public void getIntentInfo() {
		try {
			productBean = (ProductDetailBean) getIntent().getSerializableExtra("productBean");
			if (productBean == null) {
				finish();
			}
		} catch (Exception e) {
		}
	}

	private void parsePhotoData(PhotoAibum photoAibum) {
		// Returns at once when nine bitmaps are already held. The loop below also stops adding
		// once nine are held.
		if (photoAibum == null || photoBitmapList.size() >= 9) {
			return;
		}
		List<PhotoItem> photoList = photoAibum.getBitList();
		Bitmap bitmap = null;
		// Only items marked selected are taken, each as a MINI_KIND thumbnail from the media
		// store. Items whose thumbnail comes back null are skipped.
		for (PhotoItem photoItem : photoList) {
			if (photoItem.isSelect() && photoBitmapList.size() < 9) {
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(this.getContentResolver(),
						photoItem.getPhotoID(), MediaStore.Images.Thumbnails.MINI_KIND, null);
				if (bitmap != null) {
					ImageView imageView = new ImageView(ProductWriteComment.this);
					// The millisecond clock cut to int becomes the view id, and that id as a
					// string becomes the key in photoBitmapList.
					imageView.setId((int) System.currentTimeMillis());
					LayoutParams layoutParams = new LayoutParams(100, 100);
					imageView.setLayoutParams(layoutParams);
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
					imageView.setPadding(5, 5, 5, 5);
					imageView.setImageBitmap(bitmap);
					// The last child is the add-photo button. With layout [p1, +], it becomes
					// [p1], then [p1, p2], then initPhotoAddView appends a new button: [p1, p2,
					// +].
					if (photo_view_layout.getChildCount() != 0) {
						photo_view_layout.removeViewAt(photo_view_layout.getChildCount() - 1);
					}
					photo_view_layout.addView(imageView);
					photoBitmapList.put(imageView.getId() + "", bitmap);
					initPhotoAddView();
				}
			}
		}
	}

	/**
	 * Appends an add-photo button that opens the photo dialog, but only while the layout holds
	 * fewer than nine children. It then gives every child except the last a click handler that
	 * deletes that photo.
	 */
	public void initPhotoAddView() {
		if (photo_view_layout.getChildCount() < 9) {
			ImageView imageView = new ImageView(ProductWriteComment.this);
			LayoutParams layoutParams = new LayoutParams(100, 100);
			imageView.setLayoutParams(layoutParams);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setPadding(5, 5, 5, 5);
			imageView.setImageResource(R.drawable.camera_default);
			imageView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showCameraDialog();
				}
			});
			photo_view_layout.addView(imageView);

			// The bound stops before the last child because that child is the button just added.
			// When no button was added, the last photo is also skipped here.
			for (int i = 0; i < photo_view_layout.getChildCount() - 1; i++) {
				ImageView tempView = (ImageView) photo_view_layout.getChildAt(i);
				tempView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping a photo removes its view and its map entry by id key, then
						// recycles the bitmap, freeing a slot under the nine-photo cap.
						String tempIdStr = v.getId() + "";
						Bitmap bitmap = photoBitmapList.get(tempIdStr);
						photo_view_layout.removeView(v);
						photoBitmapList.remove(tempIdStr);
						if (bitmap != null) {
							bitmap.recycle();
						}
					}
				});
			}
		}
	}

	/**
	 * Album results (PHOTO_WITH_DATA) carry a PhotoAibum under "aibum". Camera results (6) carry
	 * no data, so the image is read from the file named by localTempImageFileName.
	 */
	@Override
	/** 回调函数获取对应Activity传回来的数据 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == PHOTO_WITH_DATA) {
			if (resultCode == RESULT_OK) {
				PhotoAibum photoAibum = (PhotoAibum) data.getExtras().getSerializable("aibum");
				parsePhotoData(photoAibum);
			}

		} else if (requestCode == 6) {// 拍照获取图片
			// A camera capture is dropped when nine bitmaps are already held.
			if (resultCode == RESULT_OK && photoBitmapList.size() < 9) {
				File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
				Logger.i("拍照后的图片路径：  " + f.getAbsolutePath());

				ImageView imageView = new ImageView(ProductWriteComment.this);
				imageView.setId((int) System.currentTimeMillis());
				LayoutParams layoutParams = new LayoutParams(100, 100);
				imageView.setLayoutParams(layoutParams);
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setPadding(5, 5, 5, 5);

				Bitmap bitmap = BitmapUtil.decodeBitmapFine(f.getAbsolutePath(), Bitmap.Config.RGB_565);
				// The rotation read from the file's EXIF data is applied after decoding, so photos
				// taken sideways display upright.
				int degree = BitmapUtil.readPictureDegree(f.getAbsolutePath());
				// A capture that cannot be decoded ends the whole activity rather than just
				// skipping the photo.
				if (bitmap == null) {
					finish();
				} else {
					bitmap = BitmapUtil.rotaingImageView(degree, bitmap);
					imageView.setImageBitmap(bitmap);
					// Same button swap as in parsePhotoData: drop the trailing add button, append
					// the photo, let initPhotoAddView add a new button.
					if (photo_view_layout.getChildCount() != 0) {
						photo_view_layout.removeViewAt(photo_view_layout.getChildCount() - 1);
					}
					photo_view_layout.addView(imageView);
					photoBitmapList.put(imageView.getId() + "", bitmap);
					initPhotoAddView();
				}
			}
		}
	}

	/**
	 * Only runs when external storage is mounted; otherwise nothing happens and no dialog or
	 * message is shown.
	 */
	private void selectCamera() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				localTempImageFileName = "";
				// A millisecond time of 123456 gives 123456.png; the static field keeps the name
				// until onActivityResult reads it.
				localTempImageFileName = String.valueOf((new Date()).getTime()) + ".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File f = new File(filePath, localTempImageFileName);
				imageUri = Uri.fromFile(f);
				intent.putExtra("orientation", 0);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// Request code 6 selects the camera branch in onActivityResult.
				startActivityForResult(intent, 6);
			} catch (Exception e) {
				Logger.e(e.getMessage());
			}
		}
	}

	Uri imageUri;

	/**
	 * 显示相机选择dialog
	 */
	private void showCameraDialog() {
		cameraDialog.show();
	}

	@OnClick(R.id.camera_button)
	public void cameraButtonClick(View view) {
		showCameraDialog();
	}

	/**
	 * Writes each held bitmap to a cache PNG, triggers a media scan, then starts the upload only
	 * if the text field is not empty.
	 */
	@OnClick(R.id.right_btn)
	public void submitClick(View v) {
		// Each name is the current time plus an offset from 1 to 9, read separately for each file.
		// At time 1000 the names would run from 1001.png to 1009.png when the clock does not move
		// between calls.
		File imageUpload1 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 1) + ".png");
		File imageUpload2 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 2) + ".png");
		File imageUpload3 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 3) + ".png");
		File imageUpload4 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 4) + ".png");
		File imageUpload5 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 5) + ".png");
		File imageUpload6 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 6) + ".png");
		File imageUpload7 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 7) + ".png");
		File imageUpload8 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 8) + ".png");
		File imageUpload9 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 9) + ".png");
		fileArr = new File[] { imageUpload1, imageUpload2, imageUpload3, imageUpload4, imageUpload5, imageUpload6,
				imageUpload7, imageUpload8, imageUpload9 };
		// Map entries are written to fileArr[0], fileArr[1] and so on in HashMap iteration order.
		// The nine-entry cap keeps i within the array, and slots past the photo count are never
		// written.
		int i = 0;
		Iterator<Entry<String, Bitmap>> iter = photoBitmapList.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Bitmap> entry = iter.next();
			Bitmap val = entry.getValue();
			saveImageCacheData(val, fileArr[i]);
			i++;
		}
		// From API 19 a scan is requested through MediaScannerConnection; older versions use a
		// media-mounted broadcast on the storage root.
		int sysVersion = Integer.parseInt(Build.VERSION.SDK);

		if (sysVersion >= 19) {
			MediaScannerConnection.scanFile(this, new String[] { Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getPath()
					+ "/" + FILE_PIC_SCREENSHOT }, null, null);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://"
					+ Environment.getExternalStorageDirectory())));
		}
		// This check runs after the files are written, so empty text still leaves the cache files
		// on disk until a later submit deletes them.
		if (ask_AutoCompleteTextView.getText() == null || "".equals(ask_AutoCompleteTextView.getText().toString())) {// 输入的内容为空
			MUToast.makeText(this, "请输入内容", Toast.LENGTH_SHORT).show();
			return;
		}
		new submitQuestionAsync().execute();
	}

	/**
	 * Writes the bitmap as PNG at quality 100. It returns true once the stream has opened and
	 * compress has been called. A null bitmap or an unopenable file returns false.
	 */
	private boolean saveImageCacheData(Bitmap imageFile, File imageUpload) {
		boolean isSuccess = false;
		if (imageFile != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(imageUpload);
				imageFile.compress(CompressFormat.PNG, 100, out);
				isSuccess = true;
				Log.e("erer", "ererer");
			} catch (FileNotFoundException e) {
				isSuccess = false;
			} finally {
				// The stream is closed in finally so a failure inside compress still releases it.
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return isSuccess;
	}

	class submitQuestionAsync extends AsyncTask<String, Void, String> {

		/**
		 * Runs off the UI thread. It builds the form fields from activity state and posts them to
		 * the review endpoint, returning the raw response text or whatever postData returns on
		 * failure.
		 */
		@Override
		protected String doInBackground(String... arg0) {
			HashMap<String, Object> data1 = new HashMap<String, Object>();
			String tagStr = "";
			// Tag ids are joined with a trailing bar in HashMap order: selected ids 12 and 7 give
			// "12|7|" or "7|12|", and no selection gives an empty string.
			Iterator<Entry<String, String>> iter = selectTagMap.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, String> entry = iter.next();
				tagStr += entry.getValue() + "|";
			}
			data1.put("uid", uid);
			// All nine File objects are passed, including those whose slot held no photo.
			data1.put("file[]", fileArr);
			data1.put("prod_id", productBean.prod_id);
			// The rating is sent as the float's text, so three stars becomes "3.0".
			data1.put("star", room_ratingbar.getRating() + "");
			data1.put("vote_tags", tagStr);
			data1.put("comment_content", ask_AutoCompleteTextView.getText().toString());
			EventHook.getInstance(ProductWriteComment.this).sendEventMsg(
					"发表商品评论",
					PreferenceUtil.getAgency(ProductWriteComment.this).getShared(ProductWriteComment.this,
							"login_userid", ""), ask_AutoCompleteTextView.getText().toString());
			String resp = HttpConnector.postData(HttpURLString.PRODUCT_POST_COMMENT, data1, true);
			Log.d("mytest", "product---" + resp);

			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			ydDialog.dismiss();
			for (File ff : fileArr) {
				if (ff != null && ff.exists()) {
					ff.delete();
				}
			}
			if (result != null) {
				try {
					JSONObject jsons = new JSONObject(result);
					// A code of "-1" counts as failure; any other code counts as success. A
					// response that is not JSON, or lacks these keys, only prints the stack trace.
					if (jsons.getString("code").equals("-1")) {
						MUToast.makeText(ProductWriteComment.this, "发表失败", Toast.LENGTH_SHORT).show();
					} else {
						MUToast.makeText(ProductWriteComment.this, "发表成功", Toast.LENGTH_SHORT).show();
						// On success, new_flag is returned to the launching activity under
						// "pro_new" with RESULT_OK, and this screen closes.
						String flag = jsons.getString("new_flag").toString();
						Intent it = new Intent();
						it.putExtra("pro_new", flag);
						setResult(RESULT_OK, it);
						finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				MUToast.makeText(ProductWriteComment.this, "请输入内容", Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The progress dialog is shown before the background work starts and is dismissed in
			// onPostExecute.
			ydDialog.show();
		}

	}

	/**
	 * Each rating change is sent as an event with the whole-star value and updates the score text,
	 * for example "3.0分", plus a label for each value from one to five stars.
	 */
	public void initRatinBar() {
		room_ratingbar.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

				EventHook.getInstance(ProductWriteComment.this).sendEventMsg(
						"商品点评点赞",
						PreferenceUtil.getAgency(ProductWriteComment.this).getShared(ProductWriteComment.this,
								"login_userid", ""), Integer.toString((int) rating));
				count_textView.setText(rating + "分");
				// A rating of zero is pushed back to one, which fires this listener again with
				// rating 1 and sets the one-star label.
				if (rating == 0) {
					room_ratingbar.setRating(1);
				} else if (rating == 1) {
					count_textView_other.setText("无力吐槽");
				} else if (rating == 2) {
					count_textView_other.setText("马马虎虎");
				} else if (rating == 3) {
					count_textView_other.setText("用着还行");
				} else if (rating == 4) {
					count_textView_other.setText("举手点赞");
				} else if (rating == 5) {
					count_textView_other.setText("超级给力");
				}
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (ydDialog != null) {
			ydDialog.dismiss();
		}
		if (cameraDialog != null) {
			cameraDialog.dismiss();
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Bitmaps are freed before the base class tears the activity down.
		freeBitmap();
		super.onDestroy();
	}

	/**
	 * Recycles every bitmap still held that is not already recycled, then asks the VM to run
	 * garbage collection. The map entries themselves are left in place.
	 */
	public void freeBitmap() {

		if (photoBitmapList != null) {
			Iterator<Entry<String, Bitmap>> iter = photoBitmapList.entrySet().iterator();
			while (iter.hasNext()) {
				Entry<String, Bitmap> entry = iter.next();
				Bitmap val = entry.getValue();
				if (val != null && !val.isRecycled()) {
					val.recycle();
				}
			}
			System.gc();
		}
	}

}
