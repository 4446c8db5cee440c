/*
 * Static helpers for images and files: a cache file name derived from an image URL, decoding a
 * file into a bitmap, clipping a bitmap to rounded corners, and deleting a directory tree depth
 * first.
 */
package com.fentezo.wuzhitao.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;

/**
 * 图片和文件的工具方法
 */
public class Util {

	/** 由图片地址得到缓存文件名 */
	public static String bitmapname(String url) {
		return url.replaceAll("[^\\w.]", "_");
	}

	public static Bitmap getBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 圆角图片 */
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		paint.setAntiAlias(true);
		// The rounded rectangle is drawn first as a mask; SRC_IN then keeps only the bitmap's
		// pixels inside it, leaving the corners transparent in the ARGB_8888 output.
		canvas.drawRoundRect(new RectF(rect), roundPx, roundPx, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** 删除目录下的文件和目录本身 */
	public static void deletefile(File file) {
		// listFiles returns null for a plain file or an unreadable directory, so the recursion
		// stops there and only delete runs.
		File[] files = file.listFiles();
		if (files != null) {
			for (File child : files) {
				deletefile(child);
			}
		}
		// Children go first because delete fails on a non-empty directory; its result is ignored.
		file.delete();
	}
}
