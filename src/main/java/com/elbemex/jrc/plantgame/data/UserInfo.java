/*
 * Holds the user's profile, rank and game totals with every field a string, so numbers such as
 * coin_num and diamond_num must be parsed before any arithmetic.
 */
package com.elbemex.jrc.plantgame.data;

public class UserInfo {
	public String address;
	public String consumed_money;
	public String total_plant_times;
	public String experience_num;
	public String total_coin_num;
	public String fertilizer_num;
	public String headimgurl;
	public String mobile;
	public String user_rank_id;
	public String total_plant_minutes;
	public String salary;
	public String coin_num;
	public String industry_name;
	public String diamond_num;
	public String realname;
	public String storage_num;
	/**
	 * A string flag kept beside wx_account, not a boolean.
	 */
	public String wx_account_visible;
	public String rank_name;
	public String sex;
	public String wx_account;
	public String birthday;
	public String reg_time;
	public String total_diamond_num;
	public String nickname;
}
