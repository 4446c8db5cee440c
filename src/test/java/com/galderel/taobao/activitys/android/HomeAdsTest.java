/*
 * Checks the home screen's ad pager: the pages and dots built from the ad reply, pictures taken
 * from the server and then from the disk cache, the timed slide, what a tap opens, and what a
 * missing or broken ad extra leaves. pager and selectedDot read state straight from HomeActivity's
 * views. PICTURE is shared with HelpTest, which finds the same cached file to test clearing the
 * cache.
 */
package com.galderel.taobao.activitys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.util.Constant;
import com.fentezo.wuzhitao.util.Util;

import java.io.File;
import java.time.Duration;

import org.junit.Test;

/** The ads on 首页. */
public class HomeAdsTest extends AppTest {

	/**
	 * The first ad's picture address. Util.bitmapname turns it into the cache file name looked for
	 * under Constant.PATH.
	 */
	static final String PICTURE = "http://www.store.example/mobilebase/upload/ad/ad1_640x280.jpg";

	static ViewPager pager(HomeActivity home) {
		return (ViewPager) home.findViewById(R.id.vp);
	}

	/** Which dot is the selected one. */
	static int selectedDot(HomeActivity home) {
		LinearLayout dots = (LinearLayout) home.findViewById(R.id.adddot);
		int selected = -1;
		// A dot counts as selected when its drawable was created from selectedflag. The assert
		// inside the loop fails if a second selected dot turns up, and -1 is returned when none is
		// selected.
		for (int i = 0; i < dots.getChildCount(); i++) {
			if (shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId() == R.drawable.selectedflag) {
				assertEquals(-1, selected);
				selected = i;
			}
		}
		return selected;
	}

	@Test
	public void thePagesShowTheAdPicturesFromTheServerThenFromTheCache() throws Exception {
		HomeActivity home = SearchTest.home();
		ViewPager pager = pager(home);
		// The served ad list has three entries, which gives three pages, three dots and the first
		// dot selected.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((LinearLayout) home.findViewById(R.id.adddot)).getChildCount());
		assertEquals(0, selectedDot(home));
		View first = pager.getChildAt(0);
		// The progress view goes once the picture has loaded, and by then the file must be in the
		// cache.
		waitUntil(() -> first.findViewById(R.id.progress).getVisibility() == View.GONE);
		assertNotNull(((ImageView) first.findViewById(R.id.pic)).getDrawable());
		assertTrue(new File(Constant.PATH + Util.bitmapname(PICTURE)).exists());

		// A second home screen finds the cached file, so its first page shows no spinner even
		// without waiting.
		HomeActivity again = SearchTest.home();
		assertEquals(View.GONE, pager(again).getChildAt(0).findViewById(R.id.progress).getVisibility());
		assertNotNull(((ImageView) pager(again).getChildAt(0).findViewById(R.id.pic)).getDrawable());
	}

	@Test
	public void swipingMovesTheDotAndThePagerSlidesOnByItselfUntilTouched() throws Exception {
		HomeActivity home = SearchTest.home();
		ViewPager pager = pager(home);
		// Moving the pager by hand moves the selected dot with it.
		pager.setCurrentItem(2);
		assertEquals(2, selectedDot(home));
		// The first slide comes 3 s after the screen resumed, then every 3 s, round to the start.
		waitUntil(() -> pager.getCurrentItem() == 0);
		assertEquals(0, selectedDot(home));
		// The main looper runs the slide timer only when it is idled, so 3 s of idling moves the
		// page from 0 to 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, pager.getCurrentItem());
		long now = SystemClock.uptimeMillis();
		// A down and then a move event stop the slide. Nine seconds of idling, three periods,
		// leave the page at 1.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 11, 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
		assertEquals(1, pager.getCurrentItem());
		// Letting go starts it again; a tap while it runs starts no second one beside it.
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 11, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
		// After letting go the pager moves on to 2. The sleep and idle give a duplicate timer time
		// to fire, which would take the page past 2.
		waitUntil(() -> pager.getCurrentItem() != 1);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// From the last page the next slide wraps round to 0.
		assertEquals(0, pager.getCurrentItem());
	}

	@Test
	public void tappingAnAdOpensItsPage() throws Exception {
		HomeActivity home = SearchTest.home();
		ViewPager pager = pager(home);
		// The first ad opens its page Url unchanged.
		pager.getChildAt(0).performClick();
		assertEquals("http://www.shop.example/mobile/activity.html", nextStarted().getStringExtra("Url"));

		pager.setCurrentItem(1);
		View second = pager.getChildAt(1);
		second.performClick();
		// While logged out, the second ad's link gets sid set to "t" plus 14 digits plus "0".
		// Setting the IMEI appends &unid= with it, and setting a mobile token makes the token the
		// sid value.
		assertTrue(nextStarted().getStringExtra("Url").matches("\\Qhttp://s.click.taobao.example/t?e=ad2&ttid=TTID_PLACEHOLDER&sid=t\\E\\d{14}0"));
		MyApplication.getInstance().setIMEI("860000000000001");
		second.performClick();
		assertTrue(nextStarted().getStringExtra("Url").matches(".*&sid=t\\d{14}0&unid=860000000000001"));
		MyApplication.getInstance().setMobileToken("m0b1le");
		second.performClick();
		Intent ad = nextStarted();
		assertTrue(ad.getStringExtra("Url").endsWith("e=ad2&ttid=TTID_PLACEHOLDER&sid=m0b1le&unid=860000000000001"));
		assertEquals(ADWebView.class.getName(), ad.getComponent().getClassName());
	}

	@Test
	public void noAdsLeaveThePagerEmpty() throws Exception {
		// A null extra, cut-off JSON and HTML must each leave the adapter and the dot row empty.
		for (String ads : new String[] { null, "{\"adInfo\":", "<html/>" }) {
			HomeActivity home = open(new Intent(app(), HomeActivity.class).putExtra("AD", ads));
			assertEquals(0, pager(home).getAdapter().getCount());
			assertEquals(0, ((LinearLayout) home.findViewById(R.id.adddot)).getChildCount());
		}
	}
}
