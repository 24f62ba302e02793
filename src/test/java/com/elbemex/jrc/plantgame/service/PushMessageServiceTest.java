package com.elbemex.jrc.plantgame.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.activity.MainAct;
import com.elbemex.jrc.plantgame.activity.MutiPlantCreateAct;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.data.UpdateUIForPlant;
import com.elbemex.jrc.plantgame.stub.StandIns;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Push messages and their rules: what each opt becomes, and a repeated mid handled once. */
public class PushMessageServiceTest extends AppTest {

	private void loginWithPush() throws Exception {
		login(ACCOUNT);
		startService(PushMessageService.class);
		// Waiting for registration keeps any push from being sent before the service is listening.
		waitFor(() -> StandIns.push().isRegistered(1));
	}

	@Test
	public void messagePushBecomesNotification() throws Exception {
		loginWithPush();
		String mid = StandIns.server().pushMessage(1, "今晚八点一起种树");
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		waitFor(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("小朵拉", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("今晚八点一起种树", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The ack is awaited separately; the test only requires that it arrives at some point
		// after the notification.
		waitFor(() -> StandIns.push().acked.contains(mid));
	}

	/** Records the app's broadcasts as the push service sends them: plant states, notices, the join reload. */
	private final List<String> routed = new ArrayList<String>();

	private final BroadcastReceiver recorder = new BroadcastReceiver() {
		public void onReceive(Context context, Intent i) {
			int what = i.getIntExtra(UpdateUIForPlant.UPDATE_NAME, 0);
			// The join reload is told apart by its action; the other broadcasts are told apart by
			// UPDATE_NAME, and "msg" is appended only when present.
			if (MutiPlantCreateAct.JoinFilter.equals(i.getAction()))
				routed.add("reload");
			else if (what == UpdateUIForPlant.UPDATE_NOTICE)
				routed.add("notice " + i.getStringExtra(UpdateUIForPlant.NOTICE_NAME));
			else if (what == UpdateUIForPlant.UPDATE_PLANT_STATE)
				routed.add("state " + i.getIntExtra(UpdateUIForPlant.PLANT_STATE_NAME, 0)
						+ (i.hasExtra("msg") ? " " + i.getStringExtra("msg") : ""));
		}
	};

	@Test
	public void eachOptGoesToItsPlaceAndARepeatedMidOnce() throws Exception {
		loginWithPush();
		// Notice and plant-state broadcasts are expected on MainAct.ACTION_CATCH_APP, so both
		// actions are needed to record everything.
		IntentFilter filter = new IntentFilter(MainAct.ACTION_CATCH_APP);
		filter.addAction(MutiPlantCreateAct.JoinFilter);
		RuntimeEnvironment.getApplication().registerReceiver(recorder, filter);
		// Ten pushes with mids 1, 1, 2, 3, 4, 4, 5, 6, 6 and 7. Each repeated mid is handled once.
		// ticket_expired (mid 2) adds nothing to routed and is not acked. plant_join yields a
		// state broadcast and then the reload.
		String[] pushes = { "{\"mid\":\"1\",\"opt\":\"message\",\"msg\":\"a\"}",
				"{\"mid\":\"1\",\"opt\":\"message\",\"msg\":\"a\"}",
				"{\"mid\":\"2\",\"opt\":\"ticket_expired\",\"msg\":\"b\"}",
				"{\"mid\":\"3\",\"opt\":\"plant_join\",\"msg\":\"c\"}",
				"{\"mid\":\"4\",\"opt\":\"plant_start\",\"start_time\":\"1700000000000\",\"multi_plant_id\":\"9\"}",
				"{\"mid\":\"4\",\"opt\":\"plant_start\",\"start_time\":\"1700000000000\",\"multi_plant_id\":\"9\"}",
				"{\"mid\":\"5\",\"opt\":\"plant_abort\",\"msg\":\"d\"}",
				"{\"mid\":\"6\",\"opt\":\"plant_success\",\"msg\":{\"award_type\":2,\"diamond_num\":3}}",
				"{\"mid\":\"6\",\"opt\":\"plant_success\",\"msg\":{\"award_type\":2,\"diamond_num\":3}}",
				"{\"mid\":\"7\",\"opt\":\"message\",\"msg\":\"e\"}" };
		for (String p : pushes)
			StandIns.push().send(1, p);
		// mid 7 is pushed last, and the exact order asserted next means every earlier push has
		// been handled by then.
		waitFor(() -> routed.contains("notice e"));
		assertEquals(Arrays.asList("notice a", "state " + UpdateUIForPlant.PLANT_STATE_MUTI_JOIN, "reload",
				"state " + UpdateUIForPlant.PLANT_STATE_MUTI_START, "state " + UpdateUIForPlant.PLANT_STATE_MUTI_ABORT + " d",
				"state " + UpdateUIForPlant.PLANT_STATE_MUTI_SUCCESS, "notice e"), routed);
		assertEquals(Arrays.asList("1", "3", "4", "5", "6", "7"), new ArrayList<String>(StandIns.push().acked));
		// start_time arrives as a string and is stored as a long; plant_success's nested msg
		// object fills optPlantSuccess.
		assertEquals(1700000000000L, ApplicationCotroller.plantSetting.getStartTime());
		assertEquals(3, ApplicationCotroller.optPlantSuccess.msg.diamond_num);
	}
}
