package com.zaldedor.cas.utils.date;

import android.content.Context;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the user reads them, in the device's formats.
 */
public class DateFormats {

	/** Date and time as they enter the receipt verification string. */
	public static final DateFormat VERIFICATION_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

	public static String formatDate(Context context, Date date) {
		return android.text.format.DateFormat.getDateFormat(context).format(date);
	}

	public static String getTimestamp(Context context, Date date) {
		return formatDate(context, date) + " " + android.text.format.DateFormat.getTimeFormat(context).format(date);
	}
}
