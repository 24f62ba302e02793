/*
 * Checks LockTask's choice against the stored whitelist. The test fills AppDao with two apps and
 * whitelists one. For each package it calls CatchAppServiceTest.top, then runs the same LockTask
 * and reads the next started activity. Last, it hands the resulting intent to a live MainAct and
 * checks that CatchAppService is stopped and one more notification is posted.
 */
package com.elbemex.jrc.plantgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.elbemex.jrc.plantgame.activity.MainAct;
import com.elbemex.jrc.plantgame.data.AppInfo;
import com.elbemex.jrc.plantgame.db.AppDao;
import com.elbemex.jrc.plantgame.service.CatchAppService;
import com.elbemex.jrc.plantgame.service.CatchAppServiceTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** LockTask's decision: only an app stored off the whitelist brings MainAct back, which kills the tree. */
public class LockTaskTest extends AppTest {

	/**
	 * Only the package name is set, which is all the entries given to addList carry.
	 */
	static AppInfo app(String pkg) {
		AppInfo a = new AppInfo();
		a.setPackageName(pkg);
		return a;
	}

	@Test
	public void onlyAStoredAppOffTheWhitelistBringsMainActBack() {
		Application ctx = RuntimeEnvironment.getApplication();
		// MainAct is set up before LockTask runs, so newIntent later has a created activity to
		// deliver to.
		ActivityController<MainAct> main = Robolectric.buildActivity(MainAct.class).setup();
		AppDao dao = new AppDao(ctx);
		dao.addAppList(Arrays.asList(app("com.example.notes"), app("com.example.game")));
		dao.updateAppInfo("com.example.notes", true);
		LockTask task = new LockTask(ctx);
		// This app, a whitelisted one and one the list never stored (system apps) are let be.
		for (String pkg : new String[] { ctx.getPackageName(), "com.example.notes", "com.android.settings" }) {
			CatchAppServiceTest.top(pkg);
			task.run();
			// getNextStartedActivity consumes what it returns, so each null result concerns only
			// this package's run.
			assertNull(pkg, shadowOf(ctx).getNextStartedActivity());
		}
		CatchAppServiceTest.top("com.example.game");
		task.run();
		Intent back = shadowOf(ctx).getNextStartedActivity();
		assertEquals(MainAct.class.getName(), back.getComponent().getClassName());
		assertTrue(back.getBooleanExtra(MainAct.INTENT_CATCH, false));
		assertEquals("com.example.game", back.getStringExtra(MainAct.INTENT_APPNAME));

		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The count is taken before newIntent, so the check sees exactly the one notification
		// added while MainAct handles the intent.
		int shown = shadowOf(nm).getAllNotifications().size();
		main.newIntent(back);
		assertEquals(CatchAppService.class.getName(), shadowOf(ctx).getNextStoppedService().getComponent().getClassName());
		assertEquals(shown + 1, shadowOf(nm).getAllNotifications().size());
	}
}
