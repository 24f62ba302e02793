/*
 * Drives the my-awards list against the StandIns server and checks what each row's button reads
 * and what tapping it opens or sends. Both tests load the list with awards(11) into the ptr field,
 * which btn and click read, so ptr must be set before either is called. The first test keeps a
 * fixed order: the address order reloads the list, and the receipt confirmation that follows
 * closes the screen.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

/** My awards, paged, and each row's action. */
public class AwardActTest extends Screens {
	PullToRefreshListView ptr;

	/**
	 * Reads the button text of a row, where row 0 is the newest award.
	 */
	String btn(int row) {
		return text(row(ptr, row), R.id.getBtn);
	}

	void click(int row) {
		row(ptr, row).findViewById(R.id.getBtn).performClick();
	}

	@Test
	public void myAwardsPageAndActOnTheirRows() throws Exception {
		ptr = awards(11);
		AwardAct act = (AwardAct) ptr.getContext();
		Map<String, Map<String, String>> sent = StandIns.server().lastParams;
		// List position 1 opens row 0, award 5011: positions run one ahead of row indexes.
		shadowOf(ptr.getRefreshableView()).performItemClick(1);
		AwardDetailAct detail = next(AwardDetailAct.class);
		assertEquals("5011 101", detail.getIntent().getStringExtra("user_award_id") + " " + detail.getIntent().getStringExtra("item_id"));
		click(3); // type 3 state 1: the link
		assertTrue(next(WebCenterAct.class).getIntent().getStringExtra("other_url").endsWith("coupon.html?id=5008"));
		click(9); // type 5 state 1: an address, then the order and a reload
		pickAddress(act, 0);
		// Both conditions must hold: after the reload the first 10 rows are back, and row 9 reads
		// as having an address only once the order succeeded.
		waitFor(() -> Ui.rows(ptr) == 10 && "已填地址".equals(btn(9)));
		assertEquals("兑换成功", Ui.toast());
		assertEquals("5002", sent.get("pandora.userAward.addOrder").get("user_award_id"));
		assertEquals("301", sent.get("pandora.userAward.addOrder").get("user_address_id"));
		click(7); // type 5 state 3: confirm receipt, then the screen closes
		waitFor(() -> act.isFinishing());
		assertEquals("5004", sent.get("pandora.userAward.confirm").get("user_award_id"));
		assertEquals("确认收货成功!", Ui.toast());
	}

	@Test
	public void rowButtonFollowsTypeStateAndHelpers() throws Exception {
		ptr = awards(11);
		// newest first: 5011 (type 1, state 1) ... 5001 (type 5, state 0, 1 of 3 helpers)
		String[] texts = { "已获得", "已获得", "已领取", "可领取", "已获得", "未获得", "已完成", "确认收货", "已填地址", "填写地址",
				"未获得" };
		for (int i = 0; i < texts.length; i++)
			assertEquals("row " + i, texts[i], btn(i));
		// Rows 3, 7 and 9 are left out because their buttons open screens or send orders, as the
		// first test shows.
		for (int i : new int[] { 0, 1, 2, 4, 5, 6, 8, 10 })
			click(i);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		Ui.pullUpFails(ptr);
	}
}
