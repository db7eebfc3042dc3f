/*
 * Builds a CasRoleUserVersion for one change of a CasRoleUser by handing the base and change data
 * to the version's constructor; nothing is persisted.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CasRoleUserConverter implements VersionConverterIfc<CasRoleUser, CasRoleUserVersion> {

	@Override
	public CasRoleUserVersion convert(CasRoleUser base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// Arguments follow the constructor's order; a null base is passed through and leaves
		// parent null.
		return new CasRoleUserVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
