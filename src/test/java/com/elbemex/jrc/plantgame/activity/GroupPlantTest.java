/*
 * Plays group planting end to end: the app's user works MainAct and its screens, while the
 * friend's side is played as direct StandIns calls under the friend's own session. The shared
 * ApplicationCotroller.plantSetting holds the state, plant id, code and creator flag that the
 * tests check after each step. Every test calls loginWithPush first; it registers user 1 with the
 * push StandIns and reports MainAct as the top task. Pushed joins, starts and aborts then show up
 * as toasts, notifications, dialogs and state changes. Steps inside a test run in a fixed order,
 * since each starts from the plant state the one before left.
 */
package com.elbemex.jrc.plantgame.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elbemex.jrc.plantgame.AppTest;
import com.elbemex.jrc.plantgame.R;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.data.PlantSetting;
import com.elbemex.jrc.plantgame.service.CatchAppService;
import com.elbemex.jrc.plantgame.service.PushMessageService;
import com.elbemex.jrc.plantgame.stub.StandIns;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Group planting from MainAct's buttons; the friend (user 3) is played through the stand-ins. */
public class GroupPlantTest extends AppTest {
	/**
	 * The friend's login and the nickname the app shows for them; pushes to the friend are matched
	 * as user 3.
	 */
	static final String FRIEND = "13700000003", FRIEND_NAME = "阿明";

	private MainAct main;
	/**
	 * Set by friendsGroup and reused for the friend's later start and abort calls on that group.
	 */
	private String sid; // the friend's session

	private static PlantSetting ps() {
		return ApplicationCotroller.plantSetting;
	}

	private void loginWithPush() throws Exception {
		main = login(ACCOUNT);
		startService(PushMessageService.class);
		// Group steps must not begin until the push StandIns has user 1 registered.
		waitFor(() -> StandIns.push().isRegistered(1));
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(main, MainAct.class);
		ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
		// The shadow ActivityManager then reports one task whose top activity is MainAct.
		shadowOf(am).setTasks(Collections.singletonList(task));
	}

	private void click(int id) {
		main.findViewById(id).performClick();
	}

