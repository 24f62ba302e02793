package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.*;
import android.view.*;
import android.widget.*;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.*;

/** Steps the tests of the menu's screens share. */
final class Ui {
	/** Opens main's side menu with menuIv (if closed) and taps the entry with this id. */
	static void menu(MainAct main, int id) {
		// The menu button is tapped only when the entry is hidden, so a menu that is already open
		// is left as it is.
		if (!main.findViewById(id).isShown())
			main.findViewById(R.id.menuIv).performClick();
		main.findViewById(id).performClick();
	}

	/** Scrolls to the last data row (the footer can't be selected) and drags the list up. */
	static void pullUp(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// getCount() includes the header and footer rows. With 20 data rows the count is 22, and
		// position 20 is the last data row because the header sits at 0.
		lv.setSelection(lv.getCount() - 2);
		// Lets the main looper run whatever the selection posted, so the drag starts with the list
		// already at its end.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The moves grow step by step to 800 px above the press point; the UP lands where the last
		// move ended.
		for (float dy : new float[] { 20, 40, 400, 800 })
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 800, 0));
	}

	/** Pulls up with no session (the server answers 40011), then with no server: each pull must end. */
	static void pullUpFails(PullToRefreshListView ptr) throws Exception {
		// Both fields are static, so they are restored in finally; a failed assertion must not
		// leave later tests without a session or server.
		String session = NetCenter.PHPSESSID, server = NetCenter.BASEPATH;
		try {
			for (int i = 0; i < 2; i++) {
				// First pass: empty session, real server. Second pass: session back, unreachable
				// server.
				NetCenter.PHPSESSID = i == 0 ? "" : session;
				NetCenter.BASEPATH = i == 0 ? server : "http://127.0.0.1:1/api"; // nothing listens there
				pullUp(ptr);
				// Checked at once after the drag: the pull itself must have started a refresh.
				assertTrue(ptr.isRefreshing());
				AppTest.waitFor(() -> !ptr.isRefreshing());
			}
		} finally {
			NetCenter.PHPSESSID = session;
			NetCenter.BASEPATH = server;
		}
	}

	/** After a page was appended: the list stays down where it was pulled, not back at the top. */
	static void keptPlace(PullToRefreshListView ptr) {
		Screens.layOut();
		assertTrue(ptr.getRefreshableView().getFirstVisiblePosition() > 0);
	}

	/** Data rows in the list (the pull list adds a header and a footer row). */
	static int rows(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		// Minus 2 for the header and footer rows; with no adapter yet, there are no rows.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
	}

	/** The pull list with this id, once it has rows. */
	static PullToRefreshListView list(Activity a, int id) throws Exception {
		PullToRefreshListView l = (PullToRefreshListView) a.findViewById(id);
		AppTest.waitFor(() -> rows(l) > 0);
		return l;
	}

	/** The texts of the views with these ids in v, joined by spaces. */
	static String texts(View v, int... ids) {
		List<CharSequence> l = new ArrayList<CharSequence>();
		for (int id : ids)
			l.add(((TextView) v.findViewById(id)).getText());
		return String.join(" ", l);
	}

	static String texts(Activity a, int... ids) {
		return texts(a.getWindow().getDecorView(), ids);
	}

	static View row(PullToRefreshListView ptr, int i) {
		// i + 1 skips the header, so data row 0 is adapter position 1.
		return ptr.getRefreshableView().getAdapter().getView(i + 1, null, null);
	}

	/** The texts of the views with this id in data rows 0 to n-1. */
	static String column(PullToRefreshListView ptr, int id, int n) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < n; i++)
			l.add(texts(row(ptr, i), id));
		return String.join(" ", l);
	}

	/** The latest toast's text, also of one with its own view (showBlueToast); null if none. */
	static String toast() {
		if (ShadowToast.getLatestToast() == null)
			return null;
		String text = ShadowToast.getTextOfLatestToast();
		// A toast built with its own view has no text of its own, so the text is read from that
		// view, which must be a TextView.
		return text != null ? text : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}
}
