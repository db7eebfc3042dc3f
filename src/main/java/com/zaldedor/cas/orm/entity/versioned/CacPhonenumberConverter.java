/*
 * Turns a CacPhonenumber and the time, user, kind and state of one change into a new, unsaved
 * CacPhonenumberVersion.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CacPhonenumberConverter implements VersionConverterIfc<CacPhonenumber, CacPhonenumberVersion> {

	@Override
	public CacPhonenumberVersion convert(CacPhonenumber base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// The constructor takes syncType and syncStatus first, so the arguments are reordered; a
		// null base leaves parent null.
		return new CacPhonenumberVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
