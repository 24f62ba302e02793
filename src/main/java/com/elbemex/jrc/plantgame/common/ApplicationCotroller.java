/*
 * Holds state that all screens share in static fields and hands out one Volley queue, built on
 * first use. sInstance is set in onCreate, so getsInstance and the no-argument isBackground work
 * only once the application has been created.
 */
package com.elbemex.jrc.plantgame.common;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.elbemex.jrc.plantgame.data.OPTPlantSuccess;
import com.elbemex.jrc.plantgame.data.PlantSetting;
import com.elbemex.jrc.plantgame.data.SystemSetting;
import com.elbemex.jrc.plantgame.data.UserInfo;

import java.util.List;

/**
 * The application: the shared settings of the game and the one Volley queue.
 */
public class ApplicationCotroller extends Application {
	public static PlantSetting plantSetting = new PlantSetting();
	public static SystemSetting systemSetting = new SystemSetting();
	/**
	 * userInfo and optPlantSuccess start null, unlike the two settings above, which start as new
	 * empty objects.
	 */
	public static UserInfo userInfo;
	public static OPTPlantSuccess optPlantSuccess;

	private static ApplicationCotroller sInstance;
	private RequestQueue mRequestQueue;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
	}

	public static synchronized ApplicationCotroller getsInstance() {
		return sInstance;
	}

	public <T> void addToRequestQueue(Request<T> req, String tag) {
		// Built on first use with the application context, so the queue outlives any activity that
		// adds a request.
		if (mRequestQueue == null)
			mRequestQueue = Volley.newRequestQueue(getApplicationContext());
		// The tag is set on each request before it is queued; every caller in these activities
		// passes "login".
		req.setTag(tag);
		mRequestQueue.add(req);
	}

	public static boolean isBackground() {
		return isBackground(sInstance);
	}

	/** Whether this app's process is not in the foreground. */
	public static boolean isBackground(Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes != null) {
			for (RunningAppProcessInfo process : processes) {
				// Checks only the process named after the package. Any importance other than
				// IMPORTANCE_FOREGROUND, such as IMPORTANCE_VISIBLE, counts as background.
				if (process.processName.equals(context.getPackageName()))
					return process.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		// A null process list, or no process with the package's name, is reported as foreground.
		return false;
	}
}
