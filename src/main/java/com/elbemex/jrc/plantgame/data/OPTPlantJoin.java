/*
 * Holds mid, opt and msg as strings, matching OPTPlantAbort.
 */
package com.elbemex.jrc.plantgame.data;

public class OPTPlantJoin {
	public String mid;
	public String opt;
	public String msg;
}
