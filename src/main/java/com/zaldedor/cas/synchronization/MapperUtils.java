package com.zaldedor.cas.synchronization;

import com.zaldedor.cas.log.app.SLog;
import com.zaldedor.cas.utils.date.SmopaDateFormat;

import java.text.ParseException;
import java.util.Date;

/**
 * Conversions between the server's text values and Java values. A null or empty text gives null.
 */
public class MapperUtils {

	/** The server's date form; an all-digit text is a time in milliseconds instead. */
	public static final String SERVER_DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

	private static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}

	/** "1" and "true" (any case) are true, any other text false. */
	public static Boolean parseBoolean(String value) {
		if (isEmpty(value)) {
			return null;
		}
		return value.trim().equals("1") || value.trim().equalsIgnoreCase("true");
	}

	public static String formatBoolean(Boolean value) {
		return value == null ? null : (value ? "1" : "0");
	}

	public static Integer parseInteger(String value) {
		return isEmpty(value) ? null : Integer.valueOf(value.trim());
	}

	public static String formatInteger(Integer value) {
		return value == null ? null : value.toString();
	}

	public static Double parseDouble(String value) {
		return isEmpty(value) ? null : Double.valueOf(value.trim());
	}

	/** @return the date, or null when the text is empty or no date (logged) */
	public static Date parseDate(String value) {
		if (isEmpty(value)) {
			return null;
		}
		String text = value.trim();
		if (text.matches("-?\\d+")) {
			return new Date(Long.parseLong(text));
		}
		try {
			return new SmopaDateFormat(SERVER_DATE_PATTERN).parse(text);
		} catch (ParseException e) {
			SLog.w("Not a date: " + text, e);
			return null;
		}
	}
}
