package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.loopj.android.image.SmartImageView;

import org.junit.Test;

/** Job 16: the web pages (menu entries, the notice button, the ad's link). */
public class WebCenterActTest extends AppTest {

	private static String title(WebCenterAct web) {
		return ((TextView) web.getActionBar().getCustomView().findViewById(R.id.titleTv)).getText().toString();
	}

	@Test
	public void eachPageLoadsWithTheSessionCookieAndItsTitle() throws Exception {
		final MainAct main = login(ACCOUNT);
		int[] views = { R.id.noticeTv, R.id.aboutTv, R.id.feedbackTv, R.id.helpTv, R.id.noticeIv };
		String[] urls = { "http://www.baidu.com", "http://site.example/FrontNews/news_detail/tag/about",
				"http://site.example/FrontUser/suggest.html", "http://site.example/FrontHelp/help_list.html",
				NetCenter.URL_BASE + "/FrontNews/prize_detail" };
		String[] titles = { "系统公告", "关于", "反馈", "帮助", "活动公告" };
		for (int i = 0; i < views.length; i++) {
			if (views[i] == R.id.noticeIv)
				main.findViewById(R.id.noticeIv).performClick();
			else
				Ui.menu(main, views[i]);
			WebCenterAct web = next(WebCenterAct.class);
			assertEquals(urls[i], shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
			assertEquals(titles[i], title(web));
		}
		assertTrue(CookieManager.getInstance().getCookie(NetCenter.URL_BASE)
				.contains(ApplicationCotroller.systemSetting.cookie));
		// other (100): the ad's link, titled by the page
		waitFor(() -> ((SmartImageView) main.findViewById(R.id.adIv)).getImageUrl() != null);
		Ui.menu(main, R.id.adIv);
		WebCenterAct web = next(WebCenterAct.class);
		WebView wv = (WebView) web.findViewById(R.id.webView);
		assertEquals(StandIns.server().base + "/FrontNews/ad.html", shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).getWebChromeClient().onReceivedTitle(wv, "潘朵拉 /FrontNews/ad.html");
		assertEquals("潘朵拉 /FrontNews/ad.html", title(web));
	}
}
