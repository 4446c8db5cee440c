/*
 * Shows a welcome screen and copies any sign-in values carried on the launching URI into the
 * application singleton. It then fetches a version reply and an ad reply on a background thread
 * and passes both to the main screen as extras before closing itself.
 */
package com.galderel.taobao.activitys.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.net.HttpConnectionUtil;

/**
 * 欢迎页：获取版本信息和广告后进入主界面;也接收淘宝登录的回调
 */
public class WelcomeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.welcome);
		// 淘宝登录回调,保存授权信息,主界面打开返现页登录
		Uri data = getIntent().getData();
		// Only a URI launch carries data, and a plain launcher start skips this block. A missing
		// query parameter is stored as whatever getQueryParameter returns for it.
		if (data != null) {
			MyApplication.getInstance().setAccessToken(data.getQueryParameter("access_token"));
			MyApplication.getInstance().setTaoBaoUserId(data.getQueryParameter("taobao_user_id"));
			MyApplication.getInstance().setTaoBaoUserNick(data.getQueryParameter("taobao_user_nick"));
			MyApplication.getInstance().setMobileToken(data.getQueryParameter("mobile_token"));
			MyApplication.getInstance().setFlag("0");
		}
		// The two requests run one after the other off the UI thread, and the main screen starts
		// only once both have returned. The activity start goes through runOnUiThread, and finish
		// takes the welcome page off the back stack.
		new Thread() {
			public void run() {
				final String version = HttpConnectionUtil.getJson("http://www.shop.example/mobilebase/Softversion_visit.action?name=5zhitao_android_01", null);
				final String ad = HttpConnectionUtil.getJson("http://www.store.example/mobilebase/Advertisement_getAdvertisementlist.action", null);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
						intent.putExtra("Version", version);
						intent.putExtra("AD", ad);
						startActivity(intent);
						finish();
					}
				});
			}
		}.start();
	}
}
