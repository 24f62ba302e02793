package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** Job 10: friends, a friend's detail and an award's item; the paging and time formats of the listed screens. */
public class FriendsActTest extends AppTest {

	private static PullToRefreshListView list(Activity a, int id) throws Exception {
		final PullToRefreshListView l = (PullToRefreshListView) a.findViewById(id);
		waitFor(() -> Ui.rows(l) > 0);
		return l;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void friendRowOpensItsDetailWhoseAwardOpensTheItem() throws Exception {
		Ui.menu(login(ACCOUNT), R.id.friendsTv);
		PullToRefreshListView friends = list(next(FriendsAct.class), R.id.friendsLv);
		assertEquals(10, Ui.rows(friends));
		assertEquals("阿明 3 150 00:25:00", Ui.text(friends, 0, R.id.nickNameTv) + " " + Ui.text(friends, 0, R.id.diamondNumTv)
				+ " " + Ui.text(friends, 0, R.id.coinNumTv) + " " + Ui.text(friends, 0, R.id.forceTimeTv));
		shadowOf(friends.getRefreshableView()).performItemClick(1);
		final FriendDetailAct detail = next(FriendDetailAct.class);
		assertEquals("3", detail.getIntent().getStringExtra(FriendDetailAct.INTENT_NAME));
		PullToRefreshListView awards = list(detail, R.id.listLv);
		waitFor(() -> text(detail, R.id.coinNumTv).length() > 0);
		assertEquals("00:25:00 1 0 150个", text(detail, R.id.plantTimeTv) + " " + text(detail, R.id.successNumTv) + " "
				+ text(detail, R.id.failedNumTv) + " " + text(detail, R.id.coinNumTv));
		assertEquals("帆布包", Ui.text(awards, 0, R.id.itemNameTv));
		shadowOf(awards.getRefreshableView()).performItemClick(1);
		final ItemDetailAct item = next(ItemDetailAct.class);
		assertEquals(112, item.getIntent().getIntExtra(ItemDetailAct.INTENT_NAME, 0));
		waitFor(() -> text(item, R.id.progressTv).equals("0/5"));
	}

	/** First page of 10 rows, a pull-up appends the last 2, another finds none ("没有更多了") and keeps them. */
	private static void pages(final PullToRefreshListView l, String api, int id, String first, String last) throws Exception {
		assertEquals(10, Ui.rows(l));
		Ui.pullUp(l);
		waitFor(() -> Ui.rows(l) == 12 && !l.isRefreshing());
		assertEquals(first + " " + last, Ui.text(l, 0, id) + " " + Ui.text(l, 11, id));
		ShadowToast.reset();
		Ui.pullUp(l);
		waitFor(() -> "没有更多了".equals(Ui.toast()));
		assertEquals("12", StandIns.server().lastParams.get(api).get("firstRow"));
		assertEquals(12, Ui.rows(l));
		assertFalse(l.isRefreshing());
	}

	@Test
	public void pagesReplaceThenAppendThenStopAtNull() throws Exception {
		MainAct main = login(ACCOUNT);
		Ui.menu(main, R.id.friendsTv);
		PullToRefreshListView friends = list(next(FriendsAct.class), R.id.friendsLv);
		pages(friends, "pandora.friend.getFriendList", R.id.nickNameTv, "阿明", "大海");
		shadowOf(friends.getRefreshableView()).performItemClick(1);
		pages(list(next(FriendDetailAct.class), R.id.listLv), "pandora.userAward.getUserAwardList", R.id.itemNameTv,
				"帆布包", "金币兑换券");
		Ui.menu(main, R.id.plantRecordTv);
		pages(list(next(PlantRecordAct.class), R.id.plantLv), "pandora.plant.getPlantList", R.id.totalTimeTv,
				"02:00:00", "25:00");
	}

	@Test
	public void minutesShowAsHoursMinutesAndZeroSeconds() throws Exception {
		MainAct main = login(ACCOUNT);
		Ui.menu(main, R.id.friendsTv);
		PullToRefreshListView friends = list(next(FriendsAct.class), R.id.friendsLv);
		String[] rows = new String[3];
		for (int i = 0; i < 3; i++)
			rows[i] = Ui.text(friends, i, R.id.forceTimeTv);
		assertEquals(Arrays.asList("00:25:00", "00:55:00", "01:30:00"), Arrays.asList(rows));
		shadowOf(friends.getRefreshableView()).performItemClick(3);
		final FriendDetailAct detail = next(FriendDetailAct.class);
		waitFor(() -> text(detail, R.id.plantTimeTv).equals("01:30:00"));
		Ui.menu(main, R.id.plantRecordTv);
		final PlantRecordAct records = next(PlantRecordAct.class);
		PullToRefreshListView l = list(records, R.id.plantLv);
		waitFor(() -> text(records, R.id.plantTimeTv).equals("06:50:00"));
		// a record under an hour shows mm:00
		String[] times = new String[5];
		for (int i = 0; i < 5; i++)
			times[i] = Ui.text(l, i, R.id.totalTimeTv);
		assertEquals(Arrays.asList("02:00:00", "01:30:00", "01:00:00", "45:00", "30:00"), Arrays.asList(times));
	}
}
