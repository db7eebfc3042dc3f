/*
 * Declares the one method that turns a base entity B and the time, user, kind and state of a
 * change into its version row V.
 */
package com.zaldedor.cas.orm.entity.versioned;

import com.zaldedor.cas.orm.entity.core.CasUser;
import com.zaldedor.cas.orm.entity.internal.CasSyncType;
import com.zaldedor.cas.orm.entity.internal.CasTransactionStatus;

import java.util.Date;

/**
 * Makes the version row of a base entity.
 */
public interface VersionConverterIfc<B, V> {

	V convert(B base, Date updatedAt, CasUser syncUser, CasSyncType syncType, CasTransactionStatus syncStatus);
}
