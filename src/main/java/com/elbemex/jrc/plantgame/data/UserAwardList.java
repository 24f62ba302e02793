/*
 * A page of award records with a string total and an int nextFirstRow; each Award keeps every
 * field, state included, as a string.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class UserAwardList {
	public String total;
	public int nextFirstRow;
	/**
	 * This Award is the nested class below, which hides the top-level Award in the same package.
	 */
	public List<Award> user_award_list;
	public static class Award {
		public String confirm_code;
		public String addtime;
		public String award_type;
		public String base_pic;
		public String rec_user_num;
		public String state_name;
		public String reced_user_num;
		public String link;
		public String item_id;
		public String user_address_id;
		// 0，初始值 1，申请中奖，2，中奖失败，3，中奖成功，4，中奖发货中，5，中奖收货确认
		public String state;
		// 推广量
		public String share_time;
		public String aid_code;
		public String express_number;
		public String item_name;
		public String user_award_id;
	}
}
