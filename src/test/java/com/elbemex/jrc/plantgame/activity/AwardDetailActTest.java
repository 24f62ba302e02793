/*
 * Checks the award detail screen against the StandIns server: its HTML, progress and aid code,
 * which info blocks show for each award's type and state, and the screens, dialogs and share
 * intents its views open. open() taps a row and returns only once the aid code and the web view's
 * HTML are both filled, so later reads see a loaded detail. The first test empties the session id
 * to have the detail refused and restores it before opening details again. The last test has two
 * more friends aid award 5001 before the list loads, so the row and detail show a finished count.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

/** An award's detail, its blocks by type and state and what they open. */
public class AwardDetailActTest extends Screens {
	PullToRefreshListView ptr;

	/**
	 * List position row + 1 holds the award at row index row.
	 */
	AwardDetailAct open(int row) throws Exception {
		shadowOf(ptr.getRefreshableView()).performItemClick(row + 1);
		AwardDetailAct d = next(AwardDetailAct.class);
		// Waiting on both views makes callers read the filled-in detail rather than the empty
		// layout.
		waitFor(() -> text(d, R.id.aidCodeTv).startsWith("A") && html(d, R.id.itemDetailWv) != null);
		return d;
	}

	/**
	 * Collapses visibility to one letter so several blocks compare as one string such as "GGVG";
	 * INVISIBLE counts as 'G' as well.
	 */
	static char shown(Activity a, int id) {
		return a.findViewById(id).getVisibility() == View.VISIBLE ? 'V' : 'G';
	}

	@Test
	public void detailShowsHtmlProgressAidsAndShares() throws Exception {
		ptr = awards(11);
		// Kept so it can be put back after the refused request, since open(10) below needs a
		// working session.
		String session = NetCenter.PHPSESSID;
		NetCenter.PHPSESSID = ""; // the detail is refused (40011): the aid list still opens for the award
		// Position 11 is row 10, award 5001.
		shadowOf(ptr.getRefreshableView()).performItemClick(11);
		next(AwardDetailAct.class).findViewById(R.id.aidListIv).performClick();
		assertEquals("5001", next(FriendHelpAct.class).getIntent().getStringExtra(FriendHelpAct.INTENT_NAME));
		NetCenter.PHPSESSID = session;
		AwardDetailAct d = open(10); // 5001: type 5, state 0, 1 of 3 helpers
		assertTrue(html(d, R.id.itemDetailWv).contains("src=\"" + NetCenter.SRCPATH + "/Uploads/item105.png\""));
		assertEquals("1/3 A5001 未获得", text(d, R.id.progressTv) + " " + text(d, R.id.aidCodeTv) + " " + text(d, R.id.stateTv));
		assertEquals('V', shown(d, R.id.mutiInfoLL));
		d.findViewById(R.id.aidCodeTv).performClick();
		assertTrue(Ui.toast().startsWith("让好友输入助力码"));
		d.findViewById(R.id.aidListIv).performClick();
		ListView helpers = next(FriendHelpAct.class).listLv;
		waitFor(() -> helpers.getAdapter() != null);
		assertEquals("阿明", text(helpers.getAdapter().getView(0, null, helpers), R.id.nickNameTv));
		// share popup: four buttons share through the stand-in, cancel closes
		String link = NetCenter.SRCPATH + "/share/award/5001";
		// Each entry pairs a popup button with the text the share intent's EXTRA_TEXT must end
		// with; null means no activity may start.
		Object[][] buttons = { { R.id.wechatIv, link }, { R.id.momentIv, link }, { R.id.qqIv, link },
				{ R.id.weiboIv, "种出了蓝牙耳机" }, { R.id.cancelBtn, null } };
		for (Object[] b : buttons) {
			// The popup is opened again each round because every button, cancel included, leaves
			// it closed.
			d.findViewById(R.id.shareIv).performClick();
			waitFor(() -> d.popupWindow.isShowing());
			d.popupWindow.getContentView().findViewById((Integer) b[0]).performClick();
			assertFalse(d.popupWindow.isShowing());
			Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (b[1] == null)
				assertNull(sent);
			else
				assertTrue(Intent.ACTION_SEND.equals(sent.getAction()) && sent.getStringExtra(Intent.EXTRA_TEXT).endsWith((String) b[1]));
		}
	}

