/*
 * Drives the update check, the help tab and the web page screen, and checks each result in a
 * dialog, a toast, a started intent or a file under Constant.PATH. The help helper starts the main
 * screen, taps the help tab and returns the activity the tab host now shows, so it works only
 * after start has produced a MainActivity. Tests change server.version or stop the server between
 * steps to choose the branch the app takes. A stopped server stays stopped for the rest of that
 * test.
 */
package com.galderel.taobao.activitys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.fentezo.wuzhitao.net.HttpConnectionUtil;
import com.fentezo.wuzhitao.util.Constant;
import com.fentezo.wuzhitao.util.DES;
import com.fentezo.wuzhitao.util.UpdateManager;
import com.fentezo.wuzhitao.util.Util;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check, the 帮助 tab and the web page screen. */
public class HelpTest extends AppTest {

	/**
	 * The cast fails at once if the tab switch did not land on the help screen, before any of its
	 * buttons are clicked.
	 */
	static HelpActivity help() throws Exception {
		MainActivity main = start();
		click(main, R.id.help);
		return (HelpActivity) main.getLocalActivityManager().getCurrentActivity();
	}

	@Test
	public void aNewerVersionAtStartIsOfferedAndDownloadedForInstall() throws Exception {
		// A first start with the default version reply must show no dialog, so the dialog checked
		// later can only come from the raised versionCode.
		start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// A versionCode of 2 is newer than the current code of 1, so the next start offers an
		// update titled with the served versionName, here 1.1.
		server.version.addProperty("versionCode", 2);
		server.version.addProperty("versionName", "1.1");
		start();
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(offer).getTitle().toString());
		// Accepting the offer downloads the file, then starts a VIEW intent on the saved file with
		// the package-archive MIME type.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(install.getData().getPath());
		assertEquals(Constant.PATH + "5zhitao.apk", apk.getPath());
		// The file must be exactly 64 * 1024 bytes, so a download cut short fails here.
		assertEquals(64 * 1024, apk.length());
	}

	@Test
	public void checkForUpdatesSaysCurrentNewerOrNetworkError() throws Exception {
		// One button gives three outcomes in turn: the up-to-date toast, then the offer dialog
		// once versionCode is 2, then the network error toast after the server stops.
		HelpActivity help = help();
		click(help, R.id.update);
		waitForToast("已是最新版本");
		server.version.addProperty("versionCode", 2);
		click(help, R.id.update);
		// A newer version shows no toast, so the test polls for the offer dialog instead.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		server.stop();
		click(help, R.id.update);
		waitForToast("网络异常,更新失败");
	}

	@Test
	public void theVersionReplyDecidesWhatIsSaid() throws Exception {
		MainActivity main = start();
		// checkUpdateInfo is fed replies directly. With the current version, 0 as the second
		// argument shows no toast and 1 shows the up-to-date toast.
		String current = "{\"retData\":{\"versionCode\":1,\"versionName\":\"1.0\",\"downloadUrl\":\"x\",\"description\":\"\"}}";
		new UpdateManager(main).checkUpdateInfo(current, 0);
		assertEquals(0, ShadowToast.shownToastCount());
		new UpdateManager(main).checkUpdateInfo(current, 1);
		assertEquals("已是最新版本", ShadowToast.getTextOfLatestToast());
		// A body that is not JSON, such as an HTML error page, gives the failure toast and no
		// dialog.
		new UpdateManager(main).checkUpdateInfo("<html>502</html>", 0);
		assertEquals("获取版本信息失败", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Replacing ":1," changes only versionCode, to 9, and leaves versionName at 1.0. The offer
		// dialog still shows, so versionCode alone is enough to trigger it.
		new UpdateManager(main).checkUpdateInfo(current.replace(":1,", ":9,"), 0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void helpOpensTheRulesAboutAndFeedbackAndClearsTheCache() throws Exception {
		HelpActivity help = help();
		click(help, R.id.viewpoint);
		Intent rules = nextStarted();
		// The default of true in getBooleanExtra makes a missing UpdateUserInfo extra fail the
		// check, so the rules page must set it to false.
		assertEquals("http://www.shop.example/mobile/jfgz.html", rules.getStringExtra("Url"));
		assertFalse(rules.getBooleanExtra("UpdateUserInfo", true));

		click(help, R.id.about);
		assertEquals(help.getString(R.string.about), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		click(help, R.id.feedback);
		AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(View.VISIBLE, box.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// An empty submission is refused with a toast, and the feedback box is opened again before
		// anything is typed.
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("反馈内容不能为空");
		click(help, R.id.feedback);
		box = ShadowAlertDialog.getLatestAlertDialog();
		// The text field is the first child of the dialog's android.R.id.custom frame, where a
		// view set on the dialog is placed.
		EditText content = (EditText) ((FrameLayout) box.findViewById(android.R.id.custom)).getChildAt(0);
		content.setText("搜索很快,谢谢");
		box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("反馈已提交,谢谢!");
		// The server keeps each submitted feedback, so the typed text is checked as it arrived.
		assertEquals("搜索很快,谢谢", server.feedbacks.get(0));

		// Waits until the home ad picture is cached, so that clearing the cache has a file to
		// delete.
		waitUntil(() -> new File(Constant.PATH + Util.bitmapname(HomeAdsTest.PICTURE)).exists());
		click(help, R.id.clearcache);
		// Clearing removes the Constant.PATH directory itself. A new home screen then shows the ad
		// spinner again, and its download creates the directory once more.
		waitUntil(() -> !new File(Constant.PATH).exists());
		View firstAd = ((ViewGroup) SearchTest.home().findViewById(R.id.vp)).getChildAt(0);
		assertEquals(View.VISIBLE, firstAd.findViewById(R.id.progress).getVisibility());
		waitUntil(() -> new File(Constant.PATH).exists());
	}

	@Test
	public void theWebPageLoadsAndClosingItCanRefreshTheAccount() throws Exception {
		// Without UpdateUserInfo the page loads its Url, and leaving it by the back image sends no
		// broadcast.
		ADWebView page = open(new Intent(app(), ADWebView.class).putExtra("Url", "http://www.shop.example/mobile/jfgz.html"));
		WebView web = (WebView) page.findViewById(R.id.webView);
		waitUntil(() -> "http://www.shop.example/mobile/jfgz.html".equals(shadowOf(web).getLastLoadedUrl()));
		click(page, R.id.backImageView);
		assertTrue(page.isFinishing());
		assertTrue(shadowOf(app()).getBroadcastIntents().isEmpty());

		MyAccount account = AccountTest.loggedIn("wuzhitao", "123456");
		// Points change on the server while the page is open: another device signs in.
		Map<String, String> signIn = new HashMap<String, String>();
		signIn.put("imei", "860000000000001");
		signIn.put("method", "userSignIn");
		// The sign-in request goes straight through HttpConnectionUtil with DES-wrapped
		// parameters, so the points change on the server and not on the logged-in screen.
		HttpConnectionUtil.getJson("http://www.shop.example/ROOT1207/jfapi?sec=" + new DES().wrapperParameter(signIn), null);
		ADWebView gifts = open(new Intent(app(), ADWebView.class).putExtra("Url", "http://www.shop.example/listMGift.do").putExtra("UpdateUserInfo", true));
		// With UpdateUserInfo true, the back key finishes the page and the account screen then
		// shows the new points value, 481.0.
		gifts.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(gifts.isFinishing());
		waitUntil(() -> "481.0".equals(AccountTest.shown(account, R.id.yupoint)));
	}
}
