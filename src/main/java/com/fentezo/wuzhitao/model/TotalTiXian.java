/*
 * Pairs a page of withdrawal records with the total count, named total here rather than totalcount
 * as in the other list types.
 */
package com.fentezo.wuzhitao.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 提现记录列表及总条数
 */
public class TotalTiXian {

	private int total;

	private List<TiXian> tiXians = new ArrayList<TiXian>();

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public List<TiXian> getTiXians() {
		return tiXians;
	}
}
