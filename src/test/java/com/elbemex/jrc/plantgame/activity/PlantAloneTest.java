/*
 * Tests planting alone on MainAct while CatchAppService counts down: a full planting grows the
 * tree through four images to the gift and a reward in RewardAct, giving up or bringing another
 * app to the top kills the tree, back is refused, and the recent-apps key ends the planting. start
 * puts this app on top, taps start, waits for STATE_SINGLE_ING and runs one tick of the service it
 * builds, so 1:00 already reads 00:59. stopped checks that the service was stopped and the state
 * went back to STATE_ZERO. Each test destroys the services it started.
 */
package com.elbemex.jrc.plantgame.activity;

import static com.elbemex.jrc.plantgame.service.CatchAppServiceTest.ticks;
import static com.elbemex.jrc.plantgame.service.CatchAppServiceTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.common.NetCenter;
import com.elbemex.jrc.plantgame.data.PlantSetting;
import com.elbemex.jrc.plantgame.data.UpdateUIForPlant;
import com.elbemex.jrc.plantgame.service.CatchAppService;
import com.elbemex.jrc.plantgame.stub.StandIns;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Plant alone to the reward; give up; the tree dies when the user leaves. */
public class PlantAloneTest extends AppTest {
	static String text(MainAct main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * Turns the drawable's resource id back into its entry name, so checks read as names like
	 * ic_plant_btn_stop.
	 */
	static String image(MainAct main, int id) {
		return main.getResources().getResourceEntryName(
				shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId());
	}

	/** Taps start with the app on top and builds the countdown it starts; its first tick has run. */
	static CatchAppService start(MainAct main) throws Exception {
		// This app must be the top one when counting starts, because another app on top during a
		// tick kills the tree.
		top(main.getPackageName());
		main.findViewById(R.id.startBtn).performClick();
		waitFor(new Cond() {
			public boolean ok() {
				return ApplicationCotroller.plantSetting.getState() == PlantSetting.STATE_SINGLE_ING;
			}
		});
		// The service is built only after the state is STATE_SINGLE_ING, and one tick runs at
		// once, moving 1:00 to 00:59.
		CatchAppService s = startService(CatchAppService.class);
		ticks(1);
		return s;
	}

	/** The countdown was stopped and the planting state put back. */
	static void stopped() {
		// The next stopped service must be CatchAppService.
		assertEquals(CatchAppService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertEquals(PlantSetting.STATE_ZERO, ApplicationCotroller.plantSetting.getState());
	}

	static void waitForAnswer(final String api) throws Exception {
		waitFor(new Cond() {
			public boolean ok() {
				return StandIns.server().answered.contains(api);
			}
		});
	}

	@Test
	public void plantsForTheLeastTimeAndTakesTheReward() throws Exception {
		final MainAct main = login(ACCOUNT);
		waitForAnswer("pandora.plant.getHintList");
		CatchAppService s = start(main);
		// leastTime is 1 minute here, and it is what the start request sends.
		assertEquals("1", StandIns.server().lastParams.get("pandora.plant.startPlant").get("minutes"));
		assertEquals("ic_plant_btn_stop", image(main, R.id.startBtn));
		assertFalse(main.findViewById(R.id.menuIv).isClickable());
		assertEquals("00:59", text(main, R.id.timeTv));
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.game";
		shadowOf(main.getPackageManager()).installPackage(other);
		// Another package sends the time update with 0 ms; MainAct must ignore it, so the time
		// still reads 00:59.
		main.createPackageContext(other.packageName, 0).sendBroadcast(new Intent(MainAct.ACTION_CATCH_APP)
				.putExtra(UpdateUIForPlant.UPDATE_NAME, UpdateUIForPlant.UPDATE_TIME).putExtra(UpdateUIForPlant.TIME_NAME, 0L));
		// Runs the main looper so the broadcast is delivered before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("00:59", text(main, R.id.timeTv)); // another app's broadcast is not taken
		List<String> trees = new ArrayList<String>();
		// Up to 70 one-second ticks cover the 60-second planting and stop once the gift shows;
		// each tree image is noted once, in the order it first appears.
		for (int i = 0; i < 70 && main.findViewById(R.id.giftIv).getVisibility() != View.VISIBLE; i++) {
			ticks(1);
			if (!trees.contains(image(main, R.id.treeIv)))
				trees.add(image(main, R.id.treeIv));
		}
		assertEquals("[ic_plant_tree_state0, ic_plant_tree_state1, ic_plant_tree_state2, ic_plant_tree_state3]",
				trees.toString());
		// The hint shown must be non-empty and part of the server's hint list.
		assertTrue(text(main, R.id.showTv).length() > 0 && StandIns.call(NetCenter.PHPSESSID,
				"pandora.plant.getHintList").toString().contains(text(main, R.id.showTv)));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.startBtn).getVisibility());
		s.onDestroy();

		main.findViewById(R.id.giftIv).performClick();
		final RewardAct reward = next(RewardAct.class);
		waitFor(new Cond() {
			public boolean ok() {
				return ((TextView) reward.findViewById(R.id.numTv)).length() > 0;
			}
		});
		assertEquals("金币", ((TextView) reward.findViewById(R.id.rewardNameTv)).getText().toString());
		assertEquals("10个", ((TextView) reward.findViewById(R.id.numTv)).getText().toString());
		// The reward request must carry the id of the planting just finished.
		assertEquals("" + ApplicationCotroller.plantSetting.getPlantID(),
				StandIns.server().lastParams.get("pandora.plant.getAward").get("plant_id"));
		reward.findViewById(R.id.okBtn).performClick();
		assertTrue(reward.isFinishing());
		assertEquals(PlantSetting.STATE_ZERO, ApplicationCotroller.plantSetting.getState());
	}

