/*
 * One award record whose int award_type sits beside ticket, coin and diamond fields kept as
 * strings.
 */
package com.elbemex.jrc.plantgame.data;

public class Award {
	/**
	 * Ticket, diamond and coin map to 1, 2 and 3.
	 */
	public static int TYPE_TICKET = 1;
	public static int TYPE_DIAMOND = 2;
	public static int TYPE_COIN = 3;
	public String pic;
	public int award_type;
	public String item_id;
	public String ticket_id;
	public String coin_num;
	public String diamond_num;
	public String ticket_name;
	public String storage_full;
}
