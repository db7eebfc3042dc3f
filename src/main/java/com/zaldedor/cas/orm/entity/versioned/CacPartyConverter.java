/*
 * Creates a CacPartyVersion for one change of a CacParty; the version's constructor stores the
 * change data and links the base, and nothing is saved here.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CacPartyConverter implements VersionConverterIfc<CacParty, CacPartyVersion> {

	@Override
	public CacPartyVersion convert(CacParty base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// Arguments are passed in constructor order, which puts the base last.
		return new CacPartyVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
