/*
 * Builds an unsaved CacMessageVersion for one change of a CacMessage by passing the base and
 * change data to the version's constructor.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CacMessageConverter implements VersionConverterIfc<CacMessage, CacMessageVersion> {

	@Override
	public CacMessageVersion convert(CacMessage base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// The constructor expects syncType and syncStatus first and the base last, hence the new
		// order.
		return new CacMessageVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
