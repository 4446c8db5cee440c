/*
 * Holds a category's id, cid and name, exposed through getters only.
 */
package com.fentezo.wuzhitao.model;

/**
 * 淘宝商品类别
 */
public class TaoBaoCategory {

	private String id;
	private String cid;
	private String name;

	public String getId() {
		return id;
	}

	public String getCid() {
		return cid;
	}

	public String getName() {
		return name;
	}
}
