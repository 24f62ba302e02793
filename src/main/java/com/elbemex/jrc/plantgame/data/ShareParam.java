/*
 * Holds title, desc, pic and link for one share, all strings.
 */
package com.elbemex.jrc.plantgame.data;

public class ShareParam {
	public String title;
	public String desc;
	public String pic;
	public String link;
}
