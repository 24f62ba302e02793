/*
 * A page of friends with int total_num and nextFirstRow; each Friend keeps friend_user_id, source,
 * contact fields and play totals as strings.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class FriendList {
	public int total_num;
	public int nextFirstRow;
	public List<Friend> friend_list;

	public static class Friend {
		public String friend_user_id;
		public String total_plant_times;
		public String sex;
		public String mobile;
		public String nickname;
		public String total_plant_minutes;
		public String headimgurl;
		public String coin_num;
		public String source;
		public String diamond_num;
		public String addtime;
		public String username;
	}
}
