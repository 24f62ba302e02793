/*
 * A page of coin changes; the counts are ints, while each entry's type, balances, amount, remark
 * and time are strings.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class CoinDetailList {
	public int total_num;
	public int nextFirstRow;
	public List<CoinDetail> coin_list;
	public static class CoinDetail{
		public String change_type;
		public String coin_before_pay;
		public String addtime;
		public String coin_num;
		public String remark;
		public String coin_after_pay;
	}
}
