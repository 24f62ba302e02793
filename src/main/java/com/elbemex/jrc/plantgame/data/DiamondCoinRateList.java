/*
 * A status code with a list of rates, each pairing diamond_num with coin_num under coin_price_id.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class DiamondCoinRateList {
	public int code;
	public List<DiamondCoinRate> data;
	public static class DiamondCoinRate{
		public String coin_price_id;
		public String diamond_num;
		public String coin_num;
	}
}
