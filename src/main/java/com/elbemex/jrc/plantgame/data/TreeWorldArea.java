/*
 * A status code with a list of areas, each with area_id, user_num, lat, lon and distance as
 * strings.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class TreeWorldArea {
	public int code;
	public List<Data> data;
	public static class Data{
		public String area_id;
		public String user_num;
		public String lon;
		public String lat;
		public String distance;
	}
}
