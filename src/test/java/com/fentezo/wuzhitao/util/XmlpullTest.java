/*
 * Feeds hand-written XML replies to the parser's static methods and checks the model objects they
 * return. The cases are the user info reply, each of the four record lists with its total and
 * fields, an empty list, and a list cut off part way through a record.
 */
package com.fentezo.wuzhitao.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fentezo.wuzhitao.model.ExChangeList;
import com.fentezo.wuzhitao.model.ReturnRecord;
import com.fentezo.wuzhitao.model.TotalPoint;
import com.fentezo.wuzhitao.model.TotalTiXian;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The XML replies of userInfo and the four record lists, and broken replies. */
@RunWith(RobolectricTestRunner.class)
public class XmlpullTest {

	@Test
	public void userInfoReadsThePointsAndABrokenReplyIsNull() {
		// getPoint reads leftPoints (12.5), not accountBalance (3.20).
		assertEquals("12.5", Xmlpull.getResult("<userInfo><accountBalance>3.20</accountBalance><leftPoints>12.5</leftPoints></userInfo>").getPoint());
		// An HTML error page has no userInfo element, so the result is null.
		assertNull(Xmlpull.getResult("<html><body>502 Bad Gateway</body></html>"));
	}

	@Test
	public void eachRecordListReadsItsRecordsAndTotal() {
		// The second record has only an id and a title, yet it is still read as a record, which
		// gives two records.
		ReturnRecord returns = Xmlpull.getReturnRecords("<records><totalResults>45</totalResults><record><id>45</id><tradeId>T1</tradeId>"
				+ "<numIid>1</numIid><turnBackMoney>4.54</turnBackMoney><giftAmount>0.45</giftAmount><itemTitle>T恤</itemTitle>"
				+ "<establishDate>2012-09-21</establishDate></record><record><id>44</id><itemTitle>衬衫</itemTitle></record></records>");
		// The total comes from totalResults (45), not from the number of records parsed (2).
		assertEquals(45, returns.getTotalcount());
		assertEquals(2, returns.getReturns().size());
		assertEquals("4.54", returns.getReturns().get(0).getTurnbackmoney());
		assertEquals("衬衫", returns.getReturns().get(1).getTitle());

		TotalTiXian withdrawals = Xmlpull.getTiXians("<records><totalResults>1</totalResults><record><id>1</id>"
				+ "<establishDate>2012-03-05</establishDate><withdrawalasStatus>0</withdrawalasStatus><withdrawalasValue>20.00</withdrawalasValue></record></records>");
		assertEquals(1, withdrawals.getTotal());
		assertEquals("0", withdrawals.getTiXians().get(0).getStatus());
		assertEquals("20.00", withdrawals.getTiXians().get(0).getMoney());

		TotalPoint points = Xmlpull.getPoint("<records><totalResults>1</totalResults><record><gainWayDes>每日签到</gainWayDes>"
				+ "<points>5</points><gainTime>2012-12-16</gainTime></record></records>");
		assertEquals("每日签到", points.getMyPoints().get(0).getGainwaydes());
		assertEquals("5", points.getMyPoints().get(0).getPoint());

		// A total of 0 with no record elements gives a zero count and an empty list, not null.
		ExChangeList exchanges = Xmlpull.getExchangeList("<records><totalResults>0</totalResults></records>");
		assertEquals(0, exchanges.getTotalcount());
		assertEquals(0, exchanges.getDetails().size());
	}

	@Test
	public void aListCutShortKeepsOnlyTheWholeRecords() {
		// The reply ends inside the second record's giftName, so only the first, closed record is
		// kept and parsing ends without an exception.
		ExChangeList exchanges = Xmlpull.getExchangeList("<records><totalResults>2</totalResults><record><giftName>杯子</giftName>"
				+ "<usedPoints>100</usedPoints></record><record><giftName>话费");
		assertEquals(1, exchanges.getDetails().size());
		assertEquals("杯子", exchanges.getDetails().get(0).getGiftName());
	}
}
