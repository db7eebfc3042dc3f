package com.zaldedor.cas.utils.date;

import java.util.Date;

/**
 * The text form of dates in the database, as ORMLite writes Date columns on Android; the
 * strings order as the dates do, so SQL compares them as text.
 */
public class DbDateFormat {

	public static final String DB_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss.SSSSSS";

	public static String formatDateToDb(Date date) {
		return new SmopaDateFormat(DB_DATE_PATTERN).format(date);
	}
}
