/*
 * Holds a password and the system names for coin, plant and diamond.
 */
package com.elbemex.jrc.plantgame.data;

public class LoginInfo {
	public String password;
	public String system_coin_name;
	public String system_plant_name;
	public String system_diamond_name;
}
