package com.elbemex.jrc.plantgame.adapter;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.activity.Screens;
import com.elbemex.jrc.plantgame.data.Message;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.elbemex.jrc.plantgame.widget.SwipeItemLayout;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** SwipeAdapter's rows on a list: swipe to the delete button, delete, tap to mark read. */
public class SwipeAdapterTest extends Screens {

	@Test
	public void swipeDeletesAndTapMarksRead() throws Exception {
		List<Message> notices = new ArrayList<Message>(notices(messages()));
		ListView lv = swipeList(notices);
		SwipeItemLayout row = (SwipeItemLayout) lv.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		// The drag starts 20 px in from the right edge at y 20, inside the first row. It moves
		// left by 20, 60 and then 120 px and lifts at the last point; that leftward drag is what
		// has to leave the row open.
		float x = lv.getWidth() - 20;
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		for (int dx : new int[] { 20, 60, 120 })
			lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - dx, 20, 0));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 120, 20, 0));
		assertTrue(row.isOpen());
		row.findViewById(R.id.btn).performClick();
		// One row fewer: the delete takes effect in the adapter at once, before the server call is
		// seen.
		assertEquals(19, lv.getAdapter().getCount());
		// lastParams maps each request name to its parameters. The requests go out asynchronously,
		// so waitFor polls until the name appears.
		Map<String, Map<String, String>> sent = StandIns.server().lastParams;
		waitFor(() -> sent.containsKey("pandora.notice.deleteNotice"));
		assertEquals("9025", sent.get("pandora.notice.deleteNotice").get("mid"));
		// the next row is unread: a tap marks it read and clears its mark
		layOut();
		assertEquals(View.VISIBLE, lv.getChildAt(0).findViewById(R.id.readIv).getVisibility());
		lv.getChildAt(0).findViewById(R.id.readLL).performClick();
		layOut();
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.readIv).getVisibility());
		waitFor(() -> sent.containsKey("pandora.notice.noticeRead"));
		assertEquals("9024", sent.get("pandora.notice.noticeRead").get("mid"));
	}
}
