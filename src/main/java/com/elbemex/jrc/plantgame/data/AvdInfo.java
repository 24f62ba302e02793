/*
 * Holds one entry of pic, title, link and rate, all as strings.
 */
package com.elbemex.jrc.plantgame.data;

public class AvdInfo {
	public String pic;
	public String title;
	public String link;
	public String rate;
}
