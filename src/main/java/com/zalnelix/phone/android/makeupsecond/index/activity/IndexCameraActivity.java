/*
 * Runs a single-photo flow that starts with the in-app album picker, the system camera, or, when
 * an album came in the launching intent, the photo already selected in it. Each screen this one
 * opens reports back through onActivityResult, which tells them apart by request code. A picked or
 * captured photo is resolved to a file path and sent to IndexCropActivity. The cropped path it
 * returns is then forwarded to ArticalWriteActivity. The filter grid, processImageTask and the
 * right button share tempBmp, finalBmp and lujing, while pa, action and imageUri carry state
 * between the callbacks.
 */
package com.zalnelix.phone.android.makeupsecond.index.activity;

import HaoRan.ImageFilter.AutoAdjustFilter;
import HaoRan.ImageFilter.ColorQuantizeFilter;
import HaoRan.ImageFilter.IImageFilter;
import HaoRan.ImageFilter.Image;
import HaoRan.ImageFilter.OldPhotoFilter;
import HaoRan.ImageFilter.SepiaFilter;
import HaoRan.ImageFilter.XRadiationFilter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.ask.activity.PhotoAlbumActivity;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoAibum;
import com.zalnelix.phone.android.makeupsecond.ask.bean.PhotoItem;
import com.zalnelix.phone.android.makeupsecond.index.adapter.ImageAdapter;
import com.zalnelix.phone.android.makeupsecond.index.bean.FilterInfo;
import com.zalnelix.phone.android.makeupsecond.util.ActivityUtil;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.update.utils.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IndexCameraActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult; onActivityResult branches on them, so each
     * must stay distinct from the others.
     */
    private final static int CAMERA_WITH_DATA = 3023;
    private final static int FLAG_MODIFY_FINISH = 3024;
    private final static int CAMERA_MODIFY_FINISH = 3025;
    private final static int PHOTO_WITH_DATA = 3022;
    private final static int PHOTO_MODIFY_FINISH = 3026;
    /**
     * Name of the pending camera file, built in selectCamera from the current time in milliseconds
     * plus ".png"; it is static, so every instance shares it.
     */
    public static String localTempImageFileName = "";
    @ViewInject(R.id.cropimage_filter_show_iv)
    ImageView cropimage_filter_show_iv;
    @ViewInject(R.id.iv_frame)
    FrameLayout iv_frame;
    /**
     * Filter choices for the grid, filled once by loadFilterData; list position equals grid
     * position.
     */
    private List<FilterInfo> filterArray = new ArrayList<FilterInfo>();
    /**
     * Last result delivered by processImageTask; while it is null the right button forwards lujing
     * instead of writing a new file.
     */
    private Bitmap finalBmp = null;
    /**
     * Camera photo after rotation, kept as the source every filter task reads.
     */
    private Bitmap tempBmp = null;
    /**
     * Rotation read from the captured file and applied to tempBmp.
     */
    int totalDegree = 0;
    /**
     * File URI of the current photo; for the camera it is set before launch so the camera writes
     * there and the CAMERA_WITH_DATA branch reads it back.
     */
    Uri imageUri;
    private ProgressBar mProgressBar;
    int cropWidth;
    int cropHeight;
    /**
     * Album from the launching intent's "aibum" extra; when non-null, init crops its selected
     * photo directly and the write screen receives from=indexPhoto.
     */
    PhotoAibum pa = null;
    /**
     * 内置存储器
     */
    public static final File FILE_SDCARD = Environment
            .getExternalStorageDirectory();
    public static final String IMAGE_PATH = "makeup";
    /**
     * 本地缓存目录文件路径
     */
    public static final File FILE_LOCAL = new File(FILE_SDCARD, IMAGE_PATH);
    /**
     * 拍照图片临时存放
     */
    public static final File FILE_PIC_SCREENSHOT = new File(FILE_LOCAL,
            "images/screenshots");
    /**
     * Path of the cropped image, taken from the crop screen's "bitmap" extra.
     */
    String lujing;
    File imageFullUpload;
    protected int screenWidth = 0;
    protected int screenHeight = 0;
    /**
     * "photo" opens the album picker; any other value, including null, opens the camera.
     */
    private String action;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.index_camera);
        ViewUtils.inject(this);
        // Screen width also serves as both sides of the square crop size in init and
        // parseBitmapWidthHeight.
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // Reapplied in onResume, so the shared value is back to 1 whenever this screen returns to
        // the front.
        ActivityUtil.photoSelectNum = 1;
        // Must run before init, which branches on pa and action.
        getIntentInfo();
        setTitle("");
        initTitleBackView();
        loadFilterData();
        initRightButton();
        init();
    }

    @Override
    protected void onResume() {
        ActivityUtil.photoSelectNum = 1;
        super.onResume();
    }

    private void initRightButton() {
        Button btnRight = (Button) findViewById(R.id.right_btn);
        btnRight.setVisibility(View.VISIBLE);
        btnRight.setBackgroundResource(R.drawable.btn_white_round);
        btnRight.setText("下一步");
        btnRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndexCameraActivity.this, ArticalWriteActivity.class);
                // Same extras as the crop-result branches, so the write screen sees identical
                // input from either path.
                if (pa != null) {
                    intent.putExtra("from", "indexPhoto");

                }

                // No filter has finished yet but a cropped file exists: forward that path
                // unchanged and write nothing.
                if (finalBmp == null && lujing != null) {
                    intent.putExtra("imgFull", lujing);
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                    return;
                }
                // Otherwise the filtered bitmap is written to a millisecond-named .png in the
                // app's private files directory, and that absolute path is forwarded.
                imageFullUpload = new File(getFilesDir(),
                        System.currentTimeMillis() + ".png");
                BitmapUtil.saveImageCacheData(finalBmp, imageFullUpload);
                intent.putExtra("imgFull", imageFullUpload.getAbsolutePath());
                startActivityForResult(intent, FLAG_MODIFY_FINISH);
            }
        });
    }

    private void init() {
        android.widget.RelativeLayout.LayoutParams params1 = new android.widget.RelativeLayout.LayoutParams(
                screenWidth, screenWidth);
        FrameLayout.LayoutParams params = new android.widget.FrameLayout.LayoutParams(
                screenWidth, screenWidth);
        mProgressBar = (ProgressBar) findViewById(R.id.progress_large);
        // Without an album, action decides between the picker and the camera; with one, the picker
        // step is skipped.
        if (pa == null) {
            if ("photo".equals(action))
                /**
                 * 获得系统相册数据
                 */
            {
                Intent intent = new Intent(this, PhotoAlbumActivity.class);
                startActivityForResult(intent, PHOTO_WITH_DATA);
            } else {
                /**
                 * 来源于照相机
                 */
                selectCamera();
            }
        } else {
            /**
             * 点击任意相册最终结果
             */
            imageUri = Uri.parse("file://" + parsePhotoPath(pa));
            // Passes the album's selected path to the crop screen; parsePhotoPath runs a second
            // query here, with the same result as the call above.
            cropImage(parsePhotoPath(pa), PHOTO_MODIFY_FINISH);
        }
    }

    /**
     * Any exception is swallowed, leaving action and/or pa null, in which case init opens the
     * camera.
     */
    public void getIntentInfo() {
        try {
            Intent gintent = getIntent();
            action = gintent.getStringExtra("action");
            pa = (PhotoAibum) gintent.getSerializableExtra("aibum");
        } catch (Exception e) {

        }
    }

    /**
     * 调用相机
     */
    private void selectCamera() {
        // Only launches when external storage is mounted; otherwise nothing is started.
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED)) {
            try {
                localTempImageFileName = "";
                localTempImageFileName = String.valueOf(System
                        .currentTimeMillis()) + ".png";
                File filePath = FILE_PIC_SCREENSHOT;
                // Creates the makeup/images/screenshots directories under external storage on
                // first use.
                if (!filePath.exists()) {
                    filePath.mkdirs();
                }
                Intent intent = new Intent(
                        android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                File f = new File(filePath, localTempImageFileName);
                // 保存路径
                imageUri = Uri.fromFile(f);
                intent.putExtra("orientation", 0);
                // With EXTRA_OUTPUT the camera writes the full image to imageUri, so the result
                // branch reads the file rather than the returned intent.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                startActivityForResult(intent, CAMERA_WITH_DATA);
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
        }
    }

    /**
     * The flag chosen here decides which onActivityResult branch handles the crop result; the file
     * path travels as the "path" extra.
     */
    private void cropImage(String path, int flag) {
        Intent intent = new Intent(this, IndexCropActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, flag);
    }

    /**
     * 解析图片bitmap上传图片宽高
     */
    public void parseBitmapWidthHeight(Uri uril) {
        Bitmap loadedImage;
        loadedImage = null;
        // Decodes imageUri (the uril parameter is not read), then sets cropWidth and cropHeight to
        // screenWidth; the bitmap is recycled in finally whether or not decoding succeeded.
        try {
            loadedImage = MediaStore.Images.Media
                    .getBitmap(getContentResolver(), imageUri);
            int bitWidth = loadedImage.getWidth();
            int bitHeight = loadedImage.getHeight();
            cropWidth = screenWidth;
            cropHeight = cropWidth;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (loadedImage != null && !loadedImage.isRecycled()) {
                loadedImage.recycle();
                loadedImage = null;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Album picker result: the chosen album is resolved to a path and cropped; a cancel closes
        // this screen.
        if (requestCode == PHOTO_WITH_DATA) {// 相册选完照片后回调

            if (resultCode == RESULT_OK) {
                PhotoAibum paibum = (PhotoAibum) data.getExtras()
                        .getSerializable("aibum");
                imageUri = Uri.parse("file://" + parsePhotoPath(paibum));
                cropImage(parsePhotoPath(paibum), PHOTO_MODIFY_FINISH);
            } else {
                finish();
            }
        } else if (requestCode == CAMERA_WITH_DATA) {// 相机拍完照片后回调

            if (resultCode == RESULT_OK) {
                // The photo is rotated upright and written back over the captured file, so the
                // crop screen reads the corrected image, and tempBmp keeps the rotated bitmap for
                // the filters.
                totalDegree = BitmapUtil.readPictureDegree(imageUri.getPath());
                tempBmp = BitmapUtil.decodeUriAsBitmapFine(imageUri,
                        Bitmap.Config.RGB_565);
                tempBmp = BitmapUtil.rotaingImageView(totalDegree, tempBmp);
                BitmapUtil.saveImageCacheData(tempBmp, new File(
                        imageUri.getPath()));
                cropImage(imageUri.getPath(), CAMERA_MODIFY_FINISH);

            } else {
                finish();
            }
        } else if (requestCode == CAMERA_MODIFY_FINISH) {// 单图裁剪完跳转到书写文字页面

            // A successful crop with data goes to the write screen; without data this screen
            // returns code 1 and closes, and any other result code also closes it.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    lujing = data.getStringExtra("bitmap");
                    LogUtils.i(lujing + "888888888888888888888");
                    Intent intent = new Intent(this,
                            ArticalWriteActivity.class);
                    if (pa != null) {
                        intent.putExtra("from", "indexPhoto");
                    }
                    intent.putExtra("imgFull", lujing);
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {

                    setResult(1);
                    finish();
                }
            } else if (resultCode == 1) {
                finish();
            } else {
                finish();
            }

        } else if (requestCode == PHOTO_MODIFY_FINISH) {// 单图裁剪完跳转到书写文字页面

            // Same handling as the camera crop branch, for photos that came from an album.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    lujing = data.getStringExtra("bitmap");
                    LogUtils.i(finalBmp + "66666666666666666666");
                    Intent intent = new Intent(this,
                            ArticalWriteActivity.class);
                    if (pa != null) {
                        intent.putExtra("from", "indexPhoto");
                    }
                    intent.putExtra("imgFull", lujing);
                    startActivityForResult(intent, FLAG_MODIFY_FINISH);
                } else {

                    setResult(1);
                    finish();
                }
            } else if (resultCode == 1) {
                finish();
            } else {
                finish();
            }

        } else if (requestCode == FLAG_MODIFY_FINISH) {
            // The write screen returning 1 closes this screen too; any other result leaves it
            // open.
            if (resultCode == 1) {
                finish();
            }
        }
    }

    /**
     * Returns the DATA column of the query's first row, or null when the resolver returns no
     * cursor.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String result;
        ContentResolver cr = getContentResolver();
        Cursor cursor = cr.query(contentUri, null, null, null, null);
        if (cursor == null) {
            result = null;
        } else {
            cursor.moveToFirst();
            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            result = cursor.getString(idx);
        }
        return result;
    }

    /**
     * Returns the mini thumbnail of the first selected item, or null when pa is null or nothing is
     * selected.
     */
    private Bitmap parsePhotoData(PhotoAibum pa) {
        Bitmap bit = null;
        if (pa != null) {
            List<PhotoItem> list = pa.getBitList();
            for (PhotoItem photoItem : list) {
                if (photoItem.isSelect()) {
                    bit = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(),
                            photoItem.getPhotoID(),
                            MediaStore.Images.Thumbnails.MINI_KIND, null);
                    break;
                }
            }
        }
        return bit;
    }

    /**
     * Uses only the first selected item and scans every thumbnail row for one whose IMAGE_ID
     * equals its photo ID, returning that thumbnail's DATA path. It returns null when pa is null,
     * nothing is selected or no row matches.
     */
    private String parsePhotoPath(PhotoAibum pa) {
        if (pa != null) {
            List<PhotoItem> list = pa.getBitList();

            final String[] projection = {MediaStore.Images.Thumbnails._ID,
                    MediaStore.Images.Thumbnails.IMAGE_ID, MediaStore.Images.Thumbnails.DATA};
            ContentResolver cr = getContentResolver();
            Cursor cur = cr.query(
                    MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, projection, null, null,
                    null);

            for (PhotoItem photoItem : list) {
                if (photoItem.isSelect()) {
                    // An empty thumbnail table skips the scan, and the break then ends the search
                    // with null.
                    if (cur.moveToFirst()) {
                        int idColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails._ID);
                        int iidColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.IMAGE_ID);
                        int dataColumn = cur.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                        do {
                            int id = cur.getInt(idColumn);
                            int iid = cur.getInt(iidColumn);
                            if (iid == photoItem.getPhotoID()) {
                                String path = cur.getString(dataColumn);
                                return path;
                            }
                        } while (cur.moveToNext());
                    }
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Entry 0 carries a null filter, which processImageTask treats as the untouched image; only it
     * starts marked as selected.
     */
    private void loadFilterData() {
        filterArray.add(new FilterInfo(R.drawable.saturationmodity_filter,
                null, true, "无"));
        filterArray.add(new FilterInfo(R.drawable.autoadjust_filter,
                new AutoAdjustFilter(), false, "增亮"));
        filterArray.add(new FilterInfo(R.drawable.colorquantize_filter,
                new ColorQuantizeFilter(), false, "色调"));
        filterArray.add(new FilterInfo(R.drawable.oldphoto_filter,
                new OldPhotoFilter(), false, "黑白"));
        filterArray.add(new FilterInfo(R.drawable.sepia_filter,
                new SepiaFilter(), false, "褪色"));
        filterArray.add(new FilterInfo(R.drawable.xradiation_filter,
                new XRadiationFilter(), false, "反色"));
    }

    /**
     * Builds an 11-column grid over filterArray. A tap marks that position and starts a fresh
     * processImageTask with the item's filter, so each tap filters tempBmp again rather than the
     * previous result.
     */
    private void LoadImageFilter(Bitmap originBmp) {
        GridView gv = (GridView) findViewById(R.id.gallery);
        final ImageAdapter adapter = new ImageAdapter(this, filterArray,
                originBmp);
        gv.setAdapter(adapter);
        gv.setNumColumns(11);
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                adapter.changeStatus(position);
                adapter.notifyDataSetChanged();
                IImageFilter filter = (IImageFilter) adapter.getItem(position);
                processImageTask task = new processImageTask(
                        IndexCameraActivity.this, filter);
                task.execute();
            }
        });
    }

    /**
     * Applies one filter off the UI thread. The progress bar is shown in onPreExecute and hidden
     * in onPostExecute, and a non-null result updates both the preview and finalBmp.
     */
    public class processImageTask extends AsyncTask<Void, Void, Bitmap> {
        private IImageFilter filter;
        private Activity activity = null;

        public processImageTask(Activity activity, IImageFilter filter) {
            this.filter = filter;
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public Bitmap doInBackground(Void... params) {
            // Reads tempBmp when the task runs; a null filter returns it unchanged, so choosing
            // entry 0 restores the unfiltered photo.
            Bitmap originImage = tempBmp;
            Bitmap finalImage = null;
            Image srcImg = null;

            try {
                if (filter == null) {
                    finalImage = originImage;
                } else {
                    srcImg = new Image(originImage);
                    srcImg = filter.process(srcImg);
                    srcImg.copyPixelsFromBuffer();
                    finalImage = srcImg.getImage();
                }
            } catch (Exception e) {
                if (srcImg != null && srcImg.destImage.isRecycled()) {
                    srcImg.destImage.recycle();
                    srcImg.destImage = null;
                    System.gc();
                }
            } finally {
                if (srcImg != null && srcImg.image.isRecycled()) {
                    srcImg.image.recycle();
                    srcImg.image = null;
                    System.gc();
                }
            }

            return finalImage;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            // Only a non-null result replaces the preview and becomes what the right button saves.
            if (result != null) {
                super.onPostExecute(result);
                cropimage_filter_show_iv.setImageBitmap(result);
                finalBmp = result;
            }
            // Hidden whether or not a result arrived, so a failed filter does not leave the
            // spinner showing.
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
