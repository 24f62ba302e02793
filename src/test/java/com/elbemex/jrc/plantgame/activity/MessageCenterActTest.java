/*
 * Tests the message center list: a first page of 20 notices, a pull-up that brings 5 more, a toast
 * when nothing more comes, marking a notice read when tapped, and the icon and title each notice
 * type gets in both the list rows and SwipeAdapter.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;

/** The message center, paged by 20, and each notice's row. */
public class MessageCenterActTest extends Screens {

	@Test
	public void noticesPageByTwentyAndTapMarksRead() throws Exception {
		PullToRefreshListView ptr = messages();
		// row(ptr, i) skips the header row, so i counts notices from the newest.
		for (int i = 0; i < 5; i++) // the four newest are unread
			assertEquals("row " + i, i < 4 ? View.VISIBLE : View.GONE, row(ptr, i).findViewById(R.id.readIv).getVisibility());
		Ui.pullUp(ptr);
		// 20 + 5 = 25 rows after the second page.
		waitRows(ptr, 25);
		Ui.keptPlace(ptr);
		Ui.pullUp(ptr);
		waitFor(() -> "没有更多消息了".equals(Ui.toast()));
		// After the last page the list is expected to refuse a further pull-up.
		Ui.pullUpFails(ptr);
		// Item position 2 counts the header, so this taps data row 1, whose notice id is expected
		// as mid.
		shadowOf(ptr.getRefreshableView()).performItemClick(2);
		waitFor(() -> StandIns.server().lastParams.containsKey("pandora.notice.noticeRead"));
		assertEquals("9024", StandIns.server().lastParams.get("pandora.notice.noticeRead").get("mid"));
	}

	@Test
	public void iconAndTitleFollowOpt() throws Exception {
		PullToRefreshListView ptr = messages();
		// newest first: plant_success, message, ticket_expired, plant_abort; also in SwipeAdapter
		Object[][] want = { { R.drawable.ic_message_success, "种植成功" }, { R.drawable.ic_logo, "消息" },
				{ R.drawable.ic_message_order, "你的奖券已过期" }, { R.drawable.ic_message_failed, "种植失败" } };
		ListView swipe = swipeList(notices(ptr));
		for (int i = 0; i < want.length; i++)
			for (View row : new View[] { row(ptr, i), swipe.getAdapter().getView(i, null, swipe) }) {
				ImageView icon = (ImageView) row.findViewById(R.id.messageIv);
				assertEquals(want[i][0], shadowOf(icon.getDrawable()).getCreatedFromResId());
				assertEquals(want[i][1], text(row, R.id.titleTv));
			}
	}
}
