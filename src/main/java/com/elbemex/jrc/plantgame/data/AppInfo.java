package com.elbemex.jrc.plantgame.data;

import android.graphics.drawable.Drawable;

/**
 * An installed app as the whitelist screen shows it: name and icon besides the stored fields.
 */
public class AppInfo extends AppBase {
	/**
	 * Name and icon are for display only; the stored package name and isWhite come from AppBase.
	 */
	private String appName;
	private Drawable icon;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public Drawable getIcon() {
		return icon;
	}

	public void setIcon(Drawable icon) {
		this.icon = icon;
	}
}
