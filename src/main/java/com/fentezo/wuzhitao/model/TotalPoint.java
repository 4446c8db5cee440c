/*
 * Pairs a page of points records with the total count; getMyPoints returns the list itself, which
 * starts empty, so records are added through it.
 */
package com.fentezo.wuzhitao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 积分记录列表及总条数
 */
public class TotalPoint {

	private int totalcount;

	private List<MyPoint> myPoints = new ArrayList<MyPoint>();

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public List<MyPoint> getMyPoints() {
		return myPoints;
	}
}
