/*
 * Writes a bitmap as PNG into a directory, creating the directory when needed; a null bitmap
 * writes nothing, and I/O errors are only printed.
 */
package com.fentezo.wuzhitao.util;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 把图片保存到缓存目录
 */
public class SaveFile {

	public static void saveFile(String dir, String name, Bitmap bitmap) {
		if (bitmap == null) {
			return;
		}
		File folder = new File(dir);
		// The result of mkdirs is ignored; if the directory cannot be made, createTempFile throws
		// and the error is printed.
		folder.mkdirs();
		try {
			// 先写临时文件再改名,读缓存的地方只会看到写完的图片
			File temp = File.createTempFile(name, ".tmp", folder);
			FileOutputStream out = new FileOutputStream(temp);
			// PNG is lossless, so the quality argument 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			temp.renameTo(new File(folder, name));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
