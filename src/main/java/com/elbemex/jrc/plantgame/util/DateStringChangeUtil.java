package com.elbemex.jrc.plantgame.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Turns server times into readable dates.
 */
public class DateStringChangeUtil {
	/** A 10-digit Unix time in seconds ("1430000000") as "yyyy-MM-dd HH:mm"; other text is returned as is. */
	public static String SmartString10ToDateString(String time) {
		if (time == null)
			return "";
		try {
			long seconds = Long.parseLong(time.trim());
			// Shown in the device's default time zone. The seconds are multiplied by 1000 because
			// Date takes milliseconds.
			return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(seconds * 1000));
		} catch (NumberFormatException e) {
			return time;
		}
	}
}
