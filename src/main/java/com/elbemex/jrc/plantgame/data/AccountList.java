/*
 * Holds a list of account entries with total_num and nextFirstRow; every amount, the time and the
 * remark in an entry are strings.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class AccountList {
	public String total_num;
	public int nextFirstRow;
	public List<Account> account_list;
	public static class Account {
		public String amount_before_pay;
		public String amount_in;
		public String addtime;
		public String amount_out;
		public String remark;
		public String amount_after_pay;

	}
}
