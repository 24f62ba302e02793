/*
 * Tests the friends list, a friend's detail with their awards, and plant records, all read through
 * Ui helpers from the StandIns server's data. pages() is shared by the three lists and checks one
 * paging rule on each: 10 rows at first, a pull-up that appends 2 and keeps the scroll place, then
 * a pull-up that asks from row 12, finds nothing and leaves the rows. The time tests compare
 * durations kept in minutes with their shown text, which for friends always includes hours, as in
 * 00:25:00.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Friends, a friend's detail, an award's item, plant records; paging, hh:mm:00 times. */
public class FriendsActTest extends AppTest {

	@Test
	public void friendRowOpensItsDetailWhoseAwardOpensTheItem() throws Exception {
		Ui.menu(login(ACCOUNT), R.id.friendsTv);
		PullToRefreshListView friends = Ui.list(next(FriendsAct.class), R.id.friendsLv);
		assertEquals("阿明 3 150 00:25:00",
				Ui.texts(Ui.row(friends, 0), R.id.nickNameTv, R.id.diamondNumTv, R.id.coinNumTv, R.id.forceTimeTv));
		// Position 1 is the first friend row, 阿明.
		shadowOf(friends.getRefreshableView()).performItemClick(1);
		FriendDetailAct detail = next(FriendDetailAct.class);
		PullToRefreshListView awards = Ui.list(detail, R.id.listLv);
		// The totals arrive after the screen opens, so the test waits for the coin text before
		// reading them.
		waitFor(() -> Ui.texts(detail, R.id.coinNumTv).length() > 0);
		assertEquals("00:25:00 1 0 150个", Ui.texts(detail, R.id.plantTimeTv, R.id.successNumTv, R.id.failedNumTv, R.id.coinNumTv));
		assertEquals("帆布包", Ui.column(awards, R.id.itemNameTv, 1));
		shadowOf(awards.getRefreshableView()).performItemClick(1);
		ItemDetailAct item = next(ItemDetailAct.class);
		// The item id travels as an int extra, 112 for this friend's first award.
		assertEquals(112, item.getIntent().getIntExtra(ItemDetailAct.INTENT_NAME, 0));
		waitFor(() -> Ui.texts(item, R.id.progressTv).equals("0/5"));
	}

	@Test
	public void recordsShowTotalsAndEachRecordsTitleAndTime() throws Exception {
		MainAct main = login(ACCOUNT);
		// Starts a 30-minute plant for the account straight on the StandIns server, so the records
		// list begins with a running entry.
		StandIns.call(StandIns.login(ACCOUNT, PASSWORD), "pandora.plant.startPlant", "minutes", "30");
		Ui.menu(main, R.id.plantRecordTv);
		PlantRecordAct records = next(PlantRecordAct.class);
		PullToRefreshListView l = Ui.list(records, R.id.plantLv);
		waitFor(() -> Ui.texts(records, R.id.failedNumTv).length() > 0);
		assertEquals("06:50:00 8 4", Ui.texts(records, R.id.plantTimeTv, R.id.successNumTv, R.id.failedNumTv));
		// newest first: running, failed (120 min), succeeded (90)
		assertEquals("种植中 种植失败 种植成功", Ui.column(l, R.id.titleTv, 3));
		// Row 1 is the failed 120-minute record: 120 minutes show as 02:00:00.
		assertEquals("02:00:00", Ui.texts(Ui.row(l, 1), R.id.totalTimeTv));
	}

	/** 10 rows, a pull-up appends the last 2, another finds none ("没有更多了") and keeps them. */
	private static void pages(PullToRefreshListView l, String api, int id, String firstAndLast) throws Exception {
		assertEquals(10, Ui.rows(l));
		Ui.pullUp(l);
		// Waits for both the appended rows and the end of the refresh, so keptPlace reads the list
		// after the pull-up.
		waitFor(() -> Ui.rows(l) == 12 && !l.isRefreshing());
		Ui.keptPlace(l);
		assertEquals(firstAndLast, Ui.texts(Ui.row(l, 0), id) + " " + Ui.texts(Ui.row(l, 11), id));
		// Cleared so the wait below matches the second pull-up's toast, not one left from earlier.
		ShadowToast.reset();
		Ui.pullUp(l);
		waitFor(() -> "没有更多了".equals(Ui.toast()));
		// The second pull-up asks from row 12, the count already held.
		assertEquals("12", StandIns.server().lastParams.get(api).get("firstRow"));
		assertEquals(12, Ui.rows(l));
		assertFalse(l.isRefreshing());
		Ui.pullUpFails(l);
	}

	@Test
	public void pagesReplaceThenAppendThenStopAtNull() throws Exception {
		MainAct main = login(ACCOUNT);
		Ui.menu(main, R.id.friendsTv);
		PullToRefreshListView friends = Ui.list(next(FriendsAct.class), R.id.friendsLv);
		pages(friends, "pandora.friend.getFriendList", R.id.nickNameTv, "阿明 大海");
		shadowOf(friends.getRefreshableView()).performItemClick(1);
		pages(Ui.list(next(FriendDetailAct.class), R.id.listLv), "pandora.userAward.getUserAwardList", R.id.itemNameTv,
				"帆布包 金币兑换券");
		Ui.menu(main, R.id.plantRecordTv);
		pages(Ui.list(next(PlantRecordAct.class), R.id.plantLv), "pandora.plant.getPlantList", R.id.totalTimeTv,
				"02:00:00 25:00");
	}

	@Test
	public void minutesShowAsHoursMinutesAndZeroSeconds() throws Exception {
		MainAct main = login(ACCOUNT);
		Ui.menu(main, R.id.friendsTv);
		// 25, 55 and 90 minutes all show hours here, even below 60.
		assertEquals("00:25:00 00:55:00 01:30:00", Ui.column(Ui.list(next(FriendsAct.class), R.id.friendsLv), R.id.forceTimeTv, 3));
		Ui.menu(main, R.id.plantRecordTv);
		// records: hours only from 60 minutes up
		assertEquals("02:00:00 01:30:00 01:00:00 45:00 30:00",
				Ui.column(Ui.list(next(PlantRecordAct.class), R.id.plantLv), R.id.totalTimeTv, 5));
	}
}
