/*
 * Pairs a picture URL with a TaoBaoGoods item for one image in a waterfall layout.
 */
package com.fentezo.wuzhitao.model;

/**
 * 瀑布流中一张图片的信息
 */
public class FlowTag {

	private TaoBaoGoods item;
	private String picUrl;

	public TaoBaoGoods getItem() {
		return item;
	}

	public void setItem(TaoBaoGoods item) {
		this.item = item;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
}
