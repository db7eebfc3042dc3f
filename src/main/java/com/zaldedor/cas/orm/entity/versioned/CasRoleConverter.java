/*
 * Makes a new CasRoleVersion from a CasRole and one change's data through that class's
 * constructor; the row is not saved here.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CasRoleConverter implements VersionConverterIfc<CasRole, CasRoleVersion> {

	@Override
	public CasRoleVersion convert(CasRole base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// The arguments are reordered so that syncType and syncStatus come first, as the
		// constructor expects.
		return new CasRoleVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