	private static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Collects the nickname of each adapter row that has a nickNameTv and skips the others; with
	 * no adapter the list is empty, so waits on a one-name list keep polling.
	 */
	private static List<String> players(MutiPlantCreateAct create) {
		ListView lv = ((PullToRefreshListView) create.findViewById(R.id.friendsLv)).getRefreshableView();
		List<String> names = new ArrayList<String>();
		ListAdapter a = lv.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			TextView tv = (TextView) a.getView(i, null, lv).findViewById(R.id.nickNameTv);
			if (tv != null)
				names.add(tv.getText().toString());
		}
		return names;
	}

	private static boolean pushedTo(int user, String opt) {
		// Copies the sent list and matches entries that begin with the user id and a space and
		// hold "opt":"<opt>" in their JSON.
		for (String s : new ArrayList<String>(StandIns.push().sent))
			if (s.startsWith(user + " ") && s.contains("\"opt\":\"" + opt + "\""))
				return true;
		return false;
	}

	private static List<String> notices() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> l = new ArrayList<String>();
		// Collects each posted notification's title as a string; a missing title becomes "null".
		for (Notification n : shadowOf(nm).getAllNotifications())
			l.add(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));
		return l;
	}

	@Test
	public void createJoinStartAndSucceedWithReward() throws Exception {
		loginWithPush();
		click(R.id.mutilIv);
		next(MutiPlantAct.class).findViewById(R.id.createBtn).performClick();
		MutiPlantCreateAct create = next(MutiPlantCreateAct.class);
		// The state changes only once the create request is answered.
		waitFor(() -> ps().getState() == PlantSetting.STATE_MUTIL_CREATE);
		String code = ps().getPlantCode();
		assertEquals(code, text(create, R.id.plantCodeTv));
		assertTrue(ps().isCreater());
		// The group is created for 1 minute, which is why 61 idle seconds later it has ended.
		assertEquals("1", StandIns.server().lastParams.get("pandora.plant.createMultiPlant").get("minutes"));
		// The action bar's submit shares the group password; the intent text ends with it.
		create.getActionBar().getCustomView().findViewById(R.id.submitTv).performClick();
		Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("种植密码：" + code));
		// Called directly so MainAct refreshes its status text with the new code.
		main.onResume();
		assertTrue(text(main, R.id.showTv).contains(code));

		// The friend joins by code as a direct call; the app learns of it only through the push,
		// hence the toast, notification and list checks.
		StandIns.call(StandIns.login(FRIEND, PASSWORD), "pandora.plant.joinMultiPlant", "password", code);
		waitToast("有新成员加入");
		assertTrue(notices().contains("有新成员加入多人种植"));
		waitFor(() -> players(create).equals(Collections.singletonList(FRIEND_NAME)));
		Ui.pullUpFails((PullToRefreshListView) create.findViewById(R.id.friendsLv));

		click(R.id.startBtn);
		waitFor(() -> ps().getState() == PlantSetting.STATE_MUTIL_ING);
		assertTrue(StandIns.server().answered.contains("pandora.user.getTime"));
		startService(CatchAppService.class);
		// Chooses the award the StandIns server hands out on success; the reward screen shows it
		// as 10 金币.
		StandIns.server().nextAwardType = 3;
		// Moving the main looper past the one minute lets the plant end and report its success.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		assertTrue(StandIns.server().answered.contains("pandora.plant.setMultiPlantSuccess"));
		RewardAct reward = next(RewardAct.class);
		assertEquals(2, reward.getIntent().getIntExtra(RewardAct.SM_NAME, 0));
		assertEquals("金币", text(reward, R.id.rewardNameTv));
		assertEquals("10个", text(reward, R.id.numTv));
		assertEquals(PlantSetting.STATE_ZERO, ps().getState());
	}

	/** The friend creates a group of one minute: its password and id. */
	private String[] friendsGroup() {
		sid = StandIns.login(FRIEND, PASSWORD);
		JSONObject d = StandIns.call(sid, "pandora.plant.createMultiPlant", "minutes", "1").optJSONObject("data");
		return new String[] { d.optString("password"), d.optString("multi_plant_id") };
	}

	/** The app's user types the password in MutiPlantAct, opened from mutilIv, and taps join. */
	private MutiPlantAct join(String password) throws Exception {
		click(R.id.mutilIv);
		MutiPlantAct join = next(MutiPlantAct.class);
		((EditText) join.findViewById(R.id.passwordEt)).setText(password);
		join.findViewById(R.id.joinBtn).performClick();
		return join;
	}

	/** As a member: join by password, the exit button, quit; join again, start and abort pushed. */
	@Test
	public void memberJoinsWithPasswordQuitsAndSeesAbort() throws Exception {
		loginWithPush();
		String[] group = friendsGroup();
		// A wrong password shows an error toast and keeps the join screen open; the right one
		// closes it.
		MutiPlantAct wrong = join("0000");
		waitToast("种植密码错误");
		assertFalse(wrong.isFinishing());
		MutiPlantAct right = join(group[0]);
		waitFor(right::isFinishing);
		assertEquals(PlantSetting.STATE_MUTIL_PRE, ps().getState());
		assertEquals(Integer.parseInt(group[1]), ps().getPlantID());
		assertEquals(group[0], ps().getPlantCode());
		assertFalse(ps().isCreater());
		// Lets MainAct finish its update so startBtn shows the member's exit image.
		shadowOf(Looper.getMainLooper()).idle();
		ImageButton start = (ImageButton) main.findViewById(R.id.startBtn);
		assertEquals(R.drawable.ic_plant_muti_exit, shadowOf(start.getDrawable()).getCreatedFromResId());
		click(R.id.mutilIv);
		MutiPlantCreateAct shown = next(MutiPlantCreateAct.class);
		assertEquals(group[0], text(shown, R.id.plantCodeTv));
		waitFor(() -> players(shown).equals(Collections.singletonList(FRIEND_NAME)));

		// Before the start, a member's startBtn quits the group and puts both state and button
		// back.
		click(R.id.startBtn);
		waitToast("您已退出本次多人种植");
		assertEquals(PlantSetting.STATE_ZERO, ps().getState());
		assertEquals(R.drawable.ic_plant_btn_start, shadowOf(start.getDrawable()).getCreatedFromResId());

		// Rejoins the same group, which is still open for members.
		waitFor(join(group[0])::isFinishing);
		// The friend, as creator, starts the group; the push moves this app to the running state.
		StandIns.call(sid, "pandora.plant.startMultiPlant", "multi_plant_id", group[1]);
		waitFor(() -> ps().getState() == PlantSetting.STATE_MUTIL_ING);
		startService(CatchAppService.class);
		StandIns.call(sid, "pandora.plant.abortMultiPlant", "multi_plant_id", group[1]);
		// The friend's abort arrives as a push and is shown as an alert naming the friend.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(FRIEND_NAME + "放弃了种植，本次多人种植失败", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the dialog's positive button handler finish, after which state and plant id are
		// both reset.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(PlantSetting.STATE_ZERO, ps().getState());
		assertEquals(0, ps().getPlantID());
	}

	/** mutilIv and startBtn by state and role: alone, creator (start, abort), member while running (quit). */
	@Test
	public void buttonsFollowStateAndRole() throws Exception {
		loginWithPush();
		Application app = RuntimeEnvironment.getApplication();
		// planting alone: no group
		click(R.id.startBtn);
		waitFor(() -> ps().getState() == PlantSetting.STATE_SINGLE_ING);
		// While planting alone, mutilIv only shows a warning toast and opens nothing.
		click(R.id.mutilIv);
		assertEquals(main.getString(R.string.plant_notice_attention), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		// A second startBtn tap stops the lone plant at once, without a wait.
		click(R.id.startBtn);
		assertEquals(PlantSetting.STATE_ZERO, ps().getState());

		// creator: mutilIv reopens the group, startBtn starts it, then aborts it
		click(R.id.mutilIv);
		next(MutiPlantAct.class).findViewById(R.id.createBtn).performClick();
		next(MutiPlantCreateAct.class);
		waitFor(() -> ps().getState() == PlantSetting.STATE_MUTIL_CREATE);
		click(R.id.mutilIv);
		next(MutiPlantCreateAct.class);
		// Reopening a group that no one has joined yet gives the 暂无好友加入 toast.
		waitToast("暂无好友加入");
		// The id is taken before the start, so the ids sent on start and on abort can both be
		// compared with it.
		String friend = StandIns.login(FRIEND, PASSWORD), id = "" + ps().getPlantID();
		StandIns.call(friend, "pandora.plant.joinMultiPlant", "password", ps().getPlantCode());
		click(R.id.startBtn);
		waitFor(() -> ps().getState() == PlantSetting.STATE_MUTIL_ING);
		assertEquals(id, StandIns.server().lastParams.get("pandora.plant.startMultiPlant").get("multi_plant_id"));
		// While the creator's group runs, startBtn aborts it: a fail toast, state back to zero,
		// and a plant_abort push to the friend.
		click(R.id.startBtn);
		assertEquals("多人种植失败", ShadowToast.getTextOfLatestToast());
		assertEquals(PlantSetting.STATE_ZERO, ps().getState());
		waitFor(() -> pushedTo(3, "plant_abort"));
		assertEquals(id, StandIns.server().lastParams.get("pandora.plant.abortMultiPlant").get("multi_plant_id"));

		// member while running: startBtn quits, which fails the group for the creator
		StandIns.push().sent.clear();
		// Each call pops one stopped service; the loop body is empty.
		while (shadowOf(app).getNextStoppedService() != null)
			;
		String[] group = friendsGroup();
		waitFor(join(group[0])::isFinishing);
		StandIns.call(sid, "pandora.plant.startMultiPlant", "multi_plant_id", group[1]);
		waitFor(() -> ps().getState() == PlantSetting.STATE_MUTIL_ING);
		click(R.id.startBtn);
		waitToast("您已退出本次多人种植");
		assertEquals(group[1], StandIns.server().lastParams.get("pandora.plant.quitMultiPlant").get("multi_plant_id"));
		// Quitting while the group runs stops CatchAppService.
		assertEquals(CatchAppService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		// A member's quit also pushes plant_abort to the creator, failing the group there.
		assertTrue(pushedTo(3, "plant_abort"));
	}
}
