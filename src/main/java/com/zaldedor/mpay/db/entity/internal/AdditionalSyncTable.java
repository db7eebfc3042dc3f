/*
 * Declares five more table identifiers, 28 through 32, on a subclass of SyncTableId, so they can
 * be read through the same type as its own members.
 */
package com.zaldedor.mpay.db.entity.internal;

import com.zaldedor.cas.orm.entity.internal.SyncTableId;

/**
 * Extends the sync table ids
 * 
 * 
 */
public class AdditionalSyncTable extends SyncTableId {

	public static final int MPAY_BILLER = 28; 
	public static final int MPAY_COLLECOTR_COMPANY = 29; 
	public static final int MPAY_CHARGE = 30;
	public static final int INTERNAL_MESSAGETOUSER = 31;
	public static final int INTERNAL_SYSTEMMESSAGETOUSER = 32;
}
