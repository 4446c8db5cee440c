/*
 * Pairs a page of cash-back records with the total count; getReturns returns the list itself,
 * which starts empty, so records are added through it.
 */
package com.fentezo.wuzhitao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 返现记录列表及总条数
 */
public class ReturnRecord {

	private int totalcount;

	private List<MyRetrun> returns = new ArrayList<MyRetrun>();

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public List<MyRetrun> getReturns() {
		return returns;
	}
}
