package com.zaldedor.cas.orm.entity.internal;

/**
 * The change a version row records.
 */
public enum CasSyncType {
	INSERT, UPDATE
}
