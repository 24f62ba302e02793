/*
 * Wraps mid and opt around a nested Message holding the award; here the coin and diamond counts
 * and storage_full are ints, where Award keeps them as strings.
 */
package com.elbemex.jrc.plantgame.data;

public class OPTPlantSuccess {
	public static final int TYPE_TICKET =1;
	public static final int TYPE_DIAMOND =2;
	public static final int TYPE_COIN = 3;
	public String mid;
	public Message msg;
	public String opt;
	public static class Message{
		/**
		 * TYPE_TICKET = 1,TYPE_DIAMOND = 2 ,TYPE_COIN = 3
		 */
		public int award_type;
		public int diamond_num;
		public int coin_num;
		public String ticket_name;
		public String ticket_id;
		public String pic;
		/**
		 * An int, so if nothing sets it, it stays 0.
		 */
		public int storage_full;
		public String item_id;
	}
	
	public void setDefault(){
		
	}
}
