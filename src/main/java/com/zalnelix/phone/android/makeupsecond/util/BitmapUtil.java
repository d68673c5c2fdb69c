package com.zalnelix.phone.android.makeupsecond.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BitmapUtil {

	/**
	 * 以RGB_565读取资源图片
	 */
	public static SoftReference<Bitmap> readBitMap(Context context, int resId) {
		return readBitMap(context, resId, Bitmap.Config.RGB_565);
	}

	/**
	 * 以ARGB_8888读取资源图片
	 */
	public static SoftReference<Bitmap> readBitMapHigh(Context context, int resId) {
		return readBitMap(context, resId, Bitmap.Config.ARGB_8888);
	}

	private static SoftReference<Bitmap> readBitMap(Context context, int resId, Bitmap.Config config) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = config;
		return new SoftReference<Bitmap>(BitmapFactory.decodeResource(context.getResources(), resId, opt));
	}

	/**
	 * 按原尺寸解码文件，解不出或内存不足时返回null
	 */
	public static Bitmap decodeBitmapFine(String path, Bitmap.Config config) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = config;
		try {
			return BitmapFactory.decodeFile(path, opt);
		} catch (OutOfMemoryError e) {
			Logger.e("解码图片内存不足, path=" + path, e);
			return null;
		}
	}

	public static Bitmap decodeUriAsBitmapFine(Uri uri, Bitmap.Config config) {
		return decodeBitmapFine(uri.getPath(), config);
	}

	/**
	 * 按目标宽高取2的幂的缩小倍数解码
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight, Bitmap.Config config) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opt);
		int sampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			while (opt.outWidth / (sampleSize * 2) >= reqWidth && opt.outHeight / (sampleSize * 2) >= reqHeight) {
				sampleSize *= 2;
			}
		}
		opt.inJustDecodeBounds = false;
		opt.inSampleSize = sampleSize;
		opt.inPreferredConfig = config;
		return BitmapFactory.decodeFile(path, opt);
	}

	/**
	 * 读取照片EXIF中的旋转角度
	 */
	public static int readPictureDegree(String path) {
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			Logger.e("读取EXIF失败, path=" + path, e);
			return 0;
		}
	}

	/**
	 * 旋转图片，角度为0时原样返回
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (angle == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/**
	 * 保存图片到文件：.png为PNG，其他为JPEG
	 */
	public static void saveImageCacheData(Bitmap bitmap, File file) {
		if (bitmap == null || file == null) {
			return;
		}
		Bitmap.CompressFormat format = file.getName().toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(format, 100, out);
		} catch (IOException e) {
			Logger.e("保存图片失败, file=" + file, e);
		} finally {
			FileUtil.closeSilently(out);
		}
	}

	/**
	 * 把文本中的表情代码换成&lt;img src="资源id"&gt;，交给Html.fromHtml和ImageGetter显示；不认识的代码原样保留
	 */
	public static String replaceFaceImg(Context context, String content, String regex) {
		if (content == null) {
			return null;
		}
		Matcher m = Pattern.compile(regex).matcher(content);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int resId = Expressions.getResId(m.group());
			String replacement = resId != 0 ? "<img src=\"" + resId + "\"/>" : m.group();
			m.appendReplacement(sb, Matcher.quoteReplacement(replacement));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/**
	 * Html的ImageGetter用：source是replaceFaceImg写入的资源id，按图片原尺寸返回；不是数字或没有这个资源时返回null
	 */
	public static Drawable getFaceDrawable(Context context, String source) {
		Drawable drawable;
		try {
			drawable = context.getResources().getDrawable(Integer.parseInt(source));
		} catch (NumberFormatException e) {
			return null;
		} catch (Resources.NotFoundException e) {
			return null;
		}
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		return drawable;
	}
}
