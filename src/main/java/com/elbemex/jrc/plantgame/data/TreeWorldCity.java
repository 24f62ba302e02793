/*
 * A status code with a list of cities, each with city_id, user_num, lat, lon and distance as
 * strings.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class TreeWorldCity {
	public int code;
	public List<Data> data;
	public static class Data{
		public String user_num;
		public String city_id;
		public String lon;
		public String lat;
		public String distance;
	}
}
