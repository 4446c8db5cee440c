/*
 * Keeps the running Application in a static field set in onCreate, and stores each user field as a
 * string in one private SharedPreferences file. Values are read with an empty-string default and
 * written with a blocking commit. Activities that register through addActivity are finished
 * together by exit. getInstance returns null until onCreate has run, and every getter and setter
 * needs the preferences object created there.
 */
package com.fentezo.wuzhitao.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.LinkedList;
import java.util.List;

/**
 * 全局应用：保存用户信息(本地持久化)并管理打开的Activity
 */
public class MyApplication extends Application {

	private static MyApplication instance;

	private SharedPreferences preferences;

	/**
	 * Registered activities in order; within this class only exit removes them, and the same
	 * activity can be added twice.
	 */
	private List<Activity> activities = new LinkedList<Activity>();

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		preferences = getSharedPreferences("wuzhitao", Context.MODE_PRIVATE);
	}

	public static MyApplication getInstance() {
		return instance;
	}

	/**
	 * A key that was never written reads as an empty string, not null, so an unset value cannot be
	 * told apart from one saved as "".
	 */
	private String get(String key) {
		return preferences.getString(key, "");
	}

	private void set(String key, String value) {
		// commit writes to storage before returning, so a value set here can be read back at once,
		// but the calling thread waits for the write.
		preferences.edit().putString(key, value).commit();
	}

	/** 加入activity管理 */
	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** 关闭所有管理中的activity */
	public void exit() {
		for (Activity activity : activities) {
			// finish is called on each entry, once per time it was added; clearing afterwards
			// stops a later exit from finishing the same activities again.
			activity.finish();
		}
		activities.clear();
	}

	/** 每消费一元赠送的积分 */
	public String getJifen() {
		// A fixed value, not read from the preferences.
		return "1";
	}

	public String getIMEI() {
		return get("IMEI");
	}

	public void setIMEI(String imei) {
		set("IMEI", imei);
	}

	public String getToken() {
		return get("Token");
	}

	public void setToken(String token) {
		set("Token", token);
	}

	public String getUserName() {
		return get("UserName");
	}

	public void setUserName(String userName) {
		set("UserName", userName);
	}

	public String getAction() {
		return get("Action");
	}

	public void setAction(String action) {
		set("Action", action);
	}

	public String getFlag() {
		return get("Flag");
	}

	public void setFlag(String flag) {
		set("Flag", flag);
	}

	public String getAccessToken() {
		return get("AccessToken");
	}

	public void setAccessToken(String accessToken) {
		set("AccessToken", accessToken);
	}

	public String getTaoBaoUserId() {
		return get("TaoBaoUserId");
	}

	public void setTaoBaoUserId(String taoBaoUserId) {
		set("TaoBaoUserId", taoBaoUserId);
	}

	public String getTaoBaoUserNick() {
		return get("TaoBaoUserNick");
	}

	public void setTaoBaoUserNick(String taoBaoUserNick) {
		set("TaoBaoUserNick", taoBaoUserNick);
	}

	public String getMobileToken() {
		return get("MobileToken");
	}

	public void setMobileToken(String mobileToken) {
		set("MobileToken", mobileToken);
	}

	public String getProvince() {
		return get("Province");
	}

	public String getCity() {
		return get("City");
	}

	public String getArea() {
		return get("Area");
	}

	/** 签到提示层是否已看过 */
	public boolean isQiandaoAlertSeen() {
		// Defaults to false, so on first run the hint counts as unseen until the setter stores
		// true.
		return preferences.getBoolean("XXX", false);
	}

	public void setQiandaoAlertSeen(boolean seen) {
		preferences.edit().putBoolean("XXX", seen).commit();
	}

	/** 商品页提示层是否已看过 */
	public boolean isGoodsAlertSeen() {
		return preferences.getBoolean("YYY", false);
	}

	public void setGoodsAlertSeen(boolean seen) {
		preferences.edit().putBoolean("YYY", seen).commit();
	}
}
