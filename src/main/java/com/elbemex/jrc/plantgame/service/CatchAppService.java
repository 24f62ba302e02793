/*
 * Runs a plant-growing countdown of plantSetting.getTime() milliseconds as a foreground service
 * and withers the plant when the user leaves the app. Each one-second tick reads the top task's
 * package: anything other than this app, phone, mms or incallui stops the service and broadcasts a
 * wither state; otherwise it broadcasts the time left, advances the growth stage, posts
 * PandoraSayEvt every ten ticks and counts ticks where ApplicationCotroller reports the app in the
 * background, withering on the third. onStartCommand schedules LockTask before its super call
 * reaches onStart, which starts the countdown; onFinish broadcasts UPDATE_GIFT.
 */
package com.elbemex.jrc.plantgame.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.util.Log;

import com.elbemex.jrc.plantgame.LockTask;
import com.elbemex.jrc.plantgame.activity.MainAct;
import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.data.PlantSetting;
import com.elbemex.jrc.plantgame.data.UpdateUIForPlant;
import com.elbemex.jrc.plantgame.event.ConfuseEvt;
import com.elbemex.jrc.plantgame.event.PandoraSayEvt;

import de.greenrobot.event.EventBus;

import java.util.Timer;

public class CatchAppService extends Service {

	private final static int FORGROUND_ID = 1;
	
	private long totalMillis; //倒计时总时长（毫秒）
	private TimeCountTime timer;
	//解锁后暂不检测后台切换的计时次数
	public static final int CONFUSE_TIME = 2;
	/**
	 * Growth stages already broadcast, 0 to 3; each tick moves it up by at most one.
	 */
	private int stage = 0;
	private static final int changeTime = 10;
	private int changeTimeTemp = 0;
	/**
	 * errorTime counts background ticks; errorReset holds its value from the previous tick, and
	 * when a tick starts with the two equal and nonzero both are reset, so the count clears after
	 * a tick that adds nothing to it.
	 */
	private int errorTime = 0;
	private int errorReset = -1;
	/**
	 * Ticks left in which the background check is skipped; set by onEvent, then driven below zero
	 * and wrapped at -100.
	 */
	private int confuseTime = 0;
	private ActivityManager manager;
	private ActivityManager.RunningTaskInfo info;
	private String packageName;
	/**
	 * Packages, besides this app, that may be on top without withering the plant.
	 */
	private String tellPhone = "com.android.phone";
	private String sms = "com.android.mms";
	private String inCall = "com.android.incallui";
	
	/**
	 * Runs LockTask every second; created at most once, by startTime.
	 */
	private Timer mTimer;

