/*
 * A status code with a list of users, each with user_id, nickname, headimgurl and addtime.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class AidList {
	public int code;
	public List<Aid> data;
	public static class Aid {
		public String user_id;
		public String nickname;
		public String headimgurl;
		public String addtime;
	}
}
