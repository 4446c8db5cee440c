/*
 * Drives login, registration, daily sign-in, logout and automatic login through the app's real
 * screens, starting them as the launcher would, against the test HTTP server that AppTest sets as
 * proxy. Helpers open the 返现 tab, fill in and read views, and log in. Replies reach the main
 * looper from the app's threads, so each test waits on toasts or shown text before it checks
 * anything. The application singleton is read directly to check the stored IMEI and token.
 */
package com.galderel.taobao.activitys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.fentezo.wuzhitao.app.MyApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, register and my account, from the app's start. */
public class AccountTest extends AppTest {

	/** Opens the 返现 tab of a freshly started app. */
	static MyAccount account(MainActivity main) {
		// The tab runs inside MainActivity's local activity manager, so its current activity is
		// the tab just clicked.
		click(main, R.id.return_money);
		return (MyAccount) main.getLocalActivityManager().getCurrentActivity();
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	static String shown(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	static boolean visible(Activity activity, int id) {
		return activity.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/** Logs in from the 返现 tab's 登录 button and waits until the tab shows the user. */
	static MyAccount loggedIn(String name, String password) throws Exception {
		// Starts a fresh app, so the account tab returned belongs to a new MainActivity.
		MyAccount account = account(start());
		click(account, R.id.login);
		Login login = open(nextStarted());
		type(login, R.id.username, name);
		type(login, R.id.pwd, password);
		click(login, R.id.login);
		// Only the user name shown in the tab signals that the login reply was handled.
		waitUntil(() -> name.equals(shown(account, R.id.usercount)));
		return account;
	}

	@Test
	public void loginChecksThePasswordAndShowsTheUserAndPoints() throws Exception {
		MyAccount account = account(start());
		assertTrue(visible(account, R.id.login));
		// When logged out, only the login button shows, and the sign-in and logout buttons stay
		// hidden.
		assertFalse(visible(account, R.id.loginon) || visible(account, R.id.loginout));
		click(account, R.id.login);
		Login login = open(nextStarted());
		// Each click reports one problem, in this order: empty name, then empty password, then the
		// server's refusal.
		click(login, R.id.login);
		waitForToast("账号不能为空!");
		type(login, R.id.username, "wuzhitao");
		click(login, R.id.login);
		waitForToast("密码不能为空!");
		type(login, R.id.pwd, "654321");
		click(login, R.id.login);
		waitForToast("账号或者密码错误!");
		// A refused login leaves the IMEI empty, while the accepted login below stores the value
		// the server sends back.
		assertEquals("", MyApplication.getInstance().getIMEI());

		type(login, R.id.pwd, "123456");
		click(login, R.id.login);
		waitUntil(() -> login.isFinishing() && "476.0".equals(shown(account, R.id.yupoint)));
		assertEquals("wuzhitao", shown(account, R.id.usercount));
		assertEquals("860000000000001", MyApplication.getInstance().getIMEI());
		assertTrue(visible(account, R.id.loginon) && visible(account, R.id.loginout));
		assertFalse(visible(account, R.id.login));
	}

	@Test
	public void registerChecksTheFormInOrder() throws Exception {
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		// Each row holds name, password, repeat, mobile and the expected toast. The whole form is
		// refilled each step, so the rows trip the checks in order: empty name, a five-letter
		// name, empty password, empty repeat, a repeat that differs only in case, then a ten-digit
		// mobile.
		String[][] steps = { { "", "", "", "", "账号不能为空" }, { "abcde", "", "", "", "请输入最少6位的账号" },
				{ "abcdef", "", "", "", "密码不能为空" }, { "abcdef", "secret", "", "", "重复密码不能为空" },
				{ "abcdef", "secret", "secreT", "", "两次输入的密码不一样" }, { "abcdef", "secret", "secret", "1380013800", "请填入正确的手机号码" } };
		for (String[] step : steps) {
			type(register, R.id.username, step[0]);
			type(register, R.id.pwd, step[1]);
			type(register, R.id.confirmpwd, step[2]);
			type(register, R.id.mobile, step[3]);
			click(register, R.id.register);
			waitForToast(step[4]);
		}
	}

	@Test
	public void registerRefusesTakenNamesAndUnknownInvitorsAndLogsTheNewUserIn() throws Exception {
		MyAccount account = account(start());
		click(account, R.id.login);
		Login login = open(nextStarted());
		click(login, R.id.register);
		Register register = open(nextStarted());
		type(register, R.id.username, "wuzhitao");
		type(register, R.id.pwd, "secret");
		type(register, R.id.confirmpwd, "secret");
		click(register, R.id.register);
		// The name is already registered, so registration stops before the invitor is checked.
		waitForToast("该用户名已注册!");
		type(register, R.id.username, "lisi2012");
		type(register, R.id.recommendaccount, "nobody");
		click(register, R.id.register);
		// With a new name the form passes, but an invitor the server does not know is refused.
		waitForToast("推荐人不存在!");

		type(register, R.id.recommendaccount, "wuzhitao");
		type(register, R.id.mobile, "13800138000");
		click(register, R.id.register);
		// A successful register closes both the register and login screens and shows the new user
		// with 0.0 points.
		waitUntil(() -> register.isFinishing() && login.isFinishing() && "lisi2012".equals(shown(account, R.id.usercount)));
		assertEquals("0.0", shown(account, R.id.yupoint));
		assertTrue(visible(account, R.id.loginon));
	}

	@Test
	public void signInOncePerDayAndTheHintStaysHiddenOnceTouched() throws Exception {
		MyAccount account = loggedIn("wuzhitao", "123456");
		View hint = account.findViewById(R.id.alertlog);
		assertEquals(View.VISIBLE, hint.getVisibility());
		// A single ACTION_DOWN on the hint is enough to hide it.
		hint.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.GONE, hint.getVisibility());

		click(account, R.id.loginon);
		// Sign-in adds 5 points, so 476.0 becomes 481.0, and the hint stays hidden afterwards.
		waitForToast("签到成功,获得5积分,现有481.0积分");
		waitUntil(() -> "481.0".equals(shown(account, R.id.yupoint)));
		assertEquals(View.GONE, hint.getVisibility());
		click(account, R.id.loginon);
		// A second sign-in on the same day is refused, and the points stay at 481.0.
		waitForToast("已经已签到过!");
		assertEquals("481.0", shown(account, R.id.yupoint));
	}

	@Test
	public void signInWithAnImeiTheServerDoesNotKnowFails() throws Exception {
		MyAccount account = loggedIn("wuzhitao", "123456");
		// Changing the stored IMEI after login makes the server refuse the sign-in.
		MyApplication.getInstance().setIMEI("860000000000999");
		click(account, R.id.loginon);
		waitForToast("网络异常,签到失败!");
	}

	@Test
	public void logoutAsksThenClearsAndTheEntriesNeedLogin() throws Exception {
		MyAccount account = loggedIn("wuzhitao", "123456");
		click(account, R.id.loginout);
		// Logout asks first, and only the positive button clears the login.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil(() -> "尊敬的用户".equals(shown(account, R.id.usercount)));
		assertEquals("0.0", shown(account, R.id.yupoint));
		assertTrue(visible(account, R.id.login));
		assertEquals("", MyApplication.getInstance().getToken());

		ListView entries = (ListView) account.findViewById(R.id.lv);
		int toasts = ShadowToast.shownToastCount();
		// Counting toasts before and after shows that each of the four rows gave exactly one toast
		// and started no activity.
		for (int i = 0; i < 4; i++) {
			entries.performItemClick(null, i, 0);
		}
		assertEquals(toasts + 4, ShadowToast.shownToastCount());
		assertEquals("请先登录!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app()).getNextStartedActivity());
		click(account, R.id.giftexchange);
		waitForToast("要先登录才能兑换,亲!");
	}

	@Test
	public void aRestartLogsInWithTheStoredTokenAndARefusedTokenClearsTheLogin() throws Exception {
		loggedIn("wuzhitao", "123456");
		String token = MyApplication.getInstance().getToken();
		// The stored token logs the user in again on a new start, and the token that is stored
		// afterwards differs from the old one.
		MyAccount again = account(start());
		waitUntil(() -> "wuzhitao".equals(shown(again, R.id.usercount)) && "476.0".equals(shown(again, R.id.yupoint)));
		assertNotEquals(token, MyApplication.getInstance().getToken());

		// A token the server refuses clears the login: the default greeting shows and the IMEI is
		// emptied.
		MyApplication.getInstance().setToken("refused");
		MyAccount refused = account(start());
		waitForToast("更新个人信息失败,请重新登录!");
		assertEquals("尊敬的用户", shown(refused, R.id.usercount));
		assertEquals("", MyApplication.getInstance().getIMEI());
	}

	@Test
	public void aReplyThatIsNotTheShopsEndsEachAutoLogin() throws Exception {
		// From here every request gets an HTML page with no user info in it.
		answerAllWith("<html><body>请先登录无线网络</body></html>");
		MyApplication app = MyApplication.getInstance();
		// The shop's auto login, the Taobao user's auto login, and the first login after Taobao's sign-in.
		String[][] logins = { { "com.action.5zhitao", "" }, { "com.action.taobao", "" }, { "", "1" } };
		// Each pass sets action and flag to choose one auto-login path and resets the toasts so
		// the wait sees only this pass. It then checks that the progress dialog is closed and the
		// login button shows again.
		for (String[] login : logins) {
			app.setToken("t0ken");
			app.setAction(login[0]);
			app.setAccessToken("acc355");
			app.setFlag(login[1]);
			ShadowToast.reset();
			MyAccount account = Robolectric.buildActivity(MyAccount.class).setup().get();
			waitForToast("更新个人信息失败,请重新登录!");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(visible(account, R.id.login));
		}
	}

	@Test
	public void aRefreshAnsweredWithoutTheUserInfoSaysSo() throws Exception {
		MyAccount account = loggedIn("wuzhitao", "123456");
		answerAllWith("<html><body>请先登录无线网络</body></html>");
		// This broadcast makes the tab refresh the user info; with the HTML reply it falls back to
		// the login button.
		app().sendBroadcast(new Intent("com.fentezo.wuzhitao.userinfo"));
		waitForToast("网络异常,获取用户信息失败,请重新登录!");
		assertTrue(visible(account, R.id.login));
	}

	@Test
	public void giftExchangeOpensTheGiftPageWithTheUsersPoints() throws Exception {
		MyAccount account = loggedIn("wuzhitao", "123456");
		waitUntil(() -> "476.0".equals(shown(account, R.id.yupoint)));
		click(account, R.id.giftexchange);
		Intent page = nextStarted();
		assertEquals(ADWebView.class.getName(), page.getComponent().getClassName());
		// The gift page address carries the stored IMEI and the points currently shown as query
		// values.
		assertEquals("http://www.shop.example/listMGift.do?giftImei=860000000000001&leftpoints=476.0", page.getStringExtra("Url"));
		assertTrue(page.getBooleanExtra("UpdateUserInfo", false));
	}
}
