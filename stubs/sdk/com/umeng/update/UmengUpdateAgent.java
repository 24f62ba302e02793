// Stand-in for Umeng's update agent: the update check always finds no newer version, so it does
// nothing.
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;

	private UmengUpdateAgent() {
	}

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	public static void update(Context context) {
		// No update found.
	}
}
