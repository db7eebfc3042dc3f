/*
 * Holds the string codes the mpay code stores and compares against, grouped by name prefix into
 * notification, receipt, provider type, service charge, biller status, payment mode, sync status
 * and mode values. PROVIDER_TYPES gathers the five provider codes for SqlQuery's per-type
 * collection-overview rows.
 */
package com.zaldedor.mpay.db;

public class Statuses {

	public static final String NOTIFICATION_TYPE_MANUAL = "301";
	public static final String NOTIFICATION_TYPE_PRINTOUT = "302";
	public static final String NOTIFICATION_TYPE_EMAIL = "303";
	public static final String NOTIFICATION_TYPE_SMS = "304";
	public static final String NOTIFICATION_TYPE_MULTI_CHANNEL = "306";

	public static final String RECEIPT_TYPE_DEFAULT = "401";

	public static final String PROVIDER_TYPE_CASH = "502";
	public static final String PROVIDER_TYPE_MFI = "503";
	public static final String PROVIDER_TYPE_BANKDEBIT = "504";
	public static final String PROVIDER_TYPE_ORANGE = "505";
	public static final String PROVIDER_TYPE_MTN = "506";

	public static final String SERVICE_CHARGE_TYPE_FIXED = "601";
	public static final String SERVICE_CHARGE_TYPE_PERCENTAGE = "602";
	public static final String SERVICE_CHARGE_TYPE_MIXED = "603";

	public static final String BILLER_STATUS_ACTIVE = "701";
	public static final String BILLER_STATUS_DISABLED = "702";

	/**
	 * Lower-case mode strings; MPAY_ONLINE_MODE and MPAY_OFFLINE_MODE below are upper-case, so the
	 * two pairs do not compare equal.
	 */
	public static final String PAYMENT_MODE_ONLINE = "online";
	public static final String PAYMENT_MODE_OFFLINE = "offline";

	public static final String MPAY_SYNC_STATUS_ACCEPT_EXPORT = "2000";

	public static final String MPAY_SYNC_STATUS_UNACCEPT_EXPORT = "2001";

	/**
	 * Each collection-overview day gets one row per entry here, so a provider code left out of
	 * this array gets no rows during back-filling or payment updates.
	 */
	public static final String[] PROVIDER_TYPES = new String[] {
			PROVIDER_TYPE_CASH,
			PROVIDER_TYPE_MFI,
			PROVIDER_TYPE_BANKDEBIT,
			PROVIDER_TYPE_ORANGE,
			PROVIDER_TYPE_MTN
	};

	public static final String MPAY_ONLINE_MODE = "ONLINE";
	public static final String MPAY_OFFLINE_MODE = "OFFLINE";

}
