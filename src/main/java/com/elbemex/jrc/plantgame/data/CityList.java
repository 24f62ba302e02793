/*
 * A status code with a list of cities, each an id and a name.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class CityList {
	public int code;
	public List<CityInfo> data;
	public static class CityInfo{
		public String city_id;
		public String city_name;
	}
}
