/*
 * Builds a version record for a collector company: convert passes the sync type, status, creation
 * date, creator and base company to the version constructor, then calls copyVersionData on the new
 * version before returning it.
 */
package com.zaldedor.mpay.db.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;
import com.zaldedor.cas.orm.entity.versioned.VersionConverterIfc;

import java.util.Date;

/**
 * Converts an MpayCollectorCompany into an MpayCollectorCompanyVersion
 */
public class MpayCollectorCompanyConverter implements VersionConverterIfc<MpayCollectorCompany, MpayCollectorCompanyVersion> {

	@Override
	public MpayCollectorCompanyVersion convert(MpayCollectorCompany aBaseVersion, Date created, CasUser creator, CasSyncType syncType, CasTransactionStatus status) {
		// The constructor takes sync type, status, date, user and base entity in that order, not
		// in the order convert receives them.
		MpayCollectorCompanyVersion target = new MpayCollectorCompanyVersion(syncType, status, created, creator, aBaseVersion);
		target.copyVersionData();
		return target;
	}
}
