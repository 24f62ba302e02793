package com.elbemex.jrc.plantgame.util;

/**
 * Converts between "minutes:seconds" text and milliseconds.
 */
public class ABTimeUtil {
	/** "25:00" gives 1,500,000 ms. */
	public static long getTimeFromString(String timeStr) {
		String[] parts = timeStr.trim().split(":");
		long minutes = Long.parseLong(parts[0].trim());
		// Text without a colon is whole minutes: "5" gives 300,000 ms. A part that is not a number
		// throws NumberFormatException.
		long seconds = parts.length > 1 ? Long.parseLong(parts[1].trim()) : 0;
		return (minutes * 60 + seconds) * 1000;
	}

	/** 1,500,000 ms gives "25:00"; minutes are not capped at 60. */
	public static String getStringFromTime(long time) {
		long totalSeconds = time / 1000;
		// Leftover milliseconds are dropped: 59,999 ms gives "00:59".
		return String.format("%02d:%02d", totalSeconds / 60, totalSeconds % 60);
	}
}
