/*
 * Produces an unsaved CasStatusVersion for one change of a CasStatus through the version's
 * constructor.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CasStatusConverter implements VersionConverterIfc<CasStatus, CasStatusVersion> {

	@Override
	public CasStatusVersion convert(CasStatus base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// The constructor puts syncType and syncStatus first and the base last, so the arguments
		// are reordered.
		return new CasStatusVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
