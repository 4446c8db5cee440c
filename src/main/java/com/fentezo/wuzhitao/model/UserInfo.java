/*
 * Holds a user's account balance and points as strings; the balance can be set but has no getter
 * here.
 */
package com.fentezo.wuzhitao.model;

/**
 * 用户信息
 */
public class UserInfo {

	private String accountbalance;
	private String point;

	public void setAccountbalance(String accountbalance) {
		this.accountbalance = accountbalance;
	}

	public String getPoint() {
		return point;
	}

	public void setPoint(String point) {
		this.point = point;
	}
}
