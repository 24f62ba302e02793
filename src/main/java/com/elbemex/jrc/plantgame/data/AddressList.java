/*
 * A status code with a list of address records; each record is Serializable and carries an int
 * is_default.
 */
package com.elbemex.jrc.plantgame.data;

import java.io.Serializable;
import java.util.List;

public class AddressList {
	public int code;
	public List<AddressInfo> data;
	public static class AddressInfo implements Serializable{
		public String realname;
		public String user_address_id;
		public int is_default;
		public String address;
		public String mobile;
		/**
		 * The three region ids start as "-1" rather than null.
		 */
		public String province_id = "-1";
		public String city_id = "-1";
		public String area_id = "-1";
		public String area_string;
	}
}
