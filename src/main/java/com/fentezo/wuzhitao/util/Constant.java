/*
 * Holds the cache directory on external storage and the sort keys used for goods queries.
 */
package com.fentezo.wuzhitao.util;

import android.os.Environment;

/**
 * 常量
 */
public class Constant {

	/** 图片和下载文件的缓存目录 */
	public static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/wuzhitao/";

	/** 淘宝客商品的排序方式 */
	public static final String default_sort = "default";
	/**
	 * Each key is passed as text; default_sort uses the value "default" while the others equal
	 * their own names.
	 */
	public static final String credit_desc = "credit_desc";
	public static final String price_asc = "price_asc";
	public static final String price_desc = "price_desc";
	public static final String commissionVolume_desc = "commissionVolume_desc";
}
