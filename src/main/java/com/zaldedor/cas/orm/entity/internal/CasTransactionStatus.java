package com.zaldedor.cas.orm.entity.internal;

/**
 * The state of a version row towards the server: OPEN until the sync has sent it.
 */
public enum CasTransactionStatus {
	OPEN
}
