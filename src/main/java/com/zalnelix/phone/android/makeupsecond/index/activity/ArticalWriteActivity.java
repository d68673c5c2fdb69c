/*
 * Drives the screen for composing an article as an ordered list of text blocks and image blocks,
 * with tags and products attached. The blocks live in writeList, which ListAdapter draws inside a
 * drag-sortable list. Dialogs and other activities add, edit, reorder and delete blocks. Preview
 * and send hand the whole list, with tags and products, to other screens through intent extras.
 * Leaving the screen can save the list as a draft in cacheManager under the user id; dbId and
 * draftPosition decide whether that appends a new draft or replaces an old one.
 */
package com.zalnelix.phone.android.makeupsecond.index.activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ant.liao.GifView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.PhotoAlbumActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoAibum;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoItem;
import com.zalnelix.phone.android.makeupsecond.fragment.ProductSearchActivity;
import com.zalnelix.phone.android.makeupsecond.index.bean.ArticalDraftBean;
import com.zalnelix.phone.android.makeupsecond.index.bean.ArticalWriteBean;
import com.zalnelix.phone.android.makeupsecond.index.bean.TagBean;
import com.zalnelix.phone.android.makeupsecond.index.view.DragSortListView;
import com.zalnelix.phone.android.makeupsecond.product.bean.ProductListItemBean;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.util.PreferenceUtil;
import com.zalnelix.phone.android.makeupsecond.util.StringUtil;
import com.zalnelix.phone.android.makeupsecond.util.Utils;
import com.zalnelix.phone.android.makeupsecond.view.CameraDialog;
import com.zalnelix.phone.android.makeupsecond.view.CommonDialog;
import com.zalnelix.phone.android.makeupsecond.view.MUToast;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布文章-编辑
 */
public class ArticalWriteActivity extends BaseActivity {
	
	@ViewInject(R.id.send)
	private Button sendBtn;
	
	@ViewInject(R.id.preview)
	private TextView previewTv;
	
	@ViewInject(R.id.tv_linear)
	private LinearLayout textLinear;
	
	@ViewInject(R.id.camera_linear)
	private LinearLayout cameraLinear;
	
	@ViewInject(R.id.album_linear)
	private LinearLayout albumLinear;
	
	@ViewInject(R.id.title_cancle)
	private Button cancleBtn;
	
	@ViewInject(R.id.draglist)
	private DragSortListView dragLv;
	
	@ViewInject(R.id.btn_addLabel)
	private ImageButton addLabel ;
	
	@ViewInject(R.id.gv_addBackTag)
	private GridView tagGrid;
	
	@ViewInject(R.id.btn_addProduct)
	private Button btnAddProduct;
	@ViewInject(R.id.tv_chosedProductNum)
	private TextView tvChosedProductNum;
	CommonDialog dialog;
	CommonDialog yDialog;
	CommonDialog ydDialog;
	/**
	 * Built anew on each back press or tap on the title cancel button. Either button closes the
	 * screen with result 1; only the positive one saves a draft first.
	 */
	CommonDialog delDialog = null;
	CommonDialog deleteDialog;
	CameraDialog cameraDialog = null;
	/**
	 * Path of the cover image, read from the launching intent. For a new article (dbId 0) it
	 * becomes the first image block, marked as cover.
	 */
	String imgFull = null;
	String from = null;
	/**
	 * Zero means a new article. Any other value means an existing draft is being edited, which
	 * changes how articleDb stores it and how a send result is passed back.
	 */
	int dbId=0;
	private ImageLoader imageLoader;
	private DisplayImageOptions optionsFull;
	private Bitmap finalBmp;
	TagAdapter tagAdapter;
	/**
	 * Number of products last reported by the product broadcast; shown in tvChosedProductNum.
	 */
	private int number=0;
	
	/**
	 * ListAdapter's counterpart for tags: TagAdapter gets this same instance, so removals through
	 * MyOnclickListener show in the grid. A tag result replaces the field, and onActivityResult
	 * then hands the new list to the adapter with setData.
	 */
	private ArrayList<TagBean> backChosedTagList = new ArrayList<TagBean>();
	/**
	 * Replaced whenever broadcastReceiverAWA receives a non-null list. It is sent back out before
	 * the product search opens, and passed to preview and send.
	 */
	private ArrayList<ProductListItemBean> chosedProductListBack = new ArrayList<ProductListItemBean>();
	private RelativeLayout layoutAddProduct;
	private int screenWidth;

	public static final int ADDPRODUCT_TO_PRODUCTSEARCHACTIVITY = 111;
	public static final int ADDTAG_TO_ADTABLACTIVITY = 100;
	/**
	 * Compared against the result code, not the request code, in onActivityResult.
	 */
	public static final int CHOSEDTAGLIST = 333;
	// 拍照获取图片
	private static final int CAMERA_WITH_DATA = 3023;

