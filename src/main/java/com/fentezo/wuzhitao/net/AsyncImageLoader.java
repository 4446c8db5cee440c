/*
 * Returns a cached bitmap for a URL at once while its soft reference still holds one, and
 * otherwise returns null and starts a thread that downloads and decodes the image. A decoded
 * bitmap is posted through the Handler, which caches it and calls the callback on the thread whose
 * Looper the loader was created on. The Handler takes the creating thread's Looper, so the loader
 * must be built on a thread that has one, such as the UI thread.
 */
package com.fentezo.wuzhitao.net;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;

/**
 * 异步加载图片,加载过的图片保存在内存中
 */
public class AsyncImageLoader {

	private HashMap<String, SoftReference<Bitmap>> imageCache = new HashMap<String, SoftReference<Bitmap>>();

	private Handler handler = new Handler();

	/**
	 * 已加载过的图片直接返回;否则在后台加载,加载成功后在UI线程回调,并返回null
	 */
	public Bitmap loadDrawable(final String imageUrl, final ImageCallback callback) {
		SoftReference<Bitmap> reference = imageCache.get(imageUrl);
		// The garbage collector may clear soft references under memory pressure; the image is then
		// downloaded again.
		if (reference != null && reference.get() != null) {
			return reference.get();
		}
		// Each call for an uncached URL starts its own thread, so repeated calls before the first
		// finishes download the same image more than once.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream is = new URL(imageUrl).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(is);
					is.close();
					// When decoding yields null, nothing is cached and the callback is never
					// called, leaving the caller with only the null returned below.
					if (bitmap != null) {
						handler.post(new Runnable() {
							public void run() {
								imageCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
								callback.imageLoaded(bitmap);
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		return null;
	}

	public interface ImageCallback {
		void imageLoaded(Bitmap imageDrawable);
	}
}
