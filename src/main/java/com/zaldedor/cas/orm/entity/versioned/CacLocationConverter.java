/*
 * Wraps a CacLocation and one change's time, user, kind and state into a new CacLocationVersion;
 * the row is constructed but not persisted.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CacLocationConverter implements VersionConverterIfc<CacLocation, CacLocationVersion> {

	@Override
	public CacLocationVersion convert(CacLocation base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// Parameters are reordered for the constructor, whose first two are syncType and
		// syncStatus.
		return new CacLocationVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
