/*
 * Wraps a CacCountry and one change's data into a new, unsaved CacCountryVersion through that
 * class's constructor.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CacCountryConverter implements VersionConverterIfc<CacCountry, CacCountryVersion> {

	@Override
	public CacCountryVersion convert(CacCountry base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// The constructor's order differs from convert's: syncType and syncStatus lead, base comes
		// last.
		return new CacCountryVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
