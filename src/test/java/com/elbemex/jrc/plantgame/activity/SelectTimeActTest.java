/*
 * Follows the time choice from MainAct's edit button to SelectTimeAct and back. The test builds
 * SelectTimeAct from the intent MainAct recorded, picks the largest minute count, and hands the
 * result to MainAct with receiveResult, then checks the shown time and the stored duration.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.NumberPicker;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

/** Choose the planting time. */
public class SelectTimeActTest extends AppTest {

	@Test
	public void pickedMinutesComeBackToTheMainScreen() throws Exception {
		MainAct main = login(ACCOUNT);
		main.findViewById(R.id.editIv).performClick();
		// The edit button must start SelectTimeAct for a result with the code REQ_TIME.
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SelectTimeAct.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(MainAct.REQ_TIME, started.requestCode);

		// Built from the recorded intent so SelectTimeAct gets what MainAct sent.
		SelectTimeAct select = Robolectric.buildActivity(SelectTimeAct.class, started.intent).setup().get();
		NumberPicker picker = (NumberPicker) select.findViewById(R.id.minutePicker);
		// The picker spans the server's time scope.
		assertEquals(Integer.parseInt(ApplicationCotroller.plantSetting.leastTime), picker.getMinValue());
		int most = Integer.parseInt(ApplicationCotroller.plantSetting.mostTime);
		assertEquals(most, picker.getMaxValue());
		picker.setValue(most);
		select.findViewById(R.id.okBtn).performClick();
		assertTrue(select.isFinishing());
		// The result code is REQ_TIME itself, not RESULT_OK.
		assertEquals(MainAct.REQ_TIME, shadowOf(select).getResultCode());
		// The "Time" extra carries minutes formatted as "N:00".
		assertEquals(most + ":00", shadowOf(select).getResultIntent().getStringExtra("Time"));

		shadowOf(main).receiveResult(started.intent, shadowOf(select).getResultCode(),
				shadowOf(select).getResultIntent());
		assertEquals(most + ":00", ((TextView) main.findViewById(R.id.timeTv)).getText().toString());
		// The chosen minutes are stored as milliseconds, N * 60000.
		assertEquals(most * 60000L, ApplicationCotroller.plantSetting.getTime());
	}
}