	// 相册选择图片
	private static final int PHOTO_WITH_DATA = 3022;
	
	/**
	 * Name of the file the camera is told to write. It is kept between selectCamera and
	 * onActivityResult so the photo can be found again.
	 */
	private String filename_c = "";
	
	/**
	 * The article's blocks in display order; flag "1" marks an image block and "0" a text block.
	 * ListAdapter holds this same list, so every change here must be followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ArticalWriteBean> writeList = new ArrayList<ArticalWriteBean>();
	/**
	 * 编辑的数据
	 */
	private ArrayList<ArticalWriteBean> wList= new ArrayList<ArticalWriteBean>();
	
	private ListAdapter listAdapter;
	
	/**
	 * 是否编辑
	 */
	private boolean isEdit = false;
	
	/**
	 * 编辑时当前pos
	 */
	private int currentPos = -1;
	
	/**
	 * 编辑时当前文字
	 */
	private String currentContent = "";
	
	private Dialog sortinfoDialog;
	
	/**
	 * 草稿箱数据
	 */
	private ArrayList<ArticalDraftBean> draftList = new ArrayList<ArticalDraftBean>();
	
	/**
	 * Raw draft list read from cacheManager. It may be null, so only a non-empty result is copied
	 * into draftList.
	 */
	private ArrayList<ArticalDraftBean> dList = new ArrayList<ArticalDraftBean>();
	
	/**
	 * 封面url
	 */
	private String imgFullUrl = "";
	
	/**
	 * 草稿箱索引
	 */
	private int draftPosition = 0;
	
	/**
	 * Request code shared by preview and send, so either screen can finish this one by returning
	 * result code 1.
	 */
	private static int SEND_ARTICAL = 1001;
	
	/**
	 * 图片数目
	 */
	private int imgLength = 0;
	
