/*
 * Covers MainActivity's tab host, the back-key quit dialog and the values MyApplication keeps
 * across a restart. BUTTONS, NORMAL and DOWN are parallel arrays indexed by tab, so entry i in
 * each refers to the same tab. background reads which drawable resource a view's background was
 * created from.
 */
package com.galderel.taobao.activitys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.fentezo.wuzhitao.app.MyApplication;

import java.security.Permission;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The start, the main screen's four tabs and the quit dialog. */
public class MainScreenTest extends AppTest {

	/**
	 * Tab order, which must match NORMAL, DOWN and the screens array in the first test.
	 */
	private static final int[] BUTTONS = { R.id.home, R.id.collect, R.id.return_money, R.id.help };
	private static final int[] NORMAL = { R.drawable.main_bt1_normal, R.drawable.main_bt2_normal, R.drawable.main_bt3_normal, R.drawable.main_bt4_normal };
	private static final int[] DOWN = { R.drawable.main_bt1_down, R.drawable.main_bt2_down, R.drawable.main_bt3_down, R.drawable.main_bt4_down };

	private static int background(Activity activity, int id) {
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void startOpensTheHomeTabAndTheButtonsSwitchTabs() throws Exception {
		MainActivity main = start();
		assertEquals(MainActivity.TAB_HOME, main.vTabHost.getCurrentTabTag());
		assertTrue(main.getLocalActivityManager().getCurrentActivity() instanceof HomeActivity);
		assertEquals(R.drawable.main_bt1_down, background(main, R.id.home));

		Class<?>[] screens = { HomeActivity.class, CollectActivity.class, MyAccount.class, HelpActivity.class };
		// Visiting 1, 2, 3 and then 0 checks that each button turns down while all the others go
		// back to normal, including home after it has been left.
		for (int i : new int[] { 1, 2, 3, 0 }) {
			click(main, BUTTONS[i]);
			assertEquals(screens[i], main.getLocalActivityManager().getCurrentActivity().getClass());
			for (int j = 0; j < BUTTONS.length; j++) {
				assertEquals(i == j ? DOWN[j] : NORMAL[j], background(main, BUTTONS[j]));
			}
		}
	}

	@Test
	public void backAsksAndConfirmingQuits() throws Exception {
		MainActivity main = start();
		// The key-down event opens the dialog. The key-up must not finish the main screen or the
		// tab's activity.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("你确认要退出五指淘？", shadowOf(dialog).getMessage().toString());
		// Letting go of the key leaves the answer to the dialog.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertFalse(main.isFinishing() || main.getLocalActivityManager().getCurrentActivity().isFinishing());
		assertTrue(dialog.isShowing());

		// Confirming finishes the screen and ends the process; the exit is caught here.
		SecurityManager original = System.getSecurityManager();
		// checkPermission is left empty, so installing this manager and whatever follows are
		// allowed. Only checkExit throws, which turns System.exit into an exception whose message
		// carries the status.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		// The exit may come from the click itself or from work posted to the looper, so both sit
		// in the try, and finally puts the previous manager back either way.
		try {
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		} catch (SecurityException exit) {
			assertEquals("exit 0", exit.getMessage());
		} finally {
			System.setSecurityManager(original);
		}
		assertTrue(main.isFinishing());
	}

	@Test
	public void storedValuesStayEmptyUntilSetAndSurviveARestart() throws Exception {
		MyApplication app = MyApplication.getInstance();
		// Stored values start as empty strings, not null, and the flag starts as false.
		assertEquals("", app.getIMEI());
		assertEquals("", app.getAccessToken());
		assertFalse(app.isQiandaoAlertSeen());
		app.setIMEI("860000000000001");
		app.setQiandaoAlertSeen(true);

		MyApplication restarted = new MyApplication();
		// attachBaseContext is protected, so it is called by reflection. It hands the new instance
		// the same base context before onCreate, so the values are read back as a new process
		// would read them.
		ReflectionHelpers.callInstanceMethod(restarted, "attachBaseContext", ClassParameter.from(Context.class, app.getBaseContext()));
		restarted.onCreate();
		assertEquals("860000000000001", restarted.getIMEI());
		assertTrue(restarted.isQiandaoAlertSeen());
	}
}
