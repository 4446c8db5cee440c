/*
 * Downloads and decodes an image on the calling thread, saves a PNG copy under Constant.PATH with
 * a file name made from the URL by Util.bitmapname, and returns the bitmap, or null on any
 * exception.
 */
package com.fentezo.wuzhitao.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.fentezo.wuzhitao.util.Constant;
import com.fentezo.wuzhitao.util.SaveFile;
import com.fentezo.wuzhitao.util.Util;

import java.io.InputStream;
import java.net.URL;

/**
 * 下载图片并保存到缓存目录
 */
public class PictureNetWork {

	/**
	 * @return 下载的图片,失败时返回null
	 */
	public static Bitmap loadImg(String url) {
		try {
			InputStream is = new URL(url).openStream();
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			// SaveFile returns at once for a null bitmap, so an undecodable image comes back as
			// null with no file written.
			SaveFile.saveFile(Constant.PATH, Util.bitmapname(url), bitmap);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
