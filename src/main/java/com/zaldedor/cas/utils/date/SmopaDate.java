package com.zaldedor.cas.utils.date;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldedor.cas.configuration.CASConf;

/**
 * Server time: the device clock corrected by the offset that the last synchronisation stored.
 */
public class SmopaDate {

	private static final String PREFERENCES = "cas_server_time";
	private static final String OFFSET = "offset";

	private static Long serverTimeOffset;
	/** the application whose stored offset is cached */
	private static Context loadedFor;

	private static SharedPreferences preferences() {
		Context context = CASConf.getAppContext();
		return context == null ? null : context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	/** @return server time minus device time, in milliseconds */
	public static synchronized long getServerTimeOffset() {
		if (serverTimeOffset == null || loadedFor != CASConf.getAppContext()) {
			loadedFor = CASConf.getAppContext();
			SharedPreferences preferences = preferences();
			serverTimeOffset = preferences == null ? 0L : preferences.getLong(OFFSET, 0L);
		}
		return serverTimeOffset;
	}

	/** Stores the difference between the server's time and this device's time. */
	public static synchronized void setServerTime(long serverMillis) {
		serverTimeOffset = serverMillis - System.currentTimeMillis();
		loadedFor = CASConf.getAppContext();
		SharedPreferences preferences = preferences();
		if (preferences != null) {
			preferences.edit().putLong(OFFSET, serverTimeOffset).commit();
		}
	}

	public static long serverCurrentTimeMillis() {
		return System.currentTimeMillis() + getServerTimeOffset();
	}
}
