/*
 * A page of stored ticket goods in which total is a string, nextFirstRow an int and
 * used_storage_num a string.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class GoodList {
	public String total;
	public int nextFirstRow;
	public String used_storage_num;
	public List<Goods> storage_list;

	/**
	 * Each entry carries ticket fields such as the two rates, start and end time, isuse and
	 * exchange_num, every one a string.
	 */
	public static class Goods {
		public String first_ticket_rate;
		public String num;
		public String item_id;
		public String base_pic;
		public String exchange_num;
		public String addtime;
		public String small_pic;
		public String ticket_name;
		public String minus_rate;
		public String end_time;
		public String start_time;
		public String user_id;
		public String ticket_desc;
		public String isuse;
		public String ticket_id;
	}
}
