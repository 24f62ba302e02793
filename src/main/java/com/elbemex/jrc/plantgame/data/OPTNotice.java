/*
 * Holds a notice as three strings: mid, opt and msg.
 */
package com.elbemex.jrc.plantgame.data;

public class OPTNotice {
	public String mid;
	public String opt;
	public String msg;
}
