package com.galderel.taobao.activitys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.fentezo.wuzhitao.app.MyApplication;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Signing in with a Taobao account from the 返现 tab. */
public class TaobaoLoginTest extends AppTest {

	/** What the browser does: the sign-in page, the form sent with the nick, the redirect followed. */
	static Intent signIn(Intent page, String nick) throws Exception {
		HttpURLConnection form = (HttpURLConnection) new URL(page.getDataString() + "&nick=" + URLEncoder.encode(nick, "UTF-8")).openConnection();
		form.setInstanceFollowRedirects(false);
		assertEquals(302, form.getResponseCode());
		Intent callback = new Intent(Intent.ACTION_VIEW, Uri.parse(form.getHeaderField("Location")));
		assertEquals(WelcomeActivity.class.getName(), app().getPackageManager().resolveActivity(callback, 0).activityInfo.name);
		return callback.setClass(app(), WelcomeActivity.class);
	}

	@Test
	public void theCallbackBringsTheAppBackLoggedInOnTheReturnTab() throws Exception {
		MainActivity main = start();
		MyAccount account = AccountTest.account(main);
		click(account, R.id.login);
		Login login = open(nextStarted());
		click(login, R.id.taobaologin);
		Intent page = nextStarted();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().startsWith("http://oauth.taobao.example/authorize?"));
		assertTrue(login.isFinishing() && main.isFinishing());

		Robolectric.buildActivity(WelcomeActivity.class, signIn(page, "淘宝小二")).setup();
		assertEquals("淘宝小二", MyApplication.getInstance().getTaoBaoUserNick());
		MainActivity back = open(nextStarted());
		assertEquals(MainActivity.TAB_RETURN, back.vTabHost.getCurrentTabTag());
		MyAccount returned = (MyAccount) back.getLocalActivityManager().getCurrentActivity();
		waitUntil(() -> "淘宝小二".equals(AccountTest.shown(returned, R.id.usercount)));
		assertEquals("0.0", AccountTest.shown(returned, R.id.yupoint));
		// WelcomeActivity hands Flag "0" to MainActivity, which hands "1" to MyAccount, which uses it up.
		assertEquals("", MyApplication.getInstance().getFlag());
		assertEquals("com.action.taobao", MyApplication.getInstance().getAction());

		// The next start opens 首页 and logs in again with the stored token.
		String token = MyApplication.getInstance().getToken();
		MainActivity next = start();
		assertEquals(MainActivity.TAB_HOME, next.vTabHost.getCurrentTabTag());
		MyAccount again = AccountTest.account(next);
		waitUntil(() -> "淘宝小二".equals(AccountTest.shown(again, R.id.usercount)) && !token.equals(MyApplication.getInstance().getToken()));
	}
}
