package com.zalnelix.phone.android.makeupsecond.util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static boolean copyFile(File src, File dest) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			Logger.e("复制文件失败: " + src + " -> " + dest, e);
			return false;
		} finally {
			closeSilently(in);
			closeSilently(out);
		}
	}

	public static void closeSilently(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException e) {
			// 忽略
		}
	}

	/**
	 * 目录（含子目录）的大小，单位MB
	 */
	public static double getDirSize(File dir) {
		return sizeOf(dir) / 1024.0 / 1024.0;
	}

	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * 删除目录下的所有文件和子目录，目录本身保留；全部删掉时返回true
	 */
	public static boolean delAllFile(String path) {
		File dir = new File(path);
		if (!dir.exists() || !dir.isDirectory()) {
			return false;
		}
		boolean ok = true;
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					ok &= delAllFile(child.getAbsolutePath());
				}
				ok &= child.delete();
			}
		}
		return ok;
	}
}
