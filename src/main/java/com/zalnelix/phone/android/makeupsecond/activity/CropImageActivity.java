/*
 * Loads the image file named by the "path" extra into a CropCanvas. On save it writes the selected
 * region as a PNG in the cache directory and returns that file's path under "path" with RESULT_OK.
 * Cancel or back leaves the result unset, which the caller receives as RESULT_CANCELED.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.view.CropCanvas;

import java.io.File;

/**
 * 头像裁剪：裁剪"path"中的图片，保存后把文件路径放在"path"里以RESULT_OK返回
 */
public class CropImageActivity extends BaseActivity {

	@ViewInject(R.id.gl_modify_avatar_image)
	CropCanvas gl_modify_avatar_image;
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.makeup_activity_photo_modify_avatar);
		ViewUtils.inject(this);
		getIntentInfo();
		initCrop();
	}

	public void getIntentInfo() {
		try {
			// A missing extra leaves path null, which initCrop treats like an unreadable file.
			path = getIntent().getStringExtra("path");
		} catch (Exception e) {
		}
	}

	public void initCrop() {
		Bitmap bitmap = null;
		if (path != null) {
			// screenWidth is passed as both target width and height, and RGB_565 stores two bytes
			// per pixel instead of four.
			bitmap = BitmapUtil.decodeSampledBitmapFromFile(path, screenWidth, screenWidth, Bitmap.Config.RGB_565);
		}
		if (bitmap == null) {
			toastShort("图片没找到");
			finish();
			// The return keeps setBitmap from running with a null bitmap after finish was
			// requested.
			return;
		}
		gl_modify_avatar_image.setBitmap(bitmap);
	}

	@OnClick(R.id.btn_modify_avatar_cancel)
	public void cancelClick(View view) {
		finish();
	}

	@OnClick(R.id.btn_modify_avatar_save)
	public void saveClick(View view) {
		Bitmap bitmap = gl_modify_avatar_image.getSubsetBitmap();
		if (bitmap == null) {
			return;
		}
		// The current time in milliseconds names the file, so each save makes a new file rather
		// than overwriting the previous one.
		File file = new File(getCacheDir(), System.currentTimeMillis() + ".png");
		BitmapUtil.saveImageCacheData(bitmap, file);
		Intent intent = new Intent();
		intent.putExtra("path", file.getAbsolutePath());
		setResult(RESULT_OK, intent);
		finish();
	}
}
