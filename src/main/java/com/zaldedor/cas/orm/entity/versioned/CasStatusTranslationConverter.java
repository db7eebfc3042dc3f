/*
 * Creates a CasStatusTranslationVersion from a CasStatusTranslation and the time, user, kind and
 * state of one change; the new row is constructed but not written.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CasStatusTranslationConverter implements VersionConverterIfc<CasStatusTranslation, CasStatusTranslationVersion> {

	@Override
	public CasStatusTranslationVersion convert(CasStatusTranslation base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// Arguments are reordered to match the constructor; a null base gives a version with a
		// null parent.
		return new CasStatusTranslationVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
