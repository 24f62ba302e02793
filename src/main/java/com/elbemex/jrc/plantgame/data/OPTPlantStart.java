/*
 * Holds mid and opt with a start_time and multi_plant_id, all strings.
 */
package com.elbemex.jrc.plantgame.data;

public class OPTPlantStart {
	public String mid;
	public String opt;
	public String start_time;
	public String multi_plant_id;
}
