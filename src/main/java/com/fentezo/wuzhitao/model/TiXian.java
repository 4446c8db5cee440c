/*
 * Holds one withdrawal record as strings: date, account email, status and amount, with id and
 * email settable but not read back here.
 */
package com.fentezo.wuzhitao.model;

/**
 * 提现记录
 */
public class TiXian {

	private String id;
	private String date;
	private String email;
	/**
	 * Stored as text exactly as received; nothing here maps it to a readable status.
	 */
	private String status;
	private String money;

	public void setId(String id) {
		this.id = id;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}
}
