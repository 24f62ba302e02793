/*
 * Holds storage_num with next_storage_num and next_storage_price, the same fields as
 * CurStorageInfo.
 */
package com.elbemex.jrc.plantgame.data;

public class StorageInfo {
	public String storage_num;
	public String next_storage_num;
	public String next_storage_price;
}
