/*
 * Turns a CacAddress and the data of one change into a new, unsaved CacAddressVersion by handing
 * everything to that class's constructor.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CacAddressConverter implements VersionConverterIfc<CacAddress, CacAddressVersion> {

	@Override
	public CacAddressVersion convert(CacAddress base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// The constructor takes syncType and syncStatus first, so the arguments are reordered
		// here; a null base gives a version whose parent is null.
		return new CacAddressVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
