/*
 * Shows one of several fixed web pages, or a URL supplied by the caller, inside an embedded
 * WebView, chosen by an integer extra on the starting intent. initData first seeds the stored
 * session cookie for the base URL. It then fills maps from page code to URL and title, configures
 * the WebView clients and settings, and loads the chosen page. It relies on webView having been
 * set by initView beforehand. Links keep loading inside the same view, and the back key walks the
 * web history before it leaves the activity.
 */
package com.elbemex.jrc.plantgame.activity;

import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.NetActivity;
import com.elbemex.jrc.plantgame.common.NetCenter;

import java.util.HashMap;
import java.util.Map;

public class WebCenterAct extends NetActivity {
	/**
	 * Intent extra key that carries one of the page codes below; if the extra is missing,
	 * getIntExtra falls back to SYSTEM_NOTICE.
	 */
	public static final String INTENT_NAME = "urls";
	public static final String OTHER_URL_NAME = "other_url";
	public static final String OTHER_TITLE_NAME = "other_title";
	public static final int SYSTEM_NOTICE = 0;
	public static final int ABOUT = 1;
	public static final int FEEDBACK = 2;
	public static final int HELP = 3;
	public static final int AWARD=4;
	/**
	 * OTHER has no entry in the maps: its URL comes from the OTHER_URL_NAME extra, and its action
	 * bar title comes from the loaded page's own title.
	 */
	public static final int OTHER = 100;
	private WebView webView;

	private String url1 = "http://mp.weixin.qq.com/s?__biz=MzA5NzI4NjEzMg==&mid=207981747&idx=1&sn=ab65c7d447bba80c33cef1ec0079cd05#rd";

	/**
	 * Raw maps keyed by the boxed page code; a code with no entry gives null, and the toString
	 * calls in initData then throw NullPointerException.
	 */
	private Map urls = new HashMap<>(), titles = new HashMap<>();

	/**
	 * Page code read in initData and later read again by the chrome client when a page title
	 * arrives.
	 */
	private int urlName;

	@Override
	protected int getLayoutId() {
		return R.layout.act_web_center;
	}

	@Override
	protected void initView() {
		webView = (WebView) findViewById(R.id.webView);

	}

	@Override
	protected void initData() {
		// The cookie is stored before any load so that the first request to the base URL already
		// carries it.
		setCookies();
		urls.put(SYSTEM_NOTICE, "http://www.baidu.com");
		urls.put(HELP, "http://site.example/FrontHelp/help_list.html");
		urls.put(ABOUT, "http://site.example/FrontNews/news_detail/tag/about");
		urls.put(FEEDBACK, "http://site.example/FrontUser/suggest.html");
		
		urls.put(AWARD, NetCenter.URL_BASE + "/FrontNews/prize_detail");

		titles.put(SYSTEM_NOTICE, "系统公告");
		titles.put(HELP, "帮助");
		titles.put(ABOUT, "关于");
		titles.put(FEEDBACK, "反馈");
		
		titles.put(AWARD, "活动公告");

		urlName = this.getIntent().getIntExtra(INTENT_NAME, SYSTEM_NOTICE);

		// Loading the URL here and returning true keeps every followed link inside this WebView
		// rather than handing it to another app.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		WebChromeClient wvcc = new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// Only OTHER pages take the document title; fixed pages keep the title set from
				// the titles map.
				if (urlName == OTHER) {
					setActionBarTitle(title);
				}
			}
		};

		webView.setWebChromeClient(wvcc);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// Example: an extra of 3 (HELP) sets the title from titles.get(3) and loads urls.get(3).
		if (urlName != OTHER) {
			getActionBar().setTitle(titles.get(urlName).toString());
			webView.loadUrl(urls.get(urlName).toString());
		} else {
			String url = getIntent().getStringExtra(OTHER_URL_NAME);
			webView.loadUrl(url);
		}
	}

	/**
	 * Writes the cookie string held in the application settings onto NetCenter.URL_BASE in the
	 * WebView cookie store and asks the sync manager to flush it.
	 */
	public void setCookies() {
		CookieSyncManager.createInstance(this);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.setCookie(NetCenter.URL_BASE, ApplicationCotroller.systemSetting.cookie);
		CookieSyncManager.getInstance().sync();
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ret = false;
		// With history present, back navigates the WebView and consumes the key; otherwise the
		// default handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			ret = true;
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}

}
