/*
 * A status code with a list of price rows, each holding num, diamond_price_id and price as
 * strings.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class DiamondPriceList {
	public int code;
	public List<DiamondPrice> data;
	public static class DiamondPrice{
		public String num;
		public String diamond_price_id;
		public String price;
	}
}
