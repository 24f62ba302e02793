/*
 * Holds one award claim's details as strings; state is a String, so its codes compare as text, not
 * as ints.
 */
package com.elbemex.jrc.plantgame.data;

public class UserAwardDetail {
	/**
	 * flag_award_address 需要邮寄地址, flag_award_code 只需验证码
	 */
	public String award_type_name;
	public String share_time;
	public String state_name;
	public String shipping_company_name;
	public String link;
	// -1 取消中奖.0，初始值 1，申请中奖，2，中奖失败，3，中奖成功，4，中奖发货中，5，中奖收货确认
	public String state;
	public String shop_address;
	public String confirm_code;
	public String user_award_id;
	public String nickname;
	public String reced_user_num;
	public String aid_code;
	public String addtime;
	public String rec_user_num;
	public String item_name;
	public String express_number;
	public String ticket_num;
	/**
	 * 奖励类型,flag_award_address 需要邮寄地址, flag_award_code 只需验证码
	 */
	public String award_type;
	public String item_id;
	/**
	 * A string, like user_address_id in AddressList.AddressInfo.
	 */
	public String user_address_id;
}
