package com.zalnelix.phone.android.makeupsecond.util;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.Set;

/**
 * 头像裁剪完成后的处理
 */
public class ChooseAndCropImage {

	/** 裁剪界面的请求码 */
	public static final int FLAG_MODIFY_FINISH = 3024;

	/**
	 * 裁剪界面返回时（结果的"path"为裁好的图片），把图片显示到views中的ImageView上并返回该文件；
	 * 其他请求码或没有图片时返回null
	 */
	public static File modifyFinishHandle(int requestCode, Intent data, Set<View> views) {
		if (requestCode != FLAG_MODIFY_FINISH || data == null) {
			return null;
		}
		String path = data.getStringExtra("path");
		if (path == null || path.length() == 0) {
			return null;
		}
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null && views != null) {
			for (View view : views) {
				if (view instanceof ImageView) {
					((ImageView) view).setImageBitmap(bitmap);
				}
			}
		}
		return file;
	}
}
