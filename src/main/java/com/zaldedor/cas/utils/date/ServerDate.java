package com.zaldedor.cas.utils.date;

import java.util.Date;

/**
 * A date on the server's clock; the no-argument constructor gives the current server time.
 */
public class ServerDate extends Date {

	private static final long serialVersionUID = 1L;

	public ServerDate() {
		super(SmopaDate.serverCurrentTimeMillis());
	}

	public ServerDate(long millis) {
		super(millis);
	}
}
