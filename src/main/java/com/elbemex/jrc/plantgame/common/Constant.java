package com.elbemex.jrc.plantgame.common;

/**
 * Values shared across screens.
 */
public class Constant {
	/** Planting length shown when idle ("minutes:seconds"); MainAct sets it from the server's least time. */
	public static String defaultTimeStr = "25:00";
}
