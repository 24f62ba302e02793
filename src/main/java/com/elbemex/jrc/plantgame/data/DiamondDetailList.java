/*
 * A page of diamond changes; total_num and nextFirstRow are ints, while each entry's type,
 * balances before and after, amount, remark and time are strings.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class DiamondDetailList {
	public int total_num;
	public int nextFirstRow;
	public List<DiamondDetail> diamond_list;
	public static class DiamondDetail{
		public String change_type;
		public String diamond_after_pay;
		public String addtime;
		public String diamond_before_pay;
		public String remark;
		public String diamond_num;
	}
}
