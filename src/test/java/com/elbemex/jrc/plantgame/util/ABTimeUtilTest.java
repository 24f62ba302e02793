/*
 * Checks ABTimeUtil both ways. Minutes may pass 59, so "90:30" is 5430000 ms. A padded bare " 1 "
 * reads as one minute. Times drop to whole seconds, so 59999 ms shows "00:59". 754000 ms
 * round-trips through "12:34".
 */
package com.elbemex.jrc.plantgame.util;

import static org.junit.Assert.assertEquals;

import com.elbemex.jrc.plantgame.AppTest;

import org.junit.Test;

/** The "minutes:seconds" text that the time screens show, and the milliseconds behind it. */
public class ABTimeUtilTest extends AppTest {

	@Test
	public void convertsBothWays() {
		assertEquals(1500000L, ABTimeUtil.getTimeFromString("25:00"));
		assertEquals(5430000L, ABTimeUtil.getTimeFromString("90:30"));
		assertEquals(60000L, ABTimeUtil.getTimeFromString(" 1 "));
		assertEquals("25:00", ABTimeUtil.getStringFromTime(1500000L));
		assertEquals("120:00", ABTimeUtil.getStringFromTime(7200000L));
		assertEquals("00:59", ABTimeUtil.getStringFromTime(59999L));
		assertEquals("00:00", ABTimeUtil.getStringFromTime(0L));
		assertEquals(754000L, ABTimeUtil.getTimeFromString(ABTimeUtil.getStringFromTime(754000L)));
	}
}
