/*
 * Holds the string keys for configuration values: local search and storage, MFI credentials,
 * forced sync rules, background sync and import on sync. Each constant's value equals its own
 * name.
 */
package com.zaldedor.mpay.db;

/***
 * List of conf variable keys
 * 
 */

public class AppConf {

	public static final String MPAY_LOCAL_SEARCH = "MPAY_LOCAL_SEARCH";
	public static final String MPAY_LOCAL_STORAGE = "MPAY_LOCAL_STORAGE";
	public static final String MPAY_MFI_USERNAME = "MPAY_MFI_USERNAME";
	public static final String MPAY_MFI_PASSWORD = "MPAY_MFI_PASSWORD";

	/**
	 * Daily forced sync key, followed by its warning and lock variants.
	 */
	public static final String FORCE_SYNC_DAILY = "FORCE_SYNC_DAILY";
	public static final String FORCE_SYNC_DAILY_WARNING = "FORCE_SYNC_DAILY_WARNING";
	public static final String FORCE_SYNC_DAILY_LOCK = "FORCE_SYNC_DAILY_LOCK";

	public static final String FORCE_SYNC_LOCK_PRESENT = "FORCE_SYNC_LOCK_PRESENT";

	/**
	 * Threshold-based forced sync key; its lock variant follows.
	 */
	public static final String FORCE_SYNC_THRESHOLD = "FORCE_SYNC_THRESHOLD";

	public static final String FORCE_SYNC_THRESHOLD_LOCK = "FORCE_SYNC_THRESHOLD_LOCK";

	public static final String MPAY_SYNC_BACKGROUND_FREQUENCY = "MPAY_SYNC_BACKGROUND_FREQUENCY";

	public static final String MPAY_SYNC_BACKGROUND = "MPAY_SYNC_BACKGROUND";

	/**
	 * Import keys used during sync, with a separate key recording full import completion.
	 */
	public static final String RUN_IMPORT_ON_SYNC = "RUN_IMPORT_ON_SYNC";

	public static final String FORCE_FULL_IMPORT_ON_SYNC = "FORCE_FULL_IMPORT_ON_SYNC";

	public static final String FULL_IMPORT_DONE = "FULL_IMPORT_DONE";

}
