/*
 * A status code with a list of provinces, each with province_id, user_num, lat, lon and distance
 * as strings.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class TreeWorldProvince {
	public int code;
	public List<Data> data;
	public static class Data{
		public String lon;
		public String user_num;
		public String province_id;
		public String lat;
		public String distance;
	}

}
