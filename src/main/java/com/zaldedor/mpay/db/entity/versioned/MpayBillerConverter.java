/*
 * Turns an MpayBiller into a new MpayBillerVersion. convert passes its arguments to the version
 * constructor in that constructor's order: sync type, status, time, user, then base. It calls
 * copyVersionData on the result before returning it.
 */
package com.zaldedor.mpay.db.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;
import com.zaldedor.cas.orm.entity.versioned.VersionConverterIfc;

import java.util.Date;

public class MpayBillerConverter implements VersionConverterIfc<MpayBiller, MpayBillerVersion>{

	@Override
	public MpayBillerVersion convert(MpayBiller aBase, Date aUpdatedAt, CasUser aSyncUser, CasSyncType aSyncType, CasTransactionStatus aSyncStatus) {
		MpayBillerVersion result = new MpayBillerVersion(aSyncType, aSyncStatus, aUpdatedAt, aSyncUser, aBase);
		
		result.copyVersionData();
		
		return result;
	}

}
