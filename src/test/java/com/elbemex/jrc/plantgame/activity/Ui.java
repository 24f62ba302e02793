package com.elbemex.jrc.plantgame.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Steps the tests of the menu's screens share: a menu entry, a pull-up, a row's text, the latest toast. */
public final class Ui {
	private Ui() {
	}

	/** Opens main's side menu with menuIv (if closed) and taps the entry with this id. */
	public static void menu(MainAct main, int id) {
		if (!main.findViewById(id).isShown())
			main.findViewById(R.id.menuIv).performClick();
		main.findViewById(id).performClick();
	}

	/** Like AppTest.next, but gives the controller (to pause and resume the screen). */
	static <T extends Activity> ActivityController<T> started(Class<T> cls) {
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(cls.getName()))
			throw new AssertionError("expected " + cls.getSimpleName() + ", got " + intent);
		return Robolectric.buildActivity(cls, intent).setup();
	}

	/** Scrolls the list to its end and drags it up past its footer, as a user's pull-up does. */
	static void pullUp(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		lv.setSelection(lv.getCount() - 2); // the last data row (the footer row cannot be selected)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		long t = SystemClock.uptimeMillis();
		float x = ptr.getWidth() / 2f, y = ptr.getHeight() - 10;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (float dy : new float[] { 20, 40, 400, 800 })
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y - dy, 0));
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y - 800, 0));
	}

	/** Data rows in the list (the pull list adds a header and a footer row). */
	static int rows(PullToRefreshListView ptr) {
		ListView lv = ptr.getRefreshableView();
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount() - 2;
	}

	/** The text of the view with this id in data row i. */
	static String text(PullToRefreshListView ptr, int i, int id) {
		ListView lv = ptr.getRefreshableView();
		return ((TextView) lv.getAdapter().getView(i + 1, null, lv).findViewById(id)).getText().toString();
	}

	/** The latest toast's text, also of a toast with its own view (showBlueToast); null if none. */
	public static String toast() {
		if (ShadowToast.getLatestToast() == null)
			return null;
		String text = ShadowToast.getTextOfLatestToast();
		return text != null ? text : ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
	}
}
