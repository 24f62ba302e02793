package com.elbemex.jrc.plantgame.data;

/**
 * One app in the whitelist table: its package name and whether it is allowed (isWhite 1) or not (0).
 */
public class AppBase {
	private String packageName;
	/**
	 * Any int is kept as given; nothing here limits it to 1 or 0.
	 */
	private int isWhite;

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public int getIsWhite() {
		return isWhite;
	}

	public void setIsWhite(int isWhite) {
		this.isWhite = isWhite;
	}
}
