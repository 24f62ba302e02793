/*
 * Holds mid, opt and msg as strings, the same shape as OPTNotice.
 */
package com.elbemex.jrc.plantgame.data;

public class OPTPlantAbort {
	public String mid;
	public String opt;
	public String msg;
}
