// Stand-in for ShareSDK's entry class: remembers the application context and hands out the
// Platform for a platform name (Wechat.NAME, WechatMoments.NAME, QZone.NAME, SinaWeibo.NAME).
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public final class ShareSDK {

	private static Context appContext;

	private ShareSDK() {
	}

	public static void initSDK(Context context) {
		appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static Platform getPlatform(String name) {
		return getPlatform(appContext, name);
	}

	public static Platform getPlatform(Context context, String name) {
		if (context == null)
			return null;
		if (appContext == null)
			initSDK(context);
		if (Wechat.NAME.equals(name))
			return new Wechat(context);
		if (WechatMoments.NAME.equals(name))
			return new WechatMoments(context);
		if (QZone.NAME.equals(name))
			return new QZone(context);
		if (SinaWeibo.NAME.equals(name))
			return new SinaWeibo(context);
		return null;
	}
}
