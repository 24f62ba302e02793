/*
 * A status code with a list of hints, each a single string.
 */
package com.elbemex.jrc.plantgame.data;

import java.util.List;

public class HintList {
	public int code;
	public List<Hint> data;
	public static class Hint{
		public String hint;
	}
}
