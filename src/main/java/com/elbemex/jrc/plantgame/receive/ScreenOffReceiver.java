/*
 * Sets the shared plantSetting.isScreenOff flag when the screen goes off, which makes
 * CatchAppService skip its background-app check until UserPresentReceiver clears the flag.
 */
package com.elbemex.jrc.plantgame.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elbemex.jrc.plantgame.common.ApplicationCotroller;

public class ScreenOffReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.e("isBack", "screenOff");
		ApplicationCotroller.plantSetting.isScreenOff = true;
	}

}
