/*
 * Opens the four record lists behind the entries of the logged-in user's account list and checks
 * their rows, paging and messages. openEntry clicks a row of the account ListView and opens the
 * intent that the click started. rows counts data rows only, through the adapter inside the
 * header/footer wrapper. row and loadMore use the wrapping adapter, whose last position is the
 * footer holding the load-more button. Pages hold twenty records, and a load that brings nothing
 * new ends in the all-loaded toast.
 */
package com.galderel.taobao.activitys.android;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** 我的返现, 累计提现, 我的积分 and 兑换明细, opened from the 返现 tab. */
public class RecordListsTest extends AppTest {

	/** Opens entry i of the logged-in user's 返现 tab. */
	private static Activity openEntry(MyAccount account, int i) throws Exception {
		((ListView) account.findViewById(R.id.lv)).performItemClick(null, i, 0);
		// The click only records a started intent, so the list screen is built here from that
		// intent.
		return open(nextStarted());
	}

	private static int rows(Activity list, int id) {
		// getWrappedAdapter leaves out the header and footer views, so the count covers data rows
		// only.
		return ((HeaderViewListAdapter) ((ListView) list.findViewById(id)).getAdapter()).getWrappedAdapter().getCount();
	}

	private static View row(Activity list, int id, int position) {
		ListView view = (ListView) list.findViewById(id);
		return view.getAdapter().getView(position, null, view);
	}

	private static void loadMore(Activity list, int id) {
		ListView view = (ListView) list.findViewById(id);
		// The last position of the wrapping adapter is the footer row, which holds the load-more
		// button.
		Button more = (Button) view.getAdapter().getView(view.getCount() - 1, null, view).findViewById(R.id.list_bottom_btn);
		more.performClick();
	}

	@Test
	public void returnsArePagedByTwentyUntilTheEnd() throws Exception {
		MyAccount account = AccountTest.loggedIn("wuzhitao", "123456");
		Activity returns = openEntry(account, 0);
		// The 45 return records arrive as pages of 20, 20 and 5. A fourth press brings nothing,
		// shows the done toast and leaves the count at 45.
		waitUntil(() -> rows(returns, R.id.returnlist) == 20);
		View first = row(returns, R.id.returnlist, 0);
		assertEquals("1", text(first, R.id.tixianid));
		assertEquals("蕾丝拼接T恤 女", text(first, R.id.title));
		assertEquals("2012-09-21 10:44:00", text(first, R.id.date));
		assertEquals("￥4.54", text(first, R.id.money));
		loadMore(returns, R.id.returnlist);
		waitUntil(() -> rows(returns, R.id.returnlist) == 40);
		loadMore(returns, R.id.returnlist);
		waitUntil(() -> rows(returns, R.id.returnlist) == 45);
		loadMore(returns, R.id.returnlist);
		waitForToast("数据已加载完毕!");
		assertEquals(45, rows(returns, R.id.returnlist));
	}

	@Test
	public void withdrawalsPointsAndExchangesShowTheirRecords() throws Exception {
		MyAccount account = AccountTest.loggedIn("wuzhitao", "123456");
		Activity withdrawals = openEntry(account, 1);
		// Withdrawals fit one page of 3. Points take two pages, 20 and then 5. Exchanges fit one
		// page of 3 and use the same pointlist view id as points.
		waitUntil(() -> rows(withdrawals, R.id.tixianlist) == 3);
		assertEquals("提现中", text(row(withdrawals, R.id.tixianlist, 0), R.id.tixianstate));
		assertEquals("提现成功", text(row(withdrawals, R.id.tixianlist, 1), R.id.tixianstate));
		assertEquals("￥15.50", text(row(withdrawals, R.id.tixianlist, 1), R.id.tixianmoney));

		Activity points = openEntry(account, 2);
		waitUntil(() -> rows(points, R.id.pointlist) == 20);
		loadMore(points, R.id.pointlist);
		waitUntil(() -> rows(points, R.id.pointlist) == 25);
		assertEquals("购物返积分", text(row(points, R.id.pointlist, 0), R.id.tixianstate));

		Activity exchanges = openEntry(account, 3);
		waitUntil(() -> rows(exchanges, R.id.pointlist) == 3);
		assertEquals("淘宝购物优惠券", text(row(exchanges, R.id.pointlist, 0), R.id.tixianstate));
		assertEquals("50", text(row(exchanges, R.id.pointlist, 0), R.id.tixianmoney));
	}

	@Test
	public void twentyRecordsAreOnePage() throws Exception {
		MyAccount account = AccountTest.loggedIn("wuzhitao", "123456");
		@SuppressWarnings("unchecked")
		JsonObject user = ((Map<String, JsonObject>) ReflectionHelpers.getField(server, "users")).get("wuzhitao");
		String[] records = { "commissions", "withdrawals", "points", "exchanges" };
		int[] lists = { R.id.returnlist, R.id.tixianlist, R.id.pointlist, R.id.pointlist };
		for (int i = 0; i < 4; i++) {
			JsonArray kept = user.getAsJsonArray(records[i]);
			while (kept.size() != 20) {
				if (kept.size() > 20) {
					kept.remove(0);
				} else {
					kept.add(kept.get(0));
				}
			}
			Activity list = openEntry(account, i);
			int id = lists[i];
			waitUntil(() -> rows(list, id) == 20);
			// Earlier toasts are reset, so only this list's own done toast can end the wait. With
			// exactly one full page, load more must still end in that toast.
			ShadowToast.reset();
			loadMore(list, id);
			waitForToast("数据已加载完毕!");
		}
	}

	@Test
	public void aNewUserHasNoDataAndADownServerIsANetworkError() throws Exception {
		// The account screen is taken first and used again once the new user has registered. A
		// user with no records gets the no-data toast, and after the server stops an entry gets
		// the network error toast.
		MyAccount account = AccountTest.account(start());
		Register register = Robolectric.buildActivity(Register.class).setup().get();
		AccountTest.type(register, R.id.username, "newuser");
		AccountTest.type(register, R.id.pwd, "secret");
		AccountTest.type(register, R.id.confirmpwd, "secret");
		click(register, R.id.register);
		waitUntil(() -> register.isFinishing());
		openEntry(account, 0);
		waitForToast("目前没有数据");
		server.stop();
		openEntry(account, 3);
		waitForToast("网络异常!");
	}
}
