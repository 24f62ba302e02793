/*
 * A status code with a list of TreeFriend profiles; each holds most of FriendDetail's fields, with
 * user_rank_id in place of rank_name plus lat and lon, all as strings.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class TreeFriendList {
	public int code;
	public List<TreeFriend> data;
	public static class TreeFriend{
		public String nickname;
		public String address;
		public String industry_name;
		public String total_plant_times;
		public String success_plant_num;
		public String sex;
		public String salary;
		public String wx_account;
		public String mobile;
		public String total_plant_minutes;
		public String failure_plant_num;
		public String wx_account_visible;
		public String headimgurl;
		public String fertilizer_num;
		public String total_coin_num;
		public String total_diamond_num;
		public String storage_num;
		public String reg_time;
		public String coin_num;
		/**
		 * lon and lat are strings, so they must be parsed before use as numbers.
		 */
		public String lon;
		public String experience_num;
		public String lat;
		public String user_rank_id;
		public String consumed_money;
		public String realname;
		public String diamond_num;
		public String birthday;
	}
}
