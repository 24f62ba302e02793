/*
 * A page of notices with a string total_num and an int nextFirstRow; each Notice has addtime, opt
 * and a Content that carries only mid.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class NoticeList {
	public final static String TYPE_PLANT_SUCCESS = "plant_success";
	public final static String TYPE_TICKET_EXPIRED = "ticket_expired";
	/**
	 * Its value is plant_abort.
	 */
	public final static String TYPE_PLANT_FAILD = "plant_abort";
	public String total_num;
	public int nextFirstRow;
	public List<Notice> notice_list;

	public static class Notice {
		public String addtime;
		public String opt;
		public Content content;
	}
	
	public static class Content{
		public String mid;
	}
}
