/*
 * Describes one ticket by its rates, name, item id, times, picture, isuse and exchange_num, every
 * field a string.
 */
package com.elbemex.jrc.plantgame.data;

public class TicketInfo {
	public String minus_rate;
	public String end_time;
	public String ticket_name;
	public String first_ticket_rate;
	public String item_id;
	public String addtime;
	public String base_pic;
	public String isuse;
	public String exchange_num;
	public String start_time;
}
