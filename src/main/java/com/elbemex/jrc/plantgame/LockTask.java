package com.elbemex.jrc.plantgame;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.elbemex.jrc.plantgame.activity.MainAct;
import com.elbemex.jrc.plantgame.db.AppDao;

import java.util.List;
import java.util.TimerTask;

/**
 * Run every second while planting (CatchAppService): when the app in front is neither this app nor
 * whitelisted, brings MainAct back with INTENT_CATCH, which kills the tree.
 */
public class LockTask extends TimerTask {
	/**
	 * The context is kept to start MainAct and to read this app's package name on every tick.
	 */
	private Context mContext;
	private ActivityManager manager;
	private AppDao dao;

	public LockTask(Context context) {
		mContext = context;
		manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		dao = new AppDao(context);
	}

	@Override
	public void run() {
		// Only the topmost task is asked for; an empty answer or a missing top activity skips this
		// tick and the next tick tries again.
		List<ActivityManager.RunningTaskInfo> tasks = manager.getRunningTasks(1);
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null)
			return;
		String packageName = tasks.get(0).topActivity.getPackageName();
		if (packageName.equals(mContext.getPackageName()) || dao.checkIsWhite(packageName))
			return;
		Intent intent = new Intent(mContext, MainAct.class);
		// Required to start an activity from a context that is not an Activity, such as the
		// service running this task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra(MainAct.INTENT_CATCH, true);
		intent.putExtra(MainAct.INTENT_APPNAME, packageName);
		mContext.startActivity(intent);
	}
}