	public static final String IMAGE_PATH = "makeup";
	/**
	 * Camera photos land in the images folder under makeup on external storage, which selectCamera
	 * creates when missing.
	 */
	public static final File FILE_SDCARD = Environment.getExternalStorageDirectory();
	public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
	public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL, "images");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.artical_write_layout);
		
		ViewUtils.inject(this);
		
		tagGrid.setVisibility(View.GONE);
		uid = PreferenceUtil.getAgency(ArticalWriteActivity.this).getShared(ArticalWriteActivity.this, "login_userid", "");
		// Resets the shared photo limit to 9, the same cap the camera and album buttons check
		// against imgLength.
		ActivityUtil.photoSelectNum = 9;
		
		int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		imageLoader = ImageLoader.getInstance();
		optionsFull = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.white_no) 
				.cacheInMemory(true) 
				.cacheOnDisk(true) 
				.bitmapConfig(Bitmap.Config.RGB_565) 
				.imageScaleType(ImageScaleType.EXACTLY)
				.build();
		
		dList = (ArrayList<ArticalDraftBean>) cacheManager.getObject(uid);
		if(dList != null && dList.size()>0){
			draftList.addAll(dList);
		}
		
		layoutAddProduct = (RelativeLayout)findViewById(R.id.layout_addProduct);
		
		// getIntentInfo must run first, because dbId and imgFull pick the branch below.
		// initListview must run before that branch, because addImg and notifyDataSetChanged use
		// listAdapter.
		getIntentInfo();
		titleBackView();
		addTag();
		initTagAdapter();
		toProductSearch();
		titleRightView();
		
		initDialog();
		initEditClick();
		
		initListview();
		
		// For a new article, the cover file is decoded into finalBmp and added as a cover image
		// block. addImg does not count cover images in imgLength.
		if(dbId == 0){
			if(imgFull != null){
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(imgFull);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				if(fis!=null){
					finalBmp = BitmapFactory.decodeStream(fis);
				}
				File ff = new File(imgFull);
				addImg(imgFull, true);
			}
		}else{
			// For a draft, the saved block list comes from the draftbean extra and is copied into
			// writeList. The loop counts every image block, and the cover block's path becomes
			// imgFullUrl, which articleDb later stores as the draft's cover.
			wList = (ArrayList<ArticalWriteBean>) getIntent().getSerializableExtra("draftbean");
			if(wList != null && wList.size()>0){
				writeList.addAll(wList);
				
				/**
				 * 获取之前的图片
				 */
				for(int i = 0; i<writeList.size(); i++){
					if(writeList.get(i).getFlag().equals("1")){
						imgLength++;
						if("1".equals(writeList.get(i).getFrontCover())){
							imgFullUrl = writeList.get(i).getImgPath();
						}
					}
				}
			}
			listAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Preview and send both pass the same state and use SEND_ARTICAL. Only the extra keys for tags
	 * and products differ: the ZJ-suffixed keys for preview, the plain ones for send.
	 */
	private void titleRightView(){
		// 顶部右侧预览
		previewTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				Intent intent = new Intent(ArticalWriteActivity.this, ArticalPreviewActivity.class);
				intent.putExtra("list", writeList);
				intent.putExtra("from", from);
				intent.putExtra("imgfull", imgFull);
				intent.putExtra("dbid", dbId);
				intent.putExtra("draftpos", draftPosition);
				intent.putExtra("existTagZJ", backChosedTagList);
				intent.putExtra("exitsProductZJ", chosedProductListBack);
				startActivityForResult(intent,SEND_ARTICAL);
			}
		});
		
		sendBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ArticalWriteActivity.this, ArticalSendShareActivity.class);
				intent.putExtra("list", writeList);
				intent.putExtra("from", from);
				intent.putExtra("imgfull", imgFull);
				intent.putExtra("dbid", dbId);
				intent.putExtra("draftpos", draftPosition);
				intent.putExtra("existTag", backChosedTagList);
				intent.putExtra("exitsProduct", chosedProductListBack);
				startActivityForResult(intent,SEND_ARTICAL);
			}
		});
	}
	
	/**
	 * 顶部左侧返回,询问是否保存到草稿
	 */
	private void titleBackView(){
		// Looks the cancel button up again with findViewById, apart from the injected cancleBtn,
		// and makes it visible before wiring the save-to-draft prompt.
		Button main_reload = (Button) findViewById(R.id.title_cancle);
		main_reload.setVisibility(View.VISIBLE);
		main_reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delDialog = new CommonDialog(ArticalWriteActivity.this);   
				delDialog.setTitle("提示");   
				delDialog.setMessage("是否保存到草稿");
				delDialog.setCancelBtnListener(new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						delDialog.dismiss();
						setResult(1);
						finish();
					}
				});
				
				delDialog.setPositiveBtnListener(new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						delDialog.dismiss();
						articleDb();
						setResult(1);
						finish();
					}
				});
				delDialog.show();
			}
		});
	}
	
	/**
	 * 列表
	 */
	private void initListview(){
		// Drop events reorder writeList through onDrop; the adapter shares writeList, so it always
		// draws the current order.
		listAdapter = new ListAdapter(writeList);
		dragLv.setDropListener(onDrop);
		dragLv.setRemoveListener(onRemove);
		dragLv.setAdapter(listAdapter);
	}
	
	/**
	 * 列表item 监听事件
	 */
	private void initEditClick(){
		
		// The text button only opens the shared edit dialog. The OnShowListener asks for the soft
		// keyboard once the dialog is on screen. isEdit is left as it is, so the OK button adds a
		// new block unless an edit button set it first.
		textLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface dialog) {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(diatextEd, InputMethodManager.SHOW_IMPLICIT);
					}
				});
				editDialog.show();
			}
		});
		
		cameraLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// imgLength counts image blocks other than the cover (on a new article), so with 9
				// such blocks both the camera and the album are refused.
				if(imgLength < 9){
					selectCamera();
				}else{
					MUToast.makeText(ArticalWriteActivity.this, "最多可选择9张图片", 1000).show();
				}
				
			}
		});
		
		albumLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				if(imgLength < 9){
					ActivityUtil.photoSelectNum = 9;
					Intent intentPhoto = new Intent(ArticalWriteActivity.this, PhotoAlbumActivity.class);
					// Passes how many images are already chosen, so the album screen can limit
					// further picks.
					intentPhoto.putExtra("hasselect", imgLength);
					startActivityForResult(intentPhoto, PHOTO_WITH_DATA);
				}else{
					MUToast.makeText(ArticalWriteActivity.this, "最多可选择9张图片", 1000).show();
				}
			}
		});
	}
	
	/**
	 * 相机
	 */
	protected void selectCamera() {
		// Does nothing when external storage is not mounted. The photo name comes from the current
		// milliseconds plus .png, so each capture gets its own file.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			filename_c = "";
			filename_c = (String.valueOf(System.currentTimeMillis())) + ".png";
			File filePath = ArticalWriteActivity.FILE_PIC_SCREENSHOT;
			if (!filePath.exists()) {
				filePath.mkdirs();
			}
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			File f = new File(filePath, filename_c);
			Uri u = Uri.fromFile(f);
			intent.putExtra("orientation", 0);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, u);
			startActivityForResult(intent, CAMERA_WITH_DATA);
		}
	}
	
	/**
	 * 编辑内容
	 */
	private void initDialog(){
		// Builds every dialog once, reused for the life of the screen. All of them read the shared
		// currentPos and isEdit fields, which list item clicks set before showing a dialog.
		ydDialog = new CommonDialog(ArticalWriteActivity.this);   
		ydDialog.setTitle("提示");   
		ydDialog.setMessage("正在删除");
		
		deleteDialog = new CommonDialog(ArticalWriteActivity.this);   
		deleteDialog.setTitle("提示");   
		deleteDialog.setMessage("确定删除？");
		deleteDialog.setCancelBtnListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				deleteDialog.dismiss();
				currentPos = -1;
			}
		});
		
		// Deletes the block at currentPos, then resets currentPos to -1. deletetData dismisses
		// both the confirm and the progress dialog.
		deleteDialog.setPositiveBtnListener(new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				ydDialog.show();
				deletetData(currentPos);
				currentPos = -1;
			}
		});
		
		// 编辑内容dialog
		editDialog = new Dialog(this, R.style.myDialogTheme);
		// The edit dialog sits at the top, centred, sized from the display. On a 1080x1920 display
		// it is 1026 wide and 768 tall (0.95 and 0.4 of the display).
		getLayoutInflater();
		View dialogView = LayoutInflater.from(ArticalWriteActivity.this).inflate(R.layout.artical_write_addtext_dialog, null);
		editDialog.setContentView(dialogView);
		Window dialogWindow = editDialog.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		Display d = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		p.height = (int) (d.getHeight() * 0.4);
		p.width = (int) (d.getWidth() * 0.95);
		dialogWindow.setAttributes(p);
		diatextEd= (EditText) dialogView.findViewById(R.id.text_edt);
		Button okBtn = (Button) dialogView.findViewById(R.id.btn_ok);
		Button cancleBtn = (Button) dialogView.findViewById(R.id.btn_cancle);
		LinearLayout editLinear = (LinearLayout) dialogView.findViewById(R.id.edit_linear);
		editLinear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(diatextEd, InputMethodManager.SHOW_IMPLICIT);
			}
		});
		// isEdit decides between replacing the block at currentPos and appending a new text block.
		// Both paths dismiss the dialog inside EditData or addData, then clear the field and reset
		// currentPos.
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isEdit){
					EditData(currentPos, diatextEd.getText().toString());
					currentContent = "";
					isEdit = false;
				}else{
					addData(diatextEd.getText().toString());
				}
				currentPos = -1;
				diatextEd.setText("");
			}
		});
		
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				editDialog.dismiss();
				currentPos = -1;
			}
		});
		
		// 长按图片排序提示dialog
		sortinfoDialog = new Dialog(this, R.style.myDialogTheme);
		// Dialog explaining long-press drag sorting. On a 1080x1920 display it is 864 wide and
		// 1344 tall (0.8 and 0.7 of the display).
		getLayoutInflater();
		View sortView = LayoutInflater.from(ArticalWriteActivity.this).inflate(R.layout.dragsortdialog_layout, null);
		sortinfoDialog.setContentView(sortView);
		Window sortWindow = sortinfoDialog.getWindow();
		WindowManager.LayoutParams sortlp = sortWindow.getAttributes();
		sortWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		Display sortd = getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams sortp = sortWindow.getAttributes();
		sortp.height = (int) (sortd.getHeight() * 0.7);
		sortp.width = (int) (sortd.getWidth() * 0.8);
		sortWindow.setAttributes(sortp);
		sortImgv = (ImageView) sortView.findViewById(R.id.sort_img);
		Button downBtn = (Button) sortView.findViewById(R.id.down_sort);
		downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismissing records, through StringUtil, that the sort hint has been seen; addImg
				// checks that record before showing it.
				sortinfoDialog.dismiss();
				StringUtil.setOnFirstEditArtical(ArticalWriteActivity.this);
			}
		});
		
	}
	
	/**
	 * Posts the delayed sort hint on the main thread.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Moves an item by removing it and inserting it at the target index. With [A,B,C], a drop from
	 * 0 to 2 gives [B,C] after the removal and [B,C,A] after the insert.
	 */
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			ArticalWriteBean item = (ArticalWriteBean) listAdapter.getItem(from);
			writeList.remove(from);
			writeList.add(to, item);
			listAdapter.notifyDataSetChanged();
		}
	};
	private DragSortListView.RemoveListener onRemove = new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
		}
	};
	/**
	 * Shared between new text and edits; diatextEd is its text field.
	 */
	private Dialog editDialog;
	private EditText diatextEd;
	private ImageView sortImgv;
	/**
	 * 列表adapter
	 *
	 */
	class ListAdapter extends BaseAdapter{
		/**
		 * The very list object of writeList, not a copy, so the adapter sees every change the
		 * activity makes.
		 */
		ArrayList<ArticalWriteBean> list;
		public ListAdapter(ArrayList<ArticalWriteBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A single row layout serves both block kinds; the flag switches which sub-layout is
		 * visible. Listeners are set again on every call, so a recycled row always acts on its
		 * current position and bean.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			final ArticalWriteBean bean = list.get(position);
			if (convertView == null) {
				getLayoutInflater();
				convertView = LayoutInflater.from(ArticalWriteActivity.this).inflate(R.layout.artical_write_layout_item, null);
				vh = new ViewHolder();
				vh.textLayout = (RelativeLayout) convertView.findViewById(R.id.text_layout);
				vh.imgLayout = (RelativeLayout) convertView.findViewById(R.id.img_layout);
				vh.textEd = (TextView) convertView.findViewById(R.id.text_ed);
				vh.deleteBtn = (Button) convertView.findViewById(R.id.btn_delete);
				vh.editBtn = (Button) convertView.findViewById(R.id.btn_edit);
				vh.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_layout);
				vh.delImgv = (ImageView) convertView.findViewById(R.id.img_delete);
				vh.imgv = (ImageView) convertView.findViewById(R.id.img_full_imv);
				vh.load_image_full= (GifView) convertView.findViewById(R.id.load_image_full);
				vh.load_image_full.setGifImage(R.drawable.anim);
				// The loading GIF is stored as the image view's tag, so the load listener can
				// reach and hide it from the view alone.
				vh.imgv.setTag(vh.load_image_full);
				
				vh.img_linear = (LinearLayout) convertView.findViewById(R.id.img_linear);
				vh.full_framelayout = (FrameLayout) convertView.findViewById(R.id.full_framelayouts);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			if(bean.getFlag().equals("1")){
				// Image blocks are square, as wide as the screen, with 8-pixel padding on the
				// frame.
				FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(screenWidth, screenWidth);
				vh.imgv.setLayoutParams(params2);
				RelativeLayout.LayoutParams paramsr2 = new RelativeLayout.LayoutParams(screenWidth, screenWidth);
				vh.full_framelayout.setLayoutParams(paramsr2);
				vh.full_framelayout.setPadding(8, 8, 8, 8);
				
				vh.textLayout.setVisibility(View.GONE);
				vh.imgLayout.setVisibility(View.VISIBLE);
				if(bean.getFrontCover().equals("1")){
					// 封面图片不可删除
					vh.titleLayout.setVisibility(View.VISIBLE);
					// The cover has no delete icon, and both click listeners are swapped for
					// no-ops, so a recycled row cannot keep a delete handler from an earlier
					// non-cover image.
					vh.delImgv.setVisibility(View.GONE);
					vh.delImgv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					});
					vh.img_linear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
						}
					});
				}else{
					vh.titleLayout.setVisibility(View.GONE);
					vh.delImgv.setVisibility(View.VISIBLE);
					vh.delImgv.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							currentPos = position;
							deleteDialog.show();
						}
					});
					vh.img_linear.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							currentPos = position;
							deleteDialog.show();
						}
					});
				}
				// Image paths are local files, so they are turned into file URIs for the image
				// loader.
				String imguri = Uri.parse("file://" + bean.getImgPath()).toString();
				imageLoader.displayImage(imguri, vh.imgv, optionsFull, new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						super.onLoadingComplete(imageUri, view, loadedImage);
						((GifView) view.getTag()).setVisibility(View.GONE);
						Bitmap bitmap = loadedImage;
						// A loaded bitmap narrower than screenWidth goes through Utils.zoomImg
						// with that width; after that, one shorter than screenWidth goes through
						// Utils.zoomImgHeight. On a 1080-pixel screen, an 800x600 image takes both
						// steps.
						if (loadedImage.getWidth() < screenWidth) {
							bitmap = Utils.zoomImg(loadedImage, screenWidth);
						}
						
						if (bitmap.getHeight() < screenWidth) {
							bitmap = Utils.zoomImgHeight(bitmap, screenWidth);
						}
						((ImageView) view).setImageBitmap(bitmap);
					}
				});
			}else{
				
				vh.textLayout.setVisibility(View.VISIBLE);
				vh.imgLayout.setVisibility(View.GONE);
				vh.titleLayout.setVisibility(View.GONE);
				vh.textEd.setText(bean.getContent());
				// Editing preloads the dialog with the block's text and puts the cursor at its
				// end. isEdit and currentPos tell the OK button to replace this block instead of
				// appending one.
				vh.editBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						isEdit = true;
						currentPos = position;
						currentContent = bean.getContent();
						diatextEd.setText(currentContent);
						diatextEd.setSelection(currentContent.length());
						editDialog.show();
					}
				});
				vh.deleteBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						currentPos = position;
						deleteDialog.show();
					}
				});
			}
			
			return convertView;
		}
		class ViewHolder {
			RelativeLayout textLayout;
			RelativeLayout imgLayout;
			TextView textEd;
			Button deleteBtn;
			Button editBtn;
			LinearLayout titleLayout;
			ImageView delImgv;
			ImageView imgv;
			LinearLayout img_linear;	
			FrameLayout full_framelayout;
			GifView load_image_full;
		}
	}

	/**
	 * Appends a text block with flag "0" and no cover. When this makes the list exactly two items
	 * long, the sort hint shows after 2000 ms; this path does not check the first-use record that
	 * addImg checks.
	 */
	protected void addData(String content) {
		editDialog.dismiss();
		ArticalWriteBean bean = new ArticalWriteBean();
		bean.setFlag("0");
		bean.setFrontCover("0");
		bean.setContent(content);
		writeList.add(bean);
		listAdapter.notifyDataSetChanged();
		if(writeList.size() == 2){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					sortImgv.setImageResource(R.drawable.drag_sort_info);
					sortinfoDialog.show();
				}
			}, 2000);
		}
	}
	
	/**
	 * Replaces only the text of the block at the given position; its flag and place in the list
	 * stay as they were.
	 */
	protected void EditData(int position, String content) {
		editDialog.dismiss();
		writeList.get(position).setContent(content);
		listAdapter.notifyDataSetChanged();
	}
	
	/**
	 * The image counter drops only when the removed block is an image, so the nine-image limit
	 * frees a slot. The position comes from currentPos, set by the row that asked for the delete.
	 */
	protected void deletetData(int position) {
		if(writeList.get(position).getFlag().equals("1")){
			imgLength--;
		}
		writeList.remove(position);
		listAdapter.notifyDataSetChanged();
		deleteDialog.dismiss();
		ydDialog.dismiss();
	}

	/**
	 * isPre marks the block as cover and records its path in imgFullUrl, without counting it in
	 * imgLength. Every other image raises imgLength by one. When the list reaches exactly two
	 * blocks, the sort hint is shown after 2000 ms, and only while StringUtil still reports a
	 * first write.
	 */
	protected void addImg(String imgPath, boolean isPre) {
		ArticalWriteBean bean = new ArticalWriteBean();
		bean.setImgPath(imgPath);
		bean.setFlag("1");
		bean.setContent("");
		if(isPre){
			bean.setFrontCover("1");
			imgFullUrl = bean.getImgPath();
		}else{
			bean.setFrontCover("0");
			imgLength++;
		}
		writeList.add(bean);
		listAdapter.notifyDataSetChanged();
		if(writeList.size() == 2){
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(StringUtil.isFirstWriteArtical(ArticalWriteActivity.this)){
						sortImgv.setImageResource(R.drawable.drag_sort_info);
						sortinfoDialog.show();
					}
				}
			}, 2000);
		}
	}
	
	
	/**
	 * Reads the launch extras. dbId and position default to 0, which selects the new-article path.
	 * Any exception leaves the fields with whatever values were read before it.
	 */
	public void getIntentInfo(){
		try{
            final Intent gintent = this.getIntent();
   			Bitmap bitmap = gintent.getParcelableExtra("finalBmp");
   			finalBmp = bitmap;
   			imgFull = gintent.getStringExtra("imgFull");
   		    dbId = gintent.getIntExtra("dbId", 0);
   		    from  = gintent.getStringExtra("from");
   		    draftPosition = gintent.getIntExtra("position", 0);
   		    
        } catch (Exception e) {
        	
        }
	}
	
	/**
	 * 制作图片,保存数据
	 * 
	 * @param aibum
	 */
	private void parsePhotoData(PhotoAibum aibum) {
		// For each selected album item whose thumbnail can be read, scans every external image row
		// until the _ID column (index 3 in STORE_IMAGES) matches the photo id. It then adds the
		// file from the DATA column (index 5) as a non-cover image. Selected items are added in
		// album order.
		String STORE_IMAGES[] = { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.LATITUDE, MediaStore.Images.Media.LONGITUDE,
				MediaStore.Images.Media._ID,MediaStore.Images.Media.BUCKET_ID,
				MediaStore.Images.Media.DATA };
		if (aibum != null) {
			List<PhotoItem> list = aibum.getBitList();
			for (PhotoItem item : list) {
				if (item.isSelect()) {
					Bitmap map = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), item.getPhotoID(), MediaStore.Images.Thumbnails.MINI_KIND,
							null);
					if (map != null) {
						Cursor cursor = MediaStore.Images.Media.query(getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STORE_IMAGES);
						while (cursor.moveToNext()) {
							String id = cursor.getString(3);
							String path = cursor.getString(5);
							if (item.getPhotoID() == Integer.valueOf(id)) {
								File f = new File(path);
								addImg(f.getAbsolutePath(), false);
								break;
							}
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Writes the bitmap as a full-quality PNG. It returns true only after compress ran without
	 * throwing, and false for a null bitmap or a file that cannot be opened; any other throwable
	 * closes the stream and is rethrown.
	 */
	private boolean saveImageCacheData(Bitmap image, File imageUpload) {
		boolean success = false;
		if (image != null) {
			FileOutputStream os = null;
			try {
				os = new FileOutputStream(imageUpload);
				image.compress(Bitmap.CompressFormat.PNG, 100, os);
				Log.e("erer", "ererer");
				success = true;
			} catch (FileNotFoundException e) {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				return false;
			} catch (Throwable e) {
				if (os != null) {
					try {
						os.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
				throw e;
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return success;
	}
	
	/**
	 * The hardware back key shows the same save-to-draft prompt as the title button. Returning
	 * true consumes the key, so the screen closes only through the dialog buttons.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			delDialog = new CommonDialog(ArticalWriteActivity.this);   
			delDialog.setTitle("提示");   
			delDialog.setMessage("是否保存到草稿");
			delDialog.setCancelBtnListener(new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					delDialog.dismiss();
					setResult(1);
					finish();
				}
			});
			
			delDialog.setPositiveBtnListener(new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					delDialog.dismiss();
					articleDb();
					setResult(1);
					finish();
				}
			});
			delDialog.show();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 从相册返回的数据
		if (requestCode == PHOTO_WITH_DATA) {
			// 得到选中的图片
			if (resultCode == RESULT_OK) {
				// The album screen returns its selection as a serialized PhotoAibum under the
				// aibum extra.
				PhotoAibum aibum = (PhotoAibum) data.getExtras().getSerializable("aibum");
				parsePhotoData(aibum);
			}

			// 从照相机返回的数据
		} else if (requestCode == CAMERA_WITH_DATA) {
			if (resultCode == RESULT_OK) {
				// The camera wrote to the file named in filename_c. It is decoded as RGB_565, then
				// rotated by the angle BitmapUtil reads from that file.
				File f = new File(FILE_PIC_SCREENSHOT, filename_c);
				
				Bitmap cameraBitmap = null;
				cameraBitmap = BitmapUtil.decodeBitmapFine(f.getAbsolutePath(), Bitmap.Config.RGB_565);
				int degree = BitmapUtil.readPictureDegree(f.getAbsolutePath());
				if(cameraBitmap == null){
					MUToast.makeText(ArticalWriteActivity.this, "图片读取失败", 1000).show();
				}else{
					cameraBitmap = BitmapUtil.rotaingImageView(degree, cameraBitmap);
					// The rotated photo is saved under a new millisecond-named PNG in the app's
					// files directory. That copy, not the camera file, becomes the image block.
					File ff = new File(getFilesDir(), (String.valueOf(System.currentTimeMillis())) + ".png");
					saveImageCacheData(cameraBitmap, ff);
					addImg(ff.getAbsolutePath(), false);
				}
				
			}
		}else if(requestCode == SEND_ARTICAL){
			// Result code 1 from preview or send closes this screen as well. Only for a new
			// article (dbId 0) is result 1 passed on to the caller.
			if(resultCode == 1){
				if(dbId == 0){
					setResult(1);
					finish();
				}else{
					finish();
				}
			}
		}else if(resultCode == CHOSEDTAGLIST){
			backChosedTagList.clear();
 			backChosedTagList = (ArrayList<TagBean>) data.getSerializableExtra("chosedTag");
 			
 			if(backChosedTagList != null && backChosedTagList.size() != 0){
 				tagGrid.setVisibility(View.VISIBLE);
 				tagAdapter.notifyDataSetChanged();
 				tagAdapter.setData(backChosedTagList);
 				tagAdapter.notifyDataSetChanged();
 			}else{
 				tagGrid.setVisibility(View.GONE);
 			}
 		}
	}

	/**
	 * 跳转到选择标签页面
	 */
	public void addTag(){
		// Opens the tag picker with the tags chosen so far, so it can show them as already
		// selected.
		addLabel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(ArticalWriteActivity.this, AdTabelActivity.class);
				intent.putExtra("existTag", backChosedTagList);
				startActivityForResult(intent,ADDTAG_TO_ADTABLACTIVITY);
			}
		});
	}
	
	/**
	 * 初始化tag适配器
	 */
	public void initTagAdapter(){
		// Must run after addTag's field setup and before any tag result, since onActivityResult
		// and MyOnclickListener both use tagAdapter.
		tagAdapter = new TagAdapter(backChosedTagList);
		tagGrid.setAdapter(tagAdapter);
	}
	
	/**
	 * 跳转到添加商品页面
	 */
	public void toProductSearch(){
		// Products are exchanged by broadcast, not result extras. The current list goes out first,
		// then the search screen opens.
		layoutAddProduct.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				broadcastNotificationBackProduct();
				Intent intent = new Intent(ArticalWriteActivity.this, ProductSearchActivity.class);
				startActivityForResult(intent,ADDPRODUCT_TO_PRODUCTSEARCHACTIVITY);
			}
		});
	}
	
	/**
	 * tag适配器
	 *
	 */
	class TagAdapter extends BaseAdapter{

		/**
		 * Starts as the activity's backChosedTagList instance and is swapped through setData when
		 * a new tag list arrives.
		 */
		ArrayList<TagBean> list;
		public TagAdapter(ArrayList<TagBean> backChosedTagList) {
			super();
			this.list = backChosedTagList;
		}

		@Override
		public int getCount() {
			return list.size();
		}
		
		public void setData(ArrayList<TagBean> list){
			this.list = list;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			TagBean bean = list.get(position);
			if(convertView == null){
				vh = new ViewHolder();
				convertView = LayoutInflater.from(ArticalWriteActivity.this).inflate(R.layout.insert_backtag_item, null);
				vh.tagTv = (TextView) convertView.findViewById(R.id.tv_backTag_item);
				vh.tagDelete = (ImageButton) convertView.findViewById(R.id.btn_deleteTag_item);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			// The whole row removes its tag when clicked; the position is stored in a new listener
			// on every getView, so recycled rows stay correct.
			MyOnclickListener myOnclickListener = new MyOnclickListener(position);
			convertView.setOnClickListener(myOnclickListener);
			vh.tagTv.setText(bean.getTagName());
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tagTv;
			ImageButton tagDelete;
		}
		
	}
	
	/**
	 * 点击标签时将其从已选标签中移除
	 */
	class MyOnclickListener implements View.OnClickListener {
		/**
		 * Position of the tag, fixed when getView created this listener.
		 */
		int mPosition;

		public MyOnclickListener(int inPosition) {
			mPosition = inPosition;
		}

		@Override
		public void onClick(View v) {
			// Removes from the activity's list, which is the list TagAdapter shows, then hides the
			// grid once no tags remain.
			backChosedTagList.remove(mPosition);
			tagAdapter.notifyDataSetChanged();
			if(backChosedTagList == null || backChosedTagList.size() == 0){
				tagGrid.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Starts listening for the product list the search screen sends back; onDestroy removes the
	 * receiver.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zalnelix.phone.android.makeupsecond.addproduct");
		registerReceiver(broadcastReceiverAWA, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadcastReceiverAWA);
	}
	
	/**
	 * Takes the chosedProductBack extra as the new product list and shows its size. A missing
	 * extra leaves the field null and the count unchanged.
	 */
	private BroadcastReceiver broadcastReceiverAWA = new BroadcastReceiver(){

		@Override
		public void onReceive(Context arg0, Intent arg1) {

			chosedProductListBack = (ArrayList<ProductListItemBean>) arg1.getSerializableExtra("chosedProductBack");
			if(chosedProductListBack != null){
				number=chosedProductListBack.size();
				tvChosedProductNum.setText(number+"");
			}
		}
	};
	
	/**
	 * 广播传递已添加的产品列表
	 */
	public void broadcastNotificationBackProduct(){
		// Sent as a sticky broadcast, so a receiver that registers after it is sent, such as the
		// search screen opening next, still gets the last product list.
		Intent intent = new Intent();
		intent.setAction("com.zalnelix.phone.android.makeupsecond.productback");
		intent.putExtra("product", chosedProductListBack);
		sendStickyBroadcast(intent);
	}
	
	/**
	 * Stamps the draft with the current milliseconds and stores the live writeList and the cover
	 * path. A new article is appended; an edited draft replaces its old entry at draftPosition.
	 * For example, with four drafts and draftPosition 2, entry 2 is removed and the new bean is
	 * inserted at index 2. The whole list is then written back under uid.
	 */
	private void articleDb(){
		ArticalDraftBean bean = new ArticalDraftBean();
		bean.setAddTime(System.currentTimeMillis()+"");
		bean.setArticalList(writeList);
		bean.setImgFull(imgFullUrl);
		if(dbId == 0){
			draftList.add(bean);
		}else{
			draftList.remove(draftPosition);
			draftList.add(draftPosition,bean);
		}
		cacheManager.putObject(uid,draftList);
	}
}
