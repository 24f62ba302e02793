/*
 * Holds a password and multi_plant_id, both as strings.
 */
package com.elbemex.jrc.plantgame.data;

public class MutiPlantInfo {
	public String password;
	public String multi_plant_id;
}