	@Override
	public void onCreate() {
		super.onCreate();
		EventBus.getDefault().register(this);
		manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		totalMillis = ApplicationCotroller.plantSetting.getTime();
		Log.e("jx", "onCreate");
		stage = 0;
		timer = new TimeCountTime(totalMillis, 1000);
		// 前置service
		startForeground(FORGROUND_ID, new Notification());
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		timer.start();
		Log.e("jx", "onStart");
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		mTimer.cancel();
		mTimer.purge();
		mTimer = null;
		timer.cancel();
		timer = null;
		// Pairs with the register call in onCreate, so ConfuseEvt no longer reaches a stopped
		// service.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	class TimeCountTime extends CountDownTimer {

		public TimeCountTime(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// The first entry of getRunningTasks(1) is the task on top.
			info = manager.getRunningTasks(1).get(0);
			packageName = info.topActivity.getPackageName();
			Log.w("runnming", packageName);
			if (!packageName.equals(getApplication().getPackageName())
					&& !packageName.equals(inCall) && 
					!packageName.equals(tellPhone) && 
					!packageName.equals(sms)) {
				stopSelf();
				timer.cancel();
				// 枯萎
				Intent intent = new Intent(MainAct.ACTION_CATCH_APP);
				intent.putExtra(UpdateUIForPlant.UPDATE_NAME,
						UpdateUIForPlant.UPDATE_TREE);
				// The wither state follows the time left: with totalMillis 60000, 12000 left gives
				// BAD3, 25000 gives BAD2, and 40000 or 50000 both give BAD1.
				if (millisUntilFinished <= totalMillis / 4) {
					intent.putExtra(UpdateUIForPlant.TREE_NAME,
							UpdateUIForPlant.TREE_STATE_BAD3);
					sendBroadcast(intent);
				} else if (millisUntilFinished <= totalMillis * 2 / 4) {
					intent.putExtra(UpdateUIForPlant.TREE_NAME,
							UpdateUIForPlant.TREE_STATE_BAD2);
					sendBroadcast(intent);
				} else if (millisUntilFinished <= totalMillis * 3 / 4) {
					intent.putExtra(UpdateUIForPlant.TREE_NAME,
							UpdateUIForPlant.TREE_STATE_BAD1);
					sendBroadcast(intent);
				} else {
					intent.putExtra(UpdateUIForPlant.TREE_NAME,
							UpdateUIForPlant.TREE_STATE_BAD1);
					sendBroadcast(intent);
				}
			} else {
				// 向前端发送时间更新信息
				Intent intent = new Intent(MainAct.ACTION_CATCH_APP);
				intent.putExtra(UpdateUIForPlant.UPDATE_NAME,
						UpdateUIForPlant.UPDATE_TIME);
				// The tree broadcast below goes out on a copy with UPDATE_NAME replaced: the sent
				// intent may still be read when it is delivered.
				intent.putExtra("LeftTime", millisUntilFinished);
				sendBroadcast(intent);
				// 正在种植
				intent = new Intent(intent).putExtra(UpdateUIForPlant.UPDATE_NAME,
						UpdateUIForPlant.UPDATE_TREE);
				// Checked from the highest stage down so each tick advances at most one stage:
				// with totalMillis 60000, stage 1 comes at 45000 left, stage 2 at 30000 and stage
				// 3 at 15000.
				if (stage == 2 && millisUntilFinished <= totalMillis / 4) {
					stage++;
					intent.putExtra(UpdateUIForPlant.TREE_NAME,
							UpdateUIForPlant.TREE_STATE3);
					sendBroadcast(intent);
				} else if (stage == 1
						&& millisUntilFinished <= totalMillis * 2 / 4) {
					stage++;
					intent.putExtra(UpdateUIForPlant.TREE_NAME,
							UpdateUIForPlant.TREE_STATE2);
					sendBroadcast(intent);
				} else if (stage == 0
						&& millisUntilFinished <= totalMillis * 3 / 4) {
					stage++;
					intent.putExtra(UpdateUIForPlant.TREE_NAME,
							UpdateUIForPlant.TREE_STATE1);
					sendBroadcast(intent);
				}
				// 控制语录变化的时间
				changeTimeTemp++;
				// Ten ticks of one second, so a new saying about every ten seconds.
				if (changeTimeTemp == changeTime) {
					changeTimeTemp = 0;
					EventBus.getDefault().post(new PandoraSayEvt());
				}
				if (errorReset == errorTime && errorTime != 0) {
					errorReset = -1;
					errorTime = 0;
				} else {
					errorReset = errorTime;
				}
				Log.e("errorTime", "" + errorTime);
				// The test uses the value before the decrement: after onEvent sets 2, two ticks
				// pass unchecked and the third, seeing 0, runs the check; left at zero, the value
				// keeps falling until it reaches -100 and is reset to 0.
				if (confuseTime-- <= 0) {
					if (confuseTime == -100) {
						confuseTime = 0;
					}
					if (ApplicationCotroller.isBackground()
							&& !ApplicationCotroller.plantSetting.isInCall
							&& !ApplicationCotroller.plantSetting.isScreenOff) {
						// Post-increment: ticks that find errorTime at 0 and 1 only count, and the
						// third straight background tick, finding 2, withers the plant.
						if (errorTime++ >= 2) {
							errorTime = 0;
							stopSelf();
							timer.cancel();
							// 枯萎
							Intent witherIntent = new Intent(
									MainAct.ACTION_CATCH_APP);
							witherIntent.putExtra(UpdateUIForPlant.UPDATE_NAME,
									UpdateUIForPlant.UPDATE_TREE);
							if (millisUntilFinished <= totalMillis / 4) {
								witherIntent.putExtra(UpdateUIForPlant.TREE_NAME,
										UpdateUIForPlant.TREE_STATE_BAD3);
								sendBroadcast(witherIntent);
							} else if (millisUntilFinished <= totalMillis * 2 / 4) {
								witherIntent.putExtra(UpdateUIForPlant.TREE_NAME,
										UpdateUIForPlant.TREE_STATE_BAD2);
								sendBroadcast(witherIntent);
							} else if (millisUntilFinished <= totalMillis * 3 / 4) {
								witherIntent.putExtra(UpdateUIForPlant.TREE_NAME,
										UpdateUIForPlant.TREE_STATE_BAD1);
								sendBroadcast(witherIntent);
							} else {
								witherIntent.putExtra(UpdateUIForPlant.TREE_NAME,
										UpdateUIForPlant.TREE_STATE_BAD1);
								sendBroadcast(witherIntent);
							}
						}
					}
				}
			}
		}

		@Override
		public void onFinish() {
			mTimer.cancel();
			stopSelf();
			Intent intent = new Intent(MainAct.ACTION_CATCH_APP);
			// Both playing states send UPDATE_GIFT; in any other state the intent goes out with no
			// UPDATE_NAME.
			if (ApplicationCotroller.plantSetting.getState() == PlantSetting.STATE_SINGLE_ING) {
				intent.putExtra(UpdateUIForPlant.UPDATE_NAME,
						UpdateUIForPlant.UPDATE_GIFT);
			} else if (ApplicationCotroller.plantSetting.getState() == PlantSetting.STATE_MUTIL_ING) {
				intent.putExtra(UpdateUIForPlant.UPDATE_NAME,
						UpdateUIForPlant.UPDATE_GIFT);
			}
			Log.e("jx", "send b");
			sendBroadcast(intent);
		}

	}

	private void startTime() {
		if (mTimer == null) {
			mTimer = new Timer();
			LockTask lockTask = new LockTask(this);
			mTimer.schedule(lockTask, 0, 1000);
		}
	}
	
	/**
	 * startTime must run first; the default super implementation calls onStart, which starts the
	 * countdown, so each start command restarts it from full length while LockTask stays scheduled
	 * once.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startTime();
		return super.onStartCommand(intent, flags, startId);
	}

	public void onEvent(ConfuseEvt e) {
		confuseTime = CONFUSE_TIME;
	}
}
