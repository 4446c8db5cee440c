/*
 * Opens search by id, the category browser and the brand and gift lists from the home screen's
 * list. Each is followed to the search it starts, checking the extras passed and the goods the
 * test server returns for them. entry taps one home row and returns the intent it started.
 */
package com.galderel.taobao.activitys.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.fentezo.wuzhitao.model.TaoBaoGoods;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Search by id, 淘宝大全 and 品牌商品 / 礼品搜索, opened from the 首页 list. */
public class CategoryTest extends AppTest {

	static Intent entry(HomeActivity home, int position) throws Exception {
		((ListView) home.findViewById(R.id.lv)).performItemClick(null, position, 0);
		return nextStarted();
	}

	@Test
	public void searchByIdAsksForAnIdAndFindsThatGoods() throws Exception {
		HomeActivity home = SearchTest.home();
		((ListView) home.findViewById(R.id.lv)).performItemClick(null, 6, 0);
		// Confirming with no id shows a toast and starts nothing.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("请输入商品id!");
		assertNull(org.robolectric.Shadows.shadowOf(app()).getNextStartedActivity());

		((ListView) home.findViewById(R.id.lv)).performItemClick(null, 6, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.idnum)).setText("13000000044");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The typed id travels as the NumID extra.
		Intent intent = nextStarted();
		assertEquals("13000000044", intent.getStringExtra("NumID"));
		SearchById byId = open(intent);
		List<TaoBaoGoods> goods = SearchTest.loaded(byId);
		assertEquals(1, goods.size());
		assertTrue(goods.get(0).getTitle().startsWith("6901234567892"));
		// Context item 1 on row 0 saves the goods.
		SearchTest.menu(byId, 1, 0);
		waitForToast("收藏成功!");
		((ListView) byId.findViewById(R.id.searchedlist)).performItemClick(null, 0, 0);
		// Tapping the goods asks first, and the negative button goes on to the goods page, which
		// gets the goods as a serializable extra.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("13000000044", ((TaoBaoGoods) nextStarted().getSerializableExtra("TaoBaoKe")).getNum_iid());
	}

	@Test
	public void anUnknownIdFindsNothing() throws Exception {
		// An id the server has no goods for ends in the not-found toast.
		open(new Intent(app(), SearchById.class).putExtra("NumID", "42"));
		waitForToast("没有找到相关的商品!");
	}

	@Test
	public void taobaoAllLoadsTheLevelsFromTheServer() throws Exception {
		TaoBaoAll all = open(entry(SearchTest.home(), 2));
		ExpandableListView list = (ExpandableListView) all.findViewById(R.id.categorylist);
		// The three top-level groups arrive asynchronously, so the test waits for the count.
		waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals("男装", ((com.fentezo.wuzhitao.model.TaoBaoCategory) list.getExpandableListAdapter().getGroup(1)).getName());

		// The first click on a group loads its three children. A second click on the same group
		// leaves no dialog showing.
		all.onGroupClick(list, null, 1, 1);
		waitUntil(() -> list.getExpandableListAdapter().getChildrenCount(1) == 3);
		all.onGroupClick(list, null, 1, 1);
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		// A child passes its own name as the keyword and its cid, and the cid narrows the search.
		all.onChildClick(list, null, 1, 2, 2);
		Intent child = nextStarted();
		assertEquals("T恤", child.getStringExtra("KeyWorld"));
		assertEquals("50000557", child.getStringExtra("CID"));
		// The cid keeps the men's T恤 only, of the 8 goods whose title has T恤.
		assertEquals(2, SearchTest.loaded(open(child)).size());

		// Group 2 has no children, so clicking it searches at once with the group's name and cid.
		all.onGroupClick(list, null, 2, 2);
		Intent leaf = nextStarted();
		assertEquals("手机", leaf.getStringExtra("KeyWorld"));
		assertEquals("1512", leaf.getStringExtra("CID"));
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(2));
	}

	@Test
	public void brandsAndGiftsSearchTheChosenName() throws Exception {
		HomeActivity home = SearchTest.home();
		BrandGoods brands = open(entry(home, 3));
		// Child 0 of brand group 1 opens a plain keyword search for that brand, which finds one
		// goods.
		brands.onChildClick(null, null, 1, 0, 0);
		Intent brand = nextStarted();
		assertEquals(SearchList.class.getName(), brand.getComponent().getClassName());
		assertEquals("GXG", brand.getStringExtra("KeyWorld"));
		assertEquals(1, SearchTest.loaded(open(brand)).size());

		GiftCategory gifts = open(entry(home, 4));
		// Child 2 of gift group 1 searches its name the same way.
		gifts.onChildClick(null, null, 1, 2, 0);
		assertEquals("春节礼品", nextStarted().getStringExtra("KeyWorld"));
	}
}
