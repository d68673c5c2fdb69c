/*
 * Drives one screen for writing either a new question or an answer to an existing one, with inline
 * emoji, @-mentions of friends and up to nine attached photos. onCreate reads the intent extras,
 * wires the views and builds the emoji pager and the photo strip. Photos chosen through the album
 * or camera come back in onActivityResult, where they are shown as thumbnails in photo_view_layout
 * and their bitmaps are kept in photoBitmapList. submitClick writes those bitmaps to PNG cache
 * files in fileArr and starts submitQuestionAsync, which posts to one of two endpoints depending
 * on whether question_id is set. When the post returns, onPostExecute deletes the cache files and,
 * on success, finishes with RESULT_OK; question_content, set in onPreExecute, carries the typed
 * text to doInBackground.
 */
package com.zalnelix.phone.android.makeupsecond.ask.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.analysis.common.EventHook;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.adapter.GridImageAdapter;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoAibum;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoItem;
import com.zalnelix.phone.android.makeupsecond.message.activity.MentionFriendActivity;
import com.zalnelix.phone.android.makeupsecond.user.action.UserService;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.Expressions;
import com.zalnelix.phone.android.makeupsecond.util.HttpConnector;
import com.zalnelix.phone.android.makeupsecond.util.HttpURLString;
import com.zalnelix.phone.android.makeupsecond.util.Logger;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.view.CameraDialog;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose fields are shared by the listeners, the result handler and the submit task, so
 * nearly every method reads or writes state set up in onCreate.
 */
public class AskWriteQuestion extends BaseActivity {

	/**
	 * Holds the question or answer text; its watcher enables the submit button and opens the
	 * friend picker when '@' is typed.
	 */
	@ViewInject(R.id.ask_AutoCompleteTextView)AutoCompleteTextView ask_AutoCompleteTextView;	//问题输入框
	@ViewInject(R.id.myGrid)GridView gridView; 						//图片gridview选择框
	@ViewInject(R.id.camera_button)ImageView camera_button; 		//拍照按钮
	@ViewInject(R.id.loading_layout)LinearLayout loading_layout; 	//提交时显示的加载
	@ViewInject(R.id.txttt)TextView txt1; 							//@
	@ViewInject(R.id.txtt)TextView txt2; 							//@
	@ViewInject(R.id.page_select)LinearLayout page_select; 		//表情面板选框
	@ViewInject(R.id.photo_view_layout)LinearLayout photo_view_layout;

	@ViewInject(R.id.right_btn)Button right_btn; //提交按钮 选择问题的发送按钮

	/**
	 * Each map has "nickname" and "id" keys and is added when the friend picker returns; at submit
	 * only friends whose nickname still appears in the text are sent as mentions.
	 */
	ArrayList<HashMap<String, String>> about_list = new ArrayList<HashMap<String, String>>(); 	//@的好友列表

	/** 图片内存 */
	HashMap<String, Bitmap> photoBitmapList = new HashMap<String, Bitmap>();

	/** 相册图片view的下一个id */
	private int nextPhotoId = 1;

	/**
	 * Pager whose five pages are the GridViews in grids; it is shown and hidden together with
	 * page_select.
	 */
	private ViewPager viewPager; 	//表情viewpager
	private int[] expressionImages; //表情
	private int[] expressionImages1;
	private int[] expressionImages2;
	private int[] expressionImages3;
	private int[] expressionImages4;
	private String[] expressionImageNames;
	private String[] expressionImageNames1;
	private String[] expressionImageNames2;
	private String[] expressionImageNames3;
	private String[] expressionImageNames4;
	/**
	 * The five emoji GridViews in page order; the PagerAdapter adds and removes these same
	 * instances by position.
	 */
	private ArrayList<GridView> grids;
	private GridView gView1; 		//gview
	private GridView gView2;
	private GridView gView3;
	private GridView gView4;
	private GridView gView5;
	private ImageView page0; 		//page0 - page4 表情分页显示
	private ImageView page1;
	private ImageView page2;
	private ImageView page3;
	private ImageView page4;

	public static final int FLAG_MODIFY_FINISH = 7;
	/**
	 * Request code shared by the album dialog button and the grid click; onActivityResult parses
	 * both results the same way, from the "aibum" extra.
	 */
	private static final int PHOTO_WITH_DATA = 3022; 	//相册
	public static final String IMAGE_PATH = "makeup"; 	//图片目录

