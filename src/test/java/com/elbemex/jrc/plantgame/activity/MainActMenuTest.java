/*
 * Checks MainAct's side menu and what it opens: the menu shows the user's nickname, avatar and ad,
 * each entry starts its own activity, WebCenterAct loads the right address with the session cookie
 * and title, and back asks before stopping PushMessageService and returning to LoadingAct. The
 * page helper reads the last started WebCenterAct, so each tap must come right before its call.
 * Planting locks the menu, so the lock is checked only after every entry has been tapped.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.*;
import android.webkit.*;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.*;
import com.elbemex.jrc.plantgame.service.PushMessageService;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.loopj.android.image.SmartImageView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The side menu (NetActivityMenu, filled by MainAct), the web pages, leaving. */
public class MainActMenuTest extends AppTest {

	@Test
	public void menuShowsUserAndAdOpensEachScreenAndLocksWhilePlanting() throws Exception {
		MainAct main = login(ACCOUNT);
		// treeTv sits inside the menu, so treeTv.isShown() tells whether the menu is open.
		View menuIv = main.findViewById(R.id.menuIv), treeTv = main.findViewById(R.id.treeTv);
		assertFalse(treeTv.isShown());
		menuIv.performClick();
		assertTrue(treeTv.isShown());
		assertEquals("小朵拉", Ui.texts(main, R.id.nickNameTv));
		assertEquals(NetCenter.SRCPATH + "/Uploads/head1.png", ((SmartImageView) main.findViewById(R.id.headIv)).getImageUrl());
		SmartImageView ad = (SmartImageView) main.findViewById(R.id.adIv);
		// The ad image arrives with a later server reply, so its URL is waited for rather than
		// read at once.
		waitFor(() -> (NetCenter.SRCPATH + "/Uploads/ad.png").equals(ad.getImageUrl()));
		int[] ids = { R.id.adIv, R.id.treeTv, R.id.friendsTv, R.id.awardTv, R.id.awardShopTv, R.id.plantRecordTv,
				R.id.messageTv, R.id.helpFriendTv, R.id.habitTv, R.id.whiteAppTv, R.id.noticeTv, R.id.helpTv,
				R.id.aboutTv, R.id.feedbackTv };
		// Each started intent adds its short class name and its urls extra, with -1 when absent;
		// the ad, for example, adds " WebCenterAct100", so one string checks every target and the
		// order.
		String opened = "";
		for (int id : ids) {
			main.findViewById(id).performClick();
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			// The regex drops everything up to the last dot, leaving the simple class name.
			opened += " " + i.getComponent().getClassName().replaceAll(".*\\.", "") + i.getIntExtra("urls", -1);
			if (id == R.id.adIv)
				assertEquals(StandIns.server().base + "/FrontNews/ad.html", i.getStringExtra("other_url"));
		}
		assertEquals(" WebCenterAct100 TreeAct-1 FriendsAct-1 AwardAct-1 AwardShopAct-1 PlantRecordAct-1"
				+ " MessageCenterAct-1 HelpFriendAct-1 HabitAct-1 WhiteAppAct-1 WebCenterAct0 WebCenterAct3"
				+ " WebCenterAct1 WebCenterAct2", opened);
		menuIv.performClick();
		assertFalse(treeTv.isShown());
		main.findViewById(R.id.startBtn).performClick(); // planting locks the menu
		// A positive plant id means the server has started the planting; only then is the menu
		// expected to stay shut.
		waitFor(() -> ApplicationCotroller.plantSetting.getPlantID() > 0);
		menuIv.performClick();
		assertFalse(treeTv.isShown());
	}

	/** The started WebCenterAct's page and its bar's title. */
	private static String page(String title) {
		WebCenterAct web = next(WebCenterAct.class);
		WebView wv = (WebView) web.findViewById(R.id.webView);
		// A non-null title is given to the chrome client as if the loaded page had reported it, so
		// the bar can take the page's own title.
		if (title != null)
			shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, title);
		// The result joins the last loaded URL and the bar's title with one space, in the form the
		// tests compare.
		return shadowOf(wv).getLastLoadedUrl() + " " + Ui.texts(web.getActionBar().getCustomView(), R.id.titleTv);
	}

	@Test
	public void eachWebPageLoadsWithTheSessionCookieAndItsTitle() throws Exception {
		MainAct main = login(ACCOUNT);
		int[] views = { R.id.noticeTv, R.id.aboutTv, R.id.feedbackTv, R.id.helpTv };
		String[] pages = { "http://www.baidu.com 系统公告", "http://site.example/FrontNews/news_detail/tag/about 关于",
				"http://site.example/FrontUser/suggest.html 反馈", "http://site.example/FrontHelp/help_list.html 帮助" };
		for (int i = 0; i < views.length; i++) {
			Ui.menu(main, views[i]);
			assertEquals(pages[i], page(null));
		}
		// noticeIv is a separate button from the menu's noticeTv and opens a page under
		// NetCenter.URL_BASE.
		main.findViewById(R.id.noticeIv).performClick();
		assertEquals(NetCenter.URL_BASE + "/FrontNews/prize_detail 活动公告", page(null));
		// The session cookie must be set for URL_BASE before the page loads, or the site would not
		// see the logged-in user.
		assertTrue(CookieManager.getInstance().getCookie(NetCenter.URL_BASE).contains(ApplicationCotroller.systemSetting.cookie));
		// other (100): the ad's link, titled by the page (as the web engine would)
		waitFor(() -> ((SmartImageView) main.findViewById(R.id.adIv)).getImageUrl() != null);
		Ui.menu(main, R.id.adIv);
		assertEquals(StandIns.server().base + "/FrontNews/ad.html 潘朵拉 ad", page("潘朵拉 ad"));
	}

	@Test
	public void backAsksThenStopsPushAndReturnsToLoading() throws Exception {
		MainAct main = login(ACCOUNT);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要退出吗？", shadowOf(dialog).getTitle().toString());
		// The positive button confirms leaving.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.isFinishing());
		// Leaving must stop the push service, seen as the next stopped service.
		assertEquals(PushMessageService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		next(LoadingAct.class);
	}
}
