/*
 * Holds storage_num with the next storage count and price, all strings.
 */
package com.elbemex.jrc.plantgame.data;

public class CurStorageInfo {
	public String storage_num;
	public String next_storage_num;
	public String next_storage_price;
}