	@Test
	public void givingUpAndLeavingForAnotherAppKillTheTree() throws Exception {
		MainAct main = login(ACCOUNT);
		CatchAppService s = start(main);
		// Tapping start again while planting gives up.
		main.findViewById(R.id.startBtn).performClick();
		waitForAnswer("pandora.plant.abortPlant");
		assertEquals(main.getString(R.string.plant_death), ShadowToast.getTextOfLatestToast());
		stopped();
		assertEquals("1:00", text(main, R.id.timeTv));
		assertEquals("ic_plant_btn_start", image(main, R.id.startBtn));
		assertTrue(main.findViewById(R.id.menuIv).isClickable());
		s.onDestroy();

		// Cleared so the next abortPlant wait is not met by the answer from giving up.
		StandIns.server().answered.clear();
		s = start(main);
		// Another app comes to the top, and the next tick sees it.
		top("com.example.game");
		ticks(1);
		waitForAnswer("pandora.plant.abortPlant");
		assertEquals("ic_plant_tree_state_bad1", image(main, R.id.treeIv));
		NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// The death notice is posted under the id R.string.app_name.
		assertEquals(main.getString(R.string.plant_death), shadowOf(nm).getNotification(R.string.app_name).extras
				.getCharSequence(Notification.EXTRA_TEXT).toString());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.plant_death), shadowOf(dialog).getMessage());
		// Confirming the dialog puts the tree back to its first image and the state to STATE_ZERO.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("ic_plant_tree_state0", image(main, R.id.treeIv));
		assertEquals(PlantSetting.STATE_ZERO, ApplicationCotroller.plantSetting.getState());
		s.onDestroy();
	}

	@Test
	public void backIsRefusedAndTheRecentAppsKeyKillsTheTree() throws Exception {
		MainAct main = login(ACCOUNT);
		CatchAppService s = start(main);
		// Back while planting only shows a warning and keeps the planting.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.plant_notice_attention), ShadowToast.getTextOfLatestToast());
		assertEquals(PlantSetting.STATE_SINGLE_ING, ApplicationCotroller.plantSetting.getState());
		assertFalse(main.isFinishing());
		// A system-dialog close with reason "recentapps" is taken as leaving the app.
		main.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "recentapps"));
		waitForAnswer("pandora.plant.abortPlant");
		assertEquals(main.getString(R.string.plant_death), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		stopped();
		assertEquals("1:00", text(main, R.id.timeTv));
		s.onDestroy();
	}
}
