package com.zaldedor.cas.orm.entity.internal;

/**
 * The sync table ids of the framework's tables (rows of cas_sync_table). Applications extend this
 * class with ids above these.
 */
public class SyncTableId {

	public static final int CAC_LOCATION = 13;
	public static final int CAS_ROLE = 14;
	public static final int CAS_ROLE_USER = 15;
	public static final int CAC_COUNTRY = 16;
	public static final int CAC_COUNTRY_TRANSLATION = 17;
	public static final int CAC_COMMENT = 18;
	public static final int CAS_STATUS = 19;
	public static final int CAS_STATUS_TRANSLATION = 20;
	public static final int CAC_GPS = 21;
	public static final int CAC_ADDRESS = 22;
	public static final int CAC_PARTY = 23;
	public static final int CAC_MESSAGE = 24;
	public static final int CAC_PHONENUMBER = 25;
	public static final int CAC_EMAILADDRESS = 26;
	public static final int CAC_BUSINESS_ACTIONS = 27;
}
