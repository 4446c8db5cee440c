/*
 * Holds one points record with every field as a String: how the points were gained, a description
 * of that, the amount and the time.
 */
package com.fentezo.wuzhitao.model;

/**
 * 积分记录
 */
public class MyPoint {

	private String id;
	private String imei;
	private String gainway;
	private String gainwaydes;
	/**
	 * The amount is text; parse it before adding records together.
	 */
	private String point;
	private String gaintime;

	public void setId(String id) {
		this.id = id;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setGainway(String gainway) {
		this.gainway = gainway;
	}

	public String getGainwaydes() {
		return gainwaydes;
	}

	public void setGainwaydes(String gainwaydes) {
		this.gainwaydes = gainwaydes;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}

	public String getGaintime() {
		return gaintime;
	}

	public void setGaintime(String gaintime) {
		this.gaintime = gaintime;
	}
}
