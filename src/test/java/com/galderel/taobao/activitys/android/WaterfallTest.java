package com.galderel.taobao.activitys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentezo.wuzhitao.model.TaoBaoGoods;
import com.fentezo.wuzhitao.view.FlowView;
import com.fentezo.wuzhitao.view.LazyScrollView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The women's and men's waterfall. */
public class WaterfallTest extends AppTest {

	/**
	 * Entry 0 of the home list leads to the women's waterfall and entry 1 to the men's, as the
	 * tests use them. The click only starts an Intent, which open then turns into the activity.
	 */
	static PuBuLiuActivity waterfall(int entry) throws Exception {
		HomeActivity home = SearchTest.home();
		((ListView) home.findViewById(R.id.lv)).performItemClick(null, entry, 0);
		return open(nextStarted());
	}

	/**
	 * The men's test reads its columns through this same women's container id.
	 */
	static LinearLayout column(PuBuLiuActivity waterfall, int i) {
		return (LinearLayout) ((LinearLayout) waterfall.findViewById(R.id.waterfall_container_women)).getChildAt(i);
	}

	static int tiles(PuBuLiuActivity waterfall) {
		return column(waterfall, 0).getChildCount() + column(waterfall, 1).getChildCount() + column(waterfall, 2).getChildCount();
	}

	/** Lets the views lay out, then scrolls to y. */
	static void scrollTo(PuBuLiuActivity waterfall, int y) {
		// The first idle lets the views lay out so the scroll has a height to move in, and the
		// second lets the scroll's handling run before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		((LazyScrollView) waterfall.findViewById(R.id.waterfall_scroll_women)).scrollTo(0, y);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The picture a tile shows, null when none. */
	static Bitmap picture(FlowView tile) {
		// A tile's first child is its picture; the second is the price text the first test reads.
		Drawable drawable = ((ImageView) tile.getChildAt(0)).getDrawable();
		return drawable == null ? null : ((BitmapDrawable) drawable).getBitmap();
	}

	@Test
	public void theTilesFillThreeColumnsByHeightAndTheNextPageComesAtTheBottom() throws Exception {
		PuBuLiuActivity women = waterfall(0);
		assertEquals(R.drawable.nvzhuang_logo, shadowOf(((ImageView) women.findViewById(R.id.imgtitle)).getDrawable()).getCreatedFromResId());
		waitUntil(() -> tiles(women) == 30);
		int[] heights = new int[3];
		int tallest = 0;
		for (int c = 0; c < 3; c++) {
			assertTrue(column(women, c).getChildCount() > 0);
			for (int i = 0; i < column(women, c).getChildCount(); i++) {
				FlowView tile = (FlowView) column(women, c).getChildAt(i);
				// The same 10 is added to each tile's height and to tallest, so the bound below
				// compares like with like; with sums of 1200, 1100 and 1180 and a tallest of 310,
				// 100 ≤ 310 passes.
				heights[c] += tile.getLayoutParams().height + 10;
				tallest = Math.max(tallest, tile.getLayoutParams().height + 10);
				assertTrue(((TextView) tile.getChildAt(1)).getText().toString().startsWith("￥"));
			}
		}
		// Each tile went to the lowest column, so no column is a whole tile lower than another.
		int max = Math.max(heights[0], Math.max(heights[1], heights[2]));
		int min = Math.min(heights[0], Math.min(heights[1], heights[2]));
		assertTrue(max - min <= tallest);
		FlowView first = (FlowView) column(women, 0).getChildAt(0);
		waitUntil(() -> picture(first) != null);

		scrollTo(women, 100000);
		waitUntil(() -> tiles(women) == 60);
		// 70 goods make 3 pages: the last one holds 10, and there is none after it.
		scrollTo(women, 100000);
		waitUntil(() -> tiles(women) == 70);
		// A further bottom asks the server for nothing more: with the server gone, no load fails.
		server.stop();
		scrollTo(women, 100000);
		// Real time, then looper time, so a load started by this bottom would have had the time to
		// fail and toast before the checks.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertFalse(ShadowToast.showedToast("网络异常"));
		assertEquals(View.GONE, women.findViewById(R.id.loading).getVisibility());
		assertEquals(70, tiles(women));
		// Tiles far above were let go, and come back when scrolled to again.
		assertNull(picture(first));
		// Scrolls up in 200-pixel steps, 101 positions from 20000 to 0, each with the idles of
		// scrollTo, rather than in one jump.
		for (int y = 20000; y >= 0; y -= 200) {
			scrollTo(women, y);
		}
		waitUntil(() -> picture(first) != null);
	}

	@Test
	public void aPictureAddressWithoutItsSizeStillMakesATile() throws Exception {
		answerAllWith("{\"retData\":{\"count\":1,\"CommoditylistshowInfos\":[{\"click_url\":\"http://s.click.taobao.example/t?e=1\","
				+ "\"price\":\"9.90\",\"pic_url\":\"http://img.store.example/p/1.jpg\",\"title\":\"半身裙\",\"commission\":\"0.50\",\"num_iid\":\"1\"}]}}");
		// Opened without the home list, with the extras the list would pass and a Url that ends in
		// page=.
		PuBuLiuActivity women = open(new Intent(app(), PuBuLiuActivity.class).putExtra("Url", "http://www.store.example/list.action?page=").putExtra("Sex", "0"));
		waitUntil(() -> tiles(women) == 1);
	}

	@Test
	public void theMensWaterfallOpensTheGoodsPageAndAFailedLoadSaysSo() throws Exception {
		PuBuLiuActivity men = waterfall(1);
		assertEquals(R.drawable.nanzhuang_logo, shadowOf(((ImageView) men.findViewById(R.id.imgtitle)).getDrawable()).getCreatedFromResId());
		waitUntil(() -> tiles(men) == 30);
		FlowView tile = (FlowView) column(men, 1).getChildAt(0);
		tile.performClick();
		// getBooleanExtra's default of true makes the check below fail unless IsLogin is sent, and
		// sent as false.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent page = nextStarted();
		assertEquals(tile.getFlowTag().getItem(), page.getSerializableExtra("TaoBaoKe"));
		assertFalse(page.getBooleanExtra("IsLogin", true));
		assertNotNull(((TaoBaoGoods) page.getSerializableExtra("TaoBaoKe")).getClick_url());

		server.stop();
		// Unlike the bottom scroll in the first test, a fresh waterfall's first load does go to
		// the server, so with the server stopped it fails and says so.
		waterfall(1);
		waitForToast("网络异常");
	}
}
