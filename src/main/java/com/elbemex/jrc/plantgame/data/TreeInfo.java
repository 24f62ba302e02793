/*
 * Holds one user's profile, tree and game totals with every field a string, so counts such as
 * coin_num and experience_num must be parsed before any arithmetic.
 */
package com.elbemex.jrc.plantgame.data;

public class TreeInfo {
	public String rank_name;
	public String total_coin_num;
	// 化肥值
	public String fertilizer_num;
	// 个人名
	public String nickname;
	public String headimgurl;
	public String sex;
	public String industry_name;
	/**
	 * A string flag, not a boolean, kept beside wx_account.
	 */
	public String wx_account_visible;
	public String mobile;
	public String experience_num;
	public String realname;
	/**
	 * 仓位
	 */
	public String storage_num;
	public String address;
	public String consumed_money;
	public String total_plant_times;
	public String total_plant_minites;
	public String wx_account;
	public String salary;
	public String birthday;
	public String total_diamond_num;
	public String coin_num;
	/**
	 * 用户加入时间
	 */
	public String reg_time;
	public String diamond_num;
}
