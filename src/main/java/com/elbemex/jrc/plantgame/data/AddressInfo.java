/*
 * Holds one address record: region ids, mobile, address text, area_string and realname, all as
 * private strings.
 */
package com.elbemex.jrc.plantgame.data;

public class AddressInfo {
	private String user_address_id;
	private String province_id;
	private String city_id;
	private String area_id;
	private String mobile;
	private String address;
	private String area_string;
	private String realname;
}
