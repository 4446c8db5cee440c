/*
 * Pairs a page of exchange records with the total count; getDetails returns the list itself, which
 * starts empty, so records are added through it.
 */
package com.fentezo.wuzhitao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 兑换记录列表及总条数
 */
public class ExChangeList {

	private int totalcount;

	private List<ExchangeDetail> details = new ArrayList<ExchangeDetail>();

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public List<ExchangeDetail> getDetails() {
		return details;
	}
}
