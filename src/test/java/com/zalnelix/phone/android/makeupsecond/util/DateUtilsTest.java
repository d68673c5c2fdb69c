/*
 * Checks the relative-time formatter at one sample in each of its ranges. Each sample is made by
 * subtracting milliseconds from the current time. The expected date strings for older samples are
 * built with SimpleDateFormat in the same default time zone, so they match wherever the test runs.
 */
package com.zalnelix.phone.android.makeupsecond.util;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Times shown on comments and answers: relative within a week (a day for the short form), a date after. */
public class DateUtilsTest {
	/**
	 * Kept as a long, so every product built from it below is computed in long arithmetic.
	 */
	private static final long MINUTE = 60 * 1000L;

	/**
	 * Every sample is measured back from now, so a little time passing before the format call only
	 * makes the interval slightly longer.
	 */
	private static Date ago(long millis) {
		return new Date(System.currentTimeMillis() - millis);
	}

	@Test
	public void formatsEachRange() {
		assertEquals("刚刚", DateUtils.getFormattedTimeInterval(ago(30 * 1000L)));
		// Each sample sits one second past a whole unit, and the expected text shows the count
		// taken in whole units: 5 minutes and 1 second gives 5 minutes.
		assertEquals("5分钟前", DateUtils.getFormattedTimeInterval(ago(5 * MINUTE + 1000)));
		assertEquals("3小时前", DateUtils.getFormattedTimeInterval(ago(3 * 60 * MINUTE + 1000)));
		assertEquals("2天前", DateUtils.getFormattedTimeInterval(ago(2 * 24 * 60 * MINUTE + 1000)));
		// Ten days is past the one-week range, so the plain form shows a date and the true flag
		// adds the time.
		Date old = ago(10 * 24 * 60 * MINUTE);
		assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(old), DateUtils.getFormattedTimeInterval(old));
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(old), DateUtils.getFormattedTimeInterval(old, true));
		// Thirty hours is past the one-day limit of the short form, which then shows month, day
		// and time; three hours still shows as relative.
		Date yesterday = ago(30 * 60 * MINUTE);
		assertEquals(new SimpleDateFormat("MM-dd HH:mm").format(yesterday), DateUtils.getFormattedTimeInterval2(yesterday));
		assertEquals("3小时前", DateUtils.getFormattedTimeInterval2(ago(3 * 60 * MINUTE + 1000)));
	}
}
