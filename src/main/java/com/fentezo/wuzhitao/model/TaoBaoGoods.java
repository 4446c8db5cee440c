/*
 * Holds one goods item with field names in underscore form and every value as a String. Being
 * Serializable lets it travel in an Intent extra or Bundle. WuZhiTaoDao saves and restores its id,
 * title, picture, price, link and flag as a favourite; the other fields are not stored there.
 */
package com.fentezo.wuzhitao.model;

import java.io.Serializable;

/**
 * 淘宝客商品,字段名与淘宝开放平台返回的一致
 */
public class TaoBaoGoods implements Serializable {

	/**
	 * Changing this value makes previously serialized forms of the class fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	private String num_iid;
	private String title;
	private String pic_url;
	private String price;
	private String click_url;
	private String commission;
	private String seller_credit_score;
	private String item_location;
	private String volume;
	/**
	 * Filled by WuZhiTaoDao from the saved favourite row, where "0" means it was saved from the
	 * search list and "1" from the goods page.
	 */
	private String flag;

	public String getNum_iid() {
		return num_iid;
	}

	public void setNum_iid(String num_iid) {
		this.num_iid = num_iid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPic_url() {
		return pic_url;
	}

	public void setPic_url(String pic_url) {
		this.pic_url = pic_url;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getClick_url() {
		return click_url;
	}

	public void setClick_url(String click_url) {
		this.click_url = click_url;
	}

	public void setCommission(String commission) {
		this.commission = commission;
	}

	public String getSeller_credit_score() {
		return seller_credit_score;
	}

	public String getItem_location() {
		return item_location;
	}

	public String getVolume() {
		return volume;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}
}
