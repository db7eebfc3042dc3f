/*
 * Builds a CacCommentVersion from a CacComment plus the change's time, user, kind and state; the
 * new row is only constructed here, not saved.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CacCommentConverter implements VersionConverterIfc<CacComment, CacCommentVersion> {

	@Override
	public CacCommentVersion convert(CacComment base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// Parameters are passed on in the constructor's order, with syncType and syncStatus first
		// and the base last.
		return new CacCommentVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