	/**
	 * External storage root; FILE_LOCAL and FILE_PIC_SCREENSHOT below are built on it, giving
	 * makeup/images/screenshots under that root for camera captures.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory(); 	//sd卡地址

	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH); 			//本地文件路径

	/** 本地截屏 地址 */
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
			"images/screenshots");

	/** 拍照图片的文件名 */
	public static String localTempImageFileName = "";

	/**
	 * Adapter for gridView, fed from dataList with the fixed 300 by 300 size from imgWidth and
	 * imgHeight.
	 */
	GridImageAdapter gridImageAdapter; 			//gridview选择框的adapter
	/**
	 * Starts with the single entry "camera_default"; getIntentArrayList drops any entry containing
	 * "default" before the list is sent to the album screen.
	 */
	private ArrayList<String> dataList = new ArrayList<String>(); 	//图片list 

	/**
	 * Nine cache file paths built fresh by each submitClick; the submit task sends the array as
	 * "file[]" and onPostExecute deletes whichever of them exist.
	 */
	File[] fileArr = null; 							//图片文件路径

	/**
	 * Null means the text was empty when onPreExecute ran; otherwise it is the text snapshot that
	 * doInBackground matches mention nicknames against.
	 */
	String question_content = null; 				//问题输入框内容
	String question = null; 						//问题内容
	/**
	 * When non-null the screen posts an answer to this question; when null it posts a new
	 * question.
	 */
	String question_id = null; 						//问题id

	String title = null; 							//问题的title

	String tag_id = null; 							//问题的标签分类id
	File imageFile = null; 							//图片文件路径
	int imgWidth = 300; 							//图片宽
	int imgHeight = 300; 							//图片高

	CommonDialog ydDialog = null; 					//提交时的Dialog

	CameraDialog cameraDialog = null; 				//相机或者相册弹出框
	/**
	 * Logged-in user id read from the "login_userid" preference, empty string if absent; sent as
	 * "uid" with every post.
	 */
	String uid;

	//跳转到 选择 好友的标记
	public static int REQUEST_FRIEND = 1001;

	/**
	 * The order matters: views must be injected before anything touches them, the intent must be
	 * read before initTitle uses title, and initInput registers the text watcher before the
	 * intent's question is put into the box.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_write_question);
		uid = PreferenceUtil.getAgency(this).getShared(this, "login_userid", "");
		// Fills every @ViewInject field; until this runs those fields are null.
		ViewUtils.inject(this);

		getIntentInfo(); 	//得到来自上个页面的数据

		initTitle(); 		//初始化title

		initviews(); 		//初始化界面

		initDialog(); 		//初始化dialog

		// Because the watcher is attached here, the setText of an intent-supplied question below
		// already runs it and enables the submit button.
		initInput(); 		//初始化输入框的处理

		// Appending "@" makes the last character '@', which the watcher from initInput turns into
		// a jump to the friend picker.
		txt1.setOnClickListener(new OnClickListener() { //点击按钮添加@功能

					public void onClick(View v) {
						ask_AutoCompleteTextView.append("@");
					}
				});

		txt2.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						ask_AutoCompleteTextView.append("@");
					}
				});

		//把intent中传来的问题内容放入输入框
		if (question != null) {
			// Prefills the box with the "question" extra, so a non-blank value starts with the
			// submit button enabled.
			ask_AutoCompleteTextView.setText(question);
		}

		if (!FILE_PIC_SCREENSHOT.exists()) { 	// 创建截屏 sd卡文件
			FILE_PIC_SCREENSHOT.mkdirs();
		}

		initExpression(); 						//初始化表情面版

		initImgGridView(); 						//初始化gridview

		initListener(); 						//点击事件的处理

		// Lets the text box scroll its own content inside a scrolling parent.
		ask_AutoCompleteTextView
				.setOnTouchListener(new View.OnTouchListener() { //到达edittext的最后时不能滚动事件的处理

							// Asking the parent not to intercept keeps its scroll from taking the
							// gesture; returning false leaves the event to the text view itself.
							public boolean onTouch(View v, MotionEvent event) {
								// Disallow the touch request for parent scroll on touch of child view
								v.getParent().requestDisallowInterceptTouchEvent(
										true);
								return false;
							}
						});

	}

	/**
	 * Seeds the photo strip with one 100 by 100 camera tile only when the strip is empty; the
	 * photo-adding code treats the last child as this tile and removes it before each new photo.
	 */
	private void initviews() {
		    if (photo_view_layout.getChildCount() == 0) {
		        ImageView photoImage = new ImageView(this);
		        LayoutParams params = new LayoutParams(100, 100);
		        photoImage.setLayoutParams(params);
		        photoImage.setScaleType(ScaleType.FIT_XY);
		        photoImage.setPadding(5, 5, 5, 5);
		        photoImage.setImageResource(R.drawable.camera_default);
		        photoImage.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View v) {
		                showCameraDialog();
		            }
		        });
		
		        photo_view_layout.addView(photoImage);
		    }
	}
	
    /**
     * Toggles the emoji panel and its pager together, so both are always in the same visibility
     * state.
     */
    @OnClick(R.id.new_txt_1)
    public void fellButtonClick(View view) {
        if (page_select.getVisibility() == View.VISIBLE) {
            page_select.setVisibility(View.GONE); //隐藏bottom
            viewPager.setVisibility(View.GONE);
        } else {
            page_select.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        }
    }

	//初始化表情面版
	private void initExpression() {

		// Takes the five emoji image-id arrays and their matching name arrays from Expressions;
		// each name array is indexed in step with its image array when an emoji is inserted.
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

		page0 = (ImageView) this.findViewById(R.id.page0_select);
		page1 = (ImageView) this.findViewById(R.id.page1_select);
		page2 = (ImageView) this.findViewById(R.id.page2_select);
		page3 = (ImageView) this.findViewById(R.id.page3_select);
		page4 = (ImageView) this.findViewById(R.id.page4_select);

		viewPager = (ViewPager) findViewById(R.id.feel_viewpager);
		initExpressionViewPager();
	}

	//初始化表情面版的viewpager
	private void initExpressionViewPager() {
		// Builds five pages but fills only the first one here; pages two to five get their
		// adapters and click handlers in GuidePageChangeListener when they are selected.
		LayoutInflater mLi = LayoutInflater.from(this);

		// 将表情分成五页
		grids = new ArrayList<GridView>();

		gView1 = (GridView) mLi.inflate(R.layout.expression_grid, null);

		List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();

		// Reads the first 28 entries of expressionImages, so that array must hold at least 28 ids.
		for (int i = 0; i < 28; i++) {

			Map<String, Object> listItem = new HashMap<String, Object>();
			listItem.put("image", expressionImages[i]);
			listItems.add(listItem);
		}

		SimpleAdapter simpleAdapter = new SimpleAdapter(this, listItems,
				R.layout.singleexpression, new String[] { "image" },
				new int[] { R.id.image });
		gView1.setAdapter(simpleAdapter);
		gView1.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// Decodes the tapped emoji image; the image index is wrapped by the array length,
				// while the name array below is indexed by the raw position.
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						expressionImages[arg2 % expressionImages.length]);
				ImageSpan imageSpan = new ImageSpan(AskWriteQuestion.this,
						bitmap);
				// The span covers the whole emoji name, so the text keeps the name while the box
				// draws the image in its place, and the name is what gets submitted.
				SpannableString spannableString = new SpannableString(
						expressionImageNames[arg2]);
				spannableString.setSpan(imageSpan, 0,
						expressionImageNames[arg2].length(),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				ask_AutoCompleteTextView.append(spannableString);
			}
		});
		grids.add(gView1);

		gView2 = (GridView) mLi.inflate(R.layout.expression_grid, null);
		grids.add(gView2);

		gView3 = (GridView) mLi.inflate(R.layout.expression_grid, null);
		grids.add(gView3);

		gView4 = (GridView) mLi.inflate(R.layout.expression_grid, null);
		grids.add(gView4);

		gView5 = (GridView) mLi.inflate(R.layout.expression_grid, null);
		grids.add(gView5);

		// Adapter using the View-container overloads; each page object is the GridView itself.
		PagerAdapter mPagerAdapter = new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				// Pages are keyed by identity because instantiateItem returns the same GridView it
				// adds.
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
				// Returning the grid lets isViewFromObject match it by reference.
				return grids.get(position); 		//position是位置索引值
			}
		};

		//给ViewPager适配器
		viewPager.setAdapter(mPagerAdapter);
		// Moves the page indicator and lazily fills pages two to five as they are shown.
		viewPager.setOnPageChangeListener(new GuidePageChangeListener()); 		//页面更改的时候的事件处理
	}

	private void initImgGridView() {
		// Puts the placeholder entry that getIntentArrayList later filters out; for example
		// ["camera_default"] becomes an empty list before being sent to the album screen.
		dataList.add("camera_default");
		//设置数据到gridview中
		gridImageAdapter = new GridImageAdapter(this, dataList, imgWidth,
				imgHeight);
		gridView.setAdapter(gridImageAdapter);
	}

	/***
	 * dialog
	 */
	private void initDialog() {
		/**提交数据提示dialog**/
		ydDialog = new CommonDialog(this);
		ydDialog.setTitle("提示");
		ydDialog.setMessage("正在提交");

		/**进入自定义dialog动画**/

		        cameraDialog = new CameraDialog(this);
		        // The dialog's cancel button opens the album and its positive button opens the
		        // camera, so both paths return through onActivityResult.
		        cameraDialog.setTitle("提示");
		        cameraDialog.setMessage("请选择");
		        cameraDialog
		                .setCancelBtnListener(new DialogInterface.OnClickListener() {
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        cameraDialog.dismiss();
		                        // Passes how many photos are already held as "hasselect", read
		                        // from photoBitmapList.
		                        Intent intentFromGallery = new Intent(AskWriteQuestion.this, PhotoAlbumActivity.class);
		                        if (photoBitmapList != null)
		                            intentFromGallery.putExtra("hasselect", photoBitmapList.size());
		                        startActivityForResult(intentFromGallery, PHOTO_WITH_DATA);
		                    }
		                });
		        cameraDialog
		                .setPositiveBtnListener(new DialogInterface.OnClickListener() {
		
		                    @Override
		                    public void onClick(DialogInterface dialog, int which) {
		                        cameraDialog.dismiss();
		                        selectCamera();
		                    }
		                });
		        // Shows the picker from the bottom of the screen with the R.style.mystyle window
		        // animation.
		        Window dialogWindow = cameraDialog.getWindow();
		        dialogWindow.setGravity(Gravity.BOTTOM);
		dialogWindow.setWindowAnimations(R.style.mystyle);
	}

	/**
	 * 初始化intent中的额外数据，比如title  tag的id 等等
	 */
	public void getIntentInfo() {
		// Reads the four string extras; any absent one stays null, and a null question_id makes
		// the submit create a question rather than an answer.
		try {
			Intent gintent = this.getIntent();
			question_id = gintent.getStringExtra("question_id");
			title = gintent.getStringExtra("title");
			tag_id = gintent.getStringExtra("tag_id");//tag  的id  
			question = gintent.getStringExtra("question"); //问题内容
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化title
	 */
	private void initTitle() {
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setVisibility(View.VISIBLE);
		right_btn.setVisibility(View.VISIBLE);
		// Only an empty string selects the default title text; any other value, null included, is
		// passed straight to setText.
		if ("".equals(title)) {
			title_txt.setText("添加问题");
		} else {
			title_txt.setText(title);
		}

		// This button closes the screen without submitting.
		Button main_reload = (Button) findViewById(R.id.main_finish);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new OnClickListener() {

					public void onClick(View v) {
						AskWriteQuestion.this.finish();
					}
				});
	}

	/**
	 * 点击事件处理
	 */
	private void initListener() {
		// Any grid cell opens the album picker with the current dataList minus placeholder
		// entries; its result comes back under PHOTO_WITH_DATA.
		gridView.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						//跳转到相册中 获取相册数据
						Intent intent = new Intent(AskWriteQuestion.this, AskAlbumActivity.class);
						Bundle bundle = new Bundle();

						bundle.putStringArrayList("dataList",
								getIntentArrayList(dataList));
						intent.putExtras(bundle);
						startActivityForResult(intent, PHOTO_WITH_DATA);

					}
				});
	}

	Dialog jifenDialog;

	/**
	 * 解析相册返回的数据  包括所有相册中选择的照片
	 * @param aibum
	 */
	private void parsePhotoData(PhotoAibum aibum) {
		// The nine-photo limit is checked once before the loop, so one album result with many
		// selected items can carry the count past nine.
		if (aibum != null && photoBitmapList.size() < 9) {
			List<PhotoItem> list = aibum.getBitList();
			for (PhotoItem item : list) {
				if (item.isSelect()) {

					// Uses the system's MINI_KIND thumbnail for the selected media id rather than
					// decoding the full image; a null thumbnail skips that item.
					Bitmap originBitmap = MediaStore.Images.Thumbnails
							.getThumbnail(this.getContentResolver(),
									item.getPhotoID(),
									MediaStore.Images.Thumbnails.MINI_KIND,
									null); 		//获取到了 小的图片  
					// Example with only the camera tile shown: the tile is removed, leaving none,
					// the photo is added, giving one child, then initPhotoAddView appends a fresh
					// camera tile, giving two.
					if (originBitmap != null) {

						ImageView photoImage = new ImageView(this);
						// The view id comes from the nextPhotoId counter starting at 1, and its
						// string form is the photoBitmapList key, so a tap on the view can find
						// and drop its bitmap.
						photoImage.setId(nextPhotoId++);
						LayoutParams params = new LayoutParams(100, 100);
						photoImage.setLayoutParams(params);
						photoImage.setScaleType(ScaleType.FIT_XY);
						photoImage.setPadding(5, 5, 5, 5);
						photoImage.setImageBitmap(originBitmap);
						
						// The last child is taken to be the camera tile, which is why a new tile
						// is appended after every photo.
						if(photo_view_layout.getChildCount() != 0)
							photo_view_layout.removeViewAt(photo_view_layout.getChildCount()-1);
						photo_view_layout.addView(photoImage);
						photoBitmapList.put(
								photoImage.getId() + "", originBitmap);
					
						// Restores the camera tile and reattaches the tap-to-remove handler to
						// every photo view.
						initPhotoAddView();

					}

				}
			}
		}
	}
	
	/**
	 * Appends a camera tile only while the strip has fewer than nine children, and reattaches
	 * remove handlers only in that case. Example: with eight photos the strip reaches nine
	 * children including the tile; adding a ninth photo leaves nine children with no tile.
	 */
	public void initPhotoAddView(){
		if(photo_view_layout.getChildCount() < 9){
			ImageView photoImage = new ImageView(this);
	        LayoutParams params = new LayoutParams(100, 100);
	        photoImage.setLayoutParams(params);
	        photoImage.setScaleType(ScaleType.FIT_XY);
	        photoImage.setPadding(5, 5, 5, 5);
	        photoImage.setImageResource(R.drawable.camera_default);
	        photoImage.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                showCameraDialog();
	            }
	        });
	        photo_view_layout.addView(photoImage);
	        
	        // Skips the last child, the tile just added, which keeps its camera-dialog handler.
	        for(int i=0; i<photo_view_layout.getChildCount()-1;i++){
				ImageView imgView = ((ImageView) photo_view_layout.getChildAt(i));
				// A tap on a photo removes its view, drops its bitmap from photoBitmapList using
				// the view id as key, and recycles the bitmap, so it is neither shown nor uploaded
				// afterwards.
				imgView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = v.getId() + "";
						Bitmap map = photoBitmapList.get(id);
						photo_view_layout.removeView(v);
						photoBitmapList.remove(id);
						if(map != null) {
							map.recycle();
						}
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {//onActivityResult是在onResume之前调用的
		
		// Album results arrive with the selected items in a serialized PhotoAibum under "aibum"; a
		// cancelled pick does nothing.
		if (requestCode == PHOTO_WITH_DATA) { 		//手机相册 选择照片返回 
			if (resultCode == RESULT_OK) {

				PhotoAibum aibum = (PhotoAibum) data.getExtras()
						.getSerializable("aibum");

				parsePhotoData(aibum);
			}
		} else {
			// The friend picker returns "nickname" and "friendid"; the pair is remembered so the
			// submit can turn names found in the text into mention ids.
			if(requestCode == REQUEST_FRIEND){
				if(resultCode == RESULT_OK){
					HashMap<String, String> about_map = new HashMap<String, String>();
					String fname = data.getStringExtra("nickname");
					String fid = data.getStringExtra("friendid");
					about_map.put("nickname", fname);
					about_map.put("id", fid);
					about_list.add(about_map);


					// Appending the name and a ";" leaves the last character as ';', so the '@'
					// check in the watcher does not fire again for this insert.
					ask_AutoCompleteTextView.setText(ask_AutoCompleteTextView
							.getText()
							+ fname
							+ ";");
					ask_AutoCompleteTextView
							.setSelection(ask_AutoCompleteTextView.getText()
									.length());
				}
			}
			
			// Request code 6 is what selectCamera starts the camera with; the picture is read back
			// from the file whose name selectCamera stored in localTempImageFileName.
			if (requestCode == 6) {
				if (resultCode == RESULT_OK) {

					File f = new File(FILE_PIC_SCREENSHOT, localTempImageFileName);
					Logger.i("拍照后的图片路径：  " + f.getAbsolutePath());
					
					ImageView photoImage = new ImageView(this); 
					// The id is the current time cast to int, so it truncates and follows a
					// different series than nextPhotoId; it is still the photoBitmapList key for
					// this view.
					photoImage.setId((int) System.currentTimeMillis());
					LayoutParams params = new LayoutParams(100, 100);
					photoImage.setLayoutParams(params);
					photoImage.setScaleType(ScaleType.FIT_XY);
					photoImage.setPadding(5, 5, 5, 5);
					// Decodes the full capture in RGB_565, and the EXIF rotation read next is
					// applied so the thumbnail appears upright.
					Bitmap cameraBitmap = BitmapUtil.decodeBitmapFine(f.getAbsolutePath(), Config.RGB_565);

					int degree = BitmapUtil.readPictureDegree(f.getAbsolutePath());
					// A capture that cannot be decoded closes the whole screen rather than just
					// skipping the photo.
					if(cameraBitmap == null){
						this.finish();
					}else{
						cameraBitmap = BitmapUtil.rotaingImageView(degree, cameraBitmap);
						photoImage.setImageBitmap(cameraBitmap);

		
						// Same swap as the album path: drop the trailing camera tile, add the
						// photo, and let initPhotoAddView put the tile back.
						if(photo_view_layout.getChildCount() != 0)
							photo_view_layout.removeViewAt(photo_view_layout.getChildCount()-1);
						photo_view_layout.addView(photoImage);
						photoBitmapList.put(photoImage.getId() + "", cameraBitmap);
						initPhotoAddView();
					}
				}
			}
		}
	}

	/**
	 * 跳转到相机
	 */
	private void selectCamera() {
		// Only starts the camera when external storage is mounted, since the capture is written
		// there.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Intent intent = null;
			try {

				localTempImageFileName = "";
				// The file name is the current time in milliseconds plus ".png", for example
				// 1700000000000.png, kept in the static field so onActivityResult can rebuild the
				// same path.
				localTempImageFileName = String.valueOf((System
						.currentTimeMillis()))
						+ ".png";
				File filePath = FILE_PIC_SCREENSHOT;
				if (!filePath.exists()) {
					filePath.mkdirs();
				}
				intent = new Intent("android.media.action.IMAGE_CAPTURE");
				File f = new File(filePath, localTempImageFileName);
				imageUri = Uri.fromFile(f);

				intent.putExtra("orientation", 0);

				// EXTRA_OUTPUT makes the camera app write the full picture to this file instead of
				// returning a small bitmap in the result data.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, 6);
			} catch (Exception e) {
				Logger.e(e.getMessage());
			}

		}
	}

	Uri imageUri;

	/**
	 * Copies the list without any entry whose text contains "default", so only real image entries
	 * are passed to the album screen.
	 */
	private ArrayList<String> getIntentArrayList(ArrayList<String> dataList) {
		ArrayList<String> tDataList = new ArrayList<String>();
		for (String s : dataList) {
			if (!s.contains("default")) {
				tDataList.add(s);
			}
		}
		return tDataList;
	}

	/**
	 * 相机按钮事件
	 *
	 * @param view
	 */
	@OnClick(R.id.camera_button)
	public void cameraButtonClick(View view) {
		showCameraDialog();
	}

	/**
	 * Both the header camera button and the strip's camera tile open this same dialog.
	 */
	private void showCameraDialog() {
		cameraDialog.show(); 		//点击左上角的照相按钮会弹起照相dialog
	}

	/**
	 * 问题提交按钮
	 *
	 * @param view
	 */
	@OnClick(R.id.right_btn)
	public void submitClick(View view) {


		// Builds nine cache paths named by the clock plus an offset of 1 to 9 ms, for example
		// 1001.png to 1009.png when the clock reads 1000; only as many are written as there are
		// bitmaps.
		File imageUpload1 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 1) + ".png");
		File imageUpload2 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 2) + ".png");
		File imageUpload3 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 3) + ".png");
		File imageUpload4 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 4) + ".png");
		File imageUpload5 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 5) + ".png");
		File imageUpload6 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 6) + ".png");
		File imageUpload7 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 7) + ".png");
		File imageUpload8 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 8) + ".png");
		File imageUpload9 = new File(getExternalCacheDir().getAbsolutePath(), (System.currentTimeMillis() + 9) + ".png");
		fileArr = new File[] { imageUpload1, imageUpload2, imageUpload3,
				imageUpload4, imageUpload5, imageUpload6, imageUpload7,
				imageUpload8, imageUpload9 };
		
		// HashMap order decides which bitmap lands in which file, and at most nine are written
		// because only fileArr has nine slots.
		int i = 0;
		Iterator<Entry<String, Bitmap>> iter = photoBitmapList.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Bitmap> entry = iter.next();
			Bitmap val = entry.getValue();
			if (i < 9) {
				saveImageCacheData(val, fileArr[i++]);
			}
		}
		// SDK level 19 and up asks the media scanner to scan a path; older releases broadcast
		// ACTION_MEDIA_MOUNTED for the storage root instead.
		int sysVersion = Integer.parseInt(android.os.Build.VERSION.SDK);
		if (sysVersion >= 19) {
			String filePath = Environment.getExternalStoragePublicDirectory(
					Environment.DIRECTORY_DCIM).getPath()
					+ "/" + FILE_PIC_SCREENSHOT;
			MediaScannerConnection.scanFile(this, new String[]{filePath},
					null, null);
		} else {
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
					.parse("file://" + Environment.getExternalStorageDirectory())));
		}
		// The task runs even when the text is empty; onPreExecute then sets question_content to
		// null and no post is made.
		new submitQuestionAsync().execute();
	}

	/**
	 * 保存图片
	 *
	 * @param image
	 * @param imageUpload
	 * @return
	 */
	private boolean saveImageCacheData(Bitmap image, File imageUpload) {
		// Returns false when the bitmap is null or the file cannot be opened, true after
		// compressing to it.
		boolean bret = false;
		if (image != null) {
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(imageUpload);
				// PNG is lossless, so the quality value of 100 has no effect on the output.
				image.compress(Bitmap.CompressFormat.PNG,
						100, os);
				Log.e("erer", "ererer");
			} catch (FileNotFoundException e) {
				// The finally block still runs on this early return, closing the stream if it had
				// been opened.
				return bret;
			} finally {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			bret = true;
		}
		return bret;
	}


	/***
	 * 提交问题
	 */
	class submitQuestionAsync extends AsyncTask<String, Void, String> {
		/**
		 * Runs on the UI thread before doInBackground, so the text snapshot and the dialog are set
		 * before the background post starts.
		 */
		@Override
		protected void onPreExecute() { 		//提交之前做的事情
			String question_con = ask_AutoCompleteTextView.getText() + "";
			//只判断了是否有文字，并未判断是否有图片
			if (ask_AutoCompleteTextView.getText() == null || "".equals(question_con)) {
				MUToast.makeText(AskWriteQuestion.this, "请输入内容", Toast.LENGTH_SHORT).show();
				// Null here tells doInBackground to skip building and sending the request, so it
				// returns null.
				question_content = null;
			}else{
				// The submitting dialog stays up until onPostExecute or onPause dismisses it.
				ydDialog.show();
				question_content = ask_AutoCompleteTextView.getText() + "";
			}
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
			// Builds the multipart form in a map and posts it with HttpConnector; the response
			// body becomes the result passed to onPostExecute.
			HashMap<String, Object> data = null;
			String resp = null;
			data = new HashMap<String, Object>();

			ArrayList<String> id_list = new ArrayList<String>();
			String id_str = "";
			// Collects the ids of remembered friends whose nickname appears in the snapshot, in
			// the order they were picked, so a friend whose name was deleted from the text is not
			// mentioned.
			if (about_list.size() > 0) {
				for (int i = 0; i < about_list.size(); i++) {
					Logger.i("about_list" + about_list);
					if (question_content.contains(about_list.get(i).get(
							"nickname"))) {
						id_list.add(about_list.get(i).get("id"));
					}
				}

				// Joins the ids with "|": for ids [a, b, c] length is 2, the loop gives "a|b|" and
				// the last step adds "c" for "a|b|c"; one id gives "a"; no matches gives length -1
				// and an empty string.
				int length = id_list.size() - 1;
				if (length > 0) {
					for (int i = 0; i < length; i++) {
						id_str += id_list.get(i) + "|";
					}
				}
				if (length >= 0) {
					id_str += id_list.get(length);
				}
			}
			if (question_content != null) {
				data.put("uid", uid);
				// Sends all nine paths even when fewer images were written.
				data.put("file[]", fileArr);
				// New questions go to POST_QUESTION with question_content, tag_id and local_city;
				// answers go to ASK_QUESTION with question_id and answer_content.
				if (question_id == null) { 		//如果question_id null 了那就是问题添加
					data.put("question_content", ask_AutoCompleteTextView.getText().toString());
					data.put("mention_uids", id_str);

					if (tag_id != null) { 	//有标签分类信息就添加到data中
						data.put("tag_id", tag_id);
					} else {
						data.put("tag_id", "");
					}
					// City comes from ActivityUtil.location_code when it is set, otherwise from
					// the user service's current city id.
					String location_code = "";
					if (ActivityUtil.location_code != null) {
						location_code = ActivityUtil.location_code;
					} else {
						location_code = UserService.getService().getCurrentCityId(
								getApplicationContext());
					}
					data.put("local_city", location_code);

					// addUrlVersion is applied to the endpoint before posting.
					resp = HttpConnector.postData(StringUtil.addUrlVersion(
							getApplicationContext(), HttpURLString.POST_QUESTION),
							data, true);

					// Logs a "new question" event with the user id and the text, after the post
					// returns.
					EventHook.getInstance(AskWriteQuestion.this).sendEventMsg("新增问题",
							PreferenceUtil.getAgency(AskWriteQuestion.this)
							.getShared(AskWriteQuestion.this,
									"login_userid", ""),
							ask_AutoCompleteTextView.getText().toString());
				} else {

					// For answers the "answer question" event is logged before the post is sent.
					EventHook.getInstance(AskWriteQuestion.this).sendEventMsg("回答问题",
							PreferenceUtil.getAgency(AskWriteQuestion.this)
							.getShared(AskWriteQuestion.this,
									"login_userid", ""),
							ask_AutoCompleteTextView.getText().toString());
					data.put("question_id", question_id);
					data.put("answer_content", ask_AutoCompleteTextView
							.getText().toString());
					data.put("mention_uids", id_str);

					String location_code = "";
					if (ActivityUtil.location_code != null) {
						location_code = ActivityUtil.location_code;
					} else {
						location_code = UserService.getService().getCurrentCityId(
								getApplicationContext());
					}
					data.put("local_city", location_code);
					resp = HttpConnector.postData(StringUtil.addUrlVersion(
							getApplicationContext(), HttpURLString.ASK_QUESTION),
							data, true);

				}

			}

			// Null when nothing was posted or the connector returned null; onPostExecute treats
			// both as the empty-text case.
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			// Dismissing the dialog and deleting the cache files happen for every outcome, before
			// the response is read.
			ydDialog.dismiss();
			for (File ff : fileArr) {
				if (ff != null && ff.exists()) {
					ff.delete();
				}
			}
			if (result != null) {
				JSONObject jsons;
				try {
					Log.d("mytest", "huidawenti" + result);
					jsons = new JSONObject(result);
					// Both "code" and "new_flag" must be present; if either is missing getString
					// throws, the catch below logs it, and the screen stays open with no toast.
					String code = jsons.getString("code");
					String flag = jsons.getString("new_flag");
					// Only the string "-1" counts as failure; any other code shows success and
					// finishes the screen.
					if (code.equals("-1")) {
						MUToast.makeText(AskWriteQuestion.this, "发表失败",
								Toast.LENGTH_SHORT).show();
					} else {
						//判断是不是回答，来返回结果并结束当前activity
						MUToast.makeText(AskWriteQuestion.this, "发表成功",
								Toast.LENGTH_SHORT).show();
						// A new question returns RESULT_OK with no extras; an answer also returns
						// the server's "new_flag" value as "answer_new".
						if(question_id == null){
							Intent it = new Intent();
							setResult(RESULT_OK, it);
							AskWriteQuestion.this.finish();
						}else{
							Intent intent = new Intent();
							intent.putExtra("answer_new", flag);
							setResult(RESULT_OK, intent);
							AskWriteQuestion.this.finish();
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				// A null result shows the "please enter content" toast, which covers both empty
				// text and a post that returned nothing.
				MUToast.makeText(AskWriteQuestion.this, "请输入内容",
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * Closes the screen without submitting.
	 */
	public void Answear_Finish(View view){
		this.finish();
	}
	@Override
	protected void onResume() {
		super.onResume();

	}

	/**
	 * Dismissing both dialogs here keeps them from staying attached to a window that is leaving
	 * the foreground.
	 */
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
		
		// Recycles every held bitmap before the activity is torn down.
		freeBitmap();
		
		super.onDestroy();
	}

	/**
	 * ImageSpan  和输入框 输入内容的变化处理
	 */
	public void initInput() {
		// Watches the text box to keep the submit button in step with its content and to start a
		// mention when '@' is typed.
		ask_AutoCompleteTextView.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Text that is null, empty or only whitespace disables submit, so the button is
				// enabled only for visible content.
				if (s == null || s.toString().trim().equals("")) {
					right_btn.setEnabled(false);
				} else {
					right_btn.setEnabled(true);
					//输入@时跳转到好友选择
					if (s.charAt(s.length()-1) == 64) {
						// Fires only when the last character of the whole text is '@' (char code
						// 64); the chosen friend comes back under REQUEST_FRIEND.
						Intent friendIntent = new Intent(
								AskWriteQuestion.this,
								MentionFriendActivity.class);

						friendIntent.putExtra("flag", "mention");
						startActivityForResult(friendIntent, REQUEST_FRIEND);
					}
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				System.out.println("....");
			}

			public void afterTextChanged(Editable s) {
				System.out.println("....");
			}
		});
	}

	/**
	 * Listens to the emoji pager to move the page indicator and, for pages one to four, to build
	 * that page's emoji grid when it is shown.
	 */
	class GuidePageChangeListener implements OnPageChangeListener {
		//表情面板的动作监听
		public void onPageScrollStateChanged(int arg0) {

		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		public void onPageSelected(int arg0) {
			// The selected position gets the focused indicator and the other four get the plain
			// one; positions outside 0 to 4 change nothing.
			switch (arg0) {
			case 0:
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				break;
			case 1:

				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				// A new adapter and click handler are built every time this page is selected,
				// replacing the previous ones.
				List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();

				for (int i = 0; i < 28; i++) {

					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages1[i]);
					listItems2.add(listItem);
				}

				SimpleAdapter simpleAdapter1 = new SimpleAdapter(
						AskWriteQuestion.this, listItems2,
						R.layout.singleexpression, new String[] { "image" },
						new int[] { R.id.image });
				// Insertion on this page follows the same pattern as the first page, using
				// expressionImages1 and expressionImageNames1.
				gView2.setAdapter(simpleAdapter1);
				gView2.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), expressionImages1[arg2
										% expressionImages1.length]);
						ImageSpan imageSpan = new ImageSpan(
								AskWriteQuestion.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames1[arg2]);
						spannableString.setSpan(imageSpan, 0,
								expressionImageNames1[arg2].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						ask_AutoCompleteTextView.append(spannableString);

					}
				});

				break;
			case 2:
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));

				List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();

				for (int i = 0; i < 28; i++) {

					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages2[i]);
					listItems3.add(listItem);
				}

				SimpleAdapter simpleAdapter3 = new SimpleAdapter(
						AskWriteQuestion.this, listItems3,
						R.layout.singleexpression, new String[] { "image" },
						new int[] { R.id.image });
				gView3.setAdapter(simpleAdapter3);
				gView3.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), expressionImages2[arg2
										% expressionImages2.length]);
						ImageSpan imageSpan = new ImageSpan(
								AskWriteQuestion.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames2[arg2]);
						spannableString.setSpan(imageSpan, 0,
								expressionImageNames2[arg2].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						ask_AutoCompleteTextView.append(spannableString);

					}
				});

				break;
			case 3:
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));

				List<Map<String, Object>> listItems4 = new ArrayList<Map<String, Object>>();

				for (int i = 0; i < 28; i++) {

					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages3[i]);
					listItems4.add(listItem);
				}

				SimpleAdapter simpleAdapter4 = new SimpleAdapter(
						AskWriteQuestion.this, listItems4,
						R.layout.singleexpression, new String[] { "image" },
						new int[] { R.id.image });
				gView4.setAdapter(simpleAdapter4);
				gView4.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), expressionImages3[arg2
										% expressionImages3.length]);
						ImageSpan imageSpan = new ImageSpan(
								AskWriteQuestion.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames3[arg2]);
						spannableString.setSpan(imageSpan, 0,
								expressionImageNames3[arg2].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						ask_AutoCompleteTextView.append(spannableString);

					}
				});

				break;
			case 4:
				page4.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator_focused));
				page1.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page0.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page2.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));
				page3.setImageDrawable(getResources().getDrawable(
						R.drawable.page_indicator));

				List<Map<String, Object>> listItems5 = new ArrayList<Map<String, Object>>();

				// The last page reads only 21 entries of expressionImages4, the others read 28.
				for (int i = 0; i < 21; i++) {

					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages4[i]);
					listItems5.add(listItem);
				}

				SimpleAdapter simpleAdapter5 = new SimpleAdapter(
						AskWriteQuestion.this, listItems5,
						R.layout.singleexpression, new String[] { "image" },
						new int[] { R.id.image });
				gView5.setAdapter(simpleAdapter5);
				gView5.setOnItemClickListener(new OnItemClickListener() {

					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {

						Bitmap bitmap = BitmapFactory.decodeResource(
								getResources(), expressionImages4[arg2
										% expressionImages4.length]);
						ImageSpan imageSpan = new ImageSpan(
								AskWriteQuestion.this, bitmap);
						SpannableString spannableString = new SpannableString(
								expressionImageNames4[arg2]);
						spannableString.setSpan(imageSpan, 0,
								expressionImageNames4[arg2].length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						ask_AutoCompleteTextView.append(spannableString);

					}
				});

				break;
			}

		} 
	}
	
	/**
	 * Recycles every non-null bitmap that is not already recycled, leaving the map entries in
	 * place, then hints the runtime to collect garbage.
	 */
	public void freeBitmap()
	{
		if(photoBitmapList!=null)
		{
			Iterator<Entry<String, Bitmap>> iter = photoBitmapList.entrySet().iterator();
			while (iter.hasNext()) 
			{
				Entry<String, Bitmap> entry = iter.next();
				Bitmap val = entry.getValue();
				if(val!=null)
				{
					// Bitmaps removed by a tap were already recycled and taken out of the map, and
					// the check here skips any map value already recycled, so none is recycled
					// twice.
					if (!val.isRecycled()) 
				    {  
						val.recycle();// 回收图片所占的内存  
				    }  
	            } 
			}
			System.gc();// 提醒系统及时回收  
		}
	}
}
