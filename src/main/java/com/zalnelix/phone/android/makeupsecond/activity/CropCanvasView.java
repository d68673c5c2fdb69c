/*
 * Lets the user pick part of a bitmap and returns that part to the calling activity. onCreate
 * binds the CropCanvas, reads the incoming bitmap from the "data" extra and gives it to the
 * canvas. If no bitmap is given, a bundled drawable is used instead. Save returns the canvas's
 * subset bitmap under the same "data" key with RESULT_OK, while cancel finishes without setting a
 * result.
 */
package com.zalnelix.phone.android.makeupsecond.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalnelix.phone.android.makeup.R;
import com.zalnelix.phone.android.makeupsecond.view.CropCanvas;

/**
 * 剪切界面
 */
public class CropCanvasView extends BaseActivity {
	
	@ViewInject(R.id.gl_modify_avatar_image) CropCanvas gl_modify_avatar_image;
	Bitmap inBitmap = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_canvas);
		// Must precede initCrop, which calls into the injected canvas field; getIntentInfo must
		// also run first because initCrop reads inBitmap.
		ViewUtils.inject(this);
		getIntentInfo();
		initCrop();
	}
	
	/**
	 * 初始化
	 */
	public void initCrop(){
		Bitmap bitmap = inBitmap != null ? inBitmap : BitmapFactory.decodeResource(getResources(), R.drawable.icon);
		gl_modify_avatar_image.setBitmap(bitmap);
	}
	
	/**
	 * 获取传递进来的bitmap
	 */
	public void getIntentInfo(){
		// Any failure reading the extra is swallowed, which leaves inBitmap null so initCrop falls
		// back to the drawable.
		try {
			inBitmap = getIntent().getParcelableExtra("data");
		} catch (Exception e) {
		}
	}
	
	@OnClick(R.id.btn_modify_avatar_cancel)
	public void cancelClick(View view){
		finish();
	}
	
	@OnClick(R.id.btn_modify_avatar_save)
	public void saveClick(View view){
		Intent intent = new Intent();
		intent.putExtra("data", gl_modify_avatar_image.getSubsetBitmap());
		setResult(RESULT_OK,intent);
		finish();
	}
}
