/*
 * A status code with a list of per-user awards: nickname, headimgurl, user_id and coin, diamond
 * and ticket values.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class MutiAwardList {
	public int code;
	public List<AwardInfo> data;

	public static class AwardInfo {
		public String nickname;
		public String headimgurl;
		public String coin_num;
		public String ticket_id;
		public String user_id;
		public String diamond_num;
	}
}
