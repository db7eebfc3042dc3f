package com.zaldedor.cas.utils.date;

import java.util.Calendar;

/**
 * Day arithmetic in the device's time zone.
 */
public class DateUtils {

	/** @return the first millisecond of the day that holds the given time */
	public static long getDayBaseMillis(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTimeInMillis();
	}

	/** @return the first millisecond of today on the server's clock */
	public static long getTodayBaseMillis() {
		return getDayBaseMillis(SmopaDate.serverCurrentTimeMillis());
	}
}
