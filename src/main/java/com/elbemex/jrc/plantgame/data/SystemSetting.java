/*
 * Holds a cookie, a password, storage values and system names as strings; user_id is the only int.
 */
package com.elbemex.jrc.plantgame.data;

public class SystemSetting {

	public String next_storage_num;
	public String cookie;
	public String password;
	public String next_storage_price;
	public String system_plant_name;
	public String system_coin_name;
	public String storage_num;
	public String system_diamond_name;
	public int user_id ;
}
