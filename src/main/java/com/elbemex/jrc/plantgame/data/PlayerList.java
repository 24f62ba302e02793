/*
 * A status code with a list of players, each a headimgurl, user_id and nickname.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class PlayerList{
	public int code;
	public List<PlayerInfo> data;
	public static class PlayerInfo{
		public String headimgurl;
		public String user_id;
		public String nickname;
	}
}
