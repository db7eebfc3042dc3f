/*
 * Makes a new CacGpsVersion from a CacGps and the change's time, user, kind and state, via the
 * version's constructor.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CacGpsConverter implements VersionConverterIfc<CacGps, CacGpsVersion> {

	@Override
	public CacGpsVersion convert(CacGps base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// Arguments go out in constructor order, with syncType and syncStatus first; the row is
		// not saved here.
		return new CacGpsVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
