/*
 * A page of plant records with int total_num; each Plant keeps its times, state, minutes,
 * multi_plant_id and award_desc as strings.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class PlantList {
	
	public List<Plant> plant_list;
	public int total_num;
	/**
	 * Starts at 0 when nothing sets it.
	 */
	public int nextFirstRow = 0;
	
	public static class Plant{
		public String end_time;
		public String start_time;
		public String state;
		public String multi_plant_id;
		public String minutes;
		public String award_desc;
	}
}
