/*
 * A status code with a list of provinces, each an id and a name.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class ProvinceList {
	public int code;
	public List<Provinceinfo> data;
	public static class Provinceinfo{
		public String province_id;
		public String province_name;
	}
}
