/*
 * Holds one cash-back record with every field kept as a String; MyReturnAdapter reads the title,
 * date and returned amount from it for each row.
 */
package com.fentezo.wuzhitao.model;

/**
 * 返现记录
 */
public class MyRetrun {

	private String id;
	private String tradeid;
	private String numid;
	/**
	 * MyReturnAdapter shows this after a yuan sign exactly as stored, so nothing here formats or
	 * rounds it.
	 */
	private String turnbackmoney;
	private String giftamount;
	private String title;
	private String date;

	public void setId(String id) {
		this.id = id;
	}

	public void setTradeid(String tradeid) {
		this.tradeid = tradeid;
	}

	public void setNumid(String numid) {
		this.numid = numid;
	}

	public String getTurnbackmoney() {
		return turnbackmoney;
	}

	public void setTurnbackmoney(String turnbackmoney) {
		this.turnbackmoney = turnbackmoney;
	}

	public void setGiftamount(String giftamount) {
		this.giftamount = giftamount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
