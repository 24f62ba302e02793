/*
 * A page of videos in which nextFirstRow and total_num are strings; each Video has a picture,
 * title, time, id and URL.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class VideoList {
	public String nextFirstRow;
	public String total_num;
	public List<Video> video_list;

	public static class Video {
		public String small_pic;
		public String video_title;
		public String addtime;
		public String video_id;
		public String video_url;
	}
}
