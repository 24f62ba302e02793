/*
 * A page of fertilizer entries held under storage_list; total and nextFirstRow are strings here.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class FertilizerList {
	public String total;
	public String nextFirstRow;
	public List<Fertilizer> storage_list;

	public static class Fertilizer {
		public String item_id;
		public String mall_price;
		public String num;
		public String addtime;
		public String base_pic;
	}
}
