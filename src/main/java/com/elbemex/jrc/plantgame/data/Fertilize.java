/*
 * Holds user_rank_id and experience_num, both as strings.
 */
package com.elbemex.jrc.plantgame.data;

/**
 * 更新等级和化肥
 * 
 *
 */
public class Fertilize {
	public String user_rank_id;
	public String experience_num;
}
