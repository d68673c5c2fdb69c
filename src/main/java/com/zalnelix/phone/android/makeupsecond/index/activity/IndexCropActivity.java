package com.zalnelix.phone.android.makeupsecond.index.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.activity.BaseActivity;
import com.zalnelix.phone.android.makeupsecond.util.BitmapUtil;
import com.zalnelix.phone.android.makeupsecond.view.CropCanvas;

import java.io.File;

/**
 * 发文裁剪：裁剪"path"中的图片，保存后把文件路径放在"bitmap"里以RESULT_OK返回
 */
public class IndexCropActivity extends BaseActivity {

	@ViewInject(R.id.crop_canvas)
	CropCanvas crop_canvas;
	String path;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.index_crop_layout);
		ViewUtils.inject(this);
		getIntentInfo();
		initTitleBackView();
		setTitle("裁剪图片");
		setTitleRightBtn("完成", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bitmap bitmap = crop_canvas.getSubsetBitmap();
				if (bitmap == null) {
					return;
				}
				File file = new File(getCacheDir(), System.currentTimeMillis() + ".png");
				BitmapUtil.saveImageCacheData(bitmap, file);
				Intent intent = new Intent();
				intent.putExtra("bitmap", file.getAbsolutePath());
				setResult(RESULT_OK, intent);
				finish();
			}
		});
		initCrop();
	}

	public void getIntentInfo() {
		try {
			path = getIntent().getStringExtra("path");
		} catch (Exception e) {
		}
	}

	public void initCrop() {
		Bitmap bitmap = null;
		if (path != null) {
			bitmap = BitmapUtil.decodeSampledBitmapFromFile(path, screenWidth, screenWidth, Bitmap.Config.RGB_565);
		}
		if (bitmap == null) {
			toastShort("图片没找到");
			finish();
			return;
		}
		crop_canvas.setBitmap(bitmap);
	}
}
