/*
 * Produces a CacCountryTranslationVersion for one change of a CacCountryTranslation; the
 * constructor sets the change fields and links the base, and nothing is written to the database
 * here.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CacCountryTranslationConverter implements VersionConverterIfc<CacCountryTranslation, CacCountryTranslationVersion> {

	@Override
	public CacCountryTranslationVersion convert(CacCountryTranslation base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// Arguments are reordered for the constructor; a null base is not rejected and leaves
		// parent null.
		return new CacCountryTranslationVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
