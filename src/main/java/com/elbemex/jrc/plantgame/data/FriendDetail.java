/*
 * Holds one friend's profile and game totals with every field a string, so counts such as
 * coin_num, total_plant_times and diamond_num must be parsed before any arithmetic.
 */
package com.elbemex.jrc.plantgame.data;

public class FriendDetail {
	public String fertilizer_num;
	public String headimgurl;
	public String industry_name;
	public String nickname;
	public String storage_num;
	public String total_plant_times;
	public String success_plant_num;
	public String wx_account;
	public String mobile;
	public String total_plant_minutes;
	public String total_coin_num;
	public String consumed_money;
	public String total_diamond_num;
	/**
	 * A string flag, not a boolean, kept beside wx_account.
	 */
	public String wx_account_visible;
	public String reg_time;
	public String rank_name;
	public String salary;
	public String coin_num;
	public String realname;
	public String experience_num;
	public String failure_plant_num;
	public String birthday;
	public String address;
	public String sex;
	public String diamond_num;
}
