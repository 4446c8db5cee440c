/*
 * Holds one gift exchange record with every field kept as a String, including the points used, the
 * gift details, the time and the success value.
 */
package com.fentezo.wuzhitao.model;

/**
 * 礼品兑换记录
 */
public class ExchangeDetail {

	private String id;
	private String imei;
	/**
	 * Kept as text, so any sum of points over several records needs parsing first.
	 */
	private String usedPoints;
	private String giftName;
	private String giftImg;
	private String giftDes;
	private String time;
	/**
	 * Stored as a String, not a boolean, exactly as it is set.
	 */
	private String isSuccessed;

	public void setId(String id) {
		this.id = id;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getUsedPoints() {
		return usedPoints;
	}

	public void setUsedPoints(String usedPoints) {
		this.usedPoints = usedPoints;
	}

	public String getGiftName() {
		return giftName;
	}

	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}

	public void setGiftImg(String giftImg) {
		this.giftImg = giftImg;
	}

	public void setGiftDes(String giftDes) {
		this.giftDes = giftDes;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setIsSuccessed(String isSuccessed) {
		this.isSuccessed = isSuccessed;
	}
}
