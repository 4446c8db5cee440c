/*
 * Checks the goods page opened from search results. It covers the tracked link, which changes with
 * the stored IMEI and mobile token, the points text, the one-time hint, and saving by button and
 * by shaking. It also checks that the collect tab lists, opens and deletes saved goods. loadedUrl
 * waits for the web view's first load.
 */
package com.galderel.taobao.activitys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.TaoBaoGoods;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** The goods page and the 收藏 tab. */
public class GoodsTest extends AppTest {

	/** The goods page that tapping row position of a search opens. */
	static TaoBaoKeWebView page(SearchList list, int position) throws Exception {
		((ListView) list.findViewById(R.id.searchedlist)).performItemClick(null, position, 0);
		// With no IMEI stored a dialog comes first, and its negative button goes on to the goods
		// page.
		if ("".equals(MyApplication.getInstance().getIMEI())) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		}
		return open(nextStarted());
	}

	static String loadedUrl(TaoBaoKeWebView page) throws Exception {
		WebView web = (WebView) page.findViewById(R.id.webView);
		// The URL is loaded after the page is built, so the test waits for it.
		waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
		return shadowOf(web).getLastLoadedUrl();
	}

	@Test
	public void theGoodsPageLoadsTheTrackedLinkAndShowsThePoints() throws Exception {
		SearchList list = SearchTest.search("夹克");
		TaoBaoGoods goods = SearchTest.loaded(list).get(0);
		TaoBaoKeWebView page = page(list, 0);
		// With no IMEI the link is the click URL, then ttid, then a sid of "t" followed by
		// fourteen digits and a final 0, with no unid.
		assertTrue(loadedUrl(page).matches("\\Q" + goods.getClick_url() + "&ttid=YOUR_TTID&sid=t\\E\\d{14}0"));
		// The points are the price times the application's rate, rounded. For example, a price of
		// 12.50 at rate 10 shows 125.
		long points = Math.round(Double.parseDouble(goods.getPrice()) * Integer.parseInt(MyApplication.getInstance().getJifen()));
		assertEquals("赠送积分：" + points, text(page.getWindow().getDecorView(), R.id.itemReturnBackTextView));

		MyApplication.getInstance().setIMEI("860000000000001");
		// Once an IMEI is stored, the link gains a unid carrying it.
		assertTrue(loadedUrl(page(list, 0)).matches(".*&sid=t\\d{14}0&unid=860000000000001"));
		MyApplication.getInstance().setMobileToken("m0b1le");
		// A stored mobile token replaces the generated sid.
		assertTrue(loadedUrl(page(list, 0)).endsWith("&sid=m0b1le&unid=860000000000001"));
	}

	@Test
	public void theHintHidesOnceTouchedAndCollectSavesOnce() throws Exception {
		SearchList list = SearchTest.search("夹克");
		SearchTest.loaded(list);
		TaoBaoKeWebView page = page(list, 0);
		View hint = page.findViewById(R.id.alertlog);
		assertEquals(View.VISIBLE, hint.getVisibility());
		hint.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(View.GONE, hint.getVisibility());
		// The hint stays hidden on a later goods page as well, so hiding it lasts beyond the one
		// page.
		assertEquals(View.GONE, page(list, 1).findViewById(R.id.alertlog).getVisibility());

		click(page, R.id.shoucangImageView);
		waitForToast("收藏成功!");
		click(page, R.id.shoucangImageView);
		waitForToast("已经收藏过!");
	}

	@Test
	public void aShakeSavesTheGoodsAfterItsDelay() throws Exception {
		SensorManager sensors = (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
		// Robolectric has no accelerometer by default, so one is added before the page registers
		// its listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		SearchList list = SearchTest.search("夹克");
		SearchTest.loaded(list);
		TaoBaoKeWebView page = page(list, 2);
		// This reading is large enough for the page to treat it as a shake.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { 30f, 20f, 9.8f }).build());
		// The save comes between one and two seconds after the shake: there is no toast at 1000
		// ms, and it has shown by 2000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertFalse(org.robolectric.shadows.ShadowToast.showedToast("收藏成功!"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertTrue(org.robolectric.shadows.ShadowToast.showedToast("收藏成功!"));
	}

	@Test
	public void theCollectTabListsSavedGoodsOpensAndDeletesThem() throws Exception {
		SearchList list = SearchTest.search("夹克");
		List<TaoBaoGoods> goods = SearchTest.loaded(list);
		// Row 0 is saved through the context menu and row 1 from its page, so two goods end up
		// stored.
		SearchTest.menu(list, 1, 0);
		click(page(list, 1), R.id.shoucangImageView);

		MainActivity main = start();
		click(main, R.id.collect);
		CollectTaoBao collected = (CollectTaoBao) ((CollectActivity) main.getLocalActivityManager().getCurrentActivity())
				.getLocalActivityManager().getCurrentActivity();
		ListView view = (ListView) collected.findViewById(R.id.collectlist);
		assertEquals(2, view.getAdapter().getCount());
		// The most recent save is listed first, so row 1's goods is at position 0.
		assertEquals(goods.get(1).getNum_iid(), collected.taobaos.get(0).getNum_iid());

		// With an IMEI stored, opening a saved goods skips the prompt and starts the page
		// directly.
		MyApplication.getInstance().setIMEI("860000000000001");
		for (int i = 0; i < 2; i++) {
			view.performItemClick(null, i, 0);
			Intent page = nextStarted();
			assertEquals(TaoBaoKeWebView.class.getName(), page.getComponent().getClassName());
			assertEquals(collected.taobaos.get(i).getNum_iid(), ((TaoBaoGoods) page.getSerializableExtra("TaoBaoKe")).getNum_iid());
		}
		// Deleting row 0 leaves only the goods saved from the menu.
		SearchTest.menu(collected, 1, 0);
		assertEquals(1, view.getAdapter().getCount());
		assertEquals(goods.get(0).getNum_iid(), collected.taobaos.get(0).getNum_iid());

		click(main, R.id.home);
		// Row 2 is saved while the collect tab is hidden. Showing the tab again gives two rows, so
		// the tab reloads when it is shown.
		SearchTest.menu(list, 1, 2);
		click(main, R.id.collect);
		assertEquals(2, ((ListView) collected.findViewById(R.id.collectlist)).getAdapter().getCount());
	}
}