	@Test
	public void blocksFollowTypeAndState() throws Exception {
		ptr = awards(10);
		// Fetched once and read after later calls, so the checks below rely on this map showing
		// each api's latest parameters.
		Map<String, Map<String, String>> sent = StandIns.server().lastParams;
		// row; express, express company, shop address and QR blocks; state label
		Object[][] rows = { { 0, "GGGG", "已获得" }, { 2, "GGVG", "已领取" }, { 3, "GGVG", "可领取" }, { 4, "GGVV", "已获得" },
				{ 5, "GGVG", "未获得" }, { 6, "VVGG", "已完成" }, { 7, "VVGG", "确认收货" }, { 8, "GGGG", "已填地址" },
				{ 9, "GGGG", "填写地址" } };
		for (Object[] r : rows) {
			int row = (Integer) r[0];
			AwardDetailAct d = open(row);
			assertEquals("row " + row, r[1] + " " + r[2], "" + shown(d, R.id.expressLL) + shown(d, R.id.expressCoLL)
					+ shown(d, R.id.shopAddressLL) + shown(d, R.id.qrCodeLL) + " " + text(d, R.id.stateTv));
			if (row == 6)
				assertEquals("顺丰速运 SF105005", text(d, R.id.expressCoTv) + " " + text(d, R.id.expressNumTv));
			if (row == 3) { // the link
				d.findViewById(R.id.stateTv).performClick();
				assertTrue(next(WebCenterAct.class).getIntent().getStringExtra("other_url").endsWith("id=5008"));
			}
			if (row == 4) { // the confirm code as a QR image and as text
				d.findViewById(R.id.qrCodeLL).performClick();
				ShowQRCodeAct qr = next(ShowQRCodeAct.class);
				assertEquals("PDL5007", text(qr, R.id.qrCodeTv));
				// The QR image's width is checked as well as the code text, so a missing bitmap
				// fails too.
				assertEquals(400, ((ImageView) qr.findViewById(R.id.qrCodeIv)).getDrawable().getIntrinsicWidth());
			}
			if (row == 7) { // confirm receipt after a yes
				d.findViewById(R.id.stateTv).performClick();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				// The positive button is what sends the confirm order; the wait below stops once
				// that api name appears in the sent map.
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				waitFor(() -> sent.containsKey("pandora.userAward.confirmOrder"));
				assertEquals("5004", sent.get("pandora.userAward.confirmOrder").get("user_award_id"));
			}
			if (row == 9) { // order to an address picked in AddressManagerAct
				d.findViewById(R.id.stateTv).performClick();
				pickAddress(d, 1);
				waitFor(() -> "领取成功".equals(Ui.toast()));
				assertEquals("302", sent.get("pandora.userAward.addOrder").get("user_address_id"));
			}
		}
	}

	@Test
	public void collectProgressCountsHelpers() throws Exception {
		// Two more helpers aid A5001 under their own sessions; with the one already there that
		// makes 3 of 3, so the row reads 填写地址 and the progress reads 完成.
		for (String friend : new String[] { "13700000004", "13700000005" })
			StandIns.call(StandIns.login(friend, PASSWORD), "pandora.userAward.aid", "aid_code", "A5001");
		ptr = awards(11);
		assertEquals("填写地址", text(row(ptr, 10), R.id.getBtn));
		AwardDetailAct d = open(10);
		assertEquals("完成 填写地址", text(d, R.id.progressTv) + " " + text(d, R.id.stateTv));
	}
}
