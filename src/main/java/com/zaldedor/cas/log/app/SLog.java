package com.zaldedor.cas.log.app;

import android.util.Log;

/**
 * Static application logger on android.util.Log. Every line is tagged with the application name.
 */
public class SLog {

	/** Verbose info logging of long loops (import) is written only when this is on. */
	public static boolean serenityInfoEnabled = false;

	private static String tag = "SMOPA";

	public static void setApplicationName(String name) {
		tag = name;
	}

	public static void d(String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(tag, String.valueOf(msg));
	}

	/** Notice: a line that is always written, whatever the level. */
	public static void n(String msg) {
		Log.println(Log.ASSERT, tag, String.valueOf(msg));
	}

	public static void w(String msg) {
		Log.w(tag, String.valueOf(msg));
	}

	public static void w(Throwable t) {
		Log.w(tag, t);
	}

	public static void w(String msg, Throwable t) {
		Log.w(tag, msg, t);
	}

	public static void e(String msg) {
		Log.e(tag, String.valueOf(msg));
	}

	public static void e(Throwable t) {
		Log.e(tag, String.valueOf(t.getMessage()), t);
	}

	public static void e(String msg, Throwable t) {
		Log.e(tag, msg, t);
	}

	/** Critical: a failure that stops the running job. */
	public static void c(String msg) {
		Log.wtf(tag, String.valueOf(msg));
	}

	public static void c(String msg, Throwable t) {
		Log.wtf(tag, msg, t);
	}
}
