/*
 * Tests keyword search from the home screen and from SearchList: the goods rows, the credit
 * badges, the sort bar, the gold-crown filter, load more, the collect menu, taps on goods and the
 * home button. The helpers open the list with the KeyWorld extra, wait for the loading dialog to
 * close and read totalgoods straight from the activity, so loaded must follow each request before
 * its results are checked. sortAt touches the sort image at a fraction of its width, and menu
 * passes onContextItemSelected a menu item that carries a row position.
 */
package com.galderel.taobao.activitys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.fentezo.wuzhitao.app.MyApplication;
import com.fentezo.wuzhitao.model.TaoBaoGoods;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Keyword search from 首页 and the search list. */
public class SearchTest extends AppTest {

	/**
	 * Expects the home tab to be the one shown right after start.
	 */
	static HomeActivity home() throws Exception {
		return (HomeActivity) start().getLocalActivityManager().getCurrentActivity();
	}

	static SearchList search(String keyword) throws Exception {
		Intent intent = new Intent(app(), SearchList.class).putExtra("KeyWorld", keyword);
		return open(intent);
	}

	/** Waits for the loading dialog to go; the list's goods then. */
	static List<TaoBaoGoods> loaded(Activity list) throws Exception {
		// Relies on the latest dialog being the loading dialog of the request just made.
		waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		ListView view = (ListView) list.findViewById(R.id.searchedlist);
		List<TaoBaoGoods> goods = new ArrayList<TaoBaoGoods>();
		// Footer views are left out of the count, so the load-more row is never read as goods. A
		// SearchById list is read the same way.
		for (int i = 0; i < view.getAdapter().getCount() - view.getFooterViewsCount(); i++) {
			goods.add(list instanceof SearchList ? ((SearchList) list).totalgoods.get(i) : ((SearchById) list).totalgoods.get(i));
		}
		return goods;
	}

	static double[] prices(List<TaoBaoGoods> goods) {
		double[] prices = new double[goods.size()];
		for (int i = 0; i < prices.length; i++) {
			prices[i] = Double.parseDouble(goods.get(i).getPrice());
		}
		return prices;
	}

