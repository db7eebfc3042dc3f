package com.zaldedor.cas.utils.date;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A SimpleDateFormat in English digits that formats a missing date as "".
 */
public class SmopaDateFormat extends SimpleDateFormat {

	private static final long serialVersionUID = 1L;

	public SmopaDateFormat(String pattern) {
		super(pattern, Locale.US);
	}

	@Override
	public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
		return date == null ? toAppendTo : super.format(date, toAppendTo, pos);
	}
}
