/*
 * A status code with a list of areas, each an id and a name.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class AreaList {
	public int code;
	public List<AreaInfo> data;
	public static class AreaInfo{
		public String area_id;
		public String area_name;
	}
}
