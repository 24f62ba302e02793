/*
 * Drives CatchAppService under Robolectric by faking what ActivityManager reports: the top task
 * and this app's process importance. Each tick advances the main looper one simulated second.
 * plant sets the shared plantSetting, resets the fakes and the recorded broadcasts, starts the
 * service and runs its first tick. A test then ticks, changes the fakes and checks whether the
 * service stopped itself. plantSetting and the shadows are static and shared, so each planting is
 * destroyed before the next one starts.
 */
package com.elbemex.jrc.plantgame.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.activity.MainAct;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.data.PlantSetting;
import com.elbemex.jrc.plantgame.data.UpdateUIForPlant;
import com.elbemex.jrc.plantgame.event.PandoraSayEvt;

import de.greenrobot.event.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The rules of a planting's countdown: growth and wither stages, quotes, the background streak. */
public class CatchAppServiceTest extends AppTest {
	static ActivityManager am() {
		return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
	}

	/** The host shows this package's activity on top. */
	public static void top(String pkg) {
		// Replaces the whole task list with one task whose top activity belongs to pkg; the class
		// name after the package is arbitrary.
		ActivityManager.RunningTaskInfo t = new ActivityManager.RunningTaskInfo();
		t.topActivity = new ComponentName(pkg, pkg + ".Main");
		shadowOf(am()).setTasks(Collections.singletonList(t));
	}

	public static void background(boolean back) {
		RunningAppProcessInfo p = new RunningAppProcessInfo();
		p.processName = RuntimeEnvironment.getApplication().getPackageName();
		// Only this app's own process is listed, so its importance alone decides whether the app
		// counts as in the background.
		p.importance = back ? RunningAppProcessInfo.IMPORTANCE_BACKGROUND : RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
		shadowOf(am()).setProcesses(Collections.singletonList(p));
	}

	public static void ticks(int n) {
		for (int i = 0; i < n; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/**
	 * Counts PandoraSayEvt posts on the default EventBus; greenrobot EventBus of this package
	 * delivers to public methods named onEvent.
	 */
	public static class Says {
		public int n;
		public void onEvent(PandoraSayEvt e) {
			n++;
		}
	}

	/** A planting of this many ms with the app on top; its first tick has run. */
	static ServiceController<CatchAppService> plant(long ms) {
		ApplicationCotroller.plantSetting.setTime(ms);
		ApplicationCotroller.plantSetting.setState(PlantSetting.STATE_SINGLE_ING);
		top(RuntimeEnvironment.getApplication().getPackageName());
		background(false);
		// Clearing here makes sent() see only this planting's broadcasts, even when a test plants
		// several times.
		shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
		ServiceController<CatchAppService> c = Robolectric.buildService(CatchAppService.class).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idle();
		return c;
	}

	/** "tree state@time left" of each tree broadcast (a wither has no time), "gift" for the end. */
	static List<String> sent() {
		List<String> l = new ArrayList<String>();
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
			if (i.getIntExtra(UpdateUIForPlant.UPDATE_NAME, 0) == UpdateUIForPlant.UPDATE_TREE)
				l.add(i.getIntExtra(UpdateUIForPlant.TREE_NAME, 0)
						+ (i.hasExtra(UpdateUIForPlant.TIME_NAME) ? "@" + i.getLongExtra(UpdateUIForPlant.TIME_NAME, 0) : ""));
			else if (i.getIntExtra(UpdateUIForPlant.UPDATE_NAME, 0) == UpdateUIForPlant.UPDATE_GIFT)
				l.add("gift");
		return l;
	}

	/** The wither at the tick with 60000 - 1000 * ticks ms left: another app on top, or third background tick. */
	static String witherAt(int ticks, boolean byBackground) {
		ServiceController<CatchAppService> c = plant(60000);
		// Example: witherAt(29, false) plants 60000 ms and ticks 28 times, then puts another app
		// on top for the 29th tick, leaving 60000 - 29000 = 31000 ms. For a background wither, the
		// three background ticks end on the same tick count.
		ticks(ticks - (byBackground ? 3 : 1));
		if (byBackground)
			background(true);
		else
			top("com.example.game");
		ticks(byBackground ? 3 : 1);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		List<String> s = sent();
		return s.get(s.size() - 1);
	}

	@Test
	public void growsOnceAtEachQuarterAndWithersByTheTimeLeft() {
		Says says = new Says();
		EventBus.getDefault().register(says);
		ServiceController<CatchAppService> c = plant(60000);
		// A nonzero id shows the service went into the foreground with a notification.
		assertNotEquals(0, shadowOf(c.get()).getLastForegroundNotificationId());
		// No quote in the first 8 ticks, one on the 9th, and 6 by the end of the 60-second
		// planting.
		ticks(8);
		assertEquals(0, says.n);
		ticks(1);
		assertEquals(1, says.n);
		ticks(51);
		assertEquals(6, says.n);
		// A growth broadcast comes at each quarter of the time left (45000, 30000 and 15000 ms),
		// then the gift, and none repeats.
		assertEquals("[101@45000, 102@30000, 103@15000, gift]", sent().toString());
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
		// The wither stage follows the time left: 31000 ms left gives 201, 30000 ms gives 202 and
		// 15000 ms gives 203.
		assertEquals("201", witherAt(29, false));
		assertEquals("202", witherAt(30, false));
		assertEquals("203", witherAt(45, true));
		// The phone, the call screen and messaging on top do not count as leaving.
		c = plant(60000);
		for (String pkg : new String[] { "com.android.phone", "com.android.incallui", "com.android.mms" }) {
			top(pkg);
			ticks(1);
		}
		assertFalse(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
	}

	@Test
	public void threeBackgroundTicksInARowKillButNotInACallOrWithTheScreenOff() {
		MainAct main = Robolectric.buildActivity(MainAct.class).setup().get();
		// 600000 ms keeps the planting running through every tick of this test, so only the
		// background rule can stop it.
		ServiceController<CatchAppService> c = plant(600000);
		background(true);
		// Two background ticks, then one foreground tick, reset the streak. The two background
		// ticks after that are not enough; the third in a row stops the service.
		ticks(2);
		background(false);
		ticks(1);
		background(true);
		ticks(2);
		assertFalse(shadowOf(c.get()).isStoppedBySelf());
		ticks(1);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();

		// Ringing, then off-hook; hanging up (like an unlock) leaves the next two ticks unchecked.
		TelephonyManager tm = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
		c = plant(600000);
		background(true);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
		ticks(2);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "10086");
		// During ringing and off-hook nothing counts. After hanging up, the 4 ticks are 2
		// unchecked plus 2 counted, and the 5th is the third counted background tick.
		ticks(2);
		shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, "10086");
		ticks(4);
		assertFalse(shadowOf(c.get()).isStoppedBySelf());
		ticks(1);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();

		c = plant(600000);
		// Background ticks with the screen off do not count. After USER_PRESENT the same 2
		// unchecked plus 3 counted ticks apply, so the 5th tick stops the service.
		main.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		background(true);
		ticks(4);
		main.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		ticks(4);
		assertFalse(shadowOf(c.get()).isStoppedBySelf());
		ticks(1);
		assertTrue(shadowOf(c.get()).isStoppedBySelf());
		c.destroy();
	}
}
