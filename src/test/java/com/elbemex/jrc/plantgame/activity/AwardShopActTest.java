/*
 * Walks the award shop from the main menu: the paged item list, an item whose progress is full and
 * can be exchanged, and one that falls short and sends the user back to planting. The test object
 * itself is the EventBus subscriber, and onEvent counts each BackToPlantEvt in backs. It registers
 * only just before the short item is opened, so backs counts that item's button alone. item()
 * opens a row and waits for progress and detail text before returning.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.event.BackToPlantEvt;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.loopj.android.image.SmartImageView;

import de.greenrobot.event.EventBus;

import org.junit.Test;

/** The award shop, an item's detail and progress, exchange or back to planting. */
public class AwardShopActTest extends Screens {

	int backs;

	/**
	 * EventBus finds this by its onEvent name once the test has registered itself; each post adds
	 * one.
	 */
	public void onEvent(BackToPlantEvt evt) {
		backs++;
	}

	static ItemDetailAct item(PullToRefreshListView ptr, int row) throws Exception {
		// List position row + 1 holds the item at row index row.
		shadowOf(ptr.getRefreshableView()).performItemClick(row + 1);
		ItemDetailAct d = next(ItemDetailAct.class);
		// Progress text holding "/" means the "n/m" count has arrived.
		waitFor(() -> text(d, R.id.progressTv).contains("/") && text(d, R.id.itemDetailTv).length() > 0);
		return d;
	}

	@Test
	public void shopPagesItemsAndExchangesOrSendsBackToPlanting() throws Exception {
		Ui.menu(login(ACCOUNT), R.id.awardShopTv);
		PullToRefreshListView ptr = (PullToRefreshListView) next(AwardShopAct.class).findViewById(R.id.awardShopLv);
		// The first page is 10 items; one pull-up adds 2, and a second finds none and gives the
		// "没有更多了" toast.
		waitRows(ptr, 10);
		View row = row(ptr, 1);
		assertEquals("钻石兑换券 2026-01-01--2027-12-31", text(row, R.id.rewardNameTv) + " " + text(row, R.id.limitTimeTv));
		assertEquals(NetCenter.SRCPATH + "/Uploads/item102.png", ((SmartImageView) row.findViewById(R.id.rewardIv)).getImageUrl());
		Ui.pullUp(ptr);
		waitRows(ptr, 12);
		Ui.pullUp(ptr);
		waitFor(() -> "没有更多了".equals(Ui.toast()));
		Ui.pullUpFails(ptr);
		// 3 of 3 tickets: exchange
		ItemDetailAct enough = item(ptr, 0);
		assertTrue(html(enough, R.id.itemDetaiWv).contains("src=\"" + NetCenter.SRCPATH + "/Uploads/item101_detail.png\""));
		TextView detail = (TextView) enough.findViewById(R.id.itemDetailTv);
		ImageSpan[] pics = ((Spanned) detail.getText()).getSpans(0, detail.length(), ImageSpan.class);
		// The span exists at once, but its drawable gets 48-pixel bounds only after the image
		// loads, hence the wait.
		waitFor(() -> pics[0].getDrawable().getBounds().width() == 48); // URLImageParser loaded it
		assertEquals("3/3", text(enough, R.id.progressTv));
		Button ctr = (Button) enough.findViewById(R.id.ctrBtn);
		assertEquals("兑换", ctr.getText().toString());
		ctr.performClick();
		// A successful exchange hides the button with INVISIBLE, so the toast and the sent item_id
		// are checked only after that.
		waitFor(() -> ctr.getVisibility() == View.INVISIBLE);
		assertEquals("兑换成功，请到［我的奖品］查看", Ui.toast());
		assertEquals("101", StandIns.server().lastParams.get("pandora.userAward.exchangeAward").get("item_id"));
		// 1 of 10: back to planting
		EventBus.getDefault().register(this);
		ItemDetailAct shortOf = item(ptr, 1);
		assertEquals("1/10", text(shortOf, R.id.progressTv));
		Button ctr2 = (Button) shortOf.findViewById(R.id.ctrBtn);
		assertEquals("返回继续种植", ctr2.getText().toString());
		ctr2.performClick();
		// The back button posts exactly one event and closes the item screen.
		assertEquals(1, backs);
		assertTrue(shortOf.isFinishing());
	}
}
