package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.service.PushMessageService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 18: leaving from the main screen. */
public class MainActExitTest extends AppTest {

	@Test
	public void backAsksThenStopsPushAndReturnsToLoading() throws Exception {
		final MainAct main = login(ACCOUNT);
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("真的要退出吗？", shadowOf(dialog).getTitle().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> main.isFinishing());
		assertEquals(PushMessageService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		next(LoadingAct.class);
	}
}