	/** Touches the sort bar at the given fraction of its width. */
	static void sortAt(SearchList list, double fraction) {
		View sort = list.findViewById(R.id.sort_btn);
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, at x = width * fraction. For example, 0.625 lands in the
		// middle of the third of four quarter-width zones.
		sort.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, (float) (sort.getWidth() * fraction), 5, 0));
	}

	/** Chooses an entry of the list's context menu for the row at position. */
	static void menu(Activity list, int id, final int position) {
		// The anonymous subclass supplies an AdapterContextMenuInfo with the row position, as a
		// long press on that row would.
		list.onContextItemSelected(new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		});
	}

	@Test
	public void homeSearchOpensTheListOfMatchingGoods() throws Exception {
		HomeActivity home = home();
		click(home, R.id.searchImageButton);
		// An empty box gives only a toast. Spaces around the keyword are trimmed before it goes
		// into the KeyWorld extra.
		waitForToast("请输入要搜索的内容!");
		((EditText) home.findViewById(R.id.keyWordAutoCompleteTextView)).setText(" 连衣裙 ");
		click(home, R.id.searchImageButton);
		Intent intent = nextStarted();
		assertEquals("连衣裙", intent.getStringExtra("KeyWorld"));
		SearchList list = open(intent);
		List<TaoBaoGoods> goods = loaded(list);
		// One page holds 20 goods. Every title must contain the keyword, and the first row must
		// show the first goods' title, price and location.
		assertEquals(20, goods.size());
		for (TaoBaoGoods item : goods) {
			assertTrue(item.getTitle().contains("连衣裙"));
		}
		ListView view = (ListView) list.findViewById(R.id.searchedlist);
		View row = view.getAdapter().getView(0, null, view);
		assertEquals(goods.get(0).getTitle(), text(row, R.id.title_txt));
		assertEquals(goods.get(0).getPrice(), text(row, R.id.price_value));
		assertEquals(goods.get(0).getItem_location(), text(row, R.id.area_txt));
	}

	@Test
	public void eachSellerCreditScoreShowsItsBadge() throws Exception {
		SearchList list = search("连衣裙");
		List<TaoBaoGoods> goods = loaded(list);
		ListView view = (ListView) list.findViewById(R.id.searchedlist);
		String[] series = { "red", "blue", "cap", "crown" };
		for (int i = 0; i < goods.size(); i++) {
			int score = Integer.parseInt(goods.get(i).getSeller_credit_score());
			// Scores 1–20 map to four badge series of five levels each. Score 7 gives (7-1)/5 = 1,
			// which is blue, and (7-1)%5+1 = 2, so s_blue_2. Score 20 gives s_crown_5.
			int badge = R.drawable.class.getField("s_" + series[(score - 1) / 5] + "_" + ((score - 1) % 5 + 1)).getInt(null);
			ImageView credit = (ImageView) view.getAdapter().getView(i, null, view).findViewById(R.id.credit_img);
			assertEquals(badge, shadowOf(credit.getDrawable()).getCreatedFromResId());
		}
	}

	@Test
	public void aNewSearchReplacesTheListAndNoMatchSaysSo() throws Exception {
		SearchList list = search("连衣裙");
		loaded(list);
		((EditText) list.findViewById(R.id.keyWordAutoCompleteTextView)).setText("衬衫");
		click(list, R.id.searchImageButton);
		List<TaoBaoGoods> goods = loaded(list);
		// A second keyword replaces the 20 goods with its own 5 rather than adding them. A keyword
		// with no match gives a toast and leaves the list empty.
		assertEquals(5, goods.size());
		assertTrue(goods.get(0).getTitle().contains("衬衫"));
		((EditText) list.findViewById(R.id.keyWordAutoCompleteTextView)).setText("不存在的商品");
		click(list, R.id.searchImageButton);
		waitForToast("没有找到相关的商品!");
		assertEquals(0, loaded(list).size());
	}

	@Test
	public void theSortZonesReorderTheGoods() throws Exception {
		SearchList list = search("T恤");
		List<TaoBaoGoods> byDefault = loaded(list);
		// Touching the default zone while the list is already in default order shows no loading
		// dialog.
		sortAt(list, 0.125);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// The price zone alternates between orders: the first touch sorts prices high to low, the
		// second low to high.
		sortAt(list, 0.625);
		double[] down = prices(loaded(list));
		for (int i = 1; i < down.length; i++) {
			assertTrue(down[i - 1] >= down[i]);
		}
		sortAt(list, 0.625);
		double[] up = prices(loaded(list));
		for (int i = 1; i < up.length; i++) {
			assertTrue(up[i - 1] <= up[i]);
		}
		// The credit zone orders the goods by seller credit score from high to low.
		sortAt(list, 0.375);
		List<TaoBaoGoods> byCredit = loaded(list);
		for (int i = 1; i < byCredit.size(); i++) {
			assertTrue(Integer.parseInt(byCredit.get(i - 1).getSeller_credit_score()) >= Integer.parseInt(byCredit.get(i).getSeller_credit_score()));
		}
		sortAt(list, 0.875);
		// The sales zone changes the bar image to sort_sale and keeps the same number of goods,
		// but the first two ids taken together differ from the default order. Touching the default
		// zone then brings back the first default goods.
		assertEquals(R.drawable.sort_sale, shadowOf(((android.widget.ImageButton) list.findViewById(R.id.sort_btn)).getDrawable()).getCreatedFromResId());
		List<TaoBaoGoods> bySale = loaded(list);
		assertEquals(byDefault.size(), bySale.size());
		assertNotEquals(byDefault.get(0).getNum_iid() + byDefault.get(1).getNum_iid(), bySale.get(0).getNum_iid() + bySale.get(1).getNum_iid());
		sortAt(list, 0.125);
		assertEquals(byDefault.get(0).getNum_iid(), loaded(list).get(0).getNum_iid());
	}

	@Test
	public void theGoldCrownKeepsOnlyTheTopCreditAndLoadMoreAppendsToTheEnd() throws Exception {
		SearchList list = search("连衣裙");
		assertEquals(20, loaded(list).size());
		ListView view = (ListView) list.findViewById(R.id.searchedlist);
		View more = view.getAdapter().getView(view.getAdapter().getCount() - 1, null, view).findViewById(R.id.list_bottom_btn);
		more.performClick();
		// Load more appends the remaining 5 of 25 matches, and a further press only gives the done
		// toast.
		waitUntil(() -> list.totalgoods.size() == 25);
		more.performClick();
		waitForToast("数据已加载完毕!");
		assertEquals(25, list.totalgoods.size());

		// The crown button keeps only goods with credit 16–20, the crown series. The result is a
		// non-empty part of the 25 goods.
		click(list, R.id.yelloHatButton);
		List<TaoBaoGoods> crowned = loaded(list);
		assertFalse(crowned.isEmpty());
		assertTrue(crowned.size() < 25);
		for (TaoBaoGoods item : crowned) {
			int credit = Integer.parseInt(item.getSeller_credit_score());
			assertTrue(credit >= 16 && credit <= 20);
		}
	}

	@Test
	public void theCollectMenuSavesOnce() throws Exception {
		SearchList list = search("夹克");
		loaded(list);
		// Menu item 1 collects row 0, and a second try on the same goods is refused with a toast.
		menu(list, 1, 0);
		waitForToast("收藏成功!");
		menu(list, 1, 0);
		waitForToast("已经收藏过!");
		// The load-more row at the end is no goods, and offers no 收藏.
		ListView view = (ListView) list.findViewById(R.id.searchedlist);
		// Scrolling to the last position and idling lays out the footer as the last child, while
		// the first child is still a goods row.
		view.setSelection(view.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(view.showContextMenuForChild(view.getChildAt(0)));
		assertFalse(view.showContextMenuForChild(view.getChildAt(view.getChildCount() - 1)));
	}

	@Test
	public void tappingAGoodsAsksFirstWhenLoggedOut() throws Exception {
		SearchList list = search("夹克");
		List<TaoBaoGoods> goods = loaded(list);
		ListView view = (ListView) list.findViewById(R.id.searchedlist);
		// While logged out, a tap asks first. The negative button still opens TaoBaoKeWebView with
		// that goods item and IsLogin set to false.
		view.performItemClick(null, 1, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent page = nextStarted();
		assertEquals(TaoBaoKeWebView.class.getName(), page.getComponent().getClassName());
		assertEquals(goods.get(1).getNum_iid(), ((TaoBaoGoods) page.getSerializableExtra("TaoBaoKe")).getNum_iid());
		assertFalse(page.getBooleanExtra("IsLogin", true));

		// Once an IMEI is set, a tap opens the page at once with IsLogin true. The opposite
		// default in getBooleanExtra makes a missing extra fail.
		MyApplication.getInstance().setIMEI("860000000000001");
		view.performItemClick(null, 0, 0);
		page = nextStarted();
		assertEquals(goods.get(0).getNum_iid(), ((TaoBaoGoods) page.getSerializableExtra("TaoBaoKe")).getNum_iid());
		assertTrue(page.getBooleanExtra("IsLogin", false));
	}

	@Test
	public void theHomeButtonClosesTheSearchScreens() throws Exception {
		// A BrandGoods screen opened earlier must also be finished by the search list's home
		// button.
		Activity brands = Robolectric.buildActivity(BrandGoods.class).setup().get();
		SearchList list = search("夹克");
		loaded(list);
		click(list, R.id.homeImageView);
		assertTrue(list.isFinishing());
		assertTrue(brands.isFinishing());
	}
}
