/*
 * Holds one advertisement's image path, target URL and a sort value, exposed through getters with
 * no setter or constructor assigning them.
 */
package com.fentezo.wuzhitao.model;

/**
 * 广告
 */
public class AD {

	private String imgPath;
	private String adUrl;
	private String adUrlSort;

	public String getImgPath() {
		return imgPath;
	}

	public String getAdUrl() {
		return adUrl;
	}

	public String getAdUrlSort() {
		return adUrlSort;
	}
}
