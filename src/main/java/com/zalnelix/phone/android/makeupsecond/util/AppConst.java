package com.zalnelix.phone.android.makeupsecond.util;

import android.os.Environment;

public interface AppConst {

	/** 保存图片的目录，以分隔符结尾 */
	String PHOTO_SAVE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/makeup/photo/";
}
