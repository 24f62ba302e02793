package com.elbemex.jrc.plantgame.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.adapter.SwipeAdapter;
import com.elbemex.jrc.plantgame.data.Message;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/** Base of the tests of the award and message screens: opening them, their rows, an address pick. */
public abstract class Screens extends AppTest {

	/** The view for data row i (after the header row). */
	public static View row(PullToRefreshListView ptr, int i) {
		ListView lv = ptr.getRefreshableView();
		// Position 0 is the pull-to-refresh header, so data row i is at i + 1.
		return lv.getAdapter().getView(i + 1, null, lv);
	}

	public static void waitRows(PullToRefreshListView ptr, int n) throws Exception {
		waitFor(() -> Ui.rows(ptr) == n);
	}

	/** Logs in, opens my awards from the menu, waits for n rows (pulling up past 10). */
	public static PullToRefreshListView awards(int n) throws Exception {
		// The first page holds 10 rows. A single pull-up follows only when more are wanted, so n
		// can be at most one page past 10.
		Ui.menu(login(ACCOUNT), R.id.awardTv);
		PullToRefreshListView ptr = (PullToRefreshListView) next(AwardAct.class).findViewById(R.id.awardLv);
		waitRows(ptr, 10);
		if (n > 10) {
			Ui.pullUp(ptr);
			waitRows(ptr, n);
		}
		return ptr;
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	public static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	public static String html(Activity a, int id) {
		ShadowWebView.LoadDataWithBaseURL data = shadowOf((WebView) a.findViewById(id)).getLastLoadDataWithBaseURL();
		// Null when nothing was loaded through loadDataWithBaseURL.
		return data == null ? null : data.data;
	}

	/** Picks address i in the AddressManagerAct started and returns it to the requester. */
	public static void pickAddress(Activity requester, int i) throws Exception {
		AddressManagerAct addr = next(AddressManagerAct.class);
		ListView lv = (ListView) addr.findViewById(R.id.addressLv);
		// The adapter is set only once the addresses arrive.
		waitFor(() -> lv.getAdapter() != null);
		shadowOf(lv).performItemClick(i);
		// Hands the address screen's result to the requester, as the framework would on finishing.
		shadowOf(requester).receiveResult(addr.getIntent(), shadowOf(addr).getResultCode(), shadowOf(addr).getResultIntent());
	}

	/** Logs in and opens the message center from the menu with its first 20 notices. */
	public static PullToRefreshListView messages() throws Exception {
		Ui.menu(login(ACCOUNT), R.id.messageTv);
		PullToRefreshListView ptr = (PullToRefreshListView) next(MessageCenterAct.class).findViewById(R.id.messageLv);
		waitRows(ptr, 20);
		return ptr;
	}

	/** The notices the message center holds. */
	@SuppressWarnings("unchecked")
	public static List<Message> notices(PullToRefreshListView ptr) throws Exception {
		// Reads MessageCenterAct's private "coreList" by reflection. Renaming that field breaks
		// this.
		Field f = MessageCenterAct.class.getDeclaredField("coreList");
		f.setAccessible(true);
		// The list's context is the MessageCenterAct itself.
		return (List<Message>) f.get(ptr.getContext());
	}

	/** A laid-out list in an activity showing the notices through a SwipeAdapter. */
	public static ListView swipeList(List<Message> notices) {
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		ListView lv = new ListView(act);
		act.setContentView(lv);
		lv.setAdapter(new SwipeAdapter(act, notices));
		// Rows are only laid out after the main looper runs the posted layout.
		layOut();
		return lv;
	}

	public static void layOut() {
		// Runs 100 ms of main-looper work, enough for posted layout passes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
