/*
 * Holds one message as strings, with constants for the plant_success and ticket_expired type
 * values.
 */
package com.elbemex.jrc.plantgame.data;

public class Message {
	public final static String TYPE_PLANT_SUCCESS = "plant_success";
	public final static String TYPE_TICKET_EXPIRED = "ticket_expired";
	public String mid;
	public String is_read;
	public String addTime;
	public String opt;
	public String ticketExpiredMsg;
}
