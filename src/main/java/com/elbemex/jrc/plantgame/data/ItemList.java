/*
 * A page of shop items; item_id, stock and sales_num are ints, while times, names, pictures and
 * is_on_sale stay strings.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class ItemList {
	public int total_num;
	public int nextFirstRow;
	public List<Item> item_list;

	public static class Item {
		public String end_time;
		public String item_name;
		public int item_id;
		public String shop_name;
		public String start_time;
		/**
		 * An int, so if nothing sets it, it stays 0.
		 */
		public int stock;
		public String item_sn;
		public String base_pic;
		public String is_on_sale;
		public String link_item;
		public String small_img;
		public String class_name;
		public int sales_num;
	}
}
