/*
 * On unlock, posts a ConfuseEvt, which makes CatchAppService skip its background-app check for the
 * next two ticks, then clears the shared isScreenOff flag so that check can run again.
 */
package com.elbemex.jrc.plantgame.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elbemex.jrc.plantgame.common.ApplicationCotroller;
import com.elbemex.jrc.plantgame.event.ConfuseEvt;

import de.greenrobot.event.EventBus;

public class UserPresentReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		EventBus.getDefault().post(new ConfuseEvt());
		ApplicationCotroller.plantSetting.isScreenOff = false;
		Log.e("isBack", "userpresent");
	}

}
