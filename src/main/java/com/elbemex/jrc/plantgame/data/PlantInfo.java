/*
 * Holds an int plant_id and a long start_time, unlike the string start_time in OPTPlantStart.
 */
package com.elbemex.jrc.plantgame.data;

/**
 * 种植服务器实体
 * 
 * 
 */

public class PlantInfo {
	public int plant_id;
	public long start_time;
}
