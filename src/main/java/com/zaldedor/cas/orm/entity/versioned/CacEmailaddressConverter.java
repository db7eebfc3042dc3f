/*
 * Creates a CacEmailaddressVersion describing one change of a CacEmailaddress, passing the base
 * and change data to the version's constructor without saving anything.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

public class CacEmailaddressConverter implements VersionConverterIfc<CacEmailaddress, CacEmailaddressVersion> {

	@Override
	public CacEmailaddressVersion convert(CacEmailaddress base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus) {
		// syncType and syncStatus move to the front because that is the constructor's parameter
		// order.
		return new CacEmailaddressVersion(syncType, syncStatus, updatedAt, syncUser, base);
	}
}
